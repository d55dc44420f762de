/*
 * Wraps a single WifiSwitch value so it can be passed through an Android Parcel. writeValue stores
 * it and CREATOR reads it back with readValue, so a null switch comes back as null.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncWifiSwitchInfo implements Parcelable {
    private WifiSwitch wifiSwitch;
    
   
    public WifiSwitch getWifiSwitch() {
        return wifiSwitch;
    }


    public void setWifiSwitch(WifiSwitch wifiSwitch) {
        this.wifiSwitch = wifiSwitch;
    }


    public static final Parcelable.Creator<SyncWifiSwitchInfo> CREATOR = new Parcelable.Creator<SyncWifiSwitchInfo>()
    {
        @Override
        public SyncWifiSwitchInfo createFromParcel(Parcel source)
        {
            SyncWifiSwitchInfo syncWifiSwitchInfo = new SyncWifiSwitchInfo();
            // readValue uses the WifiSwitch class loader to resolve the stored type, and the cast
            // expects a WifiSwitch or null in this slot.
            syncWifiSwitchInfo.setWifiSwitch((WifiSwitch) source.readValue(WifiSwitch.class.getClassLoader()));
            return syncWifiSwitchInfo;
        }
        
        @Override
        public SyncWifiSwitchInfo[] newArray(int size)
        {
            return new SyncWifiSwitchInfo[size];
        }
    };
    

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The single value written here is the only slot createFromParcel reads, so any new field
        // must be added to both methods in the same position.
        dest.writeValue(wifiSwitch);
    }
}
