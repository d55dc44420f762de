package com.huawei.netopen.common.entity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;
import com.android.volley.toolbox.RequestFuture;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.utils.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.utils.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.securitymonitoring.SecurityMonitorActivity;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJSBridge extends com.huawei.netopen.common.webviewbridge.AppJSBridge implements BaseHandler.BaseHandlerCallBack {
    private final String TAG = AppJSBridge.class.getName();

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;

    private Context context;

    /**
     * 摄像头能力位，未提供的能力默认值为false
     * 
     * @param deviceInfo 设备信息
     * @return JSONObject
     */
    public JSONObject getOptions(JSONObject deviceInfo) {
        JSONObject cameraOptions = new JSONObject();
        boolean supportedMove = false;
        boolean supportedZoom = false;
        boolean supportedAudioTalk = false;
        boolean supportedMoveDetect = false;
        if (null != deviceInfo) {
            try {
                if (deviceInfo.has("ipCamera")) {
                    JSONObject ipCameraInfo = deviceInfo.getJSONObject("ipCamera");
                    if (ipCameraInfo.has("supportedMove")) {
                        supportedMove = ipCameraInfo.getBoolean("supportedMove");
                    }
                    if (ipCameraInfo.has("supportedZoom")) {
                        supportedZoom = ipCameraInfo.getBoolean("supportedZoom");
                    }
                    if (ipCameraInfo.has("supportedAudioTalk")) {
                        supportedAudioTalk = ipCameraInfo.getBoolean("supportedAudioTalk");
                    }
                    if (ipCameraInfo.has("supportedMoveDetect")) {
                        supportedMoveDetect = ipCameraInfo.getBoolean("supportedMoveDetect");
                    }
                }
                cameraOptions.put("supportedMove", supportedMove);
                cameraOptions.put("supportedZoom", supportedZoom);
                cameraOptions.put("supportedAudioTalk", supportedAudioTalk);
                cameraOptions.put("supportedMoveDetect", supportedMoveDetect);
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
        }
        return cameraOptions;
    }

    /**
     * 当前不提供服务，始终返回空字符串
     * 
     * @param service
     */
    @JavascriptInterface
    public String getService(String service) {
        return "";
    }

    /**
     * 获取当前插件的缓存
     * 
     * @param key
     * @return 缓存的值
     */
    @JavascriptInterface
    public String getItem(String key) {
        Logger.info(TAG, "getItem -> key = " + key);
        String value = BaseSharedPreferences.getString("webviewCatch", key);
        return value;

    }

    /**
     * 设置当前插件的缓存
     * 
     * @param key
     * @param value
     */
    @JavascriptInterface
    public void setItem(String key, String value) {
        Logger.info(TAG, "setItem -> key = " + key + ", value = " + value);
        BaseSharedPreferences.setString("webviewCatch", key, value);
    }

    /**
     * 输出日志
     * 
     * @param error 日志信息
     */
    @JavascriptInterface
    public void onError(String error) {
        Logger.error(TAG, error.replaceAll("\t|\r|\n", ""));
    }

    @Override
    @JavascriptInterface
    public void doAction(String action, String functionName) {
        Message msg = new Message();
        String resultAction = action.trim().toLowerCase(Locale.US);
        if ("exit".equals(resultAction)) {
            msg.what = -1;
        } else if ("initwedgist".equals(resultAction)) {
            msg.what = 4;
        } else {
            Toast.makeText(context, R.string.nonsupport, Toast.LENGTH_SHORT).show();
            return;
        }
        if (null != functionName && !functionName.isEmpty()) {
            msg.obj = functionName;
        } else {
            msg.obj = "";
        }
        handler.sendMessage(msg);

    }

    /**
     * @param sn
     *            摄像头设备的sn
     * @param frameName
     * @param functionName
     *            onFailure or onSuccess for frame 打开摄像头控制界面
     */
    @JavascriptInterface
    public void openControlEntry(String sn, String frameName, String functionName) {
        Logger.info(TAG, "openControlEntry -> sn = " + sn + ", frameName = " + frameName + ", functionName = " + functionName);
        Message msg = new Message();
        // 打开摄像头控制界面
        msg.what = 29;
        Bundle bundle = new Bundle();
        bundle.putString("sn", sn);
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 打开缓存中该设备的原生播放界面
     * 
     * @param sn
     *            摄像头设备的sn
     * @param frameName
     * @param functionName
     */
    @JavascriptInterface
    public void openNativePlayer(String sn, String frameName, String functionName) {
        FindDeviceInfo dev = SmartHomeCacheManager.getDeviceFromCatche(sn);

        if (null != dev) {
            Intent intent = new Intent(context, SecurityMonitorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("name", dev.getName());
            bundle.putString("sn", dev.getSn());
            bundle.putString("typeName", dev.getTypeName());
            bundle.putString("brand", dev.getBrand());
            bundle.putString("roomId", dev.getRoomName());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * @param jsonParams
     *        打开智能家居界面
     * @param frameName
     * @param functionName
     */

    @Override
    @JavascriptInterface
    public void openActivity(String jsonParams, String frameName, String functionName) {
        try {
            Logger.info(TAG, "openActivity -> jsonParams = " + jsonParams + ", frameName = " + frameName + ", functionName = " + functionName);
            JSONObject params = new JSONObject(jsonParams);
            String target = params.getString("target");
            JSONObject param = new JSONObject();
            if (params.has("params")) {
                param = params.getJSONObject("params");
            }

            if (Util.isEmpty(target)) {
                Logger.debug(TAG, "target is null");
                return;
            }

            switch (target.toUpperCase(Locale.ENGLISH)) {
                case "MYHOMEDEVICE":// 设备列表
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bundle = new Bundle();
                    bundle.putInt("target", 99);
                    if (null != param) {
                        bundle.putString("isOnline", JsonUtil.getParameter(param, "isOnline"));
                    }
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    break;
                case "APPSTORE":
                    sendMessageToOpenActivity(28);
                    break;
                case "HOMENETWORK":
                    sendMessageToOpenActivity(100);
                    break;
                case "HOMESTORAGE":
                    sendMessageToOpenActivity(101);
                    break;
                case "SMARTDEVICE":

                    sendMessageToOpenActivity(102);
                    break;
                case "SMARTSCENE": // 智能情景
                    sendMessageToOpenActivity(103);
                    break;
                case "SMARTDEVICESCENE": // 情景中的待选设备列表
                    sendMessageToOpenActivity(104);
                    break;
                case "MYSMARTSCENE": // 情景中的我的情景
                case "SMARTSCENEDETAIL":
                    sendMessageToOpenActivity(105);
                    break;
                case "MYFAMILYNET":// 家庭网络
                    sendMessageToOpenActivity(25);
                    break;
                case "FINDDEVICE": // 设备PIN码页面
                    sendMessageToOpenActivity(96);
                    break;
                case "PLUGIN": // 打开插件
                    msg = new Message();
                    msg.what = 21;
                    bundle = new Bundle();
                    bundle.putInt("target", 43);
                    String pluginHref = JsonUtil.getParameter(param, "href");
                    String sn = JsonUtil.getParameter(param, "sn");
                    bundle.putString("pluginHref", pluginHref);
                    if (!sn.isEmpty()) {
                        bundle.putString("sn", sn);
                    }
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    break;
                case "SMARTDEVIVCELIST":

                    sendMessageToOpenActivity(98);
                    break;
                case "WEBCAM":
                    sendMessageToOpenActivity(22);
                    break;
                case "FAMILYSTORAGE":
                    msg = new Message();
                    msg.what = 21;
                    bundle = new Bundle();
                    bundle.putInt("target", 54);
                    String intoType = null;
                    if (null != param) {
                        intoType = JsonUtil.getParameter(param, "intoType");
                    }
                    bundle.putString("intoType", intoType);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * 发送打开Activity的消息
     * 
     * @param targetName
     *            要打开的Activity
     */
    private void sendMessageToOpenActivity(int targetName) {
        Message msg = new Message();
        msg.what = 21;
        Bundle bundle = new Bundle();
        bundle.putInt("target", targetName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 提供给插件 获取截屏列表 功能
     * 
     * @param frameName
     *            回调函数frameName
     * @param functionName
     *            回调函数functionName
     */
    @JavascriptInterface
    public void getSnapShotList(String frameName, String functionName) {
        Logger.info(TAG, "getSnapShotList -> frameName = " + frameName + ", functionName = " + functionName);
        Message msg = new Message();
        msg.what = 6;
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 初始化摄像头
     * 
     * @param frameName
     * @param functionName
     */
    @JavascriptInterface
    public void initVedio(String frameName, String functionName) {
        Logger.info(TAG, "initVedio -> frameName = " + frameName + ", functionName = " + functionName);
        Message msg = new Message();
        msg.what = 20;
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 移动侦测，回放 截屏播放
     * 
     * @param url
     *            播放路径指向文件
     * @param frameName
     *            回调函数frameName
     * @param functionName
     *            回调函数functionName
     */
    @JavascriptInterface
    public void openVideoView(String url, String frameName, String functionName) {
        Logger.info(TAG, "openVideoView -> frameName = " + frameName + ", functionName = " + functionName);
        Message msg = new Message();
        msg.what = 7;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 关闭摄像头
     * 
     * @param frameName
     * @param functionName
     */
    @JavascriptInterface
    public void stopDisplayCamera(String frameName, String functionName) {
        Logger.info(TAG, "stopDisplayCamera -> frameName = " + frameName + ", functionName = " + functionName);
        Message msg = new Message();
        msg.what = 83;
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 摄像头截屏
     * 
     * @param frameName
     * @param functionName
     */
    @JavascriptInterface
    public void cameraSnapShot(String frameName, String functionName) {
        Logger.info(TAG, "cameraSnapShot -> frameName = " + frameName + ", functionName = " + functionName);
        Message msg = new Message();
        msg.what = 84;
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 摄像头开启录制视频
     * 
     * @param frameName
     * @param functionName
     */
    @JavascriptInterface
    public void cameraStartRecord(String frameName, String functionName) {
        Logger.info(TAG, "cameraRecord -> frameName = " + frameName + ", functionName = " + functionName);
        Message msg = new Message();
        msg.what = 85;
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 停止录制视频
     * 
     * @param frameName
     * @param functionName
     */
    @JavascriptInterface
    public void cameraStopRecord(String frameName, String functionName) {
        Message msg = new Message();
        msg.what = 86;
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 开启语音对讲
     * 
     * @param frameName
     * @param functionName
     */
    @JavascriptInterface
    public void cameraStartAutoTaik(String frameName, String functionName) {
        Logger.info(TAG, "cameraStartAutoTaik -> frameName = " + frameName + ", functionName = " + functionName);
        Message msg = new Message();
        msg.what = 87;
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 关闭语音对讲
     * 
     * @param frameName
     * @param functionName
     */
    @JavascriptInterface
    public void cameraStopAutoTaik(String frameName, String functionName) {
        Logger.info(TAG, "cameraStopAutoTaik -> frameName = " + frameName + ", functionName = " + functionName);
        Message msg = new Message();
        msg.what = 88;
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 控制摄像头转动
     * 
     * @param direction
     * @param frameName
     * @param functionName
     */
    @JavascriptInterface
    public void cameraMove(String direction, String frameName, String functionName) {
        Logger.info(TAG, "cameraMove -> frameName = " + frameName + ", functionName = " + functionName);
        Message msg = new Message();
        msg.what = 89;
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        bundle.putString("direction", direction);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 提示框 核对要断开的设备
     * 
     * @param msgStr
     * @param frameName
     * @param functionName
     */
    @JavascriptInterface
    public void openConfirm(String msgStr, String frameName, String functionName) {
        Logger.info(TAG, "openConfirm -> msgStr = " + msgStr + ", frameName = " + frameName + ", functionName = " + functionName);
        Message msg = new Message();
        msg.what = 32;
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * @param jsonStr
     *            控制设备
     * @param deivcieSN
     * @param functionName
     */
    @JavascriptInterface
    public void controlDevice(String jsonStr, String deivcieSN, String functionName) {
        Logger.info(TAG, "controlDevice -> jsonStr = " + jsonStr + ", deivcieSN = " + deivcieSN + ", functionName = " + functionName);
        Message msg = new Message();
        msg.what = 33;
        Bundle bundle = new Bundle();
        bundle.putString("sn", deivcieSN);
        bundle.putString("functionName", functionName);
        bundle.putString("jsonStr", jsonStr);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 保存插件数据
     * 
     * @param params
     * @param pageUrl
     * @param onSuccess
     * @param onFail
     */
    @JavascriptInterface
    public void putData(String params, final String pageUrl, final String onSuccess, final String onFail) {
        Logger.info(TAG, "updatePluginData params = " + params);

        String symbolicName = PluginManager.getInstance().getSymblicNameByPagePath(pageUrl);
        if (Util.isEmpty(symbolicName)) {
            Logger.debug(TAG, "putData symbolicName is null, pageurl = " + pageUrl);
            callBack(onFail, "{\"Error\":\"-1\"}");
            return;
        }

        String key = "";
        String data = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            key = JsonUtil.getParameter(jsonObject, "key");
            data = JsonUtil.getParameter(jsonObject, "data");

        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }

        if (Util.isEmpty(key)) {
            Logger.debug(TAG, "putData symbolicName is null, pageurl = " + pageUrl);
            callBack(onFail, "{\"Error\":\"-1\"}");
            return;
        }

        ServicManager<String> serviceManager = new ServicManager<>();
        ServiceAdapter<String> sa = serviceManager.getService(context, new ResponseLocal.Listener<String>() {
            @Override
            public void onResponse(RequestResult<String> response) {
                if (!"0".equals(response.getResult())) {
                    AppJSBridge.this.callBack(onFail, "{\"Error\":\"-1\"}");
                } else {
                    AppJSBridge.this.callBack(onSuccess, "0");
                }
            }
        });
        sa.putData(key, data, symbolicName);

    }

    /**
     * 删除当前插件保存的数据
     * 
     * @param key
     * @param pageUrl
     * @param onSuccess
     * @param onFail
     */
    @JavascriptInterface
    public void removeData(String key, final String pageUrl, final String onSuccess, final String onFail) {
        Logger.info(TAG, "start removeData");

        if (Util.isEmpty(key)) {
            Logger.debug(TAG, "clearData key is null, pageurl = " + pageUrl);
            callBack(onFail, "{\"Error\":\"-1\"}");
            return;
        }

        String symbolicName = PluginManager.getInstance().getSymblicNameByPagePath(pageUrl);
        if (Util.isEmpty(symbolicName)) {
            Logger.debug(TAG, "clearData symbolicName is null, pageurl = " + pageUrl);
            callBack(onFail, "{\"Error\":\"-1\"}");
            return;
        }

        ServicManager<String> serviceManager = new ServicManager<>();
        ServiceAdapter<String> sa = serviceManager.getService(context, new ResponseLocal.Listener<String>() {
            @Override
            public void onResponse(RequestResult<String> response) {
                if (!"0".equals(response.getResult())) {
                    AppJSBridge.this.callBack(onFail, "{\"Error\":\"-1\"}");
                } else {
                    AppJSBridge.this.callBack(onSuccess, "0");
                }
            }
        });
        sa.removeData(key, symbolicName);

    }

    /**
     * 清除当前插件保存的数据
     * 
     * @param pageUrl
     * @param onSuccess
     * @param onFail
     */
    @JavascriptInterface
    public void clearData(final String pageUrl, final String onSuccess, final String onFail) {
        Logger.info(TAG, "start clearData");

        String symbolicName = PluginManager.getInstance().getSymblicNameByPagePath(pageUrl);
        if (Util.isEmpty(symbolicName)) {
            Logger.debug(TAG, "clearData symbolicName is null, pageurl = " + pageUrl);
            callBack(onFail, "{\"Error\":\"-1\"}");
            return;
        }

        ServicManager<String> serviceManager = new ServicManager<>();
        ServiceAdapter<String> sa = serviceManager.getService(context, new ResponseLocal.Listener<String>() {
            @Override
            public void onResponse(RequestResult<String> response) {
                if (!"0".equals(response.getResult())) {
                    AppJSBridge.this.callBack(onFail, "{\"Error\":\"-1\"}");
                } else {
                    AppJSBridge.this.callBack(onSuccess, "0");
                }
            }
        });
        sa.clearData(symbolicName);

    }

    /**
     * 列举插件保存的数据
     * 
     * @param pageUrl
     * @param onSuccess
     * @param onFail
     */
    @JavascriptInterface
    public void listData(String pageUrl, final String onSuccess, final String onFail) {
        Logger.info(TAG, "start listData");

        String symbolicName = PluginManager.getInstance().getSymblicNameByPagePath(pageUrl);
        if (Util.isEmpty(symbolicName)) {
            Logger.debug(TAG, "listData symbolicName is null, pageurl = " + pageUrl);
            callBack(onSuccess, "{\"Error\":\"-1\"}");
            return;
        }

        ServicManager<String> serviceManager = new ServicManager<>();
        ServiceAdapter<String> sa = serviceManager.getService(context, new ResponseLocal.Listener<String>() {
            @Override
            public void onResponse(RequestResult<String> response) {
                if (!"0".equals(response.getResult())) {
                    AppJSBridge.this.callBack(onFail, "{\"Error\":\"-1\"}");
                } else {
                    if (StringUtils.isEmpty(response.getData())) {
                        AppJSBridge.this.callBack(onSuccess, StringUtils.getValue(response.getData()));
                    } else {
                        try {
                            JSONObject returnJson = new JSONObject(response.getData());
                            AppJSBridge.this.callBack(onSuccess, AppJSBridge.this.formatJson(returnJson).toString());
                        } catch (JSONException e) {
                            AppJSBridge.this.callBack(onSuccess, StringUtils.getValue(response.getData()));

                        }
                    }
                }
            }
        });
        sa.listData(symbolicName);

    }

    /**
     * @param jsonObj
     * @return 列举数据时格式化JSONObject数据
     */
    public JSONObject formatJson(JSONObject jsonObj) {
        JSONObject targetJson = jsonObj;
        String tmp;
        Iterator<String> it = targetJson.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                if (targetJson.get(key) instanceof String) {
                    String tmpStr = (String) targetJson.get(key);
                    if (tmpStr.startsWith("{")) {
                        JSONObject tmpJson = new JSONObject(tmpStr);
                        targetJson.put(key, formatJson(tmpJson));
                    }

                    if (tmpStr.startsWith("[")) {
                        JSONArray tmpJsonArray = new JSONArray(tmpStr);
                        for (int i = 0; i < tmpJsonArray.length(); i++) {
                            if (tmpJsonArray.get(i) instanceof String && tmpJsonArray.getString(i).contains("{")) {
                                tmp = tmpJsonArray.getString(i);
                                tmpJsonArray.put(i, formatJson(new JSONObject(tmp)));
                            }
                        }
                        targetJson.put(key, tmpJsonArray);
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }

        }
        return targetJson;
    }

    /**
     * 同步查询设备列表，返回sn匹配的设备信息，未找到时返回空字符串
     * 
     * @param deviceSN
     */
    @JavascriptInterface
    public String getSmartDevice(String deviceSN) {

        RequestFuture.newFuture();
        String sn = "";
        JSONObject obj = null;
        JSONObject js = new JSONObject();
        try {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));

            js.put("RpcMethod", "SetPlug-inParameterValues");
            js.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");

            JSONObject jsop = new JSONObject();

            jsop.put("CmdType", "deviceManager.getDeviceList");
            jsop.put("SequenceId", SecurityUtils.getSequenceId());
            jsop.put("filter", new JSONArray());

            js.put("Parameter", SecurityUtils.encodeBase64(jsop.toString()));

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        JSONObject response = HttpProxy.getInstance().syncGet(TAG, "rest/deviceChannel?", js);

        String errorCode = RestUtil.getErrorCode(response);

        if ("0".equals(errorCode)) {
            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
            if (!strResponse.isEmpty()) {
                strResponse = SecurityUtils.decodeBase64(strResponse);
                try {
                    JSONObject jso = new JSONObject(strResponse);
                    JSONArray jsa = jso.getJSONArray("deviceList");
                    int len = jsa.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObj = jsa.getJSONObject(i);
                        obj = jsonObj.getJSONObject("basic");
                        sn = JsonUtil.getParameter(obj, "sn");
                        if (sn.equals(deviceSN)) {
                            return jsonObj.toString();
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
        }
        return "";
    }

}
