/*
 * Edits a time window and a set of weekdays, then returns them to the calling screen. onCreate
 * takes an AutomaticRecordingBean from the launching Intent, or uses an empty one, and fills the
 * start and end labels in either full-day mode (00:00–23:59) or custom mode. The start and end
 * rows open a NewTimePickerDialog seeded from the label's current text, and each pick is written
 * back as zero-padded "HH:MM". Each label's tag keeps the last custom time, so switching from full
 * day back to custom restores it. Save requires at least one checked weekday and a start strictly
 * before the end, then finishes with RESULT_OK and the "start", "end", "week" and "cycleTime"
 * extras.
 */
package com.huawei.netopen.ont.mastercontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.MasterControlRepeatAdapter;
import com.huawei.netopen.common.entity.AutomaticRecordingBean;
import com.huawei.netopen.common.entity.RepeatWeekInfo;
import com.huawei.netopen.common.entity.parameter.TimePickerParameter;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The locale lint check is suppressed because String.format is called without a Locale when the
 * picked hour and minute are formatted.
 */
@SuppressLint ("DefaultLocale")
public class MasterControlTimeConfigActivity extends UIActivity implements View.OnClickListener {
    protected static final String TAG = MasterControlTimeConfigActivity.class.getName();
    
    private TextView tvStartTime;
    
    private TextView tvEndTime;
    
    private RelativeLayout rlStartTime;
    
    private RelativeLayout rlEndTime;
    
    private MasterControlRepeatAdapter repeatAdapter;
    
    private ListView weekdayLv;
    
    private Button saveBtn;
    
    private View topDefaultInclud;
    
    private TextView topcenterTitle;
    
    private ImageView topleftButton;
    
    private ImageView ivFullDay;
    
    private ImageView ivCustomSettings;
    
    private View llFullDay;
    
    private View llCustomSettings;
    
    private AutomaticRecordingBean mAutomaticRecordingBean;
    
    private List<RepeatWeekInfo> listWeek;
    
    // These strings are also compared against the bean's times, so full-day mode is recognised
    // only for the exact text "00:00" and "23:59".
    private static final String DEFAULT_START_TIME = "00:00";
    private static final String DEFAULT_CUSTOM_END_TIME = "06:00";
    private static final String DEFAULT_ALLDAY_END_TIME = "23:59";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mastercontrol_timeconfig);
        // initData has to run before initView, which reads mAutomaticRecordingBean; the two dialog
        // setups come last because they attach listeners to rows that initView looks up.
        initData();
        
        initView();
        startTimeSetupDialog();
        endTimeSetupDialog();
    }
    
    private void initData() {
        Intent intent = getIntent();
        // If the extra is missing or there is no Intent, an empty bean is used; its null times and
        // week then fall back to the defaults in initView.
        if (intent != null && intent.hasExtra("mAutomaticRecordingBean")) {
            mAutomaticRecordingBean = (AutomaticRecordingBean) intent.getSerializableExtra("mAutomaticRecordingBean");
        }
        else {
            mAutomaticRecordingBean = new AutomaticRecordingBean();
        }
    }
    
    public void initView() {
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        rlStartTime = (RelativeLayout) findViewById(R.id.rl_start_time);
        rlEndTime = (RelativeLayout) findViewById(R.id.rl_end_time);
        topDefaultInclud = findViewById(R.id.timeconfigdefault_includ);
        saveBtn = (Button) findViewById(R.id.save_button);
        topleftButton = (ImageView) topDefaultInclud.findViewById(R.id.topdefault_leftbutton);
        topcenterTitle = (TextView) topDefaultInclud.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(getResources().getString(R.string.setting_time));
        ivFullDay = (ImageView) findViewById(R.id.iv_full_day);
        ivCustomSettings = (ImageView) findViewById(R.id.iv_custom_settings);
        // Custom mode is drawn as selected first; the full-day branch below reverses this when the
        // bean matches 00:00–23:59.
        ivFullDay.setBackgroundResource(R.drawable.net_mode_unpressed);
        ivCustomSettings.setBackgroundResource(R.drawable.net_mode_pressed);
        llFullDay = findViewById(R.id.ll_full_day);
        llCustomSettings = findViewById(R.id.ll_custom_settings);
        llCustomSettings.setOnClickListener(this);
        llFullDay.setOnClickListener(this);
        topleftButton.setOnClickListener(this);
        String start;
        String end;
        if (DEFAULT_START_TIME.equals(mAutomaticRecordingBean.getBeginTime())
                && DEFAULT_ALLDAY_END_TIME.equals(mAutomaticRecordingBean.getEndTime())) {
            // This tag marks that the screen opened in full-day mode. The custom-settings click
            // reads it to seed 00:00–06:00 once, because no custom times were stored in the label
            // tags in this branch.
            ivFullDay.setTag("ivFullDay");
            tvStartTime.setText(DEFAULT_START_TIME);
            tvEndTime.setText(DEFAULT_ALLDAY_END_TIME);
            ivFullDay.setBackgroundResource(R.drawable.net_mode_pressed);
            ivCustomSettings.setBackgroundResource(R.drawable.net_mode_unpressed);
            findViewById(R.id.ll_full_time).setVisibility(View.GONE);
        } else {
            // A null begin time falls back to 00:00 and a null end time to 06:00. The tags receive
            // the same values so a later full-day/custom toggle can restore them.
            if (mAutomaticRecordingBean.getBeginTime() == null) {
                start = DEFAULT_START_TIME;
            } else {
                start = mAutomaticRecordingBean.getBeginTime();
            }
            tvStartTime.setText(start);
            tvStartTime.setTag(start);
            if (mAutomaticRecordingBean.getEndTime() == null) {
                end = DEFAULT_CUSTOM_END_TIME;
            } else {
                end = mAutomaticRecordingBean.getEndTime();
            }
            tvEndTime.setText(end);
            tvEndTime.setTag(end);
        }
        //初始化周数据
        listWeek = new ArrayList<RepeatWeekInfo>();
        weekdayLv = (ListView) findViewById(R.id.lv_weekday_list);
        /*
         * 控制回显
         */
        String[] week = {getResources().getString(R.string.monday), getResources().getString(R.string.tuesday),
                getResources().getString(R.string.wednesday), getResources().getString(R.string.thursday),
                getResources().getString(R.string.friday), getResources().getString(R.string.saturday),
                getResources().getString(R.string.sunday)};
        // The three arrays are parallel: index i in week, weekShort and cycleTimeArray is the same
        // day, Monday first through Sunday last.
        String[] weekShort = {getResources().getString(R.string.mon), getResources().getString(R.string.tue),
                getResources().getString(R.string.wed), getResources().getString(R.string.thu),
                getResources().getString(R.string.fri), getResources().getString(R.string.sat),
                getResources().getString(R.string.sun)};
        String[] cycleTimeArray = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        
        //AutomaticRecordingBean 本数据
        String obtainWeek;
        // A null week string becomes empty, so no day is preselected.
        if (mAutomaticRecordingBean.getWeek() == null) {
            obtainWeek = "";
        }
        else {
            obtainWeek = mAutomaticRecordingBean.getWeek();
        }
        RepeatWeekInfo weekInfo;
        for (int i = 0; i < week.length; i++) {
            weekInfo = new RepeatWeekInfo(week[i], weekShort[i], cycleTimeArray[i], false);
            // 根据当前数据状态设置选中状态
            if (obtainWeek.contains(cycleTimeArray[i]) || obtainWeek.contains(week[i])) {
                weekInfo.setSelectedState(true);
            }
            listWeek.add(weekInfo);
        }
        
        repeatAdapter = new MasterControlRepeatAdapter(this, listWeek);
        weekdayLv.setAdapter(repeatAdapter);
        repeatAdapter.notifyDataSetChanged();
        // 周期列表
        AdapterView.OnItemClickListener onItemClickListener = new WeekdayOnItemClickListener();
        weekdayLv.setOnItemClickListener(onItemClickListener);
        saveBtn.setOnClickListener(this);
    }
    
    //开始时间
    public void startTimeSetupDialog() {
        // Each click hides the soft keyboard if it is active, then opens a 24-hour picker preset
        // to the time shown in the start label.
        rlStartTime.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    imm.hideSoftInputFromWindow(tvStartTime.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                }
                // This parse needs the label text to hold a colon-separated hour and minute; the
                // label is only ever set from the defaults, the bean's begin time or a previous
                // pick.
                String[] timeArray = tvStartTime.getText().toString().split(":");
                TimePickerParameter tPickerParam = new TimePickerParameter();
                tPickerParam.setHourOfDay(Integer.parseInt(timeArray[0], 10));
                tPickerParam.setMinute(Integer.parseInt(timeArray[1], 10));
                tPickerParam.setIs24HourView(true);
                new NewTimePickerDialog(MasterControlTimeConfigActivity.this, new NewTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(NewTimePicker view, int hourOfDay, int minute) {
                        // "%2d" pads with a space and the replace turns it into a zero. For
                        // example, hour 9 and minute 5 become "09:05", which matches the parse
                        // above and the comparison in judgeTime.
                        String selectHour = String.format("%2d", hourOfDay).replace(" ", "0");
                        String selectMinute = String.format("%2d", minute).replace(" ", "0");
                        String startTime = selectHour + ":" + selectMinute;
                        tvStartTime.setText(startTime);
                        // The tag mirrors the text so a later switch from full day back to custom
                        // shows this pick again.
                        tvStartTime.setTag(startTime);
                    }
                    
                }, tPickerParam
                ).show();
                
            }
        });
        
    }
    
    @SuppressLint ("DefaultLocale")
    public void endTimeSetupDialog() {
        // Same flow as the start row, applied to the end label and its tag.
        rlEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    imm.hideSoftInputFromWindow(tvEndTime.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                }
                Calendar c = Calendar.getInstance();
                String[] timeArray = tvEndTime.getText().toString().split(":");
                TimePickerParameter tPickerParam = new TimePickerParameter();
                tPickerParam.setHourOfDay(Integer.parseInt(timeArray[0], 10));
                tPickerParam.setMinute(Integer.parseInt(timeArray[1], 10));
                tPickerParam.setIs24HourView(true);
                new NewTimePickerDialog(MasterControlTimeConfigActivity.this, new NewTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(NewTimePicker view, int hourOfDay, int minute) {
                        String selectHour = String.format("%2d", hourOfDay).replace(" ", "0");
                        String selectMinute = String.format("%2d", minute).replace(" ", "0");
                        String endTime = selectHour + ":" + selectMinute;
                        tvEndTime.setText(endTime);
                        tvEndTime.setTag(endTime);
                    }
                }, tPickerParam
                ).show();
                
            }
        });
        
    }
    
    // Builds a space-separated list of the full names of the checked days, in Monday-to-Sunday
    // order. Each name is prefixed with a space and trim drops the leading one, so no selection
    // gives "". inten uses this string both as the "week" extra and as the test that at least one
    // day is chosen.
    public String selectWeek() {
        StringBuffer str = new StringBuffer("");
        listWeek = repeatAdapter.getWeekList();
        if (!listWeek.isEmpty()) {
            for (int i = 0; i < listWeek.size(); i++) {
                if (listWeek.get(i).isSelected()) {
                    str.append(' ');
                    str.append(listWeek.get(i).getFullName());
                }
            }
        }
        
        return str.toString().trim();
    }
    
    /*
     * Monday,Tuesday
     */
    public String selectCycleTime() {
        StringBuffer str = new StringBuffer("");
        listWeek = repeatAdapter.getWeekList();
        if (!listWeek.isEmpty()) {
            for (int i = 0; i < listWeek.size(); i++) {
                
                if (listWeek.get(i).isSelected()) {
                    if (str.length() > 0)
                        str.append(',');
                    str.append(listWeek.get(i).getCycleTime());
                }
            }
        }
        
        return str.toString().trim();
    }
    
    // 返回设置信息
    public void inten() {
        String date = selectWeek();
        String cycleTime = selectCycleTime();
        if (!"".equals(date)) {
            String startime = tvStartTime.getText().toString();
            String endtime = tvEndTime.getText().toString();
            Intent intent = new Intent();
            if (judgeTime(startime, endtime)) {
                intent.putExtra("start", startime);
                intent.putExtra("end", endtime);
                intent.putExtra("week", date);
                intent.putExtra("cycleTime", cycleTime);
                this.setResult(RESULT_OK, intent);
                this.finish();
            }
            else {
                ToastUtil.show(this, R.string.set_date_tip1);
            }
            
        }
        else {
            ToastUtil.show(this, R.string.selectdevice);
        }
        
    }
    
    //校验开始时间早于结束时间
    private boolean judgeTime(String start, String end) {
        // Compares hours first, then minutes only when the hours are equal, so the end must be
        // strictly later on the same day. For example, 08:30–09:00 passes, while 08:30–08:30 and
        // 22:00–06:00 both fail.
        boolean result = true;
        if (Integer.parseInt(start.split(":")[0], 10) > Integer.parseInt(end.split(":")[0], 10)) {
            result = false;
        }
        else if (Integer.parseInt(start.split(":")[0], 10) == Integer.parseInt(end.split(":")[0], 10)) {
            if (Integer.parseInt(start.split(":")[1], 10) >= Integer.parseInt(end.split(":")[1], 10)) {
                result = false;
            }
        }
        return result;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow finishes without calling setResult, so the caller gets no extras.
            case R.id.topdefault_leftbutton:
                finish();
                break;
            case R.id.ll_full_day:
                // Full day changes only the label text and leaves the tags alone, so a custom
                // range chosen earlier survives a full-day and then custom toggle.
                tvStartTime.setText(DEFAULT_START_TIME);
                tvEndTime.setText(DEFAULT_ALLDAY_END_TIME);
                ivFullDay.setBackgroundResource(R.drawable.net_mode_pressed);
                ivCustomSettings.setBackgroundResource(R.drawable.net_mode_unpressed);
                findViewById(R.id.ll_full_time).setVisibility(View.GONE);
                break;
            case R.id.ll_custom_settings:
                // Runs only on the first switch to custom after opening in full-day mode. It
                // clears the marker and seeds 00:00–06:00 so the tag restore below has values.
                if ("ivFullDay".equals(ivFullDay.getTag())) {
                    ivFullDay.setTag("");
                    tvStartTime.setText(DEFAULT_START_TIME);
                    tvStartTime.setTag(DEFAULT_START_TIME);
                    tvEndTime.setText(DEFAULT_CUSTOM_END_TIME);
                    tvEndTime.setTag(DEFAULT_CUSTOM_END_TIME);
                }
                // Restores each label from its tag, which holds the last custom time, replacing
                // the full-day text.
                if (tvStartTime.getTag() != null) {
                    tvStartTime.setText(tvStartTime.getTag().toString());
                }
                if (tvEndTime.getTag() != null) {
                    tvEndTime.setText(tvEndTime.getTag().toString());
                }
                ivFullDay.setBackgroundResource(R.drawable.net_mode_unpressed);
                ivCustomSettings.setBackgroundResource(R.drawable.net_mode_pressed);
                findViewById(R.id.ll_full_time).setVisibility(View.VISIBLE);
                break;
            case R.id.save_button:
                inten();
                break;
            default:
                break;
        }
    }
    
    // Static, so it holds no reference to the activity and reaches the adapter through the parent
    // view. The checkbox is set to the negation of the current state before the model is flipped,
    // so both end up with the same new value; notifyDataSetChanged then redraws the rows from the
    // model.
    private static class WeekdayOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MasterControlRepeatAdapter adapter = (MasterControlRepeatAdapter) parent.getAdapter();
            RepeatWeekInfo weekInfo = (RepeatWeekInfo) adapter.getItem(position);
            CheckBox ivRadiobutSelected = (CheckBox) view.findViewById(R.id.iv_radiobtn_selected_img);
            ivRadiobutSelected.setChecked(!weekInfo.isSelected());
            weekInfo.setSelectedState(!weekInfo.isSelected());
            adapter.notifyDataSetChanged();
        }
    }
}
