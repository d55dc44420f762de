package com.huawei.netopen.mobile.sdk.service.storage.pojo;

/**
 * Describes one stored item, file or directory, as carried by StorageReqResult and
 * StorageReqListResult. Fields default to null or 0 until set.
 */
public class StorageObject {
    /**
     * The name of the object.
     */
    private String name;
    /**
     * The creation timestamp of the object.
     */
    private long createdTimestamp;
    /**
     * The url for the object.
     */
    private String url;
    /**
     * The size for the object.
     */
    private long size;
    /**
     * The storage cloud path for the object.
     */
    private String cloudPath;
    /**
     * The thumbnail url for the object.
     */
    private String thumbnailUrl;
    /**
     * The storage fold path for the object.
     */
    private String foldPath;
    /**
     * The storage local path for the object.
     */
    private String localPath;

    private String md5;

    /**
     * DIRECTORY is one of the values, so an instance may describe a folder as well as a file.
     * Reordering constants changes their ordinal() values.
     */
    public enum StorageObjectType {
        DIRECTORY, PICTURE, MUSIC, VIDEO, FLOW, OTHER
    }

    /** storageObjectType */
    private StorageObjectType type;

    /**
     * Return the size for the object.
     * @return size for the object.
     */
    public long getSize() {
        // A primitive long cannot be null, so a size of 0 looks the same as a size that was never
        // set.
        return size;
    }
    /**
     * Set the size for the object.
     * @param size Set the size for the object;
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Gets the name of the object.
     *
     * @return The name of the object.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the object.
     *
     * @param name The name of the object.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the creation timestamp of the object.
     *
     * @return The creation timestamp of the object.
     */
    public long getCreatedTimestamp() {
        // This is 0 when setCreatedTimestamp was never called. The value is stored as given, with
        // no unit conversion.
        return createdTimestamp;
    }

    /**
     * Sets the creation timestamp of the object.
     *
     * @param createdTimestamp The creation timestamp of the object.
     */
    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    /**
     * Gets The url for the object.
     *
     * @return The url for the object.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets The url for the object.
     *
     * @param url The url for the object.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets The thumbnail url for the object.
     *
     * @return The thumbnail url for the object.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Sets The thumbnail url for the object.
     *
     * @param thumbnailUrl The thumbnail url for the object.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }


    /**
     * Return The cloudPath for the object.
     *
     * @return The cloudPath for the object.
     */
    public String getCloudPath() {
        // cloudPath, foldPath and localPath are separate fields. Setting one never updates the
        // others.
        return cloudPath;
    }

    /**
     * Sets The cloudPath for the object.
     *
     * @param cloudPath The cloudPath for the object.
     */
    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }


    /**
     * The md5 value is kept as a plain String with no format or length check. It is null until
     * setMd5 is called.
     */
    public String getMd5() {
        return md5;
    }

    /**
     * gets StorageObjectType
     *
     * @return object type info.
     */
    public StorageObjectType getType() {
        // This returns null when setType was never called. A switch on a null enum throws
        // NullPointerException, so callers must check for null first.
        return type;
    }

    /**
     * sets StorageObjectType
     *
     * @param type the type of object.
     */
    public void setType(StorageObjectType type) {
        this.type = type;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Return The foldPath for the object.
     *
     * @return The foldPath for the object.
     */
    public String getFoldPath() {
        return foldPath;
    }

    /**
     * Sets The foldPath for the object.
     *
     * @param foldPath The foldPath for the object.
     */
    public void setFoldPath(String foldPath) {
        this.foldPath = foldPath;
    }
    /**
     * Return The localPath for the object.
     *
     * @return The localPath for the object.
     */
    public String getLocalPath() {
        return localPath;
    }
    /**
     * Sets The localPath for the object.
     *
     * @param localPath The localPath for the object.
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }


}
