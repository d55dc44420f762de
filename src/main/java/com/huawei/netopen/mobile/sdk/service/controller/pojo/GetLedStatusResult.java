/*
 * Wraps a single LedStatus as a Parcelable result. The enum is written with writeValue and read
 * back with readValue plus a cast, so a null status survives the round trip as null.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class GetLedStatusResult implements Parcelable {

    /**
     * Stays null until setLedStatus is called or createFromParcel fills it.
     */
    private LedStatus ledStatus;

    public LedStatus getLedStatus() {
        return ledStatus;
    }

    public void setLedStatus(LedStatus ledStatus) {
        this.ledStatus = ledStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.ledStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GetLedStatusResult> CREATOR = new Parcelable.Creator<GetLedStatusResult>() {

        @Override
        public GetLedStatusResult createFromParcel(Parcel source) {
            GetLedStatusResult ledStatusResult = new GetLedStatusResult();
            // The cast matches the single writeValue in writeToParcel.
            ledStatusResult.setLedStatus((LedStatus) source.readValue(LedStatus.class.getClassLoader()));
            return ledStatusResult;
        }

        @Override
        public GetLedStatusResult[] newArray(int size) {
            return new GetLedStatusResult[size];
        }
    };

}
