/*
 * Pairs one DeviceInfo with integer attributes: an item type, a bottom-line status, a group size
 * and an AP group type, all set and read through plain accessors with no logic.
 */
package com.huawei.netopen.common.entity;

public class DeviceItem
{
    private int type;
    
    private DeviceInfo device;
    
    /**
     * bottomLineStatus and groupSize start at 0, and the class gives no meaning to particular
     * values.
     */
    private int bottomLineStatus = 0;
    
    private int groupSize = 0;

    //ap分组类型
    private int apType;
    
    public DeviceInfo getDevice()
    {
        return device;
    }
    
    public void setDevice(DeviceInfo device)
    {
        this.device = device;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public int getBottomLineStatus()
    {
        return bottomLineStatus;
    }
    
    public void setBottomLineStatus(int bottomLineStatus)
    {
        this.bottomLineStatus = bottomLineStatus;
    }
    
    public int getGroupSize()
    {
        return groupSize;
    }
    
    public void setGroupSize(int groupSize)
    {
        this.groupSize = groupSize;
    }

    public void setAPType(int apType) { this.apType = apType; }

    public int getAPType() {return apType; }
}
