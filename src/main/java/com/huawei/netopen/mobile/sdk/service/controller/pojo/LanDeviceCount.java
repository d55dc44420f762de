/*
 * Wraps a single int count as a Parcelable. writeToParcel writes it, and CREATOR reads it back
 * into a new instance through setCount. The count defaults to 0, and no range is enforced.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LanDeviceCount implements Parcelable {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value in the parcel. createFromParcel reads exactly one int to match.
        dest.writeInt(count);
    }

    public static final Creator<LanDeviceCount> CREATOR = new Creator<LanDeviceCount>() {
        @Override
        public LanDeviceCount createFromParcel(Parcel source) {
            LanDeviceCount lanDeviceCount = new LanDeviceCount();
            lanDeviceCount.setCount(source.readInt());
            return lanDeviceCount;
        }

        @Override
        public LanDeviceCount[] newArray(int size) {
            return new LanDeviceCount[size];
        }
    };
}
