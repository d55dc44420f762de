/*
 * Shows and edits a router's Wi-Fi settings: on/off switches for a combined entry and for the 2.4G
 * and 5G bands, hide-SSID switches, a switch that syncs Wi-Fi settings to access points, and a
 * daily Wi-Fi timer with start and end times. Every read and write goes through the presenter,
 * which reports back through the WifiManagerUI callbacks that check switches, reveal rows and set
 * the isAll flag. isAll decides whether actions on the combined entry also go to the 5G band.
 * Timer edits run from a row click through showDialog, onCreateDialog and onPrepareDialog to the
 * shared time listener, then updateTimeDisplay and judgeTime. On back, the combined switch state
 * is returned only when the presenter has reported a switch state.
 */
package com.huawei.netopen.ont.wifisetting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.parameter.TimePickerParameter;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.ont.mastercontrol.NewTimePicker;
import com.huawei.netopen.ont.mastercontrol.NewTimePickerDialog;
import com.huawei.netopen.ont.presenter.WifiManagerPresenter;
import com.huawei.netopen.ont.presenter.impl.WifiManagerPresenterImpl;
import com.huawei.netopen.ont.presenter.ui.WifiManagerUI;
import com.huawei.netopen.sc.R;

import java.util.Date;

/**
 * The main menu in this Activity for users to configure: change Wi-Fi password, Wi-Fi name, switch AP(Access Point) Wi-Fi
 */
public class WifiManagerActivity extends UIActivity implements WifiManagerUI, View.OnClickListener
{
    /**
     * Row containers and divider lines toggled at runtime; several of them are revealed only when
     * a presenter callback reports that the router supports the feature.
     */
    private View layHideWifi, viewApConfig, lineApConfig, layApConfig, wifiTimerLine, lineHideWifi, lineHideWifiFive, layHideWifiFive,
        lineHideWifiNormal, layHideWifiNormal, lineWifiSwitchAll, wifiManagerAll, wifiManagerNotAll, wifiSwitchAll;
    
    private WifiManagerPresenter presenter;
    
    /**
     * Band switches map to indexes used by operateWifiStatus and requestOperate: ssvWifiSwitch is
     * 0 (combined), ssvWifiSwitchNormal is 1 (2.4G) and ssvWifiSwitchFive is 2 (5G).
     */
    private SlipSwitchView ssvWifiSwitch, ssvWifiAll, ssvWifiSwitchNormal, ssvWifiSwitchFive, syncWifiSwitch,
        ssvHide, ssvHideFive, ssvHideNormal, switchWifiTimerSSV;
    
    private View wifiTimerLinearLayout;
    
    private TextView timerstarttime, timerendtime;
    
    private Dialog mDialog;
    
    private final static int STARTTIME_DIALOG_ID = 0, ENDTIME_DIALOG_ID = 1;
    
    /**
     * Static, so it is shared by every instance; it records which time row opened the picker
     * because both pickers share one listener that reads it.
     */
    private static int CURRENT_DIALOG_ID = -1;
    
    /**
     * Last time chosen in a picker; it seeds the picker on first creation (0:00 before any pick)
     * and is formatted by updateTimeDisplay.
     */
    private int mHour, mMinute;
    
    /**
     * isAll is true only when showResult reports both support and equal band settings;
     * isWifiSwitchChange becomes true once the presenter has pushed a switch state and gates the
     * result sent back on exit.
     */
    private boolean isAll, isWifiSwitchChange;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_manager);
        
        presenter = new WifiManagerPresenterImpl(this);
        presenter.onCreate();
        initView();
        
        // Runs after initView so the presenter's replies find every view already bound.
        initData();
    }
    
    private void initView()
    {
        View topDefault = findViewById(R.id.top_wifi_manager);
        TextView topCenterTitle = (TextView)topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.mws_wifipwdsettingtitle);
        topDefault.findViewById(R.id.topdefault_leftbutton).setOnClickListener(this);
        
        wifiSwitchAll = findViewById(R.id.ll_wifi_switch_all);
        lineWifiSwitchAll = findViewById(R.id.wifi_switch_all_line);
        ssvWifiAll = (SlipSwitchView)findViewById(R.id.wifi_setting_switch_all);
        // The combined switch does not send its own state; it asks the presenter to bring both
        // bands into the same state.
        ssvWifiAll.setOnChangedListener(new SlipSwitchView.OnChangedListener()
        {
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
            {
                // when wifi switch change and the relative Wi-Fi state is not consistent
                // we need to execute this function to consistent the wifi switch
                presenter.setWifiSameState();
            }
        });
        wifiManagerAll = findViewById(R.id.ll_wifi_manager_all);
        wifiManagerNotAll = findViewById(R.id.ll_wifi_manager_not_all);
        // Wi-Fi switch except 2.4G and 5G
        View lineWifiSwitch = findViewById(R.id.wifi_switch_line);
        View layWifiSwitch = findViewById(R.id.lay_wifi_switch);
        ssvWifiSwitch = (SlipSwitchView)findViewById(R.id.wifi_switch);
        View layWifiSet = findViewById(R.id.layout_wifi_set);
        lineHideWifi = findViewById(R.id.hide_wifi_line);
        layHideWifi = findViewById(R.id.layout_hide_wifi);
        ssvHide = (SlipSwitchView)findViewById(R.id.hide_wifi_switch);
        layWifiSet.setOnClickListener(this);
        // monitoring the WiFi switch state
        ssvWifiSwitch.setOnChangedListener(new SlipSwitchView.OnChangedListener()
        {
            
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
            {
                operateWifiStatus(checkState, 0);
            }
        });
        // Hiding through the combined row always sets the 2.4G band, and also the 5G band when the
        // bands are being managed together.
        ssvHide.setOnChangedListener(new SlipSwitchView.OnChangedListener()
        {
            
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
            {
                presenter.setWifiHide(checkState, true);
                if(isAll)
                {
                    presenter.setWifiHide(checkState, false);
                }
            }
        });
        // With a local login the on/off rows are removed, so the radios cannot be switched from
        // this screen; the hide rows are not affected.
        if(Util.isLocalLogin(this))
        {
            lineWifiSwitch.setVisibility(View.GONE);
            layWifiSwitch.setVisibility(View.GONE);
        }
        
        // Wi-Fi switch 2.4G
        View lineWifiSwitchNormal = findViewById(R.id.wifi_switch_line_2_4);
        View layWifiSwitchNormal = findViewById(R.id.lay_wifi_switch_2_4);
        TextView wifiSwitchTipNormal = (TextView)findViewById(R.id.tv_wifi_switch_2_4);
        ssvWifiSwitchNormal = (SlipSwitchView)findViewById(R.id.wifi_switch_2_4);
        View layWifiSetNormal = findViewById(R.id.layout_wifi_set_2_4);
        lineHideWifiNormal = findViewById(R.id.hide_wifi_line_2_4);
        layHideWifiNormal = findViewById(R.id.layout_hide_wifi_2_4);
        ssvHideNormal = (SlipSwitchView)findViewById(R.id.hide_wifi_switch_2_4);
        // The band label is the fixed prefix plus the localized Wi-Fi word, e.g. "2.4G " followed
        // by that string.
        wifiSwitchTipNormal.setText("2.4G " + getResources().getString(R.string.healthmodel_wifi));
        layWifiSetNormal.setOnClickListener(this);
        ssvWifiSwitchNormal.setOnChangedListener(new SlipSwitchView.OnChangedListener()
        {
            
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
            {
                operateWifiStatus(checkState, 1);
            }
        });
        
        ssvHideNormal.setOnChangedListener(new SlipSwitchView.OnChangedListener()
        {
            
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
            {
                presenter.setWifiHide(checkState, true);
            }
        });
        if(Util.isLocalLogin(this))
        {
            lineWifiSwitchNormal.setVisibility(View.GONE);
            layWifiSwitchNormal.setVisibility(View.GONE);
        }
        
        // Wi-Fi switch 5G
        View lineWifiSwitchFive = findViewById(R.id.wifi_switch_line_5);
        View layWifiSwitchFive = findViewById(R.id.lay_wifi_switch_5);
        TextView wifiSwitchTipFive = (TextView)findViewById(R.id.tv_wifi_switch_5);
        ssvWifiSwitchFive = (SlipSwitchView)findViewById(R.id.wifi_switch_5);
        View layWifiSetFive = findViewById(R.id.layout_wifi_set_5);
        lineHideWifiFive = findViewById(R.id.hide_wifi_line_5);
        layHideWifiFive = findViewById(R.id.layout_hide_wifi_5);
        ssvHideFive = (SlipSwitchView)findViewById(R.id.hide_wifi_switch_5);
        wifiSwitchTipFive.setText("5G " + getResources().getString(R.string.healthmodel_wifi));
        layWifiSetFive.setOnClickListener(this);
        ssvWifiSwitchFive.setOnChangedListener(new SlipSwitchView.OnChangedListener()
        {
            
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
            {
                operateWifiStatus(checkState, 2);
            }
        });
        
        ssvHideFive.setOnChangedListener(new SlipSwitchView.OnChangedListener()
        {
            
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
            {
                presenter.setWifiHide(checkState, false);
            }
        });
        if(Util.isLocalLogin(this))
        {
            lineWifiSwitchFive.setVisibility(View.GONE);
            layWifiSwitchFive.setVisibility(View.GONE);
        }
        
        // AP switch
        viewApConfig = findViewById(R.id.view_ap_config);
        lineApConfig = findViewById(R.id.hide_ap_line);
        layApConfig = findViewById(R.id.layout_ap_config);
        syncWifiSwitch = (SlipSwitchView)findViewById(R.id.ap_config_switch);
        // Pushes the access-point sync choice straight to the presenter with no confirmation.
        syncWifiSwitch.setOnChangedListener(new SlipSwitchView.OnChangedListener()
        {
            
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
            {
                presenter.setSyncWifiSwitchToAp(checkState);
            }
        });
        
        timerstarttime = (TextView)findViewById(R.id.timer_startID);
        timerendtime = (TextView)findViewById(R.id.timer_endID);
        
        wifiTimerLinearLayout = findViewById(R.id.layout_wifitimer);
        wifiTimerLine = findViewById(R.id.timer_horizontal_line);
        
        switchWifiTimerSSV = (SlipSwitchView)findViewById(R.id.switch_wifitimer);
        // Shows or hides the time rows to match the switch and sends the times currently
        // displayed, so the switch must not be toggled before those texts hold parsable times.
        switchWifiTimerSSV.setOnChangedListener(new SlipSwitchView.OnChangedListener()
        {
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
            {
                wifiTimerLinearLayout.setVisibility(checkState ? View.VISIBLE : View.GONE);
                wifiTimerLine.setVisibility(checkState ? View.VISIBLE : View.GONE);
                presenter.setWifiTimerStatus(checkState,
                    timerstarttime.getText().toString().trim(),
                    timerendtime.getText().toString().trim());
            }
        });
        
        View pickStartTime = findViewById(R.id.ll_open_wifi_time_block);
        pickStartTime.setOnClickListener(this);
        
        View pickEndTime = findViewById(R.id.ll_close_wifi_time_block);
        pickEndTime.setOnClickListener(this);
    }
    
    private void initData()
    {
        presenter.getWifiStatus();
        presenter.getWIFIHide();
        presenter.getSyncWifiSwitchToAp();
        presenter.getWifiTimerStatus();
    }
    
    /**
     * Operate WiFi status.<br>
     * @param checkState
     *            operate type: true means for turning on WiFi, false means for turning off WiFi
     * @param switchIndex
     *            Wi-Fi index
     */
    private void operateWifiStatus(final boolean checkState, final int switchIndex)
    {
        if(checkState)
        {
            requestOperate(checkState, switchIndex);
        }
        else
        {
            final AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
            builder.setTitle(R.string.speedup_dialog_title);
            builder.setMessage(R.string.confirm_close_wifi_content);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    requestOperate(checkState, switchIndex);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    switch(switchIndex)
                    {
                        case 0:
                            ssvWifiSwitch.setChecked(true);
                            break;
                        case 1:
                            ssvWifiSwitchNormal.setChecked(true);
                            break;
                        case 2:
                            ssvWifiSwitchFive.setChecked(true);
                            break;
                        default:
                            break;
                    }
                }
            });
            AppBasicDialog dialog = builder.create();
            // Not cancelable, so the dialog ends only through confirm or cancel and the switch
            // never stays off without a request being sent.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    
    /**
     * Send request to operate wifi.
     * @param checkState
     *            wifi status
     * @param switchIndex
     *            Wi-Fi index
     */
    private void requestOperate(boolean checkState, int switchIndex)
    {
        // The second presenter argument selects the band: true for the 2.4G band and false for 5G.
        // Index 0 sends to 2.4G and, when isAll is set, repeats the request for 5G.
        switch(switchIndex)
        {
            case 0:
                presenter.setWifiStatus(checkState, true);
                if(isAll)
                {
                    presenter.setWifiStatus(checkState, false);
                }
                break;
            case 1:
                presenter.setWifiStatus(checkState, true);
                break;
            case 2:
                presenter.setWifiStatus(checkState, false);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void setWifiSwitchStatus(boolean isOpen, boolean isSingleWifi)
    {
        // Marks that a state was received so leftBtnBack will return it; a true isSingleWifi
        // updates both the combined and 2.4G switches, while false updates only the 5G switch.
        isWifiSwitchChange = true;
        if(isSingleWifi)
        {
            ssvWifiSwitch.setChecked(isOpen);
            ssvWifiSwitchNormal.setChecked(isOpen);
        }
        else
        {
            ssvWifiSwitchFive.setChecked(isOpen);
        }
        
    }
    
    @Override
    public void setHideWifiSwitchStatus(boolean isOpen, boolean isSingleWifi)
    {
        // Hide rows become visible only here, after the presenter reports a value for that band.
        if(isSingleWifi)
        {
            layHideWifi.setVisibility(View.VISIBLE);
            lineHideWifi.setVisibility(View.VISIBLE);
            ssvHide.setChecked(isOpen);
            
            lineHideWifiNormal.setVisibility(View.VISIBLE);
            layHideWifiNormal.setVisibility(View.VISIBLE);
            ssvHideNormal.setChecked(isOpen);
        }
        else
        {
            layHideWifiFive.setVisibility(View.VISIBLE);
            lineHideWifiFive.setVisibility(View.VISIBLE);
            ssvHideFive.setChecked(isOpen);
        }
        
    }
    
    @Override
    public void showResult(boolean isSupport, boolean isSame)
    {
        // isShowAll reduces to "not supported, or bands equal". For example, supported with
        // differing bands gives isAll false and isShowAll false, so the per-band panel is shown;
        // not supported gives the combined panel without the all-switch row.
        isAll = isSupport && isSame ? true : false;
        boolean isShowAll = isSupport && (!isSupport || !isSame) ? false : true;
        wifiSwitchAll.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        lineWifiSwitchAll.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        wifiManagerAll.setVisibility(isShowAll ? View.VISIBLE : View.GONE);
        wifiManagerNotAll.setVisibility(!isShowAll ? View.VISIBLE : View.GONE);
        ssvWifiAll.setChecked(isAll);
    }
    
    @Override
    public void setSyncApSwitchStatus(boolean isOpen)
    {
        // The access-point rows appear only when the presenter reports a sync state.
        viewApConfig.setVisibility(View.VISIBLE);
        lineApConfig.setVisibility(View.VISIBLE);
        layApConfig.setVisibility(View.VISIBLE);
        syncWifiSwitch.setChecked(isOpen);
    }
    
    @Override
    public void setWifiTimeStatus(boolean isOpen, String startTime, String endTime)
    {
        // Time texts are expected in "H:M" form, since the pickers and judgeTime split them on
        // ":".
        switchWifiTimerSSV.setChecked(isOpen);
        wifiTimerLinearLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        wifiTimerLine.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        timerstarttime.setText(startTime);
        timerendtime.setText(endTime);
    }
    
    @Override
    public void showLoading()
    {
        // The loading dialog is created lazily once and reused for every later request.
        if(null == mDialog)
        {
            mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.show();
    }
    
    @Override
    public void dismissLoading()
    {
        if(mDialog != null)
        {
            mDialog.dismiss();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            // Wi-Fi all
            case R.id.layout_wifi_set:
                // The combined row opens settings for SSID index "1", passing isAll so that screen
                // can apply changes to both bands; the band rows always pass false, with "1" for
                // 2.4G and "5" for 5G.
                goToSetting("1", isAll);
                break;
            case R.id.layout_wifi_set_2_4:
                goToSetting("1", false);
                break;
            case R.id.layout_wifi_set_5:
                goToSetting("5", false);
                break;
            case R.id.topdefault_leftbutton:
                leftBtnBack();
                break;
            case R.id.ll_open_wifi_time_block:
                // Set before showDialog because the shared time listener reads this value to
                // decide which text to update.
                CURRENT_DIALOG_ID = STARTTIME_DIALOG_ID;
                showDialog(STARTTIME_DIALOG_ID);
                break;
            case R.id.ll_close_wifi_time_block:
                CURRENT_DIALOG_ID = ENDTIME_DIALOG_ID;
                showDialog(ENDTIME_DIALOG_ID);
                break;
            default:
                break;
        }
    }
    
    private void goToSetting(String index, boolean isSame)
    {
        Intent intent = new Intent(this, WifiSettingActivity.class);
        intent.putExtra("isSame", isSame);
        intent.putExtra("SSIDIndex", index);
        // Request code 0; onActivityResult forwards any RESULT_OK reply carrying data to the
        // presenter without checking the code.
        startActivityForResult(intent, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled settings screen, or one returning no data, leaves the current state
        // untouched.
        if(data != null && RESULT_OK == resultCode)
        {
            presenter.onResult(data);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The presenter is released after its teardown, so no later callback may use it.
        presenter.onDestoroy();
        presenter = null;
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Managed dialogs are built once per id; the time given here is only the first default,
        // because onPrepareDialog overwrites it from the displayed text before each showing.
        TimePickerParameter tPickerParam = new TimePickerParameter();
        tPickerParam.setHourOfDay(mHour);
        tPickerParam.setMinute(mMinute);
        tPickerParam.setIs24HourView(true);
        
        return id == STARTTIME_DIALOG_ID || ENDTIME_DIALOG_ID == id ? new NewTimePickerDialog(this, mTimeSetListener, tPickerParam)
            : null;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Needs each text to hold "H:M"; text without a colon makes index 1 throw. Radix 10 parses
        // "08" as 8.
        final String[] startTimeArray = timerstarttime.getText().toString().split(":");
        final String[] endTimeArray = timerendtime.getText().toString().split(":");
        
        switch(id)
        {
            case STARTTIME_DIALOG_ID:
                ((NewTimePickerDialog)dialog).updateTime(Integer.parseInt(startTimeArray[0], 10), Integer.parseInt(startTimeArray[1], 10));
                break;
            case ENDTIME_DIALOG_ID:
                ((NewTimePickerDialog)dialog).updateTime(Integer.parseInt(endTimeArray[0], 10), Integer.parseInt(endTimeArray[1], 10));
                break;
            default:
                break;
        }
    }
    
    private NewTimePickerDialog.OnTimeSetListener mTimeSetListener = new NewTimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(NewTimePicker view, int hourOfDay, int minute)
        {
            // Captured before the pick is applied, so the toast below fires only when a displayed
            // time actually changed.
            final String strStartTime = timerstarttime.getText().toString();
            final String strEndTime = timerendtime.getText().toString();
            
            mHour = hourOfDay;
            mMinute = minute;
            
            Date current = new Date();
            final int currentHours = current.getHours();
            final int currentMinutes = current.getMinutes();
            
            // Minutes from now until the chosen time, wrapping past midnight. For example, now
            // 22:30 and chosen 01:15 gives 75 - 1350 = -1275, plus 1440 is 165, which is 2 hours
            // 45 minutes.
            int minutes = hourOfDay * 60 + minute - (currentHours * 60 + currentMinutes);
            if(minutes < 0)
            {
                minutes += 24 * 60;
            }
            
            int hours = minutes / 60;
            minutes %= 60;
            
            String msg;
            if(CURRENT_DIALOG_ID == STARTTIME_DIALOG_ID)
            {
                updateTimeDisplay(timerstarttime);
                msg = getString(R.string.healthmodel_change_start_time);
            }
            else
            {
                updateTimeDisplay(timerendtime);
                msg = getString(R.string.healthmodel_change_end_time);
            }
            
            // The hour part is omitted when the wait is under an hour; the minute part is always
            // added, even when it is 0.
            if(hours != 0)
            {
                msg += StringUtils.getI18nString(getString(R.string.healthmodel_hour), new String[] {String.valueOf(hours)});
            }
            
            msg += StringUtils.getI18nString(getString(R.string.healthmodel_minute), new String[] {String.valueOf(minutes)});
            msg += getString(R.string.healthmodel_work);
            
            // No toast when the new time was rejected, since updateTimeDisplay restored the old
            // text and both texts are then unchanged.
            if(judgeTime(timerstarttime.getText().toString(), timerendtime.getText().toString())
                && (!strStartTime.equals(timerstarttime.getText().toString()) || !strEndTime.equals(timerendtime.getText().toString())))
            {
                ToastUtil.show(WifiManagerActivity.this, msg);
            }
        }
    };
    
    /**
     * Writes mHour and mMinute zero-padded, e.g. 7 and 5 become "07:05". If start and end then
     * match, the old text is restored and an error toast shown; otherwise the timer is sent with
     * the switch's current state.
     */
    private void updateTimeDisplay(TextView text)
    {
        CharSequence oldText = text.getText();
        
        text.setText(new StringBuffer().append(mHour < 10 ? "0" + mHour : mHour).append(":")
            .append(mMinute < 10 ? "0" + mMinute : mMinute));
        
        if(!judgeTime(timerstarttime.getText().toString(), timerendtime.getText().toString()))
        {
            text.setText(oldText);
            ToastUtil.show(this, R.string.timerfailed);
        }
        else
        {
            presenter.setWifiTimerStatus(switchWifiTimerSSV.isNowStatus(),
                timerstarttime.getText().toString().trim(),
                timerendtime.getText().toString().trim());
        }
    }
    
    private boolean judgeTime(String start, String end)
    {
        // True when the hour or the minute differs, so "08:00" and "8:00" count as equal; both
        // texts must hold "H:M".
        return Integer.parseInt(start.split(":")[0], 10) != Integer.parseInt(end.split(":")[0], 10) || Integer.parseInt(start.split(":")[1], 10) != Integer.parseInt(end.split(":")[1], 10);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled like the title's back button and reported as consumed; other keys go to
        // the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            leftBtnBack();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    
    private void leftBtnBack()
    {
        // The combined switch state is returned as "isOpenWifi" only after the presenter has set a
        // switch state; otherwise the activity finishes with no result set.
        if(isWifiSwitchChange)
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOpenWifi", ssvWifiSwitch.isNowStatus());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
