package com.huawei.netopen.mobile.sdk.service.smarthome;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DownloadFileProgress;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DownloadSnapshotFileParam;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.HwObjectListing;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SnapshotFile;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SnapshotIconFile;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SnapshotResult;

import java.util.List;

/**
 * 抓拍服务相关接口
 */
public interface ICameraSnapshotService {
    /**
     * 删除指定抓拍文件
     * 
     * @param deviceSn
     * @param snapshotFileParam
     * @param callback
     */
    void deleteSnapshotFile(String deviceSn, SnapshotFile snapshotFileParam, Callback<SnapshotResult> callback);

    /**
     * 下载指定抓拍文件
     * 
     * @param deviceSn
     * @param downloadSnapshotFileParam
     * @param callback
     */
    void downloadSnapshotFile(String deviceSn, DownloadSnapshotFileParam downloadSnapshotFileParam,
            Callback<DownloadFileProgress> callback);

    /**
     * 获取抓拍文件缩略图
     * 
     * @param deviceSn
     * @param snapshotFileParam
     * @param callback
     */
    void getFileIcon(String deviceSn, SnapshotFile snapshotFileParam, Callback<SnapshotIconFile> callback);

    /**
     * 查询抓拍文件列表
     * 
     * @param deviceSn
     * @param hwObjectListingParam
     * @param callback
     */
    void getSnapshotFileList(String deviceSn, HwObjectListing hwObjectListingParam,
            Callback<List<SnapshotFile>> callback);
}
