/*
 * Holds an alarm's name and title and moves them through an Android parcel, name first and title
 * second in both writeToParcel and CREATOR.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmMeta implements Parcelable {
    private String name;

    private String title;

    public AlarmMeta() {

    }

    /**
     * Rebuilds an instance with the no-argument constructor and setters, reading the strings in
     * the order writeToParcel wrote them; null strings come back as null.
     */
    public static final Creator<AlarmMeta> CREATOR = new Creator<AlarmMeta>() {
        @Override
        public AlarmMeta createFromParcel(Parcel source) {
            AlarmMeta result = new AlarmMeta();
            result.setName(source.readString());
            result.setTitle(source.readString());
            return result;
        }

        @Override
        public AlarmMeta[] newArray(int size) {
            return new AlarmMeta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must keep the same order as CREATOR, because both values are strings and a swap would raise
     * no error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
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
