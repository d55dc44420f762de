/*
 * Plain holder for one home-page device: serial number, name, room id and name, type name, brand
 * code and name, and control entry. Each field has a getter and a setter with no checks, so any of
 * them may be null.
 */
package com.huawei.netopen.smarthome.homepage;

/**
 * 首页展示的设备（如摄像头、门磁）。
 */
public class HomePageDevice
{
    private String sn;
    
    private String name;
    
    /**
     * roomId and roomName are set separately, and nothing here keeps them consistent with each
     * other.
     */
    private String roomId;
    
    private String roomName;
    
    private String typeName;
    
    /**
     * brand and brandName are likewise independent, so setting one leaves the other unchanged.
     */
    private String brand;
    
    private String brandName;
    
    private String controlEntry;
    
    public String getSn()
    {
        return sn;
    }
    
    public void setSn(String sn)
    {
        this.sn = sn;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getRoomId()
    {
        return roomId;
    }
    
    public void setRoomId(String roomId)
    {
        this.roomId = roomId;
    }
    
    public String getRoomName()
    {
        return roomName;
    }
    
    public void setRoomName(String roomName)
    {
        this.roomName = roomName;
    }
    
    public String getTypeName()
    {
        return typeName;
    }
    
    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }
    
    public String getBrand()
    {
        return brand;
    }
    
    public void setBrand(String brand)
    {
        this.brand = brand;
    }
    
    public String getBrandName()
    {
        return brandName;
    }
    
    public void setBrandName(String brandName)
    {
        this.brandName = brandName;
    }
    
    public String getControlEntry()
    {
        return controlEntry;
    }
    
    public void setControlEntry(String controlEntry)
    {
        this.controlEntry = controlEntry;
    }
}
