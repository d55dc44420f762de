/*
 * Wraps a single SpeedupState so it can be passed through an Android Parcel. writeToParcel stores
 * it with writeValue and CREATOR restores it with readValue, so an unset state travels as null and
 * comes back as null.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedupStateInfo implements Parcelable
{

    private SpeedupState speedupState;

    public SpeedupState getSpeedupState()
    {
        return speedupState;
    }

    public void setSpeedupState(SpeedupState speedupState)
    {
        this.speedupState = speedupState;
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeValue tags the value with its type, which lets createFromParcel read it back
        // without knowing the encoding.
        dest.writeValue(speedupState);
    }

    /**
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    public static final Parcelable.Creator<SpeedupStateInfo> CREATOR = new Parcelable.Creator<SpeedupStateInfo>()
    {
        @Override
        public SpeedupStateInfo createFromParcel(Parcel source)
        {
            SpeedupStateInfo speedupStateInfo = new SpeedupStateInfo();
            // The SpeedupState class loader lets readValue resolve the stored type, and the cast
            // expects that type or null.
            speedupStateInfo.setSpeedupState((SpeedupState) source.readValue(SpeedupState.class.getClassLoader()));
            return speedupStateInfo;
        }
        
        @Override
        public SpeedupStateInfo[] newArray(int size)
        {
            return new SpeedupStateInfo[size];
        }
    };
    
}
