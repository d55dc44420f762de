/*
 * Describes one stored object by its name, size, creation timestamp, a type taken from
 * StorageObject.StorageObjectType, a thumbnail URL, local and cloud paths, and a truncated flag.
 * It is a plain holder whose fields start at null, 0 or false and are read and written only
 * through the paired accessors, with no checks or derived values.
 */
package com.huawei.netopen.mobile.sdk.service.homestorage.pojo;

import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageObject;

public class S3StorageModel {
    private String name;

    /**
     * size and createdTimestamp are longs, so values past the int range are stored without
     * overflow.
     */
    private long size;

    private long createdTimestamp;

    private StorageObject.StorageObjectType type;

    private String thumbnailUrl;

    private String localPath;

    private String cloudPath;

    /**
     * This per-object flag is separate from the truncated flag on ListResponse; setting one does
     * not change the other.
     */
    private boolean truncated;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public StorageObject.StorageObjectType getType() {
        return type;
    }

    public void setType(StorageObject.StorageObjectType type) {
        this.type = type;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * setThumbnailUrl sits apart from its getter but writes the same thumbnailUrl field.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }
}
