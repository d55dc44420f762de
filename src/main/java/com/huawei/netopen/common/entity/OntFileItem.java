/*
 * Describes one file or folder entry, with a thumbnail, so it can be passed between Android
 * components as a Parcelable. The fields are public and also have getters and setters.
 * writeToParcel writes the scalar fields in a fixed order and then the thumbnail as a
 * length-prefixed byte array, and CREATOR.createFromParcel reads them back in the same order. The
 * bitmap getter and setter copy the array, so callers never share it through those methods.
 * fileChecked is not written to the Parcel, so a rebuilt item always starts unchecked.
 */
package com.huawei.netopen.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * The fields are public, so code that assigns bitmap directly skips the copying that getBitmap and
 * setBitmap do.
 */
public class OntFileItem implements Parcelable {
    public String                          id;

    public int                             imgId;

    public String                          info;

    public String                          createtime;

    /**
     * 文件夹编号
     */
    public String                          folderId;

    /**
     * 文件编号
     */
    public String                          fileId;

    /**
     * 父文件编号或父文件夹编号
     */
    public String                          parentFolderId;

    /**
     * 文件路径
     */
    public String                          filepath;

    /**
     * 文件夹路径
     */
    public String                          folderpath;

    /**
     * 文件名
     */
    public String                          fileName;

    /**
     * 文件夹名
     */
    public String                          folderName;

    /**
     * 文件大小
     */
    public String                          fileSize;

    /**
     * 最近修改时间
     */
    public String                          newesttime;

    /**
     * 版本
     */
    public long                            edition;

    /**
     * 是否选择
     */
    public String                          select;

    /**
     * 图片url信息
     */
    public String                          imgUrl;

    /**
     * 是否是文件夹
     */
    public String                          isFolder;

    /**
     * 图片缩略图
     */
    public byte[]                          bitmap;

    /**
     * 文件是否选中
     */
    public boolean                         fileChecked = false;

    /**
     * Sets only these five fields; every other reference field stays null, imgId and edition stay
     * 0, and fileChecked stays false.
     */
    public OntFileItem(String info, String createtime, String filepath,
            String fileSize, String isFolder) {
        super();
        this.info = info;
        this.createtime = createtime;
        this.filepath = filepath;
        this.fileSize = fileSize;
        this.isFolder = isFolder;
    }

    public OntFileItem() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFolderpath() {
        return folderpath;
    }

    public void setFolderpath(String folderpath) {
        this.folderpath = folderpath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getNewesttime() {
        return newesttime;
    }

    public void setNewesttime(String newesttime) {
        this.newesttime = newesttime;
    }

    public long getEdition() {
        return edition;
    }

    public void setEdition(long edition) {
        this.edition = edition;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(String isFolder) {
        this.isFolder = isFolder;
    }

    /**
     * Returns a copy, so changes the caller makes do not reach this item. Returns null when no
     * thumbnail is set.
     */
    public byte[] getBitmap() {
        if (null != this.bitmap) {
            return this.bitmap.clone();
        }
        return null;
    }

    public void setBitmap(byte[] bitmap) {
        // Cloning a null argument throws NullPointerException, so this setter cannot clear the
        // thumbnail.
        this.bitmap = bitmap.clone();
    }

    public boolean isFileChecked() {
        return fileChecked;
    }

    /**
     * The setter's name does not follow isFileChecked, but it writes the same field.
     */
    public void setIsChecked(boolean isChecked) {
        fileChecked = isChecked;
    }

    /**
     * Static access to the same CREATOR instance that Android looks up by field name.
     */
    public static Parcelable.Creator<OntFileItem> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<OntFileItem> CREATOR = new Parcelable.Creator<OntFileItem>() {

        // Must mirror writeToParcel: seventeen values in matching order and types, then the
        // thumbnail length and bytes. A mismatch misreads every later value.
        public OntFileItem createFromParcel(Parcel source) {
            OntFileItem fileItem = new OntFileItem();
            fileItem.id = source.readString();
            fileItem.imgId = source.readInt();
            fileItem.info = source.readString();
            fileItem.createtime = source.readString();
            fileItem.folderId = source.readString();
            fileItem.fileId = source.readString();
            fileItem.parentFolderId = source.readString();
            fileItem.filepath = source.readString();
            fileItem.folderpath = source.readString();
            fileItem.fileName = source.readString();
            fileItem.folderName = source.readString();
            fileItem.fileSize = source.readString();
            fileItem.newesttime = source.readString();
            fileItem.edition = source.readLong();
            fileItem.select = source.readString();
            fileItem.imgUrl = source.readString();
            fileItem.isFolder = source.readString();
            // The prefix lets a missing thumbnail be written as 0 with no bytes. writeByteArray
            // also records the length itself, and readByteArray needs an array of exactly that
            // size, which is why the array is allocated from the prefix first.
            int len = source.readInt();
            if (len > 0) {
                fileItem.bitmap = new byte[len];
                source.readByteArray(fileItem.bitmap);
            }
            else {
                // A zero prefix is written both for null and for an empty array, so an empty
                // thumbnail comes back as null after a round trip.
                fileItem.bitmap = null;
            }
            return fileItem;
        }

        public OntFileItem[] newArray(int size) {
            return new OntFileItem[size];
        }

    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(imgId);
        dest.writeString(info);
        dest.writeString(createtime);
        dest.writeString(folderId);
        dest.writeString(fileId);
        dest.writeString(parentFolderId);
        dest.writeString(filepath);
        dest.writeString(folderpath);
        dest.writeString(fileName);
        dest.writeString(folderName);
        dest.writeString(fileSize);
        dest.writeString(newesttime);
        dest.writeLong(edition);
        dest.writeString(select);
        dest.writeString(imgUrl);
        dest.writeString(isFolder);
        int length;
        // A null bitmap is written as length 0, the same as an empty one. For example, a 3-byte
        // thumbnail writes 3 and then the array.
        if (bitmap == null) {
            length = 0;
        }
        else {
            length = bitmap.length;
        }
        dest.writeInt(length);
        // Skipping the array when the length is 0 matches the len > 0 check in createFromParcel;
        // writing it anyway would leave extra data that the reader never consumes.
        if (length > 0) {
            dest.writeByteArray(bitmap);
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints every thumbnail byte, so the output grows with the image size. It
        // prints "null" when there is none.
        return "OntFileItem [id=" + id + ", imgId=" + imgId + ", info=" + info
                + ", createtime=" + createtime + ", folderId=" + folderId
                + ", fileId=" + fileId + ", parentFolderId=" + parentFolderId
                + ", filepath=" + filepath + ", folderpath=" + folderpath
                + ", fileName=" + fileName + ", folderName=" + folderName
                + ", fileSize=" + fileSize + ", newesttime=" + newesttime
                + ", edition=" + edition + ", select=" + select + ", imgUrl="
                + imgUrl + ", isFolder=" + isFolder + ", bitmap="
                + Arrays.toString(bitmap) + ", fileChecked=" + fileChecked
                + "]";
    }

}
