/*
 * Gathers the inputs of one download task: a Context, a task type string, an int remote type, the
 * file's total size and the file's id, name and type. Every value is stored as given and returned
 * unchanged.
 */
package com.huawei.netopen.common.entity.parameter;

import android.content.Context;

/**
 * Arguments of a WoCloud download task.
 */
public class DownloadTaskParameters {

    /**
     * Keeps whatever Context is passed, such as an Activity, reachable as long as this object is.
     */
    private Context context;

    private String taskType;

    private int remoteType;

    /**
     * A long, so a size above int's 2,147,483,647 bytes, for example a 3 GB file, still fits; it
     * stays 0 until set.
     */
    private long fileTotalSize;

    private String woFileId;

    private String woFileName;

    private String woFileType;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public int getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(int remoteType) {
        this.remoteType = remoteType;
    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    public void setFileTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public String getWoFileId() {
        return woFileId;
    }

    public void setWoFileId(String woFileId) {
        this.woFileId = woFileId;
    }

    public String getWoFileName() {
        return woFileName;
    }

    public void setWoFileName(String woFileName) {
        this.woFileName = woFileName;
    }

    public String getWoFileType() {
        return woFileType;
    }

    public void setWoFileType(String woFileType) {
        this.woFileType = woFileType;
    }
}
