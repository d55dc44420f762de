package com.huawei.netopen.common.entity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.socket.SocketClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.HwCountDownTimer;
import com.huawei.netopen.common.utils.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.login.AsyncAppJSBindSearchTask;
import com.huawei.netopen.login.AsyncAppJSLoginTask;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;
import com.huawei.netopen.smarthome.smartdevice.WifiUtil;
import com.huawei.netopen.speedtest.server.SpeedTestService;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJSBridge extends com.huawei.netopen.common.webviewbridge.AppJSBridge
        implements BaseHandler.BaseHandlerCallBack {

    private final String TAG = AppJSBridge.class.getName();


    private Context context;

    private WebView webview;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;

    private SocketClient socketClient = new SocketClient();


    private HwCountDownTimer countDownTimer;

    private String taskId;

    private IStorageService.StorageType getStorageType(String type) {
        return IStorageService.StorageType.CLOUD_APP.toString().equals(type) ? IStorageService.StorageType.CLOUD_APP
                : IStorageService.StorageType.CLOUD_FAMILY.toString().equals(type) ? IStorageService.StorageType.CLOUD_FAMILY
                : IStorageService.StorageType.EXTERNAL.toString().equals(type) ? IStorageService.StorageType.EXTERNAL
                : IStorageService.StorageType.INTERNAL.toString().equals(type) ? IStorageService.StorageType.INTERNAL
                : IStorageService.StorageType.VIDEO.toString().equals(type) ? IStorageService.StorageType.VIDEO
                : IStorageService.StorageType.CLOUD_APP;
    }

    private void sendStorageMsgBack(String errCode, String result, String callBackFunc) {
        Message msg = handler.obtainMessage();
        msg.what = 44;
        Bundle bundle = new Bundle();
        bundle.putString("callBackFunc", callBackFunc);
        bundle.putString("result", result);
        if (Util.isEmpty(result)) {
            Map<String, Object> map = new HashMap<>();
            map.put("result", errCode);
            map.put("data", result);
            bundle.putString("result", Util.toJsonStr(map));
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private StorageObject.StorageObjectType getStorageObjectType(String woType) {
        return StorageObject.StorageObjectType.DIRECTORY.toString().equals(woType) ? StorageObject.StorageObjectType.DIRECTORY
                : StorageObject.StorageObjectType.PICTURE.toString().equals(woType) ? StorageObject.StorageObjectType.PICTURE
                : StorageObject.StorageObjectType.MUSIC.toString().equals(woType) ? StorageObject.StorageObjectType.MUSIC
                : StorageObject.StorageObjectType.VIDEO.toString().equals(woType) ? StorageObject.StorageObjectType.VIDEO
                : StorageObject.StorageObjectType.OTHER;
    }

    /**
     * 获取网关IP
     *
     * @param onSuccess onSuccess
     * @param onFail    onFail
     */
    @JavascriptInterface
    @Override
    public void getGateWayIp(String onSuccess, String onFail) {
        Logger.info(TAG, "getGatewayIp -> onSuccess = " + onSuccess + ", onFail = " + onFail);
        JSONObject resultJob = new JSONObject();
        try {
            if (NetworkUtils.getNetworkState(context) == 1) {
                String ontHost = NetworkUtils.getWifiHost(context);
                if (Util.isEmpty(ontHost)) {
                    resultJob.put("gateWayIp", "");
                    resultJob.put("errCode", "-1");
                    resultJob.put("errDis", "null ip");
                } else {
                    resultJob.put("gateWayIp", ontHost);
                    resultJob.put("errCode", "0");
                    resultJob.put("errDis", "ok");
                }
            } else {
                resultJob.put("gateWayIp", "");
                resultJob.put("errCode", "1");
                resultJob.put("errDis", "no wifi");
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "", e);
        }
        callBack(onSuccess, resultJob.toString());
    }

    /**
     * 获取本地手机IP地址
     *
     * @param frameName frameName
     * @param onSuccess onSuccess
     */

    @JavascriptInterface
    public void getLocalHostIp(String frameName, String onSuccess) {
        WifiUtil wifiUtil = new WifiUtil(context);
        String localIp = wifiUtil.getIpAddress();
        if (!StringUtils.isEmpty(localIp)) {
            JSONObject returnObj = new JSONObject();
            try {
                returnObj.put("localHostIp", localIp);
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            callBack(onSuccess, frameName, returnObj.toString());
        }
    }

    @JavascriptInterface
    public void startWifiSpeedTest(String wifiSpeedTestParam, String frameName, String onSuccess, String onFail,
            String onHandle) {
        Logger.error(TAG, "startWifiSpeedTest");
        startSpeedTest(wifiSpeedTestParam, frameName, onSuccess, onFail, onHandle);
    }

    private void startSpeedTest(String wifiSpeedTestParam, String frameName, String onSuccess, String onFail,
            String onHandle) {
        SpeedTestService speedTestService = SpeedTestService.getServiceInstance(context);
        speedTestService.start();
        handleSimpleCorrectCallback(onSuccess, frameName);

        JSONObject wifiParamObj = null;
        try {
            wifiParamObj = new JSONObject(wifiSpeedTestParam);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String maxLiveTime = JsonUtil.getParameter(wifiParamObj, "maxLiveTime");
        int maxTime = 10;
        try {
            maxTime = Integer.parseInt(maxLiveTime);
        } catch (NumberFormatException e1) {
            Logger.error("AppJSBridge", "startWifiSpeedTest", e1);
        }
        if (maxTime < 5) {
            maxTime = 5;
        }
        if (maxTime > 20) {
            maxTime = 20;
        }

        final int time = maxTime;
        String url = SpeedTestService.getSpeedTestServiceUrl(context);
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context, new ResponseLocal.Listener<JSONObject>() {


            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    Logger.error(TAG, "startWifiSpeedTest resp=" + response.getData().toString());
                    JSONObject speedObj = response.getData();
                    taskId = JsonUtil.getParameter(speedObj, "taskID");

                    startSpeedTestTimer(time, frameName, onHandle);
                    callBack(onSuccess, frameName, response.getData().toString());

                } else {
                    handleSimpleErrorCallback(onFail, frameName);
                }
            }
        });
        serviceAdapter.startSpeedTest(url, time);

    }

    private void startSpeedTestTimer(int time, final String frameName, final String onHandle) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new HwCountDownTimer(time * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 1000L) {
                    querySpeedResult(frameName, onHandle, true);
                } else {
                    querySpeedResult(frameName, onHandle, false);
                }
            }

            @Override
            public void onFinish() {
                stopSpeedTest(frameName, onHandle, onHandle);
            }

        };
        countDownTimer.start();
    }

    private void querySpeedResult(final String frameName, final String onHandle, final boolean overFlag) {

        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context, new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    Logger.error(TAG, "queryWifiSpeedTest resp=" + response.getData().toString());
                    JSONObject speedObj = response.getData();
                    try {
                        speedObj.put("status", overFlag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBack(onHandle, frameName, speedObj.toString());
                } else {
                    JSONObject tmpJson = new JSONObject();
                    try {
                        tmpJson.put("speed", "0");
                        tmpJson.put("status", overFlag);
                    } catch (JSONException e) {
                        Logger.error(TAG, "querySpeedResult onResponse json err", e);
                    }
                    callBack(onHandle, frameName, tmpJson.toString());
                }

            }
        });
        serviceAdapter.querySpeed(taskId);

    }

    @JavascriptInterface
    public void stopWifiSpeedTest(String frameName, String onSuccess, String onFail) {
        Logger.error(TAG, "stopWifiSpeedTest");
        SpeedTestService speedTestService = SpeedTestService.getServiceInstance(context);
        speedTestService.stop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        stopSpeedTest(frameName, onSuccess, onFail);
    }

    private void stopSpeedTest(final String frameName, final String onSuccess, final String onFail) {

        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(context, new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    Logger.error(TAG, "stopWifiSpeedTest resp=" + response.getData().toString());
                    handleSimpleCorrectCallback(onSuccess, frameName);
                } else {
                    handleSimpleErrorCallback(onFail, frameName);
                }
            }
        });
        serviceAdapter.stopSpeedTest(taskId);

    }

    /**
     * 获取本地网络状态
     *
     * @param frameName frameName
     * @param onSuccess  onSuccess
     * @param onFail    onFail
     */
    @Override
    @JavascriptInterface
    public void judgeLocalNetwork(String frameName, String onSuccess, String onFail) {
        Logger.info(TAG, "judgeLocalNetwork -> onSuccess = " + onSuccess + ", onFail = " + onFail);
        JSONObject resultJob = new JSONObject();
        try {
            if (1 != NetworkUtils.getNetworkState(context)) {
                resultJob.put("localNetworkStatus", "NO");
            } else if (Util.isLocalSwitchOpen(context)) {
                resultJob.put("localNetworkStatus", "YES");

                if (Util.isLocalLogin(context)) {
                    resultJob.put("needLoginGateway", "NO");
                } else {
                    resultJob.put("needLoginGateway", "YES");
                }
                callBack(onSuccess, frameName, resultJob.toString());

            } else if (Util.isNear(context)) {
                resultJob.put("localNetworkStatus", "YES");
                resultJob.put("needLoginGateway", "YES");
                callBack(onSuccess, frameName, resultJob.toString());
            } else {
                AppJSCallbackParam callbackParam = new AppJSCallbackParam();
                callbackParam.setFrameName(frameName);
                callbackParam.setOnSuccess(onSuccess);
                callbackParam.setOnFail(onFail);

                BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
                AsyncAppJSBindSearchTask bindSearchTask = new AsyncAppJSBindSearchTask(context, mHandler, callbackParam);
                bindSearchTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "", e);
        }
    }



    /**
     * 登陆网关
     *
     * @param frameName frameName
     * @param account   account
     * @param password  password
     * @param onSuccess onSuccess
     * @param onFail    onFail
     */
    @JavascriptInterface
    public void loginGateway(String account, String password, String frameName, String onSuccess, String onFail) {
        Logger.info(TAG, "loginGateway -> onSuccess = " + onSuccess + ", onFail = " + onFail);
        AppJSCallbackParam callbackParam = new AppJSCallbackParam();
        callbackParam.setAccount(account);
        callbackParam.setPassword(password);
        callbackParam.setFrameName(frameName);
        callbackParam.setOnSuccess(onSuccess);
        callbackParam.setOnFail(onFail);

        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<>(this);

        AsyncAppJSLoginTask loginTask;
        if (Util.isOntSupportSSL()) {
            loginTask = new AsyncAppJSLoginTask(context, mHandler, true, callbackParam);
        } else {
            loginTask = new AsyncAppJSLoginTask(context, mHandler, false, callbackParam);
        }
        loginTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);

    }

    /**
     * JS 回调方法
     *
     * @param function  function
     * @param frameName frameName
     * @param result    result
     */
    @Override
    public void callBack(final String function, final String frameName, final String result) {
        Logger.debug(TAG, "function--" + function + "--result--" + result);

        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    if (frameName != null && !StringUtils.isEmpty(frameName)) {
                        webview.loadUrl("javascript: iframeCallback('" + escapeJsString(result) + "','"
                                + escapeJsString(frameName) + "','" + escapeJsString(function) + "')");
                    } else {
                        webview.loadUrl("javascript: " + function + "('" + escapeJsString(result) + "')");
                    }
                }
            });
        }
    }

    /**
     * 返回正确的错误码
     *
     * @param function function
     * @param frameName frameName
     */

    @Override
    public void handleSimpleCorrectCallback(String function, String frameName) {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("errCode", "0");
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        callBack(function, frameName, returnObj.toString());
    }

    /**
     * 返回简单的错误码
     *
     * @param function function
     * @param frameName frameName
     */
    public void handleSimpleErrorCallback(String function, String frameName) {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("errCode", "-1");
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        callBack(function, frameName, returnObj.toString());
    }

    public void handleSimpleErrorCallback(String function, String frameName, String errCode) {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("errCode", errCode);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        callBack(function, frameName, returnObj.toString());
    }

    public void showFingerBoard(boolean flag) {
        Logger.error("showFingerBoard", flag + "");
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (flag) {
            Logger.error("showFingerBoard", "show board");
            inputMethodManager.showSoftInput(webview, InputMethodManager.SHOW_FORCED);
        } else {
            Logger.error("showFingerBoard", "show no board");
            inputMethodManager.hideSoftInputFromWindow(webview.getWindowToken(), 0);
        }
    }

    @Override
    @JavascriptInterface
    public void applicationServiceDoAction(String appData, String parameter, String frameName, String onSuccess) {

        try {
            ServicManager<JSONObject> serviceBo = new ServicManager<>();
            ServiceAdapter<JSONObject> servicAdapter = serviceBo.getService(context, new ResponseLocal.Listener<JSONObject>() {
                @Override
                public void onResponse(RequestResult<JSONObject> response) {

                    if ("0".equals(response.getResult())) {
                        Logger.error("response.getData() ", response.getData().toString());
                        callBack(onSuccess, frameName, response.getData().toString());

                    } else {

                        JSONObject tmpJson = new JSONObject();
                        try {
                            tmpJson.put("errCode", "-1");
                        } catch (JSONException e) {
                            Logger.error(TAG, "applicationDoAction onResponse JSONException err", e);
                        }
                        callBack(onSuccess, frameName, tmpJson.toString());
                    }
                }
            });

            JSONObject dataJs = new JSONObject(appData);
            String applicationName = JsonUtil.getParameter(dataJs, "applicationName");
            String serviceName = JsonUtil.getParameter(dataJs, "serviceName");
            String action = JsonUtil.getParameter(dataJs, "action");
            if (parameter == null || parameter.isEmpty() || "undefined".equals(parameter)) {
                servicAdapter.applicationDoAction(applicationName, serviceName, action, new JSONObject().toString());
            } else {
                servicAdapter.applicationDoAction(applicationName, serviceName, action, new JSONObject(parameter).toString());
            }

        } catch (JSONException e) {
            Logger.error(TAG, "applicationDoAction JSONException err", e);
        }
    }

    /**
     * 切换wifi
     *
     * @param frameName frameName
     * @param wifiInfo wifiInfo
     * @param onSuccess onSuccess
     */

    @Override
    @JavascriptInterface
    public void switchWifi(String wifiInfo, String frameName, String onSuccess) {

        JSONObject resultJson = new JSONObject();
        try {
            Logger.info(TAG, "switchWifi -> wifiInfo = " + wifiInfo);
            String ssid = JsonUtil.getParameter(new JSONObject(wifiInfo), "ssid");
            if (StringUtils.isEmpty(ssid)) {
                resultJson.put("errCode", "-5");
            } else {
                WifiUtil wifiUtil = new WifiUtil(context);
                boolean flag = wifiUtil.joinWifi(wifiInfo);
                if (flag) {
                    resultJson.put("errCode", "0");
                } else {
                    resultJson.put("errCode", "-1");
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        callBack(onSuccess, frameName, resultJson.toString());
    }

    @JavascriptInterface
    public void currentWifiInfo(String frameName, String onSuccess) {
        Logger.info(TAG, "currentWifiInfo ->");
        final AppJsBridgeService appJsBridgeService = new AppJsBridgeService(context);
        appJsBridgeService.getControllerWifiInfo(new AppJsBridgeService.OnAppJsCallback() {
            @Override
            public void doAppJsBack(Object obj) {
                String result = (String) obj;
                callBack(onSuccess, frameName, result);
            }
        });
    }

    /**
     * 获取当前连接的网络信息
     *
     * @param frameName frameName
     * @param onSuccess onSuccess
     * @param onError  onError
     */
    @Override
    @JavascriptInterface
    public void currentWifiInfo(String frameName, String onSuccess, String onError) {
        Logger.info(TAG, "currentWifiInfo ->");
        final AppJsBridgeService appJsBridgeService = new AppJsBridgeService(context);
        appJsBridgeService.getControllerWifiInfo(new AppJsBridgeService.OnAppJsCallback() {
            @Override
            public void doAppJsBack(Object obj) {
                String result = (String) obj;
                callBack(onSuccess, frameName, result);
            }
        });
    }

    /**
     * 获取wifi列表
     *
     * @param frameName frameName
     * @param onSuccess onSuccess
     */

    @JavascriptInterface
    public void getWifiList(String frameName, String onSuccess) {
        Logger.info(TAG, "currentWifiInfo ->");
        WifiUtil wifiUtil = new WifiUtil(context);
        JSONArray tmpArray = wifiUtil.getAllNetWorkList();
        callBack(onSuccess, frameName, tmpArray.toString());
    }

    @Override
    public void callBack(final String function, final String result) {
        Logger.error("AppJSBridge", "  function--" + function + " ,result--" + result);

        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("javascript: " + function + "('" + escapeJsString(result) + "')");
            }
        });
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || " ,.:_-{}[]".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @JavascriptInterface
    @Override
    public void scan(String onSuccess, String onFail) {
        Message msg = handler.obtainMessage(80);
        Bundle bundle = new Bundle();
        bundle.putString("successFunction", onSuccess);
        bundle.putString("failFunction", onFail);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    @Override
    public void socketConnect(String data, String frameName, String messageFunction, String successFunction, String failFunction) {
        Logger.error("socketConnect", "socketConnect--" + data);
        if (Util.isEmpty(data)) {
            Logger.debug(TAG, "socketConnect data is null");
            callBack(successFunction, "");
            return;
        }
        try {
            JSONObject dataJs = new JSONObject(data);
            String mode = JsonUtil.getParameter(dataJs, "mode");
            String ip = JsonUtil.getParameter(dataJs, "ip");
            String port = JsonUtil.getParameter(dataJs, "port");
            String type = JsonUtil.getParameter(dataJs, "type");
            String timeout = JsonUtil.getParameter(dataJs, "timeout");
            if (mode.isEmpty() || port.isEmpty() || type.isEmpty() || timeout.isEmpty()) {
                Logger.debug(TAG, " data has null");
                callBack(successFunction, "");
                return;
            }
            if (ip.isEmpty() && NetworkUtils.getNetworkState(context) == 1) {
                ip = NetworkUtils.getWifiHost(context);
            }
            if (Util.isEmpty(ip)) {
                Logger.debug(TAG, " ip is null");
                callBack(successFunction, "");
                return;
            }
            SocketData socketData = new SocketData();
            socketData.setIp(ip);
            socketData.setMode(mode);
            socketData.setPort(port);
            socketData.setTimeout(timeout);
            socketData.setType(type);
            socketClient.connect(socketData, frameName, webview, messageFunction, successFunction);
        } catch (JSONException e) {
            Logger.debug(TAG, "socketConnect json err ", e);
            callBack(successFunction, "");
        }

    }

    @JavascriptInterface
    @Override
    public void socketDisconnect(String connectId, String frameName, String successFunction) {
        JSONObject result;
        try {
            result = new JSONObject();
            if (Util.isEmpty(connectId) || "undefined".equals(connectId)) {
                result.put("Error", "-1");
            } else {
                if (socketClient.disconnect(connectId)) {
                    result.put("Error", "0");
                } else {
                    result.put("Error", "-1");
                }
            }
            callBack(successFunction, result.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            callBack(successFunction, "{\"Error\":\"-1\"}");
        }
    }

}
