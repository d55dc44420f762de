/*
 * Shows the home screen: a header bar over a pull-to-refresh WebView that loads a bundled HTML
 * page and talks to it through an AppJSBridge object. Requests from the page arrive as messages in
 * callBack, which opens activities, starts cloud or local storage queries, builds the card list in
 * initWedgist, or stores callback names for later. Answers go back to the page through
 * initWedgistData as a call to the page's iframeCallback function. The card list is cached as a
 * JSON array in shared preferences and merged with the widgets of installed plugins each time it
 * is built. A plugin change broadcast and onActivityResult trigger reloads, and the
 * ifFinishOpenActivity flag drops repeated page-open requests until the fragment resumes.
 */
package com.huawei.netopen.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.entity.PluginItem;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.app.Apps;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.FormatSize;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.custompullrefreshwebvw.PullToRefreshBase;
import com.huawei.netopen.common.view.custompullrefreshwebvw.PullToRefreshBase.OnRefreshListener;
import com.huawei.netopen.common.view.custompullrefreshwebvw.PullToRefreshWebView;
import com.huawei.netopen.ont.onlinedevice.ConnectedDeviceActivity;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.homepage.HomePageArrangeActivity;
import com.huawei.netopen.smarthome.homepage.HomePageData;
import com.huawei.netopen.smarthome.homepage.HomePageDevice;
import com.huawei.netopen.smarthome.homepage.HomePageLoadCallback;
import com.huawei.netopen.smarthome.homepage.HomePageService;
import com.huawei.netopen.smarthome.interfaces.storage.ICloudService;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudParam;
import com.huawei.netopen.smarthome.securitymonitoring.SecurityMonitorActivity;
import com.huawei.netopen.smarthome.smartdevice.AddDeviceManufacturerListActivity;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceIndexActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeDeviceControlEntry;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneIndexActivity;
import com.huawei.netopen.smarthome.smartdevice.WebviewReqObj;
import com.huawei.netopen.storage.FamilyStorageIndexActivity;
import com.huawei.netopen.storage.StorageConstants;
import com.huawei.netopen.storage.local.LocalStorageOperate;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment of smart home it contains top of sidebar,App card and
 * functional card area
 * 
 */
public class SmartHomeFragment extends LazyFragment implements HomePageLoadCallback, BaseHandlerCallBack
{
    
    /**
     * Key for the card list in two places: the intent extra exchanged with the arrange screen, and
     * the key inside the "widgestCatche" preference store used by setCardWidgestCatche and
     * getCardWidgestCatche, so both sides read and write the same entry.
     */
    public static final String CARD_WIDGETS_DATA = "widgetsData";
    
    private static final String TAG = SmartHomeFragment.class.getName();
    
    /**
     * Accepts only a JavaScript identifier or a dotted chain of identifiers, for example
     * "cards.init" or "$cb_1"; strings such as "init()" or "a;b" fail, so initWedgist only splices
     * a plain function name into the javascript: URL it builds.
     */
    private static final Pattern CALLBACK_NAME_PATTERN =
        Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    
    private RelativeLayout topIndex;
    
    private ImageView topLocationImg;
    
    private TextView familyNameTxt;
    
    private ImageView arrangeCardImg;
    
    private WebView smartDeviceWebView;
    
    private PullToRefreshWebView pullToRefreshWebView;
    
    /**
     * Callback type that HomePageService passes to updateView with the result of reading the
     * security mode; updateView then looks up the page request stored under
     * AppJSBridge.GET_CURRENT_SECURITY_MODE.
     */
    private static final int GET_SECURITY_MODE = 7;
    
    /**
     * Callback type for the result of setting the security mode; updateView pairs it with the page
     * request stored under AppJSBridge.SET_CURRENT_SECURITY_MODE.
     */
    private static final int SET_SECURITY_MODE = 8;
    
    /**
     * Created in initViews with this fragment as its callback; loadData is called on every
     * refresh, and callBack reads its home page data when the page asks for the camera view.
     */
    private HomePageService homePageService = null;
    
    /**
     * Frame name and callback of the latest storage query from the page, cloud or external. Every
     * storage reply is sent to this single slot, so a newer query replaces the destination of an
     * older one; the failure reply, getDiscInfo and the send at the end of callBack read it, so
     * one of those two queries must have arrived first.
     */
    private WebviewReqObj tempMyHomeStore = null;
    
    /**
     * Plugin items whose widget paths are compared with a plugin link in the TARGET_PLUGIN branch
     * of callBack; it starts as an empty list, not null.
     */
    private List<PluginItem> tempPluginList = new ArrayList<PluginItem>();
    
    /**
     * Pending page requests keyed by AppJSBridge message type; only the two security mode types
     * are stored, and a new request of a type replaces the earlier one.
     */
    private SparseArray<WebviewReqObj> webviewReqObjArray = new SparseArray<WebviewReqObj>();
    
    private ImageView protectIcon;
    
    private LocalStorageOperate localStorageOperate = null;
    
    /**
     * Handler created in onCreateView with this fragment as callback; token, disk and cloud space
     * requests are given this handler, so their results come back through callBack.
     */
    private BaseHandler<BaseHandlerCallBack> localStorageHandler;
    
    /**
     * True while a new page may be opened. Most page-opening branches in callBack check it and set
     * it false; onResume, and onActivityResult whenever data is returned, set it back to true, so
     * taps that arrive while a page is opening are dropped.
     */
    private boolean ifFinishOpenActivity = true;
    
    /**
     * Time in milliseconds of the last pull-down refresh that was carried out; loadUrl ignores
     * pulls that come less than 1500 ms after it.
     */
    private long lastRefreshTime = 0;
    
    /**
     * Kept across view recreation: onCreateView inflates it only once, and onDestroyView detaches
     * it from its parent so it can be returned again for a new container.
     */
    private View rootView;
    
    /**
     * Receiver for the plugin change broadcast; replaced in each onCreateView and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver pluginChangeReceiver;
    
    /**
     * Set by a plugin change broadcast that carries an "openActivity" extra; onResume acts on the
     * value "target_appstore" and clears it.
     */
    private String openActivityTarget = null;
    
    /**
     * Copy of the plugin list taken at each initWedgist call; an empty list rather than null once
     * initWedgist has run with a service present.
     */
    private List<Plugin> nTmpPlugins = null;
    
    /**
     * Free share of cloud storage as a fraction from 0 to 1, computed on a successful space query;
     * it is sent with every later cloud reply until another success replaces it.
     */
    private float percentage = 0;
    
    /**
     * Formatted free cloud space from the last successful space query; stays empty until one
     * arrives.
     */
    private String availableCapacity = "";
    
    /**
     * Formatted total cloud space from the last successful space query; stays empty until one
     * arrives.
     */
    private String totalCapacity = "";
    
    /**
     * Can run more than once over the fragment's life. The inflated view is reused, but the
     * handler, header views, HomePageService, WebView setup and broadcast receiver are all created
     * again on each call, in that order, because initViews and initWebview need the view and the
     * receiver needs the activity.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.smart_home_fragment, container, false);
        }
        // A new handler is made per view creation; storage requests started after this point
        // report through it.
        localStorageHandler = new BaseHandler<BaseHandlerCallBack>(this);
        
        initViews(rootView);
        initWebview();
        IntentFilter filter = new IntentFilter("android.intent.action.PLUGIN_CHANGE");
        
        // Unregistering the receiver from an earlier onCreateView keeps a single registration;
        // without it each view recreation would add one more receiver and one more refresh per
        // broadcast.
        if (pluginChangeReceiver != null)
        {
            getActivity().unregisterReceiver(pluginChangeReceiver);
        }
        // get the latest plugin information when the change occurs on it
        pluginChangeReceiver = new BroadcastReceiver()
        {
            
            // A broadcast whose extras contain "openActivity" only records the target for onResume
            // and does not refresh; any other broadcast, including one without extras, reloads the
            // cards through refreshFragment.
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                if (intent != null && intent.getExtras() != null)
                {
                    Bundle bundle = intent.getExtras();
                    if (bundle.containsKey("openActivity"))
                    {
                        
                        openActivityTarget = bundle.getString("openActivity");
                        return;
                    }
                }
                refreshFragment();
                
            }
        };
        // The receiver is registered on the hosting activity, so getActivity() must be non-null
        // here and again when onDestroy unregisters it.
        getActivity().registerReceiver(pluginChangeReceiver, filter);
        return rootView;
    }
    
    /**
     * initiate the top bar,including left corner and right corner
     *  
     */
    public void initViews(final View rootView)
    {
        // Binds the header views and their click handlers, then creates the HomePageService and
        // starts its first data load. Because onCreateView calls this on every view creation, each
        // call replaces the service, and its results arrive later through updateView.
        topIndex = (RelativeLayout)rootView.findViewById(R.id.index_top);
        topLocationImg = (ImageView)rootView.findViewById(R.id.topdefault_leftbutton);
        familyNameTxt = (TextView)rootView.findViewById(R.id.topdefault_centertitle);
        arrangeCardImg = (ImageView)rootView.findViewById(R.id.topdefault_rightbutton);
        // When the Belarus-version check is true the location button is hidden and gets no click
        // listener, so the family name tap, which forwards to this button, then opens nothing.
        if (Util.isBelarusVersion(getActivity()))
        {
            // Belarus,local mode
            topLocationImg.setVisibility(View.GONE);
        }
        else
        {
            topLocationImg.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(final View v)
                {
                    // Switches the WebView to software rendering, then opens MainActivity's drawer
                    // menu and asks it for all bound families; the cast requires the fragment to
                    // be hosted by MainActivity.
                    setLayerSoftwareType();
                    MainActivity activity = (MainActivity)getActivity();
                    activity.openMenu();
                    activity.getAllBindFamily();
                }
            });
        }
        familyNameTxt.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(final View v)
            {
                // Tapping the family name behaves exactly like tapping the location button.
                topLocationImg.performClick();
            }
        });
        
        arrangeCardImg.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(final View v)
            {
                // Passes only cached cards that have a path, as getCardWidgestCatche(true) skips
                // the rest; the arranged list comes back through onActivityResult with request
                // code 1.
                Intent arrangeCardIntent = new Intent(getActivity(), HomePageArrangeActivity.class);
                arrangeCardIntent.putExtra(CARD_WIDGETS_DATA, (Serializable)getCardWidgestCatche(true));
                startActivityForResult(arrangeCardIntent, 1);
            }
        });
        
        // Shows the stored family name at once; onResume updates it again whenever a non-empty
        // name is stored.
        familyNameTxt.setText(BaseSharedPreferences.getString("familyName"));
        familyNameTxt.setVisibility(View.VISIBLE);
        topIndex.setVisibility(View.VISIBLE);
        
        protectIcon = (ImageView)rootView.findViewById(R.id.protect_image);
        ProtectIconOnClickListener onClickListener = new ProtectIconOnClickListener();
        protectIcon.setOnClickListener(onClickListener);
        
        homePageService = new HomePageService(getActivity(), this);
        // Starts the first load; the service reports results to updateView of this fragment.
        homePageService.loadData();
    }
    
    /**
     * initiate the webview,and set its property of HTML5
     */
    
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void initWebview()
    {
        // Sets up the refresh behaviour, settings and clients of the WebView, exposes the
        // JavaScript bridge and loads the bundled start page. Each call clears cache and history
        // and replaces the clients and the bridge.
        pullToRefreshWebView = (PullToRefreshWebView)rootView.findViewById(R.id.smart_device_webview);
        pullToRefreshWebView.setOnRefreshListener(new OnRefreshListener<WebView>()
        {
            
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<WebView> refreshView)
            {
                // loadUrl may skip the reload when pulls come too close together; in both cases
                // the pull indicator is closed right after.
                loadUrl();
                pullToRefreshWebView.onPullDownRefreshComplete();
            }
            
            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<WebView> refreshView)
            {
                // do nothing
            }
            
        });
        smartDeviceWebView = pullToRefreshWebView.getRefreshableView();
        // A transparent background lets the fragment layout show behind the page.
        smartDeviceWebView.setBackgroundColor(0);
        // Clearing the cache makes the page files load again instead of from the WebView cache,
        // and clearing history drops back-navigation entries from earlier loads.
        smartDeviceWebView.clearCache(true);
        smartDeviceWebView.clearHistory();
        WebSettings webset = smartDeviceWebView.getSettings();
        webset.setJavaScriptEnabled(true);
        // The page calls into the plug-in card frames, file URLs of the unpacked plug-ins, so file
        // URLs keep access to each other; they get no access to other origins.
        webset.setAllowFileAccessFromFileURLs(true);
        webset.setAllowUniversalAccessFromFileURLs(false);
        smartDeviceWebView.setWebChromeClient(new WebChromeClient());
        smartDeviceWebView.setWebViewClient(new WebViewClient()
        {
            
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url)
            {
                // Returning false lets the WebView itself load every link, so page navigation
                // stays inside this WebView.
                return false;
            }
            
            @Override
            public void onPageFinished(final WebView view, final String url)
            {
                // Stamps the pull-to-refresh header with the time each page load finished,
                // formatted as month-day hour:minute, for example "03-07 14:05".
                pullToRefreshWebView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                    .format(System.currentTimeMillis()));
            }
            
        });
        // The bridge is exposed to page scripts under the name "AppJSBridge"; it is given a
        // handler whose callback is this fragment, so page requests arrive in callBack as
        // messages.
        AppJSBridge pBridge = new AppJSBridge(getActivity(), new BaseHandler<BaseHandlerCallBack>(this), null,
            smartDeviceWebView);
        smartDeviceWebView.addJavascriptInterface(pBridge, "AppJSBridge");
        smartDeviceWebView.loadUrl("file:///android_asset/www/smart_home/device_fragment/index.html");
    }

    /**
     * Debounces pull-down refreshes. With lastRefreshTime 10000, a pull at 11000 (1000 ms later)
     * only closes the indicator; a pull at 11600 (1600 ms later) is carried out and sets
     * lastRefreshTime to 11600.
     */
    private void loadUrl()
    {
        long currentFreshTime = System.currentTimeMillis();
        if (currentFreshTime - lastRefreshTime < 1500)
        {
            pullToRefreshWebView.onPullDownRefreshComplete();
        }
        else
        {
            lastRefreshTime = currentFreshTime;
            if (smartDeviceWebView != null)
            {
                // The data reload and the page reload both happen only when the WebView exists;
                // the page is reloaded at once and does not wait for the data load to finish.
                if (homePageService != null)
                {
                    setLayerSoftwareType();
                    homePageService.loadData();
                }
                smartDeviceWebView.loadUrl("file:///android_asset/www/smart_home/device_fragment/index.html");
            }
        }
    }
    
    /**
     * get the plugin information and its component information
     * 
     * @param functionName : the name of call back function
     */
    public void initWedgist(final String functionName)
    {
        // Builds the card list the page shows and passes it to the JavaScript function named by
        // functionName. It merges the cached cards with the widgets of all installed plugins,
        // writes the merged list back to the cache, and calls the page only when at least one card
        // has a path. With no plugin widgets at all, nothing is cached and the page gets no call.
        if (homePageService != null)
        {
            // Get the plugin information
            List<Plugin> smartHomePluginList =
                PluginManager.getInstance().getPluginList();
            // A null or empty plugin list leaves nTmpPlugins empty, so the widget loop below runs
            // zero times and the method ends after the defaults are prepared.
            nTmpPlugins = new ArrayList<Plugin>();
            if (smartHomePluginList != null && !smartHomePluginList.isEmpty())
            {
                nTmpPlugins.addAll(smartHomePluginList);
            }
            JSONArray jsonArray = new JSONArray();
            
            ArrayList<CardWidgest> catcheWidgestList = (ArrayList<CardWidgest>)getCardWidgestCatche(false);
            
            // If the cache is empty, start with the default cards
            if (catcheWidgestList.isEmpty())
            {
                // The default list holds four named cards with main family network first; they
                // have no path yet, so they can only be shown once a plugin widget with the same
                // name gives them one.
                ArrayList<CardWidgest> tmpWidgests = new ArrayList<CardWidgest>();
                CardWidgest mainFamilyNetwork = new CardWidgest();
                mainFamilyNetwork.setName("MIAN_FAMILY_NETWORK");
                tmpWidgests.add(mainFamilyNetwork);
                CardWidgest myFamilyNetwork = new CardWidgest();
                myFamilyNetwork.setName("MY_FAMILY_NETWORK");
                tmpWidgests.add(myFamilyNetwork);
                CardWidgest myHomeStore = new CardWidgest();
                myHomeStore.setName("myhomestore");
                tmpWidgests.add(myHomeStore);
                CardWidgest huaweiCamera = new CardWidgest();
                huaweiCamera.setName("HUAWEI_CAMERA");
                tmpWidgests.add(huaweiCamera);
                catcheWidgestList = tmpWidgests;
            }
            else
            {
                // Put the main family network card first if it is not there
                CardWidgest firstWidgest = catcheWidgestList.get(0);
                // Only index 0 is checked; a null first entry skips this step.
                if (firstWidgest != null && "MIAN_FAMILY_NETWORK".equals(firstWidgest.getName()) == false)
                {
                    CardWidgest mainFamilyNetwork = new CardWidgest();
                    mainFamilyNetwork.setName("MIAN_FAMILY_NETWORK");
                    catcheWidgestList.add(0, mainFamilyNetwork);
                }
                
            }
            
            List<CardWidgest> widgests = null;
            // Collects the widgets of every plugin with a non-empty widget list into one list, in
            // plugin order; widgests stays null when no plugin has widgets, and that skips the
            // rest of the method.
            for (Plugin plugin : nTmpPlugins)
            {
                Apps apps = plugin.getApps();
                if (apps != null && apps.getWidgets() != null && !apps.getWidgets().isEmpty())
                {
                    if (widgests == null)
                    {
                        widgests = new ArrayList<CardWidgest>();
                    }
                    widgests.addAll(apps.getWidgets());
                }
            }
            
            if (widgests != null && !widgests.isEmpty())
            {
                // The local cache is empty.
                // The query plug-information is directly stored in the local
                // cache.
                if (catcheWidgestList.isEmpty())
                {
                    // Widgets without a path are left out of the page data but still go into the
                    // cache below.
                    for (CardWidgest widgest : widgests)
                    {
                        if (widgest.getWidgestPath() != null)
                        {
                            JSONObject tmpJson = new JSONObject();
                            try
                            {
                                tmpJson.put("path", widgest.getWidgestPath());
                                tmpJson.put("name", widgest.getName());
                                tmpJson.put("id", widgest.getTitle());
                                // setting card's name
                                if (widgest.getTitle() != null)
                                {
                                    tmpJson.put("title", widgest.getTitle());
                                }
                                jsonArray.put(tmpJson);
                            }
                            catch (JSONException e)
                            {
                                Logger.error(TAG, "JSONException", e);
                            }
                            
                        }
                    }
                    setCardWidgestCatche(widgests);
                }
                else
                {
                    // Update plugin information, if it is not null, then update
                    // its path
                    // Local cache path is set to empty
                    for (CardWidgest tempWidgest : catcheWidgestList)
                    {
                        // Clearing every cached path first means a card keeps a path only when an
                        // installed plugin still supplies one, so cards of plugins that are gone
                        // stop being shown while their order and enable flag stay cached.
                        tempWidgest.setWidgestPath(null);
                    }
                    // plugin module
                    for (CardWidgest widgest : widgests)
                    {
                        // Matches each plugin widget by name against the cached cards. On a match
                        // it copies a non-null path and title and stops; if the scan reaches the
                        // last entry with no match, the widget is appended. Example: cache [A, B]
                        // and widget C: i=0 no match, i=1 no match and last, so C is added; the
                        // list is now 3 long, so i=2 sees C, matches it and breaks.
                        for (int i = 0; i < catcheWidgestList.size(); i++)
                        {
                            if (catcheWidgestList.get(i).getName().equals(widgest.getName()))
                            {
                                if (widgest.getWidgestPath() != null)
                                {
                                    catcheWidgestList.get(i).setWidgestPath(widgest.getWidgestPath());
                                }
                                if (widgest.getTitle() != null)
                                {
                                    catcheWidgestList.get(i).setTitle(widgest.getTitle());
                                }
                                break;
                            }
                            else
                            {
                                if (i == catcheWidgestList.size() - 1)
                                {
                                    catcheWidgestList.add(widgest);
                                }
                            }
                        }
                    }
                    
                    // Traverse updated cards,and rearrange the pages
                    for (CardWidgest tempWidgest : catcheWidgestList)
                    {
                        // Only cards that have a path and are enabled are shown
                        if ((tempWidgest.getWidgestPath() != null) && tempWidgest.isEnabled())
                        {
                            JSONObject tmpJson = new JSONObject();
                            try
                            {
                                // Each entry gives the page the path, the card name as its id and
                                // an optional title; the enable flag is not sent because disabled
                                // cards are already left out.
                                tmpJson.put("path", tempWidgest.getWidgestPath());
                                tmpJson.put("id", tempWidgest.getName());
                                if (tempWidgest.getTitle() != null)
                                {
                                    tmpJson.put("title", tempWidgest.getTitle());
                                }
                            }
                            catch (JSONException e)
                            {
                                Logger.error(TAG, "JSONException", e);
                            }
                            jsonArray.put(tmpJson);
                        }
                    }
                    // The merged list is cached whole, including cards that have no path at this
                    // point; setCardWidgestCatche stores those without a "path" key.
                    setCardWidgestCatche(catcheWidgestList);
                }
                
                // When no card qualifies, the page callback is not called at all.
                if (jsonArray.length() > 0)
                {
                    JSONObject returnObj = new JSONObject();
                    try
                    {
                        returnObj.put("wedgistArray", jsonArray);
                        // The "more" label is read from the string resources at call time, so it
                        // follows the current locale.
                        returnObj.put("more", BaseApplication.getInstance()
                            .getString(R.string.xlistview_footer_hint_normal));
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "JSONException", e);
                    }
                    Logger.error(TAG, "returnObj :" + returnObj.toString());
                    // For a name such as "showCards" this loads "javascript:showCards({...})" with
                    // the JSON object as the only argument; any other name is logged and dropped.
                    if (functionName != null && CALLBACK_NAME_PATTERN.matcher(functionName).matches())
                    {
                        smartDeviceWebView.loadUrl("javascript:" + functionName + "(" + returnObj.toString() + ")");
                    }
                    else
                    {
                        Logger.error(TAG, "invalid callback function name");
                    }
                }
            }
        }
    }
    
    /**
     * setting the card's local cache to avoid dead cards on the interface
     * 
     * @param widgestList:card information
     */
    public void setCardWidgestCatche(final List<CardWidgest> widgestList)
    {
        // Serializes each card's name, optional title, optional path and enable flag into a JSON
        // array stored under the "widgestCatche" store and the CARD_WIDGETS_DATA key. An empty
        // input list writes nothing, so the previous cache stays; a JSONException also leaves the
        // previous cache, because the write comes after the loop.
        Logger.error("setCardWidgestCatche", "setCardWidgestCatche");
        JSONArray widgestArray = new JSONArray();
        try
        {
            for (CardWidgest temp : widgestList)
            {
                JSONObject widgestObj = new JSONObject();
                widgestObj.put("name", temp.getName());
                if (temp.getTitle() != null)
                {
                    widgestObj.put("title", temp.getTitle());
                }
                // Empty paths are not stored, and getCardWidgestCatche reads a missing path as no
                // path, so an empty path and no path mean the same.
                if (!StringUtils.isEmpty(temp.getWidgestPath()))
                {
                    // If path is empty, then it will not be stored in local
                    // cache
                    widgestObj.put("path", temp.getWidgestPath());
                }
                widgestObj.put("enable", temp.isEnabled());
                widgestArray.put(widgestObj);
            }
            Logger.error(TAG, "widgestArray :" + widgestArray.toString());
            if (widgestArray.length() > 0)
            {
                BaseSharedPreferences.setString("widgestCatche", CARD_WIDGETS_DATA, widgestArray.toString());
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "setCardWidgestCatche json err", e);
        }
        
    }
    
    /**
     * Get the card information
     * 
     * @param ifShow:Appropriate to judge if or not need to show in card list
     * @return List<CardWidgest>
     */
    private List<CardWidgest> getCardWidgestCatche(final boolean ifShow)
    {
        // Reads the cache back into new CardWidgest objects and returns an empty list when nothing
        // is stored. With ifShow true, entries whose path is empty are skipped, giving only cards
        // the page can show. A malformed entry ends parsing there and the cards read so far are
        // returned, since the catch sits outside the loop.
        ArrayList<CardWidgest> tempWidgestList = new ArrayList<CardWidgest>();
        String wigdestCatche =
            BaseSharedPreferences.getString("widgestCatche", CARD_WIDGETS_DATA);
        Logger.debug(TAG, "591--" + wigdestCatche);
        if (StringUtils.isEmpty(wigdestCatche) == false)
        {
            try
            {
                JSONArray widgestArray = new JSONArray(wigdestCatche);
                for (int i = 0; i < widgestArray.length(); i++)
                {
                    JSONObject widgestObj = widgestArray.getJSONObject(i);
                    if (ifShow && JsonUtil.getParameter(widgestObj, "path").isEmpty())
                    {
                        continue;
                    }
                    CardWidgest widgest = new CardWidgest();
                    widgest.setName(widgestObj.getString("name"));
                    if (!JsonUtil.getParameter(widgestObj, "title").isEmpty())
                    {
                        widgest.setTitle(widgestObj.getString("title"));
                    }
                    if (!JsonUtil.getParameter(widgestObj, "path").isEmpty())
                    {
                        widgest.setWidgestPath(widgestObj.getString("path"));
                    }
                    // The "enable" key is required; an entry without it throws here and ends the
                    // parse.
                    widgest.setEnabled(widgestObj.getBoolean("enable"));
                    tempWidgestList.add(widgest);
                }
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "JSONException", e);
            }
        }
        return tempWidgestList;
    }
    
    /**
     * Allows page opening again, hides the location button in local mode, then either forwards a
     * pending app store request to MainActivity's market tab or refreshes the family name.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ifFinishOpenActivity = true;
        Logger.error("SmartHomeFragment", "onResume");
        if (Util.isLocalMode(getActivity()))
        {
            topLocationImg.setVisibility(View.GONE);
        }
        // The target is acted on once and cleared after the click, so a later resume does not open
        // the store again; other target values are kept and ignored.
        if (openActivityTarget != null && "target_appstore".equals(openActivityTarget))
        {
            ((MainActivity)getActivity()).laytelecomMarket.performClick();
            openActivityTarget = null;
        }
        else
        {
            if (smartDeviceWebView == null)
            {
                Logger.info("SmartHomeFragment", "smartDeviceWebView == null");
            }
            String familyname = BaseSharedPreferences.getString("familyName");
            // An empty stored name keeps the current text.
            if (!familyname.isEmpty())
            {
                familyNameTxt.setText(BaseSharedPreferences.getString("familyName"));
            }
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver and clears the field so it is not unregistered a second time.
        if (pluginChangeReceiver != null)
        {
            getActivity().unregisterReceiver(pluginChangeReceiver);
            pluginChangeReceiver = null;
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        Logger.info(TAG, "onAttach");
    }
    
    @Override
    protected void lazyLoad()
    {
        
    }
    
    /**
     * Result handler for HomePageService. For both security mode types it takes the returned JSON,
     * or {"errCode":"-1"} when none came back, and sends it to the frame and callback saved by the
     * matching callBack request. If the page never sent that request, the result is dropped; other
     * callback types are ignored.
     */
    @Override
    public void updateView(final int callbackType, final HomePageData homePageData)
    {
        switch (callbackType)
        {
            case GET_SECURITY_MODE:
            {
                try
                {
                    JSONObject returnObj = null;
                    if (homePageData.getGetCurrentModeReturn() != null)
                    {
                        returnObj = homePageData.getGetCurrentModeReturn();
                    }
                    else
                    {
                        // failed
                        returnObj = new JSONObject();
                        returnObj.put("errCode", "-1");
                    }
                    // pass to app
                    WebviewReqObj obj = webviewReqObjArray.get(AppJSBridge.GET_CURRENT_SECURITY_MODE);
                    if (obj != null)
                    {
                        // The stored request is not removed after use, so a later result of the
                        // same type goes to the same callback.
                        initWedgistData(obj.getFrameName(), obj.getSuccessCallBack(), returnObj.toString());
                    }
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                break;
            }
            case SET_SECURITY_MODE:
            {
                try
                {
                    JSONObject returnObj = null;
                    if (homePageData.getSetCurrentModeReturn() != null)
                    {
                        returnObj = homePageData.getSetCurrentModeReturn();
                    }
                    else
                    {
                        // failed
                        returnObj = new JSONObject();
                        returnObj.put("errCode", "-1");
                    }
                    WebviewReqObj obj = webviewReqObjArray.get(AppJSBridge.SET_CURRENT_SECURITY_MODE);
                    if (obj != null)
                    {
                        initWedgistData(obj.getFrameName(), obj.getSuccessCallBack(), returnObj.toString());
                    }
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                break;
            }
            default:
                break;
        }
        
    }
    
    /**
     * Load initWedgistData to webview
     * 
     * @param frameName:frame name
     * @param functionName:callback function name
     * @param data:data which needs to be passed
     */
    public void wedgistDataCallback(final String frameName, final String functionName, final String data)
    {
        // Public entry that defers to initWedgistData through the WebView's message queue;
        // initWedgistData posts again, so the script runs two queue turns later. Unlike
        // initWedgistData, this method needs smartDeviceWebView to be non-null.
        smartDeviceWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                initWedgistData(frameName, functionName, data);
            }
        });
    }
    
    /**
     * Load initWedgistData to webview
     * 
     * @param frameName:frame name
     * @param functionName:callback function name
     * @param data:data which needs to be passed
     */
    private void initWedgistData(final String frameName, final String functionName, final String data)
    {
        // Calls the page's iframeCallback(data, frameName, functionName), passing each argument
        // through JSONObject.quote so it arrives as one JavaScript string literal; data {"a":1}
        // becomes "{\"a\":1}". The call is posted so it runs on the WebView's thread, and nothing
        // happens while the WebView does not exist.
        if (smartDeviceWebView != null)
        {
            smartDeviceWebView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    smartDeviceWebView.loadUrl("javascript: iframeCallback(" + JSONObject.quote(data) + ","
                        + JSONObject.quote(frameName) + "," + JSONObject.quote(functionName) + ")");
                }
            });
            
        }
        
    }
    
    /**
     * refresh page
     */
    private void reloadPage()
    {
        // Calls the page's own reloadPage function instead of loading the URL again, so the page
        // stays loaded and refreshes its content itself.
        if (smartDeviceWebView != null)
        {
            smartDeviceWebView.loadUrl("javascript: reloadPage()");
        }
        
    }
    
    /**
     * switch the webview to software rendering
     */
    private void setLayerSoftwareType()
    {
        // Called before each data reload and before opening the drawer menu; it needs
        // smartDeviceWebView to be non-null.
        smartDeviceWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    
    /**
     * match which plugin to be opened according to its class, type name and its
     * module
     * 
     * @param dev:SN device
     * @param pluginList:plugin list
     * @return return device's control entrance
     */
    public String matchPlugin(final FindDeviceInfo dev, final List<PluginItem> pluginList)
    {
        String controlEntry = "";
        int size = pluginList.size();
        for (int j = 0; j < size; j++)
        {
            PluginItem item = pluginList.get(j);
            String strBrand = null;
            String strDeviceType = item.getConfig().getDeviceType();
            if (item.getConfig().getBrand() != null)
            {
                strBrand = item.getConfig().getBrand();
            }
            if (dev.getTypeName().equalsIgnoreCase(strDeviceType))
            {
                if (strBrand == null)
                {
                    dev.setControlEntry("file://" + item.getPath() + item.getConfig().getControlEntry());
                    controlEntry = dev.getControlEntry();
                    continue;
                }
                else if (dev.getBrand().equalsIgnoreCase(strBrand))
                {
                    dev.setControlEntry("file://" + item.getPath() + item.getConfig().getControlEntry());
                    controlEntry = dev.getControlEntry();
                    break;
                }
            }
            
        }
        return controlEntry;
        
    }
    
    /**
     * Sends a fixed failure reply, error code "-1", 0 percent and "0G" for both capacities, to the
     * frame and callback held in tempMyHomeStore.
     */
    private void uDiskAccessFailure()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("cloudErrorCode", "-1");
            jsonObject.put("percentage", 0);
            jsonObject.put("available_capacity", "0G");
            jsonObject.put("total_capacity", "0G");
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        initWedgistData(tempMyHomeStore.getFrameName(), tempMyHomeStore.getSuccessCallBack(), jsonObject.toString());
    }
    
    /**
     * Show confirm dialog
     * 
     * @param dialogParam
     */
    public void showConfirmDialog(final Context context, final ShowDialogParameter dialogParam)
    {
        // Both buttons get a DismissDialog listener, so either button only closes the dialog and
        // no result reaches the caller.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, Boolean.FALSE);
        builder.setMessage(dialogParam.getMsg());
        builder.setTitle(dialogParam.getTitle());
        
        // set 'Yes' button
        DismissDialog positiveListener = new DismissDialog();
        builder.setPositiveButton(dialogParam.getStrYes(), positiveListener);
        
        // set 'No' button
        DismissDialog negativeListener = new DismissDialog();
        builder.setNegativeButton(dialogParam.getStrNo(), negativeListener);
        
        AppBasicDialog dialog = builder.create();
        dialog.show();
        
    }
    
    /**
     * Requests cloud user space. The stored cloud family JSON is parsed with Gson, its cloud type
     * picks one of the two known connector types, and any other case, including no parsed data,
     * uses Constants.DEVICE.UNKNOWN. The connector reports through localStorageHandler, so the
     * outcome arrives in callBack as one of the cloud storage messages.
     */
    private void sendRequestToCloud()
    {
        // 云存储标识 json 字符串
        String cloudFamilyData = BaseSharedPreferences.getString("CLOUD_FAMILY_DATA");
        // 解析出数据
        CloudParam cloudParam = new Gson().fromJson(cloudFamilyData, CloudParam.class);
        int daoType = Constants.DEVICE.UNKNOWN;
        // 判断云存储类型
        if (cloudParam != null)
        {
            String cloundType = cloudParam.getCloudType();
            if (ICloudService.CloudType.wo.toString().equals(cloundType))
            {
                daoType = Constants.DEVICE.WOY;
            }
            else if (ICloudService.CloudType.oceanstor_s3.toString().equals(cloundType))
            {
                daoType = Constants.DEVICE.HWY;
            }
        }
        ConnectorFactory.createConnector(daoType)
            .getUserSpace(localStorageHandler, getActivity());
    }
    
    /**
     * Clear and reload the webview content
     * 
     * @return true if the webview does not exist yet
     */
    public boolean refreshFragment()
    {
        
        // Returns true when the WebView does not exist yet and does nothing else; otherwise clears
        // cache and history and, when the service exists, reloads data and asks the page to
        // reload, then returns false. Called by the plugin change receiver and after the camera
        // page returns.
        if (smartDeviceWebView == null)
        {
            Logger.info("refreshFragment", "smartDeviceWebView is null");
            return true;
        }
        else
        {
            smartDeviceWebView.clearCache(true);
            smartDeviceWebView.clearHistory();
            Logger.info("refreshFragment", "smartDeviceWebView exist");
            if (homePageService != null)
            {
                setLayerSoftwareType();
                homePageService.loadData();
                reloadPage();
            }
            return false;
        }
        
    }
    
    /**
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Handles only results that carry data; any returned data allows page opening again, even
        // when the result is not RESULT_OK. Request code 1 comes from the arrange screen and code
        // 2 from the camera page opened in callBack.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
        {
            ifFinishOpenActivity = true;
            if (resultCode == Activity.RESULT_OK)
            {
                if (requestCode == 1)
                {
                    if (data.hasExtra(CARD_WIDGETS_DATA))
                    {
                        @SuppressWarnings("unchecked")
                        ArrayList<CardWidgest> tempWidgest =
                            (ArrayList<CardWidgest>)data.getSerializableExtra(CARD_WIDGETS_DATA);
                        // An empty arranged list leaves the cache and the page unchanged.
                        if (!tempWidgest.isEmpty())
                        {
                            setCardWidgestCatche(tempWidgest);
                            // then refresh webview
                            smartDeviceWebView.removeAllViews();
                            homePageService.loadData();
                            reloadPage();
                        }
                        
                    }
                }
                else if (requestCode == 2)
                {
                    refreshFragment();
                }
            }
        }
    }
    
    /**
     * User login state flag
     * 
     * @return boolean
     */
    public boolean userLoginStateFlag()
    {
        // Returns false and shows a dialog offering to go to the login screen when the
        // application's user state is 1; any other state returns true with no dialog. Branches in
        // callBack that call this return early on false.
        boolean flag = true;
        ShowDialogParameter dialogParam;
        
        int userState = BaseApplication.getInstance().getUserState();
        if (userState == 1)
        {
            dialogParam = new ShowDialogParameter();
            dialogParam.setTitle(getString(R.string.confirm_goback_login));
            dialogParam.setMsg(getString(R.string.confirm_goback_login_content));
            dialogParam.setStrYes(getString(R.string.dialog_OK));
            dialogParam.setStrNo(getString(R.string.dialog_Cancle));
            showNotLoginDialog("ISCLIENTIDNULL", getActivity(), dialogParam);
            flag = false;
        }
        return flag;
        
    }
    
    /**
     * Show not login dialog
     * 
     * @param operationType String
     * @param context Context
     * @param dialogParam ShowDialogParameter
     */
    public void showNotLoginDialog(final String operationType, final Context context,
        final ShowDialogParameter dialogParam)
    {
        // The positive button closes the dialog and opens LoginActivity only when operationType is
        // "ISCLIENTIDNULL", the value userLoginStateFlag passes; the negative button only closes
        // it.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, Boolean.FALSE);
        builder.setMessage(dialogParam.getMsg());
        builder.setTitle(dialogParam.getTitle());
        builder.setPositiveButton(dialogParam.getStrYes(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();
                if (operationType.equals("ISCLIENTIDNULL"))
                {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        DismissDialog dismissDialogListener = new DismissDialog();
        builder.setNegativeButton(dialogParam.getStrNo(), dismissDialogListener);
        
        AppBasicDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Show confirm dialog
     * 
     * @param msg importance message
     * @param title Title
     */
    public void showConfirmDialog(final String msg, final String title)
    {
        // Has a single button, placed in the negative slot with the confirm label, which only
        // closes the dialog.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(getActivity(), Boolean.FALSE);
        builder.setMessage(msg);
        builder.setTitle(title);
        DismissDialog dismissDialogListener = new DismissDialog();
        builder.setNegativeButton(R.string.confirm, dismissDialogListener);
        AppBasicDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Requests the disc list from the ONT connector; its reply reaches callBack through
     * localStorageHandler.
     */
    private void getDiscList()
    {
        ConnectorFactory.createConnector(Constants.DEVICE.ONT)
            .getDiscList(localStorageHandler, getActivity());
    }
    
    /**
     * Builds the external storage reply from the first entry of the list in msg.obj; further
     * entries are not read. An empty list sends the failure reply instead.
     */
    private void getDiscInfo(final Message msg)
    {
        
        if ((msg.obj != null) && (msg.obj instanceof ArrayList))
        {
            @SuppressWarnings("unchecked")
            List<FamilyStorageBean> localItemList = (ArrayList<FamilyStorageBean>)msg.obj;
            if (!localItemList.isEmpty())
            {
                int usedPercent = 0;
                JSONObject jsonObject = new JSONObject();
                try
                {
                    FamilyStorageBean familyStorageBean = localItemList.get(0);
                    long totalSize = familyStorageBean.getTotalSize();
                    long usedSize = familyStorageBean.getUsedSize();
                    if (0 != totalSize)
                    {
                        // Integer percent computed in long arithmetic; a total of 0 leaves it at
                        // 0.
                        usedPercent = (int)(usedSize * 100 / totalSize);
                    }
                    // Any used space shows as at least 1 percent: used 5 of total 1000 gives 500 /
                    // 1000 = 0, raised to 1.
                    if ((usedSize != 0) && (usedPercent < 1))
                    {
                        usedPercent = 1;
                    }
                    
                    jsonObject.put("cloudErrorCode", "0");
                    jsonObject.put("cloudInfo", "");
                    jsonObject.put("percentage", usedPercent);
                    jsonObject.put("available_capacity",
                        FormatSize.formatStorageSize(familyStorageBean.getFreeSize()));
                    jsonObject.put("total_capacity", FormatSize.formatStorageSize(totalSize));
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                initWedgistData(tempMyHomeStore.getFrameName(), tempMyHomeStore.getSuccessCallBack(),
                    jsonObject.toString());
            }
            else
            {
                uDiskAccessFailure();
            }
        }
        else
        {
            FamilyStorageBean ontLableHeader = new FamilyStorageBean();
            ontLableHeader.connectState = Constants.STORAGE_CONNECT_STATE.NO_NEED_CONNECT;
            ontLableHeader.beanType = Constants.STORAGE_BEAN_TYPE.ONT_STORAGE;
        }
    }
    
    /**
     * getToken
     * 
     * @param handlePass String
     * @param changeCode String
     * @param handler BaseHandler<BaseHandlerCallBack>
     * @param context Context
     */
    public void getToken(final String handlePass, final String changeCode,
        final BaseHandler<BaseHandlerCallBack> handler, final Context context)
    {
        // Gets the LocalStorageOperate instance on first use and asks it for a token; the result
        // is posted to the given handler.
        if (localStorageOperate == null)
        {
            localStorageOperate = LocalStorageOperate.getInstance();
        }
        localStorageOperate.getToken(handlePass, changeCode, handler);
    }
    
    /**
     * Central dispatcher for messages from the JavaScript bridge and from storage and token
     * requests, switching on msg.what. Cloud storage outcomes fill jsonObject in their own case;
     * after the switch, a non-empty jsonObject, or a GET_TOKEN_SUCCESS message, gets the latest
     * percentage and capacity fields and is sent to tempMyHomeStore. Branches that find page
     * opening blocked or the user logged out return early and skip that final send.
     */
    @Override
    @SuppressWarnings({"checkstyle:methodlength", "checkstyle:multiplejobs1line", "checkstyle:multiplejobs2line",
        "checkstyle:multiplejobs3line"}) public void callBack(final Message msg)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            Logger.info(TAG, "msg.what:" + msg.what);
            switch (msg.what)
            {
                // change code or token received
                case 0:
                {
                    if (localStorageOperate == null)
                    {
                        break;
                    }
                    // With the BIND_SEARCH task flag the message holds a change code, which is
                    // combined with the stored handled password of "admin" to request a token;
                    // with task flag 2 it holds a token and disk information is requested with it.
                    // Both replies return through localStorageHandler.
                    if (localStorageOperate.getTaskFlag() == Constants.ONT_COMMAND.BIND_SEARCH)
                    {
                        String changeCode = (String)msg.obj;
                        String handlePass = localStorageOperate.getHandledPass("admin");
                        if (handlePass != null && !handlePass.isEmpty() && !"".equals(changeCode))
                        {
                            getToken(handlePass, changeCode, localStorageHandler, getActivity());
                        }
                    }
                    else if (localStorageOperate.getTaskFlag() == 2)
                    {
                        String token = (String)msg.obj;
                        if (!"".equals(token))
                        {
                            localStorageOperate.getDiskInfo(token, localStorageHandler);
                        }
                    }
                    break;
                }
                // disk list received
                case 2:
                {
                    String string = (String)msg.obj;
                    try
                    {
                        JSONObject josn = new JSONObject(string);
                        JSONArray diskInfoArray = josn.getJSONArray("DiscList");
                        if ((diskInfoArray != null) && (diskInfoArray.length() > 0))
                        {
                            if (diskInfoArray.length() > 0)
                            {
                                FamilyStorageBean ontBeanHeader = new FamilyStorageBean();
                                ontBeanHeader.beanType = Constants.STORAGE_BEAN_TYPE.ONT_STORAGE;
                                ontBeanHeader.connectState = Constants.STORAGE_CONNECT_STATE.NO_NEED_CONNECT;
                            }
                            for (int i = 0; i < diskInfoArray.length(); i++)
                            {
                                try
                                {
                                    JSONObject json = diskInfoArray.getJSONObject(i);
                                    String name = json.getString("DiscName");
                                    String mountPath = json.getString("MountPath");
                                    long totalSize = json.getLong("TotalSize");
                                    long freeSize = json.getLong("FreeSize");
                                    long usedSize = json.getLong("UsedSize");
                                    FamilyStorageBean fsb = new FamilyStorageBean();
                                    fsb.setName(name);
                                    fsb.setTotalSize(totalSize);
                                    fsb.setFreeSize(freeSize);
                                    fsb.setUsedSize(usedSize);
                                    fsb.setStorageFlag(2);
                                    fsb.setMountPath(mountPath);
                                    // status:online,offline
                                    fsb.connectState = Constants.STORAGE_CONNECT_STATE.CONNECTED;
                                }
                                catch (JSONException e)
                                {
                                    Logger.error(TAG, "", e);
                                }
                            }
                            
                        }
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "JSONException", e);
                    }
                    break;
                }
                case Constants.ONT_COMMAND.GET_DISC_INF:
                {
                    // The reply to a disc list request is turned into the external storage answer
                    // by getDiscInfo.
                    getDiscInfo(msg);
                    break;
                }
                // open a page chosen by the "target" of the web request
                case AppJSBridge.OPEN_ACTIVITY:
                {
                    // A logged-out user sees the login dialog and nothing opens.
                    if (userLoginStateFlag())
                    {
                        Bundle bundleAct = msg.getData();
                        // The page chooses the screen through the "target" integer in the message
                        // data; unknown targets fall through and open nothing.
                        switch (bundleAct.getInt("target"))
                        {
                            case AppJSBridge.TARGET_CAMERA:
                            {
                                // Opens the camera page for the first web camera with request code
                                // 2, whose result triggers refreshFragment; with no cameras
                                // nothing opens and the flag stays true.
                                if (ifFinishOpenActivity)
                                {
                                    Intent intent = new Intent(getActivity(), SecurityMonitorActivity.class);
                                    if (homePageService.getHomePageData().getWebCameraList() != null
                                        && !homePageService.getHomePageData().getWebCameraList().isEmpty())
                                    {
                                        HomePageDevice dev = homePageService.getHomePageData()
                                            .getWebCameraList().get(0);
                                        Bundle tempBundle = new Bundle();
                                        tempBundle.putString("sn", dev.getSn());
                                        tempBundle.putString("name", dev.getName());
                                        tempBundle.putString("roomId", dev.getRoomId());
                                        tempBundle.putString("typeName", dev.getTypeName());
                                        tempBundle.putString("brand", dev.getBrandName());
                                        intent.putExtras(tempBundle);
                                        ifFinishOpenActivity = false;
                                        startActivityForResult(intent, 2);
                                    }
                                }
                                else
                                {
                                    return;
                                }
                                break;
                            }
                            case AppJSBridge.TARGET_PLUGIN:
                            {
                                if (ifFinishOpenActivity)
                                {
                                    Bundle bundlePlugin = msg.getData();
                                    String pluginHref = bundlePlugin.getString("pluginHref");
                                    Logger.error("pluginHref--", pluginHref);
                                    if (pluginHref != null)
                                    {
                                        if (tempPluginList != null)
                                        {
                                            pluginLoop: for (PluginItem pluginItem : tempPluginList)
                                            {
                                                if (pluginItem.getConfig() != null
                                                    && pluginItem.getConfig().getWidgets() != null)
                                                {
                                                    for (CardWidgest widgest : pluginItem.getConfig().getWidgets())
                                                    {
                                                        String widgestPath = "file://" + widgest.getWidgestPath();
                                                        Logger.error("widgestPath--", widgestPath);
                                                        if (pluginHref.startsWith(widgestPath))
                                                        {
                                                            Intent intentPlugin =
                                                                new Intent(getActivity(), WebViewActivity.class);
                                                            Bundle bundleTemp = new Bundle();
                                                            bundleTemp.putString("path", pluginItem.getPath());
                                                            bundleTemp.putParcelable("plugin", pluginItem.getConfig());
                                                            intentPlugin.putExtras(bundleTemp);
                                                            ifFinishOpenActivity = false;
                                                            startActivity(intentPlugin);
                                                            break pluginLoop;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    return;
                                }
                                break;
                            }
                            case 25:
                            {
                                // Starts the network page through the hosting activity rather than
                                // the fragment.
                                if (ifFinishOpenActivity)
                                {
                                    ifFinishOpenActivity = false;
                                    Intent myFamilyNetWork = new Intent(getActivity(), MyFamilyNetWorkActivity.class);
                                    getActivity().startActivity(myFamilyNetWork);
                                }
                                else
                                {
                                    return;
                                }
                                break;
                            }
                            case 54:
                            
                            {
                                // Acts only when "intoType" is empty, opening the storage page
                                // with "storage" set to "0"; a non-empty value opens nothing. The
                                // extra must be present, as isEmpty is called on it directly.
                                String intoType = bundleAct.getString("intoType");
                                if (intoType.isEmpty())
                                {
                                    if (ifFinishOpenActivity)
                                    {
                                        ifFinishOpenActivity = false;
                                        Intent myFamilyStorage =
                                            new Intent(getActivity(), FamilyStorageIndexActivity.class);
                                        Bundle myFamilyStorageBundle = new Bundle();
                                        myFamilyStorageBundle.putString("storage", "0");
                                        myFamilyStorage.putExtras(myFamilyStorageBundle);
                                        startActivity(myFamilyStorage);
                                        
                                    }
                                    else
                                    {
                                        return;
                                    }
                                }
                                break;
                            }
                            case AppJSBridge.TARGET_MY_HOME_DEVICE:
                            {
                                if (ifFinishOpenActivity)
                                {
                                    ifFinishOpenActivity = false;
                                    Intent intentTemp = new Intent(getActivity(), ConnectedDeviceActivity.class);
                                    Bundle bundleOnline = msg.getData();
                                    // Passes the page's "isOnline" string through unchanged.
                                    intentTemp.putExtra("isOnline", bundleOnline.getString("isOnline"));
                                    startActivity(intentTemp);
                                }
                                else
                                {
                                    return;
                                }
                                break;
                            }
                            // Not blocked by the open flag; it clicks MainActivity's market tab.
                            case AppJSBridge.TARGET_APPSTORE:
                            {
                                ((MainActivity)getActivity()).laytelecomMarket.performClick();
                                break;
                            }
                            case AppJSBridge.TARGET_SMART_DEVICE_LIST:
                            {
                                // In the Sichuan version the device list starts from the
                                // application context, which needs FLAG_ACTIVITY_NEW_TASK;
                                // otherwise MainActivity's tab is clicked. Neither path checks the
                                // open flag.
                                if (Util.isVersionRight(BaseApplication.getInstance(), R.string.sichuan_version))
                                {
                                    Intent intent = new Intent(BaseApplication.getInstance(), SmartDeviceIndexActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    BaseApplication.getInstance().startActivity(intent);
                                }
                                else
                                {
                                    ((MainActivity)getActivity()).layFamilysave.performClick();
                                }
                                break;
                            }
                            case AppJSBridge.TARGET_MY_HOME_NETWORK:
                            {
                                if (ifFinishOpenActivity)
                                {
                                    ifFinishOpenActivity = false;
                                    Intent networkIntent = new Intent(getActivity(), MyFamilyNetWorkActivity.class);
                                    startActivity(networkIntent);
                                }
                                else
                                {
                                    return;
                                }
                                break;
                            }
                            case AppJSBridge.TARGET_MY_HOME_STORAGE:
                            {
                                if (ifFinishOpenActivity)
                                {
                                    ifFinishOpenActivity = false;
                                    Intent storageIntent = new Intent(getActivity(), FamilyStorageIndexActivity.class);
                                    startActivity(storageIntent);
                                }
                                else
                                {
                                    return;
                                }
                                break;
                            }
                            case AppJSBridge.TARGET_SMART_DEVICE:
                            {
                                if (ifFinishOpenActivity)
                                {
                                    ifFinishOpenActivity = false;
                                    Intent deviceIntent = new Intent(getActivity(), SmartDeviceIndexActivity.class);
                                    startActivity(deviceIntent);
                                }
                                else
                                {
                                    return;
                                }
                                break;
                            }
                            case AppJSBridge.TARGET_SMART_SENCE:
                            {
                                if (ifFinishOpenActivity)
                                {
                                    ifFinishOpenActivity = false;
                                    Intent senceIntent = new Intent(getActivity(), SmartSceneIndexActivity.class);
                                    startActivity(senceIntent);
                                }
                                else
                                {
                                    return;
                                }
                                break;
                            }
                            case AppJSBridge.TARGET_DEVICE_SENCE:
                            {
                                if (ifFinishOpenActivity)
                                {
                                    ifFinishOpenActivity = false;
                                    Intent deviceSenceIntent = new Intent(getActivity(), SmartDeviceIndexActivity.class);
                                    // The same device list page as TARGET_SMART_DEVICE, with the
                                    // "hasSence" extra set to true.
                                    deviceSenceIntent.putExtra("hasSence", true);
                                    startActivity(deviceSenceIntent);
                                }
                                else
                                {
                                    return;
                                }
                                break;
                            }
                            case AppJSBridge.TARGET_MY_SMART_SCENE:
                            {
                                if (ifFinishOpenActivity)
                                {
                                    ifFinishOpenActivity = false;
                                    Intent smartSenceIntent = new Intent(getActivity(), SmartSceneIndexActivity.class);
                                    startActivity(smartSenceIntent);
                                }
                                else
                                {
                                    return;
                                }
                                break;
                            }
                            case AppJSBridge.TARGET_FIND_DEVICE:
                            {
                                if (ifFinishOpenActivity)
                                {
                                    ifFinishOpenActivity = false;
                                    Intent intent;
                                    
                                    // Opens the manufacturer list as the first step of adding a
                                    // device.
                                    intent = new Intent(getActivity(), AddDeviceManufacturerListActivity.class);
                                    startActivity(intent);
                                }
                                else
                                {
                                    return;
                                }
                                
                                break;
                            }
                            
                        }
                        
                    }
                    else
                    {
                        return;
                    }
                    break;
                }
                // Not blocked by the open flag. The device is looked up by serial number in the
                // cache: one with a type name opens the monitor page with its details, where the
                // room name goes under the "roomId" key; one without opens the control entry page
                // with an empty bundle. The page is then answered with empty data; an unknown
                // serial number opens nothing and gets no answer.
                case AppJSBridge.OPNE_CONTROL_ENTRY:
                {
                    Logger.info(TAG, " OPNE_CONTROL_ENTRY... ");
                    if (userLoginStateFlag())
                    {
                        Bundle bundleEntry = msg.getData();
                        String sn = bundleEntry.getString("sn");
                        String frameNameEntry = bundleEntry.getString("frameName");
                        String functionNameEntry = bundleEntry.getString("functionName");
                        FindDeviceInfo dev = SmartHomeCacheManager.getDeviceFromCatche(sn);
                        if (dev != null)
                        {
                            if (dev.getTypeName() != null)
                            {
                                Intent intent = new Intent(getActivity(), SecurityMonitorActivity.class);
                                Bundle extraBundle = new Bundle();
                                extraBundle.putString("name", dev.getName());
                                extraBundle.putString("sn", dev.getSn());
                                extraBundle.putString("typeName", dev.getTypeName());
                                extraBundle.putString("brand", dev.getBrand());
                                extraBundle.putString("roomId", dev.getRoomName());
                                intent.putExtras(extraBundle);
                                startActivity(intent);
                                
                            }
                            else
                            {
                                Intent intent = new Intent(getActivity(), SmartHomeDeviceControlEntry.class);
                                Bundle extraBundle = new Bundle();
                                intent.putExtras(extraBundle);
                                startActivity(intent);
                                
                            }
                            initWedgistData(frameNameEntry, functionNameEntry, "");
                        }
                        
                    }
                    else
                    {
                        return;
                    }
                    break;
                }
                case AppJSBridge.OPEN_CONFIRM:
                {
                    Logger.info(TAG, "OPEN_CONFIRM ... ");
                    // Joins the two security tips into one message with line breaks and tab
                    // indents, shows it, and answers the page with empty data right away instead
                    // of waiting for the dialog to close.
                    String msgStr = getActivity().getString(R.string.security_setting_tip_first) + "\n\t\t"
                        + getActivity().getString(R.string.security_setting_tip_first_more) + "\r\n"
                        + getActivity().getString(R.string.security_setting_tip_second) + "\n\t\t"
                        + getActivity().getString(R.string.security_setting_tip_second_more);
                    showConfirmDialog(msgStr, getActivity().getString(R.string.app_description));
                    Bundle bundleConf = msg.getData();
                    String frameNameConf = bundleConf.getString("frameName");
                    String functionNameConf = bundleConf.getString("functionName");
                    initWedgistData(frameNameConf, functionNameConf, "");
                    break;
                }
                // remember the callback for the current security mode query
                case AppJSBridge.GET_CURRENT_SECURITY_MODE:
                {
                    // Stores the frame and callback so updateView can answer when the security
                    // mode result arrives; the message itself starts no query.
                    Bundle bundleSecu = msg.getData();
                    String frameNameSecu = bundleSecu.getString("frameName");
                    String functionNameSecu = bundleSecu.getString("functionName");
                    WebviewReqObj temp = new WebviewReqObj();
                    temp.setSuccessCallBack(functionNameSecu);
                    temp.setFrameName(frameNameSecu);
                    webviewReqObjArray.put(AppJSBridge.GET_CURRENT_SECURITY_MODE, temp);
                    break;
                }
                // remember the callback for setting the security mode
                case AppJSBridge.SET_CURRENT_SECURITY_MODE:
                {
                    // Stores the frame and callback under the set type so updateView can answer
                    // once the set result arrives.
                    Bundle bundleSetSecu = msg.getData();
                    String frameNameSetSecu = bundleSetSecu.getString("frameName");
                    String functionNameSetSecu = bundleSetSecu.getString("functionName");
                    bundleSetSecu.getString("mode");
                    Logger.error("SET_CURRENT_SECURITY_MODE", "" + frameNameSetSecu);
                    WebviewReqObj tempObj = new WebviewReqObj();
                    tempObj.setSuccessCallBack(functionNameSetSecu);
                    tempObj.setFrameName(frameNameSetSecu);
                    webviewReqObjArray.put(AppJSBridge.SET_CURRENT_SECURITY_MODE, tempObj);
                    break;
                }
                
                case AppJSBridge.ACTION_INITWEDGIST:
                {
                    // The message object is the page's callback function name, checked later
                    // against CALLBACK_NAME_PATTERN in initWedgist.
                    String functionName = (String)msg.obj;
                    initWedgist(functionName);
                    break;
                }
                // query cloud storage space
                case AppJSBridge.GET_CLOUD_STORAGE:
                {
                    // Records where the cloud reply goes before starting the request, since every
                    // cloud outcome below is sent to tempMyHomeStore.
                    Bundle bundleCloud = msg.getData();
                    String frameNameCloud = bundleCloud.getString("frameName");
                    String functionNameCloud = bundleCloud.getString("functionName");
                    tempMyHomeStore = new WebviewReqObj();
                    tempMyHomeStore.setFrameName(frameNameCloud);
                    tempMyHomeStore.setSuccessCallBack(functionNameCloud);
                    sendRequestToCloud();
                    break;
                }
                // query external (USB) storage
                case AppJSBridge.GET_EXTERNAL_STORAGE:
                {
                    Bundle bundleExternal = msg.getData();
                    String frameNameExternal = bundleExternal.getString("frameName");
                    String functionNameExternal = bundleExternal.getString("functionName");
                    tempMyHomeStore = new WebviewReqObj();
                    tempMyHomeStore.setFrameName(frameNameExternal);
                    tempMyHomeStore.setSuccessCallBack(functionNameExternal);
                    // Without a stored local token the failure reply goes out at once; with one,
                    // the disc list is requested and the answer comes later through getDiscInfo.
                    if (Util.isEmpty(BaseSharedPreferences.getString("local_token")))
                    {
                        uDiskAccessFailure();
                    }
                    else
                    {
                        getDiscList();
                    }
                    
                    break;
                }
                
                case StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_FAILED:
                {
                    // Setting an error code makes jsonObject non-empty, so the shared send after
                    // the switch reports it together with the last known capacity values.
                    jsonObject.put("cloudErrorCode", "1004");
                    break;
                }
                // Logs and sends the fixed external storage failure reply.
                case 1551:
                {
                    Logger.info(TAG, "NO ChallengeCode");
                    uDiskAccessFailure();
                    break;
                }
                case StorageConstants.WO_CLOUD.GET_TOKEN_FAILED:
                {
                    // Same shared send as the other cloud outcomes, with its own error code.
                    jsonObject.put("cloudErrorCode", "1002");
                    break;
                }
                case StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_SUCESS:
                {
                    // Percentage is the free share: used 25 of total 100 gives proportion 0.25 and
                    // percentage 0.75; a total of 0 gives proportion 0 and percentage 1. A null
                    // message object keeps the previous values, which are still sent with this
                    // code.
                    jsonObject.put("cloudErrorCode", "1003");
                    FamilyStorageBean warStoragebean2 = (FamilyStorageBean)msg.obj;
                    if (warStoragebean2 != null)
                    {
                        warStoragebean2.connectState = Constants.STORAGE_CONNECT_STATE.CONNECTED;
                        warStoragebean2.setStorageFlag(1);
                        long totalSize = warStoragebean2.getTotalSize();
                        long usedSize = warStoragebean2.getUsedSize();
                        totalCapacity = FormatSize.formatToG(totalSize);
                        
                        float proportion = totalSize == 0 ? 0 : (float)usedSize / totalSize;
                        percentage = 1 - proportion;
                        
                        availableCapacity = FormatSize.formatToG(warStoragebean2.getFreeSize());
                    }
                    break;
                }
                
                case 1550:
                {
                    // Logs and sends the fixed external storage failure reply.
                    Logger.info(TAG, "cash ont pwd is error");
                    uDiskAccessFailure();
                    break;
                }
                case 101:
                {
                    // Shows the network error text as an application toast; no reply is sent to
                    // the page.
                    ToastUtil.showToastByApplication(getResources().getString(R.string.error_network_err));
                    break;
                }
                // result of renaming a disc
                case Constants.ONT_COMMAND.RENAME_DISC:
                
                {
                    // Status "0" is only logged; any other status shows the rename failure toast,
                    // a reply without "Status" does nothing, and unparsable JSON is logged with
                    // the raw response.
                    String response = (String)msg.obj;
                    try
                    {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.has("Status"))
                        {
                            String status = jsonObj.getString("Status");
                            if ("0".equals(status))
                            {
                                Logger.info(TAG + "--617", "The success of ONT modified partition name");
                            }
                            else
                            {
                                ToastUtil.show(getActivity(), R.string.ChangeNameFailedly);
                            }
                            
                        }
                    }
                    catch (JSONException ex)
                    {
                        Logger.error(TAG + "--641", "handle the returned message of RENAME_DISC has exception"
                            + response, ex);
                    }
                    break;
                }
                
                default:
                    break;
            }
            // GET_TOKEN_SUCCESS also sends, even with an empty jsonObject, so that reply carries
            // the capacity fields without any cloudErrorCode.
            if ((jsonObject.length() > 0) || (msg.what == StorageConstants.WO_CLOUD.GET_TOKEN_SUCCESS))
            {
                jsonObject.put("percentage", percentage);
                jsonObject.put("available_capacity", availableCapacity);
                jsonObject.put("total_capacity", totalCapacity);
                initWedgistData(tempMyHomeStore.getFrameName(), tempMyHomeStore.getSuccessCallBack(),
                    jsonObject.toString());
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException", e);
        }
        
    }
    
    /**
     * Detaches the retained root view from its parent so the next onCreateView can hand it to a
     * new container; a parent that is not a ViewGroup is logged and the view stays attached.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Logger.info(TAG, "onDestroyView");
        if (rootView != null)
        {
            try
            {
                ViewGroup parent = (ViewGroup)rootView.getParent();
                if (parent != null)
                {
                    parent.removeView(rootView);
                }
            }
            catch (ClassCastException e)
            {
                Logger.error(TAG, "ClassCastException--rootView", e);
            }
        }
    }
    
    private static class ProtectIconOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(final View v)
        {
            
        }
        
    }
    
}
