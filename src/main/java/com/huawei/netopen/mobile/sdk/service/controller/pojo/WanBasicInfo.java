/*
 * Pairs a WAN index with its description string and passes both through an Android Parcel. The int
 * is written before the string, CREATOR reads them in the same order, and toString prints both
 * fields.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WAN详细属性
 * 
 */
public class WanBasicInfo implements Parcelable
{
    /**
     * The index is a plain int, so an instance that was never set carries 0.
     */
    private int index;
    
    private String wanDescription;
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The int is written first and the string second, and createFromParcel must read them in
        // that order or the slots will be misread.
        dest.writeInt(index);
        dest.writeString(wanDescription);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    public static final Parcelable.Creator<WanBasicInfo> CREATOR = new Parcelable.Creator<WanBasicInfo>()
    {
        @Override
        public WanBasicInfo createFromParcel(Parcel source)
        {
            WanBasicInfo wanBasicInfo = new WanBasicInfo();
            // readInt consumes the index slot first, and only then can readString return the
            // description.
            wanBasicInfo.setIndex(source.readInt());
            wanBasicInfo.setWanDescription(source.readString());
            return wanBasicInfo;
        }
        
        @Override
        public WanBasicInfo[] newArray(int size)
        {
            return new WanBasicInfo[size];
        }
    };
    
    public int getIndex()
    {
        return index;
    }
    
    public void setIndex(int index)
    {
        this.index = index;
    }
    
    public String getWanDescription()
    {
        return wanDescription;
    }
    
    public void setWanDescription(String wanDescription)
    {
        this.wanDescription = wanDescription;
    }

    @Override
    public String toString()
    {
        // A null description is printed as the text "null", so this is usable in log lines even
        // when the object is only partly filled.
        return "WanBasicInfo [index=" + index + ", wanDescription=" + wanDescription + "]";
    }
}
