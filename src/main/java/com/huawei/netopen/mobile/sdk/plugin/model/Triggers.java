/*
 * Holds three string-keyed maps of alarms, property changes and properties for a trigger
 * definition and carries them across Android parcels. The public constructor starts each map
 * empty, while the parcel constructor rebuilds them in the order writeToParcel wrote them; reading
 * in a different order would put each map into the wrong field.
 */
package com.huawei.netopen.mobile.sdk.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class Triggers implements Parcelable {
    private Map<String, Alarm> alarms;

    private Map<String, PropertyChange> propertyChanges;

    private Map<String, Property> property;

    public Triggers() {
        this.alarms = new HashMap<>();
        this.propertyChanges = new HashMap<>();
        this.property = new HashMap<>();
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

    public Map<String, Property> getProperty() {
        return property;
    }

    public void setProperty(Map<String, Property> property) {
        this.property = property;
    }

    @SuppressWarnings("unchecked")
    private Triggers(Parcel in) {
        // Each read passes the value type's class loader so the map's Parcelable or Serializable
        // values can be rebuilt; the three reads must stay in step with the three writeMap calls
        // below.
        this.alarms = in.readHashMap(Alarm.class.getClassLoader());
        this.propertyChanges = in.readHashMap(PropertyChange.class.getClassLoader());
        this.property = in.readHashMap(Property.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as read in Triggers(Parcel)
        dest.writeMap(this.alarms);
        dest.writeMap(this.propertyChanges);
        dest.writeMap(this.property);
    }

    /**
     * Android uses this to recreate Triggers from a parcel through the private constructor.
     */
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
