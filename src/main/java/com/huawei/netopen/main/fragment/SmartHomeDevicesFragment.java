/*
 * Shows the family's smart-home devices in two WebViews, one grouped by type and one by room,
 * beside a list of scenes, and sends device-management actions to REST endpoints through the
 * shared Volley queue. Each onResume reloads both asset pages, queries scenes, shows the cached
 * family device list and then queries the live one. Parsing that list rebuilds roomList and
 * deviceSnSet, then initData arms reqAgainFlag and hands the rooms to both DeviceListPageService
 * instances. Status lookups reach findDevices through callBack; the first lookup after a parse
 * sends one device-channel request, and its result is shared with every queued caller through
 * webviewCallback. Rename, remove and move each query the family devices again once answered.
 */
package com.huawei.netopen.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.adapter.SmartSceneAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.entity.PluginItem;
import com.huawei.netopen.common.entity.PluginSingleManagement;
import com.huawei.netopen.common.entity.parameter.OpenControlEntryParameter;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.securitymonitoring.CameraDetailActivity;
import com.huawei.netopen.smarthome.smartdevice.AddDeviceManufacturerListActivity;
import com.huawei.netopen.smarthome.smartdevice.DeviceListPageService;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.MyWebViewClient;
import com.huawei.netopen.smarthome.smartdevice.RoomInfo;
import com.huawei.netopen.smarthome.smartdevice.ShoppingCartActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeDeviceControlEntry;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeRoomManageActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeRoomSelectActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneActivity;
import com.huawei.netopen.smarthome.smartdevice.WebviewReqObj;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseHandler's callback and passes itself to myHandler, which is also handed to both
 * page services; callBack dispatches the messages by their what value.
 */
public class SmartHomeDevicesFragment extends Fragment implements BaseHandler.BaseHandlerCallBack
{
    /**
     * Also used as the tag on every Volley request sent here, so onDestroy can cancel all of them
     * with one cancelAll call.
     */
    private static final String TAG = SmartHomeDevicesFragment.class.getName();
   
    /**
     * 将设备分配到房间
     */
    private static final int ASSIGN_ROOM = 1;
   
    /**
     * 编辑房间请求码。
     */
    private static final int ROOM_EDIT = 999;
    
    /**
     * Index of the device-type tab, passed to setWVSelected and to the type page service; callBack
     * also treats a message with this what as a status lookup for typeWV.
     */
    private static final int MENU_TYPE = 0;
    
    /**
     * Index of the room tab and of the room page service; as a message what it routes a status
     * lookup to roomWV.
     */
    private static final int MENU_ROOM = 1;
    

    /**
     * Index of the scene tab; as a message what it makes callBack open a device control entry from
     * the Bundle in msg.obj.
     */
    private static final int MENU_SCENE = 2;
    
    protected static final String DEVICE_INFO = "DeviceInfo";
    
    /**
     * Shared by both DeviceListPageService instances and by webviewCallback, which sends message
     * 300 through it once for each answered request.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler;
    
    /**
     * Container of the top bar; the title, progress bar and both top buttons are looked up inside
     * it.
     */
    private View topDefault;
    
    /**
     * 菜单弹出框
     */
    private PopupWindow menuPopWindow;
    
    /**
     * 菜单按钮
     */
    private ImageView topRightBtn;
    
    /**
     * Back button whose visibility and click handler follow showGoBackImgFlag; see
     * showGoBackImgWithFlag.
     */
    private ImageView topLeftImage;
    
    /**
     * Passed with proBar to RestUtil.dataLoading before and after the family-device requests.
     */
    private TextView topCenterTitle;
    
    /**
     * View, 设备、房间、情景三个选择框的View
     */
    private RadioButton typeTab;
    private RadioButton roomTab;
    private RadioButton sceneTab;
    private ImageView typeArrow;
    private ImageView roomArrow;
    private ImageView sceneArrow;
    private RadioGroup typeContainer;
    /**
     * Content of menuPopWindow, also used as the anchor view for showAtLocation.
     */
    private View menuView;
    private ProgressBar proBar;
    /**
     * Scrolled back to the top at the end of initView.
     */
    private ScrollView scrollView;

    /**
     * Web, 展示设备列表的WebView
     */
    private WebView typeWV;
    /**
     * Page grouped by room; it is paired with deviceService and filled from main.html.
     */
    private WebView roomWV;
    
    /**
     * ListView
     */
    private ListView scenesLv;
    
    /**
     * Array, 设备列表
     */
    private JSONArray deviceArray = null;
    
    /**
     * Rebuilt by parseFamilyDeviceData on every parse; getRoomId, getFindDeviceInfo and
     * getDeviceSN search it by device name, and initData hands it to both page services.
     */
    private List<RoomInfo> roomList;
    
    /** 存放设备类型页面 webview 的设备查询请求 */
    private List<WebviewReqObj> webviewReqListFir = null;

    /** 存放房间页面 webview 的设备查询请求 */
    private List<WebviewReqObj> webviewReqListSec = null;
    
    /**request查询所有设备的时候只允许发一次请求*/
    private boolean reqAgainFlag = false;
    
    /**
     * Bridge object exposed to roomWV as "deviceService"; it receives the room list in initData.
     */
    private DeviceListPageService deviceService;
    /**
     * Bridge object exposed to typeWV as "deviceService"; it receives the same room list as
     * deviceService.
     */
    private DeviceListPageService deviceSimpleService;
    
    /**
     * Consulted by parseDevice to copy a device's status by matching SN; a device not found here
     * keeps the "offLine" status set before the lookup.
     */
    private List<FindDeviceInfo> findList;
    
    /**智能家居插件信息list集合*/
    private List<PluginItem> pluginList;
    
    /**
     * 家庭下已有设备的SN集合，查询设备列表时用作过滤条件
     */
    private Set<String> deviceSnSet = new HashSet<String>();
    
    /**
     * 左顶部返回按钮显示、隐藏标志量，默认不可见
     */
    private boolean showGoBackImgFlag = false;
    
    /**
     * 设备列表中出现过的MAC集合（去重）
     */
    private List<String> macList = new ArrayList<String>();
    /**
     * 已展示缓存数据时，不再解析家庭设备接口的返回数据
     */
    private boolean isLoadFlag = false;
    
    /**
     * 菜单按钮监听器。
     */
    private View.OnClickListener menuOnclickListener = new View.OnClickListener()
    {
        // Handles all five popup buttons; only three of the ids have a case here.
        @Override
        public void onClick(View v)
        {
            // The popup is closed before any activity starts, so it is not left on screen when the
            // user comes back.
            dismissMenuPop();
            Intent intentMangerRoom;
            switch (v.getId())
            {
                case R.id.btn_add_device:
                    startActivity(new Intent(getActivity(),
                            AddDeviceManufacturerListActivity.class));
                    break;
                case R.id.btn_room_manage:

                    intentMangerRoom = new Intent(getActivity(),
                            SmartHomeRoomManageActivity.class);
                    startActivity(intentMangerRoom);
                    break;
                // Started for a result with SMARTSCENCEFLAG so the created scene is merged into
                // scencelist in onActivityResult.
                case R.id.btn_add_new_scene:
                    Intent intent = new Intent(getActivity(),
                            SmartSceneActivity.class);
                    startActivityForResult(intent, SMARTSCENCEFLAG);
                    break;
                // The btn_blackmenu and btn_declear buttons share this listener and reach this
                // branch, so for them the only effect is the popup dismissal above.
                default:
                    break;
            }

        }
    };

    /**
     * Application-wide queue obtained from HttpClient; every request built here is added to it
     * with the TAG tag.
     */
    private RequestQueue requestQueue;
    
    /**
     * 15000 ms timeout, no retries, backoff multiplier 1.0; applied to the family-device, rename,
     * remove, move and device-list requests, but not to the scene query.
     */
    private RetryPolicy retryPolicy;
    
    /**
     * Adapter over scencelist; every change to that list here is followed by notifyDataSetChanged
     * so the ListView redraws.
     */
    private SmartSceneAdapter sceneAdapter;
    
    /**
     * Backing list of sceneAdapter, rebuilt by querySmartScence and patched in place by
     * onActivityResult.
     */
    private List<NewScenceList> scencelist;
    
    /**
     * Request code for SmartSceneActivity, used both for adding and for editing a scene; it is
     * separate from the message what 3 handled in callBack.
     */
    private static final int SMARTSCENCEFLAG = 3;

    /**
     * Builds the handler and request settings first, because the page services take myHandler and
     * the WebViews found by initView; no data is loaded here, that happens in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        myHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
         requestQueue = HttpClient.getInstance().getRequestQueue();
         // Timeout of 15000 ms with a retry count of 0, so a slow request fails after one attempt
         // instead of being resent.
         retryPolicy = new DefaultRetryPolicy(15000, 0, 1.0f);
        View rootView = inflater.inflate(R.layout.fragment_smart_home_devices,
                container, false);
        initView(rootView);
        initMenu();
        // Created before onResume runs, since parseFamilyDeviceData clears and refills it and
        // initData checks it for null.
        roomList = new ArrayList<RoomInfo>();
        
        // One service per page: the second constructor argument pair ties each service to its
        // WebView and its page index.
        deviceSimpleService = new DeviceListPageService(this.getActivity(),
                myHandler, typeWV,MENU_TYPE);
        deviceService = new DeviceListPageService(this.getActivity(),
                myHandler, roomWV,MENU_ROOM);
        // Settings are applied to each WebView before its bridge object is registered under the
        // name "deviceService", the name the pages' scripts use.
        setWebView(typeWV);
        typeWV.addJavascriptInterface(deviceSimpleService, "deviceService");
        setWebView(roomWV);
        roomWV.addJavascriptInterface(deviceService, "deviceService");
        // Starts on the device-type page; the radio button was already checked in initView.
        setWVSelected(MENU_TYPE);
        
        // Plugins registered for "smarthome"; parseDevice matches devices against them by type and
        // brand, and downloadApp uses them to find a download URL.
        pluginList = PluginSingleManagement.getInstance().findPluginsInSingleMode(
                "smarthome");
        Logger.debug(TAG, "pluginList=" + pluginList.size());
        findList = new ArrayList<FindDeviceInfo>();
        return rootView;
    }
    
    

    /**
     * 重新加载设备列表页面并刷新情景与设备数据。
     */
    private void refreshWebView()
    {
        // Both pages are reloaded from the app assets on every resume, which resets any state
        // their scripts held.
        typeWV.loadUrl("file:///android_asset/www/smart_home/device_list/main_type.html");
        roomWV.loadUrl("file:///android_asset/www/smart_home/device_list/main.html");

        // Scenes, cached devices and then live devices are requested in this order; showing the
        // cache first gives an immediate list and sets isLoadFlag before queryFamilyDevices is
        // answered.
        querySmartScence();
        showCatcheData();
        queryFamilyDevices();
    }

    /**
     * 主页展示本地缓存设备.
     */
    public void showCatcheData()
    {
        // An empty cache string means nothing has been stored yet, and then this method does
        // nothing.
        String cache = SmartHomeCacheUtil.getSmartDeviceCatche();
        if(!cache.isEmpty())
        {
            // The SN set is reset so it holds only the devices of the list about to be parsed;
            // parseDevice adds them back.
            if(deviceSnSet == null)
            {
                deviceSnSet = new HashSet<String>();
            }else
            {
                deviceSnSet.clear();
            }
            // Reads the same cache entry again before parsing.
            cache = SmartHomeCacheUtil.getSmartDeviceCatche();
            // Tells the pending queryFamilyDevices response that the cache is already on screen,
            // so that response only refreshes the cache instead of parsing again.
            isLoadFlag=true;
            parseFamilyDeviceData(cache);
        }
    }

    /**
     * 显示被选择的页面。
     * 
     * @param position 页面位置
     */
    public void setWVSelected(int position)
    {
        // Each known position selects exactly one tab, shows only that tab's arrow and shows only
        // the matching content view.
        switch (position)
        {
            case MENU_TYPE:
                //设置设备选中
                typeTab.setSelected(true);
                roomTab.setSelected(false);
                sceneTab.setSelected(false);
                //仅显示设备下的三角形
                typeArrow.setVisibility(View.VISIBLE);
                roomArrow.setVisibility(View.GONE);
                sceneArrow.setVisibility(View.GONE);
                
                typeWV.setVisibility(View.VISIBLE);
                roomWV.setVisibility(View.GONE);
                scenesLv.setVisibility(View.GONE);
                
                break;
            case MENU_ROOM:
                //设置房间选中
                typeTab.setSelected(false);
                roomTab.setSelected(true);
                sceneTab.setSelected(false);
                //仅显示房间下的三角形
                typeArrow.setVisibility(View.GONE);
                roomArrow.setVisibility(View.VISIBLE);
                sceneArrow.setVisibility(View.GONE);
                
                typeWV.setVisibility(View.GONE);
                roomWV.setVisibility(View.VISIBLE);
                scenesLv.setVisibility(View.GONE);
                
                break;
            case MENU_SCENE:
                // The scene list is queried again each time the scene tab is chosen, before the
                // tab switches.
                querySmartScence();
 
                //设置情景选中
                typeTab.setSelected(false);
                roomTab.setSelected(false);
                sceneTab.setSelected(true);
                //仅显示情景下的三角形
                typeArrow.setVisibility(View.GONE);
                roomArrow.setVisibility(View.GONE);
                sceneArrow.setVisibility(View.VISIBLE);
                
                typeWV.setVisibility(View.GONE);
                roomWV.setVisibility(View.GONE);
                scenesLv.setVisibility(View.VISIBLE);
                
                break;
            // An unknown position hides both WebViews and clears the room and scene selection, but
            // leaves the type tab's selection, its arrow and the scene list as they were.
            default:
                Logger.error(TAG, "ERROR position = " + position);
                sceneTab.setSelected(false);
                roomTab.setSelected(false);
                sceneArrow.setVisibility(View.GONE);
                roomArrow.setVisibility(View.GONE);
                typeWV.setVisibility(View.GONE);
                roomWV.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
    * 初始化本页面控件
    * @param rootView
    *            View
    */
    @SuppressLint({ "ResourceAsColor" })
    private void initView(View rootView)
    {
        // The top bar is located first because the title, progress bar and buttons are children of
        // it.
        topDefault = rootView.findViewById(R.id.top_smart_home);
        topLeftImage = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        // Applies the current back-button flag as soon as the view exists; a setGoBack call made
        // earlier only stored the flag.
        showGoBackImgWithFlag();
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.my_scence_smart_advice);
        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
        topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setImageResource(R.drawable.more);
        // Only the right button gets this listener here; it toggles the menu popup.
        topRightBtn.setOnClickListener(new ViewOnClickFun());

        typeTab = (RadioButton) rootView.findViewById(R.id.smart_home_type);
        // Checked before the change listener is attached below, so this does not trigger
        // onCheckedChanged; the visible page is set later by setWVSelected in onCreateView.
        typeTab.setChecked(true);
        roomTab = (RadioButton) rootView.findViewById(R.id.smart_home_room);
        sceneTab = (RadioButton) rootView.findViewById(R.id.smart_home_scene);
        sceneArrow = (ImageView) rootView.findViewById(R.id.scene_arrow);
        roomArrow = (ImageView) rootView.findViewById(R.id.room_arrow);
        typeArrow = (ImageView) rootView.findViewById(R.id.type_arrow);

        typeWV = (WebView) rootView.findViewById(R.id.smart_home_device_list_type_view);
        roomWV = (WebView) rootView.findViewById(R.id.smart_home_device_list_room_view);
        typeContainer = (RadioGroup) rootView.findViewById(R.id.smart_home_type_container);
        scenesLv = (ListView) rootView.findViewById(R.id.myscene);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);  
 
        // The same list instance is given to the adapter, so later clear and add calls on
        // scencelist show up after notifyDataSetChanged.
        scencelist = new ArrayList<NewScenceList>();
        sceneAdapter = new SmartSceneAdapter(getActivity(), scencelist);
        scenesLv.setAdapter(sceneAdapter);
        
        
        // Tapping a default scene does nothing; any other scene opens the editor with the scene
        // parcel under "newScenceInfo" inside a Bundle stored as "param".
        scenesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!scencelist.get(position).isDefault())
				{
					Intent intent=new Intent();
					intent.setClass(getActivity(), SmartSceneActivity.class);
					Bundle bundle=new Bundle();
					bundle.putParcelable("newScenceInfo", scencelist.get(position));
					intent.putExtra("param", bundle);
					Logger.debug("newScenceInfo", "position="+position);
					startActivityForResult(intent, SMARTSCENCEFLAG);
				}
			}
        	
        });
        
        // A tap on the tab container itself only closes the popup menu.
        typeContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissMenuPop();
            }
        });
        
        // Maps the checked radio id to a page index; the popup is closed first so it does not stay
        // over the new page.
        typeContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dismissMenuPop();
                if (R.id.smart_home_type == checkedId)
                {
                    //设备  
                   setWVSelected(MENU_TYPE);
                }
                else if (R.id.smart_home_room == checkedId)
                {
                    //房间
                   setWVSelected(MENU_ROOM);
                }
                else if(R.id.smart_home_scene == checkedId)
                {
                    //情景
                   setWVSelected(MENU_SCENE);
                }else
                {
                   // -1 matches no case in setWVSelected, so it takes that method's default
                   // branch.
                   setWVSelected(-1);
                }
            }
        });
        
        // Resets the scroll position after the views are wired.
        scrollView.smoothScrollTo(0, 0);
    }
    
    /**
     * 初始化菜单对话框
     */
    @SuppressLint("InflateParams")
    private void initMenu()
    {
        // Inflated with a null parent because the view becomes the content of a PopupWindow rather
        // than part of this layout.
        menuView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popupwindow_smarthome, null);
        Button btnAddDevice = (Button) menuView.findViewById(R.id.btn_add_device);
        btnAddDevice.setOnClickListener(menuOnclickListener);
        Button btnAddNewScene = (Button) menuView.findViewById(R.id.btn_add_new_scene);
        btnAddNewScene.setOnClickListener(menuOnclickListener);
        Button btnRoomManege = (Button) menuView.findViewById(R.id.btn_room_manage);
        btnRoomManege.setOnClickListener(menuOnclickListener);
        Button btnBlackmenu = (Button) menuView.findViewById(R.id.btn_blackmenu);
        btnBlackmenu.setOnClickListener(menuOnclickListener);
        Button btnClear = (Button) menuView.findViewById(R.id.btn_declear);
        btnClear.setOnClickListener(menuOnclickListener);
        // A tap on the top area of the popup goes through popMenu, which dismisses the popup
        // because it is showing.
        menuView.findViewById(R.id.view_top).setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(final View v)
                    {
                        popMenu();
                    }
                });
        //设置对话框窗口
        menuPopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable with a background drawable set lets the popup be
        // dismissed by a touch outside it or the back key.
        menuPopWindow.setFocusable(true);// 获取焦点
        menuPopWindow.setOutsideTouchable(true);// 允许外部可触
        menuPopWindow.update();
        menuPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置弹出窗体的背景

    }

    /**
     * 设定WebView
     * @param wv
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void setWebView(WebView wv)
    {
        // Colour value 0 is fully transparent, so the fragment background shows through the page.
        wv.setBackgroundColor(0);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowFileAccessFromFileURLs(true);
        wv.getSettings().setAllowUniversalAccessFromFileURLs(true);
        wv.setWebViewClient(new MyWebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
    }
    
    /**
     * 初始化webview
     */
    private void initData()
    {
        // Arming the flag makes the next findDevices call send a new device-list request instead
        // of answering from the previous deviceArray.
        reqAgainFlag = true;
        // Both services receive the same room list with an empty first argument.
        if (roomList != null)
        {
            deviceService.initPageData("", roomList);
            deviceSimpleService.initPageData("", roomList);
        }
    }

    // 创建popwindow弹出框
    public void popMenu()
    {
        // Toggles the popup: opens it at the bottom of the window when hidden, closes it when
        // showing.
        if (!menuPopWindow.isShowing())
        {
            menuPopWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
        }
        else
        {
            menuPopWindow.dismiss();
        }
    }
    
    /**
     * 打开控制入口。
     * 
     * @param opt 控制入口参数
     */
    public void openControlEntry(OpenControlEntryParameter opt)
    {
        // The extra keys match the Bundle keys callBack reads for a MENU_SCENE message, so both
        // paths give the control entry the same data.
        Intent intent = new Intent(getActivity(),
                SmartHomeDeviceControlEntry.class);
        intent.putExtra("deviceControlEntry", opt.getControlEntry());
        intent.putExtra("status", opt.getStatus());
        intent.putExtra("name", opt.getName());
        intent.putExtra("roomId", opt.getRoomId());
        intent.putExtra("typeName", opt.getDeviceType());
        intent.putExtra("brand", opt.getBrandName());
        intent.putExtra("sn", opt.getSn());
        startActivity(intent);
    }

    /**
     * 进入分配房间界面。
     * 
     * @param deviceName 设备名字
     */
    public void assignRoomButton(String deviceName)
    {
        // The picked room comes back in onActivityResult under ASSIGN_ROOM, which reads
        // "familyRoomName" and "deviceName" from the returned intent.
        Intent intent = new Intent(getActivity(),
                SmartHomeRoomSelectActivity.class);
        intent.putExtra("deviceName", deviceName);
        startActivityForResult(intent, ASSIGN_ROOM);
    }

    /**
     * 设备状态。
     * 
     * @param deviceName 设备名字
     */
    public void queryState(String deviceName)
    {
        // Opens the room picker with no extras and not for a result; the device name is not passed
        // on.
        Intent intent = new Intent(getActivity(),
                SmartHomeRoomSelectActivity.class);
        startActivity(intent);
    }

    /**
     * 重命名。
     * 
     * @param roomId 房间ID，为空时按设备名查找
     * @param originalDeviceName 原设备名
     * @param deviceName 更名设备名
     */
    public void renameDeviceName(String roomId, String originalDeviceName, String deviceName)
    {
        // When no room id is given it is looked up by the original name; if no room holds that
        // name getRoomId returns "", and getDeviceSN then searches every room.
        if(roomId == null || "".equals(roomId))
        {
            roomId = getRoomId(originalDeviceName);
        }
        renameFamilyDevices(roomId, originalDeviceName, deviceName);
    }
    
    /**
     * 删除设备。
     * 
     * @param roomId 房间ID，为空时按设备名查找
     * @param deviceName 设备名
     */
    public void removeDeviceButton(String roomId, String deviceName)
    {
        // Wraps the one name in a list because removeFamilyDevices builds a request entry per list
        // element.
        List<String> deviceList = new ArrayList<String>();
        deviceList.add(deviceName);
        if(roomId == null || "".equals(roomId) )
        {
            roomId = getRoomId(deviceName);
        }
        removeFamilyDevices(roomId, deviceList);
    }
    
    /**
     * Returns the id of the first room, in roomList order, that has a device with this exact name,
     * or "" if none does; the labelled break leaves both loops at the first match.
     */
    private String getRoomId(String deviceName)
    {
        String roomName="";
        roomLoop:
        for(RoomInfo room:roomList)
        {
            for(FindDeviceInfo device: room.getDevices())
            {
                if(deviceName.equals(device.getName()))
                {
                    roomName = room.getRoomId();
                    break roomLoop;
                }
            }
        }
        return roomName;
    }
    
    /**
     * Same search as getRoomId but returns the device itself, or null when no room has a device
     * with that name.
     */
    private FindDeviceInfo getFindDeviceInfo(String deviceName)
    {
        for(RoomInfo room:roomList)
        {
            for(FindDeviceInfo device: room.getDevices())
            {
                if(deviceName.equals(device.getName()))
                {
                    return device;
                }
            }
        }
        return null;
    }
    
    /**
     * Only RESULT_OK results are handled; cancelled results fall through untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error("onActivity", "onActivity");
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // The returned room name is the destination; the source room id comes from
                // getRoomId by device name. With a null intent both names stay "" and a one-entry
                // move with an empty name is still sent.
                case ASSIGN_ROOM:
                    String roomName = "";
                    String srcDeviceName = "";
                    if (data != null) {
                        roomName = data.getExtras().getString("familyRoomName");
                        srcDeviceName = data.getStringExtra("deviceName");
                    }
                    String srcRoomName = getRoomId(srcDeviceName);
                    List<String> deviceList = new ArrayList<String>();
                    deviceList.add(srcDeviceName);
                    moveFamilyDevices(srcRoomName, roomName, deviceList);
                    break;
                // ROOM_EDIT and request code 2 share this path: the cache is shown again, then the
                // live list is queried.
                case ROOM_EDIT:
                case 2:
                    showCatcheData();
                    queryFamilyDevices();
                    break;
                // The returned intent carries at most one of "result", "deleteResult" or
                // "editResult", checked in that order; each holds a Bundle with the scene under
                // "scenceList".
                case SMARTSCENCEFLAG:
                    if (data != null) {
                        if (data.hasExtra("result")) //添加情景返回结果
                        {
                            Bundle bundleAdd = data.getBundleExtra("result");
                            if(bundleAdd!=null)
                            {
                                NewScenceList newScenceList = bundleAdd.getParcelable("scenceList");
                                // An add is skipped when the list already contains an equal entry,
                                // so returning twice from the same scene does not duplicate it.
                                if(!scencelist.contains(newScenceList))
                                {
                                    scencelist.add(newScenceList);
                                    sceneAdapter.notifyDataSetChanged();
                                }
                              }
                            }else if(data.hasExtra("deleteResult")) // 删除情景返回结果
                            {
                                Bundle bundleDel = data.getBundleExtra("deleteResult");
                                if(bundleDel!=null)
                                {
                                    NewScenceList newScenceList = bundleDel.getParcelable("scenceList");
                                    if(newScenceList!=null)
                                    {
                                       String scenceName = newScenceList.getScenceName();
                                       // Matches by scene name; the break right after the remove
                                       // ends the for-each at once, since continuing over a list
                                       // changed during iteration would throw.
                                       for(NewScenceList temp:scencelist)
                                       {
                                        if(temp.getScenceName().equals(scenceName))
                                        {
                                            scencelist.remove(temp);
                                            sceneAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                       }
                                    }
                                }
                            }else if(data.hasExtra("editResult")) //编辑情景返回结果
                            {
                                Bundle bundleEdit = data.getBundleExtra("editResult");
                                if(bundleEdit!=null)
                                {
                                    NewScenceList newScenceList = bundleEdit.getParcelable("scenceList");
                                    String newName = bundleEdit.getString("newName");
                                    if(newScenceList!=null)
                                    {
                                       String scenceName = newScenceList.getScenceName();
                                       // An index loop is used so the edited scene can be put back
                                       // at index i; for example, editing the second of three
                                       // scenes removes it and inserts the returned copy at index
                                       // 1.
                                       for(int i=0;i<scencelist.size();i++)
                                       {
                                        NewScenceList temp = scencelist.get(i);
                                        if(temp.getScenceName().equals(scenceName))
                                        {
                                            scencelist.remove(temp);
                                            scencelist.add(i,newScenceList);//保证编辑后的情景一直在它原来的位置上
                                            // The new name is set on the returned object after it
                                            // is inserted, so the list shows the name from
                                            // "newName".
                                            newScenceList.setScenceName(newName);
                                            sceneAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                       }
                                    }
                                }
                            }
                        }else{
                        	// Reached when the scene activity returned RESULT_OK with no intent.
                        	Logger.debug(TAG, "SMARTSCENCEFLAG else");
                        }
                    
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 查询所有设备。
     */
    private void queryFamilyDevices()
    {
        // Session values come from BaseSharedPreferences; familyRoomID is sent empty.
        Logger.debug(TAG, "current:" + SystemClock.elapsedRealtime());
        JSONObject js = new JSONObject();
        try
        {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("familyRoomID", "");
        }catch(JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        // The loading indicator is called with 2 before sending and with 3 in both the success and
        // error callbacks.
        RestUtil.dataLoading(topCenterTitle,R.string.my_scence_smart_advice,proBar,2);
        JsonObjectRequest jsonReq = new JsonObjectRequest(
                Request.Method.GET,
                RestUtil.getUrl("rest/queryFamilyDevice?",js), null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        RestUtil.dataLoading(topCenterTitle,R.string.my_scence_smart_advice,proBar,3);
                        String errorCode = RestUtil.getErrorCode(response);
                        // Only error code "0" is treated as success; any other code shows the
                        // failure toast and leaves roomList as it is.
                        if ("0".equals(errorCode))
                        {
                            String strResponse = JsonUtil.getParameter(response, "familyDeviceInfoList");
                            Logger.debug(TAG, "queryFamilyDevices has a normal resp.");
                            try
                            {
                                // An empty device list string leaves both the displayed rooms and
                                // the cache unchanged.
                                if(!strResponse.isEmpty())
                                {
                                    // Parsing first means a malformed string throws here and
                                    // neither replaces the display nor the cache.
                                    JSONArray oResponse = new JSONArray(strResponse);
                                    //control request count by cache    
                                    if(SmartHomeCacheUtil.getSmartDeviceCatche().isEmpty()||!isLoadFlag){
                                        parseFamilyDeviceData(strResponse);
                                    }
                                    isLoadFlag = false;
                                    SmartHomeCacheUtil.setSmartDeviceCatche(oResponse.toString());
                                }
                            }catch(JSONException e)
                            {
                                Logger.error(TAG, "", e);
                            }
                        } else
                        {
                                ToastUtil.show(getActivity(),
                                        R.string.getdatafailed);
                        }
                    }

                } , new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        RestUtil.dataLoading(topCenterTitle,R.string.my_scence_smart_advice,proBar,3);
                        // Network failure is only logged; the cached or previous list stays on
                        // screen.
                        Logger.error(TAG, "queryFamilyDevices", error);
                    }
                });
        // Tagging with TAG lets onDestroy cancel the request if the fragment goes away first.
        jsonReq.setRetryPolicy(retryPolicy);
        jsonReq.setTag(TAG);
        requestQueue.add(jsonReq);
    }
    
    /**
     * Rebuilds roomList from a JSON array of rooms, each with a name, id and an optional
     * "deviceInfo" JSON string; the SN set is local, so an SN seen in an earlier room is skipped
     * in later ones.
     */
    private void parseFamilyDeviceData(String strResponse)
    {
        try
        {
            JSONArray oResponse = new JSONArray(strResponse);
            roomList.clear();
            Set<String> setDevSn = new HashSet<String>();
            for(int i=0; i< oResponse.length();i++)
            {
                JSONObject jso = oResponse.getJSONObject(i);
                String roomName = JsonUtil.getParameter(jso, "familyRoomName");
                String roomId = JsonUtil.getParameter(jso, "familyRoomID");
                RoomInfo room = new RoomInfo(roomName);
                room.setRoomId(roomId);
                String devStr = JsonUtil.getParameter(jso, "deviceInfo");
                if(!devStr.isEmpty())
                {
                    parseDevice(setDevSn, room, devStr);
                }
                roomList.add(room);
            }
        } catch (JSONException e)
        {
            Logger.error(TAG, "", e);
            // On a parse error the rooms parsed before the failure are kept, and a toast reports
            // the failure.
            ToastUtil.show(getActivity().getApplicationContext(),
                    R.string.display_fail);
        }
        // Runs even after a parse error, so the pages always receive the current, possibly
        // partial, room list and the next status lookup sends a fresh request.
        initData();
    }

    /**
     * Adds one FindDeviceInfo per distinct SN to the room; a JSONException is passed to
     * parseFamilyDeviceData, which stops parsing at that room.
     */
    private void parseDevice(Set<String> setDevSn, RoomInfo room, String devStr) throws JSONException
    {
        JSONArray devices = new JSONArray(devStr);
        for(int k=0;k< devices.length();k++)
        {
            JSONObject device = devices.getJSONObject(k);
            FindDeviceInfo dev = null;
            Logger.debug(TAG, "device :"+k);
            String newSn = JsonUtil.getParameter(device, "deviceMatchIdentity");
            
            // The first room listing an SN keeps the device. For example, if rooms "Hall" and
            // "Bed" both list SN "A", it appears only under "Hall"; every new SN also goes into
            // deviceSnSet for the device-list filter.
            if(!setDevSn.contains(newSn)){
                setDevSn.add(newSn);
                deviceSnSet.add(newSn);
                dev = new FindDeviceInfo();
                dev.setName(JsonUtil.getParameter(device, "deviceName"));
                dev.setSn(newSn);
                dev.setBrand(JsonUtil.getParameter(device, "brandName"));
                dev.setTypeName(JsonUtil.getParameter(device, "deviceTypeName"));
                
                // Type names are compared without case. A plugin with no brand fills the fields
                // but the loop continues, while a plugin whose brand also matches fills them and
                // stops, so a brand-specific plugin overrides a generic one wherever it is listed.
                pluginitem_looper:
                for (int j = 0,size = pluginList.size(); j < size; j++){
                    PluginItem item = pluginList.get(j);
                    String strDeviceType = item.getConfig().getDeviceType();
                    String strBrand = null;
                    if(item.getConfig().getBrand() != null)
                    {
                        strBrand = item.getConfig().getBrand();
                    }
                    if (JsonUtil.getParameter(device, "deviceTypeName").equalsIgnoreCase(strDeviceType)){
                        if (strBrand == null){
                            dev.setIcon(item.getConfig().getIcon());
                            dev.setOfflineIconPath(item.getConfig().getOfflineIcon());
                            dev.setOnLineIconPath(item.getConfig().getOnLineIcon());
                            dev.setCatalogName(item.getConfig().getDeviceCatalog());
                            dev.setCatalogKey(item.getConfig().getCatalogKey());
                            // "NATIVE" plugins point both entries at the Android entry package;
                            // any other type joins the plugin's path with its control and status
                            // entries.
                            if("NATIVE".equals(item.getConfig().getType())){
                                dev.setControlEntry(item.getConfig().getAndroidEntryPackage());
                                dev.setStatusEntry(item.getConfig().getAndroidEntryPackage());
                            }else {
                                dev.setControlEntry(item.getPath() + item.getConfig().getControlEntry());
                                dev.setStatusEntry(item.getPath() + item.getConfig().getStatusEntry());
                            }
                        }
                        else if (JsonUtil.getParameter(device, "brandName").equalsIgnoreCase(strBrand)){
                            dev.setIcon(item.getConfig().getIcon());
                            dev.setOfflineIconPath(item.getConfig().getOfflineIcon());
                            dev.setOnLineIconPath(item.getConfig().getOnLineIcon());
                            dev.setCatalogName(item.getConfig().getDeviceCatalog());
                            dev.setCatalogKey(item.getConfig().getCatalogKey());
                            if("NATIVE".equals(item.getConfig().getType())){
                                dev.setControlEntry(item.getConfig().getAndroidEntryPackage());
                                dev.setStatusEntry(item.getConfig().getAndroidEntryPackage());
                            }else {
                                dev.setControlEntry(item.getPath() + item.getConfig().getControlEntry());
                                dev.setStatusEntry(item.getPath() + item.getConfig().getStatusEntry());
                            }
                            break pluginitem_looper;
                        }
                    }
                }                        
                // Every device starts offline and only takes another status from a findList entry
                // with the same SN.
                dev.setStatus("offLine");
                //通过sn查找已发现设备列表中的在线和离线状态
                for (int m = 0,mSize = findList.size(); m < mSize; m++){
                    FindDeviceInfo findDev = findList.get(m);
                    if(dev.getSn().equals(findDev.getSn())){
                        dev.setStatus(findDev.getStatus());
                }
                }
                room.getDevices().add(dev);
                
             }else{
                 // A repeated SN is only logged; the later copy is not added to any room.
                 Logger.debug(TAG, "parseFamilyDeviceData find same sn device from cloud!");
             }
        }
    }
    
    /**
     * 修改设备名称。
     */
    private void renameFamilyDevices(String roomId, String originalDeviceName, String deviceName)
    {
        // The SN is resolved from roomList by the old name before the request, so the list must
        // still hold that name; an unknown name sends an empty identity.
        JSONObject js = new JSONObject();
        try
        {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("familyRoomID", roomId);
            js.put("deviceMatchIdentity", getDeviceSN(roomId, originalDeviceName));
            js.put("deviceName",  deviceName);
        } catch(JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        JsonObjectRequest jsonReq = new JsonObjectRequest(
                Request.Method.GET,
                RestUtil.getUrl("rest/modifyDeviceName?",js), null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        RestUtil.dataLoading(topCenterTitle,R.string.my_scence_smart_advice,proBar,3);
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode))
                        {
                            ToastUtil.show(getActivity(), R.string.error_ok);
                        } else
                        {
                            ToastUtil.show(getActivity(), R.string.getdatafailed);
                        }
                        // The list is queried again after any response, successful or not, so the
                        // display follows the server.
                        queryFamilyDevices();

                    }

                } , new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    	RestUtil.dataLoading(topCenterTitle,R.string.my_scence_smart_advice,proBar,3);
                        Logger.error(TAG, "renameFamilyDevices", error);
                    }
                });
        jsonReq.setRetryPolicy(retryPolicy);
        jsonReq.setTag(TAG);
        requestQueue.add(jsonReq);
    }
    
    /**
     * 删除家庭设备接口。
     */
    private void removeFamilyDevices(String roomId, List<String> deviceList)
    {
        // Each device becomes an object holding only its identity, resolved within the given room.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObject.put("familyRoomID", roomId);
            JSONArray jsa = new JSONArray();
            for(int i=0; i< deviceList.size();i++)
            {
                JSONObject jso = new JSONObject();
                jso.put("deviceMatchIdentity", getDeviceSN(roomId, deviceList.get(i)));
                jsa.put(jso);
            }
            // The array is put in as JSON text, so it travels as a single query parameter value.
            jsonObject.put("familyDeviceInfoList", jsa.toString());
        } catch(JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        JsonObjectRequest jsonReq = new JsonObjectRequest(
                Request.Method.GET,
                RestUtil.getUrl("rest/removeFamilyDevice?",jsonObject), null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        RestUtil.dataLoading(topCenterTitle,R.string.my_scence_smart_advice,proBar,3);
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode))
                        {
                            ToastUtil.show(getActivity(), R.string.error_ok);
                        } else
                        {
                            ToastUtil.show(getActivity(), R.string.getdatafailed);
                        }
                        // As with rename, any response triggers a fresh family-device query.
                        queryFamilyDevices();

                    }

                } , new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    	RestUtil.dataLoading(topCenterTitle,R.string.my_scence_smart_advice,proBar,3);
                        Logger.error(TAG, "removeFamilyDevices", error);
                    }
                });
        jsonReq.setRetryPolicy(retryPolicy);
        jsonReq.setTag(TAG);
        requestQueue.add(jsonReq);
    }
    
    /**
     * Searches every room when roomId is null or "", otherwise only rooms with that id. There is
     * no break, so the last match wins: with roomId "" and "Lamp" in room R1 with SN "a" and room
     * R2 with SN "b", the result is "b". Returns "" when nothing matches.
     */
    public String getDeviceSN(String roomId, String deviceName)
    {
        String deviceSN = "";
        for(RoomInfo room:roomList)
        {
            if(roomId == null  || "".equals(roomId) || roomId.equals(room.getRoomId()))
            {
                for(FindDeviceInfo device: room.getDevices())
                {
                    if(deviceName.equals(device.getName()))
                    {
                        deviceSN = device.getSn();
                    }
                }
            }
        }
        return deviceSN;
     }
    
    /**
     * 移动家庭设备接口。
     */
    private void moveFamilyDevices(String srcRoomName, String destRoomName, List<String> deviceList)
    {
        JSONObject js = new JSONObject();
        try
        {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            // The destination is the room name returned by the picker, while the old value is
            // whatever getRoomId found for the device name.
            js.put("familyRoomName", destRoomName);
            js.put("oldFamilyRoomName", srcRoomName);
            JSONArray jsa = new JSONArray();
            for(int i=0;i< deviceList.size();i++)
            {
                JSONObject dev = new JSONObject();
                // Type and brand are added only when a device with that name exists in roomList;
                // the identity and name are always sent.
                FindDeviceInfo findDeviceInfo = null;
                findDeviceInfo = getFindDeviceInfo(deviceList.get(i));
                dev.put("deviceMatchIdentity", getDeviceSN(srcRoomName, deviceList.get(i)));
                if(findDeviceInfo!=null)
                {
                    dev.put("deviceTypeName", findDeviceInfo.getTypeName());
                    dev.put("brandName", findDeviceInfo.getBrand());
                }
                dev.put("deviceName", deviceList.get(i));
                jsa.put(dev);
            }
            
            js.put("familyDeviceInfoList", jsa.toString());
        }catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        // Unlike the other requests here, the loading indicator is started with 1 before sending.
        RestUtil.dataLoading(topCenterTitle,R.string.my_scence_smart_advice,proBar,1);
        JsonObjectRequest jsonReq = new JsonObjectRequest(
                Request.Method.GET,
                RestUtil.getUrl("rest/moveFamilyDevice?",js), null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        RestUtil.dataLoading(topCenterTitle,R.string.my_scence_smart_advice,proBar,3);
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode))
                        {
                            ToastUtil.show(getActivity(), R.string.error_ok);
                        } else
                        {
                            ToastUtil.show(getActivity(), R.string.getdatafailed);
                        }
                        // Any response refreshes the device list, so a move the server refused
                        // also shows the list as it is stored.
                        queryFamilyDevices();

                    }

                } , new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    	RestUtil.dataLoading(topCenterTitle,R.string.my_scence_smart_advice,proBar,3);
                        Logger.error(TAG, "moveFamilyDevices", error);
                    }
                });
        jsonReq.setRetryPolicy(retryPolicy);
        jsonReq.setTag(TAG);
        requestQueue.add(jsonReq);
    }

    /**
     * 查询设备列表并将结果返回至相应的 WebView。
     * @param deviceSN
     *            String, 设备序列号, 用来做刷新时过滤
     * @param webView
     *            WebView, 待展示设备的webview
     * @param frameName
     *            String, iframe 的 ID
     * @param successCallBack
     *            String, 获取设备状态成功时的回调函数名称
     * @param failCallback
     *            String, 获取设备状态失败时的回调函数名称
     */
    public void findDevices(final String deviceSN, final WebView webView, final String frameName, final String successCallBack, final String failCallback)
    {
        Logger.debug("same typeWV", String.valueOf(webView == typeWV));
        Logger.debug("same roomWV", String.valueOf(webView == roomWV));
        WebviewReqObj webviewReq = new WebviewReqObj(deviceSN, webView, frameName,successCallBack,failCallback);
        
        // The per-page queues are created lazily on the first lookup.
        if (webviewReqListFir == null)
        {
            webviewReqListFir = new ArrayList<WebviewReqObj>();
        }
        
        if (webviewReqListSec == null)
        {
            webviewReqListSec = new ArrayList<WebviewReqObj>();
        }
        
        // True only after initData; the first lookup then drops any queued callers, queues itself
        // and sends the one request whose answer goes to both queues.
        if(reqAgainFlag){
            webviewReqListFir.clear();
            webviewReqListSec.clear();
            
            // Entries are sorted by WebView identity, so each queue only ever holds requests from
            // one page; webviewCallback relies on that.
            if (webView == typeWV)
            {
                webviewReqListFir.add(webviewReq);
                
            }
            
            if (webView == roomWV)
            {
                webviewReqListSec.add(webviewReq);
            }
           
            // 返回成功时要将存储的 webview 刷新
            reqAgainFlag = false;
            // Clearing the stored array marks a request as in flight, so lookups that arrive
            // before the answer are queued without a reply.
            deviceArray = null;
            Logger.debug("findDevices", "findDevices");
            JSONObject js = new JSONObject();
            try {
                js.put("token", BaseSharedPreferences.getString("token"));
                js.put("MAC", BaseSharedPreferences.getString("mac"));
                js.put("clientId", BaseSharedPreferences.getString("clientId"));
                js.put("RpcMethod", "SetPlug-inParameterValues");
                js.put("Plugin_Name", "com.huawei.smarthome.proxy");
                JSONObject paramsJson = new JSONObject();
                paramsJson.put("CmdType", "ProxyService.getSmartDeviceList");
                paramsJson.put("SequenceId", SecurityUtils.getSequenceId());
              
                // The query is filtered by the SNs found in the family list; with none known an
                // empty filter array is sent.
                if(deviceSnSet != null && !deviceSnSet.isEmpty())
                {
                    JSONArray snArray = new JSONArray();
                    for(String dSN : deviceSnSet )
                    {
                        JSONObject snObj = new JSONObject();
                        snObj.put("sn", dSN);
                        snArray.put(snObj);
                    }
                    paramsJson.put("filter", snArray);
                }else
                {
                    paramsJson.put("filter", new JSONArray());
                }
                
                // The inner command JSON is Base64-encoded into "Parameter", and the answer's
                // "return_Parameter" is decoded the same way.
                js.put("Parameter", SecurityUtils.encodeBase64(paramsJson.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            
            // Start time kept for the duration logged in both callbacks.
            final long statTime = new Date().getTime();
            Logger.debug("request start", "request start time: " + Util.getTime());

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    RestUtil.getUrl("rest/deviceChannel?",js),
                    null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // The MAC list is rebuilt from scratch by the webviewCallback calls this
                    // response makes.
                    macList.clear();
                    final long finishedTime = new Date().getTime();
                    Logger.debug("request success", "request finish time: " + Util.getTime());
                    Logger.debug("request success", "request waste time: " + (finishedTime - statTime));
                    
                    String errorCode = RestUtil.getErrorCode(response);
                    if ("0".equals(errorCode)) {
                        
                        String strResponse = JsonUtil.getParameter(response,
                                "return_Parameter");
                        // The decoded text must be a JSON object with a "deviceList" array; a
                        // parse failure leaves reponseArray null.
                        if(!strResponse.isEmpty())
                        {
                            strResponse= SecurityUtils.decodeBase64(strResponse);
                            JSONArray reponseArray = null;
                            try
                            {
                                reponseArray = new JSONObject(strResponse).getJSONArray(
                                        "deviceList");
                                Logger.debug("reponseArray--", "size:" + reponseArray.length());
                            } catch (JSONException e)
                            {
                                Logger.error(TAG, "", e);
                            }
                            // A null array is stored as empty for later callers, while the current
                            // queues get null, which webviewCallback also answers with an empty
                            // object.
                            if(reponseArray == null)
                            {
                                deviceArray = new JSONArray();
                            }else
                            {
                                deviceArray = reponseArray;
                            }
                            webviewCallback(webviewReqListFir,reponseArray);
                            webviewCallback(webviewReqListSec,reponseArray);
                            return;
                        }else
                        {
                            //返回为空
                            deviceArray = new JSONArray();
                            webviewCallback(webviewReqListFir,new JSONArray());
                            webviewCallback(webviewReqListSec,new JSONArray());
                            return;
                        }
                    }
                    //发生错误, 返回为空
                    deviceArray = new JSONArray();
                    webviewCallback(webviewReqListFir,new JSONArray());
                    webviewCallback(webviewReqListSec,new JSONArray());
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    final long finishedTime = new Date().getTime();
                    Logger.error("request timeout", "request timeout callback time: " + Util.getTime());
                    Logger.error("request success", "request timeout  waste time: " + (finishedTime - statTime));
                    
                    Logger.error("294--onResponse", error.toString() + "");
                    //发生错误, 返回为空
                    deviceArray = new JSONArray();
                    webviewCallback(webviewReqListFir, null);
                    webviewCallback(webviewReqListSec, null);
                }
            });
            request.setRetryPolicy(retryPolicy);
            request.setTag(TAG);
            // 将请求加入请求队列
            requestQueue.add(request);
        }else{
            
            // No new request is sent; the caller joins its page's queue.
            if (webView == typeWV)
                webviewReqListFir.add(webviewReq);
            if (webView == roomWV)
                webviewReqListSec.add(webviewReq);
            
            // When a result is already stored, both queues are answered at once; while a request
            // is in flight deviceArray is null and the response answers them.
            if (deviceArray != null)
            {
                if(!webviewReqListFir.isEmpty()){
                    webviewCallback(webviewReqListFir, deviceArray);
                }
                if(!webviewReqListSec.isEmpty()){
                    webviewCallback(webviewReqListSec, deviceArray);
                }
            }
        }
    }

    /** 
     * 查询设备列表之后，根据每个调用者传下的 SN 返回其相应的设备状态 
     * 
     * @param webviewReqList List<WebviewReqObj>
     * @param deviceArray JSONArray 设备列表
     */  
    public void webviewCallback(final List<WebviewReqObj> webviewReqList, final JSONArray deviceArray) {
        
        // An empty or missing queue has nobody to answer, so nothing is posted.
        if (webviewReqList == null || webviewReqList.isEmpty()) {
            return;
        }

        Logger.debug("webviewReqList", "webviewReqList.size=" + webviewReqList.size());
        // Every entry in one queue belongs to the same WebView, so the first entry's WebView
        // serves the whole queue.
        final WebView webView = webviewReqList.get(0).getWebView();
        // loadUrl runs inside a Runnable posted to the WebView, so the script calls happen on its
        // UI thread.
        webView.post(new Runnable() {
                    
            @Override
                public void run() {
                for (WebviewReqObj webviewReqObj : webviewReqList) {
                    
                    String deviceSN = webviewReqObj.getDeviceSN();
                    String successCallBack = webviewReqObj.getSuccessCallBack();
                    String frameName = webviewReqObj.getFrameName();
                    
                    // Null or empty results still answer each caller, with "{}" as the device
                    // data.
                    if (deviceArray == null || deviceArray.length() <= 0) {
                        webView.loadUrl("javascript: iframeCallback(" + toJsString(new JSONObject().toString()) + ","
                                + toJsString(frameName) + "," + toJsString(successCallBack) + ")");
                    } else {         
                        int index = -1;
                        // Linear search for the first entry whose "sn" equals the caller's SN;
                        // each entry scanned up to the match adds its MAC to macList once. For
                        // example, a match at index 2 records the MACs of entries 0, 1 and 2.
                        loop: for (int i = 0; i < deviceArray.length(); i++) {
                            try {
                                JSONObject obj = deviceArray.getJSONObject(i);
                                String deviceSn = JsonUtil.getParameter(obj, "sn");
                                String mac = JsonUtil.getParameter(obj, "mac");
                                
                                if(!macList.contains(mac)){
                                    macList.add(mac);
                                }
                                
                                if (!deviceSn.equals(deviceSN)) {
                                    continue;
                                }else {
                                    index = i;
                                    break loop;
                                }
                            } catch (JSONException e) {
                                    Logger.error(TAG, "", e);
                                }
                        }
                        
                        //匹配到相同sn的设备时返回其信息，否则返回空对象
                        try {
                            // index -1 means no entry carried the caller's SN, so the caller gets
                            // "{}".
                            if(-1 == index){
                                Logger.error("for", "finish");
                                webView.loadUrl("javascript: iframeCallback(" + toJsString(new JSONObject().toString())
                                        + "," + toJsString(frameName) + "," + toJsString(successCallBack) + ")");
                            }else {
                                Logger.error("for", "finish");
                                // Calls iframeCallback(deviceJson, frameName, successCallBack) in
                                // the page, each argument written as a quoted script string
                                // through toJsString; the stored fail callback is not used here.
                                webView.loadUrl("javascript: iframeCallback("
                                        + toJsString(deviceArray.getJSONObject(index).toString()) + ","
                                        + toJsString(frameName) + ","
                                        + toJsString(successCallBack) + ")");
                                Logger.debug("device info", "index=" + index);
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        } 
                    
                    }
                    // Sent once for every answered entry, whatever result that entry got.
                    myHandler.sendEmptyMessage(300);
                }
            }
        });
    }
    
    
    /**
     * 将文本转换为 JavaScript 字符串字面量，用于 javascript: URL。
     */
    private static String toJsString(String value)
    {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * 按设备类型和品牌查找插件，提示下载对应的app
     * */
    public void downloadApp(String typeName,String brandName)
    {
        // Picks the first plugin whose type matches and whose brand matches, or whose type is
        // "WebCamera" with any brand; a plugin with no brand only matches through the WebCamera
        // rule. Nothing happens when either argument is null or no plugin matches.
        if (brandName != null  && typeName != null)
        {
            for (int j = 0,size = pluginList.size(); j < size; j++)
            {
                PluginItem item = pluginList.get(j);
                String strDeviceType = item.getConfig().getDeviceType();
                String strBrand = item.getConfig().getBrand();
                 if (typeName.equalsIgnoreCase(strDeviceType) &&  (brandName.equalsIgnoreCase(strBrand)|| "WebCamera".equalsIgnoreCase(strDeviceType)))
                 {
                     String url = item.getConfig().getAppDownloadUrl();
                     confirmDownloadApp(url);
                     break;
                 }
            }
        }
    }

    
    @Override
    public void onResume()
    {
        // Each resume closes a leftover popup, then reloads pages, scenes and devices through
        // refreshWebView.
        super.onResume();
        Logger.error(TAG, "onResume");
        if (menuPopWindow != null && menuPopWindow.isShowing())
        {
            menuPopWindow.dismiss();
        }
        
        refreshData();
        refreshWebView();

    }

    @Override
    public void onPause()
    {
        super.onPause();
        Logger.debug(TAG, "onpause");
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels every queued or in-flight request tagged TAG, including the scene query.
        requestQueue.cancelAll(TAG);
    }
    

    /**
     * 下载APP
     * @param url
     */
    private void confirmDownloadApp(final String url){
        // The negative button, labelled OK, opens the plugin's download URL through ACTION_VIEW;
        // the positive button, labelled cancel, only closes the dialog.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(getActivity(), false);
        builder.setMessage(R.string.app_is_not_exit);
        builder.setTitle(R.string.logo_alert);
        builder.setNegativeButton(R.string.dialog_OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        builder.setPositiveButton(R.string.dialog_Cancle, new DismissDialog());
        builder.create().show();
    }
    
    /**
     * 关闭菜单弹出框
     */
    private void dismissMenuPop(){
        if (menuPopWindow != null && menuPopWindow.isShowing())
        {
            menuPopWindow.dismiss();
        }
    }

    /**
     * 根据标志量显示或隐藏左顶部的返回按钮
     */
    private void showGoBackImgWithFlag(){
        // The null check covers setGoBack being called before initView; the flag is kept and
        // applied when initView runs.
        if (topLeftImage != null)
        {
            if (showGoBackImgFlag)
            {
                // 显示左顶部图标
                topLeftImage.setVisibility(View.VISIBLE);
                topLeftImage.setClickable(true);
                topLeftImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Finishes the host activity, not just this fragment.
                        getActivity().finish();
                    }
                });
            } else
            {
                topLeftImage.setClickable(false);
                topLeftImage.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 设置标志量，处理左顶部的返回按钮
     * @param flag
     */
    public void setGoBack(boolean flag){
        // Stores the flag first so a call made before the view exists still takes effect in
        // initView.
        showGoBackImgFlag = flag;
        showGoBackImgWithFlag();
    }
    

    /**
    * 查询情景。
    */
    public void querySmartScence(){
        // Uses the same device-channel envelope as findDevices, with a Base64-encoded
        // "ProxyService.getSceneList" command; no retry policy is set on this request.
        Logger.debug(TAG,"begin to query smart scence.");
        JSONObject jsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try
        {
            jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jso.put("CmdType", "ProxyService.getSceneList");
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            jsonObject.put("Parameter",SecurityUtils.encodeBase64(jso.toString()));
            jsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            jsonObject.put("Plugin_Name", "com.huawei.smarthome.proxy");
        }catch(JSONException e)
        {
            Logger.error(TAG, "", e);
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                String errorCode = RestUtil.getErrorCode(response);
                if ("0".equals(errorCode))
                {
                    String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                    if(!strResponse.isEmpty()) {
                		strResponse = SecurityUtils.decodeBase64(strResponse);
            			Logger.debug(TAG, "querySmartScence-->onResponse-->decodeBase64:");
                		try {
                			JSONObject	returnObj = new JSONObject(strResponse);
                			// getString throws when "Status" is missing, which is caught below and
                			// leaves the list unchanged.
                			String status = returnObj.getString("Status");
	                        if (status != null && "0".equals(status) ) {
	                        	JSONArray sceneArray = returnObj.getJSONArray("sceneList");
		                        // Cleared only when the reply reports Status "0", so a failed
		                        // query keeps the previous scenes on screen.
		                        scencelist.clear();
		                        
		                        if (sceneArray!=null && sceneArray.length()>0) {
		                        	for (int i = 0; i < sceneArray.length(); i++) {
		                        		NewScenceList newScence = new NewScenceList();
		                        		JSONObject sceneJson = sceneArray.getJSONObject(i);
		                        		// Scene names arrive hex-encoded and are decoded with
		                        		// Util.hexDecode before display.
		                        		newScence.setScenceName(Util.hexDecode(sceneJson.getString("name")));
		                       
		                        		newScence.setEnable(sceneJson.getBoolean("enable"));
		                        		SmartScenceEvent event = new SmartScenceEvent();
		                        		JSONObject eventJson = sceneJson.getJSONObject("event");
		                        		// Tries the hex-decoded description first and falls back
		                        		// to the raw string when that throws.
		                        		try {
			                        		event.setDescription(Util.hexDecode(eventJson.getString("description")));
		                        		}catch (JSONException e) {
		                        			event.setDescription(eventJson.getString("description"));
		                        		}
		                        		JSONArray deviceArray = JsonUtil.getArrayParameter(eventJson, "deviceList");
		                        		// The trigger kind follows the event's device list: empty
		                        		// gives flag 0, a first entry of "TIMER" gives flag 1, any
		                        		// other first entry gives flag 2 with that entry as the
		                        		// device SN. For example ["A1"] yields flag 2 and SN "A1".
		                        		if(deviceArray.length()==0)		//手动触发
		                        			event.setEventFlag(0);
		                        		else if ("TIMER".equals(deviceArray.getString(0))) {	//定时触发
		                        			event.setEventFlag(1);
		                        			event.setDeviceSN(deviceArray.getString(0));
		                        		}else{		//设备触发
		                        			event.setEventFlag(2); 
		                        			event.setDeviceSN(deviceArray.getString(0)); 
		                        		}
		                        		JSONObject paraJob = JsonUtil.getJobParam(eventJson, "parameter");
		                        		event.setEventJson(paraJob.toString());
		                        		event.setOperator(JsonUtil.getParameter(paraJob, "operator"));
		                        		event.setThreshold(JsonUtil.getParameter(paraJob, "threshold"));
		                        		event.setPropertyType(JsonUtil.getParameter(paraJob, "propertyType"));
		                        		event.setPropertyValue(JsonUtil.getParameter(paraJob, "propertyValue"));
		                        		// A new event has no name yet, so this copies
		                        		// "propertyName" from the parameter object when the getter
		                        		// returns an empty value.
		                        		if(Util.isEmpty(event.getName())){
			                        		event.setName(JsonUtil.getParameter(paraJob, "propertyName"));
		                        		}
		                        		
		                        		newScence.setStartCondition(event);
		                        		
		                        		
		                        		JSONArray actionArray = JsonUtil.getArrayParameter(sceneJson, "actionList");
		                        		
		                        		List<SmartScenceEvent>  actionList = new ArrayList<SmartScenceEvent>();
		                        		// Each action keeps its device SN, its raw parameter
		                        		// string and a hex-decoded description.
		                        		for (int j = 0; j < actionArray.length(); j++) {
		                            		SmartScenceEvent action = new SmartScenceEvent();
		                            		JSONObject actionJson = actionArray.getJSONObject(j);
		                            		action.setDeviceSN(JsonUtil.getParameter(actionJson, "device"));
		                            		action.setEventJson(JsonUtil.getParameter(actionJson, "parameter"));
		                            		action.setDescription(Util.hexDecode(JsonUtil.getParameter(actionJson, "description")));
		                            		actionList.add(action);
										}
		                        		newScence.setExcuteAction(actionList);
		                        		
		                        		
		                        		List<String> msgTypeList = new ArrayList<String>();
		                        		JSONArray msgArray = JsonUtil.getArrayParameter(sceneJson, "messageType");
		                        		if(msgArray.length() > 0){
		                        		    for(int index=0; index< msgArray.length(); index++){
		                        		        msgTypeList.add(msgArray.getString(index));
		                        		    }
		                        		}
		                        		newScence.setMessageType(msgTypeList);
		                        		scencelist.add(newScence);
		                        	}
		                        }
		                        // Runs after a successful status even when the scene array was
		                        // empty, so the cleared list is redrawn.
		                        sceneAdapter.notifyDataSetChanged();
	            			}
						} catch (JSONException e) {
							Logger.error(TAG, "", e);
						}
                    
                	}
                }
            }
        };

        // The error listener is static and holds no fragment reference; it only logs the failure.
        QuerySmartScenceResponseErrorListener errorListener = new QuerySmartScenceResponseErrorListener();
        JsonObjectRequest jsonReq = new JsonObjectRequest(
                Request.Method.GET,
                RestUtil.getUrl("rest/deviceChannel?",jsonObject), null,
                listener, errorListener);
        
        jsonReq.setTag(TAG);
        requestQueue.add(jsonReq);
   
    }   
    
    /**
     * Logs the scene-query failure; the scene list and display are not changed.
     */
    private static class QuerySmartScenceResponseErrorListener implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            Logger.error(TAG, "querySmartScence", error);
            JSONObject object = new JSONObject();
            try
            {
                object.put("errmsg", "http timeout");
                object.put("errcode", "-1");
                object.put("retrun_message", "");
            } catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }

        }
    }
    
   /**
    * Only logs; onResume calls it just before refreshWebView.
    */
   public void refreshData(){
       Logger.debug(TAG, "refreshData");
       
    }

   /**
    * Message.getData returns an empty Bundle when none was set, so the four strings are null for
    * messages that carry their data in msg.obj.
    */
   @Override
   public void callBack( Message msg )
   {
       
       Logger.debug(TAG, "--1737: "+msg.what);
       Bundle bundle = msg.getData();
       String sn = bundle.getString("sn");
       String frameName = bundle.getString("frameName");
       String successCallfun = bundle.getString("successCallfun");
       String failCallback = bundle.getString("failCallback");
       // what 0 and 1 route a status lookup to the type or room WebView; the lookup data comes
       // from the Bundle in the message data.
       if (msg.what == MENU_TYPE) {
           findDevices(sn, typeWV, frameName, successCallfun, failCallback);
       } else if (MENU_ROOM == msg.what) {
           findDevices(sn, roomWV, frameName, successCallfun, failCallback);
       } else if (MENU_SCENE == msg.what) {
           // what 2 expects a Bundle in msg.obj with the same keys openControlEntry writes as
           // extras.
           Bundle entryBundle = (Bundle)msg.obj;
           OpenControlEntryParameter opt = new OpenControlEntryParameter();
           opt.setControlEntry(entryBundle.getString("deviceControlEntry"));
           opt.setStatus(entryBundle.getString("status"));
           opt.setName(entryBundle.getString("name"));
           opt.setRoomId(entryBundle.getString("roomId"));
           opt.setDeviceType(entryBundle.getString("typeName"));
           opt.setBrandName(entryBundle.getString("brand"));
           opt.setSn(entryBundle.getString("sn"));
           openControlEntry(opt);
       } else if (3 == msg.what) {
           // 打开摄像头详情页
           Bundle entryBundle = (Bundle)msg.obj;
           // what 3 forwards every extra of the Bundle in msg.obj to the camera detail screen.
           Intent intent = new Intent(getActivity(), CameraDetailActivity.class);
           intent.putExtras(entryBundle);
           startActivity(intent);
       } else {
           Logger.error(TAG, "Cloud NOT handleMessage, msg.what = " + msg.what);
       }
   }
   
   /**
     * 顶部按钮监听器。
     */
    private class ViewOnClickFun implements View.OnClickListener
    {
        /**
         * Dispatches by view id: the right button toggles the menu popup, and the right-first
         * button opens the shopping cart.
         */
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.topdefault_rightbutton:
                    popMenu();
                    break;
                case R.id.topdefault_rightfirstbutton:
                    Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

}
