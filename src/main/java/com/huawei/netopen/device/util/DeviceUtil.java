/*
 * Orders device items for display and builds their display names. sortDevList builds a key from
 * each item's display name, serial number and MAC, then sorts the keys of online and offline items
 * separately. addSortDev maps each sorted key back to its item, which puts online devices first,
 * then offline ones, each in ascending key order. changeName derives the display name, and
 * getOntConnection creates a connector only when Util.isNear allows it.
 */
package com.huawei.netopen.device.util;

import android.content.Context;

import com.huawei.netopen.common.dao.OntSyncConnector;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.utils.PhoneUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceUtil {

    /**
     * Every item must carry a non-null DeviceInfo, since its name, state and keys are read without
     * a check. The input list is not changed; a new list is returned.
     */
    public static List<DeviceItem> sortDevList(List<DeviceItem> list) {
        List<DeviceItem> smartList = new ArrayList<>();
        List<String> onNameList = new ArrayList<>();
        List<String> offNameList = new ArrayList<>();

        for (DeviceItem devItem : list) {
            DeviceInfo dev = devItem.getDevice();
            String devNmae = changeName(dev);
            if (dev.isOnline()) {
                // Appending serial and MAC to the name makes keys for same-named devices distinct
                // while still sorting by name first, e.g. "Phone_A1_aa" before "Phone_B2_bb".
                onNameList.add(devNmae + "_" + StringUtils.getValue(dev.getSn()) + "_" + StringUtils.getValue(dev.getMac()));
            } else {
                offNameList.add(devNmae + "_" + StringUtils.getValue(dev.getSn()) + "_" + StringUtils.getValue(dev.getMac()));

            }
        }

        Collections.sort(onNameList);
        Collections.sort(offNameList);

        addSortDev(list, smartList, onNameList, offNameList);
        return smartList;
    }

    /**
     * For each sorted key it rebuilds the key of every item and takes the first one with the same
     * key and online state, which costs keys times items comparisons.
     */
    private static void addSortDev(List<DeviceItem> list, List<DeviceItem> smartList, List<String> onNameList, List<String> offNameList) {
        for (String name : onNameList) {
            for (DeviceItem devItem : list) {
                DeviceInfo dev = devItem.getDevice();
                String nameStr = changeName(dev) + "_" + StringUtils.getValue(dev.getSn()) + "_" + StringUtils.getValue(dev.getMac());
                if (dev.isOnline() && name.equals(nameStr)) {
                    smartList.add(devItem);
                    break;
                }
            }
        }

        for (String name : offNameList) {
            for (DeviceItem devItem : list) {
                DeviceInfo dev = devItem.getDevice();
                String nameStr = changeName(dev) + "_" + StringUtils.getValue(dev.getSn()) + "_" + StringUtils.getValue(dev.getMac());
                if (!dev.isOnline() && name.equals(nameStr)) {
                    smartList.add(devItem);
                    break;
                }
            }
        }
    }

    /**
     * Returns a name to show for the device: it is built from the vendor and MAC when the stored
     * name is empty or the text "null", and otherwise it gets the model appended.
     */
    public static String changeName(DeviceInfo deviceInfo) {
        String deviceMac = deviceInfo.getMac();
        String deviceName = deviceInfo.getName();
        // 名称为空时用厂商名和MAC后缀生成名称
        if (((StringUtils.isEmpty(deviceName) || "null".equals(deviceName)) && !Util.isEmpty(deviceMac))) {
            // PhoneUtil.get gives a vendor name for the OUI, or null, in which case the
            // upper-cased MAC is used as the name.
            String oui = PhoneUtil.get(deviceInfo.getOui());
            if (oui == null) {
                if (StringUtils.isEmpty(deviceMac)) {
                    deviceName = "";
                } else {
                    deviceName = deviceMac.toUpperCase(Locale.getDefault());
                }
            } else {
                // Keeps the vendor and the part of the formatted MAC from index 9 on, e.g. a
                // formatted AA:BB:CC:DD:EE:FF gives "vendor DD:EE:FF"; shorter values give the
                // vendor alone.
                boolean isMac = Util.formatMac(deviceMac).length() > 9;
                deviceName = isMac ? oui + " " + Util.formatMac(deviceMac).substring(9) : oui;
            }
        } else {
            // 非智能设备名称后附加型号
            if (deviceName != null && !StringUtils.isEmpty(deviceInfo.getModel()) && (!deviceInfo.isSmart()) && (deviceName.lastIndexOf("(" + deviceInfo.getModel() + ")") == -1)) {
                deviceName = deviceName + "(" + deviceInfo.getModel() + ")";
            }
        }
        return deviceName;
    }

    /**
     * Returns null when Util.isNear is false, so callers must check the result; the connector is
     * given the application context, not the caller's context.
     */
    public static OntSyncConnector getOntConnection(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (Util.isNear(applicationContext)) {
            return new OntSyncConnector(applicationContext);
        }
        return null;
    }
}
