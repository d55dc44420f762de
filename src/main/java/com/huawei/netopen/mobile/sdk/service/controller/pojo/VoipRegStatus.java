package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * VOIP注册状态
 * 
 * <p>
 * VOIP Registry status
 * </p>
 * 
 */
public class VoipRegStatus implements Parcelable
{
    /**
     * Statuses stay as raw strings, and this class applies no mapping or validation to them.
     */
    private String line1Status;
    
    private String line2Status;
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(line1Status);
        dest.writeString(line2Status);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    public static final Parcelable.Creator<VoipRegStatus> CREATOR = new Parcelable.Creator<VoipRegStatus>()
    {
        @Override
        public VoipRegStatus createFromParcel(Parcel source)
        {
            VoipRegStatus voipRegStatus = new VoipRegStatus();
            voipRegStatus.setLine1Status(source.readString());
            voipRegStatus.setLine2Status(source.readString());
            return voipRegStatus;
        }
        
        @Override
        public VoipRegStatus[] newArray(int size)
        {
            return new VoipRegStatus[size];
        }
    };
    
    public String getLine1Status()
    {
        return line1Status;
    }
    
    public void setLine1Status(String line1Status)
    {
        this.line1Status = line1Status;
    }
    
    public String getLine2Status()
    {
        return line2Status;
    }
    
    public void setLine2Status(String line2Status)
    {
        this.line2Status = line2Status;
    }
}
