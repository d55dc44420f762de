package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a single LedStatus as a Parcelable. The enum goes through writeValue and readValue with a
 * cast, so an unset status crosses the parcel as null.
 */
public class LedInfo implements Parcelable {

    /**
     * Stays null until set, either directly or by createFromParcel.
     */
    private LedStatus ledStatus;

    public LedStatus getLedStatus() {
        return ledStatus;
    }

    public void setLedStatus(LedStatus ledStatus) {
        this.ledStatus = ledStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.ledStatus);
    }

    public static final Parcelable.Creator<LedInfo> CREATOR = new Parcelable.Creator<LedInfo>() {
        @Override
        public LedInfo createFromParcel(Parcel source) {
            LedInfo ledInfo = new LedInfo();
            // Casts the one value written by writeToParcel back to LedStatus.
            ledInfo.setLedStatus((LedStatus) source.readValue(LedStatus.class.getClassLoader()));
            return ledInfo;
        }

        @Override
        public LedInfo[] newArray(int size) {
            return new LedInfo[size];
        }
    };
}
