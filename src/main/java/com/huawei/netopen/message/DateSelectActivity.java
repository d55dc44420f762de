/*
 * Lets the user pick one day on a calendar opened at the current year and month, then hands the
 * picked date string back as the "time" extra with RESULT_OK. The caller's "type" and "time"
 * extras set a bound: type 0 rejects dates after time and type 1 rejects dates before it. A
 * rejected pick shows a toast and leaves the screen open.
 */
package com.huawei.netopen.message;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.message.datepicker.bizs.themes.DPTManager;
import com.huawei.netopen.message.datepicker.cons.DPMode;
import com.huawei.netopen.message.datepicker.views.DatePicker;
import com.huawei.netopen.sc.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateSelectActivity extends UIActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The colour is set on the DPTManager instance before setContentView inflates the picker.
        DPTManager.getInstance().setDefaultColor(getResources().getColor(R.color.linkhome_blue));

        setContentView(R.layout.activity_date_select);

        Intent intent = getIntent();

        final int type = intent.getIntExtra("type", 0);
        final String time = intent.getStringExtra("time");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String sDate = format.format(new Date());

        // The yyyy-MM-dd pattern gives three parts; only the year and the 1-based month are
        // parsed, and the day is dropped.
        String[] dateParts = sDate.split("-");

        final DatePicker picker = (DatePicker) findViewById(R.id.main_dp);

        if (dateParts.length == 3) {
            picker.setDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]));
        } else {
            // Fallback for when the formatted date does not split into three parts.
            picker.setDate(2016, 1);
        }

        picker.setFestivalDisplay(false);
        picker.setTodayDisplay(false);
        picker.setHolidayDisplay(false);
        picker.setDeferredDisplay(false);
        picker.setMode(DPMode.SINGLE);
        picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {

                // 限制大小
                if ((0 == type) && (!StringUtils.isEmpty(time)) && (date.compareTo(time) > 0)) {
                    ToastUtil.show(DateSelectActivity.this, R.string.set_date_tip1);

                    return;
                }

                if ((1 == type) && (!StringUtils.isEmpty(time)) && (date.compareTo(time) < 0)) {
                    ToastUtil.show(DateSelectActivity.this, R.string.set_date_tip2);

                    return;
                }

                Intent intent = new Intent();

                intent.putExtra("time", date);

                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

}
