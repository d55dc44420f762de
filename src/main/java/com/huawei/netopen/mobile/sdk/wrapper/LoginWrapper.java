/*
 * Builds the JSON packets for the login lifecycle: SDK initialisation with an auth code, login
 * with account and password, the two logged-in checks, and logout. Each method fills a fresh
 * object from its arguments and from values stored in BaseSharedPreferences, such as account,
 * telIMEI, token and clientId. It returns that object even if a put fails. The integer constants
 * are not referenced by these methods.
 */
package com.huawei.netopen.mobile.sdk.wrapper;

import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginWrapper {

    public static final int SDK_INIT = 1003;

    public static final int HWAUTH_IS_LOGINED = 1005;

    public static final int HWAUTH_LOGIN = 1007;

    public static final int SDK_LOGOUT = 1006;

    public static final int GET_CLOUD_INFO = 1008;

    private static final String logTag = LoginWrapper.class.getName();

    private LoginWrapper() {
    }

    /**
     * The authCode argument is sent as "authCode", while "account" itself comes from the stored
     * preferences. A JSONException is logged without the exception, and the partial object is
     * returned.
     */
    public static JSONObject createSDKInitPacket(String authCode, String phoneMAC) {

        JSONObject json = new JSONObject();
        try {
            json.put("account", BaseSharedPreferences.getString("account"));
            json.put("telIMEI", BaseSharedPreferences.getString("telIMEI"));
            // The same ver string is written by each of the four packets here that carry ver, so
            // changing it means changing all four.
            json.put("ver", "1.7.0");
            json.put("phoneMac", phoneMAC);
            json.put("authCode", authCode);
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException");
        }

        return json;
    }

    /**
     * Credentials come from the arguments rather than from the stored preferences, and phoneMac is
     * left out when StringUtils.isEmpty reports it empty.
     */
    public static JSONObject createLoginPacket(String username, String password, String phoneMac) {

        JSONObject json = new JSONObject();
        try {
            json.put("account", username);
            json.put("password", password);
            json.put("telIMEI", BaseSharedPreferences.getString("telIMEI"));
            json.put("ver", "1.7.0");
            if (!StringUtils.isEmpty(phoneMac)) {
                json.put("phoneMac", phoneMac);
            }

        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }

        return json;
    }

    /**
     * Carries the stored token and clientId with the IMEI and client version, but no phone MAC,
     * unlike createCheckLoginedPacket.
     */
    public static JSONObject createIsLoginedPacket() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("telIMEI", BaseSharedPreferences.getString("telIMEI"));
            json.put("ver", "1.7.0");
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        return json;
    }

    public static JSONObject createLogoutPacket() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        return json;
    }

    /**
     * Sends the same fields as createIsLoginedPacket plus phoneMac, which is always put. With
     * org.json a null value drops the key, while an empty string is sent as is.
     */
    public static JSONObject createCheckLoginedPacket(String phoneMac) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("telIMEI", BaseSharedPreferences.getString("telIMEI"));
            json.put("ver", "1.7.0");
            json.put("phoneMac", phoneMac);
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        return json;

    }
}
