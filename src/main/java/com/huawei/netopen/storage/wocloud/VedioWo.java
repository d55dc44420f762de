/*
 * Holds one video entry's fields and flattens them into an Android Parcel for passing between
 * components. writeToParcel writes ten values in alphabetical field order, including id, name and
 * size from WoListItem. CREATOR must read them back in that order and with the same types.
 */
package com.huawei.netopen.storage.wocloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频文件对象
 */

public class VedioWo extends WoListItem implements Parcelable {
    //视频类型
    public String type;
    //视频服务器地址
    public String url;
    //视频创建日期
    public long date;
    //视频设备id
    public String deviceid;
    //视频加密状态
    public String encryptStatus;
    //视频上传状态信息
    public String uploadStatus;
    //视频标记状态
    public String markStatus;

    public static final Creator<VedioWo> CREATOR = new Creator<VedioWo>() {
        public VedioWo createFromParcel(Parcel source) {
            VedioWo vedioWo = new VedioWo();
            // date is read first and size seventh with readLong; every other slot is a string, as
            // written.
            vedioWo.date = source.readLong();
            vedioWo.deviceid = source.readString();
            vedioWo.encryptStatus = source.readString();
            vedioWo.id = source.readString();
            vedioWo.markStatus = source.readString();
            vedioWo.name = source.readString();
            vedioWo.size = source.readLong();
            vedioWo.type = source.readString();
            vedioWo.uploadStatus = source.readString();
            vedioWo.url = source.readString();
            return vedioWo;
        }

        public VedioWo[] newArray(int size) {
            return new VedioWo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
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
