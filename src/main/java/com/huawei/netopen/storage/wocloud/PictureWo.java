/*
 * Holds one picture entry, including a list of Thumbnail objects, and writes it into an Android
 * Parcel. Plain values go out in alphabetical field order, with id, name and size inherited from
 * WoListItem. Thumbnail is a plain inner class, so the list in the thumbnails slot is written by
 * hand as a count followed by two strings per Thumbnail. CREATOR mirrors writeToParcel step for
 * step, so any change must be made to both.
 */
package com.huawei.netopen.storage.wocloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片实体对象类
 */

public class PictureWo extends WoListItem implements Parcelable {
    //图片类型
    public String type;
    //图片地址
    public String url;
    //图片查看地址
    public String viewurl;
    //图片缩略图
    public List<Thumbnail> thumbnails;
    //图片日期
    public long date;
    //图片创建日期
    public long creationdate;
    //图片设备id
    public String deviceid;
    //图片加密状态
    public String encryptStatus;
    //图片文件夹id
    public String folderId;
    //图片上传状态
    public String uploadStatus;
    //图片标记
    public String markStatus;

    public static final Creator<PictureWo> CREATOR = new Creator<PictureWo>() {
        public PictureWo createFromParcel(Parcel source) {
            PictureWo pictureWo = new PictureWo();
            pictureWo.creationdate = source.readLong();
            pictureWo.date = source.readLong();
            pictureWo.deviceid = source.readString();
            pictureWo.encryptStatus = source.readString();
            pictureWo.folderId = source.readString();
            pictureWo.id = source.readString();
            pictureWo.markStatus = source.readString();
            pictureWo.name = source.readString();
            pictureWo.size = source.readLong();
            // The list is read as a count (-1 for null) followed by size and url of each
            // Thumbnail, and must be written the same way in the same slot.
            int thumbnailCount = source.readInt();
            // Any negative count leaves thumbnails null, while a count of 0 gives an empty list.
            // This way null and empty stay distinct across the round trip.
            if (thumbnailCount >= 0) {
                pictureWo.thumbnails = new ArrayList<Thumbnail>(thumbnailCount);
                for (int i = 0; i < thumbnailCount; i++) {
                    // Thumbnail is a non-static inner class, so each one is created through the
                    // pictureWo instance it belongs to.
                    Thumbnail thumbnail = pictureWo.new Thumbnail();
                    thumbnail.size = source.readString();
                    thumbnail.url = source.readString();
                    pictureWo.thumbnails.add(thumbnail);
                }
            }
            pictureWo.type = source.readString();
            pictureWo.uploadStatus = source.readString();
            pictureWo.url = source.readString();
            pictureWo.viewurl = source.readString();
            return pictureWo;
        }

        public PictureWo[] newArray(int size) {
            return new PictureWo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(creationdate);
        dest.writeLong(date);
        dest.writeString(deviceid);
        dest.writeString(encryptStatus);
        dest.writeString(folderId);
        dest.writeString(id);
        dest.writeString(markStatus);
        dest.writeString(name);
        dest.writeLong(size);
        // For two thumbnails this writes 2, then the first size and url, then the second size and
        // url.
        if (thumbnails == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(thumbnails.size());
            for (Thumbnail thumbnail : thumbnails) {
                dest.writeString(thumbnail.size);
                dest.writeString(thumbnail.url);
            }
        }
        dest.writeString(type);
        dest.writeString(uploadStatus);
        dest.writeString(url);
        dest.writeString(viewurl);
    }

    /**
     * Because this is an inner class, each Thumbnail holds a reference to its PictureWo; its size
     * is kept as a String.
     */
    public class Thumbnail {
        public String size;
        public String url;
    }
}
