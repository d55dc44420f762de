/*
 * Runs as a started Android service that carries out one upgrade flow chosen from the UpgradeModel
 * in the start intent: an ONT firmware upgrade, an ONT plugin upgrade, a one-by-one download of
 * phone plugins, or a one-by-one install of market apps. Each flow chains asynchronous REST calls
 * and file downloads through callbacks, and each callback starts the next step. Polling works by
 * posting delayed messages to a BaseHandler, whose callBack sends each message type back into the
 * matching check method. Progress and results go to the UI as broadcasts, while the counters,
 * cursors and isStop fields carry state from one callback to the next and reset clears them. A
 * partial wake lock is held from onCreate until onDestroy.
 */
package com.huawei.netopen.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.downloader.DownloadCallback;
import com.huawei.netopen.common.downloader.FileDownloadManager;
import com.huawei.netopen.common.entity.AppItem;
import com.huawei.netopen.common.entity.PluginListItem;
import com.huawei.netopen.common.entity.UpgradeModel;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.PluginUtils;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.RestUtil.OntUpdateParam;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ZipUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台服务，用于比较新版本并进行插件更新等操作
 */
public class UpgradeVersionService extends Service implements BaseHandler.BaseHandlerCallBack {
    
    /**
     * Used both as the log tag and as the request tag passed to HttpProxy for every REST call
     * below.
     */
    private static final String TAG = UpgradeVersionService.class.getName();
    
    /**
     * Keys of the per-plugin maps in the model's phone plugin list: download reads the URL, name
     * and version under PARAM_URL, PARAM_NAME and VERSION, and addFailPlugin stores failed names
     * under PARAM_NAME.
     */
    public static final String PARAM_URL = "url";
    
    public static final String PARAM_NAME = "symbolicName";
    
    public static final String PARAM_TYPE = "pluginType";
    
    public static final String UPGRADE_TYPE = "type";
    
    public static final String VERSION = "version";
    
    public static final String PLUGIN_TYPE = "Type";
    
    /** 表示类型：1-代表ont版本信息 */
    private static final int QUERY_TYPE_ONT_VERSION = 1;
    
    /** 表示类型：2-代表ont插件列表 */
    private static final int QUERY_TYPE_ONT_PLUGIN = 2;
    
    /** 表示类型：3-platform插件平台状态 */
    private static final int QUERY_TYPE_PLUGIN_PLATFORM = 3;
    
    /** 查询ONT更新状态的周期（当前30s） */
    private static final int ONT_UPDATE_QUERY_PERIOD = 30;
    
    /** 查询ont插件更新状态的周期（当前10s） */
    private static final int CHECK_ONT_PLUGIN_PERIOD = 10;
    
    /** 查询ont插件更新的时间（当前5min） */
    private static final int QUERY_ONT_PLUGIN_TIMES = 30;
    
    /** 查询ont插件更新的查询状态更新的时间（当前2min） */
    private static final int QUERY_ONT_PLUGIN_RATE_TIMES = 12;
    
    /** 下载失败重试的次数 */
    private static final int DOWNLOAD_RETRY_TIME = 1;
    
    /** 用于唤醒CPU，保持CPU一直处于运行状态 */
    private PowerManager.WakeLock mWakeLock;
    
    /** 升级信息 */
    private UpgradeModel model;
    
    /**
     * Poll budget for the ONT plugin progress query. It starts at 30 polls (30 × 10 s = 5 min) and
     * drops to 12 polls (2 min) each time a new missionRate arrives. The one-time reset when all
     * plugins are done sets it back to 30. reset does not touch it.
     */
    private int ontPluginQueryMaxTimes = QUERY_ONT_PLUGIN_TIMES;
    
    /**
     * Progress polls scheduled since the last reset or rate change; queryPluginState stops and
     * reports a timeout once this reaches ontPluginQueryMaxTimes.
     */
    private int queryPluginTimes;
    
    /**
     * Platform-state polls made so far; checkPluginPlatform allows 30 of them (30 × 10 s = 5 min)
     * before reporting a checking timeout.
     */
    private int platformTimes;
    
    /** 轮询消息处理 */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;
    
    /**
     * Set once a flow reaches a final result, so the two polling methods stop rescheduling.
     * sendOntPluginBroadcast also clears queryFlag while it is set, and reset sets it back to
     * false.
     */
    private boolean isStop;
    
    /**
     * Plugin list returned by operatePrePluginUpdate; checkOntPluginUpdateGet sends it back as
     * pluginList on every progress query.
     */
    private JSONArray jsonArr = null;
    
    /** 第几个任务 */
    private int curNo = 0;
    
    /** 总共多少个任务 */
    private int allNum = 0;
    
    /** 下载失败的插件 */
    private List<HashMap<String, String>> failPlugin = new ArrayList<HashMap<String, String>>();
    
    /** 下载失败的插件（市场） */
    private List<AppItem> failItemList = new ArrayList<AppItem>();
    
    /** 当前市场应用中插件的位置 */
    private int marketUpdateNum = 0;
    
    /** 当前市场应用的位置 */
    private int marketPackageNum = 0;
    
    /** 进度百分比 */
    private String lastMissionRate;
    
    /** 是否有missionRate */
    private boolean hasRate = false;
    
    /** 是否已重置过一次查询超时 */
    private boolean queryFlag = false;
    
    /**
     * Only started through onStartCommand; binding returns null, so clients cannot bind to this
     * service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "UpgradeVersionService is initializing(onCreate)...");
        acquireWakeLock(); // CPU保持在唤醒状态，避免服务中断
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every exit of this method returns START_NOT_STICKY, so the service is not restarted
        // after the system kills it; a missing intent, bundle or model ends the call with no flow
        // started.
        if (null == intent) {
            Logger.debug(TAG, "UpgradeVersionService parameter is null.");
            return START_NOT_STICKY;
        }
        
        super.onStartCommand(intent, flags, startId);
        
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return START_NOT_STICKY;
        }
        
        // The whole run depends on the UpgradeModel parcelable stored under this key; its flags
        // choose the flow and its lists supply the plugins.
        model = bundle.getParcelable("UpgradeModel");
        if (null == model) {
            Logger.error(TAG, "Can not upgrade, model is empty.");
            return START_NOT_STICKY;
        }
        
        // The handler must exist before any flow starts, because queryOntVersion, queryPluginState
        // and checkPluginPlatform all post delayed messages to it.
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        // Clears cursors, counters and failure lists left by an earlier start.
        // ontPluginQueryMaxTimes, hasRate, lastMissionRate, queryFlag and jsonArr are not cleared
        // here.
        reset();
        
        // 更新ONT版本
        if (model.isOntVerUpdate()) {
            doUpdateOntVersion();
        }
        // 更新ONT插件
        else if (model.isOntPluginUpdate()) {
            getPluginPlatformState();
        }
        // 更新手机插件
        else if (model.isPhoneUpdate()) {
            // allNum bounds curNo for the download chains and is the "all" value sent in each
            // progress broadcast.
            this.allNum = model.getTotalPluginSize();
            downloadPluginList();
        }
        // 应用市场-更新ONT插件
        else if (model.isMarketPluginUpdate()) {
            this.allNum = model.getTotalPluginSize();
            downloadMarketPluginList();
        }
        
        return START_NOT_STICKY;
    }
    
    /**
     * 向UI层发送广播，主要用于更新进度条
     * 
     * @param missionState
     *            状态
     */
    private void sendOntVesionBroadcast(int missionState) {
        // Firmware broadcasts carry only a state and the ONT version type; there is no progress
        // count.
        Bundle bundle = new Bundle();
        bundle.putInt("state", missionState);
        bundle.putInt("type", OntUpdateParam.UPDATE_TYPE_ONT_VERSION);
        updateBroadcast(bundle);
    }
    
    /**
     * 向UI层发送广播，主要用于更新进度条
     * 
     * @param missionState
     *            状态
     */
    private void sendOntPluginBroadcast(int missionState, int current, int all) {
        // ONT plugin broadcasts carry a state plus counts. Callers pass (0, 0) or (0, 100) when no
        // count is known, (100, 100) for "already up to date", and (process, len) from a progress
        // query.
        Bundle bundle = new Bundle();
        bundle.putInt("state", missionState);
        bundle.putInt("current", current);
        bundle.putInt("all", all);

        // missionRate is added only after a progress response has supplied one. A non-numeric rate
        // is logged and left out, and the broadcast is still sent.
        if (hasRate && !StringUtils.isEmpty(lastMissionRate)) {
            try {
                bundle.putInt("missionRate", Integer.parseInt(lastMissionRate));
            } catch (NumberFormatException e) {
                Logger.error(TAG, "missionRate is not a number");
            }
        }
        
        // Once a flow has stopped, queryFlag is cleared so the next plugin upgrade can again
        // extend its poll timeout once.
        if (isStop) {
            queryFlag = false;
        }
        
        bundle.putInt("type", OntUpdateParam.UPDATE_TYPE_ONT_PLUGIN);
        updateBroadcast(bundle);
    }
    
    /**
     * 向UI层发送广播，主要用于更新进度条
     * 
     * @param type
     *            升级类型
     * @param current
     *            当前任务
     * @param all
     *            任务总数
     */
    private void sendPhonePluginBroadcast(int type, int current, int all) {
        Bundle bundle = new Bundle();
        // Hands over from phone plugins to market plugins. When the count reaches the number of
        // phone plugins and a market update is also requested, the market chain starts with curNo
        // carrying on from there. For example, with 3 phone plugins, the third finished download
        // passes current 3 and starts the first market item, which then reports current 4.
        if (OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN == type && current == model.getPhonePluginSize() && model.isMarketPluginUpdate()) {
            downloadMarketPluginList();
        }
        
        // Failure lists are attached only to the final broadcast, where current equals all;
        // failPlugin is copied into a new ArrayList before it goes into the bundle.
        if (current == all) {
            // 下载失败的版本提交给UI层
            if (!failPlugin.isEmpty()) {
                List<HashMap<String, String>> failList = new ArrayList<HashMap<String, String>>();
                failList.addAll(failPlugin);
                bundle.putSerializable("failPlugin", (Serializable) failList);
            }
            
            // 下载市场的版本提交给UI层
            if (!failItemList.isEmpty()) {
                List<AppItem> list = new ArrayList<AppItem>();
                list.addAll(failItemList);
                bundle.putSerializable("failItemList", (Serializable) failItemList);
            }
        }
        
        // If more steps ran than allNum expected, allNum is raised to curNo. This bundle still
        // carries the all value that was passed in.
        if (current > all) {
            Logger.debug(TAG, "curNo is bigger than allNum." + current + ":" + all);
            allNum = curNo;
        }
        
        bundle.putInt("type", type);
        bundle.putInt("current", current);
        bundle.putInt("all", all);
        updateBroadcast(bundle);
    }
    
    /**
     * 发送升级广播
     * 
     * @param bundle
     *            包含升级所需要的变量
     */
    private void updateBroadcast(Bundle bundle) {
        // The UI receiver filters on this action; the broadcast goes out through the application
        // context, so it does not depend on this service's own context.
        Intent intent = new Intent();
        intent.setAction("ont.version.plugin.upgrade.complete");
        intent.putExtras(bundle);
        getApplicationContext().sendBroadcast(intent);
    }
    
    /**
     * 升级ONT版本
     */
    private void doUpdateOntVersion() {
        // Credentials come from shared preferences. If a put fails, the error is only logged and
        // the request is sent with whatever fields were added.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
        // Asks the ONT to start a firmware upgrade. On success, progress is checked by polling
        // checkOntNewVersion every 30 s.
        HttpProxy.getInstance().get(null, TAG, "rest/upgradeOntSWVersion?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        // An empty JSON object is treated as a failed command; the flow stops and
                        // does not poll.
                        if (response.length() == 0) {
                            sendOntVesionBroadcast(OntUpdateParam.COMMAND_FAIL_ONT_VERSION);
                            isStop = true;
                            Logger.debug(TAG, "Upgrade ont failed with an empty response.");
                            return;
                        }
                        
                        String errCode = RestUtil.getErrorCode(response);
                        // Code "0" means the upgrade started. Codes "140" and "141" are reported
                        // to the UI as success. Any other code is a failure.
                        switch (errCode) {
                            case "0":
                                // 升级ONT版本成功
                                isStop = false;
                                // This broadcast is followed by another UPGRADING from
                                // queryOntVersion, and the first status check runs 30 s later.
                                sendOntVesionBroadcast(OntUpdateParam.ONT_VERSION_UPGRADING);
                                queryOntVersion();
                                break;
                            case "140":
                            case "141":
                                // ONT无法升级或已经是最新版本
                                sendOntVesionBroadcast(OntUpdateParam.ONT_VERSION_UPGRADE_SUCCESS);
                                isStop = true;
                                // isStop is cleared again so that platform polling in
                                // getPluginPlatformState is not cut short by the flag set just
                                // above.
                                if (model.isOntPluginUpdate()) {
                                    isStop = false;
                                    getPluginPlatformState();
                                }
                                break;
                            default:
                                Logger.debug(TAG, "Upgrade ont failed with an error code:" + errCode);
                                sendOntVesionBroadcast(OntUpdateParam.ONT_VERSION_UPGRADE_FAILURE);
                                isStop = true;
                                break;
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "UPGRADE_ONT_SWVERSION error", error);
                        // A transport error is shown to the UI as a timeout rather than a failure,
                        // and the flow stops.
                        sendOntVesionBroadcast(OntUpdateParam.ONT_VERSION_UPGRADE_TIMEOUT);
                        isStop = true;
                    }
                });
    }
    
    /**
     * 检查升级状态是否成功
     */
    private void checkOntNewVersion() {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
        // Polls the firmware state; each reschedule goes through queryOntVersion. No counter
        // limits these polls, so they go on until a final state, a "140"/"141" code or an empty
        // response arrives.
        HttpProxy.getInstance().get(null, TAG, "rest/queryOntSWVersion?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        // An empty response ends polling with a failure broadcast and does not
                        // reschedule.
                        if (response.length() == 0) {
                            sendOntVesionBroadcast(OntUpdateParam.ONT_VERSION_UPGRADE_FAILURE);
                            return;
                        }
                        
                        String errCode = RestUtil.getErrorCode(response);
                        switch (errCode) {
                            case "0":
                                String upgradeState = JsonUtil.getParameter(response, "UpgradeState");
                                Logger.debug(TAG, "Upgrade state is " + upgradeState);

                                // SUCCESS and FAILURE (in any letter case) are final. Any other
                                // UpgradeState, including a missing one, schedules another check
                                // in 30 s.
                                if ("SUCCESS".equalsIgnoreCase(upgradeState)) {
                                    Logger.debug(TAG, "Ont upgrade success.");
                                    sendOntVesionBroadcast(OntUpdateParam.ONT_VERSION_UPGRADE_SUCCESS);
                                    
                                    // 升级ONT插件
                                    if (model.isOntPluginUpdate()) {
                                        Logger.debug(TAG, "Begin to upgrade ont plugin.");
                                        getPluginPlatformState();
                                    }
                                } else if ("FAILURE".equalsIgnoreCase(upgradeState)) {
                                    Logger.debug(TAG, "Ont upgrade failure.");
                                    sendOntVesionBroadcast(OntUpdateParam.ONT_VERSION_UPGRADE_FAILURE);
                                } else {
                                    Logger.debug(TAG, "Checking ont upgrading...");
                                    queryOntVersion();
                                }
                                break;
                            case "140":
                            case "141":
                                sendOntVesionBroadcast(OntUpdateParam.ONT_VERSION_UPGRADE_SUCCESS);
                                Logger.debug(TAG, "ont version is newly.");
                                // 继续升级ONT插件
                                if (model.isOntPluginUpdate()) {
                                    Logger.debug(TAG, "Begin to upgrade ont plugins after ont version.");
                                    getPluginPlatformState();
                                }
                                
                                break;
                            // Unknown codes and transport errors (below) are treated as "still
                            // upgrading" and schedule another check.
                            default:
                                queryOntVersion();
                                break;
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "QUERY_ONT_SWVSERION error", error);
                        queryOntVersion();
                    }
                });
        
    }
    
    /**
     * 升级ONT插件（通知ONT首次或启动升级）
     */
    private void notifyOntUpdatePrePlugin() {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
        // Tells the ONT to prepare a plugin update. The plugin list it returns becomes the set
        // tracked by the progress polls.
        HttpProxy.getInstance().get(null, TAG, "rest/operatePrePluginUpdate?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.length() == 0) {
                            Logger.debug(TAG, "ont plugin update error");
                            sendOntPluginBroadcast(OntUpdateParam.COMMAND_FAIL_ONT_PLUGIN, 0, 0);
                            isStop = true;
                            return;
                        }
                        
                        String errCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errCode)) {
                            Logger.debug(TAG, "Begin to downlaod ont plugin");
                            // pluginList arrives as a string holding a JSON array; it is parsed
                            // into jsonArr, which later progress queries send back. An empty array
                            // means every plugin is already current.
                            String pluginList = JsonUtil.getParameter(response, "pluginList");
                            try {
                                jsonArr = new JSONArray(pluginList);
                                if (jsonArr.length() == 0) {
                                    // 当前已经是最新版本
                                    sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_UPGRADE_SUCCESS, 100, 100);
                                } else {
                                    // Progress polling starts here; the first progress query runs
                                    // 10 s later and increments queryPluginTimes.
                                    sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_UPGRADING, 0, 0);
                                    queryPluginState();
                                }
                                
                            } catch (JSONException e) {
                                // A pluginList that cannot be parsed stops the flow with a failure
                                // broadcast; jsonArr stays as it was before the call.
                                sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_UPGRADE_FAILURE, 0, 100);
                                isStop = true;
                                Logger.error(TAG, "", e);
                            }
                        } else {
                            isStop = true;
                            sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_UPGRADE_FAILURE, 0, 100);
                            Logger.debug(TAG, "plugin update code=" + ErrorCode.getErrorMsg(errCode));
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "notifyOntUpdatePrePlugin--VolleyError--", error);
                        sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_UPGRADE_TIMEOUT, 0, 0);
                        isStop = true;
                    }
                });
    }
    
    /**
     * 获取ONT插件平台状态，查询是否需要升级ONT插件
     */
    private void getPluginPlatformState() {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
        // Asks whether the ONT plugin platform needs an update. The answer decides between
        // starting the update and reporting that nothing needs updating.
        HttpProxy.getInstance().get(null, TAG, "rest/isNeedUpdate?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        // An empty response, a non-zero code and a transport error all mean
                        // "platform not ready". Each is broadcast and then retried every 10 s
                        // through checkPluginPlatform, up to 30 times.
                        if (response.length() == 0) {
                            Logger.debug(TAG, "Is need update with a response is {}");
                            sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_PLATFORM_NOT_READY, 0, 0);
                            checkPluginPlatform();
                            return;
                        }
                        
                        String errCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errCode)) {
                            String isNeedUpdate = JsonUtil.getParameter(response, "isNeedUpdate");
                            
                            // 如果需要更新
                            if ("true".equalsIgnoreCase(isNeedUpdate)) {
                                Logger.debug(TAG, "Ont Plugins need update.");
                                sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_UPGRADING, 0, 0);
                                notifyOntUpdatePrePlugin();
                            } else {
                                Logger.debug(TAG, "Ont Plugins do not need upate with a status [false].");
                                isStop = true;
                                sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_UPGRADE_SUCCESS, 100, 100);
                            }
                        } else {
                            
                            sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_PLATFORM_NOT_READY, 0, 100);
                            checkPluginPlatform();
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "checkOntPluginNeedUpdate--VolleyError--", error);
                        sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_PLATFORM_NOT_READY, 0, 0);
                        checkPluginPlatform();
                    }
                });
    }
    
    /**
     * 查询ONT插件升级进度
     */
    private void checkOntPluginUpdateGet() {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            
            // The ONT expects pluginList as a string, so the array is turned into text, and "[]"
            // is sent when jsonArr is null or empty.
            String plugins = "[]";
            if (null != jsonArr && jsonArr.length() > 0) {
                plugins = jsonArr.toString();
            }
            
            mJsonObject.put("pluginList", plugins);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(null, TAG, "rest/app/smartgateway/plugin/update_progress?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        // 需要判断是否有错误码
                        if (response.length() == 0) {
                            // An empty response is not final; it just schedules the next poll,
                            // which still uses up the poll budget.
                            Logger.debug(TAG, "checkOntPluginNeedUpdate response is {}.");
                            queryPluginState();
                            return;
                        }
                        
                        String errCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errCode)) {
                            
                            try {
                                // pluginList是字符串形式的JSON数组，需再解析一次
                                String plugiList = JsonUtil.getParameter(response, "pluginList");
                                JSONArray array = new JSONArray(plugiList);
                                int process = 0;
                                int len = array.length();
                                for (int i = 0; i < len; i++) {
                                    // Each array element is itself a JSON string, so it is read
                                    // with getString and parsed into its own JSONObject.
                                    String result = array.getString(i);
                                    JSONObject obj = new JSONObject(result);
                                    
                                    // process counts plugins whose status is SUCCESS or
                                    // INSTALL_SUCCESS, and len is the total. For example, statuses
                                    // SUCCESS, DOWNLOADING, INSTALL_SUCCESS give process 2 and len
                                    // 3. Other statuses only log a failedReason when one is
                                    // present.
                                    String status = JsonUtil.getParameter(obj, "status");
                                    if ("SUCCESS".equalsIgnoreCase(status)
                                            || "INSTALL_SUCCESS".equalsIgnoreCase(status)) {
                                        
                                        // 统计已成功的插件数
                                        process += 1;
                                    } else {
                                        String failedReason = JsonUtil.getParameter(obj, "failedReason");
                                        if (!StringUtils.isEmpty(failedReason)) {
                                            Logger.debug(TAG, JsonUtil.getParameter(obj, "symbolicName")
                                                    + " failed reason:" + failedReason);
                                        }
                                    }
                                }
                                
                                String missionResult = JsonUtil.getParameter(response, "missionResult");
                                
                                String missionRate = JsonUtil.getParameter(response, "missionRate");
                                // A changed rate restarts the poll budget at 12. For example, if
                                // the rate moves from "20" to "40", queryPluginTimes becomes 0 and
                                // the max becomes 12, so 2 more minutes without a change lead to a
                                // timeout. An unchanged rate leaves the counter running.
                                if (!StringUtils.isEmpty(missionRate)) {
                                    hasRate = true;
                                    if (!missionRate.equals(lastMissionRate)) {
                                        lastMissionRate = missionRate;
                                        queryPluginTimes = 0;
                                        ontPluginQueryMaxTimes = QUERY_ONT_PLUGIN_RATE_TIMES;
                                    }
                                }
                                
                                Logger.debug(TAG, "missionResult(" + queryPluginTimes + ")=" + missionResult
                                        + "|missionRate=" + lastMissionRate);
                                
                                // SUCCESS and FAILED end the flow with their counts. Any other
                                // missionResult keeps polling and broadcasts UPGRADING with the
                                // current counts.
                                switch (missionResult) {
                                    case "SUCCESS":
                                        sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_UPGRADE_SUCCESS, process, len);
                                        isStop = true;
                                        break;
                                    case "FAILED":
                                        sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_UPGRADE_FAILURE, process, len);
                                        isStop = true;
                                        break;
                                    default:
                                        // 所有插件已完成但任务未结束时，重置一次查询超时
                                        if (!queryFlag && process == len) {
                                            Logger.debug(TAG, "Reset update_progress timeout [5min]");
                                            queryPluginTimes = 0;
                                            ontPluginQueryMaxTimes = QUERY_ONT_PLUGIN_TIMES;
                                            
                                            // 已经重置过一次，下次不再重置
                                            queryFlag = true;
                                        }
                                        
                                        sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_UPGRADING, process, len);
                                        queryPluginState();
                                        break;
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                                // A parse failure in the progress data is not final; polling goes
                                // on with the same budget.
                                queryPluginState();
                            }
                            
                        } else {
                            Logger.debug(TAG, "checkOntPluginNeedUpdate response is a code:" + errCode);
                            queryPluginState();
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "check Ont Plugin Update state --VolleyError--", error);
                        queryPluginState();
                    }
                });
        
    }
    
    /**
     * 轮询查询ONT版本
     */
    private void queryOntVersion() {
        // Each poll first sends UPGRADING to the UI, then posts message type 1, which callBack
        // turns into checkOntNewVersion after 30 000 ms.
        sendOntVesionBroadcast(OntUpdateParam.ONT_VERSION_UPGRADING);
        handler.sendEmptyMessageDelayed(QUERY_TYPE_ONT_VERSION, ONT_UPDATE_QUERY_PERIOD * 1000);
    }
    
    /**
     * 轮询查询ONT插件更新状态
     */
    private void queryPluginState() {
        // 未超过最大时间
        if (!isStop && ontPluginQueryMaxTimes > queryPluginTimes) {
            queryPluginTimes++;
            handler.sendEmptyMessageDelayed(QUERY_TYPE_ONT_PLUGIN, CHECK_ONT_PLUGIN_PERIOD * 1000);
        } else {
            // 如果是由于超时停止，提示超时
            if (queryPluginTimes >= ontPluginQueryMaxTimes) {
                sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_UPGRADE_TIMEOUT, 0, 0);
                Logger.debug(TAG, "Query ont plugins update timeout");
            }
            
            reset();
        }
    }
    
    /**
     * 轮询查询插件平台是否可以进行更新
     */
    private void checkPluginPlatform() {
        // 未超过最大时间
        if (!isStop && 30 > platformTimes) {
            Logger.debug(TAG, "Query plugin platform times:" + platformTimes);
            platformTimes++;
            handler.sendEmptyMessageDelayed(QUERY_TYPE_PLUGIN_PLATFORM, CHECK_ONT_PLUGIN_PERIOD * 1000);
        } else {
            // 如果是由于超时停止，提示超时
            if (30 <= platformTimes) {
                sendOntPluginBroadcast(OntUpdateParam.ONT_PLUGIN_CHECKING_TIMEOUT, 0, 0);
                Logger.debug(TAG, "Query plugin platform time out");
            }
            Logger.debug(TAG, "Stop to query plugin platform");
            reset();
        }
    }
    
    /** 重置成员变量 */
    private void reset() {
        // Clears both failure lists and all cursors and counters, and sets isStop back to false.
        // Called at each start command and whenever a polling loop ends.
        failPlugin.clear();
        failItemList.clear();
        marketPackageNum = 0;
        marketUpdateNum = 0;
        curNo = 0;
        isStop = false;
        platformTimes = 0;
        queryPluginTimes = 0;
    }
    
    /**
     * 从服务器上下载插件
     * 
     * @param map
     *            插件信息（下载链接、名称、版本）
     */
    private void download(Map<String, String> map) {
        
        // map is one entry of model.getPhonePluginList, chosen by curNo in downloadPluginList.
        final String url = map.get(PARAM_URL);
        
        final String symbolicName = map.get(PARAM_NAME);
        
        final String version = map.get(VERSION);
        
        // A plugin with no URL is counted as a failed step so curNo still advances; the chain
        // moves on to the next plugin and does not stop.
        if (StringUtils.isEmpty(url)) {
            // url为空时跳过该插件
            Logger.error(TAG, "Url is null or empty, download phone plug-ins failure.");
            addFailPlugin(symbolicName);
            curNo++;
            sendPhonePluginBroadcast(OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN, curNo, allNum);
            downloadPluginList();
            return;
        }
        
        PluginManager pm = PluginManager.getInstance();
        // The archive is downloaded to a per-plugin temporary path and unpacked into
        // pluginDir/symbolicName/.
        String tmpFile = pm.getDownloadDir(symbolicName);
        final String destDir = PluginManager.getPluginDir() + File.separator + symbolicName + File.separator;
        
        // The download is started from a ThreadUtils worker, so this method returns at once. The
        // callback below is the only place where curNo advances for a successful or failed
        // download.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                FileDownloadManager downloader = new FileDownloadManager();
                downloader.setMaxRetryTimes(DOWNLOAD_RETRY_TIME);
                
                downloader.downloadFile(url, tmpFile, new DownloadCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            // 如果下载的文件不存在，则不进行下一步操作
                            File file = new File(tmpFile);
                            if (file.exists()) {
                                // 先删除目录再更新
                                Logger.debug(TAG, "Delete old file " + symbolicName + " " + FileUtil.deleteFile(destDir));
                                
                                // the last one is unzipped before the end of the downloads is reported
                                if (curNo + 1 == allNum) {
                                    ZipUtil.unzip(tmpFile, destDir, false);
                                    PluginUtils.replacePublicjs(destDir);
                                } else {
                                    ThreadUtils.execute(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            ZipUtil.unzip(tmpFile, destDir, false);
                                            PluginUtils.replacePublicjs(destDir);
                                        }
                                    });
                                }
                                
                                // The new version is saved under a key scoped by familyID, and
                                // only after a successful download; for non-final items this
                                // happens while the unpack may still be running.
                                BaseSharedPreferences.setStringByName(
                                        BaseSharedPreferences.getString("familyID"), symbolicName, version);
                            } else {
                                // A reported success with no file on disk removes the temporary
                                // path and moves on without adding the plugin to failPlugin.
                                Logger.debug(TAG, "File is empty, delete temp file: " + FileUtil.deleteFile(tmpFile));
                            }
                        } else {
                            Logger.debug(TAG, "Download failure, delete temp file:" + FileUtil.deleteFile(tmpFile));
                            addFailPlugin(symbolicName);
                        }
                        
                        // Every outcome advances curNo, reports progress and asks
                        // downloadPluginList for the next item. The chain ends when curNo runs
                        // past the list.
                        curNo++;
                        sendPhonePluginBroadcast(OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN, curNo, allNum);
                        downloadPluginList();
                    }
                });
            }
        });
        
    }
    
    /**
     * 记录下载失败的手机插件
     * 
     * @param symbolicName
     *            插件名
     */
    private void addFailPlugin(String symbolicName) {
        // Keeps failPlugin free of duplicates by name, so a plugin appears in the final failure
        // report at most once.
        boolean exsit = false;
        for (Map<String, String> map : failPlugin) {
            if (symbolicName.equals(map.get(PARAM_NAME))) {
                exsit = true;
                break;
            }
        }
        
        if (!exsit) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(PARAM_NAME, symbolicName);
            failPlugin.add(map);
        }
    }
    
    /**
     * 依次下载手机插件列表
     */
    private void downloadPluginList() {
        // 当前任务未超过任务总数时继续下载
        if (curNo <= allNum) {
            List<HashMap<String, String>> list = model.getPhonePluginList();
            if (list == null || curNo >= list.size()) {
                Logger.debug(TAG + "--1028", "NO plugin list need download");
                return;
            }
            Map<String, String> map = list.get(curNo);
            download(map);
        }
    }
    
    /**
     * 依次下载应用市场插件列表
     */
    private void downloadMarketPluginList() {
        // Walks the market list with a two-level cursor: marketPackageNum picks the app and
        // marketUpdateNum picks the plugin within it. sendProcessMessage moves the inner cursor
        // forward after each plugin.
        if (curNo <= allNum) {
            List<AppItem> list = model.getMarketPluginList();
            if (null == list) {
                Logger.debug(TAG, "Download market plugin fail(1).");
                return;
            }
            if (marketPackageNum >= list.size()) {
                Logger.debug(TAG, "Download market plugin complete(2).");
                return;
            }
            AppItem appItem = list.get(marketPackageNum);
            if (null == appItem) {
                Logger.error(TAG, "market package is null.");
                return;
            }
            List<PluginListItem> listItem = appItem.getPluginList();
            if (null != listItem) {
                // Moves to the next app once every plugin of the current one has been handled. For
                // example, after two sendProcessMessage calls for an app with 2 plugins,
                // marketUpdateNum is 2, so the cursor becomes package +1 and plugin 0.
                if (marketUpdateNum == listItem.size()) {
                    marketPackageNum++;
                    marketUpdateNum = 0;
                }
            }
            // list长度与allNum不一致，所以预先判断
            if (marketPackageNum >= list.size()) {
                Logger.error(TAG, "Already last market package.");
                return;
            }
            
            AppItem appItem1 = list.get(marketPackageNum);
            if (appItem1 == null || null == appItem1.getPluginList()
                    || marketUpdateNum >= appItem1.getPluginList().size()) {
                Logger.error(TAG, "No update:" + marketPackageNum);
                return;
            }
            // The action is chosen from the app status. Status 2 downloads only the phone plugin.
            // Status 1 or -1 sends native types "0" and "1" to the ONT and downloads other types
            // as phone plugins. Any other status logs and starts no further step.
            PluginListItem entity = appItem1.getPluginList().get(marketUpdateNum);
            // 应用状态为2时只下载手机插件
            if (2 == appItem1.getAppStatus()) {
                downloadNativePlugin(entity);
            } else if (1 == appItem1.getAppStatus() || -1 == appItem1.getAppStatus()) {
                // 插件类型为0或1时交由ONT安装，否则下载手机插件
                if ("0".equals(entity.getNativeType()) || "1".equals(entity.getNativeType())) {
                    downOntMarketPlugin(appItem1.getAppID(), entity);
                } else {
                    downloadNativePlugin(entity);
                }
            } else {
                Logger.error(TAG, "No need update:" + marketUpdateNum);
            }
        }
    }
    
    @Override
    public void callBack(Message msg) {
        // Delayed poll messages come back here on the handler's thread. Each type re-runs the
        // matching query, and that query's callback decides whether to post again.
        switch (msg.what) {
            // 轮询查询ONT版本升级状态
            case QUERY_TYPE_ONT_VERSION:
                checkOntNewVersion();
                break;
            
            // 轮询查询ONT插件升级状态
            case QUERY_TYPE_ONT_PLUGIN:
                checkOntPluginUpdateGet();
                break;
            
            // 轮询查询ONT插件平台状态
            case QUERY_TYPE_PLUGIN_PLATFORM:
                getPluginPlatformState();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onDestroy() {
        // The wake lock taken in onCreate is released here, so the CPU may sleep once the service
        // ends.
        super.onDestroy();
        releaseWakeLock(); // 释放资源
    }
    
    /**
     * 唤醒CPU，避免服务被中断
     */
    private void acquireWakeLock() {
        // The lock is created once and reused. ON_AFTER_RELEASE makes the release count as user
        // activity, which keeps the screen from turning off right away.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    UpgradeVersionService.class.getName());
        }
        mWakeLock.acquire();
    }
    
    /**
     * 释放资源
     */
    private void releaseWakeLock() {
        if (null != mWakeLock) {
            // The field is cleared after release, so a second call does nothing and never releases
            // the lock twice.
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    
    /**
     * 下载手机插件并解压到插件目录 <br>
     * 下载失败时将插件加入重试列表。
     * 
     * @param item
     *            插件信息
     */
    private void downloadNativePlugin(final PluginListItem item) {
        // Runs on a ThreadUtils worker. Every path ends in exactly one sendProcessMessage call,
        // which moves the market cursors forward and continues the chain.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String url = item.getDownloadURL();
                
                // With no URL, the step is counted with a null name, so nothing is added to the
                // retry list for this plugin.
                if (StringUtils.isEmpty(url)) {
                    // url为空时跳过该插件
                    Logger.error(TAG, item.getSymbolicName() + " download url is null");
                    sendProcessMessage(null, false);
                    return;
                }
                
                final String symbolicName = item.getSymbolicName();
                
                String tmpFile = PluginManager.getInstance().getDownloadDir(symbolicName);
                
                FileDownloadManager downloader = new FileDownloadManager();
                downloader.setMaxRetryTimes(DOWNLOAD_RETRY_TIME);
                
                downloader.downloadFile(url, tmpFile, new DownloadCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            // the last one is unzipped before the end of the downloads is reported
                            if (curNo + 1 == allNum) {
                                refreshLocalPlugin(tmpFile, symbolicName, item.getNewVersion());
                            } else {
                                ThreadUtils.execute(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        refreshLocalPlugin(tmpFile, symbolicName, item.getNewVersion());
                                    }
                                });
                            }
                            
                            // Progress is reported right after the download, even when unpacking
                            // is still running on another worker.
                            sendProcessMessage(null, false);
                        } else {
                            // A failed phone download is recorded with isOnlyPhonePlugin true, so
                            // a native type "1" entry is retried as phone-only (type "2").
                            sendProcessMessage(symbolicName, true);
                        }
                    }
                });
            }
        });
    }
    
    /**
     * 解压插件并保存新版本号，在系统下一次查询时使用
     * 
     * @param tmpFile
     *            临时文件
     * @param symbolicName
     *            名称
     * @param newVersion
     *            新版本号
     */
    private void refreshLocalPlugin(String tmpFile, String symbolicName, String newVersion) {
        // The whole plugin directory is deleted before unpacking, so no files remain from the
        // earlier version. The new version is then stored per familyID and used in the next check
        // for updates.
        String commonDir = PluginManager.getPluginDir() + File.separator + symbolicName;
        String destDir = commonDir + File.separator;
        // 清除旧的插件，并更新新版本
        File commonFile = new File(commonDir);
        if (commonFile.exists()) {
            FileUtil.deleteFile(commonFile);
        }
        ZipUtil.unzip(tmpFile, destDir, false);
        PluginUtils.replacePublicjs(destDir);
        
        BaseSharedPreferences.setStringByName(BaseSharedPreferences.getString("familyID"), symbolicName,
                newVersion);
    }
    
    /**
     * 添加到重试列表中
     * 
     * @param symbolicName
     *            名称
     * @param isOnlyPhonePlugin
     *            是否只有手机插件
     */
    private void addMarketRetryList(String symbolicName, boolean isOnlyPhonePlugin) {
        // Scans every market app for a plugin with this name that is not yet in failItemList, and
        // records a copy as a one-plugin AppItem. The break only leaves the inner loop, but
        // isExistPlugin then keeps later apps from adding the same name again.
        for (AppItem appItem : model.getMarketPluginList()) {
            for (PluginListItem item : appItem.getPluginList()) {
                if (symbolicName.equals(item.getSymbolicName()) && !isExistPlugin(symbolicName)) {
                    PluginListItem listItem = new PluginListItem();
                    AppItem failItem = new AppItem();
                    
                    listItem.setSymbolicName(item.getSymbolicName());
                    // For example, if a type "1" plugin installed on the ONT but its phone
                    // download failed, the retry entry becomes type "2" with app status 2, so a
                    // retry only downloads the phone part.
                    if (isOnlyPhonePlugin && "1".equals(item.getNativeType())) {
                        listItem.setNativeType("2");
                        
                        // 如果下载手机失败，ONT肯定进行了升级，如果需要补充更新的话，只需要点亮成功的图标。
                        failItem.setAppStatus(2);
                    } else {
                        listItem.setNativeType(item.getNativeType());
                        failItem.setAppStatus(appItem.getAppStatus());
                    }
                    
                    listItem.setNewVersion(item.getNewVersion());
                    listItem.setDownloadURL(item.getDownloadURL());
                    
                    List<PluginListItem> failList = new ArrayList<PluginListItem>();
                    failList.add(listItem);
                    
                    failItem.setAppID(appItem.getAppID());
                    failItem.setPluginList(failList);
                    
                    failItemList.add(failItem);
                    
                    break;
                }
            }
        }
    }
    
    /**
     * 发送至ONT下载并安装市场插件
     */
    private void downOntMarketPlugin(String appId, final PluginListItem item) {
        // Asks the ONT to install the app identified by appId. The request uses familyID and
        // PPPoEAccount instead of the MAC used by the ONT calls above.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("PPPoEAccount", BaseSharedPreferences.getString("PPPoEAccount"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("appID", appId);
            mJsonObject.put("operType", "install");
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(null, TAG, "rest/AppOperation?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        // An empty response, a non-zero code and a transport error all record the
                        // plugin for retry with its original type and status, then move on to the
                        // next item.
                        if (response.length() == 0) {
                            sendProcessMessage(item.getSymbolicName(), false);
                            return;
                        }
                        
                        String errCode = RestUtil.getErrorCode(response);
                        
                        if ("0".equals(errCode)) {
                            // 再下载手机插件
                            if ("1".equals(item.getNativeType())) {
                                downloadNativePlugin(item);
                            } else {
                                sendProcessMessage(null, false);
                            }
                        } else {
                            sendProcessMessage(item.getSymbolicName(), false);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "Download " + item.getSymbolicName() + " timeout.");
                        // 通知进度条抛错
                        sendProcessMessage(item.getSymbolicName(), false);
                    }
                });
    }
    
    /**
     * 发送进度条
     * 
     * @param symbolicName
     *            插件名称
     * @param isOnlyPhonePlugin
     *            是否只有手机插件下载失败
     */
    private void sendProcessMessage(String symbolicName, boolean isOnlyPhonePlugin) {
        // Every market plugin passes through here exactly once. Both cursors advance together, a
        // named failure is added to the retry list, progress is sent as UPDATE_TYPE_ORDER_PLUGIN,
        // and the next item starts.
        marketUpdateNum++;
        curNo++;
        if (!StringUtils.isEmpty(symbolicName)) {
            addMarketRetryList(symbolicName, isOnlyPhonePlugin);
        }
        sendPhonePluginBroadcast(OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN, curNo, allNum);
        downloadMarketPluginList();
    }
    
    /**
     * 判断该插件是否存在于失败列表中
     * 
     * @param name
     *            名称
     * @return 是否已经存在
     */
    private boolean isExistPlugin(String name) {
        // Linear scan over every plugin of every recorded failure; returns true on the first name
        // match.
        for (AppItem item : failItemList) {
            for (PluginListItem list : item.getPluginList()) {
                if (name.equals(list.getSymbolicName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
