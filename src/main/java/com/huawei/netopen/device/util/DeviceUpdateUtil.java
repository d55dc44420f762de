/*
 * Keeps the device lists held by DeviceCache in step after one device changes. Each method fetches
 * the cached lists, does nothing when any of them or a needed argument is missing, and then edits
 * them in place, so every other reader of those lists sees the change. Most methods walk the lists
 * in a fixed order and act on the first entry whose MAC or serial number matches, ignoring case.
 * The change is either a replaced DeviceInfo, a new name or room, or a removal. updateBlackDev
 * also moves the device into the blacklist, and deleteOffDev removes an item by list equality
 * rather than by key.
 */
package com.huawei.netopen.device.util;

import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.device.DeviceCache;

import java.util.List;

/**
 * 不关注多线程同步问题
 */
public final class DeviceUpdateUtil {

    /**
     * Replaces the stored DeviceInfo with the given one wherever an entry has the same MAC,
     * ignoring case, so the item objects stay in their lists but point at the new data.
     */
    public static void updateNetDevContent(DeviceInfo deviceInfo) {
        List<DeviceItem> deviceItemList = DeviceCache.getAllDevice();
        List<DeviceItem> onlineDevice = DeviceCache.getOnlineDevice();
        List<DeviceInfo> netDevice = DeviceCache.getNetDevice();
        // A null cached list or a null argument makes the whole call a no-op; no partial update
        // happens.
        if ((deviceItemList != null) && (netDevice != null) && (onlineDevice != null) && (deviceInfo != null)) {
            for (DeviceInfo dev : netDevice) {
                if ((dev == null) || StringUtils.isEmpty(dev.getMac())) {
                    continue;
                }
                if (dev.getMac().equalsIgnoreCase(deviceInfo.getMac())) {
                    break;
                }
            }
            // Only the first online item with the matching MAC is replaced, because of the break;
            // entries with a null device or an empty MAC are skipped.
            for (DeviceItem deviceItem : onlineDevice) {
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                if ((dev == null) || StringUtils.isEmpty(dev.getMac())) {
                    continue;
                }
                if (dev.getMac().equalsIgnoreCase(deviceInfo.getMac())) {
                    deviceItem.setDevice(deviceInfo);
                    break;
                }
            }
            // The same replacement is applied to the all-devices list; the online and all lists
            // are searched on their own, so an item found in one is not assumed to be in the
            // other.
            for (DeviceItem deviceItem : deviceItemList) {
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                if ((dev == null) || StringUtils.isEmpty(dev.getMac())) {
                    continue;
                }
                if (dev.getMac().equalsIgnoreCase(deviceInfo.getMac())) {
                    deviceItem.setDevice(deviceInfo);
                    break;
                }
            }
        }
    }

    /**
     * Blacklists a device: it removes the matching entry from the net, online and all-devices
     * lists, then appends the argument to the blacklist.
     */
    public static void updateBlackDev(DeviceInfo deviceInfo) {
        List<DeviceItem> deviceItemList = DeviceCache.getAllDevice();
        List<DeviceItem> onlineDevice = DeviceCache.getOnlineDevice();
        List<DeviceInfo> netDevice = DeviceCache.getNetDevice();
        List<DeviceInfo> blackDevice = DeviceCache.getBlackDevice();
        if ((netDevice != null) && (onlineDevice != null) && (blackDevice != null) && (deviceItemList != null) && (deviceInfo != null)) {
            // Scans from the end, so if several entries share the MAC only the last one is
            // removed; the break right after remove(i) means no index is used after the list
            // shrinks.
            for (int i = netDevice.size() - 1; i >= 0; i--) {
                DeviceInfo dev = netDevice.get(i);
                if ((dev == null) || StringUtils.isEmpty(dev.getMac())) {
                    continue;
                }
                if (dev.getMac().equalsIgnoreCase(deviceInfo.getMac())) {
                    netDevice.remove(i);
                    break;
                }
            }

            // The online list holds DeviceItem wrappers, so the MAC comes from the wrapped
            // DeviceInfo; null wrappers and devices without a MAC are passed over.
            for (int i = onlineDevice.size() - 1; i >= 0; i--) {
                DeviceItem deviceItem = onlineDevice.get(i);
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                if ((dev == null) || StringUtils.isEmpty(dev.getMac())) {
                    continue;
                }
                if (dev.getMac().equalsIgnoreCase(deviceInfo.getMac())) {
                    onlineDevice.remove(i);
                    break;
                }
            }

            // Same reverse scan on the all-devices list, again removing at most one entry.
            for (int i = deviceItemList.size() - 1; i >= 0; i--) {
                DeviceItem deviceItem = deviceItemList.get(i);
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                if ((dev == null) || StringUtils.isEmpty(dev.getMac())) {
                    continue;
                }
                if (dev.getMac().equalsIgnoreCase(deviceInfo.getMac())) {
                    deviceItemList.remove(i);
                    break;
                }
            }

            // 将设备添加至黑名单
            blackDevice.add(deviceInfo);
        }
    }

    /**
     * Renames an access point: the AP list entry is matched on its AP MAC, and the online and
     * all-devices entries are matched by comparing the device MAC with that AP MAC.
     */
    public static void updateApDev(APInfo apInfo, String name) {
        List<DeviceItem> deviceItemList = DeviceCache.getAllDevice();
        List<DeviceItem> onlineDevice = DeviceCache.getOnlineDevice();
        List<APInfo> apList = DeviceCache.getApList();
        if ((deviceItemList != null) && (onlineDevice != null) && (apList != null) && (apInfo != null)) {
            // Only the first matching AP gets the new name; a null name is stored as given.
            for (APInfo ai : apList) {
                if ((ai == null) || StringUtils.isEmpty(apInfo.getApMac())) {
                    continue;
                }
                if (apInfo.getApMac().equalsIgnoreCase(ai.getApMac())) {
                    ai.setName(name);
                    break;
                }
            }

            for (DeviceItem deviceItem : onlineDevice) {
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                if ((dev == null) || StringUtils.isEmpty(dev.getMac())) {
                    continue;
                }
                if (dev.getMac().equalsIgnoreCase(apInfo.getApMac())) {
                    // The name is set on the shared DeviceInfo object itself, so the later
                    // setDevice call stores the same object again.
                    dev.setName(name);
                    deviceItem.setDevice(dev);
                    break;
                }
            }
            for (DeviceItem deviceItem : deviceItemList) {
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                if ((dev == null) || StringUtils.isEmpty(dev.getMac())) {
                    continue;
                }
                if (dev.getMac().equalsIgnoreCase(apInfo.getApMac())) {
                    dev.setName(name);
                    deviceItem.setDevice(dev);
                    break;
                }
            }
        }
    }

    /**
     * Renames a dongle, matching on serial number instead of MAC in the dongle list and in both
     * device lists.
     */
    public static void updateDongleDev(APInfo apInfo, String name) {
        List<DeviceItem> deviceItemList = DeviceCache.getAllDevice();
        List<DeviceItem> onlineDevice = DeviceCache.getOnlineDevice();
        List<APInfo> dongleList = DeviceCache.getDongleList();
        if ((deviceItemList != null) && (onlineDevice != null) && (dongleList != null) && (apInfo != null)) {
            for (APInfo ai : dongleList) {
                if ((ai == null) || StringUtils.isEmpty(ai.getSerialNumber())) {
                    continue;
                }
                // If the argument's serial number is null, equalsIgnoreCase returns false, so
                // nothing matches and nothing is renamed.
                if (ai.getSerialNumber().equalsIgnoreCase(apInfo.getSerialNumber())) {
                    ai.setName(name);
                    break;
                }
            }

            for (DeviceItem deviceItem : onlineDevice) {
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                // Devices without a serial number are skipped; the first device whose serial
                // matches, ignoring case, takes the new name.
                if ((dev == null || StringUtils.isEmpty(dev.getSn()))) {
                    continue;
                }
                if (dev.getSn().equalsIgnoreCase(apInfo.getSerialNumber())) {
                    dev.setName(name);
                    deviceItem.setDevice(dev);
                    break;
                }
            }
            for (DeviceItem deviceItem : deviceItemList) {
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                if ((dev == null || StringUtils.isEmpty(dev.getSn()))) {
                    continue;
                }
                if (dev.getSn().equalsIgnoreCase(apInfo.getSerialNumber())) {
                    dev.setName(name);
                    deviceItem.setDevice(dev);
                    break;
                }
            }
        }
    }

    /**
     * Renames a smart device by serial number in the smart, online and all-devices lists, changing
     * the first match in each.
     */
    public static void updateSmartName(String deviceSn, String name) {
        List<DeviceItem> deviceItemList = DeviceCache.getAllDevice();
        List<DeviceItem> onlineDevice = DeviceCache.getOnlineDevice();
        List<DeviceInfo> smartDevice = DeviceCache.getSmartDevice();
        // An empty serial number or an empty name stops the call before any list is touched.
        if (!StringUtils.isEmpty(deviceSn) && (onlineDevice != null) && (!StringUtils.isEmpty(name)) && (deviceItemList != null) && (smartDevice != null)) {

            for (DeviceInfo dev : smartDevice) {
                // The comparison is called on deviceSn, which is known to be non-empty, so a
                // device with a null serial simply fails to match.
                if (dev != null && deviceSn.equalsIgnoreCase(dev.getSn())) {
                    dev.setName(name);
                    break;
                }
            }

            for (DeviceItem deviceItem : onlineDevice) {
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                if ((dev != null) && deviceSn.equalsIgnoreCase(dev.getSn())) {
                    dev.setName(name);
                    deviceItem.setDevice(dev);
                    break;
                }
            }
            for (DeviceItem deviceItem : deviceItemList) {
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                if ((dev != null) && deviceSn.equalsIgnoreCase(dev.getSn())) {
                    dev.setName(name);
                    deviceItem.setDevice(dev);
                    break;
                }
            }
        }
    }

    /**
     * Sets the room of a smart device by serial number, using the same first-match search as
     * updateSmartName, over the same three lists.
     */
    public static void updateSmartRoom(String deviceSn, String roomName) {
        List<DeviceItem> deviceItemList = DeviceCache.getAllDevice();
        List<DeviceItem> onlineDevice = DeviceCache.getOnlineDevice();
        List<DeviceInfo> smartDevice = DeviceCache.getSmartDevice();
        if (!StringUtils.isEmpty(deviceSn) && (!StringUtils.isEmpty(roomName)) && (onlineDevice != null) && (deviceItemList != null) && (smartDevice != null)) {
            for (DeviceInfo dev : smartDevice) {
                if ((dev != null) && deviceSn.equalsIgnoreCase(dev.getSn())) {
                    dev.setRoomName(roomName);
                    break;
                }
            }

            for (DeviceItem deviceItem : onlineDevice) {
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                if ((dev != null) && deviceSn.equalsIgnoreCase(dev.getSn())) {
                    dev.setRoomName(roomName);
                    deviceItem.setDevice(dev);
                    break;
                }
            }
            for (DeviceItem deviceItem : deviceItemList) {
                if (deviceItem == null) {
                    continue;
                }
                DeviceInfo dev = deviceItem.getDevice();
                if ((dev != null) && deviceSn.equalsIgnoreCase(dev.getSn())) {
                    dev.setRoomName(roomName);
                    deviceItem.setDevice(dev);
                    break;
                }
            }
        }
    }

    /**
     * Removes an offline item from the all-devices and offline lists using List.remove(Object),
     * which drops the first element equal to the argument, or nothing if there is none.
     */
    public static void deleteOffDev(DeviceItem deviceItem) {
        List<DeviceItem> deviceItemList = DeviceCache.getAllDevice();
        List<DeviceItem> offlineDevice = DeviceCache.getOfflineDevice();
        if ((deviceItemList != null) && (offlineDevice != null)) {
            // An item without a DeviceInfo is left in the lists.
            if ((deviceItem != null) && (deviceItem.getDevice() != null)) {
                deviceItemList.remove(deviceItem);
                offlineDevice.remove(deviceItem);
            }
        }
    }
}
