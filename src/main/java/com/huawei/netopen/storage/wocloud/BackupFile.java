/*
 * Holds one entry of a backup listing, which may be a file or a folder, and makes it Parcelable so
 * lists of entries can be put into Intents and Bundles. writeToParcel writes nineteen values in
 * alphabetical field order, and CREATOR reads them in that same order. If a field is added,
 * dropped or moved on only one side, every value after it shifts. The fields id, name and size are
 * inherited from WoListItem.
 */
package com.huawei.netopen.storage.wocloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一般性备份操作文件列表称
 */

public class BackupFile extends WoListItem implements Parcelable {
    //文件父id
    public int parentId;
    //文件创建时间
    public long creationdate;
    //文件类型
    public String type;
    //文件服务器地址
    public String url;
    //文件view url
    public String viewurl;
    //文件缩略图
    public List<String> thumbnails;
    //文件来源
    public String sourceUri;
    //文件设备id
    public String deviceid;
    //文件夹id
    public String folderId;
    //文件夹目录md5
    public String keymd5;
    //文件创建日期
    public long date;
    //file内部共享状态
    public String innerSharedStatus;
    //文件类型
    public String ftype;
    public String encryptStatus;
    public String uploadStatus;
    public String markStatus;

    public static final Creator<BackupFile> CREATOR = new Creator<BackupFile>() {
        public BackupFile createFromParcel(Parcel source) {
            BackupFile backupFile = new BackupFile();
            // Reads in the same alphabetical order as writeToParcel. parentId is the only value
            // read with readInt, and creationdate, date and size are the three read with readLong.
            backupFile.creationdate = source.readLong();
            backupFile.date = source.readLong();
            backupFile.deviceid = source.readString();
            backupFile.encryptStatus = source.readString();
            backupFile.folderId = source.readString();
            backupFile.ftype = source.readString();
            backupFile.id = source.readString();
            backupFile.innerSharedStatus = source.readString();
            backupFile.keymd5 = source.readString();
            backupFile.markStatus = source.readString();
            backupFile.name = source.readString();
            backupFile.parentId = source.readInt();
            backupFile.size = source.readLong();
            backupFile.sourceUri = source.readString();
            // readStringList fills a list that is passed in rather than returning one, so an empty
            // ArrayList is created first and thumbnails is non-null after unparceling.
            backupFile.thumbnails = new ArrayList<>();
            source.readStringList(backupFile.thumbnails);
            backupFile.type = source.readString();
            backupFile.uploadStatus = source.readString();
            backupFile.url = source.readString();
            backupFile.viewurl = source.readString();
            return backupFile;
        }

        public BackupFile[] newArray(int size) {
            return new BackupFile[size];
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
        dest.writeString(ftype);
        dest.writeString(id);
        dest.writeString(innerSharedStatus);
        dest.writeString(keymd5);
        dest.writeString(markStatus);
        dest.writeString(name);
        dest.writeInt(parentId);
        dest.writeLong(size);
        dest.writeString(sourceUri);
        // Kept in the thumbnails slot between sourceUri and type, where CREATOR reads it with
        // readStringList.
        dest.writeStringList(thumbnails);
        dest.writeString(type);
        dest.writeString(uploadStatus);
        dest.writeString(url);
        dest.writeString(viewurl);
    }
}
