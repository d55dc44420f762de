/*
 * Builds a month view from nested LinearLayouts: a colored head row with arrows around the title,
 * a row of short weekday names starting at the locale's first day of week, and one seven-cell row
 * per week. setDate and the arrows change year and month, then showMonth rebuilds the day rows,
 * giving each day cell its own formatted date.
 */
package com.huawei.netopen.message.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.message.datepicker.bizs.themes.DPTManager;
import com.huawei.netopen.message.datepicker.cons.DPMode;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 月历：标题行可翻月，点选一天时以 "yyyy-MM-dd" 回调
 */
public class DatePicker extends LinearLayout {
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private static final int WEEK_DAYS = 7;

    private final int color;

    private final TextView title;

    private final LinearLayout days;

    private int year;

    private int month;

    private boolean todayDisplay = true;

    /**
     * Null until setMode is called; day taps do nothing until it is SINGLE.
     */
    private DPMode mode;

    private OnDatePickedListener listener;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        color = DPTManager.getInstance().getDefaultColor();

        LinearLayout head = row();
        head.setBackgroundColor(color);
        head.addView(turn("<", -1));
        title = cell("");
        head.addView(title);
        head.addView(turn(">", 1));
        for (int i = 0; i < head.getChildCount(); i++) {
            ((TextView) head.getChildAt(i)).setTextColor(Color.WHITE);
        }
        addView(head);

        LinearLayout week = row();
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int first = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < WEEK_DAYS; i++) {
            // getShortWeekdays is indexed 1 (Sunday) to 7, so this walks from the first day of
            // week and wraps: with Monday (2) first, i 0 gives 2 and i 6 gives 7 % 7 + 1 = 1,
            // Sunday.
            week.addView(cell(names[(first - 1 + i) % WEEK_DAYS + 1]));
        }
        addView(week);

        days = new LinearLayout(context);
        days.setOrientation(VERTICAL);
        addView(days);

        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, while setDate takes 1-12.
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /**
     * 显示某年某月，month 为 1-12
     */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        showMonth();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
        showMonth();
    }

    /**
     * 本月历不带节日、假日和调休数据，以下三项不改变显示
     */
    public void setFestivalDisplay(boolean display) {
    }

    public void setHolidayDisplay(boolean display) {
    }

    public void setDeferredDisplay(boolean display) {
    }

    private void showMonth() {
        title.setText(String.format(Locale.ENGLISH, "%04d-%02d", year, month));
        days.removeAllViews();
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields, so the calendar points at exactly day 1 of the
        // month.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // Empty cells before day 1: if day 1 is a Wednesday (4) and weeks start on Monday (2), (4
        // - 2 + 7) % 7 = 2.
        int blank = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + WEEK_DAYS) % WEEK_DAYS;
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        LinearLayout week = null;
        // Cells round up to whole weeks: with 2 blanks and 31 days, (2 + 31 + 6) / 7 = 5 rows, 35
        // cells.
        for (int i = 0; i < WEEK_DAYS * ((blank + count + WEEK_DAYS - 1) / WEEK_DAYS); i++) {
            if (i % WEEK_DAYS == 0) {
                week = row();
                days.addView(week);
            }
            // Cells before day 1 or after the last day stay blank and get no listener.
            int day = i - blank + 1;
            TextView cell = cell((day < 1 || day > count) ? "" : String.valueOf(day));
            if (day >= 1 && day <= count) {
                final String date = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
                // today uses the same format, so a string match picks out the current day for the
                // theme color.
                if (todayDisplay && date.equals(today)) {
                    cell.setTextColor(color);
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DPMode.SINGLE == mode && listener != null) {
                            listener.onDatePicked(date);
                        }
                    }
                });
            }
            week.addView(cell);
        }
    }

    private TextView turn(String text, final int step) {
        TextView view = cell(text);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Months become one running index so a step crosses year ends: from month 1 of
                // year Y, step -1 gives 12Y - 1, which is month 12 of year Y - 1.
                int index = year * 12 + month - 1 + step;
                setDate(index / 12, index % 12 + 1);
            }
        });
        return view;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        // Zero width with weight 1 makes the cells of a row share its width equally.
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }
}
