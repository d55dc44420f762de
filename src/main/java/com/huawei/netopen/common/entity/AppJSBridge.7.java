package com.huawei.netopen.common.entity;

import android.content.Context;
import android.webkit.JavascriptInterface;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.utils.StringUtils;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS bridge methods called from web pages. Each result is delivered through callBack to the named
 * JS function in the named frame.
 */
public class AppJSBridge extends com.huawei.netopen.common.webviewbridge.AppJSBridge
        implements BaseHandler.BaseHandlerCallBack {
    private final String TAG = AppJSBridge.class.getName();

    /**
     * The smart device list from the last successful query, read later by countDeviceNum.
     */
    private JSONArray smartDevicesArray = null;

    /**
     * Number of delayed re-queries made for the current AP traffic request.
     */
    private int getApTrafficFailTime = 0;

    private Context context;

    /**
     * Queries the smart device list, reports how many real (non-hub, roomed) devices there are,
     * then reports combined online and offline counts.
     */
    private void queryOntSmartDevice(final String frameName, final String functionName) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ResponseLocal.Listener<JSONObject> onSuccess = new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    try {
                        // Kept in a field because countDeviceNum reads it after this callback.
                        smartDevicesArray = response.getData().getJSONArray("deviceList");
                        if (smartDevicesArray != null) {
                            SmartHomeCacheManager.setSmartDeviceCatche(smartDevicesArray.toString());
                            int smartDeviceNum = 0;
                            for (int i = 0; i < smartDevicesArray.length(); i++) {
                                JSONObject device = JsonUtil.getJobParam(smartDevicesArray.optJSONObject(i), "basic");
                                String roomName = JsonUtil.getParameter(device, "roomName");
                                String deviceType = JsonUtil.getParameter(device, "productName");
                                // Hubs, matched by productName, and devices with no roomName are
                                // left out of smartDeviceCount.
                                if ((!"zigbeeHub".equalsIgnoreCase(deviceType)) && (!"zwaveHub".equalsIgnoreCase(deviceType))
                                        && (!StringUtils.isEmpty(roomName))) {
                                    smartDeviceNum++;
                                }
                            }

                            JSONObject callBackSmartDevicesObj = new JSONObject();
                            callBackSmartDevicesObj.put("smartDeviceCount", String.valueOf(smartDeviceNum));
                            // The same JS function receives two payloads: first
                            // {"smartDeviceCount"}, then
                            // {"deviceCountOnline","deviceCountOffline"} from countDeviceNum. The
                            // page must accept both shapes.
                            callBack(functionName, frameName, callBackSmartDevicesObj.toString());
                        }

                        countDeviceNum(functionName, frameName);

                    } catch (JSONException e) {
                        Logger.error(TAG, "queryOntSmartDevice onResponseJSONException err", e);
                    }
                }
            }
        };
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context, onSuccess);
        serviceAdapter.getSmartDeviceList(null);
    }

    /**
     * Counts all network devices, plus smart devices that are not network devices and are not
     * built-in hubs, and reports both totals as strings.
     */
    private void countDeviceNum(final String function, final String frameName) {
        // Both lists are needed. If either is missing, no count callback is sent.
        if (smartDevicesArray == null || netDeviceList == null) {
            return;
        }
        int onlineDeviceNum = 0;
        int offlineDeviceNum = 0;
        if (smartDevicesArray != null && netDeviceList != null) {
            for (DeviceInfo netDevice : netDeviceList) {
                if (netDevice.isOnline()) {
                    onlineDeviceNum++;
                } else {
                    offlineDeviceNum++;
                }
            }

            // Smart devices whose MAC matches a network device were already counted above and are
            // skipped. Example: 3 network devices (2 online), plus one smart device matching one
            // of them and one unmatched offline smart device, gives online 2, offline 2.
            for (int i = 0; i < smartDevicesArray.length(); i++) {
                boolean isNetDevice = false;
                JSONObject deviceInfo = smartDevicesArray.optJSONObject(i);
                JSONObject basicInfo = JsonUtil.getJobParam(deviceInfo, "basic");
                String stauts = JsonUtil.getParameter(basicInfo, "status");
                final String mac = JsonUtil.getParameter(basicInfo, "mac");
                // An empty MAC never matches, so such a device is always counted as a smart
                // device.
                if (!StringUtils.isEmpty(mac)) {
                    for (DeviceInfo netDevice : netDeviceList) {
                        if (mac.equalsIgnoreCase(netDevice.getMac())) {
                            isNetDevice = true;
                            break;
                        }
                    }
                }
                if (!isNetDevice) {
                    // Unlike queryOntSmartDevice, hubs are recognised here by a "zigbeeHub" or
                    // "zwaveHub" sub-object. They are counted only when its type is "external".
                    if (deviceInfo.has("zigbeeHub")) {
                        JSONObject hubBasicInfo = JsonUtil.getJobParam(deviceInfo, "zigbeeHub");
                        if (!"external".equals(JsonUtil.getParameter(hubBasicInfo, "type"))) {
                            continue;
                        }
                    }
                    if (deviceInfo.has("zwaveHub")) {
                        JSONObject hubBasicInfo = JsonUtil.getJobParam(deviceInfo, "zwaveHub");
                        if (!"external".equals(JsonUtil.getParameter(hubBasicInfo, "type"))) {
                            continue;
                        }
                    }
                    // Any status other than "online" (case-insensitive), including a missing one,
                    // counts as offline.
                    if ("online".equalsIgnoreCase(stauts)) {
                        onlineDeviceNum += 1;
                    } else {
                        offlineDeviceNum += 1;
                    }
                }
            }
            JSONObject deviceNum = new JSONObject();
            try {
                deviceNum.put("deviceCountOnline", "" + onlineDeviceNum);
                deviceNum.put("deviceCountOffline", "" + offlineDeviceNum);
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            callBack(function, frameName, deviceNum.toString());
        }
    }

    /**
     * Posts a performance history query built from the page's parameters, with the stored token
     * and clientId added.
     */
    @JavascriptInterface
    @Override
    public void getPerfDataList(String params, final String frameName, final String functionName) {
        Map<String, String> tmpParams = new HashMap<String, String>();
        tmpParams.put("token", BaseSharedPreferences.getString("token"));
        tmpParams.put("clientId", BaseSharedPreferences.getString("clientId"));
        // If params is not valid JSON, the request is still posted with only token and clientId.
        try {
            JSONObject paramsObj = new JSONObject(params);
            String symbolicName = JsonUtil.getParameter(paramsObj, "symbolicName");
            tmpParams.put("symbolicName", symbolicName);
            String resId = JsonUtil.getParameter(paramsObj, "resId");
            // resId, startTime and endTime are sent only when non-empty. symbolicName,
            // indicatorGroupId and collectPeriod are always sent, even if empty.
            if (!StringUtils.isEmpty(resId)) {
                tmpParams.put("resId", resId);
            }
            tmpParams.put("indicatorGroupId", JsonUtil.getParameter(paramsObj, "indicatorGroupId"));
            tmpParams.put("collectPeriod", JsonUtil.getParameter(paramsObj, "collectPeriod"));
            String startTime = JsonUtil.getParameter(paramsObj, "startTime");
            if (!StringUtils.isEmpty(startTime)) {
                tmpParams.put("startTime", startTime);
            }
            String endTime = JsonUtil.getParameter(paramsObj, "endTime");
            if (!StringUtils.isEmpty(endTime)) {
                tmpParams.put("endTime", endTime);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "queryOntOnlineStatus err", e);
        }
        Logger.error("getPerfDataList url", RestUtil.getPath() + "rest/app/1.0/performance/queryHistPerList?");
        HttpProxy
                .getInstance()
                .post(null, TAG, RestUtil.getPath() + "rest/app/1.0/performance/queryHistPerList?", tmpParams,
                        null, new IHWHttp.HttpResponse<String>() {
                            @Override
                            public void onResponse(String res) {
                                Logger.error(TAG, "res=" + res);
                                JSONObject tmpObj = null;
                                JSONArray perDataList = null;
                                try {
                                    // A null body is reported to the page the same way as an error
                                    // code.
                                    if (res == null) {
                                        tmpObj = new JSONObject();
                                        tmpObj.put("errCode", "-1");
                                        callBack(functionName, frameName, tmpObj.toString());
                                    } else {
                                        JSONObject response = new JSONObject(res);
                                        String errorCode = RestUtil.getErrorCode(response);
                                        if ("0".equals(errorCode)) {
                                            perDataList = JsonUtil.getArrayParameter(response, "perDataList");
                                            // Each perData held as a string is replaced by the
                                            // parsed JSON. An array is tried first, then an
                                            // object, and anything else stays a string. For
                                            // example "[1,2]" becomes an array, "{\"a\":1}" an
                                            // object, and "abc" is kept as is.
                                            for (int i = 0; i < perDataList.length(); i++) {
                                                Object perDataObj = perDataList.getJSONObject(i).get("perData");
                                                if (perDataObj instanceof String) {
                                                    String perData = perDataList.getJSONObject(i).getString("perData");
                                                    if (!StringUtils.isEmpty(perData)) {
                                                        try {
                                                            // perData may be
                                                            // map or list
                                                            JSONArray tmpPerData = new JSONArray(perData);
                                                            perDataList.getJSONObject(i).put("perData", tmpPerData);
                                                        } catch (JSONException e) {
                                                            try {
                                                                perDataList.getJSONObject(i).put("perData",
                                                                        new JSONObject(perData));
                                                            } catch (JSONException e2) {
                                                                // do nothing
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Success returns the bare list, while failures return
                                            // an {"errCode":"-1"} object. The page tells them
                                            // apart by shape.
                                            callBack(functionName, frameName, perDataList.toString());
                                        } else {
                                            tmpObj = new JSONObject();
                                            tmpObj.put("errCode", "-1");
                                            callBack(functionName, frameName, tmpObj.toString());
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A response body that is not valid JSON is only logged, and
                                    // no callback is sent.
                                    Logger.error(TAG, "", e);
                                }
                            }

                            @Override
                            public void onErrorResponse(Exception error) {
                                JSONObject tmpObj = new JSONObject();
                                try {
                                    tmpObj.put("errCode", "-1");
                                } catch (JSONException e) {
                                    Logger.error(TAG, "", e);
                                }
                                callBack(functionName, frameName, tmpObj.toString());
                            }
                        });
    }

    /**
     * Fetches per-band traffic for an AP. While the device is still calculating, it retries on a
     * timer.
     */
    @JavascriptInterface
    @Override
    public void getApTrafficInfo(final String apMac, final String frameName, final String onSuccess,
            final String onFail) {
        // An empty MAC fails at once without contacting the device.
        if (StringUtils.isEmpty(apMac)) {
            handleSimpleFailedCallback(onFail, frameName);
            return;
        }
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ResponseLocal.Listener<JSONObject> responseListener = new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                // Only result "0" is handled. Any other result, or a Status other than "0" or "1",
                // produces no callback at all.
                if ("0".equals(response.getResult())) {
                    JSONObject returnParameter = response.getData();
                    if (returnParameter != null && "0".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        // A good answer cancels any pending retry and clears the count, so a later
                        // query starts with the full retry budget.
                        stopTimer();
                        getApTrafficFailTime = 0;
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = dealApTrafficInfo(returnParameter);
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(onSuccess, frameName, jsonArray.toString());
                    } else if (returnParameter != null
                            && "1".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        // Only this FailReason, compared case-insensitively, means the data is not
                        // ready yet and triggers a delayed retry. Any other reason with Status "1"
                        // fails at once.
                        if (JsonUtil.getParameter(returnParameter, "FailReason")
                                .equalsIgnoreCase("ERR_Wait_For_Calculating")) {
                            retryGetApTrafiic(apMac, frameName, onSuccess, onFail);
                        } else {
                            JSONObject tmpObj = new JSONObject();
                            try {
                                tmpObj.put("errCode", "-1");
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                            callBack(onFail, frameName, tmpObj.toString());
                        }
                    }
                }
            }

        };
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager
                .getService(BaseApplication.getInstance(), responseListener);
        serviceAdapter.getApTrafficInfo(apMac);
    }

    /**
     * Sets a fixed channel on one radio of an AP. apInfo must carry apMac, radioType and channel.
     */
    @JavascriptInterface
    @Override
    public void setApChannel(String apInfo, final String frameName, final String onSuccess, final String onFail) {

        String apMac = "";
        String channel = "";
        RadioType radioType = null;
        try {
            JSONObject jsonObject = new JSONObject(apInfo);
            apMac = jsonObject.optString("apMac");
            channel = jsonObject.optString("channel");
            String radioTypeStr = jsonObject.optString("radioType");
            // radioType must equal an enum constant name exactly (case-sensitive). The enum's
            // getValue() is what goes on the wire.
            for (RadioType radioTypeOne : RadioType.values()) {
                if (radioTypeOne.name().equals(radioTypeStr)) {
                    radioType = radioTypeOne;
                    break;
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        // Bad JSON leaves these defaults in place, so it ends here as a failure and no request is
        // sent.
        if (StringUtils.isEmpty(apMac) || radioType == null || StringUtils.isEmpty(channel)) {
            handleSimpleFailedCallback(onFail, frameName);
            return;
        }

        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ResponseLocal.Listener<JSONObject> responseListener = new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    JSONObject returnParameter = response.getData();
                    if (returnParameter != null && "0".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        handleSimpleCorrectCallback(onSuccess, frameName);
                    } else if (returnParameter != null
                            && "1".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        JSONObject tmpObj = new JSONObject();
                        try {
                            tmpObj.put("errCode", "-1");
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(onFail, frameName, tmpObj.toString());
                    }
                }
            }

        };
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager
                .getService(BaseApplication.getInstance(), responseListener);
        serviceAdapter.setApChannel(apMac, radioType.getValue(), channel);
    }

    /**
     * Switches one radio of an AP to automatic channel selection. apInfo must carry apMac,
     * radioType and mode.
     */
    @JavascriptInterface
    @Override
    public void setApChannelAuto(String apInfo, final String frameName, final String onSuccess, final String onFail) {

        String apMac = "";
        RadioType radioType = null;
        Mode mode = null;
        try {
            JSONObject jsonObject = new JSONObject(apInfo);
            apMac = jsonObject.optString("apMac");
            String radioTypeStr = jsonObject.optString("radioType");
            for (RadioType radioTypeOne : RadioType.values()) {
                if (radioTypeOne.name().equals(radioTypeStr)) {
                    radioType = radioTypeOne;
                    break;
                }
            }

            String modeStr = jsonObject.optString("mode");
            // mode is matched by exact constant name, like radioType.
            for (Mode modeOne : Mode.values()) {
                if (modeOne.name().equals(modeStr)) {
                    mode = modeOne;
                    break;
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        // Every field must resolve, or the page gets the failure callback and nothing is sent.
        if (StringUtils.isEmpty(apMac) || radioType == null || mode == null) {
            handleSimpleFailedCallback(onFail, frameName);
            return;
        }

        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ResponseLocal.Listener<JSONObject> responseListener = new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    JSONObject returnParameter = response.getData();
                    if (returnParameter != null && "0".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        handleSimpleCorrectCallback(onSuccess, frameName);
                    } else if (returnParameter != null
                            && "1".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                        JSONObject tmpObj = new JSONObject();
                        try {
                            tmpObj.put("errCode", "-1");
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(onFail, frameName, tmpObj.toString());
                    }
                }
            }

        };
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager
                .getService(BaseApplication.getInstance(), responseListener);
        serviceAdapter.setApAutoChannel(apMac, mode.getValue(), radioType.getValue());
    }

    /**
     * Schedules another traffic query after 2 s, or reports failure once the retry budget is used
     * up.
     */
    private void retryGetApTrafiic(final String apMac, final String frameName, final String onSuccess,
            final String onFail) {
        // Retries continue while the count is 0 to 3. With the count incremented before each
        // re-query, that gives up to four delayed re-queries (five requests in all, roughly 8 s of
        // waiting) before the failure callback fires. A success resets the count to 0.
        if (getApTrafficFailTime <= 3) {
            startTimer();
            // The task runs on the Timer's background thread after 2000 ms, so getApTrafficInfo is
            // re-entered off the thread the JS call arrived on.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The count is raised before re-querying, so the next failed response compares
                    // against the updated value.
                    getApTrafficFailTime += 1;
                    getApTrafficInfo(apMac, frameName, onSuccess, onFail);
                    Logger.debug(TAG, "retry times is " + getApTrafficFailTime);
                }
            }, 2000);
        } else {
            stopTimer();
            JSONObject tmpObj = new JSONObject();
            try {
                tmpObj.put("errCode", "-1");
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            callBack(onFail, frameName, tmpObj.toString());
        }
    }

    /**
     * Converts the device's RFBandInfoList into the page's format: currentChannel, radioType,
     * enable and trafficInfoList per band.
     */
    private JSONArray dealApTrafficInfo(JSONObject returnParameter) throws JSONException {

        JSONArray resultArray = new JSONArray();
        JSONArray bandArray = JsonUtil.getArrayParameter(returnParameter, "RFBandInfoList");
        for (int i = 0; i < bandArray.length(); i++) {
            JSONObject jObject = new JSONObject();
            JSONObject jsonObject = bandArray.optJSONObject(i);
            // Entries of RFBandInfoList that are not JSON objects are skipped, so the result can
            // be shorter than the input array.
            if (jsonObject != null) {
                String rfBandTypeStr = jsonObject.optString("RFBandType");
                // If the band string maps to a RadioType, the page sees that constant's name.
                // Otherwise the raw RFBandType text is passed through unchanged.
                RadioType radioType = RadioType.createRadioType(rfBandTypeStr);
                if (radioType != null) {
                    rfBandTypeStr = radioType.name();
                }
                String enable = jsonObject.optString("Enable");
                String currentChannel = jsonObject.optString("CurrentChannel");
                String trafficInfo = jsonObject.optString("TraffincInfo"); // be
                                                                           // careful
                                                                           // about
                                                                           // the
                                                                           // spell,
                                                                           // it
                                                                           // is
                                                                           // "TraffincInfo"
                                                                           // not
                                                                           // "TrafficInfo"

                String[] trafficInfoArray = trafficInfo.split(";");
                // TraffincInfo is a ';'-separated list of "channel,traffic" pairs. For example
                // "1,20;6,35" becomes
                // [{"channel":"1","traffic":"20"},{"channel":"6","traffic":"35"}]. Fields after
                // the second are ignored, and an empty string yields an empty list.
                JSONArray trafficInfoJsonArray = new JSONArray();
                for (int j = 0; j < trafficInfoArray.length; j++) {
                    String[] infoArray = trafficInfoArray[j].split(",");
                    // Entries with fewer than two fields are logged and dropped rather than
                    // failing the whole band.
                    if (infoArray.length < 2) {
                        Logger.debug(TAG, "The traffic info array retruned by Ont is less than 2");
                    } else {
                        JSONObject trafficInfoJsonObject = new JSONObject();
                        trafficInfoJsonObject.put("channel", infoArray[0]);
                        trafficInfoJsonObject.put("traffic", infoArray[1]);
                        trafficInfoJsonArray.put(trafficInfoJsonObject);
                    }
                }
                jObject.put("currentChannel", currentChannel);
                jObject.put("radioType", rfBandTypeStr);
                jObject.put("enable", enable);
                jObject.put("trafficInfoList", trafficInfoJsonArray);
                resultArray.put(jObject);
            }
        }
        return resultArray;
    }

    /**
     * Reads the Wi-Fi transmit power level through the ONT transmission endpoint and reports it
     * under the page's level names.
     */
    @JavascriptInterface
    @Override
    public void getWifiTransmitPowerLevel(final String frameName, final String successFunction,
            final String errorFunction) {

        // One object serves as both the error and the success payload. It starts with a numeric
        // errCode of -1, while other methods here send the string "-1".
        final JSONObject errJson = new JSONObject();
        try {
            errJson.put("errCode", -1);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }

        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("CmdType", "GET_WIFI_TRANSMITPOWER_LEVEL");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            // The command JSON is sent Base64-encoded from its UTF-8 bytes, and the reply's
            // return_Parameter is decoded the same way.
            json.put("Parameter", SecurityUtils.encodeBase64(obj.toString(), Charset.forName("utf-8")));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", json, null, new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                        strResponse = SecurityUtils.decodeBase64(strResponse);
                        // An empty response object is treated as an error before its error code is
                        // read.
                        if (response.length() == 0) {
                            callBack(errorFunction, frameName, errJson.toString());
                        } else if ("0".equals(RestUtil.getErrorCode(response))) {
                            try {
                                JSONObject json = new JSONObject(strResponse);
                                String status = JsonUtil.getParameter(json, "Status");
                                // errCode is overwritten with the device Status, so a successful
                                // payload carries errCode "0" together with the level.
                                errJson.put("errCode", status);
                                if ("0".equals(status)) {
                                    String powerLevel = JsonUtil.getParameter(json, "TransmitPowerLevel");
                                    // The device levels map to page names: Weakest to SLEEP, Weak
                                    // to CONSERVATION, Medium to STANDARD, and Strong to
                                    // SUPERSTRONG. Any other level still takes the success path,
                                    // but without wifiTransmitPowerLevel.
                                    if ("Weakest".equals(powerLevel)) {
                                        errJson.put("wifiTransmitPowerLevel", "SLEEP");
                                    }

                                    if ("Weak".equals(powerLevel)) {
                                        errJson.put("wifiTransmitPowerLevel", "CONSERVATION");

                                    }

                                    if ("Medium".equals(powerLevel)) {
                                        errJson.put("wifiTransmitPowerLevel", "STANDARD");
                                    }

                                    if ("Strong".equals(powerLevel)) {
                                        errJson.put("wifiTransmitPowerLevel", "SUPERSTRONG");

                                    }
                                    callBack(successFunction, frameName, errJson.toString());
                                } else {
                                    callBack(errorFunction, frameName, errJson.toString());
                                }
                            } catch (JSONException e) {
                                // A return_Parameter that does not decode to JSON is only logged,
                                // and no callback is sent.
                                Logger.error(TAG, "", e);
                            }
                        } else {
                            // A non-zero server error code is passed through to the page
                            // unchanged.
                            String errCode = RestUtil.getErrorCode(response);
                            try {
                                errJson.put("errCode", errCode);
                            } catch (JSONException e) {
                                Logger.error(TAG, "JSONException", e);
                            }
                            callBack(errorFunction, frameName, errJson.toString());
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        callBack(errorFunction, frameName, errJson.toString());
                    }

                });
    }

    private Timer timer;

    /**
     * Network devices merged into the online and offline counts. While null, countDeviceNum does
     * nothing.
     */
    private List<DeviceInfo> netDeviceList = null;

}
