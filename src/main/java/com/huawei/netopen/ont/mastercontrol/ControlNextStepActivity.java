/*
 * Shows the online devices that are not yet master-controlled so the user can pick some, then
 * passes the picks on to EditorControlModeActivity. onCreate copies the controlled and renamed
 * device lists from MasterControlActivity and calls getOnlineDevice. That method asks the near-end
 * engine when Util.isNear holds, and the reply comes back through callBack. Otherwise it sends a
 * REST request, and the reply comes to an inline HTTP callback. Both paths end in doQueryResult,
 * which marks controlled devices online, names the rest, applies user renames and fills the list.
 * Failures show a retry view that calls getOnlineDevice again.
 */
package com.huawei.netopen.ont.mastercontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.ControlDeviceAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.PhoneUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加主控设备：选择在线设备
 */
public class ControlNextStepActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {
    
    private static final String TAG = ControlNextStepActivity.class.getName();
    
    /**
     * Stays null until doQueryResult builds it, so the next-step click checks for null before
     * reading the selection.
     */
    private ControlDeviceAdapter adapter = null;
    
    private View devideLine;
    
    private ImageView topLeft;
    
    private TextView titleTv;
    
    private ListView chooseDecivelv;
    
    private Button nextStepBtn;// 下一步
    
    private Context context = null;
    
    /**
     * Read once in onCreate from shared preferences and used only to build the HTTP request body.
     */
    private String token, mac, clientId, familyId;
    
    private LinearLayout noticeLayout, existLayout;// 布局
    
    private List<MasterControlDevice> controlDeviceList, reNameDeviceList;// 已经被添加的主控设备列表、修改过名称的设备列表
    
    /**
     * Non-null only in near-end mode. It picks the request path here and the response field and
     * parser in doQueryResult.
     */
    private OntNearEndControlEngine engine;
    
    private ProgressBar proBar;// 进度条
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mastercontrol_nextstep);
        
        if (Util.isNear(this)) {
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler = new BaseHandler<>(this);
            engine = new OntNearEndControlEngine(this, handler);
        }
        // Shows the loading state until doQueryResult calls loadSucceed or a failure calls
        // loadErrorRetry.
        startLoad(R.id.mastercontrol_nextstep_default_includ, null);
        devideLine = findViewById(R.id.devide_line);
        topLeft = (ImageView) this.findViewById(R.id.topdefault_leftbutton);
        titleTv = (TextView) this.findViewById(R.id.topdefault_centertitle);
        chooseDecivelv = (ListView) this.findViewById(R.id.choose_control_lv);
        nextStepBtn = (Button) findViewById(R.id.mastercontrol_nextstep);
        noticeLayout = (LinearLayout) this.findViewById(R.id.nodevice_ly);
        existLayout = (LinearLayout) this.findViewById(R.id.existdevice_ly);
        titleTv.setText(R.string.title_addcontroldevice);
        proBar = (ProgressBar) this.findViewById(R.id.top_progressBar);
        context = this;
        token = BaseSharedPreferences.getString("token");
        mac = BaseSharedPreferences.getString("mac");
        clientId = BaseSharedPreferences.getString("clientId");
        familyId = BaseSharedPreferences.getString("familyID");
        
        controlDeviceList = new ArrayList<MasterControlDevice>();
        // addAll copies the references, so later setOnline and setPowerLevel calls change the same
        // objects that MasterControlActivity.beingControledList holds, though adding to or
        // removing from this list does not touch the static one.
        controlDeviceList.addAll(MasterControlActivity.beingControledList);
        // 获取修改后的设备名称
        reNameDeviceList = new ArrayList<MasterControlDevice>();
        reNameDeviceList.addAll(MasterControlActivity.reNameDeviceList);
        // Called after both lists are filled, because doQueryResult reads them when the reply
        // arrives.
        getOnlineDevice();// 获取在线设备
        
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                List<MasterControlDevice> selectedList;
                // A missing adapter, meaning the load is not finished, and an empty selection both
                // only show a toast.
                if (adapter == null || adapter.getSelecteDevices().isEmpty()) {
                    Toast.makeText(context, R.string.pleaseselect_tip, Toast.LENGTH_SHORT).show();
                } else {
                    selectedList = adapter.getSelecteDevices();
                    Intent intent = new Intent();
                    // The selection travels as a Serializable extra under the key
                    // toControledDeviceList.
                    intent.putExtra("toControledDeviceList", (Serializable) selectedList);
                    intent.setClass(context, EditorControlModeActivity.class);
                    startActivity(intent);
                }
            }
        });
        
        topLeft.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ControlNextStepActivity.this.finish();
            }
        });
        
        AdapterView.OnItemClickListener chooseDeciveListener = new ChooseDeviceOnItemClickListener();
        chooseDecivelv.setOnItemClickListener(chooseDeciveListener);
    }
    
    /**
     * Static, so it keeps no reference to the activity. A tap anywhere on a row flips that row's
     * checkbox.
     */
    private static class ChooseDeviceOnItemClickListener implements AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.mastercontrol_device_item_select);
            boolean checked = checkBox.isChecked();
            checkBox.setChecked(!checked);
        }
    }
    
    /**
     * 构造获取在线设备请求对象
     */
    JSONObject initalRequestJsonObject() {// 已知参数
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("MAC", mac);
            json.put("clientId", clientId);
            json.put("MACAttachList", new JSONArray().toString());
            json.put("familyID", familyId);
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return json;
    }
    
    /**
     * 获取在线设备
     */
    public void getOnlineDevice() {
        if (engine != null) {
            // The code must match the msg.what checked in callBack, or the engine's reply is
            // ignored.
            engine.simpleControlONT(null, RestUtil.Params.GETDEVICEINFOHANDLER);
        }
        else {
            // Remote path: an HTTP GET to rest/getOntLanNetInfoName with the stored session
            // values. The activity is held through a SoftReference.
            JSONObject json = initalRequestJsonObject();
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/getOntLanNetInfoName?", json, null,
                    new IHWHttp.HttpResponse<JSONObject>() {
                    
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.debug(TAG, "OnLineDeviceReParam-->" + response.toString());
                            // Runs before any branch, so it happens for success and error replies
                            // alike.
                            RestUtil.dataLoading(titleTv, R.string.title_addcontroldevice, proBar, 3);
                            // An empty JSON object is treated as a failed fetch, with a retry
                            // offered.
                            if (response.length() == 0) {
                                loadErrorRretry(getString(R.string.getonlinedevicefailed));
                            }
                            else {
                                String errorCode = RestUtil.getErrorCode(response);
                                // Only the error code "0" counts as success. Any other code is
                                // turned into a message by ErrorCode.getErrorMsg.
                                if ("0".equals(errorCode)) {
                                    doQueryResult(response);
                                }
                                else {
                                    Logger.debug(TAG, "ERROR_---ONLINe code:" + errorCode);
                                    loadErrorRretry(ErrorCode.getErrorMsg(errorCode));
                                }
                            }
                        }
                    
                        @Override
                        public void onErrorResponse(Exception error) {
                            // Transport failures get the generic network error text and the same
                            // retry path.
                            loadErrorRretry(getString(R.string.networkerror));
                        }
                    });
        }
    }
    
    /**
     * The engine reply keeps devices under "Info" and the HTTP reply under "deviceList". Each is
     * parsed by its own RestUtil helper.
     */
    private void doQueryResult(JSONObject response) {
        String deviceResponse;
        if (engine != null) {
            deviceResponse = JsonUtil.getParameter(response, "Info");
        }
        else {
            deviceResponse = JsonUtil.getParameter(response, "deviceList");
        }
        List<DeviceInfo> onlineDevList;
        
        if (engine != null) {
            onlineDevList = RestUtil.getDevicesListByONT(deviceResponse);
        }
        else {
            onlineDevList = RestUtil.getDevicesList(deviceResponse);
        }
        
        List<MasterControlDevice> needAdded = new ArrayList<MasterControlDevice>();
        // Each online device is checked against every controlled device by MAC, ignoring case. A
        // match updates the controlled entry and skips the device. Only unmatched devices reach
        // needAdded.
        for (int i = 0; i < onlineDevList.size(); i++) {
            DeviceInfo dev = onlineDevList.get(i);
            String deviceMac = dev.getMac();
            int j;
            for (j = 0; j < controlDeviceList.size(); j++) {
                MasterControlDevice element = controlDeviceList.get(j);
                if (element.getDevicemac().equalsIgnoreCase(deviceMac)) {
                    element.setOnline(true);
                    element.setPowerLevel(dev.getPowerLevel());
                    break;
                }
            }
            // The inner loop leaves j equal to the list size only when no break happened, which
            // means no controlled device had this MAC.
            if (j == controlDeviceList.size()) {
                MasterControlDevice onlineDevice = new MasterControlDevice();
                onlineDevice.setOnline(true);
                onlineDevice.setDevicemac(deviceMac);
                
                String deviceName = dev.getName();
                // An empty name or the literal text "null" gets a built name. If PhoneUtil.get
                // returns a vendor for the OUI and formatMac yields AA:BB:CC:DD:EE:FF, then
                // substring(9) keeps DD:EE:FF, giving "Vendor DD:EE:FF".
                if (deviceName.isEmpty() || "null".equals(deviceName)) {
                    String oui = PhoneUtil.get(dev.getOui());
                    if (oui == null) {
                        // With no vendor, the name falls back to the upper-case MAC, or to an
                        // empty string when there is no MAC.
                        if (StringUtils.isEmpty(deviceMac)) {
                            deviceName = "";
                        }
                        else {
                            deviceName = deviceMac.toUpperCase(Locale.getDefault());
                        }
                    }
                    else {
                        deviceName = oui + " " + Util.formatMac(deviceMac).substring(9);
                    }
                    
                }
                else {
                    if (!StringUtils.isEmpty(dev.getModel())) {
                        // A real name gets its model added, so "Phone" with model "X1" becomes
                        // "Phone(X1)".
                        deviceName = deviceName + "(" + dev.getModel() + ")";
                    }
                }
                // The built name is also written back into the DeviceInfo, not only into the new
                // list entry.
                dev.setName(deviceName);
                onlineDevice.setDeviceNames(deviceName);
                onlineDevice.setPowerLevel(dev.getPowerLevel());
                onlineDevice.setPrimaryHardwareType(dev.getPrimaryHardwareType());
                needAdded.add(onlineDevice);
            }
        }
        if (!needAdded.isEmpty()) {
            // A user rename overrides the built name. Each renamed MAC changes at most the first
            // matching device, because of the break.
            for (int i = 0; i < reNameDeviceList.size(); i++) {
                String reNamedMac = reNameDeviceList.get(i).getDevicemac();
                // 遍历在线需要添加的设备
                for (int j = 0; j < needAdded.size(); j++) {
                    if (reNamedMac.equalsIgnoreCase(needAdded.get(j).getDevicemac())) {
                        needAdded.get(j).setDeviceNames(reNameDeviceList.get(i).getDeviceNames());
                        break;
                    }
                }
                
            }
        }
        // The list shown is whatever DeviceCache.reNameControlDevice returns for needAdded, not
        // needAdded itself.
        List<MasterControlDevice> showList = DeviceCache.reNameControlDevice(needAdded);
        adapter = new ControlDeviceAdapter(context, showList, 2);
        chooseDecivelv.setAdapter(adapter);
        // With no selectable devices, the empty-state layout replaces the list and the divider.
        if (adapter.getCount() == 0) {
            // 如果获取到的在线设备为0，则显示无设备的界面
            devideLine.setVisibility(View.GONE);
            existLayout.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.VISIBLE);
        }
        else {
            // 如果有在线设备，则显示列表界面
            devideLine.setVisibility(View.VISIBLE);
            existLayout.setVisibility(View.VISIBLE);
            noticeLayout.setVisibility(View.GONE);
        }
        loadSucceed();
    }
    
    /**
     * The retry button runs the whole fetch again, on whichever path engine selects.
     */
    private void loadErrorRretry(String msg) {
        loadErrorRetry(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getOnlineDevice();
            }
        }, msg);
    }
    
    @Override
    public void callBack(Message msg) {
        // Messages with any other code are ignored, so only the device-info reply moves the screen
        // on.
        if (RestUtil.Params.GETDEVICEINFOHANDLER == msg.what) {
            RestUtil.dataLoading(titleTv, R.string.title_addcontroldevice, proBar, 3);
            // For this code the engine must deliver a JSON string in msg.obj. A parse failure is
            // only logged here, and no retry view is shown.
            String deviceInfo = (String) msg.obj;
            try {
                doQueryResult(new JSONObject(deviceInfo));
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
        }
        
    }
    
}
