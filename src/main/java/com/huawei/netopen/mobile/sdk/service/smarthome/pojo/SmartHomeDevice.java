/*
 * Holds one smart home device: identifiers, room, naming and vendor fields, an online flag, a flat
 * map of basic properties, a map of named property groups, and a status text. writeToParcel
 * flattens all of these into a parcel and CREATOR reads them back in the same sequence. Strings
 * and the basic map use Parcel's built-in writers, while the nested map is written by hand as a
 * count followed by pairs of a key and an inner map.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class SmartHomeDevice implements Parcelable {
    private String id;

    private String roomId;

    private String roomName;

    private String name;

    private String sn;

    private String manufacturer;

    private String brand;

    private String productName;

    private boolean online;

    /**
     * Written with writeMap and read with readHashMap, so a non-null map comes back as a HashMap
     * whatever map type was set.
     */
    private Map<String, String> basicProperties;

    /**
     * Outer string keys map to groups of string properties; a null map is marked by the count -1
     * in the parcel so that it can be told apart from an empty map.
     */
    private Map<String, Map<String, String>> classProperties;

    private String infoStatusText;

    public static final Creator<SmartHomeDevice> CREATOR = new Creator<SmartHomeDevice>() {

        @SuppressWarnings("unchecked")
        @Override
        public SmartHomeDevice createFromParcel(Parcel source) {
            SmartHomeDevice smartHomeDevice = new SmartHomeDevice();
            smartHomeDevice.setId(source.readString());
            smartHomeDevice.setRoomId(source.readString());
            smartHomeDevice.setRoomName(source.readString());
            smartHomeDevice.setName(source.readString());
            smartHomeDevice.setSn(source.readString());
            smartHomeDevice.setManufacturer(source.readString());
            smartHomeDevice.setBrand(source.readString());
            smartHomeDevice.setProductName(source.readString());
            // The online flag is sent as an int, 1 or 0, unlike the single byte used in SceneMeta
            // and SnapshotFile; reader and writer must agree on that width, or every later field
            // shifts.
            smartHomeDevice.setOnline(source.readInt() != 0);
            smartHomeDevice.setBasicProperties(source.readHashMap(HashMap.class.getClassLoader()));
            // A count of -1 restores null, 0 restores an empty map, and a count of 2 reads two key
            // strings, each followed by its inner map.
            int size = source.readInt();
            if (size >= 0) {
                Map<String, Map<String, String>> map = new HashMap<>();
                for (int j = 0; j < size; j++) {
                    String key = source.readString();
                    // Each inner map is read right after its key, in the same position
                    // writeToParcel put it.
                    Map<String, String> properties = source.readHashMap(HashMap.class.getClassLoader());
                    map.put(key, properties);
                }
                smartHomeDevice.setClassProperties(map);
            } else {
                smartHomeDevice.setClassProperties(null);
            }
            smartHomeDevice.setInfoStatusText(source.readString());
            return smartHomeDevice;
        }

        @Override
        public SmartHomeDevice[] newArray(int size) {
            return new SmartHomeDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(roomId);
        dest.writeString(roomName);
        dest.writeString(name);
        dest.writeString(sn);
        dest.writeString(manufacturer);
        dest.writeString(brand);
        dest.writeString(productName);
        dest.writeInt(this.online ? 1 : 0);
        dest.writeMap(basicProperties);
        // Entries are written in the map's iteration order; the reader does not depend on that
        // order because it rebuilds a HashMap keyed by the strings.
        if (classProperties != null) {
            dest.writeInt(classProperties.size());
            for (Map.Entry<String, Map<String, String>> entry : classProperties.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeMap(entry.getValue());
            }
        } else {
            dest.writeInt(-1);
        }
        // This is the last field, so it is read only after the whole nested map has been consumed.
        dest.writeString(infoStatusText);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Map<String, String> getBasicProperties() {
        return basicProperties;
    }

    public void setBasicProperties(Map<String, String> basicProperties) {
        this.basicProperties = basicProperties;
    }

    public Map<String, Map<String, String>> getClassProperties() {
        return classProperties;
    }

    public void setClassProperties(Map<String, Map<String, String>> classProperties) {
        this.classProperties = classProperties;
    }

    public String getInfoStatusText() {
        return infoStatusText;
    }

    public void setInfoStatusText(String infoStatusText) {
        this.infoStatusText = infoStatusText;
    }
}
