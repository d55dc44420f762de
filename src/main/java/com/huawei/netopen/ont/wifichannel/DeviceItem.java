package com.huawei.netopen.ont.wifichannel;

/**
 * A device row of the channel screen (DeviceAdapter): the gateway (ONT) or an AP, and whether it
 * is the one whose channels are shown. The setters return the item so rows can be built in one
 * line.
 */
public class DeviceItem
{
    public enum DEVICE_TYPE
    {
        ONT, AP
    }

    public DEVICE_TYPE deviceType;

    public boolean isChecked;

    public String deviceName;

    public DeviceItem setDeviceType(DEVICE_TYPE deviceType)
    {
        this.deviceType = deviceType;
        return this;
    }

    public DeviceItem setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
        return this;
    }

    public DeviceItem setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
        return this;
    }
}
