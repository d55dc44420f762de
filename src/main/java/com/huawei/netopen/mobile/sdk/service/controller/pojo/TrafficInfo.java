/*
 * Pairs a channel string with a traffic string and passes both through an Android Parcel.
 * writeToParcel writes channel then traffic, and CREATOR reads them back in that order.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class TrafficInfo implements Parcelable
{

    /**
     * Both fields stay as raw strings, and the class does no parsing or validation.
     */
    private String channel;

    private String traffic;

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public String getTraffic()
    {
        return traffic;
    }

    public void setTraffic(String traffic)
    {
        this.traffic = traffic;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writing channel before traffic fixes the slot order that createFromParcel depends on.
        dest.writeString(channel);
        dest.writeString(traffic);
    }

    public static final Parcelable.Creator<TrafficInfo> CREATOR = new Parcelable.Creator<TrafficInfo>()
    {
        @Override
        public TrafficInfo createFromParcel(Parcel source)
        {
            TrafficInfo trafficInfo = new TrafficInfo();
            // The first string read is the channel and the second the traffic, matching the write
            // order.
            trafficInfo.setChannel(source.readString());
            trafficInfo.setTraffic(source.readString());
            return trafficInfo;
        }

        @Override
        public TrafficInfo[] newArray(int size)
        {
            return new TrafficInfo[size];
        }
    };
}
