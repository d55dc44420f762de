/*
 * Describes one device on the LAN: its name, a SpeedupState, IP and MAC, connection interface, a
 * power level, online time and an AP MAC. writeToParcel writes eight values, and CREATOR reads
 * them back in the same sequence. Strings use readString, the SpeedupState goes through readValue
 * with a cast, and powerLevel and onlineTime are read as longs. Both long fields must use the long
 * calls on both sides, because mixing in an int call would shift every field after it.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：LAN设备信息
 */
public class LanDevice implements Parcelable {
    private String name;

    /**
     * Passed through writeValue and readValue, so a null state is kept as null across the parcel.
     */
    private SpeedupState speedupState;

    private String ip;

    private String mac;

    private String connectInterface;

    /**
     * 判断终端属于5G还是2.4G.
     * 0为有线连接
     * 0-200 2G
     * 大于200 5G
     */
    private long powerLevel;

    /**
     * 上线时间，单位Mins
     */
    private long onlineTime;

    private String apMac;



    /**
     * Write order: name, speedupState, ip, mac, connectInterface, powerLevel, onlineTime, apMac.
     * createFromParcel follows the same order exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeValue(this.speedupState);
        dest.writeString(this.ip);
        dest.writeString(this.mac);
        dest.writeString(this.connectInterface);
        dest.writeLong(this.powerLevel);
        dest.writeLong(this.onlineTime);
        dest.writeString(this.apMac);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SpeedupState getSpeedupState() {
        return speedupState;
    }

    public void setSpeedupState(SpeedupState speedupState) {
        this.speedupState = speedupState;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getConnectInterface() {
        return connectInterface;
    }

    public void setConnectInterface(String connectInterface) {
        this.connectInterface = connectInterface;
    }

    /**
     * Returns the raw stored number. No wired or band classification is computed in this class.
     */
    public long getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(long powerLevel) {
        this.powerLevel = powerLevel;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getApMac() {
        return apMac;
    }

    public void setApMac(String apMac) {
        this.apMac = apMac;
    }

    public static final Parcelable.Creator<LanDevice> CREATOR = new Parcelable.Creator<LanDevice>() {
        public LanDevice createFromParcel(Parcel source) {
            LanDevice lanDevice = new LanDevice();
            lanDevice.setName(source.readString());
            // The cast relies on the second value in the parcel being the SpeedupState (or null)
            // written by writeToParcel.
            lanDevice.setSpeedupState((SpeedupState) source.readValue(SpeedupState.class.getClassLoader()));
            lanDevice.setIp(source.readString());
            lanDevice.setMac(source.readString());
            lanDevice.setConnectInterface(source.readString());
            lanDevice.setPowerLevel(source.readLong());
            lanDevice.setOnlineTime(source.readLong());
            lanDevice.setApMac(source.readString());
            return lanDevice;
        }

        public LanDevice[] newArray(int size) {
            return new LanDevice[size];
        }
    };
}
