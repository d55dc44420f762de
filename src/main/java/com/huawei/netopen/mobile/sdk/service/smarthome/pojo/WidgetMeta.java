/*
 * Holds a widget's name, title, entry and icon strings and passes them through Android parcels;
 * writeToParcel and the CREATOR handle the four strings in the same fixed order.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 小部件相关信息
 *
 */
public class WidgetMeta implements Parcelable {
    
    private String name;
    
    private String title;
    
    private String entry;
    
    private String icon;
    
    /**
     * Leaves all four fields null; the CREATOR fills them in through the setters.
     */
    public WidgetMeta() {
        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order name, title, entry, icon must match the reads in createFromParcel; null
        // strings come back as null.
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(entry);
        dest.writeString(icon);
    }
    
    public static final Parcelable.Creator<WidgetMeta> CREATOR = new Parcelable.Creator<WidgetMeta>() {
        @Override
        public WidgetMeta createFromParcel(Parcel source) {
            // Builds the instance with the no-argument constructor and applies each value in the
            // order it was written.
            WidgetMeta widgetMeta = new WidgetMeta();
            widgetMeta.setName(source.readString());
            widgetMeta.setTitle(source.readString());
            widgetMeta.setEntry(source.readString());
            widgetMeta.setIcon(source.readString());
            return widgetMeta;
        }
        
        @Override
        public WidgetMeta[] newArray(int size) {
            return new WidgetMeta[size];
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
    
}
