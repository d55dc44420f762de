/*
 * Declares cloud object-storage operations. initCloudInfo takes a CloudInitParam, listObject takes
 * an ObjectListing query, and each other method takes one ObjectStorage. Listing reports a
 * StorageReqListResult and every other method reports a StorageReqResult, all through Callbacks.
 */
package com.huawei.netopen.mobile.sdk.service.storage;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.CloudInitParam;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectListing;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectStorage;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageReqListResult;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageReqResult;

public interface IStorageDriverService {
    void initCloudInfo(CloudInitParam initParam, Callback<StorageReqResult> callback);

    void listObject(ObjectListing objectQuery, Callback<StorageReqListResult> callback);

    void getObject(ObjectStorage objectStorage, Callback<StorageReqResult> callback);

    void deleteObject(ObjectStorage objectStorage, Callback<StorageReqResult> callback);

    void getFileIcon(ObjectStorage objectStorage, Callback<StorageReqResult> callback);

    void uploadObject(ObjectStorage objectStorage, Callback<StorageReqResult> callback);
}

