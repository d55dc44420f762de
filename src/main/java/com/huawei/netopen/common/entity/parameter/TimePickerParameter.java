/*
 * Holds a picker's starting hour, minute and whether it uses a 24-hour display.
 */
package com.huawei.netopen.common.entity.parameter;

/**
 * Initial time of a time picker.
 */
public class TimePickerParameter {

    /**
     * No range check: an hour outside 0–23 or a minute outside 0–59 is stored as given, and both
     * start at 0, which is 00:00.
     */
    private int hourOfDay;

    private int minute;

    private boolean is24HourView;

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isIs24HourView() {
        return is24HourView;
    }

    public void setIs24HourView(boolean is24HourView) {
        this.is24HourView = is24HourView;
    }
}
