/*
 * Holds one device's row in a bandwidth list: name, MAC, device and hardware type, and wired flag,
 * plus the chosen type, the second dropdown value, the total-bandwidth header, the slider's
 * starting and changed bounds, and a selection flag. It is a mutable bean with one getter and
 * setter per field and no checks, so nothing ties endMin to endMax or either to totalbandwidth.
 * Several accessor names differ from their fields (getMAC, isIsSelected, isWire, getDevieType), so
 * search by accessor when tracing where a field is used.
 */
package com.huawei.netopen.common.entity;

public class BandwidthItem {
    private String name;
    private String mac;
    private int type;//类型
    private int secondaryval;//第二个下拉框值
    private int totalbandwidth;//总带宽 header
    /**
     * The starting and changed slider bounds are kept in separate fields, and no setter copies one
     * pair into the other, so comparing them shows whether the slider moved.
     */
    private int initMin; //  滑动条初始化最小值
    private int initMax; //  滑动条初始化最大值

    private int endMin; //  滑动条改变后最小值
    private int endMax; //  滑动条改变后最大值

    private boolean isSelected; //  是否选中的

    private boolean isWired;//判断是不是有线设备

    private String deviceType;//设备类型

    /**
     * This is free text with no connection to deviceType or isWired inside this class.
     */
    private String primaryHardwareType;

    public boolean isIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelect) {
        this.isSelected = isSelect;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSecondaryval() {
        return secondaryval;
    }

    public void setSecondaryval(int secondaryval) {
        this.secondaryval = secondaryval;
    }

    public String getMAC() {
        return mac;
    }

    public void setMAC(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getTotalbandwidth() {
        return totalbandwidth;
    }

    public void setTotalbandwidth(int totalbandwidth) {
        this.totalbandwidth = totalbandwidth;
    }

    public int getInitMin() {
        return initMin;
    }

    public void setInitMin(int initMin) {
        this.initMin = initMin;
    }

    public int getInitMax() {
        return initMax;
    }

    public void setInitMax(int initMax) {
        this.initMax = initMax;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public int getEndMax() {
        return endMax;
    }

    public void setEndMax(int endMax) {
        this.endMax = endMax;
    }


    /**
     * @return isWired
     */
    public boolean isWire() {
        return isWired;
    }

    public void setWire(boolean wired) {
        this.isWired = wired;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDevieType() {
        return this.deviceType;
    }

    /**
     * @return PrimaryHardwareType
     */
    public String getPrimaryHardwareType() {
        return primaryHardwareType;
    }

    public void setPrimaryHardwareType(String primaryHardwareType) {
        this.primaryHardwareType = primaryHardwareType;
    }
}
