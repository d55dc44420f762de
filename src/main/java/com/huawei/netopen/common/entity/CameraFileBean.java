/*
 * One camera file in a storage list: name, path, type, size, date, camera creation time, cloud
 * icon path, URL and a selection flag. It implements neither Parcelable nor Serializable, so it
 * cannot go into an Intent extra as it stands.
 */
package com.huawei.netopen.common.entity;

/**
 * A camera recording or snapshot in a storage list.
 */
public class CameraFileBean {

    private String fileName;

    private String path;

    private int type;

    /**
     * A String, so it holds whatever text the caller sets; nothing here converts it to a number.
     */
    private String fileSize;

    private String date;

    private String cameraCreateTime;

    private String cloudIconPath;

    private String url;

    /**
     * Mutable per-object flag, so it travels with the item rather than with a list row.
     */
    private boolean select;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCameraCreateTime() {
        return cameraCreateTime;
    }

    public void setCameraCreateTime(String cameraCreateTime) {
        this.cameraCreateTime = cameraCreateTime;
    }

    public String getCloudIconPath() {
        return cloudIconPath;
    }

    public void setCloudIconPath(String cloudIconPath) {
        this.cloudIconPath = cloudIconPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
