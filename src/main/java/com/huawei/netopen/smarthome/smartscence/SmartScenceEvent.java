/*
 * Describes one condition or action of a scene, with plain mutable fields for the device it
 * targets, the property test and what the list screen shows. Accessors copy values in and out with
 * no validation, and numeric-looking values are kept as strings for callers to parse. The class is
 * Serializable with no declared serialVersionUID. Java therefore derives the id from the class's
 * structure, and adding or removing a field makes instances serialized earlier unreadable.
 * Serialization writes every field, including property, so a Property that is not itself
 * Serializable makes it fail.
 */
package com.huawei.netopen.smarthome.smartscence;

import com.huawei.netopen.mobile.sdk.plugin.model.Property;

import java.io.Serializable;

/**
 * 场景的一个条件或动作：设备、属性、比较方式与取值，以及界面显示用的名称、描述和图标。
 */
public class SmartScenceEvent implements Serializable
{
    /**
     * name and description are display text. Both are null until set.
     */
    private String name;
    
    private String description;
    
    /**
     * The device's serial, name, class and type. They are not checked against each other, so
     * callers must set them together.
     */
    private String deviceSN;
    
    private String deviceName;
    
    private String deviceClass;
    
    private String deviceType;
    
    private String roomName;
    
    private String iconPath;
    
    /**
     * Defaults to 0, which no Android resource uses, so a caller can tell "no image set" from a
     * real id.
     */
    private int imageResId;
    
    /**
     * The property object is kept beside its string type and value. Setting one does not update
     * the others.
     */
    private Property property;
    
    private String propertyType;
    
    private String propertyValue;
    
    private String operator;
    
    /**
     * threshold, min, max and precision stay strings. A value such as "25.5" reaches callers
     * unparsed, and a missing one is null, not zero.
     */
    private String threshold;
    
    private String unit;
    
    private String min;
    
    private String max;
    
    private String precision;
    
    private String action;
    
    private String path;
    
    /**
     * Holds text as given. Nothing here parses or checks it.
     */
    private String eventJson;
    
    /**
     * Both ints default to 0 until a caller sets them.
     */
    private int eventFlag;
    
    private int pluginFlag;
    
    private String erroCode;
    
    private String weekDiscription;
    
    /**
     * Both flags start false. A fresh or deserialized event without them set reads as not selected
     * and not in security mode.
     */
    private boolean selected;
    
    private boolean securityModeFlag;
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public String getDeviceSN()
    {
        return deviceSN;
    }
    
    public void setDeviceSN(String deviceSN)
    {
        this.deviceSN = deviceSN;
    }
    
    public String getDeviceName()
    {
        return deviceName;
    }
    
    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }
    
    public String getDeviceClass()
    {
        return deviceClass;
    }
    
    public void setDeviceClass(String deviceClass)
    {
        this.deviceClass = deviceClass;
    }
    
    public String getDeviceType()
    {
        return deviceType;
    }
    
    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }
    
    public String getRoomName()
    {
        return roomName;
    }
    
    public void setRoomName(String roomName)
    {
        this.roomName = roomName;
    }
    
    public String getIconPath()
    {
        return iconPath;
    }
    
    public void setIconPath(String iconPath)
    {
        this.iconPath = iconPath;
    }
    
    public int getImageResId()
    {
        return imageResId;
    }
    
    public void setImageResId(int imageResId)
    {
        this.imageResId = imageResId;
    }
    
    public Property getProperty()
    {
        return property;
    }
    
    public void setProperty(Property property)
    {
        this.property = property;
    }
    
    public String getPropertyType()
    {
        return propertyType;
    }
    
    public void setPropertyType(String propertyType)
    {
        this.propertyType = propertyType;
    }
    
    public String getPropertyValue()
    {
        return propertyValue;
    }
    
    public void setPropertyValue(String propertyValue)
    {
        this.propertyValue = propertyValue;
    }
    
    public String getOperator()
    {
        return operator;
    }
    
    public void setOperator(String operator)
    {
        this.operator = operator;
    }
    
    public String getThreshold()
    {
        return threshold;
    }
    
    public void setThreshold(String threshold)
    {
        this.threshold = threshold;
    }
    
    public String getUnit()
    {
        return unit;
    }
    
    public void setUnit(String unit)
    {
        this.unit = unit;
    }
    
    public String getMin()
    {
        return min;
    }
    
    public void setMin(String min)
    {
        this.min = min;
    }
    
    public String getMax()
    {
        return max;
    }
    
    public void setMax(String max)
    {
        this.max = max;
    }
    
    public void setPrecision(String precision)
    {
        this.precision = precision;
    }
    
    public String getAction()
    {
        return action;
    }
    
    public void setAction(String action)
    {
        this.action = action;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public void setPath(String path)
    {
        this.path = path;
    }
    
    public String getEventJson()
    {
        return eventJson;
    }
    
    public void setEventJson(String eventJson)
    {
        this.eventJson = eventJson;
    }
    
    public int getEventFlag()
    {
        return eventFlag;
    }
    
    public void setEventFlag(int eventFlag)
    {
        this.eventFlag = eventFlag;
    }
    
    public int getPluginFlag()
    {
        return pluginFlag;
    }
    
    public void setPluginFlag(int pluginFlag)
    {
        this.pluginFlag = pluginFlag;
    }
    
    public String getErroCode()
    {
        return erroCode;
    }
    
    public void setErroCode(String erroCode)
    {
        this.erroCode = erroCode;
    }
    
    public void setWeekDiscription(String weekDiscription)
    {
        this.weekDiscription = weekDiscription;
    }
    
    public boolean isSelected()
    {
        return selected;
    }
    
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
    
    public boolean isSecurityModeFlag()
    {
        return securityModeFlag;
    }
    
    public void setSecurityModeFlag(boolean securityModeFlag)
    {
        this.securityModeFlag = securityModeFlag;
    }
}
