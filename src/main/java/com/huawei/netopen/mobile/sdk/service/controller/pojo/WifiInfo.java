/*
 * Holds the settings of one Wi-Fi network: SSID, password, channel, on/off flag, power level,
 * encryption mode and a status. It passes them through an Android Parcel. writeToParcel and
 * CREATOR use the same order: two strings, an int, a byte for the flag, a double, then the two
 * enum values, and any change must be made in both places.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiInfo implements Parcelable {
    private String ssid;

    private String password;

    private int channel;

    private boolean enable;

    private double powerLevel;

    private EncryptMode encrypt;

    private WifiStatus wifiStatus;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);

        dest.writeString(password);

        dest.writeInt(channel);

        // The flag goes as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte((byte) (enable ? 1 : 0));

        dest.writeDouble(powerLevel);

        // writeValue tags each value with its kind before the data, so a null encrypt or
        // wifiStatus round-trips as null.
        dest.writeValue(encrypt);

        dest.writeValue(wifiStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WifiInfo> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            WifiInfo wifiInfo = new WifiInfo();

            wifiInfo.setSsid(source.readString());

            wifiInfo.setPassword(source.readString());

            wifiInfo.setChannel(source.readInt());

            wifiInfo.setEnable(source.readByte() != 0);

            wifiInfo.setPowerLevel(source.readDouble());

            // Each enum's class loader is passed so readValue can resolve the stored type. The
            // casts depend on these two reads following the same order as the two writes.
            wifiInfo.setEncrypt((EncryptMode)source.readValue(EncryptMode.class.getClassLoader()));

            wifiInfo.setWifiStatus((WifiStatus) source.readValue(WifiStatus.class.getClassLoader()));

            return wifiInfo;
        }

        @Override
        public Object[] newArray(int size) {
            return new WifiInfo[size];
        }
    };

    public WifiStatus getWifiStatus() {
        return wifiStatus;
    }

    public void setWifiStatus(WifiStatus wifiStatus) {
        this.wifiStatus = wifiStatus;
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

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public double getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(double powerLevel) {
        this.powerLevel = powerLevel;
    }

    public EncryptMode getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(EncryptMode encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * Two states only; the status is carried through the parcel with writeValue, not as a string
     * code.
     */
    public enum WifiStatus {
        ON, OFF
    }
}
