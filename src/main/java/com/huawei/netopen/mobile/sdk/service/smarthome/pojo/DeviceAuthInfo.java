/*
 * Wraps one password string so it can be handed across Android parcels; the parcel holds just that
 * string.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceAuthInfo implements Parcelable {
    private String password;

    public DeviceAuthInfo(){
        
    }

    /**
     * Reads the single string back through setPassword, so a null password written by
     * writeToParcel reads back as null.
     */
    public static final Creator<DeviceAuthInfo> CREATOR = new Creator<DeviceAuthInfo>() {
        @Override
        public DeviceAuthInfo createFromParcel(Parcel source) {
            DeviceAuthInfo deviceAuthInfo = new DeviceAuthInfo();
            deviceAuthInfo.setPassword(source.readString());
            return deviceAuthInfo;
        }

        @Override
        public DeviceAuthInfo[] newArray(int size) {
            return new DeviceAuthInfo[size];
        }
    };

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags are ignored, so the output is the same in every call context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.password);
    }
}
