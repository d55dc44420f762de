/*
 * Builds smart-home device records from device JSON and plugin product catalogs, and opens the
 * device control or pre-add screens. Device JSON comes either from SmartHomeCacheManager's cache
 * or from an asynchronous ServiceAdapter.getSmartDeviceList request. Each device is matched to a
 * PluginManager plugin by product name and case-insensitive brand, which fills in the control
 * entry, resources and driver version. openDeviceControPage then packs the result into extras for
 * SmartDeviceInfoActivity. parseSmartData turns a raw device array into DeviceInfo objects,
 * filtered by query type, with the help of the dongle-count and parent checks. The canDelete and
 * isSSID flags are fixed by the constructor and only forwarded to that activity; the remaining
 * helpers format scene conditions, display names and connection-type labels.
 */
package com.huawei.netopen.smarthome.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.mobile.sdk.plugin.model.PropertyEnum;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.PhoneUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceInfoActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomePreFindDeviceActivity;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能设备工具类
 */
public class SmartUtil {
    private static final String TAG = SmartUtil.class.getName();

    /**
     * Query types for parseSmartData. Any value other than 1, 2 or 3, including this one, reaches
     * the final else branch and keeps every parsed device.
     */
    public static final int QUERYALL = 0;

    /**
     * Keeps only online devices that are not external dongles and whose parentNode equals the sn
     * argument of parseSmartData.
     */
    public static final int QUERYDONGLEMOUNT = 1;

    /**
     * Keeps only devices whose zigbeeHub or zwaveHub section has type "external".
     */
    public static final int QUERYDONGLE = 2;

    /**
     * Keeps online non-dongle devices that have no mac and whose parent passes
     * isOntMountSmartDevice.
     */
    public static final int QUERYOTHER = 3;

    /**
     * Serves three roles: the key of a hub section in a device's JSON, a device-class key in
     * plugin catalogs, and the value stored as DeviceInfo's dongle type.
     */
    public static final String DONGLE_ZIGBEEHUB = "zigbeeHub";

    public static final String DONGLE_ZWAVEHUB = "zwaveHub";

    /**
     * Forwarded unchanged as the "canDelete" intent extra; it stays false when the no-argument
     * constructor is used.
     */
    private boolean canDelete;
    /**
     * Forwarded as the "isSSID" bundle entry by openDeviceControPage; it is false unless the
     * three-argument constructor set it.
     */
    private boolean isSSID;

    public SmartUtil() {
    }

    public SmartUtil(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public SmartUtil(boolean canDelete, boolean isSSID) {
        this.canDelete = canDelete;
        this.isSSID = isSSID;
    }

    /**
     * Returns without doing anything if any argument is empty; productName and brand are only
     * checked here and are not used afterwards. A cached device is handled synchronously;
     * otherwise the device is fetched by sn and handled in the callback, using the same room-name
     * decision in both paths.
     */
    public void openPreAddPage(final Context context, String sn, String productName, String brand) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(productName)
                || TextUtils.isEmpty(brand)) {
            return;
        }

        // The cache is tried first, so a network request is made only when the sn is not cached.
        JSONObject deviceInfo = SmartHomeCacheManager.getDeviceJsonFromCatche(sn);
        if (null != deviceInfo) {
            JSONObject basicInfo = JsonUtil.getJobParam(deviceInfo, "basic");
            String roomName = JsonUtil.getParameter(basicInfo, "roomName");
            FindDeviceInfo dev = matchDevPlugin(deviceInfo);

            // A non-empty roomName sends the device straight to the control page. Otherwise the
            // device goes to SmartHomePreFindDeviceActivity as the "dev" extra.
            if (!StringUtils.isEmpty(roomName)) {
                openDeviceControPage(context, dev);
            } else {
                Intent intent = new Intent(context, SmartHomePreFindDeviceActivity.class);
                List<FindDeviceInfo> tmpDevList = new ArrayList<>();
                tmpDevList.add(dev);
                intent.putExtra("dev", dev);
                context.startActivity(intent);
            }
        } else {
            // The request is asynchronous, so the listener runs later and uses the captured
            // context at that time.
            ServicManager<JSONObject> serviceManager = new ServicManager<>();
            ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context,
                    new ResponseLocal.Listener<JSONObject>() {

                        @Override
                        public void onResponse(RequestResult<JSONObject> response) {
                            // Only result "0" is handled; a null or any other result is ignored
                            // without a message, unlike querySmartDeviceList, which shows a toast.
                            if (null != response.getResult()) {
                                if ("0".equals(response.getResult())) {
                                    try {
                                        JSONArray deviceList = response.getData().getJSONArray("deviceList");
                                        // Only the first element is used, because the request
                                        // below asks for this one sn.
                                        if (null != deviceList && deviceList.length() > 0) {
                                            JSONObject deviceInfo = deviceList.getJSONObject(0);
                                            JSONObject basicInfo = JsonUtil.getJobParam(deviceInfo, "basic");
                                            String roomName = JsonUtil.getParameter(basicInfo, "roomName");
                                            FindDeviceInfo dev = matchDevPlugin(deviceInfo);
                                            if (!StringUtils.isEmpty(roomName)) {
                                                openDeviceControPage(context, dev);
                                            } else {
                                                Intent intent = new Intent(context,
                                                        SmartHomePreFindDeviceActivity.class);
                                                List<FindDeviceInfo> tmpDevList = new ArrayList<>();
                                                tmpDevList.add(dev);
                                                intent.putExtra("dev", dev);
                                                context.startActivity(intent);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Logger.error(TAG, "", e);
                                    }
                                }
                            }
                        }
                    });
            // Sends a single-element list so the server returns only this device.
            List<String> snList = new ArrayList<String>();
            snList.add(sn);
            serviceAdapter.getSmartDeviceList(snList);
        }
    }

    /**
     * Copies the "basic" fields into a new FindDeviceInfo, then enriches it from the first plugin
     * whose catalog contains productName under a brand equal to the device brand ignoring case. If
     * no plugin matches, only the basic fields are set.
     */
    public FindDeviceInfo matchDevPlugin(JSONObject deviceInfo) {
        FindDeviceInfo dev = new FindDeviceInfo();
        JSONObject basicInfo = JsonUtil.getJobParam(deviceInfo, "basic");

        String roomName = JsonUtil.getParameter(basicInfo, "roomName");
        String status = JsonUtil.getParameter(basicInfo, "status");
        String Brand = JsonUtil.getParameter(basicInfo, "brand");
        String productName = JsonUtil.getParameter(basicInfo, "productName");
        String manufacturer = JsonUtil.getParameter(basicInfo, "manufacturer");

        dev.setSn(JsonUtil.getParameter(basicInfo, "sn"));
        dev.setBrand(Brand);
        dev.setTypeName(productName);
        dev.setName(JsonUtil.getParameter(basicInfo, "name"));
        dev.setStatus(status);
        dev.setRoomName(roomName);
        dev.setManufacturer(manufacturer);

        List<Plugin> tmpPluginList = PluginManager.getInstance().getPluginList();
        for (Plugin tmpPlugin : tmpPluginList) {
            String strBrand = null;
            Products products = tmpPlugin.getProducts();
            if (null == products) {
                continue;
            }

            // The catalog map is keyed by product name, so an unknown model skips this plugin.
            Product product = products.getProducts().get(productName);
            if (null == product) {
                continue;
            }

            strBrand = products.getBrand();
            // A plugin with a null brand never matches here, because equalsIgnoreCase(null)
            // returns false. openSmartDeviceInfoBySn and getDonglePluginVersion, by contrast,
            // accept a null brand.
            if (!Brand.equalsIgnoreCase(strBrand)) {
                continue;
            }

            String brandResource = products.getBrandResource();

            // Without a view or control entry, controlEntry stays null and openDeviceControPage
            // passes an empty string instead of a file URI.
            DeviceClass deviceClass = product.getDefaultClass();
            if (null != deviceClass.getView() && null != deviceClass.getView().getDeviceControlEntry()) {
                dev.setControlEntry(deviceClass.getView().getDeviceControlEntry());
                dev.setIcon(deviceClass.getView().getIcon());

                // Only a device without a room gets the product title as its name and display
                // name; a device that has a room keeps its own name.
                if (StringUtils.isEmpty(roomName)) {
                    dev.setDisplayName(product.getTitle());
                    dev.setDisplayBrand(brandResource);
                    dev.setName(product.getTitle());
                }
            }

            // These catalog, resource and version fields are set even when the default class has
            // no view.
            dev.setCatalogName(product.getCatalogResource());
            dev.setCatalogKey(product.getCatalog());
            dev.setBrandResource(brandResource);
            dev.setDeviceTypeResource(product.getTitle());
            dev.setDriverVersion(tmpPlugin.getPluginVersion());
            // The first matching plugin wins, so the order of getPluginList decides between
            // plugins that share a product name.
            break;
        }

        return dev;
    }

    /**
     * When the cached list string is empty, the full list is fetched; querySmartDeviceList stores
     * it and calls this method again, and that second call then takes the cache branch. A device
     * missing from the cache reaches openDeviceControPage as null, which shows the "device has
     * been deleted" toast.
     */
    public void openSmartDeviceInfoBySn(Context context, String sn) {

        String deviceCacheListStr = SmartHomeCacheManager.getUnclearSmartDeviceCatche();
        if (StringUtils.isEmpty(deviceCacheListStr)) {
            querySmartDeviceList(context, sn);
        } else {
            // The cached FindDeviceInfo is updated in place with plugin data before it is opened.
            FindDeviceInfo findedDevice = SmartHomeCacheManager.getDeviceFromCatche(sn);
            if (null != findedDevice) {
                List<Plugin> tmpPluginList = PluginManager.getInstance().getPluginList();
                for (Plugin tmpPlugin : tmpPluginList) {
                    Products products = tmpPlugin.getProducts();
                    if (null == products) {
                        continue;
                    }

                    Product product = products.getProducts().get(findedDevice.getTypeName());
                    if (null == product) {
                        continue;
                    }

                    String strBrand = products.getBrand();
                    String brandResource = products.getBrandResource();

                    // A plugin that declares no brand accepts any device brand, as long as the
                    // product name matches.
                    if (null != strBrand) {
                        if (!findedDevice.getBrand().equalsIgnoreCase(strBrand)) {
                            continue;
                        }
                    }

                    DeviceClass deviceClass = product.getDefaultClass();
                    if (null != deviceClass.getView() && null != deviceClass.getView().getDeviceControlEntry()) {
                        findedDevice.setControlEntry(deviceClass.getView().getDeviceControlEntry());
                    }

                    findedDevice.setCatalogName(product.getCatalogResource());
                    findedDevice.setCatalogKey(product.getCatalog());
                    findedDevice.setBrandResource(brandResource);
                    findedDevice.setDeviceTypeResource(product.getTitle());
                    findedDevice.setDriverVersion(tmpPlugin.getPluginVersion());
                    break;
                }
            }
            // Called even when findedDevice is null, so that case ends in the toast.
            openDeviceControPage(context, findedDevice);
        }
    }

    /**
     * Turns a FindDeviceInfo into the extras that SmartDeviceInfoActivity reads. A null device
     * shows a toast and opens nothing.
     */
    public void openDeviceControPage(Context context, FindDeviceInfo deviceInfo) {
        if (null == deviceInfo) {
            ToastUtil.show(context, R.string.device_has_deleted);
        } else {
            String controlEntry = "";
            if (null != deviceInfo.getControlEntry()) {
                controlEntry = "file://" + deviceInfo.getControlEntry();
            }

            Bundle entryBundle = new Bundle();
            entryBundle.putString("deviceControlEntry", controlEntry);
            entryBundle.putString("status", deviceInfo.getStatus());
            entryBundle.putString("name", deviceInfo.getName());
            // The receiver reads the room name under the key "roomId".
            entryBundle.putString("roomId", deviceInfo.getRoomName());
            entryBundle.putString("typeName", deviceInfo.getTypeName());
            entryBundle.putString("brand", deviceInfo.getBrand());
            entryBundle.putString("sn", deviceInfo.getSn());
            entryBundle.putString("deviceTypeResource", deviceInfo.getDeviceTypeResource());
            entryBundle.putString("brandResource", deviceInfo.getBrandResource());
            entryBundle.putString("deviceDriverVersion", deviceInfo.getDriverVersion());
            entryBundle.putBoolean("isSSID", this.isSSID);
            // The "mac" key is present only for a non-empty MAC, so the receiver must allow for it
            // being absent.
            if (!StringUtils.isEmpty(deviceInfo.getMac())) {
                entryBundle.putString("mac", deviceInfo.getMac());
            }
            Intent intent = new Intent(context, SmartDeviceInfoActivity.class);
            intent.putExtras(entryBundle);
            // canDelete is put directly on the intent rather than in the bundle, but both end up
            // in the same extras.
            intent.putExtra("canDelete", this.canDelete);

            context.startActivity(intent);
        }
    }

    // 查询设备信息
    private void querySmartDeviceList(final Context context, final String sn) {
        // Requests the whole device list without an sn filter. On result "0" it caches the raw
        // deviceList JSON and re-enters openSmartDeviceInfoBySn, which then finds the cache
        // filled. Any other non-null result shows the ErrorCode message as a toast.
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context,
                new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        if (null != response.getResult()) {
                            if ("0".equals(response.getResult())) {
                                try {
                                    JSONObject data = response.getData();
                                    JSONArray cache = data.getJSONArray("deviceList");
                                    // An empty JSONArray prints as "[]", so this test only rejects
                                    // null. An empty list is still cached, and the method is
                                    // re-entered.
                                    if (null != cache && !StringUtils.isEmpty(cache.toString())) {
                                        SmartHomeCacheManager.setSmartDeviceCatche(cache.toString());
                                        openSmartDeviceInfoBySn(context, sn);
                                    }
                                } catch (JSONException e) {
                                    Logger.error(TAG, "query family device list jsonerr", e);
                                }
                            } else {
                                ToastUtil.show(context, ErrorCode.getErrorMsg(response.getResult()));
                            }
                        }
                    }
                });
        // The no-argument overload asks for every device rather than a single sn.
        serviceAdapter.getSmartDeviceList();
    }

    /**
     * 解析智能设备数据
     * @param devArr 设备数据
     * @param queryType 0-全部设备 1-挂载在sn下的在线智能设备 2-dongle 3-上联设备不是外置dongle且没有mac的在线智能设备
     * @param sn  queryType为1时用于匹配上联设备
     * @return 设备列表
     */
    public List<DeviceInfo> parseSmartData(JSONArray devArr, int queryType,String sn) {
        List<DeviceInfo> smartDeviceList = new ArrayList<>();
        // Product catalogs used below only to add an icon and a fallback name to each device.
        List<Products> pluginLists = PluginManager.getInstance().getSmartHomeProducts();

        for (int i = 0; i < devArr.length(); i++) {
            // If getJSONObject throws, this empty placeholder stays in use. The length check on
            // "basic" below is what skips elements that have no basic section.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj = devArr.getJSONObject(i);
            } catch (JSONException e) {
                Logger.debug(TAG, "json err get dev list ");
            }
            JSONObject devObj = JsonUtil.getJobParam(jsonObj, "basic");
            if (devObj.length() == 0) {
                continue;
            }
            DeviceInfo devInfo = new DeviceInfo();
            devInfo.setSmart(true);
            String devSn = JsonUtil.getParameter(devObj, "sn");
            devInfo.setSn(devSn);
            String dongleType = null;
            // 识别dongle类型
            if (jsonObj.has(DONGLE_ZIGBEEHUB)) {
                // A hub section with type "external" marks the whole device as an external dongle.
                String type = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, DONGLE_ZIGBEEHUB), "type");
                if ("external".equals(type)) {
                    dongleType = DONGLE_ZIGBEEHUB;
                }
            }
            // Checked after zigbeeHub, so a device with both sections marked external ends up as
            // zwaveHub.
            if (jsonObj.has(DONGLE_ZWAVEHUB)) {
                String type = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, DONGLE_ZWAVEHUB), "type");
                if ("external".equals(type)) {
                    dongleType = DONGLE_ZWAVEHUB;
                }
            }
            // Dongles are flagged as not smart. They get a count of their online child devices
            // from getDongleMountSize and the workChannel read from their own hub section.
            if (!TextUtils.isEmpty(dongleType)) {
                devInfo.setSmart(false);
                devInfo.setDongleType(dongleType);
                int deviceNum = getDongleMountSize(devArr, devSn);
                devInfo.setDeviceNum(deviceNum);
                String workChannel =JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, dongleType), "workChannel");
                devInfo.setWorkChannel(workChannel);
            }
            // 房间名
            devInfo.setRoomName(JsonUtil.getParameter(devObj, "roomName"));
            // 品牌厂商
            String brand = JsonUtil.getParameter(devObj, "brand");
            devInfo.setVendor(brand);
            // 设备型号
            String productName = JsonUtil.getParameter(devObj, "productName");
            devInfo.setModel(productName);
            String name = JsonUtil.getParameter(devObj, "name");
            // Falls back to productName. For example, name "" with productName "X1" gives "X1";
            // the plugin loop below may then replace it with the product title, because it checks
            // the original empty name.
            devInfo.setName(Util.isEmpty(name) ? productName : name);
            // Only the exact status "online" counts as online.
            devInfo.setOnline("online".equals(JsonUtil.getParameter(devObj, "status")));
            devInfo.setOnlineTime(JsonUtil.getParameter(devObj, "onlineTime"));
            // 挂载上联设备
            devInfo.setParentNode(JsonUtil.getParameter(devObj, "parentNode"));
            // 获取连接类型
            String accessType = JsonUtil.getParameter(devObj, "protocol");
            // An external hub overrides the reported protocol with "usb", which getConectType
            // turns into the USB label. The zwave branch requires a non-empty section before it
            // compares the type.
            String zigbeeType = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, DONGLE_ZIGBEEHUB), "type");
            if ("external".equals(zigbeeType)) {
                accessType = "usb";
            } else if (JsonUtil.getJobParam(jsonObj, DONGLE_ZWAVEHUB).length() > 0
                    && JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, DONGLE_ZWAVEHUB), "type").equals("external")) {
                accessType = "usb";
            }
            devInfo.setConnectInterface(accessType);
            // 获取房间名称
            devInfo.setRoomName(JsonUtil.getParameter(devObj, "roomName"));
            // 获取设备信号
            devInfo.setPowerLevel(getSnartDevSignal(jsonObj));
            // Read here for the QUERYOTHER filter, which keeps only devices without a mac.
            String mac = JsonUtil.getParameter(devObj, "mac");
            // 装载其他信息
            for (Products item : pluginLists) {
                String strBrand = item.getBrand();
                if (!brand.equalsIgnoreCase(strBrand)) {
                    continue;
                }

                Product product = item.getProducts().get(productName);
                if (null == product) {
                    continue;
                }
                // The icon and title fallback apply only when the default class has a view.
                EntryView entryView = product.getDefaultClass().getView();
                if (null != entryView) {
                    devInfo.setIcon(entryView.getIcon());
                    name = Util.isEmpty(name) ? product.getTitle() : name;
                    devInfo.setName(name);
                }

                break;
            }

            // The version is looked up in the cache by sn, not in devArr, so a device that is not
            // cached gets "".
            devInfo.setPluginVersion(getDonglePluginVersion(devInfo.getSn()));
            // The mac is set only when the key exists, so DeviceInfo keeps its default otherwise.
            if (devObj.has("mac")) {
                devInfo.setMac(JsonUtil.getParameter(devObj, "mac"));
            }
            // The filter runs after the full DeviceInfo is built, so every device is parsed
            // whatever the query type.
            if (QUERYDONGLEMOUNT == queryType) {
                if (StringUtils.isEmpty(devInfo.getDongleType())
                        && JsonUtil.getParameter(devObj, "parentNode").equals(sn) && devInfo.isOnline()) { // dongle挂载的智能设备
                    smartDeviceList.add(devInfo);
                }
            } else if (QUERYDONGLE == queryType) { // dongle
                if (!StringUtils.isEmpty(devInfo.getDongleType())) {
                    smartDeviceList.add(devInfo);
                }
            } else if (QUERYOTHER == queryType) {
                // 非dongle的在线设备，上联设备不是外置dongle且没有mac
                if (StringUtils.isEmpty(devInfo.getDongleType()) && devInfo.isOnline()) {
                    // The parent check reads the cached device list, not devArr.
                    if (isOntMountSmartDevice(JsonUtil.getParameter(devObj, "parentNode"))) {
                        if (StringUtils.isEmpty(mac)) {
                            smartDeviceList.add(devInfo);
                        }
                    }
                }
            } else {
                smartDeviceList.add(devInfo);
            }
        }
        return smartDeviceList;
    }

    /**
     * 获取dongle挂载智能设备数量
     * @param devArr 设备数据
     * @param sn  dongle的sn
     * @return 挂载在该dongle下的在线设备数量
     */
    public int getDongleMountSize(JSONArray devArr,String sn) {
        // Counts online devices in devArr that are not external dongles themselves and whose
        // parentNode equals sn. For example, a dongle with three online children and one offline
        // child yields 2.
        int count = 0;
        // An empty sn returns 0 at once, so devices without a parent are never counted against it.
        if(TextUtils.isEmpty(sn)){
            return count;
        }
        for (int i = 0; i < devArr.length(); i++) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj = devArr.getJSONObject(i);
            } catch (JSONException e) {
                Logger.debug(TAG, "json err get dev list ");
            }
            JSONObject devObj = JsonUtil.getJobParam(jsonObj, "basic");
            if (devObj.length() == 0) {
                continue;
            }
            // 排除dongle
            if (jsonObj.has(DONGLE_ZIGBEEHUB)) {
                String type = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, DONGLE_ZIGBEEHUB), "type");
                if ("external".equals(type)) {
                    continue;
                }
            }
            if (jsonObj.has(DONGLE_ZWAVEHUB)) {
                String type = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, DONGLE_ZWAVEHUB), "type");
                if ("external".equals(type)) {
                    continue;
                }
            }
            // Devices with no parentNode or a status other than "online" are skipped before the
            // comparison.
            String parentNode = JsonUtil.getParameter(devObj, "parentNode");
            if (TextUtils.isEmpty(parentNode)) {
                continue;
            } else if (!"online".equals(JsonUtil.getParameter(devObj, "status"))) {
                continue;
            }
            if (parentNode.equals(sn)) {
                count++;
            }
        }
        return count;
    }

    /**
     * @param parentNode 上联设备sn
     * @return 没有上联设备，或上联设备在缓存中且不是外置dongle时为true
     */
    private boolean isOntMountSmartDevice(String parentNode) {
        // Starts as true, so an empty parentNode (no upstream device) passes. Otherwise the cached
        // list is searched for the parent, and the result is true only if the parent has a
        // zigbeeHub section, or failing that a zwaveHub section, whose type is not "external". For
        // example, a parent whose zigbeeHub type is "internal" gives true.
        boolean result = true;
        if (!StringUtils.isEmpty(parentNode)) {
            String deviceCacheListStr = SmartHomeCacheManager.getUnclearSmartDeviceCatche();
            try {
                if (!deviceCacheListStr.isEmpty()) {
                    JSONArray tempArray = new JSONArray(deviceCacheListStr);
                    for (int i = 0; i < tempArray.length(); i++) {
                        JSONObject device = tempArray.getJSONObject(i);
                        // A cached entry without "basic" throws here, which ends the scan in the
                        // catch and yields false.
                        String sn = JsonUtil.getParameter(device.getJSONObject("basic"), "sn");
                        if (parentNode.equals(sn)) {
                            // Because of the else-if, a parent that has a zigbeeHub section never
                            // has its zwaveHub section checked, and a parent with neither section
                            // gives false.
                            if (device.has(DONGLE_ZIGBEEHUB)) {
                                String type = JsonUtil.getParameter(JsonUtil.getJobParam(device, DONGLE_ZIGBEEHUB),
                                        "type");
                                if ("external".equals(type)) {
                                    result = false;
                                }
                            } else if (device.has(DONGLE_ZWAVEHUB)) {
                                String type = JsonUtil.getParameter(JsonUtil.getJobParam(device, DONGLE_ZWAVEHUB),
                                        "type");
                                if ("external".equals(type)) {
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                            // Returns at the first cached entry whose sn matches the parent.
                            return result;
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            // 缓存中找不到上联设备或缓存解析失败
            result = false;
        }
        return result;
    }

    public String getDonglePluginVersion(String sn) {
        // Returns "" when the sn is not cached or no plugin matches. It works for any cached
        // device, using the same product-then-brand matching as openSmartDeviceInfoBySn.
        String pluginVersion = "";
        FindDeviceInfo findedDevice = SmartHomeCacheManager.getDeviceFromCatche(sn);
        if (null != findedDevice) {
            List<Plugin> tmpPluginList = PluginManager.getInstance().getPluginList();
            for (Plugin tmpPlugin : tmpPluginList) {
                Products products = tmpPlugin.getProducts();
                if (null == products) {
                    continue;
                }

                Product product = products.getProducts().get(findedDevice.getTypeName());
                if (null == product) {
                    continue;
                }

                String strBrand = products.getBrand();
                // As elsewhere, a plugin with a null brand accepts any device brand.
                if (null != strBrand) {
                    if (!findedDevice.getBrand().equalsIgnoreCase(strBrand)) {
                        continue;
                    }
                }

                pluginVersion = tmpPlugin.getPluginVersion();
                break;
            }
        }
        return pluginVersion;
    }

    /**
     * 获取智能设备信号强度
     */
    public String getSnartDevSignal(JSONObject jsonObj) {
        // Maps the signalState text to a signal value: "weak" gives "-80", "normal" gives "-70"
        // and "good" gives "-60". A missing or unrecognised state keeps "0".
        String signal = "0";
        JSONObject signalObj = JsonUtil.getJobParam(jsonObj, "signalSensor");
        String signalState = JsonUtil.getParameter(signalObj, "signalState");
        if (signalState.equals("weak")) {
            signal = "-80";
        }
        if (signalState.equals("normal")) {
            signal = "-70";
        }
        if (signalState.equals("good")) {
            signal = "-60";
        }
        return signal;
    }

    /**
     * @param context 上下文对象
     * @param startCondition 事件的启动条件的描述
     * @param isShowName 是否显示名称
     * @param showValue 是否显示值域
     * @return 智能事件的描述
     */
    public String getSmartDiscBySmart(Context context, SmartScenceEvent startCondition, boolean isShowName,
            boolean showValue) {
        // Builds the text as an optional "description (value unit)" prefix followed by an operator
        // label and threshold. For example, description "Temp", value "25", unit "C", type "int",
        // operator ">=" and threshold "30" give "Temp (25C)" followed by the at-least label and "
        // 30C".
        StringBuffer sbb = new StringBuffer(1024);
        if (isShowName) {
            // 名称
            sbb.append(startCondition.getDescription() + " ");
            // 拼接值域 判断类型并取值
            if (showValue && !Util.isEmpty(startCondition.getPropertyValue())) {
                sbb.append(
                        "(" + startCondition.getPropertyValue() + StringUtils.getValue(startCondition.getUnit()) + ")");
            }
        }
        // Numeric types share the same operator labels. An operator outside >=, <= and = adds no
        // label, but the threshold and unit are still appended.
        if ("float".equals(startCondition.getPropertyType()) || "int".equals(startCondition.getPropertyType())) {
            String oper = startCondition.getOperator();
            if (!Util.isEmpty(oper)) {
                if (">=".equals(oper)) {
                    sbb.append(context.getString(R.string.abvoe_or_equle));
                } else if ("<=".equals(oper)) {
                    sbb.append(context.getString(R.string.less_or_equle));
                } else if ("=".equals(oper)) {
                    sbb.append(context.getString(R.string.be_equal));
                }
                sbb.append(" " + startCondition.getThreshold());
                sbb.append(StringUtils.getValue(startCondition.getUnit()));
            }
        } else if ("enum".equals(startCondition.getPropertyType())) {
            String oper = startCondition.getOperator();
            if (!Util.isEmpty(oper)) {
                if ("=".equals(oper)) {
                    sbb.append(context.getString(R.string.be_equal));
                } else if ("!=".equals(oper)) {
                    sbb.append(context.getString(R.string.no_equal));
                }

                String threshold = startCondition.getThreshold();
                Property property = startCondition.getProperty();
                if (null != property && !Util.isEmpty(threshold)) {
                    for (PropertyEnum pe : property.getEnumList()) {
                        if (threshold.equals(pe.getValue())) {
                            sbb.append(" " + StringUtils.getValue(pe.getTitle()));
                            break;
                        }
                    }
                }
            }
        }
        return sbb.toString();
    }

    /**
     * 判断设备是否支持预添加
     * @param brand 品牌
     * @param deviceType 设备型号
     */
    public boolean isPreAdd(String brand, String deviceType) {
        // Finds the first plugin whose catalog contains deviceType. A dongle product stops the
        // search with false; a plugin without a brand, or with a brand equal to the given one
        // ignoring case, gives true. A brand mismatch moves on to the next plugin.
        boolean preAdd = false;
        List<Plugin> pluginList = PluginManager.getInstance().getPluginList();
        for (Plugin plugin : pluginList) {
            Products products = plugin.getProducts();
            if (null == products) {
                continue;
            }
            Product product = products.getProducts().get(deviceType);
            if (null == product) {
                continue;
            }
            String strBrand = products.getBrand();
            // The dongle check comes before the brand test, so a dongle model found in a plugin
            // returns false even if the brand matches.
            if (isDongleDev(product.getDeviceClasses())) {
                break;
            }
            if (null == strBrand) {
                preAdd = true;
                break;
            }
            if (strBrand.equalsIgnoreCase(brand)) {
                preAdd = true;
                break;
            }
        }
        return preAdd;
    }

    /**
     * 根据deviceClasses中key值判断是否是dongle
     * @param deviceClasses 设备类型集合
     * @return 是/否是dongle
     */
    private boolean isDongleDev(Map<String, DeviceClass> deviceClasses) {
        // Returns true at the first class key equal to zigbeeHub or zwaveHub, ignoring case; a
        // null or empty map gives false.
        boolean isDongle = false;
        if (null == deviceClasses) {
            return isDongle;
        }
        for (Map.Entry<String, DeviceClass> clsEntry : deviceClasses.entrySet()) {
            String key = clsEntry.getKey();
            if (DONGLE_ZIGBEEHUB.equalsIgnoreCase(key) || DONGLE_ZWAVEHUB.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return isDongle;
    }

    /**
     * 动态获取设备显示的名称及型号,如果名称不存在则显示OUI厂商以及后六位MAC，如果型号存在则显示设备名称（型号）
     * @param deviceInfo 设备信息
     * @return 格式化结果
     */
    public String changeName(DeviceInfo deviceInfo) {
        // If the name is empty or the literal "null" and a MAC exists, the OUI vendor name and the
        // part of the formatted MAC after index 9 are used; without a vendor, the upper-cased MAC
        // is used. Otherwise, for a non-smart, non-dongle device with a model, "(model)" is
        // appended to the name.
        String deviceName;
        String deviceMac = deviceInfo.getMac();
        deviceName = deviceInfo.getName();
        if ((StringUtils.isEmpty(deviceName) || "null".equals(deviceName)) && !Util.isEmpty(deviceMac)) {
            String oui = PhoneUtil.get(deviceInfo.getOui());
            if (oui == null) {
                deviceName = StringUtils.isEmpty(deviceMac) ? "" : deviceMac.toUpperCase(Locale.getDefault());
            } else {
                // If formatMac yields "AA:BB:CC:DD:EE:FF", substring(9) gives "DD:EE:FF", the last
                // six hex digits. A result of nine characters or fewer shows the vendor name
                // alone.
                boolean isMac = Util.formatMac(deviceMac).length() > 9;

                deviceName = isMac ? (oui + " " + Util.formatMac(deviceMac).substring(9)) : oui;
            }
        } else if (!(StringUtils.isEmpty(deviceInfo.getModel()) || deviceInfo.isSmart()
                || !Util.isEmpty(deviceInfo.getDongleType()))) {
            // Smart devices and dongles keep the bare name; only other devices get the model in
            // parentheses.
            deviceName += "(" + deviceInfo.getModel() + ")";
        }
        return deviceName;

    }

    public String getConectType( DeviceInfo dev) {
        // Uses the application context, so labels can be produced without an activity.
        Context context = BaseApplication.getInstance();
        String type = "";
        String connectInterface = dev.getConnectInterface();
        if (!Util.isEmpty(connectInterface)) {
            // Tested as substrings in this order, so a value containing both "SSID" and "LAN" gets
            // the Wi-Fi label. The "usb" value set by parseSmartData for external hubs maps to the
            // USB label.
            if (connectInterface.contains("SSID")) {
                type = context.getString(R.string.dev_conect_type_wifi);
            } else if (connectInterface.contains("LAN")) {
                type = context.getString(R.string.dev_conect_type_lan);
            } else if (connectInterface.contains("zigbee")) {
                type = context.getString(R.string.dev_conect_type_zig_bee);
            } else if (connectInterface.contains("zwave")) {
                type = context.getString(R.string.dev_conect_type_z_wave);
            } else if (connectInterface.contains("usb")) {
                type = context.getString(R.string.dev_conect_type_usb);
            }
            // A trailing space is added to a found label so it can be followed directly by other
            // text; an unknown or empty interface gives "".
            type = Util.isEmpty(type) ? "" : type + " ";
        }
        return type;
    }
}
