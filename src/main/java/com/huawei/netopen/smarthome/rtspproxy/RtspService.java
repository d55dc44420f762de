/*
 * Builds two requests for the shared RequestQueue and turns their replies into results for the
 * caller's Callback. ontConnectRtspServer wraps a RtspProxy.connectRtspServer command carrying the
 * client descriptor into a device-channel packet sent as service 12000, and
 * getTurnServerAuthenValue posts a descriptor-based query as service 12001. Each request names
 * this singleton as its service; doResponse checks the transport exception, an empty reply, the
 * error code and an optional Base64 return_Parameter, then handleResponse hands the chosen JSON to
 * the callback.
 */
package com.huawei.netopen.smarthome.rtspproxy;

import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.SafeText;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.IService;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.RequestQueue;
import com.huawei.netopen.mobile.sdk.network.Response;
import com.huawei.netopen.mobile.sdk.wrapper.CommonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 服务
 */
public final class RtspService implements IService {

    private static final String tag = RtspService.class.getName();

    private static volatile RtspService instance = null;

    private static Object lock = new Object();

    private RtspService() {

    }

    /**
     * The lock is taken on every call, so only the first caller creates the instance and all
     * callers share it.
     */
    public static RtspService getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new RtspService();
            }
            return instance;
        }
    }
    
    /**
     * App->ONT，告知SessionID等RTSP连接信息给ONT。
     *
     * @param descriptor final String
     * @param deviceId final String
     * @param callback final Callback<JSONObject>
     */
    public void ontConnectRtspServer(final String descriptor, final String deviceId, final Callback<JSONObject> callback) {
        Request<JSONObject> req = new Request<>();
        req.setMethod(Request.Method.GET);
        req.setCallback(callback);
        req.setService(this);
        // The service number selects the case in handleResponse; a new request type needs its own
        // case there or its callback never fires.
        req.setServiceNumber(12000);

        JSONObject body = new JSONObject();
        try {
            body.put("CmdType", "RtspProxy.connectRtspServer");
            body.put("SequenceId", SecurityUtils.getSequenceId());
            body.put("clientDescriptor", descriptor);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with the fields added so
            // far.
            Logger.error(tag, SafeText.safeExceptionLog(e));
        }
        JSONObject head = CommonWrapper.getExTransAppHead(deviceId, "com.huawei.smarthome.kernel.p2p", "SetPlug-inParameterValues");
        JSONObject jo = CommonWrapper.getPack(head,body);
        // The same packet feeds RestUtil.getUrl for the URL and is also sent as the body text.
        req.setUrl(RestUtil.getUrl("rest/deviceChannel?", jo));
        req.setBody(jo.toString());

        // Nothing is returned here; the reply reaches the callback later through doResponse.
        RequestQueue queue = RequestQueue.getInstance();
        queue.add(req);
        queue.start();
    }

    /**
     * 获取认证信息
     * 
     * @param descriptor final String
     * @param callback final Callback<JSONObject>
     */
    public void getTurnServerAuthenValue(final String descriptor, final Callback<JSONObject> callback) {
        Request<JSONObject> req = new Request<>();
        req.setMethod(Request.Method.POST);
        req.setCallback(callback);
        req.setService(this);
        req.setServiceNumber(12001);

        // Unlike ontConnectRtspServer, the body comes straight from CommonWrapper.getExJsonHead
        // and is not wrapped in a device-channel packet.
        JSONObject body = CommonWrapper.getExJsonHead(descriptor);
        req.setUrl(RestUtil.getUrl("rest/app/1.0/tunserver/query?", body));
        req.setUrl(RestUtil.postUrl("rest/app/1.0/tunserver/query?"));
        Logger.error("getTurnServerAuthenValue url",RestUtil.getUrl("rest/app/1.0/tunserver/query?", body));
        req.setBody(body.toString());

        RequestQueue queue = RequestQueue.getInstance();
        queue.add(req);
        queue.start();
    }

    /**
     * 处理返回的数据
     * 
     * @param request Request<?>
     * @param response Response<?>
     */
    @Override
    public void doResponse(Request<?> request, Response<?> response) {
        Logger.info(tag, "[Response]::[" + request.getServiceNumber() + "]::" + response.getResponseStr());
        String responseStr = response.getResponseStr();
        Exception exception = response.getException();
        // The unchecked cast lets one handler serve both requests; the callback is not checked for
        // null.
        Callback<Object> callback = (Callback<Object>) request.getCallback();

        // The cast requires the response layer to report only ActionException here.
        if (exception != null) {
            callback.exception((ActionException) exception);
            return;
        }

        // An empty reply or a bare {} is reported as code -6.
        if (StringUtils.isEmpty(responseStr)||"{}".equals(responseStr)) {
            callback.exception(new ActionException("-6"));
            return;
        }

        try {
            JSONObject json = new JSONObject(response.getResponseStr());
            String errorCode = RestUtil.getErrorCode(json);
            // Any error code other than "0" is passed on with errDesc, e.g. "5" becomes
            // ActionException("5", errDesc).
            if ("0".equals(errorCode)) {
                String returnParameter = JsonUtil.getParameter(json, "return_Parameter");
                // Without return_Parameter the outer JSON is itself the result.
                if (StringUtils.isEmpty(returnParameter)) {
                    handleResponse(request, json, callback);
                } else {
                    // return_Parameter carries Base64 text of a nested JSON object whose Status
                    // decides the outcome.
                    JSONObject returnJson = new JSONObject(Util.byte2String(Base64.decode(returnParameter)));
                    Logger.info(tag, "[returnParameter]::" + returnJson.toString());
                    String status = JsonUtil.getParameter(returnJson, "Status");
                    if ("0".equals(status)) {
                        handleResponse(request, returnJson, callback);
                    } else {
                        String failReason = JsonUtil.getParameter(returnJson, "FailReason");
                        // An empty or "1" Status maps to code -1; any other non-zero Status
                        // becomes the code, so "3" with FailReason "busy" gives
                        // ActionException("3", "busy").
                        if (StringUtils.isEmpty(status) || "1".equals(status)) {
                            callback.exception(new ActionException("-1", failReason));
                        } else {
                            callback.exception(new ActionException(status, failReason));
                        }
                    }
                }
            } else {
                String errDesc = JsonUtil.getParameter(json, "errDesc");
                callback.exception(new ActionException(errorCode, errDesc));
            }
        } catch (JSONException e) {
            // Malformed outer or decoded JSON is reported as code -7 with the parser message.
            Logger.error(tag, "", e);
            callback.exception(new ActionException("-7", e.getMessage()));
        }
    }

    private static void handleResponse(Request<?> request, JSONObject json, Callback<Object> callback) {
        // Both known numbers pass the JSON on unchanged; any other number hits default and the
        // callback is never called.
        switch (request.getServiceNumber()) {
            case 12000:
                callback.handle(json);
                break;

            case 12001:
                callback.handle(json);
                break;

            default:
                break;
        }
    }
}
