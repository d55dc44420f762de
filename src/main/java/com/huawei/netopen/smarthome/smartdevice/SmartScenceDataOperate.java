/*
 * Builds RoomInfo objects from the cached smart-device JSON and attaches to each device the plugin
 * product that describes it. getRoomList returns null when the device cache is empty and otherwise
 * hands the plugin list and the cached string to parseDeviceListData. That parser reads each array
 * element's "basic" object, skips devices without a room name, and creates one RoomInfo holding
 * one FindDeviceInfo per device, so two devices in the same room give two entries.
 */
package com.huawei.netopen.smarthome.smartdevice;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmartScenceDataOperate {

    private static final String TAG = SmartScenceDataOperate.class.getName();

    private SmartScenceDataOperate() {

    }

    /**
     * 获取房间集合
     *
     * @return List<RoomInfo>
     */
    public static List<RoomInfo> getRoomList() {
        Logger.error(TAG, "into getRoomList");
        List<Plugin> pluginList = PluginManager.getInstance().getPluginList();
        if (!SmartHomeCacheManager.getSmartDeviceCatche().isEmpty()) {
            return parseDeviceListData(pluginList,
                    SmartHomeCacheManager.getUnclearSmartDeviceCatche());
        }

        return null;
    }

    private static List<RoomInfo> parseDeviceListData(List<Plugin> pluginList,
                                                      String strResponse) {
        // An empty string yields null, as does any JSONException below, which also discards rooms
        // parsed before the bad element.
        if (strResponse.isEmpty()) {
            return null;
        }

        List<RoomInfo> roomList = null;

        try {
            JSONObject device;
            JSONArray deviceList = new JSONArray(strResponse);
            roomList = new ArrayList<>();

            for (int i = 0; i < deviceList.length(); i++) {
                device = deviceList.getJSONObject(i);
                JSONObject deviceBasicInfo = JsonUtil.getJobParam(device, "basic");

                String roomName = JsonUtil.getParameter(deviceBasicInfo,
                            "roomName");

                String displayName = JsonUtil.getParameter(deviceBasicInfo,
                        "name");

                // Devices whose basic roomName is empty are left out entirely.
                if (!roomName.isEmpty()) {
                    RoomInfo room = new RoomInfo(roomName);
                    FindDeviceInfo findDevice = new FindDeviceInfo();
                    findDevice.setName(displayName);
                    findDevice.setSn(JsonUtil.getParameter(deviceBasicInfo, "sn"));
                    findDevice.setBrand(JsonUtil.getParameter(deviceBasicInfo, "brand"));
                    findDevice.setTypeName(JsonUtil.getParameter(deviceBasicInfo, "productName"));

                    int size = pluginList.size();

                    Plugin plugin;
                    // Scans plugins for one whose products map has an entry keyed by the device's
                    // productName.
                    for (int j = 0; j < size; j++) {
                        plugin = pluginList.get(j);

                        Products products = plugin.getProducts();
                        if (products == null) {
                            continue;
                        }

                        Product product = products.getProducts().get(
                                findDevice.getTypeName());
                        if (null == product) {
                            continue;
                        }

                        // A plugin without a brand matches any device but does not stop the scan,
                        // so a later match overrides it; a branded plugin must equal the device
                        // brand ignoring case and ends the scan. E.g. with plugins [no brand,
                        // brand "X"] both listing the product, a device of brand "x" ends with the
                        // second plugin's product.
                        String strBrand = products.getBrand();
                        if ((null == strBrand)
                                || findDevice.getBrand().equalsIgnoreCase(
                                strBrand)) {

                            DeviceClass deviceClass = product.getDefaultClass();

                            EntryView view = deviceClass.getView();
                            if (null != view) {
                                findDevice.setIcon(view.getIcon());
                                findDevice.setControlEntry(view
                                        .getDeviceControlEntry());
                                findDevice.setStatusEntry(view
                                        .getDeviceStatusEntry());
                            }

                            findDevice.setProduct(product);
                            if (strBrand != null) {
                                break;
                            }
                        }
                    }

                    // The device is added even when no plugin matched, without its icon, entry or
                    // product setters having been called.
                    room.getDevices().add(findDevice);
                    roomList.add(room);
                }
            }

        } catch (JSONException e) {
            Logger.error(TAG, "parseDeviceListData JSONException", e);
            roomList = null;
        }

        return roomList;
    }

}
