package com.huawei.netopen.common.entity;

import android.content.Context;
import android.webkit.JavascriptInterface;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.JsonUtil;
import com.huawei.netopen.common.utils.OntAesManager;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SecurityUtils;
import com.huawei.netopen.common.utils.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJSBridge extends com.huawei.netopen.common.webviewbridge.AppJSBridge implements BaseHandler.BaseHandlerCallBack {

    private final String TAG = AppJSBridge.class.getName();

    private Context context;


    @Override
    @JavascriptInterface
    public void queryWifiDeviceList(final String frameName, final String onSuccess, final String onError) {

        JSONObject pack = new JSONObject();
        try {
            pack.put("token", BaseSharedPreferences.getString("token"));
            pack.put("clientId", BaseSharedPreferences.getString("clientId"));
            pack.put("MAC", BaseSharedPreferences.getString("mac"));
            JSONObject obj = new JSONObject();
            obj.put("CmdType", "GET_WLAN_ATTACH_INFO");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            pack.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", pack, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errorCode = RestUtil.getErrorCode(response);
                            String errorMsg = response.getString("errDesc");
                            if ("0".equals(errorCode)) {
                                String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                                if (!strResponse.isEmpty()) {
                                    strResponse = SecurityUtils.decodeBase64(strResponse);
                                    JSONObject jso = new JSONObject(strResponse);
                                    String statuCode = JsonUtil.getParameter(jso, "Status");
                                    if (!"0".equals(statuCode)) {
                                        errorCode = statuCode;
                                        errorMsg = ErrorCode.getErrorMsg(errorCode);
                                        JSONObject returnObj = new JSONObject();
                                        returnObj.put("errCode", errorCode);
                                        returnObj.put("errMsg", errorMsg);
                                        callBack(onError, frameName, returnObj.toString());
                                    } else {
                                        String number = JsonUtil.getParameter(jso, "Num");
                                        if ("0".equals(number)) {
                                            callBack(onSuccess, frameName, new JSONArray().toString());
                                        } else {
                                            String infoStr = JsonUtil.getParameter(jso, "Info");
                                            JSONArray result = new JSONArray();
                                            // 多个设备以"/"分割
                                            String[] dataArray = infoStr.split("/");
                                            // 单个设备以" "分割
                                            for (String device : dataArray) {
                                                String[] deviceInfo = device.trim().split(" ");
                                                if (4 <= deviceInfo.length) {
                                                    JSONObject obj = new JSONObject();
                                                    obj.put("wifiDeviceMac", getWifiDeviceValue(deviceInfo[0]));
                                                    obj.put("ip", getWifiDeviceValue(deviceInfo[1]));
                                                    obj.put("ssidName", getWifiDeviceValue(deviceInfo[2]).replaceAll("\"", ""));
                                                    try {
                                                        obj.put("powerLevel", Long.parseLong(getWifiDeviceValue(deviceInfo[3])));
                                                    } catch (NumberFormatException e) {
                                                        obj.put("powerLevel", 0L);
                                                    }
                                                    result.put(obj);
                                                }
                                            }
                                            callBack(onSuccess, frameName, result.toString());
                                        }
                                    }
                                }
                            } else {
                                JSONObject returnObj = new JSONObject();
                                returnObj.put("errCode", errorCode);
                                returnObj.put("errMsg", errorMsg);
                                callBack(onError, frameName, returnObj.toString());
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        JSONObject returnObj = new JSONObject();
                        try {
                            returnObj.put("errCode", "-1");
                            returnObj.put("errMsg", error.getMessage());
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(onError, frameName, returnObj.toString());
                    }
                });
    }

    private String getWifiDeviceValue(String value) {
        String[] pair = value.split(":");
        if (pair.length < 2) {
            return "";
        } else {
            return pair[1];
        }
    }


    @Override
    @JavascriptInterface
    public void queryLanDeviceList(final String frameName, final String onSuccess, final String onError) {

        JSONObject pack = new JSONObject();
        try {
            pack.put("token", BaseSharedPreferences.getString("token"));
            pack.put("clientId", BaseSharedPreferences.getString("clientId"));
            pack.put("MAC", BaseSharedPreferences.getString("mac"));
            JSONObject obj = new JSONObject();
            obj.put("CmdType", "GET_LAN_NET_INFO_EX");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("MAC", new JSONArray());
            pack.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", pack, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errorCode = RestUtil.getErrorCode(response);
                            String errorMsg = response.getString("errDesc");
                            if ("0".equals(errorCode)) {
                                String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                                if (!strResponse.isEmpty()) {
                                    strResponse = SecurityUtils.decodeBase64(strResponse);
                                    JSONObject jso = new JSONObject(strResponse);
                                    String statuCode = jso.getString("Status");
                                    if (!"0".equals(statuCode)) {
                                        JSONObject returnObj = new JSONObject();
                                        returnObj.put("errCode", errorCode);
                                        returnObj.put("errMsg", errorMsg);
                                        callBack(onError, frameName, returnObj.toString());
                                    } else {
                                        String number = JsonUtil.getParameter(jso, "Num");
                                        if (number.equals("0")) {
                                            callBack(onSuccess, frameName, new JSONArray().toString());
                                        } else {
                                            final String infoStr = JsonUtil.getParameter(jso, "Info");
                                            AppJsBridgeService bridgeService = new AppJsBridgeService(context);
                                            bridgeService.getDeviceNames(new Callback<JSONArray>() {
                                                @Override
                                                public void handle(JSONArray deviceNames) {
                                                    JSONArray result = new JSONArray();
                                                    // 多个设备以"/"分割
                                                    String[] dataArray = infoStr.split("/");
                                                    // 单个设备以":"分割
                                                    for (String device : dataArray) {
                                                        String[] deviceInfo = device.split(":", -1);
                                                        JSONObject jsonObject = deal(deviceInfo);
                                                        String deviceMac = deviceInfo[1];
                                                        if (null != deviceNames) {
                                                            for (int i = 0; i < deviceNames.length(); i++) {
                                                                try {
                                                                    JSONObject jso = deviceNames.getJSONObject(i);
                                                                    String mac = jso.optString("MAC");
                                                                    String name = jso.optString("name");
                                                                    if (deviceMac.equalsIgnoreCase(mac) && !StringUtils.isEmpty(name)) {
                                                                        jsonObject.put("lanDeviceName", name);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    Logger.error(TAG, "", e);
                                                                }
                                                            }
                                                        }
                                                        result.put(jsonObject);
                                                    }
                                                    callBack(onSuccess, frameName, result.toString());
                                                }

                                                @Override
                                                public void exception(ActionException error) {
                                                    JSONArray result = new JSONArray();
                                                    // 多个设备以"/"分割
                                                    String[] dataArray = infoStr.split("/");
                                                    // 单个设备以":"分割
                                                    for (String device : dataArray) {
                                                        String[] deviceInfo = device.split(":", -1);
                                                        JSONObject jsonObject = deal(deviceInfo);
                                                        result.put(jsonObject);
                                                    }
                                                    callBack(onSuccess, frameName, result.toString());
                                                }
                                            });
                                        }
                                    }
                                }
                            } else {
                                JSONObject returnObj = new JSONObject();
                                returnObj.put("errCode", errorCode);
                                returnObj.put("errMsg", errorMsg);
                                callBack(onError, frameName, returnObj.toString());
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        JSONObject returnObj = new JSONObject();
                        try {
                            returnObj.put("errCode", "-1");
                            returnObj.put("errMsg", error.getMessage());
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(onError, frameName, returnObj.toString());
                    }
                });
    }

    private JSONObject deal(String[] deviceInfo) {
        JSONObject obj = new JSONObject();
        try {
            if (8 <= deviceInfo.length) {
                obj.put("lanDeviceName", deviceInfo[0]);
                obj.put("lanDeviceMac", deviceInfo[1]);
                obj.put("ip", deviceInfo[2]);
                obj.put("connectInterface", deviceInfo[3]);
                obj.put("speedupState", deviceInfo[4]);
                obj.put("powerLevel", deviceInfo[5]);
                obj.put("onlineTime", deviceInfo[6]);
                obj.put("apMac", deviceInfo[7]);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return obj;
    }


    /**
     * 功　　能：设置ont wifi无线发射功率
     * </p>输入参数说明：wifiTransmitPowerLevelInfo输入wifi的无线发射功率枚举值
     * SLEEP；CONSERVATION；STANDARD；SUPERSTRONG
     * <p>
     * 输出参数说明：回调返回的JSONObject 包含errCode码
     */
    @Override
    @JavascriptInterface
    public void setWifiTransmitPowerLevel(final String wifiTransmitPowerLevelInfo, final String frameName, final String successFunction, final String errorFunction) {
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", -1);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        if (StringUtils.isEmpty(wifiTransmitPowerLevelInfo)) {
            callBack(errorFunction, frameName, errJson.toString());
        } else {
            JSONObject wifiJso;
            try {
                wifiJso = new JSONObject(wifiTransmitPowerLevelInfo);
            } catch (JSONException e) {
                Logger.error(TAG, "JSONException");
                callBack(errorFunction, frameName, errJson.toString());
                return;
            }
            String powerLevel = JsonUtil.getParameter(wifiJso, "wifiTransmitPowerLevel");
            if (StringUtils.isEmpty(powerLevel)) {
                callBack(errorFunction, frameName, errJson.toString());
            } else {
                String transmitPowerLevel = "";
                // 转换字符串值
                switch (powerLevel) {
                    case "SLEEP":
                        transmitPowerLevel = "Weakest";
                        break;
                    case "CONSERVATION":
                        transmitPowerLevel = "Weak";
                        break;
                    case "STANDARD":
                        transmitPowerLevel = "Medium";
                        break;
                    case "SUPERSTRONG":
                        transmitPowerLevel = "Strong";
                        break;
                    default:
                        break;
                }
                if (transmitPowerLevel.isEmpty()) {
                    callBack(errorFunction, frameName, errJson.toString());
                } else {
                    JSONObject json = new JSONObject();
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("CmdType", "SET_WIFI_TRANSMITPOWER_LEVEL");
                        obj.put("SequenceId", SecurityUtils.getSequenceId());
                        obj.put("TransmitPowerLevel", transmitPowerLevel);

                        json.put("clientId", BaseSharedPreferences.getString("clientId"));
                        json.put("token", BaseSharedPreferences.getString("token"));
                        json.put("MAC", BaseSharedPreferences.getString("mac"));
                        json.put("Parameter", SecurityUtils.encodeBase64(obj.toString(), Charset.forName("utf-8")));
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", json, null,
                            new IHWHttp.HttpResponse<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (response.length() == 0) {
                                        callBack(errorFunction, frameName, errJson.toString());
                                    } else {
                                        String errorCode = RestUtil.getErrorCode(response);
                                        try {
                                            errJson.put("errCode", errorCode);
                                        } catch (JSONException e) {
                                            Logger.error(TAG, "JSONException");
                                        }
                                        if ("0".equals(errorCode)) {
                                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                                            if (StringUtils.isEmpty(strResponse)) {
                                                callBack(errorFunction, frameName, errJson.toString());
                                            } else {
                                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                                JSONObject json = null;
                                                try {
                                                    json = new JSONObject(strResponse);
                                                } catch (JSONException e) {
                                                    Logger.error(TAG, "JSONException");
                                                }
                                                if ("0".equals(JsonUtil.getParameter(json, "Status"))) {
                                                    callBack(successFunction, frameName, errJson.toString());
                                                } else {
                                                    callBack(errorFunction, frameName, errJson.toString());
                                                }
                                            }
                                        } else {
                                            callBack(errorFunction, frameName, errJson.toString());
                                        }
                                    }
                                }

                                @Override
                                public void onErrorResponse(Exception error) {
                                    callBack(errorFunction, frameName, errJson.toString());
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * 功　　能：查询ont wifi参数信息
     * </p>输入参数说明：ssidIndex SSID索引
     * <p>
     * 输出参数说明：操作成功，回调返回JSONObject格式的wifi信息
     */
    @Override
    @JavascriptInterface
    public void getWifiInfo(String ssidIndex, String frameName, String successFunction, String errorFunction) {
        String sn = BaseSharedPreferences.getString("sn");
        if (StringUtils.isEmpty(sn)) {
            getONTSn(ssidIndex, frameName, successFunction, errorFunction);
        } else {
            getWifiInfoBySn(ssidIndex, frameName, successFunction, errorFunction, sn);
        }
    }

    private void getWifiInfoBySn(String ssidIndex, String frameName, String successFunction, String errorFunction, final String sn) {
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", -1);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        JSONObject mJsonObject = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("CmdType", "GET_WIFI_INFO");
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
            paramJson.put("SSIDIndex", ssidIndex);

            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject jsonObj = new JSONObject();
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse, Charset.forName("utf-8"));
                                try {
                                    JSONObject jso = new JSONObject(strResponse);
                                    String Status = JsonUtil.getParameter(jso, "Status");
                                    if ("0".equals(Status)) {
                                        String snMd5Str = SecurityUtils.getMD5(sn);
                                        String tmpSsid = JsonUtil.getParameter(jso, "SSID");
                                        String password = StringUtils.getValue(OntAesManager.decryptONT(JsonUtil.getParameter(jso, "PWD"), snMd5Str));
                                        jsonObj.put("ssid", tmpSsid);
                                        jsonObj.put("password", password.trim());
                                        jsonObj.put("encrypt", JsonUtil.getParameter(jso, "ENCRYPT"));
                                        jsonObj.put("powerLevel", JsonUtil.getParameter(jso, "PowerLevel"));
                                        jsonObj.put("channel", JsonUtil.getParameter(jso, "Channel"));
                                        jsonObj.put("enable", JsonUtil.getParameter(jso, "Enable"));

                                        callBack(successFunction, frameName, jsonObj.toString());
                                        return;
                                    } else {
                                        errJson.put("errCode", Status);
                                        callBack(errorFunction, frameName, errJson.toString());
                                        return;
                                    }
                                } catch (JSONException e) {
                                    Logger.error(TAG, "", e);
                                }
                            }
                        }
                        callBack(errorFunction, frameName, errJson.toString());
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                });
    }


    /**
     * 功　　能：设置ont wifi参数信息
     * </p>输入参数说明：wifiInfo 输入wifi的及其属性JSONObject对象
     * <p>
     * 输出参数说明：回调返回的JSONObject 包含errCode码
     */
    @Override
    @JavascriptInterface
    public void setWifiInfo(String ssidIndex, String wifiInfo, String frameName, String successFunction, String errorFunction) {
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", -1);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }

        if (StringUtils.isEmpty(ssidIndex) || StringUtils.isEmpty(wifiInfo)) {
            callBack(errorFunction, frameName, errJson.toString());
        } else {
            String sn = BaseSharedPreferences.getString("sn");
            if (StringUtils.isEmpty(sn)) {
                getONTSn(ssidIndex, wifiInfo, frameName, successFunction, errorFunction, errJson);
            } else {
                setWifiInfoBySn(ssidIndex, wifiInfo, frameName, successFunction, errorFunction, errJson);
            }
        }
    }

    private void setWifiInfoBySn(String ssidIndex, String wifiInfo, String frameName, String successFunction, String errorFunction, final JSONObject errJson) {
        JSONObject wifiJso;
        try {
            wifiJso = new JSONObject(wifiInfo);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
            callBack(errorFunction, frameName, errJson.toString());
            return;
        }
        String ssid = JsonUtil.getParameter(wifiJso, "ssid");
        String password = JsonUtil.getParameter(wifiJso, "password");
        String encrypt = JsonUtil.getParameter(wifiJso, "encrypt");
        String powerLevel = JsonUtil.getParameter(wifiJso, "powerLevel");
        String channel = JsonUtil.getParameter(wifiJso, "channel");
        String enable = JsonUtil.getParameter(wifiJso, "enable");

        String sn = BaseSharedPreferences.getString("sn");
        if (!StringUtils.isEmpty(sn)) {

            String ontAesKey = SecurityUtils.getMD5(sn);
            JSONObject paramJsonData = new JSONObject();
            JSONObject mJsonObject = new JSONObject();
            try {
                paramJsonData.put("CmdType", "SET_WIFI_INFO");
                paramJsonData.put("SequenceId", SecurityUtils.getSequenceId());
                paramJsonData.put("SSIDIndex", ssidIndex);
                paramJsonData.put("SSID", ssid);
                paramJsonData.put("PWD", OntAesManager.encryptONT(password, ontAesKey));
                paramJsonData.put("ENCRYPT", encrypt);
                paramJsonData.put("PowerLevel", powerLevel);
                paramJsonData.put("Channel", channel);
                paramJsonData.put("Enable", enable);

                mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                mJsonObject.put("token", BaseSharedPreferences.getString("token"));
                mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
                mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJsonData.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }

            HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", mJsonObject, null,
                    new IHWHttp.HttpResponse<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.length() == 0) {
                                callBack(errorFunction, frameName, errJson.toString());
                            } else {
                                String errorCode = RestUtil.getErrorCode(response);
                                try {
                                    errJson.put("errCode", errorCode);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "JSONException");
                                }
                                if ("0".equals(errorCode)) {
                                    String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                                    if (StringUtils.isEmpty(strResponse)) {
                                        callBack(errorFunction, frameName, errJson.toString());
                                    } else {
                                        strResponse = SecurityUtils.decodeBase64(strResponse);
                                        JSONObject json = null;
                                        try {
                                            json = new JSONObject(strResponse);
                                        } catch (JSONException e) {
                                            Logger.error(TAG, "JSONException");
                                        }
                                        if ("0".equals(JsonUtil.getParameter(json, "Status"))) {
                                            callBack(successFunction, frameName, errJson.toString());
                                        } else {
                                            callBack(errorFunction, frameName, errJson.toString());
                                        }
                                    }
                                } else {
                                    callBack(errorFunction, frameName, errJson.toString());
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(Exception error) {
                            Logger.error(TAG, "setWifiInfo", error);
                            callBack(errorFunction, frameName, errJson.toString());
                        }
                    }
            );
        }
    }


}
