package com.huawei.netopen.common.entity;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.socket.SocketClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.Action;
import com.huawei.netopen.common.plugin.model.Alarm;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.xml.ResourceParser;
import com.huawei.netopen.common.utils.HwCountDownTimer;
import com.huawei.netopen.common.utils.JsonUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
    
    private final String TAG = AppJSBridge.class.getName();
    private HwCountDownTimer countDownTimer;
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;
    private WebView webview;
    private String fromJsonStr;
    private SocketClient socketClient = new SocketClient();
    private Map<String, Object> putObjInfoMap = new HashMap<>();
    private String successFunction;
    private List<DeviceInfo> netDeviceList = null;
    private JSONArray smartDevicesArray = null;
    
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
    
}
