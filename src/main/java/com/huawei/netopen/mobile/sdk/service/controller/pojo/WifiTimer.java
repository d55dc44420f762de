/*
 * Stores a Wi-Fi timer as an enabled flag with start and end times kept as plain strings, and
 * moves it through an Android Parcel. The flag is written first as a byte, then the two times, and
 * CREATOR reads them back in that same order.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * wifi定时器
 */
public class WifiTimer implements Parcelable {

    private boolean enabled;

    /**
     * No format is checked on either time; whatever string is set is parcelled as is, null
     * included.
     */
    private String startTime;

    private String endTime;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 1 means enabled and 0 disabled; on reading, any non-zero byte counts as enabled.
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    public static final Creator<WifiTimer> CREATOR = new Creator() {
        public Object createFromParcel(Parcel source) {
            WifiTimer wifiTimer = new WifiTimer();
            wifiTimer.setEnabled(source.readByte() != 0);
            wifiTimer.setStartTime(source.readString());
            wifiTimer.setEndTime(source.readString());
            return wifiTimer;
        }

        public WifiTimer[] newArray(int size) {
            return new WifiTimer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
