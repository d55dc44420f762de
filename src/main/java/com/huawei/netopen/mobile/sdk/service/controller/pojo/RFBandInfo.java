/*
 * Describes one radio band: its type string, whether it is enabled, the channel in use and a list
 * of ChannelInfo entries. These are passed through an Android Parcel in a fixed order of string,
 * byte, int and list, which writeToParcel and CREATOR must keep in step.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RFBandInfo implements Parcelable {

    private String bandType;

    private boolean enable;

    private int currentChannel;

    private List<ChannelInfo> channelInfoList;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RFBandInfo> CREATOR = new Parcelable.Creator<RFBandInfo>() {
        @Override
        public RFBandInfo createFromParcel(Parcel source) {
            RFBandInfo rFBandInfo = new RFBandInfo();
            rFBandInfo.setBandType(source.readString());
            // Any non-zero byte is read as enabled, matching the 1 or 0 that writeToParcel writes.
            rFBandInfo.setEnable(source.readByte() != 0 ? true : false);
            rFBandInfo.setCurrentChannel(source.readInt());
            // readArrayList builds a new ArrayList and uses the ChannelInfo class loader so each
            // element written by writeList can be resolved back to its type.
            rFBandInfo.setChannelInfoList(source.readArrayList(ChannelInfo.class.getClassLoader()));

            return rFBandInfo;
        }

        @Override
        public RFBandInfo[] newArray(int size) {
            return new RFBandInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bandType);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeInt(currentChannel);
        // writeList writes each element in turn, so every ChannelInfo entry has to be a type that
        // Parcel can write.
        dest.writeList(channelInfoList);
    }

    public String getBandType() {
        return bandType;
    }

    public void setBandType(String bandType) {
        this.bandType = bandType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(int currentChannel) {
        this.currentChannel = currentChannel;
    }

    public List<ChannelInfo> getChannelInfoList() {
        return channelInfoList;
    }

    public void setChannelInfoList(List<ChannelInfo> channelInfoList) {
        this.channelInfoList = channelInfoList;
    }

}
