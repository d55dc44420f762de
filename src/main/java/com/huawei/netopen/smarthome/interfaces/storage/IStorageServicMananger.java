/*
 * Three overloads of getStorageService return an IStorageService tied to one way of reporting
 * results: a BaseHandler with callback names, a StorageType with a CloudStoragePojo listener, or a
 * JsCallback.
 */
package com.huawei.netopen.smarthome.interfaces.storage;

import android.content.Context;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.JsCallback;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;

/**
 * 存储服务管理：按回调方式（Handler、监听器或JS回调）取得存储服务。
 */
public interface IStorageServicMananger
{
    IStorageService getStorageService(Context context, String webAcess,
        BaseHandler<BaseHandler.BaseHandlerCallBack> baseHandler, String callBackFunc, String processBack);
    
    IStorageService getStorageService(Context context, IStorageService.StorageType type,
        StorageResponse.Listener<CloudStoragePojo> listener);
    
    IStorageService getStorageService(Context context, String webAcess, JsCallback callBack);
}
