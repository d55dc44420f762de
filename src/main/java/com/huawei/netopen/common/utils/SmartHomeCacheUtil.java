/*
 * Keeps two cached JSON strings in the "homePageCatche" preference group. The first is a flat
 * device list under "deviceList". The second, under "smartDeviceList", is a list of rooms, each
 * with familyRoomID, familyRoomName and a "deviceInfo" field holding a JSON array stored as a
 * string. Adding and deleting update both lists, matching devices by deviceMatchIdentity, and edit
 * runs delete before add. After clearSmartDeviceCatche both strings are empty, and
 * addSmartDeviceToCatche then writes neither, because each of its branches needs a non-empty
 * cache.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.RoomInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * SmartHomeCacheUtil
 * </p>
 */
public final class SmartHomeCacheUtil {
    public static final String HOME_PAGE_CATCHE = "homePageCatche";

    public static final String DEVICES_FROM_CLOUD = "deviceList";

    public static final String SMART_DEVICE_LIST = "smartDeviceList";

    public static final String SMART_SCENE_LIST = "smartSceneList";

    private static final String TAG = SmartHomeCacheUtil.class.getName();

    private SmartHomeCacheUtil() {
    }

    /**
     * 首页数据缓存
     *
     * @param data String
     */
    public static void setHomePageDataCatche(String data) {
        BaseSharedPreferences.setString(HOME_PAGE_CATCHE, DEVICES_FROM_CLOUD, data);
    }

    /**
     * 首页数据缓存
     *
     * @return String
     */
    public static String getHomePageDataCatche() {
        return BaseSharedPreferences.getString(HOME_PAGE_CATCHE, DEVICES_FROM_CLOUD);
    }

    /**
     * 智能设备缓存
     *
     * @param data String
     */
    public static void setSmartDeviceCatche(String data) {
        BaseSharedPreferences.setString(HOME_PAGE_CATCHE, SMART_DEVICE_LIST, data);
    }

    /**
     * 智能设备缓存
     *
     * @return String
     */
    public static String getSmartDeviceCatche() {
        return BaseSharedPreferences.getString(HOME_PAGE_CATCHE, SMART_DEVICE_LIST);
    }

    /**
     * addSmartDeviceToCatche
     *
     * @param room RoomInfo
     * @param dev  FindDeviceInfo
     */
    public static void addSmartDeviceToCatche(RoomInfo room, FindDeviceInfo dev) {
        String deviceCacheListStr = getSmartDeviceCatche();
        String homePageDevList = getHomePageDataCatche();
        try {
            // dev must be non-null. A null field is left out of the object, since org.json put
            // with null removes the key.
            JSONObject tempDev = new JSONObject();
            tempDev.put("deviceName", dev.getName());
            tempDev.put("deviceMatchIdentity", dev.getSn());
            tempDev.put("brandName", dev.getBrand());
            tempDev.put("deviceTypeName", dev.getTypeName());

            // Appends to the flat list without checking for an existing entry with the same
            // deviceMatchIdentity. editSmartDeviceCatche deletes first, which avoids two entries
            // there.
            if (!homePageDevList.isEmpty()) {
                JSONArray tempArray = new JSONArray(homePageDevList);
                tempArray.put(tempDev);
                setHomePageDataCatche(tempArray.toString());
            }

            if (!deviceCacheListStr.isEmpty()) {
                JSONArray tempArray = new JSONArray(deviceCacheListStr);
                JSONObject jso;
                int i = 0;
                for (; i < tempArray.length(); i++) {
                    jso = tempArray.getJSONObject(i);
                    String roomId = JsonUtil.getParameter(jso, "familyRoomID");
                    // Matches the room by comparing room IDs as strings, and room must be
                    // non-null.
                    if (roomId.equals(room.getRoomId())) {


                        // deviceInfo is a string holding a JSON array, not a nested array, so it
                        // is parsed, appended to and serialized again. Example: "[{A}]" becomes
                        // "[{A},{new}]".
                        String devStr = JsonUtil.getParameter(jso, "deviceInfo");
                        if (!devStr.isEmpty()) {
                            JSONArray devices = new JSONArray(devStr);
                            devices.put(tempDev);
                            jso.put("deviceInfo", devices.toString());
                        } else {
                            JSONArray devices = new JSONArray();
                            devices.put(tempDev);
                            jso.put("deviceInfo", devices.toString());
                        }
                        break;
                    }

                }
                // Reached only when no room matched, since a match breaks first, also when there
                // is no room yet. A new room holding just this device is then appended.
                if (i == tempArray.length()) {
                    JSONArray devices = new JSONArray();
                    devices.put(tempDev);
                    JSONObject tempItem = new JSONObject();
                    tempItem.put("deviceInfo", devices.toString());
                    tempItem.put("familyRoomName", room.getRoomName());
                    tempItem.put("familyRoomID", room.getRoomId());
                    tempArray.put(tempItem);
                }
                // The room list is written only if it was non-empty when read. An empty cache is
                // left empty, not seeded with a first room.
                setSmartDeviceCatche(tempArray.toString());
            }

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
        String deviceCacheListStr = getSmartDeviceCatche();
        String homePageDevList = getHomePageDataCatche();
        try {
            // Rebuilds the flat list, keeping only entries whose deviceMatchIdentity differs from
            // sn, so every matching entry is removed.
            if (!homePageDevList.isEmpty()) {
                JSONArray tempArray = new JSONArray(homePageDevList);
                JSONArray newArray = new JSONArray();
                JSONObject device;
                for (int i = 0; i < tempArray.length(); i++) {
                    device = tempArray.getJSONObject(i);
                    if (!JsonUtil.getParameter(device, "deviceMatchIdentity").equals(sn)) {
                        newArray.put(device);
                    }
                }
                setHomePageDataCatche(newArray.toString());
            }

            if (!deviceCacheListStr.isEmpty()) {
                JSONArray tempArray = new JSONArray(deviceCacheListStr);
                JSONObject jso;

                // In each room only the first device matching sn is removed. A room left with no
                // devices stays in the list with deviceInfo "[]". Example: "[{A},{B}]" with sn A
                // becomes "[{B}]".
                for (int i = 0; i < tempArray.length(); i++) {
                    jso = tempArray.getJSONObject(i);


                    String devStr = JsonUtil.getParameter(jso, "deviceInfo");
                    if (!devStr.isEmpty()) {
                        JSONArray devices = new JSONArray(devStr);
                        int index = -1;
                        for (int j = 0; j < devices.length(); j++) {
                            JSONObject devInfo = devices.getJSONObject(j);
                            if (JsonUtil.getParameter(devInfo, "deviceMatchIdentity").equals(sn)) {
                                index = j;
                                break;
                            }
                        }
                        if (index != -1) {
                            JSONArray newDevices = new JSONArray();
                            for (int m = 0; m < devices.length(); m++) {
                                if (m != index) {
                                    newDevices.put(devices.getJSONObject(m));
                                }
                            }
                            jso.put("deviceInfo", newDevices.toString());

                        }


                    }

                }

                // Written back even when no room held the device, in which case the content is
                // unchanged.
                setSmartDeviceCatche(tempArray.toString());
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
        // dev must be non-null. Deleting first takes the device out of the flat list and out of
        // every room, first match per room, before it is added to the target room.
        deleteSmartDeviceCatche(dev.getSn());
        addSmartDeviceToCatche(room, dev);
    }

    /**
     * Stores empty strings, not removing the keys, so later reads get "" and the add and delete
     * branches skip their work.
     */
    public static void clearSmartDeviceCatche() {
        setHomePageDataCatche("");
        setSmartDeviceCatche("");
    }
}
