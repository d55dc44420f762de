/*
 * Shows and edits a camera's automatic recording settings: the on/off switch, push messages, the
 * snapshot or record action, and the weekly time window. On create it reads the device serial from
 * the "sn" extra, builds the views and sends a get request to rest/deviceChannel, whose reply
 * fills the switches, time labels and the shared AutomaticRecordingBean. Switch changes, action
 * row clicks and the time screen's result all write into that one bean. Save fills in a default
 * trigger and action, requires begin and end times, and sends the bean in a set request; the
 * screen closes only when the device reports status "0".
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AutomaticRecordingBean;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.ont.mastercontrol.MasterControlTimeConfigActivity;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoRecordingSettingActivity extends UIActivity implements View.OnClickListener {
    Context mContext;

    private static final String TAG = AutoRecordingSettingActivity.class.getName();

    /**
     * Passed to startActivityForResult for the time screen and matched again in onActivityResult.
     */
    private static final int REQUSET_TIMESETTING = 100;

    /**
     * Stored as the bean's action and sent as "action" on save; also the default action when none
     * is set at save time.
     */
    protected static final String ACTION_SNAPSHOT = "snapshot";

    protected static final String ACTION_RECORD = "record";

    /**
     * Taken from the "sn" extra; stays null when there are no extras or no such key, and is then
     * sent as "sn" in both requests.
     */
    private String deviceSN;

    /**
     * Set by either switch changing and by an accepted time screen result; when true, the back
     * button asks for confirmation before closing.
     */
    private boolean isBeenModified;

    /**
     * Working copy of the settings: filled by the load reply, changed by the controls and the time
     * screen, handed to the time screen, and sent as a whole on save.
     */
    private AutomaticRecordingBean mAutomaticRecordingBean;

    private View topDefaultView;

    private TextView topcenterTitle;

    private ProgressBar proBar;

    private TextView tvWeek;

    private TextView tvStarttime;

    private TextView tvEndtime;

    private ImageView topleftButton;

    private ImageView toprightButton;

    private TextView topdefaultRighttext;

    private LinearLayout llSetRecordingTime;

    private View llSnapshot;

    private View llRecord;

    private ImageView ivSnapshot;

    private ImageView ivRecord;

    private SlipSwitchView ssvAutomaticRecording;

    private SlipSwitchView ssvPushMessages;

    private View llRecordtime;

    /**
     * Only dismisses the dialog; it is static, so it holds no reference to any activity instance
     * and can be shared.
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
        setContentView(R.layout.automatic_recording_setting);

        // initData must come first: initView ends by sending the load request with deviceSN, and
        // its listeners and callbacks write into mAutomaticRecordingBean.
        initData();
        initView();

    }

    private void initData() {
        mContext = this;
        if (getIntent() != null) {
            Intent intent = getIntent();
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                // Bundle.getString returns null when the key is absent, leaving deviceSN null.
                deviceSN = mBundle.getString("sn");
            }
        }
        // A fresh bean has no begin or end time until the load reply or the time screen sets them;
        // save checks for exactly that.
        mAutomaticRecordingBean = new AutomaticRecordingBean();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted result from the time screen counts; a cancelled one leaves the labels,
        // the bean and the modified flag unchanged.
        if (requestCode == REQUSET_TIMESETTING && resultCode == RESULT_OK) {
            isBeenModified = true;
            // "week" is display text for the label only, while "cycleTime" is the value stored in
            // the bean and sent as "week" on save.
            if (data.hasExtra("week")) {
                tvWeek.setText(data.getStringExtra("week"));
            }

            if (data.hasExtra("cycleTime")) {
                mAutomaticRecordingBean.setWeek(data.getStringExtra("cycleTime"));
            }

            // Start and end are applied only as a pair, to both the labels and the bean, and the
            // time row is then shown.
            if (data.hasExtra("start") && data.hasExtra("end")) {
                tvStarttime.setText(data.getStringExtra("start"));
                tvEndtime.setText(data.getStringExtra("end"));
                mAutomaticRecordingBean.setBeginTime(data.getStringExtra("start"));
                mAutomaticRecordingBean.setEndTime(data.getStringExtra("end"));
                llRecordtime.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        topDefaultView = findViewById(R.id.sysconfigtopdefault_includ);
        topleftButton = (ImageView) topDefaultView.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topDefaultView.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topDefaultView.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.camera_auto_record);
        // The header's image button is hidden; the "save" text view set up below takes the
        // right-hand slot.
        toprightButton.setVisibility(View.GONE);

        proBar = (ProgressBar) topDefaultView.findViewById(R.id.top_progressBar);
        // Called here with 1 before the request, and with 3 in both load callbacks, so the title
        // and progress bar change again once the load finishes or fails.
        RestUtil.dataLoading(topcenterTitle, R.string.automatic_recording, proBar, 1);

        topdefaultRighttext = (TextView) topDefaultView.findViewById(R.id.topdefault_righttext);
        topdefaultRighttext.setText(R.string.save);
        topdefaultRighttext.setVisibility(View.VISIBLE);

        llSetRecordingTime = (LinearLayout) findViewById(R.id.ll_set_recordingtime);
        llSetRecordingTime.setOnClickListener(this);
        tvStarttime = (TextView) findViewById(R.id.tv_starttime);
        tvEndtime = (TextView) findViewById(R.id.tv_endtime);
        tvWeek = (TextView) findViewById(R.id.tv_week);
        llRecordtime = findViewById(R.id.ll_recordtime);
        llSnapshot = findViewById(R.id.ll_snapshot);
        llRecord = findViewById(R.id.ll_record);

        ivSnapshot = (ImageView) findViewById(R.id.iv_snapshot);
        ivRecord = (ImageView) findViewById(R.id.iv_record);

        ssvAutomaticRecording = (SlipSwitchView) findViewById(R.id.ssv_automatic_recording);
        // Mirrors the switch into the bean's enable flag, which save sends as the string "true" or
        // "false", and marks the screen modified.
        ssvAutomaticRecording.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                isBeenModified = true;
                if (checkState) {
                    mAutomaticRecordingBean.setAutomaticRecordingEnable(true);
                } else {
                    mAutomaticRecordingBean.setAutomaticRecordingEnable(false);
                }
            }
        });

        ssvPushMessages = (SlipSwitchView) findViewById(R.id.ssv_push_messages);
        // Same pattern for the push message flag, sent on save as "message".
        ssvPushMessages.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                isBeenModified = true;
                if (checkState) {
                    mAutomaticRecordingBean.setMessage(true);
                } else {
                    mAutomaticRecordingBean.setMessage(false);
                }
            }
        });

        llSnapshot.setOnClickListener(this);
        llRecord.setOnClickListener(this);
        topleftButton.setOnClickListener(this);
        topdefaultRighttext.setOnClickListener(this);

        // Sent last, after every view and listener exists, because the reply handler writes
        // straight into these views.
        getCameraCapabilityConfig(deviceSN);
    }

    /**
     * Builds a two-level request: the outer object carries token, MAC and clientId from shared
     * preferences plus the RPC method and plugin name, and the inner command (CmdType, SequenceId
     * and the sn with its config) is serialized and Base64-encoded into "Parameter".
     */
    private void setCameraCapabilityConfig(String deviceSN, AutomaticRecordingBean automaticRecordingBean) {
        JSONObject js = new JSONObject();
        try {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("RpcMethod", "SetPlug-inParameterValues");
            js.put("Plugin_Name", "com.huawei.smarthome.proxy");
            JSONObject commandObj = new JSONObject();
            commandObj.put("sn", deviceSN);

            JSONObject configObj = new JSONObject();
            // String.valueOf yields "true" or "false", the same strings the load handler compares
            // against.
            configObj.put("enable", String.valueOf(automaticRecordingBean.isAutomaticRecordingEnable()));
            configObj.put("trigger", automaticRecordingBean.getTrigger());

            JSONObject timeObj = new JSONObject();
            timeObj.put("begin", automaticRecordingBean.getBeginTime());
            timeObj.put("end", automaticRecordingBean.getEndTime());
            // Holds the raw week value from the load reply or the time screen's "cycleTime", never
            // the localized label text.
            timeObj.put("week", automaticRecordingBean.getWeek());

            configObj.put("time", timeObj);
            configObj.put("action", automaticRecordingBean.getAction());
            configObj.put("message", String.valueOf(automaticRecordingBean.isMessage()));

            commandObj.put("config", configObj);
            Logger.debug(TAG, "commandObj info:" + commandObj.toString());

            JSONObject jsop = new JSONObject();
            jsop.put("CmdType", "ProxyService.setCameraCapabilityConfig");
            jsop.put("SequenceId", SecurityUtils.getSequenceId());
            jsop.put("parameter", commandObj);
            js.put("Parameter", SecurityUtils.encodeBase64(jsop.toString()));

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/deviceChannel?", js, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Error code "0" means the channel call worked and the device status is
                        // checked next; "020" has its own message; any other code shows the
                        // generic failure.
                        String errorCode = RestUtil.getErrorCode(response);

                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            // The device reply is Base64-encoded JSON in "return_Parameter"; when
                            // it is empty, no toast is shown and the screen stays open.
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                // Starts as an empty object, so if parsing fails "Status" reads as
                                // "" and the failure toast is shown instead of throwing.
                                JSONObject strResponseObj = new JSONObject();
                                try {
                                    strResponseObj = new JSONObject(strResponse);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "setCameraCapabilityConfig JSONException", e);
                                }
                                if ("0".equals(strResponseObj.optString("Status", ""))) {
                                    ToastUtil.show(AutoRecordingSettingActivity.this, R.string.operate_sucess);
                                    // The screen closes only after the device confirms with status
                                    // "0"; on any other status the user stays and can retry.
                                    finish();
                                } else {
                                    ToastUtil.show(AutoRecordingSettingActivity.this, R.string.operate_falied);
                                }
                            }
                        } else if ("020".equals(errorCode)) {
                            ToastUtil.show(AutoRecordingSettingActivity.this, R.string.error_020);
                        } else {
                            ToastUtil.show(AutoRecordingSettingActivity.this, R.string.operate_falied);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "--351:onErrorResponse=" + error.getMessage());
                        ToastUtil.show(AutoRecordingSettingActivity.this, R.string.error_timeout_info);
                    }
                });
    }

    /**
     * Uses the same envelope as the save request, but with the get command and only the serial in
     * the inner parameter.
     */
    private void getCameraCapabilityConfig(String deviceSN) {
        JSONObject js = new JSONObject();
        try {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("RpcMethod", "SetPlug-inParameterValues");
            js.put("Plugin_Name", "com.huawei.smarthome.proxy");
            JSONObject commandObj = new JSONObject();
            commandObj.put("sn", deviceSN);

            JSONObject jsop = new JSONObject();
            jsop.put("CmdType", "ProxyService.getCameraCapabilityConfig");
            jsop.put("SequenceId", SecurityUtils.getSequenceId());
            jsop.put("parameter", commandObj);
            js.put("Parameter", SecurityUtils.encodeBase64(jsop.toString()));

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/deviceChannel?", js, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Restored before any reply check, so the header leaves its loading look
                        // even when the reply is an error.
                        RestUtil.dataLoading(topcenterTitle, R.string.automatic_recording, proBar, 3);
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode)) {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                JSONObject strResponseObj;
                                try {
                                    strResponseObj = new JSONObject(strResponse);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "getCameraCapabilityConfig JSONException", e);
                                    ToastUtil.show(AutoRecordingSettingActivity.this, R.string.operate_falied);
                                    return;
                                }

                                // opt returns the raw value, so this matches only when Status is
                                // the string "0"; a numeric 0 would not count and nothing would be
                                // filled in.
                                if ("0".equals(strResponseObj.opt("Status"))) {
                                    // The reply must contain a "config" object and, further down,
                                    // a "time" object inside it, since optJSONObject returns null
                                    // when a key is absent.
                                    JSONObject configObj = strResponseObj.optJSONObject("config");
                                    String enable = configObj.optString("enable");
                                    // Only the exact string "true" turns the switch on; a missing
                                    // or other value turns it off, and the bean follows the switch
                                    // either way.
                                    if ("true".equals(enable)) {
                                        ssvAutomaticRecording.setChecked(true);
                                        mAutomaticRecordingBean.setAutomaticRecordingEnable(true);
                                    } else {
                                        ssvAutomaticRecording.setChecked(false);
                                        mAutomaticRecordingBean.setAutomaticRecordingEnable(false);
                                    }
                                    String message = configObj.optString("message");
                                    if ("true".equals(message)) {
                                        ssvPushMessages.setChecked(true);
                                        mAutomaticRecordingBean.setMessage(true);
                                    } else {
                                        ssvPushMessages.setChecked(false);
                                        mAutomaticRecordingBean.setMessage(false);
                                    }
                                    String trigger = configObj.optString("trigger");
                                    mAutomaticRecordingBean.setTrigger(trigger);
                                    String action = configObj.optString("action");
                                    mAutomaticRecordingBean.setAction(action);
                                    JSONObject timeObj = configObj.optJSONObject("time");
                                    String week = timeObj.optString("week");
                                    // Begin and end are padded before they reach the labels and
                                    // the bean; a value without ':' becomes "", which is non-null
                                    // and so still passes save's check.
                                    String begin = formatTime(timeObj.optString("begin"));
                                    String end = formatTime(timeObj.optString("end"));
                                    tvStarttime.setText(begin);
                                    tvEndtime.setText(end);
                                    // The label gets localized day names while the bean keeps the
                                    // raw comma-separated value for sending back.
                                    tvWeek.setText(nationalization(week));
                                    llRecordtime.setVisibility(View.VISIBLE);
                                    mAutomaticRecordingBean.setBeginTime(begin);
                                    mAutomaticRecordingBean.setEndTime(end);
                                    mAutomaticRecordingBean.setWeek(week);
                                }
                            }
                        } else if ("020".equals(errorCode)) {
                            ToastUtil.show(AutoRecordingSettingActivity.this, R.string.error_020);
                        } else {
                            ToastUtil.show(AutoRecordingSettingActivity.this, R.string.operate_falied);
                        }
                    }

                    // Pads "H:M" to "HH:MM"; returns empty when there is no ':' separator
                    private String formatTime(String time) {
                        StringBuffer sb = new StringBuffer();
                        // Only the first two ':' parts are used, for example "7:5" gives "07:05"
                        // and "12:30:00" gives "12:30"; parts already two or more characters long
                        // are kept as they are.
                        String[] timeArray = time.trim().split(":");
                        if (timeArray.length > 1) {
                            if (timeArray[0].length() < 2) {
                                sb.append("0" + timeArray[0] + ":");
                            } else {
                                sb.append(timeArray[0] + ":");
                            }
                            if (timeArray[1].length() < 2) {
                                sb.append("0" + timeArray[1]);
                            } else {
                                sb.append(timeArray[1]);
                            }
                        }
                        return sb.toString();
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        // The error path restores the header the same way before it reports the
                        // timeout.
                        RestUtil.dataLoading(topcenterTitle, R.string.automatic_recording, proBar, 3);
                        Logger.error(TAG, "--351:onErrorResponse=" + error.getMessage());
                        ToastUtil.show(AutoRecordingSettingActivity.this, R.string.error_timeout_info);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Dispatches by the clicked view's id; ids not listed fall through to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.ll_set_recordingtime:
                intent = new Intent(this, MasterControlTimeConfigActivity.class);
                Bundle bundle = new Bundle();
                // The time screen receives the current bean as a Serializable extra; its choices
                // come back only through the extras read in onActivityResult.
                bundle.putSerializable("mAutomaticRecordingBean", mAutomaticRecordingBean);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUSET_TIMESETTING);
                break;
            case R.id.ll_snapshot:
                // The two check marks are kept exclusive: one row shows its mark and hides the
                // other's, and the bean's action follows.
                ivSnapshot.setVisibility(View.VISIBLE);
                ivRecord.setVisibility(View.INVISIBLE);
                mAutomaticRecordingBean.setAction(ACTION_SNAPSHOT);
                break;
            case R.id.ll_record:
                ivSnapshot.setVisibility(View.INVISIBLE);
                ivRecord.setVisibility(View.VISIBLE);
                mAutomaticRecordingBean.setAction(ACTION_RECORD);
                break;
            case R.id.topdefault_leftbutton:
                // With unsaved changes, a dialog asks first: the positive button dismisses and
                // closes the screen, the negative one only dismisses; without changes the screen
                // closes at once.
                if (isBeenModified) {
                    AppBasicDialog.Builder builder = new AppBasicDialog.Builder(mContext, false);
                    builder.setTitle(R.string.unmodified_content);
                    builder.setPositiveButton(R.string.camera_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, cancelBtnLis);
                    builder.create().show();
                } else {
                    finish();
                }
                break;
            case R.id.topdefault_righttext:
                // Default trigger "someoneAfte" is filled in when the load reply gave none or an
                // empty one.
                if (mAutomaticRecordingBean.getTrigger() == null || mAutomaticRecordingBean.getTrigger().isEmpty()) {
                    mAutomaticRecordingBean.setTrigger("someoneAfte");
                }
                if (mAutomaticRecordingBean.getAction() == null || mAutomaticRecordingBean.getAction().isEmpty()) {
                    mAutomaticRecordingBean.setAction(ACTION_SNAPSHOT);
                }
                // Begin and end must both be non-null, set either by the load reply or by the time
                // screen; otherwise a toast is shown and no request is sent.
                if (mAutomaticRecordingBean.getEndTime() == null || mAutomaticRecordingBean.getBeginTime() == null) {
                    ToastUtil.show(mContext, R.string.no_set_effective_time);
                    return;
                } else {
                    setCameraCapabilityConfig(deviceSN, mAutomaticRecordingBean);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Splits the comma-separated value and appends the localized name of each exact English day
     * name, each preceded by a space. For example "Monday,Friday" gives " " + monday + " " +
     * friday, with a leading space. Tokens that do not match exactly, such as " Monday" with a
     * space, are dropped, and "" gives "".
     */
    private String nationalization(String weekStr) {
        String[] days = weekStr.split(",");
        StringBuffer dayBuffer = new StringBuffer();
        for (int j = 0; j < days.length; j++) {
            String day = days[j];
            if ("Monday".equals(day)) {
                dayBuffer.append(' ');
                dayBuffer.append(getResources().getString(R.string.monday));
            } else if ("Tuesday".equals(day)) {
                dayBuffer.append(' ');
                dayBuffer.append(getResources().getString(R.string.tuesday));
            } else if ("Wednesday".equals(day)) {
                dayBuffer.append(' ');
                dayBuffer.append(getResources().getString(R.string.wednesday));
            } else if ("Thursday".equals(day)) {
                dayBuffer.append(' ');
                dayBuffer.append(getResources().getString(R.string.thursday));
            } else if ("Friday".equals(day)) {
                dayBuffer.append(' ');
                dayBuffer.append(getResources().getString(R.string.friday));
            } else if ("Saturday".equals(day)) {
                dayBuffer.append(' ');
                dayBuffer.append(getResources().getString(R.string.saturday));
            } else if ("Sunday".equals(day)) {
                dayBuffer.append(' ');
                dayBuffer.append(getResources().getString(R.string.sunday));
            }
        }
        return dayBuffer.toString();
    }

}
