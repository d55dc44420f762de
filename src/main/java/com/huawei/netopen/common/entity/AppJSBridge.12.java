package com.huawei.netopen.common.entity;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SecurityUtils;
import com.huawei.netopen.common.utils.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript-callable bridge for parental-control templates and smart scenes. Each method names
 * the page callback functions and the frame, and reports its outcome by calling one of those
 * functions.
 */
public class AppJSBridge extends com.huawei.netopen.common.webviewbridge.AppJSBridge implements BaseHandler.BaseHandlerCallBack {

    private final String TAG = AppJSBridge.class.getName();

    private Context context;

    @Override
    @JavascriptInterface
    public void setAttachParentControlTemplate(String parentControlTemplate, final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObjparameter = null;
        try {
            JSONObject obj = new JSONObject(parentControlTemplate);
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("Name", JsonUtil.getParameter(obj, "templateName"));
            jsonObj.put("UrlFilterList", JsonUtil.getArrayParameter(obj, "urlFilterList"));
            jsonObj.put("UrlFilterEnable", JsonUtil.getParameter(obj, "urlFilterEnable"));
            // Only the exact text "WHITE_LIST" is sent as "1"; every other value, including an
            // absent one, is sent as "0". This matches the reverse mapping in
            // getAttachParentControlTemplate.
            jsonObj.put("UrlFilterPolicy", JsonUtil.getParameter(obj, "urlFilterPolicy").equals("WHITE_LIST") ? "1" : "0");
            JSONArray array = JsonUtil.getArrayParameter(obj, "controlSegmentList");
            JSONArray save = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONArray dayofweek = item.getJSONArray("dayOfWeeks");
                StringBuffer buf = new StringBuffer();
                for (int j = 0; j < dayofweek.length(); j++) {
                    switch (dayofweek.getString(j)) {
                        // DAY_OF_WEEK_0 is sent as 7, and DAY_OF_WEEK_1 to DAY_OF_WEEK_6 keep
                        // their own digit. Unknown tokens are dropped, while order and duplicates
                        // are kept. For example, ["DAY_OF_WEEK_0","DAY_OF_WEEK_1","DAY_OF_WEEK_5"]
                        // becomes "7,1,5".
                        case "DAY_OF_WEEK_0":
                            buf.append(7).append(',');
                            break;
                        case "DAY_OF_WEEK_1":
                            buf.append(1).append(',');
                            break;
                        case "DAY_OF_WEEK_2":
                            buf.append(2).append(',');
                            break;
                        case "DAY_OF_WEEK_3":
                            buf.append(3).append(',');
                            break;
                        case "DAY_OF_WEEK_4":
                            buf.append(4).append(',');
                            break;
                        case "DAY_OF_WEEK_5":
                            buf.append(5).append(',');
                            break;
                        case "DAY_OF_WEEK_6":
                            buf.append(6).append(',');
                            break;
                        default:
                            break;
                    }
                }
                // Removes the trailing comma left by the loop. If no token was recognised the
                // buffer is empty and RepeatDay is sent as "".
                if (buf.length() != 0 && ',' == buf.charAt(buf.length() - 1)) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                JSONObject newItem = new JSONObject();
                newItem.put("RepeatDay", buf.toString());
                newItem.put("StartTime", item.getString("startTime"));
                newItem.put("EndTime", item.getString("endTime"));
                save.put(newItem);
            }
            jsonObj.put("Duration", save);
            // Every request carries a fresh sequence id together with the CmdType that selects the
            // ONT operation.
            jsonObj.put("SequenceId",SecurityUtils.getSequenceId());
            jsonObj.put("CmdType", "SET_PARENTAL_CTRL_TEMPLATE");
            jsonObjparameter = setBasicParams(jsonObj);
            // setBasicParams returning null means the request cannot be built, so the error
            // callback is called and nothing is sent.
            if (jsonObjparameter == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", jsonObjparameter, null, new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String errorCode = RestUtil.getErrorCode(response);// 错误码
                    String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                    // A non-empty return_Parameter is Base64 JSON whose Status "0" means success.
                    // An empty one is reported with the server error code read above.
                    if (!strResponse.isEmpty()) {
                        strResponse = SecurityUtils.decodeBase64(strResponse);
                        JSONObject jso = new JSONObject(strResponse);
                        String status = jso.getString("Status");
                        if (!"0".equals(status)) {
                            handleSimpleFailedCallback(errorFunction, frameName);
                        } else {
                            handleSimpleCorrectCallback(successFunction, frameName);
                        }
                    } else {
                        handleServerFailedCallback(errorFunction, frameName, errorCode);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }

            }

            @Override
            public void onErrorResponse(Exception error) {
                handleSimpleFailedCallback(errorFunction, frameName);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void deleteAttachParentControlTemplate(String templateName, final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObj;
        JSONObject obj = new JSONObject();
        try {
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("CmdType", "DEL_PARENTAL_CTRL_TEMPLATE");
            obj.put("Name", templateName);
            jsonObj = setBasicParams(obj);
            // Same rule as the other template calls: a null from setBasicParams reports failure
            // before any request is made.
            if (jsonObj == null) {
                handleSimpleFailedCallback(errorFunction, frameName);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            handleSimpleFailedCallback(errorFunction, frameName);
            return;
        }
        // The success callback runs only after the decoded reply has Status "0"; the delete reply
        // carries no data to return.
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject json) {
                handleSimpleCorrectCallback(successFunction, frameName);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getAttachParentControlTemplate(String templateName, final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObj;

        {
            JSONObject obj = new JSONObject();
            try {
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                obj.put("CmdType", "GET_PARENTAL_CTRL_TEMPLATE");
                obj.put("Name", templateName);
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
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("templateName", JsonUtil.getParameter(jso, "Name"));
                    result.put("urlFilterEnable", JsonUtil.getParameter(jso, "UrlFilterEnable"));
                    result.put("urlFilterList", JsonUtil.getParameter(jso, "UrlFilterList"));
                    // Only "0" reads back as BLACK_LIST; any other value, including an empty one,
                    // becomes WHITE_LIST.
                    result.put("urlFilterPolicy", JsonUtil.getParameter(jso, "UrlFilterPolicy").equals("0") ? "BLACK_LIST" : "WHITE_LIST");
                    JSONArray Duration = JsonUtil.getArrayParameter(jso, "Duration");
                    JSONObject temp;
                    String[] dayofweek;
                    // Despite its name, this array collects the converted segment objects, and it
                    // is returned as controlSegmentList.
                    JSONArray dayOfWeeks = new JSONArray();
                    for (int i = 0; i < Duration.length(); i++) {
                        temp = Duration.getJSONObject(i);
                        JSONObject item = new JSONObject();
                        item.put("startTime", JsonUtil.getParameter(temp, "StartTime"));
                        item.put("endTime", JsonUtil.getParameter(temp, "EndTime"));
                        // Reverses the mapping used when the template is saved. "7,1,5" gives
                        // DAY_OF_WEEK_0, DAY_OF_WEEK_1, DAY_OF_WEEK_5. An empty RepeatDay splits
                        // to a single "" that matches no case, so the segment gets an empty
                        // dayOfWeeks array; digits outside 1 to 7 are skipped.
                        dayofweek = JsonUtil.getParameter(temp, "RepeatDay").split(",");
                        JSONArray dayofWeeks = new JSONArray();
                        for (String day :
                                dayofweek) {
                            switch (day) {
                                case "7":
                                    dayofWeeks.put("DAY_OF_WEEK_0");
                                    break;
                                case "1":
                                    dayofWeeks.put("DAY_OF_WEEK_1");
                                    break;
                                case "2":
                                    dayofWeeks.put("DAY_OF_WEEK_2");
                                    break;
                                case "3":
                                    dayofWeeks.put("DAY_OF_WEEK_3");
                                    break;
                                case "4":
                                    dayofWeeks.put("DAY_OF_WEEK_4");
                                    break;
                                case "5":
                                    dayofWeeks.put("DAY_OF_WEEK_5");
                                    break;
                                case "6":
                                    dayofWeeks.put("DAY_OF_WEEK_6");
                                    break;
                            }
                        }
                        item.put("dayOfWeeks", dayofWeeks);
                        dayOfWeeks.put(item);
                    }

                    result.put("controlSegmentList", dayOfWeeks);
                    // The page receives JSON text with templateName, urlFilterEnable,
                    // urlFilterList, urlFilterPolicy and controlSegmentList, which are the same
                    // keys setAttachParentControlTemplate reads.
                    callBack(successFunction, frameName, result.toString());
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void getAttachParentControlTemplateList(final String frameName, final String successFunction, final String errorFunction) {
        JSONObject jsonObj;

        {
            JSONObject obj = new JSONObject();
            try {
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                obj.put("CmdType", "GET_PARENTAL_CTRL_TEMPLATES_LIST");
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
        }
        getTransminssionOnt(frameName, successFunction, errorFunction, jsonObj, new StatusOkCallback() {
            @Override
            public void callback(JSONObject jso) {
                // Name is read as an array, and its JSON text is passed to the page unchanged.
                callBack(successFunction, frameName, JsonUtil.getArrayParameter(jso, "Name").toString());
            }
        });
    }

    @JavascriptInterface
    public void getSceneList(final String frameName, final String onSuccess, final String onError) {
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(
                context,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {

                        try {
                            // A non-"0" transport result is passed to onError as {"errCode":
                            // result}. A Status other than "0", or a JSON error, falls through to
                            // the generic error callback at the end.
                            if (!"0".equals(response.getResult())) {
                                JSONObject errReturnObj = new JSONObject();
                                errReturnObj.put("errCode", response.getResult());
                                callBack(onError, frameName, errReturnObj.toString());
                                return;
                            }
                            JSONObject returnObj = response.getData();

                            String status = JsonUtil.getParameter(returnObj, "Status");
                            if ("0".equals(status)) {
                                JSONArray returnSceneArray = new JSONArray();
                                JSONObject returnSceneObj;
                                JSONObject sceneJson;
                                JSONObject sceneConditionType;
                                // getJSONArray throws when sceneList is absent. The exception is
                                // caught below and ends in the generic error callback, unlike
                                // getLatestSceneExecutionRecord, which reads the list through
                                // getArrayParameter.
                                JSONArray sceneArray = returnObj.getJSONArray("sceneList");
                                Logger.debug("sceneArray ", sceneArray.toString());
                                if (sceneArray != null && sceneArray.length() > 0) {
                                    for (int i = 0; i < sceneArray.length(); i++) {
                                        returnSceneObj = new JSONObject();
                                        sceneJson = sceneArray.getJSONObject(i);
                                        // Scene names here are hex-decoded. In
                                        // getLatestSceneExecutionRecord the name is passed through
                                        // as is and only each action's description is decoded.
                                        returnSceneObj.put("name", Util.hexDecode(JsonUtil.getParameter(sceneJson, "name")));
                                        returnSceneObj.put("type", JsonUtil.getParameter(sceneJson, "type"));
                                        returnSceneObj.put("id", JsonUtil.getParameter(sceneJson, "id"));
                                        // Becomes a boolean that is true only for the exact string
                                        // "true".
                                        returnSceneObj.put("enable", "true".equals(JsonUtil.getParameter(sceneJson, "enable")));
                                        sceneConditionType = new JSONObject();

                                        JSONArray eventArray = JsonUtil.getArrayParameter(sceneJson, "eventList");
                                        // A scene with an empty eventList is left out of the
                                        // result entirely. Otherwise its condition type comes only
                                        // from the first event's deviceList: empty gives "MANUL",
                                        // a first entry of "TIMER" gives "CRON", and anything else
                                        // gives "TRIGGER".
                                        if (eventArray.length() != 0) {
                                            JSONArray deviceArray = eventArray.getJSONObject(0).getJSONArray("deviceList");
                                            if (deviceArray.length() == 0) {
                                                sceneConditionType.put("type", "MANUL");
                                            } else if ("TIMER".equals(deviceArray.getString(0))) {
                                                sceneConditionType.put("type", "CRON");
                                            } else {
                                                sceneConditionType.put("type", "TRIGGER");
                                            }

                                            returnSceneObj.put("sceneCondition", sceneConditionType);
                                            returnSceneObj.put("sceneActionList", JsonUtil.getArrayParameter(sceneJson, "actionList"));
                                            returnSceneArray.put(returnSceneObj);
                                        }
                                    }
                                }
                                callBack(onSuccess, frameName, returnSceneArray.toString());
                                return;
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "querySmartScence getSceneList errJson", e);
                        }
                        handleSimpleErrorCallback(onError, frameName);
                    }
                });
        serviceAdapter.getSceneList();
    }

    @JavascriptInterface
    public void getLatestSceneExecutionRecord(final String frameName, final String onSuccess, final String onError) {
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(
                context,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {

                        try {
                            if (!"0".equals(response.getResult())) {
                                JSONObject errReturnObj = new JSONObject();
                                errReturnObj.put("errCode", response.getResult());
                                callBack(onError, frameName, errReturnObj.toString());
                                return;
                            }
                            JSONObject returnObj = response.getData();

                            String status = JsonUtil.getParameter(returnObj, "Status");
                            Logger.debug("returnObj ", returnObj.toString());
                            if ("0".equals(status)) {
                                JSONArray returnSceneExeRecordArray = new JSONArray();
                                JSONObject returnSceneObj;
                                JSONObject sceneJson;
                                JSONArray sceneExeRecordArray = JsonUtil.getArrayParameter(returnObj, "sceneList");
                                Logger.debug("sceneArray ", sceneExeRecordArray.toString());
                                if (sceneExeRecordArray != null && sceneExeRecordArray.length() > 0) {
                                    for (int i = 0; i < sceneExeRecordArray.length(); i++) {
                                        returnSceneObj = new JSONObject();
                                        sceneJson = sceneExeRecordArray.getJSONObject(i);
                                        returnSceneObj.put("name", JsonUtil.getParameter(sceneJson, "name"));
                                        returnSceneObj.put("type", JsonUtil.getParameter(sceneJson, "type"));
                                        returnSceneObj.put("id", JsonUtil.getParameter(sceneJson, "id"));
                                        returnSceneObj.put("time", JsonUtil.getParameter(sceneJson, "time"));
                                        returnSceneObj.put("timeDifference", JsonUtil.getParameter(sceneJson, "timeDifference"));

                                        JSONArray actionArray = JsonUtil.getArrayParameter(sceneJson, "actionList");
                                        // org.json keeps the array instance itself, so the
                                        // deviceSn and actionName keys added in the loop below
                                        // still reach the output.
                                        returnSceneObj.put("sceneActionList", actionArray);
                                        for (int j = 0; j < actionArray.length(); j++) {
                                            JSONObject actionObj = actionArray.getJSONObject(j);
                                            actionObj.put("deviceSn", JsonUtil.getParameter(actionObj, "device"));
                                            actionObj.put("actionName", Util.hexDecode(JsonUtil.getParameter(actionObj, "description")));
                                        }
                                        returnSceneExeRecordArray.put(returnSceneObj);
                                    }
                                }
                                callBack(onSuccess, frameName, returnSceneExeRecordArray.toString());
                                return;
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "querySmartScence getSceneList errJson", e);
                        }
                        handleSimpleErrorCallback(onError, frameName);
                    }
                });

        serviceAdapter.getLatestSceneExecutionRecord();
    }

    @JavascriptInterface
    public void executeScene(String sceneParams, final String frameName, final String onSuccess, final String onError) {

        // Stays "" when sceneParams is not valid JSON, and executeScene below is still called with
        // that value.
        String sceneId = "";
        try {
            sceneId = JsonUtil.getParameter(new JSONObject(sceneParams), "id");
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(
                context,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {

                        Logger.error(TAG, "executeScene=" + response.toString());
                        // Three outcomes: result "0" with Status "0" gives {"isSuccess":true};
                        // result "0" with no data or another Status gives the generic error; any
                        // other result is passed to the error callback with its code.
                        if ("0".equals(response.getResult())) {
                            if (response.getData() == null) {
                                handleSimpleErrorCallback(onError, frameName);
                                return;
                            }
                            String status = JsonUtil.getParameter(response.getData(), "Status");
                            if ("0".equals(status)) {
                                JSONObject cbResult = new JSONObject();
                                try {
                                    cbResult.put("isSuccess", true);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "", e);
                                }
                                callBack(onSuccess, frameName, cbResult.toString());
                                return;
                            }

                            handleSimpleErrorCallback(onError, frameName);
                            return;
                        }

                        handleSimpleErrorCallback(onError, frameName, response.getResult());
                    }
                });

        serviceAdapter.executeScene(sceneId);
    }

    /**
     * Differs from getTransminssionOnt in several ways. It passes the context as a SoftReference.
     * It treats an empty reply as failure. It requires errorCode "0" before reading
     * return_Parameter. A payload that fails to parse leaves an empty object, so the Status check
     * fails. A null statusOkCallback falls back to the plain success callback.
     */
    private void getTransmissionOntInfo(final String frameName, final String successFunction, final String errorFunction, JSONObject jsonObject, final StatusOkCallback statusOkCallback) {
        HttpProxy.getInstance().get(new SoftReference<Context>(context), TAG, "rest/TransmissionOnt?", jsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response.length() == 0) {
                    handleSimpleFailedCallback(errorFunction, frameName);
                } else {
                    String errorCode = RestUtil.getErrorCode(response);// 错误码
                    if ("0".equals(errorCode)) {
                        String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                        if (StringUtils.isEmpty(strResponse)) {
                            handleSimpleFailedCallback(errorFunction, frameName);
                        } else {
                            strResponse = SecurityUtils.decodeBase64(strResponse);
                            JSONObject json = new JSONObject();
                            try {
                                json = new JSONObject(strResponse);
                            } catch (JSONException e) {
                                Logger.error(TAG, "JSONException");
                            }

                            String status = JsonUtil.getParameter(json, "Status");
                            if ("0".equals(status)) {
                                if (statusOkCallback != null) {
                                    statusOkCallback.callback(json);
                                } else {
                                    handleSimpleCorrectCallback(successFunction, frameName);
                                }
                            } else {
                                handleSimpleFailedCallback(errorFunction, frameName);
                            }
                        }
                    } else {
                        handleServerFailedCallback(errorFunction, frameName, errorCode);
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception exception) {
                handleSimpleFailedCallback(errorFunction, frameName);
            }
        });

    }

    /**
     * Unlike getTransmissionOntInfo, this method never checks errorCode while return_Parameter is
     * present; the decoded Status alone decides the outcome. The error code is used only when the
     * payload is empty. statusOkCallback is called without a null check, so callers must pass one.
     */
    private void getTransminssionOnt(final String frameName, final String successFunction, final String errorFunction, JSONObject jsonObject, final StatusOkCallback statusOkCallback) {
        HttpProxy.getInstance().get(null, TAG, "rest/TransmissionOnt?", jsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String errorCode = RestUtil.getErrorCode(response);// 错误码
                    String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                    if (!strResponse.isEmpty()) {
                        strResponse = SecurityUtils.decodeBase64(strResponse);
                        JSONObject jso = new JSONObject(strResponse);
                        String status = jso.getString("Status");
                        if (!"0".equals(status)) {
                            handleSimpleFailedCallback(errorFunction, frameName);
                        } else {
                            statusOkCallback.callback(jso);
                        }
                    } else {
                        handleServerFailedCallback(errorFunction, frameName, errorCode);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }


            }

            @Override
            public void onErrorResponse(Exception error) {
                handleSimpleFailedCallback(errorFunction, frameName);
            }
        });

    }

    // Receives the decoded ONT reply once its "Status" is "0".
    private interface StatusOkCallback {
        void callback(JSONObject json);
    }

    /**
     * Closes the dialog whichever button was pressed.
     */
    private static class DismissDlgClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
