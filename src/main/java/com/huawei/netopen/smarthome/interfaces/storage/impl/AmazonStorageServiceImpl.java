/*
 * Storage service built on AbstractStorageService. Both constructors pass their arguments straight
 * to the base class. Every operation it overrides either returns null or returns without acting,
 * so callers get no listing, object or CloudStoragePojo back from it.
 */
package com.huawei.netopen.smarthome.interfaces.storage.impl;

import android.content.Context;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.smarthome.interfaces.storage.AbstractStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.ICloudService;
import com.huawei.netopen.smarthome.interfaces.storage.StorageResponse;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.FileReqPojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;

import java.util.List;
import java.util.Timer;

public class AmazonStorageServiceImpl extends AbstractStorageService
{

    /**
     * Listener-based construction: the context and listener go to the base service untouched.
     */
    public AmazonStorageServiceImpl(Context context, StorageResponse.Listener<CloudStoragePojo> listener)
    {
        super(context, listener);
    }
    
    /**
     * Hands the app name, handler and JS callback names to the base service unchanged.
     */
    public AmazonStorageServiceImpl(String app, BaseHandler<BaseHandler.BaseHandlerCallBack> baseHandler,
        String callBackFunc, String processBack)
    {
        super(app, baseHandler, callBackFunc, processBack);
    }
    
    /**
     * Returns null rather than an empty list, so a caller that iterates the result must check for
     * null first.
     */
    @Override
    public List<StorageObject> listObject(Context context, ICloudService.CloudType cloudType, String path) {
        return null;
    }

    /**
     * Returns at once: the object is not sent and the timer is neither scheduled nor cancelled
     * here.
     */
    @Override
    public void putObject(Context context, ICloudService.CloudType cloudType, String path, StorageObject obj,
        Timer timer) {

    }

    @Override
    public void createDirectory(Context context, ICloudService.CloudType cloudType, String path, String name) {

    }

    @Override
    public void renameObject(Context context, ICloudService.CloudType cloudType, String path, String newName) {

    }

    /**
     * Like listObject, returns null for any path, a null one included.
     */
    @Override
    public StorageObject getObject(Context context, ICloudService.CloudType cloudType, String path) {
        return null;
    }

    @Override
    public void deleteObject(Context context, ICloudService.CloudType cloudType, String path) {

    }

    @Override
    public void moveObject(Context context, ICloudService.CloudType cloudType, String path, String newPath) {

    }

    /**
     * From here on, each method returning CloudStoragePojo yields null, and uploadVideo and
     * getVideo return without using the request string.
     */
    @Override
    public CloudStoragePojo getFileList(FileReqPojo fileReqPojo) {
        return null;
    }

    @Override
    public CloudStoragePojo getFileIcon(String req)
    {
        return null;
    }

    @Override
    public void uploadVideo(String req)
    {
    }

    @Override
    public void getVideo(String req)
    {
    }

    @Override
    public CloudStoragePojo getFileUrl(String req)
    {
        return null;
    }

    @Override
    public CloudStoragePojo downFile(String req)
    {
        return null;
    }

    @Override
    public CloudStoragePojo deleteFile(String req)
    {
        return null;
    }

}
