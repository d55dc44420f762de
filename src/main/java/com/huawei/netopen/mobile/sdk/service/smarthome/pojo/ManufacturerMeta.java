/*
 * Carries a manufacturer's name and title through Android parcels, written and read as two strings
 * in name-then-title order.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ManufacturerMeta implements Parcelable {
    /**
     * Both fields are package-private, so classes in this package can read or change them without
     * going through the setters.
     */
    String name;

    String title;

    /**
     * Fills a fresh instance through the setters in the same order that writeToParcel used.
     */
    public static final Parcelable.Creator<ManufacturerMeta> CREATOR = new Creator<ManufacturerMeta>() {
        @Override
        public ManufacturerMeta createFromParcel(Parcel source) {
            ManufacturerMeta result = new ManufacturerMeta();
            result.setName(source.readString());
            result.setTitle(source.readString());
            return result;
        }

        @Override
        public ManufacturerMeta[] newArray(int size) {
            return new ManufacturerMeta[size];
        }
    };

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
    }
}
