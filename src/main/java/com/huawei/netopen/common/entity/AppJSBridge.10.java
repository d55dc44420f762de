package com.huawei.netopen.common.entity;
import android.webkit.JavascriptInterface;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Base64;
import com.huawei.netopen.common.utils.JsonUtil;
import com.huawei.netopen.common.utils.OntAesManager;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SecurityUtils;
import com.huawei.netopen.common.utils.StringUtils;
import com.huawei.netopen.common.utils.Util;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJSBridge extends com.huawei.netopen.common.webviewbridge.AppJSBridge
        implements BaseHandler.BaseHandlerCallBack {
    private final String TAG = AppJSBridge.class.getName();

    private interface StatusOkCallback {
        void callback(JSONObject jsonObj);
    }

    @Override
    @JavascriptInterface
    public void queryLanDeviceCount(final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("CmdType", "GET_LAN_NET_INFO_EX");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            paramObject.put("MAC", new JSONArray());
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jsonObj) {
                String num = jsonObj.optString("Num");
                callBack(successFunction, frameName, num);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getLanDeviceBandWidthLimit(final String lanDeviceMac, final String frameName, final String successFunction, final String errorFunction) {
        if (StringUtils.isEmpty(lanDeviceMac)) {
            handleSimpleFailedCallback(errorFunction, frameName);
        } else {
            JSONObject jsonObject = jsonHeadGet();
            JSONObject paramObject = new JSONObject();
            try {
                paramObject.put("CmdType", "GET_ATTACH_DEVICE_BANDWIDTH");
                paramObject.put("SequenceId", SecurityUtils.getSequenceId());
                paramObject.put("MAC", lanDeviceMac);
                jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, new StatusOkCallback() {
                @Override
                public void callback(JSONObject jsonObject) {
                    JSONObject reObject = new JSONObject();
                    try {
                        reObject.put("lanDeviceMac", lanDeviceMac);
                        reObject.put("usBandwidth", jsonObject.optString("UsBandwidth"));
                        reObject.put("dsBandwidth", jsonObject.optString("DsBandwidth"));
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    callBack(successFunction, frameName, reObject.toString());
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void setLanDeviceBandWidthLimit(final String lanDeviceBandWidthStr, final String frameName, final String successFunction, final String errorFunction) {
        String lanDeviceMac = "";
        String usBandwidth = "";
        String dsBandwidth = "";
        try {
            JSONObject jsonObject = new JSONObject(lanDeviceBandWidthStr);
            lanDeviceMac = jsonObject.optString("lanDeviceMac");
            usBandwidth = jsonObject.optString("usBandwidth");
            dsBandwidth = jsonObject.optString("dsBandwidth");
        } catch (JSONException e) {
            Logger.error(TAG, "");
        }
        if (StringUtils.isEmpty(lanDeviceMac) || Util.stringToInt(usBandwidth) < 0 || Util.stringToInt(dsBandwidth) < 0) {
            handleSimpleFailedCallback(errorFunction, frameName);
        } else {
            JSONObject jsonObject = jsonHeadGet();
            JSONObject paramObject = new JSONObject();
            try {
                paramObject.put("CmdType", "SET_ATTACH_DEVICE_BANDWIDTH");
                paramObject.put("SequenceId", SecurityUtils.getSequenceId());
                paramObject.put("MAC", lanDeviceMac);
                paramObject.put("UsBandwidth", usBandwidth);
                paramObject.put("DsBandwidth", dsBandwidth);
                jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
        }
    }

    @Override
    @JavascriptInterface
    public void setGuestWifiInfo(final String guestWifiInfo, final String frameName, final String successFunction, final String errorFunction) {
        JSONObject wifiJson;
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", "-1");
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        if (StringUtils.isEmpty(guestWifiInfo)) {
            callBack(errorFunction, frameName, errJson.toString());
        } else {
            try {
                wifiJson = new JSONObject(guestWifiInfo);
            } catch (JSONException e) {
                Logger.error(TAG, "JSONException", e);
                callBack(errorFunction, frameName, errJson.toString());
                return;
            }
            if (!wifiJson.has("duration") || !wifiJson.has("enable")) {
                callBack(errorFunction, frameName, errJson.toString());
            } else {
                try {
                    Integer.parseInt(JsonUtil.getParameter(wifiJson, "duration"));
                } catch (NumberFormatException nfe) {
                    Logger.error(TAG, "NumberFormatException", nfe);
                    callBack(errorFunction, frameName, errJson.toString());
                    return;
                }
                String sn = BaseSharedPreferences.getString("sn");
                if (StringUtils.isEmpty(sn)) {
                    //get ONT SN
                    getONTSn(guestWifiInfo, frameName, successFunction, errorFunction, errJson);
                } else {
                    //send guest wifi information
                    setGuestWifiInfoBySn(guestWifiInfo, frameName, successFunction, errorFunction, errJson);
                }
            }
        }
    }

    private void getONTSn(final String guestWifiInfo, final String frameName, final String successFunction, final String errorFunction, final JSONObject errJson) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/getBindONTListNew?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String status = RestUtil.getErrorCode(response);
                // the ONT SN seeds the Wi-Fi password key, so the response body is not logged
                Logger.error(TAG, "getONTSn--response errorCode:" + status);
                try {
                    if ("0".equals(status)) {
                        JSONArray mArray = response.getJSONArray("List");
                        String mac = BaseSharedPreferences.getString("mac");
                        for (int i = 0; i < mArray.length(); i++) {
                            if (mac.equals(JsonUtil.getParameter(mArray.getJSONObject(i), "mac"))) {
                                String ontSn = JsonUtil.getParameter(mArray.getJSONObject(i), "sn");
                                BaseSharedPreferences.setString("sn", ontSn);
                                break;
                            }
                        }
                        setGuestWifiInfoBySn(guestWifiInfo, frameName, successFunction, errorFunction, errJson);
                        return;
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                callBack(errorFunction, frameName, errJson.toString());
            }

            @Override
            public void onErrorResponse(Exception error) {
                Logger.error(TAG, "setWifiInfo", error);
                callBack(errorFunction, frameName, errJson.toString());
            }
        });
    }

    private void setGuestWifiInfoBySn(String guestWifiInfo, final String frameName, final String successFunction, final String errorFunction, final JSONObject errJson) {
        JSONObject wifiJson;
        try {
            wifiJson = new JSONObject(guestWifiInfo);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
            callBack(errorFunction, frameName, errJson.toString());
            return;
        }
        String ssid = JsonUtil.getParameter(wifiJson, "ssid");
        String password = JsonUtil.getParameter(wifiJson, "password");
        String duration = JsonUtil.getParameter(wifiJson, "duration");
        String enable = JsonUtil.getParameter(wifiJson, "enable");
        String sn = BaseSharedPreferences.getString("sn");
        if (StringUtils.isEmpty(sn)) {
            callBack(errorFunction, frameName, errJson.toString());
        } else {
            String ontAesKey = SecurityUtils.getMD5(sn);
            JSONObject paramJsonData = new JSONObject();
            JSONObject mJsonObject = new JSONObject();

            // 业务请求参数json对象
            try {
                paramJsonData.put("CmdType", "SET_GUEST_SSID");
                paramJsonData.put("SequenceId", SecurityUtils.getSequenceId());
                paramJsonData.put("SSID", ssid);
                paramJsonData.put("PWD", OntAesManager.encryptONT(password, ontAesKey));
                paramJsonData.put("Duration", Integer.parseInt(duration));
                paramJsonData.put("Enable", enable);

                // 外层json对象
                mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                mJsonObject.put("token", BaseSharedPreferences.getString("token"));
                mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
                mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJsonData.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "build setGuestWifiInfo request data failed, with a JSONException", e);
            }

            HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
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
                    Logger.error(TAG, "setGuestWifiInfo", error);
                    callBack(errorFunction, frameName, errJson.toString());
                }
            });
        }
    }

    @JavascriptInterface
    public void getGuestWifiInfo(String ssidIndex, final String frameName, final String successFunction, final String errorFunction) {
        String sn = BaseSharedPreferences.getString("sn");
        if (StringUtils.isEmpty(sn)) {
            //get ONT SN
            getONTSn(frameName, successFunction, errorFunction);
        } else {
            //send getGuestWifiInfo
            getGuestWifiInfoBySn(frameName, successFunction, errorFunction);
        }
    }

    private void getONTSn(final String frameName, final String successFunction, final String errorFunction) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/getBindONTListNew?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String status = RestUtil.getErrorCode(response);
                // the ONT SN seeds the Wi-Fi password key, so the response body is not logged
                Logger.error(TAG, "getONTSn--response errorCode:" + status);
                try {
                    if ("0".equals(status)) {
                        JSONArray mArray = response.getJSONArray("List");
                        String mac = BaseSharedPreferences.getString("mac");
                        for (int i = 0; i < mArray.length(); i++) {
                            if (mac.equals(JsonUtil.getParameter(mArray.getJSONObject(i), "mac"))) {
                                String ontSn = JsonUtil.getParameter(mArray.getJSONObject(i), "sn");
                                BaseSharedPreferences.setString("sn", ontSn);
                                break;
                            }
                        }
                        getGuestWifiInfoBySn(frameName, successFunction, errorFunction);
                        return;
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                JSONObject errJson = new JSONObject();
                try {
                    errJson.put("errCode", -1);
                } catch (JSONException e) {
                    Logger.error(TAG, "JSONException", e);
                }
                callBack(errorFunction, frameName, errJson.toString());
            }

            @Override
            public void onErrorResponse(Exception error) {
                Logger.error(TAG, "setGuestWifiInfo", error);
                JSONObject errJson = new JSONObject();
                try {
                    errJson.put("errCode", -1);
                } catch (JSONException e) {
                    Logger.error(TAG, "JSONException", e);
                }
                callBack(errorFunction, frameName, errJson.toString());
            }
        });
    }

    public void getGuestWifiInfoBySn(final String frameName, final String successFunction, final String errorFunction) {
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", -1);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        final String sn = BaseSharedPreferences.getString("sn");
        if (StringUtils.isEmpty(sn)) {
            callBack(errorFunction, frameName, errJson.toString());
        } else {
            JSONObject paramJsonData = new JSONObject();
            JSONObject jsonObj = new JSONObject();
            // 业务请求参数json对象
            try {
                paramJsonData.put("CmdType", "GET_GUEST_SSID");
                paramJsonData.put("SequenceId", SecurityUtils.getSequenceId());
                // 外层json对象
                jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
                jsonObj.put("token", BaseSharedPreferences.getString("token"));
                jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
                jsonObj.put("Parameter", SecurityUtils.encodeBase64(paramJsonData.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "build getGuestWifiInfo request data failed, with a JSONException", e);
            }
            RestUtil.getUrl("rest/TransmissionOnt?", jsonObj);
            HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", jsonObj, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.length() == 0) {
                        callBack(errorFunction, frameName, errJson.toString());
                    } else {
                        String errCode = RestUtil.getErrorCode(response);
                        try {
                            errJson.put("errCode", errCode);
                        } catch (JSONException e) {
                            Logger.error(TAG, "JSONException");
                        }
                        Logger.debug(TAG, "Get guest ssid code:" + errCode);
                        if ("0".equals(errCode)) {
                            String encodeStr = JsonUtil.getParameter(response, "return_Parameter");
                            String decodeStr = new String(Base64.decode(encodeStr), Charset.forName("UTF-8"));
                            JSONObject jsonObj = new JSONObject();
                            try {
                                JSONObject jso = new JSONObject(decodeStr);
                                String Status = JsonUtil.getParameter(jso, "Status");
                                if ("0".equals(Status)) {
                                    String snMd5Str = SecurityUtils.getMD5(sn);
                                    String tmpSsid = JsonUtil.getParameter(jso, "SSID");
                                    String password = JsonUtil.getParameter(jso, "PWD");
                                    String ontKey = snMd5Str;
                                    password = OntAesManager.decryptONT(password, ontKey);
                                    password = StringUtils.getValue(password);
                                    jsonObj.put("ssid", tmpSsid);
                                    jsonObj.put("ssidIndex", JsonUtil.getParameter(jso, "SSIDIndex"));
                                    jsonObj.put("password", password.trim());
                                    jsonObj.put("enable", JsonUtil.getParameter(jso, "Enable"));
                                    jsonObj.put("duration", JsonUtil.getParameter(jso, "Duration"));
                                    callBack(successFunction, frameName, jsonObj.toString());
                                } else {
                                    errJson.put("errCode", Status);
                                    callBack(errorFunction, frameName, errJson.toString());
                                }
                                return;
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    Logger.error(TAG, "getGuestWifiInfo", error);
                    callBack(errorFunction, frameName, errJson.toString());
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void getWifiTimer(final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("CmdType", "GET_SERVICE");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jsonObj) {
                JSONObject reObject = new JSONObject();
                try {
                    reObject.put("enable", JsonUtil.getParameter(jsonObj, "wifiEnable"));
                    reObject.put("startTime", JsonUtil.getParameter(jsonObj, "wifiStartTime"));
                    reObject.put("endTime", JsonUtil.getParameter(jsonObj, "wifiEndTime"));
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                callBack(successFunction, frameName, reObject.toString());
            }
        });
    }

    @Override
    @JavascriptInterface
    public void setWifiTimer(final String wifiTimerStr, final String frameName, final String successFunction, final String errorFunction) {
        JSONObject wifiJson = null;
        try {
            wifiJson = new JSONObject(wifiTimerStr);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        String enable = JsonUtil.getParameter(wifiJson, "enable");
        String startTime = JsonUtil.getParameter(wifiJson, "startTime");
        String endTime = JsonUtil.getParameter(wifiJson, "endTime");
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("CmdType", "SET_HG_WIFI_TIMER");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            paramObject.put("StartTime", startTime);
            paramObject.put("EndTime", endTime);
            paramObject.put("Enable", enable);
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
    }

    @Override
    @JavascriptInterface
    public void enableWifi(String ssidIndexStr, final String frameName, final String successFunction, final String errorFunction) {
        if (StringUtils.isEmpty(ssidIndexStr)) {
            handleSimpleFailedCallback(errorFunction, frameName);
        } else {
            JSONObject jsonObject = jsonHeadGet();
            JSONObject paramObject = new JSONObject();
            try {
                paramObject.put("CmdType", "SET_WLAN_SSID_ENABLE");
                paramObject.put("SequenceId", SecurityUtils.getSequenceId());
                paramObject.put("SSIDIndex", ssidIndexStr);
                jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
        }
    }

    @Override
    @JavascriptInterface
    public void disableWifi(String ssidIndex, final String frameName, final String successFunction, final String errorFunction) {
        if (StringUtils.isEmpty(ssidIndex)) {
            handleSimpleFailedCallback(errorFunction, frameName);
        } else {
            JSONObject jsonObject = jsonHeadGet();
            JSONObject paramObject = new JSONObject();
            try {
                paramObject.put("CmdType", "SET_WLAN_SSID_DISABLE");
                paramObject.put("SequenceId", SecurityUtils.getSequenceId());
                paramObject.put("SSIDIndex", ssidIndex);
                jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
        }
    }

}
