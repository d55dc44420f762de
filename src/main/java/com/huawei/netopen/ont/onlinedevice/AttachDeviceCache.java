/*
 * Keeps one process-wide cache of attached devices and access points. A chain of queries fills it,
 * either over a local ONT connection or as Rest requests on a shared Volley queue. setContext
 * picks the path and resets the request timestamps, and listeners are held in an
 * AttachDeviceDataRefresher. refreshData starts the chain only when at least one listener is
 * registered and the last request has had its device-list reply. The chain loads the device and AP
 * lists, counts online devices per AP, fetches extended AP details and then device names; success
 * is reported only from the name stage, failures only from the device-list stage. Local-path
 * replies come back through a BaseHandler into callBack, which resumes the same chain.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.dao.OntSyncConnector;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于查询联网设备列表的缓冲类。 使用流程：配置请求上下文，配置请求的监听器实例，配置服务出错监听器实例（可选），根据需要主动请求刷新数据<br>
 * <b>注：<br>
 * 1）当不再使用该类时，请务必将所有添加入dataRefresher的监听器实例删除，否则将导致所有监听器所属的Activity泄露。和开始使用该类的顺序无关 <br>
 * 2）由于该类没有管理数据刷新频率的措施，因此请根据网络环境需要合理的控制刷新数据的时机 <br>
 * </b>
 */
public class AttachDeviceCache implements BaseHandler.BaseHandlerCallBack {
    /**
     * 刷新数据相关的消息
     */
    protected static final int QUERY_NAME = 100, QUERY_APDETAIL = 500;

    private static final String TAG = AttachDeviceCache.class.getName();

    /**
     * Created lazily by getInstace and never reset in this class, so cached lists and registered
     * listeners outlive any single screen that uses them.
     */
    private static AttachDeviceCache instance = null;

    /**
     * Set to true once a refresh reaches the end of the name stage; nothing here sets it back to
     * false, and setContext leaves it unchanged.
     */
    private boolean hasData = false;

    /**
     * Builds the device-list request parameters and parses the device and AP strings of its reply.
     */
    private QueryDeviceInfoUtil queryUtil = new QueryDeviceInfoUtil();

    /**
     * Its contents are replaced in place by getAllDeviceResult. Getters hand out new lists holding
     * these same DeviceInfo objects, and the name stage later sets names on them.
     */
    private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();

    /**
     * Filled from the device-list reply, then replaced by the APs parsed from the extended AP
     * reply when that reply has entries.
     */
    private List<APInfo> apList = new ArrayList<APInfo>();

    /**
     * Recomputed from the two lists after each device-list reply; apNum is the AP list size at
     * that moment.
     */
    private int ontAttachedNum, apNum;

    /**
     * refreshTime is stamped when a request starts and responseTime when its device-list reply or
     * error arrives; refreshData compares them to skip a refresh while one is outstanding.
     */
    private long refreshTime, responseTime;

    /**
     * Recreated on each refresh; local-path worker threads post through whatever handler this
     * field holds when they finish.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    private OnServerErrorListener onServerErrorListener;

    private AttachDeviceDataRefresher dataRefresher = new AttachDeviceDataRefresher();

    /**
     * Taken from HttpClient on the first setContext and reused by every later request.
     */
    private RequestQueue requestQueue;

    /**
     * Non-null only when both Util checks in setContext pass. Every stage then uses the local
     * connection instead of Rest, and the device key is read as AttachDevInfo.
     */
    private OntSyncConnector conn;

    /**
     * Private so that getInstace is the only way to obtain the cache.
     */
    private AttachDeviceCache() {
    }

    /**
     * 获取该类的实例
     * 
     * @return AttachDeviceCache
     */
    public synchronized static AttachDeviceCache getInstace() {
        // The method is synchronized, so two threads calling at once cannot each create an
        // instance.
        if (instance == null) {
            instance = new AttachDeviceCache();
        }
        return instance;
    }

    /**
     * 设置请求类的上下文
     * 
     * @param context
     *          1) ONT本地连接方式使用Activity的Context <br>
     *          2) ONT远程连接方式使用ApplicationContext
     * @return AttachDeviceCache
     */
    public AttachDeviceCache setContext(Context context) {
        // Resetting both stamps to zero lets the next refreshData pass its guard, since 0 is not
        // less than 0, even if an earlier request never answered.
        refreshTime = 0l;
        responseTime = 0l;

        // Recomputed on every call, so a change between local and remote mode applies to the next
        // refresh, and any earlier connection object is dropped.
        if (Util.isBelarusVersion(context) && Util.isNear(context)) {
            conn = new OntSyncConnector(context); // 如果需要处理本地连接ONT的情况，则初始化本地ONT连接类
        } else {
            conn = null;
        }
        if (requestQueue == null) {
            requestQueue = HttpClient.getInstance().getRequestQueue();
        }
        // Returns the singleton so setup calls can be chained.
        return instance;
    }

    /**
     * 添加监听工作层数据刷新与否的监听器
     * 
     * @param refresher
     *          刷新结果监听器
     * @return AttachDeviceCache
     */
    public AttachDeviceCache addOnRefreshDataListener(OnRefreshDataListener refresher) {
        // The refresher ignores null; the same instance can be added twice and is then notified
        // once per entry.
        this.dataRefresher.addListener(refresher);
        return instance;
    }

    /**
     * 添加服务出错监听器
     * 
     * @param listener
     *          监听器实例
     * @return AttachDeviceCache
     */
    public AttachDeviceCache setOnServerErrorListener(OnServerErrorListener listener) {
        // A null argument keeps the current listener, so this method cannot clear it.
        if (listener != null) {
            this.onServerErrorListener = listener;
        }
        return instance;
    }

    /**
     * 删除数据刷新监听器
     */
    public void removeOnRefreshDataListener(OnRefreshDataListener refresher) {
        // Matches by identity and only nulls the slot; slots are compacted on the next
        // deleteNullListener or refreshData.
        this.dataRefresher.removeListener(refresher);
    }

    /**
     * 删除数据刷新器中为空的监听器
     */
    public void deleteNullListener() {
        this.dataRefresher.deleteNullListener();
    }

    /**
     * 在已注册数据刷新监听器时查询设备情况并反馈刷新数据结果。本地连接ONT时使用本地接口，否则使用Rest接口；
     * <p>
     * 通过时间戳避免在上一次请求尚未返回时重复请求。
     */
    public void refreshData() {
        // getListenerSize compacts removed slots first, so a cache whose listeners were all
        // removed starts no request.
        if (dataRefresher.getListenerSize() == 0) {
            Logger.debug(TAG, "dataRefresher is empty.Refresh Failed.");
        } else if (responseTime < refreshTime) {
            Logger.debug(TAG, "Refresh time is newly than response time.");
        } else {
            Logger.debug(TAG, "Begin to get new data.");
            getAllDevice();
        }
    }

    /**
     * 获取接入设备列表数据
     * 
     * @return List<DeviceInfo> 设备列表
     */
    public List<DeviceInfo> getAllDeviceList(List<DeviceInfo> list) {
        // A caller-supplied list is cleared and refilled as a snapshot of the cache; a null
        // argument gets a new list instead.
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }
        list.addAll(deviceList);
        Logger.debug(TAG, "getAllDeviceList:" + list.size());
        return list;
    }

    /**
     * 获取在线列表数据
     * 
     * @return List<DeviceInfo> 设备列表
     */
    public List<DeviceInfo> getOnlineDeviceList() {
        List<DeviceInfo> devices = new ArrayList<>();

        // Filters on each call into a new list, whose DeviceInfo objects are still the cached
        // ones.
        for (DeviceInfo device : deviceList) {
            if (device.isOnline()) {
                devices.add(device);
            }
        }
        Logger.debug(TAG, "getOnlineDeviceList:" + devices.size());
        return devices;
    }

    /**
     * 获取某个trunk下的设备列表
     * 
     * @param targetList
     *          存放结果的列表对象
     * @return 设备列表
     */
    public List<DeviceInfo> getOnlineAttachedDeviceList(List<DeviceInfo> targetList, String trunkMAC) {
        if (targetList == null) {
            targetList = new ArrayList<>();
        }

        // Unlike getAllDeviceList, targetList is not cleared, so matches are appended to what it
        // already holds. A null trunkMAC returns it unchanged, and MACs are compared ignoring
        // case.
        if (trunkMAC != null) {
            for (DeviceInfo device : deviceList) {
                if (device.isOnline() && trunkMAC.equalsIgnoreCase(device.getApMac())) {
                    targetList.add(device);
                }
            }
            Logger.debug(TAG, "getOnlineAttachedDeviceList:" + targetList.size());
        }

        return targetList;
    }

    /**
     * 获取AP列表的副本
     * 
     * @return APinfo 设备列表
     */
    public List<APInfo> getAPList() {
        // The copy keeps callers from changing the cached list itself, though the APInfo objects
        // inside are shared.
        List<APInfo> result = new ArrayList<>();
        result.addAll(apList);
        return result;
    }

    /**
     * 返回在线终端中直接接入网关的终端数量，可能为负数，表示有在线的终端接入ONT但未发现ONT的MAC地址
     * 
     * @return int 在线终端中直接接入网关的终端数量
     */
    public int getOntAttachedNum() {
        return ontAttachedNum;
    }

    /**
     * 返回找到的在线AP数量
     * 
     * @return int 找到的在线AP数量
     */
    public int getApNum() {
        return apNum;
    }

    /**
     * Reports whether any refresh has reached the end of the name stage since the instance was
     * created.
     */
    public boolean hasDate() {
        return hasData;
    }

    /**
     * 在线接入设备查询接口
     */
    private void getAllDevice() {
        // 设置接口请求时间戳
        refreshTime = System.currentTimeMillis();
        // handler 用于将本地连接方式下的查询结果传回主线程
        handler = new BaseHandler<>(this);
        // On the local path the blocking ONT call runs on the single-thread executor. Its reply is
        // posted as message 0, which callBack passes to getAllDeviceResult.
        if (conn != null) {
            ThreadUtils.getSingleExecutorservice().execute(new Runnable() {
                @Override
                public void run() {
                    String responseStr = conn.simpleControlONT("", RestUtil.Params.GETDEVICECHANDLER);
                    // Stamped on the worker thread as soon as the reply is in, before the handler
                    // processes it.
                    responseTime = System.currentTimeMillis();
                    handler.obtainMessage(0, responseStr).sendToTarget();
                }
            });
        } else {
            // 调用在线接入设备查询接口,onResponse()为回调函数
            JSONObject jsonObj = queryUtil.getAllDeviceInfoParams();
            String url = RestUtil.getUrl("rest/getOntAttatchDeviceInfo?", jsonObj);
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            responseTime = System.currentTimeMillis();
                            // An empty JSON object is reported as a failure with neither code nor
                            // error.
                            if (response.length() == 0) {
                                // 响应为空表示没有数据
                                Logger.debug(TAG, "getAllDevice is {}");
                                // 数据获取失败
                                dataRefresher.failRefreshData(null, null);
                            } else {
                                Logger.debug(TAG, "getAllDevice resp:" + response.toString());
                                // 请求失败，提示ErrorCode
                                String errCode = JsonUtil.getParameter(response, "errCode");
                                // Any errCode value other than "0" is reported as a failure
                                // carrying that value.
                                if (!"0".equals(errCode)) {
                                    Logger.debug(TAG, "getAllDevice is ok.");
                                    //数据获取失败
                                    dataRefresher.failRefreshData(errCode, null);
                                } else {
                                    // On success the chain continues synchronously into parsing,
                                    // counting and the extended AP query.
                                    getAllDeviceResult(response);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error(TAG, "getAllDevice onErrorResponse");
                            // A ServerError goes only to the server-error listener, and refresh
                            // listeners get no result for this request; other errors reach them as
                            // a failure.
                            if (error instanceof ServerError) {
                                onServerError(error);
                            } else {
                                dataRefresher.failRefreshData(null, error);
                            }
                            // Stamped after the listeners have run, so a refreshData called from
                            // inside their failure callback is still skipped by the timestamp
                            // guard.
                            responseTime = System.currentTimeMillis();
                        }
                    });
            // The tag lets pending requests of this stage be cancelled by tag on the shared queue;
            // the later requests of the chain are added without one.
            jsonReq.setTag(TAG);
            requestQueue.add(jsonReq);
        }
    }

    /**
     * 获取在线接入设备查询结果
     * 
     * @param response
     *          请求响应对象
     */
    private void getAllDeviceResult(JSONObject response) {
        // The local and Rest replies spell the device key differently, so the key follows the
        // connection mode.
        String tempStr = JsonUtil.getParameter(response, conn != null ? "AttachDevInfo" : "attachDevInfo");
        // Clearing before adding means a reply that parses to nothing leaves the cache empty
        // rather than stale.
        deviceList.clear();
        deviceList.addAll(queryUtil.dealAttachDevInfo(tempStr));

        tempStr = JsonUtil.getParameter(response, "apInfo");
        apList.clear();
        apList.addAll(queryUtil.dealApInfo(tempStr));

        // AP数量
        apNum = apList.size();
        // 统计在线设备数量
        countNum();
        // 获取扩展AP信息
        getExtApInfo();
    }

    /**
     * 处理服务端错误
     * 
     * @param error 错误对象
     */
    private void onServerError(VolleyError error){
        if(onServerErrorListener != null){
            onServerErrorListener.onServerError(error);
        }
    }
    /**
     * 统计在线设备数量，并区分ONT和AP
     */
    private void countNum() {
        // Reset first because every call recounts from the current lists.
        ontAttachedNum = 0;
        int onLineAll = 0;

        // 统计在线的总设备数量
        for (DeviceInfo deviceInfo : deviceList) {
            if (deviceInfo.isOnline()) {
                onLineAll++;
            }
        }

        // 对每台AP，分别统计其下在线的子设备数量
        int wifiNum = 0;
        for (APInfo ap : apList) {
            int num = 0;
            for (DeviceInfo deviceInfo : deviceList) {
                // Only online devices whose apMac equals this AP's MAC, ignoring case, are counted
                // for it.
                if (deviceInfo.isOnline() && ap.getApMac().equalsIgnoreCase(deviceInfo.getApMac())) {
                    num += 1;
                }
            }
            ap.setDeviceNum(num);
            // Example: with 6 online devices, AP A matching 2 and AP B matching 1, wifiNum ends at
            // 3 and ontAttachedNum becomes 6 - 3 = 3.
            wifiNum += num;
        }

        // 直接接入ONT的在线设备数量
        ontAttachedNum = onLineAll - wifiNum;
    }

    /**
     * 获取扩展AP信息，之后查询设备名称
     */
    private void getExtApInfo() {
        // On the local path the AP query runs on the single-thread executor, and its reply comes
        // back as QUERY_APDETAIL, which callBack hands to getAPInfoResult.
        if (conn != null) {
            ThreadUtils.getSingleExecutorservice().execute(new Runnable() {
                @Override
                public void run() {
                    String responseStr = conn.simpleControlONT(null, RestUtil.Params.GETONTAPINFOHANDLER);
                    handler.obtainMessage(QUERY_APDETAIL, responseStr).sendToTarget();
                }
            });
        } else {
            // The inner command (CmdType and SequenceId) is Base64-encoded into Parameter, next to
            // the client credentials read from shared preferences.
            JSONObject json_Req = new JSONObject();
            JSONObject js = new JSONObject();
            try {
                json_Req.put("CmdType", "GET_EXTAP_INFO");
                json_Req.put("SequenceId", SecurityUtils.getSequenceId());
                js.put("clientId", BaseSharedPreferences.getString("clientId"));
                js.put("token", BaseSharedPreferences.getString("token"));
                js.put("MAC", BaseSharedPreferences.getString("mac"));
                js.put("Parameter", SecurityUtils.encodeBase64(json_Req.toString()));
            } catch (JSONException e) {
                // A failed put is only logged; the request is still sent with whatever fields were
                // set.
                Log.i(TAG, "", e);
            }
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    RestUtil.getUrl("rest/TransmissionOnt?", js),
                    null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String strParameter;
                            try {
                                // Every outcome that yields no usable AP data still moves on to
                                // getDeviceNames, so the refresh reaches its success callback.
                                // A JSONException here also moves on to getDeviceNames.
                                if (response.length() == 0 ||
                                        !"0".equals(RestUtil.getErrorCode(response))) {
                                    getDeviceNames();
                                } else {
                                    if (response.has("return_Parameter")) {
                                        strParameter = response.getString("return_Parameter");
                                        String resultStr = SecurityUtils.decodeBase64(strParameter);
                                        getAPInfoResult(resultStr);
                                    } else {
                                        getDeviceNames();
                                    }
                                }
                            } catch (JSONException e) {
                                Log.i(TAG, "", e);
                                getDeviceNames();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error skips the AP details and still moves on to the name
                            // stage.
                            getDeviceNames();
                        }
                    });
            requestQueue.add(jsonReq);
        }
    }

    /**
     * Parses the decoded extended-AP reply and ends by calling getDeviceNames; if it throws
     * JSONException instead, both callers call getDeviceNames themselves.
     */
    private void getAPInfoResult(String resultStr) throws JSONException {
        JSONObject jsonParameter = new JSONObject(resultStr);
        Log.i(TAG, jsonParameter.toString());
        // This local flag only gates parsing: Status must be "0" and Num anything but "0". It does
        // not touch the hasData field.
        boolean hasData = ("0".equals(jsonParameter.optString("Status")) &&
                !"0".equals(jsonParameter.optString("Num")));

        if (hasData) {
            String apListStr = RestUtil.getResultInfo(jsonParameter, "ExternAPList");
            String mac;
            // An empty list string keeps the APs taken from the device-list reply.
            if (!apListStr.isEmpty()) {
                apList.clear();
                // Entries are separated by '/' and fields by ':'; each non-empty entry is read as
                // fields 0 to 12 in the order below.
                String[] apInfos = apListStr.split("/");
                for (String apEntry : apInfos) {
                    if (!StringUtils.isEmpty(apEntry)) {
                        String[] apInfo = apEntry.split(":");
                        APInfo ap = new APInfo();
                        ap.setUuid(apInfo[0]);
                        ap.setDeviceType(apInfo[1]);
                        ap.setManufacturerOUI(apInfo[2]);
                        ap.setSerialNumber(apInfo[3]);
                        ap.setHardwareVersion(apInfo[4]);
                        ap.setSoftwareVersion(apInfo[5]);
                        ap.setDeviceStatus(apInfo[6]);
                        ap.setUpTime(apInfo[7]);
                        ap.setSignalIntensity(apInfo[8]);
                        ap.setCurrentChannel(apInfo[9]);
                        ap.setApMac(apInfo[10]);
                        ap.setApType(apInfo[11]);
                        ap.setWifiState(apInfo[12]);

                        // The display name is the device type, a line break, then the formatted
                        // upper-cased MAC in parentheses.
                        mac = Util.formatMac(ap.getApMac().toUpperCase(Locale.getDefault()));
                        String ApName = ap.getDeviceType() + "\n" + "(" + mac + ")";
                        ap.setName(ApName);
                        apList.add(ap);
                    }
                }
                // Each AP takes the IP of a device whose MAC equals the AP MAC, ignoring case.
                // With several matches the last one wins, and with none the IP is left unset.
                for (APInfo ap : apList) {
                    mac = ap.getApMac();
                    for (DeviceInfo deviceInfo : deviceList) {
                        if (mac.equalsIgnoreCase(deviceInfo.getMAC())) {
                            ap.setIpAddress(deviceInfo.getIp());
                        }
                    }
                }
            }
        }
        getDeviceNames();
    }

    /**
     * Builds the name query from credentials and familyID in shared preferences; MACAttachList is
     * sent as the string of an empty JSON array.
     */
    private JSONObject getReqDeviceName() {
        JSONObject js = new JSONObject();
        try {
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("MACAttachList", new JSONArray().toString());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return js;
    }

    /**
     * nameList is a JSON array string of objects with MAC and name. Every device and every AP is
     * checked against every entry, ignoring case, so the last matching entry sets the name.
     */
    private void getDeviceNamesResult(JSONObject response) {
        String strResponse = JsonUtil.getParameter(response, "nameList");
        try {
            // An empty nameList leaves all names as they were.
            if (!strResponse.isEmpty()) {
                JSONArray namelist = new JSONArray(strResponse);
                for (DeviceInfo devInfo : deviceList) {
                    int len = namelist.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jso = namelist.getJSONObject(i);
                        String mac = (String) jso.get("MAC");
                        String name = (String) jso.get("name");
                        if (devInfo.getMAC().equalsIgnoreCase(mac)) {
                            devInfo.setName(name);
                           
                        }
                    }
                }

                for (APInfo apInfo : apList) {
                    int len = namelist.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jso = namelist.getJSONObject(i);
                        String mac = (String) jso.get("MAC");
                        String name = (String) jso.get("name");
                        if (apInfo.getApMac().equalsIgnoreCase(mac)) {
                            apInfo.setName(name);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * 获取接入设备的“姓名”,来自ONT
     */
    private void getDeviceNames() {
        // On the local path this stage runs on the fixed-size executor rather than the
        // single-thread one, and its reply comes back as QUERY_NAME.
        if (conn != null) {
            ThreadUtils.getFixedExecutorservice().execute(new Runnable() {
                @Override
                public void run() {
                    String responseStr = conn.simpleControlONT(BaseSharedPreferences.getString("familyID"),
                            RestUtil.Params.GETDEVICENAMEHANDLER);
                    handler.obtainMessage(QUERY_NAME, responseStr).sendToTarget();
                }
            });
        } else {
            JSONObject jsonObj = getReqDeviceName();
            String url = RestUtil.getUrl("rest/getOntDeviceAttachName?", jsonObj);
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            String errorCode = RestUtil.getErrorCode(response);
                            if ("0".equals(errorCode)) {
                                Logger.debug(TAG, "GetOntDeviceAttachName:" + response.toString());
                                getDeviceNamesResult(response);
                            } else {
                                Logger.debug(TAG, "GetOntDeviceAttachName code:" + errorCode);
                            }

                            // Names are optional here: whatever the error code, and on a network
                            // error below, the refresh ends as a success.
                            hasData = true;
                            dataRefresher.succeedRefreshData();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error(TAG, "GetOntDeviceAttachName timeout");
                            hasData = true;
                            dataRefresher.succeedRefreshData();
                        }
                    });
            requestQueue.add(jsonReq);
        }
    }

    /**
     * Dispatches local-path replies by message code: 0 for the device list, QUERY_APDETAIL for AP
     * details, QUERY_NAME for names; each case resumes the chain at the matching stage.
     */
    @Override
    public void callBack(Message msg) {
        String responseStr = (String) msg.obj;
        switch (msg.what) {
        case 0: // QUERY_INFO Message
            try {
                // A local reply that is not JSON is logged; the chain stops and listeners get a
                // failure result.
                getAllDeviceResult(new JSONObject(responseStr));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
                dataRefresher.failRefreshData(null, null);
            }
            break;
        case QUERY_NAME: // QUERY_NAME Message
            // Names are optional, as on the Rest path: a reply that does not parse keeps the names
            // already held and still reports success.
            try {
                getDeviceNamesResult(new JSONObject(responseStr));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            hasData = true;
            dataRefresher.succeedRefreshData();
            break;
        case QUERY_APDETAIL:
            try {
                getAPInfoResult(responseStr);
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
                // A reply that does not parse skips the AP details and still moves on to the name
                // stage.
                getDeviceNames();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Registered through addOnRefreshDataListener. It is called with true from the name stage and
     * with false from the device-list stage.
     */
    public static interface OnRefreshDataListener {

        /**
         * 刷新数据结束后对结果做出相应措施的方法实现
         * 
         * @param result
         *          刷新结果，true表示成功，否则失败
         * @param errCode
         *          Rest接口失败时返回的错误码。只有当采用Volley接口方式获取数据，并且失败原因为接口返回错误时非空，其它情况下都为null
         * @param error 错误对象，只有在Volley刷新数据失败时，该值可能非空。其它情况下都为null
         */
        public void onRefreshData(boolean result, String errCode, VolleyError error);
    }

    /**
     * Receives only a Volley ServerError from the device-list request; set through
     * setOnServerErrorListener.
     */
    public static interface OnServerErrorListener {

        /**
         * 根据错误信息，采取相应措施的方法实现
         * 
         * @param error 错误对象
         */
        public void onServerError(VolleyError error);
    }
}
