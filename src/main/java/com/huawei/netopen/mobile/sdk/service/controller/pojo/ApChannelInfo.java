/*
 * Holds one access point's MAC, channel, radio type and mode, and copies them through an Android
 * Parcel and back. writeToParcel and the CREATOR both handle the MAC, then the channel, then the
 * radio type, then the mode, so a change to the order on one side must be made on the other as
 * well.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ApChannelInfo implements Parcelable {

    private String apMac;

    /**
     * Kept as text, not a number, so whatever channel value the caller sets is carried through the
     * parcel unchanged.
     */
    private String channel;

    private RadioType radioType;

    private Mode mode;

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public String getApMac() {
        return apMac;
    }

    public void setApMac(String apMac) {
        this.apMac = apMac;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public RadioType getRadioType() {
        return radioType;
    }

    public void setRadioType(RadioType radioType) {
        this.radioType = radioType;
    }

    public static final Parcelable.Creator<ApChannelInfo>CREATOR = new Creator() {

        @Override
        public ApChannelInfo createFromParcel(Parcel source) {
            ApChannelInfo apChannelInfo = new ApChannelInfo();
            apChannelInfo.setApMac(source.readString());
            apChannelInfo.setChannel(source.readString());
            // readValue returns the object that writeValue recorded with its type tag, or null
            // when null was written; the class loader lets it resolve RadioType.
            apChannelInfo.setRadioType((RadioType)source.readValue(RadioType.class.getClassLoader()));
            apChannelInfo.setMode((Mode)source.readValue(Mode.class.getClassLoader()));
            return apChannelInfo;
        }

        @Override
        public ApChannelInfo[]newArray(int size) {
            return new ApChannelInfo[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apMac);
        dest.writeString(channel);
        dest.writeValue(radioType);
        dest.writeValue(mode);
    }
}
