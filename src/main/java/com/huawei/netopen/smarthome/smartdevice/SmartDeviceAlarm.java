/*
 * Carries one alarm's name and message as plain mutable fields with no checks. Both stay null
 * until they are set.
 */
package com.huawei.netopen.smarthome.smartdevice;

/**
 * 插件配置中声明的设备告警（device-alarm）：名称和提示信息。
 */
public class SmartDeviceAlarm
{
    private String name;
    
    private String message;
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public void setMessage(String message)
    {
        this.message = message;
    }
}
