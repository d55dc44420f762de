/*
 * Serializable value object describing one device attached to the network, with connection, speed,
 * hardware and smart-home fields. Apart from two normalising setters, the accessors are plain
 * reads and writes. Identity is the MAC address alone: equals and hashCode ignore every other
 * field, so collections and lookups treat two objects with the same MAC as the same device.
 */
package com.huawei.netopen.common.webviewbridge;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private int wifiSignalType;

    private int devImgType;

    /**
     * apMac, mac and name start as empty strings, while the other string fields stay null until
     * they are set.
     */
    private String apMac = "";

    private String mac = "";

    private String name = "";

    private String oui;

    private String ip;

    private String powerLevel;

    private String connectInterface;

    private String speedupState;

    private String type;

    private String onlineTime;

    private String networkSpeed;

    /**
     * 设备厂商
     */
    private String vendor;

    /**
     * 设备型号
     */
    private String model;

    /**
     * 硬件类型
     */
    private String primaryHardwareType;

    /**
     * 操作系统类型
     */
    private String osName;

    private String osProprietary;

    /**
     * 是否在线
     */
    private boolean online;

    private boolean guest;
    
    private boolean smart;
    
    private String icon;
    
    private String roomName;
    
    private String dongleType;
    
    private String workChannel;
    
    private String pluginVersion;
    
    private String sn;
    
    /**
     * downSpeed and lastDownSpeed are stored separately; no computation between them happens in
     * this class.
     */
    private double downSpeed;
    
    private double lastDownSpeed;

    public String getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }
    
    public String getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(String networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public String getConnectInterface() {
        return connectInterface;
    }

    public void setConnectInterface(String connectInterface) {
        this.connectInterface = connectInterface;
    }

    public String getSpeedupState() {
        return speedupState;
    }

    public void setSpeedupState(String speedupState) {
        this.speedupState = speedupState;
    }

    public String getPowerLevel() {
        return powerLevel;
    }

    public void setWifiSignalType(int wifiSignalType) {
        this.wifiSignalType = wifiSignalType;
    }

    public int getWifiSignalType() {
        return wifiSignalType;
    }
    
    public void setDevImgType(int devImgType) {
        this.devImgType = devImgType;
    }

    public int getDevImgType() {
        return devImgType;
    }

    /**
     * powerLevel must not be null, because it is trimmed before storing; " -40 " is stored as
     * "-40".
     */
    public void setPowerLevel(String powerLevel) {
        this.powerLevel = powerLevel.trim();
    }

    public String getOui() {
        return oui;
    }

    public void setOui(String oui) {
        this.oui = oui;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(final boolean online) {
        this.online = online;
    }

    /**
     * Only "1" and "0" change the flag; any other value, null included, leaves the previous state
     * in place.
     */
    public void setOnline(final String online) {
        if ("1".equals(online)) {
            this.online = true;
        } else if ("0".equals(online)) {
            this.online = false;
        }
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(final boolean guest) {
        this.guest = guest;
    }

    public String getApMac() {
        return apMac;
    }

    public void setApMac(String apMac) {
        this.apMac = apMac;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPrimaryHardwareType() {
        return primaryHardwareType;
    }

    public void setPrimaryHardwareType(String primaryHardwareType) {
        this.primaryHardwareType = primaryHardwareType;
    }

    public String getOSName() {
        return osName;
    }

    public void setOSName(String osName) {
        this.osName = osName;
    }

    public String getOSProprietary() {
        return osProprietary;
    }

    public void setOSProprietary(String osProprietary) {
        this.osProprietary = osProprietary;
    }

    /**
     * Two objects are equal only when both MACs are non-null and equal. Two objects that both have
     * a null MAC are equal only if they are the same instance.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo info = (DeviceInfo) obj;
        if (null != info.getMac() && null != getMac()) {
            if (info.getMac().equals(getMac())) {
                return true;
            }
        }
        return false;

    }

    @Override
    public int hashCode() {
        // Matches equals: the same MAC gives the same hash, and a null MAC falls back to the
        // identity hash, just as equals treats such objects as equal only to themselves.
        return mac == null ? super.hashCode() : mac.hashCode();
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public double getDownSpeed() {
        return downSpeed;
    }

    public void setDownSpeed(double downSpeed) {
        this.downSpeed = downSpeed;
    }
    
    public double getLastDownSpeed() {
        return lastDownSpeed;
    }

    public void setLastDownSpeed(double lastDownSpeed) {
        this.lastDownSpeed = lastDownSpeed;
    }

    public boolean isSmart() {
        return smart;
    }

    public void setSmart(boolean smart) {
        this.smart = smart;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getDongleType() {
        return dongleType;
    }

    public void setDongleType(String dongleType) {
        this.dongleType = dongleType;
    }

    public String getWorkChannel() {
        return workChannel;
    }

    public void setWorkChannel(String workChannel) {
        this.workChannel = workChannel;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }
}
