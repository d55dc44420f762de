/*
 * Describes one device as seven values (room id, sn, name, manufacturer, brand, product name and
 * whether a password is needed) and moves them through Android parcels. writeToParcel emits six
 * strings and then one byte, and CREATOR reads them back in that same sequence through the
 * setters, so the two lists must stay aligned. Getters and setters only store and return fields;
 * nothing is validated.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DiscoveredDevice
 * 
 */
public class DiscoveredDevice implements Parcelable {
    private String roomId;

    private String sn;

    private String name;

    private String manufacturer;

    private String brand;

    private String productName;

    /**
     * Defaults to false. In the parcel it occupies one byte after the six strings.
     */
    private boolean neededPassword;

    /**
     * Any non-zero byte reads back as true, so only a 0 byte yields false; for example, the 1 that
     * writeToParcel writes for true is restored as true.
     */
    public static final Creator<DiscoveredDevice> CREATOR = new Creator<DiscoveredDevice>() {
        @Override
        public DiscoveredDevice createFromParcel(Parcel source) {
            DiscoveredDevice result = new DiscoveredDevice();
            result.setRoomId(source.readString());
            result.setSn(source.readString());
            result.setName(source.readString());
            result.setManufacturer(source.readString());
            result.setBrand(source.readString());
            result.setProductName(source.readString());
            result.setNeededPassword(source.readByte() != 0);
            return result;
        }

        @Override
        public DiscoveredDevice[] newArray(int size) {
            return new DiscoveredDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the parcel format. Inserting a new value anywhere in this list without the
     * matching change in CREATOR would shift every later read, including the password byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomId);
        dest.writeString(this.sn);
        dest.writeString(this.name);
        dest.writeString(this.manufacturer);
        dest.writeString(this.brand);
        dest.writeString(this.productName);
        dest.writeByte((byte) (this.neededPassword ? 1 : 0));
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isNeededPassword() {
        return neededPassword;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setNeededPassword(boolean neededPassword) {
        this.neededPassword = neededPassword;
    }

    public String getSn() {
        return sn;
    }

    public String getName() {
        return name;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setName(String name) {
        this.name = name;
    }
}
