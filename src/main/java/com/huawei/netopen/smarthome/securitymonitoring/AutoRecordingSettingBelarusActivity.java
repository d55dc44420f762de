/*
 * Loads a camera's automatic-recording configuration for the device serial passed in the launching
 * intent, lets the user edit it, and sends the edited settings back to the device. onCreate reads
 * the serial and creates one AutomaticRecordingBean, and initView then wires the widgets and asks
 * for the current config at once. The response fills both the widgets and that bean. After that,
 * the switches, the snapshot and record rows, the duration radio group and the time-settings
 * screen (returned through onActivityResult) all write into the same bean. Save fixes the trigger
 * and message fields, requires a begin and end time, serializes the bean to JSON, and closes the
 * screen when the reply status is "0".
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.AutomaticRecordingBean;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.ont.mastercontrol.MasterControlTimeConfigActivity;
import com.huawei.netopen.sc.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动录像设置页面
 */
public class AutoRecordingSettingBelarusActivity extends UIActivity implements View.OnClickListener {
    
    /**
     * Log tag used by the debug output of the outgoing command and by the JSONException log.
     */
    private static final String TAG = AutoRecordingSettingBelarusActivity.class.getName();
    /**
     * 标题栏
     */
    private TextView topcenterTitle;
    
    private ProgressBar proBar;
    
    /**
     * Set to this activity in initData, and used for the service calls, toasts and the discard
     * dialog.
     */
    Context mContext;
    /**
     * 返回按钮
     */
    private ImageView topleftButton;
    
    private ImageView toprightButton;
    
    private TextView topdefaultRighttext;
    private RadioGroup rgRecordTime = null;
    /**
     * Request code passed to startActivityForResult for the time screen and matched again in
     * onActivityResult.
     */
    private static final int REQUSET_TIMESETTING = 100;
    private TextView tvStarttime;
    private TextView tvEndtime;
    private TextView tvWeek;
    /**
     * Single shared model of the settings: the loaded config, every user edit and the time-screen
     * result all land here, and save sends exactly its fields.
     */
    private AutomaticRecordingBean mAutomaticRecordingBean;
    private ImageView ivSnapshot;
    private ImageView ivRecord;
    /**
     * Taken from the "sn" extra, and stays null when the intent carries no extras.
     */
    private String deviceSN;
    private LinearLayout llSetRecordingTime;
    private View llRecordtime;
    /**
     * Set by the automatic-recording switch and by a successful time-screen result only; the back
     * button reads it to decide whether to ask before discarding.
     */
    private boolean isBeenModified;
    private View llSnapshot,llRecord;
    private SlipSwitchView ssvAutomaticRecording;
    private SlipSwitchView ssvPushMessages;
    /**
     * Action values compared against the loaded "action" field and written back on save.
     */
    protected static final String ACTION_SNAPSHOT = "snapshot";
    protected static final String ACTION_RECORD = "record";
    
    private View topDefaultView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automatic_recording_setting_belarus);
        // initData must run first, because initView immediately uses deviceSN for the load request
        // and its listeners write into the bean.
        initData();
        initView();
    }
    
    private void initData() {
        mContext = this;
        if (getIntent() != null) {
            Intent intent = getIntent();
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                deviceSN = mBundle.getString("sn");
            }
        }
        mAutomaticRecordingBean = new AutomaticRecordingBean();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the time screen is handled; a cancelled return changes nothing
        // and leaves isBeenModified untouched.
        if (requestCode == REQUSET_TIMESETTING && resultCode == RESULT_OK) {
            isBeenModified = true;
            // The displayed week label and the stored week value come from two separate extras,
            // "week" and "cycleTime".
            if (data.hasExtra("week")) {
                tvWeek.setText(data.getStringExtra("week"));
            }
            if (data.hasExtra("cycleTime")) {
                mAutomaticRecordingBean.setWeek(data.getStringExtra("cycleTime"));
            }
            // Start and end are applied only as a pair, and the time panel is shown only once both
            // exist.
            if (data.hasExtra("start") && data.hasExtra("end")) {
                tvStarttime.setText(data.getStringExtra("start"));
                tvEndtime.setText(data.getStringExtra("end"));
                mAutomaticRecordingBean.setBeginTime(data.getStringExtra("start"));
                mAutomaticRecordingBean.setEndTime(data.getStringExtra("end"));
                llRecordtime.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void initView() {
        // The title, back button, save text and progress bar are looked up inside the included
        // header view, not in the activity root.
        topDefaultView = findViewById(R.id.sysconfigtopdefault_includ);
        topleftButton = (ImageView) topDefaultView.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topDefaultView.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topDefaultView.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.camera_auto_record);
        toprightButton.setVisibility(View.GONE);
        proBar = (ProgressBar) topDefaultView.findViewById(R.id.top_progressBar);
        
        // The last argument 1 here and 3 in both response handlers bracket the network request on
        // the title bar's progress display.
        RestUtil.dataLoading(topcenterTitle, R.string.automatic_recording, proBar, 1);
        topdefaultRighttext = (TextView) topDefaultView.findViewById(R.id.topdefault_righttext);
        topdefaultRighttext.setText(R.string.save);
        topdefaultRighttext.setVisibility(View.VISIBLE);
        
        rgRecordTime = (RadioGroup) findViewById(R.id.rg_recordTime);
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
        // Shown as on until the loaded config says otherwise.
        ssvPushMessages.setChecked(true);
        rgRecordTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Also fires when the code calls rgRecordTime.check, so loaded or defaulted
                // durations pass through this parsing too.
                RadioButton mButton = (RadioButton) findViewById(checkedId);
                String checkTime = mButton.getText().toString();
                // The first two characters of the button label are parsed as the duration, e.g. a
                // label "30s" gives substring "30" and recordTime 30; labels of two or fewer
                // characters are ignored, and non-digit leading characters would make parseInt
                // throw.
                if (!checkTime.isEmpty() && checkTime.length() > 2) {
                    int resultTime = Integer.parseInt(checkTime.substring(0, 2));
                    mAutomaticRecordingBean.setRecordTime(resultTime);
                    mAutomaticRecordingBean.setAction(ACTION_RECORD);
                    ivSnapshot.setVisibility(View.INVISIBLE);
                    ivRecord.setVisibility(View.VISIBLE);
                }
            }
        });
        llSnapshot.setOnClickListener(this);
        llRecord.setOnClickListener(this);
        topleftButton.setOnClickListener(this);
        topdefaultRighttext.setOnClickListener(this);
        getCameraCapabilityConfig(deviceSN);
    }
    
    /**
     * Builds {"sn", "config":{enable, trigger, time:{begin,end,week}, action, message,
     * recordTime}} from the bean and sends it; the reply must have result "0" and then Status "0"
     * to count as success, which closes the screen.
     */
    private void setCameraCapabilityConfig(String deviceSN, AutomaticRecordingBean automaticRecordingBean) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter =
            serviceManager.getService(mContext, new ResponseLocal.Listener<JSONObject>() {
                @Override
                public void onResponse(RequestResult<JSONObject> response) {
                    RestUtil.dataLoading(topcenterTitle, R.string.automatic_recording, proBar, 3);
                    // A missing or non-"0" transport result shows a generic failure and keeps the
                    // screen open so the user can retry.
                    if (null == response.getResult() || !"0".equals(response.getResult())) {
                        ToastUtil.show(mContext, R.string.operate_falied);
                        return;
                    }
                    String resultStatus = response.getData().optString("Status");
                    
                    // Only status "0" finishes the activity; each listed error code gets its own
                    // toast, and any other code falls to the generic failure message.
                    if ("0".equals(resultStatus)) {
                        ToastUtil.show(mContext, R.string.operate_sucess);
                        finish();
                    } else if ("016".equals(resultStatus)) {
                        ToastUtil.show(mContext, R.string.error_012);
                    } else if ("012".equals(resultStatus)) {
                        ToastUtil.show(mContext, R.string.not_bind_smart_router);
                    } else if ("020".equals(resultStatus)) {
                        ToastUtil.show(mContext, R.string.error_020);
                    } else {
                        ToastUtil.show(mContext, R.string.operate_falied);
                    }
                }
            });
        JSONObject commandObj = new JSONObject();
        JSONObject configObj;
        try {
            commandObj.put("sn", deviceSN);
            configObj = new JSONObject();
            // enable and message are sent as the strings "true"/"false", matching how the load
            // path compares them, while recordTime goes out as a number.
            configObj.put("enable", String.valueOf(automaticRecordingBean.isAutomaticRecordingEnable()));
            configObj.put("trigger", automaticRecordingBean.getTrigger());
            JSONObject timeObj = new JSONObject();
            timeObj.put("begin", automaticRecordingBean.getBeginTime());
            timeObj.put("end", automaticRecordingBean.getEndTime());
            timeObj.put("week", automaticRecordingBean.getWeek());
            configObj.put("time", timeObj);
            configObj.put("action", automaticRecordingBean.getAction());
            configObj.put("message", String.valueOf(automaticRecordingBean.isMessage()));
            configObj.put("recordTime", automaticRecordingBean.getRecordTime());
            commandObj.put("config", configObj);
            Logger.debug(TAG, "commandObj info:" + commandObj.toString());
            // On JSONException nothing is sent and the error is only logged.
            serviceAdapter.setCameraCapabilityConfig(commandObj.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException ", e);
        }
    }
    
    /**
     * Fetches the current config for the serial; on Status "0" it pushes each field into both the
     * widgets and the bean, and Status "1" (no config yet) leaves the defaults and shows no error.
     */
    private void getCameraCapabilityConfig(String deviceSN) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter =
            serviceManager.getService(mContext, new ResponseLocal.Listener<JSONObject>() {
                @Override
                public void onResponse(RequestResult<JSONObject> response) {
                    RestUtil.dataLoading(topcenterTitle, R.string.automatic_recording, proBar, 3);
                    if (null == response.getResult() || !"0".equals(response.getResult())) {
                        ToastUtil.show(mContext, R.string.operate_falied);
                        return;
                    }
                    JSONObject strResponseObj = response.getData();
                    String resultStatus = strResponseObj.optString("Status");
                    if ("0".equals(resultStatus)) {
                        //启用|如果等于true，表示启用，不等于true表示关闭
                        JSONObject configObj = strResponseObj.optJSONObject("config");
                        // Only the exact string "true" enables; a missing or any other value
                        // switches recording off.
                        String enable = configObj.optString("enable", "");
                        if ("true".equals(enable)) {
                            ssvAutomaticRecording.setChecked(true);

                            mAutomaticRecordingBean.setAutomaticRecordingEnable(true);
                        } else {
                            ssvAutomaticRecording.setChecked(false);

                            mAutomaticRecordingBean.setAutomaticRecordingEnable(false);
                        }

                        // A "true" message leaves the bean's message field as it was; only the off
                        // case is written to the bean.
                        String message = configObj.optString("message");
                        if ("true".equals(message)) {
                            ssvPushMessages.setChecked(true);
                        } else {
                            ssvPushMessages.setChecked(false);
                            mAutomaticRecordingBean.setMessage(false);
                        }

                        String trigger = configObj.optString("trigger", "");
                        mAutomaticRecordingBean.setTrigger(trigger);

                        String action = configObj.optString("action", "");
                        // A missing recordTime reads as 0, which the record-row click later treats
                        // as "no duration chosen".
                        int recordTime = configObj.optInt("recordTime", 0);
                        mAutomaticRecordingBean.setAction(action);
                        mAutomaticRecordingBean.setRecordTime(recordTime);
                        // An action that is neither snapshot nor record leaves both indicators in
                        // their layout state.
                        if (ACTION_SNAPSHOT.equals(action)) {
                            ivSnapshot.setVisibility(View.VISIBLE);
                            ivRecord.setVisibility(View.INVISIBLE);
                        } else if (ACTION_RECORD.equals(action)) {
                            ivSnapshot.setVisibility(View.INVISIBLE);
                            ivRecord.setVisibility(View.VISIBLE);
                            // Values other than 15, 30 or 60 select the 15 button, and because
                            // check fires the radio listener, the bean's recordTime is then
                            // overwritten from that label, e.g. a loaded 45 becomes 15.
                            if (15 == recordTime) {
                                rgRecordTime.check(R.id.radioButton_15);
                            } else if (30 == recordTime) {
                                rgRecordTime.check(R.id.radioButton_30);
                            } else if (60 == recordTime) {
                                rgRecordTime.check(R.id.radioButton_60);
                            } else {
                                rgRecordTime.check(R.id.radioButton_15);
                            }
                        }

                        // Times are zero-padded before display and storage, so a loaded "8:5" is
                        // shown and later saved as "08:05".
                        JSONObject timeObj = configObj.optJSONObject("time");
                        String week = timeObj.optString("week");
                        String begin = formatTime(timeObj.optString("begin"));
                        String end = formatTime(timeObj.optString("end"));
                        tvStarttime.setText(begin);
                        tvEndtime.setText(end);
                        // Only the label is localized; the bean keeps the raw comma-separated day
                        // list that was received, so save sends it back unchanged.
                        tvWeek.setText(nationalization(week));
                        llRecordtime.setVisibility(View.VISIBLE);
                        mAutomaticRecordingBean.setBeginTime(begin);
                        mAutomaticRecordingBean.setEndTime(end);
                        mAutomaticRecordingBean.setWeek(week);
                    } else if ("016".equals(resultStatus)) {
                        ToastUtil.show(mContext, R.string.error_012);
                    } else if ("012".equals(resultStatus)) {
                        ToastUtil.show(mContext, R.string.not_bind_smart_router);
                    } else if ("020".equals(resultStatus)) {
                        ToastUtil.show(mContext, R.string.error_020);
                    } else if ("1".equals(resultStatus)) {
                        //未设置
                        Logger.debug(TAG, "not set:" + resultStatus);
                    }
                    else {
                        ToastUtil.show(mContext, R.string.operate_falied);
                    }
                }
            });
        serviceAdapter.getCameraCapabilityConfig(deviceSN);
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_set_recordingtime:
                //设置录像时间
                Intent intent = new Intent(this, MasterControlTimeConfigActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("mAutomaticRecordingBean", mAutomaticRecordingBean);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUSET_TIMESETTING);
                break;
            case R.id.ll_snapshot:
                ivSnapshot.setVisibility(View.VISIBLE);
                ivRecord.setVisibility(View.INVISIBLE);
                // Choosing snapshot resets the duration to 0, so a later tap on the record row
                // restores the 15-second default.
                mAutomaticRecordingBean.setAction(ACTION_SNAPSHOT);
                mAutomaticRecordingBean.setRecordTime(0);
                break;
            case R.id.ll_record:
                ivSnapshot.setVisibility(View.INVISIBLE);
                ivRecord.setVisibility(View.VISIBLE);
                mAutomaticRecordingBean.setAction(ACTION_RECORD);
                // An existing non-zero duration is kept, and only 0 is replaced; the check call
                // also fires the radio listener, which sets the same value from the label.
                if (mAutomaticRecordingBean.getRecordTime() == 0) {
                    rgRecordTime.check(R.id.radioButton_15);
                    mAutomaticRecordingBean.setRecordTime(15);
                }
                break;
            case R.id.topdefault_leftbutton:
                // Leaves without asking when nothing was marked modified; otherwise the positive
                // button closes the screen and the negative one only dismisses the dialog.
                if (isBeenModified) {
                    AppBasicDialog.Builder builder = new AppBasicDialog.Builder(mContext, false);
                    builder.setTitle(R.string.unmodified_content);
                    builder.setPositiveButton(R.string.camera_close,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AutoRecordingSettingBelarusActivity.this.finish();
                            }
                        });
                    builder.setNegativeButton(R.string.cancel, cancelBtnLis);
                    builder.create().show();
                } else {
                    finish();
                }
                break;
            case R.id.topdefault_righttext:
                // Trigger and message are forced to fixed values on every save, regardless of what
                // was loaded or what the push switch shows.
                mAutomaticRecordingBean.setTrigger("someoneAfte");
                mAutomaticRecordingBean.setMessage(true);
                // Begin and end stay null until the config loads with Status "0" or the time
                // screen returns both, so saving before either shows a prompt instead of sending.
                if (mAutomaticRecordingBean.getEndTime() != null && mAutomaticRecordingBean.getBeginTime() != null) {
                    setCameraCapabilityConfig(deviceSN, mAutomaticRecordingBean);
                }
                else {
                    ToastUtil.show(mContext, R.string.no_set_effective_time);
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
     * 取消按钮监听事件
     */
    private static DialogInterface.OnClickListener cancelBtnLis = new android.content.DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    
    // 界面国际化
    private String nationalization(String weekStr) {
        // Splits the comma-separated English day list and appends a space plus the localized name
        // for each exact match, e.g. "Monday,Friday" gives " <monday> <friday>" with a leading
        // space; tokens that do not match exactly, such as " Monday" with a space, are dropped.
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
    
    /**
     * Splits on ":" and zero-pads the first two parts to at least two characters, e.g. "9:5" gives
     * "09:05" and "10:30" stays "10:30"; a string without a colon gives "", and any parts after
     * the second are discarded, so "9:05:00" gives "09:05".
     */
    private String formatTime(String timeStr) {
        StringBuffer sb = new StringBuffer();
        String[] timeArray = timeStr.trim().split(":");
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
    
}
