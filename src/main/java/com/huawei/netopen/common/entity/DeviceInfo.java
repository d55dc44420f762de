/*
 * Holds the attributes of one device as mostly string fields with plain getters and setters, and
 * derives a few values from them. setPowerLevel parses the signal text and, in the same call, sets
 * wifiSignalType and devImgType. Those two fields also have their own setters, which overwrite the
 * derived values. equals and hashCode both key on mac, so two instances with the same non-empty
 * mac compare equal. The predicates near the end classify how the device is attached by combining
 * online, smartFlag, dongleType, parentNode, apMac and primaryHardwareType, and several of them
 * build on isDongle, isMountDev and isAP.
 */
package com.huawei.netopen.common.entity;

import android.text.TextUtils;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.model.product.Product;

import java.io.Serializable;
import java.util.List;

public class DeviceInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Upper bound of the lowest band in setPowerLevel: a parsed value at or below it gives
     * wifiSignalType 2.
     */
    private static final int WIFI_POWERLEVEL_WEAK = -75;
    
    /**
     * Upper bound of the middle band: values above WIFI_POWERLEVEL_WEAK and at or below this one
     * give wifiSignalType 1, and anything higher gives 0.
     */
    private static final int WIFI_POWERLEVEL_COMMON = -69;
    
    /**
     * Used twice in setPowerLevel: a parsed power of exactly this value selects the wired case,
     * and it is also the devImgType stored for that case, while every other value stores 1.
     */
    private static final int DEV_TYPE_WIRE = 0;
    
    private String type;
    
    /**
     * Starts as an empty string rather than null, so getName on a fresh instance returns "".
     */
    private String name = "";
    
    private String ip;
    
    private String connectInterface;
    
    private String powerLevel;
    
    private String speedupState;
    
    private String onlineTime;
    
    private String networkSpeed;
    
    private boolean online;
    
    private boolean guest;
    
    private String oui;
    
    /**
     * Starts as "", so on a fresh instance hasMac is false and equals returns false for any other
     * instance; it is also the hash key in hashCode.
     */
    private String mac = "";
    
    private String brand;
    
    private String manufacturer;
    
    private String sn;
    
    /**
     * Derived by setPowerLevel as 0, 1 or 2 unless setWifiSignalType is called; 0 on a new
     * instance.
     */
    private int wifiSignalType;
    
    /**
     * Derived by setPowerLevel as 0 when the parsed power is 0 and 1 otherwise; setDevImgType can
     * overwrite it.
     */
    private int devImgType;
    
    private boolean smartFlag;
    
    private double downSpeed;
    
    private double lastDownSpeed;
    
    private int deviceNum;
    
    private String displayName;
    
    private String parentNode;
    
    private String dongleType;
    
    /**
     * Starts as "", so isApMountDev, isOntMountDev and isOtherSmart treat a fresh instance as not
     * attached to any AP.
     */
    private String apMac = "";
    
    private String workChannel;
    
    private String icon;
    
    private String pluginVersion;
    
    /**
     * The setter keeps the caller's list object and the getter returns that same object, so
     * changes made through either are shared.
     */
    private List<RenderedActionInfo> renderedActions;
    
    private Product product;
    
    private String roomId;
    
    private String roomName;
    
    private String capabilities;
    
    private String driverVersion;
    
    private String typeName;
    
    private String catalogKey;
    
    private String catalogName;
    
    private String managePlugin;
    
    private String brandResource;
    
    private String displayBrand;
    
    private String deviceTypeResource;
    
    private String controlEntry;
    
    private String statusEntry;
    
    private String onLineIconPath;
    
    private String offlineIconPath;
    
    private String status;
    
    private String statusInfo;
    
    private String state;

    /**
     * Read and written only through isPreAdd and setPreAdd; no other method here consults it.
     */
    private boolean preAdd = false;
    
    /**
     * Compared with the exact text "AP" in isAP and isApMountDev, so case matters.
     */
    private String primaryHardwareType;
    
    private String vendor;
    
    private String model;
    
    private String osName;
    
    private String osProprietary;
    
    /**
     * 获取上次在线时间
     * @return String
     */
    public String getOnlineTime()
    {
        return onlineTime;
    }
    
    /**
     * 设置上次在线时间
     * @param onlineTime onlineTime
     */
    public void setOnlineTime(String onlineTime)
    {
        this.onlineTime = onlineTime;
    }
    
    /**
     * 获取实时网速
     * @return String
     */
    public String getNetworkSpeed()
    {
        return networkSpeed;
    }
    
    /**
     * 设置实时网速
     * @param networkSpeed networkSpeed
     */
    public void setNetworkSpeed(String networkSpeed)
    {
        this.networkSpeed = networkSpeed;
    }
    
    /**
     * 获取设备类型
     * @return String
     */
    public String getType()
    {
        return type;
    }
    
    /**
     * 设置设备类型
     * @param type type
     */
    public void setType(String type)
    {
        this.type = type;
    }
    
    /**
     * 获取设备名称
     * @return String
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * 设置设备名称
     * @param name name
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * 获取IP地址
     * @return String
     */
    public String getIp()
    {
        return ip;
    }
    
    /**
     * 设置IP地址
     * @param ip ip
     */
    public void setIp(String ip)
    {
        this.ip = ip;
    }
    
    /**
     * 获取接口
     * @return String
     */
    public String getConnectInterface()
    {
        return connectInterface;
    }
    
    /**
     * 设置接口
     * @param connectInterface connectInterface
     */
    public void setConnectInterface(String connectInterface)
    {
        this.connectInterface = connectInterface;
    }
    
    /**
     * 获取加速状态
     * @return String
     */
    public String getSpeedupState()
    {
        return speedupState;
    }
    
    /**
     * 设置加速状态
     * @param speedupState speedupState
     */
    public void setSpeedupState(String speedupState)
    {
        this.speedupState = speedupState;
    }
    
    /**
     * 获取无线信号强度
     * @return String
     */
    public String getPowerLevel()
    {
        return powerLevel;
    }

    public int getWifiSignalType()
    {
        return wifiSignalType;
    }

    public int getDevImgType() { return devImgType; }
    
    /**
     * 设置无线信号强度
     * @param powerLevel powerLevel
     */
    public void setPowerLevel(String powerLevel)
    {
        // Trims before parsing, so " -70 " is accepted. A null argument throws
        // NullPointerException here, before any field changes.
        this.powerLevel = powerLevel.trim();
        
        // Stays 0 if parsing fails, so text such as "" or "n/a" is logged and then handled exactly
        // like "0": wifiSignalType 0 and devImgType wired. The trimmed text is still kept in
        // powerLevel.
        int wifiPower = 0;
        try
        {
            wifiPower = Integer.parseInt(this.powerLevel);
        }
        catch (NumberFormatException e)
        {
            Logger.error("DeviceInfo", "NumberFormatException", e);
        }
        // Worked bands: "-80" gives 2, "-72" and "-69" give 1, and "-50" gives 0. The last branch
        // takes every value the first two did not.
        if (wifiPower <= WIFI_POWERLEVEL_WEAK)
        {
            wifiSignalType = 2;
        }
        else if (wifiPower > WIFI_POWERLEVEL_WEAK && wifiPower <= WIFI_POWERLEVEL_COMMON)
        {
            wifiSignalType = 1;
        }
        else if (wifiPower > WIFI_POWERLEVEL_COMMON)
        {
            wifiSignalType = 0;
        }

        // Only an exact 0 selects the wired image; "-80" and "5" both give 1. A power of 0 also
        // got wifiSignalType 0 above.
        if (wifiPower == DEV_TYPE_WIRE)
        {
            devImgType = DEV_TYPE_WIRE;
        }
        else
        {
            devImgType = 1;
        }
    }
    
    /**
     * 获取OUI码
     * @return String
     */
    public String getOui()
    {
        return oui;
    }
    
    /**
     * 设置OUI码
     * @param oui oui
     */
    public void setOui(String oui)
    {
        this.oui = oui;
    }
    
    /**
     * 获取在线状态
     * @return
     */
    public boolean isOnline()
    {
        return online;
    }
    
    /**
     * 设置在线状态
     * @param online online
     */
    public void setOnline(boolean online)
    {
        this.online = online;
    }
    
    /**
     * Text overload: "1" sets online to true and "0" sets it to false. Any other value, including
     * null or "true", leaves the current state unchanged.
     */
    public void setOnline(String onlineState)
    {
        if ("1".equals(onlineState))
        {
            online = true;
        }
        else if ("0".equals(onlineState))
        {
            online = false;
        }
    }
    
    /**
     * 是否是来宾设备
     * @return
     */
    public boolean isGuest()
    {
        return guest;
    }
    
    /**
     * 是否是来宾设备
     * @param guest guest
     */
    public void setGuest(boolean guest)
    {
        this.guest = guest;
    }
    
    /**
     * 获取ap mac地址
     * @return
     */
    public String getApMac()
    {
        return apMac;
    }
    
    /**
     * 设置ap mac地址
     * @param apMac apMac
     */
    public void setApMac(String apMac)
    {
        this.apMac = apMac;
    }
    
    public String getVendor()
    {
        return vendor;
    }

    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }

    public String getModel()
    {
        return model;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public String getPrimaryHardwareType()
    {
        return primaryHardwareType;
    }

    public void setPrimaryHardwareType(String primaryHardwareType)
    {
        this.primaryHardwareType = primaryHardwareType;
    }

    /**
     * 获取操作系统名字
     * @return String
     */
    public String getOSName()
    {
        return osName;
    }
    
    /**
     * 设置操作系统名字
     * @param oSName oSName
     */
    public void setOSName(String oSName)
    {
        this.osName = oSName;
    }
    
    /**
     * 获取操作系统版本
     * @return String
     */
    public String getOSProprietary()
    {
        return osProprietary;
    }
    
    /**
     * 设置操作系统版本
     * @param oSProprietary oSProprietary
     */
    public void setOSProprietary(String oSProprietary)
    {
        this.osProprietary = oSProprietary;
    }
    
    /**
     * The identity check runs before the mac test, so an instance with an empty mac still equals
     * itself, while distinct instances with empty macs are never equal.
     */
    @Override
    public boolean equals(Object dev)
    {
        if (dev == null)
        {
            return false;
        }
        if (this == dev)
        {
            return true;
        }
        if (!(dev instanceof DeviceInfo))
        {
            return false;
        }
        DeviceInfo other = (DeviceInfo) dev;
        // A null or empty MAC on either side gives false. Otherwise the MAC text is compared exactly, so
        // case differences count.
        if (TextUtils.isEmpty(other.getMac()) || TextUtils.isEmpty(this.getMac()))
        {
            return false;
        }
        if (other.getMac().equals(this.getMac()))
        {
            return true;
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // Falls back to the identity hash when mac is null or empty, which matches equals, where
        // such an instance equals only itself. The hash follows the current mac, so calling setMac
        // changes the hash of an instance already held in a hash-based collection.
        if (TextUtils.isEmpty(mac))
        {
            return super.hashCode();
        }
        return mac.hashCode();
    }
    
    /**
     * 获取sn
     * @return
     */
    public String getSn()
    {
        return sn;
    }
    
    /**
     * 设置sn
     * @param sn sn
     */
    public void setSn(String sn)
    {
        this.sn = sn;
    }
    
    /**
     * 获取下载速率
     * @return
     */
    public double getDownSpeed()
    {
        return downSpeed;
    }
    
    /**
     * 设置下载速率
     * @param downSpeed downSpeed
     */
    public void setDownSpeed(double downSpeed)
    {
        this.downSpeed = downSpeed;
    }
    
    /**
     * 获取上次计算的下载速率
     * @return double
     */
    public double getLastDownSpeed()
    {
        return lastDownSpeed;
    }
    
    /**
     * 设置上次计算的下载速率
     * @param lastDownSpeed lastDownSpeed
     */
    public void setLastDownSpeed(double lastDownSpeed)
    {
        this.lastDownSpeed = lastDownSpeed;
    }
    
    /**
     * 获取设备是否智能
     * @return boolean
     */
    public boolean isSmart()
    {
        return smartFlag;
    }
    
    /**
     * 设置设备是否智能
     * @param isSmartFlag isSmartFlag
     */
    public void setSmart(boolean isSmartFlag)
    {
        this.smartFlag = isSmartFlag;
    }
    
    /**
     * 获取设备图标
     * @return
     */
    public String getIcon()
    {
        return icon;
    }
    
    /**
     * 设置设备图标
     * @param deviceIcon
     */
    public void setIcon(String deviceIcon)
    {
        this.icon = deviceIcon;
    }
    
    /**
     * 获取房间
     * @return
     */
    public String getRoomName()
    {
        return roomName;
    }
    
    /**
     * 设置房间
     * @param roomName
     */
    public void setRoomName(String roomName)
    {
        this.roomName = roomName;
    }
    
    /**
     * 获取dongle类型
     * @return
     */
    public String getDongleType()
    {
        return dongleType;
    }
    
    /**
     * 设置dongle类型
     * @param dongleType
     */
    public void setDongleType(String dongleType)
    {
        this.dongleType = dongleType;
    }
    
    /**
     * 获取设备工作信道
     * @return
     */
    public String getWorkChannel()
    {
        return workChannel;
    }
    
    /**
     * 设置设备工作信道
     * @param workChannel
     */
    public void setWorkChannel(String workChannel)
    {
        this.workChannel = workChannel;
    }
    
    /**
     * 获取设备插件版本信息
     * @return
     */
    public String getPluginVersion()
    {
        return pluginVersion;
    }
    
    /**
     * 设置设备插件版本信息
     * @param pluginVersion
     */
    public void setPluginVersion(String pluginVersion)
    {
        this.pluginVersion = pluginVersion;
    }
    
    /**
     * 获取 parent sn
     * @return
     */
    public String getParentNode()
    {
        return parentNode;
    }
    
    /**
     * 设置parent sn
     * @param parentNode
     */
    public void setParentNode(String parentNode)
    {
        this.parentNode = parentNode;
    }
    
    /**
     * 获取mac
     * @return
     */
    public String getMac()
    {
        return mac;
    }
    
    /**
     * 设置mac
     * @param mac
     */
    public void setMac(String mac)
    {
        this.mac = mac;
    }

    /**
     * The older device screens' name for getMac.
     */
    public String getMAC()
    {
        return getMac();
    }

    /**
     * The older device screens' name for setMac.
     */
    public void setMAC(String mac)
    {
        setMac(mac);
    }
    
    /**
     * 获取操作系统名字
     * @return String
     */
    public String getOsName()
    {
        // Reads the same osName field as getOSName; setOSName and setOsName write it
        // interchangeably.
        return osName;
    }
    
    /**
     * 设置操作系统名字
     * @param osName osName
     */
    public void setOsName(String osName)
    {
        this.osName = osName;
    }
    
    /**
     * 获取操作系统版本
     * @return String
     */
    public String getOsProprietary()
    {
        // Same osProprietary field as getOSProprietary; either setter pair reads and writes it.
        return osProprietary;
    }
    
    /**
     * 设置操作系统版本
     * @param osProprietary osProprietary
     */
    public void setOsProprietary(String osProprietary)
    {
        this.osProprietary = osProprietary;
    }
    
    /**
     * isSmart
     * @return boolean
     */
    public boolean isSmartFlag()
    {
        // Same smartFlag field as isSmart; setSmart and setSmartFlag are interchangeable.
        return smartFlag;
    }
    
    /**
     * setSmart
     * @param smartFlag boolean smart flag
     */
    public void setSmartFlag(boolean smartFlag)
    {
        this.smartFlag = smartFlag;
    }
    
    /**
     * 获取roomId
     * @return String
     */
    public String getRoomId()
    {
        return roomId;
    }
    
    /**
     * 设置roomId
     * @param roomId String
     */
    public void setRoomId(String roomId)
    {
        this.roomId = roomId;
    }
    
    /**
     * 获取TypeName
     * @return String
     */
    public String getTypeName()
    {
        return typeName;
    }
    
    /**
     * 设置TypeName
     * @param typeName typeName
     */
    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }
    
    public String getDeviceTypeResource()
    {
        return deviceTypeResource;
    }
    
    public void setDeviceTypeResource(String deviceTypeResource)
    {
        this.deviceTypeResource = deviceTypeResource;
    }
    
    public String getDriverVersion()
    {
        return driverVersion;
    }
    
    public void setDriverVersion(String driverVersion)
    {
        this.driverVersion = driverVersion;
    }
    
    public String getCatalogName()
    {
        return catalogName;
    }
    
    public void setCatalogName(String catalogName)
    {
        this.catalogName = catalogName;
    }
    
    public String getManagePlugin()
    {
        return managePlugin;
    }
    
    public void setManagePlugin(String managePlugin)
    {
        this.managePlugin = managePlugin;
    }
    
    public String getBrand()
    {
        return brand;
    }
    
    public void setBrand(String brand)
    {
        this.brand = brand;
    }
    
    public String getBrandResource()
    {
        return brandResource;
    }
    
    public void setBrandResource(String brandResource)
    {
        this.brandResource = brandResource;
    }
    
    public String getManufacturer()
    {
        return manufacturer;
    }
    
    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }
    
    public String getDisplayBrand()
    {
        return displayBrand;
    }
    
    public void setDisplayBrand(String displayBrand)
    {
        this.displayBrand = displayBrand;
    }
    
    public String getControlEntry()
    {
        return controlEntry;
    }
    
    public void setControlEntry(String controlEntry)
    {
        this.controlEntry = controlEntry;
    }
    
    public String getStatusEntry()
    {
        return statusEntry;
    }
    
    public void setStatusEntry(String statusEntry)
    {
        this.statusEntry = statusEntry;
    }
    
    public String getOfflineIconPath()
    {
        return offlineIconPath;
    }
    
    public void setOfflineIconPath(String offlineIconPath)
    {
        this.offlineIconPath = offlineIconPath;
    }
    
    public String getOnLineIconPath()
    {
        return onLineIconPath;
    }
    
    public void setOnLineIconPath(String onLineIconPath)
    {
        this.onLineIconPath = onLineIconPath;
    }
    
    public String getStatus()
    {
        return status;
    }
    
    public void setStatus(String status)
    {
        this.status = status;
    }
    
    public String getStatusInfo()
    {
        return statusInfo;
    }
    
    public void setStatusInfo(String statusInfo)
    {
        this.statusInfo = statusInfo;
    }
    
    public String getState()
    {
        return state;
    }
    
    public void setState(String state)
    {
        this.state = state;
    }
    
    public List<RenderedActionInfo> getRenderedActions()
    {
        return renderedActions;
    }
    
    public void setRenderedActions(List<RenderedActionInfo> renderedActions)
    {
        this.renderedActions = renderedActions;
    }
    
    public Product getProduct()
    {
        return product;
    }
    
    public void setProduct(Product product)
    {
        this.product = product;
    }
    
    public String getCapabilities()
    {
        return capabilities;
    }
    
    public void setCapabilities(String capabilities)
    {
        this.capabilities = capabilities;
    }
    
    public String getCatalogKey()
    {
        return catalogKey;
    }
    
    public void setCatalogKey(String catalogKey)
    {
        this.catalogKey = catalogKey;
    }
    
    /**
     * These static getters return the private constants unchanged: the serialVersionUID and the
     * values setPowerLevel compares against.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }
    
    public static int getWifiPowerlevelWeak()
    {
        return WIFI_POWERLEVEL_WEAK;
    }
    
    public static int getWifiPowerlevelCommon()
    {
        return WIFI_POWERLEVEL_COMMON;
    }
    
    public static int getDevTypeWire()
    {
        return DEV_TYPE_WIRE;
    }

    /**
     * Overwrites the value derived by setPowerLevel; the next setPowerLevel call replaces it
     * again, and the same holds for setDevImgType.
     */
    public void setWifiSignalType(int wifiSignalType) { this.wifiSignalType = wifiSignalType; }

    public void setDevImgType(int devImgType) { this.devImgType = devImgType; }

    public String getDisplayName()
    {
        return displayName;
    }
    
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    
    public int getDeviceNum()
    {
        return deviceNum;
    }
    
    public void setDeviceNum(int deviceNum)
    {
        this.deviceNum = deviceNum;
    }
    
    /**
     * 设备是否是Dongle设备
     * @return boolean
     */
    public boolean isDongle()
    {
        // Any non-empty dongleType marks the device as a dongle, whatever the text is.
        return !TextUtils.isEmpty(getDongleType());
    }
    
    /**
     * 设备是否有mac地址
     * @return boolean
     */
    public boolean hasMac()
    {
        return !TextUtils.isEmpty(getMac());
    }
    
    /**
     * 设备是否有sn
     * @return boolean
     */
    public boolean hasSn()
    {
        return !TextUtils.isEmpty(getSn());
    }
    
    /**
     * 设备的父节点是否为指定sn
     * @return boolean
     */
    public boolean isMountDev(String parentSN)
    {
        // Exact, case-sensitive match. An empty parentNode gives false even when parentSN is also
        // empty or null.
        return !TextUtils.isEmpty(getParentNode()) && getParentNode().equals(parentSN);
    }

    /**
     * 是否为挂载在指定Dongle下的在线设备
     * @return boolean
     */
    public boolean isDongleMountDev(String dongleSn)
    {
        // True only for an online device that is not itself a dongle and whose parentNode equals
        // dongleSn, and an empty dongleSn is rejected first. Example: parentNode "D1", empty
        // dongleType and online gives true for "D1"; setting dongleType to "x" makes it false.
        return !TextUtils.isEmpty(dongleSn) && !isDongle() && isMountDev(dongleSn)
                && isOnline();
    }
    
    /**
     * 是否为挂载在指定AP下的在线非AP设备
     * @return boolean
     */
    public boolean isApMountDev(String tempMac)
    {
        // apMac and online are checked first, so tempMac is dereferenced only when both hold, and
        // a null tempMac then throws NullPointerException. Unlike equals, this mac comparison
        // ignores case. AP devices themselves are excluded.
        return !TextUtils.isEmpty(apMac) && isOnline()
                && tempMac.equalsIgnoreCase(getApMac())
                && !"AP".equals(getPrimaryHardwareType());
    }
    
    /**
     * 是否为挂载在ONT下的在线设备
     * @return boolean
     */
    public boolean isOntMountDev()
    {
        // Requires online plus any one of these: a dongle, an AP, a smart device with neither
        // parentNode nor apMac, or a non-smart device with no apMac. Trace: an online smart device
        // with parentNode "P" and empty apMac fails both smart branches and gives false. The same
        // device with smartFlag false gives true, because parentNode is not checked for non-smart
        // devices.
        return isOnline() && (isDongle() || isAP() || (TextUtils.isEmpty(parentNode)
                && isSmart() && TextUtils.isEmpty(apMac)) || (TextUtils.isEmpty(apMac) && !isSmart()));
    }
    
    /**
     * 是否为AP.
     * @return true = AP  false = not AP.
     */
    public  boolean isAP()
    {
        return "AP".equals(getPrimaryHardwareType());
    }
    
    /**
     * 是否为其它智能设备.
     * @return boolean
     */
    
    public boolean isOtherSmart()
    {
        // Requires an online device with an sn whose dongleType, parentNode, apMac and mac are all
        // empty. Because mac and apMac default to "", leaving them unset satisfies those two
        // checks.
        return hasSn() && isOnline() && TextUtils.isEmpty(getDongleType())
                && TextUtils.isEmpty(getParentNode()) && TextUtils.isEmpty(getApMac())
                && TextUtils.isEmpty(getMac());
    }

    public boolean isPreAdd() {
        return preAdd;
    }

    public void setPreAdd(boolean preAdd) {
        this.preAdd = preAdd;
    }
}
