/*
 * Holds guest Wi-Fi settings: SSID, password, timer duration, an enabled flag, remaining minutes
 * and the SSID index. writeToParcel writes these six values in a fixed order, and CREATOR reads
 * them back in the same order through the setters. The boolean travels as a single byte, 1 for
 * true and 0 for false. On read, any nonzero byte counts as true.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class GuestWifiInfo implements Parcelable {

    /**
     * 访客WiFi的SSID
     */
    private String ssid;

    /**
     * 密码；密码不带加密使用验证；仅开启时回显。
     */
    private String password;

    /**
     * 有效时长，单位分钟。
     * 【样例】
     * 为0时表示不开启定时器，其余值表示开启定时器
     */
    private int duration;

    /**
     * 是否开启,不开启时返回Duration的值。取值：
     * true：表示开启
     * false：表示不开启
     */
    private boolean enabled;

    /**
     * 剩余时长，单位分钟；仅开启时回显。
     */
    private int remaining;

    /**
     * 访客SSID序号
     */
    private int ssidIndex;

    /**
     * The order ssid, password, duration, enabled, remaining, ssidIndex is the wire layout, and
     * createFromParcel mirrors it one value at a time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ssid);
        dest.writeString(this.password);
        dest.writeInt(this.duration);
        // Encodes the flag as a byte. For example, enabled true writes 1, and the reader's != 0
        // test turns that back into true.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(this.remaining);
        dest.writeInt(this.ssidIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public int getSsidIndex() {
        return ssidIndex;
    }

    public void setSsidIndex(int ssidIndex) {
        this.ssidIndex = ssidIndex;
    }

    public static final Parcelable.Creator<GuestWifiInfo> CREATOR = new Parcelable.Creator<GuestWifiInfo>() {

        @Override
        public GuestWifiInfo createFromParcel(Parcel source) {
            GuestWifiInfo guestWifiInfo = new GuestWifiInfo();
            guestWifiInfo.setSsid(source.readString());
            guestWifiInfo.setPassword(source.readString());
            guestWifiInfo.setDuration(source.readInt());
            // Reads the byte written for enabled. This read must stay between duration and
            // remaining, or every later int shifts by one position.
            guestWifiInfo.setEnabled(source.readByte() != 0);
            guestWifiInfo.setRemaining(source.readInt());
            guestWifiInfo.setSsidIndex(source.readInt());
            return guestWifiInfo;
        }

        @Override
        public GuestWifiInfo[] newArray(int size) {
            return new GuestWifiInfo[size];
        }
    };
}
