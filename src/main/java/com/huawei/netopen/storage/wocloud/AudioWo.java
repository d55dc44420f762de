/*
 * Holds one audio entry's fields and flattens them into an Android Parcel so the entry can be
 * passed between components. writeToParcel writes ten values in alphabetical field order,
 * including id, name and size inherited from WoListItem. CREATOR reads them back in exactly that
 * order, so the two lists must be edited together.
 */
package com.huawei.netopen.storage.wocloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音频文件对象
 */

public class AudioWo extends WoListItem implements Parcelable {
    //audio类型
    public String type;
    //audio( 服务器地址)
    public String url;
    //audio创建时间
    public long date;
    //audio加密状态
    public String encryptStatus;
    //audio上传状态
    public String uploadStatus;
    //audio设备id
    public String deviceid;
    //audio标记
    public String markStatus;

    /**
     * Each read must match writeToParcel in position and type (a long, strings, a long, strings);
     * otherwise the later fields get the wrong values.
     */
    public static final Creator<AudioWo> CREATOR = new Creator<AudioWo>() {
        public AudioWo createFromParcel(Parcel source) {
            AudioWo audioWo = new AudioWo();
            audioWo.date = source.readLong();
            audioWo.deviceid = source.readString();
            audioWo.encryptStatus = source.readString();
            audioWo.id = source.readString();
            audioWo.markStatus = source.readString();
            audioWo.name = source.readString();
            audioWo.size = source.readLong();
            audioWo.type = source.readString();
            audioWo.uploadStatus = source.readString();
            audioWo.url = source.readString();
            return audioWo;
        }

        public AudioWo[] newArray(int size) {
            return new AudioWo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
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
