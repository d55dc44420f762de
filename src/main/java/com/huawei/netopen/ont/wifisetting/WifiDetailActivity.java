/*
 * Shows and changes a device's Wi-Fi settings on one screen: the Wi-Fi interface switch, a daily
 * Wi-Fi timer with start and end times, a sleep mode, and SSID hiding. Each read or write goes one
 * of two ways. It goes to OntNearEndControlEngine, whose replies return as Messages through
 * timeHandler into callBack, or it goes as a Volley GET to rest/TransmissionOnt carrying a Base64
 * command plus clientId, token and MAC from shared preferences. onCreate starts with the sleep
 * query. Its result either locks the other switches or fans out to the timer, hide and Wi-Fi
 * queries. A failed set command flips the moved switch back through the recover methods.
 */
package com.huawei.netopen.ont.wifisetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.entity.parameter.TimePickerParameter;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.ont.mastercontrol.NewTimePicker;
import com.huawei.netopen.ont.mastercontrol.NewTimePickerDialog;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.nio.charset.Charset;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseHandlerCallBack so that timeHandler can deliver both the time-picker requests and
 * the engine replies to callBack on this activity.
 */
public class WifiDetailActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {
    /**
     * Non-null only when both isBelarusVersion and isNear held in onCreate. Most read paths and
     * some write paths branch on it, so a null engine means every command goes over REST.
     */
    private OntNearEndControlEngine engine;
    
    /**
     * The top-bar progress bar, passed with the title to RestUtil.dataLoading whenever the sleep
     * query or the sleep set starts or finishes.
     */
    private ProgressBar proBar;
    
    /**
     * Serves both as the log tag and as the Volley tag set on every request this screen queues, so
     * all of them share one tag in the shared queue.
     */
    private static final String TAG = WifiDetailActivity.class.getName();
    
    /**
     * Picker message codes share timeHandler with the engine reply codes handled in callBack (the
     * RestUtil.Params command codes), so they must stay distinct from those.
     */
    private static final int SHOW_STARTTIME_PICK = 0;
    
    /**
     * Each picker message code gets its own dialog id, matched in onCreateDialog and
     * onPrepareDialog. Those ids go to showDialog and are a separate number space from msg.what.
     */
    private static final int SHOW_ENDTIME_PICK = 2;
    
    /**
     * Dialog id for the start-time picker, paired with SHOW_STARTTIME_PICK in callBack and used in
     * onPrepareDialog to preload the current start text.
     */
    private static final int STARTTIME_DIALOG_ID = 1;
    
    /**
     * Dialog id for the end-time picker, paired with SHOW_ENDTIME_PICK and preloaded from the
     * end-time text.
     */
    private static final int ENDTIME_DIALOG_ID = 3;
    
    /**
     * Sent as Enable in SET_HG_WIFI_TIMER and compared with wifiEnable in the timer query reply,
     * where only this value checks the timer switch.
     */
    private static final String WIFI_SCHEDULE_OPEN = "1";
    
    /**
     * Sent as Enable when the timer switch is turned off.
     */
    private static final String WIFI_SCHEDULE_CLOSE = "0";
    
    /**
     * Value of Switch in SET_SLEEP_MODE, and the value that getCommonSleepResult treats as sleep
     * active, which locks the other switches.
     */
    private static final String WIFI_SLEEP_ON = "ON";
    
    /**
     * Sent when the sleep switch is turned off. In a query reply, only this exact value triggers
     * the Wi-Fi state query.
     */
    private static final String WIFI_SLEEP_OFF = "OFF";
    
    /**
     * HideSSID value sent when the hide switch is turned off.
     */
    private static final String SHOW_SSID = "0";
    
    /**
     * HideSSID value sent when the hide switch is on. In the query reply it is the only value that
     * checks the switch.
     */
    private static final String HIDE_SSID = "1";
    
    private View topDefault;
    
    private ImageView topLeftBtn;
    
    private TextView topCenterTitle;
    
    private ImageView topRightBtn;
    
    private SlipSwitchView hideWifiSwitch;
    
    private LinearLayout layoutHideWifi;
    
    /**
     * CmdType for turning the Wi-Fi interface off. It is also the operationType of the
     * confirmation dialog and is matched against the CmdType echoed in the set reply.
     */
    private static final String SET_WLAN_SSID_DISABLE = "SET_WLAN_SSID_DISABLE";
    
    /**
     * CmdType for turning the interface on, sent without confirmation. setWifiResult checks the
     * switch when the reply echoes it.
     */
    private static final String SET_WLAN_SSID_ENABLE = "SET_WLAN_SSID_ENABLE";
    
    /**
     * JSON key under which setWifiHide puts the hide value; getWifiHideResult reads the same key
     * from the reply.
     */
    private static final String HIDE_WIFI = "HideSSID";
    
    private SlipSwitchView switchWifiSSV;
    
    private SlipSwitchView switchWifiTimerSSV;
    
    private SlipSwitchView switchWifisleepSSV;
    
    private LinearLayout pickStartTime;
    
    private LinearLayout pickEndTime;
    
    private LinearLayout wifiTimerLinearLayout;
    
    private TextView timerstarttime;
    
    private TextView timerendtime;
    
    private View wifiTimerLine;
    
    /**
     * Shared Volley queue from the HttpClient singleton. Every REST request of this screen is
     * added here with TAG.
     */
    private RequestQueue mRequestQueue;
    
    /**
     * Starts at the default and is replaced from each successful timer query. showScheduleTime
     * falls back to the same literal when the stored value is empty.
     */
    private String startTime = "00:00";
    
    /**
     * End-time counterpart of startTime, defaulting to the last minute of the day.
     */
    private String endTime = "23:59";
    
    /**
     * Either "start" or "end". The row click sets it before posting the picker message, and
     * mTimeSetListener reads it to decide which text view the chosen time goes to.
     */
    private String picktimerStr = "start";
    
    /**
     * Last hour chosen in a picker, starting at 0. onCreateDialog uses it as the initial value,
     * and updateTimeDisplay formats it.
     */
    private int mHour;
    
    /**
     * Last minute chosen in a picker, used together with mHour.
     */
    private int mMinute;
    
    /**
     * Carries the picker requests posted by the time rows and the engine replies, all handled in
     * callBack.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> timeHandler;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detail);
        // The handler is created before the engine because the engine is constructed with it and
        // answers through it.
        timeHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        if (Util.isBelarusVersion(this) && Util.isNear(this)) {
            // The engine exists only for this build and near-end access. Every later engine check
            // depends on this single decision made at creation.
            engine = new OntNearEndControlEngine(this, timeHandler);
        }
        
        // The queue must be set before getSleepStatus, which may add a request to it at once.
        mRequestQueue = HttpClient.getInstance().getRequestQueue();
        // Views are bound before the first query so that its reply, which touches the switches and
        // layouts, finds them set.
        initView();
        // Starts the loading chain. Timer, hide and Wi-Fi state are queried only after the sleep
        // reply arrives.
        getSleepStatus();
    }
    
    private void initView() {
        // The title, progress bar and side buttons live inside the included top bar, so they are
        // looked up from that view rather than from the activity.
        topDefault = findViewById(R.id.healthmodel_returnID);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.mws_wifipwdsettingtitle);
        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        // The right-hand top button has no function on this screen and is hidden.
        topRightBtn.setVisibility(View.GONE);
        // Puts the title and progress bar into the loading form before the first query. The same
        // call runs again when the sleep reply or its error arrives.
        RestUtil.dataLoading(topCenterTitle, R.string.mws_wifipwdsettingtitle, proBar, 3);
        
        LinearLayout layoutWifi = (LinearLayout) findViewById(R.id.layout_wifi_set);
        // Tapping the Wi-Fi row opens WifiSettingActivity. No result is read back.
        layoutWifi.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(WifiDetailActivity.this, WifiSettingActivity.class);
                startActivity(intent);
            }
        });
        
        switchWifiSSV = (SlipSwitchView) findViewById(R.id.wifi_switch);
        // A toggle does not send a set command directly. It first re-reads the interface state
        // with ComType "closeWifi", and closeWifi then decides from the device's current Enable
        // value what to do with the requested state checkState.
        switchWifiSSV.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            
            @Override
            public void onChanged(final SlipSwitchView slipSwitch, final boolean checkState) {
                beforeSetWifiCheckStatus("closeWifi", checkState);
            }
        });
        
        // With an engine and a local login, the whole Wi-Fi switch row is hidden, so the toggle
        // path above cannot be reached in that case.
        if (engine != null && Util.isLocalLogin(this)) {
            findViewById(R.id.lay_wifi_switch).setVisibility(View.GONE);
        }
        
        timerstarttime = (TextView) findViewById(R.id.timer_startID);
        timerendtime = (TextView) findViewById(R.id.timer_endID);
        wifiTimerLinearLayout = (LinearLayout) findViewById(R.id.layout_wifitimer);
        switchWifiTimerSSV = (SlipSwitchView) findViewById(R.id.switch_wifitimer);
        // Turning the timer on or off shows or hides the time rows and their divider. It also
        // sends the timer command with the times currently shown in the two text views.
        switchWifiTimerSSV.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            
            @Override
            public void onChanged(final SlipSwitchView slipSwitch, final boolean checkState) {
                if (checkState) {
                    wifiTimerLinearLayout.setVisibility(View.VISIBLE);
                    setWifiTimerStatus(WIFI_SCHEDULE_OPEN);
                    wifiTimerLine.setVisibility(View.VISIBLE);
                } else {
                    wifiTimerLinearLayout.setVisibility(View.GONE);
                    setWifiTimerStatus(WIFI_SCHEDULE_CLOSE);
                    wifiTimerLine.setVisibility(View.GONE);
                }
                
            }
        });
        switchWifisleepSSV = (SlipSwitchView) findViewById(R.id.switch_wifisleep);
        // Turning sleep on always asks for confirmation first, with a different message depending
        // on whether the Wi-Fi switch is on. The set command is sent only from the dialog's
        // positive button. Turning sleep off sends SET_SLEEP_MODE OFF at once.
        switchWifisleepSSV.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            
            @Override
            public void onChanged(final SlipSwitchView slipSwitch, final boolean checkState) {
                if (checkState) {
                    if (switchWifiSSV.isNowStatus()) {// wifi接口为开启状态
                        ShowDialogParameter dialogParam = new ShowDialogParameter();
                        dialogParam.setTitle(getString(R.string.confirm_open_ontsleep));
                        dialogParam.setMsg(getString(R.string.confirm_open_ontsleep_content));
                        dialogParam.setStrYes(getString(R.string.dialog_OK));
                        dialogParam.setStrNo(getString(R.string.dialog_Cancle));
                        showCloseWifiDialog("OPEN_WIFISLEEP", WifiDetailActivity.this, dialogParam);
                    } else {
                        ShowDialogParameter dialogParam = new ShowDialogParameter();
                        dialogParam.setTitle(getString(R.string.confirm_open_ontsleep));
                        dialogParam.setMsg(getString(R.string.confirm_open_wifi_sleep_content));
                        dialogParam.setStrYes(getString(R.string.dialog_OK));
                        dialogParam.setStrNo(getString(R.string.dialog_Cancle));
                        showCloseWifiDialog("OPEN_WIFISLEEP", WifiDetailActivity.this, dialogParam);
                    }
                    
                } else {
                    setWifiSleepStatus(WIFI_SLEEP_OFF);
                }
                
            }
        });
        pickStartTime = (LinearLayout) findViewById(R.id.ll_open_wifi);
        // The row records which end is being edited before posting the message. When callBack
        // opens the dialog and the user picks a time, mTimeSetListener relies on picktimerStr
        // already being set.
        pickStartTime.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                picktimerStr = "start";
                Message msg = new Message();
                msg.what = SHOW_STARTTIME_PICK;
                timeHandler.sendMessage(msg);
            }
        });
        // Same flow for the end time, which marks picktimerStr as "end" so the chosen time lands
        // in timerendtime.
        pickEndTime = (LinearLayout) findViewById(R.id.ll_close_wifi);
        pickEndTime.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                picktimerStr = "end";
                Message msg = new Message();
                msg.what = SHOW_ENDTIME_PICK;
                timeHandler.sendMessage(msg);
            }
        });
        wifiTimerLine = findViewById(R.id.timer_horizontal_line);
        
        // The hide row is made visible only by a successful GET_WIFI_HIDE reply in
        // getWifiHideResult.
        layoutHideWifi = (LinearLayout) findViewById(R.id.layout_hide_wifi);
        hideWifiSwitch = (SlipSwitchView) findViewById(R.id.hide_wifi_switch);
        // Each toggle sends SET_WIFI_HIDE with the new state. A failure calls
        // recoverHideWifiSwitch, which flips it back.
        hideWifiSwitch.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            @Override
            public void onChanged(final SlipSwitchView slipSwitch, final boolean checkState) {
                setWifiHide(checkState);
            }
        });
    }
    
    /**
     * Reads the sleep mode. The engine path replies through callBack; the REST path replies to the
     * listeners below. Both end in getCommonSleepResult, which drives the rest of the loading.
     */
    private void getSleepStatus() {
        
        if (Util.isBelarusVersion(this) && engine != null) {
            // The engine reply arrives in callBack under GETWIFISLEEPSTATUEHANDLER.
            engine.simpleControlONT(null, RestUtil.Params.GETWIFISLEEPSTATUEHANDLER);
        } else {
            // para is the command sent to the device. Its JSON text is Base64-encoded into
            // Parameter, while the outer object carries the identity fields, and RestUtil.getUrl
            // turns all of them into the request URL.
            JSONObject json = new JSONObject();
            JSONObject para = new JSONObject();
            try {
                para.put("CmdType", "GET_SLEEP_MODE");
                para.put("SequenceId", SecurityUtils.getSequenceId());
                json.put("clientId", BaseSharedPreferences.getString("clientId"));
                json.put("token", BaseSharedPreferences.getString("token"));
                json.put("MAC", BaseSharedPreferences.getString("mac"));
                json.put("Parameter", SecurityUtils.encodeBase64(para.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            
            // A GET with no body: the whole payload travels in the URL built from json.
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, RestUtil.getUrl("rest/TransmissionOnt?", json), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        RestUtil.dataLoading(topCenterTitle, R.string.mws_wifipwdsettingtitle, proBar, 3);
                        // An empty JSON object counts as a failed read. It shows the retry view,
                        // whose click starts the whole sleep query again.
                        if (0 == response.length()) {
                            loadErrorRetry(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    getSleepStatus();
                                }
                            }, R.string.getdatafailed);
                        } else {
                            getSleepResult(response);
                        }
                    } catch (Resources.NotFoundException e) {
                        Logger.error(TAG, "", e);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    // On a network error the loading state is reset and the same retry view is
                    // offered with the network error text.
                    RestUtil.dataLoading(topCenterTitle, R.string.mws_wifipwdsettingtitle, proBar, 3);
                    loadErrorRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            getSleepStatus();
                        }
                    }, R.string.networkerror);
                }
            });
            // The tag lets the shared queue identify this screen's requests.
            jsonReq.setTag(TAG);
            mRequestQueue.add(jsonReq);
        }
    }
    
    @Override
    public void callBack(final Message msg) {
        String wifiandled;
        String wifiTimer;
        switch (msg.what) {
            case SHOW_STARTTIME_PICK:
                // showDialog goes through the activity's managed-dialog mechanism, which calls
                // onCreateDialog the first time for an id and onPrepareDialog each time it is
                // shown.
                showDialog(STARTTIME_DIALOG_ID);
                break;
            case SHOW_ENDTIME_PICK:
                showDialog(ENDTIME_DIALOG_ID);
                break;
            case RestUtil.Params.GETWIFISLEEPSTATUEHANDLER:
                String wifiSleep = (String) msg.obj;
                try {
                    // The engine hands over the plain reply body, so no Base64 decoding happens
                    // here, unlike getSleepResult.
                    getCommonSleepResult(new JSONObject(wifiSleep));
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.GETWIFIOPENSTATUEHANDLER:
                String wifiStatus = (String) msg.obj;
                try {
                    getCommonWifiResult(new JSONObject(wifiStatus));
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.ONTWIFITIMERHANDLER:
                wifiTimer = (String) msg.obj;
                try {
                    // The engine's timer-set reply goes straight to the common result check. It is
                    // not wrapped in errCode and return_Parameter.
                    setCommonWifiTimerResult(new JSONObject(wifiTimer));
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.GETWIFIANDLEDSTATUEHANDLER:
                wifiandled = (String) msg.obj;
                try {
                    // The reply to the engine's timer query fills the times and the timer switch
                    // through the same code as GET_SERVICE over REST.
                    getCommonWifiTimerResult(new JSONObject(wifiandled));
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.GETWIFIHIDEINFOHANDLER:
                String getHideResult = (String) msg.obj;
                try {
                    getWifiHideResult(new JSONObject(getHideResult));
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.SETWIFIHIDEINFOHANDLER:
                String setHideResult = (String) msg.obj;
                try {
                    setWifiHideResult(new JSONObject(setHideResult));
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * ComType "query" reads the interface state to display it. Any other value, here "closeWifi",
     * treats checkState as the position the user just chose. The engine is used only for a query
     * with an engine present; a toggle always goes over REST with GET_WLAN_INTF_INFO.
     */
    protected void beforeSetWifiCheckStatus(final String ComType, final boolean checkState) {
        if ("query".equals(ComType) && (Util.isBelarusVersion(this)) && engine != null) {
            engine.simpleControlONT(null, RestUtil.Params.GETWIFIOPENSTATUEHANDLER);
        } else {
            JSONObject json = new JSONObject();
            JSONObject obj = new JSONObject();
            try {
                obj.put("CmdType", "GET_WLAN_INTF_INFO");
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                json.put("clientId", BaseSharedPreferences.getString("clientId"));
                json.put("MAC", BaseSharedPreferences.getString("mac"));
                json.put("token", BaseSharedPreferences.getString("token"));
                json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, RestUtil.getUrl("rest/TransmissionOnt?", json), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        // An empty reply shows the retry view for a query, but only a toast for a
                        // toggle.
                        if (0 == response.length()) {
                            if ("query".equals(ComType)) {
                                loadErrorRetry(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        beforeSetWifiCheckStatus(ComType, checkState);
                                    }
                                }, R.string.getdatafailed);
                            } else {
                                ToastUtil.show(WifiDetailActivity.this, R.string.getdatafailed);
                            }
                        } else {
                            // A query only refreshes the switch; a toggle goes to closeWifi, which
                            // may send a set command.
                            if ("query".equals(ComType)) {
                                getWifiResult(response);
                            } else {
                                closeWifi(checkState, response);
                            }
                        }
                    } catch (Resources.NotFoundException e) {
                        Logger.error(TAG, "", e);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }
                
                // Decision table. On requested with Enable "1": toast that Wi-Fi is already on. On
                // requested otherwise: send ENABLE. Off requested with Enable "1": ask for
                // confirmation before DISABLE. Off requested otherwise: toast that it is already
                // off. A bad errCode reverts the switch.
                private void closeWifi(final boolean checkState, final JSONObject response) throws JSONException {
                    if ("0".equals(JsonUtil.getParameter(response, "errCode")) && response.has("return_Parameter")) {
                        JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter")));
                        if ("0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
                            // Unlocks the switch, since setOtherBtn locks it while sleep mode is
                            // on.
                            switchWifiSSV.setDisabled(false);
                            if (checkState) {
                                if ("1".equals(JsonUtil.getParameter(jsonPara, "Enable"))) {
                                    ToastUtil.show(WifiDetailActivity.this, R.string.healthmodel_wifiopen);
                                } else {
                                    setWifiStatus(SET_WLAN_SSID_ENABLE);
                                }
                            } else {
                                if ("1".equals(JsonUtil.getParameter(jsonPara, "Enable"))) {
                                    ShowDialogParameter dialogParam = new ShowDialogParameter();
                                    dialogParam.setTitle(getString(R.string.storage_tip));
                                    dialogParam.setMsg(getString(R.string.confirm_close_wifi_content));
                                    dialogParam.setStrYes(getString(R.string.confirm));
                                    dialogParam.setStrNo(getString(R.string.dialog_Cancle));
                                    showCloseWifiDialog(SET_WLAN_SSID_DISABLE, WifiDetailActivity.this, dialogParam);
                                } else {
                                    ToastUtil.show(WifiDetailActivity.this, R.string.healthmodel_wificlosed);
                                }
                            }
                        } else {
                            // Status other than "0" means the device could not report the
                            // interface state. Only a toast is shown here.
                            ToastUtil.show(WifiDetailActivity.this, R.string.getwifistatusfailed);
                        }
                    } else {
                        recoverWifiSwitch();
                        ToastUtil.show(WifiDetailActivity.this, ErrorCode.getErrorMsg(RestUtil.getErrorCode(response)));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    // A query never moved the switch, so only a toggle is undone on a network
                    // error.
                    if (!"query".equals(ComType)) {
                        recoverWifiSwitch();
                    }
                    ToastUtil.show(WifiDetailActivity.this, R.string.networkerror);
                }
            });
            request.setTag(TAG);
            mRequestQueue.add(request);
        }
    }
    
    /**
     * Undoes a user toggle by setting the opposite of what isNowStatus reports. It is called
     * whenever a Wi-Fi set or its pre-check fails.
     */
    private void recoverWifiSwitch() {
        if (switchWifiSSV.isNowStatus()) {
            switchWifiSSV.setChecked(false);
        } else {
            switchWifiSSV.setChecked(true);
        }
        
    }
    
    /*
     * 显示提示框
     * @param operationType 操作类型
     * @param context 上下文
     * @param dialogParam 提示框参数
     */
    public void showCloseWifiDialog(final String operationType, final Context context, final ShowDialogParameter dialogParam) {
        // A finishing activity can no longer host a dialog window, so the request is logged and
        // dropped.
        if (isFinishing()) {
            Logger.debug(TAG, "Can not show dialog, because activity has finished.");
            return;
        }
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
        builder.setMessage(dialogParam.getMsg());
        builder.setTitle(dialogParam.getTitle());
        // The positive button sends the command matching operationType: DISABLE for the Wi-Fi
        // switch, SET_SLEEP_MODE ON for "OPEN_WIFISLEEP". Any other type only dismisses.
        builder.setPositiveButton(dialogParam.getStrYes(), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                if (SET_WLAN_SSID_DISABLE.equals(operationType)) {
                    setWifiStatus(SET_WLAN_SSID_DISABLE);
                }
                if ("OPEN_WIFISLEEP".equals(operationType)) {
                    setWifiSleepStatus(WIFI_SLEEP_ON);
                }
            }
        });
        
        // Cancelling undoes the toggle that opened the dialog, so the switch again matches the
        // device.
        builder.setNegativeButton(dialogParam.getStrNo(), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                if (SET_WLAN_SSID_DISABLE.equals(operationType)) {
                    recoverWifiSwitch();
                }
                if ("OPEN_WIFISLEEP".equals(operationType)) {
                    recoverWifiSleepSwitch();
                }
            }
        });
        
        builder.create().show();
    }
    
    /**
     * Mirror of recoverWifiSwitch for the sleep switch. It is used when the sleep set fails or its
     * confirmation is cancelled.
     */
    private void recoverWifiSleepSwitch() {
        if (switchWifisleepSSV.isNowStatus()) {
            switchWifisleepSSV.setChecked(false);
        } else {
            switchWifisleepSSV.setChecked(true);
        }
    }
    
    /**
     * @param cmdType command type
     */
    private void setWifiStatus(final String cmdType) {
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("CmdType", cmdType);
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("SSIDIndex", "0");
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, RestUtil.getUrl("rest/TransmissionOnt?", json), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // An empty reply shows only a toast; the switch is not moved back here.
                    if (0 == response.length()) {
                        ToastUtil.show(WifiDetailActivity.this, R.string.getdatafailed);
                    } else {
                        setWifiResult(response);
                    }
                } catch (Resources.NotFoundException e) {
                    Logger.error(TAG, "", e);
                    ToastUtil.show(WifiDetailActivity.this, R.string.getdatafailed);
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                    ToastUtil.show(WifiDetailActivity.this, R.string.getdatafailed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // A network failure undoes the toggle so that the switch matches the unchanged
                // device.
                recoverWifiSwitch();
                ToastUtil.show(WifiDetailActivity.this, R.string.networkerror);
            }
        });
        
        jsonReq.setTag(TAG);
        mRequestQueue.add(jsonReq);
    }
    
    /**
     * The final switch position comes from the CmdType echoed in the decoded reply, not from the
     * sent value. If the echo matches neither command, the switch is left alone. A non-zero Status
     * or errCode undoes the toggle.
     */
    private void setWifiResult(final JSONObject json) throws JSONException {
        if ("0".equals(JsonUtil.getParameter(json, "errCode")) && json.has("return_Parameter")) {
            JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(json, "return_Parameter")));
            if ("0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
                String cmdTypeStr = JsonUtil.getParameter(jsonPara, "CmdType");
                if (SET_WLAN_SSID_DISABLE.equals(cmdTypeStr)) {
                    switchWifiSSV.setChecked(false);
                }
                if (SET_WLAN_SSID_ENABLE.equals(cmdTypeStr)) {
                    switchWifiSSV.setChecked(true);
                }
            } else {
                recoverWifiSwitch();
                ToastUtil.show(WifiDetailActivity.this, R.string.setwififailed);
            }
        } else {
            recoverWifiSwitch();
            ToastUtil.show(WifiDetailActivity.this, ErrorCode.getErrorMsg(RestUtil.getErrorCode(json)));
        }
    }
    
    /**
     * @param switchValue
     *            ON or OFF
     */
    private void setWifiSleepStatus(final String switchValue) {
        RestUtil.dataLoading(topCenterTitle, R.string.mws_wifipwdsettingtitle, proBar, 3);
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("CmdType", "SET_SLEEP_MODE");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("Switch", switchValue);
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, RestUtil.getUrl("rest/TransmissionOnt?", json), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    RestUtil.dataLoading(topCenterTitle, R.string.mws_wifipwdsettingtitle, proBar, 3);
                    if (0 == response.length()) {
                        ToastUtil.show(WifiDetailActivity.this, R.string.getdatafailed);
                    } else {
                        setWifiSleepResult(response, switchValue);
                    }
                } catch (Resources.NotFoundException e) {
                    Logger.error(TAG, "", e);
                    ToastUtil.show(WifiDetailActivity.this, R.string.getdatafailed);
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                    ToastUtil.show(WifiDetailActivity.this, R.string.getdatafailed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                RestUtil.dataLoading(topCenterTitle, R.string.mws_wifipwdsettingtitle, proBar, 3);
                // A failed request flips the sleep switch back to its position before the toggle.
                recoverWifiSleepSwitch();
                ToastUtil.show(WifiDetailActivity.this, R.string.networkerror);
            }
        });
        jsonReq.setTag(TAG);
        mRequestQueue.add(jsonReq);
    }
    
    /**
     * Example: Status "0" with switchValue "ON" clears the switch, checks it and locks the other
     * controls. With "OFF" it leaves the switch unchecked and re-reads the hide and Wi-Fi states
     * so the freed controls show current values. Any failure flips the switch back and shows a
     * toast.
     */
    private void setWifiSleepResult(final JSONObject json, final String switchValue) throws JSONException {
        if ("0".equals(JsonUtil.getParameter(json, "errCode")) && json.has("return_Parameter")) {
            JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(json, "return_Parameter")));
            if ("0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
                
                // The switch is cleared first, so a switchValue that is neither ON nor OFF leaves
                // it unchecked.
                switchWifisleepSSV.setChecked(false);
                if (WIFI_SLEEP_ON.equals(switchValue)) {
                    switchWifisleepSSV.setChecked(true);
                    setOtherBtn();
                }
                if (WIFI_SLEEP_OFF.equals(switchValue)) {
                    getWIFIHide();
                    // Asks for the real interface state. getCommonWifiResult then re-enables the
                    // switch when Wi-Fi is off.
                    beforeSetWifiCheckStatus("query", false);
                }
            } else {
                recoverWifiSleepSwitch();
                ToastUtil.show(this, R.string.setsleepfailed);
            }
        } else {
            recoverWifiSleepSwitch();
            ToastUtil.show(this, ErrorCode.getErrorMsg(RestUtil.getErrorCode(json)));
        }
    }
    
    /**
     * Handles the timer query reply (REST GET_SERVICE or engine code GETWIFIANDLEDSTATUEHANDLER).
     * The times are stored only when Status is "0", but showScheduleTime always runs, so the texts
     * show the new times, the last stored ones, or the defaults.
     */
    private void getCommonWifiTimerResult(final JSONObject jsonPara) throws JSONException {
        // Example: Status "0", wifiEnable "1", wifiStartTime "08:00", wifiEndTime "22:00" unlocks
        // and checks the timer switch and shows the rows. The texts then read 08:00 and 22:00.
        if ("0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
            startTime = JsonUtil.getParameter(jsonPara, "wifiStartTime");
            endTime = JsonUtil.getParameter(jsonPara, "wifiEndTime");
            switchWifiTimerSSV.setDisabled(false);
            if (WIFI_SCHEDULE_OPEN.equals(JsonUtil.getParameter(jsonPara, "wifiEnable"))) {
                switchWifiTimerSSV.setChecked(true);
                wifiTimerLinearLayout.setVisibility(View.VISIBLE);
                wifiTimerLine.setVisibility(View.VISIBLE);
            } else {
                wifiTimerLinearLayout.setVisibility(View.GONE);
                wifiTimerLine.setVisibility(View.GONE);
            }
        }
        showScheduleTime();
    }
    
    // 打开ONT睡眠时，将其他的功能执行关闭操作，且不允许操作。
    private void setOtherBtn() {
        // Only local UI state changes here. No set command for Wi-Fi, timer or hide is sent from
        // this method.
        if (switchWifiSSV.isNowStatus()) {// wifi接口为开启状态
            switchWifiSSV.setChecked(false);
        }
        
        if (switchWifiTimerSSV.isNowStatus()) {// 定时WIFI为开启状态
            switchWifiTimerSSV.setChecked(false);
            wifiTimerLinearLayout.setVisibility(View.GONE);
            wifiTimerLine.setVisibility(View.GONE);
        }
        // The hide switch is unchecked and locked unconditionally, unlike the two switches above.
        hideWifiSwitch.setChecked(false);
        hideWifiSwitch.setDisabled(true);
        switchWifiSSV.setDisabled(true);
        switchWifiTimerSSV.setDisabled(true);
    }
    
    /**
     * enable is "1" or "0". The start and end times come from the text views, so they must already
     * show the final values when this is called. The engine path uses ONTWIFITIMERHANDLER.
     */
    private void setWifiTimerStatus(final String enable) {
        
        if (Util.isBelarusVersion(this) && engine != null) {
            String strs = engine.createNearEndParam(timerstarttime.getText().toString(), timerendtime.getText().toString(), enable);
            engine.simpleControlONT(strs, RestUtil.Params.ONTWIFITIMERHANDLER);
        } else {
            JSONObject json = new JSONObject();
            JSONObject obj = new JSONObject();
            try {
                obj.put("CmdType", "SET_HG_WIFI_TIMER");
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                obj.put("StartTime", timerstarttime.getText().toString());
                obj.put("EndTime", timerendtime.getText().toString());
                obj.put("ControlCycle", "DAY");
                obj.put("Enable", enable);
                json.put("token", BaseSharedPreferences.getString("token"));
                json.put("MAC", BaseSharedPreferences.getString("mac"));
                json.put("clientId", BaseSharedPreferences.getString("clientId"));
                json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, RestUtil.getUrl("rest/TransmissionOnt?", json), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        // An empty reply shows a toast only, while errCode and Status failures go
                        // through setWifiTimerResult and undo the toggle.
                        if (0 == response.length()) {
                            ToastUtil.show(WifiDetailActivity.this, R.string.getdatafailed);
                        } else {
                            setWifiTimerResult(response);
                        }
                    } catch (Resources.NotFoundException e) {
                        Logger.error(TAG, "", e);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    // A network error flips the timer switch and the rows back.
                    recoverWifiTimerSwitch();
                    ToastUtil.show(WifiDetailActivity.this, R.string.networkerror);
                }
            });
            request.setTag(TAG);
            mRequestQueue.add(request);
        }
    }
    
    /**
     * Only errCode "0" with a return_Parameter is decoded. That field is Base64 text of the
     * command's JSON reply. Otherwise the retry view shows the message that ErrorCode maps from
     * the errCode.
     */
    private void getSleepResult(final JSONObject json) throws Resources.NotFoundException, JSONException {
        if ("0".equals(JsonUtil.getParameter(json, "errCode")) && json.has("return_Parameter")) {
            JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(json, "return_Parameter")));
            getCommonSleepResult(jsonPara);
        } else {
            loadErrorRetry(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    getSleepStatus();
                }
            }, ErrorCode.getErrorMsg(RestUtil.getErrorCode(json)));
        }
    }
    
    /**
     * Handles sleep status from REST or from the engine (GETWIFISLEEPSTATUEHANDLER). For "ON" the
     * switch is set and the others are locked, and no further queries are made. Otherwise the
     * timer and hide states are fetched. Wi-Fi state is fetched only when Switch is exactly "OFF",
     * so any other value leaves the sleep and Wi-Fi switches untouched.
     */
    private void getCommonSleepResult(final JSONObject jsonPara) {
        if ("0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
            // Replaces the loading or error view once the device answers with Status "0". A later
            // failure in a follow-up query can still show the retry view again.
            loadSucceed();
            
            if (WIFI_SLEEP_ON.equals(JsonUtil.getParameter(jsonPara, "Switch"))) {
                switchWifisleepSSV.setChecked(true);
                setOtherBtn();
            } else {
                // Timer and hide are queried for any Switch value other than "ON", including an
                // empty one.
                getWifiTimerStatus();
                getWIFIHide();
                if (WIFI_SLEEP_OFF.equals(JsonUtil.getParameter(jsonPara, "Switch"))) {
                    switchWifisleepSSV.setChecked(false);
                    beforeSetWifiCheckStatus("query", false);
                }
            }
        } else {
            // A non-zero Status is treated like a failed read and offers a full reload from the
            // sleep query.
            loadErrorRetry(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    getSleepStatus();
                }
            }, R.string.getdatafailed);
        }
        
    }
    
    /**
     * Unwraps the REST reply of a query and hands the decoded device JSON to getCommonWifiResult.
     * Errors surface only as a toast.
     */
    private void getWifiResult(final JSONObject json) throws JSONException {
        if ("0".equals(JsonUtil.getParameter(json, "errCode")) && json.has("return_Parameter")) {
            JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(json, "return_Parameter")));
            getCommonWifiResult(jsonPara);
        } else {
            ToastUtil.show(WifiDetailActivity.this, ErrorCode.getErrorMsg(RestUtil.getErrorCode(json)));
        }
    }
    
    /**
     * Example: Enable "1" checks the switch. Enable "0" only unlocks it and leaves its checked
     * state as it was, which after a sleep OFF is the unchecked state set by setOtherBtn.
     */
    private void getCommonWifiResult(final JSONObject jsonPara) {
        if ("0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
            if ("1".equals(JsonUtil.getParameter(jsonPara, "Enable"))) {
                switchWifiSSV.setChecked(true);
            } else {
                switchWifiSSV.setDisabled(false);
            }
        } else {
            ToastUtil.show(WifiDetailActivity.this, R.string.getwifistatusfailed);
        }
        
    }
    
    /**
     * Flips the timer switch and keeps the rows and divider in step with the restored position.
     */
    private void recoverWifiTimerSwitch() {
        if (switchWifiTimerSSV.isNowStatus()) {
            switchWifiTimerSSV.setChecked(false);
            wifiTimerLinearLayout.setVisibility(View.GONE);
            wifiTimerLine.setVisibility(View.GONE);
        } else {
            switchWifiTimerSSV.setChecked(true);
            wifiTimerLinearLayout.setVisibility(View.VISIBLE);
            wifiTimerLine.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * REST wrapper around the timer set reply. A bad errCode undoes the toggle before any Status
     * is read.
     */
    private void setWifiTimerResult(final JSONObject json) throws JSONException {
        if ("0".equals(JsonUtil.getParameter(json, "errCode")) && json.has("return_Parameter")) {
            JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(json, "return_Parameter")));
            setCommonWifiTimerResult(jsonPara);
        } else {
            recoverWifiTimerSwitch();
            ToastUtil.show(WifiDetailActivity.this, ErrorCode.getErrorMsg(RestUtil.getErrorCode(json)));
        }
    }
    
    /**
     * Success changes nothing, because the switch already shows the requested state. Any Status
     * other than "0" undoes the toggle and shows the timer failure text.
     */
    private void setCommonWifiTimerResult(final JSONObject jsonPara) throws JSONException {
        if (!"0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
            recoverWifiTimerSwitch();
            ToastUtil.show(WifiDetailActivity.this, R.string.setwifitimerfailed);
        }
    }
    
    /**
     * The hide row and its divider appear only on Status "0", so a device that cannot report the
     * hide state never shows the row. HideSSID "1" checks the switch; any other value unchecks it.
     */
    private void getWifiHideResult(final JSONObject mObject) throws JSONException {
        if ("0".equals(JsonUtil.getParameter(mObject, "Status"))) {
            layoutHideWifi.setVisibility(View.VISIBLE);
            findViewById(R.id.hide_wifi_line).setVisibility(View.VISIBLE);
            
            if (HIDE_SSID.equals(JsonUtil.getParameter(mObject, "HideSSID"))) {
                hideWifiSwitch.setChecked(true);
            } else {
                hideWifiSwitch.setChecked(false);
            }
        }
    }
    
    /**
     * set wifi hide.
     */
    private void setWifiHide(final boolean checkState) {
        
        // Uses SSIDIndex "1", whereas setWifiStatus uses "0". The engine gets the plain command
        // JSON under SETWIFIHIDEINFOHANDLER; REST gets it Base64-encoded in mJsonObject.
        JSONObject paramJsonData = new JSONObject();
        // mJsonObject wraps the Base64 command for REST. The engine receives paramJsonData's text
        // without encoding.
        JSONObject mJsonObject = new JSONObject();
        try {
            paramJsonData.put("CmdType", "SET_WIFI_HIDE");
            paramJsonData.put("SequenceId", SecurityUtils.getSequenceId());
            paramJsonData.put("SSIDIndex", "1");
            // checkState true sends "1" (hide), false sends "0" (show).
            if (checkState) {
                paramJsonData.put(HIDE_WIFI, HIDE_SSID);
            } else {
                paramJsonData.put(HIDE_WIFI, SHOW_SSID);
                
            }
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJsonData.toString()));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
        // The command is built before this branch because both paths send the same paramJsonData.
        if (Util.isBelarusVersion(this) && engine != null) {
            engine.simpleControlONT(paramJsonData.toString(), RestUtil.Params.SETWIFIHIDEINFOHANDLER);
        } else {
            JsonObjectRequest jsonReq =
                    new JsonObjectRequest(Request.Method.GET, RestUtil.getUrl("rest/TransmissionOnt?", mJsonObject), null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                // A non-zero error code or a missing return_Parameter counts as
                                // failure: the error message is shown and the switch flipped back.
                                if ("0".equals(RestUtil.getErrorCode(response)) && response.has("return_Parameter")) {
                                    // The reply is decoded as UTF-8, matching the charset
                                    // getWIFIHide uses for its request.
                                    JSONObject mJsonObject =
                                            new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter"), Charset.forName("utf-8")));
                                    setWifiHideResult(mJsonObject);
                                } else {
                                    ToastUtil.show(WifiDetailActivity.this, ErrorCode.getErrorMsg(RestUtil.getErrorCode(response)));
                                    recoverHideWifiSwitch();
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                                ToastUtil.show(WifiDetailActivity.this, R.string.error_failed);
                                recoverHideWifiSwitch();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            Logger.error(TAG, "modifyWifiHide", error);
                            ToastUtil.show(WifiDetailActivity.this, R.string.error_failed);
                            recoverHideWifiSwitch();
                        }
                    });
            jsonReq.setTag(TAG);
            mRequestQueue.add(jsonReq);
        }
    }
    
    /**
     * Only Status "1" counts as failure. Example: Status "0", or no Status at all, shows the
     * error_0 message and keeps the new switch position.
     */
    private void setWifiHideResult(final JSONObject mJsonObject) {
        if ("1".equals(JsonUtil.getParameter(mJsonObject, "Status"))) {
            ToastUtil.show(WifiDetailActivity.this, R.string.error_failed);
            recoverHideWifiSwitch();
        } else {
            ToastUtil.show(WifiDetailActivity.this, R.string.error_0);
        }
    }
    
    /**
     * Get current wlan ap hide status.
     */
    private void getWIFIHide() {
        JSONObject mJsonObject = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("CmdType", "GET_WIFI_HIDE");
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
            paramJson.put("SSIDIndex", "1");
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("pluginName", "plugin_manage_huawei_ont");
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
        if (Util.isBelarusVersion(this) && engine != null) {
            // The engine reply arrives in callBack under GETWIFIHIDEINFOHANDLER.
            engine.simpleControlONT(paramJson.toString(), RestUtil.Params.GETWIFIHIDEINFOHANDLER);
        } else {
            JsonObjectRequest jsonReq =
                    new JsonObjectRequest(Request.Method.GET, RestUtil.getUrl("rest/TransmissionOnt?", mJsonObject), null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                // An empty reply is only logged. A non-zero error code or an empty
                                // return_Parameter is dropped without any message, so the hide row
                                // stays hidden.
                                if (0 == response.length()) {
                                    Logger.debug(TAG, "Get wifi hide failure.");
                                } else if ("0".equals(RestUtil.getErrorCode(response)) && !"".equals(JsonUtil.getParameter(response, "return_Parameter"))) {
                                    JSONObject mObject =
                                            new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter"), Charset.forName("utf-8")));
                                    getWifiHideResult(mObject);
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                    }, new WifiHideErrListner());
            jsonReq.setTag(TAG);
            mRequestQueue.add(jsonReq);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(final int id) {
        // The initial time is the last picked one, or 00:00 before any pick. onPrepareDialog
        // overwrites it with the shown text each time the dialog opens.
        TimePickerParameter tPickerParam = new TimePickerParameter();
        tPickerParam.setHourOfDay(mHour);
        tPickerParam.setMinute(mMinute);
        tPickerParam.setIs24HourView(true);
        // Both ids share one listener; picktimerStr, not the dialog id, tells the listener which
        // end was edited. Any other id yields no dialog.
        return id == STARTTIME_DIALOG_ID || id == ENDTIME_DIALOG_ID ? new NewTimePickerDialog(this, mTimeSetListener, tPickerParam) : null;
    }
    
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // The texts are expected in HH:mm form. Example: "08:30" splits into "08" and "30", which
        // parse in radix 10 to 8 and 30, so leading zeros are harmless.
        String[] startTimeArray = timerstarttime.getText().toString().split(":");
        String[] endTimeArray = timerendtime.getText().toString().split(":");
        switch (id) {
            case STARTTIME_DIALOG_ID:
                ((NewTimePickerDialog) dialog).updateTime(Integer.parseInt(startTimeArray[0], 10), Integer.parseInt(startTimeArray[1], 10));
                break;
            case ENDTIME_DIALOG_ID:
                ((NewTimePickerDialog) dialog).updateTime(Integer.parseInt(endTimeArray[0], 10), Integer.parseInt(endTimeArray[1], 10));
                break;
            default:
                break;
        }
    }
    
    private NewTimePickerDialog.OnTimeSetListener mTimeSetListener = new NewTimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(final NewTimePicker view, final int hourOfDay, final int minute) {
            String msg, strStartTime, strEndTime;
            // The texts are captured before updateTimeDisplay changes one of them, so the change
            // test at the end can tell whether anything was actually updated.
            strStartTime = timerstarttime.getText().toString();
            strEndTime = timerendtime.getText().toString();
            mHour = hourOfDay;
            mMinute = minute;
            Date current = new Date();
            int currentHours = current.getHours();
            int currentMinutes = current.getMinutes();
            // Minutes from now until the chosen time, wrapped past midnight. Example: now 22:10,
            // picked 07:05 gives 425 − 1330 = −905, plus 1440 = 535, that is 8 h 55 min. Picking
            // the current minute gives 0.
            int minutes = hourOfDay * 60 + minute - (currentHours * 60 + currentMinutes);
            if (minutes < 0) {
                minutes = minutes + (24 * 60);
            }
            int hours = minutes / 60;
            minutes = minutes % 60;
            
            // updateTimeDisplay may reject the new time and restore the old text. In that case
            // neither text changes and no toast is shown below.
            if (picktimerStr.equals("start")) {
                updateTimeDisplay(timerstarttime);
                msg = getString(R.string.healthmodel_change_start_time);
            } else {
                updateTimeDisplay(timerendtime);
                msg = getString(R.string.healthmodel_change_end_time);
            }
            // The hour part is left out when it is zero, so "0 minutes" is still appended when
            // both are zero.
            if (hours != 0) {
                msg += StringUtils.getI18nString(getString(R.string.healthmodel_hour), new String[] {String.valueOf(hours)});
            }
            msg += StringUtils.getI18nString(getString(R.string.healthmodel_minute), new String[] {String.valueOf(minutes)}) + getString(R.string.healthmodel_work);
            
            // The toast appears only when the two times differ and one of them really changed.
            // Re-picking the same time sends the timer command again but shows no toast.
            if (judgeTime(timerstarttime.getText().toString(), timerendtime.getText().toString()) && (!strStartTime.equals(timerstarttime.getText().toString())
                    || !strEndTime.equals(timerendtime.getText().toString()))) {
                ToastUtil.show(WifiDetailActivity.this, msg);
            }
        }
    };
    
    /**
     * Example: mHour 7 and mMinute 5 become "07:05". If that makes start equal to end, the old
     * text is restored with the timerfailed toast. Otherwise the timer is sent with Enable "1",
     * whatever the switch shows.
     */
    private void updateTimeDisplay(final TextView text) {
        
        CharSequence temp = text.getText();
        text.setText(new StringBuffer().append(mHour < 10 ? "0" + mHour : mHour).append(":").append(mMinute < 10 ? "0" + mMinute : mMinute));
        
        if (!judgeTime(timerstarttime.getText().toString(), timerendtime.getText().toString())) {
            text.setText(temp);
            
            ToastUtil.show(WifiDetailActivity.this, R.string.timerfailed);
        } else {
            setWifiTimerStatus(WIFI_SCHEDULE_OPEN);
        }
    }
    
    /**
     * True when the times differ in hour or minute, compared as numbers, so "8:00" equals "08:00".
     * A text without a colon or with non-numeric parts makes parseInt or the array access throw.
     */
    private boolean judgeTime(final String start, final String end) {
        return Integer.parseInt(start.split(":")[0], 10) != Integer.parseInt(end.split(":")[0], 10)
                || Integer.parseInt(start.split(":")[1], 10) != Integer.parseInt(end.split(":")[1], 10);
    }
    
    /**
     * Reads the timer state and times. A failed REST read offers a retry that repeats only this
     * query, not the whole sleep chain.
     */
    private void getWifiTimerStatus() {
        // Only the engine is checked, not the Belarus flag; the engine is created only in that
        // build, so both conditions agree. Its reply arrives under GETWIFIANDLEDSTATUEHANDLER.
        if (engine != null) {
            engine.simpleControlONT(null, RestUtil.Params.GETWIFIANDLEDSTATUEHANDLER);
        } else {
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
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, RestUtil.getUrl("rest/TransmissionOnt?", json), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        // An empty reply is treated as a failed read and shows the retry view.
                        if (0 == response.length()) {
                            loadErrorRetry(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    getWifiTimerStatus();
                                }
                            }, R.string.getdatafailed);
                        } else {
                            getWifiTimerResult(response);
                        }
                    } catch (Resources.NotFoundException e) {
                        Logger.error(TAG, "", e);
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    loadErrorRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            getWifiTimerStatus();
                        }
                    }, R.string.networkerror);
                }
            });
            jsonRequest.setTag(TAG);
            mRequestQueue.add(jsonRequest);
        }
    }
    
    /**
     * 获取定时Wi-Fi的开启状态
     * @throws JSONException
     */
    private void getWifiTimerResult(final JSONObject json) throws JSONException {
        if ("0".equals(JsonUtil.getParameter(json, "errCode")) && json.has("return_Parameter")) {
            JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(json, "return_Parameter")));
            getCommonWifiTimerResult(jsonPara);
        } else {
            loadErrorRetry(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    getWifiTimerStatus();
                }
            }, ErrorCode.getErrorMsg(RestUtil.getErrorCode(json)));
        }
        // Runs on both branches, so after a failed read the texts still show the last stored times
        // or the defaults. On success it runs a second time after getCommonWifiTimerResult.
        showScheduleTime();
    }
    
    /**
     * Static nested class, so it keeps no reference to the activity; it only logs failures of the
     * hide query.
     */
    private static class WifiHideErrListner implements Response.ErrorListener {
        @Override
        public void onErrorResponse(final VolleyError error) {
            Logger.error(TAG, "VolleyError GET_WIFI_HIDE", error);
        }
    }
    
    /**
     * Flips the hide switch back after a failed SET_WIFI_HIDE, using the same opposite-of-current
     * rule as the other recover methods.
     */
    private void recoverHideWifiSwitch() {
        if (hideWifiSwitch.isNowStatus()) {
            hideWifiSwitch.setChecked(false);
        } else {
            hideWifiSwitch.setChecked(true);
        }
    }
    
    /**
     * Only emptiness is checked. Any non-empty value is shown as received, and onPrepareDialog and
     * judgeTime later parse it as HH:mm.
     */
    private void showScheduleTime() {
        // 校验获取到的定时WIFI开始时间和结束时间是否异常
        if (startTime.isEmpty()) {
            timerstarttime.setText("00:00");
        } else {
            timerstarttime.setText(startTime);
        }
        if (endTime.isEmpty()) {
            timerendtime.setText("23:59");
        } else {
            timerendtime.setText(endTime);
        }
        
    }
}
