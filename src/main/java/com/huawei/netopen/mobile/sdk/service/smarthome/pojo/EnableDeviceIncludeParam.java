/*
 * Carries a manufacturer and a brand string through Android parcels, manufacturer first in both
 * writeToParcel and CREATOR.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class EnableDeviceIncludeParam implements Parcelable {
    private String manufacturer;

    private String brand;

    /**
     * Builds the object with the implicit no-argument constructor and fills it through the
     * setters. Swapping the two reads would silently exchange manufacturer and brand, since both
     * are strings and no error is raised.
     */
    public static final Creator<EnableDeviceIncludeParam> CREATOR = new Creator<EnableDeviceIncludeParam>() {
        @Override
        public EnableDeviceIncludeParam createFromParcel(Parcel source) {
            EnableDeviceIncludeParam result = new EnableDeviceIncludeParam();
            result.setManufacturer(source.readString());
            result.setBrand(source.readString());
            return result;
        }

        @Override
        public EnableDeviceIncludeParam[] newArray(int size) {
            return new EnableDeviceIncludeParam[size];
        }
    };

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Either field may be null; writeString records the null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.manufacturer);
        dest.writeString(this.brand);
    }
}
