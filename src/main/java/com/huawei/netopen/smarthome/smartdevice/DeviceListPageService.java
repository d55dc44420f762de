/*
 * Connects a WebView device-list page to native smart-home data and services. initPageData turns a
 * list of rooms and their devices into JSON, grouped either by room or by device catalog depending
 * on the tag given at construction. It stores the JSON in a field and tells the page to refresh,
 * and the page script then pulls the stored JSON through the JavaScript-exposed getters. Calls
 * started by the page (resource lookup, device actions, single-device status) parse JSON
 * arguments, do native work, and answer by running a named JavaScript function with single-quoted,
 * escaped string arguments posted to the WebView. Opening a control entry is instead handed to the
 * supplied handler as a message carrying a Bundle.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.RenderedActionInfo;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.mobile.sdk.plugin.model.PropertyEnum;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.xml.ResourceParser;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListPageService {
    
    private static final String TAG = DeviceListPageService.class.getName();
    
    /**
     * Values for webViewTag. TYPE_CATALOG makes initPageData fill deviceTypeList grouped by
     * catalog name, and ROOM_CATALOG makes it fill deviceCatalogArray grouped by room. Any other
     * tag fills neither list but still refreshes the page.
     */
    public static final int TYPE_CATALOG = 0;
    
    public static final int ROOM_CATALOG = 1;
    
    /**
     * Used for string and drawable resources, and as the context handed to ServicManager when
     * obtaining a service adapter.
     */
    private Context ctx = null;
    
    /**
     * Receives the message built by openControlEntry; no other method in this class sends to it.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    
    private WebView webViewControl;
    
    /**
     * Fixed at construction; chooses which of the two JSON lists initPageData rebuilds.
     */
    private int webViewTag = -1;
    
    /**
     * Room-grouped page data, replaced wholesale by addCatalog and served as text by
     * getDeviceList.
     */
    private JSONArray deviceCatalogArray = new JSONArray();
    
    /**
     * Catalog-grouped page data, replaced wholesale by addType and served as text by
     * getTypeDeviceList.
     */
    private JSONArray deviceTypeList = new JSONArray();
    
    public DeviceListPageService(Context ctx, BaseHandler<BaseHandler.BaseHandlerCallBack> handler,
        WebView webViewControl, int webViewTag) {
        super();
        this.ctx = ctx;
        this.handler = handler;
        this.webViewControl = webViewControl;
        this.webViewTag = webViewTag;
    }
    
    /**
     * Drops both cached lists so the getters return "[]" until initPageData runs again; arrays
     * that are already empty are kept as they are.
     */
    public void clearHistoryData() {
        if (deviceCatalogArray.length() > 0) {
            deviceCatalogArray = new JSONArray();
        }
        if (deviceTypeList.length() > 0) {
            deviceTypeList = new JSONArray();
        }
    }
    
    /**
     * Called from the page script, typically after refreshPage. Returns the serialized room
     * catalog as last built, or "[]" before any build.
     */
    @JavascriptInterface
    public String getDeviceList()
        throws JSONException {
        
        return deviceCatalogArray.toString();
    }
    
    /**
     * Same as getDeviceList, but for the catalog-grouped list built when the tag is TYPE_CATALOG.
     */
    @JavascriptInterface
    public String getTypeDeviceList()
        throws JSONException {
        
        return deviceTypeList.toString();
    }
    
    @JavascriptInterface
    public void getResource(String location, String frameName, String functionName) {
        String tmpPath = location.replaceFirst("file://", "");
        String path = Util.getResourcePath(tmpPath);
        ResourceParser res = new ResourceParser(path);
        Map<String, String> resMap = res.getResourceMap();
        JSONObject json = new JSONObject(resMap);
        // The JavaScript function named by functionName receives frameName as its first argument
        // and the resource map, as a JSON string, as its second, following the three-argument
        // callback's parameter order.
        callback(functionName, frameName, json.toString());
    }
    
    /**
     * JS-exposed. The argument is a JSON object with sn, deviceClass, action, success (the name of
     * the JS function to call back) and optional parameters. The reply arrives later through the
     * listener below. If params itself is not valid JSON, the exception is logged and neither a
     * request nor a callback happens.
     */
    @JavascriptInterface
    public void smartDeviceDoAction(String params) {
        
        try {
            JSONObject paramsObj = new JSONObject(params);
            final String deviceSn = JsonUtil.getParameter(paramsObj, "sn");
            
            String deviceClass = JsonUtil.getParameter(paramsObj, "deviceClass");
            
            String action = JsonUtil.getParameter(paramsObj, "action");
            
            final String onSuccess = JsonUtil.getParameter(paramsObj, "success");
            
            String parameters = JsonUtil.getParameter(paramsObj, "parameters");
            
            // The adapter is created with this listener, and the outcome of the action request
            // made below is delivered to it.
            ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
            ServiceAdapter<JSONObject> serviceAdapter =
                serviceManager.getService(ctx, new ResponseLocal.Listener<JSONObject>() {
                    
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        try {
                            // A result code of "0" sends the response data to the page. Any other
                            // code, including null, sends {"errCode":"-1"}. In both cases the
                            // device sn follows as the second argument.
                            if (response.getResult() != null && "0".equals(response.getResult())) {
                                callback(onSuccess, response.getData().toString(), deviceSn);
                            } else {
                                JSONObject tmpJson = new JSONObject();
                                tmpJson.put("errCode", "-1");
                                callback(onSuccess, tmpJson.toString(), deviceSn);
                                
                            }
                        }
                        catch (JSONException e) {
                            Logger.error(TAG, "deviceDoAction has err", e);
                        }
                        
                    }
                });
            // A missing, empty or literal "undefined" parameters value is sent as "{}". Otherwise
            // the text is parsed and re-serialized, so malformed parameters throw here, are caught
            // below, and the action is never sent.
            if (parameters == null || parameters.isEmpty() || "undefined".equals(parameters)) {
                serviceAdapter.smartDeviceDoAction(deviceSn, deviceClass, action, new JSONObject().toString());
                
            } else {
                serviceAdapter.smartDeviceDoAction(deviceSn,
                    deviceClass,
                    action,
                    new JSONObject(parameters).toString());
            }
            
        }
        catch (JSONException e) {
            Logger.error(TAG, "deviceDoAction JSONException err", e);
            
        }
    }
    
    /**
     * JS-exposed; params carries sn and success. Requests the device list for that single sn and
     * answers the page with one of three results. It sends a JSON object holding sn, state and,
     * when the product is known, a statusInfo text. It sends an empty object when the list comes
     * back empty, and {"errCode":"-1"} on a failed result or a JSON error.
     */
    @JavascriptInterface
    public void getSmartDeviceInfoBySn(String params) {
        
        try {
            JSONObject paramsObj = new JSONObject(params);
            final String deviceSn = JsonUtil.getParameter(paramsObj, "sn");
            
            final String onSuccess = JsonUtil.getParameter(paramsObj, "success");
            
            ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
            ServiceAdapter<JSONObject> serviceAdapter =
                serviceManager.getService(ctx, new ResponseLocal.Listener<JSONObject>() {
                    
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        
                        if (response.getResult() != null && "0".equals(response.getResult())) {
                            try {
                                // org.json's getJSONArray throws instead of returning null, so a
                                // reply without "deviceList" reaches the catch below and ends in
                                // the errCode answer.
                                if (response.getData().getJSONArray("deviceList") != null) {
                                    JSONArray deviceArray = response.getData().getJSONArray("deviceList");
                                    JSONObject deviceInfo = null;
                                    // Only the first entry is used, since the request names a
                                    // single sn.
                                    if (deviceArray.length() > 0) {
                                        deviceInfo = deviceArray.getJSONObject(0);
                                    }
                                    if (deviceInfo != null) {
                                        Logger.debug("deviceInfo", deviceInfo.toString());
                                        JSONObject obj = new JSONObject();
                                        JSONObject basicInfo = JsonUtil.getJobParam(deviceInfo, "basic");
                                        String brand = JsonUtil.getParameter(basicInfo, "brand");
                                        String deviceType = JsonUtil.getParameter(basicInfo, "productName");
                                        String sn = JsonUtil.getParameter(basicInfo, "sn");
                                        String status = JsonUtil.getParameter(basicInfo, "status");
                                        // state is found by a depth-first key search, so it may
                                        // sit at any nesting level of the device object.
                                        String state = getStrFromJson(deviceInfo, "state");
                                        obj.put("sn", sn);
                                        obj.put("state", state);
                                        PluginManager pm = PluginManager.getInstance();
                                        // Brand and productName select the plugin product. With no
                                        // product, statusInfo is left out and the page gets only
                                        // sn and state.
                                        Product product = pm.getSmartHomeProduct(brand, deviceType);
                                        if (product != null) {
                                            DeviceClass deviceClass = product.getDefaultClass();
                                            // Online devices start with the generic online string,
                                            // which a status template may then replace. Status is
                                            // compared ignoring case, and any value other than
                                            // "online" counts as offline.
                                            if ("online".equalsIgnoreCase(status)) {
                                                obj.put("statusInfo", ctx.getString(R.string.online));
                                                
                                                // When the default class has no status template, the
                                                // other classes are scanned in the map's iteration
                                                // order and the first non-empty template wins. If
                                                // none exists, the generic online text stays.
                                                if (deviceClass.getView() == null
                                                    || deviceClass.getView().getDeviceStatusInfoResource() == null) {
                                                    Map<String, DeviceClass> deviceClasses = product.getDeviceClasses();
                                                    Iterator<Map.Entry<String, DeviceClass>> it =
                                                        deviceClasses.entrySet().iterator();
                                                    while (it.hasNext()) {
                                                        String key = it.next().getKey();
                                                        DeviceClass tmpClass = deviceClasses.get(key);
                                                        if (tmpClass.getView() != null
                                                            && tmpClass.getView().getDeviceStatusInfoResource() != null) {
                                                            String tmpDeviceStatusInfo =
                                                                tmpClass.getView().getDeviceStatusInfoResource();
                                                            if (!tmpDeviceStatusInfo.isEmpty()) {
                                                                obj.put("statusInfo",
                                                                    matchStatusInfo(deviceInfo,
                                                                        tmpDeviceStatusInfo,
                                                                        deviceClasses));
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    String deviceStatusInfo =
                                                        deviceClass.getView().getDeviceStatusInfoResource();
                                                    
                                                    // An empty template leaves the generic online string
                                                    // in place.
                                                    if (!deviceStatusInfo.isEmpty()) {
                                                        obj.put("statusInfo",
                                                            matchStatusInfo(deviceInfo,
                                                                deviceStatusInfo,
                                                                product.getDeviceClasses()));
                                                    }
                                                }
                                            } else {
                                                obj.put("statusInfo", ctx.getString(R.string.offline));
                                            }
                                        }
                                        Logger.error("callback obj", obj.toString());
                                        callback(onSuccess, obj.toString(), deviceSn);
                                        
                                    } else {
                                        callback(onSuccess, new JSONObject().toString(), deviceSn);
                                        
                                    }
                                    // Returning here skips the errCode reply below. That reply is
                                    // reached only for a non-"0" result or a JSON failure.
                                    return;
                                }
                            }
                            catch (JSONException e) {
                                Logger.debug(TAG, "", e);
                            }
                        }
                        // Fallback answer shared by a failed result code, a missing deviceList and
                        // any JSONException above.
                        JSONObject tmpJson = new JSONObject();
                        try {
                            tmpJson.put("errCode", "-1");
                        }
                        catch (JSONException e) {
                            Logger.debug(TAG, "", e);
                        }
                        callback(onSuccess, tmpJson.toString(), deviceSn);
                        
                    }
                });
            // The request carries a one-element list; its reply is handled by the listener the
            // adapter was created with.
            List<String> snList = new ArrayList<String>();
            snList.add(deviceSn);
            
            serviceAdapter.getSmartDeviceList(snList);
        }
        catch (JSONException e) {
            Logger.debug(TAG, "", e);
        }
        
    }
    
    /**
     * Fills each {key} placeholder in the template with the matching value from deviceInfo. The
     * value is translated to an enum title when a class property with that name defines one. For
     * example, take the template "Mode: {mode}", a deviceInfo containing "mode":"1" anywhere
     * inside it, and a property "mode" whose enum maps "1" to "Cool": the result is "Mode: Cool".
     * A key not found in deviceInfo becomes an empty string.
     */
    private String matchStatusInfo(JSONObject deviceInfo, String deviceStatusInfoResource,
        Map<String, DeviceClass> deviceClasses) {
        int startIndex, endIndex;
        String key;
        String value;
        String matchedStatusInfo = deviceStatusInfoResource;
        Logger.error("matchStatusInfo", deviceStatusInfoResource);
        // Each pass handles the first placeholder left. String.replace swaps every copy of that
        // placeholder at once, so "{t}/{t}" is resolved in a single pass.
        while (deviceStatusInfoResource.contains("{")) {
            startIndex = deviceStatusInfoResource.indexOf("{");
            endIndex = deviceStatusInfoResource.indexOf("}");
            key = deviceStatusInfoResource.substring(startIndex + 1, endIndex);
            // Whitespace inside the braces is trimmed for the value lookup only.
            value = getStrFromJson(deviceInfo, key.trim());
            if (deviceClasses != null) {
                boolean findFlag = false;
                // The search stops at the first property, across all classes, whose name matches
                // the key ignoring case. It stops even when that property has no enum or no enum
                // value matches, and the raw value is then kept.
                for (DeviceClass tmpDeviceClass : deviceClasses.values()) {
                    Map<String, Property> deviceProperties = tmpDeviceClass.getProperties();
                    if (deviceProperties != null) {
                        Logger.info("deviceProperties", deviceProperties.toString());
                        for (Property tmpProperty : deviceProperties.values()) {
                            String propertyName = tmpProperty.getName();
                            if (key.equalsIgnoreCase(propertyName)) {
                                if (tmpProperty.getEnumList() != null && !tmpProperty.getEnumList().isEmpty()) {
                                    Logger.info("deviceProperties", tmpProperty.getEnumList().toString());
                                    for (PropertyEnum pEnum : tmpProperty.getEnumList()) {
                                        Logger.info("pEnum.getValue()", pEnum.getValue());
                                        Logger.info("pEnum.getTitle()", pEnum.getTitle());
                                        // Enum values are compared ignoring case, so "ON" matches
                                        // an enum value "on".
                                        if (value.equalsIgnoreCase(pEnum.getValue())) {
                                            value = pEnum.getTitle();
                                            break;
                                        }
                                    }
                                }
                                findFlag = true;
                                break;
                            }
                        }
                        if (findFlag) {
                            break;
                        }
                    }
                }
                
            }
            
            // Rebuilt from the untrimmed key so it matches the text exactly as it appears between
            // the braces.
            String originalStr = "{" + key + "}";
            deviceStatusInfoResource = deviceStatusInfoResource.replace(originalStr, value);
            matchedStatusInfo = deviceStatusInfoResource;
        }
        return matchedStatusInfo;
    }
    
    /**
     * Depth-first search for matchKey. For each key in order, a nested JSONObject is searched
     * first, and a non-empty result from it ends the search. Otherwise a key equal to matchKey
     * (case-sensitive) yields its value as text. Arrays are not searched inside. Returns "" when
     * nothing matches. For {"basic":{"sn":"A1"},"state":{"power":"on"}} and "power", nothing is
     * found in basic, then "on" is returned from state.
     */
    public String getStrFromJson(JSONObject targetJson, String matchKey) {
        Iterator<String> it;
        String key;
        String tmpStr = "";
        Logger.error("getStrFromJson", matchKey);
        Logger.error("getStrFromJson", targetJson.toString());
        it = targetJson.keys();
        while (it.hasNext()) {
            key = it.next();
            Logger.error("key", key);
            try {
                // A key whose value is itself an object is always searched inside and never
                // returned whole, even if the key equals matchKey.
                if (targetJson.get(key) instanceof JSONObject) {
                    tmpStr = getStrFromJson(targetJson.getJSONObject(key), matchKey);
                    if (!tmpStr.isEmpty()) {
                        break;
                    }
                    
                } else if (key.equals(matchKey)) {
                    tmpStr = targetJson.get(key).toString();
                    break;
                }
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
        }
        return tmpStr;
    }
    
    /**
     * Returns the text between the first "{" and the first "}"; for example "{ temp > 20 }" gives
     * " temp > 20 ". Input without "{", or empty according to StringUtils.isEmpty, comes back
     * unchanged.
     */
    public String getExpression(String str) {
        String expressionStr = str;
        int startIndex = 0, endIndex = 0;
        if (!StringUtils.isEmpty(str)) {
            if (str.contains("{")) {
                startIndex = str.indexOf("{");
                endIndex = str.indexOf("}");
                expressionStr = str.substring(startIndex + 1, endIndex);
            }
        }
        
        return expressionStr;
    }
    
    /**
     * Entry point from native code. Rebuilds the list selected by webViewTag, then asks the page
     * to refresh. refreshPage gets null when rooms were supplied and 1 when the list is empty.
     * roomList must not be null here, since isEmpty is called on it directly.
     */
    public void initPageData(String roomName, List<RoomInfo> roomList) {
        
        if (webViewTag == ROOM_CATALOG) {
            addCatalog(roomList);
            
        } else if (webViewTag == TYPE_CATALOG) {
            addType(roomList);
            
        }
        
        if (!roomList.isEmpty()) {
            callJsFunction("javascript: refreshPage(null)");
            
        } else {
            callJsFunction("javascript: refreshPage(1)");
        }
        
    }
    
    /**
     * Builds deviceCatalogArray with one object per room, holding catalogType and roomName (both
     * the room name) and a list of device objects. A null or empty roomList leaves the previous
     * array untouched, so the page keeps its old data.
     */
    private void addCatalog(List<RoomInfo> roomList) {
        try {
            // 添加房间对象，以及房间对象下面的设备对象
            if (roomList != null && !roomList.isEmpty()) {
                // 防止已显示的设备信息和新传入的不一致。
                deviceCatalogArray = new JSONArray();
                // 上新的设备信息
                for (int k = 0; k < roomList.size(); k++) {
                    RoomInfo roomInfo = roomList.get(k);
                    JSONObject roomObject = new JSONObject();
                    roomObject.put("catalogType", roomInfo.getRoomName());
                    roomObject.put("roomName", roomInfo.getRoomName());
                    
                    List<FindDeviceInfo> deviceList = roomInfo.getDevices();
                    JSONArray devicesArray = new JSONArray();
                    // The array is attached before it is filled. The room object holds this same
                    // array, so devices added to it later still appear in the serialized output.
                    roomObject.put("list", devicesArray);
                    
                    // getDevices() must not return null, since isEmpty is called on it directly.
                    if (!deviceList.isEmpty()) {
                        Logger.info(TAG, "deviceList:" + deviceList.size());
                        // 该房间下的所有设备信息
                        int size = deviceList.size();
                        for (int i = 0; i < size; i++) {
                            FindDeviceInfo device = deviceList.get(i);
                            JSONObject jso = new JSONObject();
                            jso.put("name", device.getName());
                            // 在页面展示用
                            
                            jso.put("catalogType", device.getName());
                            
                            jso.put("brand", device.getBrand());
                            // sn用来请求设备最新信息以及控制
                            
                            jso.put("sn", device.getSn());
                            
                            jso.put("deviceTypeName", device.getTypeName());
                            
                            // Resource names fall back to the plain brand and type name when
                            // absent, so the page always has a label to show.
                            jso.put("brandResource", device.getBrandResource());
                            if (StringUtils.isEmpty(device.getBrandResource())) {
                                jso.put("brandResource", device.getBrand());
                                
                            }
                            jso.put("deviceTypeResource", device.getDeviceTypeResource());
                            if (StringUtils.isEmpty(device.getDeviceTypeResource())) {
                                jso.put("deviceTypeResource", device.getTypeName());
                            }
                            
                            jso.put("deviceDriverVersion", device.getDriverVersion());
                            if (StringUtils.isEmpty(device.getDriverVersion())) {
                                jso.put("deviceDriverVersion", "");
                                
                            }
                            
                            // mac and controlEntry are written as "" when null instead of being
                            // passed through; JSONObject.put with a null value would remove the
                            // key.
                            if (device.getMac() != null) {
                                jso.put("mac", device.getMac());
                                
                            } else {
                                jso.put("mac", "");
                            }
                            
                            if (device.getControlEntry() != null) {
                                jso.put("controlEntry", device.getControlEntry());
                                
                            } else {
                                jso.put("controlEntry", "");
                            }
                            
                            jso.put("statusInfo", device.getStatusInfo());
                            
                            jso.put("statusEntry", device.getStatusEntry());
                            
                            jso.put("status", device.getStatus());
                            // Without an icon URL, the device gets an empty icon plus an embedded
                            // default image. The image is coloured or grey depending on whether
                            // status is "online", ignoring case.
                            if (!StringUtils.isEmpty(device.getIcon())) {
                                jso.put("icon", device.getIcon());
                                
                            } else {
                                jso.put("icon", "");
                                jso.put("base64icon",
                                    getDefaultDeviceIcon("online".equalsIgnoreCase(device.getStatus())));
                                
                            }
                            jso.put("state", device.getState());
                            
                            // Each rendered action becomes an object naming the action, its title,
                            // its class and its rendering expression. expresstionVar and rIcon
                            // appear only when set, and renderedInfo is left out when the device
                            // has no rendered actions.
                            if (device.getRenderedActions() != null && !device.getRenderedActions().isEmpty()) {
                                JSONObject tmpRenderedJson;
                                JSONArray tmpRenderedInfoArray = new JSONArray();
                                for (RenderedActionInfo tmpRenderedInfo : device.getRenderedActions()) {
                                    tmpRenderedJson = new JSONObject();
                                    if (tmpRenderedInfo.getExpressionVar() != null) {
                                        tmpRenderedJson.put("expresstionVar", tmpRenderedInfo.getExpressionVar());
                                        
                                    }
                                    tmpRenderedJson.put("expresstion", tmpRenderedInfo.getRendered());
                                    tmpRenderedJson.put("action", tmpRenderedInfo.getName());
                                    tmpRenderedJson.put("actionShowStr", tmpRenderedInfo.getTitle());
                                    tmpRenderedJson.put("deviceClass", tmpRenderedInfo.getClassName());
                                    if (!StringUtils.isEmpty(tmpRenderedInfo.getRenderedIcon())) {
                                        tmpRenderedJson.put("rIcon", tmpRenderedInfo.getRenderedIcon());
                                    }
                                    tmpRenderedInfoArray.put(tmpRenderedJson);
                                }
                                if (tmpRenderedInfoArray.length() > 0) {
                                    jso.put("renderedInfo", tmpRenderedInfoArray);
                                }
                            }
                            // 把设备信息添加到房间对象下
                            devicesArray.put(jso);
                            
                        }
                        
                    }
                    // 添加房间对象
                    deviceCatalogArray.put(roomObject);
                    
                }
                
            }
            
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
    }
    
    /**
     * Decodes the coloured or grey unknown-device drawable and returns it in the string form
     * produced by BitmapUtil, which the page reads from base64icon. Decoding happens on every
     * call, once for each device without an icon.
     */
    private String getDefaultDeviceIcon(boolean isOnline) {
        Bitmap bitmap;
        if (isOnline) {
            bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.device_unknown);
        } else {
            bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.device_unknown_gray);
            
        }
        return BitmapUtil.bitmaptoString(bitmap);
    }
    
    /**
     * Builds deviceTypeList with one bucket per distinct catalog name, each holding catalogType
     * and a list. It then places every device in its bucket, with the room name appended to the
     * device's display name. A null or empty roomList returns early and leaves the previous list
     * in place.
     */
    private void addType(List<RoomInfo> roomList) {
        
        try {
            if (roomList == null || roomList.isEmpty()) {
                return;
                
            }
            // Replaced only after the early-return check, so empty input never wipes the old list.
            deviceTypeList = new JSONArray();
            // 查找所有设备类型
            Set<String> typeSet = new HashSet<String>();
            for (RoomInfo roomInfo : roomList) {
                List<FindDeviceInfo> deviceList = roomInfo.getDevices();
                for (FindDeviceInfo tmpDev : deviceList) {
                    // Devices without a catalog name are recorded as "", which later becomes the
                    // localized "other" bucket.
                    if (tmpDev.getCatalogName() != null) {
                        typeSet.add(tmpDev.getCatalogName());
                    } else {
                        typeSet.add("");
                    }
                }
            }
            
            List<String> typeList = new ArrayList<String>();
            boolean hasUnKnownType = false;
            for (String type : typeSet) {
                if (StringUtils.isEmpty(type)) {
                    hasUnKnownType = true;
                } else {
                    typeList.add(type);
                }
            }
            // The "other" bucket is added last, and also when no device was found at all, so
            // typeNum is at least one from here on. Example: catalogs "Light", null and "Sensor"
            // give Light and Sensor in HashSet order followed by other. The device with the null
            // catalog then lands in the last bucket.
            if (hasUnKnownType || typeSet.isEmpty()) {
                typeList.add(ctx.getResources().getString(R.string.otherCatalog));
            }
            
            Logger.error("typeList", typeList.toString());
            
            int typeNum = typeList.size();
            JSONObject[] typesObject = new JSONObject[typeNum];
            JSONArray[] tDList = new JSONArray[typeNum];
            // Bucket arrays are attached to their objects before filling, so devices added to
            // tDList later show up inside deviceTypeList.
            for (int i = 0; i < typeNum; i++) {
                tDList[i] = new JSONArray();
                typesObject[i] = new JSONObject();
                typesObject[i].put("catalogType", typeList.get(i));
                typesObject[i].put("list", tDList[i]);
                deviceTypeList.put(typesObject[i]);
            }
            // 将设备存放到固定的类型中
            for (RoomInfo roomInfo : roomList) {
                List<FindDeviceInfo> deviceList = roomInfo.getDevices();
                // Rooms with a null or empty device list contribute nothing to the buckets.
                if (deviceList == null || deviceList.isEmpty()) {
                    continue;
                }
                String roomName = roomInfo.getRoomName();
                
                for (FindDeviceInfo device : deviceList) {
                    Logger.info(TAG, "addType deviceList:" + deviceList.size());
                    JSONObject jso = new JSONObject();
                    // The display name carries the room in parentheses, e.g. "Lamp(Kitchen)", so
                    // devices from different rooms can be told apart within one bucket.
                    jso.put("name", device.getName() + "(" + roomName + ")");
                    jso.put("roomName", roomName);
                    jso.put("brand", device.getBrand());
                    
                    // 对应页面展示的分类
                    jso.put("catalogType", device.getName());
                    // sn用来请求设备最新信息以及控制
                    jso.put("sn", device.getSn());
                    jso.put("brandResource", device.getBrandResource());
                    if (StringUtils.isEmpty(device.getBrandResource())) {
                        jso.put("brandResource", device.getBrand());
                        
                    }
                    jso.put("deviceTypeResource", device.getDeviceTypeResource());
                    if (StringUtils.isEmpty(device.getDeviceTypeResource())) {
                        jso.put("deviceTypeResource", device.getTypeName());
                    }
                    
                    jso.put("deviceDriverVersion", device.getDriverVersion());
                    if (StringUtils.isEmpty(device.getDriverVersion())) {
                        jso.put("deviceDriverVersion", "");
                    }
                    jso.put("deviceTypeName", device.getTypeName());
                    if (device.getMac() != null) {
                        jso.put("mac", device.getMac());
                        
                    } else {
                        jso.put("mac", "");
                    }
                    
                    if (device.getControlEntry() != null) {
                        jso.put("controlEntry", device.getControlEntry());
                        
                    } else {
                        jso.put("controlEntry", "");
                    }
                    
                    jso.put("statusInfo", device.getStatusInfo());
                    
                    jso.put("statusEntry", device.getStatusEntry());
                    
                    jso.put("status", device.getStatus());
                    if (!StringUtils.isEmpty(device.getIcon())) {
                        jso.put("icon", device.getIcon());
                        
                    } else {
                        jso.put("icon", "");
                        jso.put("base64icon", getDefaultDeviceIcon("online".equalsIgnoreCase(device.getStatus())));
                        
                    }
                    
                    jso.put("state", device.getState());
                    
                    if (device.getRenderedActions() != null && !device.getRenderedActions().isEmpty()) {
                        JSONObject tmpRenderedJson;
                        JSONArray tmpRenderedInfoArray = new JSONArray();
                        for (RenderedActionInfo tmpRenderedInfo : device.getRenderedActions()) {
                            tmpRenderedJson = new JSONObject();
                            if (tmpRenderedInfo.getExpressionVar() != null) {
                                tmpRenderedJson.put("expresstionVar", tmpRenderedInfo.getExpressionVar());
                                
                            }
                            tmpRenderedJson.put("expresstion", tmpRenderedInfo.getRendered());
                            tmpRenderedJson.put("action", tmpRenderedInfo.getName());
                            tmpRenderedJson.put("actionShowStr", tmpRenderedInfo.getTitle());
                            tmpRenderedJson.put("deviceClass", tmpRenderedInfo.getClassName());
                            if (!StringUtils.isEmpty(tmpRenderedInfo.getRenderedIcon())) {
                                tmpRenderedJson.put("rIcon", tmpRenderedInfo.getRenderedIcon());
                                
                            }
                            tmpRenderedInfoArray.put(tmpRenderedJson);
                        }
                        if (tmpRenderedInfoArray.length() > 0) {
                            jso.put("renderedInfo", tmpRenderedInfoArray);
                            
                        }
                    }
                    
                    // 把设备信息添加到设备的类别中，未匹配的放入最后一个类别
                    String dType = device.getCatalogName();
                    jso.put("deviceCatalog", dType);
                    
                    int j;
                    // Compares the device's catalog name with each bucket name, ignoring case; a
                    // null name never matches.
                    for (j = 0; j < typeNum; j++) {
                        if (dType != null && dType.equalsIgnoreCase(typeList.get(j))) {
                            break;
                        }
                    }
                    // Unmatched devices, including those with no catalog name, go to the last
                    // bucket. That bucket is the "other" bucket whenever such devices exist.
                    if (j >= typeNum && typeNum > 0) {
                        tDList[typeNum - 1].put(jso);
                        
                    } else {
                        // A matched device overwrites the bucket's catalogType with its own
                        // spelling of the name. When spellings differ only in case, the last
                        // device placed decides the shown title.
                        typesObject[j].put("catalogType", dType);
                        tDList[j].put(jso);
                        
                    }
                }
            }
            
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
    }
    
    /**
     * JS-exposed. Copies the page's device fields into a Bundle and sends it to the handler with
     * what set to 2. Several keys are renamed on the way: roomName becomes roomId, deviceType
     * becomes typeName and brandName becomes brand. Malformed JSON is logged and nothing is sent.
     */
    @JavascriptInterface
    public void openControlEntry(String jsonParams) {
        try {
            JSONObject paramsObj = new JSONObject(jsonParams);
            String controlEntry = JsonUtil.getParameter(paramsObj, "controlEntry");
            
            Bundle entryBundle = new Bundle();
            entryBundle.putString("deviceControlEntry", controlEntry);
            entryBundle.putString("status", JsonUtil.getParameter(paramsObj, "status"));
            entryBundle.putString("name", JsonUtil.getParameter(paramsObj, "name"));
            entryBundle.putString("roomId", JsonUtil.getParameter(paramsObj, "roomName"));
            entryBundle.putString("typeName", JsonUtil.getParameter(paramsObj, "deviceType"));
            entryBundle.putString("brand", JsonUtil.getParameter(paramsObj, "brandName"));
            entryBundle.putString("sn", JsonUtil.getParameter(paramsObj, "sn"));
            entryBundle.putString("deviceTypeResource", JsonUtil.getParameter(paramsObj, "deviceTypeResource"));
            entryBundle.putString("brandResource", JsonUtil.getParameter(paramsObj, "brandResource"));
            entryBundle.putString("deviceDriverVersion", JsonUtil.getParameter(paramsObj, "deviceDriverVersion"));
            entryBundle.putString("mac", JsonUtil.getParameter(paramsObj, "mac"));
            
            Message msg = handler.obtainMessage();
            msg.obj = entryBundle;
            msg.what = 2;
            handler.sendMessage(msg);
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
    }
    
    /**
     * Posting through the view runs loadUrl on the WebView's own thread, whatever thread
     * initPageData is called from.
     */
    private void callJsFunction(final String script) {
        
        webViewControl.post(new Runnable() {
            @Override
            public void run() {
                webViewControl.loadUrl(script);
            }
        });
    }
    
    // 转义后放入单引号JS字符串，防止数据破坏或注入脚本
    private static String escapeJs(String str) {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just added in front of each quote. For a'b\c the result is a\'b\\c. A null
        // input stays null and is concatenated into the script as the text null.
        if (str == null) {
            return null;
        }
        return str.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    /**
     * Runs onSuccess(result, param) on the page, both passed as single-quoted escaped strings.
     * onSuccess itself is inserted as it is, so it has to be a plain function name taken from the
     * page's arguments.
     */
    private void callback(final String onSuccess, final String result, final String param) {
        
        webViewControl.post(new Runnable() {
            @Override
            public void run() {
                webViewControl.loadUrl("javascript: " + onSuccess + "('" + escapeJs(result) + "','"
                    + escapeJs(param) + "')");
            }
        });
    }
    
    /**
     * Single-argument variant; logs the function name and result before running onSuccess(result).
     */
    private void callback(final String onSuccess, final String result) {
        webViewControl.post(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "onSuccess:" + onSuccess + ",result:" + result);
                webViewControl.loadUrl("javascript: " + onSuccess + "('" + escapeJs(result) + "')");
            }
        });
    }
}
