/*
 * Reports upgrade progress as a status, a type, a total count, a current count and a currentName
 * string, and passes them through Android parcels. The two enums go through writeValue and
 * readValue, so either may be null. The two ints and the string follow in the same order on both
 * sides.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginUpgradeProgressInfo implements Parcelable {
    private UpgradeStatus upgradeStatus;

    private UpgradeType upgradeType;

    /**
     * total and current are independent ints, and nothing keeps current within 0..total. A caller
     * computing a percentage, such as 3 of 4 giving 75, must therefore also handle a total of 0.
     */
    private int total;

    private int current;

    private String currentName;

    /**
     * Casts each readValue result to its enum; a null written for status or type reads back as
     * null rather than failing.
     */
    public static final Creator<PluginUpgradeProgressInfo> CREATOR = new Creator<PluginUpgradeProgressInfo>() {
        @Override
        public PluginUpgradeProgressInfo createFromParcel(Parcel source) {
            PluginUpgradeProgressInfo result = new PluginUpgradeProgressInfo();
            result.setUpgradeStatus((UpgradeStatus) source.readValue(UpgradeStatus.class.getClassLoader()));
            result.setUpgradeType((UpgradeType) source.readValue(UpgradeType.class.getClassLoader()));
            result.setTotal(source.readInt());
            result.setCurrent(source.readInt());
            result.setCurrentName(source.readString());
            return result;
        }

        @Override
        public PluginUpgradeProgressInfo[] newArray(int size) {
            return new PluginUpgradeProgressInfo[size];
        }
    };

    /**
     * Instances are written whole by writeValue rather than as ordinal ints, and readValue with
     * this enum's class loader turns them back into constants.
     */
    public enum UpgradeStatus {
        SUCCESSED,
        FAILED,
        PROCESSING
    }

    public enum UpgradeType {
        APP,
        GATEWAY
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.upgradeStatus);
        dest.writeValue(this.upgradeType);
        dest.writeInt(this.total);
        dest.writeInt(this.current);
        dest.writeString(this.currentName);
    }

    public UpgradeStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(UpgradeStatus upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public UpgradeType getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(UpgradeType upgradeType) {
        this.upgradeType = upgradeType;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }
}
