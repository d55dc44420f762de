/*
 * Builds the JSON request heads that the SDK wrappers share, and packs a request body into a head.
 * getBasicHead reads clientId and token from BaseSharedPreferences. getExJsonHead adds MAC to that
 * same object, and getExTransAppHead adds the plugin name and RPC method on top. Each layer writes
 * into the object returned by the layer below, so the caller gets one head holding every key set
 * so far; getPack then attaches the Base64 body.
 */
package com.huawei.netopen.mobile.sdk.wrapper;

import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.SafeText;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonWrapper {

    private static final String logTag = CommonWrapper.class.getName();

    private CommonWrapper() {
    }

    public static JSONObject getBasicHead() {

        JSONObject json = new JSONObject();
        try {
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
        }
        return json;
    }

    public static JSONObject getExJsonHead(String mac) {

        JSONObject json = getBasicHead();

        try {
            json.put("MAC", mac);
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
        }

        return json;
    }

    public static JSONObject getExTransAppHead(String mac, String plugInName,
                                               String method) {

        JSONObject json = getExJsonHead(mac);
        try {
            json.put("Plugin_Name", plugInName);
            json.put("RpcMethod", method);
        } catch (JSONException e) {
            Logger.error(logTag, SafeText.safeExceptionLog(e));
        }
        return json;
    }

    /**
     * Mutates and returns the given head. When either argument is null nothing is added: a null
     * head yields null, and a null body leaves the head without Parameter. If encoding fails, the
     * error is only logged.
     */
    public static JSONObject getPack(JSONObject head, JSONObject body) {

        if (body != null && head != null) {
            try {
                String params = Base64.encode(body.toString().getBytes(
                        "UTF-8"));
                head.put("Parameter", params);
            } catch (JSONException e) {
                Logger.error(logTag, SafeText.safeExceptionLog(e));
            } catch (UnsupportedEncodingException e) {
                Logger.error(logTag, SafeText.safeExceptionLog(e));
            }
        }
        return head;

    }

}
