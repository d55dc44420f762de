/*
 * Camera auto-recording settings, made Serializable so the whole object can go into an Intent
 * extra. Every field is a boolean, int or String, so default Java serialization covers all of
 * them. There is no logic of its own; screens set and read the fields through plain getters and
 * setters.
 */
package com.huawei.netopen.common.entity;

import java.io.Serializable;

/**
 * Automatic recording settings of a camera (passed in Intents as "mAutomaticRecordingBean").
 */
public class AutomaticRecordingBean implements Serializable {

    /**
     * Fixed so serialized copies keep matching the class; changing it makes reading an older
     * serialized copy fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private boolean automaticRecordingEnable;

    private boolean message;

    private String action;

    private String trigger;

    /**
     * Plain int with no range check; whatever a caller sets is kept.
     */
    private int recordTime;

    /**
     * beginTime, endTime and week are stored as the strings given; nothing here parses or checks
     * them.
     */
    private String beginTime;

    private String endTime;

    private String week;

    public boolean isAutomaticRecordingEnable() {
        return automaticRecordingEnable;
    }

    public void setAutomaticRecordingEnable(boolean automaticRecordingEnable) {
        this.automaticRecordingEnable = automaticRecordingEnable;
    }

    public boolean isMessage() {
        return message;
    }

    public void setMessage(boolean message) {
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
