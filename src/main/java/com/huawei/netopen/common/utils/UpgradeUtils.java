/*
 * Runs the app's update checks and the dialogs that follow them. queryAppUpdate compares the
 * server's app version code with the installed one and posts one APP_* message to the supplied
 * handler. queryUpgrade starts up to four REST queries (ONT software version, ONT plug-in, phone
 * plug-ins, market plug-ins) without waiting between them. Each callback records an ActionStatus
 * field and calls dealQueryResult, which builds an UpgradeModel and posts it only once none of the
 * four statuses is NULL. The dialog methods then take the user from the upgrade summary to a
 * data-size warning, the upgrade screen, a family switch or logout. The retry and send-message
 * setters change how queryUpgrade behaves, so they should be called before it.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.adapter.FamilyListSimpleAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppItem;
import com.huawei.netopen.common.entity.PluginListItem;
import com.huawei.netopen.common.entity.UpgradeModel;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.service.ServiceManager;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.main.CheckUpgradeActivity;
import com.huawei.netopen.main.StartupProgressActivity;
import com.huawei.netopen.morefind.systemsetting.UpdateService;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ 应用自升级
 */
public class UpgradeUtils {
    /**
     * Log tag for every Logger call here; it is also passed as the second argument of each
     * HttpProxy.get call.
     */
    private static final String TAG = UpgradeUtils.class.getName();

    /**
     * Message what-codes posted to the handler: queryAppUpdate sends APP_IS_NEWLY, APP_NEED_UPDATE
     * or APP_CHECK_TIMEOUT, and dealQueryResult sends CHECK_UPGRADE_TYPE, CHECK_UPGRADE_OFFLINE or
     * CHECK_UPGRADE_NO_READY.
     */
    public static final int APP_CHECK_FAILED = -1;

    public static final int APP_IS_NEWLY = 1;

    public static final int APP_NEED_UPDATE = 2;

    public static final int APP_CHECK_RETRY = 3;

    public static final int CHECK_UPGRADE_TYPE = 4;

    public static final int CHECK_UPGRADE_OFFLINE = 5;

    public static final int CHECK_UPGRADE_NO_READY = 6;

    public static final int CHECK_UPGRADE_FAILED = 7;

    public static final int APP_CHECK_TIMEOUT = 8;

    public static final int APP_RETRY_MAX_TIMES = 3;

    public static final String INIT_ONT = "initialization";

    /**
     * Bundle key under which intoUpgradeActivity hands the UpgradeModel to
     * StartupProgressActivity.
     */
    public static final String UPGRADE_MODEL = "UpgradeModel";

    /**
     * Field of the isNeedUpdate response that is read into isForceOntPlugin.
     */
    private static final String OPTIONAL = "optional";

    /**
     * Response field holding a plug-in's download size; it is parsed as an integer and later shown
     * by showPluginSize with the KB label up to 1024.
     */
    private static final String PHONE_PLUGIN_SIZE = "phonePluginSize";

    /**
     * Result of the ONT software version query. NULL means the answer has not arrived, and
     * dealQueryResult waits while any of the four status fields is NULL.
     */
    private ActionStatus checkOntAS = ActionStatus.NULL;

    /**
     * Result of the ONT plug-in query; it stays NULL across retries, so the combined result is not
     * built early.
     */
    private ActionStatus checkPluginAS = ActionStatus.NULL;

    /**
     * Result of the phone plug-in list query, set by checkPlugins on success.
     */
    private ActionStatus checkPhoneAS = ActionStatus.NULL;

    /**
     * Result of the market app query; queryUpgrade presets it to NEWLY when market plug-ins are
     * switched off, so dealQueryResult does not wait for a query that is never sent.
     */
    private ActionStatus checkMarketAS = ActionStatus.NULL;

    /**
     * Receiver of all result messages; when null, results are only logged.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    /**
     * Sum of the phonePluginSize values of market plug-ins with nativeType 1 or 2 that need
     * downloading; queryUpgrade resets it and dealQueryResult adds the phone total to it.
     */
    private int pluginSize = 0;

    /**
     * Market apps with at least one plug-in to download, rebuilt on each successful market query
     * and handed to the model.
     */
    private List<AppItem> appItemList = new ArrayList<>();

    /**
     * Phone plug-ins to download, ordered core, then drive, then the rest; cleared on each
     * successful phone plug-in query.
     */
    private List<HashMap<String, String>> downloadPlugins = new ArrayList<>();

    /**
     * Download size per symbolicName for entries in downloadPlugins, used to total the phone
     * download size.
     */
    private Map<String, Integer> phonePluginSizes = new HashMap<>();

    /**
     * True when any core plug-in needs downloading; it becomes the model's phone force-upgrade
     * flag.
     */
    private boolean isForceUpdate = false;

    /**
     * True when the ONT plug-in response had optional equal to YES; queryUpgrade does not reset
     * it, so it keeps the last value seen.
     */
    private boolean isForceOntPlugin;

    /**
     * Description text from the ONT version response, copied into the model only when the ONT
     * needs an update.
     */
    private String upgradeDesc;

    /**
     * 升级模式重试标志位
     */
    private boolean isRetry = false;

    /**
     * 升级模式重试次数
     */
    private int retryTime = 0;

    /**
     * 升级模式当前重试次数
     */
    private int currentTime = 0;

    /**
     * 是否发送升级刷新消息
     */
    private boolean isSendMsg = false;

    /**
     * 升级模式 ont升级中，重试查询插件是否ready
     */
    @SuppressLint("HandlerLeak")
    private Handler msgHandler = new Handler() {
        // Every message, whatever its content, reruns the ONT plug-in query; queryOntPlugin posts
        // here with a 10 second delay while the plug-in is not ready. The no-argument Handler
        // constructor binds to the looper of the creating thread, so this object must be built on
        // a thread that has one.
        @Override
        public void handleMessage(Message msg) {
            queryOntPlugin();
        }
    };

    /**
     * Creates an instance without a handler; sendHandlerMessage then only logs results.
     */
    public UpgradeUtils() {
    }

    /**
     * 应用升级
     *
     * @param handler
     */
    public UpgradeUtils(BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
        // Keeps the handler that receives the APP_* and CHECK_UPGRADE_* messages.
        super();
        this.handler = handler;
    }

    /**
     * 应用版本查询接口
     */
    public void queryAppUpdate() {
        // Asks the server for the latest app version and posts one message: APP_NEED_UPDATE with
        // the response JSON as text when the server code is higher, APP_CHECK_TIMEOUT on a network
        // error, and APP_IS_NEWLY in every other case, including an empty body, a non-zero code or
        // an unreadable number.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("phoneType", "android");
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // A JsonObjectRequest with a null body is sent as a GET; the query parameters travel in
        // the URL built by RestUtil.getUrl.
        JsonObjectRequest req = new JsonObjectRequest(RestUtil.getUrl("rest/queryAppversion?", jsonObj),
                null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (0 == response.length()) {
                                Logger.debug(TAG, "Check app version response is {}");
                                sendHandlerMessage(APP_IS_NEWLY, "");
                            } else {
                                String errCode = RestUtil.getErrorCode(response);
                                if ("0".equals(errCode)) {
                                    // Example: server verCode 25 against installed 24 gives
                                    // APP_NEED_UPDATE, while 24 against 24 gives APP_IS_NEWLY. A
                                    // missing or non-numeric verCode throws NumberFormatException,
                                    // which is handled below as up to date.
                                    int newVerCode = Integer
                                            .parseInt(JsonUtil.getParameter(response, "verCode"));
                                    int oldVerCode = Util.getAppVersionCode();
                                    if (newVerCode > oldVerCode) {
                                        sendHandlerMessage(APP_NEED_UPDATE, response.toString());
                                    } else {
                                        sendHandlerMessage(APP_IS_NEWLY, "");
                                    }
                                } else if ("-1".equals(errCode)) {
                                    Logger.debug(TAG, "app do not need update.");
                                    sendHandlerMessage(APP_IS_NEWLY, "");
                                } else {
                                    Logger.debug(TAG, "Get app version code:" + errCode);
                                    sendHandlerMessage(APP_IS_NEWLY, "");
                                }
                            }
                        } catch (NumberFormatException e) {
                            Logger.error(TAG, "app version check", e);
                            sendHandlerMessage(APP_IS_NEWLY, "");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure gets its own code so the receiver can tell it apart
                        // from the up-to-date case.
                        Logger.error(TAG, "Query app version has time out.", error);
                        sendHandlerMessage(UpgradeUtils.APP_CHECK_TIMEOUT, "");
                    }
                });
        HttpClient.getInstance().getRequestQueue().add(req);
    }

    /**
     * Posts a message whose what is the given code and whose obj is the given text; a null text
     * leaves obj unset.
     */
    private void sendHandlerMessage(int type, String response) {
        if (null == handler) {
            Logger.debug(TAG, "App uprade handler is null");
        } else {
            Message msg = handler.obtainMessage(type);
            if (null != response) {
                msg.obj = response;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts a combined-check result with the built UpgradeModel as obj.
     */
    private void sendHandlerMessage(int type, UpgradeModel model) {
        if (null == handler) {
            Logger.debug(TAG, "Plugin handler is null");
        } else {
            Message msg = handler.obtainMessage();
            msg.what = type;
            msg.obj = model;
            handler.sendMessage(msg);
        }
    }

    /**
     * 展示获取到的应用版本信息
     *
     * @param activity
     * @param newName
     * @param content
     */
    public static void showAPPUpgrade(final Activity activity, String newName, String content) {
        // Shows a dialog listing the current and the new version and the change notes. Update
        // starts UpdateService with the download URL and goes to the main screen; the other button
        // only goes to the main screen. Either button finishes the activity, and a finishing
        // activity skips the dialog entirely.
        if (null != activity && !activity.isFinishing()) {
            String currentVersionLabel = activity.getString(R.string.nowedition);
            String appVersionName = Util.getAppVersionName();
            String newVersionLabel = activity.getString(R.string.findedition);
            String contentLabel = activity.getString(R.string.modiedition);
            String updateQuestion = activity.getString(R.string.modiornot);
            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(activity, false);
            builder.setMessage(currentVersionLabel + "：" + appVersionName + "\n" + newVersionLabel + "：" + newName + "\n"
                    + contentLabel + "：" + content + "\n" + updateQuestion);
            builder.setTitle(activity.getString(R.string.appupdate));
            builder.setPositiveButton(activity.getString(R.string.update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The download URL carries the platform as a query parameter under the key
                    // plamtform.
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("plamtform", "android");
                    } catch (JSONException e) {
                        Logger.error(TAG, "Manual update app version failed, because a JSONException.", e);
                    }
                    ToastUtil.show(activity, R.string.downloading);
                    // The download runs in a service, so it keeps going after this activity is
                    // finished a few lines below.
                    Intent updateIntent = new Intent(activity, UpdateService.class);
                    updateIntent.putExtra("url", RestUtil.getUrl("AppVersionDownload?", jsonObj));
                    activity.startService(updateIntent);
                    Util.gotoMainActivity(activity);
                    activity.finish();
                }
            });
            builder.setNegativeButton(activity.getString(R.string.notupdate), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Util.gotoMainActivity(activity);
                    activity.finish();
                }
            });
            Dialog dialog = builder.create();
            // Both flags keep the dialog open until a button is pressed, so the user must pick one
            // of the two paths.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            Logger.error(TAG, "This actividy has allready finished.");
            Util.gotoMainActivity(activity);
        }
    }

    /**
     * 版本检查总入口
     */
    public void queryUpgrade() {
        // Resets the per-run state, then fires the market, ONT version, ONT plug-in and phone
        // plug-in queries; whichever callback fills the last NULL status triggers the combined
        // message. pluginSize must start at zero here because market results only add to it.
        currentTime = 0;
        pluginSize = 0;
        isForceUpdate = false;
        checkOntAS = ActionStatus.NULL;
        checkPluginAS = ActionStatus.NULL;
        checkPhoneAS = ActionStatus.NULL;
        // Refreshed before the queries because checkPlugins and queryMarketPlugins both compare
        // server entries against PluginManager.getPluginList().
        PluginManager.getInstance().refreshPluginList();

        // Market plug-ins are skipped only when the per-family IsInstallMarketPlugins value is the
        // text false in any case; any other value, including an empty one, still runs the query.
        if (!"false".equalsIgnoreCase(BaseSharedPreferences
                .getStringByName(BaseSharedPreferences.getString("familyID"), "IsInstallMarketPlugins"))) {
            checkMarketAS = ActionStatus.NULL;
            Logger.debug(TAG, "Market plug-ins need to query upgrade.");
            queryMarketPlugins();
        } else {
            checkMarketAS = ActionStatus.NEWLY;
        }
        queryOntVersion();
        queryOntPlugin();
        queryPhonePluginList();
    }

    /**
     * 查询ont升级接口
     */
    public void queryOntVersion() {
        // Queries the ONT software version and maps the result to checkOntAS: code 0 is decided by
        // dealOntUpgradeData, 30000118 and 020 mean OFFLINE, 140 and 141 mean NEWLY, any other
        // code or an empty body means FAILURE, and a transport error means TIMEOUT. Every path
        // ends in dealQueryResult.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/queryOntSWVersion?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                		@Override
                    public void onResponse(JSONObject response) {
                        if (0 == response.length()) {
                            Logger.debug(TAG, "QueryOntSWVersion resp is {}.");
                            checkOntAS = ActionStatus.FAILURE;
                            dealQueryResult();
                        } else {
                            String errCode = RestUtil.getErrorCode(response);
                            switch (errCode) {
                                case "0":
                                    // Sets checkOntAS before the shared dealQueryResult call that
                                    // follows the switch.
                                    dealOntUpgradeData(response);
                                    break;
                                case "30000118":
                                case "020":
                                    Logger.debug(TAG, "ont is offline:" + errCode);
                                    checkOntAS = ActionStatus.OFFLINE;
                                    break;
                                case "141":
                                case "140":
                                    Logger.debug(TAG, "Query ont version code:" + errCode);
                                    checkOntAS = ActionStatus.NEWLY;
                                    break;
                                default:
                                    Logger.debug(TAG, "Query ont version code:" + errCode);
                                    checkOntAS = ActionStatus.FAILURE;
                                    break;
                            }
                            dealQueryResult();
                        }
                    }

                		@Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "Query ont version", error);
                        checkOntAS = ActionStatus.TIMEOUT;
                        dealQueryResult();
                    }
                });
    }

    /**
     * Decides whether the ONT software needs updating. It does only when TargetVersion differs
     * from CurrentVersion, ignoring case, and UpgradeState is empty, SUCCESS or FAILURE; any other
     * state, or equal versions, counts as up to date. Example: target V2, current V1, empty state
     * gives NEEDUPDATE; target V2, current V2 gives NEWLY whatever the state.
     */
    private void dealOntUpgradeData(JSONObject response) {
        String targetVersion = JsonUtil.getParameter(response, "TargetVersion");
        String upgradeState = JsonUtil.getParameter(response, "UpgradeState");
        upgradeDesc = JsonUtil.getParameter(response, "UpgradeDesc");
        String currentVersion = JsonUtil.getParameter(response, "CurrentVersion");
        if (StringUtils.isEmpty(upgradeState) && !targetVersion.equalsIgnoreCase(currentVersion)) {
            Logger.debug(TAG, "Ont version need update(empty).");
            checkOntAS = ActionStatus.NEEDUPDATE;
        } else if (!targetVersion.equalsIgnoreCase(currentVersion)
                && ("SUCCESS".equalsIgnoreCase(upgradeState)
                || "FAILURE".equalsIgnoreCase(upgradeState))) {
            Logger.debug(TAG, "Ont version need update(result).");
            checkOntAS = ActionStatus.NEEDUPDATE;
        } else {
            Logger.debug(TAG, "Ont version is newly(result).");
            checkOntAS = ActionStatus.NEWLY;
        }
    }

    /**
     * ont插件检查
     */
    public void queryOntPlugin() {
        // Asks whether the ONT plug-in needs updating. Codes 999, 7 and 167 and an empty body mean
        // NOREADY, 30000118 and 020 mean OFFLINE, other non-zero codes mean FAILURE and a
        // transport error means TIMEOUT. The status is held in a local first, so a NOREADY that is
        // going to be retried never reaches checkPluginAS.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/isNeedUpdate?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                		@Override
                    public void onResponse(JSONObject response) {
                        ActionStatus tempState = ActionStatus.NULL;
                        if (0 == response.length()) {
                            Logger.debug(TAG, "Rest isNeedUpdate receive a {}.");
                            tempState = ActionStatus.NOREADY;
                        } else {
                            String errCode = RestUtil.getErrorCode(response);
                            switch (errCode) {
                                case "0":
                                    String isNeedUpdate = JsonUtil.getParameter(response, "isNeedUpdate");
                                    if ("true".equalsIgnoreCase(isNeedUpdate)) {
                                        tempState = ActionStatus.NEEDUPDATE;
                                        // YES must match exactly, including case; any other value
                                        // leaves the flag false.
                                        isForceOntPlugin = "YES"
                                                .equals(JsonUtil.getParameter(response, OPTIONAL)) ? true : false;
                                        Logger.debug(TAG, "Ont plugin optional:" + isForceOntPlugin);
                                    } else {
                                        Logger.debug(TAG, "Ont plug-ins is newly.");
                                        tempState = ActionStatus.NEWLY;
                                    }
                                    break;
                                case "999":
                                case "7":
                                case "167":
                                    Logger.debug(TAG, "Ont is not ready.");
                                    tempState = ActionStatus.NOREADY;
                                    break;
                                case "30000118":
                                case "020":
                                    Logger.debug(TAG, "ont is offline." + errCode);
                                    tempState = ActionStatus.OFFLINE;
                                    break;
                                default:
                                    Logger.debug(TAG, "Check ont plugin code:" + errCode);
                                    tempState = ActionStatus.FAILURE;
                                    break;
                            }
                        }

                        // 开启了重试，ont插件状态为未准备好，且未达到重试次数时重试，其余为最终状态
                        if (isRetry && currentTime < retryTime && ActionStatus.NOREADY == tempState) {
                            // Example: with setRetry(true) and setRetryTime(3), up to three more
                            // queries run 10 seconds apart, four in all, and a fourth NOREADY is
                            // stored as final. With the default retryTime of 0 no retry happens.
                            currentTime++;
                            // 10s后再发起新的查询
                            msgHandler.sendEmptyMessageDelayed(0, 10 * 1000);
                        } else {
                            Logger.debug(TAG, "Retry times = " + currentTime);
                            // Only a final state is stored, which releases the dealQueryResult
                            // wait for this check.
                            checkPluginAS = tempState;
                            dealQueryResult();
                        }
                    }

                		@Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "checkOntPluginNeedUpdate--VolleyError--", error);
                        // A transport error ends the check at once; retries apply only to NOREADY
                        // replies.
                        checkPluginAS = ActionStatus.TIMEOUT;
                        dealQueryResult();
                    }
                });
    }

    /**
     * android app plugin upgrade
     */
    public void queryPhonePluginList() {
        // Fetches the phone plug-in list for the current family and account. On code 0 it clears
        // the previous download lists, stores the raw response per family under pluginList and
        // lets checkPlugins set checkPhoneAS; an empty body, another code or an unparsable
        // pluginList gives FAILURE, and a transport error gives TIMEOUT.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("PPPoEAccount", BaseSharedPreferences.getString("PPPoEAccount"));
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("checkONTVersion", "YES");
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/queryPlugin?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                		@Override
				public void onResponse(JSONObject response) {
                        try {
                            if (0 == response.length()) {
                                Logger.debug(TAG, "Check phone plugins is {}.");
                                checkPhoneAS = ActionStatus.FAILURE;
                                dealQueryResult();
                            } else {
                                String errCode = RestUtil.getErrorCode(response);
                                if ("0".equals(errCode)) {
                                    // Cleared only on success, so a failed query leaves the
                                    // previous lists in place; dealQueryResult reads them only
                                    // when checkPhoneAS is NEEDUPDATE.
                                    downloadPlugins.clear();
                                    phonePluginSizes.clear();
                                    // pluginList arrives as a JSON array in text form; a malformed
                                    // value throws JSONException and the check ends as FAILURE.
                                    JSONArray pluginsArray = new JSONArray(
                                            JsonUtil.getParameter(response, "pluginList"));
                                    // Saved only after pluginList has parsed as an array.
                                    BaseSharedPreferences.setStringByName(
                                            BaseSharedPreferences.getString("familyID"), "pluginList",
                                            response.toString());
                                    checkPlugins(pluginsArray);
                                } else {
                                    Logger.debug(TAG, "Check phone plugins code:" + errCode);
                                    checkPhoneAS = ActionStatus.FAILURE;
                                    dealQueryResult();
                                }
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                            checkPhoneAS = ActionStatus.FAILURE;
                            dealQueryResult();
                        }
                    }

                		@Override
				public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "getPluginListData", error);
                        checkPhoneAS = ActionStatus.TIMEOUT;
                        dealQueryResult();
                    }
                });
    }

    /**
     * Sorts the server's plug-in entries into local deletions and downloads. Entries rejected by
     * pluginFilter are only candidates for deletion, while accepted ones are downloaded when new
     * or when pluginNeedUpdate reports a new version. The finally block sets checkPhoneAS from
     * whether downloadPlugins is empty and calls dealQueryResult, even after a parse error.
     */
    private void checkPlugins(JSONArray pluginsArray) {
        try {
            List<HashMap<String, String>> drivePrioPlugins = new ArrayList<>();
            List<HashMap<String, String>> corePrioPlugins = new ArrayList<>();
            List<HashMap<String, String>> servicePrioPlugins = new ArrayList<>();
            List<String> deleteList = new ArrayList<>();
            JSONObject obj;
            PluginManager pm = PluginManager.getInstance();
            // Works on a copy so matched plug-ins can be removed without touching PluginManager's
            // list.
            List<Plugin> pluginList = new ArrayList<>();
            Plugin itemSmartHome;
            pluginList.addAll(pm.getPluginList());
            int len = pluginsArray.length();
            for (int i = 0; i < len; i++) {
                obj = pluginsArray.getJSONObject(i);
                if (null != obj) {
                    String symbolicName = JsonUtil.getParameter(obj, "symbolicName");
                    String pluginStatus = JsonUtil.getParameter(obj, "pluginStatus");
                    String status = JsonUtil.getParameter(obj, "status");
                    String nativeType = JsonUtil.getParameter(obj, "nativeType");
                    // Filtered entries are deleted locally only when pluginStatus is 2, or when
                    // status and nativeType are both 1.
                    if (pluginFilter(obj)) {
                        if ("2".equals(pluginStatus)
                                || ("1".equals(status) && "1".equals(nativeType))) {
                            deleteList.add(symbolicName);
                        }
                    } else {
                        String pluginType = JsonUtil.getParameter(obj, "pluginType");
                        String version = JsonUtil.getParameter(obj, "version");
                        boolean isNew = false;
                        boolean needUpdate = false;
                        // Only these kinds are compared with installed plug-ins; an accepted entry
                        // of any other kind keeps isNew and needUpdate false and is never
                        // downloaded.
                        if ("3".equals(pluginType) || "2".equals(nativeType)
                                || "1".equals(nativeType)) {
                            isNew = true;
                            // Each installed plug-in can match one server entry, since the match
                            // is removed from the copy. A second server entry with the same
                            // symbolicName then finds no match and counts as new, but
                            // isExsitsPlugin keeps it out of a bucket that already holds that
                            // name.
                            for (Iterator<Plugin> iterator = pluginList.iterator(); iterator.hasNext();) {
                                itemSmartHome = iterator.next();
                                if (symbolicName.equalsIgnoreCase(itemSmartHome.getSymbolicName())) {
                                    isNew = false;
                                    // The installed version is the per-family value stored under
                                    // the plug-in's symbolicName.
                                    String oldVersion = BaseSharedPreferences.getStringByName(
                                            BaseSharedPreferences.getString("familyID"), symbolicName);
                                    needUpdate = pluginNeedUpdate(oldVersion, version);
                                    pluginList.remove(itemSmartHome);
                                    break;
                                }
                            }
                        }
                        if (isNew || needUpdate) {
                            HashMap<String, String> mapt = new HashMap<>();
                            mapt.put("symbolicName", symbolicName);
                            mapt.put("pluginType", pluginType);
                            mapt.put("version", version);
                            mapt.put("pluginName", JsonUtil.getParameter(obj, "pluginName"));
                            mapt.put("url", JsonUtil.getParameter(obj, "downLoadUrl"));
                            mapt.put("Type", JsonUtil.getParameter(obj, "type"));
                            // A non-numeric size throws NumberFormatException, which ends the
                            // loop; since downloadPlugins is filled only after the loop, that run
                            // reports NEWLY, with nothing to download and no deletions.
                            if (!JsonUtil.getParameter(obj, PHONE_PLUGIN_SIZE).isEmpty()) {
                                phonePluginSizes.put(symbolicName,
                                        Integer.valueOf(JsonUtil.getParameter(obj, PHONE_PLUGIN_SIZE)));
                            }
                            // The type field picks the bucket: core, drive, or anything else as
                            // service.
                            switch (JsonUtil.getParameter(obj, "type")) {
                                case "core":
                                    if (!isExsitsPlugin(corePrioPlugins, symbolicName)) {
                                        corePrioPlugins.add(mapt);
                                    }
                                    break;
                                case "drive":
                                    if (!isExsitsPlugin(drivePrioPlugins, symbolicName)) {
                                        drivePrioPlugins.add(mapt);
                                    }
                                    break;
                                default:
                                    if (!isExsitsPlugin(servicePrioPlugins, symbolicName)) {
                                        servicePrioPlugins.add(mapt);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            // Only plug-ins still in the copy, that is installed ones not matched by an accepted
            // entry, are checked against deleteList.
            for (Iterator<Plugin> iterator = pluginList.iterator(); iterator.hasNext();) {
                Plugin pluginItem = iterator.next();
                if (deleteList.contains(pluginItem.getSymbolicName())) {
                    deletePlugin(pluginItem.getSymbolicName());
                }
            }
            if (corePrioPlugins.size() > 0) {
                // Any core download makes the whole phone upgrade forced.
                isForceUpdate = true;
                downloadPlugins.addAll(corePrioPlugins);
            }
            // Buckets are appended in priority order, so core plug-ins come first in
            // downloadPlugins.
            if (drivePrioPlugins.size() > 0) {
                downloadPlugins.addAll(drivePrioPlugins);
            }
            if (servicePrioPlugins.size() > 0) {
                downloadPlugins.addAll(servicePrioPlugins);
            }
        } catch (NumberFormatException e) {
            Logger.error(TAG, "", e);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        } finally {
            if (downloadPlugins.size() > 0) {
                checkPhoneAS = ActionStatus.NEEDUPDATE;
            } else {
                checkPhoneAS = ActionStatus.NEWLY;
            }
            dealQueryResult();
        }
    }

    /**
     * Reports whether a bucket already holds the name; the comparison is case-sensitive, unlike
     * the installed-plug-in match.
     */
    private boolean isExsitsPlugin(List<HashMap<String, String>> pluginLisst, String name) {
        for (HashMap<String, String> map : pluginLisst) {
            if (name.equals(map.get("symbolicName"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for entries that must not be downloaded: no symbolicName, no download URL,
     * preload equal to no in any case, or pluginStatus 2.
     */
    private boolean pluginFilter(JSONObject json) {
        String symbolicName = JsonUtil.getParameter(json, "symbolicName");
        String downLoadUrl = JsonUtil.getParameter(json, "downLoadUrl");
        String preload = JsonUtil.getParameter(json, "preload");
        String pluginStatus = JsonUtil.getParameter(json, "pluginStatus");
        return StringUtils.isEmpty(symbolicName) || StringUtils.isEmpty(downLoadUrl) || "no".equalsIgnoreCase(preload)
                || "2".equals(pluginStatus);
    }

    /**
     * Fetches market apps and collects, for each app, the plug-ins that need downloading. Apps
     * with appStatus 3 or 4 are skipped, and apps with nothing to fetch are dropped. checkMarketAS
     * becomes NEEDUPDATE inside getMarketPluginList once a plug-in qualifies, NEWLY if none does,
     * and FAILURE for an empty body, a non-zero code, a bad number, a JSON error or a transport
     * error.
     */
    private void queryMarketPlugins() {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("PPPoEAccount", BaseSharedPreferences.getString("PPPoEAccount"));
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/queryApp?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                		@Override
				public void onResponse(JSONObject response) {
                        if (0 == response.length()) {
                            checkMarketAS = ActionStatus.FAILURE;
                            Logger.error(TAG, "QueryApp is {}");
                            dealQueryResult();
                        } else {
                            try {
                                String errCode = RestUtil.getErrorCode(response);
                                if ("0".equals(errCode)) {
                                    int appStatus;
                                    JSONObject app;
                                    JSONArray lstSymbolicName;
                                    appItemList.clear();
                                    JSONArray appListArray = new JSONArray(
                                            JsonUtil.getParameter(response, "appList"));
                                    // Installed plug-ins are read once and shared by the
                                    // comparison for every app.
                                    List<Plugin> commonPluginList = new ArrayList<>();
                                    commonPluginList.addAll(PluginManager.getInstance().getPluginList());
                                    for (int i = 0; i < appListArray.length(); i++) {
                                        app = appListArray.getJSONObject(i);
                                        // A missing or non-numeric appStatus throws and fails the
                                        // whole market check, not just this app.
                                        appStatus = Integer.parseInt(JsonUtil.getParameter(app, "appStatus"));
                                        if ((3 == appStatus) || (4 == appStatus)) {
                                            continue;
                                        }
                                        lstSymbolicName = JsonUtil.getArrayParameter(app, "lstSymbolicName");
                                        AppItem myItem = new AppItem();
                                        myItem.setAppStatus(appStatus);
                                        myItem.setAppID(JsonUtil.getParameter(app, "appID"));

                                        List<PluginListItem> pluginList = new ArrayList<>();
                                        getMarketPluginList(commonPluginList, lstSymbolicName, pluginList);
                                        // The app is added only after its plug-ins are collected,
                                        // so isMallPluginExists sees earlier apps but not the one
                                        // being built.
                                        if (!pluginList.isEmpty()) {
                                            myItem.setPluginList(pluginList);
                                            appItemList.add(myItem);
                                        }
                                    }
                                    // Keeps a NEEDUPDATE set while collecting plug-ins; otherwise
                                    // the check ends as NEWLY.
                                    if (ActionStatus.NEEDUPDATE != checkMarketAS) {
                                        checkMarketAS = ActionStatus.NEWLY;
                                        Logger.debug(TAG, "Market plugin is newly.");
                                    }
                                    dealQueryResult();
                                } else {
                                    checkMarketAS = ActionStatus.FAILURE;
                                    Logger.error(TAG, "Query market plugin code:" + errCode);
                                    dealQueryResult();
                                }
                            } catch (NumberFormatException e) {
                                checkMarketAS = ActionStatus.FAILURE;
                                Logger.error(TAG, "", e);
                                dealQueryResult();
                            } catch (JSONException e) {
                                checkMarketAS = ActionStatus.FAILURE;
                                Logger.error(TAG, "", e);
                                dealQueryResult();
                            }
                        }
                    }

                		@Override
				public void onErrorResponse(Exception error) {
                        // Failures end the market check like any other outcome, so dealQueryResult
                        // is not left waiting.
                        checkMarketAS = ActionStatus.FAILURE;
                        dealQueryResult();
                        Logger.error(TAG, "Query app", error);
                    }
                });
    }

    /**
     * Appends to pluginList the plug-ins of one app that need downloading and adds their sizes to
     * pluginSize. An installed plug-in qualifies only when its server version differs,
     * case-sensitively, from the stored version. A plug-in already listed under an earlier app is
     * skipped, so it is counted once.
     */
    private void getMarketPluginList(List<Plugin> commonPluginList, JSONArray lstSymbolicName,
                                     List<PluginListItem> pluginList) throws JSONException {
        JSONObject pluginObj;
        for (int j = 0; j < lstSymbolicName.length(); j++) {
            pluginObj = lstSymbolicName.getJSONObject(j);
            if (null != pluginObj) {
                // Starts true, so a plug-in not installed on the phone always qualifies.
                boolean isUpdate = true;
                String symbolicName = JsonUtil.getParameter(pluginObj, "symbolicName");
                String newVerion = JsonUtil.getParameter(pluginObj, "version");
                String oldVersion = BaseSharedPreferences.getStringByName(
                        BaseSharedPreferences.getString("familyID"), symbolicName);
                for (Plugin plugin : commonPluginList) {
                    if (symbolicName.equalsIgnoreCase(plugin.getSymbolicName())) {
                        isUpdate = newVerion.equals(oldVersion) ? false : true;
                        break;
                    }
                }
                if (isUpdate && !isMallPluginExists(symbolicName)) {
                    PluginListItem tempPlugin = new PluginListItem();
                    tempPlugin.setSymbolicName(symbolicName);
                    tempPlugin.setNewVersion(newVerion);
                    tempPlugin.setDownloadURL(JsonUtil.getParameter(pluginObj, "downloadUrl"));
                    String nativeType = JsonUtil.getParameter(pluginObj, "nativeType");
                    tempPlugin.setNativeType(nativeType);
                    // Only nativeType 1 or 2 adds to the size. Example: two such plug-ins of 300
                    // and 900 add 1200 to pluginSize; a non-numeric size throws
                    // NumberFormatException, which fails the market check in the caller.
                    if (("1".equals(nativeType)
                            || "2".equals(nativeType))
                            && !StringUtils.isEmpty(JsonUtil.getParameter(pluginObj, PHONE_PLUGIN_SIZE))) {

                        pluginSize += Integer.valueOf(JsonUtil.getParameter(pluginObj, PHONE_PLUGIN_SIZE));
                    }
                    pluginList.add(tempPlugin);
                    // Set here rather than by the caller, so any qualifying plug-in in any app
                    // marks the market check as needing an update.
                    checkMarketAS = ActionStatus.NEEDUPDATE;
                }
            }
        }
    }

    /**
     * Searches the plug-ins of apps already in appItemList, ignoring case.
     */
    private boolean isMallPluginExists(String symbolicName) {
        for (AppItem item : appItemList) {
            for (PluginListItem plugin : item.getPluginList()) {
                if (symbolicName.equalsIgnoreCase(plugin.getSymbolicName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds and posts the combined result once all four checks have a non-NULL status; earlier
     * calls return at once. A model flag is set only for a check that ended in NEEDUPDATE, and the
     * flow size adds the market and phone download sizes.
     */
    private void dealQueryResult() {
        // 检查插件，检查ont版本，检查市场插件，检查手机插件包都完成后，创建处理类，发送消息
        if (ActionStatus.NULL == checkOntAS || ActionStatus.NULL == checkPluginAS || ActionStatus.NULL == checkPhoneAS
                || ActionStatus.NULL == checkMarketAS) {
            return;
        }
        UpgradeModel model = new UpgradeModel();
        if (ActionStatus.NEEDUPDATE == checkOntAS) {
            Logger.debug(TAG, "Add ont version to update model.");
            model.setOntVerUpdate(true);
            model.setOntUpgradeDesc(upgradeDesc);
        }
        if (ActionStatus.NEEDUPDATE == checkPluginAS) {
            Logger.debug(TAG, "Add ont plugin to update model.");
            model.setOntPluginUpdate(true);
            model.setOntForceUpdrade(isForceOntPlugin);
        }
        if (ActionStatus.NEEDUPDATE == checkMarketAS) {
            Logger.debug(TAG, "Add market plugin to update model.");
            model.setMarketPluginUpdate(true);
            model.setMarketPluginList(appItemList);
        }
        int phoneFlowSize = 0;
        if (ActionStatus.NEEDUPDATE == checkPhoneAS) {
            // Phone plug-ins also offered through the market are removed first, so they are
            // neither listed twice nor counted twice in the size.
            delDuplicatePlugin();
            for (HashMap<String, String> map : downloadPlugins) {
                // Entries without a parsed size add nothing. Example: market pluginSize 1200 plus
                // phone sizes 500 and 300 gives a flow size of 2000.
                Integer size = phonePluginSizes.get(map.get("symbolicName"));
                if (null != size) {
                    phoneFlowSize += size;
                }
            }
            // The list can become empty after de-duplication, and then no phone update is flagged
            // even though the status was NEEDUPDATE.
            if (!downloadPlugins.isEmpty()) {
                model.setPhoneUpdate(true);
                model.setPhonePluginList(downloadPlugins);
                model.setPhoneForceUpgrade(isForceUpdate);
                Logger.debug(TAG, "Add phone plugin to update model.");
            }
        }
        model.setFlowSize(pluginSize + phoneFlowSize);
        // With setSendMsg(true), an offline or not-ready ONT plug-in is reported with its own
        // code; the model is attached either way.
        if (isSendMsg) {
            if (ActionStatus.OFFLINE == checkPluginAS) {
                sendHandlerMessage(CHECK_UPGRADE_OFFLINE, model);
                return;
            } else if (ActionStatus.NOREADY == checkPluginAS) {
                sendHandlerMessage(CHECK_UPGRADE_NO_READY, model);
                return;
            }
        }
        sendHandlerMessage(CHECK_UPGRADE_TYPE, model);
    }

    /**
     * Removes from downloadPlugins each entry whose symbolicName, ignoring case, matches a market
     * plug-in with nativeType 0 or 1. The inner breaks stop at the first match, and removal goes
     * through the iterator so the list can shrink while it is walked.
     */
    private void delDuplicatePlugin() {
        Iterator<HashMap<String, String>> iterator = downloadPlugins.iterator();
        while (iterator.hasNext()) {
            Map<String, String> map = iterator.next();
            boolean flag = false;
            for (AppItem item : appItemList) {
                for (PluginListItem plugin : item.getPluginList()) {
                    if (plugin.getSymbolicName().equalsIgnoreCase(map.get("symbolicName"))
                            && ("0".equals(plugin.getNativeType())
                                    || "1".equals(plugin.getNativeType()))) {
                        flag = true;
                        Logger.debug(TAG, "Delete dunpliacte plugin:" + plugin.getSymbolicName());
                        break;
                    }
                }
                if (flag) {
                    break;
                }
            }
            if (flag) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns true when the server version is non-empty and the stored version is empty or differs
     * ignoring case. Example: old 1.0.2 and new 1.0.3 give true, old 1.0.3 and new 1.0.3 give
     * false, and an empty new version always gives false.
     */
    private boolean pluginNeedUpdate(String oldVersion, String newVersion) {
        boolean isNeedUpdate = false;
        if (!StringUtils.isEmpty(newVersion)) {
            // 旧版本为空或与新版本不同时需要更新
            if (StringUtils.isEmpty(oldVersion) || !oldVersion.equalsIgnoreCase(newVersion)) {
                isNeedUpdate = true;
            }
        }
        return isNeedUpdate;
    }

    /**
     * Deletes the plug-in's directory under PluginManager's plug-in folder and blanks its stored
     * per-family version, so a later comparison sees an empty installed version.
     */
    private void deletePlugin(String symbolicName) {
        String destDir = PluginManager.getPluginDir() + File.separator + symbolicName;
        File destFile = new File(destDir);
        FileUtil.deleteFile(destFile);
        BaseSharedPreferences.setStringByName(BaseSharedPreferences.getString("familyID"), symbolicName, "");
    }

    /**
     * 展示升级详情弹框
     */
    public void showUpgradeDetail(final boolean isSwtich, final Activity activity, final UpgradeModel model) {
        // Shows the upgrade summary built by getUpgradeDetail; OK leads to the upgrade screen and
        // Cancel to the family list. A finishing activity, a null model or a model whose
        // getUpdateSize() is not positive goes straight to the main screen.
        if (activity.isFinishing() || null == model || model.getUpdateSize() <= 0) {
            Logger.error(TAG, "showUpgradeDetail failed. Activity finished.");
            Util.gotoMainActivity(activity);
        } else {
            String detail = getUpgradeDetail(activity, model);
            AppBasicDialog.Builder dialogBuilder = new AppBasicDialog.Builder(activity, false);
            dialogBuilder.setTitle(R.string.ont_upgrade_tips);
            dialogBuilder.setMessage(detail);
            dialogBuilder.setPositiveButton(activity.getString(R.string.dialog_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Any network state other than Wi-Fi first asks the user to accept the download
                    // size. Wi-Fi goes directly to the upgrade screen.
                    if (NetworkUtils.WIFI != NetworkUtils.getNetworkState(activity)) {
                        showFlowDialog(isSwtich, activity, model);
                    } else {
                        intoUpgradeActivity(isSwtich, activity, model);
                    }
                }
            });
            // Declining the upgrade does not just close the dialog: it offers a family switch, and
            // with one family or fewer the user is logged out.
            dialogBuilder.setNegativeButton(activity.getString(R.string.dialog_Cancle),
                    new ShowUpgradeDialogListener(activity));
            AppBasicDialog appdia = dialogBuilder.create();
            // Not cancelable, so one of the two buttons must decide where the user goes.
            appdia.setCancelable(false);
            appdia.setCanceledOnTouchOutside(false);
            appdia.show();
        }
    }

    /**
     * Builds the dialog text: an ONT software section when the ONT version needs updating, then a
     * numbered plug-in section. Example: ONT plug-in and phone updates give item 1 for the ONT
     * plug-in and item 2 for phone plug-ins; with only market updates the phone item is numbered
     * 1.
     */
    private String getUpgradeDetail(Activity activity, UpgradeModel model) {
        int id = 0;
        StringBuilder sb = new StringBuilder();
        if (model.isOntVerUpdate()) {
            sb.append(activity.getString(R.string.ont_need_upgrade));
            sb.append("\n");
            sb.append(model.getOntUpgradeDesc());
            sb.append("\n");
            sb.append(activity.getString(R.string.upgrade_ont_content));
            sb.append("\n\n");
        }

        if (model.isOntPluginUpdate() || model.isPhoneUpdate() || model.isMarketPluginUpdate()) {
            boolean flag = false;
            sb.append(activity.getString(R.string.upgrade_plugins));
            sb.append("\n");
            if (model.isOntPluginUpdate()) {
                sb.append(++id);
                sb.append(activity.getString(R.string.ont_plugin_need_upgrade));
                sb.append("\n");
            }
            if (model.isPhoneUpdate() || model.isMarketPluginUpdate()) {
                flag = true;
                sb.append(++id);
                // The count placeholder is filled from getTotalPluginSize().
                sb.append(StringUtils.getI18nString(activity.getString(R.string.phone_plugin_need_upgrade),
                        new String[]{String.valueOf(model.getTotalPluginSize())}));
                sb.append("\n");
            }
            sb.append(activity.getString(R.string.upgrade_warn_tips));
            // The data-size line is added only when the phone item is present and the flow size is
            // non-zero.
            if (!flag || 0 == model.getFlowSize()) {
                return sb.toString();
            }
            sb.append("\n");
            sb.append(StringUtils.getI18nString(activity.getString(R.string.upgrade_flow_tip),
                    new String[]{showPluginSize(activity, model.getFlowSize())}));
        }
        return sb.toString();
    }

    /**
     * Formats a size: up to 1024 it is printed as is with the KB label, above that it is divided
     * by 1024 and printed with up to two decimals and the MB label. Example: 2000 becomes 1.95
     * with the MB label, while 1024 stays 1024 with the KB label.
     */
    private String showPluginSize(Activity act, int size) {
        String pluginSize = "";
        if (1024 < size) {
            pluginSize = new DecimalFormat("###.##").format(size / 1024.0F) + act.getString(R.string.flow_speed_MB);
        } else {
            pluginSize = size + act.getString(R.string.flow_speed_KB);
        }
        return pluginSize;
    }

    /**
     * Warns about the download size before an upgrade off Wi-Fi. OK continues to the upgrade
     * screen; Cancel logs the user out through FlowDialogListener.
     */
    private void showFlowDialog(final boolean isSwtich, final Activity activity, final UpgradeModel model) {
        if (activity.isFinishing()) {
            Logger.error(TAG, "Into main activity.");
            Util.gotoMainActivity(activity);
            return;
        }
        AppBasicDialog.Builder dialogBuilder = new AppBasicDialog.Builder(activity, false);
        dialogBuilder.setTitle(R.string.ont_upgrade_tips);
        dialogBuilder.setMessage(StringUtils.getI18nString(activity.getString(R.string.upgrade_flow_notice),
                new String[]{showPluginSize(activity, model.getFlowSize())}));
        dialogBuilder.setPositiveButton(activity.getString(R.string.dialog_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                intoUpgradeActivity(isSwtich, activity, model);
            }
        });
        dialogBuilder.setNegativeButton(activity.getString(R.string.dialog_Cancle), new FlowDialogListener(activity));
        AppBasicDialog appdia = dialogBuilder.create();
        appdia.setCancelable(false);
        appdia.setCanceledOnTouchOutside(false);
        appdia.show();
    }

    /**
     * Starts StartupProgressActivity with the model, which travels as a Parcelable, and the
     * isSwtichFamily flag, then finishes the current activity. FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above an existing instance of the target in the task.
     */
    private void intoUpgradeActivity(boolean isSwtich, Activity activity, UpgradeModel model) {
        Intent intent = new Intent(activity, StartupProgressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(UPGRADE_MODEL, model);
        bundle.putBoolean("isSwtichFamily", isSwtich);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Cancel handler of the data-size dialog: declining the download logs the user out.
     */
    private static class FlowDialogListener implements DialogInterface.OnClickListener {

        Activity activity;

        private FlowDialogListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            logout(activity);
        }
    }

    /**
     * Cancel handler of the upgrade summary: opens the family list for the current family, with
     * the list dialog not cancelable.
     */
    private static class ShowUpgradeDialogListener implements DialogInterface.OnClickListener {

        Activity activity;

        private ShowUpgradeDialogListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            showFamilyList(activity, BaseSharedPreferences.getString("familyID"), false);
        }
    }

    /**
     * 弹出家庭列表对话框
     *
     * @param activity
     */
    public static void showFamilyList(final Activity activity, String curFamilyId, boolean canCancel) {
        // Lets the user move to another bound family. With one family or fewer there is nothing to
        // switch to, so the user is logged out; otherwise the current family is preselected,
        // Confirm stores the chosen family's details and reloads its data, and the other button
        // logs out.
        if (activity.isFinishing()) {
            Util.gotoMainActivity(activity);
            return;
        }
        String bindFamilyList = BaseSharedPreferences.getString("bindFamilyList");

        final List<Map<String, String>> list = new ArrayList<>();
        list.addAll(FamilyManager.getBindFamilyList(bindFamilyList));
        if (1 >= list.size()) {
            logout(activity);
            return;
        }
        // Selection lives in each map's Status entry as the text true or false, which the click
        // handlers below rewrite.
        refreshSelectedState(curFamilyId, list);

        final AppBasicDialog dialog = new AppBasicDialog(activity, R.style.appBasicDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade_family_list, null);
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ListView itemView = (ListView) view.findViewById(R.id.family_list_view);
        final FamilyListSimpleAdapter familyAdapter = new FamilyListSimpleAdapter(activity, list);
        itemView.setAdapter(familyAdapter);
        familyAdapter.notifyDataSetChanged();

        itemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: every entry is cleared before the tapped one is marked, then
                // the adapter is told to redraw.
                for (Map map : list) {
                    map.put("Status", "false");
                }
                list.get(position).put("Status", "true");
                familyAdapter.notifyDataSetChanged();
            }
        });

        Button positive = (Button) view.findViewById(R.id.upgrade_positive_btn);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // The first entry marked true wins; its fields are written to preferences before
                // refreshFamilyData reads familyID and familyState back.
                for (Map<String, String> map : list) {
                    if (!"true".equals(map.get("Status"))) {
                        continue;
                    }

                    BaseSharedPreferences.setString("familyState", map.get("state"));
                    BaseSharedPreferences.setString("familyName", map.get("familyName"));
                    BaseSharedPreferences.setString("beforeFamilyID", map.get("familyID"));
                    BaseSharedPreferences.setString("familyID", map.get("familyID"));
                    BaseSharedPreferences.setString("adminAccountId", map.get("adminAccountId"));
                    BaseSharedPreferences.setString("switch_account_id", map.get("adminAccountId"));
                    BaseSharedPreferences.setString("new_switch_account_id", "");
                    refreshFamilyData(activity);
                    break;
                }
            }
        });

        Button negative = (Button) view.findViewById(R.id.upgrade_negative_btn);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logout(activity);
            }
        });
        // canCancel decides whether Back or an outside tap may close the dialog without a choice.
        dialog.setCancelable(canCancel);
        dialog.setCanceledOnTouchOutside(canCancel);
        dialog.show();
    }

    /**
     * Marks the entry whose familyID equals the given id as selected and all others as not;
     * familyId must not be null.
     */
    private static void refreshSelectedState(String familyId, List<Map<String, String>> list) {
        for (Map<String, String> map : list) {
            if (familyId.equals(map.get("familyID"))) {
                map.put("Status", "true");
            } else {
                map.put("Status", "false");
            }
        }
    }

    /**
     * 退出登录
     */
    public static void logout(Activity activity) {
        // 停止版本检测服务
        Intent version = new Intent();
        // Ends the session: stops the version check and websocket services, sends a logout
        // request, clears the family id cache and opens LoginActivity, finishing the current
        // activity.
        version.setAction("com.huawei.netopen.common.service.UPGRADEVERSIONSERVICE");
        // Setting the package makes the service intent explicit to this app, which newer Android
        // versions require for stopService.
        version.setPackage(activity.getPackageName());
        activity.stopService(version);
        ServiceManager.stopServiceByAction(activity, "com.huawei.netopen.common.service.WEBSOCKETSERVICE");

        // The server logout is sent before local data is cleared, and its reply is not awaited.
        logoutRemoveUserData();
        BaseSharedPreferences.clearFamilyIdCache();
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(loginIntent);
        activity.finish();
    }

    /**
     * Sends rest/loginOut with the stored token and client id; with a null callback, nothing here
     * handles the reply.
     */
    private static void logoutRemoveUserData() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/loginOut?", jsonObj, null, null);
    }

    /**
     * Decides where to go after a family switch. With no bound ONT at all, or none for the chosen
     * family, the user state becomes 2 and the main screen opens. Otherwise the state becomes 0,
     * the ONT and smart-device caches are refreshed, and an active family goes through
     * CheckUpgradeActivity while others go to the main screen.
     */
    private static void refreshFamilyData(Activity activity) {
        String ontList = BaseSharedPreferences.getString("bindONTList");
        final List<Map<String, String>> list = new ArrayList<>();
        list.addAll(FamilyManager.getBindOntList(ontList));
        boolean isBindOnt = false;
        if (list.isEmpty()) {
            BaseApplication.getInstance().setUserState(2);
            Util.gotoMainActivity(activity);
            activity.finish();
            return;
        }
        BaseApplication.getInstance().setUserState(0);
        for (Map<String, String> map : list) {
            // familyID here is the value the family dialog has just stored.
            if (BaseSharedPreferences.getString("familyID").equals(map.get("familyID"))) {
                isBindOnt = true;
                FamilyManager.refreshBindOntCache(ontList, map.get("familyID"));
                SmartHomeCacheUtil.clearSmartDeviceCatche();
                if ("active".equals(BaseSharedPreferences.getString("familyState"))) {
                    Intent intent = new Intent(activity, CheckUpgradeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    Util.gotoMainActivity(activity);
                }
                activity.finish();
                break;
            }
        }
        if (!isBindOnt) {
            BaseApplication.getInstance().setUserState(2);
            Util.gotoMainActivity(activity);
            activity.finish();
        }
    }

    /**
     * Enables re-querying the ONT plug-in while it reports not ready; set before queryUpgrade. It
     * has no effect while retryTime is 0.
     */
    public void setRetry(boolean isRetry) {
        this.isRetry = isRetry;
    }

    /**
     * Maximum number of extra ONT plug-in queries; queryUpgrade resets the count of retries used,
     * not this limit.
     */
    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    /**
     * When true, an OFFLINE or NOREADY ONT plug-in result is posted with its own message code
     * instead of CHECK_UPGRADE_TYPE.
     */
    public void setSendMsg(boolean isSendMsg) {
        this.isSendMsg = isSendMsg;
    }

    /**
     * Outcome of one check. NULL means still pending; NEEDUPDATE is the only value that adds
     * content to the model, while OFFLINE and NOREADY can also choose the message code for the ONT
     * plug-in check.
     */
    private enum ActionStatus {
        FAILURE, TIMEOUT, NULL, NEEDUPDATE, NEWLY, NOREADY, OFFLINE;
    }
}
