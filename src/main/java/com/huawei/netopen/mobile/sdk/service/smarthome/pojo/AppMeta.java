/*
 * Holds an app's name, title, entry and icon strings and passes them through Android parcels. The
 * four strings are written and read in one fixed order (name, title, entry, icon), so
 * writeToParcel and CREATOR must change together.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AppMeta
 *
 */
public class AppMeta implements Parcelable {
    private String name;

    private String title;

    private String entry;

    private String icon;

    /**
     * Relies on the implicit no-argument constructor, since no other constructor is declared.
     */
    public static final Creator<AppMeta> CREATOR = new Creator<AppMeta>() {
        @Override
        public AppMeta createFromParcel(Parcel source) {
            AppMeta result = new AppMeta();
            result.setName(source.readString());
            result.setTitle(source.readString());
            result.setEntry(source.readString());
            result.setIcon(source.readString());
            return result;
        }

        @Override
        public AppMeta[] newArray(int size) {
            return new AppMeta[size];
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

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Four consecutive strings. A reader that skips one would assign every later value to the
     * wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.entry);
        dest.writeString(this.icon);
    }
}
