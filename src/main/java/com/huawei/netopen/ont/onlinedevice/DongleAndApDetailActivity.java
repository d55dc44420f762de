/*
 * Shows the detail screen for one dongle or access point (AP) taken from the "info" extra, and
 * lets the user rename it, change its internet access and list-state switches, read and set its
 * bandwidth, open its attached-device list and delete it while it is offline. initView fills the
 * rows for the device kind and wires the listeners. Each action then goes to the gateway in one of
 * two ways. When an OntNearEndControlEngine exists it uses engine.simpleControlONT, and the reply
 * arrives later in callBack through mHandler under the same code. Otherwise it sends a REST
 * request through HttpProxy or calls ServiceAdapter, and the reply is handled in an inline
 * listener.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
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
import com.huawei.netopen.device.view.MonitoringFlowActivity;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles both the view clicks and the engine messages that BaseHandler delivers to
 * callBack, so the handlers for each action live side by side in this class.
 */
public class DongleAndApDetailActivity extends UIActivity implements View.OnClickListener,
        BaseHandler.BaseHandlerCallBack {

    /**
     * Request code for BandwidthActivity; onActivityResult matches it to read back the
     * "broadbandDefault" value the activity returns.
     */
    public static final int BAND_RESULT = 1001;

    /**
     * Used both as the log tag and as the request tag passed to HttpProxy.
     */
    private static final String TAG = DongleAndApDetailActivity.class.getName();

    // 当前页面显示内容的模式：0代表基本信息内容，1代表属性内容
    private int showType = TAB_COMMON;

    /**
     * Value of showType while the basic-info panel (common) is visible; doBack finishes the
     * activity only in this state.
     */
    private static final int TAB_COMMON = 0;

    /**
     * Value of showType while the attribute panel (attr) replaces the basic-info panel.
     */
    private static final int TAB_DETAIL = 1;

    private TextView dongleConnectedNum;

    private TextView tvDongleName;

    /**
     * Loading dialog for changeWifiState, created on first use and then reused for later calls.
     */
    private Dialog mDialog;

    /**
     * Device shown on this screen, read once from the "info" extra; every request identifies the
     * device by its MAC or serial number.
     */
    private APInfo info;

    /**
     * Current display name: the device name, or the default-name string when that is empty,
     * updated after each successful rename.
     */
    private String name;

    private View common;

    private View attr;

    private TextView titleCenter;

    private ProgressBar proBar;

    private SlipSwitchView checkwifiopen;

    /**
     * Picks the layout and the rename and delete paths: a dongle is renamed through ServiceAdapter
     * and deleted by serial number, an AP through a REST call or the engine and deleted by MAC.
     */
    private boolean isDongle;

    /**
     * Null unless Util.isNear was true in onCreate; a non-null engine switches renaming and the
     * bandwidth query to the near-end path.
     */
    private OntNearEndControlEngine engine;

    /**
     * Receives messages from the engine and hands them to callBack on this activity.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;

    /**
     * The handler must exist before the engine is created, because the engine gets it as its reply
     * channel, and both come before initView, which may already send the bandwidth query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dongle_detail);
        mHandler = new BaseHandler<>(this);
        if (Util.isNear(this)) {
            engine = new OntNearEndControlEngine(this, mHandler);
        }
        initView();
    }

    /**
     * Reads the device from the intent, hides the rows that do not apply to its kind, fills the
     * rest and registers click and switch listeners; for an AP it ends by requesting the current
     * bandwidth.
     */
    private void initView() {
        Intent intent = getIntent();
        // The intent must carry an APInfo under "info"; the next line dereferences it without a
        // null check.
        info = (APInfo) intent.getParcelableExtra("info");
        isDongle = info.isDongle();
        name = info.getName();
        if (StringUtils.isEmpty(name)) {
            name = getResources().getString(R.string.dongle_name_default);
        }

        View defaultTop = findViewById(R.id.dongle_top_title);
        ImageView ivBack = (ImageView) defaultTop.findViewById(R.id.topdefault_leftbutton);
        titleCenter = (TextView) defaultTop.findViewById(R.id.topdefault_centertitle);
        titleCenter.setText(name);
        proBar = (ProgressBar) defaultTop.findViewById(R.id.top_progressBar);
        ivBack.setOnClickListener(this);

        // 能删除的话，就显示右上角的删除图标
        if (Util.isSupportDelOfflineDevice() && "offline".equals(info.getDeviceStatus())
                && intent.getBooleanExtra("canDelete", false)) {
            // Reached only when deletion of offline devices is supported, the device status is
            // exactly "offline" and the caller passed canDelete as true (it defaults to false when
            // missing).
            ImageView ivTopRightImg = (ImageView) defaultTop.findViewById(R.id.topdefault_rightbutton);
            ivTopRightImg.setImageResource(R.drawable.device_delete);
            ivTopRightImg.setVisibility(View.VISIBLE);
            ivTopRightImg.setOnClickListener(this);
        }

        TextView tvDongleType = (TextView) findViewById(R.id.tv_dongle_type);
        // A dongle hides every AP-only row (internet access, bandwidth, list switch, AP type, MAC,
        // IP) and shows status, manufacturer OUI and hardware version; the AP branch hides the
        // dongle-only rows instead.
        if (isDongle) {
            findViewById(R.id.ll_checkwifiopen).setVisibility(View.GONE);
            findViewById(R.id.line_checkwifiopen).setVisibility(View.GONE);
            findViewById(R.id.ll_ap_bound).setVisibility(View.GONE);
            findViewById(R.id.line_ap_bound).setVisibility(View.GONE);
            findViewById(R.id.ll_checkjoinblack).setVisibility(View.GONE);
            findViewById(R.id.line_checkjoinblack).setVisibility(View.GONE);
            findViewById(R.id.ll_ap_type).setVisibility(View.GONE);
            findViewById(R.id.line_ap_type).setVisibility(View.GONE);
            findViewById(R.id.ll_ap_mac).setVisibility(View.GONE);
            findViewById(R.id.line_ap_mac).setVisibility(View.GONE);
            findViewById(R.id.ll_ap_ip).setVisibility(View.GONE);
            findViewById(R.id.line_ap_ip).setVisibility(View.GONE);

            TextView tvDongleStatus = (TextView) findViewById(R.id.tv_dongle_status);
            TextView tvDongleFactory = (TextView) findViewById(R.id.tv_dongle_factory);
            TextView tvDongleVersion = (TextView) findViewById(R.id.tv_dongle_version);
            tvDongleStatus.setText("online".equals(info.getDeviceStatus()) ? R.string.device_online
                    : R.string.device_offline);
            tvDongleFactory.setText(info.getManufacturerOUI());
            tvDongleVersion.setText(info.getHardwareVersion());
            tvDongleType.setText(info.getDeviceType());
        } else {
            // For an AP the tv_dongle_type row shows the AP type while tv_ap_type shows the device
            // type, the reverse of what the view ids suggest.
            String type = info.getApType();
            findViewById(R.id.ll_dongle_status).setVisibility(View.GONE);
            findViewById(R.id.line_dongle_status).setVisibility(View.GONE);
            findViewById(R.id.ll_dongle_factory).setVisibility(View.GONE);
            findViewById(R.id.line_dongle_factory).setVisibility(View.GONE);
            findViewById(R.id.ll_driver_version).setVisibility(View.GONE);
            findViewById(R.id.line_driver_version).setVisibility(View.GONE);

            TextView tvApType = (TextView) findViewById(R.id.tv_ap_type);
            TextView tvApMac = (TextView) findViewById(R.id.tv_ap_mac);
            TextView tvApIp = (TextView) findViewById(R.id.tv_ap_ip);

            tvApType.setText(info.getDeviceType());
            tvDongleType.setText(type);
            // The MAC is formatted by Util.formatMac and upper-cased with Locale.US so the result
            // does not depend on the device locale.
            tvApMac.setText(Util.formatMac(info.getApMac()).toUpperCase(Locale.US));
            tvApIp.setText(info.getIpAddress());

            // 给带宽的buton 添加一个监听
            findViewById(R.id.ll_ap_bound).setOnClickListener(this);

            checkwifiopen = (SlipSwitchView) findViewById(R.id.checkwifiopen);
            SlipSwitchView checkjoinblack = (SlipSwitchView) findViewById(R.id.checkjoinblack);

            // The comparison ignores case, so "eth" or "Plc" also keep the internet-access switch,
            // which starts on only when getWifiState is exactly "1".
            if ("ETH".equalsIgnoreCase(type) || "PLC".equalsIgnoreCase(type)) {
                // 只有以太网和PLC的才显示上网权限
                checkwifiopen.setChecked("1".equals(info.getWifiState()));
            } else {
                // 其它类型一律隐藏
                findViewById(R.id.ll_checkwifiopen).setVisibility(View.GONE);
                findViewById(R.id.line_checkwifiopen).setVisibility(View.GONE);
            }
            // AP默认设定为false，不做是否在黑名单的变动
            checkjoinblack.setChecked(false);

            // Toggling this switch calls changeWifiState, which sends the new state through
            // ServiceAdapter.setApWifiState.
            checkwifiopen.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
                @Override
                public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                    changeWifiState(checkState);
                }
            });

            // Toggling this switch goes through changeBlackState to doWifiClose, which sends an
            // InternetAccessRight command to the gateway.
            checkjoinblack.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
                @Override
                public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                    changeBlackState(checkState);
                }
            });
        }

        // These two panels are swapped by onClick (ll_dongle_detail) and by doBack, with showType
        // recording which one is visible.
        common = findViewById(R.id.ll_dongle_common);
        attr = findViewById(R.id.ll_dongle_attr);

        dongleConnectedNum = (TextView) findViewById(R.id.dongle_connected_num);
        tvDongleName = (TextView) findViewById(R.id.tv_dongle_name);
        TextView tvDongleWorkplace = (TextView) findViewById(R.id.tv_dongle_workplace);
        TextView tvDongleSn = (TextView) findViewById(R.id.tv_dongle_sn);
        // The count text is the device number followed by the unit string; onActivityResult later
        // replaces it with the count returned from MonitoringFlowActivity.
        dongleConnectedNum.setText(info.getDeviceNum() + getResources().getString(R.string.ont_unit));
        tvDongleName.setText(name);
        // The working-channel row is made visible only when the device reports a non-empty current
        // channel.
        if (!StringUtils.isEmpty(info.getCurrentChannel())) {
            findViewById(R.id.line_dongle_workplace).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_dongle_workplace).setVisibility(View.VISIBLE);
            tvDongleWorkplace.setText(info.getCurrentChannel());
        }
        tvDongleSn.setText(info.getSerialNumber());
        findViewById(R.id.ll_dongle_connected_num).setOnClickListener(this);
        findViewById(R.id.ll_dongle_name).setOnClickListener(this);
        findViewById(R.id.ll_dongle_detail).setOnClickListener(this);
        // Only APs query their bandwidth; the dongle layout has no bandwidth row to fill.
        if (!isDongle) {
            getDevBandwidth();
        }

    }

    /**
     * 改变黑白名单机制
     */
    protected void changeBlackState(boolean checkState) {
        // The mapping is inverted: a checked switch sends "OFF" and an unchecked one sends "ON" as
        // the InternetAccessRight value.
        String status;
        if (checkState) {
            status = "OFF";
        } else {
            status = "ON";
        }
        doWifiClose(status);
    }

    /**
     * Shows the loading dialog, asks ServiceAdapter to set the AP's Wi-Fi state to "ON" or "OFF",
     * and reports success only when the result is "0" and the data's Status is also "0".
     */
    protected void changeWifiState(boolean checkState) {
        // The dialog is created once and kept in mDialog, so repeated toggles reuse the same
        // instance.
        if (mDialog == null) {
            mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
        }
        mDialog.show();
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>() {

            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                // Both checks must pass: a null response, a non-"0" result, null data or a Status
                // other than "0" all fall through to the failure toast.
                if (response != null && response.getResult() != null && "0".equals(response.getResult())) {
                    if (response.getData() != null && "0".equals(JsonUtil.getParameter(response.getData(), "Status"))) {
                        ToastUtil.show(DongleAndApDetailActivity.this, R.string.operate_sucess);
                        return;
                    }
                }

                ToastUtil.show(DongleAndApDetailActivity.this, R.string.operate_falied);

                // On every failure path the switch is set to the inverse of isNowStatus(), so the
                // shown position no longer matches the request that failed.
                checkwifiopen.setChecked(!checkwifiopen.isNowStatus());
            }
        });
        // The request is sent only after the listener is attached; the listener's reply dismisses
        // the dialog shown above.
        serviceAdapter.setApWifiState(info.getApMac(), checkState ? "ON" : "OFF");
    }

    /**
     * 设置带宽
     */
    private void bandWidth() {
        // Opens BandwidthActivity with the stored default broadband value, the AP MAC and the
        // name; the result comes back under BAND_RESULT.
        Intent intent = new Intent(this, BandwidthActivity.class);
        String total = BaseSharedPreferences.getString("broadbandDefault");
        intent.putExtra("totalBand", total);
        intent.putExtra("devMac", info.getApMac());
        intent.putExtra("name", info.getName());
        startActivityForResult(intent, BAND_RESULT);
    }

    /**
     * Routes taps on the back button, the name row, the attached-device row, the detail row, the
     * bandwidth row and the delete icon; the bandwidth row is wired only for APs and the delete
     * icon only when initView enabled it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topdefault_leftbutton:
                doBack();
                break;
            case R.id.ll_dongle_name:
                modifyName();
                break;
            // 挂载设备
            case R.id.ll_dongle_connected_num:
                // The "type" extra is "dongle" or "ap" from isDongle; request code 999 lets
                // onActivityResult update the attached-device count.
                Intent dIntent = new Intent(this, MonitoringFlowActivity.class);
                dIntent.putExtra("apMAC", info.getApMac());
                dIntent.putExtra("sn", info.getSerialNumber());
                dIntent.putExtra("preConnectedNumberText", info.getDeviceNum());
                dIntent.putExtra("type", isDongle ? "dongle" : "ap");
                startActivityForResult(dIntent, 999);
                break;
            case R.id.ll_dongle_detail:
                titleCenter.setText(R.string.devicedetail);
                common.setVisibility(View.GONE);
                attr.setVisibility(View.VISIBLE);
                // TAB_DETAIL makes doBack return to the common view instead of finishing.
                showType = TAB_DETAIL;
                break;
            case R.id.ll_ap_bound:
                bandWidth();
                break;
            case R.id.topdefault_rightbutton:
                showDeleteDeviceDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The back key is always consumed (returns true) and goes to doBack, so it first leaves the
     * detail panel before it closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            back = true;
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    /**
     * Undoes what the ll_dongle_detail click did: restores the common panel, the TAB_COMMON state
     * and the device name as title; from the common panel it finishes.
     */
    private void doBack() {
        if (TAB_DETAIL == showType) {
            attr.setVisibility(View.GONE);
            common.setVisibility(View.VISIBLE);
            showType = TAB_COMMON;
            titleCenter.setText(name);
        } else {
            finish();
        }
    }

    /**
     * Only the returned data is checked, not the result code: any non-null data for request 999
     * updates the count, and for BAND_RESULT a non-empty "broadbandDefault" value replaces the
     * bandwidth label.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (null != data) {
            if (999 == requestCode) {
                // 返回刷新设备数量
                dongleConnectedNum.setText(data.getStringExtra("DEVICE_NUM") + getResources().getString(
                        R.string.ont_unit));
            } else if (requestCode == BAND_RESULT) {
                // An empty or missing value leaves the label as it was, for example when the
                // bandwidth screen returned without a new setting.
                String band = data.getStringExtra("broadbandDefault");
                if (!Util.isEmpty(band)) {
                    ((TextView) findViewById(R.id.tv_ap_bound)).setText(band);
                }
            }
        }
    }

    /**
     * 修改名字
     */
    private void modifyName() {
        // Opens an input dialog prefilled with the current name; the positive button checks the
        // new text and sends the rename to the path for the device kind.
        final AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, true);
        builder.setMessage(R.string.inputDeviceName);
        builder.setTitle(R.string.notice);
        builder.setEditValue(name);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String placeName = builder.getEditValue();
                // An unchanged name closes the dialog without any request; for example, keeping
                // "Living Room" as is sends nothing.
                if (!name.equals(placeName)) {
                    if (StringUtils.isEmpty(placeName)) {
                        ToastUtil.show(DongleAndApDetailActivity.this, R.string.new_device_name_not_null);
                    } else if (VerificationUtil.checkName(placeName)) {
                        ToastUtil.show(DongleAndApDetailActivity.this, R.string.contains_illegal_characters_tip);
                    } else if (placeName.length() > 64) {
                        ToastUtil.show(DongleAndApDetailActivity.this, R.string.device_name_check_length);
                    } else {
                        dialog.dismiss();
                        // Dongles are renamed through ServiceAdapter.updateSmartDevice, APs
                        // through modifyDeviceName.
                        if (isDongle) {
                            renameFamilyDevices(builder.getEditValue());
                        } else {
                            modifyDeviceName(builder.getEditValue());
                        }
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DismissDialog());
        builder.create().show();
    }

    /**
     * Builds the rename request body from the stored session values (clientId, token, gateway MAC,
     * familyID) plus the new name and the AP MAC; the parameter name here shadows the name field.
     */
    private JSONObject getReqParameters(String name) {
        JSONObject js = new JSONObject();
        try {
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("name", name);
            // MACAttach is sent lower-cased with Locale.US, while the near-end rename in
            // modifyDeviceName also lower-cases the MAC before sending it.
            js.put("MACAttach", info.getApMac().toLowerCase(Locale.US));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return js;
    }

    private void modifyDeviceName(final String newName) {
        // A non-null engine means the screen started in near-end mode, so the rename goes to the
        // gateway directly with SETDEVICENAMEHANDLER instead of the cloud REST call.
        if (engine != null) {
            String apMac = info.getApMac().toLowerCase(Locale.US);
            String param = engine.createNearEndParam(newName, apMac);
            engine.simpleControlONT(param, RestUtil.Params.SETDEVICENAMEHANDLER);
        } else {
            // The progress bar is shown only for the REST path; the near-end path gives no
            // progress indicator.
            proBar.setVisibility(View.VISIBLE);
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/setOntDeviceAttachName?", getReqParameters(newName), null,
                    new IHWHttp.HttpResponse<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            proBar.setVisibility(View.GONE);
                            // An empty JSON object counts as a failed fetch, before any error code
                            // is read.
                            if (response.length() == 0) {
                                ToastUtil.show(DongleAndApDetailActivity.this, R.string.getdatafailed);
                            } else {
                                // Only "0" changes the name; on success the local fields and
                                // titles are updated and DeviceUpdateUtil.updateApDev is called
                                // with the new name. The codes listed below have their own
                                // messages, and any other code is turned into text by
                                // ErrorCode.getErrorMsg.
                                String errorCode = RestUtil.getErrorCode(response);
                                if ("0".equals(errorCode)) {
                                    modifyDeviceNameResult(newName);
                                    DeviceUpdateUtil.updateApDev(info, newName);
                                } else if ("016".equals(errorCode)) {
                                    ToastUtil.show(DongleAndApDetailActivity.this, R.string.error_012);
                                } else if ("012".equals(errorCode)) {
                                    ToastUtil.show(DongleAndApDetailActivity.this, R.string.not_bind_smart_router);
                                } else if ("020".equals(errorCode)) {
                                    ToastUtil.show(DongleAndApDetailActivity.this, R.string.error_020);
                                } else {
                                    ToastUtil.show(DongleAndApDetailActivity.this, ErrorCode.getErrorMsg(errorCode));
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(Exception error) {
                            proBar.setVisibility(View.GONE);
                            ToastUtil.show(DongleAndApDetailActivity.this, R.string.networkerror);
                        }
                    });
        }

    }

    /**
     * Shared by the REST rename and the near-end SETDEVICENAMEHANDLER reply: it stores the new
     * name and shows it in both the name row and the title.
     */
    private void modifyDeviceNameResult(String newName) {
        name = newName;
        tvDongleName.setText(name);
        titleCenter.setText(name);
        ToastUtil.show(getApplicationContext(), R.string.error_ok);
    }

    /**
     * Sets the AP's internet access right to "ON" or "OFF", on the near-end path when Util.isNear
     * and Util.isLocalLogin are both true and otherwise through the rest/TransmissionOnt REST
     * call.
     */
    private void doWifiClose(String state) {
        if (Util.isNear(this) && Util.isLocalLogin(this)) {
            // Here createNearEndParam gets the MAC first and the state second; the reply arrives
            // in callBack under ONTBLACKHANDLER.
            String strs = engine.createNearEndParam(info.getApMac(), state);
            engine.simpleControlONT(strs, RestUtil.Params.ONTBLACKHANDLER);
        } else {
            proBar.setVisibility(View.VISIBLE);
            // The body is built by getReqWifiParameters, which carries the command Base64-encoded
            // in "Parameter".
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", getReqWifiParameters(state), null,
                    new IHWHttp.HttpResponse<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            proBar.setVisibility(View.GONE);
                            // On "0" the reply's return_Parameter is Base64-decoded as UTF-8 and
                            // checked for Status by doWifiCloseResult; the three listed codes show
                            // toasts, and any other code shows nothing.
                            String errorCode = RestUtil.getErrorCode(response);
                            if ("0".equals(errorCode)) {
                                String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                                strResponse = SecurityUtils.decodeBase64(strResponse, Charset.forName("utf-8"));
                                doWifiCloseResult(strResponse);
                            } else if ("016".equals(errorCode)) {
                                ToastUtil.show(getApplicationContext(), R.string.error_012);
                            } else if ("012".equals(errorCode)) {
                                ToastUtil.show(getApplicationContext(), R.string.not_bind_smart_router);
                            } else if ("020".equals(errorCode)) {
                                ToastUtil.show(getApplicationContext(), R.string.error_020);
                            }
                        }

                        // A network failure only hides the progress bar and logs the error; no
                        // message is shown.
                        @Override
                        public void onErrorResponse(Exception error) {
                            proBar.setVisibility(View.GONE);
                            Logger.error(TAG, "doWifiClose", error);
                        }
                    });
        }
    }

    /**
     * Wraps a SET_ATTACH_DEVICE_RIGHT command (sequence id, AP MAC, requested state) as Base64 of
     * its UTF-8 JSON text under "Parameter", next to the stored clientId, token and gateway MAC.
     */
    private JSONObject getReqWifiParameters(String state) {
        JSONObject obj = new JSONObject();
        JSONObject js = new JSONObject();
        try {
            obj.put("CmdType", "SET_ATTACH_DEVICE_RIGHT");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("MAC", info.getApMac());
            obj.put("InternetAccessRight", state);
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("Parameter", SecurityUtils.encodeBase64(obj.toString(), Charset.forName("utf-8")));

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return js;
    }

    /**
     * Shared by the REST and near-end paths: the input is the device's JSON reply text, and
     * success is reported only when its Status is "0".
     */
    private void doWifiCloseResult(String strResponse) {
        JSONObject jso = null;
        try {
            jso = new JSONObject(strResponse);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // When the text cannot be parsed the error is logged and retStatus stays "", which leads
        // to the failure toast.
        String retStatus = "";
        if (jso != null) {
            retStatus = JsonUtil.getParameter(jso, "Status");
        }
        if ("0".equals(retStatus)) {
            ToastUtil.show(getApplicationContext(), R.string.error_ok);
        } else {
            ToastUtil.show(getApplicationContext(), R.string.operate_falied);
        }
    }

    /**
     * Asks the gateway for the AP's downstream bandwidth with a GET_ATTACH_DEVICE_BANDWIDTH_EX
     * command and passes the reply to getDeviceBandwidthResult; the REST path and the engine path
     * share that parser.
     */
    private void getDevBandwidth() {
        proBar.setVisibility(View.VISIBLE);
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            // MAC is sent as a one-element JSON array, for example ["aa:bb:..."], not as a plain
            // string.
            JSONArray mac = new JSONArray();
            mac.put(info.getApMac());
            obj.put("CmdType", "GET_ATTACH_DEVICE_BANDWIDTH_EX");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("MAC", mac);
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            // Unlike getReqWifiParameters, this call to encodeBase64 passes no charset.
            json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));

            // In near-end mode the plain command object, without Base64 or credentials, goes to
            // the engine under GETBINDWIDTH. The return skips the HTTP request, and the reply
            // comes back through callBack case GETBINDWIDTH.
            if (engine != null) {
                obj.put("MAC", mac);
                engine.simpleControlONT(obj.toString(), RestUtil.Params.GETBINDWIDTH);
                return;
            }

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // If building the JSON threw, the exception is logged above and this request is still sent
        // with whatever fields were put before the throw.
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", json, null,
                new IHWHttp.HttpResponse<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        proBar.setVisibility(View.GONE);
                        // A null or empty response, a non-"0" code or a missing return_Parameter
                        // ends silently, after the progress bar is hidden.
                        if (null != response && response.length() > 0) {
                            String errorCode = RestUtil.getErrorCode(response);
                            // The decoded return_Parameter must be JSON text; a parse failure is
                            // only logged.
                            if ("0".equals(errorCode) && response.has("return_Parameter")) {
                                try {
                                    JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(response,
                                            "return_Parameter")));
                                    getDeviceBandwidthResult(jsonPara);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "", e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        proBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Updates the bandwidth label only when Status is "0" and the activity is not finishing, since
     * a late reply may arrive after the user left the screen.
     */
    private void getDeviceBandwidthResult(JSONObject jsonPara) throws JSONException {
        if ("0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
            if (isFinishing()) {
                return;
            }
            if (jsonPara.length() != 0) {
                // Scans "Lists" for the entry whose MAC equals the AP MAC exactly, case included;
                // when none matches, the label is left unchanged.
                JSONArray jsonArray = JsonUtil.getArrayParameter(jsonPara, "Lists");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (JsonUtil.getParameter(object, "MAC").equals(info.getApMac())) {
                        // DsBandwidth is parsed in base 10 and integer-divided by 1000 before the
                        // unit is added: "20000" gives "20" and "1500" gives "1".
                        String setMax = String.valueOf(Integer.parseInt(object.getString("DsBandwidth"), 10) / 1000)
                                + getString(R.string.flow_speed_MB);
                        ((TextView) findViewById(R.id.tv_ap_bound)).setText(setMax);
                        return;
                    }
                }
            } else {
                ((TextView) findViewById(R.id.tv_ap_bound)).setText("0" + getString(R.string.flow_speed_MB));
            }
        }
    }

    /**
     * 重命名家庭网关拓扑下设备
     *
     * @param name
     *            设备名
     */
    private void renameFamilyDevices(final String name) {
        // Renames a dongle through ServiceAdapter.updateSmartDevice, keyed by serial number with
        // an empty third argument; the parameter name shadows the name field, hence the qualified
        // assignments below.
        proBar.setVisibility(View.VISIBLE);
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                proBar.setVisibility(View.GONE);
                // A result other than "0" only hides the progress bar; no message is shown.
                if (response.getResult() != null && "0".equals(response.getResult())) {
                    // A successful result without Status counts as success but skips
                    // DeviceUpdateUtil.updateDongleDev; only an explicit Status of "0" also
                    // updates the dongle through DeviceUpdateUtil.
                    if (!response.getData().has("Status")) {
                        DongleAndApDetailActivity.this.name = name;
                        tvDongleName.setText(name);
                        titleCenter.setText(name);
                        ToastUtil.show(DongleAndApDetailActivity.this, R.string.error_ok);
                    } else {
                        String status = JsonUtil.getParameter(response.getData(), "Status");
                        if ("0".equals(status)) {
                            DongleAndApDetailActivity.this.name = name;
                            tvDongleName.setText(name);
                            titleCenter.setText(name);
                            DeviceUpdateUtil.updateDongleDev(info, name);
                            ToastUtil.show(DongleAndApDetailActivity.this, R.string.error_ok);
                        } else if ("2005".equals(status)) {
                            ToastUtil.show(DongleAndApDetailActivity.this, R.string.nothavethistaocan);
                        } else if ("2006".equals(status)) {
                            ToastUtil.show(DongleAndApDetailActivity.this, R.string.taocannotalive);
                        } else if ("2007".equals(status)) {
                            ToastUtil.show(DongleAndApDetailActivity.this, R.string.exceedtaocan);
                        } else if ("2008".equals(status)) {
                            ToastUtil.show(DongleAndApDetailActivity.this, R.string.device_name_existed);
                        } else if ("2003".equals(status)) {
                            ToastUtil.show(DongleAndApDetailActivity.this, R.string.device_not_exsited);
                        } else if ("2002".equals(status)) {
                            ToastUtil.show(DongleAndApDetailActivity.this, R.string.error_2002);
                        }else{
                            Toast.makeText(DongleAndApDetailActivity.this, R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        serviceAdapter.updateSmartDevice(info.getSerialNumber(), name, "");
    }

    /**
     * Receives the near-end replies that the engine posts through mHandler, using msg.what to tell
     * which request they answer.
     */
    @Override
    public void callBack(Message msg) {
        String blackJson;
        String getBindwidth;
        switch (msg.what) {
            // The codes in this switch match the ones passed to simpleControlONT: ONTBLACKHANDLER
            // from doWifiClose, SETDEVICENAMEHANDLER from modifyDeviceName and GETBINDWIDTH from
            // getDevBandwidth. Any other code is ignored.
            case RestUtil.Params.ONTBLACKHANDLER:
                if (msg.obj instanceof Map) {
                    // For ONTBLACKHANDLER the engine puts the device's JSON status reply under
                    // "param0". It is read the same way as the decoded REST reply.
                    blackJson = (String) ((Map) msg.obj).get("param0");
                    doWifiCloseResult(blackJson);
                }
                break;
            case RestUtil.Params.SETDEVICENAMEHANDLER:
                if (msg.obj instanceof Map) {
                    Map value = (Map) msg.obj;
                    // The engine reply for a rename carries the name as the first comma-separated
                    // part of param1: "Office,xx" gives "Office". Unlike the REST path,
                    // DeviceUpdateUtil.updateApDev is not called here.
                    String param1 = (String) value.get("param1");
                    String name = param1.split(",")[0];
                    modifyDeviceNameResult(name);
                }
                break;
            case RestUtil.Params.GETBINDWIDTH:
                // For GETBINDWIDTH msg.obj is the reply as a JSON string rather than a Map.
                proBar.setVisibility(View.GONE);
                // This case hides the progress bar that getDevBandwidth showed before it returned
                // early on the near-end path.
                getBindwidth = (String) msg.obj;
                try {
                    getDeviceBandwidthResult(new JSONObject(getBindwidth));
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Uses the shared delete dialog from DeleteDeviceUtils and adds a confirm button that closes
     * it and starts deleteDevice.
     */
    private void showDeleteDeviceDialog() {
        AppBasicDialog.Builder builder = DeleteDeviceUtils.initDeleteDeviceDialog(this);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteDevice();
            }
        });

        builder.create().show();
    }

    /**
     * Builds the DeviceInfo the delete service expects: a dongle is identified only by serial
     * number and marked smart with an empty MAC, an AP only by MAC with an empty serial number;
     * both are marked offline.
     */
    private void deleteDevice() {
        DeviceInfo device = new DeviceInfo();
        if (info.isDongle()) {
            // 是dongle的，设置sn和smart，mac给空
            device.setSn(info.getSerialNumber());
            device.setSmart(true);
            device.setMac("");
        } else {
            device.setSn("");
            device.setMac(info.getApMac());
            device.setSmart(false);
        }
        device.setOnline(false);
        proBar.setVisibility(View.VISIBLE);
        DeleteDeviceService delService = new DeleteDeviceService(this);
        // Result "0" means deleted; any other result is handed to
        // DeleteDeviceUtils.showDeleteResult and the screen stays open.
        delService.doDeleteDevice(device, new DeleteDeviceCallback() {

            @Override
            public void onResponse(String result) {
                proBar.setVisibility(View.GONE);
                if ("0".equals(result)) {
                    ToastUtil.show(DongleAndApDetailActivity.this, R.string.delete_success);

                    // Removes the first cached device whose serial number (dongle) or MAC (AP)
                    // matches this one, and sets RESULT_OK only when such an entry is found; items
                    // without a DeviceInfo are skipped.
                    List<DeviceItem> allDevList = DeviceCache.getAllDevice();
                    Iterator<DeviceItem> item = allDevList.iterator();
                    while (item.hasNext()) {
                        DeviceItem devItem = item.next();
                        DeviceInfo dev = devItem.getDevice();
                        if (dev == null) {
                            continue;
                        }

                        if (info.isDongle()) {
                            // 如果在缓存中是dongle，而且SN一致，就删除设备
                            if (info.getSerialNumber().equals(dev.getSn())) {
                                DongleAndApDetailActivity.this.setResult(Activity.RESULT_OK);
                                DeviceUpdateUtil.deleteOffDev(devItem);
                                break;
                            }
                        } else {
                            if (info.getApMac().equals(dev.getMac())) {
                                DongleAndApDetailActivity.this.setResult(Activity.RESULT_OK);
                                DeviceUpdateUtil.deleteOffDev(devItem);
                                break;
                            }
                        }
                    }
                    // The activity closes after any successful delete, even when no cache entry
                    // matched, in which case the result stays unset.
                    finish();
                } else {
                    DeleteDeviceUtils.showDeleteResult(DongleAndApDetailActivity.this, result);
                }
            }
        });
    }

}
