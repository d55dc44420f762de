/*
 * Holds one room's two name fields, its id and the devices found in it. devices starts as an empty
 * list, so a new room can have devices added without a null check.
 */
package com.huawei.netopen.smarthome.smartdevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间及其设备。
 */
public class RoomInfo
{
    private String roomName;
    
    private String roomId;
    
    private String name;
    
    /**
     * getDevices returns this same list, so adding to what it returns changes the room. setDevices
     * replaces the list as given, so passing null makes getDevices return null.
     */
    private List<FindDeviceInfo> devices = new ArrayList<FindDeviceInfo>();
    
    public RoomInfo(String roomName)
    {
        this.roomName = roomName;
    }
    
    public String getRoomName()
    {
        return roomName;
    }
    
    public void setRoomName(String roomName)
    {
        this.roomName = roomName;
    }
    
    public String getRoomId()
    {
        return roomId;
    }
    
    public void setRoomId(String roomId)
    {
        this.roomId = roomId;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public List<FindDeviceInfo> getDevices()
    {
        return devices;
    }
    
    public void setDevices(List<FindDeviceInfo> devices)
    {
        this.devices = devices;
    }
}
