/*
 * Shows the details of one smart device. The serial number, type, manufacturer and driver version
 * are copied straight from intent extras. The MAC extra decides whether a network lookup runs.
 * With a MAC, the activity asks for the LAN device list through ServiceAdapter and fills in the IP
 * of the entry whose MAC matches. With an empty MAC, both the MAC row and the IP row are hidden.
 * RestUtil.dataLoading drives the title and progress bar around that request. The BaseHandler
 * callback is implemented with an empty body.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import java.util.List;

import org.json.JSONObject;

/**
 * @className：SmartDeviceInfoDetailActivity
 * @description：智能-设备管理-智能设备详情界面
 */
public class SmartDeviceInfoDetailActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {

    /**
     * Extra key of the device serial number that initView reads.
     */
    public static final String DEVICE_SN = "sn";

    private TextView deviceSnTxt;

    private TextView deviceDriverTxt;

    private TextView deviceManufactureTxt;

    private TextView deviceTypeTxt;

    private TextView deviceMacTxt;

    private TextView deviceIPTxt;

    private LinearLayout deviceMacView;

    private LinearLayout deviceIPView;

    private View topDefault;

    private ImageView topLeftBtn;

    private TextView topCenterTitle;

    private ProgressBar proBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_home_device_info_detail);
        initView();
    }

    /**
     * Binds every view before reading the extras, because the extras are written straight into
     * these TextViews.
     */
    private void initView() {
        topDefault = findViewById(R.id.top_smart_home);
        // The title, back button and progress bar sit inside the top bar view, so they are looked
        // up on topDefault rather than on the activity.
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(getString(R.string.devicedetail));
        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);

        deviceMacView = (LinearLayout) findViewById(R.id.ll_device_mac);
        deviceIPView = (LinearLayout) findViewById(R.id.ll_device_ip);

        deviceTypeTxt = (TextView) findViewById(R.id.tv_device_type);
        deviceManufactureTxt = (TextView) findViewById(R.id.tv_device_manufacture);
        deviceDriverTxt = (TextView) findViewById(R.id.tv_device_driver_version);
        deviceMacTxt = (TextView) findViewById(R.id.tv_device_mac);
        deviceSnTxt = (TextView) findViewById(R.id.tv_device_sn);
        deviceIPTxt = (TextView) findViewById(R.id.tv_device_ip);

        Intent intent = getIntent();
        if (intent != null) {
            String sn = intent.getStringExtra(DEVICE_SN);
            deviceSnTxt.setText(sn);
            String deviceTypeResource = intent.getStringExtra("deviceTypeResource");
            deviceTypeTxt.setText(deviceTypeResource);
            String brandResource = intent.getStringExtra("brandResource");
            deviceManufactureTxt.setText(brandResource);
            String deviceDriverVersion = intent.getStringExtra("deviceDriverVersion");
            deviceDriverTxt.setText(deviceDriverVersion);
            String mac = intent.getStringExtra("mac");
            // When StringUtils.isEmpty reports no MAC, there is nothing to match an IP against, so
            // both rows are hidden instead of being left blank.
            if (StringUtils.isEmpty(mac)) {
                deviceMacView.setVisibility(View.GONE);
                deviceIPView.setVisibility(View.GONE);
            }
            else {
                deviceMacTxt.setText(mac);
                getLanDeviceInfo(mac);
            }
        }
    }

    /**
     * No handler messages are processed here; the empty body only satisfies BaseHandlerCallBack.
     */
    @Override
    public void callBack(Message msg) {

    }

    /**
     * Sends one asynchronous LAN device request and matches its answer against the given MAC; the
     * IP row is filled only inside the response listener.
     */
    private void getLanDeviceInfo(final String mac) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter =
                serviceManager.getService(getApplicationContext(), new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        // Called before the result is checked, so the mode-4 call is made on the
                        // failure path as well as on success, pairing with the mode-2 call made
                        // before the request.
                        RestUtil.dataLoading(topCenterTitle, R.string.devicedetail, proBar, 4);
                        // A null result or any result other than "0" returns silently and leaves
                        // the IP text empty.
                        if (response.getResult() == null || !"0".equals(response.getResult())) {
                            return;
                        }
                        // A missing "AttachDevInfo" field becomes "", which is then handed to
                        // RestUtil.getDevicesListByONT for parsing.
                        String deviceInfo = response.getData().optString("AttachDevInfo", "");
                        List<DeviceInfo> netDeviceList = RestUtil.getDevicesListByONT(deviceInfo);
                        for (DeviceInfo dInfo : netDeviceList) {
                            // Entries with a null MAC are skipped, and the comparison ignores
                            // case, so "AA:BB" matches "aa:bb"; if several entries match, the last
                            // one's IP is the one shown.
                            if (dInfo.getMac() != null && dInfo.getMac().equalsIgnoreCase(mac)) {
                                deviceIPTxt.setText(dInfo.getIp());
                            }
                        }

                    }
                });
        // Mode 2 is set just before the request is sent; the listener later calls mode 4.
        RestUtil.dataLoading(topCenterTitle, R.string.devicedetail, proBar, 2);
        serviceAdapter.getLanNetDeviceInfo();
    }
}
