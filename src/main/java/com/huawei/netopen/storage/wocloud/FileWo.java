/*
 * Holds one file entry's fields and writes them into an Android Parcel so the entry can be passed
 * between components. The ten values, including id, name and size from WoListItem, go out in
 * alphabetical field order in writeToParcel. CREATOR reads them back in the same order, so the two
 * must change together.
 */
package com.huawei.netopen.storage.wocloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件对象实体类
 */

public class FileWo extends WoListItem implements Parcelable {
    //文件类型
    public String type;
    //文件服务器地址
    public String url;
    //文件创建日期
    public long date;
    //文件设备id
    public String deviceid;
    ///文件加密状态
    public String encryptStatus;
    //文件上传状态
    public String uploadStatus;
    //文件标记状态
    public String markStatus;

    /**
     * Reads two longs, date and size, at the positions where writeToParcel wrote them; all other
     * values are strings.
     */
    public static final Creator<FileWo> CREATOR = new Creator<FileWo>() {
        public FileWo createFromParcel(Parcel source) {
            FileWo fileWo = new FileWo();
            fileWo.date = source.readLong();
            fileWo.deviceid = source.readString();
            fileWo.encryptStatus = source.readString();
            fileWo.id = source.readString();
            fileWo.markStatus = source.readString();
            fileWo.name = source.readString();
            fileWo.size = source.readLong();
            fileWo.type = source.readString();
            fileWo.uploadStatus = source.readString();
            fileWo.url = source.readString();
            return fileWo;
        }

        public FileWo[] newArray(int size) {
            return new FileWo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are part of the written data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeString(deviceid);
        dest.writeString(encryptStatus);
        dest.writeString(id);
        dest.writeString(markStatus);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(type);
        dest.writeString(uploadStatus);
        dest.writeString(url);
    }
}
