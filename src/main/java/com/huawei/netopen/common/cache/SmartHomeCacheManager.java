/*
 * Persists the family's smart-home device list in shared preferences as one JSON array string.
 * Every save writes the same string under FAMILY_SMART_DEVICE_LIST and UNCLEAR_SMART_DEVICE_LIST,
 * while reads use only the first key. addDevice, deleteDevice and updateDevice each read the whole
 * list, change it in memory and write the whole list back through setSmartDeviceCache.
 * getDevClassBySn joins a cached device with the product definitions from PluginManager to find
 * the device class that declares a given event.
 */
package com.huawei.netopen.common.cache;

import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.plugin.PluginManager;
import com.huawei.netopen.mobile.sdk.plugin.model.Action;
import com.huawei.netopen.mobile.sdk.plugin.model.Alarm;
import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.IftttInfo;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Product;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SmartHomeDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <智能家居设备缓存操作类><br>
 */
public final class SmartHomeCacheManager {
    public static final String HOME_PAGE_CACHE = "smartHomeCache";

    public static final String FAMILY_SMART_DEVICE_LIST = "familySmartDeviceList";

    public static final String UNCLEAR_SMART_DEVICE_LIST = "no_clear_smartDeviceList";

    private static final String logTag = SmartHomeCacheManager.class.getName();

    private SmartHomeCacheManager() {

    }

    /**
     * <保存到缓存><br>
     * 
     * @param value
     */
    private static void saveToCache(String value) {
        // Both keys get the same value on each save, including the empty string written by
        // clearSmartDeviceCache.
        BaseSharedPreferences.setString(FAMILY_SMART_DEVICE_LIST, value);
        BaseSharedPreferences.setString(UNCLEAR_SMART_DEVICE_LIST, value);
    }

    /**
     * <清除智能家居设备缓存><br>
     */
    public static void clearSmartDeviceCache() {
        // An empty string makes getSmartDeviceListFromCache skip parsing and return an empty list.
        saveToCache("");
    }

    /**
     * <缓存智能家居设备列表><br>
     * 
     * @param smartHomeDeviceList
     */
    public static void setSmartDeviceCache(List<SmartHomeDevice> smartHomeDeviceList) {
        // Only sn, manufacturer, brand, name, productName, roomName and isOnline are written, so
        // other SmartHomeDevice data is lost on a round trip through the cache. A null list writes
        // nothing and leaves the old cache in place; an empty list writes an empty JSON array.
        JSONArray deviceArray = new JSONArray();
        JSONObject deviceObject;
        if (smartHomeDeviceList != null) {
            for (SmartHomeDevice deviceBean : smartHomeDeviceList) {
                deviceObject = new JSONObject();
                try {
                    deviceObject.put("sn", deviceBean.getSn());
                    deviceObject.put("manufacturer", deviceBean.getManufacturer());
                    deviceObject.put("brand", deviceBean.getBrand());
                    deviceObject.put("name", deviceBean.getName());
                    deviceObject.put("productName", deviceBean.getProductName());
                    deviceObject.put("roomName", deviceBean.getRoomName());
                    deviceObject.put("isOnline", deviceBean.isOnline());
                } catch (JSONException e) {
                    // A failed put is logged, and the partly filled object is still appended.
                    Logger.error(logTag, "", e);
                }
                deviceArray.put(deviceObject);
            }
            saveToCache(deviceArray.toString());
        }
    }

    /**
     * <缓存中获取智能家居列表><br>
     * 
     * @return List<SmartHomeDevice>
     */
    public static List<SmartHomeDevice> getSmartDeviceListFromCache() {
        // The result is never null: it is empty when no string is cached or parsing fails at the
        // first entry.
        List<SmartHomeDevice> smartHomeDeviceList = new ArrayList<SmartHomeDevice>();
        String deviceArray = BaseSharedPreferences.getString(FAMILY_SMART_DEVICE_LIST); // 从缓存中获取智能家居列表
        if (!StringUtils.isEmpty(deviceArray)) {
            Logger.error("getSmartDeviceCacheData deviceArray", deviceArray);
            // The catch sits outside the loop, so a bad entry ends parsing but keeps what came
            // before it: if the third object lacks isOnline, getBoolean throws and the first two
            // devices are returned.
            try {
                JSONArray jsonArray = new JSONArray(deviceArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SmartHomeDevice smartHomeDevice = new SmartHomeDevice();
                    smartHomeDevice.setSn(JsonUtil.getParameter(jsonObject, "sn"));
                    smartHomeDevice.setBrand(JsonUtil.getParameter(jsonObject, "brand"));
                    smartHomeDevice.setManufacturer(JsonUtil.getParameter(jsonObject, "manufacturer"));
                    smartHomeDevice.setProductName(JsonUtil.getParameter(jsonObject, "productName"));
                    smartHomeDevice.setName(JsonUtil.getParameter(jsonObject, "name"));
                    smartHomeDevice.setRoomName(JsonUtil.getParameter(jsonObject, "roomName"));
                    smartHomeDevice.setOnline(jsonObject.getBoolean("isOnline"));
                    smartHomeDeviceList.add(smartHomeDevice);
                }
            } catch (JSONException e) {
                Logger.error(logTag, "", e);
            }
        }
        return smartHomeDeviceList;
    }

    /**
     * <根据sn从缓存中获取智能家居设备详细信息><br>
     * 
     * @param sn
     * @return SmartHomeDevice
     */
    public static SmartHomeDevice getSmartHomeDevice(String sn) {
        // Parses the whole cache on each call and returns the first device whose SN matches
        // ignoring case, or null; sn itself must be non-null because the comparison is called on
        // it.
        SmartHomeDevice device = null;
        List<SmartHomeDevice> smartHomeDeviceList = getSmartDeviceListFromCache();
        Iterator<SmartHomeDevice> ite = smartHomeDeviceList.iterator();
        while (ite.hasNext()) {
            device = ite.next();
            if (sn.equalsIgnoreCase(device.getSn())) {
                return device;
            }
        }
        return null;
    }

    /**
     * 根据事件和设备sn查找匹配的设备类名称
     * 
     * @param event
     * @param sn
     * @return String
     */
    public static String getDevClassBySn(String event, String sn) {
        // Returns an empty string when the device, its manufacturer or product name, or the plugin
        // product is missing; otherwise it tries the product's default class first, then each
        // entry of getDeviceClasses in map iteration order, and returns the first class that
        // matches.
        String className = "";
        SmartHomeDevice device = getSmartHomeDevice(sn);
        if (device == null) {
            return className;
        }
        String manuName = device.getManufacturer();
        String productName = device.getProductName();
        if (StringUtils.isEmpty(manuName) || StringUtils.isEmpty(productName)) {
            return className;
        }
        Product product = PluginManager.getInstance().getSmartHomeProductByManu(manuName, productName);
        if (product == null) {
            return className;
        }
        className = getClassNameIfMatch(event, product.getDefaultClass());
        if (StringUtils.isEmpty(className)) {
            Map<String, DeviceClass> deviceClassMap = product.getDeviceClasses();
            for (Map.Entry<String, DeviceClass> classEntry : deviceClassMap.entrySet()) {
                className = getClassNameIfMatch(event, classEntry.getValue());
                if (!StringUtils.isEmpty(className)) {
                    return className;
                }
            }
        }

        return className;
    }

    /**
     * 设备类包含该事件时返回类名称，否则返回空串
     * 
     * @param event
     * @param dc
     * @return String
     */
    private static String getClassNameIfMatch(String event, DeviceClass dc) {
        // A class whose iftttInfo triggers carry no alarms is rejected before the other maps are
        // read, so an event listed only under its actions or class alarms still yields an empty
        // string. Otherwise the event key is looked up in the trigger alarms, then the actions,
        // then the class alarms.
        String className = "";
        if (dc == null) {
            return className;
        }
        IftttInfo iftttInfo = dc.getIftttInfo();
        if (iftttInfo == null) {
            return className;
        }
        if (iftttInfo.getTriggers() == null) {
            return className;
        }
        Map<String, Alarm> alarmMap = iftttInfo.getTriggers().getAlarms();
        if (alarmMap == null || alarmMap.isEmpty()) {
            return className;
        }
        Alarm triggerAlarm = alarmMap.get(event);
        if (triggerAlarm != null) {
            return dc.getName();
        }
        Map<String, Action> actionMap = dc.getActions();
        if (actionMap != null) {
            Action action = actionMap.get(event);
            if (action != null) {
                return dc.getName();
            }
        }
        Map<String, Alarm> classAlarmMap = dc.getAlarms();
        if (classAlarmMap != null) {
            Alarm alarm = classAlarmMap.get(event);
            if (alarm != null) {
                return dc.getName();
            }
        }

        return className;
    }

    /**
     * 往缓存中添加智能设备，已存在相同sn的设备时替换
     * 
     * @param smartDevice
     */
    public static void addDevice(SmartHomeDevice smartDevice) {
        // Removes the first cached device whose non-null SN equals the new one and appends the new
        // device at the end, so a replaced device moves to the last position; a device with a null
        // SN is appended without replacing anything.
        List<SmartHomeDevice> familySmartDeviceList = getSmartDeviceListFromCache();
        if (!familySmartDeviceList.isEmpty()) {
            for (SmartHomeDevice smartHomeDevice : familySmartDeviceList) {
                if (smartHomeDevice.getSn() != null && smartDevice.getSn() != null
                        && smartHomeDevice.getSn().equals(smartDevice.getSn())) {
                    familySmartDeviceList.remove(smartHomeDevice);
                    // Leaving the loop right after remove keeps the for-each iterator from
                    // advancing over a modified list, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
        familySmartDeviceList.add(smartDevice);
        setSmartDeviceCache(familySmartDeviceList);
    }

    /**
     * 通过设备Sn，删除指定设备
     * 
     * @param sn
     *            需要删除设备的Sn
     */
    public static void deleteDevice(String sn) {
        // A null sn does nothing; otherwise only the first matching device is removed, and the
        // list is written back even when no device matched.
        if (sn != null) {
            List<SmartHomeDevice> familySmartDeviceList = getSmartDeviceListFromCache();
            for (SmartHomeDevice smartHomeDevice : familySmartDeviceList) {
                if (sn.equals(smartHomeDevice.getSn())) {
                    familySmartDeviceList.remove(smartHomeDevice);
                    break;
                }
            }
            setSmartDeviceCache(familySmartDeviceList);
        }
    }

    /**
     * <更新缓存中的指定设备><br>
     * 
     * @param sn
     * @param smartDeviceNew
     *            替换该sn设备的智能设备
     */
    public static void updateDevice(String sn, SmartHomeDevice smartDeviceNew) {
        // Works as an upsert: the new device is appended whether or not sn matched anything, and a
        // null sn removes nothing. For example, updating SN A when the cache holds A and B leaves
        // B followed by the new device.
        List<SmartHomeDevice> familySmartDeviceList = getSmartDeviceListFromCache();
        if (sn != null) {
            for (SmartHomeDevice smartHomeDevice : familySmartDeviceList) {
                if (sn.equals(smartHomeDevice.getSn())) {
                    familySmartDeviceList.remove(smartHomeDevice);
                    break;
                }
            }
        }
        familySmartDeviceList.add(smartDeviceNew);
        setSmartDeviceCache(familySmartDeviceList);
    }
}
