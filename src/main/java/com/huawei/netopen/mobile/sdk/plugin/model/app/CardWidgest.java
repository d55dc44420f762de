/*
 * Describes a card widget for a plugin app, with a name, title, path, related app name and an
 * enabled flag, and can be passed as an Android Parcelable or as a Java Serializable. Parcelling
 * writes the flag first and then the four strings, and CREATOR reads them back through the setters
 * in the same order.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CardWidgest implements Parcelable, Serializable {
    private String name;
    private String title;
    private String widgestPath;
    private String relativeAppName;
    /**
     * New widgets start enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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

    public String getWidgestPath() {
        return widgestPath;
    }

    public void setWidgestPath(String widgestPath) {
        this.widgestPath = widgestPath;
    }

    public String getRelativeAppName() {
        return relativeAppName;
    }

    public void setRelativeAppName(String relativeAppName) {
        this.relativeAppName = relativeAppName;
    }

    /**
     * Returns only the title, so a widget rendered as text shows its title, or null when none is
     * set.
     */
    @Override
    public String toString() {
        return this.getTitle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as one byte, 1 for true and 0 for false; createFromParcel treats any
        // non-zero byte as true.
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeString(this.name);
        dest.writeString(this.relativeAppName);
        dest.writeString(this.title);
        dest.writeString(this.widgestPath);
    }

    public static final Parcelable.Creator<CardWidgest> CREATOR = new Parcelable.Creator<CardWidgest>() {
        @Override
        public CardWidgest createFromParcel(Parcel in) {
            CardWidgest cw = new CardWidgest();
            cw.setEnabled(in.readByte() != 0);
            cw.setName(in.readString());
            cw.setRelativeAppName(in.readString());
            cw.setTitle(in.readString());
            cw.setWidgestPath(in.readString());
            return cw;
        }

        @Override
        public CardWidgest[] newArray(int size) {
            return new CardWidgest[size];
        }
    };
}
