package com.huawei.netopen.storage;

/**
 * 文件上传/下载任务进度回调（OntSyncConnector、WoConnector、HwyConnector）
 */
public interface TaskProgressListener {
    /**
     * 一段数据传输完成
     *
     * @param speed 平均速度
     * @param currentCompleteSize 已完成大小
     */
    void onFileOneDateComplete(float speed, long currentCompleteSize);

    /**
     * 文件传输完成
     */
    void onFileComplete();

    /**
     * 传输失败
     */
    void onFail();
}
