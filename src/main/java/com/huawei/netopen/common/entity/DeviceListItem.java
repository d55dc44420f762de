/*
 * Holds one list row as plain mutable fields, each read and written through its own getter and
 * setter with no checks or derived values. A row that carries only a title and a row that
 * describes a device use the same class. Nothing here keeps the two kinds apart, so the reader
 * decides which fields matter.
 */
package com.huawei.netopen.common.entity;

/**
 * A row of the smart-device list: a device or a section title.
 */
public class DeviceListItem {

    /**
     * Every string field starts null, and online starts false, until its setter runs, so a null
     * title or device field means it was never set.
     */
    private String title;

    private String deviceSn;

    private String deviceName;

    private String deviceClass;

    private String deviceStatus;

    private String icon;

    private String actionStr;

    private String actButTxt;

    /**
     * Set separately from deviceStatus; nothing here keeps the flag and the status text
     * consistent.
     */
    private boolean online;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public void setDeviceClass(String deviceClass) {
        this.deviceClass = deviceClass;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getActionStr() {
        return actionStr;
    }

    public void setActionStr(String actionStr) {
        this.actionStr = actionStr;
    }

    public String getActButTxt() {
        return actButTxt;
    }

    public void setActButTxt(String actButTxt) {
        this.actButTxt = actButTxt;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
