/*
 * Base for the cloud storage back ends: it declares the object and file operations each back end
 * implements, and it holds the callback targets they report through. Each constructor fills one
 * way of reporting: a listener, a page JsCallback used by doJsCallback, or a handler with callback
 * names used by sendHandlerMsg. The fields for the other two ways stay null. sendHandlerMsg wraps
 * a result code and data as JSON and posts them to the handler. getCloudParam reads the cached
 * cloud parameters from shared preferences, optionally refreshing them first.
 */
package com.huawei.netopen.smarthome.interfaces.storage;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.JsCallback;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.smarthome.interfaces.storage.impl.CloudServiceImpl;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudParam;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.FileReqPojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public abstract class AbstractStorageService
{
    /**
     * Set only by the first two constructors; getCloudParam hands it to the refresh, so after the
     * handler constructor it is null there.
     */
    protected Context context;
    
    // 在服务层回调页面时用于JS传递数据
    protected JsCallback jsCallback;
    
    // js调用的方法，用于回调时使用
    private String callBackFunc;
    
    private String processBack;
    
    protected StorageResponse.Listener<CloudStoragePojo> listener;
    
    private String app;
    
    /**
     * Set only by the handler constructor; sendHandlerMsg and sendErrMsgBack dereference it, so
     * they need a service built that way.
     */
    protected BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    
    /**
     * Listener constructor: app, jsCallback and the handler fields stay null, so results must go
     * through the listener.
     */
    public AbstractStorageService(Context context,
        StorageResponse.Listener<CloudStoragePojo> listener)
    {
        this.context = context;
        this.listener = listener;
    }
    
    public AbstractStorageService(Context context, String app, JsCallback jsCallback)
    {
        this.context = context;
        this.app = app;
        this.jsCallback = jsCallback;
    }
    
    public AbstractStorageService(String app, BaseHandler<BaseHandler.BaseHandlerCallBack> handler, String callBackFunc,
        String processBack)
    {
        this.app = app;
        this.handler = handler;
        this.callBackFunc = callBackFunc;
        this.processBack = processBack;
    }
    
    public abstract StorageObject getObject(Context context, ICloudService.CloudType cloudType, String path);
    
    public abstract List<StorageObject> listObject(Context context, ICloudService.CloudType cloudType, String path);
    
    public abstract void putObject(Context context, ICloudService.CloudType cloudType, String path, StorageObject obj, Timer timer);
    
    public abstract void deleteObject(Context context, ICloudService.CloudType cloudType, String path);
    
    public abstract void moveObject(Context context, ICloudService.CloudType sourceCloudType, String srcPath, String targetPath);
    
    public abstract void createDirectory(Context context, ICloudService.CloudType cloudType, String srcPath, String folderName);
    
    public abstract void renameObject(Context context, ICloudService.CloudType cloudType, String srcPath, String newName);
    
    public abstract CloudStoragePojo getFileList(FileReqPojo fileReqPojo);
    
    public abstract CloudStoragePojo getFileIcon(String url);
    
    public abstract void uploadVideo(String url);
    
    public abstract void getVideo(String url);
    
    public abstract CloudStoragePojo downFile(String url);
    
    public abstract CloudStoragePojo deleteFile(String url);
    
    public abstract CloudStoragePojo getFileUrl(String url);
    
    protected BaseHandler<BaseHandler.BaseHandlerCallBack> getHandler()
    {
        return this.handler;
    }
    
    protected String getApp()
    {
        return app;
    }
    
    // 发送消息
    protected void sendHandlerMsg(int msgFlg, String errcode, Object resultData)
    {
        sendHandlerMsg(msgFlg, errcode, resultData, getCallBackFunc());
    }
    
    // 发送消息
    protected void sendHandlerMsg(int msgFlg, String errcode, Object resultData, String callBackFunc)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("result", errcode);
        map.put("data", resultData);
        // msgFlg becomes Message.what, which lets the handler tell operations apart.
        Message msg = getHandler().obtainMessage(msgFlg);
        Bundle bundle = new Bundle();
        bundle.putString("callBackFunc", callBackFunc);
        bundle.putString("result", Util.toJsonStr(map));
        msg.setData(bundle);
        // Queued to the handler's thread, so the page's callback (WebView.loadUrl) runs there.
        getHandler().sendMessage(msg);
    }
    
    public String getCallBackFunc()
    {
        return callBackFunc;
    }
    
    /**
     * Reports a failure of operType as result "-1" with empty data, sent to the default
     * callBackFunc.
     */
    protected void sendErrMsgBack(int operType)
    {
        sendHandlerMsg(operType, "-1", "");
    }
    
    public StorageResponse.Listener<CloudStoragePojo> getListener()
    {
        return listener;
    }
    
    /**
     * Does nothing when no JsCallback was given, which is the case for every constructor but the
     * second.
     */
    protected void doJsCallback(boolean onSuccessFlag, String result)
    {
        
        // 返回数据给页面
        if (jsCallback != null)
        {
            if (onSuccessFlag)
            {
                jsCallback.success(result);
            }
            else
            {
                jsCallback.error(result);
            }
        }
    }
    
    public String getProcessBack()
    {
        return processBack;
    }
    
    /**
     * With needNewParam the refresh runs before the cached JSON under CLOUD_APP_DATA is read. An
     * empty or missing entry returns null, so callers must handle a null CloudParam.
     */
    protected CloudParam getCloudParam(boolean needNewParam)
    {
        
        if (needNewParam)
        {
            CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
            cloudServiceImpl.reFreshCloudData(context);
        }
        CloudParam cp = null;
        String cloudAppData = BaseSharedPreferences.getString("CLOUD_APP_DATA");
        if (!Util.isEmpty(cloudAppData))
        {
            Gson gson = new Gson();
            cp = gson.fromJson(cloudAppData, CloudParam.class);
        }
        return cp;
    }
}
