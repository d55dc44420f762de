/*
 * Carries a CPU usage percentage as a string and copies it through an Android Parcel as a single
 * string.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class CpuInfo implements Parcelable {

    /**
     * Text, not a number, so it is passed on exactly as set, and null is allowed.
     */
    private String percent;

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public static final Creator<CpuInfo> CREATOR = new Creator() {

        @Override
        public CpuInfo createFromParcel(Parcel source) {
            CpuInfo cpuInfo = new CpuInfo();
            cpuInfo.setPercent(source.readString());
            return cpuInfo;
        }

        @Override
        public CpuInfo[] newArray(int size) {
            return new CpuInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(percent);
    }
}
