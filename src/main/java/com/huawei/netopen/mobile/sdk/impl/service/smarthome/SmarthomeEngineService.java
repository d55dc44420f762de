/*
 * Checks whether the plugins tied to a smart gateway need upgrading, runs that upgrade, and builds
 * web views that load local plugin pages through a JavaScript bridge. isNeededUpgrade sends three
 * REST queries (ont plugin, phone plugin list, market app list) that share one callback;
 * doResponse routes each reply by service number into its own UpgradeState, and finishUpgradeCheck
 * answers only after all three have replied, recording what needs work in the shared upgradeModel.
 * upgrade then handles the ont plugin first (recheck, trigger, delayed progress polls driven by
 * PluginUpgradeHandler messages), and after the gateway reports success it downloads phone plugins
 * one at a time and then market plugins. The cursors, counters, failure lists and flags are
 * instance fields shared by all of these steps, so the steps depend on running in this order on
 * one instance.
 */
package com.huawei.netopen.mobile.sdk.impl.service.smarthome;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.cache.SmartHomeCacheManager;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ZipUtil;
import com.huawei.netopen.common.webviewbridge.AppJSBridge;
import com.huawei.netopen.common.webviewbridge.AppViewInterface;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.IService;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.RequestQueue;
import com.huawei.netopen.mobile.sdk.network.Response;
import com.huawei.netopen.mobile.sdk.plugin.Plugin;
import com.huawei.netopen.mobile.sdk.plugin.PluginManager;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.mobile.sdk.service.app.pojo.AppItem;
import com.huawei.netopen.mobile.sdk.service.smarthome.ISmarthomeEngineService;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.PluginListItem;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.PluginUpgradeProgressInfo;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SmartHomeDevice;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.UpgradeModel;
import com.huawei.netopen.mobile.sdk.view.HwWebView;
import com.huawei.netopen.mobile.sdk.wrapper.AppWrapper;
import com.huawei.netopen.mobile.sdk.wrapper.UserWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * smarthome engine the concrete method implement
 *
 */
public class SmarthomeEngineService implements IService, ISmarthomeEngineService
{

    /**
     * TAG
     */
    final static String TAG = SmarthomeEngineService.class.getName();

    // add three plugin's state
    private UpgradeState ontPluginState = UpgradeState.NULL;

    /**
     * State of the phone plugin list query (service 11002), set by doResponse or
     * handlePhonePluginList; NULL means no reply yet, which keeps finishUpgradeCheck waiting.
     */
    private UpgradeState phonePluginState = UpgradeState.NULL;

    /**
     * State of the market app query (service 11003); collectMarketUpdates sets NEEDUPDATE as soon
     * as any market plugin differs, and handleMarketQueryResponse sets NEWLY only if that did not
     * happen.
     */
    private UpgradeState marketPluginState = UpgradeState.NULL;

    /**
     * Makes finishUpgradeCheck report at most once per isNeededUpgrade call, since replies
     * arriving after the answer also call it; isNeededUpgrade clears it.
     */
    private boolean callbackSent = false;

    // application phone plugin list
    private List<Map<String, String>> phonePluginList = new ArrayList<Map<String, String>>();

    // application market plugin list
    private List<AppItem> marketAppList = new ArrayList<AppItem>();

    /**
     * Result of the last check. isNeededUpgrade creates it with the gateway id, finishUpgradeCheck
     * fills its flags and lists, and upgrade uses it to decide whether a new check is needed
     * before the download steps read from it. While it is null, upgrade runs a check first.
     */
    UpgradeModel upgradeModel = null;

    // ont plugin need force update
    private boolean ontUpdateOptional = false;

    // ont plugin upgrade finished
    private boolean upgradeFinished = false;

    // query ont plugin update status every 10 second
    private static final int SEND_MSG_DELAY_ONT_PROGRESS_QUERY = 1000 * 10;

    // query ont plugin update status max time
    private static final int ONT_PROGRESS_QUERY_MAX_TIMES = 3 * 10;

    // query ont plugin update count
    private int ontProgressQueryCount = 0;

    // ont upgrade progress query retry count
    private int ontProgressRetryCount = 0;

    /**
     * The callback given to startUpgrade; notifyProgress reports phone and market download
     * progress through it, so it must be set before any download step runs.
     */
    private Callback<PluginUpgradeProgressInfo> progressCallback;

    /**
     * Plugin list returned by the 11006 reply; queryOntProgress sends it back in every 11005
     * progress query body.
     */
    private JSONArray pluginListArray = null;

    /**
     * The last non-success reply to the ont plugin check; buildException copies its errCode and
     * errDesc into the reported exception. isNeededUpgrade clears it.
     */
    private JSONObject errorObject;

    // download phone plug-ins current index
    int phoneDownloadIndex = 0;

    // download phone plug-ins total number
    int phoneDownloadTotal = 0;

    /**
     * Index of the current app in the model's market list; together with marketPluginIndex it
     * forms a two-level cursor over the market plugins.
     */
    private int marketAppIndex = 0;

    /**
     * Phone plugins whose download failed, one map per symbolic name under the key "symbolicName";
     * any entry makes the final progress report FAILED.
     */
    List<HashMap<String, String>> failedPluginList = new ArrayList<HashMap<String, String>>();

    /**
     * Index of the next plugin inside the current market app; downloadMarketPlugins moves to the
     * next app once it reaches that app's plugin count.
     */
    int marketPluginIndex = 0;

    /**
     * Market plugins that failed, each stored as a one-plugin copy of its app; any entry makes the
     * final progress report FAILED.
     */
    List<AppItem> failedAppList = new ArrayList<AppItem>();

    /**
     * handle to excute the message
     *
     */
    PluginUpgradeHandler handler;

    /**
     * constructor function
     */
    public SmarthomeEngineService()
    {

    }

    /**
     * Starts the check. All three requests carry the same callback, and that callback is answered
     * only by finishUpgradeCheck once every reply is in. The order of replies does not matter,
     * because each reply only sets its own state before calling finishUpgradeCheck.
     */
    @Override
    public void isNeededUpgrade(final String smartGatewayId, final Callback<UpgradeType> callback)
    {
        // 1 check params valid
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            // The "-9" code is reported when the SDK init method has not been called; nothing is
            // sent.
            callback.exception(new ActionException("-9"));
            return;
        }
        if (StringUtils.isEmpty(smartGatewayId))
        {
            // An empty gateway id is reported as "-5" before any state is touched.
            callback.exception(new ActionException("-5"));
            return;
        }
        // init status code
        callbackSent = false;
        // The states must return to NULL before the requests go out; otherwise the states left
        // over from an earlier check could let finishUpgradeCheck answer before all three new
        // replies have arrived.
        errorObject = null;
        ontPluginState = UpgradeState.NULL;
        phonePluginState = UpgradeState.NULL;
        marketPluginState = UpgradeState.NULL;
        // The download cursors index lists in the upgradeModel that is about to be replaced, so
        // they start again from zero.
        phoneDownloadIndex = 0;
        phoneDownloadTotal = 0;
        marketAppIndex = 0;
        marketPluginIndex = 0;
        // refresh the plugin list to check the plugin status
        PluginManager.getInstance().refreshPluginList();
        // save object
        upgradeModel = new UpgradeModel();
        // Recorded so upgrade can tell, ignoring case, whether the stored result belongs to the
        // gateway it is asked to upgrade.
        upgradeModel.setDeviceId(smartGatewayId);
        // send the request of the plugin satus
        Request<UpgradeType> ontPluginRequest = new Request<UpgradeType>();
        ontPluginRequest.setMethod(Request.Method.GET);
        ontPluginRequest.setCallback(callback);
        ontPluginRequest.setService(this);
        // Service number 11001 sends the reply to the ont plugin branch of doResponse.
        ontPluginRequest.setServiceNumber(11001);
        JSONObject bodyJS = UserWrapper.createIsOntPluginNeedUpgradPacket(smartGatewayId);
        // RestUtil.getUrl builds the query URL from the path prefix and the packet, and the same
        // packet is also set as the body.
        ontPluginRequest.setUrl(RestUtil.getUrl("rest/isNeedUpdate?", bodyJS));
        ontPluginRequest.setBody(bodyJS.toString());
        RequestQueue ontRequestQueue = RequestQueue.getInstance();
        ontRequestQueue.add(ontPluginRequest);
        ontRequestQueue.start();
        Logger.info(TAG, "[Request]::" + ontPluginRequest.getUrl());

        // send the request of the plugin satus
        Request<UpgradeType> pluginListRequest = new Request<UpgradeType>();
        pluginListRequest.setMethod(Request.Method.GET);
        pluginListRequest.setCallback(callback);
        pluginListRequest.setService(this);
        // Service number 11002 sends the reply to the phone plugin branch of doResponse, which
        // passes the list to handlePhonePluginList.
        pluginListRequest.setServiceNumber(11002);
        JSONObject pluginBody = UserWrapper.createQueryPluginPacket();
        pluginListRequest.setUrl(RestUtil.getUrl("rest/queryPlugin?", pluginBody));
        pluginListRequest.setBody(pluginBody.toString());
        RequestQueue pluginRequestQueue = RequestQueue.getInstance();
        pluginRequestQueue.add(pluginListRequest);
        pluginRequestQueue.start();
        Logger.info(TAG, "[Request]::" + pluginListRequest.getUrl());
        // send the query of the app
        Request<UpgradeType> marketPluginRequest = new Request<UpgradeType>();
        marketPluginRequest.setMethod(Request.Method.GET);
        marketPluginRequest.setCallback(callback);
        marketPluginRequest.setService(this);
        // Service number 11003 sends the reply to handleMarketQueryResponse.
        marketPluginRequest.setServiceNumber(11003);
        // Built with the same packet builder as the phone plugin query; only the path differs.
        JSONObject marketBody = UserWrapper.createQueryPluginPacket();
        marketPluginRequest.setUrl(RestUtil.getUrl("rest/queryApp?", marketBody));
        marketPluginRequest.setBody(marketBody.toString());
        RequestQueue marketRequestQueue = RequestQueue.getInstance();
        marketRequestQueue.add(marketPluginRequest);
        marketRequestQueue.start();
        Logger.info(TAG, "[Request]::" + marketPluginRequest.getUrl());
    }

    /**
     * Reuses the stored check result when it exists for the same gateway (the id is compared
     * ignoring case, so "GW1" matches "gw1"); otherwise it runs isNeededUpgrade first and
     * continues from that callback.
     */
    @Override
    public void upgrade(final String smartGatewayId, final Callback<PluginUpgradeProgressInfo> callback)
    {

        if (upgradeModel == null || !upgradeModel.getDeviceId().equalsIgnoreCase(smartGatewayId))
        {
            isNeededUpgrade(smartGatewayId, new Callback<ISmarthomeEngineService.UpgradeType>()
            {

                @Override
                public void handle(UpgradeType result)
                {
                    // Nothing to upgrade is reported as an immediate SUCCESSED with current and
                    // total both 0, with no download step started.
                    if (UpgradeType.NOTNEED == result)
                    {
                        PluginUpgradeProgressInfo pui = new PluginUpgradeProgressInfo();
                        pui.setCurrent(0);
                        pui.setTotal(0);
                        pui.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.SUCCESSED);
                        callback.handle(pui);
                    }
                    else
                    {
                        // Here the fresh check has just filled upgradeModel, so startUpgrade reads
                        // the new flags.
                        startUpgrade(smartGatewayId, callback);
                    }
                }

                @Override
                public void exception(ActionException actionException)
                {
                    // Check failures such as NOREADY, OFFLINE, FAILURE or TIMEOUT reach the
                    // upgrade caller unchanged.
                    callback.exception(actionException);
                }
            });
        }
        else
        {

            startUpgrade(smartGatewayId, callback);
        }

    }

    /**
     * Creates a new handler per run with the no-argument Handler constructor, so delayed polls and
     * download completions run on the Looper of the thread that calls this. The ont plugin goes
     * first; when it is needed, the phone and market downloads start only after
     * handleOntUpgradeProgress sees a SUCCESS mission result.
     */
    private void startUpgrade(final String smartGatewayId, final Callback<PluginUpgradeProgressInfo> callback)
    {
        // init handler
        handler = new PluginUpgradeHandler(smartGatewayId, callback);

        // update ont plugin
        this.progressCallback = callback;
        // When the ont plugin needs work, the 11004 recheck starts the gateway side and the app
        // downloads wait.
        if (upgradeModel.isOntPluginUpdate())
        {
            // need update ong plugin
            requestOntUpdateCheck(smartGatewayId, callback);
        }
        else if (upgradeModel.isPhoneUpdate() || upgradeModel.isMarketPluginUpdate())
        {
            // send the message of the phone plugin download
            phoneDownloadTotal = upgradeModel.getTotalPluginSize();
            // Phone plugins download before market plugins; notifyProgress starts the market
            // downloads once the phone count has been reached.
            if (upgradeModel.isPhoneUpdate())
            { // download application plugin
                downloadPhonePlugins();
            }
            else if (upgradeModel.isMarketPluginUpdate())
            {
                downloadMarketPlugins();
            }
        }
    }

    /**
     * Sends the 11004 recheck. The gateway id travels in the tour params because doResponse needs
     * it to build the 11006 request that starts the upgrade. PluginUpgradeHandler also calls this
     * for message 3 during polling.
     */
    private void requestOntUpdateCheck(final String smartGatewayId, final Callback<PluginUpgradeProgressInfo> callback)
    {
        Request<PluginUpgradeProgressInfo> requestOntPluginUpdateCheck = new Request<PluginUpgradeProgressInfo>();
        requestOntPluginUpdateCheck.setMethod(Request.Method.GET);
        requestOntPluginUpdateCheck.setCallback(callback);
        requestOntPluginUpdateCheck.setService(this);
        requestOntPluginUpdateCheck.setServiceNumber(11004);
        JSONObject pluginUpgradeBody = UserWrapper.createIsOntPluginNeedUpgradPacket(smartGatewayId);
        // request the ongPlugin update with new serisnum parameter
        requestOntPluginUpdateCheck.setUrl(RestUtil.getUrl("rest/isNeedUpdate?", pluginUpgradeBody));
        requestOntPluginUpdateCheck.setBody(pluginUpgradeBody.toString());
        // doResponse reads this key back with request.getTourParams().get("deviceId").
        Map<Object, Object> param = new HashMap<Object, Object>();
        param.put("deviceId", smartGatewayId);
        requestOntPluginUpdateCheck.setTourParams(param);
        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.add(requestOntPluginUpdateCheck);
        requestQueue.start();
        Logger.info(TAG, "[Request]::" + requestOntPluginUpdateCheck.getUrl());

    }

    /**
     * Returns null, after logging, when there is no Android context or no view interface; it
     * returns null without logging when the guide entry is empty or its file is missing.
     */
    @Override
    public View createProductGuideView(String brand, String productName, AppViewInterface hcv)
    {
        Context ctx = MobileSDKInitalCache.getInstance().getCtx();
        if (ctx == null)
        {
            Logger.error(TAG, "android context is null", new ActionException("-9"));
            return null;
        }
        if (hcv == null)
        {
            Logger.error(TAG, "parameter is null", new ActionException("-5"));
            return null;
        }
        // PluginManager maps brand and product name to the local guide page; brand and name are
        // not checked here and are passed as given.
        String entryPath = PluginManager.getInstance().getDeviceGuideEntry(brand, productName);
        if (StringUtils.isEmpty(entryPath))
        {
            return null;
        }
        File file = new File(entryPath);
        if (! file.exists())
        {
            return null;
        }
        else
        {
            // The bridge gets a null gateway serial, since a guide page is not tied to a gateway.
            HwWebView webView = new HwWebView(ctx);
            webView.init();
            // add webview bridge
            webView.setJavascriptInterface(new AppJSBridge(ctx, webView, null, hcv));
            webView.loadUrl("file://" + entryPath);
            return webView;
        }
    }

    /**
     * Looks up the cached smart home device by its serial to find its brand and product, then
     * loads that product's control page, giving the device serial to the page as a query
     * parameter.
     */
    @Override
    public View createProductControlView(String homeGatewaySerisnum, String homeDeviceSerisnum, AppViewInterface hcv)
    {
        // 1 参数合法性检测
        Context ctx = MobileSDKInitalCache.getInstance().getCtx();
        if (ctx == null)
        {
            Logger.error(TAG, "android context is null", new ActionException("-9"));
            return null;
        }
        // Both serials and the view interface are required; any missing one makes the method
        // return null.
        boolean invalidParams = StringUtils.isEmpty(homeGatewaySerisnum) || StringUtils.isEmpty(homeDeviceSerisnum) || hcv == null;
        if (invalidParams)
        {
            Logger.error(TAG, "parameter has empty", new ActionException("-5"));
            return null;
        }
        // smarthome device object
        SmartHomeDevice homeDevice = SmartHomeCacheManager.getSmartHomeDevice(homeDeviceSerisnum);
        if (homeDevice != null)
        {
            String brand = homeDevice.getBrand();
            String productName = homeDevice.getProductName();
            String entryPath = PluginManager.getInstance().getDeviceContryEntry(brand, productName);
            // 3 页面管理
            if (StringUtils.isEmpty(entryPath) || !(new File(entryPath).exists()))
            {
                return null;

            }
            else
            {
                HwWebView webView = new HwWebView(ctx);
                webView.init();
                // add webview bridge
                webView.setJavascriptInterface(new AppJSBridge(ctx, webView, homeGatewaySerisnum, hcv));
                webView.loadUrl("file://" + entryPath + "?sn=" + homeDeviceSerisnum);
                return webView;
            }
        }
        else
        {
            return null;
        }

    }

    /**
     * Unlike the other view builders, this one loads a page packaged in the app assets, so there
     * is no entry lookup and no file check.
     */
    @Override
    public View createWidgetView(String homeGatewaySerisnum, AppViewInterface hcv)
    {
        // 1 参数合法性检测
        Context ctx = MobileSDKInitalCache.getInstance().getCtx();
        if (ctx == null)
        {
            Logger.error(TAG, "android context is null", new ActionException("-9"));
            return null;
        }
        boolean invalidParams = StringUtils.isEmpty(homeGatewaySerisnum) || (hcv == null);
        if (invalidParams)
        {
            Logger.error(TAG, "parameter has empty", new ActionException("-5"));
            return null;
        }
        else
        {
            HwWebView webView = new HwWebView(ctx);
            webView.init();
            // add webview bridge
            webView.setJavascriptInterface(new AppJSBridge(ctx, webView, homeGatewaySerisnum, hcv));
            webView.loadUrl("file:///android_asset/www/widget_fragment/index.html");
            return webView;
        }
    }

    /**
     * Finds exactly one smart app whose name matches ignoring case and loads its entry page; none,
     * more than one, or a missing file all give null.
     */
    @Override
    public View createAppView(String smartGatewaySerialnumber, String appName, AppViewInterface hcv)
    {
        // check input parameters is valid
        Context ctx = MobileSDKInitalCache.getInstance().getCtx();
        if (ctx == null)
        {
            Logger.error(TAG, "android context is null", new ActionException("-9"));
            return null;
        }
        boolean invalidParams = StringUtils.isEmpty(smartGatewaySerialnumber) || StringUtils.isEmpty(appName)
                || (hcv == null);
        if (invalidParams)
        {
            Logger.error(TAG, "parameter has empty", new ActionException("-5"));
            return null;
        }

        // Empty means no match so far; the loop uses it as the marker of whether a first entry has
        // been taken.
        String entryPath = "";
        // check the entry parameter exists.
        boolean hasMutilEntry = false;
        Collection<App> appList = PluginManager.getInstance().getSmartApps();
        for (App app : appList)
        {
            // The first match with a non-empty entry is taken; a later match sets hasMutilEntry.
            // For example, apps "Light" and "light" with entries a and b give null. A first match
            // whose entry is empty does not count, so a later match fills the entry instead.
            if (!hasMutilEntry && appName.equalsIgnoreCase(app.getName()))
            {
                if (StringUtils.isEmpty(entryPath))
                {
                    entryPath = app.getEntry();
                }
                else
                {
                    hasMutilEntry = true;
                }
            }
        }

        // An empty entry means no app of that name with an entry, which is logged as possibly not
        // downloaded.
        if (StringUtils.isEmpty(entryPath))
        {
            Logger.error(TAG, "no such App[name=" + appName + "], maybe it is not download");
            return null;
        }

        // Ambiguous names are refused instead of choosing one of the entries.
        if (hasMutilEntry)
        {
            Logger.error(TAG, "such App[name=" + appName + "] has multiple");
            return null;
        }
        // check the file path whether matched or exists.
        if (!(new File(entryPath).exists()))
        {// not exists
            return null;
        }
        else
        {
            HwWebView webView = new HwWebView(ctx);
            webView.init();
            // The bridge gets the gateway serial, so the app page can act on that gateway.
            webView.setJavascriptInterface(new AppJSBridge(ctx, webView, smartGatewaySerialnumber, hcv));
            webView.loadUrl("file://" + entryPath);
            return webView;
        }
    }

    /**
     * Routes every reply by the service number on its request. 11001 to 11003 are the check phase
     * and feed the UpgradeState fields through finishUpgradeCheck; 11004 to 11006 are the ont
     * upgrade phase and report PluginUpgradeProgressInfo; anything else, such as 11007, takes the
     * generic branch. The callback casts are unchecked; each request was created with the callback
     * type that its branch expects.
     */
    @Override
    public void doResponse(Request<?> request, Response<?> response)
    {
        Logger.info(TAG, "[Response][" + request.getServiceNumber() + "]::" + response.getResponseStr());
        Callback<?> callback = request.getCallback();
        // response string
        String responseStr = response.getResponseStr();
        // exception
        Exception exception = response.getException();
        JSONObject object;

        switch (request.getServiceNumber())
        {
        // For the ont check, a transport exception becomes TIMEOUT, while an empty, "{}" or
        // unparsable reply becomes NOREADY.
        case 11001:
            // check need force update
            if (exception != null)
            {
                Logger.error(TAG, "checkOntPluginNeedUpdate--Exception--", exception);
                ontPluginState = UpgradeState.TIMEOUT;
                finishUpgradeCheck((Callback<UpgradeType>) callback);
            }
            else
            {
                if (StringUtils.isEmpty(responseStr))
                {
                    Logger.warn(TAG, "responseStr is empty");
                    ontPluginState = UpgradeState.NOREADY;
                    finishUpgradeCheck((Callback<UpgradeType>) callback);
                    return;
                }
                try
                {
                    object = new JSONObject(responseStr);
                    if (object.length() == 0)
                    {
                        Logger.warn(TAG, "Rest isNeedUpdate receive a {}.");
                        ontPluginState = UpgradeState.NOREADY;
                        finishUpgradeCheck((Callback<UpgradeType>) callback);
                        return;
                    }
                    // Maps the server code to a state: "0" reads isNeedUpdate, "999" is NOREADY,
                    // "30000118" and "020" are OFFLINE, and any other code is FAILURE. Each
                    // non-zero reply is kept in errorObject so the reported exception can carry
                    // the server's own code and description.
                    String errCode = RestUtil.getErrorCode(object);
                    switch (errCode)
                    {
                    case "0":
                        // check the need update filed
                        String needUpdateState = JsonUtil.getParameter(object, "isNeedUpdate");
                        // "true" matches in any case, but the optional flag is set only for the
                        // exact string "YES".
                        if ("true".equalsIgnoreCase(needUpdateState))
                        {// need force or normal update
                            ontPluginState = UpgradeState.NEEDUPDATE;
                            // check if the update plugin is optional
                            ontUpdateOptional = "YES".equals(JsonUtil.getParameter(object, "optional"));
                            Logger.debug(TAG, "Ont plug-ins optional is " + ontUpdateOptional);
                        }
                        else
                        {
                            Logger.debug(TAG, "Ont plug-ins is newly.");
                            ontPluginState = UpgradeState.NEWLY;
                        }
                        break;
                    case "999":// ont is not ready
                        Logger.debug(TAG, "ont is not ready.");
                        ontPluginState = UpgradeState.NOREADY;
                        errorObject = object;
                        break;
                    case "30000118":
                    case "020":// ont platform is offline
                        Logger.debug(TAG, "ont is offline." + errCode);
                        ontPluginState = UpgradeState.OFFLINE;
                        errorObject = object;
                        break;
                    default:
                        Logger.debug(TAG, "check plugin update response a code:" + errCode);
                        ontPluginState = UpgradeState.FAILURE;
                        errorObject = object;
                    }
                    // Every path through the code switch ends here, so the ont state is always set
                    // before finishUpgradeCheck looks at it.
                    finishUpgradeCheck((Callback<UpgradeType>) callback);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "checkOntPluginNeedUpdate--new JSONObject(" + responseStr + ")--", e);
                    ontPluginState = UpgradeState.NOREADY;
                    finishUpgradeCheck((Callback<UpgradeType>) callback);
                }
            }
            break;
        // For the phone list, a transport exception becomes TIMEOUT, but an empty, "{}", error or
        // unparsable reply becomes FAILURE, not NOREADY as in the ont branch.
        case 11002:
            if (exception != null)
            {// exception
                Logger.error(TAG, "getPluginListData--Exception--", exception);
                phonePluginState = UpgradeState.TIMEOUT;
                finishUpgradeCheck((Callback<UpgradeType>) callback);
            }
            else
            {
                if (StringUtils.isEmpty(responseStr))
                {
                    Logger.warn(TAG, "responseStr is empty");
                    phonePluginState = UpgradeState.FAILURE;
                    finishUpgradeCheck((Callback<UpgradeType>) callback);
                    return;
                }
                // no exception
                try
                {
                    object = new JSONObject(responseStr);
                    if (object.length() == 0)
                    {
                        Logger.warn(TAG, "Check phone plugins receive a {}.");
                        phonePluginState = UpgradeState.FAILURE;
                        finishUpgradeCheck((Callback<UpgradeType>) callback);
                        return;
                    }
                    String errCode = RestUtil.getErrorCode(object);
                    if ("0".equals(errCode))
                    { // success check
                        // Cleared first so the list holds only this reply's entries;
                        // handlePhonePluginList appends to it and sets the state.
                        phonePluginList.clear();
                        Logger.debug(TAG, "Check phone plugins receive a normal result.");
                        String pList = JsonUtil.getParameter(object, "pluginList");
                        // A missing or malformed pluginList throws JSONException here, which the
                        // catch below turns into FAILURE.
                        JSONArray pluginArray = new JSONArray(pList);
                        handlePhonePluginList(pluginArray, (Callback<UpgradeType>) callback);
                    }
                    else
                    { // failure
                        Logger.info(TAG, "Check phone plugins receive a errorCode.");
                        phonePluginState = UpgradeState.FAILURE;
                        finishUpgradeCheck((Callback<UpgradeType>) callback);
                    }
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "getPluginListData--new JSONObject(" + responseStr + ")--", e);
                    phonePluginState = UpgradeState.FAILURE;
                    finishUpgradeCheck((Callback<UpgradeType>) callback);
                }
            }
            break;
        case 11003:
            this.handleMarketQueryResponse(responseStr, exception, (Callback<UpgradeType>) callback);
            break;
        // Reply to the recheck sent at the start of an upgrade and on each message 3 poll.
        case 11004:
            String deviceId = String.valueOf(request.getTourParams().get("deviceId"));
            // Each branch reports a PROCESSING gateway step with current 0 and then calls
            // pollOntUpgrade, which schedules another 11004 recheck 10 seconds later, up to 30
            // times.
            PluginUpgradeProgressInfo progressInfo = new PluginUpgradeProgressInfo();
            progressInfo.setUpgradeType(PluginUpgradeProgressInfo.UpgradeType.GATEWAY);
            progressInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.PROCESSING);
            if (exception != null)
            {
                Logger.error(TAG, "checkOntPluginNeedUpdate--Exception--", exception);
                progressInfo.setCurrent(0);
                ((Callback<PluginUpgradeProgressInfo>) callback).handle(progressInfo);
                pollOntUpgrade((Callback<PluginUpgradeProgressInfo>) callback);
            }
            else if (!StringUtils.isEmpty(responseStr))
            {
                try
                {
                    object = new JSONObject(responseStr);
                    if (object.length() == 0)
                    {
                        Logger.debug(TAG, "Is need update with a response is empty.");
                        progressInfo.setCurrent(0);
                        ((Callback<PluginUpgradeProgressInfo>) callback).handle(progressInfo);
                        pollOntUpgrade((Callback<PluginUpgradeProgressInfo>) callback);
                        return;
                    }
                    String errCode = RestUtil.getErrorCode(object);
                    if ("0".equals(errCode))
                    { // success check
                        String needUpdate = JsonUtil.getParameter(object, "isNeedUpdate");
                        // When the gateway still reports an update, an extra 11006 request starts
                        // it; that reply supplies the plugin list that the progress queries use.
                        if ("true".equalsIgnoreCase(needUpdate))
                        {
                            Logger.debug(TAG, "Ont Plugins need update.");
                            progressInfo.setCurrent(0);
                            ((Callback<PluginUpgradeProgressInfo>) callback).handle(progressInfo);
                            pollOntUpgrade((Callback<PluginUpgradeProgressInfo>) callback);
                            {
                                Request ontPluginRequest = new Request();
                                ontPluginRequest.setMethod(Request.Method.GET);
                                ontPluginRequest.setCallback(callback);
                                ontPluginRequest.setService(this);
                                ontPluginRequest.setServiceNumber(11006);
                                JSONObject bodyJS = UserWrapper
                                        .createIsOntPluginNeedUpgradPacket(deviceId);
                                ontPluginRequest.setUrl(RestUtil.getUrl("rest/operatePrePluginUpdate?", bodyJS));
                                ontPluginRequest.setBody(bodyJS.toString());

                                RequestQueue ontRequestQueue = RequestQueue.getInstance();
                                ontRequestQueue.add(ontPluginRequest);
                                ontRequestQueue.start();
                                Logger.info(TAG, "[Request]::" + ontPluginRequest.getUrl());
                            }
                        }
                        else
                        {
                            Logger.debug(TAG, "Ont Plugins do not need upate with a status [false].");
                            // Marking the upgrade finished makes the pollOntUpgrade call below
                            // take its stop branch, which resets the counters and flags instead of
                            // scheduling another recheck.
                            upgradeFinished = true;
                            progressInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.PROCESSING);
                            ((Callback<PluginUpgradeProgressInfo>) callback).handle(progressInfo);
                            pollOntUpgrade((Callback<PluginUpgradeProgressInfo>) callback);
                        }
                    }
                    else
                    { // failure
                        progressInfo.setCurrent(0);
                        ((Callback<PluginUpgradeProgressInfo>) callback).handle(progressInfo);
                        pollOntUpgrade((Callback<PluginUpgradeProgressInfo>) callback);
                    }
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "checkOntPluginNeedUpdate--new JSONObject(" + responseStr + ")--", e);
                    progressInfo.setCurrent(0);
                    ((Callback<PluginUpgradeProgressInfo>) callback).handle(progressInfo);
                    pollOntUpgrade((Callback<PluginUpgradeProgressInfo>) callback);
                }
            }
            else
            {
                Logger.warn(TAG, "responseStr is empty");
                progressInfo.setCurrent(0);
                ((Callback<PluginUpgradeProgressInfo>) callback).handle(progressInfo);
                pollOntUpgrade((Callback<PluginUpgradeProgressInfo>) callback);
            }
            break;
        // Progress replies are parsed in handleOntUpgradeProgress, which schedules the next
        // progress query or starts the app downloads.
        case 11005:
            handleOntUpgradeProgress(responseStr, exception, (Callback<PluginUpgradeProgressInfo>) callback);
            break;
        // Reply to the call that starts the gateway upgrade. A transport exception, an empty or
        // "{}" reply, an error code, or a bad plugin list marks the upgrade finished and reports
        // FAILED.
        case 11006:
            PluginUpgradeProgressInfo upgradeInfo = new PluginUpgradeProgressInfo();
            upgradeInfo.setUpgradeType(PluginUpgradeProgressInfo.UpgradeType.GATEWAY);
            if (exception != null)
            {
                Logger.error(TAG, "check Ont Plugin Update state --VolleyError--", exception);
                upgradeFinished = true;
                upgradeInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.FAILED);
                ((Callback<PluginUpgradeProgressInfo>) callback).handle(upgradeInfo);
            }
            else if (!StringUtils.isEmpty(responseStr))
            {
                try
                {
                    object = new JSONObject(responseStr);
                    if (object.length() == 0)
                    {
                        Logger.warn(TAG, "checkOntPluginNeedUpdate response is {}.");
                        upgradeFinished = true;
                        upgradeInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.FAILED);
                        ((Callback<PluginUpgradeProgressInfo>) callback).handle(upgradeInfo);
                        return;
                    }
                    String errCode = RestUtil.getErrorCode(object);
                    if ("0".equals(errCode))
                    {
                        Logger.debug(TAG, "Begin to downlaod ont plugin.");
                        String pList = JsonUtil.getParameter(object, "pluginList");
                        try
                        {
                            // Kept for the progress queries. An empty list means there is nothing
                            // to upgrade on the gateway, so SUCCESSED is reported with no polling.
                            this.pluginListArray = new JSONArray(pList);
                            if (this.pluginListArray.length() == 0)
                            {
                                upgradeInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.SUCCESSED);
                                ((Callback<PluginUpgradeProgressInfo>) callback).handle(upgradeInfo);
                                return;
                            }
                            upgradeInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.PROCESSING);
                            ((Callback<PluginUpgradeProgressInfo>) callback).handle(upgradeInfo);
                            // A non-empty list starts the progress polling: message 2 after 10
                            // seconds, which calls queryOntProgress.
                            pollOntProgressQuery((Callback<PluginUpgradeProgressInfo>) callback);
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                            upgradeFinished = true;
                            upgradeInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.FAILED);
                            ((Callback<PluginUpgradeProgressInfo>) callback).handle(upgradeInfo);
                        }

                    }
                    else
                    { // failure
                        upgradeFinished = true;
                        upgradeInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.FAILED);
                        ((Callback<PluginUpgradeProgressInfo>) callback).handle(upgradeInfo);
                        Logger.warn(TAG, "plugin update code=" + errCode);
                        return;
                    }
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "checkOntPluginUpdateGet--new JSONObject(" + responseStr + ")--", e);
                    // Here an unparsable reply starts progress polling instead of reporting a
                    // failure.
                    pollOntProgressQuery((Callback<PluginUpgradeProgressInfo>) callback);
                }
            }
            else
            {
                Logger.warn(TAG, "responseStr is empty");
                upgradeFinished = true;
                upgradeInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.FAILED);
                ((Callback<PluginUpgradeProgressInfo>) callback).handle(upgradeInfo);
            }
            break;
        // Generic branch, used by the 11007 app operation request. A transport exception is passed
        // on as it is, an empty or literal "{}" reply becomes "-6", a parse failure becomes "-7",
        // and a non-zero code becomes an exception carrying that code and the reply's errDesc.
        default:
            ActionException ae = (ActionException) exception;
            if (ae != null)
            {// exception info
                callback.exception(ae);
            }
            else
            {
                if (StringUtils.isEmpty(responseStr) || "{}".equals(responseStr))
                {
                    callback.exception(new ActionException("-6"));
                    return;
                }
                try
                {
                    object = new JSONObject(responseStr);
                    String errCode = RestUtil.getErrorCode(object);
                    if ("0".equals(errCode))
                    {// success info
                        // Only 11007 gets a success answer here; a "0" reply for any other service
                        // number reaching this branch produces no callback.
                        if (11007 == request.getServiceNumber())
                        {
                            Callback<Boolean> cb = (Callback<Boolean>) callback;
                            cb.handle(Boolean.TRUE);
                        }

                    }
                    else
                    {// failure info
                        callback.exception(new ActionException(errCode, JsonUtil.getParameter(object, "errDesc")));
                    }
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                    callback.exception(new ActionException("-7", e.getMessage()));
                }
            }
            break;
        }
    }

    /**
     * Handles the market app query. Exceptions, empty, "{}", error and unparsable replies all map
     * to FAILURE. On success it keeps only apps whose appStatus is not 3 and that still have at
     * least one plugin pending after collectMarketUpdates.
     */
    private void handleMarketQueryResponse(String responseStr, Exception exception, Callback<UpgradeType> callback)
    {
        if (exception != null)
        {// exception
            Logger.error(TAG, "Query app--Exception--", exception);
            marketPluginState = UpgradeState.FAILURE;
            finishUpgradeCheck(callback);
        }
        else
        {
            if (StringUtils.isEmpty(responseStr))
            {
                Logger.warn(TAG, "responseStr is empty");
                marketPluginState = UpgradeState.FAILURE;
                finishUpgradeCheck(callback);
                return;
            }
            // no exception
            try
            {
                JSONObject object = new JSONObject(responseStr);
                if (object.length() == 0)
                {
                    Logger.warn(TAG, "Query app return {}.");
                    marketPluginState = UpgradeState.FAILURE;
                    finishUpgradeCheck(callback);
                    return;
                }
                String errCode = RestUtil.getErrorCode(object);
                if ("0".equals(errCode))
                {
                    // Cleared so the list holds only this reply's apps; finishUpgradeCheck passes
                    // it to the model.
                    marketAppList.clear();
                    // success check
                    String pList = JsonUtil.getParameter(object, "appList");
                    JSONArray pluginArray = new JSONArray(pList);

                    List<Plugin> installingPlugin = new ArrayList<Plugin>();
                    // Snapshot of the installed plugins, compared by symbolic name in
                    // collectMarketUpdates for each app.
                    installingPlugin.addAll(PluginManager.getInstance().getPluginList());

                    for (int i = 0; i < pluginArray.length(); i++)
                    {
                        JSONObject pluginObject = pluginArray.getJSONObject(i);
                        String appStatusStr = JsonUtil.getParameter(pluginObject, "appStatus");
                        int appStatus = Integer.parseInt(appStatusStr);
                        // Apps with status 3 are left out; downloadMarketPlugins acts on statuses
                        // 2, 1, 4 and -1.
                        if (3 == appStatus)
                        {
                            Logger.debug(TAG, "This market package does not need update.");
                            continue;
                        }
                        JSONArray symbolicNameArray = JsonUtil.getArrayParameter(pluginObject, "lstSymbolicName");
                        AppItem item = new AppItem();
                        item.setAppStatus(appStatus);
                        item.setAppId(JsonUtil.getParameter(pluginObject, "appID"));
                        List<PluginListItem> singleMarkt = new ArrayList<PluginListItem>();
                        collectMarketUpdates(installingPlugin, symbolicNameArray, singleMarkt);
                        // An app whose plugins all match their stored versions is dropped, so
                        // every listed app has at least one plugin to fetch.
                        if (!singleMarkt.isEmpty())
                        {
                            item.setPluginList(singleMarkt);
                            // Collect market
                            marketAppList.add(item);
                        }
                    }
                    // collectMarketUpdates has already set NEEDUPDATE when any plugin differs;
                    // only otherwise does the market count as up to date.
                    if (UpgradeState.NEEDUPDATE != marketPluginState)
                    {
                        marketPluginState = UpgradeState.NEWLY;
                        Logger.debug(TAG, "Market plugin is newly.");

                    }
                    finishUpgradeCheck(callback);
                }
                else
                { // failure
                    marketPluginState = UpgradeState.FAILURE;
                    Logger.error(TAG, "Query app with code=" + errCode);
                    finishUpgradeCheck(callback);
                }
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "checkOntPluginNeedUpdate--new JSONObject(" + responseStr + ")--", e);
                marketPluginState = UpgradeState.FAILURE;
                finishUpgradeCheck(callback);
            }
        }
    }

    /**
     * once all three plugin checks have answered, report the upgrade type or the failure once
     *
     * @param callback
     */
    private void finishUpgradeCheck(Callback<UpgradeType> callback)
    {
        // already called back
        if (callbackSent)
        {
            // A reply that arrives after the answer was sent only logs.
            Logger.warn(TAG, "****** method isNeededUpgrade has callback ******");
            return;
        }
        // A NULL state means that source has not replied yet; the last reply to arrive is the one
        // that gets past this check.
        if (UpgradeState.NULL == ontPluginState || UpgradeState.NULL == phonePluginState
                || UpgradeState.NULL == marketPluginState)
        {// no response
            return;
        }
        // Precedence of the outcomes is NOREADY, then ont OFFLINE, then FAILURE, then TIMEOUT. For
        // example, ont OFFLINE with phone FAILURE reports the offline case, and phone TIMEOUT with
        // market FAILURE reports the failure.
        if (UpgradeState.NOREADY == ontPluginState || UpgradeState.NOREADY == phonePluginState
                || UpgradeState.NOREADY == marketPluginState)
        {   
            // not ready call back
           callbackSent = true;
            Logger.warn(TAG, "plugin query NOREADY.");
            // NOREADY uses a plain exception, while OFFLINE and FAILURE go through buildException
            // and may carry the server's stored code.
            callback.exception(new ActionException("-6", "CHECK_UPGRADE_NO_READY"));
            return;
        }
        if (UpgradeState.OFFLINE == ontPluginState)
        {// ont platform offline
            callbackSent = true;
            Logger.warn(TAG, "ont plugin query OFFLINE.");
            callback.exception(buildException("-6", "CHECK_UPGRADE_OFFLINE"));
            return;
        }

        if (UpgradeState.FAILURE == ontPluginState || UpgradeState.FAILURE == phonePluginState
                || UpgradeState.FAILURE == marketPluginState)
        { // failure call back
            callbackSent = true;
            Logger.warn(TAG, "plugin query fail.");
            callback.exception(buildException("-6", "CHECK_UPGRADE_FAILED"));
            return;
        }

        if (UpgradeState.TIMEOUT == ontPluginState || UpgradeState.TIMEOUT == phonePluginState
                || UpgradeState.TIMEOUT == marketPluginState)
        {// time out call back
            callbackSent = true;
            Logger.warn(TAG, "plugin query timeout.");
            callback.exception(new ActionException("-6", "CHECK_UPGRADE_TIMEOUT"));
            return;
        }
        // From here every state is NEEDUPDATE or NEWLY. Each NEEDUPDATE source sets its flags in
        // the model; for example, ont NEWLY, phone NEEDUPDATE and market NEWLY set only the phone
        // flag and list, and the answer is UPGRADE.
        boolean updateFlag = false;
        if (UpgradeState.NEEDUPDATE == ontPluginState)
        { // update ont plugins
            upgradeModel.setOntPluginUpdate(true);
            upgradeModel.setOntForceUpdrade(ontUpdateOptional);
            updateFlag = true;
        }
        if (UpgradeState.NEEDUPDATE == phonePluginState)
        {// update phone plugins
            upgradeModel.setPhoneUpdate(true);
            // The model gets this same list object, which downloadPhonePlugins later reads by
            // index.
            upgradeModel.setPhonePluginList(phonePluginList);
            // check the plugins if need force upate
            for (Map<String, String> map : phonePluginList)
            {
                if ("core".equals(map.get("type")))
                {
                    upgradeModel.setPhoneForceUpgrade(true);
                    break;
                }
            }
            updateFlag = true;
        }
        if (UpgradeState.NEEDUPDATE == marketPluginState)
        { // update market plugins
            upgradeModel.setMarketPluginUpdate(true);
            // The model gets this same list object, which downloadMarketPlugins and
            // recordMarketPluginFailure later walk.
            upgradeModel.setMarketPluginList(marketAppList);
            Logger.debug(TAG, "Market plugin need update.");
            updateFlag = true;
        }
        if (updateFlag)
        {// update
            callback.handle(UpgradeType.UPGRADE);
        }
        else
        {// newly
            callback.handle(UpgradeType.NOTNEED);
        }
        // Set after the callback, so replies handled later are ignored.
        callbackSent = true;
    }

    /**
     * build exception
     *
     * @param errCode
     * @param errDesc
     * @return
     */
    private ActionException buildException(String errCode, String errDesc)
    {
        // Without a stored error reply, the given code and description are used as they are.
        if (errorObject == null || errorObject.length() == 0)
        {
            return new ActionException(errCode, errDesc);
        }
        // Each field is overridden only when present; for example, a stored
        // {"errCode":"020","errDesc":"offline"} gives ActionException("020", "offline") whatever
        // was passed in.
        if (errorObject.has("errCode"))
        {
            errCode = RestUtil.getErrorCode(errorObject);
        }
        if (errorObject.has("errDesc"))
        {
            errDesc = errorObject.optString("errDesc");

        }
        return new ActionException(errCode, errDesc);
    }

    /**
     * collect the phone plugins that need install or update
     *
     * @param list
     * @param callback
     */
    private void handlePhonePluginList(JSONArray list, Callback<UpgradeType> callback)
    {
        // Turns the server list into phone download entries. An entry is skipped when its name or
        // URL is empty, its preload is "no", or its status is "2", and status "2" names are kept
        // for deletion. Only entries with pluginType "3" or nativeType "1" or "2" are compared
        // with the installed plugins: not installed means add, and installed with a different
        // stored version means update. The finally block sets the phone state and calls
        // finishUpgradeCheck even after a parse error.
        try
        {
            // add plugins to the plugin download list
            List<HashMap<String, String>> listDrvMap = new ArrayList<HashMap<String, String>>();
            List<HashMap<String, String>> listCorMap = new ArrayList<HashMap<String, String>>();
            List<HashMap<String, String>> listOthMap = new ArrayList<HashMap<String, String>>();
            // stopped plugins whose installed files are deleted
            List<String> listDesSymbolicName = new ArrayList<String>();
            PluginManager pluginManager = PluginManager.getInstance();
            List<Plugin> installing = new ArrayList<Plugin>();
            // Copy of the installed plugins; matched ones are removed below, so after the loop it
            // holds only plugins no eligible entry matched, which includes every stopped plugin.
            installing.addAll(pluginManager.getPluginList());
            int size = list.length();
            for (int i = 0; i < size; i++)
            {
                JSONObject orgObject = list.getJSONObject(i);
                if (orgObject != null)
                {
                    String symbolicName = JsonUtil.getParameter(orgObject, "symbolicName");
                    String pluginStatus = JsonUtil.getParameter(orgObject, "pluginStatus");
                    String name = JsonUtil.getParameter(orgObject, "symbolicName");
                    String url = JsonUtil.getParameter(orgObject, "downLoadUrl");
                    String preload = JsonUtil.getParameter(orgObject, "preload");
                    String status = JsonUtil.getParameter(orgObject, "pluginStatus");
                    // An entry that the server marks as not preloaded is skipped like a stopped
                    // one, but its name is not kept for deletion.
                    boolean checkSpecial = "no".equalsIgnoreCase(preload);
                    if ((StringUtils.isEmpty(name)) || (StringUtils.isEmpty(url)) || checkSpecial
                            || ("2".equals(status)))
                    {// stop or not auth
                     // save stop or not auth plugin name
                        if ("2".equals(pluginStatus))
                        {// stop
                            listDesSymbolicName.add(symbolicName);
                        }
                        continue;
                    }
                    // add plug-ins to the update list
                    boolean isAddPlugin = false;
                    boolean isUpdatePlug = false;
                    String type = JsonUtil.getParameter(orgObject, "pluginType");
                    String nativeType = JsonUtil.getParameter(orgObject, "nativeType");
                    String version = JsonUtil.getParameter(orgObject, "version");
                    // Entries outside these types leave both flags false and are never added.
                    if ("3".equals(type) || "2".equals(nativeType) || "1".equals(nativeType))// third-party plugin
                    {
                        boolean installed = false;
                        for (Plugin plugin : installing)
                        {
                            if (symbolicName.equalsIgnoreCase(plugin.getSymbolicName()))
                            {
                                installed = true;
                                // Installed versions are stored per family: the key group is the
                                // stored familyID and the key is the symbolic name, written after
                                // each successful download.
                                String installedVersion = BaseSharedPreferences.getStringByName(
                                        BaseSharedPreferences.getString("familyID"), symbolicName);
                                // An entry without a version never updates an installed plugin.
                                // For example, server "1.2" against stored "1.1" updates, stored
                                // "1.2" in any case does not, and a missing stored version
                                // updates.
                                if (!StringUtils.isEmpty(version))
                                {// need update
                                    if (StringUtils.isEmpty(installedVersion) || !installedVersion.equalsIgnoreCase(version))
                                    {
                                        isUpdatePlug = true;
                                    }
                                }
                                // The loop breaks right after removing, so it never iterates on
                                // over the changed list.
                                installing.remove(plugin);
                                break;
                            }
                        }
                        if (!installed)
                        {
                            isAddPlugin = true;
                        }
                    }
                    // check need update plugins
                    if (isAddPlugin || isUpdatePlug)
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("url", JsonUtil.getParameter(orgObject, "downLoadUrl"));
                        map.put("symbolicName", symbolicName);
                        map.put("pluginType", type);
                        map.put("version", version);
                        map.put("pluginName", JsonUtil.getParameter(orgObject, "pluginName"));
                        // The server "type" value is also stored under the key "Type" in the entry
                        // map.
                        map.put("Type", JsonUtil.getParameter(orgObject, "type"));
                        String orgType = JsonUtil.getParameter(orgObject, "type");
                        // Entries are bucketed by server type, and within each bucket a repeated
                        // symbolic name is dropped; the same name with two different types could
                        // still land in two buckets.
                        switch (orgType)
                        {
                        case "core":// core plugin
                            if (!containsSymbolicName(listCorMap, symbolicName))
                            {
                                listCorMap.add(map);
                            }
                            break;
                        case "drive":
                            if (!containsSymbolicName(listDrvMap, symbolicName))
                            {// drive need parallel install
                                listDrvMap.add(map);
                            }
                            break;
                        default:
                            if (!containsSymbolicName(listOthMap, symbolicName))
                            {
                                listOthMap.add(map);
                            }
                            break;
                        }
                    }
                }
            }

            for (Plugin plugin : installing)
            {
                // Deletion needs both a stopped status from the server and a name that resolves
                // inside the plugin directory.
                if (listDesSymbolicName.contains(plugin.getSymbolicName())
                        && isInsidePluginDir(plugin.getSymbolicName()))
                {
                    String name = plugin.getSymbolicName();
                    String filePath = PluginManager.getPluginDir() + File.separator + name;
                    FileUtil.deleteFile(new File(filePath));
                }
            }
            // Appended as core, then drive, then other, which is the order downloadPhonePlugins
            // follows by index.
            if (!listCorMap.isEmpty())
            {
                phonePluginList.addAll(listCorMap);
            }
            if (!listDrvMap.isEmpty())
            {
                phonePluginList.addAll(listDrvMap);
            }
            if (!listOthMap.isEmpty())
            {
                phonePluginList.addAll(listOthMap);
            }

        }
        catch (NumberFormatException e)
        {
            Logger.error(TAG, "", e);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        finally
        {
            // The state reflects whatever was appended before any parse error; an empty list
            // counts as up to date.
            if (phonePluginList.size() > 0)
            {
                phonePluginState = UpgradeState.NEEDUPDATE;
            }
            else
            {
                phonePluginState = UpgradeState.NEWLY;
            }
            finishUpgradeCheck(callback);
        }
    }

    /**
     * @param pluginList
     * @param pluginArray
     * @param singleMarkt
     * @throws JSONException
     */
    private void collectMarketUpdates(List<Plugin> pluginList, JSONArray pluginArray,
            List<PluginListItem> singleMarkt)
            throws JSONException
    {
        // A plugin needs fetching unless an installed plugin with the same name (ignoring case)
        // has a stored version equal to the server version; unlike the phone check, the version
        // comparison here is case-sensitive. A plugin that is not installed is always listed.
        for (int i = 0; i < pluginArray.length(); i++)
        {
            JSONObject pluginObject = pluginArray.getJSONObject(i);
            if (pluginObject != null)
            {
                String name = JsonUtil.getParameter(pluginObject, "symbolicName");
                String version = JsonUtil.getParameter(pluginObject, "version");
                // Read before the installed-plugin loop, so a name with no stored version counts
                // as changed whenever it is installed.
                String installedVersion = BaseSharedPreferences.getStringByName(
                        BaseSharedPreferences.getString("familyID"), name);
                // check need update
                boolean needUpdate = true;
                for (Plugin installed : pluginList)
                {
                    if (name.equalsIgnoreCase(installed.getSymbolicName()))
                    {
                        needUpdate = !version.equals(installedVersion);
                        break;
                    }
                }
                if (needUpdate)
                {// need update
                    PluginListItem item = new PluginListItem();
                    item.setSymbolicName(name);
                    item.setNewVersion(version);
                    item.setDownloadURL(JsonUtil.getParameter(pluginObject, "downloadUrl"));
                    item.setNativeType(JsonUtil.getParameter(pluginObject, "nativeType"));
                    singleMarkt.add(item);
                    // Side effect on the shared market state; handleMarketQueryResponse relies on
                    // it.
                    marketPluginState = UpgradeState.NEEDUPDATE;
                }
            }
        }
    }

    /**
     * check map list list whether contain symblicName
     *
     * @param inputList
     * @param symbolicName
     * @return
     */
    private static boolean containsSymbolicName(List<HashMap<String, String>> inputList, String symbolicName)
    {
        // Linear scan with an exact, case-sensitive name match on the "symbolicName" key.
        for (HashMap<String, String> map : inputList)
        {
            if (symbolicName.equals(map.get("symbolicName")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * upgrade the ont plugin whether finished ,if not pool the progress until time out
     *
     * @param callback
     */
    private void pollOntUpgrade(Callback<PluginUpgradeProgressInfo> callback)
    {
        // Each call schedules at most one message 3 (a new 11004 recheck) 10 seconds later. 30
        // calls allow about 300 seconds; the call after the count reaches 30 reports the "-6" time
        // out.
        if (!upgradeFinished && ONT_PROGRESS_QUERY_MAX_TIMES > ontProgressQueryCount)
        {
            // ont plugin update
            Logger.debug(TAG, "Checking ont plugins update..." + ontProgressQueryCount);
            ontProgressQueryCount++;
            // send handle delay time to query the progress
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessageDelayed(msg, SEND_MSG_DELAY_ONT_PROGRESS_QUERY);
        }
        else
        { // time out or timer task stop
            // The stop branch also runs when upgradeFinished is set; only the count check decides
            // whether a timeout is reported.
            if (ONT_PROGRESS_QUERY_MAX_TIMES <= ontProgressQueryCount)
            {
                // Invoke callback, inform upgrade result
                callback.exception(new ActionException("-6", "time out"));
                Logger.debug(TAG, "Checking ont plugins update time out.");
            }
            Logger.debug(TAG, "Stop the query of Plugin Platform checking.");
            // Resets the download cursors, failure lists, upgradeFinished and both poll counters,
            // so the next upgrade starts clean.
            failedPluginList.clear();
            failedAppList.clear();
            marketAppIndex = 0;
            marketPluginIndex = 0;
            phoneDownloadIndex = 0;
            upgradeFinished = false;
            ontProgressQueryCount = 0;
            ontProgressRetryCount = 0;
        }
    }

    /**
     * handle the result of the ont upgrade progress
     *
     * @param responseStr
     * @param exception
     * @param callback
     */
    private void handleOntUpgradeProgress(String responseStr, Exception exception,
            Callback<PluginUpgradeProgressInfo> callback)
    {
        // Every empty, failed or unparsable reply schedules another progress query instead of
        // failing; only the missionResult field ends the polling.
        PluginUpgradeProgressInfo upgradeInfo = new PluginUpgradeProgressInfo();
        upgradeInfo.setUpgradeType(PluginUpgradeProgressInfo.UpgradeType.GATEWAY);
        if (exception != null)
        {// exception
            Logger.error(TAG, "check Ont Plugin Update state --VolleyError--", exception);
            pollOntProgressQuery(callback);
        }
        else
        {
            if (StringUtils.isEmpty(responseStr))
            {
                Logger.warn(TAG, "responseStr is empty");
                pollOntProgressQuery(callback);
                return;
            }
            // no exception
            try
            {
                JSONObject object = new JSONObject(responseStr);
                if (object.length() == 0)
                {
                    Logger.warn(TAG, "checkOntPluginNeedUpdate response is {}.");
                    pollOntProgressQuery(callback);
                    return;
                }
                String errCode = RestUtil.getErrorCode(object);
                if ("0".equals(errCode))
                {
                    String pList = JsonUtil.getParameter(object, "pluginList");
                    JSONArray pluginArray;
                    try
                    {
                        pluginArray = new JSONArray(pList);
                        // Counts plugins whose status is SUCCESS, FAILED or RUNING (as the server
                        // spells it). For example, statuses SUCCESS, RUNING and WAIT give current
                        // 2 of total 3.
                        int count = 0;
                        int size = pluginArray.length();
                        for (int index = 0; index < size; index++)
                        {
                            JSONObject pluginObject = pluginArray.getJSONObject(index);
                            if (pluginObject != null)
                            {// success check
                                String status = JsonUtil.getParameter(pluginObject, "status");
                                if ("SUCCESS".equalsIgnoreCase(status) || "FAILED".equalsIgnoreCase(status)
                                        || "RUNING".equalsIgnoreCase(status))
                                {
                                    count++;
                                }
                                String failReason = JsonUtil.getParameter(pluginObject, "failedReason");
                                if (!StringUtils.isEmpty(failReason))
                                {
                                    Logger.debug(TAG, JsonUtil.getParameter(pluginObject, "symbolicName")
                                            + " failed reason:" + failReason);
                                }
                            }
                        }
                        Logger.debug(TAG, ontProgressRetryCount + " times result is "
                                + JsonUtil.getParameter(object, "missionResult"));
                        // send upgrade progress
                        upgradeInfo.setTotal(size);
                        upgradeInfo.setCurrent(count);
                        switch (JsonUtil.getParameter(object, "missionResult"))
                        {
                        // Gateway success moves on to the phone and market downloads when the
                        // model has them; otherwise the upgrade is marked finished.
                        case "SUCCESS":
                            upgradeInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.SUCCESSED);
                            // check the phone update plugin
                            if (upgradeModel.isPhoneUpdate() || upgradeModel.isMarketPluginUpdate())
                            {// send the message of the phone plugin download
                                phoneDownloadTotal = upgradeModel.getTotalPluginSize();
                                if (upgradeModel.isPhoneUpdate())
                                {// download application plugin
                                    downloadPhonePlugins();
                                }
                                else if (upgradeModel.isMarketPluginUpdate())
                                {
                                    this.downloadMarketPlugins();
                                }
                            }
                            else
                            {// newly or update status
                                upgradeFinished = true;
                            }
                            break;
                        case "FAILED":
                            upgradeInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.FAILED);
                            upgradeFinished = true;
                            break;
                        // RUNING and any unknown mission result are reported as PROCESSING and
                        // polled again.
                        case "RUNING":
                        default:
                            upgradeInfo.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.PROCESSING);
                            // progress query
                            pollOntProgressQuery(callback);
                        }
                        // Reported after the switch, so for SUCCESS the gateway result is sent
                        // after the app downloads have been started.
                        callback.handle(upgradeInfo);

                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                        pollOntProgressQuery(callback);
                    }
                }
                else
                { // failure
                    Logger.debug(TAG, "checkOntPluginUpdateGet response is a code:" + errCode);
                    pollOntProgressQuery(callback);
                }
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "checkOntPluginUpdateGet--new JSONObject(" + responseStr + ")--", e);
                pollOntProgressQuery(callback);
            }
        }
    }

    /**
     * query the ont progress state ,if not finish retry query until time out
     *
     * @param callback
     */
    private void pollOntProgressQuery(Callback<PluginUpgradeProgressInfo> callback)
    {
        // Uses its own counter, separate from pollOntUpgrade's, and the same 10 second delay and
        // 30 try limit; message 2 makes the handler call queryOntProgress. Only pollOntUpgrade's
        // stop branch resets this counter.
        if (!upgradeFinished && ONT_PROGRESS_QUERY_MAX_TIMES > ontProgressRetryCount)
        {
            // ont plugin update
            Logger.debug(TAG, "Checking ont plugins update..." + ontProgressRetryCount);
            ontProgressRetryCount++;
            // send handle delay time to query the progress
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessageDelayed(msg, SEND_MSG_DELAY_ONT_PROGRESS_QUERY);
        }
        else
        {
            if (ontProgressRetryCount >= ONT_PROGRESS_QUERY_MAX_TIMES)
            {
                Logger.debug(TAG, "Checking ont plugins update time out.");
                callback.exception(new ActionException("-6", "ONT_PLUGIN_UPGRADE_TIMEOUT"));
            }
        }
    }

    /**
     * query the ont upgrade progress state
     *
     * @param smartGatewayId
     * @param callback
     */
    private void queryOntProgress(String smartGatewayId, Callback<PluginUpgradeProgressInfo> callback)
    {
        // Service number 11005 routes the reply to handleOntUpgradeProgress; the body carries the
        // plugin list stored from the 11006 reply.
        Request<PluginUpgradeProgressInfo> requestOntPluginUpdateCheck = new Request<PluginUpgradeProgressInfo>();
        requestOntPluginUpdateCheck.setMethod(Request.Method.GET);
        requestOntPluginUpdateCheck.setCallback(callback);
        requestOntPluginUpdateCheck.setService(this);
        requestOntPluginUpdateCheck.setServiceNumber(11005);
        JSONObject pluginUpgradeBody = UserWrapper.createQueryPrePluginUpgradeStatePacket(smartGatewayId,
                pluginListArray);
        // request the ongPlugin update with new serisnum parameter
        requestOntPluginUpdateCheck.setUrl(RestUtil.getUrl("rest/app/smartgateway/plugin/update_progress?",
                pluginUpgradeBody));
        requestOntPluginUpdateCheck.setBody(pluginUpgradeBody.toString());
        Map<Object, Object> param = new HashMap<Object, Object>();
        param.put("deviceId", smartGatewayId);
        requestOntPluginUpdateCheck.setTourParams(param);
        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.add(requestOntPluginUpdateCheck);
        requestQueue.start();
        Logger.info(TAG, "[Request]::" + requestOntPluginUpdateCheck.getUrl());
    }

    /**
     * Downloads one phone plugin per call at phoneDownloadIndex. Each completion posts back to the
     * handler, advances the index, reports progress and calls this again, so downloads run one
     * after another. Entries with an empty URL or a name outside the plugin directory are skipped
     * by direct recursion without a progress report.
     */
    final void downloadPhonePlugins()
    {
        // phoneDownloadIndex counts phone and market plugins together, so it is checked against
        // the combined total.
        if (phoneDownloadIndex > phoneDownloadTotal)
        {
            return;
        }

        List<Map<String, String>> pluginList = upgradeModel.getPhonePluginList();
        // Stops once the index passes the phone list; for example, with 3 phone plugins it returns
        // at index 3.
        if (pluginList == null || pluginList.isEmpty() || phoneDownloadIndex >= pluginList.size())
        {
            // no need download
            Logger.debug(TAG + "--1028", "NO plugin list need download");
            return;
        }
        // need install and update plugin
        Map<String, String> onePlug = pluginList.get(phoneDownloadIndex);
        final String url = onePlug.get("url");
        final String symbolicName = onePlug.get("symbolicName");
        final String version = onePlug.get("version");
        if (StringUtils.isEmpty(url))
        {// download failure
            phoneDownloadIndex++;
            downloadPhonePlugins();
            Logger.error(TAG, "Url is null or empty, download phone plug-ins failure.");
            return;
        }
        // Names that resolve outside the plugin directory are skipped before any path is built
        // from them.
        if (!isInsidePluginDir(symbolicName))
        {
            phoneDownloadIndex++;
            downloadPhonePlugins();
            Logger.error(TAG, "Invalid symbolic name, download phone plug-ins failure.");
            return;
        }
        // download file path
        final String downloadDir = PluginManager.getInstance().getDownloadDir(symbolicName);
        // unzip file path
        final String pluginDir = PluginManager.getPluginDir() + File.separator + symbolicName + File.separator;
        FileUtil.downLoadFile(url, downloadDir, 30000, new Callback<Boolean>()
        {
            @Override
            public void exception(ActionException exception)
            {
                // no use this method
            }

            @Override
            public void handle(final Boolean success)
            {
                // Posting to the handler runs the completion on the handler's Looper thread, so
                // index updates and the next download happen there one at a time.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (success)
                        { // download completed
                            File f = new File(downloadDir);
                            if (f.exists())
                            {
                                // The old plugin folder is removed before unpacking so no stale
                                // files remain; the stored version is what the next check compares
                                // against.
                                boolean deleted = FileUtil.deleteFile(pluginDir);
                                Logger.debug(TAG, "Delete old file result=" + deleted);
                                // unzip file and reserve sign
                                ZipUtil.unzip(downloadDir, pluginDir, false);
                                // set version
                                BaseSharedPreferences.setStringByName(
                                        BaseSharedPreferences.getString("familyID"), symbolicName, version);
                            }
                            else
                            {
                                boolean deleted = FileUtil.deleteFile(downloadDir);
                                Logger.error(TAG, "download file is empty, delete tmpFile " + deleted);
                            }
                        }
                        else
                        {
                            boolean deleted = FileUtil.deleteFile(downloadDir);
                            Logger.error(TAG, "download failure, delete tmpFile " + deleted);
                            // A failed download is recorded, so the final progress reports FAILED
                            // while the remaining plugins still download.
                            recordFailedPlugin(symbolicName);
                        }
                        phoneDownloadIndex++;
                        // State 3 marks a phone step; for example, with 3 phone and 2 market
                        // plugins, index 3 lets notifyProgress start the market downloads.
                        notifyProgress(3, phoneDownloadIndex, phoneDownloadTotal);

                        downloadPhonePlugins();
                    }
                });
            }
        });

    }

    /**
     * Processes the market plugin at marketAppIndex and marketPluginIndex. Status 2 downloads
     * directly. Statuses 1, 4 and -1 first send an 11007 app operation for nativeType "0" or "1"
     * (way "update" for 4, else "install") and download only nativeType "1" after success; other
     * native types download directly. Any other status logs and stops.
     */
    final void downloadMarketPlugins()
    {
        if (phoneDownloadIndex > phoneDownloadTotal)
        {
            return;
        }
        List<AppItem> list = upgradeModel.getMarketPluginList();
        if (list == null)
        {
            Logger.debug(TAG, "download market plugin fail(3).");
            return;
        }
        if (marketAppIndex >= list.size())
        {
            Logger.debug(TAG, "Download market plugin complete(3).");
            return;
        }

        AppItem item = list.get(marketAppIndex);
        if (item == null)
        {
            // 单个问题APP
            Logger.error(TAG, "market package is null.");
            return;
        }
        List<PluginListItem> subList = item.getPluginList();
        // Moves to the next app when the current one is done; for example, app 0 with 2 plugins
        // and marketPluginIndex 2 moves to app 1 with index 0.
        if (subList != null && marketPluginIndex == subList.size())
        {
            marketAppIndex++;
            marketPluginIndex = 0;
        }
        if (marketAppIndex >= list.size())
        {
            Logger.error(TAG, "Already last market package.");
            return;
        }
        AppItem downloadApp = list.get(marketAppIndex);
        if (downloadApp == null)
        {
            Logger.error(TAG, "nothing update=" + marketAppIndex);
            return;
        }

        // An app without plugins, or with the cursor past its last plugin, ends the market
        // downloads here.
        if (downloadApp.getPluginList() == null || marketPluginIndex >= downloadApp.getPluginList().size())
        {
            Logger.error(TAG, "nothing update=" + marketAppIndex);
            return;
        }

        if (2 == downloadApp.getAppStatus())
        {
            PluginListItem download = downloadApp.getPluginList().get(marketPluginIndex);
            downloadMarketPlugin(download);
        }
        else if (1 == downloadApp.getAppStatus() || 4 == downloadApp.getAppStatus()
                || -1 == downloadApp.getAppStatus())
        {
            final int appStatus = downloadApp.getAppStatus();
            final PluginListItem pluginItem = downloadApp.getPluginList().get(marketPluginIndex);
            String appId = downloadApp.getAppId();
            if ("0".equals(pluginItem.getNativeType()) || "1".equals(pluginItem.getNativeType()))
            {
                // Status 4 asks the server to update the app, while statuses 1 and -1 ask it to
                // install.
                String way = (4 == appStatus) ? "update" : "install";
                Callback<Boolean> callback = new Callback<Boolean>()
                {

                    @Override
                    public void handle(Boolean result)
                    {
                        if ("1".equals(pluginItem.getNativeType()))
                        {

                            downloadMarketPlugin(pluginItem);
                        }
                        else
                        {
                            // nativeType "0" needs only the server operation, so the plugin counts
                            // as done without a download.
                            skipMarketPlugin();
                        }
                    }

                    @Override
                    public void exception(ActionException t)
                    {
                        Logger.error(TAG, "", t);
                        // A failed operation is recorded, and recordMarketPluginFailure also
                        // advances and continues with the next plugin.
                        recordMarketPluginFailure(pluginItem.getSymbolicName());
                    }
                };
                
                Request<Boolean> request = new Request<Boolean>();
                request.setMethod(Request.Method.GET);
                request.setCallback(callback);
                request.setService(this);
                // The reply goes to doResponse's default branch, which calls handle(TRUE) only for
                // this service number and a "0" code.
                request.setServiceNumber(11007);
                JSONObject smarthomeBody = AppWrapper.createOperateAppPacket(appId, way);
                request.setUrl(RestUtil.getUrl("rest/AppOperation?", smarthomeBody));
                request.setBody(smarthomeBody.toString());
                RequestQueue marketRequestQueue = RequestQueue.getInstance();
                marketRequestQueue.add(request);
                marketRequestQueue.start();
                Logger.info(TAG, "[operateApp][Request]::" + request.getUrl());
            }
            else
            { // Smart device does not require installation
                downloadMarketPlugin(pluginItem);
            }
        }
        else
        {
            Logger.error(TAG, "nothing need=" + marketPluginIndex);
        }

    }

    /**
     * download a market plugin and unpack it into the plugin directory
     *
     * @param pluginItem
     */
    private void downloadMarketPlugin(PluginListItem pluginItem)
    {
        // An empty URL or a name outside the plugin directory counts as a processed plugin through
        // skipMarketPlugin, not as a recorded failure.
        final String downloadUrl = pluginItem.getDownloadURL();
        if (StringUtils.isEmpty(downloadUrl))
        {// download failure
            Logger.error(TAG, "Download url is null.");
            // progress
            skipMarketPlugin();
            return;
        }
        final String pluginSymbolicName = pluginItem.getSymbolicName();
        if (!isInsidePluginDir(pluginSymbolicName))
        {
            Logger.error(TAG, "Invalid symbolic name.");
            // progress
            skipMarketPlugin();
            return;
        }
        // download file path
        final String thisDownloadDir = PluginManager.getInstance().getDownloadDir(pluginSymbolicName);
        // download third party app application
        FileUtil.downLoadFile(downloadUrl, thisDownloadDir, 30000, new Callback<Boolean>()
        {
            @Override
            public void handle(final Boolean success)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A failed download is recorded through recordMarketPluginFailure, which
                        // also advances the cursors and continues.
                        if (!success)
                        { // download failure
                            recordMarketPluginFailure(pluginSymbolicName);
                            return;
                        }

                        // Replaces the plugin folder with the unpacked archive and stores the new
                        // version before moving on.
                        savePluginFiles(thisDownloadDir, pluginSymbolicName, pluginItem.getNewVersion());
                        skipMarketPlugin();
                    }

                });
            }

            @Override
            public void exception(ActionException t)
            {
                // do not need process the exception
            }
        });

    }

    /**
     * move on to the next market plugin and report the progress
     */
    final void skipMarketPlugin()
    {
        // Advances both the in-app cursor and the overall counter, reports state 4, and continues
        // with the next market plugin.
        marketPluginIndex++;
        phoneDownloadIndex++;
        notifyProgress(4, phoneDownloadIndex, phoneDownloadTotal);
        downloadMarketPlugins();
    }

    /**
     * States 1 and 2 report a gateway step, and states 3 and 4 report app progress with current
     * and total. Every call reports through progressCallback, which startUpgrade must have set.
     */
    private void notifyProgress(int state, int curNo, int allNum)
    {
        Logger.debug(TAG, "state:" + 0);
        PluginUpgradeProgressInfo info = new PluginUpgradeProgressInfo();
        switch (state)
        {
        case 1:
        case 2:
            info.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.PROCESSING);
            info.setUpgradeType(PluginUpgradeProgressInfo.UpgradeType.GATEWAY);
            break;
        case 3:
        case 4:
            // For a phone step, reaching the model's phone plugin count while a market update is
            // pending starts the market downloads before this report is sent.
            if (3 == state && curNo == upgradeModel.getPhonePluginSize() && upgradeModel.isMarketPluginUpdate())
            {
                downloadMarketPlugins();
            }
            // The total is raised to the current count, in the field too, so the report never
            // shows current above total.
            if (curNo > allNum)
            {
                Logger.debug(TAG, "curNo is bigger than allNum." + curNo + ":" + allNum);
                allNum = phoneDownloadTotal = curNo;
            }
            // For example, 4 of 5 reports PROCESSING; 5 of 5 reports SUCCESSED with no recorded
            // failures and FAILED when either failure list has an entry.
            if (curNo == allNum)
            {
                if (failedPluginList.isEmpty() && failedAppList.isEmpty())
                {
                    info.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.SUCCESSED);
                }
                else
                {
                    info.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.FAILED);
                }
            }
            else
            {
                info.setUpgradeStatus(PluginUpgradeProgressInfo.UpgradeStatus.PROCESSING);
            }
            info.setUpgradeType(PluginUpgradeProgressInfo.UpgradeType.APP);
            info.setCurrent(curNo);
            info.setTotal(allNum);
            break;
        default:
            break;
        }
        progressCallback.handle(info);
    }

    /**
     * Per-source result of the check; NULL means not yet answered, and OFFLINE is set only by the
     * ont plugin reply.
     */
    private enum UpgradeState {
        FAILURE, TIMEOUT, NULL, NEEDUPDATE, NEWLY, NOREADY, OFFLINE
    }

    /**
     * Adds the name once; a repeated failure of the same plugin keeps a single entry.
     */
    private void recordFailedPlugin(String symbolicName)
    {
        boolean filePlugin = false;
        for (HashMap<String, String> recorded : failedPluginList)
        {
            if (symbolicName.equals(recorded.get("symbolicName")))
            {// record failure plugin
                filePlugin = true;
                break;
            }
        }
        if (!filePlugin)
        {
            HashMap<String, String> failure = new HashMap<String, String>();
            failure.put("symbolicName", symbolicName);
            failedPluginList.add(failure);
        }
    }

    /**
     * @param symbolicName
     */
    private void recordMarketPluginFailure(String symbolicName)
    {
        // Advances the cursors like skipMarketPlugin. It then finds every model plugin with this
        // name and records a one-plugin copy of its app in failedAppList, unless the name is
        // already recorded. Finally it reports progress and continues.
        marketPluginIndex++;
        phoneDownloadIndex++;
        boolean filePlugin = false;
        for (AppItem singleApp : upgradeModel.getMarketPluginList())
        {
            for (PluginListItem singleItem : singleApp.getPluginList())
            {
                if (symbolicName.equals(singleItem.getSymbolicName()))
                {
                    // has find fail
                    for (AppItem fail : failedAppList)
                    {
                        for (PluginListItem recordedItem : fail.getPluginList())
                        {
                            if (symbolicName.equals(recordedItem.getSymbolicName()))
                            {
                                filePlugin = true;
                                break;
                            }
                        }
                    }
                    if (!filePlugin)
                    {
                        // record a failure item
                        PluginListItem failedItem = new PluginListItem();
                        failedItem.setSymbolicName(singleItem.getSymbolicName());
                        failedItem.setNativeType(singleItem.getNativeType());
                        failedItem.setNewVersion(singleItem.getNewVersion());
                        failedItem.setDownloadURL(singleItem.getDownloadURL());
                        List<PluginListItem> pList = new ArrayList<>();
                        pList.add(failedItem);
                        AppItem failedApp = new AppItem();
                        failedApp.setAppId(singleApp.getAppId());
                        failedApp.setPluginList(pList);
                        failedApp.setAppStatus(singleApp.getAppStatus());
                        failedAppList.add(failedApp);
                    }
                    else
                    {
                        // Leaves only the inner loop over the current app's plugins; later apps
                        // are still searched.
                        break;
                    }
                }
            }
        }
        notifyProgress(4, phoneDownloadIndex, phoneDownloadTotal);
        downloadMarketPlugins();

    }

    /**
     * check that the folder of the named plugin lies inside the plugin directory
     *
     * @param name
     * @return
     */
    private static boolean isInsidePluginDir(String name)
    {
        // Resolves the plugin directory and base plus name to canonical files, which removes ".."
        // parts and follows symbolic links, then requires the target to start with the base plus a
        // separator. For example, with base /p, "a" gives /p/a and true, "../q" gives /q and
        // false, and "." gives /p itself and false.
        if (StringUtils.isEmpty(name))
        {
            return false;
        }
        try
        {
            File base = new File(PluginManager.getPluginDir()).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator))
            {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        }
        catch (IOException e)
        {
            // A path that cannot be resolved counts as outside.
            Logger.error(TAG, "", e);
            return false;
        }
    }

    /**
     * @param filePath
     * @param name
     * @param version
     */
    private static void savePluginFiles(String filePath, String name, String version)
    {
        // Removes any existing folder for the plugin, unpacks the archive into it, and stores the
        // version under the current familyID, so the next check sees this plugin as up to date.
        String unZipPath = PluginManager.getPluginDir() + File.separator + name;
        String pluginFtpDir = unZipPath + File.separator;
        File f = new File(unZipPath);
        if (f.exists())
        {
            FileUtil.deleteFile(f);
        }
        // unzip file and reserve sign
        ZipUtil.unzip(filePath, pluginFtpDir, false);
        // set version
        BaseSharedPreferences.setStringByName(BaseSharedPreferences.getString("familyID"), name, version);
    }

    // execute
    final class PluginUpgradeHandler extends Handler
    {

        /**
         * device id
         */
        private String deviceId;

        /**
         * The upgrade callback passed on to every scheduled recheck and progress query.
         */
        private com.huawei.netopen.mobile.sdk.Callback<PluginUpgradeProgressInfo> callback;

        /**
         * constructor function
         *
         * @param deviceId
         * @param callback
         */
        public PluginUpgradeHandler(String deviceId, com.huawei.netopen.mobile.sdk.Callback<PluginUpgradeProgressInfo> callback)
        {
            this.deviceId = deviceId;
            this.callback = callback;
        }

        /**
         * Message 2 sends a progress query (11005) and message 3 sends a recheck (11004); both use
         * the gateway id and callback given at construction, and other codes are ignored. As an
         * inner class it calls the service's methods and shares its state.
         */
        @Override
        public void handleMessage(Message msg)

        {
            switch (msg.what)
            {
            case 2:
                // Initiate ONT plugin update query progress
                queryOntProgress(deviceId, callback);
                break;
            case 3:
                requestOntUpdateCheck(deviceId, callback);
                break;
            default:
                break;
            }
        }
    }
}
