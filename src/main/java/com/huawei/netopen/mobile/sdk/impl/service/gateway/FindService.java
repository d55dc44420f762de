/*
 * Looks up a smart gateway by serial number, MAC or PPPoE account. find checks that the SDK is
 * initialised and at least one key is given, then builds a POST request with a JSON packet, tags
 * it with service number 6001 and this service, and hands it to the shared RequestQueue.
 * doResponse acts only on responses tagged 6001. It turns an error-free reply into a GatewayDevice
 * for the caller's callback and passes every other outcome to the callback as an ActionException.
 */
package com.huawei.netopen.mobile.sdk.impl.service.gateway;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.IService;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.RequestQueue;
import com.huawei.netopen.mobile.sdk.network.Response;
import com.huawei.netopen.mobile.sdk.service.gateway.IFindService;
import com.huawei.netopen.mobile.sdk.service.gateway.pojo.GatewayDevice;
import com.huawei.netopen.mobile.sdk.wrapper.FindWrapper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能网关查询实现类
 */
public class FindService implements IService, IFindService {

    private static final String logTag = FindService.class.getName();

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void find(Map<String, String> param, Callback<GatewayDevice> callback) {
        // If init has not been called, the callback gets code -9 and no request is built or
        // queued.
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        
        // 判断入参是否合法
        if (param == null || param.isEmpty() || (StringUtils.isEmpty(param.get("SN"))
            && StringUtils.isEmpty(param.get("MAC")) && StringUtils.isEmpty(param.get("PPPOE_ACCOUNT")) ) )
        {
            // Rejects a null or empty map, and a map whose SN, MAC and PPPOE_ACCOUNT are all empty
            // or absent. For example, {"SN":"", "MAC":"aa"} passes because MAC is non-empty.
            callback.exception(new ActionException("-5"));
            return;
        }
        Request<GatewayDevice> request = new Request<GatewayDevice>();
        request.setMethod(Request.Method.POST);
        request.setCallback(callback);
        request.setService(this);
        // 6001 must match the number tested in doResponse, or replies to this request are never
        // delivered to the callback.
        request.setServiceNumber(6001);
        // Keys the caller left out reach the packet builder as null, because Map.get returns null
        // for an absent key.
        JSONObject packet = FindWrapper.createFindPacket(param.get("MAC"), param.get("SN"), param.get("PPPOE_ACCOUNT"));
        String url = RestUtil.postUrl("rest/maintainapp/1.0/smarthome/smartgateway/basic");
        request.setUrl(url);
        request.setBody(packet.toString());
        
        RequestQueue requestQueue = RequestQueue.getInstance();
        // The request is added before start is called, so it is already queued when the queue
        // begins sending.
        requestQueue.add(request);
        // 开始从请求队列中获取请求发送
        requestQueue.start();
        Logger.info("FindService", "[Request]::" + request.getUrl());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void doResponse(Request request, Response response) {
        Logger.info("FindService", "[Response]::" + response.getResponseStr());
        
        // Responses with any other service number are only logged, and no callback is invoked for
        // them.
        if (6001 == response.getServiceNumber()) {
            String responseStr = response.getResponseStr();
            Callback callback = request.getCallback();
            Exception exception = response.getException();
            
            // An empty body means failure. The callback gets the response's own exception if one
            // is attached, and otherwise a generic -6.
            if (StringUtils.isEmpty(responseStr)) {
                if (null == exception) {
                    callback.exception(new ActionException("-6"));
                }
                else {
                    callback.exception((ActionException)exception);
                }
                return;
            }
            // 如果有失败回调，则直接返回
            if (exception != null) {
                callback.exception((ActionException)exception);
                return;
            }
            
            try {
                JSONObject json = new JSONObject(responseStr);
                String error = RestUtil.getErrorCode(json);
                // Only error code "0" builds a device. Any other code goes to the callback
                // together with the reply's errDesc text.
                if ("0".equals(error)) {
                    GatewayDevice device = new GatewayDevice();
                    device.setId(JsonUtil.getParameter(json, "deviceID"));
                    device.setMac(JsonUtil.getParameter(json, "mac"));
                    // The device serial is taken from gponSN. The separate SN field is not set on
                    // the device and is only saved to shared preferences under "SN".
                    device.setSn(JsonUtil.getParameter(json, "gponSN"));
                    BaseSharedPreferences.setString("SN", JsonUtil.getParameter(json, "SN"));
                    device.setPppoeAccount(JsonUtil.getParameter(json, "pppoeAccount"));
                    device.setVendor(JsonUtil.getParameter(json, "vendor"));
                    device.setModel(JsonUtil.getParameter(json, "model"));
                    device.setVersion(JsonUtil.getParameter(json, "version"));
                    String st = JsonUtil.getParameter(json, "state");
                    // The state string is matched against the names of three states. A missing
                    // value, or any value that matches none of them, falls through to OFFLINE.
                    if (GatewayDevice.EState.AUTHFAILED.getName().equals(st)) {
                        device.setState(GatewayDevice.EState.AUTHFAILED);
                    }
                    else if (GatewayDevice.EState.INITIAL.getName().equals(st)) {
                        device.setState(GatewayDevice.EState.INITIAL);
                    }
                    else if (GatewayDevice.EState.ONLINE.getName().equals(st)) {
                        device.setState(GatewayDevice.EState.ONLINE);
                    }
                    else {
                        device.setState(GatewayDevice.EState.OFFLINE);
                    }
                    
                    callback.handle(device);
                }
                else {
                    String errorDesc = JsonUtil.getParameter(json, "errDesc");
                    callback.exception(new ActionException(error, errorDesc));
                }
            }
            catch (JSONException e) {
                Logger.error(logTag, "", e);
                // A body that is not valid JSON is logged and reported as -7, carrying the
                // parser's message.
                callback.exception(new ActionException("-7", e.getMessage()));
            }
        }
    }
}
