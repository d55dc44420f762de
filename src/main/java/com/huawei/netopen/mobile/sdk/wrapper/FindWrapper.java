/*
 * Builds the request for locating a gateway by a single identifier, with clientId and token read
 * from BaseSharedPreferences.
 */
package com.huawei.netopen.mobile.sdk.wrapper;

import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class FindWrapper {

    private static final String logTag = FindWrapper.class.getName();

    private FindWrapper() {
    }

    public static JSONObject createFindPacket(String mac, String sn, String pppoeAccount) {

        JSONObject json = new JSONObject();
        try {
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("clientId", BaseSharedPreferences.getString("clientId"));

            // Only one identifier is sent, chosen in priority order: MAC, then serial number, then
            // PPPoE account. If all are empty, the packet holds just token and clientId.
            if (!StringUtils.isEmpty(mac)) {
                json.put("mac", mac);
            } else if (!StringUtils.isEmpty(sn)) {
                json.put("gponSn", sn);
            } else if (!StringUtils.isEmpty(pppoeAccount)) {
                json.put("pppoeAccount", pppoeAccount);
            }
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        return json;
    }

}
