/*
 * Wraps a single device name string for Parcel transfer. writeString and readString carry it
 * unchanged, including null.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：LAN设备名称
 */
public class LanDeviceName implements Parcelable {

    /**
     * 设备名称
     */
    private String name;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only this string, so the reader consumes exactly one readString.
        dest.writeString(this.name);
    }

    public static final Creator<LanDeviceName> CREATOR = new Creator<LanDeviceName>() {
        @Override
        public LanDeviceName createFromParcel(Parcel source) {
            LanDeviceName lanDeviceName = new LanDeviceName();
            // Fills a new instance through the setter. No trimming or validation is done.
            lanDeviceName.setName(source.readString());
            return lanDeviceName;
        }

        @Override
        public LanDeviceName[] newArray(int size) {
            return new LanDeviceName[size];
        }
    };
}
