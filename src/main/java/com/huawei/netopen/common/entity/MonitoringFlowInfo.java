/*
 * Holds one connected device's traffic row as plain fields: name, MAC and hardware type strings,
 * int codes for the icon and the Wi-Fi signal, a speed-up state string and a download speed. Each
 * value is stored and returned unchanged, with no checks.
 */
package com.huawei.netopen.common.entity;

/**
 * Traffic monitoring row of a connected device.
 */
public class MonitoringFlowInfo {

    private String devName;

    private String devMac;

    /**
     * This int code and wifiSignalType are passed through as given; no range check or mapping
     * happens in this class.
     */
    private int devImgType;

    private String primaryHardType;

    private String speedupState;

    private int wifiSignalType;

    private double downSpeed;

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public int getDevImgType() {
        return devImgType;
    }

    public void setDevImgType(int devImgType) {
        this.devImgType = devImgType;
    }

    public String getPrimaryHardType() {
        return primaryHardType;
    }

    public void setPrimaryHardType(String primaryHardType) {
        this.primaryHardType = primaryHardType;
    }

    public String getSpeedupState() {
        return speedupState;
    }

    public void setSpeedupState(String speedupState) {
        this.speedupState = speedupState;
    }

    public int getWifiSignalType() {
        return wifiSignalType;
    }

    public void setWifiSignalType(int wifiSignalType) {
        this.wifiSignalType = wifiSignalType;
    }

    public double getDownSpeed() {
        return downSpeed;
    }
}
