/*
 * Shows the devices attached to one ONT, AP or dongle, chosen by the "type" extra, and opens a
 * detail screen when an online device is tapped. onCreate reads the intent, binds the views, then
 * asks a ConnectedDevicePresenter for all devices and traffic while the top progress bar spins.
 * The list is filled from DeviceCache in initListByType, which runs on every onStart and again
 * when the presenter reports a successful load, so cached data appears first and is refreshed
 * later. The presenter answers through the IView methods; onDestroy releases it and calls
 * HttpProxy cancel with TAG.
 */
package com.huawei.netopen.device.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.DeviceExpandAdapter;
import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.device.contract.DeviceContract;
import com.huawei.netopen.device.presenter.ConnectedDevicePresenter;
import com.huawei.netopen.device.util.DeviceUtil;
import com.huawei.netopen.ont.onlinedevice.DeviceDetailActivity;
import com.huawei.netopen.ont.onlinedevice.DongleAndApDetailActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

public class MonitoringFlowActivity extends UIActivity implements DeviceContract.IView {
    private final static String TAG = MonitoringFlowActivity.class.getName();
    /**
     * Bundle key under which a tapped plain device is passed to DeviceDetailActivity as a
     * Serializable.
     */
    protected final static String DEVICE_INFO = "DeviceInfo";

    /**
     * Starts empty so initListByType has a list to sort and count even when type matches no case;
     * each call replaces it with the cache list for the type, then with what
     * DeviceUtil.sortDevList returns.
     */
    List<DeviceItem> devItemList = new ArrayList<>();

    private ImageView backImg;

    private View topView;

    private TextView titleTv;

    private TextView connNumTv;

    private ProgressBar topProBar;

    private ListView dataLv;

    /**
     * sn keys the dongle lookup and apMac the AP lookup in initListByType; the ONT list needs
     * neither.
     */
    private String sn;

    private String type;

    private String apMac;

    /**
     * Stays 0 for any other type, and initView then leaves the layout's own title text.
     */
    private int titleResId;

    private DeviceContract.IPresenter connectedDevicePresenter;

    private DeviceExpandAdapter flowAdapter;

    /**
     * Makes loadDeviceFailed act only on the first failure for this activity instance; nothing in
     * this class resets it.
     */
    private boolean hasFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitoring_of_flow);
        // The order matters: initView reads the titleResId set here, and initData shows topProBar,
        // which initView binds.
        getIntentContent();
        initView();
        initData();
    }

    /**
     * A missing "apMAC", "sn" or "type" extra becomes "", so the cache lookups and the type switch
     * in initListByType never get a null key. "ont" and "dongle" share one title.
     */
    private void getIntentContent() {
        Intent intent = getIntent();
        if (intent != null) {
            apMac = intent.getStringExtra("apMAC") == null ? "" : intent.getStringExtra("apMAC");
            sn = intent.getStringExtra("sn") == null ? "" : intent.getStringExtra("sn");
            type = intent.getStringExtra("type") == null ? "" : intent.getStringExtra("type");
            if ("ap".equals(type)) {
                titleResId = R.string.apAttachDevice;
            }
            else if ("ont".equals(type)) {
                titleResId = R.string.connected_device_list;
            }
            else if ("dongle".equals(type)) {
                titleResId = R.string.connected_device_list;
            }
        }
    }

    private void initView() {
        topView = findViewById(R.id.flowtable_topDefault);
        titleTv = (TextView) topView.findViewById(R.id.topdefault_centertitle);
        if (titleResId != 0) {
            titleTv.setText(titleResId);
        }

        topProBar = (ProgressBar) topView.findViewById(R.id.top_progressBar);
        connNumTv = (TextView) findViewById(R.id.tv_connected_number);

        backImg = (ImageView) topView.findViewById(R.id.topdefault_leftbutton);
        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MonitoringFlowActivity.this.finish();
            }
        });

        dataLv = (ListView) findViewById(R.id.monitoring_flow_list);
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose item carries no DeviceInfo are ignored.
                DeviceInfo devInfo = flowAdapter.getItem(position).getDevice();
                if (devInfo != null) {
                    dealItemClick(devInfo);
                }
            }
        });
    }

    private void initData() {
        if (connectedDevicePresenter == null) {
            // The same TAG is later passed to HttpProxy.cancel in onDestroy.
            connectedDevicePresenter = new ConnectedDevicePresenter(TAG, this, this);
        }
        topProBar.setVisibility(View.VISIBLE);
        // The bar is hidden again by loadDeviceSucceed or by the first loadDeviceFailed.
        connectedDevicePresenter.getAllDevices();
        connectedDevicePresenter.getDevTraffic();
    }

    private void dealItemClick(DeviceInfo devInfo) {
        // Taps on offline devices do nothing.
        if (devInfo != null && devInfo.isOnline()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (StringUtils.isEmpty(devInfo.getSn())) { // no serial number: AP or plain device
                String apType = devInfo.getType();
                // A non-empty type marks an AP: the cached AP whose MAC equals the device MAC,
                // ignoring case, goes in as "info"; if none matches, the detail screen still
                // starts without "info".
                if (!StringUtils.isEmpty(apType)) {
                    List<APInfo> apList = DeviceCache.getApList();
                    for (APInfo apInfo : apList) {
                        if (devInfo.getMac().equalsIgnoreCase(apInfo.getApMac())) {
                            bundle.putParcelable("info", apInfo);
                            break;
                        }
                    }
                    bundle.putBoolean("canDelete", true);
                    intent.setClass(this, DongleAndApDetailActivity.class);
                }
                else {
                    // Neither serial number nor type: the device itself goes to
                    // DeviceDetailActivity.
                    bundle.putSerializable(DEVICE_INFO, devInfo);
                    bundle.putBoolean("isOnline", devInfo.isOnline());
                    intent.setClass(this, DeviceDetailActivity.class);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else {
                String dongleType = devInfo.getDongleType();
                // With a serial number and a dongle type, the cached dongle whose serial number
                // equals it exactly goes in as "info"; again the screen starts even without a
                // match.
                if (!StringUtils.isEmpty(dongleType)) {
                    List<APInfo> dongleList = DeviceCache.getDongleList();
                    for (APInfo dongleInfo : dongleList) {
                        if (devInfo.getSn().equals(dongleInfo.getSerialNumber())) {
                            bundle.putParcelable("info", dongleInfo);
                            break;
                        }
                    }
                    bundle.putBoolean("canDelete", true);
                    intent.setClass(this, DongleAndApDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else {
                    // Other devices with a serial number open the smart device screen only when
                    // they have a room name; without one a tip toast is shown instead.
                    if (StringUtils.isEmpty(devInfo.getRoomName())) {
                        if (devInfo.isOnline()) {
                            ToastUtil.show(this.getApplicationContext(), R.string.dongle_pre_device_click_tip);
                        }
                    }
                    else {
                        boolean isSSID = false;
                        // isSSID is true when the connect interface contains "SSID", e.g. "SSID1";
                        // a null or empty interface leaves it false.
                        if (!StringUtils.isEmpty(devInfo.getConnectInterface()) && devInfo.getConnectInterface().contains("SSID")) {
                            isSSID = true;
                        }
                        SmartUtil su;
                        // The first SmartUtil flag is true only when
                        // Util.isSupportDelOfflineDevice() holds and the device is offline.
                        if (Util.isSupportDelOfflineDevice() && !devInfo.isOnline()) {
                            su = new SmartUtil(true, isSSID);
                        }
                        else {
                            su = new SmartUtil(false, isSSID);
                        }
                        su.openSmartDeviceInfoBySn(this, devInfo.getSn());
                    }
                }
            }
        }
    }

    private void initListByType() {
        // Any other type, including "" from a missing extra, keeps the previous devItemList.
        switch (type) {
            case "dongle":
                devItemList = DeviceCache.getDongleAttachList(sn);
                break;
            case "ap":
                devItemList = DeviceCache.getApAttachList(apMac);
                break;
            case "ont":
                devItemList = DeviceCache.getOntAttachList();
                break;
            default:
                break;
        }
        devItemList = DeviceUtil.sortDevList(devItemList);

        // The adapter is created and attached on the first call only; later calls swap its data
        // and notify the list.
        if (flowAdapter == null) {
            flowAdapter = new DeviceExpandAdapter(this);
            flowAdapter.setData(devItemList);
            dataLv.setAdapter(flowAdapter);
        }
        else {
            flowAdapter.setData(devItemList);
            flowAdapter.notifyDataSetChanged();
        }
        // Both numbers are the size of the sorted list, so 4 devices give "(4/4)".
        connNumTv.setText("(" + devItemList.size() + "/" + devItemList.size() + ")");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds from the cache on each start, so returning from a detail screen shows the
        // current cached list without waiting for the presenter.
        initListByType();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed and dropped first, then HttpProxy cancels by TAG.
        if (connectedDevicePresenter != null) {
            connectedDevicePresenter.onDestroy();
            connectedDevicePresenter = null;
        }
        HttpProxy.getInstance().cancel(TAG);
    }

    // ====================================IView start===================================

    @Override
    public void loadDeviceSucceed(boolean isSuccess) {
        // The bar is hidden on any result, but the list is rebuilt only on success; on false the
        // list built in onStart stays.
        topProBar.setVisibility(View.GONE);
        if (isSuccess) {
            initListByType();
        }
    }

    @Override
    public void loadDeviceFailed() {
        // Only the first failure hides the bar and shows the timeout toast; later failures do
        // nothing.
        if (!hasFailed) {
            hasFailed = true;
            topProBar.setVisibility(View.GONE);
            ToastUtil.show(this, R.string.error_timeout_info);
        }
    }

    @Override
    public void setPreAdd(boolean isPreAdd) {
        // unused
    }

    @Override
    public void deleteDev(boolean isSuccess, DeviceInfo devInfo, String callbackResult) {
        // unused
    }

    // ====================================IView end====================================
}
