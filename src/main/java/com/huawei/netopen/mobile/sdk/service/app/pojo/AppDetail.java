/*
 * Mutable holder for one application's detail text, file size, version and developer, with a plain
 * getter and setter per field and no validation.
 */
package com.huawei.netopen.mobile.sdk.service.app.pojo;

/**
 * Detail of one application (queryAppDetail).
 */
public class AppDetail {
    private String detail;

    /**
     * An int, so it stays 0 until set and cannot exceed Integer.MAX_VALUE.
     */
    private int fileSize;

    private String version;

    private String developer;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }
}
