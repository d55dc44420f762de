/*
 * Holds the values a control page is opened with: serial number, name, brand, control entry,
 * device type, room id and status, each a string stored and returned unchanged. Nothing here
 * checks for null or empty values, so reading an unset field gives null.
 */
package com.huawei.netopen.common.entity.parameter;

/**
 * What a smart-device control page is opened with.
 */
public class OpenControlEntryParameter {

    private String sn;

    private String name;

    private String brandName;

    /**
     * Kept as an opaque string; this class neither parses nor checks it.
     */
    private String controlEntry;

    private String deviceType;

    private String roomId;

    /**
     * Status is text, so callers compare the string themselves.
     */
    private String status;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getControlEntry() {
        return controlEntry;
    }

    public void setControlEntry(String controlEntry) {
        this.controlEntry = controlEntry;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
