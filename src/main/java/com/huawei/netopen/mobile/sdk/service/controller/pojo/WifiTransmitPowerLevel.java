/*
 * Wraps a single PowerLevel value so it can be sent through an Android Parcel. writeToParcel
 * stores it with writeValue, and CREATOR reads it back with readValue and the PowerLevel class
 * loader. A null level therefore comes back as null.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * wifi发射功率等级
 */
public class WifiTransmitPowerLevel implements Parcelable {

    private PowerLevel powerLevel;

    public static final Parcelable.Creator<WifiTransmitPowerLevel> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            WifiTransmitPowerLevel wifiTransmitPowerLevel = new WifiTransmitPowerLevel();
            // The PowerLevel class loader lets readValue resolve the stored type, and the cast
            // assumes the parcel holds what writeToParcel wrote.
            wifiTransmitPowerLevel.setPowerLevel((PowerLevel)source.readValue(PowerLevel.class.getClassLoader()));
            return wifiTransmitPowerLevel;
        }

        @Override
        public Object[] newArray(int size) {
            return new WifiTransmitPowerLevel[size];
        }
    };

    public PowerLevel getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(PowerLevel powerLevel) {
        this.powerLevel = powerLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(powerLevel);
    }
}
