/*
 * Shows every device attached to the home gateway, with online rows first and then offline ones,
 * merged with the smart-home device list, and refreshes each row's download speed every ten
 * seconds while the screen is visible. Network devices and external AP data come from the shared
 * AttachDeviceCache; if the server fails, the same data comes from REST calls or, when the
 * near-end engine exists, from engine requests that answer through callBack. The blacklist, user
 * aliases and smart devices are fetched separately, and each result sets a flag or fills a list.
 * initDevices builds the rows only once the device, alias and blacklist flags are all true. The
 * shared lists are rebuilt from scratch on every such pass, and dialogs and child screens trigger
 * a full reload through initData.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.DeviceExpandAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.device.contract.DeviceContract;
import com.huawei.netopen.device.model.deletedevicemodel.DeleteDeviceUtils;
import com.huawei.netopen.device.presenter.ConnectedDevicePresenter;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.ont.util.OntUtil;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.AddDeviceManufacturerListActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomePreFindDeviceActivity;
import com.huawei.netopen.smarthome.util.SmartUtil;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 上联设备 **/
public class ConnectedDeviceActivity extends UIActivity implements View.OnClickListener,
        BaseHandler.BaseHandlerCallBack, DeviceContract.IView {
    
    /**
     * Bundle key under which the tapped DeviceInfo is handed to the detail screens opened from the
     * list.
     */
    protected static final String DEVICE_INFO = "DeviceInfo";
    
    private static final String TAG = ConnectedDeviceActivity.class.getName();
    
    /**
     * Handler message that asks for the rows to be rebuilt; message 0 is the failure signal that
     * callBack turns into a retry prompt.
     */
    private static final int GETDATAFINISH = 1;
    
    /**
     * Request code for the blacklist screen; a RESULT_OK answer reloads the list and marks the
     * data as modified.
     */
    private static final int REQUESTCODEBLACK = 1500;
    
    /**
     * Request code for the device, AP and dongle detail screens; a RESULT_OK answer is treated
     * like a blacklist change.
     */
    private static final int REQUEST_DEVICE_DETAIL = 1501;
    
    /**
     * Value sent by setLanState in onDestroy to switch LAN device statistics off again.
     */
    private static final String CLOSE_LAN_STATE = "0";
    
    /**
     * Value sent by setLanState in onCreate so the gateway starts collecting LAN device statistics
     * while the list is open.
     */
    private static final String OPEN_LAN_STATE = "1";
    
    private ListView dataListView;
    
    /**
     * Rows shown by the list; the item click handler indexes this list by position, so it must be
     * the same list the adapter holds.
     */
    private List<DeviceItem> listDeviceItems = new ArrayList<DeviceItem>();
    
    /**
     * Network devices from the cache or from the device query; initDevices prunes blacklisted
     * entries out of it and appends alias-only entries as offline devices.
     */
    private List<DeviceInfo> listItems = new ArrayList<>();
    
    /* 从服务器拿到的设备链接别名 */
    private JSONArray namelist = new JSONArray();
    
    private RequestQueue mRequestQueue;
    
    /**
     * Shared by the device, alias and blacklist queries; the setLanState, AP and traffic requests
     * are enqueued without it.
     */
    private RetryPolicy retryPolicy;
    
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    
    /**
     * Raw MAC list from the last successful blacklist query, in the "/"-separated form that
     * initBackList splits; it stays null until such a query succeeds.
     */
    private String blackList;
    
    private DeviceExpandAdapter deviceadapter;
    
    private View topDefault;
    
    private TextView topCenterTitle;
    
    private PopupWindow menuPopWindow;
    
    private View menuView;
    
    /**
     * External APs parsed by getAPInfoResult or copied from the cache; rows whose MAC matches an
     * entry are shown as AP devices and open the AP detail screen.
     */
    private List<APInfo> extApList = new ArrayList<>();
    
    /**
     * Filled by paresNetDevice and initSamrtDevData on each initDevices pass and cleared at the
     * start of the next one; it also goes to the detail screen as "all_dev".
     */
    private List<DeviceInfo> onlineList = new ArrayList<>();
    
    private List<DeviceInfo> offlineList = new ArrayList<>();
    
    /**
     * Blacklisted devices rebuilt from blackList on each initDevices pass; the blacklist menu item
     * passes this list to BlackMenuActivity.
     */
    private List<DeviceInfo> blackDeciceList = new ArrayList<>();
    
    /**
     * Smart devices that report no MAC; each becomes its own row.
     */
    private List<DeviceInfo> smartDeviceList = new ArrayList<>();
    
    /**
     * Smart devices that report a MAC; they only decorate the matching network device and add no
     * row of their own.
     */
    private List<DeviceInfo> smartMacDevList = new ArrayList<>();
    
    /**
     * The three load flags; initData resets them, the query results and the cache set them, and
     * initDevices does nothing until all are true.
     */
    private boolean getDeviceFlag = false;
    
    private boolean getRenameFlag = false;
    
    private boolean getBlackFlag = false;
    
    /**
     * Set once a reload follows a child screen or a delete, so leaving the screen returns
     * RESULT_OK to the caller.
     */
    private boolean hasModify = false;
    
    /**
     * Guards trafficRunnable: onPause sets it so a run that is already queued does not poll again
     * or reschedule itself.
     */
    private boolean isStop = false;
    
    /* smartHome */
    private ProgressBar proBar;
    
    /**
     * True when at least one smart device looks like a pre-added device; it chooses the add-device
     * screen and shows the red dots.
     */
    private boolean preAddflag = false;
    
    private ImageView topRightRedPoint;
    
    private ImageView memuRedPoint;
    
    private DeviceContract.IPresenter devicePresenter;
    
    /**
     * Dismisses the popup first, then opens the screen for the tapped menu button; ids with no
     * case, such as btn_declear, only close the menu.
     */
    private View.OnClickListener menuOnclickListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            dismissMenuPop();
            
            switch (v.getId()) {
                case R.id.btn_add_device: {// 添加智能设备
                    // With pending pre-added devices the user goes straight to the pre-find
                    // screen; otherwise the add flow starts at the manufacturer list.
                    if (preAddflag) {
                        startActivity(new Intent(ConnectedDeviceActivity.this, SmartHomePreFindDeviceActivity.class));
                    }
                    else {
                        startActivity(new Intent(ConnectedDeviceActivity.this, AddDeviceManufacturerListActivity.class));
                    }
                    break;
                }
                
                case R.id.btn_add_new_scene: {// WPS连接
                    startActivity(new Intent(ConnectedDeviceActivity.this, WpsConnectActivity.class));
                    break;
                }
                
                case R.id.btn_room_manage: {// 黑名单列表
                    Intent intent = new Intent();
                    intent.setClass(ConnectedDeviceActivity.this, BlackMenuActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast works because blackDeciceList is an ArrayList; the blacklist screen
                    // gets the list as it stood after the last initDevices pass.
                    bundle.putSerializable("blacklist", (Serializable) blackDeciceList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUESTCODEBLACK);
                    break;
                }
                
                default: {
                    break;
                }
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connecteddevice);
        mRequestQueue = HttpClient.getInstance().getRequestQueue();
        // 10 000 ms timeout, no retries and a backoff multiplier of 1.0, so each query gets one
        // ten-second attempt before its error listener runs.
        retryPolicy = new DefaultRetryPolicy(10000, 0, 1.0F);
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        // engine stays null unless both checks hold, and every near-end branch below also tests
        // engine != null, so a null engine selects the REST path.
        if (Util.isBelarusVersion(this) && Util.isNear(this)) {
            engine = new OntNearEndControlEngine(this, handler);
        }
        devicePresenter = new ConnectedDevicePresenter(TAG, this, this);
        // initView ends with initData, which obtains the cache; that must happen before onStart,
        // and onDestroy also uses cache.
        initView();
        initMenu();
        
        // Enables LAN device statistics for as long as the screen lives; onDestroy sends the
        // matching CLOSE_LAN_STATE.
        setLanState(OPEN_LAN_STATE);
    }
    
    private void initView() {
        topDefault = findViewById(R.id.top_default_connecteddevice);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.ifamily_device);
        ImageView topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(this);
        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
        
        ImageView topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setImageResource(R.drawable.more);
        topRightBtn.setOnClickListener(this);
        
        topRightRedPoint = (ImageView) topDefault.findViewById(R.id.topdefault_right_redpoint);
        topRightRedPoint.setImageResource(R.drawable.message_tip);
        
        dataListView = (ListView) findViewById(R.id.listview_data);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is valid for listDeviceItems because initDevices gives the adapter the
                // very list it assigns to listDeviceItems after sorting.
                DeviceItem item = listDeviceItems.get(position);
                DeviceInfo dev = item.getDevice();
                // An offline row (type 4) offers to delete the device where the gateway supports it.
                if (item.getType() == 4 && dev != null && Util.isSupportDelOfflineDevice()) {
                    confirmDelete(dev);
                }
                // Otherwise only type 3 (online) rows react, and dev may still be null.
                if (item.getType() == 3) {
                    if (dev == null) {
                        return;
                    }
                    // 是否是智能设备
                    boolean isSmartDev = dev.isSmart();
                    if (!isSmartDev) {
                        Intent intent = new Intent();
                        
                        // 判断是否是ap设备
                        String apmac = dev.getMAC();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(DEVICE_INFO, dev);
                        // the detail screen offers the delete to offline devices only
                        bundle.putBoolean("isOnline", dev.isOnline());
                        bundle.putSerializable("all_dev", (Serializable) onlineList);
                        APInfo ap = null;
                        // Linear search; the first AP whose MAC matches case-insensitively wins.
                        for (APInfo extAp : extApList) {
                            if (apmac.equalsIgnoreCase(extAp.getApMac())) {
                                ap = extAp;
                                break;
                            }
                        }
                        
                        // 如果是dongle 封装对象
                        if (!Util.isEmpty(dev.getDongleType())) {
                            ap = new APInfo();
                            String sn = dev.getSn();
                            
                            OntUtil ou = new OntUtil();
                            // A dongle without a name gets one from OntUtil.changeName.
                            ap.setName(Util.isEmpty(dev.getName()) ? ou.changeName(dev) : dev.getName());
                            
                            SmartUtil su = new SmartUtil();
                            JSONArray devArr = new JSONArray();
                            try {
                                devArr = new JSONArray(SmartHomeCacheManager.getSmartDeviceCatche());
                            }
                            catch (JSONException e) {
                                Logger.error(TAG, "dongle info has json err");
                            }
                            // The dongle's device count is the size of what
                            // SmartUtil.parseSmartData returns for this serial number over the
                            // cached smart device list; if the cache does not parse, an empty
                            // array is used.
                            ap.setDeviceNum(su.parseSmartData(devArr, 1, sn).size());
                            ap.setDeviceStatus(dev.isOnline() ? "online" : "offline");
                            ap.setCurrentChannel(dev.getWorkChannel());
                            ap.setManufacturerOUI(dev.getVendor());
                            ap.setDeviceType(dev.getModel());
                            ap.setSerialNumber(sn);
                            ap.setRoomName(dev.getRoomName());
                            ap.setHardwareVersion(dev.getPluginVersion());
                            ap.setIsDongle(1);
                        }
                        // No matching AP and no dongle means a plain network device; otherwise the
                        // AP/dongle screen gets the APInfo under "info".
                        if (ap == null) {
                            intent.setClass(ConnectedDeviceActivity.this, DeviceDetailActivity.class);
                        }
                        else {
                            intent.setClass(ConnectedDeviceActivity.this, DongleAndApDetailActivity.class);
                            // isDongle is set to 1 when the APInfo is built for a dongle, so only
                            // a matched AP needs it reset to 0 here.
                            if (Util.isEmpty(dev.getDongleType())) {
                                ap.setIsDongle(0);
                            }
                            intent.putExtra("info", ap);
                        }
                        
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_DEVICE_DETAIL);
                    }
                    else {
                        // 如果有sn
                        if (!Util.isEmpty(dev.getSn())) {
                            // Without a room the device has not been added yet, so only a tip is
                            // shown.
                            if (Util.isEmpty(dev.getRoomName())) {
                                ToastUtil.show(getApplicationContext(), R.string.dongle_pre_device_click_tip);
                            }
                            else {
                                // Example: a connect interface of "SSID1" sets isSSID to true; a
                                // null or empty interface leaves it false.
                                boolean isSSID = !StringUtils.isEmpty(dev.getConnectInterface())
                                        && dev.getConnectInterface().contains("SSID");
                                SmartUtil su = new SmartUtil(false, isSSID);
                                su.openSmartDeviceInfoBySn(ConnectedDeviceActivity.this, dev.getSn());
                            }
                            
                        }
                    }
                }
            }
        });
        initData();
    }
    
    private void initMenu() {
        // The menu layout is inflated once and reused; its three buttons share
        // menuOnclickListener.
        menuView = LayoutInflater.from(this).inflate(R.layout.popupwindow_smarthome, null);
        Button btnAddDevice = (Button) menuView.findViewById(R.id.btn_add_device);
        btnAddDevice.setOnClickListener(menuOnclickListener);
        memuRedPoint = (ImageView) menuView.findViewById(R.id.right_redpoint);
        
        Button btnAddNewScene = (Button) menuView.findViewById(R.id.btn_add_new_scene);
        btnAddNewScene.setOnClickListener(menuOnclickListener);
        btnAddNewScene.setText(R.string.wps_connect);
        
        Button btnRoomManege = (Button) menuView.findViewById(R.id.btn_room_manage);
        btnRoomManege.setOnClickListener(menuOnclickListener);
        btnRoomManege.setText(R.string.blackMenu);
        
        Button btnClear = (Button) menuView.findViewById(R.id.btn_declear);
        btnClear.setOnClickListener(menuOnclickListener);
        // Tapping the top area of the menu calls popMenu, which dismisses the window because it is
        // showing.
        menuView.findViewById(R.id.view_top).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popMenu();
            }
        });
        
        // Full-width popup; focusable and outside-touchable so that a tap outside or the back key
        // closes it.
        menuPopWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        menuPopWindow.setFocusable(true);
        menuPopWindow.setOutsideTouchable(true);
        menuPopWindow.update();
        // A background drawable is needed for outside touches to dismiss the window on older
        // platform versions, and a transparent ColorDrawable keeps it invisible.
        menuPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    
    /** Asks before deleting an offline device; the presenter answers through deleteDev. */
    private void confirmDelete(final DeviceInfo dev) {
        // The dialog text comes from DeleteDeviceUtils; only the positive button is wired here,
        // and it hands dev to the presenter.
        AppBasicDialog.Builder builder = DeleteDeviceUtils.initDeleteDeviceDialog(this);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                devicePresenter.deleteDev(dev);
            }
        });
        builder.create().show();
    }
    
    @Override
    public void deleteDev(boolean isSuccess, DeviceInfo device, String errorCode) {
        // The result toast is shown for success and failure alike; errorCode chooses its text.
        DeleteDeviceUtils.showDeleteResult(this, errorCode);
        // A deleted device leaves the list: it is reloaded as after the detail screen.
        if (isSuccess) {
            // initData resets the flags and re-registers the listeners, then refreshData makes the
            // cache reload so the deleted device drops out of the rows.
            initData();
            cache.refreshData();
            hasModify = true;
        }
    }
    
    @Override
    public void loadDeviceSucceed(boolean isNeedRefresh) {
        // this list loads its devices itself
    }
    
    @Override
    public void setPreAdd(boolean isPreAdd) {
        // this list reads the pre-added devices itself (preAddflag)
    }
    
    @Override
    public void loadDeviceFailed() {
        // this list loads its devices itself
    }
    
    /**
     * Safe to call when the popup was never shown.
     */
    private void dismissMenuPop() {
        if (menuPopWindow != null && menuPopWindow.isShowing()) {
            menuPopWindow.dismiss();
        }
    }
    
    /***
     * 数据初始化
     */
    private void initData() {
        // Puts the loading state on the title bar view while the lists are being fetched.
        startLoad(R.id.top_default_connecteddevice, null);
        // 清空列表
        listDeviceItems.clear();
        if (deviceadapter != null) {
            deviceadapter.notifyDataSetChanged();
        }
        listItems.clear();
        
        // Each reload waits again for the device list, aliases and blacklist before initDevices
        // rebuilds anything.
        getDeviceFlag = false;
        getRenameFlag = false;
        getBlackFlag = false;
        
        // 1.查询全屋所有设备
        getDeviceInfo();
        // 2.黑名单列表
        queryBlackList();
    }
    
    private AttachDeviceCache cache;
    
    private OntNearEndControlEngine engine;
    
    private void getDeviceInfo() {
        // Registers this screen's listeners on the shared cache; the request itself is started by
        // cache.refreshData, in onStart or after a delete.
        cache = AttachDeviceCache.getInstace();
        cache.setContext(getApplicationContext()).setOnServerErrorListener(onServerErrorListener)
                .addOnRefreshDataListener(onRefreshDataListener);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // A cache refresh ends in onRefreshData: success feeds dealDataFromCache, failure sends
        // message 0, and a server error goes to onServerError.
        cache.refreshData();
        
        /** smartHome **/
        getSmartDevice();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
        // Starts polling at once; trafficRunnable reschedules itself every 10 s until onPause.
        handler.post(trafficRunnable);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        isStop = true;
        // Removes the queued run; isStop covers a run already executing.
        handler.removeCallbacks(trafficRunnable);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are removed from the cache and the fields cleared before the presenter is
        // released.
        cache.removeOnRefreshDataListener(onRefreshDataListener);
        onRefreshDataListener = null;
        onServerErrorListener = null;
        cache.deleteNullListener();
        devicePresenter.onDestroy();
        // Turns LAN statistics off again; the request goes through the shared queue after the
        // activity is gone and its answer is only logged.
        setLanState(CLOSE_LAN_STATE);
    }
    
    /**
     * 整合数据
     */
    @SuppressWarnings("unused")
    private void initDevices() {
        
        // Every path that sends GETDATAFINISH ends here, but only the pass that finds all three
        // flags true rebuilds the rows.
        if (getBlackFlag && getDeviceFlag && getRenameFlag) {
            loadSucceed();
            // The blacklist is rebuilt from the raw blackList string on each pass.
            blackDeciceList.clear();
            // 初始化黑名单列表，以便在全部设备列表里面去除
            initBackList();
            boolean flag = false;
            int position = 0;
            // For each blacklisted MAC the first network device with exactly the same MAC string
            // is removed from listItems, so it appears only on the blacklist screen.
            for (DeviceInfo dev : blackDeciceList) {
                flag = false;
                position = 0;
                for (int i = 0; i < listItems.size(); i++) {
                    if (dev.getMAC().equals(listItems.get(i).getMAC())) {
                        flag = true;
                        position = i;
                        break;
                    }
                }
                if (flag) {
                    listItems.remove(position);
                }
            }
            // 将rename返回结果写入名称
            try {
                // Every alias whose MAC matches case-insensitively renames the device; if several
                // aliases share a MAC, the last one wins.
                ListIterator<DeviceInfo> it = listItems.listIterator();
                DeviceInfo devInfo = null;
                while (it.hasNext()) {
                    devInfo = it.next();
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
                JSONObject jso;
                String mac;
                String name;
                // Blacklisted devices get their aliases as well; without one they keep the
                // formatted MAC set by initBackList.
                for (DeviceInfo deviceInfo : blackDeciceList) {
                    int len = namelist.length();
                    for (int i = 0; i < len; i++) {
                        jso = namelist.getJSONObject(i);
                        mac = (String) jso.get("MAC");
                        name = (String) jso.get("name");
                        if (deviceInfo.getMAC().equalsIgnoreCase(mac)) {
                            deviceInfo.setName(name);
                        }
                    }
                }
                
                // 别名列表中有、但设备列表和黑名单中都没有的MAC，作为离线设备加入
                int len = namelist.length();
                // Example: an alias for a MAC that is in neither list becomes an offline
                // DeviceInfo with that MAC and name; on a later pass it is already in listItems
                // and is not added twice.
                for (int i = 0; i < len; i++) {
                    jso = namelist.getJSONObject(i);
                    mac = (String) jso.get("MAC");
                    name = (String) jso.get("name");
                    
                    boolean exist = false;
                    for (int k = 0, size = listItems.size(); k < size; k++) {
                        if (mac.equalsIgnoreCase(listItems.get(k).getMAC())) {
                            exist = true;
                            break;
                        }
                    }
                    // 黑名单里面的是否存在
                    for (int k = 0, size = blackDeciceList.size(); k < size; k++) {
                        if (mac.equalsIgnoreCase(blackDeciceList.get(k).getMAC())) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        continue;
                    }
                    DeviceInfo offlineDev = new DeviceInfo();
                    offlineDev.setMAC(mac);
                    offlineDev.setName(name);
                    offlineDev.setOnline(false);
                    // Alias-only devices get fixed power-level and speed-up values, since no
                    // measurement exists for them.
                    offlineDev.setPowerLevel("-75");
                    offlineDev.setSpeedupState("0");
                    listItems.add(offlineDev);
                    
                }
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            // The online/offline split is recomputed from listItems and the smart lists on every
            // pass.
            onlineList.clear();
            offlineList.clear();
            // 所有设备
            paresNetDevice();
            // 初始化智能设备的数据
            initSamrtDevData();
            // 初始化智能设备的数据2
            initSmartMacDevData();
            // 解析全屋设备列表
            listDeviceItems.clear();
            if (deviceadapter != null) {
                deviceadapter.notifyDataSetChanged();
            }
            // 在线设备
            addOnlineDevData();
            // The last online row gets bottom-line status 1 before the offline rows are appended,
            // marking where the online group ends.
            if (!listDeviceItems.isEmpty()) {
                DeviceItem lastItem = listDeviceItems.get(listDeviceItems.size() - 1);
                lastItem.setBottomLineStatus(1);
            }
            addOffLineDevData();
            
            loadSucceed();
            OntUtil ontUtil = new OntUtil();
            // The sorted list replaces listDeviceItems and feeds a new adapter, keeping click
            // positions and traffic updates on the same rows.
            listDeviceItems = ontUtil.sortDevList(listDeviceItems);
            deviceadapter = new DeviceExpandAdapter(ConnectedDeviceActivity.this, listDeviceItems);
            dataListView.setAdapter(deviceadapter);
            deviceadapter.notifyDataSetChanged();
        }
    }
    
    /**
     * One row per offline device; a device whose MAC matches an external AP is typed as AP.
     */
    private void addOffLineDevData() {
        for (DeviceInfo dev : offlineList) {
            DeviceItem item = new DeviceItem();
            // Type 4 marks offline rows. Tapping one offers the delete (confirmDelete).
            item.setType(4);
            for (APInfo apInfo : extApList) {
                if (apInfo.getApMac().equalsIgnoreCase(dev.getMAC())) {
                    dev.setPrimaryHardwareType("AP");
                    // An AP still named by its formatted MAC gets the AP model in front, e.g.
                    // "model\n(AA:BB:...)" with the old name in brackets.
                    if (Util.formatMac(apInfo.getApMac()).equalsIgnoreCase(dev.getName())) {
                        dev.setName(apInfo.getDeviceType() + "\n" + "(" + dev.getName() + ")");
                    }
                    break;
                }
            }
            item.setDevice(dev);
            listDeviceItems.add(item);
        }
    }
    
    /**
     * Online devices become type 3 rows, the only rows that open detail screens.
     */
    private void addOnlineDevData() {
        for (DeviceInfo dev : onlineList) {
            DeviceItem item = new DeviceItem();
            item.setType(3);
            for (APInfo apInfo : extApList) {
                // A matching AP also sets model and type from the AP data, which the detail
                // screens use.
                if (apInfo.getApMac().equalsIgnoreCase(dev.getMAC())) {
                    dev.setPrimaryHardwareType("AP");
                    dev.setModel(apInfo.getDeviceType());
                    dev.setType("AP");
                    // The rename is applied only when the name is still the formatted MAC, so user
                    // aliases set earlier in initDevices are kept.
                    if (Util.formatMac(dev.getMAC()).equalsIgnoreCase(dev.getName())) {
                        String apName = apInfo.getDeviceType() + "\n" + "(" + dev.getName() + ")";
                        dev.setName(apName);
                    }
                    break;
                }
            }
            
            item.setDevice(dev);
            listDeviceItems.add(item);
        }
    }
    
    /**
     * 全部设备列表
     */
    private void paresNetDevice() {
        // Splits listItems by isOnline; smart devices are added to the same two lists afterwards
        // by initSamrtDevData.
        DeviceInfo dev;
        for (int i = 0; i < listItems.size(); i++) {
            dev = listItems.get(i);
            if (dev.isOnline()) {
                onlineList.add(dev);
            }
            else {
                offlineList.add(dev);
            }
        }
    }
    
    /**
     * 解析字符串
     */
    private void initBackList() {
        // A null or empty blacklist string leaves blackDeciceList empty.
        if (Util.isEmpty(blackList)) {
            return;
        }
        // Each "/"-separated entry yields one device; only the part before the first ":" is used,
        // as the MAC.
        String[] maclist = blackList.split("/");
        DeviceInfo info;
        for (String s : maclist) {
            String[] content = s.split(":");
            info = new DeviceInfo();
            info.setMAC(content[0]);
            // The display name is the formatted MAC until initDevices applies an alias.
            info.setName(Util.formatMac(content[0]));
            blackDeciceList.add(info);
        }
    }
    
    /** 将带MAC的智能设备信息合并到在线/离线设备中 **/
    private void initSmartMacDevData() {
        // Runs after paresNetDevice and initSamrtDevData, so both lists already hold network and
        // MAC-less smart devices.
        DeviceInfo dev = null;
        String devMac = "";
        boolean hasFind = false;
        for (int i = 0; i < smartMacDevList.size(); i++) {
            dev = smartMacDevList.get(i);
            devMac = dev.getMAC();
            hasFind = false;
            for (DeviceInfo onDev : onlineList) {
                // StringUtils.getValue wraps the network device MAC before the case-insensitive
                // comparison.
                if (devMac.equalsIgnoreCase(StringUtils.getValue(onDev.getMAC()))) {
                    // An online match takes the smart device's name, icon, serial number and room,
                    // which the click handler needs to open the smart device page.
                    onDev.setName(dev.getName());
                    onDev.setIcon(dev.getIcon());
                    onDev.setSmart(true);
                    onDev.setSn(dev.getSn());
                    onDev.setRoomName(dev.getRoomName());
                    hasFind = true;
                    break;
                }
            }
            // An online match ends the search; a smart device with no network match in either list
            // gets no row.
            if (hasFind) {
                continue;
            }
            // Offline matches copy only name, icon and smart flag; with no serial number set, a
            // tap on such a row does nothing.
            for (DeviceInfo offDev : offlineList) {
                if (devMac.equalsIgnoreCase(StringUtils.getValue(offDev.getMAC()))) {
                    offDev.setName(dev.getName());
                    offDev.setIcon(dev.getIcon());
                    offDev.setSmart(true);
                    break;
                }
            }
            
        }
        
    }
    
    /**
     * 添加智能设备
     */
    private void initSamrtDevData() {
        
        // Smart devices without a MAC join the online or offline group by their own status.
        DeviceInfo dev;
        for (int i = 0; i < smartDeviceList.size(); i++) {
            dev = smartDeviceList.get(i);
            if (dev.isOnline()) {
                onlineList.add(dev);
            }
            else {
                offlineList.add(dev);
            }
        }
    }
    
    /**
     * Query parameters for the device list request: gateway MAC, client id, token and family id
     * from preferences, plus an empty MACAttachList sent as the string "[]".
     */
    public JSONObject getReqParameters() {
        JSONObject js = new JSONObject();
        try {
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            JSONArray arr = new JSONArray();
            js.put("MACAttachList", arr.toString());
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return js;
    }
    
    /**
     * 获取设备列表
     */
    public void doQuery() {
        // Fallback device query, started from onServerError; the near-end branch answers in
        // callBack as GETDEVICEINFOHANDLER.
        if (Util.isBelarusVersion(this) && engine != null) {
            engine.simpleControlONT(null, RestUtil.Params.GETDEVICEINFOHANDLER);
        }
        else {
            JsonObjectRequest jsonReq = new JsonObjectRequest(Method.GET, RestUtil.getUrl(
                    "rest/getOntLanNetInfoName?", getReqParameters()), null, new Listener<JSONObject>() {
                
                @Override
                public void onResponse(JSONObject response) {
                    // The device flag is set even on an error code, so a later alias and blacklist
                    // result can still start the rebuild.
                    getDeviceFlag = true;
                    String errorCode = RestUtil.getErrorCode(response);
                    // On success doQueryResult parses the list and chains the alias request; on
                    // failure a retry prompt re-runs doQuery.
                    if ("0".equals(errorCode)) {
                        doQueryResult(response);
                    }
                    else {
                        loadErrorRetry(new OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                doQuery();
                            }
                            
                        }, ErrorCode.getErrorMsg(errorCode));
                    }
                    // Sent in both cases; initDevices still waits for the alias flag, which only
                    // the chained name request sets.
                    handler.sendEmptyMessage(GETDATAFINISH);
                    
                }
            }, new ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport failure goes to callBack case 0, whose retry runs initData
                    // again.
                    handler.sendEmptyMessage(0);
                }
            });
            jsonReq.setRetryPolicy(retryPolicy);
            mRequestQueue.add(jsonReq);
        }
        
    }
    
    /**
     * 从服务器返回的设备列表
     * 
     * @param response
     */
    private void doQueryResult(JSONObject response) {
        // The near-end engine returns its list under "Info", the REST service under "deviceList",
        // and each has its own parser.
        String deviceResponse;
        if (Util.isBelarusVersion(this) && engine != null) {
            deviceResponse = JsonUtil.getParameter(response, "Info");
        }
        else {
            deviceResponse = JsonUtil.getParameter(response, "deviceList");
        }
        
        // An empty list field keeps whatever listItems already held, and the alias request is
        // still sent.
        if (!deviceResponse.isEmpty()) {
            if (Util.isBelarusVersion(this) && engine != null) {
                listItems = RestUtil.getDevicesListByONT(deviceResponse);
            }
            else {
                listItems = RestUtil.getDevicesList(deviceResponse);
            }
            
        }
        
        // Chained here so the aliases arrive after the device list that initDevices applies them
        // to.
        getDeviceNames();
    }
    
    /**
     * The command is wrapped as Base64 text in "Parameter" for the TransmissionOnt endpoint; the
     * empty MAC and InternetAccessRight objects ask for all entries.
     */
    private JSONObject getReqBlackParameters() {
        JSONObject obj = new JSONObject();
        JSONObject js = new JSONObject();
        try {
            obj.put("CmdType", "GET_ATTACH_DEVICE_RIGHT");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("MAC", new JSONObject());
            obj.put("InternetAccessRight", new JSONObject());
            
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("Parameter", SecurityUtils.encodeBase64(obj.toString(), Charset.forName("utf-8")));
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return js;
    }
    
    /**
     * 查询黑名单列表
     */
    public void queryBlackList() {
        // The near-end answer comes back as callBack case GETBLACKLISTHANDLER.
        if (Util.isBelarusVersion(this) && engine != null) {
            engine.simpleControlONT(null, RestUtil.Params.GETBLACKLISTHANDLER);
        }
        else {
            JsonObjectRequest jsonReq = new JsonObjectRequest(Method.GET, RestUtil.getUrl("rest/TransmissionOnt?",
                    getReqBlackParameters()), null, new Listener<JSONObject>() {
                
                @Override
                public void onResponse(JSONObject response) {
                    getBlackFlag = true;
                    String errorCode = RestUtil.getErrorCode(response);
                    if ("0".equals(errorCode)) {
                        // The answer is the Base64 text in "return_Parameter", decoded as UTF-8
                        // before parsing.
                        String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                        strResponse = SecurityUtils.decodeBase64(strResponse, Charset.forName("utf-8"));
                        queryBlackListResult(strResponse);
                    }
                    else {
                        loadErrorRetry(new OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                queryBlackList();
                            }
                            
                        }, ErrorCode.getErrorMsg(errorCode));
                        
                    }
                    // As with the other queries, the flag is set before this message, so the
                    // rebuild check sees the blacklist result.
                    handler.sendEmptyMessage(GETDATAFINISH);
                }
            }, new ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.sendEmptyMessage(0);
                }
            });
            jsonReq.setRetryPolicy(retryPolicy);
            mRequestQueue.add(jsonReq);
        }
        
    }
    
    /**
     * 启动和关闭lan侧的链接，目的是为了刷新lan侧的刷新
     * 
     * @param enableValue
     */
    public void setLanState(String enableValue) {
        // Called with "1" in onCreate and "0" in onDestroy; the answer only feeds the log, so a
        // failure does not affect the list.
        Logger.info(TAG, "start set lan state : " + enableValue);
        if (Util.isBelarusVersion(this) && engine != null) {
            engine.simpleControlONT(enableValue, RestUtil.Params.SETLANDEVSTATSSTATUS);
        }
        else {
            JSONObject obj = new JSONObject();
            JSONObject reqJobj = new JSONObject();
            try {
                obj.put("CmdType", "SET_LANDEVSTATS_STATUS");
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                obj.put("enable", enableValue);
                
                reqJobj.put("clientId", BaseSharedPreferences.getString("clientId"));
                reqJobj.put("token", BaseSharedPreferences.getString("token"));
                reqJobj.put("MAC", BaseSharedPreferences.getString("mac"));
                reqJobj.put("Parameter", SecurityUtils.encodeBase64(obj.toString(), Charset.forName("utf-8")));
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            // This request is sent without retryPolicy, so Volley's default policy applies.
            JsonObjectRequest jsonReq = new JsonObjectRequest(Method.GET, RestUtil.getUrl(
                    "rest/TransmissionOnt?", reqJobj), null, new LanRespListener(),
                    new LanErrorListener());
            mRequestQueue.add(jsonReq);
        }
    }
    
    /**
     * Static listeners hold no reference to the activity, so the LAN request sent in onDestroy
     * does not keep the activity reachable.
     */
    private static class LanRespListener implements Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            Logger.debug(TAG, response == null ? "set lan fail" : "set lan result" + response.toString());
        }
    }
    
    private static class LanErrorListener implements ErrorListener {
        
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.error(TAG, "setLanState err", error);
        }
        
    }
    
    /**
     * 拿到黑名单列表
     * 
     * @param strResponse
     */
    private void queryBlackListResult(String strResponse) {
        // A non-zero "Status" shows a network error prompt whose retry queries the blacklist
        // again; blackList keeps its old value.
        try {
            JSONObject jsoResult = new JSONObject(strResponse);
            String retState = jsoResult.optString("Status");
            if (!("0".equals(retState))) {
                loadErrorRetry(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        queryBlackList();
                    }
                }, R.string.networkerror);
                
            }
            else {
                Map<String, String> ret = new HashMap<String, String>();
                try {
                    ret = JsonUtil.jsonToMap(new JSONObject(strResponse));
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                // The response is parsed a second time into a map; MACList is stored only when
                // Status is "0".
                String retStatus = ret.get("Status");
                
                if (retStatus.isEmpty() || !("0".equals(retStatus))) {
                    Logger.debug(TAG, "queryBlackList() STATUS is not 0");
                }
                else {
                    blackList = ret.get("MACList");
                }
                
            }
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
    }
    
    /**
     * Same fields as getReqParameters, for the alias request.
     */
    private JSONObject getReqDeviceName() {
        JSONObject js = new JSONObject();
        JSONArray arr;
        try {
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            arr = new JSONArray();
            js.put("MACAttachList", arr.toString());
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return js;
    }
    
    /**
     * 获取用户自定义的昵称
     */
    private void getDeviceNames() {
        // The near-end answer arrives as callBack case GETDEVICENAMEHANDLER, with the family id as
        // its parameter.
        if (Util.isBelarusVersion(this) && engine != null) {
            engine.simpleControlONT(BaseSharedPreferences.getString("familyID"),
                    RestUtil.Params.GETDEVICENAMEHANDLER);
        }
        else {
            Logger.info(TAG, "rest/getOntDeviceAttachName?");
            JsonObjectRequest jsonReq = new JsonObjectRequest(Method.GET, RestUtil.getUrl("rest/getOntDeviceAttachName?",
                    getReqDeviceName()), null, new Listener<JSONObject>() {
                
                @Override
                public void onResponse(JSONObject response) {
                    // The alias flag is set whatever the error code, so a failed alias request
                    // does not block the rebuild.
                    getRenameFlag = true;
                    String errorCode = RestUtil.getErrorCode(response);
                    if ("0".equals(errorCode)) {
                        getDeviceNamesResult(response);
                    }
                    else {
                        loadErrorRetry(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getDeviceNames();
                            }
                        }, ErrorCode.getErrorMsg(errorCode));
                    }
                    handler.sendEmptyMessage(GETDATAFINISH);
                }
            }, new ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.sendEmptyMessage(0);
                }
            });
            jsonReq.setRetryPolicy(retryPolicy);
            mRequestQueue.add(jsonReq);
        }
        
    }
    
    /**
     * 解析用户自定义昵称
     * 
     * @param response
     */
    private void getDeviceNamesResult(JSONObject response) {
        // namelist is replaced only when "nameList" is non-empty and parses; otherwise the aliases
        // from the previous load stay.
        String strResponse = JsonUtil.getParameter(response, "nameList");
        try {
            if (!strResponse.isEmpty()) {
                namelist = new JSONArray(strResponse);
            }
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Finishes directly after setting the result, so the caller learns of changes just as with
        // the title bar back button.
        if (hasModify) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }
    
    @Override
    public void onClick(View v) {
        DeviceItem item = new DeviceItem();
        item.setType(0);
        // 标题左侧按钮
        if (v.getId() == R.id.topdefault_leftbutton) {
            if (hasModify) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
        // 标题右侧按钮
        else if (v.getId() == R.id.topdefault_rightbutton) {
            popMenu();
        }
    }
    
    /**
     * Toggles the menu; it opens anchored to the bottom of the window.
     */
    public void popMenu() {
        if (menuPopWindow.isShowing()) {
            menuPopWindow.dismiss();
        }
        else {
            menuPopWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens answer the same way: reload the lists and remember that data changed.
        if (REQUESTCODEBLACK == requestCode && Activity.RESULT_OK == resultCode) {
            initData();
            hasModify = true;
        }
        
        if (REQUEST_DEVICE_DETAIL == requestCode && Activity.RESULT_OK == resultCode) {
            initData();
            hasModify = true;
        }
    }
    
    /**
     * 获取全屋扩展AP信息
     */
    private void getExtApInfo() {
        // Loads external APs for the fallback path; the near-end answer goes to callBack case
        // GETONTAPINFOHANDLER, which does not rebuild the rows.
        if (Util.isBelarusVersion(this) && engine != null) {
            engine.simpleControlONT(null, RestUtil.Params.GETONTAPINFOHANDLER);
        }
        else {
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObj.put("CmdType", "GET_EXTAP_INFO");
                jsonObj.put("SequenceId", SecurityUtils.getSequenceId());
                jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                jsonObject.put("token", BaseSharedPreferences.getString("token"));
                jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
                jsonObject.put("Parameter", SecurityUtils.encodeBase64(jsonObj.toString()));
            }
            catch (JSONException e) {
                Logger.info(TAG, "", e);
            }
            JsonObjectRequest jsonReq = new JsonObjectRequest(Method.GET, RestUtil.getUrl(
                    "rest/TransmissionOnt?", jsonObject), null, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The old AP list is cleared before any check, so a failed answer leaves it
                    // empty.
                    extApList.clear();
                    try {
                        // An empty response, a non-zero error code and a missing
                        // "return_Parameter" all show the same retry prompt, which calls this
                        // method again.
                        if (response.length() == 0) {
                            loadErrorRetry(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getExtApInfo();
                                }
                            }, R.string.getdatafailed);
                            return;
                        }
                        String resultStr = "";
                        String result = RestUtil.getErrorCode(response);
                        if ("0".equals(result)) {
                            if (!response.has("return_Parameter")) {
                                loadErrorRetry(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getExtApInfo();
                                    }
                                }, R.string.getdatafailed);
                                return;
                            }
                            else {
                                resultStr = SecurityUtils.decodeBase64(response.getString("return_Parameter"));
                            }
                        }
                        else {
                            loadErrorRetry(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getExtApInfo();
                                }
                            }, R.string.getdatafailed);
                            return;
                        }
                        getAPInfoResult(resultStr);
                    }
                    catch (JSONException e) {
                        Logger.info(TAG, "", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadErrorRetry(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getExtApInfo();
                        }
                    }, R.string.networkerror);
                }
            });
            // The tag lets callBack case 0 cancel this request through cancelAll(TAG).
            jsonReq.setTag(TAG);
            mRequestQueue.add(jsonReq);
        }
        
    }
    
    /**
     * This parses the decoded GET_EXTAP_INFO payload into extApList. It is used by the REST path
     * and by near-end case GETONTAPINFOHANDLER.
     */
    private void getAPInfoResult(String resultStr) throws JSONException {
        // Parsing errors are thrown to the caller, which logs them; APs added before the error
        // stay in extApList.
        JSONObject jsonParameter = new JSONObject(resultStr);
        if ("0".equals(jsonParameter.optString("Status"))) {
            // A "Num" of "0" means no APs; any other value leads to reading "ExternAPList".
            if (!("0".equals(jsonParameter.optString("Num")))) {
                String externAPListStr = RestUtil.getResultInfo(jsonParameter, "ExternAPList");
                if (!externAPListStr.isEmpty()) {
                    // Entries are "/"-separated and empty ones are skipped; each entry must have
                    // at least twelve ":"-separated fields, read by position from 0 to 11.
                    String[] apList = externAPListStr.split("/");
                    for (int i = 0, len = apList.length; i < len; i++) {
                        if (StringUtils.isEmpty(apList[i])) {
                            continue;
                        }
                        String[] apData = apList[i].split(":");
                        APInfo ap = new APInfo();
                        ap.setUuid(apData[0]);
                        ap.setDeviceType(apData[1]);
                        ap.setManufacturerOUI(apData[2]);
                        ap.setSerialNumber(apData[3]);
                        ap.setHardwareVersion(apData[4]);
                        ap.setSoftwareVersion(apData[5]);
                        ap.setDeviceStatus(apData[6]);
                        ap.setUpTime(apData[7]);
                        ap.setSignalIntensity(apData[8]);
                        ap.setCurrentChannel(apData[9]);
                        ap.setApMac(apData[10]);
                        ap.setApType(apData[11]);
                        // The display name is the model over the upper-cased formatted AP MAC in
                        // brackets, matching the form used for AP rows.
                        String mac = Util.formatMac(ap.getApMac().toUpperCase(Locale.getDefault()));
                        String name = ap.getDeviceType() + "\n" + "(" + mac + ")";
                        ap.setName(name);
                        extApList.add(ap);
                    }
                }
            }
        }
    }
    
    /**
     * 从缓存里面读取数据
     */
    private void dealDataFromCache() {
        // Copies the cache's AP list and device list into this screen's lists, replacing what was
        // there.
        extApList.clear();
        extApList.addAll(cache.getAPList());
        listItems.clear();
        cache.getAllDeviceList(listItems);
        // The cache stands in for both the device query and the alias request, so only the
        // blacklist flag is still needed.
        getDeviceFlag = true;
        getRenameFlag = true;
        handler.sendEmptyMessage(GETDATAFINISH);
        
    }
    
    @Override
    public void callBack(Message msg) {
        switch (msg.what) {
            
            // Failure path for the queries and the cache; the retry reloads everything through
            // initData.
            case 0:// 网络不通
                // Only requests tagged TAG are cancelled; the AP and traffic requests set that
                // tag.
                mRequestQueue.cancelAll(TAG);
                loadErrorRetry(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                }, R.string.getdatafailed);
                break;
            // Sent by each query response, by the cache and by the smart device load; initDevices
            // decides whether all the data is there.
            case GETDATAFINISH:// 整合数据
                initDevices();
                break;
            // Near-end alias answer: the string is parsed as the same JSON the REST alias response
            // carries.
            case RestUtil.Params.GETDEVICENAMEHANDLER:
                getRenameFlag = true;
                String deviceNames = (String) msg.obj;
                try {
                    getDeviceNamesResult(new JSONObject(deviceNames));
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                initDevices();
                break;
            // doQueryResult chains the near-end alias request, which answers as case
            // GETDEVICENAMEHANDLER.
            case RestUtil.Params.GETDEVICEINFOHANDLER:
                getDeviceFlag = true;
                String deviceInfo = (String) msg.obj;
                
                try {
                    doQueryResult(new JSONObject(deviceInfo));
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                initDevices();
                break;
            // Near-end blacklist answer: the string is the already-decoded payload that
            // queryBlackListResult expects.
            case RestUtil.Params.GETBLACKLISTHANDLER:
                getBlackFlag = true;
                String blackInfo = (String) msg.obj;
                queryBlackListResult(blackInfo);
                initDevices();
                break;
            
            // Near-end AP answer: the list is extended but the rows are not rebuilt here.
            case RestUtil.Params.GETONTAPINFOHANDLER:
                String apInfo = (String) msg.obj;
                try {
                    getAPInfoResult(apInfo);
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            
            // Near-end traffic answer: the JSON text sits under "param0" in a HashMap.
            case RestUtil.Params.GETTRAFFICHANDLER: {
                HashMap<String, Object> rspMap = (HashMap<String, Object>) msg.obj;
                String json = (String) rspMap.get("param0");
                try {
                    getTrafficResult(new JSONObject(json));
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            }
            default:
                break;
        }
        
    }
    
    /**
     * Polls traffic every 10 000 ms; getTrafficResult divides byte deltas by 10, so the delay and
     * that divisor must change together.
     */
    private Runnable trafficRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStop) {
                getStaTraffic();
                handler.postDelayed(this, 10000);
            }
        }
    };
    
    /** smartHome **/
    private void getSmartDevice() {
        // The progress bar stays visible until the service answers; the smart lists are cleared
        // now, so a failed load leaves no smart rows.
        proBar.setVisibility(View.VISIBLE);
        smartDeviceList.clear();
        smartMacDevList.clear();
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(ConnectedDeviceActivity.this,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        proBar.setVisibility(View.GONE);
                        // A missing response, a result other than "0" or no data ends the load
                        // with the previous smart rows cleared.
                        if (response == null || response.getResult() == null || !"0".equals(response.getResult())
                                || response.getData() == null) {
                            Logger.debug(TAG, "no dev data");
                            return;
                        }
                        JSONArray devArr = JsonUtil.getArrayParameter(response.getData(), "deviceList");
                        if (devArr == null || Util.isEmpty(devArr.toString())) {
                            Logger.debug(TAG, "no dev data");
                            return;
                        }
                        // 缓存数据
                        SmartHomeCacheManager.setSmartDeviceCatche(devArr.toString());
                        parseSmartData(devArr);
                        // initDevices still waits for all three network flags.
                        handler.sendEmptyMessage(GETDATAFINISH);
                    }
                });
        serviceAdapter.getSmartDeviceList();
    }
    
    private void parseSmartData(JSONArray devArr) {
        // Reset before the scan, so the red dots reflect only this device list.
        preAddflag = false;
        JSONObject jsonObj;
        List<Products> pluginLists = PluginManager.getInstance().getSmartHomeProducts();
        for (int i = 0; i < devArr.length(); i++) {
            try {
                jsonObj = devArr.getJSONObject(i);
            }
            catch (JSONException e) {
                Logger.debug(TAG, "json err get dev list ");
                continue;
            }
            // 解析基本信息
            JSONObject devObj = JsonUtil.getJobParam(jsonObj, "basic");
            DeviceInfo devInfo;
            // Entries without a non-empty "basic" object are skipped, as are entries that are not
            // JSON objects.
            if (devObj.length() == 0) {
                continue;
            }
            devInfo = new DeviceInfo();
            devInfo.setSmart(true);
            devInfo.setSn(JsonUtil.getParameter(devObj, "sn"));
            String brand = JsonUtil.getParameter(devObj, "brand");
            devInfo.setVendor(brand);
            String productName = JsonUtil.getParameter(devObj, "productName");
            devInfo.setModel(productName);
            String roomName = JsonUtil.getParameter(devObj, "roomName");
            devInfo.setRoomName(roomName);
            String status = JsonUtil.getParameter(devObj, "status");
            devInfo.setOnline("online".equals(status));
            devInfo.setOnlineTime(JsonUtil.getParameter(devObj, "onlineTime"));
            String connectType = getSmartDevConnet(jsonObj);
            devInfo.setConnectInterface(connectType);
            // dongle checked 有zigbeeHub过滤掉zigbeeHub里面不是external
            if (jsonObj.has("zigbeeHub")) {
                String zigbeeType = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "zigbeeHub"), "type");
                if (!"external".equals(zigbeeType)) {
                    continue;
                }
                devInfo.setSmart(false);
                devInfo.setDongleType("zigbeeHub");
                devInfo.setWorkChannel(JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "zigbeeHub"), "workChannel"));
            }
            // 剔除zwaveHub里面不是external
            if (jsonObj.has("zwaveHub")) {
                String zwaveStr = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "zwaveHub"), "type");
                if (!"external".equals(zwaveStr)) {
                    continue;
                }
                devInfo.setSmart(false);
                devInfo.setDongleType("zwaveHub");
                devInfo.setWorkChannel(JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "zwaveHub"), "workChannel"));
            }
            // 未分配房间的在线设备，判断是否为待添加设备
            if (StringUtils.isEmpty(roomName) && devInfo.isOnline() && !StringUtils.isEmpty(brand)
                    && !StringUtils.isEmpty(productName) && StringUtils.isEmpty(devInfo.getDongleType())) {
                preAddflag = preAddflag || new SmartUtil().isPreAdd(brand, productName);
            }
            // 设置名称
            String name = JsonUtil.getParameter(devObj, "name");
            
            // The product name serves as a fallback name; a matching plugin product below can
            // replace it with its title.
            devInfo.setName(Util.isEmpty(name) ? productName : name);
            SmartUtil su = new SmartUtil();
            // 设置信号
            devInfo.setPowerLevel(su.getSnartDevSignal(jsonObj));
            // 设置版本信息
            devInfo.setPluginVersion(su.getDonglePluginVersion(devInfo.getSn()));
            
            // 获取图标
            for (Products item : pluginLists) {
                String strBrand = item.getBrand();
                if (brand.equalsIgnoreCase(strBrand)) {
                    Product product = item.getProducts().get(productName);
                    if (product != null) {
                        EntryView entryView = product.getDefaultClass().getView();
                        devInfo.setIcon(entryView.getIcon());
                        if (Util.isEmpty(name)) {
                            name = product.getTitle();
                        }
                        devInfo.setName(name);
                        break;
                    }
                }
            }
            
            // 添加MAC
            if (devObj.has("mac")) {
                devInfo.setMAC(JsonUtil.getParameter(devObj, "mac"));
            }
            // 有MAC的智能设备稍后与网络设备合并
            if (!Util.isEmpty(devInfo.getMAC())) {
                smartMacDevList.add(devInfo);
            }
            else {
                smartDeviceList.add(devInfo);
            }
            
        }
        // Shown on both the title bar button and the add-device menu item.
        showRedPoint(preAddflag);
    }
    
    /**
     * Null checks allow a call before initView or initMenu has found the views.
     */
    private void showRedPoint(boolean ifShow) {
        if (ifShow) {
            if (topRightRedPoint != null) {
                topRightRedPoint.setVisibility(View.VISIBLE);
            }
            if (memuRedPoint != null) {
                memuRedPoint.setVisibility(View.VISIBLE);
                memuRedPoint.setImageResource(R.drawable.message_tip);
            }
        }
        else {
            if (topRightRedPoint != null) {
                topRightRedPoint.setVisibility(View.GONE);
            }
            if (memuRedPoint != null) {
                memuRedPoint.setVisibility(View.GONE);
            }
        }
        
    }
    
    /**
     * Example: a device whose zwaveHub type is "external" reports "usb"; one with no hub object
     * keeps its "protocol" value from "basic".
     */
    private String getSmartDevConnet(JSONObject jsonObj) {
        JSONObject base = JsonUtil.getJobParam(jsonObj, "basic");
        String type = JsonUtil.getParameter(base, "protocol");
        String zigbeeType = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "zigbeeHub"), "type");
        if ("external".equals(zigbeeType)) {// zigbeehub连接方式
            type = "usb";
        }
        else if (!(JsonUtil.getJobParam(jsonObj, "zwaveHub").length() <= 0)
                && JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "zwaveHub"), "type").equals(
                        "external")) {
            type = "usb";
        }
        return type;
    }
    
    /**
     * 获取所有设备的流量数据
     */
    private void getStaTraffic() {
        // Sends an empty parameter to the near-end engine; its answer arrives as callBack case
        // GETTRAFFICHANDLER.
        if (Util.isBelarusVersion(this) && engine != null) {
            engine.simpleControlONT("", RestUtil.Params.GETTRAFFICHANDLER);
        }
        else {
            
            JSONObject reqJson = new JSONObject();
            JSONObject paramObj = new JSONObject();
            try {
                paramObj.put("CmdType", "GET_STA_TRAFFIC");
                paramObj.put("SequenceId", SecurityUtils.getSequenceId());
                // An empty MAC array is sent in the request, and the answer is matched to rows by
                // MAC in getTrafficResult.
                JSONArray macArr = new JSONArray();
                paramObj.put("MAC", macArr);
                reqJson.put("clientId", BaseSharedPreferences.getString("clientId"));
                reqJson.put("token", BaseSharedPreferences.getString("token"));
                reqJson.put("MAC", BaseSharedPreferences.getString("mac"));
                reqJson.put("Parameter", SecurityUtils.encodeBase64(paramObj.toString()));
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            JsonObjectRequest jsonReq = new JsonObjectRequest(Method.GET, RestUtil.getUrl(
                    "rest/TransmissionOnt?", reqJson), null, new Listener<JSONObject>() {
                
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            JSONObject json = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(response,
                                    "return_Parameter")));
                            getTrafficResult(json);
                        }
                    }
                    catch (NumberFormatException e) {
                        Logger.error(TAG, "", e);
                    }
                    catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    
                }
            }, trafiicErrLis);
            jsonReq.setTag(TAG);
            mRequestQueue.add(jsonReq);
        }
        
    }
    
    /**
     * Static so the listener holds no reference to the activity; traffic errors are only logged
     * and the next poll still runs.
     */
    private static Response.ErrorListener trafiicErrLis = new ErrorListener() {
        
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.error(ConnectedDeviceActivity.TAG, "", error);
        }
    };
    
    /**
     * Updates the speed of existing rows in place; devices without a row are ignored, and the
     * adapter is notified even when nothing changed.
     */
    private void getTrafficResult(JSONObject json) {
        String trafficList = JsonUtil.getParameter(json, "TrafficList");
        if (!Util.isEmpty(trafficList) && !"null".equals(trafficList)) {
            String[] arrInfo = trafficList.split("/");
            
            for (int i = 0; i < arrInfo.length; i++) {
                String[] netInfo = arrInfo[i].split(":");
                // Each "/"-separated entry needs at least three ":"-separated fields: field 0 is
                // the MAC and field 2 the cumulative downstream byte count.
                if (netInfo.length < 3) {
                    continue;
                }
                String mac = netInfo[0];
                
                String downByte = netInfo[2];
                for (int k = 0; k < listDeviceItems.size(); k++) {
                    DeviceItem item = listDeviceItems.get(k);
                    DeviceInfo dev = item.getDevice();
                    if (dev != null && dev.getMAC().equalsIgnoreCase(mac)) {
                        double downBytes = Double.parseDouble(downByte);
                        double lastDownBytes = dev.getLastDownSpeed();
                        // The first sample after a row is built has no previous count, so the
                        // speed starts at 0.
                        if (lastDownBytes == 0) {
                            dev.setDownSpeed(0d);
                        }
                        else {
                            // 单位B/S
                            dev.setDownSpeed(Math.abs(downBytes - lastDownBytes) / 10);
                        }
                        dev.setLastDownSpeed(downBytes);
                    }
                }
            }
        }
        if (deviceadapter != null) {
            deviceadapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Field listeners, so onDestroy can remove the same instance from the shared cache.
     */
    private AttachDeviceCache.OnRefreshDataListener onRefreshDataListener = new MyOnRefreshDataListener();
    
    private AttachDeviceCache.OnServerErrorListener onServerErrorListener = new MyOnServerErrorListener();
    
    private class MyOnRefreshDataListener implements AttachDeviceCache.OnRefreshDataListener {
        
        @Override
        public void onRefreshData(boolean succeed, String errorCode, VolleyError error) {
            // A successful refresh reads the data from the cache; any failure shows the retry
            // prompt through message 0.
            if (succeed) {
                dealDataFromCache();
            }
            else {
                handler.sendEmptyMessage(0);
            }
        }
    }
    
    private class MyOnServerErrorListener implements AttachDeviceCache.OnServerErrorListener {
        
        @Override
        public void onServerError(VolleyError error) {
            Logger.debug(TAG, "onServerError");
            // A server error switches to the direct queries: external APs first, then the device
            // list, which chains the alias request.
            getExtApInfo();
            doQuery();
            getReqDeviceName();
        }
    }
}
