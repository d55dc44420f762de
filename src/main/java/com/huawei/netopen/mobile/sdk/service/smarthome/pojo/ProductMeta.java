/*
 * Holds a product's name, title and driver software version and moves them through Android parcels
 * as three strings in that order.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductMeta implements Parcelable {
    private String name;

    private String title;

    /**
     * Written last, after name and title, so writeToParcel and CREATOR both end with it;
     * reordering only one side would swap it with title.
     */
    private String driverSoftwareVersion;

    public String getDriverSoftwareVersion() {
        return this.driverSoftwareVersion;
    }

    public void setDriverSoftwareVersion(final String driverSoftwareVersion) {
        this.driverSoftwareVersion = driverSoftwareVersion;
    }

    public ProductMeta(){

    }

    /**
     * Creates the object through the empty public constructor and restores each string with its
     * setter, in the order writeToParcel used.
     */
    public static final Creator<ProductMeta> CREATOR = new Creator<ProductMeta>() {
        @Override
        public ProductMeta createFromParcel(Parcel source) {
            ProductMeta result = new ProductMeta();
            result.setName(source.readString());
            result.setTitle(source.readString());
            result.setDriverSoftwareVersion(source.readString());
            return result;
        }

        @Override
        public ProductMeta[] newArray(int size) {
            return new ProductMeta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags are unused; each string is written as is, null included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.driverSoftwareVersion);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
