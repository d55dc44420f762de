package com.huawei.netopen.common.entity;

import android.content.Context;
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
import com.huawei.netopen.ont.ontnearendengine.OpenlifeOntNearEndControlEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge that turns web page calls into ONT commands. Each method reports back through the named
 * successFunction or errorFunction for frameName.
 */
public class AppJSBridge extends com.huawei.netopen.common.webviewbridge.AppJSBridge implements BaseHandler.BaseHandlerCallBack {
    private final String TAG = AppJSBridge.class.getName();
    private Context context;

    @Override
    @JavascriptInterface
    public void queryAllWanBasicInfo(String frameName, String successFunction,
                                     String errorFunction) {

        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(successFunction);
        callbackParam.setOnFail(errorFunction);

        // A new handler and engine are built for each call, holding this call's frame and callback
        // names.
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
        OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler,
                callbackParam);
        JSONObject pm = new JSONObject();
        try {
            pm.put("CmdType", "QUERY_WAN_NUM");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
        } catch (JSONException e) {
            // A failed put is only logged. The command below is still sent with whatever fields
            // were set, and the same holds for the other engine commands in this class.
            Logger.error(TAG, "", e);
        }
        engine.simpleControlONT(pm.toString(), 346);
    }


    @Override
    @JavascriptInterface
    public void queryWanDetailInfoByName(String wanName, String frameName,
                                         String successFunction, String errorFunction) {
        // An empty wanName fails at once, without building a command.
        if (StringUtils.isEmpty(wanName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
        } else {
            AppJSCallbackParam callbackParam = new AppJSCallbackParam();
            callbackParam.setFrameName(frameName);
            callbackParam.setOnSuccess(successFunction);
            callbackParam.setOnFail(errorFunction);

            BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
            OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler,
                    callbackParam);
            JSONObject pm = new JSONObject();
            try {
                pm.put("CmdType", "QUERY_WAN_INFO");
                pm.put("SequenceId", SecurityUtils.getSequenceId());
                pm.put("WANName", wanName);
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            engine.simpleControlONT(pm.toString(), 347);
        }
    }

    @Override
    @JavascriptInterface
    public void getPPPoEAccount(String wanName, String frameName, String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(wanName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        // Only this command also stores wanName on the callback parameter.
        callbackParam.setWanName(wanName);
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(successFunction);
        callbackParam.setOnFail(errorFunction);
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
        OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler, callbackParam);

        JSONObject pm = new JSONObject();
        try {
            pm.put("CmdType", "GET_PPPOE_ACCOUNT");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            pm.put("WANName", wanName);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        engine.simpleControlONT(pm.toString(), 350);
    }

    @Override
    @JavascriptInterface
    public void setPPPoEAccount(String pppoeAccountStr, String frameName, String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(pppoeAccountStr)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject pppoeJson;
        try {
            pppoeJson = new JSONObject(pppoeAccountStr);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        // idleTime is required. Its value must then parse with Integer.parseInt, so "30" passes
        // while "30.5" or "" fails before any command is built.
        if (!pppoeJson.has("idleTime")) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        int idleTime;
        try {
            idleTime = Integer.parseInt(JsonUtil.getParameter(pppoeJson, "idleTime"));
        } catch (NumberFormatException nfe) {
            Logger.error(TAG, "NumberFormatException", nfe);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        String password = JsonUtil.getParameter(pppoeJson, "password");
        // The Password field carries the encryptONT output, keyed from the stored LOCAL_USER_PWD.
        // The plain password is never put into the command.
        String decryptPwd = SecurityUtils.encryptONT(password, SecurityUtils.getONTEncryptKey(
                BaseSharedPreferences.getString("LOCAL_USER_PWD")));
        String wanName = JsonUtil.getParameter(pppoeJson, "wanName");
        String account = JsonUtil.getParameter(pppoeJson, "account");
        String dialMode = JsonUtil.getParameter(pppoeJson, "dialMode");
        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(successFunction);
        callbackParam.setOnFail(errorFunction);
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
        OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler, callbackParam);
        JSONObject pm = new JSONObject();
        try {
            pm.put("CmdType", "SET_PPPOE_ACCOUNT");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            pm.put("WANName", wanName);
            pm.put("Account", account);
            pm.put("Password", decryptPwd);
            pm.put("DialMode", dialMode);
            // IdleTime goes out as a JSON number, and the other fields go out as strings.
            pm.put("IdleTime", idleTime);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // This uses the same request code, 350, as getPPPoEAccount.
        engine.simpleControlONT(pm.toString(), 350);
    }

    @Override
    @JavascriptInterface
    public void getPPPoEDialStatus(String wanName, String frameName, String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(wanName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(successFunction);
        callbackParam.setOnFail(errorFunction);
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
        OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler, callbackParam);

        JSONObject pm = new JSONObject();
        try {
            pm.put("CmdType", "PPPOE_DIAG_REQ_BY_WAN");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            pm.put("WANName", wanName);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        engine.simpleControlONT(pm.toString(), 348);
    }

    @Override
    @JavascriptInterface
    public void startPPPoEDial(String wanName, String frameName, String successFunction, String errorFunction) {
        operatePPPoEDial("Start", wanName, frameName, successFunction, errorFunction);
    }

    @Override
    @JavascriptInterface
    public void stopPPPoEDial(String wanName, String frameName, String successFunction, String errorFunction) {
        operatePPPoEDial("Stop", wanName, frameName, successFunction, errorFunction);
    }

    /**
     * Start and Stop share the SET_PPPOE_ACTION command and differ only in Action.
     */
    private void operatePPPoEDial(String action, String wanName, String frameName,
                                  String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(wanName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(successFunction);
        callbackParam.setOnFail(errorFunction);
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
        OpenlifeOntNearEndControlEngine engine = new OpenlifeOntNearEndControlEngine(context, mHandler, callbackParam);
        JSONObject pm = new JSONObject();
        try {
            pm.put("CmdType", "SET_PPPOE_ACTION");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            pm.put("WANName", wanName);
            pm.put("Action", action);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        engine.simpleControlONT(pm.toString(), 351);
    }


    /**
     * Wraps an inner command: the header from jsonHeadGet plus the Base64 of the command's JSON
     * text under "Parameter". It returns null when the put fails, and every caller turns null into
     * errorFunction.
     */
    private JSONObject setBasicParams(JSONObject obj) {
        JSONObject jsonObj = jsonHeadGet();
        try {
            jsonObj.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            jsonObj = null;
        }
        return jsonObj;
    }

    @Override
    @JavascriptInterface
    public void getLanDeviceSpeedupState(String lanDeviceMac, String frameName, String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(lanDeviceMac)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("MAC", lanDeviceMac);
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "GET_ATTACH_SPEEDUP");
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", jsonObj,
                null, new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The error code is read before the branch so it can be reported when
                            // return_Parameter is empty.
                            String errorCode = RestUtil.getErrorCode(response);
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            // A non-empty return_Parameter is the Base64 of a JSON reply, and its
                            // Status must be "0" for success.
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                String s = new JSONObject(strResponse).getString("Status");
                                if (!"0".equals(s)) {
                                    handleSimpleFailedCallback(errorFunction, frameName);
                                } else {
                                    JSONObject result = new JSONObject();
                                    result.put("speedupState", JsonUtil.getParameter(response, "Speedup"));
                                    callBack(successFunction, frameName, result.toString());
                                }
                            } else {
                                handleServerFailedCallback(errorFunction, frameName, errorCode);
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                            handleSimpleCorrectCallback(successFunction, frameName);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "", error);
                        handleSimpleCorrectCallback(successFunction, frameName);
                    }
                });
    }

    @Override
    @JavascriptInterface
    public void setLanDeviceSpeedupState(String lanDeviceMac, String speedupStateInfoString, String frameName,
                                         String successFunction, String errorFunction) {
        // Both the MAC and the state text are required, and either one empty fails without
        // sending.
        if (StringUtils.isEmpty(lanDeviceMac) || StringUtils.isEmpty(speedupStateInfoString)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("MAC", lanDeviceMac);
            // Any text containing "OFF" sends OFF, and anything else sends ON. contains is
            // case-sensitive, so "off" sends ON.
            obj.put("Speedup", speedupStateInfoString.contains("OFF") ? "OFF" : "ON");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "SET_ATTACH_SPEEDUP");
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                handleSimpleCorrectCallback(successFunction, frameName);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getDeviceTraffic(String lanDeviceMacString, String frameName, String successFunction, String errorFunction) {
        if (StringUtils.isEmpty(lanDeviceMacString)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "GET_STA_TRAFFIC");
            // lanDeviceMacString must be JSON array text such as ["m1","m2"]. Anything else throws
            // JSONException and goes to errorFunction.
            JSONArray arr = new JSONArray(lanDeviceMacString);
            obj.put("MAC", arr);
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                JSONArray result = new JSONArray();
                // TrafficList holds entries separated by "/", and each entry is split on ":" into
                // at least three fields: key, sent and received. For "A:10:20/B:5:7" the page gets
                // [{"A":{"sendKBytes":"10","recvKBytes":"20"}},{"B":{"sendKBytes":"5","recvKBytes":"7"}}].
                // Fields after the third are dropped.
                String[] trafficArray = JsonUtil.getParameter(jso, "TrafficList").split("/");
                try {
                    for (String s : trafficArray) {
                        String[] data = s.split(":");
                        // One short entry fails the whole call, and nothing goes to
                        // successFunction. An empty TrafficList splits into a single empty entry,
                        // so it also takes this path instead of yielding [].
                        if (data.length < 3) {
                            handleSimpleFailedCallback(errorFunction, frameName);
                            return;
                        }
                        JSONObject traffic = new JSONObject();
                        traffic.put("sendKBytes", data[1]);
                        traffic.put("recvKBytes", data[2]);
                        JSONObject obj = new JSONObject();
                        obj.put(data[0], traffic);
                        result.put(obj);
                    }
                    callBack(successFunction, frameName, result.toString());
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getLanDeviceName(String lanDeviceMacArray, String frameName, String successFunction,
                                 String errorFunction) {
        if (StringUtils.isEmpty(lanDeviceMacArray)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "GET_ATTCH_NAME");
            // lanDeviceMacArray must be JSON array text, as in getDeviceTraffic. Other text goes
            // to errorFunction.
            JSONArray arr = new JSONArray(lanDeviceMacArray);
            obj.put("MAC", arr);
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                // NameList is handed to the page unchanged.
                JSONArray dataArray = JsonUtil.getArrayParameter(jso, "NameList");
                callBack(successFunction, frameName, dataArray.toString());
            }
        });
    }

    @Override
    @JavascriptInterface
    public void renameLanDevice(String lanDeviceMac, String deviceName,
                                String frameName, String successFunction, String errorFunction) {
        // Both a device name and a MAC are required, and otherwise the else branch fails at once.
        if (!StringUtils.isEmpty(deviceName) && !StringUtils.isEmpty(lanDeviceMac)) {
            JSONObject obj = new JSONObject();
            JSONObject jsonObj;
            try {
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                obj.put("CmdType", "SET_ATTCH_NAME");
                obj.put("MAC", lanDeviceMac);
                obj.put("Name", deviceName);
                jsonObj = setBasicParams(obj);
                if (jsonObj == null) {
                    handleSimpleFailedCallback(errorFunction, frameName);
                    return;
                }
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
            getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
                @Override
                public void callback(JSONObject jso) {
                    handleSimpleCorrectCallback(successFunction, frameName);
                }
            });
        } else {
            handleSimpleFailedCallback(errorFunction, frameName);
        }
    }

    @Override
    @JavascriptInterface
    public void setAttachParentControl(String parentControl, String frameName, String successFunction, String errorFunction) {
        JSONObject data;
        try {
            data = new JSONObject(parentControl);
        } catch (JSONException e) {
            handleSimpleFailedCallback(errorFunction, frameName);
            Logger.error(TAG, "", e);
            return;
        }
        String templateName = JsonUtil.getParameter(data, "templateName");
        // templateName is required, but lanDeviceMac is forwarded without a check.
        if (StringUtils.isEmpty(templateName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            Logger.error(TAG, "templateName exception");
            return;
        }
        overWriteParentControl(JsonUtil.getParameter(data, "lanDeviceMac"),
                templateName, frameName, successFunction, errorFunction);
    }

    @Override
    @JavascriptInterface
    public void deleteAttachParentControl(String parentControl, String frameName, String successFunction, String errorFunction) {
        JSONObject data;
        try {
            data = new JSONObject(parentControl);
        } catch (JSONException e) {
            handleSimpleFailedCallback(errorFunction, frameName);
            Logger.error(TAG, "", e);
            return;
        }
        String templateName = JsonUtil.getParameter(data, "templateName");
        // Deleting uses the reverse rule: only an empty templateName proceeds. The same
        // SET_ATTCH_PARENTAL_CTRL command then carries an empty TemplateName.
        if (!StringUtils.isEmpty(templateName)) {
            handleSimpleFailedCallback(errorFunction, frameName);
            Logger.error(TAG, "templateName exception");
            return;
        }
        overWriteParentControl(JsonUtil.getParameter(data, "lanDeviceMac"),
                templateName, frameName, successFunction, errorFunction);
    }

    private void overWriteParentControl(String Mac, String templateName, String frameName,
                                        String successFunction, String errorFunction) {
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "SET_ATTCH_PARENTAL_CTRL");
            obj.put("MAC", Mac);
            obj.put("TemplateName", templateName);
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                handleSimpleCorrectCallback(successFunction, frameName);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getAttachParentControlList(String frameName, String successFunction, String errorFunction) {
        JSONObject obj = new JSONObject();
        JSONObject jsonObj;
        try {
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "GET_ATTCH_PARENTAL_CTRL");
            // The list query sends an empty MAC array.
            obj.put("MAC", new JSONArray());
            jsonObj = setBasicParams(obj);
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject json) {
                JSONArray list = JsonUtil.getArrayParameter(json, "TemplateNameList");
                JSONArray result = new JSONArray();
                try {
                    // A JSONException stops the loop, but the entries converted so far still go to
                    // successFunction.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject temp = list.getJSONObject(i);
                        JSONObject item = new JSONObject();
                        item.put("lanDeviceMac", JsonUtil.getParameter(temp, "MAC"));
                        item.put("templateName", JsonUtil.getParameter(temp, "TemplateName"));
                        result.put(item);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                callBack(successFunction, frameName, result.toString());
            }
        });
    }

    /**
     * Passed to getTransminssionOnt. The implementations here read reply fields such as
     * TrafficList, NameList and TemplateNameList from the JSONObject they receive.
     */
    private interface StatusOkCallback {
        void callback(JSONObject jso);
    }

}
