package com.huawei.netopen.common.entity;

import android.webkit.JavascriptInterface;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SecurityUtils;
import com.huawei.netopen.common.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AppJSBridge
 */
public class AppJSBridge extends com.huawei.netopen.common.webviewbridge.AppJSBridge
        implements BaseHandler.BaseHandlerCallBack
{
    
    /**
     * getName gives the fully qualified name, which tells this class apart from the parent of the
     * same simple name in logs.
     */
    private final String TAG = AppJSBridge.class.getName();
    
    /**
     * Receives the decoded gateway reply from getTransmissionOntInfo. It turns that reply into the
     * JSON handed to the H5 success function.
     */
    private interface StatusOkCallback
    {
        void callback(JSONObject json);
    }
    
    /**
     * Looks up the serial of the bound ONT whose mac equals the stored "mac". It caches the serial
     * as "sn" and then continues with getWifiInfoBySn. Every failure reports errCode -1 to
     * errorFunction.
     */
    private void getONTSn(final String ssidIndex, final String frameName,
            final String successFunction, final String errorFunction)
    {
        
        // getBindONTListNew needs only clientId and token, so jsonHeadGet is not used. That helper
        // would also add MAC.
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(null, TAG, "rest/getBindONTListNew?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Logger.error(TAG, "getONTSn--response:" + response.toString());
                        try
                        {
                            if ("0".equals(RestUtil.getErrorCode(response)))
                            {
                                // A missing "List" key throws JSONException, which skips the
                                // return below and falls through to the errCode -1 reply.
                                JSONArray mArray = response.getJSONArray("List");
                                String mac = BaseSharedPreferences.getString("mac");
                                String ontSn = "";
                                for (int i = 0; i < mArray.length(); i++)
                                {
                                    // The first match wins, so duplicate macs in List resolve to
                                    // the earliest entry.
                                    if (mac.equals(JsonUtil.getParameter(mArray.getJSONObject(
                                            i), "mac")))
                                    {
                                        ontSn = JsonUtil.getParameter(mArray.getJSONObject(i), "sn");
                                        BaseSharedPreferences.setString("sn", ontSn);
                                        break;
                                    }
                                }
                                // If no entry in List matches the stored mac, ontSn stays "" and
                                // getWifiInfoBySn is still called with it. The stored "sn" is only
                                // overwritten on a match.
                                getWifiInfoBySn(ssidIndex, frameName, successFunction, errorFunction,
                                        ontSn);
                                return;
                            }
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        // Here errCode is put as the number -1, so the H5 side gets
                        // {"errCode":-1}. handleSimpleFailedCallback sends the string form,
                        // {"errCode":"-1"}, so callers comparing types must allow for both.
                        JSONObject errJson = new JSONObject();
                        try
                        {
                            errJson.put("errCode", -1);
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "JSONException", e);
                        }
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "setWifiInfo", error);
                        JSONObject errJson = new JSONObject();
                        try
                        {
                            errJson.put("errCode", -1);
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "JSONException", e);
                        }
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                });
        
    }
    
    /**
     * This overload receives errJson from its caller and sends that same object on every failure
     * path, so the caller decides the error payload. The success path hands errJson on to
     * setWifiInfoBySn.
     */
    private void getONTSn(final String ssidIndex, final String wifiInfo, final String frameName,
            final String successFunction, final String errorFunction, final JSONObject errJson)
    {
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(null, TAG, "rest/getBindONTListNew?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Logger.error(TAG, "getONTSn--response:" + response.toString());
                        try
                        {
                            if ("0".equals(RestUtil.getErrorCode(response)))
                            {
                                JSONArray mArray = response.getJSONArray("List");
                                String mac = BaseSharedPreferences.getString("mac");
                                for (int i = 0; i < mArray.length(); i++)
                                {
                                    if (mac.equals(JsonUtil.getParameter(mArray.getJSONObject(
                                            i), "mac")))
                                    {
                                        String ontSn = JsonUtil.getParameter(mArray.getJSONObject(
                                                i), "sn");
                                        BaseSharedPreferences.setString("sn", ontSn);
                                        break;
                                    }
                                }
                                // If no entry matches, the stored "sn" keeps whatever value it had
                                // before, and setWifiInfoBySn still runs. The ONT serial is not
                                // passed here, so it is read back from preferences.
                                setWifiInfoBySn(ssidIndex, wifiInfo, frameName, successFunction,
                                        errorFunction, errJson);
                                return;
                            }
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "setWifiInfo", error);
                        callBack(errorFunction, frameName, errJson.toString());
                    }
                });
        
    }
    
    /**
     * handlerCallback失败,返回errCode=-1
     *
     * @param function H5调取的方法
     * @param frameName
     */
    public void handleSimpleFailedCallback(String function, String frameName)
    {
        JSONObject returnObj = new JSONObject();
        try
        {
            // The code is put as the string "-1", not as a number.
            returnObj.put("errCode", "-1");
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        callBack(function, frameName, returnObj.toString());
    }
    
    /**
     * HandlerCallback 失败，返回服务器错误码
     *
     * @param function
     * @param frameName
     * @param errorCode
     */
    public void handleServerFailedCallback(String function, String frameName, String errorCode)
    {
        JSONObject returnObj = new JSONObject();
        try
        {
            // The server code is forwarded as a string, exactly as RestUtil returned it.
            returnObj.put("errCode", errorCode);
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        callBack(function, frameName, returnObj.toString());
    }
    
    /*
     * 获取Json请求参数的JSONObject对象的公共方法
     */
    private JSONObject jsonHeadGet()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
        } catch (JSONException e)
        {
            Logger.error(TAG, "JSONException", e);
        }
        return jsonObj;
    }
    
    /**
     * 获取网关系统信息
     *
     * @param frameName
     * @param successFunction
     * @param errorFunction
     */
    @Override
    @JavascriptInterface
    public void getSystemInfo(final String frameName, final String successFunction,
            final String errorFunction)
    {
        
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            // Each gateway command is a small JSON with CmdType and a fresh SequenceId. It is
            // serialized and then Base64-encoded into "Parameter" before sending.
            paramObject.put("CmdType", "GET_HG_SYSTEM_INFO");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            // If a put above throws, "Parameter" is left out and the request is still sent without
            // it.
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            // optString yields "" for absent keys, so every field is always
                            // present in the reply, possibly empty.
                            jsonObject.put("swVersion", json.optString("SWVersion"));
                            jsonObject.put("hdVersion", json.optString("HDVersion"));
                            jsonObject.put("productClass", json.optString("ProductClass"));
                            jsonObject.put("mac", json.optString("MAC"));
                            jsonObject.put("gponSn", json.optString("GPONSN"));
                            
                            // UPLink is converted through UpLinkMode before it reaches H5.
                            jsonObject.put("upLinkMode", UpLinkMode.getNameByValue(
                                    json.optString("UPLink")));
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void getGatewayName(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_ONT_NAME");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        // The success function receives the bare name string, not a JSON object
                        // like the other getters.
                        String ontName = json.optString("Name");
                        callBack(successFunction, frameName, ontName);
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void rename(String gatewayNewName, final String frameName, final String successFunction,
            final String errorFunction)
    {
        // An empty name is rejected locally, so no request is sent.
        if (StringUtils.isEmpty(gatewayNewName))
        {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "SET_ONT_NAME");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            paramObject.put("Name", gatewayNewName);
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", jsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // An empty response object is treated as a plain failure before any error
                        // code is read.
                        if (response.length() == 0)
                        {
                            handleSimpleFailedCallback(errorFunction, frameName);
                            return;
                        }
                        
                        String errorCode = RestUtil.getErrorCode(response);
                        // Only a server error code of "0" goes on to decode the gateway reply. Any
                        // other code is passed to the H5 error function unchanged.
                        if ("0".equals(errorCode))
                        {
                            String strResponse = JsonUtil.getParameter(response,
                                    "return_Parameter");
                            if (StringUtils.isEmpty(strResponse))
                            {
                                handleSimpleFailedCallback(errorFunction, frameName);
                                return;
                            }
                            
                            // The return_Parameter is Base64 text wrapping JSON, the same encoding
                            // used for the outgoing Parameter. Both layers must succeed before
                            // Status is read.
                            strResponse = SecurityUtils.decodeBase64(strResponse);
                            // Starting from an empty object means a payload that cannot be parsed
                            // still reaches the Status check below, instead of leaving json null.
                            JSONObject json = new JSONObject();
                            try
                            {
                                json = new JSONObject(strResponse);
                            } catch (JSONException e)
                            {
                                Logger.error(TAG, "JSONException");
                            }
                            
                            // A gateway Status of "0" means the rename was applied. Any other
                            // Status, or a missing one, gives errCode "-1".
                            if ("0".equals(JsonUtil.getParameter(json, "Status")))
                            {
                                handleSimpleCorrectCallback(successFunction, frameName);
                            } else
                            {
                                handleSimpleFailedCallback(errorFunction, frameName);
                            }
                        } else
                        {
                            handleServerFailedCallback(errorFunction, frameName, errorCode);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "rename", error);
                        handleSimpleFailedCallback(errorFunction, frameName);
                    }
                });
        
    }
    
    @Override
    @JavascriptInterface
    public void getGatewayTimeDuration(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_TIME_DURATION");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            // Durations are passed on as the gateway sends them, with no unit
                            // conversion.
                            jsonObject.put("sysDuration", json.optString("SYSDuration"));
                            jsonObject.put("pppoEDuration", json.optString("PPPoEDuration"));
                            jsonObject.put("ponDuration ", json.optString("PONDuration"));
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void getCpuPercent(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "QUERY_CPU_INFO");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            // The CPU reply's Percent is sent under this key.
                            jsonObject.put("memoryPercent", json.optString("Percent"));
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void getMemoryPercent(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "QUERY_MEM_INFO");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            jsonObject.put("memoryPercent", json.optString("Percent"));
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void getGatewayTraffic(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_PON_TRAFFIC");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        // Traffic is expected as "upstream/downstream". For example, "120/340"
                        // gives usTraffic "120" and dsTraffic "340". With fewer than two parts,
                        // both are sent as "".
                        String[] trafficArray = JsonUtil.getParameter(json, "Traffic")
                                .split("/");
                        
                        String usTraffic = "";
                        String dsTraffic = "";
                        if (trafficArray.length >= 2)
                        {
                            usTraffic = trafficArray[0];
                            dsTraffic = trafficArray[1];
                        } else
                        {
                            Logger.error(TAG, "trafficArray is less than 2");
                        }
                        
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            jsonObject.put("usTraffic", usTraffic);
                            jsonObject.put("dsTraffic", dsTraffic);
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void getLanDeviceBlackList(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_ATTACH_DEVICE_RIGHT");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONArray jsonArray = new JSONArray();
                        
                        String macList = JsonUtil.getParameter(json, "MACList");
                        
                        // An empty or missing MACList sends "[]" to the success function instead
                        // of going to the error path.
                        if (!StringUtils.isEmpty(macList))
                        {
                            String[] listTemp = macList.split("/");
                            
                            for (String strMac : listTemp)
                            {
                                JSONObject jsonObject = new JSONObject();
                                // Splitting on ":" keeps only the text before the first colon. For
                                // example, MACList "A1:ON/B2:OFF" gives
                                // [{"lanDeviceMac":"A1"},{"lanDeviceMac":"B2"}]. An entry made
                                // only of colons splits to a zero-length array and is skipped by
                                // the length check.
                                String[] content = strMac.split(":");
                                if (content.length >= 1)
                                {
                                    try
                                    {
                                        jsonObject.put("lanDeviceMac", content[0]);
                                    } catch (JSONException e)
                                    {
                                        Logger.error(TAG, "", e);
                                    }
                                    jsonArray.put(jsonObject);
                                }
                                
                            }
                        }
                        
                        callBack(successFunction, frameName, jsonArray.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void addLanDeviceToBlackList(String lanDeviceMac, final String frameName,
            final String successFunction, final String errorFunction)
    {
        // An empty MAC is rejected before any request is built.
        if (StringUtils.isEmpty(lanDeviceMac))
        {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "SET_ATTACH_DEVICE_RIGHT");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            paramObject.put("MAC", lanDeviceMac);
            // "OFF" removes internet access for the device, which is what this class calls adding
            // it to the blacklist.
            paramObject.put("InternetAccessRight", "OFF");
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        // No callback is passed because this command needs no data from the reply.
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
    }
    
    @Override
    @JavascriptInterface
    public void deleteLanDeviceFromBlackList(String lanDeviceMac, final String frameName,
            final String successFunction, final String errorFunction)
    {
        // An empty MAC is rejected before any request is built.
        if (StringUtils.isEmpty(lanDeviceMac))
        {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "SET_ATTACH_DEVICE_RIGHT");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            paramObject.put("MAC", lanDeviceMac);
            // "ON" restores internet access for the device, the reverse of
            // addLanDeviceToBlackList.
            paramObject.put("InternetAccessRight", "ON");
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
    }
    
    @Override
    @JavascriptInterface
    public void getLedStatus(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_SERVICE");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        String ledStatusStr = json.optString("LEDStatus");
                        // A LEDStatus that LedStatus cannot map gives null, and the reply then
                        // carries ledStatus "".
                        LedStatus ledStatus = LedStatus.getLedStatus(ledStatusStr);
                        String returnLedStatus = "";
                        if (ledStatus != null)
                        {
                            returnLedStatus = ledStatus.name();
                        }
                        try
                        {
                            jsonObject.put("ledStatus", returnLedStatus);
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
    
    @Override
    @JavascriptInterface
    public void setLedStatus(final String ledInfoStr, final String frameName,
            final String successFunction, final String errorFunction)
    {
        String ledStatusStr = "";
        try
        {
            JSONObject jsonObject = new JSONObject(ledInfoStr);
            ledStatusStr = jsonObject.optString("ledStatus");
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        LedStatus ledStatus = null;
        
        // The match is an exact, case-sensitive comparison with the enum constant name, the same
        // name getLedStatus returns to H5. Malformed ledInfoStr leaves ledStatusStr as "", which
        // matches nothing and ends in the failure callback.
        for (LedStatus ledStatusOne : LedStatus.values())
        {
            if (ledStatusOne.name().equals(ledStatusStr))
            {
                ledStatus = ledStatusOne;
                break;
            }
        }
        
        if (ledStatus == null)
        {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "SET_LED_STATUS");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            // The gateway is sent the enum's value, not its name. The name is only the form used
            // on the H5 side.
            paramObject.put("LEDStatus", ledStatus.getValue());
            
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        // No callback is passed because only the outcome matters here, not any returned fields.
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject, null);
    }
    
    @Override
    @JavascriptInterface
    public void getPonInformation(final String frameName, final String successFunction,
            final String errorFunction)
    {
        JSONObject jsonObject = jsonHeadGet();
        JSONObject paramObject = new JSONObject();
        try
        {
            paramObject.put("CmdType", "GET_PONINFORM_REQ");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString()));
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        getTransmissionOntInfo(frameName, successFunction, errorFunction, jsonObject,
                new StatusOkCallback() {
                    @Override
                    public void callback(JSONObject json)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            // Values are copied as strings from the gateway reply. Absent keys
                            // become "".
                            jsonObject.put("temperature", json.optString("Temperature"));
                            jsonObject.put("vottage", json.optString("Vottage"));
                            jsonObject.put("current", json.optString("Current"));
                            jsonObject.put("txPower", json.optString("TXPower"));
                            jsonObject.put("rxPower", json.optString("RXPower"));
                        } catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        
                        callBack(successFunction, frameName, jsonObject.toString());
                    }
                });
    }
}
