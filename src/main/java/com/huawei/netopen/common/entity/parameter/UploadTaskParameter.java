/*
 * Gathers an upload's parent id, remote path, task type and int remote type, each stored and
 * returned unchanged.
 */
package com.huawei.netopen.common.entity.parameter;

/**
 * Arguments of an upload task.
 */
public class UploadTaskParameter {

    /**
     * Starts at 0 until setParentId runs, so a stored 0 cannot be told apart from unset.
     */
    private long parentId;

    private String remotePath;

    private String taskType;

    /**
     * An int code with no range check here.
     */
    private int remoteType;

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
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
}
