package com.huawei.netopen.common.entity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.message.PictureDisplayActivity;
import com.huawei.netopen.smarthome.interfaces.storage.ICloudService;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.impl.CloudServiceImpl;
import com.huawei.netopen.smarthome.interfaces.storage.impl.StorageServiceManager;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;
import com.huawei.netopen.smarthome.securitymonitoring.WebcamReplayActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJSBridge
    extends com.huawei.netopen.common.webviewbridge.AppJSBridge
    implements BaseHandler.BaseHandlerCallBack
{
    private final String TAG = AppJSBridge.class.getName();
    
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;
    
    private Context context;
    
    private Map<String, Object> putObjInfoMap = new HashMap<String, Object>();
    
    private AppConfig config;
    
    private WebView webview;
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void openStorageVideoPlayer(String type, String url, String frameName, String functionName)
    {
        Logger.debug("openStorageVideoPlayer url", url);
        Intent intent = new Intent(context, WebcamReplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("replayUri", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void openStorageImageViewer(String type, String url, String frameName, String functionName)
    {
        Logger.debug("openStorageImageViewer url", url);
        if ("INTERNAL".equalsIgnoreCase(type)
            || "EXTERNAL".equalsIgnoreCase(type))
        {
            Logger.debug("openStorageImageViewer url", "EXTERNAL");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + url), "image/*");
            context.startActivity(intent);
        }
        else
        {
            Logger.debug("openStorageImageViewer url", "none");
            Intent intent = new Intent(context, PictureDisplayActivity.class);
            intent.putExtra("filePath", url);
            context.startActivity(intent);
        }
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void getExternalStorageStorageData(String frameName, String functionName)
    {
        Logger.info(TAG, "getExternalStorageStorageData -> frameName = " + frameName + " , functionName = " + functionName);
        Message msg = new Message();
        msg.what = 0x37;
        Bundle b = new Bundle();
        b.putString("frameName", frameName);
        b.putString("functionName", functionName);
        msg.setData(b);
        handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void speedupStart(String jsonStr, String onSuccess, String onFail)
    {
        Logger.info(TAG, "start speedupStart, params = " + jsonStr);
        Message msg = handler.obtainMessage(0x39);
        Bundle b = new Bundle();
        b.putString("message", jsonStr);
        b.putString("successFunction", onSuccess);
        b.putString("failFunction", onFail);
        msg.setData(b);
        handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void speedupStop(String jsonStr, String onSuccess, String onFail)
    {
        Logger.info(TAG, "start speedupStop, params = " + jsonStr);
        Message msg = handler.obtainMessage(0x3a);
        Bundle b = new Bundle();
        b.putString("message", jsonStr);
        b.putString("successFunction", onSuccess);
        b.putString("failFunction", onFail);
        msg.setData(b);
        handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void wanGetL2tpTunnelStatus(String jsonStr, String onSuccess, String onFail)
    {
        Logger.info(TAG, "start getWanl2tpTunnel, params = " + jsonStr);
        handlerWanTunnelMsg(0x3b, "GET_WANL2TP_TUNNEL_STATUS", jsonStr, onSuccess, onFail);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void wanCreateL2tpTunnel(String jsonStr, String onSuccess, String onFail)
    {
        Logger.info(TAG, "start createWanl2tpTunnel, params = " + jsonStr);
        
        handlerWanTunnelMsg(0x3c, "CREATE_WANL2TP_TUNNEL", jsonStr, onSuccess, onFail);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void wanAttachL2tpTunnel(String jsonStr, String onSuccess, String onFail)
    {
        Logger.info(TAG, "start attachWanl2tpTunnel, params = " + jsonStr);
        handlerWanTunnelMsg(0x3d, "ATTACH_WANL2TP_TUNNEL", jsonStr, onSuccess, onFail);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void wanRemoveL2tpTunnel(String jsonStr, String onSuccess, String onFail)
    {
        Logger.info(TAG, "start removeWanl2tpTunnel, params = " + jsonStr);
        
        handlerWanTunnelMsg(0x3e, "REMOVE_WANL2TP_TUNNEL", jsonStr, onSuccess, onFail);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void wanDetachL2tpTunnel(String jsonStr, String onSuccess, String onFail)
    {
        Logger.info(TAG, "start removeWanl2tpTunnel, params = " + jsonStr);
        
        handlerWanTunnelMsg(0x61, "DETACH_WANL2TP_TUNNEL", jsonStr, onSuccess, onFail);
    }

    private void handlerWanTunnelMsg(int handType, String cmdType, String jsonStr,String onSuccess, String onFail)
    {
        Message msg = handler.obtainMessage(handType);
        Bundle b = new Bundle();
        b.putString("CmdType", cmdType);
        b.putString("message", jsonStr);
        b.putString("successFunction", onSuccess);
        b.putString("failFunction", onFail);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void operate(String data, String frameName, String callbackFunction)
    {
        Logger.info(TAG, "operate -> data = " + data + ", callbackFunction = " + callbackFunction);
        transmissionSpeedup("rest/app/1.0/speedup/use?", data, frameName, callbackFunction);
    }

    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void queryBandwidths(String data, String frameName, String callbackFunction)
    {
        Logger.info(TAG, "queryBandwidths -> data = " + data + ", callbackFunction = " + callbackFunction);
        transmissionSpeedup("rest/app/1.0/speedup/query_bandwidths", data, frameName, callbackFunction);
    }

    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void queryService(String data, String frameName, String callbackFunction)
    {
        Logger.info(TAG, "queryService -> data = " + data + ", callbackFunction = " + callbackFunction);
        transmissionSpeedup("rest/app/1.0/speedup/query_service?", data, frameName, callbackFunction);
    }

    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void order(String data, String frameName, String callbackFunction)
    {
        Logger.info(TAG, "order -> data = " + data + ", callbackFunction = " + callbackFunction);
        transmissionSpeedup("rest/app/1.0/speedup/order?", data, frameName, callbackFunction);
    }

    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void queryOrderHistory(String data, String frameName, String callbackFunction)
    {
        Logger.info(TAG, "queryOrderHistory -> data = " + data + ", callbackFunction = " + callbackFunction);
        transmissionSpeedup("rest/app/1.0/speedup/query_order_history?", data, frameName, callbackFunction);
    }

    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void queryUseRecord(String data, String frameName, String callbackFunction)
    {
        Logger.info(TAG, "queryUseRecord -> data = " + data + ", callbackFunction = " + callbackFunction);
        transmissionSpeedup("rest/app/1.0/speedup/query_usage_record?", data, frameName, callbackFunction);
    }

    /**
     * Posts the speed-up request with the stored token and client id plus the JSON fields as parameters.
     */
    private void transmissionSpeedup(final String url, final String jsonData, final String frameName,final String successFunction)
    {
        String token = BaseSharedPreferences.getString("token");
        String clientId = BaseSharedPreferences.getString("clientId");
        Logger.debug(TAG, RestUtil.getPath() + url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("clientId", clientId);
        getInputParams(jsonData, params);
        HttpProxy.getInstance().post(null, TAG, RestUtil.getPath() + url, params, null,
                new IHWHttp.HttpResponse<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Logger.debug(TAG, "transmissionSpeedup response = " + response);
                        callBack(successFunction, frameName, response);
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "transmissionSpeedup VolleyError response = ", error);
                        callBack(successFunction, frameName, "{\"errCode\": \"-1\",\"errMes\":\"Connection is unusual, please try again later\"}");
                    }
                });
    }

    private void getInputParams(String jsonData, Map<String, String> params)
    {
        try
        {
            JSONObject obj = new JSONObject(jsonData);
            Iterator<?> it = obj.keys();
            while (it.hasNext())
            {
                String key = it.next().toString();
                String value = JsonUtil.getParameter(obj, key);
                params.put(key, value);
            }
        }
        catch (JSONException ex)
        {
            Logger.debug(TAG, "JSONException", ex);
        }
    }

    @Override
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void getFamilyId(String onSuccess)
    {
        String familyId = BaseSharedPreferences.getString("familyID");
        callBack(onSuccess, familyId);
    }
    
    @Override
    @JavascriptInterface
    public String getCurrentUserInfo()
    {
        Logger.info(TAG, "getCurrentUserInfo  ");
        Map<String, Object> userMaps = new HashMap<String, Object>();
        userMaps.put("userName", BaseSharedPreferences.getString("account"));
        if (! StringUtils.isEmpty(BaseSharedPreferences.getString("nickName")))
        {
            userMaps.put("userName", BaseSharedPreferences.getString("nickName"));
        }
        
        userMaps.put("aliasName", BaseSharedPreferences.getString("nickName"));
        userMaps.put("familyId", BaseSharedPreferences.getString("familyID"));
        userMaps.put("familyName", BaseSharedPreferences.getString("familyName"));
        Logger.info(TAG, "curtren userinfo =  " + Util.toJsonStr(userMaps));
        return Util.toJsonStr(userMaps);
    }
    
    @Override
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void listObjects(final String type, final String url, final String frameName, final String onSuccess)
    {
        Logger.info(TAG, "start get listObjects");
        ThreadUtils.execute(new Runnable()
        {
            public void run()
            {
                CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
                ICloudService.CloudType cloudType = cloudServiceImpl.getConlectCloudType(context, getStorageType(type));
                if (cloudType == null)
                {
                    cloudType = ICloudService.CloudType.wo;
                }
                IStorageService storageService = null;
                StorageServiceManager serviceManager = new StorageServiceManager();
                if (ICloudService.CloudType.oceanstor_s3 == cloudType)
                {
                    JsCallback jsCallBack = new JsCallback(webview, frameName, onSuccess, null);
                    storageService = serviceManager.getStorageService(context, "", jsCallBack);
                    storageService.listObject(cloudType, url);
                }
                else
                {
                    storageService = serviceManager.getStorageService(context, "", handler, onSuccess, null);
                    storageService.listObject(cloudType, url);
                }
            }
        });
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void createDirectory(final String type, final String url, final String name, final String frameName,
        final String onSuccess)
    {
        Logger.info(TAG, "start get createDirectory");
        ThreadUtils.execute(new Runnable()
        {
            public void run()
            {
                CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
                ICloudService.CloudType cloudType = cloudServiceImpl.getConlectCloudType(context, getStorageType(type));
                if (cloudType == null)
                {
                    cloudType = ICloudService.CloudType.wo;
                }
                IStorageService storageService = null;
                StorageServiceManager serviceManager = new StorageServiceManager();
                if (ICloudService.CloudType.wo == cloudType)
                {
                    storageService = serviceManager.getStorageService(context, "", handler, onSuccess, null);
                    storageService.createDirectory(cloudType, url, name);
                }
                else
                {
                    JsCallback jsCallBack = new JsCallback(webview, frameName, onSuccess, null);
                    storageService = serviceManager.getStorageService(context, "", jsCallBack);
                    storageService.createDirectory(cloudType, url, name);
                }
            }
        });
    }
    
    @Override
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void getObject(final String type, final String url, final String frameName, final String onSuccess)
    {
        Logger.info(TAG, "start get getObject");
        // Serve the file from the local download folder if it is already there
        String filePath = FileUtil.getDownloadPath(context);
        File file = new File(filePath);
        if (file.exists())
        {
            String str = url.replaceAll("\\\\", "/");
            str = str.replaceAll("//", "/");
            int pos = str.lastIndexOf("/");
            if (pos < 0)
            {
                Logger.error(TAG, "getObject index error");
            }
            
            filePath = filePath + str.substring(pos + 1, str.length());
            File cloudFile = new File(filePath);
            if (cloudFile.exists())
            {
                Logger.info(TAG, "file exist");
                JSONObject file_json = new JSONObject();
                try
                {
                    file_json.put("data", cloudFile.getPath());
                    file_json.put("result", "0");
                    Logger.info(TAG, "load file from local storage");
                    callBack(onSuccess, file_json.toString());
                    return;
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "get file return data error");
                }
            }
        }
        ThreadUtils.execute(new Runnable()
        {
            
            public void run()
            {
                CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
                ICloudService.CloudType cloudType = cloudServiceImpl.getConlectCloudType(context, getStorageType(type));
                if (cloudType == null)
                {
                    cloudType = ICloudService.CloudType.wo;
                }
                IStorageService storageService = null;
                StorageServiceManager mStorageServiceManager = new StorageServiceManager();
                if (ICloudService.CloudType.wo == cloudType)
                {
                    storageService = mStorageServiceManager.getStorageService(context, "", handler, onSuccess, null);
                    storageService.getObject(cloudType, url);
                }
                else if (ICloudService.CloudType.netopen == cloudType)
                {
                    storageService = mStorageServiceManager.getStorageService(context, "", handler, onSuccess, "");
                    storageService.getObject(cloudType, url);
                }
                else
                {
                    JsCallback jsCallBack = new JsCallback(webview, frameName, onSuccess, null);
                    storageService = mStorageServiceManager.getStorageService(context, "", jsCallBack);
                    storageService.getObject(cloudType, url);
                }
            }
        });
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void renameObject(final String type, final String url, final String newName, final String frameName,
        final String onSuccess)
    {
        Logger.info(TAG, "start get renameObject");
        ThreadUtils.execute(new Runnable()
        {
            public void run()
            {
                CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
                ICloudService.CloudType cloudType = cloudServiceImpl.getConlectCloudType(context, getStorageType(type));
                if (cloudType == null)
                {
                    cloudType = ICloudService.CloudType.wo;
                }
                IStorageService storageService = null;
                StorageServiceManager serviceManager = new StorageServiceManager();
                if (ICloudService.CloudType.wo == cloudType)
                {
                    storageService = serviceManager.getStorageService(context, "", handler, onSuccess, null);
                    storageService.renameObject(cloudType, url, newName);
                }
                else
                {
                    JsCallback jsCallBack = new JsCallback(webview, frameName, onSuccess, null);
                    storageService = serviceManager.getStorageService(context, "", jsCallBack);
                    storageService.renameObject(cloudType, url, newName);
                }
            }
        });
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void moveObject(final String type, final String srcPath, final String destPath, final String frameName,
        final String onSuccess)
    {
        Logger.info(TAG, "start get renameObject");
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
                ICloudService.CloudType cloudType = cloudServiceImpl.getConlectCloudType(context, getStorageType(type));
                if (cloudType == null)
                {
                    cloudType = ICloudService.CloudType.wo;
                }
                IStorageService storageService = null;
                StorageServiceManager serviceManager = new StorageServiceManager();
                if (ICloudService.CloudType.wo == cloudType)
                {
                    storageService = serviceManager.getStorageService(context, "", handler, onSuccess, null);
                    storageService.moveObject(cloudType, srcPath, destPath);
                }
                else
                {
                    JsCallback jsCallBack = new JsCallback(webview, frameName, onSuccess, null);
                    storageService = serviceManager.getStorageService(context, "", jsCallBack);
                    storageService.moveObject(cloudType, srcPath, destPath);
                }
            }
        });
    }
    
    @Override
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void deleteObject(final String type, final String url, final String frameName, final String onSuccess)
    {
        Logger.info(TAG, "start get deleteObject");
        ThreadUtils.execute(new Runnable()
        {
            public void run()
            {
                CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
                ICloudService.CloudType cloudType = cloudServiceImpl.getConlectCloudType(context, getStorageType(type));
                if (cloudType == null)
                {
                    cloudType = ICloudService.CloudType.wo;
                }
                IStorageService storageService = null;
                StorageServiceManager serviceManager = new StorageServiceManager();
                if (ICloudService.CloudType.wo != cloudType && ICloudService.CloudType.netopen != cloudType)
                {
                    JsCallback jsCallBack = new JsCallback(webview, frameName, onSuccess, null);
                    storageService = serviceManager.getStorageService(context, "", jsCallBack);
                }
                else
                {
                    storageService = serviceManager.getStorageService(context, "", handler, onSuccess, null);
                }
                storageService.setStorageType(getStorageType(type));
                storageService.deleteObject(url);
            }
        });
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void chooseFiles(final String maxFile, final String type, final String source, final String onSuccess)
    {
        Logger.info(TAG, "start get chooseFiles");
        
        ThreadUtils.execute(new Runnable()
        {
            public void run()
            {
                Message msg = handler.obtainMessage();
                msg.what = 0x38;
                Bundle b = new Bundle();
                b.putString("callBackFunc", onSuccess);
                b.putString("result", type);
                int intmaxFile = 10;
                try
                {
                    intmaxFile = Integer.valueOf(maxFile);
                }
                catch (NumberFormatException e)
                {
                    Logger.error(TAG, "maxFile is err, maxFile= " + maxFile);
                }
                b.putInt("maxFile", intmaxFile);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        });
        
    }
    
    @Override
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void putObject(final String type, final String path, final String files, final String frameName,
        final String process, final String onSuccess)
    {
        Logger.info(TAG, "start get putObject, files = " + files + " ,  time =  " + Util.getTime());
        StorageObject storageObject = new StorageObject();
        try
        {
            if (Util.isEmpty(files))
            {
                sendStorageMsgBack("11", "", onSuccess);
                return;
            }
            JSONObject job = new JSONObject(files);
            storageObject.setType(getStorageObjectType(JsonUtil.getParameter(job, "type")));
            storageObject.setUrl(JsonUtil.getParameter(job, "path"));
            CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
            ICloudService.CloudType cloudType = cloudServiceImpl.getConlectCloudType(context, getStorageType(type));
            if (cloudType == null)
            {
                cloudType = ICloudService.CloudType.wo;
            }
            // For S3 storage, split the source path into the file name and its parent folder
            if (ICloudService.CloudType.oceanstor_s3 == cloudType)
            {
                String parentPath = JsonUtil.getParameter(job, "path");
                storageObject.setUrl(parentPath);
                if (!StringUtils.isEmpty(parentPath) && parentPath.contains("."))
                {
                    File file = new File(parentPath);
                    String name = file.getName();
                    Logger.info(TAG, "fileName--" + name);
                    storageObject.setName(name);
                    String subStr = parentPath.substring(0, parentPath.lastIndexOf(name));
                    storageObject.setUrl(subStr);
                    Logger.info(TAG, "parentPath--" + subStr);
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "");
            sendStorageMsgBack("12", "", onSuccess);
            return;
        }
        String symbolicNames = "";
        if (config == null)
        {
            symbolicNames = "";
        }
        else
        {
            symbolicNames = config.getSymbolicNames();
        }
        String uploadPath = path;
        if (Util.isEmpty(uploadPath))
        {
            if (symbolicNames.toUpperCase(Locale.getDefault()).contains("SONGSHU"))
            {
                uploadPath = "PhotoFrame";
            }
            else
            {
                uploadPath = symbolicNames;
            }
            
        }
        if (Util.isEmpty(uploadPath))
        {
            uploadPath = "PhotoFrame";
        }
        putObjInfoMap = new HashMap<String, Object>();
        putObjInfoMap.put("storageObject", storageObject);
        putObjInfoMap.put("type", type);
        putObjInfoMap.put("uploadPath", uploadPath);
        putObjInfoMap.put("onSuccess", onSuccess);
        putObjInfoMap.put("process", process);
        Message msg = handler.obtainMessage();
        msg.what = 0x4d;
        msg.obj = putObjInfoMap;
        handler.dispatchMessage(msg);
    }
}
