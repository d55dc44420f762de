/*
 * Shows the home network screen: the gateway (ONT) with its attached-device count, Wi-Fi state,
 * uptime counter and traffic speeds, a two-wide strip of access points and dongles, and a paged
 * grid of feature entries plus matching plugin apps. onCreate builds the views, popup and menu,
 * then initData creates the two presenters, resolves the gateway image from cached preferences or
 * asks for it, and requests devices and Wi-Fi state. Results come back through the view-contract
 * methods, which update the views, and the device list is also rebuilt from DeviceCache on every
 * onStart. A Timer posts a tick every second to the handler to advance the uptime display, and
 * each traffic result schedules the next poll ten seconds later. onPause stops both loops and
 * onResume restarts them.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.MyNetWorkMenuGridAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.entity.MyNetMenuItem;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.common.utils.FormatSize;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.HorizontalListView;
import com.huawei.netopen.common.view.ScrollLayout;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.device.contract.DeviceContract;
import com.huawei.netopen.device.presenter.ConnectedDevicePresenter;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.morefind.systemsetting.MoreFindSystemConfigActivity;
import com.huawei.netopen.ont.mastercontrol.MasterControlActivity;
import com.huawei.netopen.ont.networkvisitor.NetworkVistorActivity;
import com.huawei.netopen.ont.onlinedevice.contract.MyNetwrokContract;
import com.huawei.netopen.ont.ontmanager.OntManageActivity;
import com.huawei.netopen.ont.presenter.MyNetworkPresenter;
import com.huawei.netopen.ont.wifichannel.WifiChannelActivity;
import com.huawei.netopen.ont.wifisetting.WifiManagerActivity;
import com.huawei.netopen.ont.wifistrength.WifiIntensityActivity;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both presenter view contracts and the handler callback, so the presenters report
 * results through the IView methods below and the BaseHandler built with this instance delivers
 * its messages to callBack.
 */
public class MyFamilyNetWorkActivity extends UIActivity implements View.OnClickListener, MyNetwrokContract.IView,
    BaseHandler.BaseHandlerCallBack, DeviceContract.IView {
    /**
     * 载体类型键
     */
    public static final String TYPE = "type";
    
    /**
     * AP载体标识
     */
    public static final String TYPE_AP = "ap";
    
    /**
     * DONGLE载体标识
     */
    public static final String TYPE_DONGLE = "dongle";
    
    /**
     * ONT载体标识
     */
    public static final String TYPE_ONT = "ont";
    
    /**
     * 接入设备总数
     */
    public static final String DEVICE_NUM = "DEVICE_NUM";
    
    /**
     * ont连接WiFi状态
     */
    public static final String WIFI_STATUS = "isOpenWifi";
    
    /**
     * 更新时间消息ID
     */
    private static final int REFERSH_TIME = 1;
    
    /**
     * 刷新流量消息ID
     */
    private static final int REFERSH_TRAFFIC = 2;
    
    /**
     * ONT链接wifi
     */
    public static final int ONT_WIFI_STATUS = 998;
    
    /**
     * 刷新ONT连接设备数
     */
    public static final int ONT_SIZE = 999;
    
    /**
     * 简单过判断滑动 
     */
    private static final int SNAP_VELOCITY = 600;
    
    /**
     * Also passed to both presenters and to HttpProxy.cancel in onDestroy, so it tags every
     * request made for this screen.
     */
    private static final String TAG = MyFamilyNetWorkActivity.class.getName();
    
    /**
     * 顶部导航
     */
    private View topView;
    
    /**
     * 进度条
     */
    private ProgressBar topProgressBar;
    
    /**
     * 标题
     */
    private TextView topTitleTv;
    
    /**
     * 设置
     */
    private ImageView topRightBtn;
    
    /**
     * ont离线状态显示
     */
    private ImageView ontOfflineImg;
    
    /**
     * ont组
     */
    private LinearLayout ontLlayout;
    
    /**
     * ont图片
     */
    private ImageView ontImg;
    
    /**
     * ont名称
     */
    private TextView ontNameTv;
    
    /**
     * ont wifi状态
     */
    private ImageView ontWifiStatusIv;
    
    /**
     * 返回按钮
     */
    private ImageView backBtn;
    
    /**
     * ont链接设备信息
     */
    private TextView ontAttachNumTv;
    
    /**
     * 左线
     */
    private ImageView leftLineImg;
    
    /**
     * 中线
     */
    private ImageView centerLineImg;
    
    /**
     * 右线
     */
    private ImageView rightLineImg;
    
    /**
     * 加载Dongle 图标
     */
    private View loadDonglePb;
    
    /**
     * 只有一个AP布局
     */
    private View singleApFlayout;
    
    /**
     * 多个AP或者Dongle布局
     */
    private View apRlayout;
    
    /**
     * ont连接时间
     */
    private TextView ontConnectTimeTv;
    
    /**
     * ont上传流量
     */
    private TextView ontUploadFlowTv;
    
    /**
     * ont下载流量
     */
    private TextView ontDownloadFlowTv;
    
    /**
     * AP信息
     */
    private HorizontalListView apListView;
    
    /**
     * 自定义适配器
     */
    private ApInfoAdapter apAdapter;
    
    /**
     * Presenter层
     */
    private DeviceContract.IPresenter connectedDevicePresenter;
    
    /**
     * Set by the first load failure and never reset, so the timeout toast appears at most once per
     * activity instance even though failed() also routes here.
     */
    private boolean hasFailed;
    
    /**
     * 右侧更改按钮
     */
    private PopupWindow optionsPopMenu;
    
    //是单个设备还是多个设备
    private boolean isSingleDevice;
    
    //自身设备类型
    public static enum DEVICE_TYPE {
        /**
         * Two constants share one drawable, and DEFAULT uses the same drawable as another
         * constant, so distinct names do not mean distinct images.
         */
        HG8245Q("HG8245Q", R.drawable.my_family_network_hg8245q),
        HG8346M("HG8346M", R.drawable.my_family_network_hg8346r),
        HG8346R_256M("HG8346R-256M", R.drawable.my_family_network_hg8346r),
        SA1456C("SA1456C", R.drawable.my_family_network_sa1456c),
        HS3025("HS3025", R.drawable.my_family_network_hs3025),
        DEFAULT("unknown", R.drawable.my_family_network_hs3025);
        
        // 设备类型描述
        private String strDeviceType;
        
        // 设备类型图片
        private int resource;
        
        private DEVICE_TYPE(String strDeviceType, int resource) {
            this.strDeviceType = strDeviceType;
            this.resource = resource;
        }
        
        /**
         * Returns the image currently stored in this constant, which setDeviceType may have
         * overwritten since the constant was created.
         */
        public int getResource() {
            return resource;
        }
        
        /**
         * set one DEVICE_TYPE object by strDeviceType
         * 
         * @param strDeviceType
         */
        public void setDeviceType(String strDeviceType) {
            // Overwrites this constant's own fields instead of handing back another constant;
            // because an enum constant exists once, the new name and image are seen through every
            // reference to it, such as deviceType, which starts as DEFAULT and so DEFAULT itself
            // is changed.
            this.strDeviceType = strDeviceType;
            DEVICE_TYPE temp;
            // A switch on a null string throws NullPointerException; both callers check the string
            // with StringUtils.isEmpty before calling.
            switch (strDeviceType) {
                case "HG8245Q":
                    temp = DEVICE_TYPE.HG8245Q;
                    break;
                case "HG8346R-256M":
                    temp = DEVICE_TYPE.HG8346R_256M;
                    break;
                case "HG8346M":
                    temp = DEVICE_TYPE.HG8346M;
                    break;
                case "HS3025":
                    temp = DEVICE_TYPE.HS3025;
                    break;
                case "SA1456C":
                    temp = DEVICE_TYPE.SA1456C;
                    break;
                default:
                    // DEFAULT's own resource may have been changed by an earlier call, so unknown
                    // names use the image DEFAULT is declared with.
                    resource = R.drawable.my_family_network_hs3025;
                    return;
            }
            // The image is taken from the matching constant.
            resource = temp.getResource();
            
        }
    }
    
    /**
     * 当前设备类型
     */
    public DEVICE_TYPE deviceType = DEVICE_TYPE.DEFAULT;
    
    /**
     * 记录ont连接wifi时间，用于实时更新时间
     */
    private int ontConnTime = 0;
    
    /**
     * Index of the leftmost of the two strip entries on screen; initApView clamps it to 0..size-2
     * and the arrow handlers move it by one.
     */
    private int hrLvPosition = 0;
    
    /**
     * Nulled in onDestroy, so handler callbacks that use it check for null first.
     */
    private MyNetwrokContract.IPresent myNetworkPresenter;
    
    /**
     * titles, images and classes are parallel arrays read by the same index; initMenuData loops
     * over images.length, so all six arrays must stay the same length and in matching order.
     */
    private int[] titles;
    
    private int[] images;
    
    private Class<?>[] classes;
    
    /**
     * The SC arrays hold the same entries as the plain arrays in a different order;
     * Util.isScWoVersion decides which set fills the menu.
     */
    private int[] titlesSC;
    
    private int[] imagesSC;
    
    private Class<?>[] classesSC;
    
    /**
     * app所在菜单列表对象
     */
    private ArrayList<MyNetMenuItem> myNetMenuItemList = null;
    
    /**
     * GridView集合，表示多少页的应用
     */
    private ScrollLayout mScrollLayout;
    
    /**
     * 判断当前浏览第几页应用
     */
    private LinearLayout pageSelectLlayout;
    
    /**
     * 总共有多少页应用
     */
    private int pageCount;
    
    /**
     * 设置每页显示应用数2*4(方向*个数)
     */
    private static final float APP_PAGE_SIZE = 8.0f;
    
    //dongle和ap集合
    private List<APInfo> apAndDongleList = new ArrayList<>();
    
    /**
     * Last cumulative upload and download counters; an empty first element means no sample has
     * been taken yet, so the first setOntFlow call only stores a baseline.
     */
    private String[] oldTrafficArr = {"", ""};
    
    /**
     * Time of the stored sample; setOntFlow multiplies by 1000 to get a per-second rate, which
     * treats these timestamps as milliseconds.
     */
    private long oldOntTime;
    
    /**
     * Ticks once per second to drive the uptime display; setOntTime replaces it and onPause and
     * onDestroy cancel it.
     */
    private Timer timer;
    
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    
    /**
     * Left and right arrows for the strip; initApView and onClick show each only when there is an
     * entry further in that direction.
     */
    private View moveLeft;
    
    private View moveRight;
    
    @SuppressLint({"InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_network);
        // initView must come before initData because initDevType sets the image on ontImg, and it
        // builds the menu that depends on the arrays filled at its start.
        initView();
        initPopWindownView();
        initData();
        
    }
    
    /**
     * 初始化View
     */
    private void initView() {
        // Fills the menu arrays, so it has to run before initMenuData at the end of this method.
        isWifiChannelSupport(this.getBaseContext());
        // 顶部
        topView = findViewById(R.id.myfamily_network_top);
        
        backBtn = (ImageView) topView.findViewById(R.id.topdefault_leftbutton);
        backBtn.setOnClickListener(this);
        // Only in this branch is topRightBtn assigned and given a listener, so the popup case in
        // onClick, which anchors on it, can only be reached when it is non-null.
        if (Util.isNear(this) && Util.isLocalLogin(this)) {
            backBtn.setVisibility(View.GONE);
            // 右侧按钮
            topRightBtn = (ImageView) topView.findViewById(R.id.topdefault_rightbutton);
            topRightBtn.setBackgroundResource(R.drawable.more);
            topRightBtn.setOnClickListener(this);
        }
        topProgressBar = (ProgressBar) findViewById(R.id.top_progressBar);
        // 标题
        topTitleTv = (TextView) topView.findViewById(R.id.topdefault_centertitle);
        topTitleTv.setText(R.string.my_family_network);
        ontOfflineImg = (ImageView) findViewById(R.id.my_family_work_offline);
        ontLlayout = (LinearLayout) findViewById(R.id.ll_bv_ont);
        // ONT图片
        ontImg = (ImageView) findViewById(R.id.iv_ont);
        // ONT接入设备数
        ontAttachNumTv = (TextView) findViewById(R.id.bv_ont);
        ontNameTv = (TextView) findViewById(R.id.tv_ontname);
        ontNameTv.setText(R.string.family_network_ont);
        // Kept invisible until initDevList has a count to show and makes it visible.
        ontLlayout.setVisibility(View.INVISIBLE);
        // ont event
        ontLlayout.setOnClickListener(this);
        ontImg.setOnClickListener(this);
        
        // ONT wifi状态
        ontWifiStatusIv = (ImageView) findViewById(R.id.iv_wifi_status);
        
        // 左线图片
        leftLineImg = (ImageView) findViewById(R.id.left_lines);
        centerLineImg = (ImageView) findViewById(R.id.center_lines);
        rightLineImg = (ImageView) findViewById(R.id.right_lines);
        
        loadDonglePb = findViewById(R.id.pb_family_network);
        
        // All three connector lines stay hidden until initApView picks the single or double
        // layout.
        leftLineImg.setVisibility(View.GONE);
        centerLineImg.setVisibility(View.GONE);
        rightLineImg.setVisibility(View.GONE);
        
        apListView = (HorizontalListView) findViewById(R.id.ap_infos);
        // Touch scrolling is off, so the visible window moves only through setSelection calls from
        // the arrow handlers and initApView.
        apListView.setScrollEnable(false);
        singleApFlayout = findViewById(R.id.fl_single_ap);
        apRlayout = findViewById(R.id.ap_rl);
        singleApFlayout.setVisibility(View.GONE);
        apRlayout.setVisibility(View.GONE);
        apAdapter = new ApInfoAdapter();
        // The adapter copies the list into its own, so later changes to apAndDongleList show only
        // after another setData call.
        apAdapter.setData(apAndDongleList);
        // ap弹出
        apListView.setAdapter(apAdapter);
        
        moveLeft = findViewById(R.id.iv_move_left);
        moveRight = findViewById(R.id.iv_move_right);
        
        moveLeft.setOnClickListener(this);
        moveRight.setOnClickListener(this);
        
        moveLeft.setVisibility(View.GONE);
        moveRight.setVisibility(View.GONE);
        // ONT连接时间
        ontConnectTimeTv = (TextView) findViewById(R.id.ont_connect_time);
        // ONT上传流量
        ontUploadFlowTv = (TextView) findViewById(R.id.ont_upload_flow);
        // ONT 下载流量
        ontDownloadFlowTv = (TextView) findViewById(R.id.ont_download_flow);
        // DEFAULT
        ontUploadFlowTv.setText(" 0" + getString(R.string.flow_speed_KB)+ getString(R.string.speed_unit)+ "  ");
        // DEFAULT
        ontDownloadFlowTv.setText(" 0" + getString(R.string.flow_speed_KB)+ getString(R.string.speed_unit));
        pageSelectLlayout = (LinearLayout) findViewById(R.id.pageiconSelect);
        mScrollLayout = (ScrollLayout) findViewById(R.id.my_family_net_bottom_menu_scrollview);
        // Only keeps the page dots in step with flings; it returns false so ScrollLayout still
        // handles the touch itself.
        mScrollLayout.setOnTouchListener(new View.OnTouchListener() {
            
            VelocityTracker mVelocityTracker;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // The tracker is obtained at the first event of a gesture and recycled on
                // ACTION_UP, so each gesture measures its own movement.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                
                mVelocityTracker.addMovement(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.info(TAG, "ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.info(TAG, "ACTION_MOVE");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Logger.info(TAG, "ACTION_CANCEL");
                        break;
                    case MotionEvent.ACTION_UP:
                        VelocityTracker velocityTracker = mVelocityTracker;
                        
                        velocityTracker.computeCurrentVelocity(1000);
                        int velocityX = (int) velocityTracker.getXVelocity();
                        // A positive X velocity means a fling to the right, toward the previous
                        // page; for example a fling at 800 px/s while on page index 1 selects dot
                        // 0, and on page 0 nothing changes.
                        if (velocityX > SNAP_VELOCITY && mScrollLayout.getCurScreen() > 0) {
                            // 获取前一页
                            if (pageSelectLlayout.getChildCount() != 0) {
                                for (int i = 0; i < pageCount; i++) {
                                    pageSelectLlayout.getChildAt(i)
                                        .setBackgroundResource(R.drawable.page_default);
                                }
                                pageSelectLlayout.getChildAt(mScrollLayout.getCurScreen() - 1)
                                    .setBackgroundResource(R.drawable.page_selected);
                            }
                        }
                        else if (velocityX < -SNAP_VELOCITY
                            && mScrollLayout.getChildCount() - 1 > mScrollLayout.getCurScreen()) {
                            // 获取后一页
                            if (pageSelectLlayout.getChildCount() != 0) {
                                for (int i = 0; i < pageCount; i++) {
                                    pageSelectLlayout.getChildAt(i)
                                        .setBackgroundResource(R.drawable.page_default);
                                }
                                pageSelectLlayout.getChildAt(mScrollLayout.getCurScreen() + 1)
                                    .setBackgroundResource(R.drawable.page_selected);
                            }
                        }
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Needs mScrollLayout and pageSelectLlayout from just above, since it removes and adds
        // their children.
        initMenuData();
    }
    
    private void isWifiChannelSupport(Context context){
        // The resource text is compared ignoring case; a match gives six entries including Wi-Fi
        // channel, anything else gives five without it.
        if ("YES".equalsIgnoreCase(context.getString(R.string.support_wifi_channel))) {
            titles = new int[]{R.string.ifamily_device,
                               R.string.morefind_modifi_ontwifi,
                               R.string.wifi_power_mode,
                               R.string.wifi_channel,
                               R.string.parent_ctrl,
                               R.string.networkVistor,};
            images = new int[]{R.drawable.myfamilydevice,
                               R.drawable.wifi_set,
                               R.drawable.wifi_power,
                               R.drawable.wifi_channel,
                               R.drawable.panper_control,
                               R.drawable.visitor_network,};
            classes = new Class[]{ConnectedDeviceActivity.class,
                                  WifiManagerActivity.class,
                                  WifiIntensityActivity.class,
                                  WifiChannelActivity.class,
                                  MasterControlActivity.class,
                                  NetworkVistorActivity.class,};
            titlesSC = new int[]{R.string.ifamily_device,
                                 R.string.wifi_power_mode,
                                 R.string.wifi_channel,
                                 R.string.morefind_modifi_ontwifi,
                                 R.string.networkVistor,
                                 R.string.parent_ctrl,};
            imagesSC = new int[]{R.drawable.myfamilydevice,
                                 R.drawable.wifi_power,
                                 R.drawable.wifi_channel,
                                 R.drawable.wifi_set,
                                 R.drawable.visitor_network,
                                 R.drawable.panper_control,};
            classesSC = new Class[]{ConnectedDeviceActivity.class,
                                    WifiIntensityActivity.class,
                                    WifiChannelActivity.class,
                                    WifiManagerActivity.class,
                                    NetworkVistorActivity.class,
                                    MasterControlActivity.class,};
        } else {
            titles = new int[]{R.string.ifamily_device,
                               R.string.morefind_modifi_ontwifi,
                               R.string.wifi_power_mode,
                               R.string.parent_ctrl,
                               R.string.networkVistor,};
            images = new int[]{R.drawable.myfamilydevice,
                               R.drawable.wifi_set,
                               R.drawable.wifi_power,
                               R.drawable.panper_control,
                               R.drawable.visitor_network,};
            classes = new Class[]{ConnectedDeviceActivity.class,
                                  WifiManagerActivity.class,
                                  WifiIntensityActivity.class,
                                  MasterControlActivity.class,
                                  NetworkVistorActivity.class,};
            titlesSC = new int[]{R.string.ifamily_device,
                                 R.string.wifi_power_mode,
                                 R.string.morefind_modifi_ontwifi,
                                 R.string.networkVistor,
                                 R.string.parent_ctrl,};
            imagesSC = new int[]{R.drawable.myfamilydevice,
                                 R.drawable.wifi_power,
                                 R.drawable.wifi_set,
                                 R.drawable.visitor_network,
                                 R.drawable.panper_control,};
            classesSC = new Class[]{ConnectedDeviceActivity.class,
                                    WifiIntensityActivity.class,
                                    WifiManagerActivity.class,
                                    NetworkVistorActivity.class,
                                    MasterControlActivity.class,};
        }
        
    }
    
    private void initMenuData() {
        
        // 特定条件下，动态显示app入口，生成所有app入口数据
        myNetMenuItemList = new ArrayList<MyNetMenuItem>();
        
        // Both array sets have the same length in either branch of isWifiChannelSupport, so
        // images.length bounds the SC arrays too.
        for (int i = 0; i < images.length; i++) {
            MyNetMenuItem myNetMenuItem = new MyNetMenuItem();
            if (Util.isScWoVersion(this)) {
                myNetMenuItem.setTitle(getApplicationContext().getResources().getString(titlesSC[i]));
                myNetMenuItem.setImageSrc(imagesSC[i]);
                myNetMenuItem.setTargetCls(classesSC[i]);
            } else {
                myNetMenuItem.setImageSrc(images[i]);
                myNetMenuItem.setTitle(getApplicationContext().getResources().getString(titles[i]));
                myNetMenuItem.setTargetCls(classes[i]);
            }
            myNetMenuItemList.add(myNetMenuItem);
        }
        // Plugin apps are appended after the built-in entries, so they take the later grid
        // positions and later pages; only apps whose extension point equals one fixed identifier
        // string are added.
        List<App> appList = PluginManager.getInstance().getSmartApps();
        for (App app : appList) {
            if (!StringUtils.isEmpty(app.getExtendsPoint())
                && "com.huawei.openlife.homenetwork".equals(app.getExtendsPoint())) {
                MyNetMenuItem myNetMenuItem = new MyNetMenuItem(true);
                myNetMenuItem.setThirdPluginImageSrc(app.getIcon());
                myNetMenuItem.setTitle(app.getTitle());
                myNetMenuItem.setThirdPluginEntry(app.getEntry());
                myNetMenuItemList.add(myNetMenuItem);
            }
        }

        mScrollLayout.removeAllViews();
        pageSelectLlayout.removeAllViews();
        // 判断有几页应用 pageCount表示有几页
        pageCount = (int) Math.ceil(myNetMenuItemList.size() / APP_PAGE_SIZE);
        for (int i = 0; i < pageCount; i++) {
            GridView appPage = new GridView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            appPage.setLayoutParams(layoutParams);
            appPage.setGravity(Gravity.CENTER);
            appPage.setVerticalSpacing(0);
            appPage.setHorizontalSpacing(0);
            // 创建每页数据 pageNum表示第几页
            appPage.setAdapter(new MyNetWorkMenuGridAdapter(this, myNetMenuItemList, i));
            // Four columns times two rows gives the eight entries per page set by APP_PAGE_SIZE.
            appPage.setNumColumns(4);
            appPage.setOnItemClickListener(appItemListener);
            appPage.setVerticalScrollBarEnabled(false);
            mScrollLayout.addView(appPage);
        }
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕的宽
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // 获取父布局的属性
        ViewGroup.LayoutParams mlayoutParams = mScrollLayout.getLayoutParams();
        // 修改父布局的 高
        mlayoutParams.height = screenWidth / 2;
        // 重新设置父布局的属性
        mScrollLayout.setLayoutParams(mlayoutParams);
        
        // Dots are built only for more than one page, with the first one selected to match the
        // layout starting on page 0.
        if (pageCount > 1) {// 创建页面选择滑点
            for (int i = 0; i < pageCount; i++) {
                ImageView imgview = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 0, 5, 0);
                imgview.setLayoutParams(layoutParams);
                if (i == 0) {
                    imgview.setBackgroundResource(R.drawable.page_selected);
                }
                else {
                    imgview.setBackgroundResource(R.drawable.page_default);
                }
                pageSelectLlayout.addView(imgview);
            }
        }
        else {
            pageSelectLlayout.removeAllViews();
        }
    }
    
    /**
     * 初始化右上角弹出菜单
     */
    private void initPopWindownView() {
        // Reuses a shared popup layout, hides the rows and dividers this screen does not use, and
        // relabels the remaining row as system settings.
        View popView = LayoutInflater.from(this).inflate(R.layout.familymem_detail_pop, null);
        LinearLayout turnOverRightMenu;
        LinearLayout removeMemMenu;
        LinearLayout resetPwdMenu;
        
        TextView tvFamilymemPopRemove = (TextView) popView.findViewById(R.id.tv_familymem_pop_remove);
        tvFamilymemPopRemove.setText(R.string.catManager);
        tvFamilymemPopRemove.setVisibility(View.GONE);
        popView.findViewById(R.id.familymem_pop_thirdline).setVisibility(View.GONE);
        popView.findViewById(R.id.familymem_pop_firstline).setVisibility(View.GONE);
        TextView tvFamilymemPopResetpwd = (TextView) popView.findViewById(R.id.tv_familymem_pop_resetpwd);
        tvFamilymemPopResetpwd.setText(R.string.system_set);
        
        turnOverRightMenu = (LinearLayout) popView.findViewById(R.id.familymem_pop_turnover);
        
        turnOverRightMenu.setVisibility(View.GONE);
        removeMemMenu = (LinearLayout) popView.findViewById(R.id.familymem_pop_remove);
        removeMemMenu.setClickable(true);
        // Both rows forward clicks to onClick, where the relabeled row opens system settings and
        // the other opens gateway management.
        removeMemMenu.setOnClickListener(this);
        
        resetPwdMenu = (LinearLayout) popView.findViewById(R.id.familymem_pop_resetpwd);
        resetPwdMenu.setClickable(true);
        resetPwdMenu.setOnClickListener(this);
        popView.findViewById(R.id.familymem_pop_secondline).setVisibility(View.GONE);
        optionsPopMenu = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        optionsPopMenu.setFocusable(true);
        // A background drawable is set because the platform relies on one for outside touches to
        // dismiss a PopupWindow on older versions.
        optionsPopMenu.setBackgroundDrawable(new BitmapDrawable());
        optionsPopMenu.setOutsideTouchable(true);
    }
    
    /**
     * 初始化数据
     * 
     */
    private void initData() {
        // The progress bar stays until setOntType gets a non-empty type or the device load
        // succeeds or fails.
        topProgressBar.setVisibility(View.VISIBLE);
        handler = new BaseHandler<>(this);
        // Presenters are created only when absent, and both receive TAG so onDestroy can cancel
        // their requests.
        if (connectedDevicePresenter == null) {
            connectedDevicePresenter = new ConnectedDevicePresenter(TAG, this, this);
        }
        if (myNetworkPresenter == null) {
            myNetworkPresenter = new MyNetworkPresenter(TAG, this, this);
        }
        // Runs before the device request so a cached gateway image can be shown at once and the
        // type request can be skipped.
        initDevType();
        connectedDevicePresenter.getAllDevices();
        myNetworkPresenter.getOntWifiStatus();
    }
    
    /**
     * 初始化ont设备类型.
     */
    private void initDevType() {
        // deviceType
        String mac = BaseSharedPreferences.getString("mac");
        String strLastMac = BaseSharedPreferences.getString("lastMac");
        // A stored type is reused only when the current MAC equals the last one seen; a different
        // or empty MAC is saved as the new last MAC and the type is requested.
        if (!StringUtils.isEmpty(mac) && mac.equals(strLastMac)) {
            String strDeviceType = BaseSharedPreferences.getString("deviceType");
            if (!StringUtils.isEmpty(strDeviceType)) {
                deviceType.setDeviceType(strDeviceType);
                ontImg.setBackgroundResource(deviceType.getResource());
                // 当设备类型不为空，并且 ont版本号也不为空，则不需要去请求门户设备类型了，节省网络资源
                if (!StringUtils.isEmpty(DeviceCache.getOntVersion())) {
                    return;
                }
            }
        }
        else {
            BaseSharedPreferences.setString("lastMac", mac);
        }
        myNetworkPresenter.getOntType();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // initDevList reads only DeviceCache, so every return to this screen redraws the strip and
        // count from whatever the cache holds, unless the base class's isFinish flag is set.
        if (!isFinish) {
            this.initDevList();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the uptime and traffic requests on every resume; their results restart the
        // one-second Timer and the ten-second poll that onPause stops.
        myNetworkPresenter.getOntConnTime();
        myNetworkPresenter.getOntFlow();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(REFERSH_TRAFFIC);
        if (timer != null) {
            timer.cancel();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every queued message keeps Timer ticks or polls from reaching views after
        // destroy; the presenters are then released and their tagged HTTP requests canceled.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
        if (connectedDevicePresenter != null) {
            connectedDevicePresenter.onDestroy();
            connectedDevicePresenter = null;
        }
        
        if (myNetworkPresenter != null) {
            myNetworkPresenter.onDestroy();
            myNetworkPresenter = null;
        }
        HttpProxy.getInstance().cancel(TAG);
    }
    
    /**
     * 
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_bv_ont:
            case R.id.iv_ont:
                // 跳转设备详情
                intent = new Intent(this, OntManageActivity.class);
                intent.putExtra(TYPE, TYPE_ONT);
                // Passes the displayed attached-device count as a string to the management screen.
                intent.putExtra(DEVICE_NUM, ontAttachNumTv.getText().toString());
                startActivity(intent);
                break;
            case R.id.iv_move_left:
                // Moves the window one entry left, floored at 0, and hides the left arrow once it
                // reaches the start.
                if (hrLvPosition > 0) {
                    hrLvPosition--;
                }
                apListView.setSelection(hrLvPosition);
                moveRight.setVisibility(View.VISIBLE);
                if (hrLvPosition == 0) {
                    moveLeft.setVisibility(View.GONE);
                }
                refreshLineStatus();
                break;
            case R.id.iv_move_right:
                // No upper bound is checked here; the right arrow is hidden when the position
                // reaches size-2, so with 4 entries it disappears at position 2, the last full
                // pair.
                hrLvPosition++;
                apListView.setSelection(hrLvPosition);
                moveLeft.setVisibility(View.VISIBLE);
                if (apAdapter.getCount() - 2 == hrLvPosition) {
                    moveRight.setVisibility(View.GONE);
                }
                refreshLineStatus();
                break;
            case R.id.topdefault_leftbutton:
                finish();
                break;
            case R.id.topdefault_rightbutton:
                // Toggles the popup below the right button, shifted 50 px to the left.
                if (!optionsPopMenu.isShowing()) {
                    optionsPopMenu.showAsDropDown(topRightBtn, -50, 0);
                }
                else {
                    optionsPopMenu.dismiss();
                }
                break;
            case R.id.familymem_pop_resetpwd:
                // 系统设置
                intent = new Intent(MyFamilyNetWorkActivity.this, MoreFindSystemConfigActivity.class);
                startActivity(intent);
                break;
            case R.id.familymem_pop_remove:
                intent = new Intent(MyFamilyNetWorkActivity.this, OntManageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    /**
     * Colours the connector lines from the online status of the entries on screen: one entry uses
     * the centre line, otherwise positions hrLvPosition and hrLvPosition+1. With 3 entries and
     * position 1, the left line follows entry 1 and the right line entry 2.
     */
    private void refreshLineStatus() {
        List<APInfo> apList = apAdapter.getData();
        if (1 == apList.size()) {
            centerLineImg.setImageResource("online".equals(apAndDongleList.get(0).getDeviceStatus())
                ? R.drawable.my_family_network_03 : R.drawable.my_family_network_offline03);
        }
        else if (apList.size() >= 2 && apList.size() >= hrLvPosition + 2) {
            leftLineImg.setImageResource("online".equals(apAndDongleList.get(hrLvPosition).getDeviceStatus())
                ? R.drawable.my_family_network_04 : R.drawable.my_family_network_offline04);
            rightLineImg.setImageResource("online".equals(apAndDongleList.get(hrLvPosition + 1).getDeviceStatus())
                ? R.drawable.my_family_network_05 : R.drawable.my_family_network_offline05);
        }
    }
    
    /**
     * 加载dongle和AP列表并刷新ONT接入设备数
     */
    private void initDevList() {
        // Rebuilds the list from the cache each time: dongles first, then APs, with null lists
        // skipped.
        apAndDongleList.clear();
        List<APInfo> dongleList = DeviceCache.getDongleList();
        List<APInfo> apList = DeviceCache.getApList();
        if (dongleList != null) {
            apAndDongleList.addAll(dongleList);
        }
        if (apList != null) {
            apAndDongleList.addAll(apList);
        }
        // Collections.sort is stable, so entries with equal device counts keep dongles ahead of
        // APs.
        sortApList(apAndDongleList);
        initApView();
        ontLlayout.setVisibility(View.VISIBLE);
        // The count comes from all cached devices, not from the AP and dongle entries just loaded.
        int ontAttachNum = dealOntAttachNum();
        // 展示ONT 所有接入设备总数
        ontAttachNumTv.setText(String.valueOf(ontAttachNum));
        
    }
    
    /**
     * 按接入设备数降序排列
     * 
     * @param apAndDongleList
     */
    private void sortApList(List<APInfo> apAndDongleList) {
        Collections.sort(apAndDongleList, new Comparator<APInfo>() {
            @Override
            public int compare(APInfo lhs, APInfo rhs) {
                // Subtracting rhs from lhs orders by device count from highest to lowest.
                return rhs.getDeviceNum() - lhs.getDeviceNum();
            }
        });
    }
    
    /**
     * 初始化AP
     * 
     */
    @SuppressLint({"NewApi"})
    private void initApView() {
        if (loadDonglePb != null) {
            loadDonglePb.setVisibility(View.GONE);
        }
        if (apAdapter == null) {
            apAdapter = new ApInfoAdapter();
            apAdapter.setData(apAndDongleList);
        }
        else {
            apAdapter.setData(apAndDongleList);
        }
        // Last valid start of a two-entry window; 1 entry gives 0 and 5 entries give 3, so a
        // shrunken list pulls the window back in range.
        int maxPosition = Math.max(apAndDongleList.size() - 2, 0);
        if (hrLvPosition > maxPosition) {
            hrLvPosition = maxPosition;
            apListView.setSelection(hrLvPosition);
        }
        moveLeft.setVisibility(hrLvPosition > 0 ? View.VISIBLE : View.GONE);
        // The right arrow appears only when more than two entries exist and the window is not
        // already at the last pair.
        if (apAndDongleList.size() > 2 && apAdapter.getCount() - 2 != hrLvPosition) {
            moveRight.setVisibility(View.VISIBLE);
        }
        else {
            moveRight.setVisibility(View.GONE);
        }
        // One entry uses the centre line; two or more use the left and right lines; an empty list
        // leaves lines and isSingleDevice as they were.
        if (1 == apAndDongleList.size()) {
            leftLineImg.setVisibility(View.GONE);
            centerLineImg.setVisibility(View.VISIBLE);
            rightLineImg.setVisibility(View.GONE);
            isSingleDevice = true;
        }
        else if (apAndDongleList.size() >= 2) {
            leftLineImg.setVisibility(View.VISIBLE);
            centerLineImg.setVisibility(View.GONE);
            rightLineImg.setVisibility(View.VISIBLE);
            isSingleDevice = false;
        }
        // Called after the line visibility is set so the images match the current entries.
        this.refreshLineStatus();
        if (isSingleDevice) {
            singleApFlayout.setVisibility(View.VISIBLE);
            apRlayout.setVisibility(View.GONE);
            // The single-entry views are looked up on each call and every value falls back for an
            // empty list: no name, count "0".
            ImageView apNetwork = (ImageView) findViewById(R.id.iv_ap_info_network);
            TextView apText = (TextView) findViewById(R.id.tv_ap_info_network);
            TextView numText = (TextView) findViewById(R.id.bv_ap_network);
            LinearLayout numLayout = (LinearLayout) findViewById(R.id.ll_bv_ap_network);
            if (!apAndDongleList.isEmpty()) {
                numLayout.setVisibility("online".equals(apAndDongleList.get(0).getDeviceStatus()) ? View.VISIBLE
                    : View.GONE);
            }
            if (!apAndDongleList.isEmpty() && apAndDongleList.get(0).isDongle()) {
                apNetwork.setImageResource(R.drawable.usbdongle);
            }
            else {
                apNetwork.setImageResource(R.drawable.my_family_network_06);
            }
            apText.setText(!apAndDongleList.isEmpty() ? apAndDongleList.get(0)
                .getName() : "");
            numText.setText(apAndDongleList.isEmpty() ? "0"
                : String.valueOf(apAndDongleList.get(0)
                    .getDeviceNum()));
            // The listener reads the list when tapped, so it opens whatever entry is first at that
            // moment, and does nothing if the list is empty.
            singleApFlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!apAndDongleList.isEmpty()) {
                        Intent intent = new Intent(MyFamilyNetWorkActivity.this, DongleAndApDetailActivity.class);
                        intent.putExtra("info", apAndDongleList.get(0));
                        MyFamilyNetWorkActivity.this.startActivity(intent);
                    }
                }
            });
        }
        else {
            singleApFlayout.setVisibility(View.GONE);
            apRlayout.setVisibility(View.VISIBLE);
            // Pushes the latest list into the adapter again and redraws the strip.
            apAdapter.setData(apAndDongleList);
            apAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 处理ONT下面所有挂接设备（终端设备）.
     */
    private int dealOntAttachNum() {
        // Counts cached devices whose info says they are attached to the gateway; null entries or
        // infos are skipped and a null list gives 0.
        int ontAttchNum = 0;
        List<DeviceItem> allDevItem = DeviceCache.getAllDevice();
        if (allDevItem != null) {
            for (DeviceItem item : allDevItem) {
                if (item == null) {
                    continue;
                }
                DeviceInfo devInfo = item.getDevice();
                if (devInfo != null && devInfo.isOntMountDev()) {
                    ontAttchNum++;
                }
            }
        }
        return ontAttchNum;
    }
    
    // 自定义适配器
    private class ApInfoAdapter extends BaseAdapter {
        
        // 私有集合
        private List<APInfo> topList = new ArrayList<APInfo>();
        
        // 适配器构造函数
        public ApInfoAdapter() {
            
        }
        
        // 适配器设置数据
        public void setData(List<APInfo> data) {
            // Copies the entries, so the adapter keeps its own list apart from the caller's.
            topList.clear();
            topList.addAll(data);
        }
        
        public List<APInfo> getData() {
            return topList;
        }
        
        // 适配器重写函数
        @Override
        public int getCount() {
            return topList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return topList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @SuppressLint({"InflateParams", "NewApi"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Standard holder pattern: views are inflated and looked up once, then recycled rows
            // reuse the holder stored in their tag.
            if (convertView == null) {
                // 加载布局，控件赋值，布局放到自定义控件中
                convertView = View.inflate(MyFamilyNetWorkActivity.this.getApplicationContext(),
                    R.layout.list_item_ap_info,
                    null);
                mHolder = new ViewHolder();
                // 元素赋值
                mHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_ap_info);
                mHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_ap_info);
                mHolder.mBadgeView = (TextView) convertView.findViewById(R.id.bv_ap);
                mHolder.numView = convertView.findViewById(R.id.ll_bv_ap);
                convertView.setTag(mHolder);
            }
            else {
                // 取出控件
                mHolder = (ViewHolder) convertView.getTag();
            }
            if (topList.get(position).isDongle()) {
                mHolder.mImageView.setImageResource(R.drawable.usbdongle);
            }
            else {
                mHolder.mImageView.setImageResource(R.drawable.my_family_network_06);
            }
            mHolder.mTextView.setText(topList.get(position)
                .getName());
            
            // The device-count badge is shown only for entries whose status is "online".
            mHolder.numView.setVisibility("online".equals(topList.get(position)
                .getDeviceStatus()) ? View.VISIBLE : View.GONE);
            mHolder.mBadgeView.setText(String.valueOf(topList.get(position)
                .getDeviceNum()));
            
            // A new listener is set on each bind; it checks the bound position against the list at
            // tap time, since the list may have changed since binding.
            mHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!topList.isEmpty() && topList.size() > position) {
                        Intent intent = new Intent(MyFamilyNetWorkActivity.this, DongleAndApDetailActivity.class);
                        intent.putExtra("info", topList.get(position));
                        MyFamilyNetWorkActivity.this.startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }
    
    private class ViewHolder {
        
        ImageView mImageView;
        
        TextView mTextView;
        
        TextView mBadgeView;
        
        View numView;
    }
    
    @Override
    public void isOntOnline(boolean isOnline) {
        // Shows the offline marker when the gateway is reported offline and hides it otherwise.
        if (!isOnline) {
            ontOfflineImg.setVisibility(View.VISIBLE);
        }
        else {
            ontOfflineImg.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void setOntType(String ontType) {
        // An empty type changes nothing, leaving the progress bar visible and the stored type as
        // it was; a non-empty one is saved for the next initDevType and sets the image.
        if (!StringUtils.isEmpty(ontType)) {
            topProgressBar.setVisibility(View.GONE);
            // 存设备类型本地
            BaseSharedPreferences.setString("deviceType", ontType);
            deviceType.setDeviceType(ontType);
            ontImg.setBackgroundResource(deviceType.getResource());
        }
        
    }
    
    @Override
    public void setOntTime(int connTime) {
        // Any uptime result means the gateway answered, so the offline marker is hidden.
        ontOfflineImg.setVisibility(View.GONE);
        if (connTime != 0) {
            // The Timer fires at once and then every 1000 ms; it runs on its own thread, so it
            // only posts a message and the handler does the view update. Each tick adds one before
            // drawing, so 3725 first shows 01:02:06.
            ontConnTime = connTime;
            // 通过定时器实时更新时间
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(REFERSH_TIME);
                }
            }, 0, 1000);
        }
        else {
            // A zero uptime shows a placeholder and starts no new Timer.
            ontConnectTimeTv.setText(" --:--:--");
        }
    }
    
    @Override
    public void setOntFlow(long nowTime, String[] newTrafficArr) {
        // 上次记录的数据为空，直接保存数据
        if (oldTrafficArr[0].isEmpty()) {
            oldTrafficArr = newTrafficArr;
            oldOntTime = nowTime;
            handler.sendEmptyMessageDelayed(REFERSH_TRAFFIC, 10 * 1000);
        }
        else {
            // 上传流量
            long uploadSize = 1024 * (Long.valueOf(newTrafficArr[0]) - Long.valueOf(oldTrafficArr[0]));
            // 下载流量
            long downloadSize = 1024 * (Long.valueOf(newTrafficArr[1]) - Long.valueOf(oldTrafficArr[1]));
            // 时间间隔
            long timeInterval = nowTime - oldOntTime;
            // 上传速率
            long uploadSpeed = (long) ((Float.valueOf(uploadSize) / Float.valueOf(timeInterval) * 1000));
            // 下载速率
            long downloadSpeed = (long) ((Float.valueOf(downloadSize) / Float.valueOf(timeInterval) * 1000));
            
            ontUploadFlowTv.setText(" " + FormatSize.formatStorageSize(uploadSpeed) + getString(R.string.speed_unit) + "  ");
            ontDownloadFlowTv.setText(" " + FormatSize.formatStorageSize(downloadSpeed)+ getString(R.string.speed_unit));
            
            // The new sample becomes the baseline and the next poll is queued ten seconds out;
            // callBack then asks for flow again, which calls back here.
            oldTrafficArr = newTrafficArr;
            oldOntTime = nowTime;
            handler.sendEmptyMessageDelayed(REFERSH_TRAFFIC, 10 * 1000);
        }
    }
    
    @Override
    public void setOntWifiStatus(boolean isOpen) {
        // Also redrawn from the Wi-Fi settings result in onActivityResult.
        ontWifiStatusIv.setImageResource(isOpen ? R.drawable.strong_wifi
            : R.drawable.no_wifi);
    }
    
    /**
     * 设置ONT连接时间
     * 
     */
    private void setOntConnTime() {
        String hourString;
        String minString;
        String secondString;
        // Adds one second before formatting; hours are zero-padded to two digits but grow past two
        // digits after 99 hours.
        ontConnTime++;
        int hour = ontConnTime / 3600;
        if (hour < 10) {
            hourString = "0" + hour;
        }
        else {
            hourString = "" + hour;
        }
        int min = (ontConnTime % 3600) / 60;
        if (min < 10) {
            minString = "0" + min;
        }
        else {
            minString = "" + min;
        } 
        int second = (ontConnTime % 3600) % 60;
        if (second < 10) {
            secondString = "0" + second;
        }
        else {
            secondString = "" + second;
        }
        ontConnectTimeTv.setText(" " + hourString + ":" + minString + ":" + secondString);
        
    }
    
    private AdapterView.OnItemClickListener appItemListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Turns a position on the current page into a list index: page 1, position 2 gives 2 +
            // 1 * 8 = 10.
            int i = (int) (position + mScrollLayout.getCurScreen() * APP_PAGE_SIZE);
            MyNetMenuItem myNetMenuItem = myNetMenuItemList.get(i);
            // Plugin entries open in a web view that receives their entry and title.
            if (myNetMenuItem.isThirdPlugin()) {
                // 打开第三方应用
                Bundle bundle = new Bundle();
                bundle.putString("entry", myNetMenuItem.getThirdPluginEntry());
                bundle.putString("title", myNetMenuItem.getTitle());
                Intent intentPlugin = new Intent(MyFamilyNetWorkActivity.this, WebViewActivity.class);
                intentPlugin.putExtras(bundle);
                startActivity(intentPlugin);
            }
            else {
                Class<?> targetCls = myNetMenuItem.getTargetCls();
                Intent intent = new Intent(MyFamilyNetWorkActivity.this, targetCls);
                // The Wi-Fi settings and connected-device screens open with request codes; every
                // other entry opens without expecting a result.
                if (WifiManagerActivity.class == targetCls) {
                    startActivityForResult(intent, ONT_WIFI_STATUS);
                }
                else if (ConnectedDeviceActivity.class == targetCls) {
                    startActivityForResult(intent, ONT_SIZE);
                }
                else {
                    startActivity(intent);
                }
            }
        }
        
    };
    
    @Override
    public void callBack(Message msg) {
        int code = msg.what;
        switch (code) {
            case REFERSH_TIME:
                // 设置连接时间
                setOntConnTime();
                break;
            // 轮询流量
            case REFERSH_TRAFFIC:
                // The presenter is nulled in onDestroy, so a poll that arrives late does nothing.
                if (myNetworkPresenter != null) {
                    myNetworkPresenter.getOntFlow();
                }
                break;
            default:
                break;
        }
        
    }
    
    @Override
    public void loadDeviceSucceed(boolean isSuccess) {
        // A false result leaves the progress bar and list unchanged.
        if (isSuccess) {
            topProgressBar.setVisibility(View.GONE);
            initDevList();
        }
    }
    
    @Override
    public void loadDeviceFailed() {
        if (!hasFailed) {
            topProgressBar.setVisibility(View.GONE);
            loadDonglePb.setVisibility(View.GONE);
            ToastUtil.show(this, R.string.error_timeout_info);
            hasFailed = true;
        }
        
    }
    
    @Override
    public void setPreAdd(boolean isPreAdd) {
        
    }
    
    @Override
    public void deleteDev(boolean isSuccess, DeviceInfo devInfo, String callbackResult) {
        
    }
    
    @Override
    public void failed() {
        // Shares loadDeviceFailed's once-only handling, so only the first failure of either kind
        // shows the toast.
        loadDeviceFailed();
    }
    
    /**
     * 
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param intent intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the Wi-Fi settings result is used, and only with RESULT_OK and data; a missing
        // extra defaults to false and shows the no-Wi-Fi icon.
        if (requestCode == ONT_WIFI_STATUS && resultCode == RESULT_OK && intent != null) {
            boolean isOpenWifi = intent.getBooleanExtra(WIFI_STATUS, false);
            ontWifiStatusIv.setImageResource(isOpenWifi ? R.drawable.strong_wifi
                : R.drawable.no_wifi);
        }
        
    }
}
