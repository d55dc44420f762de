/*
 * Holds process-wide static device lists that the app reads after one refresh pass. Callers first
 * fill the raw lists through the setters. dealSmartAndNetList then rebuilds the derived lists in a
 * fixed order: it drops blacklisted network devices, copies traffic, tags APs, builds dongle
 * entries and moves devices seen on both platforms (matched by MAC) into doubleDevList. Last, it
 * splits everything into online and offline items and merges them into allDevList. The getters
 * return the live lists, not copies, and the attach lookups refill shared lists that are reused on
 * every call.
 */
package com.huawei.netopen.device;

import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.device.util.DeviceUtil;
import com.huawei.netopen.ont.mastercontrol.MasterControlDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表缓存
 */
public class DeviceCache {
    /**
     * 硬件类型：路由器 AP
     */
    public static final String AP = "AP";

    /**
     * Compared case-insensitively with the IoT type name in dealDoubleDev. It picks the camera
     * hardware type when the network side gives none.
     */
    private static final String WEBCAMERA = "WebCamera"; // 摄像头设备

    /**
     * Starts empty. It changes only through setOntVersion, and none of the list processing here
     * reads it.
     */
    private static String ontVersion = "";

    /**
     * 外网设备列表
     */
    private static List<DeviceInfo> netDevList = new ArrayList<DeviceInfo>();

    /**
     * AP列表
     */
    private static List<APInfo> apList = new ArrayList<APInfo>();

    /**
     * Iot设备列表
     */
    private static List<DeviceInfo> smartDevList = new ArrayList<DeviceInfo>();

    /**
     * Dongle设备列表
     */
    private static List<APInfo> dongleList = new ArrayList<APInfo>();

    /**
     * 双网联合设备
     */
    private static List<DeviceInfo> doubleDevList = new ArrayList<DeviceInfo>();

    /**
     * 黑名单列表
     */
    private static List<DeviceInfo> blackDevList = new ArrayList<DeviceInfo>();

    /**
     * 外网设备流量列表
     */
    private static List<DeviceInfo> devTrafficList = new ArrayList<DeviceInfo>();

    /**
     * 在线设备列表
     */
    private static List<DeviceItem> onlineDevList = new ArrayList<DeviceItem>();

    /**
     * 离线设备列表
     */
    private static List<DeviceItem> offlineDevList = new ArrayList<DeviceItem>();

    /**
     * 通过dongle接入的设备列表
     */
    private static List<DeviceItem> dongleAttachList = new ArrayList<DeviceItem>();

    /**
     * 通过路由器接入的设备列表
     */
    private static List<DeviceItem> apAttachList = new ArrayList<DeviceItem>();

    /**
     * 通过wifi+接入的设备列表
     */
    private static List<DeviceItem> ontAttachList = new ArrayList<DeviceItem>();

    /**
     * 所有设备列表
     */
    private static List<DeviceItem> allDevList = new ArrayList<DeviceItem>();

    /**
     * Each setter clears the cached list and then copies the argument into it, so the list object
     * itself never changes and references taken earlier from a getter see the new contents. A null
     * argument throws from addAll after the list has already been cleared.
     */
    public static void setNetDevList(List<DeviceInfo> tempNetList) {
        netDevList.clear();
        netDevList.addAll(tempNetList);
    }

    public static void setApList(List<APInfo> tempApList) {
        apList.clear();
        apList.addAll(tempApList);
    }

    public static void setSmartDevList(List<DeviceInfo> tempSmartList) {
        smartDevList.clear();
        smartDevList.addAll(tempSmartList);
    }

    public static void setBlackDevList(List<DeviceInfo> tempBlackList) {
        blackDevList.clear();
        blackDevList.addAll(tempBlackList);
    }

    /**
     * Only downSpeed is taken from these entries, by parseNetTraffic and parseDoubleTraffic.
     */
    public static void setDevTrafficList(List<DeviceInfo> tempTrafficList) {
        devTrafficList.clear();
        devTrafficList.addAll(tempTrafficList);
    }

    public static List<DeviceInfo> getDevTrafficList() {
        return devTrafficList;
    }

    public static void setOntVersion(String version) {
        ontVersion = version;
    }

    /**
     * 清除在线设备列表
     */
    private static void cleanOnlineList() {
        onlineDevList.clear();
    }

    /**
     * 清除离线设备列表
     */
    private static void cleanOfflineList() {
        offlineDevList.clear();
    }

    /**
     * 清除双平台设备列表
     */
    public static void cleanDoubleList() {
        doubleDevList.clear();
    }

    /**
     * 清除所有设备列表
     */
    private static void cleanAllDevList() {
        allDevList.clear();
    }

    /**
     * 处理获取到的IOT和外网设备列表
     */
    public static void dealSmartAndNetList() {
        // 清除当前列表下设备
        cleanOnlineList();
        // Only the online, offline and all-device lists are reset here. doubleDevList keeps its
        // entries until cleanDoubleList is called, so each pass appends to it.
        cleanOfflineList();
        cleanAllDevList();

        // 外网设备处理黑名单
        parseBlackFromNet();

        // 外网设备获取流量
        parseNetTraffic();

        // 外网设备获取AP信息
        parseApFromNet();

        // IOT设备获取dongle信息
        parseDongleFromSmart();

        // 提取双平台设备
        parseDoubleDevList();

        // 获取双平台设备流量
        parseDoubleTraffic();

        // 在线和离线设备列表梳理
        paresOnlineDevice(netDevList);
        // Items are added net first, then IoT, then dual-platform. This order carries into
        // allDevList.
        paresOnlineDevice(smartDevList);
        paresOnlineDevice(doubleDevList);

        // 合并
        mergeDevList();

    }

    /**
     * 外网设备处理黑名单
     */
    private static void parseBlackFromNet() {
        if (null == blackDevList || null == netDevList) {
            return;
        }

        // For each blacklisted MAC, at most one network device with an exactly equal MAC is
        // removed; the match is case-sensitive, unlike the other matchers. The inner loop runs
        // backwards and breaks after the removal, so remove(index) shifts no entry that is still
        // to be checked.
        for (DeviceInfo blackDev : blackDevList) {
            if (null == blackDev || !blackDev.hasMac()) {
                continue;
            }

            for (int index = netDevList.size() - 1; index >= 0; index--) {
                DeviceInfo netDev = netDevList.get(index);

                if (null == netDev || !netDev.hasMac()) {
                    continue;
                }

                if (blackDev.getMac().equals(netDev.getMac())) {
                    netDevList.remove(index);
                    break;
                }
            }
        }
    }

    /**
     * 外网设备获取AP信息
     */
    private static void parseApFromNet() {
        if (null == apList || null == netDevList) {
            return;
        }

        // An AP and a network device match on MAC, ignoring case. The first match takes hardware
        // type and type "AP" and the AP's device type as its model, then the search stops for that
        // AP.
        for (APInfo apDev : apList) {
            if (null == apDev || StringUtils.isEmpty(apDev.getApMac())) {
                continue;
            }

            for (DeviceInfo netDev : netDevList) {
                if (null == netDev || !netDev.hasMac()) {
                    continue;
                }

                if (apDev.getApMac().equalsIgnoreCase(netDev.getMac())) {
                    netDev.setPrimaryHardwareType(AP);
                    netDev.setModel(apDev.getDeviceType());
                    netDev.setType(AP);

                    // The name is rewritten only while it equals the formatted MAC. For example,
                    // with device type "X1" and a name equal to the formatted MAC m, the name
                    // becomes "X1", a newline, then "(m)". A later pass no longer sees a MAC-only
                    // name, so the name is not wrapped twice.
                    if (Util.formatMac(netDev.getMac()).equalsIgnoreCase(netDev.getName())) {
                        String apName = apDev.getDeviceType() + "\n(" + netDev.getName() + ")";
                        netDev.setName(apName);
                    }

                    break;
                }
            }
        }
    }

    /**
     * 外网设备获取流量
     */
    private static void parseNetTraffic() {
        if (null == netDevList || null == devTrafficList) {
            return;
        }

        // Each network device takes downSpeed from the first traffic entry whose MAC matches,
        // ignoring case. A network device with a null MAC never matches, because
        // equalsIgnoreCase(null) is false.
        for (DeviceInfo netDev : netDevList) {
            if (null == netDev) {
                continue;
            }

            for (DeviceInfo devTraffic : devTrafficList) {
                if (null == devTraffic || StringUtils.isEmpty(devTraffic.getMac())) {
                    continue;
                }

                if (devTraffic.getMac().equalsIgnoreCase(netDev.getMac())) {
                    netDev.setDownSpeed(devTraffic.getDownSpeed());
                    break;
                }
            }
        }
    }

    /**
     * 赋予双平台设备流量
     */
    private static void parseDoubleTraffic() {
        // This is needed even though network devices already got their speed: dealDoubleDev keeps
        // the IoT object and does not copy downSpeed from the network side.
        if (null == doubleDevList || null == devTrafficList) {
            return;
        }

        for (DeviceInfo doubleDev : doubleDevList) {
            if (null == doubleDev) {
                continue;
            }

            for (DeviceInfo devTraffic : devTrafficList) {
                if (null == devTraffic || StringUtils.isEmpty(devTraffic.getMac())) {
                    continue;
                }

                if (devTraffic.getMac().equalsIgnoreCase(doubleDev.getMac())) {
                    doubleDev.setDownSpeed(devTraffic.getDownSpeed());
                    break;
                }
            }
        }

    }

    /**
     * 提取双平台设备
     */
    private static void parseDoubleDevList() {
        if (null == netDevList || null == smartDevList) {
            return;
        }

        // Both loops run backwards, so removing at netIndex and smartIndex skips no entry that is
        // still unvisited. After a match, the break pairs each network device with at most one IoT
        // device.
        for (int netIndex = netDevList.size() - 1; netIndex >= 0; netIndex--) {
            DeviceInfo netDev = netDevList.get(netIndex);

            if (null == netDev || !netDev.hasMac()) {
                continue;
            }

            for (int smartIndex = smartDevList.size() - 1; smartIndex >= 0; smartIndex--) {
                DeviceInfo smartDev = smartDevList.get(smartIndex);

                if (null == smartDev || !smartDev.hasMac()) {
                    continue;
                }

                if (netDev.getMac().equalsIgnoreCase(smartDev.getMac())) {
                    // The IoT object itself becomes the dual-platform entry. It leaves
                    // smartDevList and is added to doubleDevList, while the network object is
                    // dropped.
                    DeviceInfo doubleDev = dealDoubleDev(netDev, smartDev);

                    if (null == doubleDev) {
                        continue;
                    }

                    doubleDevList.add(doubleDev);
                    netDevList.remove(netIndex);
                    smartDevList.remove(smartIndex);
                    break;
                }
            }
        }
    }

    /**
     * 处理双平台设备
     */
    private static DeviceInfo dealDoubleDev(DeviceInfo netDev, DeviceInfo smartDev) {
        if (netDev == null || smartDev == null) {
            return null;
        }

        // No copy is made: the IoT device is changed in place, and the network values overwrite
        // its own IP, interface, vendor, model and other fields.
        DeviceInfo doubleDev = smartDev;
        doubleDev.setIp(netDev.getIp());
        doubleDev.setConnectInterface(netDev.getConnectInterface());
        doubleDev.setSpeedupState(netDev.getSpeedupState());
        doubleDev.setPowerLevel(netDev.getPowerLevel());
        doubleDev.setApMac(netDev.getApMac());
        doubleDev.setNetworkSpeed(netDev.getNetworkSpeed());
        doubleDev.setOui(netDev.getOui());
        doubleDev.setVendor(netDev.getVendor());
        doubleDev.setModel(netDev.getModel());

        // Example: network hardware type empty and IoT type name "webcamera" gives the camera
        // type. In every other case the network type is copied, even when it is empty.
        if (StringUtils.isEmpty(netDev.getPrimaryHardwareType()) && WEBCAMERA.equalsIgnoreCase(doubleDev.getTypeName())) {
            doubleDev.setPrimaryHardwareType(DeviceHardwareTypeUtil.HardwareType.CAMERA.getType());
        }
        else {
            doubleDev.setPrimaryHardwareType(netDev.getPrimaryHardwareType());
        }

        doubleDev.setOSName(netDev.getOSName());
        doubleDev.setOSProprietary(netDev.getOsProprietary());
        return doubleDev;
    }

    /**
     * 设备列表梳理
     */
    private static void paresOnlineDevice(List<DeviceInfo> devList) {
        // Each device is wrapped in a new DeviceItem with type 3 if online or 4 if offline. Null
        // entries are skipped.
        if (null == devList) {
            return;
        }

        for (DeviceInfo devInfo : devList) {
            if (null == devInfo) {
                continue;
            }

            DeviceItem item = new DeviceItem();
            item.setDevice(devInfo);

            if (devInfo.isOnline()) {
                item.setType(3);
                onlineDevList.add(item);
            }
            else {
                item.setType(4);
                offlineDevList.add(item);
            }
        }
    }

    /**
     * 在线和离线设备合并
     */
    private static void mergeDevList() {
        // allDevList ends as all online items followed by all offline items. For example, two
        // online and one offline give online items at indices 0 and 1 and the offline item at 2.
        if (null == onlineDevList) {
            return;
        }

        for (DeviceItem item : onlineDevList) {
            if (null == item) {
                continue;
            }

            allDevList.add(item);
        }

        if (null == offlineDevList) {
            return;
        }

        for (DeviceItem item : offlineDevList) {
            if (null == item) {
                continue;
            }

            allDevList.add(item);
        }
    }

    /**
     * IOT设备获取dongle信息
     */
    private static void parseDongleFromSmart() {
        if (null == smartDevList || null == dongleList) {
            return;
        }

        // The dongle list is rebuilt from scratch on each pass. This runs after blacklist handling
        // and before dual-platform extraction, so IoT devices that are merged later still get a
        // dongle entry.
        dongleList.clear();

        for (DeviceInfo devInfo : smartDevList) {
            if (null == devInfo) {
                continue;
            }

            // Only IoT devices with a non-empty dongle type become dongle entries. All others are
            // skipped.
            if (StringUtils.isEmpty(devInfo.getDongleType())) {
                continue;
            }

            APInfo dongleInfo = new APInfo();
            // An empty device name falls back to the name that DeviceUtil.changeName derives from
            // the device.
            dongleInfo.setName(Util.isEmpty(devInfo.getName()) ? DeviceUtil.changeName(devInfo) : devInfo.getName());
            dongleInfo.setDeviceNum(devInfo.getDeviceNum());
            dongleInfo.setDeviceStatus(devInfo.isOnline() ? "online" : "offline");
            dongleInfo.setCurrentChannel(devInfo.getWorkChannel());
            dongleInfo.setManufacturerOUI(devInfo.getVendor());
            dongleInfo.setDeviceType(devInfo.getModel());
            dongleInfo.setSerialNumber(devInfo.getSn());
            dongleInfo.setRoomName(devInfo.getRoomName());
            dongleInfo.setHardwareVersion(devInfo.getPluginVersion());
            dongleInfo.setDongle(true);

            dongleList.add(dongleInfo);
        }
    }

    /**
     * Returns a new list holding only the control devices whose MAC matches, ignoring case, an
     * item in the current allDevList. Each matched device is changed in place to take that item's
     * name and hardware type. Unmatched devices, or those with empty MACs, are left out, and a
     * null input gives an empty list. Because matching uses allDevList, the results depend on the
     * last dealSmartAndNetList run.
     */
    public static List<MasterControlDevice> reNameControlDevice(List<MasterControlDevice> controlDeviceList) {
        List<MasterControlDevice> masterList = new ArrayList<MasterControlDevice>();

        if (null == controlDeviceList) {
            return masterList;
        }

        for (MasterControlDevice controlDev : controlDeviceList) {
            if (null == controlDev || StringUtils.isEmpty(controlDev.getDevicemac())) {
                continue;
            }

            for (DeviceItem item : allDevList) {
                if (null == item || null == item.getDevice()) {
                    continue;
                }

                if (controlDev.getDevicemac().equalsIgnoreCase(item.getDevice().getMac())) {
                    controlDev.setDeviceNames(item.getDevice().getName());
                    controlDev.setPrimaryHardwareType(item.getDevice().getPrimaryHardwareType());
                    masterList.add(controlDev);
                    break;
                }
            }
        }

        return masterList;
    }

    /**
     * 清除所有设备
     */
    public static void cleanAllDev() {
        // Leaves doubleDevList, blackDevList, devTrafficList, the attach lists and ontVersion
        // untouched.
        allDevList.clear();
        dongleList.clear();
        apList.clear();
        smartDevList.clear();
        netDevList.clear();
        onlineDevList.clear();
        offlineDevList.clear();
    }

    /**
     * 所有设备列表
     */
    public static List<DeviceItem> getAllDevice() {
        // Returns the live list that dealSmartAndNetList clears and refills, so a caller that
        // keeps it sees the next refresh.
        return allDevList;
    }

    /**
     * IOT设备列表
     */
    public static List<DeviceInfo> getSmartDevice() {
        return smartDevList;
    }

    /**
     * 双平台设备列表 列表
     */
    public static List<DeviceInfo> getDoubleDevice() {
        return doubleDevList;
    }

    /**
     * 外网设备列表
     */
    public static List<DeviceInfo> getNetDevice() {
        return netDevList;
    }

    /**
     * 黑名单列表
     */
    public static List<DeviceInfo> getBlackDevice() {
        return blackDevList;
    }

    /**
     * 获取在线设备
     */
    public static List<DeviceItem> getOnlineDevice() {
        return onlineDevList;
    }

    /**
     * 获取离线设备
     */
    public static List<DeviceItem> getOfflineDevice() {
        return offlineDevList;
    }

    public static List<APInfo> getApList() {
        return apList;
    }

    /**
     * 获取dongle列表
     */
    public static List<APInfo> getDongleList() {
        return dongleList;
    }

    /**
     * 获取某个dongle下的所有设备
     */
    public static List<DeviceItem> getDongleAttachList(String sn) {
        // The same shared list is cleared and refilled on every call, so a list returned earlier
        // changes when this is called again. An empty sn gives the empty list.
        dongleAttachList.clear();
        if (StringUtils.isEmpty(sn)) {
            return dongleAttachList;
        }

        for (DeviceItem item : allDevList) {
            if (null == item) {
                continue;
            }

            DeviceInfo devInfo = item.getDevice();
            if (null == devInfo) {
                continue;
            }

            // Which devices count as mounted on this dongle is decided by
            // DeviceInfo.isDongleMountDev. Only items already in allDevList are searched.
            if (devInfo.isDongleMountDev(sn)) {
                dongleAttachList.add(item);
            }
        }

        return dongleAttachList;
    }

    /**
     * 获取某个AP下的所有设备
     */
    public static List<DeviceItem> getApAttachList(String apMac) {
        // Works like getDongleAttachList: the shared apAttachList is cleared on each call, an
        // empty apMac returns it empty, and the search covers allDevList only.
        apAttachList.clear();
        if (StringUtils.isEmpty(apMac)) {
            return apAttachList;
        }

        for (DeviceItem item : allDevList) {
            if (null == item) {
                continue;
            }

            DeviceInfo devInfo = item.getDevice();
            if (null == devInfo) {
                continue;
            }

            if (devInfo.isApMountDev(apMac)) {
                apAttachList.add(item);
            }
        }

        return apAttachList;
    }

    /**
     * 获取wifi下设备
     */
    public static List<DeviceItem> getOntAttachList() {
        // Clears and refills the shared ontAttachList with the items from allDevList that
        // DeviceInfo.isOntMountDev accepts. A list returned earlier changes when this is called
        // again.
        ontAttachList.clear();

        for (DeviceItem item : allDevList) {
            if (null == item) {
                continue;
            }

            DeviceInfo devInfo = item.getDevice();
            if (null == devInfo) {
                continue;
            }

            if (devInfo.isOntMountDev()) {
                ontAttachList.add(item);
            }
        }
        return ontAttachList;

    }

    public static String getOntVersion() {
        return ontVersion;
    }
}
