/*
 * Sends commands to a REST "rest/deviceChannel?" endpoint through the shared Volley request queue.
 * Each request carries the stored token, MAC and clientId, plus the command JSON encoded into a
 * single Parameter value. getSmartDevice waits synchronously for the device list and picks one
 * entry out of it. controlDeviceByDevSn hands callDevice to ThreadUtils, which queues an
 * executeDeviceAction request whose reply is only logged.
 */
package com.huawei.netopen.smarthome.smartdevice;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartDevice {

    private static final String TAG = SmartDevice.class.getName();

    public SmartDevice() {

    }

    /**
     * Returns at once. When Util.isEmpty reports devSn as empty, the worker does nothing, and the
     * caller is not told.
     */
    public void controlDeviceByDevSn(final String devSn) {
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                if (!Util.isEmpty(devSn)) {
                    callDevice(devSn);
                }
            }
        });
    }

    /**
     * Blocks the calling thread on future.get() until Volley finishes, so call it from a worker
     * thread. It returns the matching device object as JSON text, or "" when the error code is not
     * "0", the return parameter is empty, no sn matches, the text fails to parse, or the wait is
     * interrupted or fails.
     */
    public String getSmartDevice(String deviceSN) {

        RequestQueue mRequestQueue = HttpClient.getInstance().getRequestQueue();
        // The future is both the success listener and the error listener. get() therefore returns
        // the response or throws an ExecutionException that wraps the Volley error.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JSONObject js = new JSONObject();
        try {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("RpcMethod", "SetPlug-inParameterValues");
            js.put("Plugin_Name", "com.huawei.smarthome.proxy");

            JSONObject jsop = new JSONObject();

            jsop.put("CmdType", "ProxyService.getSmartDeviceList");
            jsop.put("SequenceId", SecurityUtils.getSequenceId());
            jsop.put("filter", new JSONArray());

            // The inner command is serialized and encoded, so the whole command travels as the one
            // Parameter value.
            js.put("Parameter", SecurityUtils.encodeBase64(jsop.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
            RestUtil.getUrl("rest/deviceChannel?", js),
            null,
            future,
            future);

        mRequestQueue.add(jsonReq);
        try {

            JSONObject response = future.get();
            String errorCode = RestUtil.getErrorCode(response);
            // Any code other than "0" skips parsing and falls through to the empty result.
            if ("0".equals(errorCode)) {
                String strResponse = JsonUtil.getParameter(response, "return_Parameter");

                if (!strResponse.isEmpty()) {
                    strResponse = SecurityUtils.decodeBase64(strResponse);
                    try {
                        // The decoded text must be an object holding a "deviceList" array.
                        // Anything else throws JSONException, which is logged before "" is
                        // returned.
                        JSONArray jsa = new JSONObject(strResponse).getJSONArray("deviceList");
                        int len = jsa.length();

                        for (int i = 0; i < len; i++) {

                            JSONObject obj = jsa.getJSONObject(i);
                            String sn = JsonUtil.getParameter(obj, "sn");

                            // The first match wins. For entries with sn "A", "B", "A" and a
                            // deviceSN of "A", the first entry is returned. A null deviceSN never
                            // matches, so the result is "".
                            if (sn.equals(deviceSN)) {
                                return obj.toString();
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }
            }

        } catch (InterruptedException e) {
            Logger.error(TAG, "InterruptedException ", e);
        } catch (ExecutionException e) {
            Logger.error(TAG, "", e);
        }
        return "";
    }

    /**
     * Fire-and-forget: it builds the executeDeviceAction command for devSn and queues it without
     * waiting. The outcome reaches only the log, through the two listener classes.
     */
    private void callDevice(String devSn) {

        RequestQueue mRequestQueue = HttpClient.getInstance().getRequestQueue();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            mJsonObject.put("Plugin_Name", "com.huawei.smarthome.proxy");

            JSONObject params = new JSONObject();

            JSONObject capabilityJson = new JSONObject();
            capabilityJson.put("type", "COMMON");
            params.put("capability", capabilityJson);

            params.put("actionName", "executeOperation");

            JSONArray paramsArr = new JSONArray();
            // Family name and id each go in as a {"name", "value"} pair built by getFamilyJson.
            paramsArr.put(getFamilyJson("familyName", BaseSharedPreferences.getString("familyName")));
            paramsArr.put(getFamilyJson("familyId", BaseSharedPreferences.getString("familyID")));
            params.put("params", paramsArr);

            JSONArray operationsArr = new JSONArray();
            // The only operation requested is "notifyDeviceAdded".
            operationsArr.put("notifyDeviceAdded");
            params.put("operations", operationsArr);

            JSONObject jso = new JSONObject();

            jso.put("CmdType", "ProxyService.executeDeviceAction");

            jso.put("device", devSn);
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            // params is added as a string rather than a nested object. It is therefore escaped
            // inside jso's text before the whole thing is encoded.
            jso.put("parameter", params.toString());
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(jso.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        Response.Listener<JSONObject> callDeviceListener = new CallDeviceListener();
        Response.ErrorListener callDeviceErrorListener = new CallDeviceErrorListener();
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
            RestUtil.getUrl("rest/deviceChannel?", mJsonObject),
            null,
            callDeviceListener,
            callDeviceErrorListener);
        // The tag lets callers drop pending calls with Volley's cancelAll(TAG).
        jsonReq.setTag(TAG);
        mRequestQueue.add(jsonReq);
    }

    /**
     * Android's org.json drops a key when put is given null. A null value therefore yields a pair
     * holding only its name.
     */
    private JSONObject getFamilyJson(String name, String value) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("name", name);
        param.put("value", value);
        return param;
    }

    /**
     * Static, so it holds no reference to the SmartDevice. A reply is logged with its error code
     * and otherwise ignored.
     */
    private static class CallDeviceListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject oResponse) {
            Logger.debug(TAG, "err code ---> " + RestUtil.getErrorCode(oResponse));
        }
    }

    /**
     * Network or server failures are logged only; nothing is retried.
     */
    private static class CallDeviceErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError ex) {
            Logger.error(TAG, "to device transMessage", ex);
        }
    }

}
