package com.huawei.netopen.storage;

/**
 * 传输任务进度回调：每传完一段、整个文件完成、失败时由连接器调用
 */
public interface TaskProgressListener
{
    /**
     * 一段数据传完
     * @param speed 速度
     * @param currentCompleteSize 已完成的大小
     */
    void onFileOneDateComplete(float speed, long currentCompleteSize);

    /**
     * 文件传完
     */
    void onFileComplete();

    /**
     * 传输失败
     */
    void onFail();
}
