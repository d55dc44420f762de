/*
 * Carries the state of one network node as plain fields with getters and setters: status, terminal
 * count, radio and hardware details, room name, Wi-Fi state and the dongle flag. The object
 * travels between Android components through Parcelable. writeToParcel and the Parcel constructor
 * walk the fields in one fixed order, and CREATOR relies on that order to rebuild an instance.
 * Beyond the plain accessors, isOnline and setIsDongle turn raw values into booleans.
 */
package com.huawei.netopen.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 节点信息
 *
 */
public class APInfo implements Parcelable {
    private String deviceStatus;// 节点在网状态

    private int deviceNum;// 节点直连的终端的数目

    private String boundWidth;// 带宽

    private String name;// 节点名称

    private String currentChannel;// 节点所在的无线频宽信道

    private String manufacturerOUI;// 节点制造商

    private String deviceType;// 节点设备类型

    private String apType;// 节点无线类型

    private String apMac;// 节点的MAC地址

    private String serialNumber;// 序列号

    private String ipAddress;// 下挂设备的IP地址

    private String hardwareVersion;// 硬件版本

    private String softwareVersion;// 软件版本

    private String signalIntensity;// 节点信号强度

    private String upTime;// 节点启动时间

    private String uuid;

    private String roomName;//节点所在房间名字

    private String wifiState;//是否开启WIFI

    /**
     * Kept as a boolean in memory but sent across a parcel as one byte, 1 or 0.
     */
    private boolean isDongle;//是否为dongle

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getBoundWidth() {
        return boundWidth;
    }

    public void setBoundWidth(String boundWidth) {
        this.boundWidth = boundWidth;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(String currentChannel) {
        this.currentChannel = currentChannel;
    }

    public String getManufacturerOUI() {
        return manufacturerOUI;
    }

    public void setManufacturerOUI(String manufacturerOUI) {
        this.manufacturerOUI = manufacturerOUI;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getApType() {
        return apType;
    }

    public void setApType(String apType) {
        this.apType = apType;
    }

    public String getApMac() {
        return apMac;
    }

    public void setApMac(String apMac) {
        this.apMac = apMac;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getSignalIntensity() {
        return signalIntensity;
    }

    public void setSignalIntensity(String signalIntensity) {
        this.signalIntensity = signalIntensity;
    }

    public String getUpTime() {
        return upTime;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getWifiState() {
        return wifiState;
    }

    public void setWifiState(String wifiState) {
        this.wifiState = wifiState;
    }

    /**
     * Matches "online" without regard to case, so "ONLINE" gives true. A null deviceStatus gives
     * false instead of throwing, because the literal is the receiver.
     */
    public boolean isOnline(){
        return "online".equalsIgnoreCase(this.deviceStatus);
    }

    public boolean isDongle() {
        return isDongle;
    }

    public void setDongle(boolean dongle) {
        isDongle = dongle;
    }

    /**
     * The older device screens' form of setDongle: 1 for a dongle, 0 for an AP.
     */
    public void setIsDongle(int isDongle) {
        // Only exactly 1 maps to true; 0, 2 or -1 all give false.
        setDongle(isDongle == 1);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Leaves every field at its default (null strings, 0, false) for the setters to fill.
     */
    public APInfo() {
    }

    /**
     * Reads must mirror writeToParcel exactly, in type and in order. roomName comes before uuid
     * and isDongle before wifiState, which differs from the field declarations. Swapping any two
     * reads would put values into the wrong fields or misread the byte.
     */
    public APInfo(Parcel in) {
        this.deviceStatus = in.readString();
        this.deviceNum = in.readInt();
        this.boundWidth = in.readString();
        this.name = in.readString();
        this.currentChannel = in.readString();
        this.manufacturerOUI = in.readString();
        this.deviceType = in.readString();
        this.apType = in.readString();
        this.apMac = in.readString();
        this.serialNumber = in.readString();
        this.ipAddress = in.readString();
        this.hardwareVersion = in.readString();
        this.softwareVersion = in.readString();
        this.signalIntensity = in.readString();
        this.upTime = in.readString();
        this.roomName = in.readString();
        this.uuid = in.readString();
        // Any nonzero byte counts as a dongle, which matches the 1 written for true.
        this.isDongle = in.readByte() != 0;
        this.wifiState = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor, so a new field must be
        // added at the same position in both.
        dest.writeString(this.deviceStatus);
        dest.writeInt(this.deviceNum);
        dest.writeString(this.boundWidth);
        dest.writeString(this.name);
        dest.writeString(this.currentChannel);
        dest.writeString(this.manufacturerOUI);
        dest.writeString(this.deviceType);
        dest.writeString(this.apType);
        dest.writeString(this.apMac);
        dest.writeString(this.serialNumber);
        dest.writeString(this.ipAddress);
        dest.writeString(this.hardwareVersion);
        dest.writeString(this.softwareVersion);
        dest.writeString(this.signalIntensity);
        dest.writeString(this.upTime);
        dest.writeString(this.roomName);
        dest.writeString(this.uuid);
        dest.writeByte((byte) (this.isDongle? 1: 0));
        dest.writeString(this.wifiState);
    }

    /**
     * Android uses this to rebuild instances from a parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<APInfo> CREATOR = new Parcelable.Creator<APInfo>() {
        @Override
        public APInfo createFromParcel(Parcel source) {
            return new APInfo(source);
        }

        @Override
        public APInfo[] newArray(int size) {
            return new APInfo[size];
        }
    };
}
