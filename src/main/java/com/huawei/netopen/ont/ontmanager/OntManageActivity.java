/*
 * Shows and controls the ONT on one screen: its name, software version and pending upgrade, live
 * PON traffic, LED switch, user-agent collection switch, offline notice and reboot. Each command
 * goes one of two ways, chosen once in onCreate. In near mode it goes to OntNearEndControlEngine,
 * whose replies come back as Handler messages to callBack, keyed by RestUtil.Params codes.
 * Otherwise the command JSON is Base64-wrapped with the clientId, token and MAC from
 * BaseSharedPreferences and sent through HttpProxy, and the reply's return_Parameter is decoded.
 * Both paths feed the same result parsers, so the screen updates the same way. Traffic polling
 * starts in onResume, re-arms itself through delayed REFERSH_TRAFFIC messages and stops in
 * onPause, while upgrade progress arrives as broadcasts to OntUpdateReceiver.
 */
package com.huawei.netopen.ont.ontmanager;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.NoticeInfoBean;
import com.huawei.netopen.common.entity.UpgradeModel;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.service.UpgradeVersionService;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FormatSize;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.LoadingProgressBar;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.device.view.MonitoringFlowActivity;
import com.huawei.netopen.morefind.systemsetting.MoreFindMsgTypeActivity;
import com.huawei.netopen.ont.onlinedevice.BadgeView;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the rows and the restart button, and as the BaseHandler
 * callback for engine replies and the traffic timer.
 */
public class OntManageActivity extends UIActivity implements View.OnClickListener, BaseHandler.BaseHandlerCallBack {
    /**
     * Tag for every HTTP request here except traffic polling, so onDestroy can cancel them all
     * with one call.
     */
    private static final String TAG = OntManageActivity.class.getName();

    /**
     * Command selector passed through getCatManagerdata, handleData and handlerDataByCmd. It
     * shares the value 1 with OFFLINE_NOTICE, but that one is an activity request code, so the two
     * never meet.
     */
    private static final int GET_PON_TRAFFIC = 1;

    /**
     * Separate tag for traffic requests, so onPause can cancel polling without dropping the other
     * requests still in flight.
     */
    private static final String GET_PON_TRAFFIC_TAG = TAG + ".GET_PON_TRAFFIC";

    /**
     * Message code for the empty delayed messages that drive traffic polling. callBack treats a
     * message as a timer tick only when its obj is null.
     */
    private static final int REFERSH_TRAFFIC = 2;

    /**
     * Percentage shown when the upgrade broadcast reports state 101.
     */
    private static final int PROCESS_NUM50 = 50;

    /**
     * Percentage shown when the upgrade broadcast reports state 100.
     */
    private static final int PROCESS_NUM100 = 100;

    /**
     * Request code for MoreFindMsgTypeActivity, matched in onActivityResult to read back the
     * edited notice string.
     */
    private static final int OFFLINE_NOTICE = 1;

    private ImageView topleftButton;

    private ImageView toprightButton;

    private TextView topcenterTitle;

    private View topdefaultInclud;

    private LoadingProgressBar progressBar;

    private TextView morefindCatNameShow;

    private TextView morefindCatVersionShow;

    private ImageView ivOntupgradeState;

    private LinearLayout catVersionLayout;

    /**
     * Badge on the version row; it is made visible whenever showOntVersionDetails runs and hidden
     * on an up-to-date reply or a state 100 broadcast.
     */
    private BadgeView bvOntVersionTip;

    /**
     * Becomes true only when the user taps the version row, and nothing resets it. Until then a
     * version check shows only the badge, with no dialog and no error toast.
     */
    private boolean isTip;

    /**
     * Created and registered once in onCreate and unregistered in onDestroy.
     */
    private OntUpdateReceiver checkVerReceiver;

    private SlipSwitchView switchWifiledSSV;

    private TextView tvNotice;

    /**
     * Carries engine replies and the traffic timer messages to callBack on the main thread. It is
     * created before the engine because the engine is given it.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    private ProgressBar proBar;

    private TextView conDevicesNum;

    /**
     * Non-null only when Util.isNear was true at creation; every command method branches on this.
     */
    private OntNearEndControlEngine engine;

    /**
     * Raw offline-notice string, filled from systemMsgNotify or from MoreFindMsgTypeActivity's
     * result, and handed back to that activity when its row is tapped.
     */
    private String msgType;

    /**
     * Previous "upload/download" KB counters. An empty first element means no sample has been
     * taken yet, so the next reply only records a baseline.
     */
    private String[] oldTraffic = { "", "" };

    private TextView ontUploadFlowSpeed;

    private TextView ontUploadFlowUnit;

    private TextView ontUploadTraffic;

    private TextView ontDownloadFlowSpeed;

    private TextView ontDownloadFlowUnit;

    private TextView ontDownloadTraffic;

    private TextView tvUseragentNonsupport;

    private SlipSwitchView userAgentSwitch;

    /**
     * Device timestamp in ms of the sample held in oldTraffic.
     */
    long oldTime;

    /**
     * Cumulative upload in bytes, the latest KB counter times 1024.
     */
    long uploadTotal;

    /**
     * Cumulative download in bytes, the latest KB counter times 1024.
     */
    long downloadTotal;

    /**
     * Latest TargetVersion from queryOntNewVersion; after a state 100 broadcast it replaces the
     * shown version when non-empty.
     */
    private String targetVersion = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morefind_catmanager);
        // The receiver is registered before any request goes out, so upgrade broadcasts are caught
        // from the start.
        if (checkVerReceiver == null) {
            resOntReceiver();
        }
        progressBar = new LoadingProgressBar(this);
        // The handler must exist before the engine, which posts its replies to it.
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        // The near or remote decision is taken once here; methods check engine for null rather
        // than calling Util.isNear again.
        if (Util.isNear(this)) {
            engine = new OntNearEndControlEngine(this, handler);
        }

        // Views must be bound before the requests below, because their callbacks write straight
        // into them.
        initView();
        // Version and LED state are fetched once per creation; traffic is fetched on every resume
        // instead.
        getOntSWVersion();
        getLEDStatus();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts polling. oldTraffic and oldTime are kept across pauses, so the first rate after
        // a resume spans the whole paused interval.
        getCatManagerdata(GET_PON_TRAFFIC);
        Logger.debug(TAG, "refreshData");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both the in-flight traffic request and the pending timer are dropped, since either one
        // would schedule the next poll.
        HttpClient.getInstance().getRequestQueue().cancelAll(GET_PON_TRAFFIC_TAG);
        handler.removeMessages(REFERSH_TRAFFIC);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClient.getInstance().getRequestQueue().cancelAll(GET_PON_TRAFFIC_TAG);
        handler.removeMessages(REFERSH_TRAFFIC);
        // Cancels the remaining TAG requests: version, upgrade check, LED, user agent, notice and
        // reboot.
        HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
        // Pairs with registerReceiver in resOntReceiver.
        if (checkVerReceiver != null) {
            unregisterReceiver(checkVerReceiver);
        }
    }

    private void initView() {
        topdefaultInclud = findViewById(R.id.catmanagertopdefault_includ);
        topleftButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);

        ontUploadFlowSpeed = (TextView) findViewById(R.id.ont_upload_flow_speed);
        ontUploadFlowUnit = (TextView) findViewById(R.id.ont_upload_flow_unit);
        ontUploadTraffic = (TextView) findViewById(R.id.ont_upload_traffic);
        ontDownloadFlowSpeed = (TextView) findViewById(R.id.ont_download_flow_speed);
        ontDownloadFlowUnit = (TextView) findViewById(R.id.ont_download_flow_unit);
        ontDownloadTraffic = (TextView) findViewById(R.id.ont_download_traffic);

        // Speeds start at 0 B/s because a rate needs two samples, and the first reply only sets
        // the baseline.
        ontUploadFlowSpeed.setText("0");
        ontUploadFlowUnit.setText(getString(R.string.flow_speed_B) + getString(R.string.speed_unit_S) + "  ");
        ontDownloadFlowSpeed.setText("0");
        ontDownloadFlowUnit.setText(getString(R.string.flow_speed_B) + getString(R.string.speed_unit_S) + "  ");

        proBar = (ProgressBar) topdefaultInclud.findViewById(R.id.top_progressBar);
        topcenterTitle.setText(R.string.catManager);
        bvOntVersionTip = (BadgeView) findViewById(R.id.bv_ontversion_tip);
        // Hidden until queryOntNewVersion reports a version that differs from the current one.
        bvOntVersionTip.hide(true);
        toprightButton.setVisibility(View.GONE);

        topleftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout llWlanallowNearaccess = (LinearLayout) findViewById(R.id.ll_wlanallow_nearaccess);
        llWlanallowNearaccess.setOnClickListener(this);
        // The near-access row and its divider appear only when Util.isSupportNearVersion allows
        // it.
        if (!Util.isSupportNearVersion(this)) {
            findViewById(R.id.wlan_message_line).setVisibility(View.GONE);
            llWlanallowNearaccess.setVisibility(View.GONE);
        }

        // Replacing the ONT is offered only to admin users in remote mode.
        if (Util.isAdminUser() && !Util.isNear(this)) {
            LinearLayout llReplaceOnt = (LinearLayout) findViewById(R.id.ll_replace_ont);
            llReplaceOnt.setVisibility(View.VISIBLE);
            llReplaceOnt.setOnClickListener(this);
        }

        LinearLayout llHistoryTraffic = (LinearLayout) findViewById(R.id.ll_history_traffic);
        llHistoryTraffic.setOnClickListener(this);

        ivOntupgradeState = (ImageView) findViewById(R.id.iv_ontupgrade_state);
        morefindCatVersionShow = (TextView) findViewById(R.id.morefind_cat_versionshow);
        morefindCatNameShow = (TextView) findViewById(R.id.morefind_cat_nameshow);
        morefindCatNameShow.setText(R.string.family_network_ont);

        // userAgentSwitch and tvUseragentNonsupport are bound only in this branch, and
        // getUserAgentState is called only from here. On a mobile ONT the row is hidden, but its
        // state is still queried.
        if (!Util.isBelarusVersion(this)) {
            LinearLayout layoutUserAgent = (LinearLayout) findViewById(R.id.ll_useragent);
            layoutUserAgent.setVisibility(Util.isMobileOnt() ? View.GONE : View.VISIBLE);
            findViewById(R.id.useragent_line).setVisibility(View.VISIBLE);
            tvUseragentNonsupport = (TextView) findViewById(R.id.tv_useragent_nonsupport);
            userAgentSwitch = (SlipSwitchView) findViewById(R.id.switch_useragent);
            // Stays disabled until a successful state query enables it.
            userAgentSwitch.setDisabled(true);
            userAgentSwitch.setOnChangedListener(new SlipSwitchView.OnChangedListener() {

                @Override
                public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                    // Turning the switch on needs confirmation, and Cancel puts it back off.
                    // Turning it off sends "False" at once.
                    if (checkState) {
                        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(OntManageActivity.this, Boolean.valueOf(false));
                        builder.setMessage(R.string.catmanager_useragent_tips);
                        builder.setTitle(R.string.logo_alert);
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // "True" and "False" are both the value sent and the key later
                                // used to put the switch back on failure.
                                setUserAgentState("True");
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                userAgentSwitch.setChecked(false);
                            }
                        });
                        builder.create().show();
                    }
                    else {
                        setUserAgentState("False");
                    }
                }
            });
            getUserAgentState();
        }


        LinearLayout layoutConnDevice = (LinearLayout) findViewById(R.id.layout_conn_devices);
        layoutConnDevice.setOnClickListener(this);

        conDevicesNum = (TextView) findViewById(R.id.connected_devices_num);

        Intent intent = getIntent();
        // The count arrives as a string and gets the unit suffix. A missing or empty extra leaves
        // the layout's default text.
        if (null != intent && intent.hasExtra("DEVICE_NUM") && !intent.getStringExtra("DEVICE_NUM").isEmpty()) {
            conDevicesNum.setText(intent.getStringExtra("DEVICE_NUM") + getString(R.string.ont_unit));
        }

        // hide the near access entry for the Belarus version with near local login
        if (Util.isBelarusVersion(this) && Util.isNear(this) && Util.isLocalLogin(this)) {
            findViewById(R.id.ll_wlanallow_nearaccess).setVisibility(View.GONE);
        }

        switchWifiledSSV = (SlipSwitchView) findViewById(R.id.switch_ont_led);
        // Every change is sent at once with no confirmation. The switch shows the new position
        // right away and recoverLEDSwitch flips it back if the command fails.
        switchWifiledSSV.setOnChangedListener(new SlipSwitchView.OnChangedListener() {

            @Override
            public void onChanged(SlipSwitchView wifiLedSwSwitch, boolean checkState) {
                if (checkState) {
                    setLEDStatus("ON");
                }
                else {
                    setLEDStatus("OFF");
                }
            }
        });

        catVersionLayout = (LinearLayout) findViewById(R.id.catmanager_layout_version);
        // The row gets its listener now but stays unclickable until queryOntNewVersion answers, so
        // a check cannot be started twice.
        catVersionLayout.setOnClickListener(this);
        catVersionLayout.setClickable(false);

        LinearLayout ontDetail = (LinearLayout) findViewById(R.id.layout_ont_details);
        ontDetail.setOnClickListener(this);

        if (!Util.isNear(this)) { // 不考虑本地请求时获取ONT掉线原因
            LinearLayout layoutNotice = (LinearLayout) findViewById(R.id.layout_offline_notice);
            layoutNotice.setVisibility(View.VISIBLE);
            layoutNotice.setOnClickListener(this);

            findViewById(R.id.offline_notice_line).setVisibility(View.VISIBLE);
            // The offline notice is fetched only in remote mode, right after its row is made
            // visible.
            getDataFromNet();
        }
        tvNotice = (TextView) findViewById(R.id.offiline_notice);

        Button restartBtn = (Button) findViewById(R.id.restartBtn);
        restartBtn.setOnClickListener(this);
        // Puts the title into its loading state with mode 1. Both version paths later call
        // dataLoading with mode 3, on success and on error.
        RestUtil.dataLoading(topcenterTitle, R.string.catManager, proBar, 1);
    }

    /**
     * Parses a name reply handled under GETONTNAMEHANDLER. Status "0" stores the name under
     * "ontName" and shows it, falling back to a fixed label when it is empty or the text "null".
     * The shown text is also saved under catManager/catName. Any other status shows a timeout
     * toast, and a missing Status key throws for callBack to log.
     */
    private void getONTNameResult(String deCodeStr) throws JSONException {
        JSONObject mObject = new JSONObject(deCodeStr);
        if ("0".equals(mObject.getString("Status"))) {
            String ontNameStr = JsonUtil.getParameter(mObject, "Name");
            BaseSharedPreferences.setString("ontName", ontNameStr);
            if ("null".equals(ontNameStr) || ontNameStr.isEmpty()) {
                morefindCatNameShow.setText("Huawei_ONT");
            }
            else {
                morefindCatNameShow.setText(ontNameStr);
            }
            BaseSharedPreferences.setString("catManager", "catName", morefindCatNameShow.getText().toString());
        }
        else {
            ToastUtil.show(this, R.string.catmanager_getontmnametimeout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_history_traffic:
                startActivity(new Intent(this, HistoryTrafficActivity.class));
                break;
            case R.id.layout_conn_devices:
                Intent dIntent = new Intent(this, MonitoringFlowActivity.class);
                dIntent.putExtra("type", "ont");
                // Request code 999 is matched in onActivityResult to pick up an updated
                // DEVICE_NUM.
                startActivityForResult(dIntent, 999);
                break;
            case R.id.catmanager_layout_version:
                // Locks the row until the reply arrives and sets isTip, so this check may open the
                // upgrade dialog or show an error toast.
                catVersionLayout.setClickable(false);
                setIsNeedTip(true);
                queryOntNewVersion();
                break;
            case R.id.ll_replace_ont:
                startActivity(new Intent(this, ReplaceOntActivity.class));
                break;
            case R.id.ll_wlanallow_nearaccess:
                startActivity(new Intent(this, WlanAllowNearAccessActivity.class));
                break;
            case R.id.layout_offline_notice:
                Intent notice = new Intent(this, MoreFindMsgTypeActivity.class);
                notice.putExtra("ontDisconnetMsg", msgType);
                // The current notice string is passed along so the next screen starts from it, and
                // its edited value comes back under the same key.
                startActivityForResult(notice, OFFLINE_NOTICE);
                break;
            case R.id.layout_ont_details:
                Intent detail = new Intent(this, OntDetailActivity.class);
                startActivity(detail);
                break;
            case R.id.restartBtn:
                showAppBasicDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds GET_NETINFO_ACQUISITION_ENABLE. A JSONException during building is only logged, and
     * the request is still sent with whatever fields were set.
     */
    private void getUserAgentState() {
        JSONObject mJsonObject = new JSONObject();
        JSONObject paramObject = new JSONObject();

        try {
            paramObject.put("CmdType", "GET_NETINFO_ACQUISITION_ENABLE");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("Plugin_Name", "plugin_manage_huawei_ont");
            mJsonObject.put("Version", "1.0");
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString(), Charset.forName("utf-8")));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        if (engine != null) {
            // In near mode the engine gets the plain command JSON, not the Base64 wrapper with
            // session fields. The reply returns as message GETUSERAGENTSTATE.
            engine.simpleControlONT(paramObject.toString(), RestUtil.Params.GETUSERAGENTSTATE);
        }
        else {
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // An empty reply object is only logged; the switch stays disabled and no
                        // not-supported text is shown.
                        if (response.length() == 0) {
                            Logger.debug(TAG, "get useragent return a {}.");
                        }
                        else {
                            final String errCode = RestUtil.getErrorCode(response);
                            // Only errCode "0" enables the switch and parses the decoded result.
                            // Any other code, or a network error, shows the not-supported text
                            // instead.
                            if ("0".equals(errCode)) {
                                userAgentSwitch.setVisibility(View.VISIBLE);
                                userAgentSwitch.setDisabled(false);
                                String returnParameter = SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter"), Charset.forName("utf-8"));
                                getUserAgentStateResult(returnParameter);
                            }
                            else {
                                tvUseragentNonsupport.setVisibility(View.VISIBLE);
                                tvUseragentNonsupport.setText(R.string.catmanager_useragent_nonsupport);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "JSONException", e);
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    Logger.error(TAG, "get User Agent State", error);
                    tvUseragentNonsupport.setVisibility(View.VISIBLE);
                    tvUseragentNonsupport.setText(R.string.catmanager_useragent_nonsupport);
                }
            });
        }

    }

    /**
     * Shared by both paths. With Status "0", EnableUserAgent is matched case-insensitively to
     * "True" or "False", and any other or empty value leaves the switch as it is. A failed status
     * is only logged with its FailReason.
     */
    private void getUserAgentStateResult(String returnParameter) throws JSONException {
        JSONObject json = new JSONObject(returnParameter);
        String status = JsonUtil.getParameter(json, "Status");
        if ("0".equals(status)) {
            String userAgent = JsonUtil.getParameter(json, "EnableUserAgent");
            if (!StringUtils.isEmpty(userAgent)) {
                if ("False".equalsIgnoreCase(userAgent)) {
                    userAgentSwitch.setChecked(false);
                }
                else if ("True".equalsIgnoreCase(userAgent)) {
                    userAgentSwitch.setChecked(true);
                }
            }
        }
        else {
            Logger.debug(TAG, "get user agent result=" + getString(R.string.error_failed) + ",reason=" + JsonUtil.getParameter(json, "FailReason"));
        }
    }

    /**
     * Sends SET_NETINFO_ACQUISITION_ENABLE with the requested value. state is captured so the
     * callbacks can undo the switch change.
     */
    private void setUserAgentState(final String state) {
        if (engine != null) {
            // The engine receives only the requested value. It comes back as param1 of message
            // SETUSERAGENTSTATE so the result can be matched to it.
            engine.simpleControlONT(state, RestUtil.Params.SETUSERAGENTSTATE);
        }
        else {
            JSONObject mJsonObject = new JSONObject();
            JSONObject paramObject = new JSONObject();
            try {
                paramObject.put("CmdType", "SET_NETINFO_ACQUISITION_ENABLE");
                paramObject.put("SequenceId", SecurityUtils.getSequenceId());
                paramObject.put("EnableUserAgent", state);
                mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                mJsonObject.put("token", BaseSharedPreferences.getString("token"));
                mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
                mJsonObject.put("Plugin_Name", "plugin_manage_huawei_ont");
                mJsonObject.put("Version", "1.0");
                mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramObject.toString(), Charset.forName("utf-8")));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String errorCode = RestUtil.getErrorCode(response);
                        // A non-zero errCode only shows its message; the switch is not moved back
                        // on this path.
                        if ("0".equals(errorCode)) {
                            String returnParameter = SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter"), Charset.forName("utf-8"));
                            setUserAgentStateResult(state, returnParameter);
                        }
                        else {
                            ToastUtil.show(OntManageActivity.this, ErrorCode.getErrorMsg(errorCode));
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "JSONException", e);
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    Logger.error(TAG, "set User Agent State", error);
                    // Network failure restores the earlier position: a request for "True" turns
                    // the switch off again, and any other value turns it back on.
                    if ("True".equalsIgnoreCase(state)) {
                        userAgentSwitch.setChecked(false);
                    }
                    else {
                        userAgentSwitch.setChecked(true);
                    }
                    ToastUtil.show(OntManageActivity.this, getString(R.string.error_failed));
                }
            });
        }
    }

    /**
     * Shared by both paths. Status "0" confirms the new state with a toast. Otherwise the switch
     * is set opposite to the requested state, so "True" leads to off, and the FailReason is
     * appended to the failure toast.
     */
    private void setUserAgentStateResult(String state, String returnParameter) throws JSONException {
        JSONObject json = new JSONObject(returnParameter);
        String status = JsonUtil.getParameter(json, "Status");
        if ("0".equals(status)) {
            ToastUtil.show(OntManageActivity.this, R.string.operate_sucess);
        }
        else {
            if ("True".equalsIgnoreCase(state)) {
                userAgentSwitch.setChecked(false);
            }
            else {
                userAgentSwitch.setChecked(true);
            }
            ToastUtil.show(OntManageActivity.this, getString(R.string.error_failed) + " " + JsonUtil.getParameter(json, "FailReason"));
        }
    }

    private void resOntReceiver() {
        // An existing receiver is unregistered before it is registered again, so it is never
        // registered twice.
        if (checkVerReceiver != null) {
            unregisterReceiver(checkVerReceiver);
        }
        else {
            checkVerReceiver = new OntUpdateReceiver();
        }

        IntentFilter receiverFilter = new IntentFilter();
        // The receiver reacts only to this action; OntUpdateReceiver reads its state extra.
        receiverFilter.addAction("ont.version.plugin.upgrade.complete");
        registerReceiver(checkVerReceiver, receiverFilter);
    }

    /**
     * 展示ONT新版本有关信息
     */
    private void showOntVersionDetails(String details) {
        // The badge and the persisted "isOntNeedUpdate" flag are set on every call, even when no
        // dialog follows. The flag goes back to "false" only on a state 100 broadcast.
        bvOntVersionTip.setVisibility(View.VISIBLE);
        BaseSharedPreferences.setString("isOntNeedUpdate", "true");
        if (isFinishing()) {
            Logger.debug(TAG, "MoreFindCatManageActivity is finish not to show dialog.");
        }
        else {
            // Without a user tap on the version row, an automatic check stops here at the badge.
            if (isNeedShowUpdate()) {
                AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, Boolean.valueOf(false));
                builder.setMessage(getString(R.string.ont_need_upgrade) + "\n" + details);
                builder.setTitle(R.string.ont_upgrade_tips);
                builder.setPositiveButton(R.string.ont_upgrade_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                        // Shows the progress bar at 0 before the service starts; later progress
                        // comes only from OntUpdateReceiver broadcasts.
                        progressBar.showProgressBar(getString(R.string.ont_upgrading), 0);
                        Intent intent = new Intent(OntManageActivity.this, UpgradeVersionService.class);
                        intent.setAction("com.huawei.netopen.common.service.UPGRADEVERSIONSERVICE");
                        UpgradeModel model = new UpgradeModel();
                        // The UpgradeModel marks this as an ONT upgrade and travels to
                        // UpgradeVersionService as a Parcelable under "UpgradeModel".
                        model.setOntVerUpdate(true);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("UpgradeModel", model);
                        intent.putExtras(bundle);
                        startService(intent);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DismissDialog());
                Dialog dialog = builder.create();
                // The dialog is closed only by its buttons, so an upgrade cannot be skipped by a
                // stray touch.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Receives every handler message on the main thread. Replies for QUERYSYSHANDLER, REBOOTONT,
     * GETWIFIANDLEDSTATUEHANDLER, GETUSERAGENTSTATE and GETONTNAMEHANDLER carry plain JSON text,
     * and the LED and set-user-agent replies carry a param0/param1 map. JSON errors in any branch
     * are logged and dropped.
     */
    @Override
    public void callBack(Message msg) {

        // 没有数据的消息是流量刷新定时消息
        if (null == msg.obj) {
            // A null obj with any other what code is dropped.
            if (REFERSH_TRAFFIC == msg.what) {
                getCatManagerdata(GET_PON_TRAFFIC);
            }
        }
        else {
            // 正常返回数据处理
            switch (msg.what) {
                case RestUtil.Params.GETONTNAMEHANDLER:
                    String catManager = (String) msg.obj;
                    try {
                        getONTNameResult(catManager);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    break;
                case RestUtil.Params.QUERYSYSHANDLER:
                    // Ends the loading state the same way the remote version reply does, then
                    // parses the system info.
                    RestUtil.dataLoading(topcenterTitle, R.string.catManager, proBar, 3);
                    String querySYS = (String) msg.obj;
                    try {
                        handleData(querySYS);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    break;
                case RestUtil.Params.REBOOTONT:
                    String reBootOnt = (String) msg.obj;
                    try {
                        reBootOntDataCommon(reBootOnt);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    break;
                // 320 is the same result code getCatManagerdata gives the engine. The reply is
                // plain JSON and is forwarded only when its CmdType is GET_PON_TRAFFIC.
                case 320:
                    String getponTraffic = (String) msg.obj;
                    try {
                        JSONObject mJson = new JSONObject(getponTraffic);
                        if (mJson.has("CmdType")) {
                            String cmdType = mJson.getString("CmdType");
                            if ("GET_PON_TRAFFIC".equals(cmdType)) {
                                handlerDataByCmd(GET_PON_TRAFFIC, mJson);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    break;
                case RestUtil.Params.ONTLEDHANDLER:
                    // For ONTLEDHANDLER and SETUSERAGENTSTATE, obj is a map. param0 holds the JSON
                    // reply and param1 the value that was requested, which the result handlers
                    // need to restore the switch on failure.
                    HashMap<String, String> resp = (HashMap<String, String>) msg.obj;
                    String jsonObj = resp.get("param0");
                    String para = resp.get("param1");
                    try {
                        setCommonLEDResult(para, new JSONObject(jsonObj));
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    break;
                case RestUtil.Params.GETWIFIANDLEDSTATUEHANDLER:
                    String wifiandled = (String) msg.obj;
                    try {
                        getLEDResult(new JSONObject(wifiandled));
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    break;
                case RestUtil.Params.GETUSERAGENTSTATE:
                    // Unlike the remote path, any GETUSERAGENTSTATE reply enables the switch before
                    // its content is parsed.
                    userAgentSwitch.setVisibility(View.VISIBLE);
                    userAgentSwitch.setDisabled(false);
                    String getUsetAgentState = (String) msg.obj;
                    try {
                        getUserAgentStateResult(getUsetAgentState);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    break;
                case RestUtil.Params.SETUSERAGENTSTATE:
                    // Same param0/param1 map layout as ONTLEDHANDLER: param0 is the reply JSON and
                    // param1 the requested "True" or "False".
                    HashMap<String, String> response = (HashMap<String, String>) msg.obj;
                    String json = response.get("param0");
                    String state = response.get("param1");
                    try {
                        setUserAgentStateResult(state, json);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called only with true, from the version-row click.
     */
    private void setIsNeedTip(boolean isTip) {
        this.isTip = isTip;
    }

    /**
     * Read by showOntVersionDetails and by the error branch of queryOntNewVersion.
     */
    private boolean isNeedShowUpdate() {
        return isTip;
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Only RESULT_OK with a non-null intent is used; a cancelled child screen leaves
        // everything as it is.
        if (RESULT_OK == responseCode) {
            if (null != intent) {
                // Shows the device count returned by MonitoringFlowActivity with the unit suffix,
                // just as initView does.
                if (999 == requestCode && intent.hasExtra("DEVICE_NUM")) {
                    conDevicesNum.setText(intent.getStringExtra("DEVICE_NUM") + getString(R.string.ont_unit));
                }
                if (OFFLINE_NOTICE == requestCode && intent.hasExtra("ontDisconnetMsg")) {
                    // Stores the returned notice so the next tap passes it on again, then renders
                    // it through NoticeInfoBean with the email-support flag.
                    msgType = intent.getStringExtra("ontDisconnetMsg");
                    NoticeInfoBean notice = new NoticeInfoBean(this, Util.isSupportedEmail(this));
                    notice.initFromString(msgType);
                    tvNotice.setText(notice.getNoticeString());
                }
            }
        }
    }

    /**
     * Requests LED "ON" or "OFF". The remote payload carries no plugin name or version and is
     * encoded with the default encodeBase64 overload. Empty replies and network errors both flip
     * the switch back, each with its own toast.
     */
    private void setLEDStatus(final String LEDStatus) {
        if (engine != null) {
            // Only the "ON" or "OFF" value is handed to the engine. The reply comes back as
            // message ONTLEDHANDLER with that value as param1.
            engine.simpleControlONT(LEDStatus, RestUtil.Params.ONTLEDHANDLER);
        }
        else {
            JSONObject json = new JSONObject();
            JSONObject obj = new JSONObject();

            try {
                obj.put("CmdType", "SET_LED_STATUS");
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                obj.put("LEDStatus", LEDStatus);

                json.put("clientId", BaseSharedPreferences.getString("clientId"));
                json.put("MAC", BaseSharedPreferences.getString("mac"));
                json.put("token", BaseSharedPreferences.getString("token"));
                json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }

            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", json, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.length() == 0) {
                            recoverLEDSwitch();
                            ToastUtil.show(OntManageActivity.this, R.string.getdatafailed);
                        }
                        else {
                            setLEDResult(response, LEDStatus);
                        }
                    } catch (Resources.NotFoundException e) {
                        Logger.error(TAG, "", e);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    recoverLEDSwitch();
                    Toast.makeText(getApplicationContext(), R.string.networkerror, Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    /**
     * Flips the switch to the opposite of isNowStatus. After the user turned it on, isNowStatus is
     * true, so it goes back off.
     */
    private void recoverLEDSwitch() {
        if (switchWifiledSSV.isNowStatus()) {
            switchWifiledSSV.setChecked(false);
        }
        else {
            switchWifiledSSV.setChecked(true);
        }
    }

    /**
     * Remote LED reply: needs errCode "0" and a return_Parameter key. The decoded result then goes
     * to setCommonLEDResult, which the near path also uses. Otherwise the switch is flipped back
     * and the error code's message is shown.
     */
    private void setLEDResult(JSONObject json, final String LEDStatus) throws JSONException {
        if ("0".equals(JsonUtil.getParameter(json, "errCode")) && json.has("return_Parameter")) {
            JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(json, "return_Parameter")));
            setCommonLEDResult(LEDStatus, jsonPara);
        }
        else {
            recoverLEDSwitch();
            String errCode = RestUtil.getErrorCode(json);
            Toast.makeText(getApplicationContext(), ErrorCode.getErrorMsg(errCode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With Status "0" the switch is set to match the requested value and a success toast is shown.
     * A value other than "ON" or "OFF" leaves the switch alone but still shows the toast. Any
     * other status flips it back.
     */
    private void setCommonLEDResult(final String LEDStatus, JSONObject jsonPara) {
        if ("0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
            if ("ON".equals(LEDStatus)) {
                switchWifiledSSV.setChecked(true);
            }
            if ("OFF".equals(LEDStatus)) {
                switchWifiledSSV.setChecked(false);
            }
            ToastUtil.show(this, R.string.set_ok);
        }
        else {
            recoverLEDSwitch();
            ToastUtil.show(this, R.string.setledfailed);
        }
    }

    /**
     * Asks for QUERY_SYSTEM_INFO to learn the software version. Near mode sends the plain JSON;
     * remote mode wraps it under "pluginName".
     */
    private void getOntSWVersion() {
        JSONObject paramJson = new JSONObject();

        try {
            paramJson.put("CmdType", "QUERY_SYSTEM_INFO");
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        if (engine != null) {
            engine.simpleControlONT(paramJson.toString(), RestUtil.Params.QUERYSYSHANDLER);
        }
        else {
            JSONObject mJsonObject = new JSONObject();

            try {
                mJsonObject.put("token", BaseSharedPreferences.getString("token"));
                mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
                mJsonObject.put("pluginName", "plugin_manage_huawei_ont");
                mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }

            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        RestUtil.dataLoading(topcenterTitle, R.string.catManager, proBar, 3);
                        // The loading state ends before the check, so it also ends on error codes.
                        // A zero code with an empty return_Parameter is shown as that code's error
                        // message.
                        if ("0".equals(RestUtil.getErrorCode(response)) && !"".equals(JsonUtil.getParameter(response, "return_Parameter"))) {
                            String deCodeStr = SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter"), Charset.forName("utf-8"));
                            handleData(deCodeStr);
                        }
                        else {
                            ToastUtil.show(OntManageActivity.this, ErrorCode.getErrorMsg(RestUtil.getErrorCode(response)));
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    Logger.error(TAG, "getCatManagerdata", error);
                    RestUtil.dataLoading(topcenterTitle, R.string.catManager, proBar, 3);
                }

            });
        }

    }

    /**
     * Parses system info from either path. Status "0" shows SWVersion and caches it in
     * DeviceCache, and any other status is ignored. In remote mode an upgrade check follows every
     * successful load, with isTip still false unless the row was tapped.
     */
    private void handleData(String response) throws JSONException {
        JSONObject mObject = new JSONObject(response);

        if ("0".equals(JsonUtil.getParameter(mObject, "Status"))) {
            String version = JsonUtil.getParameter(mObject, "SWVersion");
            morefindCatVersionShow.setText(version);
            DeviceCache.setOntVersion(version);

            if (!Util.isNear(this)) {
                queryOntNewVersion();
            }

        }

    }

    /**
     * Remote traffic reply: decodes return_Parameter for handlerDataByCmd. A non-zero code or
     * empty parameter schedules no further poll, so polling stops until the next onResume. A
     * missing key throws JSONException to the caller.
     */
    private void handleData(final JSONObject mJsonObject, final int cmdtype) throws JSONException {
        if ("0".equals(RestUtil.getErrorCode(mJsonObject)) && !"".equals(mJsonObject.getString("return_Parameter"))) {
            String deCodeStr = SecurityUtils.decodeBase64(mJsonObject.getString("return_Parameter"), Charset.forName("utf-8"));
            JSONObject mObj = new JSONObject(deCodeStr);
            handlerDataByCmd(cmdtype, mObj);
        }

    }

    /**
     * Asks the server whether an upgrade is pending. Every reply and every network error makes the
     * version row clickable again and shows the state icon.
     */
    private void queryOntNewVersion() {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/queryOntSWVersion?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                catVersionLayout.setClickable(true);
                ivOntupgradeState.setVisibility(View.VISIBLE);
                final String errorCode = RestUtil.getErrorCode(response);
                if ("0".equals(errorCode)) {
                    // 是否有新版本
                    targetVersion = JsonUtil.getParameter(response, "TargetVersion");
                    String upgradeState = JsonUtil.getParameter(response, "UpgradeState");
                    String upgradeDesc = JsonUtil.getParameter(response, "UpgradeDesc");
                    String currentVersion = JsonUtil.getParameter(response, "CurrentVersion");

                    // Details are shown when the versions differ and UpgradeState is empty,
                    // SUCCESS or FAILURE, compared case-insensitively. For example target "V2",
                    // current "V1" and an empty state shows them, while any other state or equal
                    // versions hide the badge.
                    if (StringUtils.isEmpty(upgradeState) && !targetVersion.equalsIgnoreCase(currentVersion)) {
                        showOntVersionDetails(upgradeDesc);
                    }
                    else if (!targetVersion.equalsIgnoreCase(currentVersion) && (upgradeState.equalsIgnoreCase("SUCCESS") || upgradeState.equalsIgnoreCase("FAILURE"))) {
                        showOntVersionDetails(upgradeDesc);
                    }
                    else {
                        bvOntVersionTip.setVisibility(View.GONE);
                    }

                }
                else if (isNeedShowUpdate()) {
                    ToastUtil.show(OntManageActivity.this, ErrorCode.getErrorMsg(errorCode));
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                Logger.error(TAG, "queryOntNewVersion", error);
                catVersionLayout.setClickable(true);
                ivOntupgradeState.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Fetches the notice for the stored familyID. If building the body throws, it returns without
     * sending anything.
     */
    private void getDataFromNet() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("familyId", BaseSharedPreferences.getString("familyID"));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
            return;
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/app/1.0/systemMsgNotify?", jsonObj, null, new IHWHttp.HttpResponse<JSONObject>() {

            @Override
            public void onResponse(JSONObject responeseJson) {
                if (responeseJson == null) {
                    Logger.debug(TAG, "responeseJson is null");
                }
                else {
                    // "0" renders ontDisconnetMsg when it is non-empty. "012" and "013" get their
                    // own toasts, and any other code gets a generic one.
                    switch (RestUtil.getErrorCode(responeseJson)) {
                        case "0":
                            msgType = JsonUtil.getParameter(responeseJson, "ontDisconnetMsg");
                            if (msgType != null && !msgType.isEmpty()) {
                                NoticeInfoBean notice = new NoticeInfoBean(OntManageActivity.this, Util.isSupportedEmail(OntManageActivity.this));
                                notice.initFromString(msgType);
                                tvNotice.setText(notice.getNoticeString());
                            }
                            else {
                                Logger.debug(TAG, "Ont disconnet msg is empty.");
                            }
                            break;
                        case "012":
                            Logger.debug(TAG, "NO TOKEN:012");
                            ToastUtil.show(OntManageActivity.this, R.string.error_012);
                            break;
                        case "013":
                            ToastUtil.show(OntManageActivity.this, R.string.error_username);
                            break;
                        default:
                            ToastUtil.show(OntManageActivity.this, R.string.error_undefind);
                            break;
                    }
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                // A network error only shows a toast; tvNotice keeps its layout text.
                ToastUtil.show(OntManageActivity.this, R.string.error_timeout_info);
            }

        });
    }

    /**
     * Get ont led status.
     */
    private void getLEDStatus() {
        if (engine != null) {
            // No command JSON is passed here; the request takes only null and result code
            // GETWIFIANDLEDSTATUEHANDLER.
            engine.simpleControlONT(null, RestUtil.Params.GETWIFIANDLEDSTATUEHANDLER);
        }
        else {
            // Remote GET_SERVICE request. Every failure is only logged, so the switch keeps its
            // initial state with no toast.
            JSONObject json = new JSONObject();
            JSONObject obj = new JSONObject();

            try {
                obj.put("CmdType", "GET_SERVICE");
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                json.put("clientId", BaseSharedPreferences.getString("clientId"));
                json.put("token", BaseSharedPreferences.getString("token"));
                json.put("MAC", BaseSharedPreferences.getString("mac"));
                json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", json, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.length() == 0) {
                            Logger.debug(TAG, "Get ont led status is {}.");
                        }
                        else if ("0".equals(JsonUtil.getParameter(response, "errCode")) && response.has("return_Parameter")) {
                            JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter")));
                            getLEDResult(jsonPara);
                        }
                        else {
                            Logger.debug(TAG, "Get ont led status code is " + RestUtil.getErrorCode(response));
                        }
                    } catch (Resources.NotFoundException e) {
                        Logger.error(TAG, "", e);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    Logger.debug(TAG, "Get ont led status time out.");
                }

            });
        }
    }

    /**
     * Shared by both paths. Status "0" enables the switch and sets it on only for an exact "ON";
     * any other value turns it off. A missing LEDStatus key throws JSONException.
     */
    private void getLEDResult(JSONObject json) throws JSONException {
        if ("0".equals(JsonUtil.getParameter(json, "Status"))) {
            switchWifiledSSV.setDisabled(false);
            if ("ON".equals(json.getString("LEDStatus"))) {
                switchWifiledSSV.setChecked(true);
            }
            else {
                switchWifiledSSV.setChecked(false);
            }
        }
        else {
            Logger.debug(TAG, "Get ont led status is " + JsonUtil.getParameter(json, "Status"));
        }
    }

    private void showAppBasicDialog() {
        // No dialog is shown while the activity is finishing.
        if (isFinishing()) {
            Logger.debug(TAG, "Reboot failed. The activity has been finished.");
        }
        else {
            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, Boolean.valueOf(false));
            builder.setMessage(R.string.catmanager_ont_restart_ont_messagetip);
            builder.setTitle(R.string.catmanager_ont_restart_ont_btn);
            builder.setPositiveButton(R.string.catmanager_ont_restart_ont_surebtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The reboot request is sent only after the user confirms.
                    reBootOnt();
                }
            });
            builder.setNegativeButton(R.string.catmanager_ont_restart_ont_cancelbtn, new DismissDialog());
            builder.create().show();
        }
    }

    /**
     * Reboot ONT.
     */
    private void reBootOnt() {
        // Builds HG_COMMAND_REBOOT. Remote mode adds actType "reBootModem", and a network error is
        // only logged, with no toast.
        JSONObject paramJson = new JSONObject();

        try {
            paramJson.put("CmdType", "HG_COMMAND_REBOOT");
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        if (engine != null) {
            engine.simpleControlONT(paramJson.toString(), RestUtil.Params.REBOOTONT);
        }
        else {
            JSONObject mJsonObject = new JSONObject();

            try {
                mJsonObject.put("token", BaseSharedPreferences.getString("token"));
                mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
                mJsonObject.put("actType", "reBootModem");
                mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        reBootOntData(response);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    Logger.error(TAG, "reBootOnt", error);
                }

            });
        }
    }

    /**
     * A zero errCode with a non-empty return_Parameter goes to the shared parser; anything else
     * shows that code's error message.
     */
    private void reBootOntData(JSONObject mJsonObject) throws JSONException {
        if ("0".equals(RestUtil.getErrorCode(mJsonObject)) && !"".equals(JsonUtil.getParameter(mJsonObject, "return_Parameter"))) {
            String deCodeRestart = SecurityUtils.decodeBase64(JsonUtil.getParameter(mJsonObject, "return_Parameter"), Charset.forName("utf-8"));
            reBootOntDataCommon(deCodeRestart);
        }
        else {
            ToastUtil.show(this, ErrorCode.getErrorMsg(RestUtil.getErrorCode(mJsonObject)));
        }
    }

    /**
     * Only Status "1" counts as failure. Any other Status value shows the success toast.
     */
    private void reBootOntDataCommon(String deCodeRestart) throws JSONException {
        JSONObject mObject = new JSONObject(deCodeRestart);
        if ("1".equals(JsonUtil.getParameter(mObject, "Status"))) {
            ToastUtil.show(this, R.string.catmanager_ont_restart_fail);
        }
        else {
            ToastUtil.show(this, R.string.catmanager_ont_restart_success);
        }
    }

    /**
     * Requests ONT data for the given command type.
     */
    private void getCatManagerdata(final int cmdtype) {
        // Only GET_PON_TRAFFIC sets a CmdType; any other value sends just a SequenceId.
        JSONObject paramJson = new JSONObject();

        try {
            if (cmdtype == GET_PON_TRAFFIC) {
                paramJson.put("CmdType", "GET_PON_TRAFFIC");
            }
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        // Near replies come back under code 320, which callBack filters by CmdType.
        if (engine != null) {
            engine.simpleControlONT(paramJson.toString(), 320);
        }
        else {
            Map<String, String> myMap = new HashMap<String, String>();
            myMap.put("clientId", BaseSharedPreferences.getString("clientId"));
            myMap.put("token", BaseSharedPreferences.getString("token"));
            myMap.put("MAC", BaseSharedPreferences.getString("mac"));
            myMap.put("pluginName", "plugin_manage_huawei_ont");
            myMap.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));

            // Uses GET_PON_TRAFFIC_TAG rather than TAG, so onPause can cancel just this request.
            JSONObject mJsonObject = new JSONObject(myMap);
            HttpProxy.getInstance().get(new SoftReference<Context>(this), GET_PON_TRAFFIC_TAG, "rest/TransmissionOnt?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        handleData(response, cmdtype);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    // A failed poll schedules no retry, so polling stops until the next onResume.
                    Logger.error(TAG, "getCatManagerdata", error);
                }

            });
        }
    }

    /**
     * Turns cumulative KB counters into rates. From old "1000/5000" at 10000 ms to new "1010/5100"
     * at 15000 ms, upload is 10240 B over 5000 ms = 2048 B/s and download is 102400 B / 5000 ms =
     * 20480 B/s. The totals become 1034240 and 5222400 bytes.
     */
    private void handlerDataByCmd(final int cmdtype, final JSONObject mObject) throws JSONException {
        if ("0".equals(mObject.getString("Status"))) {
            if (cmdtype == GET_PON_TRAFFIC) {
                // Traffic is "uploadKB/downloadKB"; index 0 is upload and index 1 download.
                String[] newTraffic = mObject.getString("Traffic").split("/");// 上行流量KB/下行流量KB
                long nowTime = Long.valueOf(mObject.getString("TimeStamp"));// ms
                // The first sample is only stored as a baseline, and the next poll comes after 1 s
                // so a rate can be shown soon.
                if (oldTraffic[0].isEmpty()) {
                    oldTraffic = newTraffic;
                    oldTime = nowTime;
                    handler.sendEmptyMessageDelayed(REFERSH_TRAFFIC, 1000);
                }
                else {
                    // Totals come from the new counters alone, while speeds need the difference
                    // from the stored sample.
                    uploadTotal = Long.valueOf(newTraffic[0]) * 1024;
                    downloadTotal = Long.valueOf(newTraffic[1]) * 1024;
                    long uploadSize = 1024 * (Long.valueOf(newTraffic[0]) - Long.valueOf(oldTraffic[0]));// Byte
                    long downloadSize = 1024 * (Long.valueOf(newTraffic[1]) - Long.valueOf(oldTraffic[1]));// Byte
                    long timeInterval = nowTime - oldTime;// ms
                    // Bytes per ms times 1000 gives bytes per second, computed in float and
                    // truncated to long.
                    long uploadSpeed = (long) (Float.valueOf(uploadSize) / Float.valueOf(timeInterval) * 1000);
                    long downloadSpeed = (long) (Float.valueOf(downloadSize) / Float.valueOf(timeInterval) * 1000);
                    ontUploadFlowSpeed.setText(FormatSize.formatWithoutUnit(uploadSpeed));
                    ontUploadFlowUnit.setText(FormatSize.getUnitName(uploadSpeed));
                    ontUploadTraffic.setText(FormatSize.formatStorageSize(uploadTotal));
                    ontDownloadFlowSpeed.setText(FormatSize.formatWithoutUnit(downloadSpeed));
                    ontDownloadFlowUnit.setText(FormatSize.getUnitName(downloadSpeed));
                    ontDownloadTraffic.setText(FormatSize.formatStorageSize(downloadTotal));
                    // The new sample becomes the baseline for the next 5 s poll.
                    oldTraffic = newTraffic;
                    oldTime = nowTime;
                    handler.sendEmptyMessageDelayed(REFERSH_TRAFFIC, 5000);
                }
            }
        }
        else {
            // A failed status shows dashes in the speed fields, keeps the totals, and schedules no
            // next poll.
            if (cmdtype == GET_PON_TRAFFIC) {
                ontUploadFlowSpeed.setText(" - ");
                ontUploadFlowUnit.setText(" - ");
                ontDownloadFlowSpeed.setText(" - ");
                ontDownloadFlowUnit.setText(" - ");
            }
        }
    }

    /**
     * 接收ONT升级的广播
     *
     */
    private class OntUpdateReceiver extends BroadcastReceiver {

        /**
         * Maps the broadcast's "state" extra to progress. 101 shows 50%, 100 shows 100% and
         * completes the upgrade, and -100, -5 and -1 show a failure message, close the bar and
         * toast. Other values are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // A missing "state" reads as 0 and falls to the default branch.
                int type = bundle.getInt("state");

                switch (type) {
                    case 101:
                        progressBar.showProgressBar(getString(R.string.ont_upgrading) + "(" + PROCESS_NUM50 + "%)", PROCESS_NUM50);
                        break;
                    case -100:
                        // The failure text is set on the bar before it closes, and the same text
                        // is shown as a toast.
                        progressBar.showProgressBar(getString(R.string.ont_upgrad_failure));
                        progressBar.closeProgressBar();
                        ToastUtil.show(OntManageActivity.this, R.string.ont_upgrad_failure);
                        break;
                    case -5:
                        progressBar.showProgressBar(getString(R.string.error_failed));
                        progressBar.closeProgressBar();
                        ToastUtil.show(OntManageActivity.this, R.string.error_failed);
                        break;
                    case 100:
                        progressBar.showProgressBar(getString(R.string.ont_upgrad_success) + "(" + PROCESS_NUM100 + "%)", PROCESS_NUM100);
                        bvOntVersionTip.setVisibility(View.GONE);
                        // Clears the flag that showOntVersionDetails set, and hides the badge.
                        BaseSharedPreferences.setString("isOntNeedUpdate", "false");
                        progressBar.closeProgressBar();
                        ToastUtil.show(OntManageActivity.this, R.string.ont_upgrad_success);

                        // Uses the version from the last upgrade check. If it is empty, the shown
                        // and cached versions stay as they were.
                        if (!StringUtils.isEmpty(targetVersion)) {
                            morefindCatVersionShow.setText(targetVersion);
                            DeviceCache.setOntVersion(targetVersion);
                        }

                        break;
                    case -1:
                        progressBar.showProgressBar(getString(R.string.upgrading_timeout));
                        progressBar.closeProgressBar();
                        ToastUtil.show(OntManageActivity.this, R.string.upgrading_timeout);
                        break;

                    default:
                        break;

                }
            }
        }

    }
}
