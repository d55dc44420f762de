/*
 * Carries a String-to-String map across a Parcel: writeToParcel writes it with writeMap and
 * CREATOR rebuilds it through the private constructor, so both sides must write and read the same
 * single map in the same order.
 */
package com.huawei.netopen.common.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class SerivalizableMap implements Parcelable {

    private Map<String, String> map = new HashMap<String, String>();
    
    public static final Parcelable.Creator<SerivalizableMap> CREATOR = new Parcelable.Creator<SerivalizableMap>() {
        @Override
        public SerivalizableMap createFromParcel(Parcel in) {
            return new SerivalizableMap(in);
        }
        
        @Override
        public SerivalizableMap[] newArray(int size) {
            return new SerivalizableMap[size];
        }
    };
    
    public SerivalizableMap(){}
    
    private SerivalizableMap(Parcel in) {
        // Reads back the map that writeToParcel wrote, using the String class loader to resolve
        // the stored values.
        map = in.readHashMap(String.class.getClassLoader());
    }
    
    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(map);
    }
}
