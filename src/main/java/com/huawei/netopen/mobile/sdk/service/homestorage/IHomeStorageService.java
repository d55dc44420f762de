/*
 * Declares object operations on home storage: listing, fetching, uploading, deleting, renaming,
 * moving, copying and fetching file icons. Every method is void and reports through a Callback,
 * most of them with a StorageResponse. Listing reports a ListResponse and uploading reports an
 * UploadResult. Objects are named either by an ObjectStorage from the storage package or by plain
 * strings.
 */
package com.huawei.netopen.mobile.sdk.service.homestorage;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.ListRequest;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.ListResponse;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.S3StorageModel;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.StorageResponse;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.UploadResult;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectStorage;
import java.util.List;

public interface IHomeStorageService {
    void listObject(ListRequest request, Callback<ListResponse> callback);

    void getObject(ObjectStorage object, Callback<StorageResponse> callback);

    /**
     * Overload that takes a list of objects; the single-object deleteObject declared further down
     * uses the same StorageResponse callback.
     */
    void deleteObject(List<ObjectStorage> objects, Callback<StorageResponse> callback);

    void uploadObject(S3StorageModel model, Callback<UploadResult> callback);

    void renameObject(String oldName, String newName, Callback<StorageResponse> callback);

    void moveObject(String oldName, String newName, Callback<StorageResponse> callback);

    void deleteObject(ObjectStorage object, Callback<StorageResponse> callback);

    void copyObject(String source, String target, Callback<StorageResponse> callback);

    void getFileIcon(ObjectStorage object, Callback<StorageResponse> callback);
}

