/*
 * Handles the reply to a query for network-attached devices. On success it parses AttachDevInfo
 * into DeviceInfo objects stored on the bridge, counts the online ones, reports the count with
 * networkStatus "connect" to the given frame and function, and then marks the query finished. On
 * failure it reports only "disconnect" and does not mark the query finished.
 */
package com.huawei.netopen.common.webviewbridge;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.QueryDeviceInfoUtil;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;

import org.json.JSONException;
import org.json.JSONObject;

final class NetDeviceQueryCallback implements Callback<JSONObject> {
    final AppJSBridge bridge;

    final String frameName;

    final String functionName;

    NetDeviceQueryCallback(final AppJSBridge bridge, final String frameName, final String functionName) {
        this.bridge = bridge;
        this.frameName = frameName;
        this.functionName = functionName;
    }
    
    @Override
    public final void handle(final JSONObject response) {
        try {
            Logger.debug("deviceInfo", response.toString());
            // A missing AttachDevInfo field is passed on as an empty string rather than null.
            String attachDevInfo = response.optString("AttachDevInfo", "");
            bridge.deviceList = QueryDeviceInfoUtil.dealAttachDevInfo(attachDevInfo);
            int netDeviceCount = 0;
            for (DeviceInfo device : bridge.deviceList) {
                // Only online devices are counted; three devices with two online give a count of
                // 2, sent as the string "2".
                netDeviceCount = device.isOnline() ? netDeviceCount + 1 : netDeviceCount;
            }
            JSONObject obj = new JSONObject();
            obj.put("netDeviceCount", String.valueOf(netDeviceCount));
            obj.put("networkStatus", "connect");
            bridge.callBack(frameName, functionName, obj.toString());
            // Runs only after a successful callBack; a JSONException from put skips both callBack
            // and this notification, although deviceList has already been replaced.
            AppJSBridge.notifyQueryFinished(bridge, frameName, functionName);
        } catch (JSONException e) {
            Logger.error(bridge.logTag, "queryOntNetDevice onResponseJSONException err", e);
        }
    }

    @Override
    public final void exception(final ActionException actionException) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("networkStatus", "disconnect");
            bridge.callBack(frameName, functionName, obj.toString());
        } catch (JSONException e) {
            Logger.error(bridge.logTag, "queryOntNetDevice onResponseJSONException err", e);
        }
    }
}
