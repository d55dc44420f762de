/*
 * Downloads one URL to a local file through FileUtil and reports a single true or false to a
 * DownloadCallback. After an IOException it retries while the retry budget lasts and the device
 * still reports a network connection. Set the timeouts and the retry limit through the setters
 * before calling downloadFile; the retry counter lives on the instance.
 */
package com.huawei.netopen.common.downloader;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * FileDownload
 *
 */
public class FileDownloadManager {

    private static final String TAG = FileDownloadManager.class.getName();

    /**
     * Defaults to 0, so an instance makes one attempt and no retries unless this is raised first.
     */
    private int maxRetryTimes = 0;

    /**
     * This is only ever incremented, so every downloadFile call on the same instance draws on one
     * shared retry budget.
     */
    private int retryTimes = 0;

    private int connectTimeOut = 30 * 1000;

    private int readTimeOut = 30 * 1000;

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    /**
     * downloadFile
     * 
     * @param downloadUrl
     *            downloadUrl
     * @param saveFile
     *            saveFile
     * @param callback
     *            callback
     */
    public void downloadFile(String downloadUrl, String saveFile, DownloadCallback callback) {
        // Blocks the calling thread for the download and for each retry pause. Example with
        // maxRetryTimes 2 and a link that keeps failing: attempt 1 fails and retryTimes becomes 1,
        // attempt 2 fails and retryTimes becomes 2, attempt 3 fails and 2 < 2 is false, so
        // onResult(false) is called once, after three attempts.
        try {
            boolean downLoadFileResult = FileUtil.downLoadFile(downloadUrl, saveFile, readTimeOut, connectTimeOut);
            callback.onResult(downLoadFileResult);
        } catch (IOException e) {
            Logger.error(TAG, "IOException:", e);
            boolean retry = true;
            if (retry && retryTimes < maxRetryTimes) {
                // 0: no network connection
                if (NetworkUtils.getNetworkState(BaseApplication.getInstance()) == 0) {
                    Logger.debug(TAG, "Disconnected network");
                    // Gives up without counting a retry, so retryTimes keeps its value.
                    callback.onResult(false);
                }
                else {

                    try {
                        // A short pause before trying again. If the sleep is interrupted, the
                        // interrupt is only logged and the retry still runs.
                        TimeUnit.MILLISECONDS.sleep(500);
                    }
                    catch (InterruptedException e1) {
                        Logger.error(TAG, "", e1);
                    }

                    retryTimes++;
                    Logger.debug(TAG, "Begin to retry(" + retryTimes + ").");
                    // This is a recursive call, and the nested call, not this one, delivers the
                    // callback result.
                    downloadFile(downloadUrl, saveFile, callback);
                }
            }
            else {
                Logger.debug(TAG, "Download failed, retry times:" + retryTimes);
                callback.onResult(false);
            }
        }
    }
}
