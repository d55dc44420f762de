/*
 * Holds one enumerated choice as a name and a title and passes the pair through Android parcels in
 * name-then-title order.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class EnumType implements Parcelable {
    private String name;

    private String title;

    /**
     * Reads name then title to mirror writeToParcel. Because both are strings, a mismatched order
     * would not fail but would swap the values.
     */
    public static final Creator<EnumType> CREATOR = new Creator<EnumType>() {
        @Override
        public EnumType createFromParcel(Parcel source) {
            EnumType result = new EnumType();
            result.setName(source.readString());
            result.setTitle(source.readString());
            return result;
        }

        @Override
        public EnumType[] newArray(int size) {
            return new EnumType[size];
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

    /**
     * Returns 0 because no file descriptors are written.
     */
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
