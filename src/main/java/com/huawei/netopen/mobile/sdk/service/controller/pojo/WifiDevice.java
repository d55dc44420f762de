/*
 * Describes one device seen on Wi-Fi by its MAC, IP, SSID and power level. An instance is either
 * parsed from a space-separated line of key:value tokens or rebuilt from an Android Parcel, and
 * both paths strip double quotes from the SSID. The parcel form turns a null power level into 0.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Logger;

public class WifiDevice implements Parcelable {

    private static final String logTag = WifiDevice.class.getName();

    private String mac;

    private String ip;

    private String ssid;

    private Long powerLevel;

    public WifiDevice() {

    }

    public WifiDevice(String deviceInfo) {
        String[] tokens = deviceInfo.split(" ");
        Logger.debug(logTag, "pair.length = " + tokens.length);
        if (tokens.length >= 4) {
            setMac(extractValue(tokens[0]));
            setIp(extractValue(tokens[1]));
            String ssid = extractValue(tokens[2]);
            // 去除ssid中的双引号
            setSsid(ssid.replaceAll("\"", ""));
            try {
                // A non-numeric or empty value falls back to 0 instead of failing the whole parse.
                setPowerLevel(Long.parseLong(extractValue(tokens[3])));
            } catch (NumberFormatException e) {
                setPowerLevel(0L);
                Logger.error(logTag, "ld.setPowerLevel(Long.parseLong(deviceInfo[5]))", e);
            }
        }
    }

    private static String extractValue(String token) {
        String[] pair = token.split(":");
        if (pair.length < 2) {
            return "";
        }

        return pair[1];

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns only the IP, which is null for a device built by the no-argument constructor or
        // from a short line.
        return this.ip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);

        dest.writeString(ip);

        dest.writeString(ssid);

        // A null powerLevel is written as 0, so it comes back as 0 rather than null.
        dest.writeLong(powerLevel == null ? 0L : powerLevel);
    }

    public static final Creator<WifiDevice> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            WifiDevice device = new WifiDevice();
            device.setMac(source.readString());

            device.setIp(source.readString());

            String ssid = source.readString();
            // Strips quotes the same way as the text constructor, but skips the step when the
            // parcel held null.
            device.setSsid(ssid == null ? null : ssid.replaceAll("\"", ""));

            device.setPowerLevel(source.readLong());
            return device;
        }

        @Override
        public Object[] newArray(int size) {
            return new WifiDevice[size];
        }
    };

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public Long getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(Long powerLevel) {
        this.powerLevel = powerLevel;
    }

}
