/*
 * Carries traffic data for one radio of an access point: its radio type, that radio's status, the
 * channel in use and a list of TrafficInfo entries. It copies them through an Android Parcel. The
 * parcel layout is radio type, status, channel, then list, and the CREATOR reads in exactly the
 * order writeToParcel writes. A field added to one side must go in at the same position on the
 * other.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ApTrafficInfo implements Parcelable {

    private RadioType radioType;

    private RadioTypeStatus radioTypeStatus;

    private String currentChannel;

    private List<TrafficInfo>trafficInfoList;

    public RadioType getRadioType() {
        return radioType;
    }

    public void setRadioType(RadioType radioType) {
        this.radioType = radioType;
    }

    public RadioTypeStatus getRadioTypeStatus() {
        return radioTypeStatus;
    }

    public void setRadioTypeStatus(RadioTypeStatus radioTypeStatus) {
        this.radioTypeStatus = radioTypeStatus;
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(String currentChannel) {
        this.currentChannel = currentChannel;
    }

    public List<TrafficInfo>getTrafficInfoList() {
        return trafficInfoList;
    }

    public void setTrafficInfoList(List<TrafficInfo>trafficInfoList) {
        this.trafficInfoList = trafficInfoList;
    }

    public static final Parcelable.Creator<ApTrafficInfo>CREATOR = new Creator() {

        @Override
        public ApTrafficInfo createFromParcel(Parcel source) {
            ApTrafficInfo apTrafficInfo = new ApTrafficInfo();
            apTrafficInfo.setRadioType((RadioType)source.readValue(RadioType.class.getClassLoader()));
            apTrafficInfo.setRadioTypeStatus((RadioTypeStatus)source.readValue(RadioTypeStatus.class.getClassLoader()));
            apTrafficInfo.setCurrentChannel(source.readString());
            // readArrayList rebuilds the list that writeList produced, using TrafficInfo's class
            // loader to restore each element. The result is assigned without an element type
            // check, and a null list that was written comes back as null.
            apTrafficInfo.setTrafficInfoList(source.readArrayList(TrafficInfo.class.getClassLoader()));
            return apTrafficInfo;
        }

        @Override
        public ApTrafficInfo[]newArray(int size) {
            return new ApTrafficInfo[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(radioType);
        dest.writeValue(radioTypeStatus);
        dest.writeString(currentChannel);
        dest.writeList(trafficInfoList);
    }

}
