package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a memory usage percentage held as a String rather than a number. No parsing or range check
 * happens here: it is written and read with writeString and readString only.
 */
public class MemoryInfo implements Parcelable {
    private String percent;

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value in the parcel, read back by a single readString.
        dest.writeString(this.percent);
    }

    public static final Parcelable.Creator<MemoryInfo> CREATOR = new Parcelable.Creator<MemoryInfo>() {

        @Override
        public MemoryInfo createFromParcel(Parcel source) {
            MemoryInfo memoryInfo = new MemoryInfo();
            memoryInfo.setPercent(source.readString());
            return memoryInfo;
        }

        @Override
        public MemoryInfo[] newArray(int size) {
            return new MemoryInfo[size];
        }
    };
}
