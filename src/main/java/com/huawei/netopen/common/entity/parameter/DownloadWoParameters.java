/*
 * Gathers one file download's inputs: a Context, the DownloadTask it belongs to, the local save
 * name, the file's id, name and type, and a continue flag. Each is held by reference or by value
 * exactly as set.
 */
package com.huawei.netopen.common.entity.parameter;

import android.content.Context;

import com.huawei.netopen.common.entity.task.DownloadTask;

/**
 * Arguments of one WoCloud file download.
 */
public class DownloadWoParameters {

    private Context context;

    /**
     * Holds the DownloadTask reference itself, so changes made through that task object are seen
     * by anyone who reads it from here.
     */
    private DownloadTask downloadTask;

    private String downSaveFileName;

    private String fileId;

    private String fileName;

    private String fileType;

    /**
     * Defaults to false, so a download is not marked to continue unless setContinue(true) is
     * called.
     */
    private boolean isContinue;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public String getDownSaveFileName() {
        return downSaveFileName;
    }

    public void setDownSaveFileName(String downSaveFileName) {
        this.downSaveFileName = downSaveFileName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }
}
