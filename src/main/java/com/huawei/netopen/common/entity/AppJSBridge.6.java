package com.huawei.netopen.common.entity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.socket.SocketClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.utils.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.device.util.QueryDeviceInfoUtil;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge exposed to the WebView page. Each request answers by calling a named JavaScript function
 * in a named frame with a JSON string; gateway replies come back as handler messages and are
 * handled in callBack(Message).
 */
public class AppJSBridge extends com.huawei.netopen.common.webviewbridge.AppJSBridge implements BaseHandler.BaseHandlerCallBack
{
    private final String  TAG           = AppJSBridge.class.getName();
    
    /**
     * Must be set before the title-bar methods are called, since they post to it without a null
     * check.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;
    
    private Context       context;
    
    private SocketClient  socketClient  = new SocketClient();
    
    /**
     * Holds the device list from the last successful queryOntNetDevice reply; null until then.
     */
    private List<DeviceInfo> netDeviceList = null;
    
    @Override
    @JavascriptInterface
    public void socketSend(String connectId, String data, String frameName,
            String successFunction)
    {
        try
        {
            JSONObject result = new JSONObject();
            // The literal text "undefined" is treated like a missing argument, so nothing is sent
            // and the page receives {"Error":"-1"}.
            if (!Util.isEmpty(connectId) && !"undefined".equals(connectId)
                    && !Util.isEmpty(data) && !"undefined".equals(data))
            {
                // "0" means the socket client accepted the data; "-1" covers a failed send and
                // rejected arguments alike.
                if (socketClient.send(connectId, data))
                {
                    result.put("Error", "0");
                }
                else
                {
                    result.put("Error", "-1");
                }
            }
            else
            {
                result.put("Error", "-1");
            }
            callBack(successFunction, frameName, result.toString());
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
            // The reply is a fixed string here so the page still receives a result when building
            // the JSON fails.
            callBack(successFunction, frameName, "{\"Error\":\"-1\"}");
        }
    }
    
    @Override
    @JavascriptInterface
    public void showTitleBar()
    {
        // JavaScript interface methods are not called on the UI thread, so title-bar changes are
        // posted to the handler rather than applied here.
        Message msg = handler.obtainMessage(90);
        handler.sendMessage(msg);
    }
    
    @Override
    @JavascriptInterface
    public void hideTitleBar()
    {
        Message msg = handler.obtainMessage(91);
        handler.sendMessage(msg);
    }
    
    @Override
    @JavascriptInterface
    public void setTitleBar(String title, String functionName)
    {
        Message msg = handler.obtainMessage(92);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // The callback name travels under the "failFunction" key.
        bundle.putString("failFunction", functionName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
    
    /**
     * Queries smart devices from the gateway; the type selects whether param is
     * a list of serial numbers (71), a class (72), a list of classes (73),
     * nothing (75) or a single serial number (76).
     */
    public void getONTSmartDeviceList(final int getSmartdeviceListType,
            String param, final String frameName,
            final String successFunctionName)
    {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(
                context, new ResponseLocal.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response)
                    {
                        if ("0".equals(response.getResult()))
                        {
                            Logger.debug(TAG, "response.getData()="
                                    + response.getData().toString());
                            try
                            {
                                // getJSONArray throws rather than returning null when "deviceList"
                                // is absent, so a "0" result without that key is caught below and
                                // falls through to the generic errCode "-1" reply.
                                if (response.getData().getJSONArray("deviceList") != null)
                                {
                                    JSONArray deviceArray = response.getData()
                                            .getJSONArray("deviceList");
                                    SmartHomeCacheManager
                                            .updataSmartDeviceCatche(deviceArray);
                                    // a single device is returned as an object
                                    if (getSmartdeviceListType == 76)
                                    {
                                        // Type 76 answers with the first device as an object, or
                                        // {} when the gateway returns an empty list, instead of an
                                        // array.
                                        JSONObject obj;
                                        if (deviceArray.length() > 0)
                                        {
                                            obj = deviceArray.getJSONObject(0);
                                        }
                                        else
                                        {
                                            obj = new JSONObject();
                                        }
                                        callBack(successFunctionName,
                                                frameName, obj.toString());
                                        return;
                                    }
                                    callBack(successFunctionName, frameName,
                                            deviceArray.toString());
                                    return;
                                }
                            }
                            catch (JSONException e)
                            {
                                Logger.debug(TAG,
                                        "getONTSmartDeviceList ok JSONException ",
                                        e);
                            }
                        }
                        else if (!"network_err".equals(response.getResult())
                                && !"undefined".equals(response.getResult()))
                        {
                            JSONObject tmpJson = new JSONObject();
                            try
                            {
                                tmpJson.put("errCode", response.getResult());
                            }
                            catch (JSONException e)
                            {
                                Logger.debug(TAG,
                                        "getONTSmartDeviceList err JSONException ",
                                        e);
                            }
                            callBack(successFunctionName, frameName,
                                    tmpJson.toString());
                            return;
                        }
                        JSONObject tmpJson = new JSONObject();
                        try
                        {
                            tmpJson.put("errCode", "-1");
                        }
                        catch (JSONException e)
                        {
                            Logger.debug(TAG,
                                    "getONTSmartDeviceList err JSONException ",
                                    e);
                        }
                        callBack(successFunctionName, frameName,
                                tmpJson.toString());
                    }
                });
        switch (getSmartdeviceListType)
        {
            case 71:
                // param must be a JSON array text such as ["SN1","SN2"]; if it does not parse,
                // only the error is logged, no request is sent and the page callback never fires.
                try
                {
                    JSONArray snArray = new JSONArray(param);
                    List<String> tmpList = new ArrayList<String>();
                    for (int i = 0; i < snArray.length(); i++)
                    {
                        String sn = snArray.getString(i);
                        tmpList.add(sn);
                    }
                    serviceAdapter.getSmartDeviceList(tmpList);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG,
                            "AppJSBridge.GET_SMARTDEVICE_BY_SN_LIST has err", e);
                }
                break;
            case 72:
            {
                // Type 72 takes param as one class name, not a JSON array.
                List<String> classes = new ArrayList<String>();
                classes.add(param);
                serviceAdapter.getSmartDeviceListByClass(classes);
                break;
            }
            case 73:
            {
                List<String> classList = new ArrayList<String>();
                try
                {
                    JSONArray classArray = new JSONArray(param);
                    for (int i = 0; i < classArray.length(); i++)
                    {
                        String cls = classArray.getString(i);
                        classList.add(cls);
                    }
                    serviceAdapter.getSmartDeviceListByClass(classList);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG,
                            "AppJSBridge.GET_SMARTDEVICE_BY_CLASSES has err", e);
                }
                break;
            }
            case 75:
                // A null list asks for all devices rather than filtering by serial number.
                serviceAdapter.getSmartDeviceList(null);
                break;
            case 76:
            {
                List<String> snList = new ArrayList<String>();
                // Type 76 takes param as one serial number, not a JSON array.
                snList.add(param);
                serviceAdapter.getSmartDeviceList(snList);
                break;
            }
            default:
                serviceAdapter.getSmartDeviceList(null);
                break;
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void callBack(Message msg)
    {
        switch (msg.what)
        {
            case 346:
                // The instanceof test already rejects null; messages without an AppJSCallbackParam
                // are ignored with no page callback.
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        // A Status of "0" is the only success value; the WAN list is built only
                        // from a non-empty Description.
                        if ("0".equals(status))
                        {
                            JSONArray returnObj = new JSONArray();
                            String wanNames = JsonUtil.getParameter(
                                    responseObj, "Description");
                            if (!StringUtils.isEmpty(wanNames))
                            {
                                // split drops trailing empty pieces, so "WAN1/WAN2/" yields two
                                // entries:
                                // [{"index":"0","wanDescription":"WAN1"},{"index":"1","wanDescription":"WAN2"}].
                                // Indexes are strings, not numbers.
                                String[] wanArr = wanNames.split("/");
                                try
                                {
                                    for (int i = 0; i < wanArr.length; i++)
                                    {
                                        JSONObject jObject = new JSONObject();
                                        jObject.put("index",
                                                String.valueOf(i));
                                        jObject.put("wanDescription",
                                                wanArr[i]);
                                        returnObj.put(jObject);
                                    }
                                    callBack(callbackParam.getOnSuccess(),
                                            callbackParam.getFrameName(),
                                            returnObj.toString());
                                }
                                catch (JSONException e)
                                {
                                    Logger.error(TAG, "", e);
                                }
                            }
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case 347:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        if ("0".equals(status))
                        {
                            JSONObject returnObj = new JSONObject();
                            try
                            {
                                // Gateway field names are mapped to the camel-case names the page
                                // expects; values missing from the reply are passed through as
                                // JsonUtil returns them.
                                returnObj.put("index",
                                        JsonUtil.getParameter(responseObj,
                                                "INDEX"));
                                returnObj.put("ifName", JsonUtil.getParameter(
                                        responseObj, "IFNAME"));
                                returnObj.put("serviceList",
                                        JsonUtil.getParameter(responseObj,
                                                "SERVICELIST"));
                                returnObj.put("connectionType",
                                        JsonUtil.getParameter(responseObj,
                                                "CONNECTIONTYPE"));
                                returnObj.put("vlanId", JsonUtil.getParameter(
                                        responseObj, "VLANID"));
                                // The gateway key "8021P" starts with a digit, so the page sees it
                                // as "ieee8021p".
                                returnObj.put("ieee8021p",
                                        JsonUtil.getParameter(responseObj,
                                                "8021P"));
                                returnObj.put(
                                        "connectionStatus",
                                        JsonUtil.getParameter(responseObj,
                                                "CONNECTIONSTATUS"));
                                returnObj.put("ipAddress",
                                        JsonUtil.getParameter(responseObj,
                                                "IPADDRESS"));
                                returnObj.put("subNetMask",
                                        JsonUtil.getParameter(responseObj,
                                                "SUBNETMASK"));
                                returnObj.put("gateway", JsonUtil.getParameter(
                                        responseObj, "GATEWAY"));
                                returnObj.put("dns1", JsonUtil.getParameter(
                                        responseObj, "DNS1"));
                                returnObj.put("dns2", JsonUtil.getParameter(
                                        responseObj, "DNS2"));
                                returnObj.put(
                                        "ipv6ConnectionStatus",
                                        JsonUtil.getParameter(responseObj,
                                                "IPV6_CONNECTIONSTATUS"));
                                returnObj.put("ipv6IpAddress",
                                        JsonUtil.getParameter(responseObj,
                                                "IPV6_IPADDRESS"));
                                returnObj.put(
                                        "ipv6PrefixLength",
                                        JsonUtil.getParameter(responseObj,
                                                "IPV6_PREFIXLENGTH"));
                                returnObj.put("ipv6Gateway",
                                        JsonUtil.getParameter(responseObj,
                                                "IPV6_GATEWAY"));
                                returnObj.put("ipv6Dns1", JsonUtil.getParameter(
                                        responseObj, "IPV6_DNS1"));
                                returnObj.put("ipv6Dns2", JsonUtil.getParameter(
                                        responseObj, "IPV6_DNS2"));
                                returnObj.put("ipv6Prifix",
                                        JsonUtil.getParameter(responseObj,
                                                "IPV6_PRIFIX"));
                                
                                callBack(callbackParam.getOnSuccess(),
                                        callbackParam.getFrameName(),
                                        returnObj.toString());
                            }
                            catch (JSONException e)
                            {
                                Logger.error(TAG, "", e);
                            }
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case 348:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        if ("0".equals(status))
                        {
                            JSONObject returnObj = new JSONObject();
                            try
                            {
                                // The gateway reports "0" for connected; the page gets the text
                                // "true" in that case and "false" for any other value, including a
                                // missing field.
                                returnObj.put(
                                        "connectionStatus",
                                        String.valueOf("0"
                                                .equals(JsonUtil
                                                        .getParameter(
                                                                responseObj,
                                                                "ConnectionStatus"))));
                                returnObj.put("wanStatus",
                                        JsonUtil.getParameter(responseObj,
                                                "WANStatus"));
                                returnObj.put("dialReason",
                                        JsonUtil.getParameter(responseObj,
                                                "DialReason"));
                                // The second connection's fields follow the same mapping as the
                                // first, with a "1" suffix on every name.
                                returnObj.put(
                                        "connectionStatus1",
                                        String.valueOf("0"
                                                .equals(JsonUtil
                                                        .getParameter(
                                                                responseObj,
                                                                "ConnectionStatus1"))));
                                returnObj.put("wanStatus1",
                                        JsonUtil.getParameter(responseObj,
                                                "WANStatus1"));
                                returnObj.put("dialReason1",
                                        JsonUtil.getParameter(responseObj,
                                                "DialReason1"));
                                callBack(callbackParam.getOnSuccess(),
                                        callbackParam.getFrameName(),
                                        returnObj.toString());
                            }
                            catch (JSONException e)
                            {
                                Logger.error(TAG, "", e);
                            }
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case 349:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        if ("0".equals(status))
                        {
                            // No data is returned for this request, only the plain success
                            // callback.
                            handleSimpleCorrectCallback(
                                    callbackParam.getOnSuccess(),
                                    callbackParam.getFrameName());
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case 350:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        if ("0".equals(status))
                        {
                            JSONObject returnObj = new JSONObject();
                            try
                            {
                                String encryptPwd = JsonUtil.getParameter(
                                        responseObj, "Password");
                                if (!StringUtils.isEmpty(encryptPwd))
                                {
                                    // The key is derived from the stored local user password, so
                                    // decryption depends on LOCAL_USER_PWD still matching what the
                                    // gateway used. The "password" field is left out when the
                                    // gateway sends none or decryption yields an empty string.
                                    String decryptPwd = SecurityUtils
                                            .decryptONT(encryptPwd, SecurityUtils.getONTEncryptKey(BaseSharedPreferences
                                                    .getString("LOCAL_USER_PWD")));
                                    if (!StringUtils.isEmpty(decryptPwd))
                                    {
                                        returnObj.put("password", decryptPwd.trim());
                                    }
                                }
                                // wanName comes from the request context held in callbackParam,
                                // not from the gateway reply.
                                returnObj.put("wanName",
                                        callbackParam.getWanName());
                                returnObj.put("account", JsonUtil.getParameter(
                                        responseObj, "Account"));
                                returnObj.put("idleTime", JsonUtil.getParameter(
                                        responseObj, "IdleTime"));
                                returnObj.put("dialMode", JsonUtil.getParameter(
                                        responseObj, "DialMode"));
                                callBack(callbackParam.getOnSuccess(),
                                        callbackParam.getFrameName(),
                                        returnObj.toString());
                            }
                            catch (JSONException e)
                            {
                                Logger.error(TAG, "", e);
                            }
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case 351:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    JSONObject responseObj = callbackParam.getReturnObj();
                    if (responseObj != null)
                    {
                        String status = JsonUtil.getParameter(responseObj,
                                "Status");
                        if ("0".equals(status))
                        {
                            handleSimpleCorrectCallback(
                                    callbackParam.getOnSuccess(),
                                    callbackParam.getFrameName());
                        }
                    }
                    handleSimpleFailedCallback(callbackParam.getOnFail(),
                            callbackParam.getFrameName());
                }
                break;
            case 8837:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    
                    // arg1 of 1 marks success; any other value sends the stored return object to
                    // the fail function instead.
                    if (1 == msg.arg1)
                    {
                        JSONObject returnObj = new JSONObject();
                        try
                        {
                            String localOntMac = BaseSharedPreferences
                                    .getString("LOCAL_ONT_MAC");
                            String cloudMac = BaseSharedPreferences
                                    .getString("mac");
                            // Both MACs must be present and equal ignoring case; an empty value on
                            // either side always reports "NO" and leaves needLoginGateway out of
                            // the reply.
                            if (!StringUtils.isEmpty(localOntMac)
                                    && !StringUtils.isEmpty(cloudMac)
                                    && localOntMac.equalsIgnoreCase(cloudMac))
                            {
                                returnObj.put("localNetworkStatus", "YES");
                                // A gateway login is asked for when the gateway lacks SSL support
                                // or no local token is stored; only SSL support with a stored
                                // token gives "NO".
                                if (!Util.isOntSupportSSL())
                                {
                                    returnObj.put("needLoginGateway", "YES");
                                }
                                else if (StringUtils
                                        .isEmpty(BaseSharedPreferences
                                                .getString("local_token")))
                                {
                                    returnObj.put("needLoginGateway", "YES");
                                }else{
                                    returnObj.put("needLoginGateway", "NO");
                                }
                            }
                            else
                            {
                                returnObj.put("localNetworkStatus", "NO");
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.debug(TAG, "", e);
                        }
                        callBack(callbackParam.getOnSuccess(),
                                callbackParam.getFrameName(),
                                returnObj.toString());
                    }
                    else
                    {
                        // getReturnObj is dereferenced without a null check here and in the 8888
                        // branch, so the sender must always attach a return object.
                        callBack(callbackParam.getOnFail(),
                                callbackParam.getFrameName(),
                                callbackParam.getReturnObj().toString());
                    }
                }
                break;
            
            case 8888:
                if (null != msg.obj && msg.obj instanceof AppJSCallbackParam)
                {
                    AppJSCallbackParam callbackParam = (AppJSCallbackParam) msg.obj;
                    
                    if (1 == msg.arg1)
                    {
                        callBack(callbackParam.getOnSuccess(),
                                callbackParam.getFrameName(),
                                callbackParam.getReturnObj().toString());
                    }
                    else
                    {
                        callBack(callbackParam.getOnFail(),
                                callbackParam.getFrameName(),
                                callbackParam.getReturnObj().toString());
                    }
                }
                break;
            case 9999:
                Logger.info(TAG, "get pwd by mhandler");
                // The message is captured in a final local so the worker thread can read its
                // payload after this handler call returns; a null payload is sent as an empty
                // string.
                final Message msgTemp = msg;
                // sendMsgToOnt runs through ThreadUtils rather than on the handler's thread, so
                // its work stays off the thread that delivers these messages.
                ThreadUtils.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sendMsgToOnt(msgTemp.obj == null ? ""
                                : msgTemp.obj.toString());
                    }
                });
                break;
            default:
                break;
        }
        
    }
    
    private void queryOntOnlineStatus(final String frameName,
            final String functionName)
    {
        JSONObject js = new JSONObject();
        try
        {
            // If building these parameters throws, the request below is still sent with whatever
            // fields were already added.
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("clientId",
                    BaseSharedPreferences.getString("clientId"));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "queryOntOnlineStatus err", e);
        }
        // the query parameters carry the token and are kept out of the log
        Logger.debug("queryOntOnlineStatus url",
                "rest/app/1.0/smartgateway/query?");
        HttpProxy.getInstance().get(null, TAG, "rest/app/1.0/smartgateway/query?", js,
                null, new IHWHttp.HttpResponse<JSONObject>()
                {
                    
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            Logger.debug("queryOntOnlineStatus response",
                                    response.toString());
                            String errorCode = RestUtil.getErrorCode(response);
                            String udpStatus = JsonUtil.getParameter(response,
                                    "udpStatus");
                            if ("0".equals(errorCode))
                            {
                                JSONObject callBackOnlineStatusObj = new JSONObject();
                                // Only udpStatus "2" counts as connected; any other value,
                                // including a missing one, reports "disconnect".
                                if ("2".equals(udpStatus))
                                {
                                    callBackOnlineStatusObj.put(
                                            "networkStatus", "connect");
                                }
                                else
                                {
                                    callBackOnlineStatusObj.put(
                                            "networkStatus", "disconnect");
                                }
                                callBack(functionName, frameName,
                                        callBackOnlineStatusObj.toString());
                            }
                            else if ("020".equals(errorCode))
                            {
                                JSONObject callBackOnlineStatusObj = new JSONObject();
                                callBackOnlineStatusObj.put("networkStatus",
                                        "disconnect");
                                callBack(functionName, frameName,
                                        callBackOnlineStatusObj.toString());
                            }
                            else
                            {
                                Logger.debug(TAG, "errCode:" + errorCode);
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG,
                                    "queryOntOnlineStatus onResponse err", e);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        // Any transport failure is shown to the page as "disconnect", never as an
                        // error.
                        JSONObject callBackOnlineStatusObj = new JSONObject();
                        try
                        {
                            callBackOnlineStatusObj.put("networkStatus",
                                    "disconnect");
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG,
                                    "queryOntOnlineStatus ErrorListener err", e);
                        }
                        callBack(functionName, frameName,
                                callBackOnlineStatusObj.toString());
                    }
                });
        
    }
    
    private void queryOntNetDevice(final String frameName,
            final String functionName)
    {
        ServiceAdapter<JSONObject> serviceAdapter = new ServicManager<JSONObject>()
                .getService(context, new ResponseLocal.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response)
                    {
                        try
                        {
                            // Any result other than "0" gets no page callback.
                            if ("0".equals(response.getResult()))
                            {
                                Logger.debug(TAG,
                                        "deviceInfo=" + response.getData().toString());
                                // A reply without AttachDevInfo is handled as an empty string
                                // rather than as an error.
                                String deviceInfo = response.getData().optString("AttachDevInfo", "");
                                int netDeviceNum = 0;
                                // The field is replaced on every successful query, so it always
                                // holds the latest attached-device list, offline entries included.
                                netDeviceList = new QueryDeviceInfoUtil().dealAttachDevInfo(deviceInfo);
                                // Only online devices are counted; e.g. three attached devices
                                // with one offline give {"netDeviceCount":"2"}.
                                for (DeviceInfo devInfo : netDeviceList)
                                {
                                    if (devInfo.isOnline())
                                    {
                                        netDeviceNum++;
                                    }
                                }
                                JSONObject callBackNetWorkDevicesObj = new JSONObject();
                                callBackNetWorkDevicesObj.put("netDeviceCount", String.valueOf(netDeviceNum));
                                callBack(functionName, frameName, callBackNetWorkDevicesObj.toString());
                                // The online count is returned to the page before countDeviceNum
                                // runs with the same callback names.
                                countDeviceNum(functionName, frameName);
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG,
                                    "queryOntNetDevice onResponseJSONException err",
                                    e);
                        }
                    }
                });
        serviceAdapter.getLanNetDeviceInfo();
    }
}
