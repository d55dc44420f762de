package com.huawei.netopen.common.entity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.RequestFuture;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.mobile.sdk.network.socket.SocketClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.Action;
import com.huawei.netopen.common.plugin.model.Alarm;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.xml.ResourceParser;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.HwCountDownTimer;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.OntAesManager;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.device.util.QueryDeviceInfoUtil;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.login.AsyncAppJSBindSearchTask;
import com.huawei.netopen.login.AsyncAppJSLoginTask;
import com.huawei.netopen.login.OntPwdService;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.message.PictureDisplayActivity;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.ont.ontnearendengine.OpenlifeOntNearEndControlEngine;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.ICloudService;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.impl.CloudServiceImpl;
import com.huawei.netopen.smarthome.interfaces.storage.impl.StorageServiceManager;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;
import com.huawei.netopen.smarthome.securitymonitoring.SecurityMonitorActivity;
import com.huawei.netopen.smarthome.securitymonitoring.WebcamReplayActivity;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceInfoActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeDeviceControlEntry;
import com.huawei.netopen.common.util.WifiUtil;
import com.huawei.netopen.speedtest.server.SpeedTestService;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge exposed to the WebView page. Each request answers by calling a named JavaScript function
 * in a named frame with a JSON string; gateway replies come back as handler messages and are
 * handled in callBack(Message).
 * JS bridge methods called from web pages. Each result is delivered through callBack to the named
 * JS function in the named frame.
 * Bridge that turns web page calls into ONT commands. Each method reports back through the named
 * successFunction or errorFunction for frameName.
 * JavaScript-callable bridge for parental-control templates and smart scenes. Each method names
 * the page callback functions and the frame, and reports its outcome by calling one of those
 * functions.
 * @ClassName: AppJSBridge
 */
public class AppJSBridge extends com.huawei.netopen.common.webviewbridge.AppJSBridge
        implements BaseHandler.BaseHandlerCallBack {
    
    public static final int APP_STORE_QUERY = 23;
    
    public static final int QUERY_DEVICES_INFO = 25;
    
    public static final int APPLICATION_DO_ACTION = 74;
    
    public static final int ACTION_START = 0;
    
    public static final int ACTION_STOP = 1;
    
    public static final int ACTION_UNINSTALL = 2;
    
    public static final int ACTION_FINDDEVICE = 3;
    
    public static final int ACTION_INITWEDGIST = 4;
    
    public static final int ACTION_GET_SNAPSHOT = 6;
    
    public static final int ACTION_OPEN_VEDIO = 7;
    
    public static final int ACTION_DO = 9;
    
    public static final int BROADBAND_QUERY = 11;
    
    public static final int BROADBAND_OPERATE = 12;
    
    public static final int BROADBAND_ADD = 13;
    
    public static final int BANDWIDTH_QUERY = 14;
    
    public static final int BANDWIDTH_SET = 15;
    
    public static final int TARGET_PLUGIN = 43;
    
    public static final int STORAGE_API_MSG = 44;
    
    public static final int GET_SECURITY_MODE_DETAIL = 38;
    
    public static final int SET_SECURITY_MODE_DETAIL = 39;
    
    public static final int CONTROL_DEVICE = 33;
    
    public static final int ONT_PWD = 34;
    
    public static final int DEVICE_GET_LIST = 40;
    
    public static final int GET_CAMERA_LIST = 45;
    
    public static final int OPEN_ACTIVITY = 21;
    
    public static final int TARGET_APPSTORE = 28;
    
    public static final int TARGET_CAMERA = 22;
    
    public static final int VEDIO_CTEATE = 16;
    
    public static final int VEDIO_INIT = 20;
    
    public static final int VEDIO_PLAY = 18;
    
    public static final int VEDIO_REMOVE = 17;
    
    public static final int VEDIO_STOP = 19;
    
    public static final int OPNE_CONTROL_ENTRY = 29;
    
    public static final int ACTION_EXIT = -1;
    
    public static final int GET_CURRENT_SECURITY_MODE = 36;
    
    public static final int SET_CURRENT_SECURITY_MODE = 37;
    
    /**
     * 打开确认弹框 code
     */
    public static final int OPEN_CONFIRM = 32;
    
    public static final String IS_ONLINE = "isOnline";
    private static final String ONT_UDP_ONLINE = "2";
    /**
     * 隐藏默认的标题
     */
    public static final int HIDE_TITLE_BAR = 91;
    public static final int TARGET_DEVICE_SENCE = 0x68;
    public static final int GET_SMART_DEVICE_BY_SN = 0x1E;
    public static final int GET_SMARTDEVICE_LIST = 0x4B;
    public static final int GET_SMARTDEVICE_BY_SN = 0x4C;
    public static final int GET_SMARTDEVICE_BY_SN_LIST = 0x47;
    public static final int GET_SMARTDEVICE_BY_CLASS = 0x48;
    public static final int GET_SMARTDEVICE_BY_CLASSES = 0x49;
    public static final int WIFI_QUERY_GATEWAY_IP_API = 0x46;
    public static final int SPEEDUP_START = 0x39;
    public static final int SPEEDUP_STOP = 0x3A;
    public static final int PLUGIN_AUTH_API = 0x35;
    public static final int GET_CLOUD_STORAGE = 0x36;
    public static final int GET_EXTERNAL_STORAGE = 0x37;
    public static final int CHOSE_FILE_API = 0x38;
    public static final int SPEEDUP_OPERATE_API = 0x40;
    public static final int SPEEDUP_QUERY_BANDWIDTHS_API = 0x41;
    public static final int SPEEDUP_QUERY_SERVICE_API = 0x42;
    public static final int SPEEDUP_ORDER_API = 0x43;
    public static final int SPEEDUP_QUERY_ORDER_API = 0x44;
    public static final int SPEEDUP_QUERY_USE_RECORD_API  = 0x45;
    public static final int CREATE_WANL2TP_TUNNEL = 0x3C;
    public static final int ATTACH_WANL2TP_TUNNEL = 0x3D;
    public static final int GET_WANL2TP_TUNNEL = 0x3B;
    public static final int REMOVE_WANL2TP_TUNNEL = 0x3E;
    public static final int DETACH_WANL2TP_TUNNEL = 0x61;
    // 获取智能设备对象
    public static final int GET_SMART_DEVICE_OBJ = 0x3F;
    public static final int MOVE_OBJECT_STORAGE_MSG = 0x33;
    public static final int LIST_OBJECT_STORAGE_MSG = 0x34;
    public static final int CREATE_OBJECT_STORAGE_MSG = 0x32;
    public static final int DELETE_OBJECT_STORAGE_MSG = 0x31;
    public static final int SCANNER_SCAN_API = 0x50;
    
    public static final int WIFI_CURRENT_INFO = 0x4F;
    public static final int WIFI_SWITCH = 0x4E;
    public static final int GET_WIFI_LIST = 0x51;
    public static final int OPEN_URL = 0x52;
    
    public static final int PUT_OBJECT_STORAGE_MSG = 0x2E;
    public static final int PUT_OBJECT_STORAGE_MSG_BACK = 0x4D;
    public static final int GET_OBJECT_STORAGE_MSG = 0x2F;
    public static final int RE_NAME_OBJECT_STORAGE_MSG = 0x30;
    
    public static final int VEDIO_SNAPSHOT = 0x54;
    public static final int VEDIO_RECORD = 0x55;
    public static final int VEDIO_STOP_RECORD = 0x56;
    // 停止显示画面
    public static final int VEDIO_STOP_DISPLAY = 0x53;
    public static final int VEDIO_START_AUTO_TALK = 0x57;
    public static final int VEDIO_STOP_AUTO_TALK = 0x58;
    public static final int VEDIO_CAMERA_MOVE = 0x59;
    public static final int SHOW_TITLE_BAR = 0x5A;
    public static final int SET_TITLE_BAR = 0x5C;
    public static final int SMARTDEVICE_DO_CONFIG = 0x5D;
    public static final int SMARTDEVICE_DO_ACTION = 0x5E;
    public static final int GET_ADDED_SMART_DEVCIE_LIST = 0x5F;
    public static final int TARGET_FIND_DEVICE = 0x60;
    public static final int TARGET_SMART_DEVICE_LIST = 0x62;
    public static final int TARGET_MY_HOME_DEVICE = 0x63;
    public static final int TARGET_MY_HOME_NETWORK = 0x64;
    public static final int TARGET_MY_HOME_STORAGE = 0x65;
    public static final int TARGET_SMART_DEVICE = 0x66;
    public static final int TARGET_SMART_SENCE = 0x67;
    public static final int TARGET_MY_SMART_SCENE = 0x69;
    
    /**
     * getName gives the fully qualified name, which tells this class apart from the parent of the
     * same simple name in logs.
     */
    private final String TAG = AppJSBridge.class.getName();
    private HwCountDownTimer countDownTimer;
    /**
     * Must be set before the title-bar methods are called, since they post to it without a null
     * check.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;
    private WebView webview;
    private String fromJsonStr;
    private SocketClient socketClient = new SocketClient();
    private Map<String, Object> putObjInfoMap = new HashMap<>();
    private String successFunction;
    /**
     * Holds the device list from the last successful queryOntNetDevice reply; null until then.
     * Network devices merged into the online and offline counts. While null, countDeviceNum does
     * nothing.
     */
    private List<DeviceInfo> netDeviceList = null;
    /**
     * The smart device list from the last successful query, read later by countDeviceNum.
     */
    private JSONArray smartDevicesArray = null;
    
    /**
     * Number of delayed re-queries made for the current AP traffic request.
     */
    private int getApTrafficFailTime = 0;
    
    private static final int GET_AP_TRAFFIC_FAIL_MAX_TIME = 3;
    private RetryPolicy retryPolicy;
    private String taskId;
    private Context context;
    private AppConfig config;
    private Timer timer;
    
    public AppJSBridge(Context context, BaseHandler<BaseHandler.BaseHandlerCallBack> handler, AppConfig config,
            WebView wView) {
        this.context = context;
        this.config = config;
        this.handler = handler;
        this.webview = wView;
        // 15 s timeout, no retries
        retryPolicy = new DefaultRetryPolicy(15 * 1000, 0, 1.0F);
        
    }
    
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
    }
    
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
    
    @JavascriptInterface
    @Override
    public void getResource(String location, String frameName, String functionName) {
        String tmpPath = location.replaceFirst("file://", "");
        String path = Util.getResourcePath(tmpPath);
        ResourceParser res = new ResourceParser(path);
        final String languageType = BaseSharedPreferences.getString("LanguageType");
        Map<String, String> resMap = res.getResourceMap(languageType);
        JSONObject json = new JSONObject(resMap);
        Logger.info("getResource", json.toString());
        callBack(functionName, frameName, json.toString());
    }
    
    @JavascriptInterface
    public void getSmartDeviceList(String frameName, String onSuccess) {
        Logger.error(TAG, "do getSmartDeviceList");
        getONTSmartDeviceList(GET_SMARTDEVICE_LIST, null, frameName, onSuccess);
    }
    
    @JavascriptInterface
    @Override
    public void getDeviceList(String frameName, String onSuccess, String onError) {
        Logger.error(TAG, "do getSmartDeviceList");
        getONTSmartDeviceList(GET_SMARTDEVICE_LIST, null, frameName, onSuccess);
    }
    
    @JavascriptInterface
    public void getSmartDeviceList(String deviceSn, String frameName, String onSuccess) {
        Logger.error(TAG, "do getSmartDeviceList with sn");
        getONTSmartDeviceList(GET_SMARTDEVICE_BY_SN, deviceSn, frameName, onSuccess);
    }
    
    @JavascriptInterface
    @Override
    public void getDeviceList(String deviceSn, String frameName, String onSuccess, String onError) {
        Logger.error(TAG, "do getSmartDeviceList with sn");
        getONTSmartDeviceList(GET_SMARTDEVICE_BY_SN, deviceSn, frameName, onSuccess);
    }
    
    @JavascriptInterface
    @Override
    public void getSmartDeviceBySnList(String snList, String frameName, String onSuccess, String onError) {
        getONTSmartDeviceList(GET_SMARTDEVICE_BY_SN_LIST, snList, frameName, onSuccess);
    }
    
    @JavascriptInterface
    public void getSmartDeviceBySnList(String snList, String frameName, String onSuccess) {
        getONTSmartDeviceList(GET_SMARTDEVICE_BY_SN_LIST, snList, frameName, onSuccess);
    }
    
    @JavascriptInterface
    public void getSmartDeviceByClass(String deviceClass, String frameName, String onSuccess) {
        getONTSmartDeviceList(GET_SMARTDEVICE_BY_CLASS, deviceClass, frameName, onSuccess);
    }
    
    @JavascriptInterface
    @Override
    public void getSmartDeviceByClass(String deviceClass, String frameName, String onSuccess, String onError) {
        getONTSmartDeviceList(GET_SMARTDEVICE_BY_CLASS, deviceClass, frameName, onSuccess);
    }
    
    @JavascriptInterface
    @Override
    public void getSmartDeviceByClasses(String deviceClasses, String frameName, String onSuccess, String onError) {
        getONTSmartDeviceList(GET_SMARTDEVICE_BY_CLASSES, deviceClasses, frameName, onSuccess);
    }
    
    @JavascriptInterface
    public void getSmartDeviceByClasses(String deviceClasses, String frameName, String onSuccess) {
        getONTSmartDeviceList(GET_SMARTDEVICE_BY_CLASSES, deviceClasses, frameName, onSuccess);
    }
    
    @JavascriptInterface
    @Override
    public void smartDeviceDoAction(String devInfo, String parameters, String frameName, String onSuccess) {
        try {
            ServicManager<JSONObject> serviceManager = new ServicManager<>();
            final ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context,
                    new ResponseLocal.Listener<JSONObject>() {
                        @Override
                        public void onResponse(RequestResult<JSONObject> response) {
                            if ("0".equals(response.getResult())) {
                                Logger.error(TAG, "response.getData()=" + response.getData().toString());
                                callBack(onSuccess, frameName, response.getData().toString());
                            } else {
                                JSONObject tmpJson = new JSONObject();
                                try {
                                    tmpJson.put("errCode", "-1");
                                } catch (JSONException e) {
                                    Logger.error(TAG, "deviceDoAction has err", e);
                                }
                                callBack(onSuccess, frameName, tmpJson.toString());
                            }
                        }
                    });
            JSONObject devInfoJS = new JSONObject(devInfo);
            String deviceSn = JsonUtil.getParameter(devInfoJS, "sn");
            String deviceClass = JsonUtil.getParameter(devInfoJS, "deviceClass");
            String action = JsonUtil.getParameter(devInfoJS, "action");
            if (parameters != null && !parameters.isEmpty() && !"undefined".equals(parameters)) {
                
                serviceAdapter.smartDeviceDoAction(deviceSn, deviceClass, action,
                        new JSONObject(parameters).toString());
            } else {
                serviceAdapter.smartDeviceDoAction(deviceSn, deviceClass, action, new JSONObject().toString());
            }
        } catch (JSONException e) {
            Logger.error(TAG, "deviceDoAction JSONException err", e);
        }
    }
    
    @JavascriptInterface
    @Override
    public void smartDeviceDoConfig(String devInfo, String parameters, String frameName, String onSuccess) {
        try {
            ServicManager<JSONObject> serviceManager = new ServicManager<>();
            final ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context,
                    new ResponseLocal.Listener<JSONObject>() {
                        @Override
                        public void onResponse(RequestResult<JSONObject> response) {
                            if ("0".equals(response.getResult())) {
                                Logger.error(TAG, "SmartDeviceDoConfig resp=" + response.getData().toString());
                                callBack(onSuccess, frameName, response.getData().toString());
                            } else {
                                JSONObject tmpJson = new JSONObject();
                                try {
                                    tmpJson.put("errCode", "-1");
                                } catch (JSONException e) {
                                    Logger.error(TAG, "deviceDoConfig onResponse json err", e);
                                }
                                callBack(onSuccess, frameName, tmpJson.toString());
                            }
                        }
                    });
            JSONObject devinfoJs = new JSONObject(devInfo);
            String manufacture = JsonUtil.getParameter(devinfoJs, "manufacturer");
            String brand = JsonUtil.getParameter(devinfoJs, "brand");
            String action = JsonUtil.getParameter(devinfoJs, "action");
            if (parameters != null && !parameters.isEmpty() && !"undefined".equals(parameters)) {
                serviceAdapter.smartDeviceDoConfig(manufacture, brand, action, new JSONObject(parameters).toString());
            } else {
                serviceAdapter.smartDeviceDoConfig(manufacture, brand, action, new JSONObject().toString());
            }
        } catch (JSONException e) {
            Logger.error(TAG, "deviceDoConfig JSONException err", e);
        }
        
    }
    
    @JavascriptInterface
    @Override
    public void getMetaInfoBySn(String sn, String frameName, String onSuccess, String onError) {
        getMetaInfo(sn, frameName, onSuccess);
    }
    
    @JavascriptInterface
    public void getMetaInfoBySn(String sn, String frameName, String onSuccess) {
        getMetaInfo(sn, frameName, onSuccess);
    }
    
    private void getMetaInfo(String sn, String frameName, String onSuccess) {
        JSONObject metaInfo = new JSONObject();
        FindDeviceInfo deviceInfo = SmartHomeCacheManager.getDeviceFromCatche(sn);
        if (deviceInfo == null) {
            Logger.error(TAG, "deviceInfo is null @ method getMetaInfoBySn sn = " + sn);
            callBack(onSuccess, frameName, metaInfo.toString());
        } else {
            String brand = deviceInfo.getBrand();
            String deviceType = deviceInfo.getTypeName();
            Product product = PluginManager.getInstance().getSmartHomeProduct(brand, deviceType);
            if (product != null) {
                try {
                    DeviceClass defaultClass = null;
                    if (product.getDefaultClass() != null) {
                        defaultClass = product.getDefaultClass();
                        if (defaultClass != null) {
                            JSONObject defaultObj = formatMetaInfo(defaultClass);
                            metaInfo.put(deviceInfo.getName(), defaultObj);
                        }
                    }
                    if (product.getDeviceClasses() != null) {
                        DeviceClass deviceClass = null;
                        for (Map.Entry<String, DeviceClass> dcEntry : product.getDeviceClasses().entrySet()) {
                            String name = dcEntry.getKey();
                            deviceClass = dcEntry.getValue();
                            JSONObject deviceObj = formatMetaInfo(deviceClass);
                            if (deviceObj != null) {
                                metaInfo.put(name, deviceObj);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.error("AppJSBridge", "", e);
                }
            }
            callBack(onSuccess, frameName, metaInfo.toString());
        }
    }
    
    @JavascriptInterface
    @Override
    public void getMetaInfoByProductName(String manufacturer, String productName, String frameName, String onSuccess) {
        JSONObject metaInfo = new JSONObject();
        Product product = PluginManager.getInstance().getSmartHomeProductByManu(manufacturer, productName);
        if (product != null) {
            try {
                DeviceClass defaultClass = null;
                if (product.getDefaultClass() != null) {
                    defaultClass = product.getDefaultClass();
                    if (defaultClass != null) {
                        JSONObject defaultObj = formatMetaInfo(defaultClass);
                        metaInfo.put(defaultClass.getName(), defaultObj);
                    }
                }
                if (product.getDeviceClasses() != null) {
                    DeviceClass deviceClass = null;
                    for (Map.Entry<String, DeviceClass> dcEntry : product.getDeviceClasses().entrySet()) {
                        String name = dcEntry.getKey();
                        deviceClass = dcEntry.getValue();
                        JSONObject deviceObj = formatMetaInfo(deviceClass);
                        if (deviceObj != null) {
                            metaInfo.put(name, deviceObj);
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error("AppJSBridge", "", e);
            }
        }
        callBack(onSuccess, frameName, metaInfo.toString());
    }
    
    //json格式化
    private JSONObject formatMetaInfo(DeviceClass deviceClass) throws JSONException {
        JSONObject object = null;
        if (deviceClass.getActions() != null || deviceClass.getAlarms() != null) {
            object = new JSONObject();
            Action action = null;
            Alarm alarm = null;
            Map<String, Action> defaultActions = deviceClass.getActions();
            Map<String, Alarm> defaultAlarms = deviceClass.getAlarms();
            if (deviceClass.getActions() != null) {
                JSONArray actions = new JSONArray();
                for (Map.Entry<String, Action> entryItem : defaultActions.entrySet()) {
                    action = entryItem.getValue();
                    JSONObject actionObj = new JSONObject();
                    actionObj.put("name", action.getName());
                    actionObj.put("title", action.getTitle());
                    actions.put(actionObj);
                    object.put("actions", actions);
                }
            }
            if (deviceClass.getAlarms() != null) {
                JSONArray alarms = new JSONArray();
                for (Map.Entry<String, Alarm> entryItem : defaultAlarms.entrySet()) {
                    alarm = entryItem.getValue();
                    JSONObject alarmObj = new JSONObject();
                    alarmObj.put("name", alarm.getName());
                    alarmObj.put("title", alarm.getTitle());
                    alarms.put(alarmObj);
                    object.put("alarms", alarms);
                }
            }
        }
        return object;
    }
    
    @JavascriptInterface
    @Override
    public void getCameraOptions(String sn, String frameName, String onSuccess) {
        JSONObject deviceInfo = SmartHomeCacheManager.getDeviceJsonFromCatche(sn);
        if (deviceInfo != null) {
            JSONObject cameraOptions = getOptions(deviceInfo);
            callBack(onSuccess, frameName, cameraOptions.toString());
            
        } else {
            ServicManager<JSONObject> serviceManager = new ServicManager<>();
            final ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context,
                    new ResponseLocal.Listener<JSONObject>() {
                        @Override
                        public void onResponse(RequestResult<JSONObject> response) {
                            if ("0".equals(response.getResult())) {
                                try {
                                    if (response.getData().getJSONArray("deviceList") != null) {
                                        JSONObject obj;
                                        JSONArray deviceArray = response.getData().getJSONArray("deviceList");
                                        Logger.debug(TAG, "deviceList(797)=" + deviceArray.toString());
                                        if (deviceArray.length() > 0) {
                                            obj = deviceArray.getJSONObject(0);
                                        } else {
                                            obj = new JSONObject();
                                        }
                                        callBack(onSuccess, frameName, getOptions(obj).toString());
                                        return;
                                    }
                                } catch (JSONException e) {
                                    Logger.debug(TAG, "", e);
                                }
                            }
                            callBack(onSuccess, frameName, getOptions(new JSONObject()).toString());
                        }
                    });
            List<String> snList = new ArrayList<>();
            snList.add(sn);
            serviceAdapter.getSmartDeviceList(snList);
            
        }
    }
    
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
            msg.what = ACTION_EXIT;
        } else if ("initwedgist".equals(resultAction)) {
            msg.what = ACTION_INITWEDGIST;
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
        msg.what = OPNE_CONTROL_ENTRY;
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
                    msg.what = OPEN_ACTIVITY;
                    Bundle bundle = new Bundle();
                    bundle.putInt("target", TARGET_MY_HOME_DEVICE);
                    if (null != param) {
                        bundle.putString("isOnline", JsonUtil.getParameter(param, "isOnline"));
                    }
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    break;
                case "APPSTORE":
                    sendMessageToOpenActivity(TARGET_APPSTORE);
                    break;
                case "HOMENETWORK":
                    sendMessageToOpenActivity(TARGET_MY_HOME_NETWORK);
                    break;
                case "HOMESTORAGE":
                    sendMessageToOpenActivity(TARGET_MY_HOME_STORAGE);
                    break;
                case "SMARTDEVICE":

                    sendMessageToOpenActivity(TARGET_SMART_DEVICE);
                    break;
                case "SMARTSCENE": // 智能情景
                    sendMessageToOpenActivity(TARGET_SMART_SENCE);
                    break;
                case "SMARTDEVICESCENE": // 情景中的待选设备列表
                    sendMessageToOpenActivity(TARGET_DEVICE_SENCE);
                    break;
                case "MYSMARTSCENE": // 情景中的我的情景
                case "SMARTSCENEDETAIL":
                    sendMessageToOpenActivity(TARGET_MY_SMART_SCENE);
                    break;
                case "MYFAMILYNET":// 家庭网络
                    sendMessageToOpenActivity(25);
                    break;
                case "FINDDEVICE": // 设备PIN码页面
                    sendMessageToOpenActivity(TARGET_FIND_DEVICE);
                    break;
                case "PLUGIN": // 打开插件
                    msg = new Message();
                    msg.what = OPEN_ACTIVITY;
                    bundle = new Bundle();
                    bundle.putInt("target", TARGET_PLUGIN);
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

                    sendMessageToOpenActivity(TARGET_SMART_DEVICE_LIST);
                    break;
                case "WEBCAM":
                    sendMessageToOpenActivity(TARGET_CAMERA);
                    break;
                case "FAMILYSTORAGE":
                    msg = new Message();
                    msg.what = OPEN_ACTIVITY;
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
        msg.what = OPEN_ACTIVITY;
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
        msg.what = ACTION_GET_SNAPSHOT;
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
        msg.what = VEDIO_INIT;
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
        msg.what = ACTION_OPEN_VEDIO;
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
        msg.what = VEDIO_STOP_DISPLAY;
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
        msg.what = VEDIO_SNAPSHOT;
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
        msg.what = VEDIO_RECORD;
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
        msg.what = VEDIO_STOP_RECORD;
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
        msg.what = VEDIO_START_AUTO_TALK;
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
        msg.what = VEDIO_STOP_AUTO_TALK;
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
        msg.what = VEDIO_CAMERA_MOVE;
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
        msg.what = OPEN_CONFIRM;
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
        msg.what = CONTROL_DEVICE;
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
    
    /**
     * Closes the dialog whichever button was pressed.
     */
    private static class DismissDlgClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    }

    /**
     * 根据SN查询智能设备信息，结果回调给JS
     * 
     * @param deviceSN
     * @param frameName
     * @param onSuccess
     */
	@JavascriptInterface
	public void getSmartDeviceInfo(final String deviceSN,
			final String frameName, final String onSuccess) {

		ServiceAdapter<JSONObject> adapter = new ServicManager<JSONObject>()
				.getService(this.context,
						new ResponseLocal.Listener<JSONObject>() {
                            @Override
                            public void onResponse(
									RequestResult<JSONObject> response) {
								if (response != null
										&& response.getData() != null) {
									try {
										JSONArray reponseArray = response
												.getData().getJSONArray(
												"deviceList");
										int len = reponseArray.length();
										for (int i = 0; i < len; i++) {
											JSONObject dataObj = reponseArray
													.getJSONObject(i);
											String sn = JsonUtil
													.getParameter(dataObj, "sn");
											if (sn.equals(deviceSN)) {
												AppJSBridge.this.callBack(
														onSuccess, frameName,
														dataObj.toString());

												return;
											}
										}
									} catch (JSONException e) {
										Logger.error(TAG,
												"getSmartDeviceInfo JSONException",
												e);
									}
								}
								AppJSBridge.this.callBack(onSuccess, frameName,
										"");
							}
						});
		ArrayList<String> snList = new ArrayList<String>();
		snList.add(deviceSN);
		adapter.getSmartDeviceList(snList);

	}

	/**
	 * 通过设备通道下发设备动作，返回设备状态
	 * 
	 * @param jsonStr
	 * @param deviceSN
	 */
	@JavascriptInterface
	public String clickStatusButton(String jsonStr, String deviceSN) {
		Logger.info(this.TAG, "clickStatusButton -> jsonStr = " + jsonStr
				+ ", deviceSN = " + deviceSN);
		JSONObject jsonObject = new JSONObject();
		JSONObject jso = new JSONObject();
		try {
			// 初始化jsonobject 实体
			jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
			jsonObject.put("token", BaseSharedPreferences.getString("token"));
			jsonObject.put("clientId",
					BaseSharedPreferences.getString("clientId"));
			jsonObject.put("RpcMethod", "SetPlug-inParameterValues");
			jsonObject.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");
			jso.put("CmdType", "deviceManager.doAction");
			jso.put("device", deviceSN);
			jso.put("SequenceId", SecurityUtils.getSequenceId());
			jso.put("parameter", jsonStr);
			jsonObject.put("Parameter",
					SecurityUtils.encodeBase64(jso.toString()));
		} catch (JSONException e) {
			Logger.error(this.TAG, "", e);
		}
		try {
			JSONObject response = HttpProxy.getInstance().syncGet(this.TAG,
					"rest/deviceChannel?", jsonObject);
			String errorCode = RestUtil.getErrorCode(response);
			if ("0".equals(errorCode)) {
				String strResponse = JsonUtil.getParameter(response,
						"return_Parameter");
				if (!strResponse.isEmpty()) {
					strResponse = SecurityUtils.decodeBase64(strResponse);
					JSONObject object = new JSONObject(strResponse);
					String status = null;
					try {
						status = object.getString("Status");
					} catch (JSONException e) {
					}
					if (status == null) {
						status = "0";
					}
					SmartHomeDeviceControlEntry.setRefresh(true);
					return status;
				}
			}
		} catch (JSONException e) {
			Logger.error(this.TAG, "", e);
		}
		return "";
	}
	/**
	 * 执行设备动作，结果回调给JS
	 * 
	 * @param jsonStr
	 * @param deviceSN
	 * @param frameName
	 * @param onSuccess
	 */
	@JavascriptInterface
	public void executeDeviceAction(String jsonStr, String deviceSN,
			String frameName, String onSuccess) {

		final String theFrameName = frameName;
		final String theOnSuccess = onSuccess;

		ServiceAdapter<JSONObject> adapter = new ServicManager<JSONObject>()
				.getService(this.context,
						new ResponseLocal.Listener<JSONObject>() {
                            @Override
                            public void onResponse(
									RequestResult<JSONObject> response) {
								if ("0".equals(response.getResult())) {
									String status = null;
									try {
										status = response.getData().getString(
												"Status");
									} catch (JSONException e) {
									}
									if (status == null) {
										status = "0";
									}
									AppJSBridge.this.callBack(theOnSuccess,
											theFrameName, status);
									SmartHomeDeviceControlEntry.setRefresh(true);
								} else {
									AppJSBridge.this.callBack(theOnSuccess,
											theFrameName, "");
								}

							}
						});
		adapter.executeDeviceAction(jsonStr, deviceSN);

	}

	/**
	 * 宽带业务查询
	 * 
	 * @param serviceCodeList
	 * @param successFunction
	 * @param failFunction
	 */
	@JavascriptInterface
	public void broadbandQuery(final String serviceCodeList,
			final String successFunction, final String failFunction) {
		Logger.info(this.TAG, "broadbandQuery -> serviceCodeList = "
				+ serviceCodeList + ", successFunction = " + successFunction
				+ " , failFunction = " + failFunction);
		Message msg = this.handler.obtainMessage(BROADBAND_QUERY);
		Bundle bundle = new Bundle();
		bundle.putString("serviceCodeList", serviceCodeList);
		bundle.putString("successFunction", successFunction);
		bundle.putString("failFunction", failFunction);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * 宽带业务操作
	 * 
	 * @param operationList
	 * @param successFunction
	 * @param failFunction
	 */
	@JavascriptInterface
	public void broadbandOperate(final String operationList,
			final String successFunction, final String failFunction) {
		Logger.info(this.TAG, "broadbandOperate -> operationList = "
				+ operationList + ", successFunction = " + successFunction
				+ " , failFunction = " + failFunction);
		Message msg = this.handler.obtainMessage(BROADBAND_OPERATE);
		Bundle bundle = new Bundle();
		bundle.putString("operationList", operationList);
		bundle.putString("successFunction", successFunction);
		bundle.putString("failFunction", failFunction);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * 宽带业务叠加
	 * 
	 * @param serviceCode
	 * @param basedOnMaxAbility
	 * @param successFunction
	 * @param failFunction
	 */
	@JavascriptInterface
	public void broadbandAdd(final String serviceCode,
			final String basedOnMaxAbility, final String successFunction,
			final String failFunction) {
		Logger.info(this.TAG, "broadbandAdd -> serviceCode = " + serviceCode
				+ ",basedOnMaxAbility = " + basedOnMaxAbility
				+ ", successFunction = " + successFunction
				+ " , failFunction = " + failFunction);
		Message msg = this.handler.obtainMessage(BROADBAND_ADD);
		Bundle bundle = new Bundle();
		bundle.putString("serviceCode", serviceCode);
		bundle.putString("basedOnMaxAbility", basedOnMaxAbility);
		bundle.putString("successFunction", successFunction);
		bundle.putString("failFunction", failFunction);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * HTML5代码调用，添加画面显示区
	 * 
	 * @param jsonStr
	 * @param onSuccess
	 * @param onFail
	 */
	@Override
	@JavascriptInterface
	public void createVideoView(String jsonStr, String onSuccess, String onFail) {
		try {
			Logger.info(this.TAG, "createVideoView -> jsonStr = " + jsonStr
					+ ", onSuccess = " + onSuccess + " , onFail = " + onFail);
			JSONObject jso = new JSONObject(jsonStr);
			JSONObject layout = jso.getJSONObject("layout");
			String sn = jso.getString("sn");
			int x = layout.getInt("x");
			int y = layout.getInt("y");
			int width = layout.getInt("width");
			int height = layout.getInt("height");
			Message msg = this.handler.obtainMessage();
			msg.what = VEDIO_CTEATE;
			Bundle bundle = new Bundle();
			bundle.putInt("x", x);
			bundle.putInt("y", y);
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			bundle.putString("sn", sn);
			bundle.putString("onSuccess", onSuccess);
			bundle.putString("onFail", onFail);
			msg.setData(bundle);
			this.handler.sendMessage(msg);
		} catch (JSONException e) {
			Logger.error(this.TAG, "", e);
		}
	}

	@Override
	@JavascriptInterface
	public void openURL(final String url, final String title,
			String frameName, String onSuccess) {

		if(url.contains("autoRecordSet") || url.contains("cameraSetting")){
            boolean refresh = false;
            
            if (this.context != null
                    && this.context instanceof WebViewActivity) {
                refresh = ((WebViewActivity) this.context).getCameraVedioFragment().displayAndRecording();
            }

            if (this.context != null
                    && this.context instanceof SmartDeviceInfoActivity) {
                refresh = ((SmartDeviceInfoActivity) this.context).getCameraVedioFragment().displayAndRecording();
            }
            
            if(refresh){  
                 DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener() {
                     
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         if (AppJSBridge.this.context != null
                                 && AppJSBridge.this.context instanceof WebViewActivity) {
                             ((WebViewActivity) AppJSBridge.this.context).reloadWebview();
                         }
                         
                         if (AppJSBridge.this.context != null
                                 && AppJSBridge.this.context instanceof SmartDeviceInfoActivity) {
                             ((SmartDeviceInfoActivity) AppJSBridge.this.context).reloadWebview();
                         }
                         
                         openWebviewActivity(url, title);
                         
                         dialog.dismiss();
                     }
                 };
                 checkVideaStop(R.string.leave_video, postiveBtnListener);
            }else{
                openWebviewActivity(url, title);
            }
        }else{
            openWebviewActivity(url, title);
        }
    }

	private void openWebviewActivity(final String url, final String title){
        AsyncTask<Void, Void, Boolean> startPluginTask = new AsyncTask<Void, Void, Boolean>(){
                
                @Override
                protected Boolean doInBackground(Void... params) {
                    // 先给视频页面发送停止指令
		    if(!MainActivity.cameraCloseFlag){
                        Intent intent = new Intent("stopDisplay");
                        BaseApplication.getInstance().sendBroadcast(intent);
                    }
                    //等待视频页面销毁
                    while(!MainActivity.cameraCloseFlag){
                        try {
                            Logger.debug(TAG, "wait for turn page");
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (InterruptedException e) {
                            return false;
                        }
                    }
                    
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    Bundle bundle = new Bundle();
                    bundle.putString("entry", url);
                    bundle.putString("title", title);
                    Intent intentPlugin = new Intent(AppJSBridge.this.context,
                            WebViewActivity.class);
                    intentPlugin.putExtras(bundle);
                    AppJSBridge.this.context.startActivity(intentPlugin);
                };
        };
        startPluginTask.executeOnExecutor(ThreadUtils.getFixedExecutorservice());
	}
	
	/**
	 * 弹出提示框，确认后再离开视频播放
	 * @param warmingText
	 * @param positiveBtnListener
	 */
	public void checkVideaStop( int warmingText,
			DialogInterface.OnClickListener positiveBtnListener) {
		AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context,false);
		builder.setMessage(context.getString(warmingText));
		builder.setTitle(context.getString(R.string.notice));
		builder.setPositiveButton(context.getString(R.string.dialog_OK),
				positiveBtnListener);
		builder.setNegativeButton(context.getString(R.string.dialog_Cancle),
				new DismissDlgClick());
		builder.create().show();
	}
	
	/**
	 * HTML5代码调用，移除窗口
	 * 
	 * @param onSuccess
	 * @param onFail
	 */
	@JavascriptInterface
	public void removeVideoView(String onSuccess, String onFail) {
		Logger.info(this.TAG, "removeVideoView -> onSuccess = " + onSuccess
				+ " , onFail = " + onFail);
		Message msg = this.handler.obtainMessage();
		msg.what = VEDIO_REMOVE;
		Bundle bundle = new Bundle();
		bundle.putString("onSuccess", onSuccess);
		bundle.putString("onFail", onFail);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * HTML5代码调用，开始播放
	 * 
	 * @param onSuccess
	 * @param onFail
	 */
	@JavascriptInterface
	public void play(String onSuccess, String onFail) {
		Logger.info(this.TAG, "play -> onSuccess = " + onSuccess
				+ " , onFail = " + onFail);
		Message msg = this.handler.obtainMessage();
		msg.what = VEDIO_PLAY;
		Bundle bundle = new Bundle();
		bundle.putString("onSuccess", onSuccess);
		bundle.putString("onFail", onFail);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * HTML5代码调用，停止播放
	 * 
	 * @param onSuccess
	 * @param onFail
	 */
	@JavascriptInterface
	public void stop(String onSuccess, String onFail) {
		Logger.info(this.TAG, "stop -> onSuccess = " + onSuccess
				+ " , onFail = " + onFail);
		Message msg = this.handler.obtainMessage();
		msg.what = VEDIO_STOP;
		Bundle bundle = new Bundle();
		bundle.putString("onSuccess", onSuccess);
		bundle.putString("onFail", onFail);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * 查询用户的基础宽带数据
	 * 
	 * @param successFunction
	 * @param failFunction
	 */
	@JavascriptInterface
	public void queryBasicBroadband(final String successFunction, String failFunction) {
		Logger.info(this.TAG, "queryBasicBroadband -> successFunction = "
				+ successFunction + " , failFunction = " + failFunction);

		Message msg = handler.obtainMessage(BANDWIDTH_QUERY);
		Bundle bundle = new Bundle();
		bundle.putString("successFunction", successFunction);
		bundle.putString("failFunction", failFunction);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * 根据带宽设置基础宽带
	 * @param usInternetBandwidth
	 * @param dsInternetBandwidth
	 * @param successFunction
	 * @param failFunction
	 */
	@JavascriptInterface
	public void setBasicBroadband(final String usInternetBandwidth, final String dsInternetBandwidth,
			final String successFunction, final String failFunction) {
		Logger.info(this.TAG, "setBasicBroadband -> usInternetBandwidth = "
				+ usInternetBandwidth + " , dsInternetBandwidth = " +dsInternetBandwidth 
				+ ", successFunction = " + successFunction + " , failFunction = " + failFunction);
		
		Message msg = handler.obtainMessage(BANDWIDTH_SET);
		Bundle bundle = new Bundle();
		bundle.putString("usInternetBandwidth", usInternetBandwidth);
		bundle.putString("dsInternetBandwidth", dsInternetBandwidth);
		bundle.putString("successFunction", successFunction);
		bundle.putString("failFunction", failFunction);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 打开摄像头
	 * 
	 * @param deviceSN
	 * @param deviceName
	 * @param roomId
	 * @param deviceType
	 * @param brandName
	 */
	@JavascriptInterface
	public void openCamera(String deviceSN, String deviceName, String roomId,
			String deviceType, String brandName) {
		Logger.info(this.TAG, "openCamera -> sn = " + deviceSN + " , name = "
				+ deviceName + ",roomId = " + roomId + ", deviceType = "
				+ deviceType + ", brandName = " + brandName);

		Intent cameraIntent = new Intent(this.context,
				SecurityMonitorActivity.class);

		Bundle cameraBundle = new Bundle();
		cameraBundle.putString("sn", deviceSN);
		cameraBundle.putString("name", deviceName);
		cameraBundle.putString("roomId", roomId);
		cameraBundle.putString("typeName", deviceType);
		cameraBundle.putString("brand", brandName);
		cameraIntent.putExtras(cameraBundle);
		this.context.startActivity(cameraIntent);

	}
	
	@JavascriptInterface
	public void getCurrentSecurityMode(final String frameName, final String functionName ) {
		Logger.error("getCurrentSecurityMode", "getCurrentSecurityMode");
		Message msg = this.handler.obtainMessage(GET_CURRENT_SECURITY_MODE);
		Bundle bundle = new Bundle();
		bundle.putString("frameName", frameName);
		bundle.putString("functionName", functionName);
		msg.setData(bundle);
		this.handler.sendMessage(msg);

	}

    @JavascriptInterface
    public void setCurrentSecurityMode(final String mode , final String frameName, final String functionName) {
        Logger.info(this.TAG,
                "setCurrentSecurityMode");
        Message msg = this.handler.obtainMessage(SET_CURRENT_SECURITY_MODE);
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        bundle.putString("mode", mode);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }
    @JavascriptInterface
    public void getSecurityModeDetail(final String mode, final String functionName) {
        Logger.info(this.TAG, "getCurrentSecurityModeDetail");
        Message msg = this.handler.obtainMessage(GET_SECURITY_MODE_DETAIL);
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }
    @JavascriptInterface
    public void setSecurityModeDetail(final String content, final String functionName) {
        Logger.error(TAG, "1685--" + "content--" + content);
        Message msg = this.handler.obtainMessage(SET_SECURITY_MODE_DETAIL);
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void sendMsgToGateway(final String jsonStr, final String onSuccess){
        fromJsonStr = jsonStr;
        successFunction = onSuccess;
        Logger.info(TAG, "sendMsgToOnt fromJsonStr= "+fromJsonStr);
        BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(
              this);
        OntPwdService ontPwdService = new OntPwdService(context, mhandler);
        if(!Util.isEmpty(BaseSharedPreferences.getString("local_token"))){
            Logger.info(TAG, "check pwd");
            sendMsgToOnt("");
        }else{
            // 弹出对话框输入密码
            Logger.info(TAG, "get pwd");
            ontPwdService.getOntPwd();
        }
    }
    
    private void sendMsgToOnt(String pwd) {
        Logger.info(TAG, "start sendMsgToOnt");
        String token;

        if (Util.isEmpty(pwd)) {
            token = BaseSharedPreferences.getString("local_token");
        } else {
            token = NetworkUtils.getOntTokenByPwd(pwd);
        }
        
        Bundle bundle = new Bundle();
        Message msg = handler.obtainMessage(ONT_PWD);
        try {
            JSONObject jso = new JSONObject(fromJsonStr);
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("Token", token);
            
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("RPCMethod", "Post1");
            jsonObj.put("ID", Util.createID());
            jsonObj.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsonObj.put("Version", "1.0");
            jsonObj.put("Parameter", Base64.encode(jso.toString().getBytes("UTF-8")));
            
            Iterator<?> it = jso.keys();
            String key = null;
            while(it.hasNext()){
                key = (String) it.next();   //获得key
                if("Plugin_Name".equals(key)){
                    jsonObj.put("Plugin_Name", jso.getString(key));

                }  else if ("Parameter".equals(key)) {
					try {
						jsonObj.put("Parameter",
								SecurityUtils.encodeBase64(jso.getString(key)));
					} catch (JSONException e) {
						jsonObj.put("Parameter",
								SecurityUtils.encodeBase64(jso.getJSONObject(key).toString()));
					}
                }

            }
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            NetworkUtils.intToIp(wifiManager.getDhcpInfo().gateway);
            String rtnParaStr = NetworkUtils.sendMessage(NetworkUtils.intToIp(wifiManager.getDhcpInfo().gateway), jsonObj.toString()); 
            Logger.info(TAG, " sendMsgToOnt rtnParaStr = "+rtnParaStr);
            bundle.putString("callBackFunction", successFunction);
            bundle.putString("result", rtnParaStr);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }catch (UnsupportedEncodingException e) {
            Logger.info(TAG, "", e);
        }  catch (JSONException e) {
            Logger.error(TAG, "sendMsgToOnt fromJsonStr error");
            bundle.putString("callBackFunction", successFunction);
            bundle.putString("result", "");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
	@JavascriptInterface
	public int getNetworkState(){
		return NetworkUtils.getNetworkState(context);
	}
	
    @JavascriptInterface
    public int getOntState(){
        return BaseApplication.getInstance().getOntState();
    }
	
    @JavascriptInterface
    public void redirectAuthURL(final String data, final String successFunction,
            final String failFunction){

        Logger.info(TAG, "redirectAuthURL -> data = " + data
                + ", successFunction = " + successFunction
                + " , failFunction = " + failFunction);
        
        Message msg = handler.obtainMessage(PLUGIN_AUTH_API);
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putString("successFunction", successFunction);
        bundle.putString("failFunction", failFunction);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

	@Override
	@JavascriptInterface
	public void getNetworkInfo(String frameName, String functionName) {
		smartDevicesArray = null;
		netDeviceList = null;
		queryOntNetDevice(frameName, functionName);
		queryOntSmartDevice(frameName, functionName);
		queryOntOnlineStatus(frameName, functionName);
	}
	
	@JavascriptInterface
	public void getCloudStorageData(String frameName, String functionName){
		Logger.info(TAG, "getCloudStorageData -> frameName = " + frameName
				+ " , functionName = " + functionName);

		Message msg = new Message();
		msg.what = GET_CLOUD_STORAGE;
		Bundle bundle = new Bundle();
		bundle.putString("frameName", frameName);
		bundle.putString("functionName", functionName);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
    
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
        msg.what = GET_EXTERNAL_STORAGE;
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
        Message msg = handler.obtainMessage(SPEEDUP_START);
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
        Message msg = handler.obtainMessage(SPEEDUP_STOP);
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
        handlerWanTunnelMsg(GET_WANL2TP_TUNNEL, "GET_WANL2TP_TUNNEL_STATUS", jsonStr, onSuccess, onFail);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void wanCreateL2tpTunnel(String jsonStr, String onSuccess, String onFail)
    {
        Logger.info(TAG, "start createWanl2tpTunnel, params = " + jsonStr);
        
        handlerWanTunnelMsg(CREATE_WANL2TP_TUNNEL, "CREATE_WANL2TP_TUNNEL", jsonStr, onSuccess, onFail);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void wanAttachL2tpTunnel(String jsonStr, String onSuccess, String onFail)
    {
        Logger.info(TAG, "start attachWanl2tpTunnel, params = " + jsonStr);
        handlerWanTunnelMsg(ATTACH_WANL2TP_TUNNEL, "ATTACH_WANL2TP_TUNNEL", jsonStr, onSuccess, onFail);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void wanRemoveL2tpTunnel(String jsonStr, String onSuccess, String onFail)
    {
        Logger.info(TAG, "start removeWanl2tpTunnel, params = " + jsonStr);
        
        handlerWanTunnelMsg(REMOVE_WANL2TP_TUNNEL, "REMOVE_WANL2TP_TUNNEL", jsonStr, onSuccess, onFail);
    }
    
    @JavascriptInterface
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public void wanDetachL2tpTunnel(String jsonStr, String onSuccess, String onFail)
    {
        Logger.info(TAG, "start removeWanl2tpTunnel, params = " + jsonStr);
        
        handlerWanTunnelMsg(DETACH_WANL2TP_TUNNEL, "DETACH_WANL2TP_TUNNEL", jsonStr, onSuccess, onFail);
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
                msg.what = CHOSE_FILE_API;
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
        msg.what = PUT_OBJECT_STORAGE_MSG_BACK;
        msg.obj = putObjInfoMap;
        handler.sendMessage(msg);
    }
    
    private IStorageService.StorageType getStorageType(String type) {
        return IStorageService.StorageType.CLOUD_APP.toString().equals(type) ? IStorageService.StorageType.CLOUD_APP
                : IStorageService.StorageType.CLOUD_FAMILY.toString().equals(type) ? IStorageService.StorageType.CLOUD_FAMILY
                : IStorageService.StorageType.EXTERNAL.toString().equals(type) ? IStorageService.StorageType.EXTERNAL
                : IStorageService.StorageType.INTERNAL.toString().equals(type) ? IStorageService.StorageType.INTERNAL
                : IStorageService.StorageType.VIDEO.toString().equals(type) ? IStorageService.StorageType.VIDEO
                : IStorageService.StorageType.CLOUD_APP;
    }

    private void sendStorageMsgBack(String errCode, String result, String callBackFunc) {
        Message msg = handler.obtainMessage();
        msg.what = STORAGE_API_MSG;
        Bundle bundle = new Bundle();
        bundle.putString("callBackFunc", callBackFunc);
        bundle.putString("result", result);
        if (Util.isEmpty(result)) {
            Map<String, Object> map = new HashMap<>();
            map.put("result", errCode);
            map.put("data", result);
            bundle.putString("result", Util.toJsonStr(map));
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private StorageObject.StorageObjectType getStorageObjectType(String woType) {
        return StorageObject.StorageObjectType.DIRECTORY.toString().equals(woType) ? StorageObject.StorageObjectType.DIRECTORY
                : StorageObject.StorageObjectType.PICTURE.toString().equals(woType) ? StorageObject.StorageObjectType.PICTURE
                : StorageObject.StorageObjectType.MUSIC.toString().equals(woType) ? StorageObject.StorageObjectType.MUSIC
                : StorageObject.StorageObjectType.VIDEO.toString().equals(woType) ? StorageObject.StorageObjectType.VIDEO
                : StorageObject.StorageObjectType.OTHER;
    }

    /**
     * 获取网关IP
     *
     * @param onSuccess onSuccess
     * @param onFail    onFail
     */
    @JavascriptInterface
    @Override
    public void getGateWayIp(String onSuccess, String onFail) {
        Logger.info(TAG, "getGatewayIp -> onSuccess = " + onSuccess + ", onFail = " + onFail);
        JSONObject resultJob = new JSONObject();
        try {
            if (NetworkUtils.getNetworkState(context) == NetworkUtils.WIFI) {
                String ontHost = NetworkUtils.getWifiHost(context);
                if (Util.isEmpty(ontHost)) {
                    resultJob.put("gateWayIp", "");
                    resultJob.put("errCode", "-1");
                    resultJob.put("errDis", "null ip");
                } else {
                    resultJob.put("gateWayIp", ontHost);
                    resultJob.put("errCode", "0");
                    resultJob.put("errDis", "ok");
                }
            } else {
                resultJob.put("gateWayIp", "");
                resultJob.put("errCode", "1");
                resultJob.put("errDis", "no wifi");
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "", e);
        }
        callBack(onSuccess, resultJob.toString());
    }

    /**
     * 获取本地手机IP地址
     *
     * @param frameName frameName
     * @param onSuccess onSuccess
     */

    @JavascriptInterface
    public void getLocalHostIp(String frameName, String onSuccess) {
        WifiUtil wifiUtil = new WifiUtil(context);
        String localIp = wifiUtil.getIpAddress();
        if (!StringUtils.isEmpty(localIp)) {
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("localHostIp", localIp);
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            callBack(onSuccess, frameName, returnObj.toString());
        }
    }

    @JavascriptInterface
    public void startWifiSpeedTest(String wifiSpeedTestParam, String frameName, String onSuccess, String onFail,
            String onHandle) {
        Logger.error(TAG, "startWifiSpeedTest");
        startSpeedTest(wifiSpeedTestParam, frameName, onSuccess, onFail, onHandle);
    }

    private void startSpeedTest(String wifiSpeedTestParam, String frameName, String onSuccess, String onFail,
            String onHandle) {
        SpeedTestService speedTestService = SpeedTestService.getServiceInstance(context);
        speedTestService.start();

        JSONObject wifiParamObj = null;
        try {
            wifiParamObj = new JSONObject(wifiSpeedTestParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String maxLiveTime = JsonUtil.getParameter(wifiParamObj, "maxLiveTime");
        int maxTime = 10;
        try {
            maxTime = Integer.parseInt(maxLiveTime);
        } catch (NumberFormatException e) {
            Logger.error("AppJSBridge", "startWifiSpeedTest", e);
        }
        if (maxTime < 5) {
            maxTime = 5;
        }
        if (maxTime > 20) {
            maxTime = 20;
        }

        final int time = maxTime;
        String url = SpeedTestService.getSpeedTestServiceUrl(context);
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context, new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    Logger.error(TAG, "startWifiSpeedTest resp=" + response.getData().toString());
                    JSONObject speedObj = response.getData();
                    taskId = JsonUtil.getParameter(speedObj, "taskID");

                    startSpeedTestTimer(time, frameName, onHandle);
                    callBack(onSuccess, frameName, response.getData().toString());

                } else {
                    handleSimpleErrorCallback(onFail, frameName);
                }
            }
        });
        serviceAdapter.startSpeedTest(url, time);

    }

    private void startSpeedTestTimer(int time, final String frameName, final String onHandle) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new HwCountDownTimer(time * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 1000L) {
                    querySpeedResult(frameName, onHandle, true);
                } else {
                    querySpeedResult(frameName, onHandle, false);
                }
            }

            @Override
            public void onFinish() {
                stopSpeedTest(frameName, onHandle, onHandle);
            }

        };
        countDownTimer.start();
    }

    private void querySpeedResult(final String frameName, final String onHandle, final boolean overFlag) {

        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context, new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    Logger.error(TAG, "queryWifiSpeedTest resp=" + response.getData().toString());
                    JSONObject speedObj = response.getData();
                    try {
                        speedObj.put("status", overFlag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBack(onHandle, frameName, speedObj.toString());
                } else {
                    JSONObject tmpJson = new JSONObject();
                    try {
                        tmpJson.put("speed", "0");
                        tmpJson.put("status", overFlag);
                    } catch (JSONException e) {
                        Logger.error(TAG, "querySpeedResult onResponse json err", e);
                    }
                    callBack(onHandle, frameName, tmpJson.toString());
                }

            }
        });
        serviceAdapter.querySpeed(taskId);

    }

    @JavascriptInterface
    public void stopWifiSpeedTest(String frameName, String onSuccess, String onFail) {
        Logger.error(TAG, "stopWifiSpeedTest");
        SpeedTestService speedTestService = SpeedTestService.getServiceInstance(context);
        speedTestService.stop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        stopSpeedTest(frameName, onSuccess, onFail);
    }

    private void stopSpeedTest(final String frameName, final String onSuccess, final String onFail) {

        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context, new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    Logger.error(TAG, "stopWifiSpeedTest resp=" + response.getData().toString());
                    handleSimpleCorrectCallback(onSuccess, frameName);
                } else {
                    handleSimpleErrorCallback(onFail, frameName);
                }
            }
        });
        serviceAdapter.stopSpeedTest(taskId);

    }

    /**
     * 获取本地网络状态
     *
     * @param frameName frameName
     * @param onSuccess  onSuccess
     * @param onFail    onFail
     */
    @Override
    @JavascriptInterface
    public void judgeLocalNetwork(String frameName, String onSuccess, String onFail) {
        Logger.info(TAG, "judgeLocalNetwork -> onSuccess = " + onSuccess + ", onFail = " + onFail);
        JSONObject resultJob = new JSONObject();
        try {
            if (NetworkUtils.WIFI != NetworkUtils.getNetworkState(context)) {
                resultJob.put("localNetworkStatus", "NO");
                callBack(onSuccess, frameName, resultJob.toString());
            } else if (Util.isLocalSwitchOpen(context)) {
                resultJob.put("localNetworkStatus", "YES");

                if (Util.isLocalLogin(context)) {
                    resultJob.put("needLoginGateway", "NO");
                } else {
                    resultJob.put("needLoginGateway", "YES");
                }
                callBack(onSuccess, frameName, resultJob.toString());

            } else if (Util.isNear(context)) {
                resultJob.put("localNetworkStatus", "YES");
                resultJob.put("needLoginGateway", "YES");
                callBack(onSuccess, frameName, resultJob.toString());
            } else {
                AppJSCallbackParam callbackParam = new AppJSCallbackParam();
                callbackParam.setFrameName(frameName);
                callbackParam.setOnSuccess(onSuccess);
                callbackParam.setOnFail(onFail);

                BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
                AsyncAppJSBindSearchTask bindSearchTask = new AsyncAppJSBindSearchTask(context, mHandler, callbackParam);
                bindSearchTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "", e);
        }
    }

    /**
     * 登陆网关
     *
     * @param frameName frameName
     * @param account   account
     * @param password  password
     * @param onSuccess onSuccess
     * @param onFail    onFail
     */
    @JavascriptInterface
    public void loginGateway(String account, String password, String frameName, String onSuccess, String onFail) {
        Logger.info(TAG, "loginGateway -> onSuccess = " + onSuccess + ", onFail = " + onFail);
        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        callbackParam.setAccount(account);
        callbackParam.setPassword(password);
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(onSuccess);
        callbackParam.setOnFail(onFail);

        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);

        AsyncAppJSLoginTask loginTask;
        if (Util.isOntSupportSSL()) {
            loginTask = new AsyncAppJSLoginTask(context, mHandler, true, callbackParam);
        } else {
            loginTask = new AsyncAppJSLoginTask(context, mHandler, false, callbackParam);
        }
        loginTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);

    }

    /**
     * JS 回调方法
     *
     * @param function  function
     * @param frameName frameName
     * @param result    result
     */
    @Override
    public void callBack(final String function, final String frameName, final String result) {
        Logger.debug(TAG, "function--" + function + "--result--" + result);

        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    if (frameName != null && !StringUtils.isEmpty(frameName)) {
                        webview.loadUrl("javascript: iframeCallback('" + escapeJsString(result) + "','"
                                + escapeJsString(frameName) + "','" + escapeJsString(function) + "')");
                    } else {
                        webview.loadUrl("javascript: " + function + "('" + escapeJsString(result) + "')");
                    }
                }
            });
        }
    }

    /**
     * 返回正确的错误码
     *
     * @param function function
     * @param frameName frameName
     */

    @Override
    public void handleSimpleCorrectCallback(String function, String frameName) {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("errCode", "0");
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        callBack(function, frameName, returnObj.toString());
    }

    /**
     * 返回简单的错误码
     *
     * @param function function
     * @param frameName frameName
     */
    public void handleSimpleErrorCallback(String function, String frameName) {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("errCode", "-1");
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        callBack(function, frameName, returnObj.toString());
    }

    public void handleSimpleErrorCallback(String function, String frameName, String errCode) {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("errCode", errCode);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        callBack(function, frameName, returnObj.toString());
    }

    public void showFingerBoard(boolean flag) {
        Logger.error("showFingerBoard", flag + "");
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (flag) {
            Logger.error("showFingerBoard", "show board");
            inputMethodManager.showSoftInput(webview, InputMethodManager.SHOW_FORCED);
        } else {
            Logger.error("showFingerBoard", "show no board");
            inputMethodManager.hideSoftInputFromWindow(webview.getWindowToken(), 0);
        }
    }

    @Override
    @JavascriptInterface
    public void applicationServiceDoAction(String appData, String parameter, String frameName, String onSuccess) {

        try {
            ServicManager<JSONObject> serviceBo = new ServicManager<>();
            ServiceAdapter<JSONObject> servicAdapter = serviceBo.getService(context, new ResponseLocal.Listener<JSONObject>() {
                @Override
                public void onResponse(RequestResult<JSONObject> response) {

                    if ("0".equals(response.getResult())) {
                        Logger.error("response.getData() ", response.getData().toString());
                        callBack(onSuccess, frameName, response.getData().toString());

                    } else {

                        JSONObject tmpJson = new JSONObject();
                        try {
                            tmpJson.put("errCode", "-1");
                        } catch (JSONException e) {
                            Logger.error(TAG, "applicationDoAction onResponse JSONException err", e);
                        }
                        callBack(onSuccess, frameName, tmpJson.toString());
                    }
                }
            });

            JSONObject dataJs = new JSONObject(appData);
            String applicationName = JsonUtil.getParameter(dataJs, "applicationName");
            String serviceName = JsonUtil.getParameter(dataJs, "serviceName");
            String action = JsonUtil.getParameter(dataJs, "action");
            if (parameter == null || parameter.isEmpty() || "undefined".equals(parameter)) {
                servicAdapter.applicationDoAction(applicationName, serviceName, action, new JSONObject().toString());
            } else {
                servicAdapter.applicationDoAction(applicationName, serviceName, action, new JSONObject(parameter).toString());
            }

        } catch (JSONException e) {
            Logger.error(TAG, "applicationDoAction JSONException err", e);
        }
    }

    /**
     * 切换wifi
     *
     * @param frameName frameName
     * @param wifiInfo wifiInfo
     * @param onSuccess onSuccess
     */

    @Override
    @JavascriptInterface
    public void switchWifi(String wifiInfo, String frameName, String onSuccess) {

        JSONObject resultJson = new JSONObject();
        try {
            Logger.info(TAG, "switchWifi -> wifiInfo = " + wifiInfo);
            String ssid = JsonUtil.getParameter(new JSONObject(wifiInfo), "ssid");
            if (StringUtils.isEmpty(ssid)) {
                resultJson.put("errCode", "-5");
            } else {
                WifiUtil wifiUtil = new WifiUtil(context);
                boolean flag = wifiUtil.joinWifi(wifiInfo);
                if (flag) {
                    resultJson.put("errCode", "0");
                } else {
                    resultJson.put("errCode", "-1");
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        callBack(onSuccess, frameName, resultJson.toString());
    }

    @JavascriptInterface
    public void currentWifiInfo(String frameName, String onSuccess) {
        Logger.info(TAG, "currentWifiInfo ->");
        final AppJsBridgeService appJsBridgeService = new AppJsBridgeService(context);
        appJsBridgeService.getControllerWifiInfo(new AppJsBridgeService.OnAppJsCallback() {
            @Override
            public void doAppJsBack(Object obj) {
                String result = (String) obj;
                callBack(onSuccess, frameName, result);
            }
        });
    }

    /**
     * 获取当前连接的网络信息
     *
     * @param frameName frameName
     * @param onSuccess onSuccess
     * @param onError  onError
     */
    @Override
    @JavascriptInterface
    public void currentWifiInfo(String frameName, String onSuccess, String onError) {
        Logger.info(TAG, "currentWifiInfo ->");
        final AppJsBridgeService appJsBridgeService = new AppJsBridgeService(context);
        appJsBridgeService.getControllerWifiInfo(new AppJsBridgeService.OnAppJsCallback() {
            @Override
            public void doAppJsBack(Object obj) {
                String result = (String) obj;
                callBack(onSuccess, frameName, result);
            }
        });
    }

    /**
     * 获取wifi列表
     *
     * @param frameName frameName
     * @param onSuccess onSuccess
     */

    @JavascriptInterface
    public void getWifiList(String frameName, String onSuccess) {
        Logger.info(TAG, "currentWifiInfo ->");
        WifiUtil wifiUtil = new WifiUtil(context);
        JSONArray tmpArray = wifiUtil.getAllNetWorkList();
        callBack(onSuccess, frameName, tmpArray.toString());
    }

    @Override
    public void callBack(final String function, final String result) {
        Logger.error("AppJSBridge", "  function--" + function + " ,result--" + result);

        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("javascript: " + function + "('" + escapeJsString(result) + "')");
            }
        });
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || " ,.:_-{}[]".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @JavascriptInterface
    @Override
    public void scan(String onSuccess, String onFail) {
        Message msg = handler.obtainMessage(SCANNER_SCAN_API);
        Bundle bundle = new Bundle();
        bundle.putString("successFunction", onSuccess);
        bundle.putString("failFunction", onFail);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    @Override
    public void socketConnect(String data, String frameName, String messageFunction, String successFunction, String failFunction) {
        Logger.error("socketConnect", "socketConnect--" + data);
        if (Util.isEmpty(data)) {
            Logger.debug(TAG, "socketConnect data is null");
            callBack(successFunction, "");
            return;
        }
        try {
            JSONObject dataJs = new JSONObject(data);
            String mode = JsonUtil.getParameter(dataJs, "mode");
            String ip = JsonUtil.getParameter(dataJs, "ip");
            String port = JsonUtil.getParameter(dataJs, "port");
            String type = JsonUtil.getParameter(dataJs, "type");
            String timeout = JsonUtil.getParameter(dataJs, "timeout");
            if (mode.isEmpty() || port.isEmpty() || type.isEmpty() || timeout.isEmpty()) {
                Logger.debug(TAG, " data has null");
                callBack(successFunction, "");
                return;
            }
            if (ip.isEmpty() && NetworkUtils.getNetworkState(context) == NetworkUtils.WIFI) {
                ip = NetworkUtils.getWifiHost(context);
            }
            if (Util.isEmpty(ip)) {
                Logger.debug(TAG, " ip is null");
                callBack(successFunction, "");
                return;
            }
            SocketBean socketData = new SocketBean();
            socketData.setIp(ip);
            socketData.setMode(mode);
            socketData.setPort(port);
            socketData.setTimeout(timeout);
            socketData.setType(type);
            socketClient.connect(socketData, frameName, webview, messageFunction, successFunction);
        } catch (JSONException e) {
            Logger.debug(TAG, "socketConnect json err ", e);
            callBack(successFunction, "");
        }

    }

    @JavascriptInterface
    @Override
    public void socketDisconnect(String connectId, String frameName, String successFunction) {
        JSONObject result;
        try {
            result = new JSONObject();
            if (Util.isEmpty(connectId) || "undefined".equals(connectId)) {
                result.put("Error", "-1");
            } else {
                if (socketClient.disconnect(connectId)) {
                    result.put("Error", "0");
                } else {
                    result.put("Error", "-1");
                }
            }
            callBack(successFunction, result.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            callBack(successFunction, "{\"Error\":\"-1\"}");
        }
    }
    
    @Override
    @JavascriptInterface
    public void socketSend(String connectId, String data, String frameName,
            String successFunction)
    {
        try
        {
            JSONObject result = new JSONObject();
            // The literal text "undefined" is treated like a missing argument, so nothing is sent
            // and the page receives {"Error":"-1"}.
            if (!Util.isEmpty(connectId) && !"undefined".equals(connectId)
                    && !Util.isEmpty(data) && !"undefined".equals(data))
            {
                // "0" means the socket client accepted the data; "-1" covers a failed send and
                // rejected arguments alike.
                if (socketClient.send(connectId, data))
                {
                    result.put("Error", "0");
                }
                else
                {
                    result.put("Error", "-1");
                }
            }
            else
            {
                result.put("Error", "-1");
            }
            callBack(successFunction, frameName, result.toString());
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
            // The reply is a fixed string here so the page still receives a result when building
            // the JSON fails.
            callBack(successFunction, frameName, "{\"Error\":\"-1\"}");
        }
    }
    
    @Override
    @JavascriptInterface
    public void showTitleBar()
    {
        // JavaScript interface methods are not called on the UI thread, so title-bar changes are
        // posted to the handler rather than applied here.
        Message msg = handler.obtainMessage(SHOW_TITLE_BAR);
        handler.sendMessage(msg);
    }
    
    @Override
    @JavascriptInterface
    public void hideTitleBar()
    {
        Message msg = handler.obtainMessage(HIDE_TITLE_BAR);
        handler.sendMessage(msg);
    }
    
    @Override
    @JavascriptInterface
    public void setTitleBar(String title, String functionName)
    {
        Message msg = handler.obtainMessage(SET_TITLE_BAR);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // The callback name travels under the "failFunction" key.
        bundle.putString("failFunction", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
    
    /**
     * Queries smart devices from the gateway; the type selects whether param is
     * a list of serial numbers (GET_SMARTDEVICE_BY_SN_LIST), a class (GET_SMARTDEVICE_BY_CLASS),
     * a list of classes (GET_SMARTDEVICE_BY_CLASSES), nothing (GET_SMARTDEVICE_LIST) or a single
     * serial number (GET_SMARTDEVICE_BY_SN).
     */
    public void getONTSmartDeviceList(final int getSmartdeviceListType,
            String param, final String frameName,
            final String successFunctionName)
    {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(
                context, new ResponseLocal.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response)
                    {
                        if ("0".equals(response.getResult()))
                        {
                            Logger.debug(TAG, "response.getData()="
                                    + response.getData().toString());
                            try
                            {
                                // getJSONArray throws rather than returning null when "deviceList"
                                // is absent, so a "0" result without that key is caught below and
                                // falls through to the generic errCode "-1" reply.
                                if (response.getData().getJSONArray("deviceList") != null)
                                {
                                    JSONArray deviceArray = response.getData()
                                            .getJSONArray("deviceList");
                                    SmartHomeCacheManager
                                            .updataSmartDeviceCatche(deviceArray);
                                    // a single device is returned as an object
                                    if (getSmartdeviceListType == GET_SMARTDEVICE_BY_SN)
                                    {
                                        // GET_SMARTDEVICE_BY_SN answers with the first device as an object,
                                        // or {} when the gateway returns an empty list, instead of an array.
                                        JSONObject obj;
                                        if (deviceArray.length() > 0)
                                        {
                                            obj = deviceArray.getJSONObject(0);
                                        }
                                        else
                                        {
                                            obj = new JSONObject();
                                        }
                                        callBack(successFunctionName,
                                                frameName, obj.toString());
                                        return;
                                    }
                                    callBack(successFunctionName, frameName,
                                            deviceArray.toString());
                                    return;
                                }
                            }
                            catch (JSONException e)
                            {
                                Logger.debug(TAG,
                                        "getONTSmartDeviceList ok JSONException ",
                                        e);
                            }
                        }
                        else if (!"network_err".equals(response.getResult())
                                && !"undefined".equals(response.getResult()))
                        {
                            JSONObject tmpJson = new JSONObject();
                            try
                            {
                                tmpJson.put("errCode", response.getResult());
                            }
                            catch (JSONException e)
                            {
                                Logger.debug(TAG,
                                        "getONTSmartDeviceList err JSONException ",
                                        e);
                            }
                            callBack(successFunctionName, frameName,
                                    tmpJson.toString());
                            return;
                        }
                        JSONObject tmpJson = new JSONObject();
                        try
                        {
                            tmpJson.put("errCode", "-1");
                        }
                        catch (JSONException e)
                        {
                            Logger.debug(TAG,
                                    "getONTSmartDeviceList err JSONException ",
                                    e);
                        }
                        callBack(successFunctionName, frameName,
                                tmpJson.toString());
                    }
                });
        switch (getSmartdeviceListType)
        {
            case GET_SMARTDEVICE_BY_SN_LIST:
                // param must be a JSON array text such as ["SN1","SN2"]; if it does not parse,
                // only the error is logged, no request is sent and the page callback never fires.
                try
                {
                    JSONArray snArray = new JSONArray(param);
                    List<String> tmpList = new ArrayList<String>();
                    for (int i = 0; i < snArray.length(); i++)
                    {
                        String sn = snArray.getString(i);
                        tmpList.add(sn);
                    }
                    serviceAdapter.getSmartDeviceList(tmpList);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG,
                            "AppJSBridge.GET_SMARTDEVICE_BY_SN_LIST has err", e);
                }
                break;
            case GET_SMARTDEVICE_BY_CLASS:
            {
                // GET_SMARTDEVICE_BY_CLASS takes param as one class name, not a JSON array.
                List<String> classes = new ArrayList<String>();
                classes.add(param);
                serviceAdapter.getSmartDeviceListByClass(classes);
                break;
            }
            case GET_SMARTDEVICE_BY_CLASSES:
            {
                List<String> classList = new ArrayList<String>();
                try
                {
                    JSONArray classArray = new JSONArray(param);
                    for (int i = 0; i < classArray.length(); i++)
                    {
                        String cls = classArray.getString(i);
                        classList.add(cls);
                    }
                    serviceAdapter.getSmartDeviceListByClass(classList);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG,
                            "AppJSBridge.GET_SMARTDEVICE_BY_CLASSES has err", e);
                }
                break;
            }
            case GET_SMARTDEVICE_LIST:
                // A null list asks for all devices rather than filtering by serial number.
                serviceAdapter.getSmartDeviceList(null);
                break;
            case GET_SMARTDEVICE_BY_SN:
            {
                List<String> snList = new ArrayList<String>();
                // GET_SMARTDEVICE_BY_SN takes param as one serial number, not a JSON array.
                snList.add(param);
                serviceAdapter.getSmartDeviceList(snList);
                break;
            }
            default:
                serviceAdapter.getSmartDeviceList(null);
                break;
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void callBack(Message msg)
    {
        switch (msg.what)
        {
            case RestUtil.Params.QUERYWANNUM:
                // The instanceof test already rejects null; messages without an AppJSCallbackParam
                // are ignored with no page callback.
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        // A Status of "0" is the only success value; the WAN list is built only
                        // from a non-empty Description.
                        if ("0".equals(status))
                        {
                            JSONArray returnObj = new JSONArray();
                            String wanNames = JsonUtil.getParameter(
                                    responseObj, "Description");
                            if (!StringUtils.isEmpty(wanNames))
                            {
                                // split drops trailing empty pieces, so "WAN1/WAN2/" yields two
                                // entries:
                                // [{"index":"0","wanDescription":"WAN1"},{"index":"1","wanDescription":"WAN2"}].
                                // Indexes are strings, not numbers.
                                String[] wanArr = wanNames.split("/");
                                try
                                {
                                    for (int i = 0; i < wanArr.length; i++)
                                    {
                                        JSONObject jObject = new JSONObject();
                                        jObject.put("index",
                                                String.valueOf(i));
                                        jObject.put("wanDescription",
                                                wanArr[i]);
                                        returnObj.put(jObject);
                                    }
                                    callBack(callbackParam.getOnSuccess(),
                                            callbackParam.getFrameName(),
                                            returnObj.toString());
                                    return;
                                }
                                catch (JSONException e)
                                {
                                    Logger.error(TAG, "", e);
                                }
                            }
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case RestUtil.Params.QUERYWANINFO:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        if ("0".equals(status))
                        {
                            JSONObject returnObj = new JSONObject();
                            try
                            {
                                // Gateway field names are mapped to the camel-case names the page
                                // expects; values missing from the reply are passed through as
                                // JsonUtil returns them.
                                returnObj.put("index",
                                        JsonUtil.getParameter(responseObj,
                                                "INDEX"));
                                returnObj.put("ifName", JsonUtil.getParameter(
                                        responseObj, "IFNAME"));
                                returnObj.put("serviceList",
                                        JsonUtil.getParameter(responseObj,
                                                "SERVICELIST"));
                                returnObj.put("connectionType",
                                        JsonUtil.getParameter(responseObj,
                                                "CONNECTIONTYPE"));
                                returnObj.put("vlanId", JsonUtil.getParameter(
                                        responseObj, "VLANID"));
                                // The gateway key "8021P" starts with a digit, so the page sees it
                                // as "ieee8021p".
                                returnObj.put("ieee8021p",
                                        JsonUtil.getParameter(responseObj,
                                                "8021P"));
                                returnObj.put(
                                        "connectionStatus",
                                        JsonUtil.getParameter(responseObj,
                                                "CONNECTIONSTATUS"));
                                returnObj.put("ipAddress",
                                        JsonUtil.getParameter(responseObj,
                                                "IPADDRESS"));
                                returnObj.put("subNetMask",
                                        JsonUtil.getParameter(responseObj,
                                                "SUBNETMASK"));
                                returnObj.put("gateway", JsonUtil.getParameter(
                                        responseObj, "GATEWAY"));
                                returnObj.put("dns1", JsonUtil.getParameter(
                                        responseObj, "DNS1"));
                                returnObj.put("dns2", JsonUtil.getParameter(
                                        responseObj, "DNS2"));
                                returnObj.put(
                                        "ipv6ConnectionStatus",
                                        JsonUtil.getParameter(responseObj,
                                                "IPV6_CONNECTIONSTATUS"));
                                returnObj.put("ipv6IpAddress",
                                        JsonUtil.getParameter(responseObj,
                                                "IPV6_IPADDRESS"));
                                returnObj.put(
                                        "ipv6PrefixLength",
                                        JsonUtil.getParameter(responseObj,
                                                "IPV6_PREFIXLENGTH"));
                                returnObj.put("ipv6Gateway",
                                        JsonUtil.getParameter(responseObj,
                                                "IPV6_GATEWAY"));
                                returnObj.put("ipv6Dns1", JsonUtil.getParameter(
                                        responseObj, "IPV6_DNS1"));
                                returnObj.put("ipv6Dns2", JsonUtil.getParameter(
                                        responseObj, "IPV6_DNS2"));
                                returnObj.put("ipv6Prifix",
                                        JsonUtil.getParameter(responseObj,
                                                "IPV6_PRIFIX"));
                                
                                callBack(callbackParam.getOnSuccess(),
                                        callbackParam.getFrameName(),
                                        returnObj.toString());
                                return;
                            }
                            catch (JSONException e)
                            {
                                Logger.error(TAG, "", e);
                            }
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case RestUtil.Params.PPPOEDIAGREQBYWAN:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        if ("0".equals(status))
                        {
                            JSONObject returnObj = new JSONObject();
                            try
                            {
                                // The gateway reports "0" for connected; the page gets the text
                                // "true" in that case and "false" for any other value, including a
                                // missing field.
                                returnObj.put(
                                        "connectionStatus",
                                        String.valueOf("0"
                                                .equals(JsonUtil
                                                        .getParameter(
                                                                responseObj,
                                                                "ConnectionStatus"))));
                                returnObj.put("wanStatus",
                                        JsonUtil.getParameter(responseObj,
                                                "WANStatus"));
                                returnObj.put("dialReason",
                                        JsonUtil.getParameter(responseObj,
                                                "DialReason"));
                                // The second connection's fields follow the same mapping as the
                                // first, with a "1" suffix on every name.
                                returnObj.put(
                                        "connectionStatus1",
                                        String.valueOf("0"
                                                .equals(JsonUtil
                                                        .getParameter(
                                                                responseObj,
                                                                "ConnectionStatus1"))));
                                returnObj.put("wanStatus1",
                                        JsonUtil.getParameter(responseObj,
                                                "WANStatus1"));
                                returnObj.put("dialReason1",
                                        JsonUtil.getParameter(responseObj,
                                                "DialReason1"));
                                callBack(callbackParam.getOnSuccess(),
                                        callbackParam.getFrameName(),
                                        returnObj.toString());
                                return;
                            }
                            catch (JSONException e)
                            {
                                Logger.error(TAG, "", e);
                            }
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case RestUtil.Params.SETPPPOEACCOUNT:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        if ("0".equals(status))
                        {
                            // No data is returned for this request, only the plain success
                            // callback.
                            handleSimpleCorrectCallback(
                                    callbackParam.getOnSuccess(),
                                    callbackParam.getFrameName());
                            return;
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case RestUtil.Params.GETPPPOEACCOUNT:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        if ("0".equals(status))
                        {
                            JSONObject returnObj = new JSONObject();
                            try
                            {
                                String encryptPwd = JsonUtil.getParameter(
                                        responseObj, "Password");
                                if (!StringUtils.isEmpty(encryptPwd))
                                {
                                    // The key is derived from the stored local user password, so
                                    // decryption depends on LOCAL_USER_PWD still matching what the
                                    // gateway used. The "password" field is left out when the
                                    // gateway sends none or decryption yields an empty string.
                                    String decryptPwd = SecurityUtils
                                            .decryptONT(encryptPwd, SecurityUtils.getONTEncryptKey(BaseSharedPreferences
                                                    .getString("LOCAL_USER_PWD")));
                                    if (!StringUtils.isEmpty(decryptPwd))
                                    {
                                        returnObj.put("password", decryptPwd.trim());
                                    }
                                }
                                // wanName comes from the request context held in callbackParam,
                                // not from the gateway reply.
                                returnObj.put("wanName",
                                        callbackParam.getWanName());
                                returnObj.put("account", JsonUtil.getParameter(
                                        responseObj, "Account"));
                                returnObj.put("idleTime", JsonUtil.getParameter(
                                        responseObj, "IdleTime"));
                                returnObj.put("dialMode", JsonUtil.getParameter(
                                        responseObj, "DialMode"));
                                callBack(callbackParam.getOnSuccess(),
                                        callbackParam.getFrameName(),
                                        returnObj.toString());
                                return;
                            }
                            catch (JSONException e)
                            {
                                Logger.error(TAG, "", e);
                            }
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case RestUtil.Params.SETPPPOEACTION:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        if ("0".equals(status))
                        {
                            handleSimpleCorrectCallback(
                                    callbackParam.getOnSuccess(),
                                    callbackParam.getFrameName());
                            return;
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case RestUtil.Params.BIND_SEARCH_RESULT:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    
                    // arg1 of 1 marks success; any other value sends the stored return object to
                    // the fail function instead.
                    if (1 == msg.arg1)
                    {
                        JSONObject returnObj = new JSONObject();
                        try
                        {
                            String localOntMac = BaseSharedPreferences
                                    .getString("LOCAL_ONT_MAC");
                            String cloudMac = BaseSharedPreferences
                                    .getString("mac");
                            // Both MACs must be present and equal ignoring case; an empty value on
                            // either side always reports "NO" and leaves needLoginGateway out of
                            // the reply.
                            if (!StringUtils.isEmpty(localOntMac)
                                    && !StringUtils.isEmpty(cloudMac)
                                    && localOntMac.equalsIgnoreCase(cloudMac))
                            {
                                returnObj.put("localNetworkStatus", "YES");
                                // A gateway login is asked for when the gateway lacks SSL support
                                // or no local token is stored; only SSL support with a stored
                                // token gives "NO".
                                if (!Util.isOntSupportSSL())
                                {
                                    returnObj.put("needLoginGateway", "YES");
                                }
                                else if (StringUtils
                                        .isEmpty(BaseSharedPreferences
                                                .getString("local_token")))
                                {
                                    returnObj.put("needLoginGateway", "YES");
                                }else{
                                    returnObj.put("needLoginGateway", "NO");
                                }
                            }
                            else
                            {
                                returnObj.put("localNetworkStatus", "NO");
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.debug(TAG, "", e);
                        }
                        callBack(callbackParam.getOnSuccess(),
                                callbackParam.getFrameName(),
                                returnObj.toString());
                    }
                    else
                    {
                        // getReturnObj is dereferenced without a null check here and in the 8888
                        // branch, so the sender must always attach a return object.
                        callBack(callbackParam.getOnFail(),
                                callbackParam.getFrameName(),
                                callbackParam.getReturnObj().toString());
                    }
                }
                break;
            
            case 8888:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    
                    if (1 == msg.arg1)
                    {
                        callBack(callbackParam.getOnSuccess(),
                                callbackParam.getFrameName(),
                                callbackParam.getReturnObj().toString());
                    }
                    else
                    {
                        callBack(callbackParam.getOnFail(),
                                callbackParam.getFrameName(),
                                callbackParam.getReturnObj().toString());
                    }
                }
                break;
            case RestUtil.Params.GET_ONT_PWD_HANDLER_GLAG:
                Logger.info(TAG, "get pwd by mhandler");
                // The message is captured in a final local so the worker thread can read its
                // payload after this handler call returns; a null payload is sent as an empty
                // string.
                final Message msgTemp = msg;
                // sendMsgToOnt runs through ThreadUtils rather than on the handler's thread, so
                // its work stays off the thread that delivers these messages.
                ThreadUtils.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sendMsgToOnt(msgTemp.obj == null ? ""
                                : msgTemp.obj.toString());
                    }
                });
                break;
            default:
                break;
        }
        
    }
    
    private void queryOntOnlineStatus(final String frameName,
            final String functionName)
    {
        JSONObject js = new JSONObject();
        try
        {
            // If building these parameters throws, the request below is still sent with whatever
            // fields were already added.
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("clientId",
                    BaseSharedPreferences.getString("clientId"));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "queryOntOnlineStatus err", e);
        }
        // the query parameters carry the token and are kept out of the log
        Logger.debug("queryOntOnlineStatus url",
                "rest/app/1.0/smartgateway/query?");
        HttpProxy.getInstance().get(null, TAG, "rest/app/1.0/smartgateway/query?", js,
                null, new IHWHttp.HttpResponse<JSONObject>()
                {
                    
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            Logger.debug("queryOntOnlineStatus response",
                                    response.toString());
                            String errorCode = RestUtil.getErrorCode(response);
                            String udpStatus = JsonUtil.getParameter(response,
                                    "udpStatus");
                            if ("0".equals(errorCode))
                            {
                                JSONObject callBackOnlineStatusObj = new JSONObject();
                                // Only udpStatus "2" counts as connected; any other value,
                                // including a missing one, reports "disconnect".
                                if (ONT_UDP_ONLINE.equals(udpStatus))
                                {
                                    callBackOnlineStatusObj.put(
                                            "networkStatus", "connect");
                                }
                                else
                                {
                                    callBackOnlineStatusObj.put(
                                            "networkStatus", "disconnect");
                                }
                                callBack(functionName, frameName,
                                        callBackOnlineStatusObj.toString());
                            }
                            else if ("020".equals(errorCode))
                            {
                                JSONObject callBackOnlineStatusObj = new JSONObject();
                                callBackOnlineStatusObj.put("networkStatus",
                                        "disconnect");
                                callBack(functionName, frameName,
                                        callBackOnlineStatusObj.toString());
                            }
                            else
                            {
                                Logger.debug(TAG, "errCode:" + errorCode);
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG,
                                    "queryOntOnlineStatus onResponse err", e);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        // Any transport failure is shown to the page as "disconnect", never as an
                        // error.
                        JSONObject callBackOnlineStatusObj = new JSONObject();
                        try
                        {
                            callBackOnlineStatusObj.put("networkStatus",
                                    "disconnect");
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG,
                                    "queryOntOnlineStatus ErrorListener err", e);
                        }
                        callBack(functionName, frameName,
                                callBackOnlineStatusObj.toString());
                    }
                });
        
    }
    
    private void queryOntNetDevice(final String frameName,
            final String functionName)
    {
        ServiceAdapter<JSONObject> serviceAdapter = new ServicManager<JSONObject>()
                .getService(context, new ResponseLocal.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response)
                    {
                        try
                        {
                            // Any result other than "0" gets no page callback.
                            if ("0".equals(response.getResult()))
                            {
                                Logger.debug(TAG,
                                        "deviceInfo=" + response.getData().toString());
                                // A reply without AttachDevInfo is handled as an empty string
                                // rather than as an error.
                                String deviceInfo = response.getData().optString("AttachDevInfo", "");
                                int netDeviceNum = 0;
                                // The field is replaced on every successful query, so it always
                                // holds the latest attached-device list, offline entries included.
                                netDeviceList = new QueryDeviceInfoUtil().dealAttachDevInfo(deviceInfo);
                                // Only online devices are counted; e.g. three attached devices
                                // with one offline give {"netDeviceCount":"2"}.
                                for (DeviceInfo devInfo : netDeviceList)
                                {
                                    if (devInfo.isOnline())
                                    {
                                        netDeviceNum++;
                                    }
                                }
                                JSONObject callBackNetWorkDevicesObj = new JSONObject();
                                callBackNetWorkDevicesObj.put("netDeviceCount", String.valueOf(netDeviceNum));
                                callBack(functionName, frameName, callBackNetWorkDevicesObj.toString());
                                // The online count is returned to the page before countDeviceNum
                                // runs with the same callback names.
                                countDeviceNum(functionName, frameName);
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG,
                                    "queryOntNetDevice onResponseJSONException err",
                                    e);
                        }
                    }
                });
        serviceAdapter.getLanNetDeviceInfo();
    }
    
    /**
     * Queries the smart device list, reports how many real (non-hub, roomed) devices there are,
     * then reports combined online and offline counts.
     */
    private void queryOntSmartDevice(final String frameName, final String functionName) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ResponseLocal.Listener<JSONObject> onSuccess = new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    try {
                        // Kept in a field because countDeviceNum reads it after this callback.
                        smartDevicesArray = response.getData().getJSONArray("deviceList");
                        if (smartDevicesArray != null) {
                            SmartHomeCacheManager.setSmartDeviceCatche(smartDevicesArray.toString());
                            int smartDeviceNum = 0;
                            for (int i = 0; i < smartDevicesArray.length(); i++) {
                                JSONObject device = JsonUtil.getJobParam(smartDevicesArray.optJSONObject(i), "basic");
                                String roomName = JsonUtil.getParameter(device, "roomName");
                                String deviceType = JsonUtil.getParameter(device, "productName");
                                // Hubs, matched by productName, and devices with no roomName are
                                // left out of smartDeviceCount.
                                if ((!"zigbeeHub".equalsIgnoreCase(deviceType)) && (!"zwaveHub".equalsIgnoreCase(deviceType))
                                        && (!StringUtils.isEmpty(roomName))) {
                                    smartDeviceNum++;
                                }
                            }

                            JSONObject callBackSmartDevicesObj = new JSONObject();
                            callBackSmartDevicesObj.put("smartDeviceCount", String.valueOf(smartDeviceNum));
                            // The same JS function receives two payloads: first
                            // {"smartDeviceCount"}, then
                            // {"deviceCountOnline","deviceCountOffline"} from countDeviceNum. The
                            // page must accept both shapes.
                            callBack(functionName, frameName, callBackSmartDevicesObj.toString());
                        }

                        countDeviceNum(functionName, frameName);

                    } catch (JSONException e) {
                        Logger.error(TAG, "queryOntSmartDevice onResponseJSONException err", e);
                    }
                }
            }
        };
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context, onSuccess);
        serviceAdapter.getSmartDeviceList(null);
    }

    /**
     * Counts all network devices, plus smart devices that are not network devices and are not
     * built-in hubs, and reports both totals as strings.
     */
    private void countDeviceNum(final String function, final String frameName) {
        // Both lists are needed. If either is missing, no count callback is sent.
        if (smartDevicesArray == null || netDeviceList == null) {
            return;
        }
        int onlineDeviceNum = 0;
        int offlineDeviceNum = 0;
        if (smartDevicesArray != null && netDeviceList != null) {
            for (DeviceInfo netDevice : netDeviceList) {
                if (netDevice.isOnline()) {
                    onlineDeviceNum++;
                } else {
                    offlineDeviceNum++;
                }
            }

            // Smart devices whose MAC matches a network device were already counted above and are
            // skipped. Example: 3 network devices (2 online), plus one smart device matching one
            // of them and one unmatched offline smart device, gives online 2, offline 2.
            for (int i = 0; i < smartDevicesArray.length(); i++) {
                boolean isNetDevice = false;
                JSONObject deviceInfo = smartDevicesArray.optJSONObject(i);
                JSONObject basicInfo = JsonUtil.getJobParam(deviceInfo, "basic");
                String stauts = JsonUtil.getParameter(basicInfo, "status");
                final String mac = JsonUtil.getParameter(basicInfo, "mac");
                // An empty MAC never matches, so such a device is always counted as a smart
                // device.
                if (!StringUtils.isEmpty(mac)) {
                    for (DeviceInfo netDevice : netDeviceList) {
                        if (mac.equalsIgnoreCase(netDevice.getMac())) {
                            isNetDevice = true;
                            break;
                        }
                    }
                }
                if (!isNetDevice) {
                    // Unlike queryOntSmartDevice, hubs are recognised here by a "zigbeeHub" or
                    // "zwaveHub" sub-object. They are counted only when its type is "external".
                    if (deviceInfo.has("zigbeeHub")) {
                        JSONObject hubBasicInfo = JsonUtil.getJobParam(deviceInfo, "zigbeeHub");
                        if (!"external".equals(JsonUtil.getParameter(hubBasicInfo, "type"))) {
                            continue;
                        }
                    }
                    if (deviceInfo.has("zwaveHub")) {
                        JSONObject hubBasicInfo = JsonUtil.getJobParam(deviceInfo, "zwaveHub");
                        if (!"external".equals(JsonUtil.getParameter(hubBasicInfo, "type"))) {
                            continue;
                        }
                    }
                    // Any status other than "online" (case-insensitive), including a missing one,
                    // counts as offline.
                    if ("online".equalsIgnoreCase(stauts)) {
                        onlineDeviceNum += 1;
                    } else {
                        offlineDeviceNum += 1;
                    }
                }
            }
            JSONObject deviceNum = new JSONObject();
            try {
                deviceNum.put("deviceCountOnline", "" + onlineDeviceNum);
                deviceNum.put("deviceCountOffline", "" + offlineDeviceNum);
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            callBack(function, frameName, deviceNum.toString());
        }
    }

    /**
     * Posts a performance history query built from the page's parameters, with the stored token
     * and clientId added.
     */
    @JavascriptInterface
    @Override
    public void getPerfDataList(String params, final String frameName, final String functionName) {
        Map<String, String> tmpParams = new HashMap<String, String>();
        tmpParams.put("token", BaseSharedPreferences.getString("token"));
        tmpParams.put("clientId", BaseSharedPreferences.getString("clientId"));
        // If params is not valid JSON, the request is still posted with only token and clientId.
        try {
            JSONObject paramsObj = new JSONObject(params);
            String symbolicName = JsonUtil.getParameter(paramsObj, "symbolicName");
            tmpParams.put("symbolicName", symbolicName);
            String resId = JsonUtil.getParameter(paramsObj, "resId");
            // resId, startTime and endTime are sent only when non-empty. symbolicName,
            // indicatorGroupId and collectPeriod are always sent, even if empty.
            if (!StringUtils.isEmpty(resId)) {
                tmpParams.put("resId", resId);
            }
            tmpParams.put("indicatorGroupId", JsonUtil.getParameter(paramsObj, "indicatorGroupId"));
            tmpParams.put("collectPeriod", JsonUtil.getParameter(paramsObj, "collectPeriod"));
            String startTime = JsonUtil.getParameter(paramsObj, "startTime");
            if (!StringUtils.isEmpty(startTime)) {
                tmpParams.put("startTime", startTime);
            }
            String endTime = JsonUtil.getParameter(paramsObj, "endTime");
            if (!StringUtils.isEmpty(endTime)) {
                tmpParams.put("endTime", endTime);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "queryOntOnlineStatus err", e);
        }
        Logger.error("getPerfDataList url", RestUtil.getPath() + "rest/app/1.0/performance/queryHistPerList?");
        HttpProxy
                .getInstance()
                .post(null, TAG, RestUtil.getPath() + "rest/app/1.0/performance/queryHistPerList?", tmpParams,
                        null, new IHWHttp.HttpResponse<String>() {
                            @Override
                            public void onResponse(String res) {
                                Logger.error(TAG, "res=" + res);
                                JSONObject tmpObj = null;
                                JSONArray perDataList = null;
                                try {
                                    // A null body is reported to the page the same way as an error
                                    // code.
                                    if (res == null) {
                                        tmpObj = new JSONObject();
                                        tmpObj.put("errCode", "-1");
                                        callBack(functionName, frameName, tmpObj.toString());
                                    } else {
                                        JSONObject response = new JSONObject(res);
                                        String errorCode = RestUtil.getErrorCode(response);
                                        if ("0".equals(errorCode)) {
                                            perDataList = JsonUtil.getArrayParameter(response, "perDataList");
                                            // Each perData held as a string is replaced by the
                                            // parsed JSON. An array is tried first, then an
                                            // object, and anything else stays a string. For
                                            // example "[1,2]" becomes an array, "{\"a\":1}" an
                                            // object, and "abc" is kept as is.
                                            for (int i = 0; i < perDataList.length(); i++) {
                                                Object perDataObj = perDataList.getJSONObject(i).get("perData");
                                                if (perDataObj instanceof String) {
                                                    String perData = perDataList.getJSONObject(i).getString("perData");
                                                    if (!StringUtils.isEmpty(perData)) {
                                                        try {
                                                            // perData may be
                                                            // map or list
                                                            JSONArray tmpPerData = new JSONArray(perData);
                                                            perDataList.getJSONObject(i).put("perData", tmpPerData);
                                                        } catch (JSONException e) {
                                                            try {
                                                                perDataList.getJSONObject(i).put("perData",
                                                                        new JSONObject(perData));
                                                            } catch (JSONException e2) {
                                                                // do nothing
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Success returns the bare list, while failures return
                                            // an {"errCode":"-1"} object. The page tells them
                                            // apart by shape.
                                            callBack(functionName, frameName, perDataList.toString());
                                        } else {
                                            tmpObj = new JSONObject();
                                            tmpObj.put("errCode", "-1");
                                            callBack(functionName, frameName, tmpObj.toString());
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A response body that is not valid JSON is only logged, and
                                    // no callback is sent.
                                    Logger.error(TAG, "", e);
                                }
                            }

                            @Override
                            public void onErrorResponse(Exception error) {
                                JSONObject tmpObj = new JSONObject();
                                try {
                                    tmpObj.put("errCode", "-1");
                                } catch (JSONException e) {
                                    Logger.error(TAG, "", e);
                                }
                                callBack(functionName, frameName, tmpObj.toString());
                            }
                        });
    }

    /**
     * Fetches per-band traffic for an AP. While the device is still calculating, it retries on a
     * timer.
     */
    @JavascriptInterface
    @Override
    public void getApTrafficInfo(final String apMac, final String frameName, final String onSuccess,
            final String onFail) {
        // An empty MAC fails at once without contacting the device.
        if (StringUtils.isEmpty(apMac)) {
            handleSimpleFailedCallback(onFail, frameName);
            return;
        }
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ResponseLocal.Listener<JSONObject> responseListener = new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                // Only result "0" is handled. Any other result, or a Status other than "0" or "1",
                // produces no callback at all.
                if ("0".equals(response.getResult())) {
                    JSONObject returnParameter = response.getData();
                    if (returnParameter != null && "0".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        // A good answer cancels any pending retry and clears the count, so a later
                        // query starts with the full retry budget.
                        stopTimer();
                        getApTrafficFailTime = 0;
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = dealApTrafficInfo(returnParameter);
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(onSuccess, frameName, jsonArray.toString());
                    } else if (returnParameter != null
                            && "1".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        // Only this FailReason, compared case-insensitively, means the data is not
                        // ready yet and triggers a delayed retry. Any other reason with Status "1"
                        // fails at once.
                        if (JsonUtil.getParameter(returnParameter, "FailReason")
                                .equalsIgnoreCase("ERR_Wait_For_Calculating")) {
                            retryGetApTrafiic(apMac, frameName, onSuccess, onFail);
                        } else {
                            JSONObject tmpObj = new JSONObject();
                            try {
                                tmpObj.put("errCode", "-1");
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                            callBack(onFail, frameName, tmpObj.toString());
                        }
                    }
                }
            }

        };
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager
                .getService(BaseApplication.getInstance(), responseListener);
        serviceAdapter.getApTrafficInfo(apMac);
    }

    /**
     * Sets a fixed channel on one radio of an AP. apInfo must carry apMac, radioType and channel.
     */
    @JavascriptInterface
    @Override
    public void setApChannel(String apInfo, final String frameName, final String onSuccess, final String onFail) {

        String apMac = "";
        String channel = "";
        RadioType radioType = null;
        try {
            JSONObject jsonObject = new JSONObject(apInfo);
            apMac = jsonObject.optString("apMac");
            channel = jsonObject.optString("channel");
            String radioTypeStr = jsonObject.optString("radioType");
            // radioType must equal an enum constant name exactly (case-sensitive). The enum's
            // getValue() is what goes on the wire.
            for (RadioType radioTypeOne : RadioType.values()) {
                if (radioTypeOne.name().equals(radioTypeStr)) {
                    radioType = radioTypeOne;
                    break;
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        // Bad JSON leaves these defaults in place, so it ends here as a failure and no request is
        // sent.
        if (StringUtils.isEmpty(apMac) || radioType == null || StringUtils.isEmpty(channel)) {
            handleSimpleFailedCallback(onFail, frameName);
            return;
        }

        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ResponseLocal.Listener<JSONObject> responseListener = new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    JSONObject returnParameter = response.getData();
                    if (returnParameter != null && "0".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        handleSimpleCorrectCallback(onSuccess, frameName);
                    } else if (returnParameter != null
                            && "1".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        JSONObject tmpObj = new JSONObject();
                        try {
                            tmpObj.put("errCode", "-1");
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(onFail, frameName, tmpObj.toString());
                    }
                }
            }

        };
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager
                .getService(BaseApplication.getInstance(), responseListener);
        serviceAdapter.setApChannel(apMac, radioType.getValue(), channel);
    }

    /**
     * Switches one radio of an AP to automatic channel selection. apInfo must carry apMac,
     * radioType and mode.
     */
    @JavascriptInterface
    @Override
    public void setApChannelAuto(String apInfo, final String frameName, final String onSuccess, final String onFail) {

        String apMac = "";
        RadioType radioType = null;
        Mode mode = null;
        try {
            JSONObject jsonObject = new JSONObject(apInfo);
            apMac = jsonObject.optString("apMac");
            String radioTypeStr = jsonObject.optString("radioType");
            for (RadioType radioTypeOne : RadioType.values()) {
                if (radioTypeOne.name().equals(radioTypeStr)) {
                    radioType = radioTypeOne;
                    break;
                }
            }

            String modeStr = jsonObject.optString("mode");
            // mode is matched by exact constant name, like radioType.
            for (Mode modeOne : Mode.values()) {
                if (modeOne.name().equals(modeStr)) {
                    mode = modeOne;
                    break;
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        // Every field must resolve, or the page gets the failure callback and nothing is sent.
        if (StringUtils.isEmpty(apMac) || radioType == null || mode == null) {
            handleSimpleFailedCallback(onFail, frameName);
            return;
        }

        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ResponseLocal.Listener<JSONObject> responseListener = new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    JSONObject returnParameter = response.getData();
                    if (returnParameter != null && "0".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        handleSimpleCorrectCallback(onSuccess, frameName);
                    } else if (returnParameter != null
                            && "1".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        JSONObject tmpObj = new JSONObject();
                        try {
                            tmpObj.put("errCode", "-1");
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(onFail, frameName, tmpObj.toString());
                    }
                }
            }

        };
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager
                .getService(BaseApplication.getInstance(), responseListener);
        serviceAdapter.setApAutoChannel(apMac, mode.getValue(), radioType.getValue());
    }

    /**
     * Schedules another traffic query after 2 s, or reports failure once the retry budget is used
     * up.
     */
    private void retryGetApTrafiic(final String apMac, final String frameName, final String onSuccess,
            final String onFail) {
        // Retries continue while the count is 0 to 3. With the count incremented before each
        // re-query, that gives up to four delayed re-queries (five requests in all, roughly 8 s of
        // waiting) before the failure callback fires. A success resets the count to 0.
        if (getApTrafficFailTime <= GET_AP_TRAFFIC_FAIL_MAX_TIME) {
            startTimer();
            // The task runs on the Timer's background thread after 2000 ms, so getApTrafficInfo is
            // re-entered off the thread the JS call arrived on.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The count is raised before re-querying, so the next failed response compares
                    // against the updated value.
                    getApTrafficFailTime += 1;
                    getApTrafficInfo(apMac, frameName, onSuccess, onFail);
                    Logger.debug(TAG, "retry times is " + getApTrafficFailTime);
                }
            }, 2000);
        } else {
            stopTimer();
            JSONObject tmpObj = new JSONObject();
            try {
                tmpObj.put("errCode", "-1");
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            callBack(onFail, frameName, tmpObj.toString());
        }
    }

    /**
     * Converts the device's RFBandInfoList into the page's format: currentChannel, radioType,
     * enable and trafficInfoList per band.
     */
    private JSONArray dealApTrafficInfo(JSONObject returnParameter) throws JSONException {

        JSONArray resultArray = new JSONArray();
        JSONArray bandArray = JsonUtil.getArrayParameter(returnParameter, "RFBandInfoList");
        for (int i = 0; i < bandArray.length(); i++) {
            JSONObject jObject = new JSONObject();
            JSONObject jsonObject = bandArray.optJSONObject(i);
            // Entries of RFBandInfoList that are not JSON objects are skipped, so the result can
            // be shorter than the input array.
            if (jsonObject != null) {
                String rfBandTypeStr = jsonObject.optString("RFBandType");
                // If the band string maps to a RadioType, the page sees that constant's name.
                // Otherwise the raw RFBandType text is passed through unchanged.
                RadioType radioType = RadioType.createRadioType(rfBandTypeStr);
                if (radioType != null) {
                    rfBandTypeStr = radioType.name();
                }
                String enable = jsonObject.optString("Enable");
                String currentChannel = jsonObject.optString("CurrentChannel");
                String trafficInfo = jsonObject.optString("TraffincInfo"); // be
                                                                           // careful
                                                                           // about
                                                                           // the
                                                                           // spell,
                                                                           // it
                                                                           // is
                                                                           // "TraffincInfo"
                                                                           // not
                                                                           // "TrafficInfo"

                String[] trafficInfoArray = trafficInfo.split(";");
                // TraffincInfo is a ';'-separated list of "channel,traffic" pairs. For example
                // "1,20;6,35" becomes
                // [{"channel":"1","traffic":"20"},{"channel":"6","traffic":"35"}]. Fields after
                // the second are ignored, and an empty string yields an empty list.
                JSONArray trafficInfoJsonArray = new JSONArray();
                for (int j = 0; j < trafficInfoArray.length; j++) {
                    String[] infoArray = trafficInfoArray[j].split(",");
                    // Entries with fewer than two fields are logged and dropped rather than
                    // failing the whole band.
                    if (infoArray.length < 2) {
                        Logger.debug(TAG, "The traffic info array retruned by Ont is less than 2");
                    } else {
                        JSONObject trafficInfoJsonObject = new JSONObject();
                        trafficInfoJsonObject.put("channel", infoArray[0]);
                        trafficInfoJsonObject.put("traffic", infoArray[1]);
                        trafficInfoJsonArray.put(trafficInfoJsonObject);
                    }
                }
                jObject.put("currentChannel", currentChannel);
                jObject.put("radioType", rfBandTypeStr);
                jObject.put("enable", enable);
                jObject.put("trafficInfoList", trafficInfoJsonArray);
                resultArray.put(jObject);
            }
        }
        return resultArray;
    }

    /**
     * Reads the Wi-Fi transmit power level through the ONT transmission endpoint and reports it
     * under the page's level names.
     */
    @JavascriptInterface
    @Override
    public void getWifiTransmitPowerLevel(final String frameName, final String successFunction,
            final String errorFunction) {

        // One object serves as both the error and the success payload. It starts with a numeric
        // errCode of -1, while other methods here send the string "-1".
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", -1);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }

        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("CmdType", "GET_WIFI_TRANSMITPOWER_LEVEL");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            // The command JSON is sent Base64-encoded from its UTF-8 bytes, and the reply's
            // return_Parameter is decoded the same way.
            json.put("Parameter", SecurityUtils.encodeBase64(obj.toString(), Charset.forName("utf-8")));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", json, null, new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                        strResponse = SecurityUtils.decodeBase64(strResponse);
                        // An empty response object is treated as an error before its error code is
                        // read.
                        if (response.length() == 0) {
                            callBack(errorFunction, frameName, errJson.toString());
                        } else if ("0".equals(RestUtil.getErrorCode(response))) {
                            try {
                                JSONObject json = new JSONObject(strResponse);
                                String status = JsonUtil.getParameter(json, "Status");
                                // errCode is overwritten with the device Status, so a successful
                                // payload carries errCode "0" together with the level.
                                errJson.put("errCode", status);
                                if ("0".equals(status)) {
                                    String powerLevel = JsonUtil.getParameter(json, "TransmitPowerLevel");
                                    // The device levels map to page names: Weakest to SLEEP, Weak
                                    // to CONSERVATION, Medium to STANDARD, and Strong to
                                    // SUPERSTRONG. Any other level still takes the success path,
                                    // but without wifiTransmitPowerLevel.
                                    if ("Weakest".equals(powerLevel)) {
                                        errJson.put("wifiTransmitPowerLevel", "SLEEP");
                                    }

                                    if ("Weak".equals(powerLevel)) {
                                        errJson.put("wifiTransmitPowerLevel", "CONSERVATION");

                                    }

                                    if ("Medium".equals(powerLevel)) {
                                        errJson.put("wifiTransmitPowerLevel", "STANDARD");
                                    }

                                    if ("Strong".equals(powerLevel)) {
                                        errJson.put("wifiTransmitPowerLevel", "SUPERSTRONG");

                                    }
                                    callBack(successFunction, frameName, errJson.toString());
                                } else {
                                    callBack(errorFunction, frameName, errJson.toString());
                                }
                            } catch (JSONException e) {
                                // A return_Parameter that does not decode to JSON is only logged,
                                // and no callback is sent.
                                Logger.error(TAG, "", e);
                            }
                        } else {
                            // A non-zero server error code is passed through to the page
                            // unchanged.
                            String errCode = RestUtil.getErrorCode(response);
                            try {
                                errJson.put("errCode", errCode);
                            } catch (JSONException e) {
                                Logger.error(TAG, "JSONException", e);
                            }
                            callBack(errorFunction, frameName, errJson.toString());
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        callBack(errorFunction, frameName, errJson.toString());
                    }

                });
    }
    
    @Override
    @JavascriptInterface
    public void queryWifiDeviceList(final String frameName, final String onSuccess, final String onError) {

        JSONObject pack = new JSONObject();
        try {
            pack.put("token", BaseSharedPreferences.getString("token"));
            pack.put("clientId", BaseSharedPreferences.getString("clientId"));
            pack.put("MAC", BaseSharedPreferences.getString("mac"));
            JSONObject obj = new JSONObject();
            obj.put("CmdType", "GET_WLAN_ATTACH_INFO");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            pack.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", pack, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errorCode = RestUtil.getErrorCode(response);
                            String errorMsg = response.getString("errDesc");
                            if ("0".equals(errorCode)) {
                                String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                                if (!strResponse.isEmpty()) {
                                    strResponse = SecurityUtils.decodeBase64(strResponse);
                                    JSONObject jso = new JSONObject(strResponse);
                                    String statuCode = JsonUtil.getParameter(jso, "Status");
                                    if (!"0".equals(statuCode)) {
                                        errorCode = statuCode;
                                        errorMsg = ErrorCode.getErrorMsg(errorCode);
                                        JSONObject returnObj = new JSONObject();
                                        returnObj.put("errCode", errorCode);
                                        returnObj.put("errMsg", errorMsg);
                                        callBack(onError, frameName, returnObj.toString());
                                    } else {
                                        String number = JsonUtil.getParameter(jso, "Num");
                                        if ("0".equals(number)) {
                                            callBack(onSuccess, frameName, new JSONArray().toString());
                                        } else {
                                            String infoStr = JsonUtil.getParameter(jso, "Info");
                                            JSONArray result = new JSONArray();
                                            // 多个设备以"/"分割
                                            String[] dataArray = infoStr.split("/");
                                            // 单个设备以" "分割
                                            for (String device : dataArray) {
                                                String[] deviceInfo = device.trim().split(" ");
                                                if (4 <= deviceInfo.length) {
                                                    JSONObject obj = new JSONObject();
                                                    obj.put("wifiDeviceMac", getWifiDeviceValue(deviceInfo[0]));
                                                    obj.put("ip", getWifiDeviceValue(deviceInfo[1]));
                                                    obj.put("ssidName", getWifiDeviceValue(deviceInfo[2]).replaceAll("\"", ""));
                                                    try {
                                                        obj.put("powerLevel", Long.parseLong(getWifiDeviceValue(deviceInfo[3])));
                                                    } catch (NumberFormatException e) {
                                                        obj.put("powerLevel", 0L);
                                                    }
                                                    result.put(obj);
                                                }
                                            }
                                            callBack(onSuccess, frameName, result.toString());
                                        }
                                    }
                                }
                            } else {
                                JSONObject returnObj = new JSONObject();
                                returnObj.put("errCode", errorCode);
                                returnObj.put("errMsg", errorMsg);
                                callBack(onError, frameName, returnObj.toString());
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        JSONObject returnObj = new JSONObject();
                        try {
                            returnObj.put("errCode", "-1");
                            returnObj.put("errMsg", error.getMessage());
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(onError, frameName, returnObj.toString());
                    }
                });
    }

    private String getWifiDeviceValue(String value) {
        String[] pair = value.split(":");
        if (pair.length < 2) {
            return "";
        } else {
            return pair[1];
        }
    }

    @Override
    @JavascriptInterface
    public void queryLanDeviceList(final String frameName, final String onSuccess, final String onError) {

        JSONObject pack = new JSONObject();
        try {
            pack.put("token", BaseSharedPreferences.getString("token"));
            pack.put("clientId", BaseSharedPreferences.getString("clientId"));
            pack.put("MAC", BaseSharedPreferences.getString("mac"));
            JSONObject obj = new JSONObject();
            obj.put("CmdType", "GET_LAN_NET_INFO_EX");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("MAC", new JSONArray());
            pack.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", pack, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errorCode = RestUtil.getErrorCode(response);
                            String errorMsg = response.getString("errDesc");
                            if ("0".equals(errorCode)) {
                                String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                                if (!strResponse.isEmpty()) {
                                    strResponse = SecurityUtils.decodeBase64(strResponse);
                                    JSONObject jso = new JSONObject(strResponse);
                                    String statuCode = jso.getString("Status");
                                    if (!"0".equals(statuCode)) {
                                        JSONObject returnObj = new JSONObject();
                                        returnObj.put("errCode", statuCode);
                                        returnObj.put("errMsg", errorMsg);
                                        callBack(onError, frameName, returnObj.toString());
                                    } else {
                                        String number = JsonUtil.getParameter(jso, "Num");
                                        if (number.equals("0")) {
                                            callBack(onSuccess, frameName, new JSONArray().toString());
                                        } else {
                                            final String infoStr = JsonUtil.getParameter(jso, "Info");
                                            AppJsBridgeService bridgeService = new AppJsBridgeService(context);
                                            bridgeService.getDeviceNames(new Callback<JSONArray>() {
                                                @Override
                                                public void handle(JSONArray deviceNames) {
                                                    JSONArray result = new JSONArray();
                                                    // 多个设备以"/"分割
                                                    String[] dataArray = infoStr.split("/");
                                                    // 单个设备以":"分割
                                                    for (String device : dataArray) {
                                                        String[] deviceInfo = device.split(":", -1);
                                                        JSONObject jsonObject = deal(deviceInfo);
                                                        String deviceMac = deviceInfo[1];
                                                        if (null != deviceNames) {
                                                            for (int i = 0; i < deviceNames.length(); i++) {
                                                                try {
                                                                    JSONObject jso = deviceNames.getJSONObject(i);
                                                                    String mac = jso.optString("MAC");
                                                                    String name = jso.optString("name");
                                                                    if (deviceMac.equalsIgnoreCase(mac) && !StringUtils.isEmpty(name)) {
                                                                        jsonObject.put("lanDeviceName", name);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    Logger.error(TAG, "", e);
                                                                }
                                                            }
                                                        }
                                                        result.put(jsonObject);
                                                    }
                                                    callBack(onSuccess, frameName, result.toString());
                                                }

                                                @Override
                                                public void exception(ActionException error) {
                                                    JSONArray result = new JSONArray();
                                                    // 多个设备以"/"分割
                                                    String[] dataArray = infoStr.split("/");
                                                    // 单个设备以":"分割
                                                    for (String device : dataArray) {
                                                        String[] deviceInfo = device.split(":", -1);
                                                        JSONObject jsonObject = deal(deviceInfo);
                                                        result.put(jsonObject);
                                                    }
                                                    callBack(onSuccess, frameName, result.toString());
                                                }
                                            });
                                        }
                                    }
                                }
                            } else {
                                JSONObject returnObj = new JSONObject();
                                returnObj.put("errCode", errorCode);
                                returnObj.put("errMsg", errorMsg);
                                callBack(onError, frameName, returnObj.toString());
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        JSONObject returnObj = new JSONObject();
                        try {
                            returnObj.put("errCode", "-1");
                            returnObj.put("errMsg", error.getMessage());
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(onError, frameName, returnObj.toString());
                    }
                });
    }

    private JSONObject deal(String[] deviceInfo) {
        JSONObject obj = new JSONObject();
        try {
            if (8 <= deviceInfo.length) {
                obj.put("lanDeviceName", deviceInfo[0]);
                obj.put("lanDeviceMac", deviceInfo[1]);
                obj.put("ip", deviceInfo[2]);
                obj.put("connectInterface", deviceInfo[3]);
                obj.put("speedupState", deviceInfo[4]);
                obj.put("powerLevel", deviceInfo[5]);
                obj.put("onlineTime", deviceInfo[6]);
                obj.put("apMac", deviceInfo[7]);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return obj;
    }

    /**
     * 功　　能：设置ont wifi无线发射功率
     * </p>输入参数说明：wifiTransmitPowerLevelInfo输入wifi的无线发射功率枚举值
     * SLEEP；CONSERVATION；STANDARD；SUPERSTRONG
     * <p>
     * 输出参数说明：回调返回的JSONObject 包含errCode码
     */
    @Override
    @JavascriptInterface
    public void setWifiTransmitPowerLevel(final String wifiTransmitPowerLevelInfo, final String frameName, final String successFunction, final String errorFunction) {
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", -1);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        if (StringUtils.isEmpty(wifiTransmitPowerLevelInfo)) {
            callBack(errorFunction, frameName, errJson.toString());
        } else {
            JSONObject wifiJso;
            try {
                wifiJso = new JSONObject(wifiTransmitPowerLevelInfo);
            } catch (JSONException e) {
                Logger.error(TAG, "JSONException");
                callBack(errorFunction, frameName, errJson.toString());
                return;
            }
            String powerLevel = JsonUtil.getParameter(wifiJso, "wifiTransmitPowerLevel");
            if (StringUtils.isEmpty(powerLevel)) {
                callBack(errorFunction, frameName, errJson.toString());
            } else {
                String transmitPowerLevel = "";
                // 转换字符串值
                switch (powerLevel) {
                    case "SLEEP":
                        transmitPowerLevel = "Weakest";
                        break;
                    case "CONSERVATION":
                        transmitPowerLevel = "Weak";
                        break;
                    case "STANDARD":
                        transmitPowerLevel = "Medium";
                        break;
                    case "SUPERSTRONG":
                        transmitPowerLevel = "Strong";
                        break;
                    default:
                        break;
                }
                if (transmitPowerLevel.isEmpty()) {
                    callBack(errorFunction, frameName, errJson.toString());
                } else {
                    JSONObject json = new JSONObject();
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("CmdType", "SET_WIFI_TRANSMITPOWER_LEVEL");
                        obj.put("SequenceId", SecurityUtils.getSequenceId());
                        obj.put("TransmitPowerLevel", transmitPowerLevel);

                        json.put("clientId", BaseSharedPreferences.getString("clientId"));
                        json.put("token", BaseSharedPreferences.getString("token"));
                        json.put("MAC", BaseSharedPreferences.getString("mac"));
                        json.put("Parameter", SecurityUtils.encodeBase64(obj.toString(), Charset.forName("utf-8")));
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", json, null,
                            new IHWHttp.HttpResponse<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (response.length() == 0) {
                                        callBack(errorFunction, frameName, errJson.toString());
                                    } else {
                                        String errorCode = RestUtil.getErrorCode(response);
                                        try {
                                            errJson.put("errCode", errorCode);
                                        } catch (JSONException e) {
                                            Logger.error(TAG, "JSONException");
                                        }
                                        if ("0".equals(errorCode)) {
                                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                                            if (StringUtils.isEmpty(strResponse)) {
                                                callBack(errorFunction, frameName, errJson.toString());
                                            } else {
                                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                                JSONObject json = null;
                                                try {
                                                    json = new JSONObject(strResponse);
                                                } catch (JSONException e) {
                                                    Logger.error(TAG, "JSONException");
                                                }
                                                if ("0".equals(JsonUtil.getParameter(json, "Status"))) {
                                                    callBack(successFunction, frameName, errJson.toString());
                                                } else {
                                                    callBack(errorFunction, frameName, errJson.toString());
                                                }
                                            }
                                        } else {
                                            callBack(errorFunction, frameName, errJson.toString());
                                        }
                                    }
                                }

                                @Override
                                public void onErrorResponse(Exception error) {
                                    callBack(errorFunction, frameName, errJson.toString());
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * 功　　能：查询ont wifi参数信息
     * </p>输入参数说明：ssidIndex SSID索引
     * <p>
     * 输出参数说明：操作成功，回调返回JSONObject格式的wifi信息
     */
    @Override
    @JavascriptInterface
    public void getWifiInfo(String ssidIndex, String frameName, String successFunction, String errorFunction) {
        String sn = BaseSharedPreferences.getString("sn");
        if (StringUtils.isEmpty(sn)) {
            getONTSn(ssidIndex, frameName, successFunction, errorFunction);
        } else {
            getWifiInfoBySn(ssidIndex, frameName, successFunction, errorFunction, sn);
        }
    }

    private void getWifiInfoBySn(String ssidIndex, String frameName, String successFunction, String errorFunction, final String sn) {
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", -1);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        JSONObject mJsonObject = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("CmdType", "GET_WIFI_INFO");
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
            paramJson.put("SSIDIndex", ssidIndex);

            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject jsonObj = new JSONObject();
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse, Charset.forName("utf-8"));
                                try {
                                    JSONObject jso = new JSONObject(strResponse);
                                    String Status = JsonUtil.getParameter(jso, "Status");
                                    if ("0".equals(Status)) {
                                        String snMd5Str = SecurityUtils.getMD5(sn);
                                        String tmpSsid = JsonUtil.getParameter(jso, "SSID");
                                        String password = StringUtils.getValue(OntAesManager.decryptONT(JsonUtil.getParameter(jso, "PWD"), snMd5Str));
                                        jsonObj.put("ssid", tmpSsid);
                                        jsonObj.put("password", password.trim());
                                        jsonObj.put("encrypt", JsonUtil.getParameter(jso, "ENCRYPT"));
                                        jsonObj.put("powerLevel", JsonUtil.getParameter(jso, "PowerLevel"));
                                        jsonObj.put("channel", JsonUtil.getParameter(jso, "Channel"));
                                        jsonObj.put("enable", JsonUtil.getParameter(jso, "Enable"));

                                        callBack(successFunction, frameName, jsonObj.toString());
                                        return;
                                    } else {
                                        errJson.put("errCode", Status);
                                        callBack(errorFunction, frameName, errJson.toString());
                                        return;
                                    }
                                } catch (JSONException e) {
                                    Logger.error(TAG, "", e);
                                }
                            }
                        }
                        callBack(errorFunction, frameName, errJson.toString());
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                });
    }

    /**
     * 功　　能：设置ont wifi参数信息
     * </p>输入参数说明：wifiInfo 输入wifi的及其属性JSONObject对象
     * <p>
     * 输出参数说明：回调返回的JSONObject 包含errCode码
     */
    @Override
    @JavascriptInterface
    public void setWifiInfo(String ssidIndex, String wifiInfo, String frameName, String successFunction, String errorFunction) {
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", -1);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }

        if (StringUtils.isEmpty(ssidIndex) || StringUtils.isEmpty(wifiInfo)) {
            callBack(errorFunction, frameName, errJson.toString());
        } else {
            String sn = BaseSharedPreferences.getString("sn");
            if (StringUtils.isEmpty(sn)) {
                getONTSn(ssidIndex, wifiInfo, frameName, successFunction, errorFunction, errJson);
            } else {
                setWifiInfoBySn(ssidIndex, wifiInfo, frameName, successFunction, errorFunction, errJson);
            }
        }
    }

    private void setWifiInfoBySn(String ssidIndex, String wifiInfo, String frameName, String successFunction, String errorFunction, final JSONObject errJson) {
        JSONObject wifiJso;
        try {
            wifiJso = new JSONObject(wifiInfo);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
            callBack(errorFunction, frameName, errJson.toString());
            return;
        }
        String ssid = JsonUtil.getParameter(wifiJso, "ssid");
        String password = JsonUtil.getParameter(wifiJso, "password");
        String encrypt = JsonUtil.getParameter(wifiJso, "encrypt");
        String powerLevel = JsonUtil.getParameter(wifiJso, "powerLevel");
        String channel = JsonUtil.getParameter(wifiJso, "channel");
        String enable = JsonUtil.getParameter(wifiJso, "enable");

        String sn = BaseSharedPreferences.getString("sn");
        if (!StringUtils.isEmpty(sn)) {

            String ontAesKey = SecurityUtils.getMD5(sn);
            JSONObject paramJsonData = new JSONObject();
            JSONObject mJsonObject = new JSONObject();
            try {
                paramJsonData.put("CmdType", "SET_WIFI_INFO");
                paramJsonData.put("SequenceId", SecurityUtils.getSequenceId());
                paramJsonData.put("SSIDIndex", ssidIndex);
                paramJsonData.put("SSID", ssid);
                paramJsonData.put("PWD", OntAesManager.encryptONT(password, ontAesKey));
                paramJsonData.put("ENCRYPT", encrypt);
                paramJsonData.put("PowerLevel", powerLevel);
                paramJsonData.put("Channel", channel);
                paramJsonData.put("Enable", enable);

                mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                mJsonObject.put("token", BaseSharedPreferences.getString("token"));
                mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
                mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJsonData.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }

            HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", mJsonObject, null,
                    new IHWHttp.HttpResponse<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.length() == 0) {
                                callBack(errorFunction, frameName, errJson.toString());
                            } else {
                                String errorCode = RestUtil.getErrorCode(response);
                                try {
                                    errJson.put("errCode", errorCode);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "JSONException");
                                }
                                if ("0".equals(errorCode)) {
                                    String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                                    if (StringUtils.isEmpty(strResponse)) {
                                        callBack(errorFunction, frameName, errJson.toString());
                                    } else {
                                        strResponse = SecurityUtils.decodeBase64(strResponse);
                                        JSONObject json = null;
                                        try {
                                            json = new JSONObject(strResponse);
                                        } catch (JSONException e) {
                                            Logger.error(TAG, "JSONException");
                                        }
                                        if ("0".equals(JsonUtil.getParameter(json, "Status"))) {
                                            callBack(successFunction, frameName, errJson.toString());
                                        } else {
                                            callBack(errorFunction, frameName, errJson.toString());
                                        }
                                    }
                                } else {
                                    callBack(errorFunction, frameName, errJson.toString());
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(Exception error) {
                            Logger.error(TAG, "setWifiInfo", error);
                            callBack(errorFunction, frameName, errJson.toString());
                        }
                    }
            );
        }
    }
    
    // Receives the decoded ONT reply once its "Status" is "0".
    /**
     * Receives the decoded gateway reply from getTransmissionOntInfo. It turns that reply into the
     * JSON handed to the H5 success function.
     * Passed to getTransminssionOnt. The implementations here read reply fields such as
     * TrafficList, NameList and TemplateNameList from the JSONObject they receive.
     */
    private interface StatusOkCallback
    {
        void callback(JSONObject json);
    }
    
    /**
     * Looks up the serial of the bound ONT whose mac equals the stored "mac". It caches the serial
     * as "sn" and then continues with getWifiInfoBySn. Every failure reports errCode -1 to
     * errorFunction.
     */
    private void getONTSn(final String ssidIndex, final String frameName,
            final String successFunction, final String errorFunction)
    {
        
        // getBindONTListNew needs only clientId and token, so jsonHeadGet is not used. That helper
        // would also add MAC.
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(null, TAG, "rest/getBindONTListNew?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Logger.error(TAG, "getONTSn--response:" + response.toString());
                        try
                        {
                            if ("0".equals(RestUtil.getErrorCode(response)))
                            {
                                // A missing "List" key throws JSONException, which skips the
                                // return below and falls through to the errCode -1 reply.
                                JSONArray mArray = response.getJSONArray("List");
                                String mac = BaseSharedPreferences.getString("mac");
                                String ontSn = "";
                                for (int i = 0; i < mArray.length(); i++)
                                {
                                    // The first match wins, so duplicate macs in List resolve to
                                    // the earliest entry.
                                    if (mac.equals(JsonUtil.getParameter(mArray.getJSONObject(
                                            i), "mac")))
                                    {
                                        ontSn = JsonUtil.getParameter(mArray.getJSONObject(i), "sn");
                                        BaseSharedPreferences.setString("sn", ontSn);
                                        break;
                                    }
                                }
                                // If no entry in List matches the stored mac, ontSn stays "" and
                                // getWifiInfoBySn is still called with it. The stored "sn" is only
                                // overwritten on a match.
                                getWifiInfoBySn(ssidIndex, frameName, successFunction, errorFunction,
                                        ontSn);
                                return;
                            }
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        // Here errCode is put as the number -1, so the H5 side gets
                        // {"errCode":-1}. handleSimpleFailedCallback sends the string form,
                        // {"errCode":"-1"}, so callers comparing types must allow for both.
                        JSONObject errJson = new JSONObject();
                        try
                        {
                            errJson.put("errCode", -1);
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "JSONException", e);
                        }
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "setWifiInfo", error);
                        JSONObject errJson = new JSONObject();
                        try
                        {
                            errJson.put("errCode", -1);
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "JSONException", e);
                        }
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                });
        
    }
    
    /**
     * This overload receives errJson from its caller and sends that same object on every failure
     * path, so the caller decides the error payload. The success path hands errJson on to
     * setWifiInfoBySn.
     */
    private void getONTSn(final String ssidIndex, final String wifiInfo, final String frameName,
            final String successFunction, final String errorFunction, final JSONObject errJson)
    {
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(null, TAG, "rest/getBindONTListNew?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Logger.error(TAG, "getONTSn--response:" + response.toString());
                        try
                        {
                            if ("0".equals(RestUtil.getErrorCode(response)))
                            {
                                JSONArray mArray = response.getJSONArray("List");
                                String mac = BaseSharedPreferences.getString("mac");
                                for (int i = 0; i < mArray.length(); i++)
                                {
                                    if (mac.equals(JsonUtil.getParameter(mArray.getJSONObject(
                                            i), "mac")))
                                    {
                                        String ontSn = JsonUtil.getParameter(mArray.getJSONObject(
                                                i), "sn");
                                        BaseSharedPreferences.setString("sn", ontSn);
                                        break;
                                    }
                                }
                                // If no entry matches, the stored "sn" keeps whatever value it had
                                // before, and setWifiInfoBySn still runs. The ONT serial is not
                                // passed here, so it is read back from preferences.
                                setWifiInfoBySn(ssidIndex, wifiInfo, frameName, successFunction,
                                        errorFunction, errJson);
                                return;
                            }
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "setWifiInfo", error);
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                });
        
    }
    
    /**
     * handlerCallback失败,返回errCode=-1
     *
     * @param function H5调取的方法
     * @param frameName
     */
    public void handleSimpleFailedCallback(String function, String frameName)
    {
        JSONObject returnObj = new JSONObject();
        try
        {
            // The code is put as the string "-1", not as a number.
            returnObj.put("errCode", "-1");
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        callBack(function, frameName, returnObj.toString());
    }
    
    /**
     * HandlerCallback 失败，返回服务器错误码
     *
     * @param function
     * @param frameName
     * @param errorCode
     */
    public void handleServerFailedCallback(String function, String frameName, String errorCode)
    {
        JSONObject returnObj = new JSONObject();
        try
        {
            // The server code is forwarded as a string, exactly as RestUtil returned it.
            returnObj.put("errCode", errorCode);
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        callBack(function, frameName, returnObj.toString());
    }
    
    /*
     * 获取Json请求参数的JSONObject对象的公共方法
     */
    private JSONObject jsonHeadGet()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
        } catch (JSONException e)
        {
            Logger.error(TAG, "JSONException", e);
        }
        return jsonObj;
    }
    
    /**
     * 获取网关系统信息
     *
     * @param frameName
     * @param successFunction
     * @param errorFunction
     */
    @Override
    @JavascriptInterface
    public void getSystemInfo(final String frameName, final String successFunction,
            final String errorFunction)
    {
        
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            // Each gateway command is a small JSON with CmdType and a fresh SequenceId. It is
            // serialized and then Base64-encoded into "Parameter" before sending.
            paramObject.put("CmdType", "GET_HG_SYSTEM_INFO");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            // If a put above throws, "Parameter" is left out and the request is still sent without
            // it.
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            // optString yields "" for absent keys, so every field is always
                            // present in the reply, possibly empty.
                            jsonObject.put("swVersion", json.optString("SWVersion"));
                            jsonObject.put("hdVersion", json.optString("HDVersion"));
                            jsonObject.put("productClass", json.optString("ProductClass"));
                            jsonObject.put("mac", json.optString("MAC"));
                            jsonObject.put("gponSn", json.optString("GPONSN"));
                            
                            // UPLink is converted through UpLinkMode before it reaches H5.
                            jsonObject.put("upLinkMode", UpLinkMode.getNameByValue(
                                    json.optString("UPLink")));
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void getGatewayName(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_ONT_NAME");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        // The success function receives the bare name string, not a JSON object
                        // like the other getters.
                        String ontName = json.optString("Name");
                        callBack(successFunction, frameName, ontName);
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void rename(String gatewayNewName, final String frameName, final String successFunction,
            final String errorFunction)
    {
        // An empty name is rejected locally, so no request is sent.
        if (StringUtils.isEmpty(gatewayNewName))
        {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "SET_ONT_NAME");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            paramObject.put("Name", gatewayNewName);
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", jsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // An empty response object is treated as a plain failure before any error
                        // code is read.
                        if (response.length() == 0)
                        {
                            handleSimpleFailedCallback(errorFunction, frameName);
                            return;
                        }
                        
                        String errorCode = RestUtil.getErrorCode(response);
                        // Only a server error code of "0" goes on to decode the gateway reply. Any
                        // other code is passed to the H5 error function unchanged.
                        if ("0".equals(errorCode))
                        {
                            String strResponse = JsonUtil.getParameter(response,
                                    "return_Parameter");
                            if (StringUtils.isEmpty(strResponse))
                            {
                                handleSimpleFailedCallback(errorFunction, frameName);
                                return;
                            }
                            
                            // The return_Parameter is Base64 text wrapping JSON, the same encoding
                            // used for the outgoing Parameter. Both layers must succeed before
                            // Status is read.
                            strResponse = SecurityUtils.decodeBase64(strResponse);
                            // Starting from an empty object means a payload that cannot be parsed
                            // still reaches the Status check below, instead of leaving json null.
                            JSONObject json = new JSONObject();
                            try
                            {
                                json = new JSONObject(strResponse);
                            } catch (JSONException e)
                            {
                                Logger.error(TAG, "JSONException");
                            }
                            
                            // A gateway Status of "0" means the rename was applied. Any other
                            // Status, or a missing one, gives errCode "-1".
                            if ("0".equals(JsonUtil.getParameter(json, "Status")))
                            {
                                handleSimpleCorrectCallback(successFunction, frameName);
                            } else
                            {
                                handleSimpleFailedCallback(errorFunction, frameName);
                            }
                        } else
                        {
                            handleServerFailedCallback(errorFunction, frameName, errorCode);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "rename", error);
                        handleSimpleFailedCallback(errorFunction, frameName);
                    }
                });
        
    }
    
    @Override
    @JavascriptInterface
    public void getGatewayTimeDuration(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_TIME_DURATION");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            // Durations are passed on as the gateway sends them, with no unit
                            // conversion.
                            jsonObject.put("sysDuration", json.optString("SYSDuration"));
                            jsonObject.put("pppoEDuration", json.optString("PPPoEDuration"));
                            jsonObject.put("ponDuration", json.optString("PONDuration"));
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void getCpuPercent(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "QUERY_CPU_INFO");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            // The CPU reply's Percent is sent under this key.
                            jsonObject.put("cpuPercent", json.optString("Percent"));
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void getMemoryPercent(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "QUERY_MEM_INFO");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            jsonObject.put("memoryPercent", json.optString("Percent"));
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void getGatewayTraffic(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_PON_TRAFFIC");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        // Traffic is expected as "upstream/downstream". For example, "120/340"
                        // gives usTraffic "120" and dsTraffic "340". With fewer than two parts,
                        // both are sent as "".
                        String[] trafficArray = JsonUtil.getParameter(json, "Traffic")
                                .split("/");
                        
                        String usTraffic = "";
                        String dsTraffic = "";
                        if (trafficArray.length >= 2)
                        {
                            usTraffic = trafficArray[0];
                            dsTraffic = trafficArray[1];
                        } else
                        {
                            Logger.error(TAG, "trafficArray is less than 2");
                        }
                        
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            jsonObject.put("usTraffic", usTraffic);
                            jsonObject.put("dsTraffic", dsTraffic);
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void getLanDeviceBlackList(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_ATTACH_DEVICE_RIGHT");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONArray jsonArray = new JSONArray();
                        
                        String macList = JsonUtil.getParameter(json, "MACList");
                        
                        // An empty or missing MACList sends "[]" to the success function instead
                        // of going to the error path.
                        if (!StringUtils.isEmpty(macList))
                        {
                            String[] listTemp = macList.split("/");
                            
                            for (String strMac : listTemp)
                            {
                                JSONObject jsonObject = new JSONObject();
                                // Splitting on ":" keeps only the text before the first colon. For
                                // example, MACList "A1:ON/B2:OFF" gives
                                // [{"lanDeviceMac":"A1"},{"lanDeviceMac":"B2"}]. An entry made
                                // only of colons splits to a zero-length array and is skipped by
                                // the length check.
                                String[] content = strMac.split(":");
                                if (content.length >= 1)
                                {
                                    try
                                    {
                                        jsonObject.put("lanDeviceMac", content[0]);
                                    } catch (JSONException e)
                                    {
                                        Logger.error(TAG, "", e);
                                    }
                                    jsonArray.put(jsonObject);
                                }
                                
                            }
                        }
                        
                        callBack(successFunction, frameName, jsonArray.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void addLanDeviceToBlackList(String lanDeviceMac, final String frameName,
            final String successFunction, final String errorFunction)
    {
        // An empty MAC is rejected before any request is built.
        if (StringUtils.isEmpty(lanDeviceMac))
        {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "SET_ATTACH_DEVICE_RIGHT");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            paramObject.put("MAC", lanDeviceMac);
            // "OFF" removes internet access for the device, which is what this class calls adding
            // it to the blacklist.
            paramObject.put("InternetAccessRight", "OFF");
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        // No callback is passed because this command needs no data from the reply.
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
    }
    
    @Override
    @JavascriptInterface
    public void deleteLanDeviceFromBlackList(String lanDeviceMac, final String frameName,
            final String successFunction, final String errorFunction)
    {
        // An empty MAC is rejected before any request is built.
        if (StringUtils.isEmpty(lanDeviceMac))
        {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "SET_ATTACH_DEVICE_RIGHT");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            paramObject.put("MAC", lanDeviceMac);
            // "ON" restores internet access for the device, the reverse of
            // addLanDeviceToBlackList.
            paramObject.put("InternetAccessRight", "ON");
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
    }
    
    @Override
    @JavascriptInterface
    public void getLedStatus(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_SERVICE");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        String ledStatusStr = json.optString("LEDStatus");
                        // A LEDStatus that LedStatus cannot map gives null, and the reply then
                        // carries ledStatus "".
                        LedStatus ledStatus = LedStatus.getLedStatus(ledStatusStr);
                        String returnLedStatus = "";
                        if (ledStatus != null)
                        {
                            returnLedStatus = ledStatus.name();
                        }
                        try
                        {
                            jsonObject.put("ledStatus", returnLedStatus);
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void setLedStatus(final String ledInfoStr, final String frameName,
            final String successFunction, final String errorFunction)
    {
        String ledStatusStr = "";
        try
        {
            JSONObject jsonObject = new JSONObject(ledInfoStr);
            ledStatusStr = jsonObject.optString("ledStatus");
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        LedStatus ledStatus = null;
        
        // The match is an exact, case-sensitive comparison with the enum constant name, the same
        // name getLedStatus returns to H5. Malformed ledInfoStr leaves ledStatusStr as "", which
        // matches nothing and ends in the failure callback.
        for (LedStatus ledStatusOne : LedStatus.values())
        {
            if (ledStatusOne.name().equals(ledStatusStr))
            {
                ledStatus = ledStatusOne;
                break;
            }
        }
        
        if (ledStatus == null)
        {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "SET_LED_STATUS");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            // The gateway is sent the enum's value, not its name. The name is only the form used
            // on the H5 side.
            paramObject.put("LEDStatus", ledStatus.getValue());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        // No callback is passed because only the outcome matters here, not any returned fields.
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
    }
    
    @Override
    @JavascriptInterface
    public void getPonInformation(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_PONINFORM_REQ");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            // Values are copied as strings from the gateway reply. Absent keys
                            // become "".
                            jsonObject.put("temperature", json.optString("Temperature"));
                            jsonObject.put("vottage", json.optString("Vottage"));
                            jsonObject.put("current", json.optString("Current"));
                            jsonObject.put("txPower", json.optString("TXPower"));
                            jsonObject.put("rxPower", json.optString("RXPower"));
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void queryLanDeviceCount(final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("CmdType", "GET_LAN_NET_INFO_EX");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            paramObject.put("MAC", new JSONArray());
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jsonObj) {
                String num = jsonObj.optString("Num");
                callBack(successFunction, frameName, num);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getLanDeviceBandWidthLimit(final String lanDeviceMac, final String frameName, final String successFunction, final String errorFunction) {
        if (StringUtils.isEmpty(lanDeviceMac)) {
            handleSimpleFailedCallback(errorFunction, frameName);
        } else {
            JSONObject jsonObject = jsonHeadGet();
            JSONObject paramObject = new JSONObject();
            try {
                paramObject.put("CmdType", "GET_ATTACH_DEVICE_BANDWIDTH");
                paramObject.put("SequenceId", SecurityUtils.getSequenceId());
                paramObject.put("MAC", lanDeviceMac);
                jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, new StatusOkCallback() {
                @Override
                public void callback(JSONObject jsonObject) {
                    JSONObject reObject = new JSONObject();
                    try {
                        reObject.put("lanDeviceMac", lanDeviceMac);
                        reObject.put("usBandwidth", jsonObject.optString("UsBandwidth"));
                        reObject.put("dsBandwidth", jsonObject.optString("DsBandwidth"));
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    callBack(successFunction, frameName, reObject.toString());
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void setLanDeviceBandWidthLimit(final String lanDeviceBandWidthStr, final String frameName, final String successFunction, final String errorFunction) {
        String lanDeviceMac = "";
        String usBandwidth = "";
        String dsBandwidth = "";
        try {
            JSONObject jsonObject = new JSONObject(lanDeviceBandWidthStr);
            lanDeviceMac = jsonObject.optString("lanDeviceMac");
            usBandwidth = jsonObject.optString("usBandwidth");
            dsBandwidth = jsonObject.optString("dsBandwidth");
        } catch (JSONException e) {
            Logger.error(TAG, "");
        }
        if (StringUtils.isEmpty(lanDeviceMac) || Util.stringToInt(usBandwidth) < 0 || Util.stringToInt(dsBandwidth) < 0) {
            handleSimpleFailedCallback(errorFunction, frameName);
        } else {
            JSONObject jsonObject = jsonHeadGet();
            JSONObject paramObject = new JSONObject();
            try {
                paramObject.put("CmdType", "SET_ATTACH_DEVICE_BANDWIDTH");
                paramObject.put("SequenceId", SecurityUtils.getSequenceId());
                paramObject.put("MAC", lanDeviceMac);
                paramObject.put("UsBandwidth", usBandwidth);
                paramObject.put("DsBandwidth", dsBandwidth);
                jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
        }
    }

    @Override
    @JavascriptInterface
    public void setGuestWifiInfo(final String guestWifiInfo, final String frameName, final String successFunction, final String errorFunction) {
        JSONObject wifiJson;
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", "-1");
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        if (StringUtils.isEmpty(guestWifiInfo)) {
            callBack(errorFunction, frameName, errJson.toString());
        } else {
            try {
                wifiJson = new JSONObject(guestWifiInfo);
            } catch (JSONException e) {
                Logger.error(TAG, "JSONException", e);
                callBack(errorFunction, frameName, errJson.toString());
                return;
            }
            if (!wifiJson.has("duration") || !wifiJson.has("enable")) {
                callBack(errorFunction, frameName, errJson.toString());
            } else {
                try {
                    Integer.parseInt(JsonUtil.getParameter(wifiJson, "duration"));
                } catch (NumberFormatException nfe) {
                    Logger.error(TAG, "NumberFormatException", nfe);
                    callBack(errorFunction, frameName, errJson.toString());
                    return;
                }
                String sn = BaseSharedPreferences.getString("sn");
                if (StringUtils.isEmpty(sn)) {
                    //get ONT SN
                    getONTSn(guestWifiInfo, frameName, successFunction, errorFunction, errJson);
                } else {
                    //send guest wifi information
                    setGuestWifiInfoBySn(guestWifiInfo, frameName, successFunction, errorFunction, errJson);
                }
            }
        }
    }

    private void getONTSn(final String guestWifiInfo, final String frameName, final String successFunction, final String errorFunction, final JSONObject errJson) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/getBindONTListNew?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String status = RestUtil.getErrorCode(response);
                // the ONT SN seeds the Wi-Fi password key, so the response body is not logged
                Logger.error(TAG, "getONTSn--response errorCode:" + status);
                try {
                    if ("0".equals(status)) {
                        JSONArray mArray = response.getJSONArray("List");
                        String mac = BaseSharedPreferences.getString("mac");
                        for (int i = 0; i < mArray.length(); i++) {
                            if (mac.equals(JsonUtil.getParameter(mArray.getJSONObject(i), "mac"))) {
                                String ontSn = JsonUtil.getParameter(mArray.getJSONObject(i), "sn");
                                BaseSharedPreferences.setString("sn", ontSn);
                                break;
                            }
                        }
                        setGuestWifiInfoBySn(guestWifiInfo, frameName, successFunction, errorFunction, errJson);
                        return;
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                callBack(errorFunction, frameName, errJson.toString());
            }

            @Override
            public void onErrorResponse(Exception error) {
                Logger.error(TAG, "setWifiInfo", error);
                callBack(errorFunction, frameName, errJson.toString());
            }
        });
    }

    private void setGuestWifiInfoBySn(String guestWifiInfo, final String frameName, final String successFunction, final String errorFunction, final JSONObject errJson) {
        JSONObject wifiJson;
        try {
            wifiJson = new JSONObject(guestWifiInfo);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
            callBack(errorFunction, frameName, errJson.toString());
            return;
        }
        String ssid = JsonUtil.getParameter(wifiJson, "ssid");
        String password = JsonUtil.getParameter(wifiJson, "password");
        String duration = JsonUtil.getParameter(wifiJson, "duration");
        String enable = JsonUtil.getParameter(wifiJson, "enable");
        String sn = BaseSharedPreferences.getString("sn");
        if (StringUtils.isEmpty(sn)) {
            callBack(errorFunction, frameName, errJson.toString());
        } else {
            String ontAesKey = SecurityUtils.getMD5(sn);
            JSONObject paramJsonData = new JSONObject();
            JSONObject mJsonObject = new JSONObject();

            // 业务请求参数json对象
            try {
                paramJsonData.put("CmdType", "SET_GUEST_SSID");
                paramJsonData.put("SequenceId", SecurityUtils.getSequenceId());
                paramJsonData.put("SSID", ssid);
                paramJsonData.put("PWD", OntAesManager.encryptONT(password, ontAesKey));
                paramJsonData.put("Duration", Integer.parseInt(duration));
                paramJsonData.put("Enable", enable);

                // 外层json对象
                mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                mJsonObject.put("token", BaseSharedPreferences.getString("token"));
                mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
                mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJsonData.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "build setGuestWifiInfo request data failed, with a JSONException", e);
            }

            HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.length() == 0) {
                        callBack(errorFunction, frameName, errJson.toString());
                    } else {
                        String errorCode = RestUtil.getErrorCode(response);
                        try {
                            errJson.put("errCode", errorCode);
                        } catch (JSONException e) {
                            Logger.error(TAG, "JSONException");
                        }
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (StringUtils.isEmpty(strResponse)) {
                                callBack(errorFunction, frameName, errJson.toString());
                            } else {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(strResponse);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "JSONException");
                                }
                                if ("0".equals(JsonUtil.getParameter(json, "Status"))) {
                                    callBack(successFunction, frameName, errJson.toString());
                                } else {
                                    callBack(errorFunction, frameName, errJson.toString());
                                }
                            }
                        } else {
                            callBack(errorFunction, frameName, errJson.toString());
                        }
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    Logger.error(TAG, "setGuestWifiInfo", error);
                    callBack(errorFunction, frameName, errJson.toString());
                }
            });
        }
    }

    @JavascriptInterface
    public void getGuestWifiInfo(String ssidIndex, final String frameName, final String successFunction, final String errorFunction) {
        String sn = BaseSharedPreferences.getString("sn");
        if (StringUtils.isEmpty(sn)) {
            //get ONT SN
            getONTSn(frameName, successFunction, errorFunction);
        } else {
            //send getGuestWifiInfo
            getGuestWifiInfoBySn(frameName, successFunction, errorFunction);
        }
    }

    private void getONTSn(final String frameName, final String successFunction, final String errorFunction) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/getBindONTListNew?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String status = RestUtil.getErrorCode(response);
                // the ONT SN seeds the Wi-Fi password key, so the response body is not logged
                Logger.error(TAG, "getONTSn--response errorCode:" + status);
                try {
                    if ("0".equals(status)) {
                        JSONArray mArray = response.getJSONArray("List");
                        String mac = BaseSharedPreferences.getString("mac");
                        for (int i = 0; i < mArray.length(); i++) {
                            if (mac.equals(JsonUtil.getParameter(mArray.getJSONObject(i), "mac"))) {
                                String ontSn = JsonUtil.getParameter(mArray.getJSONObject(i), "sn");
                                BaseSharedPreferences.setString("sn", ontSn);
                                break;
                            }
                        }
                        getGuestWifiInfoBySn(frameName, successFunction, errorFunction);
                        return;
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                JSONObject errJson = new JSONObject();
                try {
                    errJson.put("errCode", -1);
                } catch (JSONException e) {
                    Logger.error(TAG, "JSONException", e);
                }
                callBack(errorFunction, frameName, errJson.toString());
            }

            @Override
            public void onErrorResponse(Exception error) {
                Logger.error(TAG, "setGuestWifiInfo", error);
                JSONObject errJson = new JSONObject();
                try {
                    errJson.put("errCode", -1);
                } catch (JSONException e) {
                    Logger.error(TAG, "JSONException", e);
                }
                callBack(errorFunction, frameName, errJson.toString());
            }
        });
    }

    public void getGuestWifiInfoBySn(final String frameName, final String successFunction, final String errorFunction) {
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", -1);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        final String sn = BaseSharedPreferences.getString("sn");
        if (StringUtils.isEmpty(sn)) {
            callBack(errorFunction, frameName, errJson.toString());
        } else {
            JSONObject paramJsonData = new JSONObject();
            JSONObject jsonObj = new JSONObject();
            // 业务请求参数json对象
            try {
                paramJsonData.put("CmdType", "GET_GUEST_SSID");
                paramJsonData.put("SequenceId", SecurityUtils.getSequenceId());
                // 外层json对象
                jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
                jsonObj.put("token", BaseSharedPreferences.getString("token"));
                jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
                jsonObj.put("Parameter", SecurityUtils.encodeBase64(paramJsonData.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "build getGuestWifiInfo request data failed, with a JSONException", e);
            }
            RestUtil.getUrl("rest/TransmissionOnt?", jsonObj);
            HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", jsonObj, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.length() == 0) {
                        callBack(errorFunction, frameName, errJson.toString());
                    } else {
                        String errCode = RestUtil.getErrorCode(response);
                        try {
                            errJson.put("errCode", errCode);
                        } catch (JSONException e) {
                            Logger.error(TAG, "JSONException");
                        }
                        Logger.debug(TAG, "Get guest ssid code:" + errCode);
                        if ("0".equals(errCode)) {
                            String encodeStr = JsonUtil.getParameter(response, "return_Parameter");
                            String decodeStr = new String(Base64.decode(encodeStr), Charset.forName("UTF-8"));
                            JSONObject jsonObj = new JSONObject();
                            try {
                                JSONObject jso = new JSONObject(decodeStr);
                                String Status = JsonUtil.getParameter(jso, "Status");
                                if ("0".equals(Status)) {
                                    String snMd5Str = SecurityUtils.getMD5(sn);
                                    String tmpSsid = JsonUtil.getParameter(jso, "SSID");
                                    String password = JsonUtil.getParameter(jso, "PWD");
                                    password = OntAesManager.decryptONT(password, snMd5Str);
                                    password = StringUtils.getValue(password);
                                    jsonObj.put("ssid", tmpSsid);
                                    jsonObj.put("ssidIndex", JsonUtil.getParameter(jso, "SSIDIndex"));
                                    jsonObj.put("password", password.trim());
                                    jsonObj.put("enable", JsonUtil.getParameter(jso, "Enable"));
                                    jsonObj.put("duration", JsonUtil.getParameter(jso, "Duration"));
                                    callBack(successFunction, frameName, jsonObj.toString());
                                } else {
                                    errJson.put("errCode", Status);
                                    callBack(errorFunction, frameName, errJson.toString());
                                }
                                return;
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    Logger.error(TAG, "getGuestWifiInfo", error);
                    callBack(errorFunction, frameName, errJson.toString());
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void getWifiTimer(final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("CmdType", "GET_SERVICE");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jsonObj) {
                JSONObject reObject = new JSONObject();
                try {
                    reObject.put("enable", JsonUtil.getParameter(jsonObj, "wifiEnable"));
                    reObject.put("startTime", JsonUtil.getParameter(jsonObj, "wifiStartTime"));
                    reObject.put("endTime", JsonUtil.getParameter(jsonObj, "wifiEndTime"));
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                callBack(successFunction, frameName, reObject.toString());
            }
        });
    }

    @Override
    @JavascriptInterface
    public void setWifiTimer(final String wifiTimerStr, final String frameName, final String successFunction, final String errorFunction) {
        JSONObject wifiJson = null;
        try {
            wifiJson = new JSONObject(wifiTimerStr);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        String enable = JsonUtil.getParameter(wifiJson, "enable");
        String startTime = JsonUtil.getParameter(wifiJson, "startTime");
        String endTime = JsonUtil.getParameter(wifiJson, "endTime");
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("CmdType", "SET_HG_WIFI_TIMER");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            paramObject.put("StartTime", startTime);
            paramObject.put("EndTime", endTime);
            paramObject.put("Enable", enable);
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
    }

    @Override
    @JavascriptInterface
    public void enableWifi(String ssidIndexStr, final String frameName, final String successFunction, final String errorFunction) {
        if (StringUtils.isEmpty(ssidIndexStr)) {
            handleSimpleFailedCallback(errorFunction, frameName);
        } else {
            JSONObject jsonObject = jsonHeadGet();
            JSONObject paramObject = new JSONObject();
            try {
                paramObject.put("CmdType", "SET_WLAN_SSID_ENABLE");
                paramObject.put("SequenceId", SecurityUtils.getSequenceId());
                paramObject.put("SSIDIndex", ssidIndexStr);
                jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
        }
    }

    @Override
    @JavascriptInterface
    public void disableWifi(String ssidIndex, final String frameName, final String successFunction, final String errorFunction) {
        if (StringUtils.isEmpty(ssidIndex)) {
            handleSimpleFailedCallback(errorFunction, frameName);
        } else {
            JSONObject jsonObject = jsonHeadGet();
            JSONObject paramObject = new JSONObject();
            try {
                paramObject.put("CmdType", "SET_WLAN_SSID_DISABLE");
                paramObject.put("SequenceId", SecurityUtils.getSequenceId());
                paramObject.put("SSIDIndex", ssidIndex);
                jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
        }
    }
    
    @Override
    @JavascriptInterface
    public void queryAllWanBasicInfo(String frameName, String successFunction,
                                     String errorFunction) {

        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(successFunction);
        callbackParam.setOnFail(errorFunction);

        // A new handler and engine are built for each call, holding this call's frame and callback
        // names.
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
        OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler,
                callbackParam);
        JSONObject pm = new JSONObject();
        try {
            pm.put("CmdType", "QUERY_WAN_NUM");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
        } catch (JSONException e) {
            // A failed put is only logged. The command below is still sent with whatever fields
            // were set, and the same holds for the other engine commands in this class.
            Logger.error(TAG, "", e);
        }
        engine.simpleControlONT(pm.toString(), RestUtil.Params.QUERYWANNUM);
    }

    @Override
    @JavascriptInterface
    public void queryWanDetailInfoByName(String wanName, String frameName,
                                         String successFunction, String errorFunction) {
        // An empty wanName fails at once, without building a command.
        if (StringUtils.isEmpty(wanName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
        } else {
            AppJSCallbackParam callbackParam = new AppJSCallbackParam();
            callbackParam.setFrameName(frameName);
            callbackParam.setOnSuccess(successFunction);
            callbackParam.setOnFail(errorFunction);

            BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
            OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler,
                    callbackParam);
            JSONObject pm = new JSONObject();
            try {
                pm.put("CmdType", "QUERY_WAN_INFO");
                pm.put("SequenceId", SecurityUtils.getSequenceId());
                pm.put("WANName", wanName);
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            engine.simpleControlONT(pm.toString(), RestUtil.Params.QUERYWANINFO);
        }
    }

    @Override
    @JavascriptInterface
    public void getPPPoEAccount(String wanName, String frameName, String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(wanName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        // Only this command also stores wanName on the callback parameter.
        callbackParam.setWanName(wanName);
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(successFunction);
        callbackParam.setOnFail(errorFunction);
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
        OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler, callbackParam);

        JSONObject pm = new JSONObject();
        try {
            pm.put("CmdType", "GET_PPPOE_ACCOUNT");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            pm.put("WANName", wanName);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        engine.simpleControlONT(pm.toString(), RestUtil.Params.GETPPPOEACCOUNT);
    }

    @Override
    @JavascriptInterface
    public void setPPPoEAccount(String pppoeAccountStr, String frameName, String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(pppoeAccountStr)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject pppoeJson;
        try {
            pppoeJson = new JSONObject(pppoeAccountStr);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        // idleTime is required. Its value must then parse with Integer.parseInt, so "30" passes
        // while "30.5" or "" fails before any command is built.
        if (!pppoeJson.has("idleTime")) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        int idleTime;
        try {
            idleTime = Integer.parseInt(JsonUtil.getParameter(pppoeJson, "idleTime"));
        } catch (NumberFormatException nfe) {
            Logger.error(TAG, "NumberFormatException", nfe);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        String password = JsonUtil.getParameter(pppoeJson, "password");
        // The Password field carries the encryptONT output, keyed from the stored LOCAL_USER_PWD.
        // The plain password is never put into the command.
        String encryptPwd = SecurityUtils.encryptONT(password, SecurityUtils.getONTEncryptKey(
                BaseSharedPreferences.getString("LOCAL_USER_PWD")));
        String wanName = JsonUtil.getParameter(pppoeJson, "wanName");
        String account = JsonUtil.getParameter(pppoeJson, "account");
        String dialMode = JsonUtil.getParameter(pppoeJson, "dialMode");
        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(successFunction);
        callbackParam.setOnFail(errorFunction);
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
        OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler, callbackParam);
        JSONObject pm = new JSONObject();
        try {
            pm.put("CmdType", "SET_PPPOE_ACCOUNT");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            pm.put("WANName", wanName);
            pm.put("Account", account);
            pm.put("Password", encryptPwd);
            pm.put("DialMode", dialMode);
            // IdleTime goes out as a JSON number, and the other fields go out as strings.
            pm.put("IdleTime", idleTime);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        engine.simpleControlONT(pm.toString(), RestUtil.Params.SETPPPOEACCOUNT);
    }

    @Override
    @JavascriptInterface
    public void getPPPoEDialStatus(String wanName, String frameName, String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(wanName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(successFunction);
        callbackParam.setOnFail(errorFunction);
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
        OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler, callbackParam);

        JSONObject pm = new JSONObject();
        try {
            pm.put("CmdType", "PPPOE_DIAG_REQ_BY_WAN");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            pm.put("WANName", wanName);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        engine.simpleControlONT(pm.toString(), RestUtil.Params.PPPOEDIAGREQBYWAN);
    }

    @Override
    @JavascriptInterface
    public void startPPPoEDial(String wanName, String frameName, String successFunction, String errorFunction) {
        operatePPPoEDial("Start", wanName, frameName, successFunction, errorFunction);
    }

    @Override
    @JavascriptInterface
    public void stopPPPoEDial(String wanName, String frameName, String successFunction, String errorFunction) {
        operatePPPoEDial("Stop", wanName, frameName, successFunction, errorFunction);
    }

    /**
     * Start and Stop share the SET_PPPOE_ACTION command and differ only in Action.
     */
    private void operatePPPoEDial(String action, String wanName, String frameName,
                                  String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(wanName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(successFunction);
        callbackParam.setOnFail(errorFunction);
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
        OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler, callbackParam);
        JSONObject pm = new JSONObject();
        try {
            pm.put("CmdType", "SET_PPPOE_ACTION");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            pm.put("WANName", wanName);
            pm.put("Action", action);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        engine.simpleControlONT(pm.toString(), RestUtil.Params.SETPPPOEACTION);
    }

    /**
     * Wraps an inner command: the header from jsonHeadGet plus the Base64 of the command's JSON
     * text under "Parameter". It returns null when the put fails, and every caller turns null into
     * errorFunction.
     */
    private JSONObject setBasicParams(JSONObject obj) {
        JSONObject jsonObj = jsonHeadGet();
        try {
            jsonObj.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            jsonObj = null;
        }
        return jsonObj;
    }

    @Override
    @JavascriptInterface
    public void getLanDeviceSpeedupState(String lanDeviceMac, String frameName, String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(lanDeviceMac)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("MAC", lanDeviceMac);
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "GET_ATTACH_SPEEDUP");
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", jsonObj,
                null, new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The error code is read before the branch so it can be reported when
                            // return_Parameter is empty.
                            String errorCode = RestUtil.getErrorCode(response);
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            // A non-empty return_Parameter is the Base64 of a JSON reply, and its
                            // Status must be "0" for success.
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                String status = new JSONObject(strResponse).getString("Status");
                                if (!"0".equals(status)) {
                                    handleSimpleFailedCallback(errorFunction, frameName);
                                } else {
                                    JSONObject result = new JSONObject();
                                    result.put("speedupState", JsonUtil.getParameter(new JSONObject(strResponse), "Speedup"));
                                    callBack(successFunction, frameName, result.toString());
                                }
                            } else {
                                handleServerFailedCallback(errorFunction, frameName, errorCode);
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                            handleSimpleFailedCallback(errorFunction, frameName);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "", error);
                        handleSimpleFailedCallback(errorFunction, frameName);
                    }
                });
    }

    @Override
    @JavascriptInterface
    public void setLanDeviceSpeedupState(String lanDeviceMac, String speedupStateInfoString, String frameName,
                                         String successFunction, String errorFunction) {
        // Both the MAC and the state text are required, and either one empty fails without
        // sending.
        if (StringUtils.isEmpty(lanDeviceMac) || StringUtils.isEmpty(speedupStateInfoString)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("MAC", lanDeviceMac);
            // Any text containing "OFF" sends OFF, and anything else sends ON. contains is
            // case-sensitive, so "off" sends ON.
            obj.put("Speedup", speedupStateInfoString.contains("OFF") ? "OFF" : "ON");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "SET_ATTACH_SPEEDUP");
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                handleSimpleCorrectCallback(successFunction, frameName);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getDeviceTraffic(String lanDeviceMacString, String frameName, String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(lanDeviceMacString)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "GET_STA_TRAFFIC");
            // lanDeviceMacString must be JSON array text such as ["m1","m2"]. Anything else throws
            // JSONException and goes to errorFunction.
            JSONArray arr = new JSONArray(lanDeviceMacString);
            obj.put("MAC", arr);
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                JSONArray result = new JSONArray();
                // TrafficList holds entries separated by "/", and each entry is split on ":" into
                // at least three fields: key, sent and received. For "A:10:20/B:5:7" the page gets
                // [{"A":{"sendKBytes":"10","recvKBytes":"20"}},{"B":{"sendKBytes":"5","recvKBytes":"7"}}].
                // Fields after the third are dropped.
                String[] trafficArray = JsonUtil.getParameter(jso, "TrafficList").split("/");
                try {
                    for (String s : trafficArray) {
                        String[] data = s.split(":");
                        // One short entry fails the whole call, and nothing goes to
                        // successFunction. An empty TrafficList splits into a single empty entry,
                        // so it also takes this path instead of yielding [].
                        if (data.length < 3) {
                            handleSimpleFailedCallback(errorFunction, frameName);
                            return;
                        }
                        JSONObject traffic = new JSONObject();
                        traffic.put("sendKBytes", data[1]);
                        traffic.put("recvKBytes", data[2]);
                        JSONObject obj = new JSONObject();
                        obj.put(data[0], traffic);
                        result.put(obj);
                    }
                    callBack(successFunction, frameName, result.toString());
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getLanDeviceName(String lanDeviceMacArray, String frameName, String successFunction,
                                 String errorFunction) {
        if (StringUtils.isEmpty(lanDeviceMacArray)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "GET_ATTCH_NAME");
            // lanDeviceMacArray must be JSON array text, as in getDeviceTraffic. Other text goes
            // to errorFunction.
            JSONArray arr = new JSONArray(lanDeviceMacArray);
            obj.put("MAC", arr);
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                // NameList is handed to the page unchanged.
                JSONArray dataArray = JsonUtil.getArrayParameter(jso, "NameList");
                callBack(successFunction, frameName, dataArray.toString());
            }
        });
    }

    @Override
    @JavascriptInterface
    public void renameLanDevice(String lanDeviceMac, String deviceName,
                                String frameName, String successFunction, String errorFunction) {
        // Both a device name and a MAC are required, and otherwise the else branch fails at once.
        if (!StringUtils.isEmpty(deviceName) && !StringUtils.isEmpty(lanDeviceMac)) {
            JSONObject obj = new JSONObject();
            JSONObject jsonObj;
            try {
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                obj.put("CmdType", "SET_ATTCH_NAME");
                obj.put("MAC", lanDeviceMac);
                obj.put("Name", deviceName);
                jsonObj = setBasicParams(obj);
                if (jsonObj == null) {
                    handleSimpleFailedCallback(errorFunction, frameName);
                    return;
                }
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
            getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
                @Override
                public void callback(JSONObject jso) {
                    handleSimpleCorrectCallback(successFunction, frameName);
                }
            });
        } else {
            handleSimpleFailedCallback(errorFunction, frameName);
        }
    }

    @Override
    @JavascriptInterface
    public void setAttachParentControl(String parentControl, String frameName, String successFunction, String errorFunction) {
        JSONObject data;
        try {
            data = new JSONObject(parentControl);
        } catch (JSONException e) {
            handleSimpleFailedCallback(errorFunction, frameName);
            Logger.error(TAG, "", e);
            return;
        }
        String templateName = JsonUtil.getParameter(data, "templateName");
        // templateName is required, but lanDeviceMac is forwarded without a check.
        if (StringUtils.isEmpty(templateName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            Logger.error(TAG, "templateName exception");
            return;
        }
        overWriteParentControl(JsonUtil.getParameter(data, "lanDeviceMac"),
                templateName, frameName, successFunction, errorFunction);
    }

    @Override
    @JavascriptInterface
    public void deleteAttachParentControl(String parentControl, String frameName, String successFunction, String errorFunction) {
        JSONObject data;
        try {
            data = new JSONObject(parentControl);
        } catch (JSONException e) {
            handleSimpleFailedCallback(errorFunction, frameName);
            Logger.error(TAG, "", e);
            return;
        }
        String templateName = JsonUtil.getParameter(data, "templateName");
        // Deleting uses the reverse rule: only an empty templateName proceeds. The same
        // SET_ATTCH_PARENTAL_CTRL command then carries an empty TemplateName.
        if (!StringUtils.isEmpty(templateName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            Logger.error(TAG, "templateName exception");
            return;
        }
        overWriteParentControl(JsonUtil.getParameter(data, "lanDeviceMac"),
                templateName, frameName, successFunction, errorFunction);
    }

    private void overWriteParentControl(String Mac, String templateName, String frameName,
                                        String successFunction, String errorFunction) {
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "SET_ATTCH_PARENTAL_CTRL");
            obj.put("MAC", Mac);
            obj.put("TemplateName", templateName);
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                handleSimpleCorrectCallback(successFunction, frameName);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getAttachParentControlList(String frameName, String successFunction, String errorFunction) {
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "GET_ATTCH_PARENTAL_CTRL");
            // The list query sends an empty MAC array.
            obj.put("MAC", new JSONArray());
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject json) {
                JSONArray list = JsonUtil.getArrayParameter(json, "TemplateNameList");
                JSONArray result = new JSONArray();
                try {
                    // A JSONException stops the loop, but the entries converted so far still go to
                    // successFunction.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject temp = list.getJSONObject(i);
                        JSONObject item = new JSONObject();
                        item.put("lanDeviceMac", JsonUtil.getParameter(temp, "MAC"));
                        item.put("templateName", JsonUtil.getParameter(temp, "TemplateName"));
                        result.put(item);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                callBack(successFunction, frameName, result.toString());
            }
        });
    }
    
    @Override
    @JavascriptInterface
    public void setAttachParentControlTemplate(String parentControlTemplate, final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObjparameter = null;
        try {
            JSONObject obj = new JSONObject(parentControlTemplate);
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("Name", JsonUtil.getParameter(obj, "templateName"));
            jsonObj.put("UrlFilterList", JsonUtil.getArrayParameter(obj, "urlFilterList"));
            jsonObj.put("UrlFilterEnable", JsonUtil.getParameter(obj, "urlFilterEnable"));
            // Only the exact text "WHITE_LIST" is sent as "1"; every other value, including an
            // absent one, is sent as "0". This matches the reverse mapping in
            // getAttachParentControlTemplate.
            jsonObj.put("UrlFilterPolicy", JsonUtil.getParameter(obj, "urlFilterPolicy").equals("WHITE_LIST") ? "1" : "0");
            JSONArray array = JsonUtil.getArrayParameter(obj, "controlSegmentList");
            JSONArray save = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONArray dayofweek = item.getJSONArray("dayOfWeeks");
                StringBuffer buf = new StringBuffer();
                for (int j = 0; j < dayofweek.length(); j++) {
                    switch (dayofweek.getString(j)) {
                        // DAY_OF_WEEK_0 is sent as 7, and DAY_OF_WEEK_1 to DAY_OF_WEEK_6 keep
                        // their own digit. Unknown tokens are dropped, while order and duplicates
                        // are kept. For example, ["DAY_OF_WEEK_0","DAY_OF_WEEK_1","DAY_OF_WEEK_5"]
                        // becomes "7,1,5".
                        case "DAY_OF_WEEK_0":
                            buf.append(7).append(',');
                            break;
                        case "DAY_OF_WEEK_1":
                            buf.append(1).append(',');
                            break;
                        case "DAY_OF_WEEK_2":
                            buf.append(2).append(',');
                            break;
                        case "DAY_OF_WEEK_3":
                            buf.append(3).append(',');
                            break;
                        case "DAY_OF_WEEK_4":
                            buf.append(4).append(',');
                            break;
                        case "DAY_OF_WEEK_5":
                            buf.append(5).append(',');
                            break;
                        case "DAY_OF_WEEK_6":
                            buf.append(6).append(',');
                            break;
                        default:
                            break;
                    }
                }
                // Removes the trailing comma left by the loop. If no token was recognised the
                // buffer is empty and RepeatDay is sent as "".
                if (buf.length() != 0 && ',' == buf.charAt(buf.length() - 1)) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                JSONObject newItem = new JSONObject();
                newItem.put("RepeatDay", buf.toString());
                newItem.put("StartTime", item.getString("startTime"));
                newItem.put("EndTime", item.getString("endTime"));
                save.put(newItem);
            }
            jsonObj.put("Duration", save);
            // Every request carries a fresh sequence id together with the CmdType that selects the
            // ONT operation.
            jsonObj.put("SequenceId",SecurityUtils.getSequenceId());
            jsonObj.put("CmdType", "SET_PARENTAL_CTRL_TEMPLATE");
            jsonObjparameter = setBasicParams(jsonObj);
            // setBasicParams returning null means the request cannot be built, so the error
            // callback is called and nothing is sent.
            if (jsonObjparameter == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", jsonObjparameter, null, new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String errorCode = RestUtil.getErrorCode(response);// 错误码
                    String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                    // A non-empty return_Parameter is Base64 JSON whose Status "0" means success.
                    // An empty one is reported with the server error code read above.
                    if (!strResponse.isEmpty()) {
                        strResponse = SecurityUtils.decodeBase64(strResponse);
                        JSONObject jso = new JSONObject(strResponse);
                        String status = jso.getString("Status");
                        if (!"0".equals(status)) {
                            handleSimpleFailedCallback(errorFunction, frameName);
                        } else {
                            handleSimpleCorrectCallback(successFunction, frameName);
                        }
                    } else {
                        handleServerFailedCallback(errorFunction, frameName, errorCode);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }

            }

            @Override
            public void onErrorResponse(Exception error) {
                handleSimpleFailedCallback(errorFunction, frameName);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void deleteAttachParentControlTemplate(String templateName, final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObj;
        JSONObject obj = new JSONObject();
        try {
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "DEL_PARENTAL_CTRL_TEMPLATE");
            obj.put("Name", templateName);
            jsonObj = setBasicParams(obj);
            // Same rule as the other template calls: a null from setBasicParams reports failure
            // before any request is made.
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        // The success callback runs only after the decoded reply has Status "0"; the delete reply
        // carries no data to return.
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject json) {
                handleSimpleCorrectCallback(successFunction, frameName);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getAttachParentControlTemplate(String templateName, final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObj;

        {
            JSONObject obj = new JSONObject();
            try {
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                obj.put("CmdType", "GET_PARENTAL_CTRL_TEMPLATE");
                obj.put("Name", templateName);
                jsonObj = setBasicParams(obj);
                if (jsonObj == null) {
                    handleSimpleFailedCallback(errorFunction, frameName);
                    return;
                }
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("templateName", JsonUtil.getParameter(jso, "Name"));
                    result.put("urlFilterEnable", JsonUtil.getParameter(jso, "UrlFilterEnable"));
                    result.put("urlFilterList", JsonUtil.getParameter(jso, "UrlFilterList"));
                    // Only "0" reads back as BLACK_LIST; any other value, including an empty one,
                    // becomes WHITE_LIST.
                    result.put("urlFilterPolicy", JsonUtil.getParameter(jso, "UrlFilterPolicy").equals("0") ? "BLACK_LIST" : "WHITE_LIST");
                    JSONArray Duration = JsonUtil.getArrayParameter(jso, "Duration");
                    JSONObject temp;
                    String[] dayofweek;
                    JSONArray controlSegmentList = new JSONArray();
                    for (int i = 0; i < Duration.length(); i++) {
                        temp = Duration.getJSONObject(i);
                        JSONObject item = new JSONObject();
                        item.put("startTime", JsonUtil.getParameter(temp, "StartTime"));
                        item.put("endTime", JsonUtil.getParameter(temp, "EndTime"));
                        // Reverses the mapping used when the template is saved. "7,1,5" gives
                        // DAY_OF_WEEK_0, DAY_OF_WEEK_1, DAY_OF_WEEK_5. An empty RepeatDay splits
                        // to a single "" that matches no case, so the segment gets an empty
                        // dayOfWeeks array; digits outside 1 to 7 are skipped.
                        dayofweek = JsonUtil.getParameter(temp, "RepeatDay").split(",");
                        JSONArray dayofWeeks = new JSONArray();
                        for (String day :
                                dayofweek) {
                            switch (day) {
                                case "7":
                                    dayofWeeks.put("DAY_OF_WEEK_0");
                                    break;
                                case "1":
                                    dayofWeeks.put("DAY_OF_WEEK_1");
                                    break;
                                case "2":
                                    dayofWeeks.put("DAY_OF_WEEK_2");
                                    break;
                                case "3":
                                    dayofWeeks.put("DAY_OF_WEEK_3");
                                    break;
                                case "4":
                                    dayofWeeks.put("DAY_OF_WEEK_4");
                                    break;
                                case "5":
                                    dayofWeeks.put("DAY_OF_WEEK_5");
                                    break;
                                case "6":
                                    dayofWeeks.put("DAY_OF_WEEK_6");
                                    break;
                            }
                        }
                        item.put("dayOfWeeks", dayofWeeks);
                        controlSegmentList.put(item);
                    }

                    result.put("controlSegmentList", controlSegmentList);
                    // The page receives JSON text with templateName, urlFilterEnable,
                    // urlFilterList, urlFilterPolicy and controlSegmentList, which are the same
                    // keys setAttachParentControlTemplate reads.
                    callBack(successFunction, frameName, result.toString());
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getAttachParentControlTemplateList(final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObj;

        {
            JSONObject obj = new JSONObject();
            try {
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                obj.put("CmdType", "GET_PARENTAL_CTRL_TEMPLATES_LIST");
                jsonObj = setBasicParams(obj);
                if (jsonObj == null) {
                    handleSimpleFailedCallback(errorFunction, frameName);
                    return;
                }
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                // Name is read as an array, and its JSON text is passed to the page unchanged.
                callBack(successFunction, frameName, JsonUtil.getArrayParameter(jso, "Name").toString());
            }
        });
    }

    @JavascriptInterface
    public void getSceneList(final String frameName, final String onSuccess, final String onError) {
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(
                context,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {

                        try {
                            // A non-"0" transport result is passed to onError as {"errCode":
                            // result}. A Status other than "0", or a JSON error, falls through to
                            // the generic error callback at the end.
                            if (!"0".equals(response.getResult())) {
                                JSONObject errReturnObj = new JSONObject();
                                errReturnObj.put("errCode", response.getResult());
                                callBack(onError, frameName, errReturnObj.toString());
                                return;
                            }
                            JSONObject returnObj = response.getData();

                            String status = JsonUtil.getParameter(returnObj, "Status");
                            if ("0".equals(status)) {
                                JSONArray returnSceneArray = new JSONArray();
                                JSONObject returnSceneObj;
                                JSONObject sceneJson;
                                JSONObject sceneConditionType;
                                // getJSONArray throws when sceneList is absent. The exception is
                                // caught below and ends in the generic error callback, unlike
                                // getLatestSceneExecutionRecord, which reads the list through
                                // getArrayParameter.
                                JSONArray sceneArray = returnObj.getJSONArray("sceneList");
                                Logger.debug("sceneArray ", sceneArray.toString());
                                if (sceneArray != null && sceneArray.length() > 0) {
                                    for (int i = 0; i < sceneArray.length(); i++) {
                                        returnSceneObj = new JSONObject();
                                        sceneJson = sceneArray.getJSONObject(i);
                                        // Scene names here are hex-decoded. In
                                        // getLatestSceneExecutionRecord the name is passed through
                                        // as is and only each action's description is decoded.
                                        returnSceneObj.put("name", Util.hexDecode(JsonUtil.getParameter(sceneJson, "name")));
                                        returnSceneObj.put("type", JsonUtil.getParameter(sceneJson, "type"));
                                        returnSceneObj.put("id", JsonUtil.getParameter(sceneJson, "id"));
                                        // Becomes a boolean that is true only for the exact string
                                        // "true".
                                        returnSceneObj.put("enable", "true".equals(JsonUtil.getParameter(sceneJson, "enable")));
                                        sceneConditionType = new JSONObject();

                                        JSONArray eventArray = JsonUtil.getArrayParameter(sceneJson, "eventList");
                                        // A scene with an empty eventList is left out of the
                                        // result entirely. Otherwise its condition type comes only
                                        // from the first event's deviceList: empty gives "MANUL",
                                        // a first entry of "TIMER" gives "CRON", and anything else
                                        // gives "TRIGGER".
                                        if (eventArray.length() != 0) {
                                            JSONArray deviceArray = eventArray.getJSONObject(0).getJSONArray("deviceList");
                                            if (deviceArray.length() == 0) {
                                                sceneConditionType.put("type", "MANUL");
                                            } else if ("TIMER".equals(deviceArray.getString(0))) {
                                                sceneConditionType.put("type", "CRON");
                                            } else {
                                                sceneConditionType.put("type", "TRIGGER");
                                            }

                                            returnSceneObj.put("sceneCondition", sceneConditionType);
                                            returnSceneObj.put("sceneActionList", JsonUtil.getArrayParameter(sceneJson, "actionList"));
                                            returnSceneArray.put(returnSceneObj);
                                        }
                                    }
                                }
                                callBack(onSuccess, frameName, returnSceneArray.toString());
                                return;
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "querySmartScence getSceneList errJson", e);
                        }
                        handleSimpleErrorCallback(onError, frameName);
                    }
                });
        serviceAdapter.getSceneList();
    }

    @JavascriptInterface
    public void getLatestSceneExecutionRecord(final String frameName, final String onSuccess, final String onError) {
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(
                context,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {

                        try {
                            if (!"0".equals(response.getResult())) {
                                JSONObject errReturnObj = new JSONObject();
                                errReturnObj.put("errCode", response.getResult());
                                callBack(onError, frameName, errReturnObj.toString());
                                return;
                            }
                            JSONObject returnObj = response.getData();

                            String status = JsonUtil.getParameter(returnObj, "Status");
                            Logger.debug("returnObj ", returnObj.toString());
                            if ("0".equals(status)) {
                                JSONArray returnSceneExeRecordArray = new JSONArray();
                                JSONObject returnSceneObj;
                                JSONObject sceneJson;
                                JSONArray sceneExeRecordArray = JsonUtil.getArrayParameter(returnObj, "sceneList");
                                Logger.debug("sceneArray ", sceneExeRecordArray.toString());
                                if (sceneExeRecordArray != null && sceneExeRecordArray.length() > 0) {
                                    for (int i = 0; i < sceneExeRecordArray.length(); i++) {
                                        returnSceneObj = new JSONObject();
                                        sceneJson = sceneExeRecordArray.getJSONObject(i);
                                        returnSceneObj.put("name", JsonUtil.getParameter(sceneJson, "name"));
                                        returnSceneObj.put("type", JsonUtil.getParameter(sceneJson, "type"));
                                        returnSceneObj.put("id", JsonUtil.getParameter(sceneJson, "id"));
                                        returnSceneObj.put("time", JsonUtil.getParameter(sceneJson, "time"));
                                        returnSceneObj.put("timeDifference", JsonUtil.getParameter(sceneJson, "timeDifference"));

                                        JSONArray actionArray = JsonUtil.getArrayParameter(sceneJson, "actionList");
                                        // org.json keeps the array instance itself, so the
                                        // deviceSn and actionName keys added in the loop below
                                        // still reach the output.
                                        returnSceneObj.put("sceneActionList", actionArray);
                                        for (int j = 0; j < actionArray.length(); j++) {
                                            JSONObject actionObj = actionArray.getJSONObject(j);
                                            actionObj.put("deviceSn", JsonUtil.getParameter(actionObj, "device"));
                                            actionObj.put("actionName", Util.hexDecode(JsonUtil.getParameter(actionObj, "description")));
                                        }
                                        returnSceneExeRecordArray.put(returnSceneObj);
                                    }
                                }
                                callBack(onSuccess, frameName, returnSceneExeRecordArray.toString());
                                return;
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "querySmartScence getSceneList errJson", e);
                        }
                        handleSimpleErrorCallback(onError, frameName);
                    }
                });

        serviceAdapter.getLatestSceneExecutionRecord();
    }

    @JavascriptInterface
    public void executeScene(String sceneParams, final String frameName, final String onSuccess, final String onError) {

        // Stays "" when sceneParams is not valid JSON, and executeScene below is still called with
        // that value.
        String sceneId = "";
        try {
            sceneId = JsonUtil.getParameter(new JSONObject(sceneParams), "id");
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(
                context,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {

                        Logger.error(TAG, "executeScene=" + response.toString());
                        // Three outcomes: result "0" with Status "0" gives {"isSuccess":true};
                        // result "0" with no data or another Status gives the generic error; any
                        // other result is passed to the error callback with its code.
                        if ("0".equals(response.getResult())) {
                            if (response.getData() == null) {
                                handleSimpleErrorCallback(onError, frameName);
                                return;
                            }
                            String status = JsonUtil.getParameter(response.getData(), "Status");
                            if ("0".equals(status)) {
                                JSONObject cbResult = new JSONObject();
                                try {
                                    cbResult.put("isSuccess", true);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "", e);
                                }
                                callBack(onSuccess, frameName, cbResult.toString());
                                return;
                            }

                            handleSimpleErrorCallback(onError, frameName);
                            return;
                        }

                        handleSimpleErrorCallback(onError, frameName, response.getResult());
                    }
                });

        serviceAdapter.executeScene(sceneId);
    }

    /**
     * Differs from getTransminssionOnt in several ways. It passes the context as a SoftReference.
     * It treats an empty reply as failure. It requires errorCode "0" before reading
     * return_Parameter. A payload that fails to parse leaves an empty object, so the Status check
     * fails. A null statusOkCallback falls back to the plain success callback.
     */
    private void getTransmissionOntInfo(final String frameName, final String successFunction, final String errorFunction, JSONObject jsonObject, final StatusOkCallback statusOkCallback) {
        HttpProxy.getInstance().get(new SoftReference<Context>(context), TAG, "rest/TransmissionOnt?", jsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response.length() == 0) {
                    handleSimpleFailedCallback(errorFunction, frameName);
                } else {
                    String errorCode = RestUtil.getErrorCode(response);// 错误码
                    if ("0".equals(errorCode)) {
                        String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                        if (StringUtils.isEmpty(strResponse)) {
                            handleSimpleFailedCallback(errorFunction, frameName);
                        } else {
                            strResponse = SecurityUtils.decodeBase64(strResponse);
                            JSONObject json = new JSONObject();
                            try {
                                json = new JSONObject(strResponse);
                            } catch (JSONException e) {
                                Logger.error(TAG, "JSONException");
                            }

                            String status = JsonUtil.getParameter(json, "Status");
                            if ("0".equals(status)) {
                                if (statusOkCallback != null) {
                                    statusOkCallback.callback(json);
                                } else {
                                    handleSimpleCorrectCallback(successFunction, frameName);
                                }
                            } else {
                                handleSimpleFailedCallback(errorFunction, frameName);
                            }
                        }
                    } else {
                        handleServerFailedCallback(errorFunction, frameName, errorCode);
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception exception) {
                handleSimpleFailedCallback(errorFunction, frameName);
            }
        });

    }

    /**
     * Unlike getTransmissionOntInfo, this method never checks errorCode while return_Parameter is
     * present; the decoded Status alone decides the outcome. The error code is used only when the
     * payload is empty. statusOkCallback is called without a null check, so callers must pass one.
     */
    private void getTransminssionOnt(final String frameName, final String successFunction, final String errorFunction, JSONObject jsonObject, final StatusOkCallback statusOkCallback) {
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", jsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String errorCode = RestUtil.getErrorCode(response);// 错误码
                    String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                    if (!strResponse.isEmpty()) {
                        strResponse = SecurityUtils.decodeBase64(strResponse);
                        JSONObject jso = new JSONObject(strResponse);
                        String status = jso.getString("Status");
                        if (!"0".equals(status)) {
                            handleSimpleFailedCallback(errorFunction, frameName);
                        } else {
                            statusOkCallback.callback(jso);
                        }
                    } else {
                        handleServerFailedCallback(errorFunction, frameName, errorCode);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }

            }

            @Override
            public void onErrorResponse(Exception error) {
                handleSimpleFailedCallback(errorFunction, frameName);
            }
        });

    }
}
