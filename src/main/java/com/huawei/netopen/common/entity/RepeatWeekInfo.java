package com.huawei.netopen.common.entity;

/**
 * A day of the week in a repeat picker: full and short name, the value sent, and whether it is picked.
 */
public class RepeatWeekInfo {

    private String fullName;

    private String shortName;

    private String cycleTime;

    private boolean selected;

    public RepeatWeekInfo(String fullName, String shortName, String cycleTime, boolean selected) {
        this.fullName = fullName;
        this.shortName = shortName;
        this.cycleTime = cycleTime;
        this.selected = selected;
    }

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getCycleTime() {
        return cycleTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelectedState(boolean selected) {
        this.selected = selected;
    }
}
