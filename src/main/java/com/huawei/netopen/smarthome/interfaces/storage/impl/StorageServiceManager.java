/*
 * Factory that turns each of three calling styles into a new StorageServiceAdapter, passing its
 * arguments through unchanged. Nothing is cached, so every call returns a separate instance.
 */
package com.huawei.netopen.smarthome.interfaces.storage.impl;

import android.content.Context;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.JsCallback;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageServicMananger;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.StorageResponse;
import com.huawei.netopen.smarthome.interfaces.storage.StorageServiceAdapter;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;

public class StorageServiceManager implements IStorageServicMananger
{

    @Override
    public IStorageService getStorageService(Context context, String webAcess,
        BaseHandler<BaseHandler.BaseHandlerCallBack> baseHandler, String callBackFunc, String processBack)
    {
        // Web access variant bound to a handler and the page's JS callback names.
        return new StorageServiceAdapter(context, webAcess, baseHandler, callBackFunc, processBack);
    }

    /**
     * Variant keyed by a storage type and a CloudStoragePojo listener rather than web access
     * names.
     */
    @Override
    public IStorageService getStorageService(Context context, IStorageService.StorageType type,
        StorageResponse.Listener<CloudStoragePojo> listener)
    {
        return new StorageServiceAdapter(context, type, listener);
    }

    /**
     * Web access variant that takes a single JsCallback object instead of a handler and callback
     * function names.
     */
    @Override
    public IStorageService getStorageService(Context context, String webAcess, JsCallback callBack)
    {
        return new StorageServiceAdapter(context, webAcess, callBack);
    }

}
