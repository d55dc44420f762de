/*
 * Carries a single int timeout through Android parcels, written and read as one int.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceIncludeInfo implements Parcelable {
    /**
     * Defaults to 0 until setTimeout is called. No range check is made, so negative values pass
     * through unchanged.
     */
    private int timeout;

    /**
     * Uses the implicit no-argument constructor, then setTimeout with the one int in the parcel.
     */
    public static final Creator<DeviceIncludeInfo> CREATOR = new Creator<DeviceIncludeInfo>() {
        @Override
        public DeviceIncludeInfo createFromParcel(Parcel source) {
            DeviceIncludeInfo deviceIncludeInfo = new DeviceIncludeInfo();
            deviceIncludeInfo.setTimeout(source.readInt());
            return deviceIncludeInfo;
        }

        @Override
        public DeviceIncludeInfo[] newArray(int size) {
            return new DeviceIncludeInfo[size];
        }
    };

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.timeout);
    }
}
