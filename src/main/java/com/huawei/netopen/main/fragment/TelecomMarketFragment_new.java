/*
 * Shows a market screen with two tabs: apps with their plugins, fetched from rest/queryApp, and
 * smart-home products from rest/getSmartHome, grouped under one header row per type. When the user
 * state is 1, onCreateView builds only a login prompt and onResume skips the app query. App icons
 * come from a file cache, or from an async loader whose callback patches appItemList. The product
 * list, its images and lastUpdateTime are cached under appStoreCache so the server can answer that
 * nothing changed. Detail screens are started for a result, and any returned data is rebroadcast
 * as PLUGIN_UPDATE so the fragment's own receiver can update the matching app row.
 */
package com.huawei.netopen.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.appstore.AppInfoActivity;
import com.huawei.netopen.appstore.AppPayActivity;
import com.huawei.netopen.appstore.BuyRecordActivity;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.adapter.AppListAdapter;
import com.huawei.netopen.common.adapter.CommodityAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppItem;
import com.huawei.netopen.common.entity.CommodityInfo;
import com.huawei.netopen.common.entity.LoadImageAsyncTaskUtil;
import com.huawei.netopen.common.entity.PluginListItem;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title-bar button, both tabs and the login button. It is also
 * the BaseHandler callback that receives APP_OPEN and BUY_APP messages posted through the handler
 * given to AppListAdapter.
 */
public class TelecomMarketFragment_new extends Fragment implements
        View.OnClickListener, BaseHandler.BaseHandlerCallBack {

    /**
     * Serves as the log tag and as the request tag passed to every HttpProxy call, which lets
     * onDestroyView cancel them all at once.
     */
    private static final String TAG = TelecomMarketFragment_new.class.getName();

    /**
     * Created only in the logged-in branch of onCreateView. Every method that calls
     * notifyDataSetChanged on it assumes that branch ran.
     */
    private AppListAdapter appListAdapter;

    /**
     * Created in onCreateView, then replaced by parseData with a fresh adapter each time the
     * product list is rebuilt.
     */
    private CommodityAdapter commodityAdapter;

    /**
     * Set to the host activity in onCreateView and used for adapters, toasts and the
     * soft-referenced context of the app query.
     */
    public Context mContext;

    // 插件安装状态接收器
    private PluginUndateReceiver mReceiver;

    // 更新插件
    private static final String PLUGIN_UNDATE = "com.huawei.entity.PLUGIN_UPDATE";

    /**
     * Lists the apps on the left tab; setLvAdapter swaps its visibility with smartDeviceListView.
     */
    private ListView appListView;

    private TextView pluginListTab, deviceListTab;

    private LinearLayout marketContentLayout, marketUnloginPage;

    private ListView smartDeviceListView;

    /**
     * A flat list in which each type's header CommodityInfo is followed by the products of that
     * type. It is shared with commodityAdapter and rebuilt in place by parseData.
     */
    private List<CommodityInfo> smartDeviceList;

    /**
     * Both tab indices are compared against tagPostion, and setLvAdapter accepts only these two
     * values.
     */
    private static final int TAB_LEFT_IDX = 0;

    private static final int TAB_RIGHT_IDX = 1;

    /**
     * The same instance is handed to AppListAdapter, so clearing and adding here is shown after
     * notifyDataSetChanged without re-binding.
     */
    private List<AppItem> appItemList = new ArrayList<AppItem>();

    /**
     * BUY_APP and APP_OPEN are the message codes handled in callBack. APP_CHANGE is the request
     * code used when opening an app's detail screen.
     */
    public static final int BUY_APP = 2;

    public static final int APP_CHANGE = 3;

    public static final int APP_OPEN = 4;

    /**
     * Created lazily on first use in getBmpByIdFromCatche.
     */
    public FileCache fileCache;

    /**
     * Collects the ids of apps whose icon had no usable cached copy; it is passed to
     * LoadImageAsyncTaskUtil after a successful query.
     */
    private List<String> appIDs = new ArrayList<String>();

    private TextView topcenterTitle;

    private ImageView topleftButton, topRightButton;

    private TextView btnLogin;

    private View telecomTopDefault;

    /**
     * Passed to every RestUtil.dataLoading call together with the title view.
     */
    private ProgressBar mBar;
    
    /**
     * Preference file name holding smartHomeList, imageList and lastUpdateTime for the device tab.
     */
    private static final String APP_STORE_CACHE = "appStoreCache";

    /**
     * Must be set before setTabSelection runs, because setLvAdapter reads this field rather than
     * the index argument.
     */
    private int tagPostion = 0;

    /**
     * Set to true once parseData has run. Together with isGettingDevice, it lets the right tab
     * fetch on its first visit and avoids a second fetch while one is in flight.
     */
    private boolean hasGotDevice = false;

    /**
     * True from the start of getSmartProduct until parseData, a request error or a non-zero error
     * code clears it.
     */
    private boolean isGettingDevice = false;

    public TelecomMarketFragment_new() {
        super();
    }

    /**
     * 适用于插入布局文件到界面中的方法
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Builds the title bar and both list views, then picks between the login prompt and the
        // market content based on the user state.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_market_cas_new, container,
                false);
        telecomTopDefault = view.findViewById(R.id.telecom_topdefault_includ);
        topleftButton = (ImageView) telecomTopDefault
                .findViewById(R.id.topdefault_leftbutton);
        // The left button is never used. The right button shows the purchase-record icon but stays
        // hidden until the logged-in branch shows it.
        topleftButton.setVisibility(View.GONE);
        topRightButton = (ImageView) telecomTopDefault
                .findViewById(R.id.topdefault_rightbutton);
        topRightButton.setImageResource(R.drawable.pay_record);
        topRightButton.setVisibility(View.GONE);
        topcenterTitle = (TextView) telecomTopDefault
                .findViewById(R.id.topdefault_centertitle);
        // 加载进度条
        mBar = (ProgressBar) telecomTopDefault
                .findViewById(R.id.top_progressBar);
        topcenterTitle.setText(R.string.wo_market);

        pluginListTab = (TextView) view.findViewById(R.id.pluginList_tab);
        // The left tab is drawn as selected from the start, matching the initial tagPostion of 0.
        pluginListTab.setBackgroundResource(R.drawable.tabbtn_left_select);

        deviceListTab = (TextView) view.findViewById(R.id.pluginBuying_tab);

        marketContentLayout = (LinearLayout) view
                .findViewById(R.id.market_content);
        marketUnloginPage = (LinearLayout) view.findViewById(
                R.id.market_unlogin_page);

        pluginListTab.setOnClickListener(this);
        deviceListTab.setOnClickListener(this);
        // 第一个Tab的Listview
        appListView = (ListView) view.findViewById(R.id.pluginlist_lv);
        // Item clicks are routed to AppListItemClickListener, which opens the app's pay or info
        // screen.
        appListView.setOnItemClickListener(new AppListItemClickListener());

        smartDeviceListView = (ListView) view.findViewById(R.id.smartdevice_lv);
        // The device adapter is bound in both branches, so the device view always has an adapter
        // even though the list stays empty until parseData fills it.
        smartDeviceList = new ArrayList<CommodityInfo>();
        commodityAdapter = new CommodityAdapter(mContext, smartDeviceList);
        smartDeviceListView.setAdapter(commodityAdapter);

        int userState = BaseApplication.getInstance().getUserState();
        // State 1 hides the market content and shows the notice and login button; that button's
        // click starts LoginActivity.
        if (userState == 1) {
            topRightButton.setVisibility(View.GONE);
            marketContentLayout.setVisibility(View.GONE);
            marketUnloginPage.setVisibility(View.VISIBLE);
            TextView noticeTv = (TextView) marketUnloginPage
                    .findViewById(R.id.tv_notice);
            noticeTv.setText(mContext.getString(R.string.go_login_msg));
            noticeTv.setTextColor(getResources().getColor(R.color.black50));
            btnLogin = (TextView) marketUnloginPage.findViewById(R.id.btn_login);
            btnLogin.setOnClickListener(this);
        } else {
            topRightButton.setOnClickListener(this);
            topRightButton.setVisibility(View.VISIBLE);
            marketUnloginPage.setVisibility(View.GONE);
            marketContentLayout.setVisibility(View.VISIBLE);
            // Starts the title-bar progress display with mode 1. The app query started from
            // onResume ends it with mode 3 on every outcome.
            RestUtil.dataLoading(topcenterTitle, R.string.wo_market, mBar,
                    1);
            // The handler holds this fragment as its callback, so messages the adapter posts
            // arrive in callBack.
            BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(
                    this);
            appListAdapter = new AppListAdapter(getActivity(), appItemList,
                    mHandler);
            appListView.setAdapter(appListAdapter);
            // Only switches the visible list here; the app data arrives from getAppList, which
            // onResume starts.
            setTabSelection(TAB_LEFT_IDX);
        }

        // 注册插件安装广播
        mReceiver = new PluginUndateReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(PLUGIN_UNDATE);
        // Registered on the host activity in both branches, so the unregister in onDestroyView
        // always has a matching registration.
        getActivity().registerReceiver(mReceiver, mFilter);

        return view;

    }

    @Override
    public void onResume() {

        // Because onHiddenChanged calls this method directly, showing a hidden fragment also
        // queries the app list again, provided the visibility hint is set and the state is not 1.
        Logger.debug(TAG, "onResume:");
        super.onResume();
        if (getUserVisibleHint()
                && 1 != BaseApplication.getInstance().getUserState()) {
            getAppList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.debug(TAG, "onHiddenChanged hidden:" + hidden);
        super.onHiddenChanged(hidden);
        // Hiding and showing the fragment reuse onPause and onResume instead of real lifecycle
        // events.
        if (hidden) {
            onPause();
        } else {
            onResume();
            // Runs on every re-show without checking hasGotDevice or isGettingDevice, and
            // regardless of the user state.
            getSmartProduct();
        }
    }

    @Override
    public void onDestroyView() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        // Cancels every queued request tagged with TAG, so no response callback runs after the
        // views are torn down.
        HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult--", requestCode + "---" + resultCode
                + "--");
        // Copies the "pluginlistitem" parcel into the "pluginListItem" key that
        // PluginUndateReceiver reads (the case differs), then broadcasts it. This happens for
        // every request code; a null result sends nothing.
        if (data != null) {
            data.putExtra("pluginListItem",
                    (AppItem) data.getParcelableExtra("pluginlistitem"));
            data.setAction(PLUGIN_UNDATE);
            getActivity().sendBroadcast(data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // The tab cases redraw only when the tapped tab differs from tagPostion, and they update
        // tagPostion before setTabSelection so setLvAdapter sees the new value.
        switch (v.getId()) {
        case R.id.topdefault_rightbutton:
            Intent buyRecordIntent = new Intent(getActivity(), BuyRecordActivity.class);
            startActivity(buyRecordIntent);
            break;

        case R.id.pluginList_tab:
            if (tagPostion != TAB_LEFT_IDX) {
                tagPostion = TAB_LEFT_IDX;
                setTabSelection(TAB_LEFT_IDX);
            }
            break;
        case R.id.pluginBuying_tab:

            if (TAB_RIGHT_IDX != tagPostion) {
                tagPostion = TAB_RIGHT_IDX;
                setTabSelection(TAB_RIGHT_IDX);
            }
            break;
        case R.id.btn_login: {

            Intent mIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(mIntent);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Resets both tabs to their default colour and background so setTabSelection can highlight
     * exactly one.
     */
    private void clearSelection() {
        pluginListTab.setTextColor(getResources().getColor(R.color.linkhome_blue));
        pluginListTab.setBackgroundResource(R.drawable.tabbtn_left_default);
        deviceListTab.setTextColor(getResources().getColor(R.color.linkhome_blue));
        deviceListTab.setBackgroundResource(R.drawable.tabbtn_right_default);
    }

    /**
     * Highlights the chosen tab and shows its list. Indexes other than 0 and 1 leave both tabs
     * unselected.
     */
    private void setTabSelection(int index) {

        clearSelection();
        if (index == 0) {
            pluginListTab.setTextColor(getResources().getColor(R.color.white));
            pluginListTab.setBackgroundResource(R.drawable.tabbtn_left_select);
            setLvAdapter();
        }
        if (TAB_RIGHT_IDX == index) {
            // On the first visit both flags are false, so the fetch starts. On a quick switch back
            // during the request, isGettingDevice blocks a duplicate. After parseData has run,
            // hasGotDevice blocks any refetch from this path.
            if (!hasGotDevice && !isGettingDevice) {
                getSmartProduct();
            }
            deviceListTab.setTextColor(getResources().getColor(R.color.white));
            deviceListTab
                    .setBackgroundResource(R.drawable.tabbtn_right_select);
            setLvAdapter();
        }
    }

    /**
     * Sends familyID, PPPoEAccount, token and clientId from stored preferences. A JSONException is
     * only logged, and the request still goes out with whatever fields were set.
     */
    private void getAppList() {

        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("familyID",
                    BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("PPPoEAccount", BaseSharedPreferences.getString("PPPoEAccount"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        // Start time, used by onResponse to log the round-trip duration.
        final long lastTime = new Date().getTime();

        // Passes the context wrapped in a SoftReference and the TAG used for cancellation; the
        // null argument is the retry policy, which getSmartProduct sets explicitly.
        HttpProxy.getInstance().get(
                new SoftReference<Context>(mContext), TAG,
                "rest/queryApp?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "getPluginListData", error);
                        RestUtil.dataLoading(topcenterTitle,
                                R.string.wo_market, mBar,
                                3);
                        setLvAdapter();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.info(TAG,
                                "waste time:"
                                        + (new Date().getTime() - lastTime));
                        Logger.debug(TAG, response.toString());
                        // An empty JSON object is treated as a failure: a toast is shown and the
                        // current list is redisplayed unchanged.
                        if (response.length() == 0) {
                            Toast.makeText(mContext, R.string.getdatafailed,
                                    Toast.LENGTH_SHORT).show();
                            RestUtil.dataLoading(topcenterTitle,
                                    R.string.wo_market, mBar,
                                    3);
                            setLvAdapter();
                        } else {
                            doQueryAppResult(response);
                            RestUtil.dataLoading(topcenterTitle,
                                    R.string.wo_market, mBar,
                                    3);
                        }
                    }
                });
    }

    /**
     * Error code "0" means success. Any other code is shown as a toast via ErrorCode and leaves
     * the list as it was. On success the list is rebuilt and displayed, and missing icons are
     * requested.
     */
    private void doQueryAppResult(JSONObject response) {
        String errCode = RestUtil.getErrorCode(response);
        if (!"0".equals(errCode)) {
            Logger.debug(TAG, "doQueryAppResult code:" + errCode);
            ToastUtil.show(mContext, ErrorCode.getErrorMsg(errCode));
        } else {
            try {
                // Clearing first makes a refresh replace the rows rather than append duplicates.
                if (!appItemList.isEmpty()) {
                    appItemList.clear();
                }
                getAppItemlist(response);
                setLvAdapter();
                // The async load runs only when at least one app lacked a usable cached icon.
                // ImageLoadCallback later matches the returned bitmaps to items by id.
                if (!appIDs.isEmpty()) {
                    LoadImageAsyncTaskUtil loadImageTask = new LoadImageAsyncTaskUtil(
                            getActivity(), new ImageLoadCallback(), appIDs,
                            null);
                    loadImageTask.execute();
                }

            } catch (Resources.NotFoundException e) {
                Logger.error(TAG, "", e);
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
        }
    }

    /**
     * Reads "appList" as text and re-parses it as a JSON array, creating one AppItem per entry,
     * with plugin states and icons resolved locally. A JSONException aborts the loop and leaves
     * the list partly filled.
     */
    private void getAppItemlist(JSONObject response) throws JSONException {
        List<Plugin> hasDownloadItems = PluginManager.getInstance()
                .getPluginList();
        JSONArray appListArray = new JSONArray(response.getString("appList"));
        String appName, appID, imageAbstract, appBrief;
        JSONArray lstSymbolicName;
        // Ids of apps known to have a cached image file, read from preference file "imageAbstract"
        // under key "imageAppIdSet".
        Set<String> appIdSetInCatche = BaseSharedPreferences.getStringSet(
                "imageAbstract",
                "imageAppIdSet");
        for (int i = 0; i < appListArray.length(); i++) {
            JSONObject app = appListArray.getJSONObject(i);
            Logger.info("app info ", app.toString());
            appName = JsonUtil.getParameter(app, "appName");
            appID = JsonUtil.getParameter(app, "appID");
            imageAbstract = JsonUtil.getParameter(app, "imageAbstract");
            appBrief = JsonUtil.getParameter(app, "appBrief");
            // A missing or empty appStatus becomes -1. Non-numeric text makes Integer.parseInt
            // throw NumberFormatException, which neither this method nor doQueryAppResult catches.
            int appStatus = -1;
            if (!JsonUtil.getParameter(app, "appStatus").isEmpty()) {
                appStatus = Integer.parseInt(JsonUtil.getParameter(app,
                        "appStatus"));
            }
            lstSymbolicName = JsonUtil.getArrayParameter(app,
                    "lstSymbolicName");

            AppItem myItem = new AppItem();
            myItem.setAppBrief(appBrief);
            myItem.setAppID(appID);
            myItem.setAppStatus(appStatus);
            myItem.setImageAbstract(imageAbstract);
            myItem.setAppName(appName);

            List<PluginListItem> pluginList = new ArrayList<PluginListItem>();
            // Each plugin entry gets its download and update flags by comparison with the plugins
            // already on the device.
            this.getPluginList(hasDownloadItems, lstSymbolicName, pluginList);
            myItem.setPluginList(pluginList);

            // With an imageAbstract, the cached file is used only when the abstract stored for
            // this appID matches the server's. For example, stored "a1" and received "a1" with the
            // file present gives a cached icon; received "a2" queues the id for download. Without
            // an abstract, the id must be in the cached set and the file must decode.
            if (!StringUtils.isEmpty(imageAbstract)) {
                String imgAbsInCache = BaseSharedPreferences.getString(
                        "imageAbstract", appID);
                if (imageAbstract == null || imageAbstract.equals(imgAbsInCache)) {
                    Bitmap appBmp = this.getBmpByIdFromCatche(appID);
                    if (appBmp != null) {
                        myItem.setAppIcon(appBmp);
                    } else {
                        appIDs.add(appID);
                    }
                } else {
                    appIDs.add(appID);
                }
            } else {
                if (appIdSetInCatche.contains(appID)) {
                    Bitmap appBmp = this.getBmpByIdFromCatche(appID);
                    if (appBmp != null) {
                        myItem.setAppIcon(appBmp);
                    } else {
                        appIDs.add(appID);
                    }
                } else {
                    appIDs.add(appID);
                }
            }

            // Every app is added whether or not its icon is known yet; icons arrive later through
            // ImageLoadCallback.
            appItemList.add(myItem);
        }
        appListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one PluginListItem per element of lstSymbolicName, taking symbolicName, version, an
     * optional nativeType and an optional downloadUrl.
     */
    private void getPluginList(List<Plugin> hasDownloadItems,
            JSONArray lstSymbolicName, List<PluginListItem> pluginList)
            throws JSONException {

        for (int j = 0; j < lstSymbolicName.length(); j++) {
            // 设置插件列表
            PluginListItem tempPlugin = new PluginListItem();
            JSONObject pluginObj = lstSymbolicName.getJSONObject(j);
            tempPlugin.setSymbolicName(JsonUtil.getParameter(pluginObj,
                    "symbolicName"));
            tempPlugin.setNewVersion(JsonUtil.getParameter(pluginObj, "version"));

            if (pluginObj.has("nativeType")) {
                tempPlugin.setNativeType(pluginObj.getString("nativeType"));

                // Only entries whose nativeType is not "0" are matched against installed plugins.
                // The loop does not break, so every installed plugin with the same symbolic name
                // is checked.
                if (!"0".equals(pluginObj.getString("nativeType"))
                        && !hasDownloadItems.isEmpty()) {
                    for (Plugin pluginItem : hasDownloadItems) {
                        String name = pluginItem.getSymbolicName();
                        if (name.equals(pluginObj
                                .getString("symbolicName"))) {
                            tempPlugin.setNativePluginDownloadFlag(true);
                            // The stored version is read by plugin name from "familyID". For
                            // example, stored "1.0" and received "1.1" set needUpdate; if either
                            // value is empty, needUpdate stays false even when the plugin is
                            // installed.
                            String oldVersion = BaseSharedPreferences
                                    .getStringByName("familyID",
                                            name);

                            String newVersion = tempPlugin.getNewVersion();
                            if (!StringUtils.isEmpty(oldVersion)
                                    && !StringUtils.isEmpty(newVersion)
                                    && !oldVersion.equals(newVersion)) {
                                tempPlugin.setNeedUpdate(true);
                            }
                        }
                    }
                }

            }

            if (pluginObj.has("downloadUrl")) {
                tempPlugin.setDownloadURL(pluginObj.getString("downloadUrl"));
            }
            pluginList.add(tempPlugin);
        }

    }

    /**
     * Shows exactly one list, chosen by tagPostion. For the right tab it re-feeds smartDeviceList
     * before notifying; any other position is only logged.
     */
    private void setLvAdapter() {
        if (tagPostion == TAB_LEFT_IDX) {
            smartDeviceListView.setVisibility(View.GONE);
            appListView.setVisibility(View.VISIBLE);
            appListAdapter.notifyDataSetChanged();
        } else if (TAB_RIGHT_IDX == tagPostion) {
            smartDeviceListView.setVisibility(View.VISIBLE);
            appListView.setVisibility(View.GONE);
            commodityAdapter.setCommodityData(smartDeviceList);
            commodityAdapter.notifyDataSetChanged();
        } else {
            Logger.debug(TAG, "postion is err + " + tagPostion);
        }

    }

    /**
     * Takes the AppItem from the "pluginListItem" extra sent by onActivityResult. The log line
     * reads the first plugin, so it expects the item to carry at least one.
     */
    private class PluginUndateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppItem app = (AppItem) intent
                    .getParcelableExtra("pluginListItem");
            Logger.info("installedFlag", app.getPluginList().get(0)
                    .isNativePluginDownloadFlag()
                    + "");
            flushList(app);
        }
    }

    /**
     * Updates only the first app with the same id, copying its status and plugin list while
     * keeping its name and icon. With no match it simply refreshes the list.
     */
    private void flushList(AppItem app) {

        for (int i = 0; i < appItemList.size(); i++) {
            AppItem tempAppItem = appItemList.get(i);
            if (tempAppItem.getAppID().equals(app.getAppID())) {
                tempAppItem.setAppStatus(app.getAppStatus());
                tempAppItem.setPluginList(app.getPluginList());
                break;
            }
        }
        appListAdapter.notifyDataSetChanged();

    }

    /*
     * use when load image from net asynchronously
     */
    public class ImageLoadCallback implements LoadImageAsyncTaskUtil.LoadImageCallback {

        /**
         * Receives a map from app id to bitmap and sets the icon of every listed app whose id it
         * contains. imageType is not used, and an empty list skips the refresh.
         */
        @Override
        public void showImageWhenCallback(int imageType,
                Map<String, Bitmap> map) {
            if (!appItemList.isEmpty()) {
                for (AppItem temApp : appItemList) {
                    if (map.containsKey(temApp.getAppID())) {
                        temApp.setAppIcon(map.get(temApp.getAppID()));
                    }
                }
                appListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for the product list with token, clientId and an empty identityNames array sent as the
     * text "[]". clientCacheDataTime is added only when both a cached list and its time exist,
     * which lets the server answer isChanged "NO" with an empty list.
     */
    private void getSmartProduct() {
        Logger.debug(TAG, "getSmartProduct()----------");
        RestUtil.dataLoading(topcenterTitle, R.string.wo_market, mBar,
                1);
        this.isGettingDevice = true;
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId",
                    BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("identityNames", new JSONArray().toString());
            String tmpProductListStr = BaseSharedPreferences.getString(APP_STORE_CACHE,
                    "smartHomeList");
            String lastUpdateTime = BaseSharedPreferences.getString(APP_STORE_CACHE,
                    "lastUpdateTime");
            if (!StringUtils.isEmpty(tmpProductListStr)
                    && !StringUtils.isEmpty(lastUpdateTime)) {
                mJsonObject.put("clientCacheDataTime", lastUpdateTime);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        Logger.debug(TAG, "params:" + mJsonObject.toString());
        // Uses no context, unlike getAppList, and passes an explicit MyRetryPolicy(20 * 1000, 0)
        // instead of null.
        HttpProxy.getInstance().get(
                null,
                TAG,
                "rest/getSmartHome?", mJsonObject,
                new IHWHttp.MyRetryPolicy(20 * 1000, 0),
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        RestUtil.dataLoading(topcenterTitle,
                                R.string.wo_market, mBar,
                                3);
                        Logger.error(TAG,
                                "getSmartProduct() -- VolleyError",
                                error);
                        // Clears the in-flight flag but leaves hasGotDevice false, so the next
                        // visit to the right tab tries again.
                        isGettingDevice = false;
                        ToastUtil.show(
                                getActivity(),
                                getString(R.string.error_timeout_info));
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            String isChanged = JsonUtil.getParameter(response,
                                    "isChanged");
                            String lastUpdateTime = JsonUtil.getParameter(
                                    response, "lastUpdateTime");
                            // The new lastUpdateTime is stored as soon as it arrives, before the
                            // list is parsed.
                            if (!StringUtils.isEmpty(lastUpdateTime)) {
                                BaseSharedPreferences.setString(APP_STORE_CACHE,
                                        "lastUpdateTime", lastUpdateTime);
                            }
                            String productListStr = JsonUtil.getParameter(
                                    response, "smartHomeList");
                            // If the server reports no change and sends no list, the cached list
                            // is used. When rows are already displayed, the method stops here;
                            // otherwise it parses the cache to fill the empty view.
                            if ("NO".equalsIgnoreCase(isChanged)
                                    && StringUtils.isEmpty(productListStr)) {
                                productListStr = BaseSharedPreferences
                                        .getString(APP_STORE_CACHE,
                                                "smartHomeList");
                                if (smartDeviceList.isEmpty()) {
                                    // has cache,but not cache data to adapter
                                } else {
                                    RestUtil.dataLoading(topcenterTitle,
                                            R.string.wo_market, mBar,
                                            3);
                                    // has cache,and cache data has been added
                                    // to adapter
                                    return;
                                }
                            } else {
                                // A changed or non-empty reply overwrites the cached list, even
                                // with an empty string.
                                BaseSharedPreferences.setString(APP_STORE_CACHE,
                                        "smartHomeList", productListStr);
                            }
                            try {
                                // An empty list string skips parsing altogether, so parseData does
                                // not run and the flags are not reset on this path.
                                if (!productListStr.isEmpty()) {
                                    String imgKey = "imageList";
                                    JSONArray smartProductList = new JSONArray(
                                            productListStr);
                                    String imageListStr = BaseSharedPreferences
                                            .getString(APP_STORE_CACHE, imgKey);
                                    // Cached images are reused only when the server reported no
                                    // change and images are cached. Otherwise the products are
                                    // shown without icons first, then fetched images trigger a
                                    // second parseData.
                                    if (!StringUtils.isEmpty(imageListStr)
                                            && "NO".equalsIgnoreCase(isChanged)) {
                                        JSONArray imageList = new JSONArray(
                                                imageListStr);
                                        parseData(smartProductList, imageList);
                                    } else {
                                        parseData(smartProductList, null);
                                        getSmartProductImg(smartProductList);
                                    }
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "JSONException", e);
                                RestUtil.dataLoading(topcenterTitle,
                                        R.string.wo_market, mBar,
                                        3);
                            }
                        } else {
                            // A non-zero error code ends the progress display, clears the
                            // in-flight flag and shows a generic failure toast.
                            RestUtil.dataLoading(topcenterTitle,
                                    R.string.wo_market, mBar,
                                    3);
                            Logger.error(TAG, "reponse JSON errorCode = "
                                    + errorCode);
                            isGettingDevice = false;
                            ToastUtil.show(
                                    getActivity(),
                                    getString(R.string.error_failed));
                        }
                    }
                });
    }

    /**
     * Fetches the icons of all products in one request, then calls parseData again with the same
     * product array, so the list and its adapter are rebuilt with icons.
     */
    private void getSmartProductImg(final JSONArray smartProductList) {
        Logger.debug(TAG, "getSmartProductImg(JSONArray)----------"
                + smartProductList.toString());
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId",
                    BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("identityNames", new JSONArray().toString());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        HttpProxy.getInstance().get(
                null,
                TAG,
                "rest/getSmartHomeImage?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        RestUtil.dataLoading(topcenterTitle,
                                R.string.wo_market, mBar,
                                3);
                        Logger.error(
                                TAG,
                                "getSmartProductImg(JSONArray) -- VolleyError",
                                error);
                        ToastUtil.show(
                                getActivity(),
                                getString(R.string.error_timeout_info));
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            String key = "imageList";
                            String imageListStr = JsonUtil.getParameter(
                                    response, key);
                            // Stored before parsing, even when empty, so a later no-change reply
                            // to getSmartProduct can reuse these images without another request.
                            BaseSharedPreferences.setString(APP_STORE_CACHE,
                                    key, imageListStr);
                            try {
                                if (!imageListStr.isEmpty()) {
                                    JSONArray imageList = new JSONArray(
                                            imageListStr);
                                    Logger.debug("imageList = ", ""
                                            + imageList.length());
                                    parseData(smartProductList, imageList);
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "JSONException", e);
                                RestUtil.dataLoading(topcenterTitle,
                                        R.string.wo_market, mBar,
                                        3);
                            }
                        } else {
                            RestUtil.dataLoading(topcenterTitle,
                                    R.string.wo_market, mBar,
                                    3);
                            Logger.debug(TAG,
                                    "reponse JSON errorCode = " + errorCode);
                            ToastUtil.show(
                                    getActivity(),
                                    getString(R.string.error_failed));
                        }
                    }
                });
    }

    /**
     * Turns product JSON into CommodityInfo rows, attaches any base64 icon whose identityName
     * matches, then rebuilds smartDeviceList as one header per type followed by that type's items.
     * It always finishes by clearing the in-flight flag, marking the devices as fetched and
     * binding a new adapter.
     */
    private void parseData(JSONArray smartProductList, JSONArray imageList) {
        if (smartProductList != null) {
            ArrayList<CommodityInfo> tempList = new ArrayList<CommodityInfo>();
            CommodityInfo info;
            HashSet<String> typeSet = new HashSet<String>();

            int num = smartProductList.length();
            for (int i = 0; i < num; i++) {
                try {
                    JSONObject temp = smartProductList.getJSONObject(i);
                    info = new CommodityInfo();
                    info.setCommodityName(temp.optString("displayName"));
                    info.setIdentityName(temp.optString("identityName"));
                    info.setIconAbstract(temp.optString("iconAbstract"));
                    info.setUrl(temp.optString("suggestUrl"));
                    String manu = temp.optString("manufacturer");
                    info.setManifacture(manu);

                    // The type falls back from productType to deviceType to manufacturer. For
                    // example, an empty productType with deviceType "lamp" gives "lamp"; if both
                    // are empty and manufacturer is "m1", the type is "m1".
                    String productType = temp.optString("productType");
                    if (productType.isEmpty()) {
                        String deviceType = temp.optString("deviceType");
                        if (deviceType.isEmpty()) {
                            info.setCommodityType(manu);
                        } else {
                            info.setCommodityType(deviceType);
                        }
                    } else {
                        info.setCommodityType(productType);
                    }
                    typeSet.add(info.getCommodityType());
                    if (imageList != null) {
                        // Linear search for the first image entry with the same identityName. A
                        // missing identityName on either side throws JSONException, which the
                        // per-item catch logs, so that product is skipped.
                        for (int j = 0; j < imageList.length(); j++) {
                            JSONObject imgTemp = imageList.getJSONObject(j);
                            if (temp.getString("identityName").equals(
                                    imgTemp.getString("identityName"))) {
                                String iconStr = imgTemp.getString("icon");
                                if (!iconStr.isEmpty()) {
                                    // BitmapFactory.decodeByteArray returns null for bytes it
                                    // cannot decode, so the icon may stay unset.
                                    byte[] bis = Base64.decode(iconStr);
                                    Bitmap bitmap = BitmapFactory
                                            .decodeByteArray(bis, 0, bis.length);
                                    info.setIcon(bitmap);
                                }
                                break;
                            }
                        }
                    }
                    tempList.add(info);
                } catch (JSONException e) {
                    Logger.error(TAG, "JSONException", e);
                }
            }

            // The displayed list is replaced only when at least one product parsed, so an empty or
            // fully failing reply keeps the previous rows.
            if (!tempList.isEmpty()) {
                if (!smartDeviceList.isEmpty()) {
                    smartDeviceList.clear();
                }
                // Header order follows HashSet iteration, so the order of type groups is not
                // fixed. Each product is placed under its own type's header.
                for (String str : typeSet) {
                    info = new CommodityInfo(str);
                    smartDeviceList.add(info);
                    for (CommodityInfo tempInfo : tempList) {
                        if (tempInfo.getCommodityType() != null
                                && tempInfo.getCommodityType().equals(str)) {
                            smartDeviceList.add(tempInfo);
                        }
                    }
                }
            }
        } else {
            Logger.debug(TAG,
                    "smarthome hardware list has null, smartProductList = null");
        }
        // These steps run even when the product array is null or empty, so the tab counts as
        // fetched either way.
        RestUtil.dataLoading(topcenterTitle, R.string.wo_market, mBar,
                3);
        this.isGettingDevice = false;
        this.hasGotDevice = true;
        commodityAdapter = new CommodityAdapter(mContext, smartDeviceList);
        smartDeviceListView.setAdapter(commodityAdapter);
    }
    
    /**
     * Looks for a file named after the app id in the FileCache directory. It returns null when the
     * name is null, the file is missing or the file cannot be decoded.
     */
    private Bitmap getBmpByIdFromCatche(String fileName) {
        Bitmap bitmap = null;
        if (fileName != null) {
            if (fileCache == null) {
                fileCache = new FileCache(getActivity());
            }
            File imgFile = new File(fileCache.getCacheDirPath() + File.separator
                    + fileName);
            if (imgFile.exists()) {
                bitmap = BitmapFactory.decodeFile(fileCache.getCacheDirPath()
                        + File.separator + fileName);
            }
        }
        return bitmap;
    }

    /**
     * APP_OPEN carries the AppItem under "app": status 3 opens AppPayActivity and any other status
     * opens AppInfoActivity, with request code APP_CHANGE. BUY_APP forwards the whole bundle to
     * AppPayActivity with request code 1. Either result comes back through onActivityResult, which
     * handles every request code the same way.
     */
    @Override
    public void callBack(Message msg) {
        if (msg.what == APP_OPEN) {
            AppItem appTmp = msg.getData().getParcelable("app");

            Intent intent;
            if (appTmp.getAppStatus() == 3) {
                intent = new Intent(getActivity(), AppPayActivity.class);
            } else {
                intent = new Intent(getActivity(), AppInfoActivity.class);
            }
            intent.putExtra("appId", appTmp.getAppID());
            intent.putExtra("app", appTmp);
            startActivityForResult(intent, APP_CHANGE);
        } else if (msg.what == BUY_APP) {
            Bundle bundle = msg.getData();

            Intent intent = new Intent(getActivity(), AppPayActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Opens the tapped app with the same status-3 routing and APP_CHANGE request code as the
     * APP_OPEN message, reading the item from the adapter at the clicked position.
     */
    public class AppListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            AppItem appItem = (AppItem) appListView.getAdapter().getItem(
                    position);

            Intent intent;
            if (appItem.getAppStatus() == 3) {
                intent = new Intent(getActivity(), AppPayActivity.class);
            } else {
                intent = new Intent(getActivity(), AppInfoActivity.class);
            }
            intent.putExtra("appId", appItem.getAppID());
            intent.putExtra("app", appItem);
            startActivityForResult(intent, APP_CHANGE);
        }
    }

}
