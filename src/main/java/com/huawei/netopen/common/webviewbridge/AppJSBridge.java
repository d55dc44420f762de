/*
 * Exposes gateway, smart-device, WiFi, socket and cloud-storage operations to scripts running in a
 * WebView, and reports each result back into that page. Most exposed methods take a JSON argument
 * string plus a frame name and callback function names. They validate the input, call the
 * controller service, AppJsBridgeService, the socket client, the storage driver or the host view
 * interface, and turn the answer into JSON. That JSON reaches the page through callBack, which
 * builds an escaped javascript: URL and loads it on the WebView's UI thread. deviceId picks the
 * gateway for every SDK call. getNetworkInfo combines two asynchronous device lists through the
 * deviceList and smartDeviceArray fields, and the storage methods first read an application
 * segment out of the page URL.
 */
package com.huawei.netopen.common.webviewbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.cache.SmartHomeCacheManager;
import com.huawei.netopen.common.entity.ScannerResult;
import com.huawei.netopen.common.entity.SocketBean;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.ErrorCode;
import com.huawei.netopen.common.util.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.NetworkUtils;
import com.huawei.netopen.common.util.QueryDeviceInfoUtil;
import com.huawei.netopen.common.util.SafeText;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.util.WifiUtil;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.HwNetopenMobileSDK;
import com.huawei.netopen.mobile.sdk.network.socket.SocketClient;
import com.huawei.netopen.mobile.sdk.plugin.PluginManager;
import com.huawei.netopen.mobile.sdk.plugin.model.Action;
import com.huawei.netopen.mobile.sdk.plugin.model.Alarm;
import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Product;
import com.huawei.netopen.mobile.sdk.plugin.model.xml.ResourceParser;
import com.huawei.netopen.mobile.sdk.service.controller.IControllerService;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.AddLanDeviceToBlackListResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.ApChannelInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.ApTrafficInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.AttachParentControl;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.AttachParentControlTemplate;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.ControlSegment;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.CpuInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DeleteAttachParentControlResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DeleteAttachParentControlTemplateResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DeleteLanDeviceFromBlackListResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DialMode;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DisableWifiResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.EnableWifiResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.EncryptMode;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GatewayTimeDurationInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GatewayTraffic;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GuestWifiInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDevice;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceBandWidth;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceCount;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceName;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceTraffic;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LedInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LedStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LocalNetworkInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LoginGatewayParam;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LoginGatewayResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.MemoryInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.Mode;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PPPoEAccount;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PPPoEDialStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PonInformation;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PowerLevel;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RadioType;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RadioTypeStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RenameLanDeviceResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RenameResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetApChannelAutoResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetApChannelResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetAttachParentControlResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetAttachParentControlTemplateResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetGuestWifiInfoResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetLanDeviceBandWidthLimitResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetLanDeviceSpeedupStateResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetLedStatusResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetPPPoEAccountResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetWifiInfoResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetWifiTimerResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetWifiTransmitPowerLevelResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SpeedupState;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SpeedupStateInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.StartPPPoEDialResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.StopPPPoEDialResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SystemInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.TrafficInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.UpLinkMode;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.UrlFilterPolicy;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WanBasicInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WanDetailInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiDevice;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiTimer;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiTransmitPowerLevel;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SmartHomeDevice;
import com.huawei.netopen.mobile.sdk.service.storage.IStorageDriverService;
import com.huawei.netopen.mobile.sdk.service.storage.StorageConfigUtil;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectListing;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectStorage;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageObject;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageReqListResult;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageReqResult;
import com.huawei.netopen.mobile.sdk.view.HwWebView;
import com.huawei.netopen.smarthome.videoview.VideoDisplay;
import com.huawei.netopen.smarthome.videoview.VideoDisplayCallback;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJSBridge {

    /**
     * The fully qualified class name is used as the tag for every log call in this class,
     * including calls made from inner callbacks.
     */
    final String logTag = AppJSBridge.class.getName();

    /**
     * Needed for network-state and WiFi queries, for the download directory used by the storage
     * methods, for dp-to-pixel conversion, and for building the extra web views opened by openURL.
     */
    private Context context;

    /**
     * Target of every result script and parent of any video view. It also supplies the page URL
     * that resolveSmartHomeId parses. The deprecated constructors leave it null, and the
     * three-argument callBack then silently drops results.
     */
    private WebView webView;

    /**
     * One socket client per bridge instance. Ids returned for connections opened by socketConnect
     * are only meaningful to socketDisconnect and socketSend on this same instance.
     */
    private SocketClient socketClient = new SocketClient();

    /**
     * Gateway identifier passed as the first argument to nearly every controller and
     * AppJsBridgeService call. The main constructor turns a null or empty value into "" so those
     * calls never receive null.
     */
    private String deviceId;

    /**
     * Attached network devices from the latest getNetworkInfo query. countDevices removes entries
     * from it while de-duplicating, so the list is consumed by counting.
     */
    List<DeviceInfo> deviceList = null;

    /**
     * Smart-home device list from the latest getNetworkInfo query. Together with deviceList it
     * gates countDevices, which reports only when both are non-null.
     */
    JSONArray smartDeviceArray = null;

    /**
     * VideoDisplay
     */
    private VideoDisplay videoDisplay = null;

    /**
     * Host screen that opens views and activities, controls the title bar and runs the scanner.
     * Several methods check it for null and answer with error code -5 when it is missing.
     */
    private AppViewInterface viewInterface;

    @Deprecated
    protected AppJSBridge() {
    }

    /**
     * Normal constructor. The WebView given here is both the page that calls in and the page that
     * receives results.
     */
    public AppJSBridge(Context context, WebView webView, String deviceId, AppViewInterface viewInterface) {
        this.context = context;
        this.webView = webView;
        this.deviceId = deviceId;
        // StringUtils.isEmpty covers null as well, so deviceId ends up as either the caller's
        // non-empty id or "".
        if (StringUtils.isEmpty(deviceId)) {
            this.deviceId = "";
        }
        this.viewInterface = viewInterface;
    }

    @Deprecated
    protected AppJSBridge(Context context, Object handler, Object config, Object wView) {
        this.context = context;
        Logger.debug(logTag, "handler.getClass().getName() = " + handler.getClass().getName());
        Logger.debug(logTag, "config.getClass().getName() = " + config.getClass().getName());
        Logger.debug(logTag, "wView.getClass().getName() = " + wView.getClass().getName());
    }

    @JavascriptInterface
    public void getResource(String jsonStr, String indexFrame, String onSuccess) {
        if (StringUtils.isEmpty(jsonStr) || viewInterface == null) {
            handleExceptionCallback(onSuccess, indexFrame, new ActionException("-5"));
            return;
        }
        jsonStr = jsonStr.replaceFirst("file://", "");
        jsonStr = Util.getResourcePath(jsonStr);
        ResourceParser resourceParser = new ResourceParser(jsonStr);
        // The language code comes from the SDK's cached locale, not the device locale. The parser
        // then selects entries for that language.
        String language = MobileSDKInitalCache.getInstance().getLocale().getLanguage();
        Map<String, String> resourceMap = resourceParser.getResourceMap(language);
        // Each map entry becomes one string property of the object sent to the page.
        JSONObject jsonObject = new JSONObject(resourceMap);
        callBack(onSuccess, indexFrame, jsonObject.toString());
    }

    @JavascriptInterface
    public void getWidgetList(String onSuccess) {
        List<CardWidgest> widgets = PluginManager.getInstance().getWidgetList();
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (CardWidgest item : widgets) {
            // A widget with a null path is skipped entirely, so the array may hold fewer entries
            // than the plugin manager returned.
            if (item.getWidgestPath() != null) {
                JSONObject obj = new JSONObject();
                try {
                    Logger.error("getWidgetList", item.getWidgestPath());
                    // The regex "\\\\" matches one backslash. A path such as
                    // "plugins\w\index.html" is sent as "plugins/w/index.html", so pages always
                    // see forward slashes.
                    obj.put("path", item.getWidgestPath().replaceAll("\\\\", "/"));
                    obj.put("name", item.getName());
                    // title is optional: when the widget has none, the key is absent rather than
                    // set to null.
                    if (item.getTitle() != null) {
                        obj.put("title", item.getTitle());
                    }
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    Logger.error(logTag, "JSONException", e);
                }
            }
        }

        try {
            // Scripts must read the array from the exact key "wedgistArray". "more" is a fixed
            // label sent alongside it.
            jsonObj.put("wedgistArray", jsonArray);
            jsonObj.put("more", "View more");
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
        }
        callBack(onSuccess, "", jsonObj.toString());
    }

    @JavascriptInterface
    public void getDeviceList(String iframeName, String onSuccess, String onFail) {
        getONTSmartDeviceList(AppJsBridgeService.GET_SMARTDEVICE_LIST, null, iframeName, onSuccess, onFail);
    }

    @JavascriptInterface
    public void getDeviceList(String sn, String iframeName, String onSuccess, String onFail) {
        getONTSmartDeviceList(AppJsBridgeService.GET_SMARTDEVICE_BY_SN, sn, iframeName, onSuccess, onFail);
    }

    @JavascriptInterface
    public void getSmartDeviceBySnList(String type, String iframeName, String onSuccess, String onFail) {
        getONTSmartDeviceList(AppJsBridgeService.GET_SMARTDEVICE_BY_SN_LIST, type, iframeName, onSuccess, onFail);
    }

    @JavascriptInterface
    public void getSmartDeviceByClass(String type, String iframeName, String onSuccess, String onFail) {
        getONTSmartDeviceList(AppJsBridgeService.GET_SMARTDEVICE_BY_CLASS, type, iframeName, onSuccess, onFail);
    }

    @JavascriptInterface
    public void getSmartDeviceByClasses(String types, String iframeName, String onSuccess, String onFail) {
        getONTSmartDeviceList(AppJsBridgeService.GET_SMARTDEVICE_BY_CLASSES, types, iframeName, onSuccess, onFail);
    }

    @JavascriptInterface
    public void smartDeviceDoAction(String deviceSn, String networkType, String iframeName, final String onSuccess) {
        final String indexFrame = iframeName;
        final String actionCallBack = onSuccess;
        Callback<JSONObject> callback = new Callback<JSONObject>() {

            @Override
            public void handle(JSONObject result) {
                // A null result is replaced by an empty object, so the page always receives
                // parseable JSON, "{}" at minimum.
                if (null == result) {
                    result = new JSONObject();
                }
                callBack(actionCallBack, indexFrame, result.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onSuccess, indexFrame, exception);
            }
        };

        AppJsBridgeService.smartDeviceDoAction(deviceSn, networkType, deviceId, callback);
    }

    @JavascriptInterface
    public void smartDeviceDoConfig(String deviceSn, String networkType, String iframeName, final String onSuccess) {
        final String indexFrame = iframeName;
        final String actionCallBack = onSuccess;
        Callback<JSONObject> callback = new Callback<JSONObject>() {

            @Override
            public void handle(JSONObject result) {
                if (null == result) {
                    result = new JSONObject();
                }
                callBack(actionCallBack, indexFrame, result.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onSuccess, indexFrame, exception);
            }
        };

        AppJsBridgeService.smartDeviceDoConfig(deviceSn, networkType, deviceId, callback);
    }

    @JavascriptInterface
    public void getMetaInfoBySn(String sn, String iframeName, String onSuccess, String onFail) {
        // An empty serial goes to onFail with -5, and neither the cache nor the service is
        // touched.
        if (StringUtils.isEmpty(sn)) {
            handleExceptionCallback(onFail, iframeName, new ActionException("-5"));
            return;
        }

        SmartHomeDevice sd = SmartHomeCacheManager.getSmartHomeDevice(sn);
        if (sd == null) {
            AppJsBridgeService.getSmartDeviceList(AppJsBridgeService.GET_SMARTDEVICE_BY_SN, deviceId, sn,
                    new Callback<JSONArray>() {

                        @Override
                        public void handle(JSONArray result) {
                            String manu = "";
                            String prod = "";
                            // Takes the first array entry that has both manufacturer and
                            // productName. An entry missing either key throws JSONException, which
                            // is logged before the loop moves on. If no entry qualifies, both
                            // strings stay "" and the product lookup receives empty names.
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsb = result.optJSONObject(i);
                                try {
                                    manu = jsb.getString("manufacturer");
                                    prod = jsb.getString("productName");
                                    break;
                                } catch (JSONException e) {
                                    Logger.error(logTag, "", e);
                                }
                            }
                            // The remote branch finishes asynchronously inside this callback. The
                            // cache branch below answers before getMetaInfoBySn returns.
                            Product product = PluginManager.getInstance().getSmartHomeProduct(manu, prod);
                            sendProductMeta(product, iframeName, onSuccess);
                        }

                        @Override
                        public void exception(ActionException e) {
                            // Only a failed query reaches onFail. A product that cannot be found
                            // still goes to onSuccess, through sendProductMeta, as an object with
                            // no class entries.
                            handleExceptionCallback(onFail, iframeName, e);
                        }
                    });
        } else {
            Product product =
                    PluginManager.getInstance().getSmartHomeProduct(sd.getManufacturer(), sd.getProductName());
            sendProductMeta(product, iframeName, onSuccess);
        }
    }

    @JavascriptInterface
    public void getMetaInfoByProductName(String manufacturer, String productName, String iframeName, String onSuccess) {
        Product product = PluginManager.getInstance().getSmartHomeProductByManu(manufacturer, productName);
        sendProductMeta(product, iframeName, onSuccess);
    }

    /**
     * Builds an object whose keys are device-class names and whose values hold that class's action
     * and alarm lists, then sends it to onSuccess. A null product yields "{}".
     */
    final void sendProductMeta(Product product, String iframeName, String onSuccess) {
        JSONObject obj = new JSONObject();
        try {
            if (null != product) {
                // The default class is written first, under its own name, and only if that name is
                // non-empty.
                if (null != product.getDefaultClass()) {
                    DeviceClass dc = product.getDefaultClass();
                    if (null != dc && !StringUtils.isEmpty(dc.getName())) {
                        JSONObject dobj = buildDeviceClassJson(dc);
                        // org.json removes a key when put is given a null value. A default class
                        // with neither actions nor alarms therefore adds nothing instead of a null
                        // entry.
                        obj.put(dc.getName(), dobj);
                    }
                }
                // The remaining classes are keyed by their map key, not their class name. A key
                // equal to the default class name overwrites the entry written above.
                if (null != product.getDeviceClasses()) {
                    Map<String, DeviceClass> deviceClasses = product.getDeviceClasses();
                    for (Map.Entry<String, DeviceClass> entry : deviceClasses.entrySet()) {
                        String key = entry.getKey();
                        DeviceClass value = entry.getValue();
                        JSONObject dobj = buildDeviceClassJson(value);
                        // Classes with neither actions nor alarms are skipped, so every key
                        // present has at least one list.
                        if (null != dobj) {
                            obj.put(key, dobj);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error("AppJSBridge", "", e);
        }
        callBack(onSuccess, iframeName, obj.toString());
    }

    /**
     * Returns null when both the actions and alarms maps are null. Otherwise it returns an object
     * holding "actions" and/or "alarms" arrays of name/title pairs, in map iteration order.
     */
    private static JSONObject buildDeviceClassJson(DeviceClass dc) throws JSONException {
        JSONObject dobj = null;
        if (dc.getActions() != null || dc.getAlarms() != null) {
            dobj = new JSONObject();
            Map<String, Action> actions = dc.getActions();
            if (null != actions) {
                JSONArray actionsArray = new JSONArray();
                for (Map.Entry<String, Action> ea : actions.entrySet()) {
                    Action va = ea.getValue();
                    JSONObject da = new JSONObject();
                    da.put("name", va.getName());
                    da.put("title", va.getTitle());
                    actionsArray.put(da);
                    // The key is written inside the loop, so an empty actions map adds no
                    // "actions" key. For example, actions {} with one alarm gives
                    // {"alarms":[{"name":…,"title":…}]}.
                    dobj.put("actions", actionsArray);
                }
            }
            Map<String, Alarm> alarms = dc.getAlarms();
            if (null != alarms) {
                JSONArray alarmsArray = new JSONArray();
                for (Map.Entry<String, Alarm> ea : alarms.entrySet()) {
                    Alarm va = ea.getValue();
                    JSONObject da = new JSONObject();
                    da.put("name", va.getName());
                    da.put("title", va.getTitle());
                    alarmsArray.put(da);
                    // Same rule for alarms: the key appears only when at least one alarm exists.
                    dobj.put("alarms", alarmsArray);
                }
            }
        }
        return dobj;
    }

    @JavascriptInterface
    public void getCameraOptions(String jsonStr, String iframeName, String onSuccess) {
    }

    @JavascriptInterface
    public void openURL(String urlStr, String viewName, String iframeName, String onSuccess) {
        if (!StringUtils.isEmpty(urlStr) && viewInterface != null) {
            final String url = urlStr;
            // View creation must happen on the main looper. Interface calls arrive on a WebView
            // background thread, so the work is posted to a main-thread Handler.
            if (Looper.myLooper() != Looper.getMainLooper()) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // The new page gets its own bridge sharing this context, deviceId and
                        // host, so its scripts address the same gateway.
                        HwWebView webView = new HwWebView(context);
                        webView.init();
                        webView.setJavascriptInterface(new AppJSBridge(context, webView, deviceId, viewInterface));
                        if (url.startsWith("file://")) {
                            webView.loadUrl(url);
                        } else {
                            webView.loadUrl("file://" + url);
                        }
                        Logger.debug(logTag, url);
                        // viewName is passed through unchanged. How it is used is up to the host.
                        viewInterface.openWebView(webView, viewName);
                    }

                });

            }
            // Success is sent right away, before the posted runnable creates the view. It
            // therefore confirms only that the request was accepted.
            handleSimpleCorrectCallback(onSuccess, iframeName);
        } else {
            handleExceptionCallback(onSuccess, iframeName, new ActionException("-5"));
        }
    }

    @JavascriptInterface
    public void openActivity(String jsonStr, String iframeName, String onSuccess) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // getString throws when "target" is absent. The catch below turns that into the shared
            // -5 reply.
            String target = jsonObj.getString("target");
            if (!StringUtils.isEmpty(target)) {
                // The comparison is case-insensitive by upper-casing first, so "findDevice"
                // matches "FINDDEVICE".
                target = target.toUpperCase(Locale.getDefault());
                AppViewInterface.ActivityTarget tar = null;
                switch (target) {
                    case "FINDDEVICE":
                        tar = AppViewInterface.ActivityTarget.FIND_SMART_DEVICE;
                        break;
                    // Both aliases lead to the same MY_NETWORK activity.
                    case "MYHOMEDEVICE":
                    case "MYFAMILYNET":
                        tar = AppViewInterface.ActivityTarget.MY_NETWORK;
                        break;
                    case "APPSTORE":
                        tar = AppViewInterface.ActivityTarget.APP_STORE;
                        break;
                    // The target text must match this spelling exactly after upper-casing.
                    case "SMARTDEVIVCELIST":
                        tar = AppViewInterface.ActivityTarget.SMART_DEVCIE;
                        break;
                    default:
                        break;
                }
                if (tar != null && viewInterface != null) {
                    viewInterface.openActivity(tar);
                    handleSimpleCorrectCallback(onSuccess, iframeName);
                    return;
                }
            }
        } catch (JSONException e) {
            Logger.error(logTag, SafeText.safeExceptionLog(e));
        }
        // Reached by every path that did not return early. There is only one failure shape.
        handleExceptionCallback(onSuccess, iframeName, new ActionException("-5"));
    }

    @JavascriptInterface
    public void doAction(String target, String onSuccess) {
        if ("exit".equals(target.trim().toLowerCase(Locale.US))) {
            if (viewInterface != null) {
                viewInterface.closeActivityPage();
                handleSimpleCorrectCallback(onSuccess, "");
                return;
            }
        }
        handleExceptionCallback(onSuccess, "", new ActionException("-5"));
    }

    @JavascriptInterface
    public void getNetworkInfo(String noDevice_Callback, String iframeName) {
        // Clearing both lists first makes countDevices wait for fresh results from this call,
        // rather than pairing one new list with one left over from a previous call.
        smartDeviceArray = null;
        deviceList = null;

        AppJsBridgeService.getNetDeviceList(deviceId, new Callback<JSONObject>() {

            @Override
            public void handle(JSONObject result) {
                // The AttachDevInfo string is parsed into DeviceInfo objects. A missing key gives
                // "" to the parser.
                deviceList = QueryDeviceInfoUtil.dealAttachDevInfo(result.optString("AttachDevInfo", ""));
                // This triggers counting only if the smart-device list has already arrived.
                // Otherwise countDevices does nothing and the other callback triggers it later.
                countDevices(noDevice_Callback, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(noDevice_Callback, iframeName, exception);
            }
        });

        AppJsBridgeService.getSmartDeviceList(AppJsBridgeService.GET_SMARTDEVICE_LIST, deviceId, null, new Callback<JSONArray>() {

            @Override
            public void handle(JSONArray result) {
                // Stored as received. countDevices reads each entry's "basic" object for status
                // and MAC.
                smartDeviceArray = result;
                countDevices(noDevice_Callback, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(noDevice_Callback, iframeName, exception);
            }
        });

        // Independent of the two list queries. Its reply is not delayed by them and does not
        // include device counts.
        AppJsBridgeService.getOntStatus(deviceId, new Callback<JSONObject>() {

            @Override
            public void handle(JSONObject result) {
                // A null status result still sends "{}" so the page is always answered.
                JSONObject jo = new JSONObject();
                if (null != result) {
                    try {
                        // The gateway's udpStatus field is renamed runStatus for the page. The
                        // durations are copied under their own names.
                        jo.put("runStatus", JsonUtil.getParameter(result, "udpStatus"));
                        jo.put("uDuration", JsonUtil.getParameter(result, "uDuration"));
                        jo.put("sDuration", JsonUtil.getParameter(result, "sDuration"));
                        jo.put("errCode", "0");
                        jo.put("errDis", "ok");
                    } catch (JSONException e) {
                        Logger.error(logTag, "", e);
                    }

                }
                callBack(noDevice_Callback, iframeName, jo.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(noDevice_Callback, iframeName, exception);
            }
        });
    }

    /**
     * NetDeviceQueryCallback / SmartDeviceCountCallback 返回后调用，两个列表都到齐时统计设备数
     */
    static void notifyQueryFinished(AppJSBridge bridge, String frameName, String functionName) {
        // The argument order is swapped on purpose: countDevices takes the function name first and
        // the frame name second.
        bridge.countDevices(functionName, frameName);
    }

    /**
     * 两个设备列表都返回后统计在线与离线设备数
     */
    private void countDevices(String callFunc, String iframeName) {
        // offlineCount is declared outside the guard, but it is only used when both lists are
        // present.
        int offlineCount = 0;
        // While either list is still missing, nothing is sent. Whichever query callback arrives
        // second is the one that produces the counts.
        if (smartDeviceArray != null && deviceList != null) {
            int onlineCount = 0;
            for (int i = 0; i < smartDeviceArray.length(); i++) {
                JSONObject smartDevice = smartDeviceArray.optJSONObject(i);
                if (smartDevice != null) {
                    JSONObject basic = JsonUtil.getJobParam(smartDevice, "basic");
                    String status = JsonUtil.getParameter(basic, "status");
                    String mac = JsonUtil.getParameter(basic, "mac");
                    // Any status other than "online" (case-insensitive), including a missing one,
                    // counts as offline.
                    if ("online".equalsIgnoreCase(status)) {
                        onlineCount++;
                    } else {
                        offlineCount++;
                    }
                    // A smart device whose MAC also appears among the network devices has that
                    // network entry removed, so the device is counted once. Example: smart A
                    // online with MAC m1 and B offline without MAC, network m1 online, m2 online,
                    // m3 offline. That gives online 1 and offline 1, m1 is removed, and the totals
                    // become online 2, offline 2.
                    if (!StringUtils.isEmpty(mac)) {
                        // 同时出现在智能设备列表中的网络设备只计数一次
                        for (DeviceInfo info : deviceList) {
                            if (mac.equalsIgnoreCase(info.getMac())) {
                                // Removing from the list during a for-each is allowed here only
                                // because break leaves the loop at once. Continuing the iteration
                                // after remove would throw ConcurrentModificationException. Only
                                // the first MAC match is removed.
                                deviceList.remove(info);
                                break;
                            }
                        }
                    }
                }
            }
            // The remaining network devices are counted by their own online flag.
            for (DeviceInfo info : deviceList) {
                if (info.isOnline()) {
                    onlineCount++;
                    continue;
                }
                offlineCount++;
            }
            JSONObject jo = new JSONObject();
            try {
                // Counts are sent as strings, for example "2", not JSON numbers.
                jo.put("deviceCountOnline", "" + onlineCount);
                jo.put("deviceCountOffline", "" + offlineCount);
            } catch (JSONException e) {
                Logger.error(logTag, "", e);
            }
            callBack(callFunc, iframeName, jo.toString());
        }
    }

    @JavascriptInterface
    public void getFamilyId(String callback) {
        String clientId = BaseSharedPreferences.getString("clientId");
        callBack(callback, clientId);
    }

    @JavascriptInterface
    public String getCurrentUserInfo() {
        String userName = BaseSharedPreferences.getString("account");
        String familyId = BaseSharedPreferences.getString("familyID");
        String familyName = BaseSharedPreferences.getString("familyName");
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("userName", userName);
            userInfo.put("familyId", familyId);
            userInfo.put("familyName", familyName);
            Logger.info(logTag, "curtren userinfo =  " + userInfo.toString());
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        return userInfo.toString();
    }

    @JavascriptInterface
    public void getGateWayIp(String onSuccess, String onFail) {
        Logger.info(logTag, "getGatewayIp -> onSuccess = " + onSuccess + ", onFail = " + onFail);
        JSONObject jo = new JSONObject();
        try {
            if (NetworkUtils.WIFI == NetworkUtils.getNetworkState(context)) {
                String gateWayIp = NetworkUtils.getWifiHost(context);
                if (StringUtils.isEmpty(gateWayIp)) {
                    jo.put("gateWayIp", "");
                    jo.put("errCode", "-1");
                    jo.put("errDis", "null ip");
                } else {
                    jo.put("gateWayIp", gateWayIp);
                    jo.put("errCode", "0");
                    jo.put("errDis", "ok");
                }
            } else {
                jo.put("gateWayIp", "");
                jo.put("errCode", "1");
                jo.put("errDis", "no wifi");
            }
        } catch (JSONException e) {
            Logger.debug(logTag, "", e);
        }

        // Every outcome, including the two errors, goes to onSuccess as a direct call with no
        // frame. The page must check errCode.
        callBack(onSuccess, jo.toString());

    }

    @JavascriptInterface
    public void judgeLocalNetwork(final String iframeName, final String onSuccess, final String onFail) {
        Logger.info(logTag, "judgeLocalNetwork -> onSuccess = " + onSuccess + ", frameName = " + iframeName);
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        Callback<LocalNetworkInfo> callback = new Callback<LocalNetworkInfo>() {

            @Override
            public void handle(LocalNetworkInfo result) {
                JSONObject jo = new JSONObject();
                // A null result still answers onSuccess, with "{}".
                if (null != result) {
                    try {
                        jo.put("localNetworkStatus", result.getLocalNetworkStatus());
                        jo.put("needLoginGateway", result.getLoginGatewayStatus());
                    } catch (JSONException e) {
                        Logger.debug(logTag, "", e);
                    }

                }
                callBack(onSuccess, iframeName, jo.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        };

        controllerService.judgeLocalNetwork(deviceId, callback);

    }

    @JavascriptInterface
    public void loginGateway(String jsonStr, final String iframeName, final String onSuccess, final String onFail) {
        Logger.info(logTag, "loginGateway -> onSuccess = " + onSuccess + ", frameName = " + iframeName);
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        String accout = "";
        String password = "";
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // optString gives "" for missing keys, so an object with no account or password is
            // still sent to the controller.
            accout = jsonObj.optString("account");
            password = jsonObj.optString("password");
        } catch (JSONException e) {
            Logger.error(logTag, "");
            handleExceptionCallback(onFail, iframeName, new ActionException("-5"));
            return;
        }

        Callback<LoginGatewayResult> callback = new Callback<LoginGatewayResult>() {

            @Override
            public void handle(LoginGatewayResult result) {
                // The login result's contents are not forwarded. The page only learns success
                // through errCode "0".
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        };
        LoginGatewayParam param = new LoginGatewayParam();
        param.setGatewayAdminAccount(accout);
        param.setGatewayAdminPassword(password);

        controllerService.loginGateway(param, callback);
    }

    /**
     * Central delivery path for results. It does nothing when webView is null. Otherwise it posts
     * a runnable so loadUrl runs on the WebView's UI thread, because the exposed methods and SDK
     * callbacks may run on other threads.
     */
    public void callBack(final String callFunc, final String iframeName, final String result) {
        if (webView != null) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    // Without a frame name, callFunc is placed into the script unquoted. It must
                    // therefore pass isFunctionName, or the call is logged and dropped.
                    if (StringUtils.isEmpty(iframeName)) {
                        if (!isFunctionName(callFunc)) {
                            Logger.error(logTag, "invalid callback function name");
                            return;
                        }
                        // Example: callFunc "onDone" with result {"errCode":"0"} loads javascript:
                        // onDone('{"errCode":"0"}'). The escaping keeps the result inside its
                        // single-quoted string.
                        webView.loadUrl("javascript: " + callFunc + "('" + escapeJsString(result) + "')");
                    } else {
                        // With a frame name, the page's own iframeCallback receives the result,
                        // frame name and function name as three escaped string literals. Because
                        // the function name is only ever a quoted string here, it needs no name
                        // check.
                        webView.loadUrl("javascript: iframeCallback('" + escapeJsString(result) + "','"
                                + escapeJsString(iframeName) + "','" + escapeJsString(callFunc) + "')");
                    }
                }
            });
        }
    }

    /**
     * 转义结果中的字符，使其只能作为JS单引号字符串的内容
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. For example, a\b becomes a\\b, it's becomes it\'s, and line breaks
        // become \n and \r escapes, keeping the single-quoted JavaScript literal on one line.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("%", "\\x25");
    }

    /**
     * 判断回调名是否为JS函数名（可带对象前缀，如 obj.func）
     */
    private static boolean isFunctionName(String name) {
        // Accepts identifiers optionally joined by dots. "onDone", "app.cb" and "$x.y_1" pass,
        // while "alert(1)", "a.", "1abc" and null fail.
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    @JavascriptInterface
    public void applicationServiceDoAction(String appName, String serviceName, String iframeName,
            final String onSuccess) {
        final String callBack = onSuccess;
        final String indexFrame = iframeName;
        Callback<JSONObject> callback = new Callback<JSONObject>() {

            @Override
            public void handle(JSONObject result) {
                if (null == result) {
                    result = new JSONObject();
                }
                callBack(callBack, indexFrame, result.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onSuccess, indexFrame, exception);
            }
        };
        AppJsBridgeService.applicationDoAction(appName, serviceName, deviceId, callback);
    }

    @JavascriptInterface
    public void switchWifi(String wifiInfoStr, String iframeName, String onSuccess) {
        Logger.info(logTag, "switchWifi ->");
        WifiUtil wifiUtil = new WifiUtil(context);
        boolean joinResult = wifiUtil.joinWifi(wifiInfoStr);
        JSONObject js = new JSONObject();
        try {
            if (joinResult) {
                js.put("errCode", "0");
            } else {
                js.put("errCode", "-1");
            }
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        callBack(onSuccess, iframeName, js.toString());
    }

    @JavascriptInterface
    public void currentWifiInfo(String iframeName, String onSuccess, String onFail) {
        final String iframe = iframeName;
        final String callback_onSuccess = onSuccess;
        final String callback_onFail = onFail;
        // The host address is taken first. If it is empty, the call stops with -2 to onFail and
        // never reaches the controller.
        String gatewayIp = NetworkUtils.getWifiHost(context);
        if (StringUtils.isEmpty(gatewayIp)) {
            handleExceptionCallback(callback_onFail, iframe, new ActionException("-2"));
            return;
        }

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.getWifiInfo(deviceId, 1, new Callback<WifiInfo>() {

            @Override
            public void handle(WifiInfo result) {
                JSONObject js = new JSONObject();
                try {
                    js.put("ssid", result.getSsid());
                    js.put("password", result.getPassword());
                    // gatewayIP is the locally read host address captured above, not a value from
                    // the SDK result.
                    js.put("gatewayIP", gatewayIp);
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(callback_onSuccess, iframe, js.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(callback_onFail, iframe, exception);
            }
        });

    }

    @JavascriptInterface
    public void getWifiList(String onSuccess) {
        Logger.info(logTag, "currentWifiInfo ->");
        WifiUtil wifiUtil = new WifiUtil(context);
        // The network list is serialised as a JSON array string and sent directly to onSuccess
        // with no frame.
        JSONArray netWorkList = wifiUtil.getAllNetWorkList();
        callBack(onSuccess, netWorkList.toString());
    }

    /**
     * Two-argument form: always a direct call with no frame. The function name must still pass
     * isFunctionName. Unlike the three-argument form, it does not check webView for null.
     */
    public void callBack(final String callFunc, final String result) {
        Logger.debug("AppJSBridge", "  function--" + callFunc + " ,result--" + result);
        webView.post(new Runnable() {

            @Override
            public void run() {
                if (!isFunctionName(callFunc)) {
                    Logger.error(logTag, "invalid callback function name");
                    return;
                }
                webView.loadUrl("javascript: " + callFunc + "('" + escapeJsString(result) + "')");
            }
        });
    }

    @JavascriptInterface
    public void scan(String onSuccess, String onFail) {
        final String calls = onSuccess;
        final String callf = onFail;
        viewInterface.scan(new Callback<ScannerResult>() {
            @Override
            public void handle(ScannerResult result) {
                callBack(calls, "");
            }

            @Override
            public void exception(ActionException exception) {
                callBack(callf, "");
            }

        });

    }

    @JavascriptInterface
    public void socketConnect(String jsonStr, String iframeName, String onSuccess, String onFail, String onReceivedMsg) {
        Logger.debug("socketConnect", "socketConnect--" + jsonStr);
        if (StringUtils.isEmpty(jsonStr)) {
            Logger.debug(logTag, "socketConnect data is null");
            callBack(onFail, "");
            return;
        }
        String mode = "";
        String ip = "";
        String port = "";
        String type = "";
        String timeout = "";

        try {
            JSONObject json = new JSONObject(jsonStr);
            mode = JsonUtil.getParameter(json, "mode");
            ip = JsonUtil.getParameter(json, "ip");
            port = JsonUtil.getParameter(json, "port");
            type = JsonUtil.getParameter(json, "type");
            timeout = JsonUtil.getParameter(json, "timeout");
        } catch (JSONException e) {
            Logger.debug(logTag, "socketConnect json err ", e);
            callBack(onFail, "");
            return;
        }

        // mode, port, type and timeout are all required. ip alone may be omitted.
        if (StringUtils.isEmpty(mode) || StringUtils.isEmpty(port) || StringUtils.isEmpty(type)
                || StringUtils.isEmpty(timeout)) {
            Logger.debug(logTag, " data has null");
            callBack(onFail, "");
            return;
        }

        // A missing ip falls back to the WiFi host address, but only while the phone is on WiFi.
        // On mobile data an empty ip stays empty and is rejected below.
        if (StringUtils.isEmpty(ip) && (NetworkUtils.WIFI == NetworkUtils.getNetworkState(context))) {
            ip = NetworkUtils.getWifiHost(context);
        }

        if (StringUtils.isEmpty(ip)) {
            Logger.debug(logTag, " ip is null");
            callBack(onFail, "");
            return;
        }
        SocketBean data = new SocketBean();
        data.setIp(ip);
        data.setMode(mode);
        data.setPort(port);
        data.setTimeout(timeout);
        data.setType(type);
        // The WebView and both callback names go to the socket client. This method sends nothing
        // itself once the input is valid.
        socketClient.connect(data, iframeName, webView, onSuccess, onFail);
    }

    @JavascriptInterface
    public void socketDisconnect(String id, String iframeName, String onSuccess) {
        try {
            JSONObject data = new JSONObject();
            if (StringUtils.isEmpty(id) || "undefind error".equals(id)) {
                data.put("Error", "-1");
            } else {
                if (socketClient.disconnect(id)) {
                    data.put("Error", "0");
                } else {
                    data.put("Error", "-1");
                }
            }
            callBack(onSuccess, data.toString());
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            // Fallback reply written as a literal, so the page still receives the "-1" shape even
            // if JSON building failed.
            callBack(onSuccess, "{\"Error\":\"-1\"}");
        }
    }

    @JavascriptInterface
    public void socketSend(String id, String str, String iframeName, String onSuccess) {
        try {
            JSONObject data = new JSONObject();
            if (StringUtils.isEmpty(id) || "undefind error".equals(id) || StringUtils.isEmpty(str)
                    || "undefind error".equals(str)) {
                data.put("Error", "-1");
            } else {
                if (socketClient.send(id, str)) {
                    data.put("Error", "0");
                } else {
                    data.put("Error", "-1");
                }
            }
            callBack(onSuccess, iframeName, data.toString());
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            callBack(onSuccess, iframeName, "{\"Error\":\"-1\"}");
        }
    }

    @JavascriptInterface
    public void showTitleBar() {
        if (viewInterface != null) {
            viewInterface.showActivityTitleBar();
        }
    }

    @JavascriptInterface
    public void hideTitleBar() {
        if (viewInterface != null) {
            viewInterface.hideActivityTitleBar();
        }
    }

    @JavascriptInterface
    public void setTitleBar(String title, String onSuccess) {
        if (viewInterface == null) {
            handleExceptionCallback(onSuccess, "", new ActionException("-5"));
            return;
        }
        viewInterface.setActivityTitleBar(title);
        handleSimpleCorrectCallback(onSuccess, "");
    }

    /**
     * 创建视频播放View
     * 
     * @param jsonStr
     *            视频播放参数
     * @param onSuccess
     *            成功返回值
     * @param onFail
     *            失败回调
     */
    @JavascriptInterface
    public void createVideoView(String jsonStr, String onSuccess, String onFail) {
        Logger.debug(logTag, "createVideoView -> jsonStr = " + jsonStr + ", onSuccess = " + onSuccess + " , onFail = "
                + onFail);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // layout, sn, x, y, width and height are all required. A missing key or a non-integer
            // value throws JSONException, which ends in -5 to onFail.
            JSONObject layout = jsonObj.getJSONObject("layout");
            String sn = jsonObj.getString("sn");
            int x = layout.getInt("x");
            int y = layout.getInt("y");
            int width = layout.getInt("width");
            int height = layout.getInt("height");
            // Success is sent before the view exists: addVideoView only posts the work to the UI
            // thread.
            handleSimpleCorrectCallback(onSuccess, "");
            addVideoView(x, y, width, height, sn);
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            handleExceptionCallback(onFail, "", new ActionException("-5"));
        }
    }

    /**
     * Places a video view over the page at the given position and size. The four values are in dp
     * and are converted to pixels. The return value is always false, because the view is created
     * later on the UI thread.
     */
    public boolean addVideoView(final int x, final int y, final int width, final int height, final String sn) {

        webView.post(new Runnable() {
            @Override
            public void run() {

                // AbsoluteLayout.LayoutParams takes width, height, x, y in that order. All four
                // are converted with Util.dip2px before use.
                final AbsoluteLayout.LayoutParams params =

                // 按指定宽高生成组件，并将该组件放置在指定的x,y点上
                new AbsoluteLayout.LayoutParams(Util.dip2px(context, width), Util.dip2px(context, height),
                        Util.dip2px(context, x), Util.dip2px(context, y));

                // A new VideoDisplay is created for each call, bound to this bridge's gateway id
                // and the requested serial.
                videoDisplay = new VideoDisplay(context, new VideoPlayCallback(), deviceId, sn);

                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, // width
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                                lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);  
                                lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);  
                videoDisplay.setLayoutParams(lp);
                videoDisplay.requestFocus();
                // WebView is an AbsoluteLayout subclass, so the absolute params passed here
                // position the video view at x,y over the page content.
                webView.addView(videoDisplay, params);

            }
        });

        return false;
    }

    /**
     * Playback feedback is only logged. The page is not told about playback errors.
     */
    final class VideoPlayCallback implements VideoDisplayCallback {

        @Override
        public void playHandle(int errCode) {
            Logger.debug(logTag, "VideoDisplayCallback errCode : " + errCode);
        }
    }

    /**
     * Common path for the smart-device list queries. It validates the serial, runs the query for
     * the given type, and shapes the reply.
     */
    public void getONTSmartDeviceList(final int type, String sn, final String iframeName, final String onSuccess,
            final String onFail) {

        // Only the full-list type may omit the serial. Every other type answers -5 to onFail when
        // the serial is empty.
        if (AppJsBridgeService.GET_SMARTDEVICE_LIST != type && StringUtils.isEmpty(sn)) {
            handleExceptionCallback(onFail, iframeName, new ActionException("-5"));
            return;
        }

        Callback<JSONArray> callback = new Callback<JSONArray>() {

            @Override
            public void handle(JSONArray array) {
                JSONObject obj = new JSONObject();

                try {
                    // A by-serial query returns the first array element itself, or "{}" when the
                    // array is empty.
                    if (type == AppJsBridgeService.GET_SMARTDEVICE_BY_SN) {
                        if (array.length() > 0) {
                            obj = array.getJSONObject(0);

                        }
                    } else {
                        // All other types wrap the array as {"deviceList":[…]}.
                        obj.put("deviceList", array);
                    }
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, obj.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        };

        AppJsBridgeService.getSmartDeviceList(type, deviceId, sn, callback);
    }

    @JavascriptInterface
    public void getPerfDataList(String jsonStr, String iframeName, String onSuccess) {

    }

    /**
     * Error reply shape used across the bridge: {"errCode":…, "errMsg":…}, taken from the
     * exception and sent through the frame-aware callBack.
     */
    public void handleExceptionCallback(String callbackFunc, String iframeName, ActionException e) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("errCode", e.getErrorCode());
            obj.put("errMsg", e.getErrorMessage());
        } catch (JSONException e1) {
            Logger.error(logTag, "", e1);
        }

        callBack(callbackFunc, iframeName, obj.toString());
    }

    /**
     * Success reply shape for calls with no payload: {"errCode":"0"}.
     */
    public void handleSimpleCorrectCallback(String callbackFunc, String iframeName) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("errCode", "0");
        } catch (JSONException e1) {
            Logger.error(logTag, "", e1);
        }

        callBack(callbackFunc, iframeName, obj.toString());
    }

    @JavascriptInterface
    public void getApTrafficInfo(String jsonStr, final String iframeName, final String onSuccess,
            final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.getApTrafficInfo(deviceId, jsonStr, new Callback<List<ApTrafficInfo>>() {
            @Override
            public void handle(List<ApTrafficInfo> result) {
                JSONArray jsArray = new JSONArray();
                try {

                    for (ApTrafficInfo item : result) {
                        JSONObject js = new JSONObject();
                        String currentChannel = item.getCurrentChannel();
                        RadioType radioType = item.getRadioType();

                        String radioTypeStr = "";
                        // Missing radio type or status values are sent as "" rather than null.
                        if (null != radioType) {
                            radioTypeStr = radioType.name();
                        }
                        RadioTypeStatus status = item.getRadioTypeStatus();
                        String radioTypeStatus = "";
                        if (null != status) {
                            radioTypeStatus = status.getValue();
                        }
                        List<TrafficInfo> infolist = item.getTrafficInfoList();
                        JSONArray trafficArray = new JSONArray();
                        for (TrafficInfo trafficInfo : infolist) {
                            JSONObject trafficJson = new JSONObject();
                            trafficJson.put("channel", trafficInfo.getChannel());
                            trafficJson.put("traffic", trafficInfo.getTraffic());
                            trafficArray.put(trafficJson);
                        }
                        js.put("currentChannel", currentChannel);
                        js.put("radioType", radioTypeStr);
                        js.put("enable", radioTypeStatus);
                        js.put("trafficInfoList", trafficArray);
                        jsArray.put(js);

                    }
                    // The reply is sent only after every entry has been serialised. A JSON failure
                    // partway through is logged, and no reply reaches the page.
                    callBack(onSuccess, iframeName, jsArray.toString());
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });

    }

    @JavascriptInterface
    public void setApChannel(final String jsonStr, final String iframeName, final String onSuccess, final String onFail) {

        ApChannelInfo apChannel = new ApChannelInfo();
        RadioType reType = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String apMac = json.optString("apMac");
            String radioType = json.optString("radioType");
            String cannel = json.optString("channel");

            RadioType[] reTypeList = RadioType.values();
            for (RadioType item : reTypeList) {
                if ((item.name()).equals((radioType))) {
                    reType = item;
                    break;
                }
            }
            apChannel.setApMac(apMac);
            apChannel.setRadioType(reType);
            apChannel.setChannel(cannel);

        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            handleExceptionCallback(onFail, iframeName, new ActionException("-5"));
            return;
        }
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.setApChannel(deviceId, apChannel, new Callback<SetApChannelResult>() {
            @Override
            public void handle(SetApChannelResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }

        });
    }

    @JavascriptInterface
    public void setApChannelAuto(String jsonStr, final String iframeName, final String onSuccess,
            final String onFail) {

        ApChannelInfo apChannel = new ApChannelInfo();
        RadioType reType = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String apMac = json.optString("apMac");
            String radioType = json.optString("radioType");
            RadioType[] reTypeList = RadioType.values();
            for (RadioType item : reTypeList) {
                if ((item.name()).equals((radioType))) {
                    reType = item;
                    break;
                }
            }
            String mode = json.optString("mode");
            Mode mode_enum = null;
            Mode[] modelist = Mode.values();
            for (Mode item : modelist) {
                if ((item.name()).equals((mode))) {
                    mode_enum = item;
                    break;
                }
            }

            apChannel.setApMac(apMac);
            apChannel.setRadioType(reType);
            apChannel.setMode(mode_enum);

        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }

        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.setApChannelAuto(deviceId, apChannel, new Callback<SetApChannelAutoResult>() {
            @Override
            public void handle(SetApChannelAutoResult result) {

                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }

        });

    }

    @JavascriptInterface
    public void queryWifiDeviceList(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.queryWifiDeviceList(deviceId, new Callback<List<WifiDevice>>() {
            @Override
            public void handle(List<WifiDevice> wifiDeviceset) {
                JSONArray array = new JSONArray();
                try {
                    for (WifiDevice item : wifiDeviceset) {

                        JSONObject json = new JSONObject();
                        json.put("wifiDeviceMac", item.getMac());
                        json.put("ip", item.getIp());
                        json.put("ssidName", item.getSsid());
                        json.put("powerLevel", item.getPowerLevel());
                        array.put(json);
                    }
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }

                callBack(onSuccess, iframeName, array.toString());
            }

            @Override
            public void exception(ActionException exception) {
                JSONObject json = new JSONObject();
                try {
                    json.put("errCode", exception.getErrorCode());
                    json.put("errMsg", exception.getErrorMessage());
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onFail, iframeName, json.toString());
            }

        });

    }

    @JavascriptInterface
    public void queryLanDeviceList(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.queryLanDeviceList(deviceId, new Callback<List<LanDevice>>() {
            @Override
            public void handle(List<LanDevice> lanDeviceset) {

                JSONArray array = new JSONArray();
                try {
                    for (LanDevice item : lanDeviceset) {

                        JSONObject json = new JSONObject();
                        json.put("lanDeviceName", item.getName());
                        json.put("lanDeviceMac", item.getMac());
                        json.put("ip", item.getIp());
                        json.put("connectInterface", item.getConnectInterface());
                        json.put("speedupState", item.getSpeedupState());
                        json.put("powerLevel", item.getPowerLevel());
                        json.put("onlineTime", item.getOnlineTime());
                        json.put("apMac", item.getApMac());
                        array.put(json);
                    }
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }

                callBack(onSuccess, iframeName, array.toString());
            }

            @Override
            public void exception(ActionException exception) {
                JSONObject json = new JSONObject();
                try {
                    json.put("errCode", exception.getErrorCode());
                    json.put("errMsg", exception.getErrorMessage());
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onFail, iframeName, json.toString());
            }

        });

    }

    @JavascriptInterface
    public void setWifiTransmitPowerLevel(String jsonStr, String iframeName, final String onSuccess,
            final String onFail) {
        final JSONObject json = new JSONObject();
        try {
            json.put("errCode", -1);
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
        }
        if (StringUtils.isEmpty(jsonStr)) {
            callBack(onFail, iframeName, json.toString());
            return;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException");
            callBack(onFail, iframeName, json.toString());
            return;
        }
        String wifiTransmitPowerLevel_str = JsonUtil.getParameter(jsonObj, "wifiTransmitPowerLevel");
        if (StringUtils.isEmpty(wifiTransmitPowerLevel_str)) {
            callBack(onFail, iframeName, json.toString());
            return;
        }
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        WifiTransmitPowerLevel wifiTransmitPowerLevel = new WifiTransmitPowerLevel();
        PowerLevel powerLevel;
        try {
            // valueOf needs the exact constant name. A value in the wrong case or an unknown name
            // throws IllegalArgumentException and ends in onFail with errCode -1.
            powerLevel = PowerLevel.valueOf(wifiTransmitPowerLevel_str);
        } catch (IllegalArgumentException e) {
            Logger.error(logTag, "IllegalArgumentException");
            callBack(onFail, iframeName, json.toString());
            return;
        }
        wifiTransmitPowerLevel.setPowerLevel(powerLevel);
        cs.setWifiTransmitPowerLevel(deviceId, wifiTransmitPowerLevel, new Callback<SetWifiTransmitPowerLevelResult>() {

            @Override
            public void handle(SetWifiTransmitPowerLevelResult result) {
                try {
                    json.put("errCode", "0");
                } catch (JSONException e) {
                    Logger.error(logTag, "JSONException");
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                try {
                    json.put("errCode", exception.getErrorCode());
                    json.put("errMsg", exception.getErrorMessage());
                } catch (JSONException e) {
                    Logger.error(logTag, "JSONException");
                }
                callBack(onFail, iframeName, json.toString());
            }

        });
    }

    @JavascriptInterface
    public void getWifiTransmitPowerLevel(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.getWifiTransmitPowerLevel(deviceId, new Callback<WifiTransmitPowerLevel>() {

            @Override
            public void handle(WifiTransmitPowerLevel result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("wifiTransmitPowerLevel", result.getPowerLevel().name());
                } catch (JSONException e) {
                    Logger.error(logTag, "JSONException", e);
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                JSONObject json = new JSONObject();
                try {
                    json.put("errCode", exception.getErrorCode());
                    json.put("errMsg", exception.getErrorMessage());
                } catch (JSONException e) {
                    Logger.error(logTag, "JSONException", e);
                }
                callBack(onFail, iframeName, json.toString());
            }

        });
    }

    @JavascriptInterface
    public void getWifiInfo(String index, String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        int intValue;
        try {
            intValue = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            Logger.error(logTag, "", e);
            handleExceptionCallback(onFail, iframeName, new ActionException("-5"));
            return;
        }
        cs.getWifiInfo(deviceId, intValue, new Callback<WifiInfo>() {
            @Override
            public void handle(WifiInfo result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("ssid", result.getSsid());
                    json.put("password", result.getPassword());
                    // The key is spelled "encypt" and carries the encryption mode's index, not its
                    // name.
                    json.put("encypt", result.getEncrypt().getIndex());
                    json.put("powerLevel", String.valueOf(result.getPowerLevel()));
                    json.put("channel", String.valueOf(result.getChannel()));
                    // Booleans cross the bridge as "1" or "0" strings, here and in most other
                    // replies.
                    json.put("enable", result.isEnable() ? "1" : "0");
                } catch (JSONException e) {
                    Logger.error(logTag, "JSONException", e);
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void setWifiInfo(String index, String content, String iframeName, final String onSuccess,
            final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        WifiInfo wifiInfo = new WifiInfo();
        int intvalue;

        try {
            intvalue = Integer.parseInt(index);
            JSONObject jsonObject = new JSONObject(content);
            wifiInfo.setSsid(jsonObject.optString("ssid"));
            wifiInfo.setPassword(jsonObject.optString("password"));
            // The encryption mode is built from its string form by EncryptMode.createEncryptMode.
            wifiInfo.setEncrypt(EncryptMode.createEncryptMode(jsonObject.optString("encrypt")));
            wifiInfo.setPowerLevel(Double.parseDouble(jsonObject.optString("powerLevel")));
            wifiInfo.setChannel(Integer.parseInt(jsonObject.optString("channel")));
            // Only the exact string "1" enables. Any other value, including a missing one,
            // disables.
            wifiInfo.setEnable("1".equals(jsonObject.optString("enable")));
        } catch (JSONException | NumberFormatException e) {
            Logger.error(logTag, "", e);
            handleExceptionCallback(onFail, iframeName, new ActionException("-5"));
            return;
        }
        cs.setWifiInfo(deviceId, intvalue, wifiInfo, new Callback<SetWifiInfoResult>() {
            @Override
            public void handle(SetWifiInfoResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void getSystemInfo(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.getSystemInfo(deviceId, new Callback<SystemInfo>() {
            @Override
            public void handle(SystemInfo result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("swVersion", result.getSwVersion());
                    json.put("hdVersion", result.getHdVersion());
                    json.put("productClass", result.getProductClass());
                    json.put("mac", result.getMAC());
                    json.put("gponSn", result.getGponSn());
                    UpLinkMode ulm = result.getUpLinkMode();
                    json.put("upLinkMode", ulm != null ? ulm.name() : "");
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void getGatewayName(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.getGatewayName(deviceId, new Callback<String>() {

            @Override
            public void handle(String result) {
                callBack(onSuccess, iframeName, result);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void rename(String name, String iframeName, String onSuccess, String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.rename(deviceId, name, new Callback<RenameResult>() {

            @Override
            public void handle(RenameResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });

    }

    @JavascriptInterface
    public void getGatewayTimeDuration(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.getGatewayTimeDuration(deviceId, new Callback<GatewayTimeDurationInfo>() {
            @Override
            public void handle(GatewayTimeDurationInfo result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("sysDuration", String.valueOf(result.getSysDuration()));
                    json.put("pppoEDuration", String.valueOf(result.getPPPoEDuration()));
                    json.put("ponDuration", String.valueOf(result.getPonDuration()));
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }

        });
    }

    @JavascriptInterface
    public void getCpuPercent(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.getCpuPercent(deviceId, new Callback<CpuInfo>() {

            @Override
            public void handle(CpuInfo result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("cpuPercent", result.getPercent());
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);

            }

        });
    }

    @JavascriptInterface
    public void getMemoryPercent(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.getMemoryPercent(deviceId, new Callback<MemoryInfo>() {

            @Override
            public void handle(MemoryInfo result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("memoryPercent", result.getPercent());
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, json.toString());

            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);

            }

        });
    }

    @JavascriptInterface
    public void getGatewayTraffic(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.getGatewayTraffic(deviceId, new Callback<GatewayTraffic>() {
            @Override
            public void handle(GatewayTraffic result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("usTraffic", String.valueOf(result.getUsTraffic()));
                    json.put("dsTraffic", String.valueOf(result.getDsTraffic()));
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }

        });
    }

    @JavascriptInterface
    public void getLanDeviceBlackList(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.getLanDeviceBlackList(deviceId, new Callback<List<LanDevice>>() {

            @Override
            public void handle(List<LanDevice> result) {
                JSONArray array = new JSONArray();
                // A JSON error on one entry still adds that entry, possibly empty, and processing
                // continues. The reply is always sent.
                for (LanDevice item : result) {

                    JSONObject json = new JSONObject();
                    try {
                        json.put("lanDeviceMac", item.getMac());
                    } catch (JSONException e) {
                        Logger.error(logTag, "", e);
                    }
                    array.put(json);
                }
                callBack(onSuccess, iframeName, array.toString());

            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);

            }

        });
    }

    @JavascriptInterface
    public void addLanDeviceToBlackList(String mac, String iframeName, String onSuccess, String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        LanDevice arg = new LanDevice();
        arg.setMac(mac);
        cs.addLanDeviceToBlackList(deviceId, arg, new Callback<AddLanDeviceToBlackListResult>() {

            @Override
            public void handle(AddLanDeviceToBlackListResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);

            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);

            }

        });

    }

    @JavascriptInterface
    public void deleteLanDeviceFromBlackList(String mac, String iframeName, String onSuccess, String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        LanDevice lanDevice = new LanDevice();
        lanDevice.setMac(mac);
        cs.deleteLanDeviceFromBlackList(deviceId, lanDevice, new Callback<DeleteLanDeviceFromBlackListResult>() {

            @Override
            public void handle(DeleteLanDeviceFromBlackListResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);

            }

        });

    }

    @JavascriptInterface
    public void getLedStatus(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.getLedStatus(deviceId, new Callback<LedInfo>() {

            @Override
            public void handle(LedInfo result) {
                JSONObject json = new JSONObject();
                try {
                    LedStatus ledSta = result.getLedStatus();
                    json.put("ledStatus", ledSta != null ? ledSta.name() : "");
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, json.toString());

            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);

            }

        });

    }

    @JavascriptInterface
    public void setLedStatus(String jsonStr, String iframeName, final String onSuccess, final String onFail) {
        String ledStatus_str = "";
        try {
            JSONObject json = new JSONObject(jsonStr);
            ledStatus_str = json.optString("ledStatus");

        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        LedStatus ledSta = null;
        LedStatus[] ledStatusList = LedStatus.values();
        for (LedStatus item : ledStatusList) {
            if ((item.name()).equals(ledStatus_str)) {
                ledSta = item;
                break;
            }
        }
        LedInfo ledInfo = new LedInfo();
        ledInfo.setLedStatus(ledSta);
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.setLedStatus(deviceId, ledInfo, new Callback<SetLedStatusResult>() {

            @Override
            public void handle(SetLedStatusResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);

            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void getPonInformation(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.getPonInformation(deviceId, new Callback<PonInformation>() {

            @Override
            public void handle(PonInformation result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("temperature", result.getTemperature());
                    json.put("vottage", result.getVottage());
                    json.put("current", result.getCurrent());
                    json.put("txPower", result.getTXPower());
                    json.put("rxPower", result.getRXPower());
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void queryLanDeviceCount(String iframeName, final String onSuccess, final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.queryLanDeviceCount(deviceId, new Callback<LanDeviceCount>() {

            @Override
            public void handle(LanDeviceCount result) {
                callBack(onSuccess, iframeName, String.valueOf(result.getCount()));
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void getLanDeviceBandWidthLimit(String mac, String iframeName, final String onSuccess,
            final String onFail) {
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        LanDevice lanDevice = new LanDevice();
        lanDevice.setMac(mac);
        cs.getLanDeviceBandWidthLimit(deviceId, lanDevice, new Callback<LanDeviceBandWidth>() {

            @Override
            public void handle(LanDeviceBandWidth result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("lanDeviceMac", result.getMac());
                    json.put("usBandwidth", String.valueOf(result.getUsBandwidth()));
                    json.put("dsBandwidth", String.valueOf(result.getDsBandwidth()));
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void setLanDeviceBandWidthLimit(String jsonStr, String iframeName, final String onSuccess,
            final String onFail) {
        LanDeviceBandWidth lanDeviceBandWidth = new LanDeviceBandWidth();
        try {
            JSONObject json = new JSONObject(jsonStr);
            String moc = json.optString("lanDeviceMac");
            String usBandWidth = json.optString("usBandwidth");
            String dsBandWidth = json.optString("dsBandwidth");
            lanDeviceBandWidth.setMac(moc);
            lanDeviceBandWidth.setUsBandwidth(Util.stringToInt(usBandWidth));
            lanDeviceBandWidth.setDsBandwidth(Util.stringToInt(dsBandWidth));

        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            handleExceptionCallback(onFail, iframeName, new ActionException("-5"));
            return;
        }
        IControllerService cs = HwNetopenMobileSDK.getService(IControllerService.class);
        cs.setLanDeviceBandWidthLimit(deviceId, lanDeviceBandWidth, new Callback<SetLanDeviceBandWidthLimitResult>() {

            @Override
            public void handle(SetLanDeviceBandWidthLimitResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });

    }

    @JavascriptInterface
    public void setGuestWifiInfo(String jsonStr, String iframeName, String onSuccess, String onFail) {
        ActionException exception = new ActionException("-5");
        if (StringUtils.isEmpty(jsonStr)) {
            handleExceptionCallback(onFail, iframeName, exception);
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
        }
        if (null == jsonObject || !jsonObject.has("duration") || !jsonObject.has("enable")) {
            handleExceptionCallback(onFail, iframeName, exception);
            return;
        }

        String enableStr = JsonUtil.getParameter(jsonObject, "enable");

        if (!"1".equals(enableStr) && !"0".equals(enableStr)) {
            handleExceptionCallback(onFail, iframeName, exception);
            return;
        }

        // A duration that is present but not an integer is only logged. The request continues with
        // -1. For example, "abc" sends duration -1.
        int duration = -1;
        try {
            duration = Integer.parseInt(JsonUtil.getParameter(jsonObject, "duration"));
        } catch (NumberFormatException e) {
            Logger.error(logTag, "NumberFormatException", e);
        }

        GuestWifiInfo guestWifiInfo = new GuestWifiInfo();
        guestWifiInfo.setDuration(duration);
        // enable was checked above, so "1" means enabled and "0" means disabled.
        guestWifiInfo.setEnabled("1".equals(JsonUtil.getParameter(jsonObject, "enable")));
        guestWifiInfo.setPassword(JsonUtil.getParameter(jsonObject, "password"));
        guestWifiInfo.setSsid(JsonUtil.getParameter(jsonObject, "ssid"));

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);

        controllerService.setGuestWifiInfo(deviceId, guestWifiInfo, new Callback<SetGuestWifiInfoResult>() {
            @Override
            public void handle(SetGuestWifiInfoResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void getGuestWifiInfo(String iframeName, String onSuccess, String onFail) {
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);

        controllerService.getGuestWifiInfo(deviceId, new Callback<GuestWifiInfo>() {
            @Override
            public void handle(GuestWifiInfo result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("ssid", result.getSsid());
                    json.put("ssidIndex", String.valueOf(result.getSsidIndex()));
                    json.put("password", result.getPassword());
                    json.put("duration", String.valueOf(result.getDuration()));
                    json.put("enable", result.isEnabled() ? "1" : "0");
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void getWifiTimer(String iframeName, String onSuccess, String onFail) {
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);

        controllerService.getWifiTimer(deviceId, new Callback<WifiTimer>() {
            @Override
            public void handle(WifiTimer result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("enable", result.isEnabled() ? "1" : "0");
                    json.put("startTime", result.getStartTime());
                    json.put("endTime", result.getEndTime());

                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void setWifiTimer(String jsonStr, String iframeName, String onSuccess, String onFail) {
        WifiTimer wifiTimer = new WifiTimer();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            wifiTimer.setStartTime(jsonObject.optString("startTime"));
            wifiTimer.setEndTime(jsonObject.optString("endTime"));
            wifiTimer.setEnabled("1".equals(jsonObject.optString("enable")));
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
            ActionException exception = new ActionException("-5");
            handleExceptionCallback(onFail, iframeName, exception);
            return;
        }

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);

        controllerService.setWifiTimer(deviceId, wifiTimer, new Callback<SetWifiTimerResult>() {
            @Override
            public void handle(SetWifiTimerResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void enableWifi(String index, String iframeName, String onSuccess, String onFail) {
        ActionException exception = new ActionException("-5");
        if (StringUtils.isEmpty(index)) {
            handleExceptionCallback(onFail, iframeName, exception);
            return;
        }

        int wifiIndex = -1;
        try {
            wifiIndex = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            Logger.error(logTag, "NumberFormatException", e);
            handleExceptionCallback(onFail, iframeName, exception);
            return;
        }

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);

        Callback<EnableWifiResult> callback = new Callback<EnableWifiResult>() {
            @Override
            public void handle(EnableWifiResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        };

        controllerService.enableWifi(deviceId, wifiIndex, callback);
    }

    @JavascriptInterface
    public void disableWifi(String index, String iframeName, String onSuccess, String onFail) {
        ActionException exception = new ActionException("-5");
        if (StringUtils.isEmpty(index)) {
            handleExceptionCallback(onFail, iframeName, exception);
            return;
        }

        int wifiIndex = -1;
        try {
            wifiIndex = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            Logger.error(logTag, "NumberFormatException", e);
            handleExceptionCallback(onFail, iframeName, exception);
            return;
        }

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);

        Callback<DisableWifiResult> callback = new Callback<DisableWifiResult>() {
            @Override
            public void handle(DisableWifiResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        };

        controllerService.disableWifi(deviceId, wifiIndex, callback);

    }

    @JavascriptInterface
    public void queryAllWanBasicInfo(String iframeName, String onSuccess, String onFail) {
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);

        controllerService.queryAllWanBasicInfo(deviceId, new Callback<List<WanBasicInfo>>() {
            @Override
            public void handle(List<WanBasicInfo> basicInfoList) {
                JSONArray jsonArray = new JSONArray();
                try {
                    for (WanBasicInfo basicInfo : basicInfoList) {

                        JSONObject json = new JSONObject();
                        json.put("index", String.valueOf(basicInfo.getIndex()));
                        json.put("wanDescription", basicInfo.getWanDescription());

                        jsonArray.put(json);
                    }

                    callBack(onSuccess, iframeName, jsonArray.toString());
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void queryWanDetailInfoByName(String wanName, String iframeName, String onSuccess, String onFail) {
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.queryWanDetailInfoByName(deviceId, wanName, new Callback<WanDetailInfo>() {
            @Override
            public void handle(WanDetailInfo result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("index", result.getIndex());
                    json.put("ifName", result.getIfName());
                    json.put("serviceList", result.getServiceList());
                    json.put("connectionType", result.getConnectionType());
                    json.put("vlanId", String.valueOf(result.getVlanId()));
                    json.put("ieee8021p", String.valueOf(result.getIeee8021p()));
                    json.put("connectionStatus", result.getConnectionStatus());
                    json.put("ipAddress", result.getIpAddress());
                    json.put("subNetMask", result.getSubNetMask());
                    json.put("gateway", result.getGateway());
                    json.put("dns1", result.getDns1());
                    json.put("dns2", result.getDns2());
                    json.put("ipv6ConnectionStatus", result.getIpv6ConnectionStatus());
                    json.put("ipv6IpAddress", result.getIpv6IpAddress());
                    json.put("ipv6PrefixLength", result.getIpv6PrefixLength());
                    json.put("ipv6Gateway", result.getIpv6Gateway());
                    json.put("ipv6Dns1", result.getIpv6Dns1());
                    json.put("ipv6Dns2", result.getIpv6Dns2());
                    json.put("ipv6Prifix", result.getIpv6Prifix());
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }

                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void getPPPoEAccount(String wanName, String iframeName, String onSuccess, String onFail) {
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.getPPPoEAccount(deviceId, wanName, new Callback<PPPoEAccount>() {

            @Override
            public void handle(PPPoEAccount pppOEAccount) {
                JSONObject json = new JSONObject();
                try {
                    json.put("wanName", pppOEAccount.getWanName());
                    json.put("account", pppOEAccount.getAccount());
                    json.put("password", pppOEAccount.getPassword());
                    json.put("idleTime", String.valueOf(pppOEAccount.getIdleTime()));
                    json.put("dialMode", pppOEAccount.getDialMode() == null ? "" : pppOEAccount
                            .getDialMode().getName());
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }

                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void setPPPoEAccount(String jsonStr, String iframeName, String onSuccess, String onFail) {
        JSONObject reject = new JSONObject();
        try {
            reject.put("errCode", "-5");
            reject.put("errMsg", ErrorCode.getErrorMessage("-5"));
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
        }
        if (StringUtils.isEmpty(jsonStr)) {
            callBack(onFail, iframeName, reject.toString());
            return;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
            callBack(onFail, iframeName, reject.toString());
            return;
        }
        // idleTime must be present and parse as an integer. The other fields are taken as they
        // are.
        if (!jsonObject.has("idleTime")) {
            callBack(onFail, iframeName, reject.toString());
            return;
        }
        int idletime;
        try {
            idletime = Integer.parseInt(JsonUtil.getParameter(jsonObject, "idleTime"));
        } catch (NumberFormatException e) {
            Logger.error(logTag, "NumberFormatException", e);
            callBack(onFail, iframeName, reject.toString());
            return;
        }

        PPPoEAccount account = new PPPoEAccount();
        account.setWanName(JsonUtil.getParameter(jsonObject, "wanName"));
        account.setAccount(JsonUtil.getParameter(jsonObject, "account"));
        account.setPassword(JsonUtil.getParameter(jsonObject, "password"));
        account.setIdleTime(idletime);
        // The dial mode is built from its string form by DialMode.createDialMode.
        account.setDialMode(DialMode.createDialMode((JsonUtil.getParameter(jsonObject, "dialMode"))));

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.setPPPoEAccount(deviceId, account, new Callback<SetPPPoEAccountResult>() {
            @Override
            public void handle(SetPPPoEAccountResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void getPPPoEDialStatus(String wanName, String iframeName, String onSuccess, String onFail) {
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.getPPPoEDialStatus(deviceId, wanName, new Callback<PPPoEDialStatus>() {

            @Override
            public void handle(PPPoEDialStatus result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("connectionStatus", result.isConnectionStatus() ? "1" : "0");
                    json.put("wanStatus", result.getWanStatus() == null ? "" : result
                            .getWanStatus().getName());
                    json.put("dialReason", result.getDialReason() == null ? "" : result
                            .getDialReason().getName());
                    json.put("connectionStatus1", result.isConnectionStatus1() ? "1" : "0");
                    json.put("wanStatus1", result.getWanStatus1() == null ? "" : result
                            .getWanStatus1().getName());
                    json.put("dialReason1", result.getDialReason1() == null ? "" : result
                            .getDialReason1().getName());

                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void startPPPoEDial(String wanName, String iframeName, String onSuccess, String onFail) {
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.startPPPoEDial(deviceId, wanName, new Callback<StartPPPoEDialResult>() {
            @Override
            public void handle(StartPPPoEDialResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void stopPPPoEDial(String wanName, String iframeName, String onSuccess, String onFail) {
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.stopPPPoEDial(deviceId, wanName, new Callback<StopPPPoEDialResult>() {
            @Override
            public void handle(StopPPPoEDialResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void getLanDeviceSpeedupState(String mac, String iframeName, String onSuccess, String onFail) {
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        LanDevice arg = new LanDevice();
        arg.setMac(mac);
        controllerService.getLanDeviceSpeedupState(deviceId, arg, new Callback<SpeedupStateInfo>() {
            @Override
            public void handle(SpeedupStateInfo result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("speedupState", result.getSpeedupState().name());
                } catch (JSONException e) {
                    Logger.error(logTag, "JSONException", e);
                }

                callBack(onSuccess, iframeName, json.toString());
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void setLanDeviceSpeedupState(String mac, String jsonStr, String iframeName, String onSuccess,
            String onFail) {
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        LanDevice arg = new LanDevice();
        arg.setMac(mac);
        SpeedupState speedupStateEnum;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String speedupState = JsonUtil.getParameter(jsonObject, "speedupState");
            if (SpeedupState.ON.name().equals(speedupState)) {
                speedupStateEnum = SpeedupState.ON;
            } else {
                if (!SpeedupState.OFF.name().equals(speedupState)) {
                    ActionException exception = new ActionException("-5");
                    handleExceptionCallback(onFail, iframeName, exception);
                    return;
                }
                speedupStateEnum = SpeedupState.OFF;
            }
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            ActionException exception = new ActionException("-5");
            handleExceptionCallback(onFail, iframeName, exception);
            return;
        }
        SpeedupStateInfo speedupState = new SpeedupStateInfo();
        speedupState.setSpeedupState(speedupStateEnum);
        controllerService.setLanDeviceSpeedupState(deviceId, arg, speedupState,
                new Callback<SetLanDeviceSpeedupStateResult>() {

                    @Override
                    public void handle(SetLanDeviceSpeedupStateResult result) {
                        handleSimpleCorrectCallback(onSuccess, iframeName);
                    }

                    @Override
                    public void exception(ActionException exception) {
                        handleExceptionCallback(onFail, iframeName, exception);
                    }
                });

    }

    @JavascriptInterface
    public void getLanDeviceName(String jsonStr, String iframeName, String onSuccess, String onFail) {

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        List<String> argList = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                argList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            ActionException exception = new ActionException("-5");
            handleExceptionCallback(onFail, iframeName, exception);
            return;
        }
        controllerService.getLanDeviceName(deviceId, argList, new Callback<Map<String, LanDeviceName>>() {
            @Override
            public void handle(Map<String, LanDeviceName> result) {
                JSONObject json = new JSONObject();
                try {
                    for (Map.Entry<String, LanDeviceName> entry : result.entrySet()) {
                        String key = entry.getKey();
                        LanDeviceName value = entry.getValue();
                        json.put(key, value.getName());
                    }

                    callBack(onSuccess, iframeName, json.toString());
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }

            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });

    }

    @JavascriptInterface
    public void renameLanDevice(String mac, String name, String iframeName, String onSuccess,
            String onFail) {
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        LanDevice arg = new LanDevice();
        arg.setMac(mac);
        arg.setName(name);
        controllerService.renameLanDevice(deviceId, arg, new Callback<RenameLanDeviceResult>() {
            @Override
            public void handle(RenameLanDeviceResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
            }
        });
    }

    @JavascriptInterface
    public void getDeviceTraffic(String jsonStr, String iframeName, String onFail, String onSuccess) {

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        List<String> argList = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                argList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            ActionException exception = new ActionException("-5");
            handleExceptionCallback(onSuccess, iframeName, exception);
            return;
        }
        controllerService.getDeviceTraffic(deviceId, argList, new Callback<Map<String, LanDeviceTraffic>>() {
            @Override
            public void handle(Map<String, LanDeviceTraffic> result) {
                JSONObject json = new JSONObject();
                try {
                    for (Map.Entry<String, LanDeviceTraffic> entry : result.entrySet()) {
                        String key = entry.getKey();
                        LanDeviceTraffic value = entry.getValue();
                        JSONObject json_Child = new JSONObject();
                        json_Child.put("sendKBytes", value.getSendKBytes());
                        json_Child.put("recvKBytes", value.getRecvKBytes());
                        json.put(key, json_Child);
                    }
                    callBack(onSuccess, iframeName, json.toString());
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                }
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onSuccess, iframeName, exception);
            }
        });

    }

    @JavascriptInterface
    public void setAttachParentControl(String jsonStr, String iframeName, final String onSuccess, String onFail) {
        Logger.info(logTag, "setAttachParentControl start");

        AttachParentControl attachParentControl = new AttachParentControl();

        try {
            JSONObject json = new JSONObject(jsonStr);
            String lanDeviceMac = JsonUtil.getParameter(json, "lanDeviceMac");
            attachParentControl.setMac(lanDeviceMac);
            String templateName = JsonUtil.getParameter(json, "templateName");
            if (StringUtils.isEmpty(templateName)) {
                ActionException exception = new ActionException("-5");
                handleExceptionCallback(onFail, iframeName, exception);
                Logger.error(logTag, "templateName exception");
                return;
            }
            attachParentControl.setTemplateName(templateName);

        } catch (JSONException e) {
            ActionException exception = new ActionException("-5");
            handleExceptionCallback(onFail, iframeName, exception);
            Logger.error(logTag, "", e);
            return;
        }

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.setAttachParentControl(deviceId, attachParentControl, new Callback<SetAttachParentControlResult>() {
            @Override
            public void handle(SetAttachParentControlResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
                Logger.info(logTag, "setAttachParentControl finish");
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
                Logger.info(logTag, "setAttachParentControl finish");
            }
        });
    }

    @JavascriptInterface
    public void deleteAttachParentControl(String jsonStr, String iframeName, final String onSuccess, String onFail) {
        Logger.info(logTag, "deleteAttachParentControl start");

        AttachParentControl attachParentControl = new AttachParentControl();

        try {
            JSONObject json = new JSONObject(jsonStr);
            String lanDeviceMac = JsonUtil.getParameter(json, "lanDeviceMac");
            attachParentControl.setMac(lanDeviceMac);
            String templateName = JsonUtil.getParameter(json, "templateName");
            if (StringUtils.isEmpty(templateName)) {
                ActionException exception = new ActionException("-5");
                handleExceptionCallback(onFail, iframeName, exception);
                Logger.error(logTag, "templateName exception");
                return;
            }
            attachParentControl.setTemplateName(templateName);

        } catch (JSONException e) {
            ActionException exception = new ActionException("-5");
            handleExceptionCallback(onFail, iframeName, exception);
            Logger.error(logTag, "", e);
            return;
        }

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.deleteAttachParentControl(deviceId, attachParentControl, new Callback<DeleteAttachParentControlResult>() {
            @Override
            public void handle(DeleteAttachParentControlResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
                Logger.info(logTag, "deleteAttachParentControl finish");
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
                Logger.info(logTag, "deleteAttachParentControl finish");
            }
        });
    }

    @JavascriptInterface
    public void getAttachParentControlList(String iframeName, String iframeName2, final String onSuccess) {
        Logger.info(logTag, "getAttachParentControlList start");
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.getAttachParentControlList(deviceId, new Callback<List<AttachParentControl>>() {
            @Override
            public void handle(List<AttachParentControl> result) {

                JSONArray jsonArray = new JSONArray();
                try {
                    for (AttachParentControl arg : result) {
                        JSONObject json = new JSONObject();

                        json.put("lanDeviceMac", arg.getMac());
                        json.put("templateName", arg.getTemplateName());

                        jsonArray.put(json);

                    }
                    callBack(onSuccess, iframeName, jsonArray.toString());
                    Logger.info(logTag, "getAttachParentControlList finish");
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                    ActionException exception = new ActionException("-5");
                    handleExceptionCallback(onSuccess, iframeName, exception);
                }
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onSuccess, iframeName, exception);
                Logger.info(logTag, "getAttachParentControlList finish");
            }
        });
    }

    @JavascriptInterface
    public void setAttachParentControlTemplate(String jsonStr, String iframeName, final String onSuccess,
            String onFail) {
        Logger.info(logTag, "setAttachParentControlTemplate start");
        AttachParentControlTemplate attachParentControlTemplate = new AttachParentControlTemplate();

        try {
            JSONObject json = new JSONObject(jsonStr);
            String templateName = JsonUtil.getParameter(json, "templateName");
            attachParentControlTemplate.setTemplateName(templateName);
            String urlFilterEnable = JsonUtil.getParameter(json, "urlFilterEnable");
            attachParentControlTemplate.setUrlFilterEnable(false);
            // The URL filter flag must be exactly "1" or "0".
            if (urlFilterEnable.equals("1")) {
                attachParentControlTemplate.setUrlFilterEnable(true);
            } else if (urlFilterEnable.equals("0")) {
                attachParentControlTemplate.setUrlFilterEnable(false);
            } else {
                ActionException exception = new ActionException("-5");
                handleExceptionCallback(onFail, iframeName, exception);
                return;
            }

            String urlFilterPolicy = JsonUtil.getParameter(json, "urlFilterPolicy");
            UrlFilterPolicy urlFilterPolicyObj = null;
            // The policy must be exactly "WHITE_LIST" or "BLACK_LIST".
            if (urlFilterPolicy.equals(UrlFilterPolicy.WHITE_LIST.name())) {
                urlFilterPolicyObj = UrlFilterPolicy.WHITE_LIST;
            } else if (urlFilterPolicy.equals(UrlFilterPolicy.BLACK_LIST.name())) {
                urlFilterPolicyObj = UrlFilterPolicy.BLACK_LIST;
            } else {
                ActionException exception = new ActionException("-5");
                handleExceptionCallback(onFail, iframeName, exception);
                return;
            }
            attachParentControlTemplate.setUrlFilterPolicy(urlFilterPolicyObj);

            JSONArray controlSegmentListArray = JsonUtil.getArrayParameter(json, "controlSegmentList");
            List<ControlSegment> controlList = new ArrayList<ControlSegment>();
            for (int index = 0; index < controlSegmentListArray.length(); index++) {
                JSONObject controlSegmentObj = controlSegmentListArray.getJSONObject(index);
                ControlSegment controlSegment = new ControlSegment();
                controlSegment.setStartTime(JsonUtil.getParameter(controlSegmentObj, "startTime"));

                JSONArray dayofWeeksArray = JsonUtil.getArrayParameter(controlSegmentObj, "dayOfWeeks");
                // Each time segment needs at least one weekday. One empty segment rejects the
                // whole template.
                if (dayofWeeksArray.length() == 0) {
                    ActionException exception = new ActionException("-5");
                    handleExceptionCallback(onFail, iframeName, exception);

                    return;
                }
                Set<ControlSegment.DAY_OF_WEEK> dayOfWeekSet = new HashSet<ControlSegment.DAY_OF_WEEK>();
                try {
                    for (int index2 = 0; index2 < dayofWeeksArray.length(); index2++) {
                        String weekName = dayofWeeksArray.getString(index2);
                        // Day names must match the DAY_OF_WEEK constants exactly. Collecting them
                        // in a set collapses duplicates, so ["MON","MON"] becomes one day.
                        dayOfWeekSet.add(ControlSegment.DAY_OF_WEEK.valueOf(weekName));
                    }
                } catch (IllegalArgumentException e) {
                    Logger.error(logTag, "setAttachParentControlTemplate dayofWeeks", e);
                    ActionException exception = new ActionException("-5");
                    handleExceptionCallback(onFail, iframeName, exception);

                    return;
                }
                controlSegment.setDayOfWeeks(dayOfWeekSet);
                controlSegment.setEndTime(JsonUtil.getParameter(controlSegmentObj, "endTime"));
                controlList.add(controlSegment);
            }
            attachParentControlTemplate.setControlList(controlList);

            JSONArray urlFilterListArray = JsonUtil.getArrayParameter(json, "urlFilterList");
            List<String> urlFilterList = new ArrayList<String>();
            for (int index3 = 0; index3 < urlFilterListArray.length(); index3++) {
                // URL filter entries are copied as plain strings in their original order.
                urlFilterList.add(urlFilterListArray.getString(index3));

            }
            attachParentControlTemplate.setUrlFilterList(urlFilterList);
        } catch (JSONException e) {
            ActionException exception = new ActionException("-5");
            handleExceptionCallback(onFail, iframeName, exception);
            Logger.error(logTag, "", e);
            return;
        }

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.setAttachParentControlTemplate(deviceId, attachParentControlTemplate, new Callback<SetAttachParentControlTemplateResult>() {
            @Override
            public void handle(SetAttachParentControlTemplateResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
                Logger.info(logTag, "setAttachParentControlTemplate finish");
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
                Logger.info(logTag, "setAttachParentControlTemplate finish");
            }
        });
    }

    @JavascriptInterface
    public void deleteAttachParentControlTemplate(String templateName, String iframeName, final String onSuccess,
            String onFail) {
        Logger.info(logTag, "deleteAttachParentControlTemplate start");
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.deleteAttachParentControlTemplate(deviceId, templateName, new Callback<DeleteAttachParentControlTemplateResult>() {
            @Override
            public void handle(DeleteAttachParentControlTemplateResult result) {
                handleSimpleCorrectCallback(onSuccess, iframeName);
                Logger.info(logTag, "deleteAttachParentControlTemplate finish");
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onFail, iframeName, exception);
                Logger.info(logTag, "deleteAttachParentControlTemplate finish");

            }
        });
    }

    @JavascriptInterface
    public void getAttachParentControlTemplateList(String iframeName, String iframeName2, final String onSuccess) {
        Logger.info(logTag, "getAttachParentControlTemplateList start");
        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.getAttachParentControlTemplateList(deviceId, new Callback<List<AttachParentControlTemplate>>() {
            @Override
            public void handle(List<AttachParentControlTemplate> result) {

                JSONArray jsonArray = new JSONArray();
                try {
                    for (AttachParentControlTemplate arg : result) {
                        JSONObject json = new JSONObject();

                        json.put("templateName", arg.getTemplateName());

                        jsonArray.put(json);

                    }
                    callBack(onSuccess, iframeName, jsonArray.toString());
                    Logger.info(logTag, "getAttachParentControlTemplateList finish");
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                    ActionException exception = new ActionException("-5");
                    handleExceptionCallback(onSuccess, iframeName, exception);
                }
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onSuccess, iframeName, exception);
                Logger.info(logTag, "getAttachParentControlTemplateList finish");
            }
        });
    }

    @JavascriptInterface
    public void getAttachParentControlTemplate(String templateName, String iframeName, String onFail,
            final String onSuccess) {
        Logger.info(logTag, "getAttachParentControlTemplate start");

        IControllerService controllerService = HwNetopenMobileSDK.getService(IControllerService.class);
        controllerService.getAttachParentControlTemplate(deviceId, templateName, new Callback<AttachParentControlTemplate>() {

            @Override
            public void handle(AttachParentControlTemplate result) {

                JSONObject json = new JSONObject();
                try {

                    JSONArray controlSegmentArray = new JSONArray();
                    for (ControlSegment arg : result.getControlList()) {
                        JSONObject controlJson = new JSONObject();

                        controlJson.put("startTime", arg.getStartTime());
                        controlJson.put("endTime", arg.getEndTime());
                        // The day set is put into the JSON as a Java Set object rather than a
                        // JSONArray.
                        controlJson.put("dayOfWeeks", arg.getDayOfWeeks());
                        controlSegmentArray.put(controlJson);
                    }

                    json.put("segmentList", controlSegmentArray);
                    // Unlike most replies, this flag is a number (1 or 0), not a string.
                    json.put("urlFilterEnable", result.isUrlFilterEnable() ? 1 : 0);
                    json.put("urlFilterPolicy", result.getUrlFilterPolicy().name());

                    JSONArray urlFilterList = new JSONArray();
                    // Each URL is wrapped as {"url":…}, so the page reads the array differently
                    // from the plain strings accepted by setAttachParentControlTemplate.
                    for (String arg : result.getUrlFilterList()) {
                        JSONObject urlJson = new JSONObject();
                        urlJson.put("url", arg);
                        urlFilterList.put(urlJson);
                    }
                    json.put("urlFilterList", urlFilterList);

                    callBack(onSuccess, iframeName, json.toString());

                    Logger.info(logTag, "getAttachParentControlTemplate finish");
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                    ActionException exception = new ActionException("-5");
                    handleExceptionCallback(onSuccess, iframeName, exception);
                    Logger.info(logTag, "getAttachParentControlTemplate finish");
                }

            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(onSuccess, iframeName, exception);
                Logger.info(logTag, "getAttachParentControlTemplate finish");
            }
        });
    }

    /*
     * 向云端存储上传文件
     */
    @JavascriptInterface
    public void putObject(String type, String path, String jsonStr, String frameName,
            String process, final String onSuccess) {
        // The reply goes to onSuccess in every case, success or failure. Error codes used here: -6
        // when no storage service is configured, -5 for bad input, and -1 when the upload reports
        // failure.
        final String indexFrame = frameName;
        final String actionCallBack = onSuccess;

        // The service is looked up on each call. A null result means it could not be created, and
        // the upload stops with -6.
        IStorageDriverService cloudInfo = getStorageService();

        if (null == cloudInfo) {
            Logger.error(logTag, "Storage cloudInfo is null");
            ActionException exception = new ActionException("-6");
            handleExceptionCallback(onSuccess, frameName, exception);
            return;
        }
        String localPath;
        if (StringUtils.isEmpty(jsonStr)) {
            ActionException exception = new ActionException("-5");
            handleExceptionCallback(onSuccess, frameName, exception);
            return;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // "path" gives the local file to upload. Its absence or malformed JSON answers -5.
                localPath = jsonObj.getString("path");
            } catch (JSONException e) {
                ActionException exception = new ActionException("-5");
                handleExceptionCallback(onSuccess, frameName, exception);
                return;
            }
        }

        final IStorageDriverService storageService = cloudInfo;

        Callback<String> resolveCallback = new Callback<String>() {
            @Override
            public void handle(String resolveSymbol) {
                // The target directory is forced to start and end with "/", so "photos" becomes
                // "/photos/".
                String indexPath = path;
                if (!indexPath.startsWith("/")) {
                    indexPath = "/" + indexPath;
                }
                if (!indexPath.endsWith("/")) {
                    indexPath += "/";
                }

                // The cloud path is the application segment, then the directory, then the local
                // file's name. For example, segment "app1", path "photos" and local
                // "/sdcard/a.jpg" give "app1/photos/a.jpg".
                File file = new File(localPath);
                // 组装文件路径
                String filePath = resolveSymbol + indexPath + file.getName();
                ObjectStorage objectStorage = new ObjectStorage();
                objectStorage.setLocalPath(localPath);
                objectStorage.setFilePath(filePath);
                storageService.uploadObject(objectStorage, new Callback<StorageReqResult>() {

                    @Override
                    public void handle(StorageReqResult result) {
                        // On success the page receives only the file name under "data", with
                        // result "0".
                        if (result.isSucess()) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("data", file.getName());
                                json.put("result", "0");
                                callBack(actionCallBack, indexFrame, json.toString());
                            } catch (JSONException e) {
                                Logger.error(logTag, "PutObject callback data json error", e);
                            }
                        } else {
                            handleExceptionCallback(actionCallBack, indexFrame, new ActionException("-1"));
                        }
                    }

                    @Override
                    public void exception(ActionException exception) {
                        handleExceptionCallback(actionCallBack, indexFrame, exception);
                    }
                });
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(actionCallBack, indexFrame, exception);
            }
        };

        // Nothing is uploaded until the page URL has been parsed on the UI thread. The whole chain
        // then continues inside the callbacks above.
        resolveSmartHomeId(resolveCallback);
    }

    @JavascriptInterface
    public void getObject(String jsonStr, String path, final String iframeName, final String callback) {
        Logger.info(logTag, "start get getObject");
        final String actionCallBack = callback;

        final String filename = getFileName(path);
        final String downloadPath = FileUtil.getDownloadPath(context);
        File downloadFilePath = new File(downloadPath);
        // A cached copy short-circuits the download. In that case "data" is the local file path,
        // while after a download it is the storage object's URL.
        if (downloadFilePath.exists()) {
            File file = new File(downloadPath + filename);
            if (file.exists()) {
                Logger.info(logTag, "file exist");
                JSONObject json = new JSONObject();
                try {
                    json.put("data", file.getPath());
                    json.put("result", "0");
                    Logger.info(logTag, "load file from local storage");
                    callBack(actionCallBack, iframeName, json.toString());
                    return;
                } catch (JSONException e) {
                    // If building the cached reply fails, the method falls through and downloads
                    // the file anyway.
                    Logger.error(logTag, "get file return data error");
                }
            }
        }

        IStorageDriverService cloudInfo = getStorageService();
        if (null == cloudInfo) {
            Logger.error(logTag, "Storage cloudInfo is null");
            ActionException exception = new ActionException("-6");
            handleExceptionCallback(actionCallBack, iframeName, exception);
            return;
        }

        final IStorageDriverService storageService = cloudInfo;

        Callback<String> resolveCallback = new Callback<String>() {

            @Override
            public void handle(String resolveSymbol) {
                // Only a leading "/" is added, because this path names a file rather than a
                // directory.
                String indexPath = path;
                if (!indexPath.startsWith("/")) {
                    indexPath = "/" + indexPath;
                }

                // 组装文件路径
                String filePath = resolveSymbol + indexPath;

                ObjectStorage objectStorage = new ObjectStorage();

                objectStorage.setFilePath(filePath);
                // The download goes to the same location the cache check looks at, so a repeated
                // call finds the local copy.
                objectStorage.setLocalPath(downloadPath + filename);

                storageService.getObject(objectStorage, new Callback<StorageReqResult>() {
                    @Override
                    public void handle(StorageReqResult result) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("data", result.getStorageObject().getUrl());
                            json.put("result", "0");
                            Logger.info(logTag, "load file from local storage");
                            callBack(actionCallBack, iframeName, json.toString());
                        } catch (JSONException e) {
                            Logger.error(logTag, "getObject callback json error", e);
                        }

                    }

                    @Override
                    public void exception(ActionException exception) {
                        handleExceptionCallback(actionCallBack, iframeName, exception);

                    }
                });
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(actionCallBack, iframeName, exception);
            }
        };

        resolveSmartHomeId(resolveCallback);
    }

    @JavascriptInterface
    public void deleteObject(String jsonStr, String path, final String iframeName, final String callback) {
        final String actionCallBack = callback;

        String filename = getFileName(path);
        final String downloadPath = FileUtil.getDownloadPath(context);

        File desc = new File(downloadPath);
        // 删除本地下载的文件
        if (desc.exists()) {
            File file = new File(downloadPath + filename);
            if (file.exists()) {
                if (!file.delete()) {
                    Logger.error(logTag, "delete file failed");
                }

            }
        }

        IStorageDriverService cloudInfo = getStorageService();
        if (null == cloudInfo) {
            Logger.error(logTag, "Storage cloudInfo is null");
            ActionException exception = new ActionException("-6");
            handleExceptionCallback(actionCallBack, iframeName, exception);
            return;
        }

        final IStorageDriverService storageService = cloudInfo;

        Callback<String> resolveCallback = new Callback<String>() {

            @Override
            public void handle(String resolveSymbol) {
                // 组装云端文件路径
                String indexPath = path;
                // The cloud path is the application segment followed by the path, with "/"
                // prepended if it is missing.
                if (!indexPath.startsWith("/")) {
                    indexPath = "/" + indexPath;
                }

                // 文件云端存储路径
                String filePath = resolveSymbol + indexPath;

                ObjectStorage objectStorage = new ObjectStorage();

                objectStorage.setFilePath(filePath);

                storageService.deleteObject(objectStorage, new Callback<StorageReqResult>() {

                    @Override
                    public void handle(StorageReqResult result) {
                        // Success replies {"result":"0"}, while a reported failure becomes error
                        // -1.
                        if (result.isSucess()) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("result", "0");
                                Logger.info(logTag, "success delete file");
                                callBack(actionCallBack, iframeName, json.toString());
                            } catch (JSONException e) {
                                Logger.error(logTag, "", e);
                            }
                        } else {
                            handleExceptionCallback(actionCallBack, iframeName, new ActionException("-1"));
                        }

                    }

                    @Override
                    public void exception(ActionException exception) {
                        handleExceptionCallback(actionCallBack, iframeName, exception);

                    }
                });
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(actionCallBack, iframeName, exception);
            }
        };

        resolveSmartHomeId(resolveCallback);
    }

    @JavascriptInterface
    public void listObjects(String jsonStr, String iframePath, final String iframeName, final String callback) {
        final String actionCallBack = callback;

        IStorageDriverService cloudInfo = getStorageService();
        if (null == cloudInfo) {
            Logger.error(logTag, "Storage cloudInfo is null");
            ActionException exception = new ActionException("-6");
            handleExceptionCallback(actionCallBack, iframeName, exception);
            return;
        }

        final IStorageDriverService storageService = cloudInfo;

        Callback<String> resolveCallback = new Callback<String>() {

            @Override
            public void handle(String resolveSymbol) {
                String rootPath = iframePath;
                // The directory is normalised at both ends, so "docs" becomes "/docs/" before the
                // segment is prepended.
                if (!rootPath.startsWith("/")) {
                    rootPath = "/" + rootPath;
                }

                if (!rootPath.endsWith("/")) {
                    rootPath += "/";
                }

                String filePath = resolveSymbol + rootPath;

                ObjectListing objectListing = new ObjectListing();
                objectListing.setFilePath(filePath);
                storageService.listObject(objectListing, new Callback<StorageReqListResult>() {

                    @Override
                    public void handle(StorageReqListResult result) {
                        if (result.isSucess()) {

                            JSONArray array = new JSONArray();
                            try {
                                List<StorageObject> storageObjectList = result.getStorageObjectList();
                                for (StorageObject object : storageObjectList) {
                                    JSONObject singleObject = new JSONObject();
                                    singleObject.put("name", object.getName());
                                    singleObject.put("url", object.getUrl());
                                    singleObject.put("size", object.getSize());
                                    singleObject.put("createTime", object.getCreatedTimestamp());
                                    array.put(singleObject);
                                }
                                JSONObject callbackJson = new JSONObject();
                                // "data" holds the array as a string, not as a nested array. The
                                // page must parse it a second time after parsing the outer object.
                                callbackJson.put("data", array.toString());
                                callbackJson.put("result", "0");
                                Logger.info(logTag, array.toString());
                                callBack(actionCallBack, iframeName, callbackJson.toString());
                            } catch (JSONException e) {
                                Logger.error(logTag, "", e);
                            }
                        } else {
                            handleExceptionCallback(actionCallBack, iframeName, new ActionException("-1"));
                        }

                    }

                    @Override
                    public void exception(ActionException exception) {
                        handleExceptionCallback(actionCallBack, iframeName, exception);
                    }
                });
            }

            @Override
            public void exception(ActionException exception) {
                handleExceptionCallback(actionCallBack, iframeName, exception);
            }
        };

        resolveSmartHomeId(resolveCallback);
    }

    private IStorageDriverService getStorageService() {
        // Returns null whenever the configured storage service cannot be created. Each reflective
        // failure is logged the same way, and callers turn the null into error -6.
        IStorageDriverService service = null;
        try {
            service = StorageConfigUtil.getStorageService();
        } catch (ClassNotFoundException e) {
            Logger.error(logTag, "cloudInfo not config");
        } catch (NoSuchMethodException e) {
            Logger.error(logTag, "cloudInfo not config");
        } catch (IllegalAccessException e) {
            Logger.error(logTag, "cloudInfo not config");
        } catch (IllegalArgumentException e) {
            Logger.error(logTag, "cloudInfo not config");
        } catch (InvocationTargetException e) {
            Logger.error(logTag, "cloudInfo not config");
        } catch (InstantiationException e) {
            Logger.error(logTag, "cloudInfo not config");
        }
        return service;
    }

    /**
     * 从当前页面url中解析smarthome/之后的应用标识
     * 
     * @param callbackFunc
     *            解析结果回调
     */
    private void resolveSmartHomeId(final Callback<String> callbackFunc) {

        // getUrl must be called on the WebView's UI thread, so the lookup is posted. The callback,
        // and the storage call it starts, therefore runs on the UI thread.
        webView.post(new Runnable() {
            public void run() {
                String appSymbName = webView.getUrl();
                String resolveSymbol = "";
                if (null != appSymbName) {
                    String smartHomeSegment = "smarthome/";
                    // indexOf returns -1 when "smarthome/" is absent, and -1 + 10 = 9. A start
                    // index of 9 therefore means the segment is missing, and an empty symbol is
                    // passed on.
                    int startIndex = appSymbName.indexOf(smartHomeSegment) + smartHomeSegment.length();
                    if (startIndex != 9) {

                        int endIndex = appSymbName.indexOf("/", startIndex + 1);
                        resolveSymbol = appSymbName.substring(startIndex, endIndex);
                        callbackFunc.handle(resolveSymbol);
                    } else {
                        callbackFunc.handle(resolveSymbol);
                    }
                } else {
                    Logger.error(logTag, "appSymbName is null");
                    callbackFunc.handle(resolveSymbol);
                }
            }
        });

    }

    /**
     * Returns the last path component after normalising separators. For example, "a\b//c.txt"
     * becomes "a/b/c.txt", the last "/" is at index 3, and the result is "c.txt".
     */
    private String getFileName(String path) {
        String normalizedPath = path.replaceAll("\\\\", "/").replaceAll("//", "/");
        int index = normalizedPath.lastIndexOf("/");
        // With no separator, index becomes 0 after the increment, so the whole normalised path is
        // returned as the name.
        if (index < 0) {
            Logger.info(logTag, "getObject index error");
        }
        index++;
        return normalizedPath.substring(index, normalizedPath.length());
    }
}
