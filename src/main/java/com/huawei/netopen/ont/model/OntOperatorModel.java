/*
 * Queries and controls an ONT over one of two routes: a direct connection looked up at
 * construction, or the cloud endpoint rest/TransmissionOnt? when no connection exists. Every
 * public method picks its route by testing ontDirectConn for null. Direct routes build a JSON
 * command with CmdType and a SequenceId and call simpleControlONT inside a Runnable given to
 * ThreadUtils.execute. Cloud routes issue HttpProxy GETs under requestTag and Base64-decode the
 * return_Parameter field before parsing it. Results reach the caller only through CommonListener
 * callbacks, with cloud error code "020" mapped to offline, and the cloud Wi-Fi query goes through
 * ServicManager instead.
 */
package com.huawei.netopen.ont.model;

import android.content.Context;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.OntSyncConnector;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.device.util.DeviceUtil;
import com.huawei.netopen.device.util.QueryDeviceInfoUtil;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.ont.presenter.impl.CommonListener;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The route is fixed at construction: ontDirectConn is assigned only in the constructor. A model
 * created without a direct connection therefore always uses the cloud.
 */
public class OntOperatorModel implements IOntOperatorModel {

    private static final String TAG = OntOperatorModel.class.getName();

    private OntSyncConnector ontDirectConn;

    /**
     * Passed to every HttpProxy call made by the cloud routes, so all requests from one model
     * share this tag.
     */
    private String requestTag;

    /**
     * 首页命令接口model的构造方法
     *
     * @param requestTag  请求tag
     * @param context     上下文信息
     */
    public OntOperatorModel(final String requestTag, final Context context) {
        this.requestTag = requestTag;
        // Each public method treats a null result here as having no direct link and uses the cloud
        // path instead.
        ontDirectConn = DeviceUtil.getOntConnection(context);
    }

    @Override
    public void openOrCloseLan(final String enableValue, final CommonListener openOrCloseLanListener) {

        // An enableValue other than "0" or "1" is only logged; neither route runs and the listener
        // gets no callback.
        if (!isSwitch(enableValue)) {
            Logger.error(TAG, "parameter is invalid, enableValue:" + enableValue);
        } else {
            if (ontDirectConn != null) { // 若为直连走直联
                openOrCloseLanFromOnt(enableValue, openOrCloseLanListener);
            } else { // 若为云端走云端
                openOrCloseLanFromCloud(enableValue, openOrCloseLanListener);
            }
        }
    }

    @Override
    public void queryOntConnTime(final CommonListener.IOntConnTimeListener ontConnTimeListener) {

        if (ontDirectConn != null) {
            queryOntConnTimeFromOnt(ontConnTimeListener);
        } else {
            queryOntConnTimeByCloud(ontConnTimeListener);
        }
    }

    @Override
    public void queryOntFlow(final CommonListener.IOntFlowListener ontFlowListener) {
        if (ontDirectConn != null) {
            queryOntFlowFromOnt(ontFlowListener);
        } else {
            queryOntFlowFromCloud(ontFlowListener);
        }
    }

    @Override
    public void queryOntType(final CommonListener.IDevTypeListener devTypeListener) {

        if (ontDirectConn != null) {
            queryDevTypeFromOnt(devTypeListener);
        } else {
            queryDevTypeFromCloud(devTypeListener);
        }
    }

    @Override
    public void queryOntWifiStatus(final CommonListener.IOntWifiStatusListener ontWifiListener) {
        // Over a direct connection the Wi-Fi state is not queried: success(true) is reported at
        // once, on the caller's thread.
        if (ontDirectConn != null) {
            ontWifiListener.success(true);
        } else {
            getOntWifiStatus(ontWifiListener);
        }

    }

    private void queryDevTypeFromCloud(final CommonListener.IDevTypeListener devTypeListener) {
        // All cloud queries here share rest/TransmissionOnt? and differ only in the parameters
        // built by QueryDeviceInfoUtil, placed in the URL by RestUtil.getUrl. No request body is
        // sent.
        String url = RestUtil.getUrl("rest/TransmissionOnt?", QueryDeviceInfoUtil.getDevTypeParameters());
        HttpProxy.getInstance().get(null, requestTag, url, null, new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The decode path runs only when errCode is "0" and return_Parameter is
                    // present. Otherwise isOnline gets false only for errCode "020" (gateway offline).
                    if ((response.length() != 0) && "0".equals(response.getString("errCode"))
                        && response.has("return_Parameter")) {
                        // The error code is read again through RestUtil.getErrorCode, and
                        // return_Parameter must be non-empty. If either check fails, that code is
                        // passed to failed.
                        if ("0".equals(RestUtil.getErrorCode(response))
                            && !StringUtils.isEmpty(response.getString("return_Parameter"))) {
                            // return_Parameter holds Base64 text of a JSON object. It is decoded
                            // as UTF-8 and parsed, and a parse error lands in the JSONException
                            // handler.
                            String deCodeStr = SecurityUtils.decodeBase64(response.getString("return_Parameter"),
                                Charset.forName("utf-8"));
                            JSONObject mObject = new JSONObject(deCodeStr);
                            // When Status is not "0", the listener is told the query failed.
                            if ("0".equals(mObject.getString("Status"))) {
                                // ProductCLass is read with that exact casing. SWVersion is stored
                                // in DeviceCache before the listener is told the ONT is online and
                                // given the type.
                                String devType = JsonUtil.getParameter(mObject, "ProductCLass");
                                DeviceCache.setOntVersion(JsonUtil.getParameter(mObject, "SWVersion"));
                                devTypeListener.isOnline(true);
                                devTypeListener.setDevType(devType);
                            } else {
                                devTypeListener.failed("", "error to get device type from cloud.");
                                Logger.error(TAG, "error to get device type from cloud.");
                            }
                        } else {
                            devTypeListener.failed(RestUtil.getErrorCode(response), "error to get device type from cloud.");
                            Logger.error(TAG, "error to get device type from cloud.");
                        }

                    } else {
                        // For errCode "0" without return_Parameter, isOnline(true) is sent and
                        // neither setDevType nor failed is called.
                        devTypeListener.isOnline(!"020"
                            .equals(JsonUtil.getParameter(response, "errCode")));
                    }
                } catch (JSONException e) {
                    devTypeListener.failed("", "error to get device type from cloud.");
                    Logger.error(TAG, "error to get device type from cloud.", e);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                devTypeListener.failed("", "error to get device type from cloud.");
                Logger.error(TAG, "error to get device type from cloud.", error);
            }
        });
    }

    private void queryDevTypeFromOnt(final CommonListener.IDevTypeListener devTypeListener) {
        // simpleControlONT runs inside a Runnable handed to ThreadUtils.execute, so every listener
        // callback below is made from that Runnable, not from the caller.
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("CmdType", "QUERY_SYSTEM_INFO");
                    paramJson.put("SequenceId", SecurityUtils.getSequenceId());
                    // The reply string is parsed as JSON and judged by its Status field, the same
                    // test the cloud path applies to the decoded object.
                    String deviceType = ontDirectConn.simpleControlONT(paramJson.toString(), RestUtil.Params.GETDEVICETYPEHANDLER);
                    JSONObject mObject = new JSONObject(deviceType);
                    if ("0".equals(mObject.getString("Status"))) {
                        String devType = JsonUtil.getParameter(mObject, "ProductCLass");
                        DeviceCache.setOntVersion(JsonUtil.getParameter(mObject, "SWVersion"));
                        devTypeListener.isOnline(true);
                        devTypeListener.setDevType(devType);
                    } else {
                        devTypeListener.failed("", "error to get device type from ont.");
                        Logger.error(TAG, "error to get device type from ont.");
                    }
                } catch (JSONException e) {
                    devTypeListener.failed("", "error to get device type from ont.");
                    Logger.error(TAG, "error to get device type from ont.", e);
                }
            }
        });
    }

    /**
     * 验证参数是否为正确的开关格式
     *
     * @param enableValue 0代表关，1代表开
     * @return 正确返回true，否则返回false
     */
    private boolean isSwitch(final String enableValue) {
        // StringUtils.isEmpty is checked first, then only the exact strings "0" and "1" pass. For
        // example, "1" gives true, while "01", " 1" and "" give false.
        return !StringUtils.isEmpty(enableValue) && ("0".equals(enableValue) || "1".equals(enableValue));
    }

    /**
     * 通过直连方式获取ont的流量，启动线程获取
     *
     * @param ontFlowListener 获取结果的监听
     */
    private void queryOntFlowFromOnt(final CommonListener.IOntFlowListener ontFlowListener) {
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("CmdType", "GET_PON_TRAFFIC");
                    paramJson.put("SequenceId", SecurityUtils.getSequenceId());
                    // The value 320 is passed to simpleControlONT as given; the connection-time
                    // query passes the same value.
                    String responseStr = ontDirectConn.simpleControlONT(paramJson.toString(), 320);
                    JSONObject json = new JSONObject(responseStr);
                    String[] newTrafficArr = null;
                    long nowTime = 0;
                    // If the reply lacks CmdType, setOntFlow still runs, with time 0 and a null
                    // array, so listeners see that pair instead of a failure.
                    if (json.has("CmdType")) {
                        // Traffic is split on "/", so "120/450" becomes ["120", "450"]. TimeStamp
                        // is read as a long.
                        newTrafficArr = json.getString("Traffic").split("/");
                        nowTime = Long.valueOf(json.getString("TimeStamp"));
                    }
                    ontFlowListener.setOntFlow(nowTime, newTrafficArr);
                } catch (JSONException e) {
                    ontFlowListener.failed("", "query ont flow from ont.");
                    Logger.error(TAG, "query ont flow from ont.", e);
                }
            }
        });
    }

    /**
     * 从云端获取ont的流量
     *
     * @param ontFlowListener 监听
     */
    private void queryOntFlowFromCloud(final CommonListener.IOntFlowListener ontFlowListener) {
        String url = RestUtil.getUrl("rest/TransmissionOnt?", QueryDeviceInfoUtil.getOntFlowParameters());
        HttpProxy.getInstance().get(null, requestTag, url, null, new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Decoding matches the device-type query, but there is no Status check: the
                    // decoded object is used as soon as it has CmdType.
                    if ("0".equals(RestUtil.getErrorCode(response))
                        && !StringUtils.isEmpty(response.getString("return_Parameter"))) {
                        String deCodeStr = SecurityUtils.decodeBase64(response.getString("return_Parameter"),
                            Charset.forName("utf-8"));
                        JSONObject mObject = new JSONObject(deCodeStr);
                        String[] newTrafficArr = null;
                        long nowTime = 0;
                        if (mObject.has("CmdType")) {
                            newTrafficArr = mObject.getString("Traffic").split("/");
                            nowTime = Long.valueOf(mObject.getString("TimeStamp"));
                        }
                        ontFlowListener.setOntFlow(nowTime, newTrafficArr);
                    } else {
                        String errCode = RestUtil.getErrorCode(response);
                        // For a non-zero error code, isOntOnline is passed false only for "020".
                        ontFlowListener.isOntOnline(!"020".equals(errCode));
                    }
                } catch (JSONException e) {
                    ontFlowListener.failed("", "query ont flow from cloud.");
                    Logger.error(TAG, "query ont flow from cloud.", e);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                ontFlowListener.failed("", "query ont flow from cloud.");
                Logger.error(TAG, "query ont flow from cloud.", error);
            }
        });
    }

    /**
     * 从云端通路查询ont运行时间
     *
     * @param ontConnTimeListener ont运行时间获取监听
     */
    private void queryOntConnTimeByCloud(final CommonListener.IOntConnTimeListener ontConnTimeListener) {
        String url = RestUtil.getUrl("rest/TransmissionOnt?", QueryDeviceInfoUtil.getOntTimeParameters());
        HttpProxy.getInstance().get(null, requestTag, url, null, new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Decoding matches the device-type query, while the Status and SYSDuration
                    // checks are left to parseOntTime.
                    if ("0".equals(RestUtil.getErrorCode(response))
                        && !StringUtils.isEmpty(response.getString("return_Parameter"))) {
                        String deCodeStr = SecurityUtils.decodeBase64(response.getString("return_Parameter"),
                            Charset.forName("utf-8"));
                        // A Status other than "0", or an empty SYSDuration, throws JSONException,
                        // which is reported as a failure.
                        ontConnTimeListener.setOntConnTime(parseOntTime(new JSONObject(deCodeStr)));
                    } else {
                        String errCode = RestUtil.getErrorCode(response);
                        ontConnTimeListener.isOntOnline(!"020".equals(errCode));
                    }
                } catch (JSONException e) {
                    ontConnTimeListener.failed("", "error to get ont connTime from cloud.");
                    Logger.error(TAG, "error to get ont connTime from cloud.", e);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                ontConnTimeListener.failed("", "error to get ont connTime from cloud.");
                Logger.error(TAG, "error to get ont connTime from cloud.", error);
            }
        });
    }

    /**
     * 通过直连方式查询ont运行时间 启动一个线程，查询完成后通过监听回调
     *
     * @param ontConnTimeListener ont运行时间获取监听
     */
    private void queryOntConnTimeFromOnt(final CommonListener.IOntConnTimeListener ontConnTimeListener) {
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("CmdType", "GET_TIME_DURATION");
                    paramJson.put("SequenceId", SecurityUtils.getSequenceId());
                    String responseStr = ontDirectConn.simpleControlONT(paramJson.toString(), 320);
                    JSONObject json = new JSONObject(responseStr);
                    // Unlike the flow query, a direct reply without CmdType is reported as a
                    // failure rather than passed on as zero values.
                    if (json.has("CmdType")) {
                        int connTime = parseOntTime(json);
                        ontConnTimeListener.setOntConnTime(connTime);
                    } else {
                        ontConnTimeListener.failed("", "error to get ont connTime from ont.");
                        Logger.error(TAG, "error to get ont connTime from ont.");
                    }
                } catch (JSONException e) {
                    ontConnTimeListener.failed("", "error to get ont connTime from ont.");
                    Logger.error(TAG, "error to get ont connTime from ont.", e);
                }
            }
        });
    }

    /**
     * Returns SYSDuration as an int, so {"Status":"0","SYSDuration":"3600"} gives 3600, and null
     * input gives 0. A missing Status or SYSDuration key throws JSONException from getString. A
     * non-numeric value such as "abc", or one above 2147483647, is rethrown as JSONException, so
     * callers need only one catch.
     */
    private int parseOntTime(final JSONObject json) throws NumberFormatException, JSONException {
        int ontSecondTime = 0;
        if (null != json && !StringUtils.isEmpty(json.toString())) {
            if ("0".equals(json.getString("Status")) && !StringUtils.isEmpty(json.getString("SYSDuration"))) {
                try {
                    ontSecondTime = Integer.valueOf(json.getString("SYSDuration"));
                } catch (NumberFormatException e) {
                    throw new JSONException("");
                }
            } else {
                throw new JSONException("ont time status is not success");
            }
        }
        return ontSecondTime;
    }

    /**
     * 通过从远程控制方式开启关闭网络
     *
     * @param enableValue             开启和关闭的值
     * @param openOrCloseLanListener 网络开关结果监听
     */
    private void openOrCloseLanFromCloud(final String enableValue, final CommonListener openOrCloseLanListener) {
        // enableValue is built into the URL by getLanStateParameters. Only the top-level errCode
        // of the reply is checked, and return_Parameter is not decoded.
        String url = RestUtil.getUrl("rest/TransmissionOnt?", QueryDeviceInfoUtil.getLanStateParameters(enableValue));
        HttpProxy.getInstance().get(null, requestTag, url, null, new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A null reply or a non-zero error code counts as failure.
                if (response == null || !"0".equals(JsonUtil.getParameter(response, "errCode"))) {
                    openOrCloseLanListener.failed("", "error to open or close lan");
                    Logger.error(TAG, "error to open or close lan, enableValue:" + enableValue);
                } else {
                    openOrCloseLanListener.success(true);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                openOrCloseLanListener.failed("", "error to open or close lan, enableValue:" + enableValue);
                Logger.error(TAG, "error to open or close lan, enableValue:" + enableValue, error);
            }
        });
    }

    /**
     * 启动线程 开启或关闭网络
     *
     * @param enableValue             开启和关闭的值
     * @param openOrCloseLanListener 网络开关结果监听
     */
    private void openOrCloseLanFromOnt(final String enableValue, final CommonListener openOrCloseLanListener) {
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {

                // The direct path sends enableValue itself as the command with the
                // SETLANDEVSTATSSTATUS handler. It reports success(true) without reading the
                // returned string.
                ontDirectConn.simpleControlONT(enableValue, RestUtil.Params.SETLANDEVSTATSSTATUS);
                openOrCloseLanListener.success(true);
            }
        });
    }

    /**
     * 获取ont的wiFi开关状态
     *
     * @param ontWifiListener wiFi开关获取监听
     */
    private void getOntWifiStatus(final CommonListener.IOntWifiStatusListener ontWifiListener) {
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        // The request is sent by operateWifiInfo, chained onto getService with "GET_WIFI_INFO" and
        // "1"; the reply arrives in onResponse.
        serviceManager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                // Success needs result "0", non-null data and a data Status of "0". For example,
                // result "0" with data Status "1" calls failed with "0" and the error description.
                if (response == null || response.getResult() == null || !"0".equals(response.getResult())
                    || response.getData() == null || !"0".equals(JsonUtil.getParameter(response.getData(), "Status"))) {
                    if (response == null) {
                        // Only a null response gives empty strings for both failed arguments;
                        // every other failure passes the response's result and error description.
                        ontWifiListener.failed("", "");
                    } else {
                        ontWifiListener.failed(response.getResult(), response.getErrDisc());
                    }
                } else {
                    // Any Enable value other than "1" is reported as Wi-Fi off.
                    boolean isOpen = "1".equals(JsonUtil.getParameter(response.getData(), "Enable"));
                    ontWifiListener.success(isOpen);
                }
            }
        }).operateWifiInfo("GET_WIFI_INFO", "1");
    }

}
