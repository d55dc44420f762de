/*
 * Counts smart-home devices in a device-list reply and reports the count to a page frame and
 * function. The reply array is stored on the bridge before counting. Entries are counted only if
 * they have a room name and are not a zigbee or zwave hub. Every path, success or failure, ends by
 * marking the query finished.
 */
package com.huawei.netopen.common.webviewbridge;

import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SmartDeviceCountCallback implements Callback<JSONArray> {
    final AppJSBridge bridge;

    final String frameName;

    final String functionName;

    SmartDeviceCountCallback(final AppJSBridge bridge, final String frameName, final String functionName) {
        this.bridge = bridge;
        this.frameName = frameName;
        this.functionName = functionName;
    }

    @Override
    public final void handle(final JSONArray response) {
        // The array is stored even when null, so the bridge always holds the latest reply.
        bridge.smartDeviceArray = response;
        // A null response sends no callBack, but the query is still marked finished below.
        if (null != bridge.smartDeviceArray) {
            int smartDeviceCount = 0;
            for (int i = 0; i < bridge.smartDeviceArray.length(); i++) {
                JSONObject deviceType = bridge.smartDeviceArray.optJSONObject(i);
                if (deviceType != null) {
                    JSONObject basic = JsonUtil.getJobParam(deviceType, "basic");
                    String roomName = JsonUtil.getParameter(basic, "roomName");
                    String productName = JsonUtil.getParameter(basic, "productName");
                    // hubs are not counted; only devices assigned to a room are
                    if (!("zigbeeHub".equalsIgnoreCase(productName) || "zwaveHub".equalsIgnoreCase(productName)) && !StringUtils.isEmpty(roomName)) {
                        // With entries zigbeeHub in room A, a lamp in room A and a sensor with no
                        // room, only the lamp counts, giving 1.
                        smartDeviceCount++;
                    }
                }
            }

            JSONObject obj = new JSONObject();
            try {
                // The count is sent as a string, for example "1".
                obj.put("smartDeviceCount", String.valueOf(smartDeviceCount));
            } catch (JSONException e) {
                // If put fails, the page still gets the object, without smartDeviceCount.
                Logger.error(bridge.logTag, "", e);
            }
            bridge.callBack(frameName, functionName, obj.toString());
        }
        AppJSBridge.notifyQueryFinished(bridge, frameName, functionName);
    }

    @Override
    public final void exception(final ActionException actionException) {
        // A failure is reported as {}, with no count and no error code, and the query is still
        // marked finished.
        bridge.callBack(frameName, functionName, new JSONObject().toString());
        AppJSBridge.notifyQueryFinished(bridge, frameName, functionName);
    }
}
