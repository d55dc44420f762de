/*
 * Holds a starting index, a limit and a deviceSn. It is a plain object with no parcel support.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

public class HwObjectListing {
    private int fromIndex;

    private int limit;

    private String deviceSn;

    /**
     * Sets both counters to 0 explicitly, the same values Java would give; deviceSn stays null
     * until it is set.
     */
    public HwObjectListing(){
        fromIndex = 0;
        limit = 0;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public int getLimit() {
        return limit;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }
}
