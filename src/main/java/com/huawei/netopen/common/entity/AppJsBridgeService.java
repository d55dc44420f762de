/*
 * Fetches the gateway's Wi-Fi details and the names of attached devices from a REST backend, and
 * hands them back through callbacks. getControllerWifiInfo starts a chain. If no serial number is
 * cached, getONTSn finds it in the bound-device list by matching the cached MAC and stores it.
 * getWifiInfoBySn then reads the phone's current Wi-Fi connection and calls getWlanSecurity, which
 * gets the SSID and decrypts the password. The steps share clientId, token, mac and sn through
 * BaseSharedPreferences, and most failures answer with a JSON string holding errCode -1 instead of
 * throwing. getDeviceNames is separate and returns a parsed JSONArray or null.
 */
package com.huawei.netopen.common.entity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.OntAesManager;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.Callback;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJsBridgeService {
    private String TAG = AppJsBridgeService.class.getName();

    private Context context;

    public AppJsBridgeService(final Context context) {
        this.context = context;
    }

    /**
     * Every path of the Wi-Fi chain in this class passes a JSON string here, either the result or
     * an error object.
     */
    public interface OnAppJsCallback {
        void doAppJsBack(Object object);
    }

    /**
     * A cached serial number skips the lookup; without one, the chain costs one extra request
     * before the Wi-Fi query.
     */
    public void getControllerWifiInfo(final OnAppJsCallback appJsCallback) {
        String sn = BaseSharedPreferences.getString("sn");
        if (StringUtils.isStringEmpty(sn)) {
            getONTSn(appJsCallback);
        } else {
            getWifiInfoBySn(sn, appJsCallback);
        }
    }

    private void getONTSn(final OnAppJsCallback appJsCallback) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        // Only clientId and token are sent; the response's List holds the bound devices, each with
        // mac and sn fields.
        HttpProxy.getInstance().get(null, TAG, "rest/getBindONTListNew?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.error(TAG, "getONTSn--response:" + response.toString());
                try {
                    // Only error code "0" reads the list; any other code, or a JSONException while
                    // reading it, falls through to the errCode -1 reply below.
                    if ("0".equals(RestUtil.getErrorCode(response))) {
                        String ontSn = "";
                        JSONArray mArray = response.getJSONArray("List");
                        String mac = BaseSharedPreferences.getString("mac");
                        // The first entry whose mac equals the cached one wins and its sn is
                        // cached. If none matches, ontSn stays empty and goes to getWifiInfoBySn,
                        // which tests it with Util.isEmpty.
                        for (int i = 0; i < mArray.length(); i++) {
                            if (mac.equals(JsonUtil.getParameter(mArray.getJSONObject(i), "mac"))) {
                                ontSn = JsonUtil.getParameter(mArray.getJSONObject(i), "sn");
                                BaseSharedPreferences.setString("sn", ontSn);
                                break;
                            }
                        }

                        getWifiInfoBySn(ontSn, appJsCallback);
                        // Returning here keeps the errCode -1 reply below from running as well, so
                        // the callback fires once.
                        return;
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("errCode", "-1");
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                appJsCallback.doAppJsBack(jsonObj.toString());
            }

            @Override
            public void onErrorResponse(Exception error) {
                JSONObject errObj = new JSONObject();
                try {
                    errObj.put("errCode", "-1");
                    errObj.put("errMsg", "timeout");
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                appJsCallback.doAppJsBack(errObj.toString());
            }
        });
    }

    private void getWifiInfoBySn(final String sn, final OnAppJsCallback appJsCallback) {
        String gatewayIp = NetworkUtils.getWifiHost(context);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // A missing gateway IP, connection info or serial number ends the chain with the same
        // errCode -1 and "timeout" reply as a network failure, so the caller cannot tell these
        // cases apart.
        if (gatewayIp == null || wifiInfo == null || Util.isEmpty(sn)) {
            JSONObject errObj = new JSONObject();
            try {
                errObj.put("errCode", "-1");
                errObj.put("errMsg", "timeout");
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            appJsCallback.doAppJsBack(errObj.toString());
        } else {
            // The phone's network id for the current connection is passed along so it can be
            // returned with the gateway's SSID and password.
            int netid = wifiInfo.getNetworkId();
            getWlanSecurity(sn, gatewayIp, netid, appJsCallback);
        }
    }

    private void getWlanSecurity(final String sn, final String gatewayIp, final int netid, final OnAppJsCallback appJsCallback) {
        JSONObject mJsonObject = new JSONObject();
        JSONObject paramJson = new JSONObject();

        try {
            // The command asks for SSIDIndex "1". The whole object is Base64-encoded into the
            // single Parameter field, while token, MAC and clientId travel as plain fields.
            paramJson.put("CmdType", "GET_WIFI_INFO");
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
            paramJson.put("SSIDIndex", "1");

            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("pluginName", "plugin_manage_huawei_ont");

            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        // the request URL carries the token, so it is not logged
        Logger.debug(TAG, "getWlanSecurity request");
        // A successful reply carries return_Parameter, a Base64 string that decodes to the
        // gateway's own JSON answer.
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject jsonObj = new JSONObject();
                Logger.debug(TAG, "getWlanSecurity response = " + response.toString());
                String errorCode = RestUtil.getErrorCode(response);
                if ("0".equals(errorCode)) {
                    String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                    // An empty return_Parameter skips decoding and reaches the errCode -1 reply.
                    if (!strResponse.isEmpty()) {
                        strResponse = SecurityUtils.decodeBase64(strResponse, Charset.forName("utf-8"));
                        Logger.debug(TAG, strResponse);

                        try {
                            JSONObject jso = new JSONObject(strResponse);
                            String status = JsonUtil.getParameter(jso, "Status");
                            // A Status other than "0" passes the decoded gateway object on
                            // unchanged, so the caller sees the gateway's status fields instead of
                            // errCode.
                            if ("0".equals(status)) {
                                // 只需要网关ip-ssid-密码-netid
                                String snMd5Str = SecurityUtils.getMD5(sn);
                                String tmpSsid = JsonUtil.getParameter(jso, "SSID");
                                // PWD is decrypted with the MD5 of the serial number as key,
                                // passed through StringUtils.getValue, and trimmed before it is
                                // stored.
                                String password = StringUtils.getValue(
                                    OntAesManager.decryptONT(JsonUtil.getParameter(jso, "PWD"), snMd5Str));
                                jsonObj.put("gatewayIP", gatewayIp);
                                jsonObj.put("ssid", tmpSsid);
                                jsonObj.put("password", password.trim());
                                jsonObj.put("netid", netid);
                                appJsCallback.doAppJsBack(jsonObj.toString());
                                return;
                            } else {
                                appJsCallback.doAppJsBack(jso.toString());
                                return;
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                    }
                }
                // This is reached on a non-zero error code, an empty payload or a JSON parse
                // failure. The reply has errCode -1 but no errMsg, unlike the network-error reply.
                try {
                    jsonObj.put("errCode", "-1");
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                appJsCallback.doAppJsBack(jsonObj.toString());
            }

            @Override
            public void onErrorResponse(Exception error) {
                JSONObject errObj = new JSONObject();
                try {
                    errObj.put("errCode", "-1");
                    errObj.put("errMsg", "timeout");
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                appJsCallback.doAppJsBack(errObj.toString());
            }
        });
    }

    /**
     * Asks for the names of attached devices in the cached family and passes the parsed nameList,
     * or null, to the callback.
     */
    public void getDeviceNames(final Callback<JSONArray> callback) {
        JSONObject js = new JSONObject();
        try {
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            JSONArray jsonarr = new JSONArray();
            // MACAttachList is sent as the string form of an empty array, "[]", not as a nested
            // JSON array.
            js.put("MACAttachList", jsonarr.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(null, TAG, "rest/getOntDeviceAttachName?", js, null, new IHWHttp.HttpResponse<JSONObject>() {
            // This field stays null unless nameList parses, so the callback gets null on a
            // non-zero code, an empty nameList or a parse error, the same as on a network error.
            private JSONArray namelist;

            @Override
            public void onResponse(JSONObject response) {
                String errorCode = RestUtil.getErrorCode(response);
                if ("0".equals(errorCode)) {
                    String strResponse = JsonUtil.getParameter(response, "nameList");
                    try {
                        if (!strResponse.isEmpty()) {
                            namelist = new JSONArray(strResponse);
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }
                callback.handle(namelist);
            }

            @Override
            public void onErrorResponse(Exception error) {
                callback.handle(null);
            }
        });
    }

}
