/*
 * Orders a device list for display: all online devices first, then all offline ones. Each group is
 * sorted by a key that joins the display name, serial number and MAC with underscores. sortDevList
 * builds and sorts these keys, then addSortDev maps each sorted key back to a device by rebuilding
 * the same key from every item. changeName supplies the display name part of the key and is also
 * public for direct use.
 */
package com.huawei.netopen.ont.util;

import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.utils.PhoneUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OntUtil {
    public List<DeviceItem> sortDevList(List<DeviceItem> devList) {
        List<DeviceItem> dataList = new ArrayList<DeviceItem>();
        List<String> onlineNameList = new ArrayList<String>();
        List<String> offlineNameList = new ArrayList<String>();

        for (DeviceItem devItem : devList) {
            DeviceInfo dev = devItem.getDevice();
            String devNmae = changeName(dev);
            if (dev.isOnline()) {
                onlineNameList.add(devNmae + "_" + StringUtils.getValue(dev.getSn()) + "_"
                    + StringUtils.getValue(dev.getMAC()));
            }
            else {
                offlineNameList.add(devNmae + "_" + StringUtils.getValue(dev.getSn()) + "_"
                    + StringUtils.getValue(dev.getMAC()));
            }
        }
        // Natural String order is case-sensitive, so a key starting with an uppercase letter sorts
        // before one starting with lowercase: "Zed_..." comes before "abc_...".
        Collections.sort(onlineNameList);
        Collections.sort(offlineNameList);

        addSortDev(devList, dataList, onlineNameList, offlineNameList);

        return dataList;
    }

    /**
     * For each sorted key it scans devList for the first device with the matching online state
     * whose rebuilt key equals it, so the work grows with the square of the list length.
     */
    private void addSortDev(List<DeviceItem> devList, List<DeviceItem> dataList, List<String> onlineNameList,
        List<String> offlineNameList) {
        for (String name : onlineNameList) {
            for (DeviceItem devItem : devList) {
                DeviceInfo dev = devItem.getDevice();
                StringBuffer nameStr = new StringBuffer();
                nameStr.append(changeName(dev)).append("_").append(StringUtils.getValue(dev.getSn())).append("_")
                    .append(StringUtils.getValue(dev.getMAC()));
                // The online check keeps a key from the online list from matching an offline
                // device whose key has the same text.
                if (dev.isOnline() && name.equals(nameStr.toString())) {
                    dataList.add(devItem);
                    break;
                }
            }
        }

        for (String name : offlineNameList) {
            for (DeviceItem devItem : devList) {
                DeviceInfo dev = devItem.getDevice();
                StringBuffer nameStr = new StringBuffer();
                nameStr.append(changeName(dev)).append("_").append(StringUtils.getValue(dev.getSn())).append("_")
                    .append(StringUtils.getValue(dev.getMAC()));
                if (!dev.isOnline() && name.equals(nameStr.toString())) {
                    dataList.add(devItem);
                    break;
                }
            }
        }
    }

    /**
     * The first branch runs when the name is non-empty and not the text "null", or when the MAC is
     * empty, because && binds tighter than ||. There the model is appended in parentheses when a
     * model exists, the device is not smart and the name does not already contain it. An empty MAC
     * together with a null name returns null. Otherwise the name comes from the OUI lookup, or
     * from the formatted MAC when that lookup gives null.
     */
    public String changeName(DeviceInfo deviceInfo) {
        String deviceMac = deviceInfo.getMAC();
        String deviceName = deviceInfo.getName();
        if (!StringUtils.isEmpty(deviceName) && !"null".equals(deviceName) || Util.isEmpty(deviceMac)) {
            if (deviceName != null && !StringUtils.isEmpty(deviceInfo.getModel()) && !deviceInfo.isSmart()
                && deviceName.lastIndexOf("(" + deviceInfo.getModel() + ")") == -1) {
                deviceName = deviceName + "(" + deviceInfo.getModel() + ")";
            }
        }
        else {
            String coustomerName = PhoneUtil.get(deviceInfo.getOui());
            if (coustomerName == null) {
                return Util.formatMac(deviceMac);
            }
            else {
                // Only a formatted MAC longer than 9 characters adds a suffix: the text from index
                // 9 on. A 17-character formatted MAC therefore adds its last 8 characters after
                // the looked-up name.
                boolean valid = Util.formatMac(deviceMac).length() > 9;
                if (valid) {
                    return coustomerName + " " + Util.formatMac(deviceMac).substring(9);
                }
                else {
                    return coustomerName;
                }
            }
        }
        return deviceName;

    }
}
