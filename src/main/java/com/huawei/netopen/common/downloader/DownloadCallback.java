package com.huawei.netopen.common.downloader;

/**
 * 文件下载结果回调（FileDownloadManager.downloadFile）
 */
public interface DownloadCallback {
    /**
     * @param isSuccess 下载是否成功
     */
    void onResult(boolean isSuccess);
}
