/*
 * Shows a dialog with year, month and day wheels that open on today's date, and reports the chosen
 * day through its own OnClickListener. onCreate builds the wheels and ties the day range to the
 * chosen year and month. midnight() turns the wheel values into a Calendar, which gives both that
 * range and the millisecond time passed to onSure. The listener's boolean decides whether a button
 * press closes the dialog.
 */
package com.huawei.netopen.message.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.huawei.netopen.sc.R;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮选择一天；打开时选中今天
 */
public class SelectDateDialog extends Dialog implements View.OnClickListener {
    /**
     * 返回 true 时对话框保持打开
     */
    public interface OnClickListener {
        /**
         * @param month 1-12
         * @param time  所选日期当地零点的毫秒数
         */
        boolean onSure(int year, int month, int day, long time);

        boolean onCancel();
    }

    /**
     * Lowest selectable year. The top is the current year, so future years cannot be picked.
     */
    private static final int FIRST_YEAR = 1970;

    private NumberPicker year;

    private NumberPicker month;

    private NumberPicker day;

    private OnClickListener listener;

    public SelectDateDialog(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_date);
        Calendar today = Calendar.getInstance();
        year = wheel(R.id.np_select_year, FIRST_YEAR, today.get(Calendar.YEAR), today.get(Calendar.YEAR));
        month = wheel(R.id.np_select_month, 1, 12, today.get(Calendar.MONTH) + 1);
        // The day wheel starts with this month's length, for example 30 when opened in April.
        day = wheel(R.id.np_select_day, 1, today.getActualMaximum(Calendar.DAY_OF_MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener monthDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only year and month changes land here. Switching to February 2023 sets the top
                // day to 28.
                day.setMaxValue(midnight().getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        year.setOnValueChangedListener(monthDays);
        month.setOnValueChangedListener(monthDays);
        findViewById(R.id.btn_select_date_sure).setOnClickListener(this);
        findViewById(R.id.btn_select_date_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean keepOpen = false;
        // With no listener set, both buttons just dismiss.
        if (listener != null) {
            if (v.getId() == R.id.btn_select_date_sure) {
                Calendar chosen = midnight();
                // Moves from the 1st to the chosen day. The time fields stay zero after clear().
                chosen.set(Calendar.DAY_OF_MONTH, day.getValue());
                keepOpen = listener.onSure(year.getValue(), month.getValue(), day.getValue(), chosen.getTimeInMillis());
            } else {
                keepOpen = listener.onCancel();
            }
        }
        if (!keepOpen) {
            dismiss();
        }
    }

    /**
     * 所选年月 1 日的当地零点
     */
    private Calendar midnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months start at 0, so wheel month 3 (March) becomes 2.
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        return calendar;
    }

    private NumberPicker wheel(int id, int min, int max, int value) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Keeps the picker's inner text field from taking focus.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }
}
