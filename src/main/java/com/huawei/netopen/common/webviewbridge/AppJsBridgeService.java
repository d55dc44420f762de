/*
 * Builds REST requests for smart-device, application, attached-network-device and gateway-status
 * queries, puts them on the shared RequestQueue, and routes each reply back to the caller's
 * callback. Every public method follows the same steps: create a GET Request, attach the callback,
 * attach an AppJsService tagged TRANS or COMMON and a service number, build JSON params through a
 * wrapper, derive the URL from a path prefix plus those params, send the same params as the body,
 * then add the request to the queue and start it. When the reply arrives, AppJsService.doResponse
 * checks, in order, for a transport exception, an empty body, the outer errorCode and, for TRANS,
 * the Status inside the Base64-decoded gateway reply. The stored service number then decides in
 * dispatchResponse whether the callback gets a deviceList array or the whole object.
 */
package com.huawei.netopen.common.webviewbridge;

import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.IService;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.RequestQueue;
import com.huawei.netopen.mobile.sdk.network.Response;
import com.huawei.netopen.mobile.sdk.wrapper.CmdWrapper;
import com.huawei.netopen.mobile.sdk.wrapper.CommonWrapper;
import com.huawei.netopen.mobile.sdk.wrapper.DeviceWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods are used; the private constructor prevents instances.
 */
public class AppJsBridgeService {

    /**
     * TRANS replies carry the gateway's answer Base64-encoded in return_Parameter and are checked
     * a second time; COMMON replies are handed over as received.
     */
    private enum RequstType {
        TRANS, COMMON
    }

    /**
     * The service numbers are stored on each request and read back by dispatchResponse; 13000 to
     * 13004 are unwrapped to their deviceList array there.
     */
    public static final int GET_SMARTDEVICE_BY_SN_LIST = 13000;

    public static final int GET_SMARTDEVICE_BY_CLASS = 13001;

    public static final int GET_SMARTDEVICE_BY_CLASSES = 13002;

    public static final int GET_SMARTDEVICE_LIST = 13003;

    public static final int GET_SMARTDEVICE_BY_SN = 13004;
    public static final int SMARTDEVICE_DO_CONFIG = 13005;

    public static final int SMARTDEVICE_DO_ACTION = 13006;

    public static final int APPLICATION_DO_ACTION = 13007;

    public static final int GET_NET_DEVICE_LIST = 13008;

    public static final int GET_ONT_STATUS = 13009;

    private static final String logTag = AppJsBridgeService.class.getName();

    private AppJsBridgeService() {

    }

    /**
     * serviceNumber both selects the device-manager command and becomes the request's service
     * number, so the callback receives a JSONArray. Any number not matched below,
     * GET_SMARTDEVICE_LIST included, falls to the default and ignores condition.
     */
    public static void getSmartDeviceList(final int serviceNumber, final String deviceType, final String condition, final Callback<JSONArray> callback) {
        Request<JSONArray> request = new Request<JSONArray>();
        request.setMethod(Request.Method.GET);
        request.setCallback(callback);
        request.setService(new AppJsService(RequstType.TRANS));
        request.setServiceNumber(serviceNumber);
        JSONObject params = null;
        switch (serviceNumber) {
            case GET_SMARTDEVICE_BY_SN_LIST:
                params = DeviceWrapper.getCommond("deviceManager.getDeviceBySnList", deviceType, condition);
                break;
            case GET_SMARTDEVICE_BY_CLASS:
                params = DeviceWrapper.getCommond("deviceManager.getDeviceByClass", deviceType, condition);
                break;
            case GET_SMARTDEVICE_BY_CLASSES:
                params = DeviceWrapper.getCommond("deviceManager.getDeviceByClasses", deviceType, condition);
                break;
            // A single serial number is wrapped in a one-element array and sent as a list query,
            // so condition "ABC" goes out as ["ABC"].
            case GET_SMARTDEVICE_BY_SN:
                JSONArray sns = new JSONArray();
                sns.put(condition);
                params = DeviceWrapper.getCommond("deviceManager.getDeviceBySnList", deviceType, sns.toString());
                break;
            default:
                params = DeviceWrapper.getCommond("deviceManager.getDeviceList", deviceType);
                break;
        }

        // RestUtil.getUrl appends the params to this path; the same params are also sent as the
        // request body.
        String deviceChannelStr = "rest/deviceChannel?";
        String url = RestUtil.getUrl(deviceChannelStr, params);
        request.setUrl(url);
        request.setBody(params.toString());

        // The queue is a shared singleton; start is called after each add so the new request is
        // processed.
        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.add(request);
        requestQueue.start();
        Logger.info(logTag, "[Request]::" + request.getUrl() + "   " + params);
    }

    /**
     * deviceType is a JSON string read for sn, deviceClass and action, action is the payload, and
     * serviceNumber is a string placed into the command rather than the routing constant. The
     * request's own service number is fixed, so the callback gets the whole response object.
     */
    public static void smartDeviceDoAction(final String deviceType, final String action, final String serviceNumber, final Callback<JSONObject> callback) {
        Request<JSONObject> request = new Request<JSONObject>();
        request.setMethod(Request.Method.GET);
        request.setCallback(callback);
        request.setService(new AppJsService(RequstType.TRANS));
        request.setServiceNumber(SMARTDEVICE_DO_ACTION);
        JSONObject params = null;
        try {
            JSONObject obj = new JSONObject(deviceType);
            // An empty action or the text undefined is replaced by an empty JSON object, so the
            // command always carries a payload of at least {}.
            params = DeviceWrapper.getCommond("deviceManager.doAction", serviceNumber, JsonUtil.getParameter(obj, "sn"), JsonUtil.getParameter(obj, "deviceClass"),
                    JsonUtil.getParameter(obj, "action"),
                    StringUtils.isEmpty(action) || "undefined".equals(action) ? new JSONObject().toString() : action);
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            // Code -7 marks a JSON parse failure here and in doResponse alike.
            callback.exception(new ActionException("-7", e.getMessage()));
        }

        // If deviceType is not valid JSON, nothing is queued and the callback receives an exception.
        if (null != params) {
            String deviceChannelStr = "rest/deviceChannel?";
            String url = RestUtil.getUrl(deviceChannelStr, params);
            request.setUrl(url);
            request.setBody(params.toString());
            RequestQueue requestQueue = RequestQueue.getInstance();
            requestQueue.add(request);
            requestQueue.start();
            Logger.info(logTag, "[Request]::" + request.getUrl() + "   " + params);
        }
    }

    /**
     * Same flow as smartDeviceDoAction, but the command is applicationManager.doAction and
     * deviceType is read for applicationName, serviceName and action. The service number set below
     * is not one of the list numbers, so the callback receives the whole object.
     */
    public static void applicationDoAction(final String deviceType, final String action, final String serviceNumber, final Callback<JSONObject> callback) {
        Request<JSONObject> request = new Request<JSONObject>();
        request.setMethod(Request.Method.GET);
        request.setCallback(callback);
        request.setService(new AppJsService(RequstType.TRANS));
        request.setServiceNumber(SMARTDEVICE_DO_ACTION);
        JSONObject params = null;
        try {
            JSONObject obj = new JSONObject(deviceType);
            params = DeviceWrapper.getCommond("applicationManager.doAction", serviceNumber, JsonUtil.getParameter(obj, "applicationName"),
                    JsonUtil.getParameter(obj, "serviceName"), JsonUtil.getParameter(obj, "action"),
                    StringUtils.isEmpty(action) || "undefined".equals(action) ? new JSONObject().toString() : action);
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            callback.exception(new ActionException("-7", e.getMessage()));
        }

        // If deviceType is not valid JSON, nothing is queued and the callback receives an exception.
        if (null != params) {
            String deviceChannelStr = "rest/deviceChannel?";
            String url = RestUtil.getUrl(deviceChannelStr, params);
            request.setUrl(url);
            request.setBody(params.toString());
            RequestQueue requestQueue = RequestQueue.getInstance();
            requestQueue.add(request);
            requestQueue.start();
            Logger.info(logTag, "[Request]::" + request.getUrl() + "   " + params);
        }
    }

    /**
     * Reads manufacturer, brand and action from deviceType and sends config as the payload. Unlike
     * the action methods, null config is checked explicitly before the empty and undefined checks.
     */
    public static void smartDeviceDoConfig(final String deviceType, final String config, final String serviceNumber, final Callback<JSONObject> callback) {
        Request<JSONObject> request = new Request<JSONObject>();
        request.setMethod(Request.Method.GET);
        request.setCallback(callback);
        request.setService(new AppJsService(RequstType.TRANS));
        request.setServiceNumber(SMARTDEVICE_DO_CONFIG);
        JSONObject params = null;
        try {
            JSONObject obj = new JSONObject(deviceType);
            params = DeviceWrapper.getCommond("deviceManager.doAction", serviceNumber, JsonUtil.getParameter(obj, "manufacturer"), JsonUtil.getParameter(obj, "brand"),
                    JsonUtil.getParameter(obj, "action"),
                    config == null || config.isEmpty() || "undefined".equals(config) ? new JSONObject().toString() : config);
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            callback.exception(new ActionException("-7", e.getMessage()));
        }

        // If deviceType is not valid JSON, nothing is queued and the callback receives an exception.
        if (params != null) {
            String deviceChannelStr = "rest/deviceChannel?";
            String url = RestUtil.getUrl(deviceChannelStr, params);
            request.setUrl(url);
            request.setBody(params.toString());
            RequestQueue requestQueue = RequestQueue.getInstance();
            requestQueue.add(request);
            requestQueue.start();
            Logger.info(logTag, "[Request]::" + request.getUrl() + "   " + params);
        }

    }

    /**
     * Sends the GET_LAN_NET_INFO_EX2 command to the TransmissionOnt path; the request is tagged
     * TRANS, so the reply is decoded from return_Parameter before it reaches the callback.
     */
    public static void getNetDeviceList(final String serviceNumber, final Callback<JSONObject> callback) {
        Request<JSONObject> request = new Request<JSONObject>();
        request.setMethod(Request.Method.GET);
        request.setCallback(callback);
        request.setService(new AppJsService(RequstType.TRANS));
        request.setServiceNumber(GET_NET_DEVICE_LIST);
        JSONObject params = CmdWrapper.getCommond("GET_LAN_NET_INFO_EX2", serviceNumber);
        String transmissionOntStr = "rest/TransmissionOnt?";
        String url = RestUtil.getUrl(transmissionOntStr, params);
        request.setUrl(url);
        request.setBody(params.toString());

        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.add(request);
        requestQueue.start();
        Logger.info(logTag, "[Request]::" + request.getUrl() + "   " + params);
    }

    /**
     * Tagged COMMON, so the platform reply is passed on without Base64 decoding; the params are
     * only the header that CommonWrapper builds from serviceNumber.
     */
    public static void getOntStatus(final String serviceNumber, final Callback<JSONObject> callback) {
        Request<JSONObject> request = new Request<JSONObject>();
        request.setMethod(Request.Method.GET);
        request.setCallback(callback);
        request.setService(new AppJsService(RequstType.COMMON));
        request.setServiceNumber(GET_ONT_STATUS);
        JSONObject params = CommonWrapper.getExJsonHead(serviceNumber);
        String gatewayQueryStr = "rest/app/1.0/smartgateway/query?";
        String url = RestUtil.getUrl(gatewayQueryStr, params);
        request.setUrl(url);
        request.setBody(params.toString());

        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.add(request);
        requestQueue.start();
        Logger.info(logTag, "[Request]::" + request.getUrl() + "   " + params);
    }

    /**
     * A new instance is attached to every request; its requestType decides whether doResponse
     * decodes a gateway reply.
     */
    public static class AppJsService implements IService {
        private RequstType requestType = null;

        public AppJsService(final RequstType requestType) {
            this.requestType = requestType;
        }

        @Override
        public void doResponse(final Request<?> request, final Response<?> response) {
            String resStr = response.getResponseStr();
            Logger.info(logTag, "[Response]::[" + request.getServiceNumber() + "]::" + response.getResponseStr());
            Exception e = response.getException();
            Callback<?> callback = request.getCallback();
            // A transport-level exception is handed to the callback unchanged.
            if (null != e) {
                callback.exception((ActionException) e);
            } else if (StringUtils.isEmpty(resStr) || "{}".equals(resStr)) {
                // An empty body or a bare {} is reported as -6, before any parsing is attempted.
                callback.exception(new ActionException("-6"));
            } else {
                try {
                    JSONObject responseJson = new JSONObject(response.getResponseStr());
                    // An outer errorCode of "0" means the platform accepted the call; any other
                    // value ends in the else branch.
                    String errorCode = RestUtil.getErrorCode(responseJson);
                    if ("0".equals(errorCode)) {
                        if (RequstType.TRANS == requestType) {
                            // the gateway's own reply is Base64-encoded in return_Parameter
                            JSONObject gwResp =
                                    new JSONObject(Util.byte2String(Base64.decode(JsonUtil.getParameter(responseJson, "return_Parameter"))));
                            Logger.info(logTag, "[return_Parameter]::" + gwResp);
                            // Status "0" inside the decoded gateway reply means success.
                            String gwResponseCodeStr = JsonUtil.getParameter(gwResp, "Status");
                            if ("0".equals(gwResponseCodeStr)) {
                                dispatchResponse(request, gwResp, callback);
                            } else {
                                String gwErrorDesc = JsonUtil.getParameter(gwResp, "FailReason");// 失败描述
                                // An empty or "1" Status becomes the generic code -1; any other
                                // Status is passed on as the code, so Status "3" yields
                                // ActionException("3", FailReason).
                                if (StringUtils.isEmpty(gwResponseCodeStr) || "1".equals(gwResponseCodeStr)) {
                                    callback.exception(new ActionException("-1", gwErrorDesc));
                                } else {
                                    callback.exception(new ActionException(gwResponseCodeStr, gwErrorDesc));
                                }

                            }

                        } else {
                            dispatchResponse(request, responseJson, callback);

                        }

                    } else {
                        // A non-zero outer errorCode is forwarded with the platform's errDesc
                        // text.
                        String errMsg = JsonUtil.getParameter(responseJson, "errDesc");
                        callback.exception(new ActionException(errorCode, errMsg));
                    }

                } catch (JSONException e1) {
                    Logger.error(logTag, "", e1);
                    // A parse failure of either the outer body or the decoded gateway reply ends
                    // here as -7.
                    callback.exception(new ActionException("-7", e1.getMessage()));

                }

            }

        }

        /**
         * The callback is raw, so for the list numbers handle receives a JSONArray and otherwise a
         * JSONObject; the caller's callback type must match the service number it sent.
         */
        private static void dispatchResponse(final Request<?> request, final JSONObject data, final Callback callback) {
            switch (request.getServiceNumber()) {
                case GET_SMARTDEVICE_BY_SN_LIST:
                case GET_SMARTDEVICE_BY_CLASS:
                case GET_SMARTDEVICE_BY_CLASSES:
                case GET_SMARTDEVICE_LIST:
                case GET_SMARTDEVICE_BY_SN:
                    callback.handle(JsonUtil.getArrayParameter(data, "deviceList"));
                    break;
                default:
                    callback.handle(data);
                    break;
            }
        }
    }
}
