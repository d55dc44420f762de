/*
 * Shows one smart-home device in two tabs. The control tab loads the device's own web page in a
 * WebView. The basic-info tab offers renaming, moving to a room, message settings, details,
 * bandwidth and a block switch. initView reads the launching Intent into fields and builds both
 * tabs, and initWebviw attaches an AppJSBridge whose messages reach callBack(Message) through a
 * BaseHandler. That handler dispatches to network helpers, pickers and the embedded camera
 * fragment, and most answers go back to the page as a JavaScript call built by callBack(String,
 * String). Edits set ifRefresh, and the back paths then return RESULT_OK; the static inst lets
 * setRefresh reach the live screen.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.PluginItem;
import com.huawei.netopen.common.entity.PluginManagement;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SafeText;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.device.model.deletedevicemodel.DeleteDeviceCallback;
import com.huawei.netopen.device.model.deletedevicemodel.DeleteDeviceService;
import com.huawei.netopen.device.model.deletedevicemodel.DeleteDeviceUtils;
import com.huawei.netopen.device.util.DeviceUpdateUtil;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.message.DeviceMsgNoticeConfigActivity;
import com.huawei.netopen.ont.onlinedevice.BandwidthActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageFilePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;
import com.huawei.netopen.smarthome.securitymonitoring.CameraMemoryActivity;
import com.huawei.netopen.smarthome.securitymonitoring.CameraMemoryBelarusActivity;
import com.huawei.netopen.smarthome.securitymonitoring.CameraVedioFragment_new;
import com.huawei.netopen.storage.DcimActivity;
import com.huawei.netopen.storage.UploadVideoActivity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能设备管理入口
 *
 */
public class SmartDeviceInfoActivity extends UIActivity implements com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack {
    
    private static final String TAG = SmartDeviceInfoActivity.class.getName();
    
    /**
     * 设备品牌名称
     */
    public static final String DEVICE_BRAND_NAME = "brand";
    
    /**
     * 设备品牌资源
     */
    public static final String DEVICE_BRAND_RESOURCE = "brandResource";
    
    /**
     * 设备类型资源
     */
    public static final String DEVICE_TYPE_RESOURCE = "deviceTypeResource";
    
    /**
     * 设备控制入口
     */
    public static final String DEVICE_CONTROL_ENTRY = "deviceControlEntry";
    
    /**
     * 设备控制界面名称
     */
    public static final String DEVICE_CONTROL_NAME = "name";
    
    /**
     * 设备控制入口状态
     */
    public static final String DEVICE_CONTROL_STATUS = "status";
    
    /**
     * 房间id
     */
    public static final String DEVICE_ROOM_ID = "roomId";
    
    /**
     * 房间名称
     */
    public static final String DEVICE_ROOM_NAME = "roomName";
    
    /**
     * 设备定义的sn等信息
     */
    public static final String DEVICE_SN = "sn";
    
    /**
     * Intent extra key for the device MAC. When it is present and non-empty, initView shows the
     * bandwidth and block rows and starts the bandwidth lookup; the detail and bandwidth screens
     * also receive it.
     */
    public static final String DEVICE_MAC = "mac";
    
    /**
     * 设备类型名称
     */
    public static final String DEVICE_TYPE_NAME = "typeName";
    
    /**
     * 设备驱动版本号
     */
    public static final String DEVICE_DRIVER_VERSION = "deviceDriverVersion";
    
    /**
     * 返回给Js的结果中的错误码字段
     */
    private static final String ERROR_CODE = "errCode";
    
    /**
     * Index of the control tab that shows the WebView; TAB_RIGHT_IDX is the basic-info tab, and
     * tagPostion always holds one of the two.
     */
    private static final int TAB_LEFT_IDX = 0;
    
    private static final int TAB_RIGHT_IDX = 1;
    
    /**
     * Request code for the room picker; onActivityResult reads the chosen room from its result
     * extras under familyRoomName.
     */
    public static final int ASSIGN_ROOM = 1;
    
    /**
     * 选择文件Request code
     */
    private final static int CHOSE_FILE = 3;
    
    /**
     * Request code for picture and video selection, used by openDCIM and by the DcimActivity and
     * UploadVideoActivity screens; onActivityResult answers these through upPicWebReqCallbackFun.
     */
    public static final int OPEN_DCIM = 2;
    
    /**
     * The live activity. onCreate sets it first and onDestroy clears it only if it still points to
     * this instance, so the static setRefresh reaches the current screen.
     */
    private static SmartDeviceInfoActivity inst = null;
    
    private TextView topCenterTitle;
    
    private ProgressBar proBar;
    
    /*
     * 两个tab
     */
    private LinearLayout smartDeviceTab;
    
    private TextView deviceControlTab;
    
    private TextView deviceBasicTab;
    
    /**
     * Hosts the device's control page and is also the parent of videoView. Because WebView is an
     * AbsoluteLayout, the video container can be placed at page coordinates with AbsoluteLayout
     * params.
     */
    private WebView deviceListView;
    
    /**
     * Bottom pop-up built by initMenu and toggled only through popMenu. It opens from the
     * top-right button once addVideoView has switched that button to the menu icon.
     */
    private PopupWindow menuPopWindow;
    
    private View menuView;
    
    private RelativeLayout thirdPartControlEntry;
    
    private ImageView topLeftBtn;
    
    private ImageView topRightBtn;
    
    private String deviceName = "";
    
    private String roomName = "";
    
    private String deviceSN = "";
    
    private String typeName = "";
    
    private String brandName = "";
    
    /**
     * 设备驱动版本号
     */
    private String deviceDriverVersion = "";
    
    private LinearLayout deviceNameView;
    
    private TextView deviceNameTxt;
    
    private LinearLayout deviceRoomView;
    
    private TextView deviceRoomTxt;
    
    private LinearLayout deviceMesTypeView;
    
    private LinearLayout deviceDetailView;
    
    private View topDefault;
    
    /**
     * In-memory record of the device's name, SN, brand and type. After a successful rename its
     * name is updated in place, and it is written to SmartHomeCacheManager with a RoomInfo after
     * renames and room moves.
     */
    private FindDeviceInfo tempDev;
    
    private RoomInfo tempRoom;
    
    private View smartDeviceBasicInfo;
    
    private LinearLayout viewTotalTraffic;
    
    private LinearLayout viewHistoryTraffic;
    
    /**
     * Decides, each time setTabSelection shows the info tab, whether the total and history traffic
     * rows are visible.
     */
    private boolean isSSID;
    
    private String deviceTypeResource = "";
    
    private String brandResource = "";
    
    private String mac = "";
    
    private LinearLayout addblackListView;
    
    private LinearLayout bandWidthView;
    
    private TextView bandWidthTxt;
    
    /**
     * Set after a successful rename or room move, and through setRefresh after a device command
     * returns data. The back button and Back key then call setResult(RESULT_OK) before leaving,
     * and initWebviw resets it to false for a fresh page.
     */
    private boolean ifRefresh = false;
    
    /**
     * Name of the JavaScript function that receives picture or video selection results.
     * CHOSE_FILE_API sets it, and the OPEN_DCIM branch of onActivityResult reads it.
     */
    private String upPicWebReqCallbackFun = null;
    
    /**
     * Pending WebView file-chooser callback. An openFileChooser overload sets it, and
     * onActivityResult answers it once for CHOSE_FILE and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    
    /**
     * Currently selected tab. TabOnClickListener compares the tapped tab against it, so tapping
     * the tab that is already selected does nothing.
     */
    private int tagPostion = TAB_LEFT_IDX;
    
    /**
     * Set by initVideoInvisibleView, which runs only for WebCamera devices. The back paths and the
     * camera helper methods check it for null before use.
     */
    private CameraVedioFragment_new cameraVedioFragment = null;
    
    /**
     * view is viewGroup
     */
    public View videoView = null;
    
    /**
     * Mirrors the fragment's full-screen state as reported through FragmentSendListener. While it
     * is true, the Back key leaves full screen instead of navigating.
     */
    private boolean isLandScreen = false;
    
    /**
     * Position and size from the last VEDIO_CREATE request. FragmentSendListener restores them
     * when full screen ends.
     */
    private AbsoluteLayout.LayoutParams originalParams;
    
    /**
     * Derived once in initView from status and handed to the delete service in deleteDevice.
     */
    private boolean isOnline = false;
    
    /**
     * Stays "Offline" when the Intent has no status extra. The value is also appended to the
     * control page URL and chooses which delete prompt is shown.
     */
    private String status = "Offline";
    
    /**
     * Set the inst
     * instInput inst
     */
    public static void setInstance(SmartDeviceInfoActivity instInput) {
        inst = instInput;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before anything else so that setRefresh calls already target this instance
        // while the screen is built.
        setInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_home_device_control_entry);
        
        // initView builds both tabs and may start the bandwidth request. initMenu only prepares
        // the camera pop-up, which popMenu shows later.
        initView();
        
        initMenu();
    }
    
    @Override
    protected void onDestroy() {
        // Cleared only when it still points here; if a newer instance has already registered
        // itself, that reference is kept.
        if (inst == this) {
            setInstance(null);
        }
        super.onDestroy();
    }
    
    /* 初始化控件 */
    private void initView() {
        Intent intent = getIntent();
        String intentDeviceControlEntry = "";
        // Deleting is allowed unless the caller passes canDelete=false; the flag only hides the
        // delete icon for devices that are not cameras.
        boolean canDelete = true;
        if (null != intent) {
            
            intentDeviceControlEntry = intent.getStringExtra(DEVICE_CONTROL_ENTRY);
            // Without this extra, status keeps its "Offline" default and the device is treated as
            // offline.
            if (intent.hasExtra(DEVICE_CONTROL_STATUS)) {
                status = intent.getStringExtra(DEVICE_CONTROL_STATUS);
            }
            
            if (intent.hasExtra("canDelete")) {
                canDelete = intent.getBooleanExtra("canDelete", true);
            }
            
            deviceName = intent.getStringExtra(DEVICE_CONTROL_NAME);
            deviceSN = intent.getStringExtra(DEVICE_SN);
            roomName = "";
            if (!intent.hasExtra(DEVICE_ROOM_ID)) {
                roomName = intent.getStringExtra(DEVICE_ROOM_ID);
            }
            
            typeName = intent.getStringExtra(DEVICE_TYPE_NAME);
            brandName = intent.getStringExtra(DEVICE_BRAND_NAME);
            // This assignment settles roomName as the DEVICE_ROOM_ID extra, whatever the lines
            // above set; getStringExtra gives null when the extra is absent.
            roomName = intent.getStringExtra(DEVICE_ROOM_ID);
            
            brandResource = intent.getStringExtra(DEVICE_BRAND_RESOURCE);
            deviceTypeResource = intent.getStringExtra(DEVICE_TYPE_RESOURCE);
            
            deviceDriverVersion = intent.getStringExtra(DEVICE_DRIVER_VERSION);
            
            mac = intent.getStringExtra(DEVICE_MAC);
        }
        // Any status other than "Offline", in any letter case, counts as online. For example,
        // "Online" and "busy" give true, while "OFFLINE" gives false.
        this.isOnline = !"Offline".equalsIgnoreCase(status);
        final String deviceControlEntry = intentDeviceControlEntry;
        // 保存智能设备信息，临时缓存
        tempDev = new FindDeviceInfo();
        tempDev.setName(deviceName);
        tempDev.setSn(deviceSN);
        tempDev.setBrand(brandName);
        tempDev.setTypeName(typeName);
        // 保存智能设备所属房间的信息，临时缓存
        tempRoom = new RoomInfo(roomName);
        this.topDefault = findViewById(R.id.top_smart_home);
        this.topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        this.topCenterTitle.setText(deviceName);
        this.proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
        this.topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Goes back in the page's own history first; the screen closes only when the
                // WebView has nothing left to go back to.
                if (deviceListView.canGoBack()) {
                    deviceListView.goBack();
                }
                else {
                    if (SmartDeviceInfoActivity.this.ifRefresh) {
                        SmartDeviceInfoActivity.this.setResult(RESULT_OK);
                    }
                    if (null != cameraVedioFragment) {
                        // The fragment is flagged as finishing before the check. If video is
                        // showing or recording, checkVideaStop asks the user first, and its
                        // positive button finishes the activity.
                        cameraVedioFragment.setFinishFlag(); // 设置销毁标志位
                        if (cameraVedioFragment.displayAndRecording()) {
                            DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    dialog.dismiss();
                                }
                            };
                            
                            cameraVedioFragment.checkVideaStop(R.string.leave_video, postiveBtnListener);
                            
                        }
                        else {
                            finish();
                        }
                    }
                    else {
                        finish();
                    }
                    
                }
            }
        });
        
        this.topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        
        // Camera devices get the menu icon with no click handler yet; addVideoView later makes it
        // open the pop-up that holds the camera delete entry. Other devices get a delete icon,
        // hidden when canDelete is false.
        if ("webcamera".equalsIgnoreCase(typeName)) {
            topRightBtn.setImageResource(R.drawable.more);
        }
        else {
            topRightBtn.setImageResource(R.drawable.device_delete);
            topRightBtn.setVisibility(canDelete ? View.VISIBLE : View.GONE);
            
            topRightBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            topRightBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    execDelete();
                }
            });
        }
        // 设备基本信息
        smartDeviceBasicInfo = findViewById(R.id.smart_home_device_basic_info);
        thirdPartControlEntry = (RelativeLayout) findViewById(R.id.thirdPartControlEntryView);
        // The control WebView starts visible and the thirdPartControlEntry layout is hidden,
        // whichever tab content is shown later.
        deviceListView = (WebView) findViewById(R.id.deviceControlEntryView); // 第三方设备控制入口
        deviceListView.setVisibility(View.VISIBLE);
        thirdPartControlEntry.setVisibility(View.GONE);
        smartDeviceTab = (LinearLayout) findViewById(R.id.smart_device_tab);
        deviceControlTab = (TextView) findViewById(R.id.smart_device_control_tab);
        // The left control tab starts highlighted, matching tagPostion's initial TAB_LEFT_IDX.
        deviceControlTab.setBackgroundResource(R.drawable.tabbtn_left_select);
        deviceControlTab.setTextColor(this.getResources().getColor(R.color.white));
        deviceBasicTab = (TextView) findViewById(R.id.smart_device_info_tab);
        deviceBasicTab.setTextColor(this.getResources().getColor(R.color.linkhome_blue));
        // Each tab gets its own listener instance; TabOnClickListener tells the two apart by view
        // id.
        deviceControlTab.setOnClickListener(new TabOnClickListener());
        deviceBasicTab.setOnClickListener(new TabOnClickListener());
        
        deviceNameView = (LinearLayout) findViewById(R.id.ll_device_name); // 设备名称
        // Every basic-info row shares deviceInfoItemOnClickListener, which dispatches on the
        // clicked row's id.
        deviceNameView.setOnClickListener(deviceInfoItemOnClickListener);
        deviceNameTxt = (TextView) findViewById(R.id.tv_device_name);
        deviceNameTxt.setText(deviceName);
        deviceRoomView = (LinearLayout) findViewById(R.id.ll_device_room); // 所属房间
        deviceRoomView.setOnClickListener(deviceInfoItemOnClickListener);
        deviceRoomTxt = (TextView) findViewById(R.id.tv_device_room);
        deviceRoomTxt.setText(roomName);
        deviceMesTypeView = (LinearLayout) findViewById(R.id.ll_message); // 消息通知配置
        deviceMesTypeView.setOnClickListener(deviceInfoItemOnClickListener);
        
        deviceDetailView = (LinearLayout) findViewById(R.id.ll_device_detail); // 设备详情
        deviceDetailView.setOnClickListener(deviceInfoItemOnClickListener);
        
        // 黑名单开关所在行
        addblackListView = (LinearLayout) findViewById(R.id.ll_black);
        // 带宽
        bandWidthView = (LinearLayout) findViewById(R.id.ll_bandwidth_allocation);
        bandWidthView.setOnClickListener(deviceInfoItemOnClickListener);
        bandWidthTxt = (TextView) findViewById(R.id.tv_device_bandwidth);
        // The bandwidth and block rows are switched on only when a MAC is known; without one they
        // keep the visibility set in the layout.
        if (!StringUtils.isEmpty(mac)) {
            bandWidthView.setVisibility(View.VISIBLE);
            addblackListView.setVisibility(View.VISIBLE);
            
            SlipSwitchView addBlackListSwitch = (SlipSwitchView) findViewById(R.id.ssv_closelink);// 断网开关
            // Checked means blocked: checking sends "OFF" and unchecking sends "ON". After a
            // successful reply, refreshDeviceCache adds the device to the cached block list only
            // for "OFF".
            addBlackListSwitch.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
                
                @Override
                public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                    String state = "ON";
                    if (checkState) {
                        state = "OFF";
                    }
                    joinDeviceToBlackList(state, SmartDeviceInfoActivity.this.mac);
                    
                }
                
            });
            // The starting switch position comes from the cached block list, matched on MAC
            // ignoring case; the loop stops at the first match.
            List<DeviceInfo> blackDevList = DeviceCache.getBlackDevice();
            for (DeviceInfo deviceInfo : blackDevList) {
                if (mac.equalsIgnoreCase(deviceInfo.getMac())) {
                    addBlackListSwitch.setChecked(true);
                    break;
                }
            }
        }
        // 总流量入口
        viewTotalTraffic = (LinearLayout) findViewById(R.id.ll_total_traffic);
        // 查看历史流量入口
        viewHistoryTraffic = (LinearLayout) findViewById(R.id.ll_history_traffic);
        
        // 第三方设备控制入口
        if (!StringUtils.isEmpty(deviceControlEntry)) {
            initWebviw(deviceControlEntry, status);
        }
        else {
            smartDeviceTab.setVisibility(View.GONE);
            smartDeviceBasicInfo.setVisibility(View.VISIBLE);
        }
        
        // 获取设备带宽信息
        if (!StringUtils.isEmpty(mac)) {
            getDeviceBandWidth(mac);
        }
    }
    
    /**
     * 弹出提示框
     */
    private void execDelete() {
        // The offline-device prompt appears only when the device is offline and
        // Util.isSupportDelOfflineDevice allows that; every other case uses the plain confirmation
        // message.
        int tipsRes = "Offline".equalsIgnoreCase(status) && Util.isSupportDelOfflineDevice() ? R.string.delete_offline_device_tips
                : R.string.con_del_device;
        
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        builder.setMessage(tipsRes);
        builder.setTitle(R.string.notice);
        builder.setNegativeButton(R.string.cloud_no, new DismissDialog());
        builder.setPositiveButton(R.string.cloud_sure, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before deleteDevice sends the request; the outcome is
                // handled in deleteDevice's callback.
                dialog.dismiss();
                deleteDevice();
            }
        });
        builder.create().show();
    }
    
    /**
     * 菜单关闭
     */
    public void popMenu() {
        // Toggles the pop-up: a call while it is showing hides it, and otherwise it opens at the
        // bottom.
        if (menuPopWindow.isShowing()) {
            menuPopWindow.dismiss();
        }
        else {
            menuPopWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
        }
    }
    
    /**
     * 初始化菜单
     */
    @SuppressLint("InflateParams")
    private void initMenu() {
        // Inflated without a parent because the view becomes the PopupWindow's content. The
        // layout's scene buttons are relabelled for camera delete and camera memory.
        menuView = LayoutInflater.from(this).inflate(R.layout.popupwindow_smartscene, null);
        Button deleteDeviceBut = (Button) menuView.findViewById(R.id.btn_delete_scence);
        deleteDeviceBut.setText(R.string.delete_camera);
        // Each button closes the pop-up first so it does not stay over the next dialog or screen.
        deleteDeviceBut.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (menuPopWindow != null && menuPopWindow.isShowing()) {
                    menuPopWindow.dismiss();
                }
                execDelete();
            }
        });
        
        Button cameraStorageBut = (Button) menuView.findViewById(R.id.btn_edit_scence);
        cameraStorageBut.setText(R.string.camera_memory);
        cameraStorageBut.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (menuPopWindow != null && menuPopWindow.isShowing()) {
                    menuPopWindow.dismiss();
                }
                Intent intent = null;
                // While video is showing or recording, the user must confirm first. After
                // confirming, the memory screen starts and the control page is reloaded.
                if (cameraVedioFragment.displayAndRecording()) {
                    DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = null;
                            // Util.isScWoVersion chooses between the two camera memory screens;
                            // both receive the device SN under "sn".
                            if (Util.isScWoVersion(SmartDeviceInfoActivity.this)) {
                                intent = new Intent(SmartDeviceInfoActivity.this, CameraMemoryActivity.class);
                            }
                            else {
                                intent = new Intent(SmartDeviceInfoActivity.this, CameraMemoryBelarusActivity.class);
                            }
                            intent.putExtra("sn", deviceSN);
                            startActivity(intent);
                            reloadWebview();
                            dialog.dismiss();
                        }
                    };
                    cameraVedioFragment.checkVideaStop(R.string.leave_video, postiveBtnListener);
                }
                else {
                    if (Util.isScWoVersion(SmartDeviceInfoActivity.this)) {
                        intent = new Intent(SmartDeviceInfoActivity.this, CameraMemoryActivity.class);
                    }
                    else {
                        intent = new Intent(SmartDeviceInfoActivity.this, CameraMemoryBelarusActivity.class);
                    }
                    intent.putExtra("sn", deviceSN);
                    startActivity(intent);
                }
                
            }
        });
        
        Button btnClear = (Button) menuView.findViewById(R.id.btn_cancel);
        btnClear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (menuPopWindow != null && menuPopWindow.isShowing()) {
                    menuPopWindow.dismiss();
                }
            }
        });
        
        // A tap on the pop-up's top area closes it through popMenu.
        menuView.findViewById(R.id.view_top).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popMenu();
            }
        });
        
        // Full width and content height. It is focusable and outside-touchable, and setting a
        // background drawable (ColorDrawable with color 0, fully transparent) is what lets touches
        // outside dismiss it.
        menuPopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopWindow.setFocusable(true);
        menuPopWindow.setOutsideTouchable(true);
        menuPopWindow.update();
        menuPopWindow.setBackgroundDrawable(new ColorDrawable(0));
    }
    
    /**
     * 初始化webview
     *
     * deviceControlEntry 第三方设备控制入口
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebviw(String deviceControlEntry, String status) {
        Logger.debug(TAG, "status = " + status);
        // Color 0 is fully transparent, so the layout behind the WebView shows until the page
        // paints.
        deviceListView.setBackgroundColor(0);
        WebSettings webSettings = deviceListView.getSettings();
        // 设置WebView属性,能够执行Javascript脚本
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // 设置WebView属性,支持缩放
        webSettings.setSupportZoom(true);
        // 设置WebView属性,不允许文件URL中的脚本访问其他文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 设置WebView属性,不允许文件URL中的脚本访问其他域的资源
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 摄像头播放区域的初始化
        if ("WebCamera".equalsIgnoreCase(typeName)) {
            // For cameras, the hidden video container is created before the page loads so that
            // VEDIO_CREATE can position it later.
            initVideoInvisibleView();
        }
        DeviceListViewWebChromeClient deviceListViewWebChromeClient = new DeviceListViewWebChromeClient();
        deviceListView.setWebViewClient(new MyWebViewClient());
        deviceListView.setWebChromeClient(deviceListViewWebChromeClient);
        // The bridge posts its requests through this handler, which hands them to
        // callBack(Message) on this activity. The page reaches the bridge under the global name
        // AppJSBridge.
        BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        AppJSBridge pBridge = new AppJSBridge(this, mhandler, null, deviceListView);
        deviceListView.addJavascriptInterface(pBridge, "AppJSBridge");
        // 加载设备控制页面,带上sn和状态参数
        deviceListView.loadUrl(SafeText.safePath(deviceControlEntry + "?sn=" + deviceSN + "&status=" + status));
        
        // A fresh page load starts with nothing to report back to the caller.
        ifRefresh = false;
        
        // Returning true consumes long presses, so the WebView does not start text selection or
        // open its context menu.
        deviceListView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
    
    public ImageView getTopLeftBtn() {
        return topLeftBtn;
    }


    /**
     * Both tabs are first reset to their unselected look, then only the tab for index is
     * highlighted and its content shown. An index other than the two constants leaves both tabs
     * unselected and does not change which content is visible.
     */
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        deviceControlTab.setTextColor(this.getResources().getColor(R.color.linkhome_blue));
        deviceControlTab.setBackgroundResource(R.drawable.tabbtn_left_default);
        deviceBasicTab.setTextColor(this.getResources().getColor(R.color.linkhome_blue));
        deviceBasicTab.setBackgroundResource(R.drawable.tabbtn_right_default);
        // 根据不同的index,设置相应tab选中的状态
        
        if (index == TAB_LEFT_IDX) {
            deviceControlTab.setTextColor(this.getResources().getColor(R.color.white));
            deviceControlTab.setBackgroundResource(R.drawable.tabbtn_left_select);
            deviceListView.setVisibility(View.VISIBLE);
            smartDeviceBasicInfo.setVisibility(View.GONE);
            
        }
        if (TAB_RIGHT_IDX == index) {
            deviceBasicTab.setTextColor(this.getResources().getColor(R.color.white));
            deviceBasicTab.setBackgroundResource(R.drawable.tabbtn_right_select);
            // 设备基本信息
            smartDeviceBasicInfo.setVisibility(View.VISIBLE);
            // The traffic rows follow isSSID each time the info tab is shown.
            viewTotalTraffic.setVisibility(isSSID ? View.VISIBLE : View.GONE);
            viewHistoryTraffic.setVisibility(isSSID ? View.VISIBLE : View.GONE);
            deviceListView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in this order: leave full screen, mark the result, go back in the page
        // history, then close the screen, asking first if video is active.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            
            if (null != cameraVedioFragment && this.isLandScreen) {
                // Clicking the fragment's full-screen button returns to the normal layout through
                // FragmentSendListener, and the key is consumed.
                cameraVedioFragment.landScreenImg.performClick();
                return true;
            }
            // The result is set before the history check, so it is already in place whenever the
            // screen closes.
            if (SmartDeviceInfoActivity.this.ifRefresh) {
                SmartDeviceInfoActivity.this.setResult(RESULT_OK);
            }
            if (deviceListView.canGoBack()) {
                deviceListView.goBack();
                return true;
            }
            else {
                if (null != this.cameraVedioFragment) {
                    cameraVedioFragment.setFinishFlag(); // 设置销毁标志位
                    if (this.cameraVedioFragment.displayAndRecording()) {
                        
                        DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                dialog.dismiss();
                            }
                        };
                        // Returning true keeps the activity open until the user confirms in the
                        // dialog.
                        cameraVedioFragment.checkVideaStop(R.string.leave_video, postiveBtnListener);
                        return true;
                        
                    }
                    else {
                        finish();
                    }
                }
                else {
                    finish();
                }
            }
        }
        
        // Reached after finish() and for every other key, so the default key handling still runs.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Sends the new name with the given room to updateSmartDevice. Success means result "0" and
     * either no Status field or Status "0". It then updates the title, the name row, deviceName,
     * tempDev, the smart-home cache and DeviceUpdateUtil, and sets ifRefresh. Any other Status or
     * result is shown as a toast from ErrorCode.getErrorMsg.
     */
    private void renameFamilyDevices(String roomName, final String name, final String sn) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {
                    
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        
                        // dataLoading is called with 2 just before each request here and with 4
                        // first thing in the response, whatever the outcome.
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 4);
                        if (response.getResult() != null && "0".equals(response.getResult())) {
                            
                            // A reply without Status counts as success because result was already
                            // "0".
                            if (!response.getData().has("Status")) {
                                Toast.makeText(SmartDeviceInfoActivity.this, R.string.error_ok, Toast.LENGTH_SHORT)
                                        .show();
                                SmartDeviceInfoActivity.this.topCenterTitle.setText(name);
                                SmartDeviceInfoActivity.this.deviceNameTxt.setText(name);
                                SmartDeviceInfoActivity.this.deviceName = name;
                                tempDev.setName(name);
                                SmartHomeCacheManager.editSmartDeviceCatche(tempRoom, tempDev);
                                DeviceUpdateUtil.updateSmartName(sn, name);
                                ifRefresh = true;
                            }
                            else {
                                
                                String status = JsonUtil.getParameter(response.getData(), "Status");
                                switch (status) {
                                    
                                    case "0":
                                        Toast.makeText(SmartDeviceInfoActivity.this, R.string.error_ok, Toast.LENGTH_SHORT)
                                                .show();
                                        SmartDeviceInfoActivity.this.topCenterTitle.setText(name);
                                        SmartDeviceInfoActivity.this.deviceNameTxt.setText(name);
                                        SmartDeviceInfoActivity.this.deviceName = name;
                                        tempDev.setName(name);
                                        
                                        SmartHomeCacheManager.editSmartDeviceCatche(tempRoom, tempDev);
                                        
                                        DeviceUpdateUtil.updateSmartName(sn, name);
                                        
                                        ifRefresh = true;
                                        
                                        break;
                                    default:
                                        Logger.debug(TAG, "addFamilyDevice is failed");
                                        ToastUtil.show(SmartDeviceInfoActivity.this, ErrorCode.getErrorMsg(status));
                                        break;
                                    
                                }
                            }
                            
                        }
                        else {
                            
                            ToastUtil.show(SmartDeviceInfoActivity.this, ErrorCode.getErrorMsg(response.getResult()));
                        }
                    }
                });
        // 获取服务适配器
        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 2);
        serviceAdapter.updateSmartDevice(sn, name, roomName);
        
    }
    
    @SuppressLint("DefaultLocale")
    private void removeFamilyDevices(final String devSN) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {
                    
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 4);
                        if (response.getResult() != null && "0".equals(response.getResult())) {
                            
                            if (!response.getData().has("Status")) {
                                Toast.makeText(SmartDeviceInfoActivity.this, R.string.error_ok, Toast.LENGTH_SHORT)
                                        .show();
                                SmartHomeCacheManager.deleteSmartDeviceCatche(devSN);
                                
                                Intent mIntent = new Intent();
                                mIntent.setAction("android.intent.action.PLUGIN_CHANGE");
                                SmartDeviceInfoActivity.this.sendBroadcast(mIntent);
                                SmartDeviceInfoActivity.this.setResult(RESULT_OK);
                                SmartDeviceInfoActivity.this.finish();
                            }
                            else {
                                String status = JsonUtil.getParameter(response.getData(), "Status");
                                switch (status) {
                                    
                                    case "0":
                                        ToastUtil.show(SmartDeviceInfoActivity.this, R.string.error_ok);
                                        
                                        SmartHomeCacheManager.deleteSmartDeviceCatche(devSN);
                                        
                                        Intent mIntent = new Intent();
                                        mIntent.setAction("android.intent.action.PLUGIN_CHANGE");
                                        SmartDeviceInfoActivity.this.sendBroadcast(mIntent);
                                        SmartDeviceInfoActivity.this.setResult(RESULT_OK);
                                        SmartDeviceInfoActivity.this.finish();
                                        break;
                                    default:
                                        Logger.debug(TAG, "addFamilyDevice is failed");
                                        ToastUtil.show(SmartDeviceInfoActivity.this, ErrorCode.getErrorMsg(status));
                                        break;
                                    
                                }
                            }
                            
                        }
                        else {
                            
                            ToastUtil.show(SmartDeviceInfoActivity.this, ErrorCode.getErrorMsg(response.getResult()));
                        }
                    }
                });
        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 2);
        serviceAdapter.deleteSmartDevice(devSN);
        
    }
    
    @SuppressLint("DefaultLocale")
    private void moveFamilyDevices(final String sn, final String roomName, final String devName) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {
                    
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 4);
                        if (response.getResult() != null && "0".equals(response.getResult())) {
                            
                            if (!response.getData().has("Status")) {
                                Toast.makeText(SmartDeviceInfoActivity.this, R.string.error_ok, Toast.LENGTH_SHORT)
                                        .show();
                                deviceRoomTxt.setText(roomName);
                                RoomInfo tmpRoom = new RoomInfo(roomName);
                                
                                SmartHomeCacheManager.editSmartDeviceCatche(tmpRoom, tempDev);
                                
                                DeviceUpdateUtil.updateSmartRoom(sn, roomName);
                                
                                ifRefresh = true;
                            }
                            
                            else {
                                String status = JsonUtil.getParameter(response.getData(), "Status");
                                switch (status) {
                                    
                                    case "0":
                                        
                                        ToastUtil.show(SmartDeviceInfoActivity.this, R.string.error_ok);
                                        
                                        deviceRoomTxt.setText(roomName);
                                        RoomInfo tmpRoom = new RoomInfo(roomName);
                                        
                                        SmartHomeCacheManager.editSmartDeviceCatche(tmpRoom, tempDev);
                                        
                                        DeviceUpdateUtil.updateSmartRoom(sn, roomName);
                                        
                                        ifRefresh = true;
                                        break;
                                    default:
                                        Logger.error(TAG, "addFamilyDevice is failed");
                                        ToastUtil.show(SmartDeviceInfoActivity.this, ErrorCode.getErrorMsg(status));
                                        break;
                                    
                                }
                            }
                            
                        }
                        else {
                            
                            ToastUtil.show(SmartDeviceInfoActivity.this, ErrorCode.getErrorMsg(response.getResult()));
                        }
                    }
                });
        // 获取服务适配器
        
        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 2);
        serviceAdapter.updateSmartDevice(sn, devName, roomName);
        
    }
    
    /**
     * Requests the device list filtered to one SN and answers functionName with the first entry
     * whose sn matches, as JSON text. A null response, no match or a JSON error all end in
     * functionName being called once with an empty string.
     */
    public void getSmartDevice(final String deviceSN, final String functionName) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {
                    
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        
                        if (null != response && null != response.getData()) {
                            try {
                                // A reply without deviceList raises JSONException, which is logged
                                // before the empty answer below.
                                JSONArray reponseArray = response.getData().getJSONArray("deviceList");
                                int len = reponseArray.length();
                                
                                for (int i = 0; i < len; i++) {
                                    JSONObject obj = reponseArray.getJSONObject(i);
                                    String sn = JsonUtil.getParameter(obj, "sn");
                                    if (sn.equals(deviceSN)) {
                                        callBack(functionName, obj.toString());
                                        return;
                                    }
                                }
                            }
                            catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                        
                        callBack(functionName, "");
                    }
                });
        
        ArrayList<String> snList = new ArrayList<String>();
        snList.add(deviceSN);
        serviceAdapter.getSmartDeviceList(snList);
    }
    
    /**
     * 获取设备带宽信息
     */
    public void getDeviceBandWidth(String mac) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {
                    
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 4);
                        
                        if (null != response && null != response.getData()) {
                            try {
                                Logger.error("response.getData()", response.getData().toString());
                                
                                JSONArray reponseArray = response.getData().getJSONArray("Lists");
                                if (null != reponseArray && reponseArray.length() > 0) {
                                    JSONObject obj = reponseArray.getJSONObject(0);
                                    String bandStr = obj.getString("DsBandwidth");
                                    
                                    String setMax = String.valueOf(Integer.parseInt(bandStr, 10) / 1000);
                                    
                                    if (null != bandWidthTxt) {
                                        bandWidthTxt.setText(setMax);
                                    }
                                    
                                }
                            }
                            catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                        
                    }
                });
        
        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 2);
        serviceAdapter.getDevBandwidth(mac);
    }
    
    /**
     * 加入或者 移出黑名单并刷新缓存
     */
    private void joinDeviceToBlackList(final String state, String mac) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {
                    
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        // dataLoading is called with 1 before this request and with 3 in its
                        // response.
                        RestUtil.dataLoading(topCenterTitle, R.string.devicedetail, proBar, 3);
                        if (null != response.getResult()) {
                            
                            switch (response.getResult()) {
                                case "0":
                                    // A "0" result without Status, or with a Status other than
                                    // "0", changes nothing and shows nothing.
                                    if (response.getData().has("Status")) {
                                        String resCode = JsonUtil.getParameter(response.getData(), "Status");
                                        if ("0".equals(resCode)) {
                                            refreshDeviceCache(state);
                                            ToastUtil.show(getApplicationContext(), R.string.error_ok);
                                        }
                                    }
                                    break;
                                case "012":
                                    ToastUtil.show(getApplicationContext(), R.string.not_bind_smart_router);
                                    break;
                                case "016":
                                    ToastUtil.show(getApplicationContext(), R.string.error_012);
                                    break;
                                case "020":
                                    ToastUtil.show(getApplicationContext(), R.string.error_020);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
        
        RestUtil.dataLoading(topCenterTitle, R.string.devicedetail, proBar, 1);
        serviceAdapter.joinDeviceToBlackList(state, mac);
        
    }
    
    /**
     * Keeps the cached block list in step with a block request that just succeeded; it does
     * nothing without a MAC. "OFF" adds a DeviceInfo with this MAC and name through
     * DeviceUpdateUtil.updateBlackDev, unless the list already contains an equal entry by
     * DeviceInfo.equals. Any other state removes the first entry whose MAC matches, ignoring case,
     * from the list that getBlackDevice returns.
     */
    private void refreshDeviceCache(final String state) {
        if (!StringUtils.isEmpty(mac)) {
            List<DeviceInfo> blackDevList = DeviceCache.getBlackDevice();
            if (!"OFF".equals(state)) {
                // An explicit iterator lets the entry be removed during the walk without a
                // ConcurrentModificationException.
                Iterator<DeviceInfo> devIterator = blackDevList.iterator();
                while (devIterator.hasNext()) {
                    DeviceInfo dev = devIterator.next();
                    if ((null != dev) && mac.equalsIgnoreCase(dev.getMac())) {
                        devIterator.remove();
                        break;
                    }
                }
            }
            else {
                DeviceInfo devInfo = new DeviceInfo();
                devInfo.setMac(mac);
                devInfo.setName(deviceName);
                if (!blackDevList.contains(devInfo)) {
                    DeviceUpdateUtil.updateBlackDev(devInfo);
                }
            }
        }
    }
    
    /**
     * 获取智能设备信息并回调给Js
     */
    private void getSmartDeviceObj(String deviceSN, String functionName) {
        // Entry point for GET_SMART_DEVICE_OBJ; the lookup and the reply to the page both happen
        // in getSmartDevice.
        getSmartDevice(deviceSN, functionName);
    }
    
    /**
     * WebView回调
     *
     */
    public void callBack(String function, String result) {
        // Turns a result into a JavaScript call with one string argument. JSONObject.quote escapes
        // the result, so function onRes with result {"a":1} runs onRes("{\"a\":1}"). A null result
        // becomes the text "null". function is inserted unquoted and must name a callable in the
        // page. loadUrl runs directly here, while callJsFunction posts to the WebView instead.
        Logger.error("function--" + function, "result--" + result);
        deviceListView.loadUrl("javascript: " + function + "(" + JSONObject.quote(String.valueOf(result)) + ")");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error("onActivity", "onActivity");
        if (requestCode == ASSIGN_ROOM) {
            if (resultCode == RESULT_OK) {
                String desRoomName = data.getExtras().getString("familyRoomName");
                
                moveFamilyDevices(deviceSN, desRoomName, deviceName);
            }
        }
        else if (requestCode == OPEN_DCIM) {
            Logger.debug("OPEN_DCIM", "OPEN_DCIM");
            if (resultCode == RESULT_OK) {
                Logger.debug("OPEN_DCIM", "RESULT_OK");
                // With RESULT_OK and a selectPicList extra, the page gets errCode "0" with data
                // holding one PICTURE entry per path. Without that list it gets errCode "-1". Any
                // other result code sends nothing.
                Map<String, Object> map = new HashMap<String, Object>();
                if (null != data) {
                    Logger.debug("data", "data is not null");
                    ArrayList<String> picList = null;
                    if (data.hasExtra("selectPicList")) {
                        picList = data.getStringArrayListExtra("selectPicList");
                    }
                    
                    if (null != picList) {
                        List<StorageFilePojo> list = new ArrayList<StorageFilePojo>();
                        for (String picStr : picList) {
                            StorageFilePojo storageFilePojo = new StorageFilePojo();
                            // Each path passes through SafeText.safePath before File makes it
                            // absolute.
                            storageFilePojo.setPath(new File(SafeText.safePath(picStr)).getAbsolutePath());
                            storageFilePojo.setType(StorageObject.StorageObjectType.PICTURE);
                            list.add(storageFilePojo);
                        }
                        map.put("errCode", "0");
                        map.put("data", list);
                        callBack(upPicWebReqCallbackFun, Util.toJsonStr(map));
                        // Returning here skips the failure reply below.
                        return;
                    }
                }
                map.put("errCode", "-1");
                callBack(upPicWebReqCallbackFun, Util.toJsonStr(map));
            }
        }
        
        else if (CHOSE_FILE == requestCode && null != mUploadMessage) {
            // A cancel or a missing Intent reports null, which still completes the callback. The
            // callback is then cleared so a later result cannot call it a second time.
            Uri uri = (null == data || resultCode != RESULT_OK) ? null : data.getData();
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
    }
    
    /**
     * 插件版本对话框的确定按钮
     */
    private static class ShowVersionButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
    
    /**
     * Needs both typeName and brandName; if either is blank it only logs. The dialog shows the
     * version of the first "smarthome" plugin whose device type equals typeName exactly
     * (case-sensitive), after the pluginPackageVersion text. With no match, the dialog has only
     * its title and OK button.
     */
    private void showVersionDialog() {
        if (null == typeName || typeName.isEmpty()) {
            Logger.debug(TAG, "typeName in Intent is blank, no version, please check");
            return;
        }
        if (null == brandName || brandName.isEmpty()) {
            Logger.debug(TAG, "brandName in Intent is blank, no version, please check");
            return;
        }
        
        AppBasicDialog.Builder mdialog = new AppBasicDialog.Builder(this, false);
        mdialog.setTitle(R.string.pluginVersion);
        List<PluginItem> pluginList = PluginManagement.getInstance().findPlugins("smarthome");
        for (PluginItem pluginItem : pluginList) {
            String strDeviceType = pluginItem.getConfig().getDeviceType();
            if (!typeName.equals(strDeviceType)) {
                continue;
            }
            
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(getResources().getString(R.string.pluginPackageVersion));
            strBuf.append(pluginItem.getConfig().getVersion());
            mdialog.setMessage(strBuf.toString());
            break;
        }
        ShowVersionButtonClickListener showVersionButtonClickListener = new ShowVersionButtonClickListener();
        mdialog.setNegativeButton(R.string.dialog_OK, showVersionButtonClickListener);
        mdialog.create().show();
    }
    
    /**
     * 智能设备管理是否刷新
     *
     * needRefresh 是否刷新
     */
    public static void setRefresh(boolean needRefresh) {
        // Static, so code without a reference to this activity can mark it for refresh; with no
        // live instance the call is dropped.
        if (null == inst) {
            Logger.debug(TAG, "SmartHomeDeviceControlEntry.this is null, so NOT set ifRefresh");
            return;
        }
        else {
            inst.ifRefresh = needRefresh;
        }
    }
    
    /**
     * 第三方接口返回数据给Js
     */
    public void callJsFunction(final String script) {
        // Posted to the WebView's message queue so it runs on the UI thread, as WebView calls
        // require. script runs exactly as given, with no quoting.
        deviceListView.post(new Runnable() {
            @Override
            public void run() {
                deviceListView.loadUrl("javascript: " + script);
            }
        });
    }
    
    /**
     * 获取插件认证页面
     */
    public void redirectPluginAuth(String jsonData, final String successFunction, final String failFunction) {
        // Posts token, clientId and the page's data to the tpauth redirectURL service. A reply
        // whose error code is "0" goes raw to successFunction, and any other code sends the raw
        // reply to failFunction. An unparsable reply or a transport error sends {"errCode": "-1"}
        // to failFunction.
        String token = BaseSharedPreferences.getString("token");
        String clientId = BaseSharedPreferences.getString("clientId");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("clientId", clientId);
        params.put("data", jsonData);
        
        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG,
                RestUtil.getPath() + "rest/tpauth/redirectURL?", params, null, new IHWHttp.HttpResponse<String>() {
                    
                    @Override
                    public void onResponse(String response) {
                        // object stays null when parsing fails, so the failure reply in the catch
                        // is the only one sent.
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                        }
                        catch (JSONException e) {
                            Logger.error(TAG, "JSONException", e);
                            callBack(failFunction, "{\"errCode\": \"-1\"}");
                        }
                        if (null != object) {
                            
                            String errorCode = RestUtil.getErrorCode(object);
                            if ("0".equals(errorCode)) {
                                callBack(successFunction, response);
                            }
                            else {
                                callBack(failFunction, response);
                            }
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "redirectPluginAuth response = ", error);
                        String errJson = "{\"errCode\": \"-1\"}";
                        callBack(failFunction, errJson);
                    }
                });
    }
    
    /**
     * 打开DCIM
     */
    public void openDCIM() {
        // 调用android的图库
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The system image picker's result arrives under OPEN_DCIM, the same code as the
        // DcimActivity path.
        startActivityForResult(intent, OPEN_DCIM);
    }
    
    public void deviceDoAction(final String deviceSN, final String commmand, final String params, String deviceClass,
            final String functionName) {
        // Builds a deviceChannel request. The outer object carries MAC, token and clientId from
        // preferences plus fixed RPC fields. Parameter holds the Base64 of an inner doAction
        // command with sn, action, parameter, deviceClass and a SequenceId.
        JSONObject jsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try {
            jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            jsonObject.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");
            jsonObject.put("ID", "1");
            jsonObject.put("Version", "1.0.0");
            jso.put("CmdType", "deviceManager.doAction");
            jso.put("sn", deviceSN);
            jso.put("action", commmand);
            // A params value that is null, empty or the literal "undefined" becomes an empty
            // object. Anything else must be valid JSON, or the catch below answers errCode -1 and
            // sends no request.
            if (params != null && !params.isEmpty() && !"undefined".equals(params)) {
                jso.put("parameter", new JSONObject(params));
            }
            else {
                jso.put("parameter", new JSONObject());
            }
            jso.put("deviceClass", deviceClass);
            // Each call takes a new SequenceId from SecurityUtils.
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(jso.toString()));
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
            callBack(functionName, "{\"errCode\": \"-1\"}");
            return;
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/deviceChannel?",
                jsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        // Error code "0" with a return_Parameter sends its Base64-decoded text and
                        // marks the screen for refresh; "0" with an empty one sends an empty
                        // string. Other codes send {"errCode": code}, and a transport error sends
                        // errCode "-1".
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                setRefresh(true);
                                callBack(functionName, strResponse);
                            }
                            else {
                                callBack(functionName, strResponse);
                            }
                        }
                        else {
                            JSONObject tmpObj = new JSONObject();
                            try {
                                tmpObj.put(ERROR_CODE, errorCode);
                            }
                            catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                            callBack(functionName, tmpObj.toString());
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        JSONObject tmpObj = new JSONObject();
                        try {
                            tmpObj.put(ERROR_CODE, "-1");
                        }
                        catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(functionName, tmpObj.toString());
                    }
                    
                });
        
    }
    
    /**
     * Device configuration active interface
     */
    public void deviceDoConfig(String manufacturer, String brand, String action, String params,
            final String functionName) {
        // Builds the same request as deviceDoAction, but the inner command names manufacturer and
        // brand instead of an SN and uses the key "parameters". A JSON error is only logged, and
        // the request is still sent with what was built. Replies are handled as in deviceDoAction.
        JSONObject jsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try {
            jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            jsonObject.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");
            jsonObject.put("ID", "1");
            jsonObject.put("Version", "1.0.0");
            jso.put("CmdType", "deviceManager.doAction");
            jso.put("manufacturer", manufacturer);
            jso.put("brand", brand);
            jso.put("action", action);
            if (params != null && !params.isEmpty() && !"undefined".equals(params)) {
                jso.put("parameters", new JSONObject(params));
            }
            else {
                jso.put("parameters", new JSONObject());
            }
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(jso.toString()));
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
            
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/deviceChannel?",
                jsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                setRefresh(true);
                                callBack(functionName, strResponse);
                            }
                            else {
                                callBack(functionName, strResponse);
                            }
                        }
                        else {
                            JSONObject tmpObj = new JSONObject();
                            try {
                                tmpObj.put(ERROR_CODE, errorCode);
                            }
                            catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                            callBack(functionName, tmpObj.toString());
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        JSONObject tmpObj = new JSONObject();
                        try {
                            tmpObj.put(ERROR_CODE, "-1");
                        }
                        catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(functionName, tmpObj.toString());
                    }
                    
                });
        
    }
    
    public void applicationDoAction(String applicationName, String serviceName, String action, String parameter,
            final String functionName) {
        
        // Sends an applicationManager.doAction command for the named application and service over
        // the same deviceChannel request. Only error code "0" with a non-empty return_Parameter
        // sends the decoded text. Every other outcome, including a transport error, sends an empty
        // string, and this path never marks the screen for refresh.
        Logger.error(TAG, "applicationDoAction invoke---------applicationName:" + applicationName + "----------"
                + "serviceName:" + serviceName + "----action:" + action + "---------parameter:" + parameter);
        JSONObject jsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try {
            jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            jsonObject.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");
            jsonObject.put("ID", "1");
            jsonObject.put("Version", "1.0.0");
            jso.put("CmdType", "applicationManager.doAction");
            jso.put("applicationName", applicationName);
            jso.put("serviceName", serviceName);
            jso.put("action", action);
            if (parameter != null && !parameter.isEmpty() && !"undefined".equals(parameter)) {
                jso.put("parameter", new JSONObject(parameter));
            }
            else {
                jso.put("parameter", new JSONObject());
            }
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(jso.toString()));
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
            
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/deviceChannel?",
                jsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                callBack(functionName, strResponse);
                                return;
                            }
                        }
                        callBack(functionName, "");
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "applicationDoAction", error);
                        callBack(functionName, "");
                    }
                    
                });
    }
    
    /**
     * 转发handler的message给Js
     */
    private void transMessage(String message, final String callFuction) {
        // Forwards a message built by the page as-is: it is Base64-encoded into Parameter for the
        // proxy plugin, without the ID and Version fields the other commands add. A "0" reply with
        // a return_Parameter sends the decoded text; otherwise the whole reply JSON is sent. A
        // transport error sends an object keyed errcode in lower case.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(message));
            mJsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            mJsonObject.put("Plugin_Name", "com.huawei.smarthome.proxy");
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/deviceChannel?",
                mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                callBack(callFuction, strResponse);
                            }
                            else {
                                callBack(callFuction, response.toString());
                            }
                        }
                        else {
                            callBack(callFuction, response.toString());
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "transMessage", error);
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("errcode", "-1");
                        }
                        catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        callBack(callFuction, obj.toString());
                    }
                });
    }
    
    @Override
    public void callBack(Message msg) {
        Bundle data = msg.getData();
        
        switch (msg.what) {
            case AppJSBridge.ACTION_EXIT: {
                Logger.debug(TAG, "------------------->handler ACTION_EXIT");
                finish();
                break;
            }
            case AppJSBridge.ACTION_DO: {
                Logger.debug(TAG, "------------------->handler ACTION_DO");
                // Bundle.get returns null for a missing key, so both message and function must be
                // present for this call.
                transMessage(data.get("message").toString(), data.get("function").toString());
                break;
            }
            // 获取设备信息
            case AppJSBridge.GET_SMART_DEVICE_OBJ: {
                getSmartDeviceObj(data.getString("sn"), data.getString("functionName"));
                break;
            }
            case AppJSBridge.PLUGIN_AUTH_API: {
                Logger.debug(TAG, "------------------->handler PLUGIN_AUTH_API");
                redirectPluginAuth(data.getString("data"), data.getString("successFunction"),
                        data.getString("failFunction"));
                break;
            }
            // 打开相册
            case AppJSBridge.CHOSE_FILE_API: {
                // The requested type picks the screen: PICTURE opens DcimActivity and VIDEO opens
                // UploadVideoActivity, both answered under OPEN_DCIM. Any other type stores the
                // callback name but opens nothing.
                if (data == null) {
                    Logger.debug("TAG", "AppJSBridge.CHOSE_FILE_API  data is null");
                    break;
                }
                upPicWebReqCallbackFun = data.getString("callBackFunc");
                String type = data.getString("result");
                if (StorageObject.StorageObjectType.PICTURE.toString().equals(type)) {
                    Logger.error(type, type);
                    Intent intent = new Intent(this, DcimActivity.class);
                    startActivityForResult(intent, OPEN_DCIM);
                }
                else if (StorageObject.StorageObjectType.VIDEO.toString().equals(type)) {
                    Intent intent = new Intent(this, UploadVideoActivity.class);
                    startActivityForResult(intent, OPEN_DCIM);
                }
                break;
            }
            // 将结果回调给Js
            case AppJSBridge.STORAGE_API_MSG: {
                if (null != data) {
                    Logger.debug(TAG, "this result = " + data.getString("result"));
                    Logger.debug(TAG, "this callback = " + data.getString("callBackFunc"));
                    // Passes a result the bridge already holds straight to the named function.
                    callBack(data.getString("callBackFunc"), data.getString("result"));
                }
                break;
            }
            case AppJSBridge.VEDIO_CTEATE: {
                Logger.debug(TAG, "--2695--VEDIO_CTEATE");
                Bundle tmpBundle = msg.getData();
                
                String deviceSN = tmpBundle.getString("sn");
                int x = tmpBundle.getInt("x");
                int y = tmpBundle.getInt("y");
                int width = tmpBundle.getInt("width");
                int height = tmpBundle.getInt("height");
                String onSuccess = tmpBundle.getString("onSuccess");
                
                JSONObject result = new JSONObject();
                try {
                    result.put(ERROR_CODE, "0");
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                // The reply is {"errCode":"0"} and is sent before the view is placed. addVideoView
                // needs the container that initVideoInvisibleView builds for WebCamera devices.
                callBack(onSuccess, result.toString());
                addVideoView(x, y, width, height, deviceSN);
                
                break;
            }
            case AppJSBridge.VEDIO_REMOVE: {
                // Stops playback, then hides the container. The page gets errCode "0" even when no
                // camera view exists.
                stopPlayVideo();
                if (null != videoView) {
                    videoView.setVisibility(View.GONE);
                }
                callBack(data.getString("onSuccess"), "{\"errCode\":\"0\"}");
                break;
            }
            case AppJSBridge.VEDIO_PLAY: {
                // Starting playback reuses a click on the fragment's play-state button.
                if (null != cameraVedioFragment && null != cameraVedioFragment.diplayStatusImg) {
                    cameraVedioFragment.diplayStatusImg.performClick();
                }
                callBack(data.getString("onSuccess"), "{\"errCode\":\"0\"}");
                break;
            }
            case AppJSBridge.VEDIO_STOP: {
                stopPlayVideo();
                callBack(data.getString("onSuccess"), "{\"errCode\":\"0\"}");
                break;
            }
            // 截屏列表：摄像头窗口保存的截图
            case AppJSBridge.ACTION_GET_SNAPSHOT: {
                JSONArray shots = CameraVedioFragment_new.savedSnapShots(this, deviceSN);
                // The snapshots saved for this screen's SN become the data array; with none, the
                // reply is {"errCode":"0","data":[]}.
                callBack(data.getString("functionName"), "{\"errCode\":\"0\",\"data\":" + shots + "}");
                break;
            }
            // 回放录像或查看截图
            case AppJSBridge.ACTION_OPEN_VEDIO: {
                // openSaved receives the page's url unchanged, and the page gets errCode "0" right
                // after.
                CameraVedioFragment_new.openSaved(this, data.getString("url"));
                callBack(data.getString("functionName"), "{\"errCode\":\"0\"}");
                break;
            }
            case AppJSBridge.VEDIO_STOP_DISPLAY: {
                Logger.debug(TAG, "VEDIO_STOP_DISPLAY");
                
                stopPlayVideo();
                
                break;
            }
            case AppJSBridge.VEDIO_SNAPSHOT: {
                Logger.debug(TAG, "VEDIO_SNAPSHOT");
                
                cameraCapturePic();
                
                break;
            }
            // 开始录像
            case AppJSBridge.VEDIO_RECORD: {
                
                Bundle tmp = msg.getData();
                
                // Answers "0" only when the fragment exists, its record button exists and
                // checkVideoEnviroment passes; otherwise the page gets no reply.
                if (null != cameraVedioFragment && null != cameraVedioFragment.ivCameraRecord) {
                    
                    if (cameraVedioFragment.checkVideoEnviroment()) {
                        
                        callBack(tmp.getString("functionName"), "0");
                        
                    }
                    
                }
                break;
            }
            case AppJSBridge.VEDIO_STOP_RECORD: {
                Logger.debug(TAG, "VEDIO_STOP_RECORD");
                Bundle tmp = msg.getData();
                
                // endRecord runs, and "0" is sent, only when the fragment exists.
                if (null != cameraVedioFragment) {
                    
                    cameraVedioFragment.endRecord();
                    
                    callBack(tmp.getString("functionName"), "0");
                    
                }
                
                break;
            }
            case AppJSBridge.VEDIO_START_AUTO_TALK: {
                Logger.debug(TAG, "VEDIO_START_AUTO_TALK");
                cameraStartAutoTalk();
                
                break;
            }
            case AppJSBridge.VEDIO_STOP_AUTO_TALK: {
                Logger.debug(TAG, "VEDIO_STOP_AUTO_TALK");
                cameraStopAutoTalk();
                
                break;
            }
            case AppJSBridge.VEDIO_CAMERA_MOVE: {
                Logger.debug(TAG, "VEDIO_CAMERA_MOVE");
                Bundle tmpBundle = msg.getData();
                
                String direction = tmpBundle.getString("direction");
                // The page's direction string is passed unchanged to cameraMove.
                cameraMove(direction);
                
                break;
            }
            default:
                break;
        }
        
    }
    
    /**
     * 初始化播放区域
     */
    private void initVideoInvisibleView() {
        // Runs only the first time. The container is inflated hidden and added inside the WebView,
        // then its fragment is found by id, given fragment type 1 and initialised with the SN and
        // name.
        if (null == videoView) {
            videoView = getLayoutInflater().inflate(R.layout.video_fragment_container, null);
            videoView.setVisibility(View.GONE);
            deviceListView.addView(videoView);
            cameraVedioFragment = (CameraVedioFragment_new) getSupportFragmentManager()
                    .findFragmentById(R.id.secuity_fragement);
            cameraVedioFragment.setFragmentType(1);
            cameraVedioFragment.initCameraData(deviceSN, deviceName);
        }
    }
    
    /**
     * 添加VideoView
     *
     * x 视频控件显示的x坐标
     * y 视频控件显示的y坐标
     * width 视频控件显示的宽度
     * height 视频控件显示的高度
     */
    public boolean addVideoView(int x, int y, int width, int height, final String deviceSN) {
        // Converts the page's dp position and size with Util.dip2px into AbsoluteLayout params,
        // kept in originalParams for restoring after full screen. The posted block switches the
        // top-right button to open the menu, starts the camera and shows the view. The method
        // returns false in every case.
        AbsoluteLayout.LayoutParams videoParams = new AbsoluteLayout.LayoutParams(Util.dip2px(this, width),
                Util.dip2px(this, height), Util.dip2px(this, x), Util.dip2px(this, y));
        originalParams = videoParams;
        videoView.setLayoutParams(videoParams);
        
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (null != videoView) {
                    topRightBtn.setImageResource(R.drawable.more);
                    topRightBtn.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            popMenu();
                        }
                    });
                    cameraVedioFragment.initCamera(deviceSN, deviceName);
                    videoView.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // Registers for full-screen changes; FragmentSendListener below handles them.
        cameraVedioFragment.setOnFragmentSendListener(new FragmentSendListener());
        
        return false;
    }
    
    private class FragmentSendListener implements CameraVedioFragment_new.OnFragmentSendListener {
        
        /**
         * 获取全屏时的相关信息
         *
         * obj Object
         */
        @Override
        public void onDataHandler(Object obj) {
            // Receives the fragment's full-screen flag, which must be a Boolean for the cast.
            // Entering full screen stretches videoView over the whole WebView at 0,0 and hides the
            // top bar and tab bar. Leaving full screen shows both bars again, restores
            // originalParams and reloads the page.
            if (null != obj) {
                isLandScreen = (Boolean) obj;
                if (isLandScreen) {
                    if (null != videoView) {
                        AbsoluteLayout.LayoutParams videoViewParams = new AbsoluteLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
                        videoView.setLayoutParams(videoViewParams);
                        
                        topDefault.setVisibility(View.GONE);
                        smartDeviceTab.setVisibility(View.GONE);
                    }
                }
                else {
                    if (null != videoView) {
                        
                        topDefault.setVisibility(View.VISIBLE);
                        smartDeviceTab.setVisibility(View.VISIBLE);
                        videoView.setLayoutParams(originalParams);
                        reloadWebview();
                    }
                }
                
            }
        }
    }
    
    public boolean stopPlayVideo() {
        
        // Stopping is a click on the fragment's start button, so it acts like a user tap. The
        // result is true whether or not the fragment exists.
        if (null != cameraVedioFragment && null != cameraVedioFragment.ivCameraStart) {
            cameraVedioFragment.ivCameraStart.performClick();
            return true;
        }
        return true;
    }
    
    public boolean cameraCapturePic() {
        
        // Capture is a click on the fragment's capture button; the result is true either way.
        if (null != cameraVedioFragment && null != cameraVedioFragment.ivCameraCapture) {
            cameraVedioFragment.ivCameraCapture.performClick();
            return true;
        }
        return true;
    }
    
    public boolean cameraStartAutoTalk() {
        
        // Two-way talk needs monitorView to exist; the result is true whether or not talk starts.
        if (null != cameraVedioFragment && null != cameraVedioFragment.monitorView) {
            cameraVedioFragment.twoWayTalkStart();
            return true;
        }
        return true;
        
    }
    
    public boolean cameraStopAutoTalk() {
        
        if (null != cameraVedioFragment && null != cameraVedioFragment.monitorView) {
            cameraVedioFragment.twoWayTalkEnd();
            return true;
        }
        return true;
    }
    
    /**
     * 摄像头移动
     *
     * direction 移动的方向
     */
    public void cameraMove(String direction) {
        
        // controlLeft being present is the readiness check before the camera is moved.
        if (null != cameraVedioFragment && null != cameraVedioFragment.controlLeft) {
            
            cameraVedioFragment.moveCamera(direction);
        }
        
    }
    
    public CameraVedioFragment_new getCameraVedioFragment() {
        return cameraVedioFragment;
    }
    
    public class TabOnClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            // Switches tabs only when the tapped tab differs from tagPostion; setTabSelection then
            // updates the colors and the visible content.
            if (v.getId() == R.id.smart_device_control_tab) {
            
                if (SmartDeviceInfoActivity.this.tagPostion != TAB_LEFT_IDX) {
                    SmartDeviceInfoActivity.this.tagPostion = TAB_LEFT_IDX;
                    SmartDeviceInfoActivity.this.setTabSelection(TAB_LEFT_IDX);
                }
            }
            else if (v.getId() == R.id.smart_device_info_tab) {
                if (TAB_RIGHT_IDX != SmartDeviceInfoActivity.this.tagPostion) {
                    SmartDeviceInfoActivity.this.tagPostion = TAB_RIGHT_IDX;
                    SmartDeviceInfoActivity.this.setTabSelection(TAB_RIGHT_IDX);
                }
                
            }
            
        }
    }
    
    public void reloadWebview() {
        
        // Reloads the current page. It is called after leaving full screen and after opening the
        // memory screen while video was active.
        deviceListView.reload();
       
    }
    
    private class DeviceListViewWebChromeClient extends WebChromeClient {
        
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
            Logger.debug(TAG, "openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture)");
            mUploadMessage = uploadMsg;
            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // The page's accept type filters the picker; the one-argument form below uses images.
            chooserIntent.setType(AcceptType);
            startActivityForResult(chooserIntent, CHOSE_FILE);
        }
        
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
            Logger.debug(TAG, "openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType)");
            mUploadMessage = uploadMsg;
            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooserIntent.setType(AcceptType);
            startActivityForResult(chooserIntent, CHOSE_FILE);
        }
        
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Logger.debug(TAG, "openFileChooser(ValueCallback<Uri> uploadMsg)");
            mUploadMessage = uploadMsg;
            Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooserIntent.setType("image/*");
            startActivityForResult(chooserIntent, CHOSE_FILE);
        }
    }
    
    // 删除该设备
    private void deleteDevice() {
        // Builds the device record from screen state (MAC, SN, online flag, marked smart) for
        // DeleteDeviceService. Result "0" shows success, returns RESULT_OK and closes. Any other
        // result is shown by DeleteDeviceUtils.showDeleteResult, and the screen stays open.
        DeviceInfo device = new DeviceInfo();
        device.setMac(mac);
        device.setSmart(true);
        device.setOnline(isOnline);
        device.setSn(deviceSN);
        DeleteDeviceService deleteService = new DeleteDeviceService(this);
        deleteService.doDeleteDevice(device, new DeleteDeviceCallback() {
            @Override
            public void onResponse(String result) {
                RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 4);
                if ("0".equals(result)) {
                    ToastUtil.show(SmartDeviceInfoActivity.this, R.string.delete_success);
                    SmartDeviceInfoActivity.this.setResult(RESULT_OK);
                    SmartDeviceInfoActivity.this.finish();
                }
                else {
                    DeleteDeviceUtils.showDeleteResult(SmartDeviceInfoActivity.this, result);
                }
            }
        });
    }
    
    /**
     * 设备条目点击
     */
    private View.OnClickListener deviceInfoItemOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            // As a field initializer, this listener exists before onCreate, so initView can attach
            // it to every row. It dispatches on the clicked view's id.
            switch (view.getId()) {
                // 修改名称
                case R.id.ll_device_name: {
                    final AppBasicDialog.Builder builder = new AppBasicDialog.Builder(SmartDeviceInfoActivity.this, true);
                    
                    builder.setMessage(R.string.smart_home_input_devicename);
                    builder.setTitle(R.string.notice);
                    
                    // The dialog starts with the current name. It stays open for an empty or
                    // rejected name and closes only before a valid rename is sent.
                    builder.setEditValue(deviceName);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = builder.getEditValue();
                            if (StringUtils.isEmpty(name)) {
                                ToastUtil.show(SmartDeviceInfoActivity.this, R.string.new_device_name_not_null);
                            }
                            else if (VerificationUtil.checkName(name)) {
                                ToastUtil.show(SmartDeviceInfoActivity.this,
                                        R.string.contains_illegal_characters_tip);
                            }
                            else {
                                dialog.dismiss();
                                renameFamilyDevices(roomName, name, deviceSN);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
                }
                // 版本信息
                case R.id.btn_plugin_version:
                    showVersionDialog();
                    break;
                // 所属房间
                case R.id.ll_device_room: {
                    Intent intent = new Intent(SmartDeviceInfoActivity.this, SmartHomeRoomSelectActivity.class);
                    // The room row's current text is handed to the picker, and the choice comes
                    // back under ASSIGN_ROOM.
                    String pRoomName = (String) deviceRoomTxt.getText();
                    intent.putExtra("roomName", pRoomName);
                    startActivityForResult(intent, ASSIGN_ROOM);
                    break;
                }
                
                // 消息通知配置
                case R.id.ll_message: {
                    Intent intent = new Intent(SmartDeviceInfoActivity.this, DeviceMsgNoticeConfigActivity.class);
                    intent.putExtra("sn", deviceSN);
                    intent.putExtra("deviceType", typeName);
                    startActivityForResult(intent, ASSIGN_ROOM);
                    break;
                }
                
                // 设备详情
                case R.id.ll_device_detail: {
                    Intent intent = new Intent(SmartDeviceInfoActivity.this, SmartDeviceInfoDetailActivity.class);
                    intent.putExtra(DEVICE_SN, deviceSN);
                    intent.putExtra(DEVICE_TYPE_RESOURCE, deviceTypeResource);
                    intent.putExtra(DEVICE_BRAND_RESOURCE, brandResource);
                    intent.putExtra(DEVICE_DRIVER_VERSION, deviceDriverVersion);
                    if (null != mac) {
                        // The MAC is passed upper-cased with the default locale, so "a4:bc"
                        // becomes "A4:BC"; a null MAC is left out.
                        intent.putExtra(DEVICE_MAC, mac.toUpperCase(Locale.getDefault()));
                    }
                    startActivity(intent);
                    break;
                }
                // 带宽分配
                case R.id.ll_bandwidth_allocation: {
                    Intent intent = new Intent(SmartDeviceInfoActivity.this, BandwidthActivity.class);
                    // The stored broadbandDefault value is passed as the total. When there is no
                    // device name, the upper-cased MAC is used as the name.
                    String total = BaseSharedPreferences.getString("broadbandDefault");
                    intent.putExtra("totalBand", total);
                    intent.putExtra("devMac", mac);
                    if (StringUtils.isEmpty(deviceName) && (mac != null)) {
                        intent.putExtra("name", mac.toUpperCase(Locale.getDefault()));
                    }
                    else {
                        intent.putExtra("name", deviceName);
                    }
                    startActivity(intent);
                    break;
                }
                default:
                    break;
                
            }
        }
    };
}
