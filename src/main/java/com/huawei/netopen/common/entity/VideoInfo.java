/*
 * Holds a video's title, file path, thumbnail path, MIME type and an info string, each set or read
 * through plain accessors.
 */
package com.huawei.netopen.common.entity;

/**
 * A video of the phone's media store.
 */
public class VideoInfo {

    private String title;

    private String filepath;

    private String thumbPath;

    /**
     * mimeType has a setter but no getter, so it cannot be read back through this class.
     */
    private String mimeType;

    private String info;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getInfo() {
        return info;
    }
}
