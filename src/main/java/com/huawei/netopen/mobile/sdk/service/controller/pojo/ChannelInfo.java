/*
 * Pairs an integer channel number with an integer info value and copies both through an Android
 * Parcel as two ints, channel first, in the same order in writeToParcel and the CREATOR.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelInfo implements Parcelable {

    private int channel;

    private int info;

    public int getInfo() {
        return info;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    /**
     * The Creator is raw, so createFromParcel and newArray are declared to return Object, yet they
     * still hand back a ChannelInfo and a ChannelInfo array.
     */
    public static final Parcelable.Creator<ChannelInfo> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannel(source.readInt());
            channelInfo.setInfo(source.readInt());
            return channelInfo;
        }

        @Override
        public Object[] newArray(int size) {
            return new ChannelInfo[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channel);
        dest.writeInt(info);
    }
}
