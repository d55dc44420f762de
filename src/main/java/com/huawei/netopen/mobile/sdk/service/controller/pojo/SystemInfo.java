/*
 * Holds device system details: software and hardware version strings, product class, MAC, GPON
 * serial number and the uplink mode. They are passed through an Android Parcel as five strings
 * followed by one typed value, and writeToParcel and CREATOR must keep that order. toString prints
 * every field.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统信息
 * 
 * <p>
 * System information
 * </p>
 * 
 */
public class SystemInfo implements Parcelable
{
    private String swVersion;
    
    private String hdVersion;
    
    private String productClass;
    
    private String mac;
    
    private String gponSn;
    
    /**
     * Unlike the other fields, the uplink mode is an enum and is not written as a string, so it
     * travels in the Parcel as a typed value.
     */
    private UpLinkMode upLinkMode;
    
    public String getSwVersion()
    {
        return swVersion;
    }
    
    public void setSwVersion(String swVersion)
    {
        this.swVersion = swVersion;
    }
    
    public String getHdVersion()
    {
        return hdVersion;
    }
    
    public void setHdVersion(String hdVersion)
    {
        this.hdVersion = hdVersion;
    }
    
    public String getProductClass()
    {
        return productClass;
    }
    
    public void setProductClass(String productClass)
    {
        this.productClass = productClass;
    }
    
    public String getMAC()
    {
        return mac;
    }
    
    public void setMAC(String mac)
    {
        this.mac = mac;
    }
    
    public String getGponSn()
    {
        return gponSn;
    }
    
    public void setGponSn(String gponSn)
    {
        this.gponSn = gponSn;
    }
    
    public UpLinkMode getUpLinkMode()
    {
        return upLinkMode;
    }
    
    public void setUpLinkMode(UpLinkMode upLinkMode)
    {
        this.upLinkMode = upLinkMode;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order here is the wire layout: software version, hardware version, product class,
        // MAC, GPON serial, then uplink mode, and createFromParcel reads in the same sequence.
        dest.writeString(swVersion);
        dest.writeString(hdVersion);
        dest.writeString(productClass);
        dest.writeString(mac);
        dest.writeString(gponSn);
        // writeValue stores the enum together with its type, so readValue can restore it or return
        // null when no mode was set.
        dest.writeValue(upLinkMode);
    }
    
    public static final Parcelable.Creator<SystemInfo> CREATOR = new Parcelable.Creator<SystemInfo>()
    {
        @Override
        public SystemInfo createFromParcel(Parcel source)
        {
            SystemInfo systemInfo = new SystemInfo();
            systemInfo.setSwVersion(source.readString());
            systemInfo.setHdVersion(source.readString());
            systemInfo.setProductClass(source.readString());
            // The MAC accessors use upper-case names, but the slot is still the fourth string
            // written.
            systemInfo.setMAC(source.readString());
            systemInfo.setGponSn(source.readString());
            // The UpLinkMode class loader lets readValue resolve the stored enum, and the cast
            // expects that type or null.
            systemInfo.setUpLinkMode((UpLinkMode) source.readValue(UpLinkMode.class.getClassLoader()));
            return systemInfo;
        }
        
        @Override
        public SystemInfo[] newArray(int size)
        {
            return new SystemInfo[size];
        }
    };
    
    @Override
    public String toString()
    {
        // Null fields are printed as the text "null" by string concatenation, so the output is
        // safe to log when the object is only partly filled.
        return "SystemInfo [swVersion=" + swVersion + ", hdVersion=" + hdVersion + ", productClass=" + productClass
                + ", mac=" + mac + ", gponSn=" + gponSn + ", upLinkMode=" + upLinkMode + "]";
    }
    
}
