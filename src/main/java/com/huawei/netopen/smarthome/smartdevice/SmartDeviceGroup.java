/*
 * Wraps a list of FindDeviceInfo and exposes its size and its items by position. The list is kept
 * by reference, not copied.
 */
package com.huawei.netopen.smarthome.smartdevice;

import java.util.List;

public class SmartDeviceGroup {

    private List<FindDeviceInfo> smartDeviceList;

    public SmartDeviceGroup(List<FindDeviceInfo> mDeviceInfoList) {
        this.smartDeviceList = mDeviceInfoList;
    }

    public List<FindDeviceInfo> getSmartDeviceList() {
        return smartDeviceList;
    }

    public int size() {
        return smartDeviceList.size();
    }

    /**
     * Returns the item as Object. An index outside 0..size()-1 makes the list throw.
     */
    public Object get(int childPosition) {
        return smartDeviceList.get(childPosition);
    }
}
