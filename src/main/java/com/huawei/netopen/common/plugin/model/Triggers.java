/*
 * Collects three kinds of trigger (alarms, property changes and properties), each in a map keyed
 * by string, and flattens them into a Parcel in a fixed order. The default constructor gives three
 * empty maps; the setters can swap in other maps or null.
 */
package com.huawei.netopen.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;

import java.util.HashMap;
import java.util.Map;

public class Triggers implements Parcelable {
    private Map<String, Alarm> alarms;

    private Map<String, PropertyChange> propertyChanges;

    private Map<String, Property> property;

    public Triggers() {
        alarms = new HashMap<String, Alarm>();
        propertyChanges = new HashMap<String, PropertyChange>();
        property = new HashMap<String, Property>();
    }

    public Map<String, Alarm> getAlarms() {
        return alarms;
    }

    public void setAlarms(Map<String, Alarm> alarms) {
        this.alarms = alarms;
    }

    public Map<String, PropertyChange> getPropertyChanges() {
        return propertyChanges;
    }

    public void setPropertyChanges(Map<String, PropertyChange> propertyChanges) {
        this.propertyChanges = propertyChanges;
    }

    /**
     * Returns the live map, so changes made by callers alter this object's state directly.
     */
    public Map<String, Property> getProperty() {
        return property;
    }

    public void setProperty(Map<String, Property> property) {
        this.property = property;
    }

    /**
     * Each map is read with the class loader of its value type so the values can be recreated. A
     * null written by writeMap comes back as null, not as an empty map.
     */
    private Triggers(Parcel in) {
        alarms = in.readHashMap(Alarm.class.getClassLoader());
        propertyChanges = in.readHashMap(PropertyChange.class.getClassLoader());
        property = in.readHashMap(Property.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // order must match the Parcel constructor
        dest.writeMap(alarms);
        dest.writeMap(propertyChanges);
        dest.writeMap(property);
    }

    public static final Parcelable.Creator<Triggers> CREATOR = new Parcelable.Creator<Triggers>() {
        @Override
        public Triggers createFromParcel(Parcel in) {
            return new Triggers(in);
        }

        @Override
        public Triggers[] newArray(int size) {
            return new Triggers[size];
        }
    };
}
