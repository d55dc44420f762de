/*
 * Mutable holder for a download's status, integer progress and speed text, read and written only
 * through plain getters and setters.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

/**
 * 抓拍文件下载进度
 */
public class DownloadFileProgress {
    public enum DownloadStatus {
        DOWNLOADING,
        STOPPED
    }

    private DownloadStatus status;

    /**
     * A plain int with no range check; it stays 0 until set.
     */
    private int progress;

    /**
     * Kept as a string, so any units are whatever the setter received.
     */
    private String speed;

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
