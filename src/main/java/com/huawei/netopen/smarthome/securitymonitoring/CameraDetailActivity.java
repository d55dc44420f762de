/*
 * Shows one security camera's details and lets the user rename it, move it to another room, delete
 * it, reboot it or factory-reset it, all through asynchronous service calls whose listeners update
 * the screen. onCreate sets the layout and calls initView, which binds the views, builds the popup
 * menu and then runs initData. initData copies the intent extras into fields and a FindDeviceInfo,
 * then requests the device list for that one serial to fill in the remaining details. Deleting
 * runs a scene query first, and preDelete decides from its result whether removal may go ahead. A
 * successful rename sets a flag so that leaving through the back key or the left button returns
 * RESULT_OK.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.RoomInfo;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeRoomSelectActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安防监控摄像机设备详情页面
 */
public class CameraDetailActivity extends UIActivity implements View.OnClickListener {

    private static final String TAG = CameraDetailActivity.class.getName(); 
    
    /**
     * camera设备控制命令：重启设备、恢复出厂设置
     */
    private static final String REBOOT = "reboot";
    
    private static final String FACTORY_DEFAULT = "factoryDefault";
    
    private Context mContext;
    
    private View topDefault;
    
    private TextView topCenterTitle;
    
    private ImageView topLeftBtn;
    
    private ImageView topRightBtn;
    
    private ProgressBar proBar;
    
    private ImageView ivDeviceStatus;
    
    private TextView tvDeviceStatus;
    
    private TextView deviceType;
    
    private TextView deviceModel;
    
    private TextView cameraManufacturer;
    
    private TextView deviceDriverVersion;
    
    private TextView deviceFirmwareVersion;
    
    private TextView deviceSerialNumber;
    
    private TextView deviceSystemTime;
    
    private Button btnReboot;
    
    private Button btnFactoryDefault;

    /**
     * Built once in initPopMenu and only shown or dismissed afterwards; menuView is both its
     * content and the anchor passed to showAtLocation.
     */
    private PopupWindow menuPopWindow;

    private View menuView;

    /**
     * Starts from the intent extras; its brand is replaced by the device-list response and its
     * name by a successful rename. Rename and move both pass it to the cache, and move also sends
     * its serial and name to the server.
     */
    private FindDeviceInfo tempDev;

    /**
     * Filled from the "name" extra, updated after a rename and passed to the room picker; it stays
     * null when the activity starts without extras.
     */
    private String deviceName = null;

    /**
     * Filled from the "roomId" extra; rename sends it as the room and builds the cached RoomInfo
     * from it.
     */
    private String roomName = null;

    /**
     * Filled from the "sn" extra; this serial is the key for the detail query, the scene check,
     * deletion, renaming and the camera commands.
     */
    private String deviceSn = null;

    /**
     * 智慧场景中触发或执行的设备，此类设备不能删除
     */
    private Set<String> deviceSnSet = null;

    /**
     * Set back to true at the start of every scene query and set false when the result is not "0",
     * the data is null, Status is not "0" or parsing throws. preDelete refuses to delete while it
     * is false.
     */
    private boolean scenceQueryFlag = true;

    /**
     * Set to true only after a successful rename and never cleared here; the back key and the left
     * button read it to decide whether to return RESULT_OK.
     */
    private boolean isFefresh = false;

    /**
     * Dismisses the dialog and nothing else. Being a static anonymous class, it holds no reference
     * to an activity, so one instance can serve every dialog; here it is the factory-reset
     * dialog's cancel button.
     */
    private static DialogInterface.OnClickListener cancelBtnLis = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_detail);
        // Paired with loadSucceed, which each path of initData reaches, either directly or in the
        // device-list callback.
        startLoad(R.id.top_cameradetail, null);

        initView();
    }

    private void initView() {
        // Assigned first because initPopMenu inflates through mContext and the menu dialogs use it
        // as their context.
        mContext = this;
        topDefault = this.findViewById(R.id.top_cameradetail);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(listener);
        topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setOnClickListener(listener);
        // The right button shows the "more" icon, and the shared listener toggles the menu with
        // it.
        topRightBtn.setImageResource(R.drawable.more);
        proBar = (ProgressBar) findViewById(R.id.top_progressBar);

        ivDeviceStatus = (ImageView) findViewById(R.id.deviceStatus);
        tvDeviceStatus = (TextView) findViewById(R.id.device_status_value);
        deviceType = (TextView) findViewById(R.id.device_type_value);
        deviceModel = (TextView) findViewById(R.id.device_model_value);
        cameraManufacturer = (TextView) findViewById(R.id.camera_manufacturer_value);
        deviceDriverVersion = (TextView) findViewById(R.id.device_driver_version_value);
        deviceFirmwareVersion = (TextView) findViewById(R.id.device_firmware_version_value);
        deviceSerialNumber = (TextView) findViewById(R.id.device_serial_number_value);
        deviceSystemTime = (TextView) findViewById(R.id.device_system_time_value);
        btnReboot = (Button) findViewById(R.id.btn_reboot);
        btnReboot.setOnClickListener(this);
        btnFactoryDefault = (Button) findViewById(R.id.btn_factory_default);
        btnFactoryDefault.setOnClickListener(this);

        // The menu must exist before initData starts the request, because the right button can
        // open it at any time after this.
        initPopMenu();
        initData();
    }

    /**
     * Without an intent or extras, only the generic camera title is set and loading is marked
     * finished. deviceSn, roomName, deviceName and tempDev then stay null, so the later menu
     * actions have no device to work on.
     */
    private void initData() {
        Intent intent = this.getIntent();
        if (null == intent) {
            topCenterTitle.setText(R.string.device_camera);
            loadSucceed();
            return;
        }
        Bundle extras = intent.getExtras();
        if (null == extras) {
            topCenterTitle.setText(R.string.device_camera);
            loadSucceed();
            return;
        }
        // The "roomId" extra is stored in roomName and sent later as the room value.
        deviceSn = extras.getString("sn");
        roomName = extras.getString("roomId");
        deviceName = extras.getString("name");
        String type = extras.getString("typeName");
        String brand=extras.getString("brand");
        tempDev = new FindDeviceInfo();
        tempDev.setBrand(brand);
        tempDev.setName(deviceName);
        tempDev.setSn(deviceSn);
        tempDev.setTypeName(type);

        // Fills brand, model, versions, time and status asynchronously. The type and serial set
        // below come from the extras, not from the response.
        getSmartDevice(deviceSn);

        // Falls back to the generic camera title when no name was passed.
        if (!StringUtils.isEmpty(deviceName)) {
            topCenterTitle.setText(deviceName);
        }
        else {
            topCenterTitle.setText(R.string.device_camera);
        }
        deviceType.setText(type);
        deviceSerialNumber.setText(deviceSn);
    }

    /**
     * 获取设备详细信息
     * 
     * @param deviceSN
     *            设备SN
     */
    private void getSmartDevice(final String deviceSN) {
        // Sends a one-element serial list and scans the response's deviceList for the entry whose
        // basic.sn equals deviceSN; the first match fills the views and the scan stops there.
        // Missing fields show as empty text because every optString has a default of "". Status is
        // compared without case, so "ONLINE" or "online" gives the colour icon, while anything
        // else, including a missing status, gives the grey offline icon.
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        // A null response or null data skips straight to the loadSucceed at the
                        // end, leaving the detail fields as they were.
                        if (response != null && response.getData() != null) {
                            try {
                                // getJSONArray throws when "deviceList" is missing; the catch
                                // below logs it and loading is still marked finished.
                                JSONArray reponseArray = response.getData().getJSONArray(
                                        "deviceList");
                                int len = reponseArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject dataObj = reponseArray.getJSONObject(i);
                                    dataObj = dataObj.getJSONObject("basic");
                                    if (null != dataObj) {
                                        String sn = dataObj.optString("sn", "");
                                        if (sn.equals(deviceSN)) {
                                            String status = dataObj.optString("status", "");
                                            String brand = dataObj.optString("brand", "");
                                            // The response's brand replaces the one from the
                                            // extras, so later cache edits carry the server value.
                                            tempDev.setBrand(brand);
                                            cameraManufacturer.setText(brand);
                                            deviceModel.setText(dataObj
                                                    .optString("model", ""));
                                            deviceSystemTime.setText(dataObj
                                                    .optString("systemTime", ""));
                                            deviceFirmwareVersion.setText(dataObj
                                                    .optString("firmwareVersion", ""));
                                            deviceDriverVersion.setText(dataObj
                                                    .optString("managePlugin", ""));
                                            if ("Online".equalsIgnoreCase(status)) {
                                                ivDeviceStatus
                                                        .setImageResource(R.drawable.device_camera);
                                                tvDeviceStatus.setText(R.string.device_online);
                                            }
                                            else {
                                                ivDeviceStatus
                                                        .setImageResource(R.drawable.device_camera_gray);
                                                tvDeviceStatus.setText(R.string.device_offline);
                                            }
                                            // Returns right after loadSucceed so the fallback call
                                            // at the end is not also reached for a matched device.
                                            loadSucceed();
                                            return;
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                        // Reached when nothing matched, the response was empty or parsing failed.
                        loadSucceed();

                    }
                });
        ArrayList<String> snList = new ArrayList<String>();
        snList.add(deviceSN);
        serviceAdapter.getSmartDeviceList(snList);

    }

    /**
     * All four menu buttons share menuOnclickListener, which branches on the view id. The window
     * fills its parent, is focusable and accepts outside touches, and it gets a fully transparent
     * ColorDrawable as its background.
     */
    private void initPopMenu() {
        menuView = LayoutInflater.from(mContext).inflate(
                R.layout.popupwindow_camera_operation_noversion, null);

        Button deleteDevice = (Button) menuView.findViewById(R.id.btn_home_device_delete);
        Button selectRoom = (Button) menuView.findViewById(R.id.btn_home_device_select);
        Button renameDevice = (Button) menuView.findViewById(R.id.btn_home_device_rename);
        Button cancel = (Button) menuView.findViewById(R.id.btn_declear);

        deleteDevice.setOnClickListener(menuOnclickListener);
        renameDevice.setOnClickListener(menuOnclickListener);
        selectRoom.setOnClickListener(menuOnclickListener);
        cancel.setOnClickListener(menuOnclickListener);

        menuPopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        menuPopWindow.setFocusable(true);
        menuPopWindow.setOutsideTouchable(true);
        menuPopWindow.update();
        menuPopWindow.setFocusable(true);
        menuPopWindow.setBackgroundDrawable(new ColorDrawable(0x00));
        menuPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Reuses the set but clears it, so serials from an earlier delete attempt cannot block or
     * allow this one. The callback collects the first serial of each event's deviceList unless it
     * is "TIMER", plus each action's "device" value. Example: one scene with eventList
     * [{deviceList:["TIMER"]}] and actionList [{device:"SN1"}] yields {"SN1"}, so a camera whose
     * serial is "SN1" cannot be deleted. Every path of the callback ends in preDelete.
     */
    private void querySmartScence() {
        if (deviceSnSet == null) {
            deviceSnSet = new HashSet<String>();
        }
        else {
            deviceSnSet.clear();
        }

        scenceQueryFlag = true;
        
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {
                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        if (null != response.getResult()
                                && "0".equals(response.getResult())) {
                            JSONObject returnObj;
                            try {
                                // Null data counts as a failed query, not as an empty scene list.
                                if (null == response.getData()) {
                                    Logger.info(TAG, "response.getData is null");
                                    scenceQueryFlag = false;
                                    preDelete();
                                    return;
                                }
                                returnObj = response.getData();
                                String status = returnObj.optString("Status", "");

                                if ("0".equals(status)) {
                                    JSONArray sceneList = JsonUtil.getArrayParameter(returnObj,
                                            "sceneList");
                                    // A missing or empty sceneList leaves the set empty, so
                                    // preDelete goes on to removal.
                                    if (sceneList != null && sceneList.length() > 0) {
                                        for (int i = 0; i < sceneList.length(); i++) {
                                            JSONObject sceneJson = sceneList.getJSONObject(i);
                                            JSONArray eventJson = JsonUtil.getArrayParameter(
                                                    sceneJson, "eventList");
                                            for (int j = 0; j < eventJson.length(); j++) {
                                                JSONArray deviceList = eventJson.getJSONObject(j)
                                                        .getJSONArray("deviceList");
                                                // Only the first entry of each event's deviceList is
                                                // checked; later entries are not collected.
                                                if (deviceList.length() > 0
                                                        && !"TIMER".equals(deviceList.getString(0))) {
                                                    deviceSnSet.add(deviceList.getString(0));
                                                }
                                            }
                                            JSONArray actionArray = JsonUtil.getArrayParameter(
                                                    sceneJson, "actionList");
                                            for (int j = 0; j < actionArray.length(); j++) {
                                                JSONObject actionJson = actionArray.getJSONObject(j);
                                                deviceSnSet.add(JsonUtil.getParameter(actionJson,
                                                        "device"));
                                            }
                                        }
                                    }
                                    preDelete();
                                    return;
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                        // Reached when the result is not "0", Status is not "0", or JSON parsing
                        // threw, so preDelete shows the query-failed toast.
                        scenceQueryFlag = false;
                        preDelete();
                    }
                });
        serviceAdapter.getSceneList();
    }

    /**
     * The failure check comes first because the set may be partly filled after a failed query. The
     * device is removed only when the query succeeded and its serial is in no scene.
     */
    private void preDelete() {
        if (!scenceQueryFlag) {
            ToastUtil.show(this, R.string.scene_query_failed);
        }
        else if (!deviceSnSet.isEmpty() && deviceSnSet.contains(deviceSn)) {
            ToastUtil.show(this, R.string.device_in_sence);
        }
        else {
            removeFamilyDevices(deviceSn);
        }
    }

    /**
     * 删除设备
     * 
     * @param devSN
     *            设备SN
     */
    private void removeFamilyDevices(final String devSN) {
        // Success needs result "0" and a Status that is absent or not "1". On success the cached
        // device is dropped, a PLUGIN_CHANGE broadcast is sent, RESULT_OK is set and the activity
        // finishes. Status "1", a result other than "0" or a parse error shows the failure toast
        // and keeps the screen open.
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        // This call with 4 mirrors the call with 2 made just before the request is
                        // sent.
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 4);
                        if (null != response.getResult()
                                && "0".equals(response.getResult())) {
                            try {
                                JSONObject dataJs = response.getData();
                                if (dataJs.has("Status")
                                        && "1".equals(dataJs.getString("Status"))) {
                                    Logger.debug(TAG,
                                            "removeFamilyDevices response Status = 1 ");
                                }
                                else {
                                    // The cache entry is removed before the broadcast and before
                                    // the activity finishes.
                                    SmartHomeCacheManager.deleteSmartDeviceCatche(devSN);
                                    Intent mIntent = new Intent();
                                    mIntent.setAction("android.intent.action.PLUGIN_CHANGE");
                                    sendBroadcast(mIntent);
                                    setResult(RESULT_OK);
                                    finish();
                                    ToastUtil.show(CameraDetailActivity.this, R.string.error_ok);
                                    return;
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "removeFamilyDevices JSONException", e);
                            }
                        }
                        ToastUtil.show(CameraDetailActivity.this, R.string.error_failed);

                    }
                });
        // The same call with 4 is made at the start of the response listener.
        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 2);
        serviceAdapter.deleteSmartDevice(devSN);
    }

    /**
     * 重命名设备
     */
    private void renameFamilyDevices(final String roomName, final String name, String sn) {
        // Sends serial, new name and room together. Success needs result "0" and a Status that is
        // absent or not "1"; then the title, deviceName, tempDev and the cache take the new name.
        // Unlike move and delete the activity stays open, so the refresh flag carries the change
        // to the caller when the user leaves.
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 4);

                        if (null != response.getResult()
                                && "0".equals(response.getResult())) {
                            try {
                                JSONObject dataJs = response.getData();
                                if (!dataJs.has("Status")
                                        || !"1".equals(dataJs.getString("Status"))) {
                                    ToastUtil.show(CameraDetailActivity.this, R.string.error_ok);
                                    topCenterTitle.setText(name);
                                    deviceName = name;
                                    tempDev.setName(name);
                                    // The cached room is rebuilt from the roomName passed in,
                                    // which is the value of the "roomId" extra.
                                    RoomInfo tmpRoom = new RoomInfo(roomName);
                                    SmartHomeCacheManager.editSmartDeviceCatche(tmpRoom,
                                            tempDev);
                                    setIsNeedRefresh(true);
                                    return;
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                        ToastUtil.show(CameraDetailActivity.this, R.string.getdatafailed);

                    }
                });
        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 2);
        serviceAdapter.updateSmartDevice(sn, name, roomName);
    }

    /**
     * Back reaches finish() and returns false. Other keys go to the default handling. Back, after
     * a successful rename, sets RESULT_OK first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isNeedRefresh()) {
                setResult(RESULT_OK);
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The left button matches the back key: RESULT_OK is set only after a rename, then the
     * activity finishes. The right button toggles the menu.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topdefault_leftbutton:
                    if (isNeedRefresh()) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    break;
                case R.id.topdefault_rightbutton:
                    showPopupWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the menu at the bottom when it is hidden and dismisses it when it is visible, so the
     * right button works as a toggle.
     */
    private void showPopupWindow() {
        if (!menuPopWindow.isShowing()) {
            menuPopWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
        }
        else {
            menuPopWindow.dismiss();
        }
    }

    /**
     * The popup is closed first for every button, so each choice hides the menu before its dialog
     * or the room picker opens.
     */
    private View.OnClickListener menuOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (menuPopWindow != null && menuPopWindow.isShowing()) {
                menuPopWindow.dismiss();
            }

            switch (view.getId()) {
                case R.id.btn_home_device_delete:
                    // Confirming only starts the scene query; the device is removed later, in
                    // preDelete, and only if the check allows it.
                    final AppBasicDialog.Builder deleteBuilder = new AppBasicDialog.Builder(mContext, false);
                    deleteBuilder.setMessage(R.string.con_del_device);
                    deleteBuilder.setTitle(R.string.notice);
                    deleteBuilder.setNegativeButton(R.string.cloud_no, new DismissDialog());
                    deleteBuilder.setPositiveButton(R.string.cloud_sure, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 删除设备
                            querySmartScence();
                        }
                    });
                    deleteBuilder.create().show();
                    break;

                case R.id.btn_home_device_rename:
                    // This builder is the one whose getEditValue is read, so the typed name comes
                    // from it.
                    final AppBasicDialog.Builder renameBuilder = new AppBasicDialog.Builder(mContext, true);
                    renameBuilder.setMessage(R.string.smart_home_input_devicename);
                    renameBuilder.setTitle(R.string.notice);
                    renameBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Blank or whitespace-only input is ignored without a message. A true
                            // result from checkName is treated as containing illegal characters,
                            // so only a false result leads to the rename request.
                            String intputValue = renameBuilder.getEditValue();
                            if (!intputValue.trim().isEmpty()) {
                                if (!VerificationUtil.checkName(intputValue)) {
                                    renameFamilyDevices(roomName, intputValue, deviceSn);
                                }
                                else {
                                    ToastUtil.show(mContext,
                                            R.string.contains_illegal_characters_tip);
                                }
                            }
                        }
                    });
                    renameBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    renameBuilder.create().show();
                    break;
                case R.id.btn_home_device_select:
                    // Request code 1 is the one onActivityResult handles; the current name goes to
                    // the picker under "deviceName".
                    Intent intent = new Intent(mContext, SmartHomeRoomSelectActivity.class);
                    intent.putExtra("deviceName", deviceName);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.btn_declear:
                    if ((menuPopWindow != null)) {
                        menuPopWindow.dismiss();
                    }
                    break;

            }

        }
    };

    /**
     * Reboot and factory reset each need confirmation in a dialog; confirming sends
     * operatingCamera the matching command constant for deviceSn.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_reboot:
            final AppBasicDialog.Builder rebootBuilder = new AppBasicDialog.Builder(mContext, false);
            rebootBuilder.setTitle(R.string.operating_camera_rboot);
            rebootBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    operatingCamera(deviceSn, REBOOT);
                }
            });
            rebootBuilder.setNegativeButton(R.string.cancel, new DismissDialog());
            rebootBuilder.create().show();
            break;
            
        case R.id.btn_factory_default:
         // 恢复出厂设置 begin
            final AppBasicDialog.Builder resetBuilder = new AppBasicDialog.Builder(mContext, false);
            resetBuilder.setTitle(R.string.operating_camera_factory_default);
            resetBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        operatingCamera(deviceSn, FACTORY_DEFAULT);
                    }
                });
            resetBuilder.setNegativeButton(R.string.cancel, cancelBtnLis);
            resetBuilder.create().show();
         // 恢复出厂设置 end
            break;
        default:
            break;
        }
        
    }

    /**
     * 重置设备
     * 重启设备、恢复出厂设置
     * 
     * @param deviceSn
     *            设备SN
     * @param controlCommand
     *            控制命令
     */
    private void operatingCamera(String deviceSn, String controlCommand) {
        // With result "0", the Status string is mapped to a toast and the activity finishes
        // whatever the status. Example: "0" shows operate_sucess, "999" shows operate_falied, and
        // both then finish. Any other result shows operate_falied, calls loadSucceed and keeps the
        // screen open.
        Logger.debug(TAG, "--610：operatingCamera -> controlCommand=" + controlCommand);

        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if (null != response.getResult()
                        && "0".equals(response.getResult())) {
                    // optString returns "" when Status is missing, which falls through to the
                    // generic failure toast.
                    String resultStatus = response.getData().optString("Status");
                    if ("0".equals(resultStatus)) {
                        ToastUtil.show(mContext, R.string.operate_sucess);
                    }
                    else if ("016".equals(resultStatus)) {
                        ToastUtil.show(mContext, R.string.error_012);
                    }
                    else if ("012".equals(resultStatus)) {
                        ToastUtil.show(mContext, R.string.not_bind_smart_router);
                    }
                    else if ("020".equals(resultStatus)) {
                        ToastUtil.show(mContext, R.string.error_020);
                    }
                    else {
                        ToastUtil.show(mContext, R.string.operate_falied);
                    }
                    finish();
                }
                else {
                    ToastUtil.show(mContext, R.string.operate_falied);
                    loadSucceed();
                }
            }
        });

        serviceAdapter.cameraSystemSetting(deviceSn, controlCommand);

    }
    
    /**
     * A null intent is ignored even with RESULT_OK. Only request code 1 with RESULT_OK reads
     * "familyRoomName" and starts the move.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        if (intent == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (RESULT_OK == responseCode) {
                    Bundle bundle = intent.getExtras();
                    String newRoomName = bundle.getString("familyRoomName");
                    moveFamilyDevices(newRoomName);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 设备移动
     */
    private void moveFamilyDevices(final String rName) {
        // Uses the same update call as rename but sends tempDev's current serial and name with the
        // new room. Success needs result "0" and a Status that is absent or not "1"; then the
        // cache takes the new room, RESULT_OK is set and the activity finishes. Otherwise a
        // failure toast is shown and the screen stays open.
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
                new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 4);

                        if (null != response.getResult()
                                && "0".equals(response.getResult())) {
                            try {
                                JSONObject dataJs = response.getData();
                                if (dataJs.has("Status")
                                        && "1".equals(dataJs.getString("Status"))) {
                                    Logger.debug(TAG, "moveFamilyDevices Status =1");
                                }
                                else {
                                    Toast.makeText(CameraDetailActivity.this, R.string.error_ok,
                                            Toast.LENGTH_SHORT).show();
                                    RoomInfo tmpRoom = new RoomInfo(rName);
                                    SmartHomeCacheManager.editSmartDeviceCatche(tmpRoom, tempDev);
                                    setResult(RESULT_OK);
                                    finish();
                                    return;
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                        Toast.makeText(CameraDetailActivity.this, R.string.getdatafailed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
        RestUtil.dataLoading(topCenterTitle, R.string.smart_home, proBar, 2);
        serviceAdapter.updateSmartDevice(tempDev.getSn(), tempDev.getName(), rName);
    }
    
    /**
     * setIsNeedRefresh and isNeedRefresh are the only code that reads or writes isFefresh.
     */
    private void setIsNeedRefresh(boolean refresh) {
        isFefresh = refresh;
    }

    private boolean isNeedRefresh() {
        return isFefresh;
    }
    
}
