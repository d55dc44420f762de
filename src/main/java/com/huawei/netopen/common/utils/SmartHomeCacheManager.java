/*
 * Caches the smart-device list as one JSON array string in shared preferences under the
 * "smartHomeCatche" group, where each element holds a "basic" object keyed by "sn". Every write
 * goes through setSmartDeviceCatche, which stores the same string under both SMART_DEVICE_LIST and
 * UNCLEAR_SMART_DEVICE_LIST. The add, delete, edit and update methods read the first key, rebuild
 * the array and write it back. getDeviceFromCatche instead reads the second key and turns one
 * entry into a FindDeviceInfo. JSON errors are logged and never thrown to the caller.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.RoomInfo;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * SmartHomeCacheManager
 * </p>
 */
public final class SmartHomeCacheManager {
    /**
     * Preference group shared by both keys below. It differs from the "homePageCatche" group in
     * SmartHomeCacheUtil, so the two classes' "smartDeviceList" entries are separate.
     */
    public static final String HOME_PAGE_CATCHE = "smartHomeCatche";

    public static final String SMART_DEVICE_LIST = "smartDeviceList";

    /**
     * Holds a copy written on every setSmartDeviceCatche call. In this class it is read only
     * through getUnclearSmartDeviceCatche by getDeviceFromCatche.
     */
    public static final String UNCLEAR_SMART_DEVICE_LIST = "no_clear_smartDeviceList";

    private static final String TAG = SmartHomeCacheManager.class.getName();

    private SmartHomeCacheManager() {
    }

    /**
     * setSmartDeviceCatche
     *
     * @param data String
     */
    public static void setSmartDeviceCatche(String data) {
        // Both keys get identical data, so after any write through this method the two lists
        // match.
        BaseSharedPreferences.setString(HOME_PAGE_CATCHE, SMART_DEVICE_LIST, data);
        BaseSharedPreferences.setString(HOME_PAGE_CATCHE, UNCLEAR_SMART_DEVICE_LIST, data);
    }

    /**
     * getSmartDeviceCatche
     *
     * @return String
     */
    public static String getSmartDeviceCatche() {
        return BaseSharedPreferences.getString(HOME_PAGE_CATCHE, SMART_DEVICE_LIST);
    }

    /**
     * getUnclearSmartDeviceCatche
     *
     * @return String
     */
    public static String getUnclearSmartDeviceCatche() {
        return BaseSharedPreferences.getString(HOME_PAGE_CATCHE, UNCLEAR_SMART_DEVICE_LIST);
    }

    /**
     * addSmartDeviceToCatche
     *
     * @param room RoomInfo
     * @param dev  FindDeviceInfo
     */
    public static void addSmartDeviceToCatche(RoomInfo room, FindDeviceInfo dev) {
        if (dev == null || dev.getSn() == null) {
            return;
        }
        // The result is used with isEmpty without a null check, so this relies on getString
        // returning a non-null string.
        String deviceCacheListStr = getSmartDeviceCatche();

        try {
            JSONArray deviceListArr;
            // Drops every cached entry with the same sn before appending, so re-adding replaces
            // the device instead of duplicating it. Example: cache [A, B] with dev sn A is
            // filtered to [B], then becomes [B, A], so the device moves to the end.
            if (!deviceCacheListStr.isEmpty()) {
                deviceListArr = new JSONArray(deviceCacheListStr);
                JSONArray tmpArray = new JSONArray();
                for (int i = 0; i < deviceListArr.length(); i++) {
                    JSONObject deviceInfo = deviceListArr.getJSONObject(i);
                    // An entry lacking "basic" or "sn" throws JSONException here, which aborts the
                    // whole add before any write, so the stored cache stays as it was.
                    String devSn = deviceInfo.getJSONObject("basic").getString("sn");
                    if (!dev.getSn().equals(devSn)) {
                        tmpArray.put(deviceInfo);
                    }
                }
                deviceListArr = tmpArray;
            } else {
                deviceListArr = new JSONArray();
            }
            JSONObject tmpObj = new JSONObject();
            JSONObject tempDev = new JSONObject();
            // org.json removes a key when put is given null, so a null brand, name and so on
            // leaves that key out of the entry.
            tempDev.put("sn", dev.getSn());
            tempDev.put("brand", dev.getBrand());
            tempDev.put("productName", dev.getTypeName());
            tempDev.put("manufacturer", dev.getManufacturer());
            // A newly added device is always marked online, whatever its real state.
            tempDev.put("status", "online");
            // room must be non-null because its name is read without a check.
            tempDev.put("roomName", room.getRoomName());
            tempDev.put("name", dev.getName());
            tmpObj.put("basic", tempDev);
            deviceListArr.put(tmpObj);
            setSmartDeviceCatche(deviceListArr.toString());

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * deleteSmartDeviceCatche
     *
     * @param sn String
     */
    public static void deleteSmartDeviceCatche(String sn) {
        // Does not remove the entry. It blanks the roomName of the first entry whose sn matches
        // and leaves the rest of the list untouched.
        String deviceCacheListStr = getSmartDeviceCatche();

        try {
            if (!deviceCacheListStr.isEmpty()) {
                JSONArray tempArray = new JSONArray(deviceCacheListStr);
                JSONObject deviceInfo;
                for (int i = 0; i < tempArray.length(); i++) {
                    deviceInfo = tempArray.getJSONObject(i);
                    JSONObject devBasic = deviceInfo.getJSONObject("basic");
                    String devSn = devBasic.getString("sn");
                    // sn must be non-null because equals is called on it.
                    if (sn.equals(devSn)) {//删除智能设备的房间
                        devBasic.put("roomName", "");
                        // devBasic is the same object already held by deviceInfo, so the blank
                        // room is already in tempArray before this put. The write happens only on
                        // a match, so an unknown sn leaves the stored cache unchanged.
                        deviceInfo.put("basic", devBasic);
                        setSmartDeviceCatche(tempArray.toString());
                        break;
                    }
                }

            }

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * editSmartDeviceCatche
     *
     * @param room RoomInfo
     * @param dev  FindDeviceInfo
     */
    public static void editSmartDeviceCatche(RoomInfo room, FindDeviceInfo dev) {
        // dev must be non-null, since getSn is called before addSmartDeviceToCatche's null check.
        // The add then filters out every entry with this sn and appends a fresh one with the new
        // room.
        deleteSmartDeviceCatche(dev.getSn());
        addSmartDeviceToCatche(room, dev);
    }

    /**
     * updataSmartDeviceCatche
     *
     * @param deviceArr JSONArray
     */
    public static void updataSmartDeviceCatche(JSONArray deviceArr) {
        // A null or empty input returns before any write, so the existing cache is kept.
        if (deviceArr == null || deviceArr.length() < 1) {
            return;
        }
        JSONArray tmpArray;
        try {
            // Copies the input by re-parsing its text, so appending cached entries below does not
            // change the caller's array.
            tmpArray = new JSONArray(deviceArr.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            tmpArray = new JSONArray();
        }

        // Merges the two lists: incoming devices come first, then the cached devices whose sn is
        // not among them. Example: incoming [A', C] and cached [A, B] give the set {A, C} and the
        // result [A', C, B].
        String deviceCacheArrayStr = getSmartDeviceCatche();
        if (!StringUtils.isEmpty(deviceCacheArrayStr)) {
            try {
                Set<String> devSnSet = new HashSet<>();
                JSONArray originalDeviceArray = new JSONArray(deviceCacheArrayStr);
                for (int i = 0; i < deviceArr.length(); i++) {
                    JSONObject basic = JsonUtil.getJobParam(deviceArr.getJSONObject(i), "basic");
                    String sn = JsonUtil.getParameter(basic, "sn");

                    // Incoming entries without an sn are still kept in tmpArray, but they do not
                    // displace any cached entry.
                    if (!StringUtils.isEmpty(sn)) {
                        devSnSet.add(sn);
                    }
                }

                for (int j = 0; j < originalDeviceArray.length(); j++) {
                    JSONObject basic = JsonUtil.getJobParam(originalDeviceArray.getJSONObject(j), "basic");
                    String originalDevSn = JsonUtil.getParameter(basic, "sn");
                    if (!devSnSet.contains(originalDevSn)) {
                        tmpArray.put(originalDeviceArray.getJSONObject(j));
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
        }
        setSmartDeviceCatche(tmpArray.toString());
    }

    /**
     * getDeviceJsonFromCatche
     *
     * @param sn String
     * @return JSONObject
     */
    public static JSONObject getDeviceJsonFromCatche(String sn) {
        // Reads the SMART_DEVICE_LIST key and returns the first entry whose basic.sn equals sn. It
        // returns null when the cache is empty, nothing matches or parsing fails. The result comes
        // from a fresh parse, so changing it does not touch the stored cache.
        String deviceCacheListStr = getSmartDeviceCatche();
        JSONObject devInfo = null;
        try {
            if (!deviceCacheListStr.isEmpty()) {
                JSONArray tempArray = new JSONArray(deviceCacheListStr);
                JSONObject deviceInfo;
                for (int i = 0; i < tempArray.length(); i++) {
                    deviceInfo = tempArray.getJSONObject(i);
                    String devSn = deviceInfo.getJSONObject("basic").getString("sn");
                    if (sn.equals(devSn)) {
                        devInfo = deviceInfo;
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            Logger.error("", "", e);
        }
        return devInfo;
    }

    /**
     * getDeviceFromCatche
     *
     * @param sn String
     * @return FindDeviceInfo
     */
    public static FindDeviceInfo getDeviceFromCatche(String sn) {
        // Defaults to requiring a room or hub marker before an entry counts as found.
        return getDeviceFromCatche(sn, false);
    }

    /**
     * getDeviceFromCatche
     *
     * @param sn                  String
     * @param isNotNeedCheckRoom boolean
     * @return FindDeviceInfo
     */
    public static FindDeviceInfo getDeviceFromCatche(String sn, boolean isNotNeedCheckRoom) {
        // Reads the copy stored under UNCLEAR_SMART_DEVICE_LIST rather than SMART_DEVICE_LIST.
        String deviceCacheListStr = getUnclearSmartDeviceCatche();
        // Whether a device was found is decided at the end by whether its sn was set.
        FindDeviceInfo dev = new FindDeviceInfo();

        try {
            if (!deviceCacheListStr.isEmpty()) {
                JSONArray tempArray = new JSONArray(deviceCacheListStr);
                JSONObject device;
                for (int i = 0; i < tempArray.length(); i++) {
                    device = tempArray.getJSONObject(i);
                    JSONObject baisicInfo = device.getJSONObject("basic");
                    // A null sn never matches, so the method then returns null.
                    if (sn != null && sn.equals(JsonUtil.getParameter(baisicInfo, "sn"))) {
                        String roomName = JsonUtil.getParameter(baisicInfo, "roomName");
                        // A matching entry is accepted if the room check is skipped, its roomName
                        // is non-empty, or it has a "zigbeeHub" or "zwaveHub" key. Otherwise the
                        // search goes on to later entries. Example: after
                        // deleteSmartDeviceCatche(sn) blanks the room, getDeviceFromCatche(sn)
                        // returns null unless a hub key exists or isNotNeedCheckRoom is true.
                        if (isNotNeedCheckRoom || !roomName.isEmpty() || device.has("zigbeeHub") || device.has("zwaveHub")) {
                            String brand = JsonUtil.getParameter(baisicInfo, "brand");
                            String deviceType = JsonUtil.getParameter(baisicInfo, "productName");
                            String manufacturer = JsonUtil.getParameter(baisicInfo, "manufacturer");
                            String deviceDisplayName = JsonUtil.getParameter(baisicInfo, "name");
                            String mac = JsonUtil.getParameter(baisicInfo, "mac");
                            // mac is set only when non-empty, so otherwise FindDeviceInfo keeps
                            // its own value.
                            if (!StringUtils.isEmpty(mac)) {
                                dev.setMac(mac);
                            }
                            dev.setBrand(brand);
                            dev.setName(deviceDisplayName);
                            dev.setTypeName(deviceType);
                            dev.setManufacturer(manufacturer);
                            dev.setRoomName(roomName);
                            dev.setSn(sn);
                            dev.setStatus(JsonUtil.getParameter(baisicInfo, "status"));
                            break;
                        }

                    }
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // A null result covers a missing sn, no accepted entry, an empty cache and a parse
        // failure.
        if (dev.getSn() == null) {
            dev = null;
        }
        return dev;
    }

}
