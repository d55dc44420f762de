/*
 * Pairs a terminal MAC with upstream and downstream bandwidth limits. An instance can be built
 * empty or in one step through the three-argument constructor. CREATOR uses the empty constructor
 * and then the setters. writeToParcel writes the MAC, then upstream, then downstream, and CREATOR
 * reads them in that order.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：设备网速
 */
public class LanDeviceBandWidth implements Parcelable {
    /**
     * 终端mac地址
     */
    private String mac;

    /**
     * 上行宽带限额（kbit/s）
     */
    private int usBandwidth;

    /**
     * 下行宽带限额（kbit/s）
     */
    private int dsBandwidth;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The MAC comes first, followed by the two int limits in upstream-then-downstream order,
        // matching createFromParcel.
        dest.writeString(this.mac);
        dest.writeInt(this.usBandwidth);
        dest.writeInt(this.dsBandwidth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared explicitly because adding the three-argument constructor removes the implicit
     * default one, and CREATOR needs it.
     */
    public LanDeviceBandWidth() {}

    /**
     * Stores the arguments as given. The MAC format and the sign of the limits are not checked.
     */
    public LanDeviceBandWidth(String mac, int usBandwidth, int dsBandwidth) {
        this.mac = mac;
        this.usBandwidth = usBandwidth;
        this.dsBandwidth = dsBandwidth;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getUsBandwidth() {
        return usBandwidth;
    }

    public void setUsBandwidth(int usBandwidth) {
        this.usBandwidth = usBandwidth;
    }

    public int getDsBandwidth() {
        return dsBandwidth;
    }

    public void setDsBandwidth(int dsBandwidth) {
        this.dsBandwidth = dsBandwidth;
    }

    public static final Parcelable.Creator<LanDeviceBandWidth> CREATOR = new Parcelable.Creator<LanDeviceBandWidth>() {
        public LanDeviceBandWidth createFromParcel(Parcel source) {
            LanDeviceBandWidth lanDeviceBandWidth = new LanDeviceBandWidth();
            lanDeviceBandWidth.setMac(source.readString());
            lanDeviceBandWidth.setUsBandwidth(source.readInt());
            lanDeviceBandWidth.setDsBandwidth(source.readInt());
            return lanDeviceBandWidth;
        }

        public LanDeviceBandWidth[] newArray(int size) {
            return new LanDeviceBandWidth[size];
        }
    };
}
