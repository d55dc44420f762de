/*
 * Holds the configuration of one plugin application: identity, version, device type, supported
 * screens, local root path, icons, entry screen names, download URL, a security-device flag, a
 * resource string and several lists. Fields are filled and read through plain accessors, and the
 * object crosses Android component boundaries as a Parcelable. Only the string fields and the
 * security flag go into the parcel, written and read back in one fixed order. The lists, the
 * resource map, catalogKey and installGuideEntry are not parcelled, so a copy rebuilt through
 * CREATOR has them null.
 */
package com.huawei.netopen.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceAlarm;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.util.List;
import java.util.Map;

/**
 * 插件应用配置
 */
public class AppConfig implements Parcelable {

    /**
     * 插件uid
     */
    private String uid;

    /**
     * 插件名称
     */
    private String name;

    /**
     * 插件包名
     */
    private String symbolicname;

    /**
     * 插件版本号
     */
    private String version;

    /**
     * 插件版本归属
     */
    private String pluginBelongs;

    /**
     * 设备类型
     */
    private String type;

    /**
     * 设备APP类型
     */
    private String appType;

    /**
     * 设备类型
     */
    private String deviceType;

    /**
     * 插件类型
     */
    private String deviceCatalog;

    /**
     * 插件支持的展示屏幕
     */
    private String supportScreens;

    /**
     * 应用本地路径
     */
    private String appConfigRootPath;


    /**
     * 默认图标    
     */    
    private String icon;

    /**    
     * 离线图标
     */    
    private String offlineIcon;

    /**
     * 在线图标
     */
    private String onLineIcon;

    /**
     * 品牌
     */
    private String brand;

    /**
     * 配置界面名称
     */
    private String entry;

    /**
     * 作者
     */
    private String author;

    /**
     * 发布时间
     */
    private String publishTime;

    /**
     * 描述
     */
    private String description;

    /**
     * 厂商    
     */    
    private String manufacturer;

    /**
     * 操作状态界面
     */    
    private String statusEntry;

    /**
     * 操作设备配置界面
     */
    private String controlEntry;

    /**
     * 查找设备界面
     */
    private String findEntry;

    /**
     * Android侧设备包名
     */
    private String androidEntryPackage;

    /**
     * 插件下载地址
     */
    private String appDownloadUrl;

    /**
     * 是否涉及到安防类设备,默认false
     */
    private boolean securityDevice;

    /**
     * 资源开关配置
     */
    private String resource;

    /**
     * 安防类设备的能力
     */
    private List<CardWidgest> widgets;

    /**
     * 事件列表
     */
    private List<SmartScenceEvent> eventList;

    /**
     * 动作列表
     */
    private List<SmartScenceEvent> actionList;

    /**
     * 解析resource 获取 包含的Html资源
     */
    private Map<String, String> resourceMap;

    /**
     * 安防设备报警列表
     */
    private List<SmartDeviceAlarm> alarmList;

    /**
     * Neither this nor installGuideEntry is written by writeToParcel, so both come back null after
     * a parcel round trip.
     */
    private String catalogKey;
    
    private String installGuideEntry;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Both this getter and its setter are backed by the single String field symbolicname.
     */
    public String getSymbolicNames() {
        return symbolicname;
    }

    public void setSymbolicNames(String symbolicnames) {
        this.symbolicname = symbolicnames;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPluginBelongs() {
        return pluginBelongs;
    }

    public void setPluginBelongs(String pluginBelongs) {
        this.pluginBelongs = pluginBelongs;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSupportScreens() {
        return supportScreens;
    }

    public void setSupportScreens(String supportScreens) {
        this.supportScreens = supportScreens;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatusEntry() {
        return statusEntry;
    }

    public void setStatusEntry(String statusEntry) {
        this.statusEntry = statusEntry;
    }

    public String getControlEntry() {
        return controlEntry;
    }

    public void setControlEntry(String controlEntry) {
        this.controlEntry = controlEntry;
    }

    public String getFindEntry() {
        return findEntry;
    }

    public void setFindEntry(String findEntry) {
        this.findEntry = findEntry;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public List<CardWidgest> getWidgets() {
        return widgets;
    }

    /**
     * Stores the list reference as given. The list does not survive writeToParcel.
     */
    public void setWidgets(List<CardWidgest> widgets) {
        this.widgets = widgets;
    }

    public boolean isSecurityDevice() {
        return securityDevice;
    }

    /**
     * Defaults to false and is parcelled as a single byte, 1 or 0.
     */
    public void setSecurityDevice(boolean securityDevice) {
        this.securityDevice = securityDevice;
    }

    /**
     * eventList and actionList are both lists of SmartScenceEvent, so the element type alone does
     * not separate an event from an action; the list an item sits in does.
     */
    public List<SmartScenceEvent> getEventList() {
        return eventList;
    }

    public void setEventList(List<SmartScenceEvent> eventList) {
        this.eventList = eventList;
    }

    public List<SmartScenceEvent> getActionList() {
        return actionList;
    }

    public void setActionList(List<SmartScenceEvent> actionList) {
        this.actionList = actionList;
    }

    public String getResource() {
        return resource;
    }

    /**
     * Setting the raw resource string does not fill resourceMap; each is set on its own through
     * its own setter.
     */
    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getAppConfigRootPath() { return appConfigRootPath; }

    public void setAppConfigRootPath(String rootPath) {
        this.appConfigRootPath = rootPath;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public Map<String, String> getResourceMap() {
        return resourceMap;
    }

    /**
     * This is the only place in this class where resourceMap gets a value, and the map is left out
     * of the parcel.
     */
    public void setResourceMap(Map<String, String> resourceMap) {
        this.resourceMap = resourceMap;
    }

    /**
     * Also not parcelled; returns whatever reference was last set, or null.
     */
    public List<SmartDeviceAlarm> getAlarmList() {
        return alarmList;
    }

    public void setAlarmList(List<SmartDeviceAlarm> alarmList) {
        this.alarmList = alarmList;
    }

    public String getOfflineIcon() {
        return offlineIcon;
    }

    public void setOfflineIcon(String offlineIcon) {
        this.offlineIcon = offlineIcon;
    }

    public String getOnLineIcon() {
        return onLineIcon;
    }

    public void setOnLineIcon(String onLineIcon) {
        this.onLineIcon = onLineIcon;
    }

    public String getAndroidEntryPackage() {
        return androidEntryPackage;
    }

    public void setAndroidEntryPackage(String androidEntryPackage) {
        this.androidEntryPackage = androidEntryPackage;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getDeviceCatalog() {
        return deviceCatalog;
    }

    public void setDeviceCatalog(String deviceCatalog) {
        this.deviceCatalog = deviceCatalog;
    }

    public String getCatalogKey() {
        return catalogKey;
    }

    public void setCatalogKey(String catalogKey) {
        this.catalogKey = catalogKey;
    }

    public String getInstallGuideEntry() {
        return installGuideEntry;
    }

    public void setInstallGuideEntry(String installGuideEntry) {
        this.installGuideEntry = installGuideEntry;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the private Parcel constructor: 25 strings, then the
        // securityDevice byte, then resource. Adding a field means inserting the write and the
        // matching read at the same position.
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(symbolicname);
        dest.writeString(version);
        dest.writeString(pluginBelongs);
        dest.writeString(type);
        dest.writeString(appType);
        dest.writeString(deviceType);
        dest.writeString(deviceCatalog);
        dest.writeString(supportScreens);
        dest.writeString(appConfigRootPath);
        dest.writeString(icon);
        dest.writeString(offlineIcon);
        dest.writeString(onLineIcon);
        dest.writeString(brand);
        dest.writeString(entry);
        dest.writeString(author);
        dest.writeString(publishTime);
        dest.writeString(description);
        dest.writeString(manufacturer);
        dest.writeString(statusEntry);
        dest.writeString(controlEntry);
        dest.writeString(findEntry);
        dest.writeString(androidEntryPackage);
        dest.writeString(appDownloadUrl);
        // True is written as 1 and false as 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte)(securityDevice? 1 : 0));
        dest.writeString(resource);
    }

    /**
     * The public no-argument constructor leaves every field null or false for the setters.
     */
    public AppConfig() {
    }

    /**
     * Called from CREATOR to rebuild an instance from a parcel. It reads in the same order as the
     * writes, and a mismatch would shift every later string into the wrong field.
     */
    private AppConfig(Parcel in) {
        uid = in.readString();
        name = in.readString();
        symbolicname = in.readString();
        version = in.readString();
        pluginBelongs = in.readString();
        type = in.readString();
        appType = in.readString();
        deviceType = in.readString();
        deviceCatalog = in.readString();
        supportScreens = in.readString();
        appConfigRootPath = in.readString();
        icon = in.readString();
        offlineIcon = in.readString();
        onLineIcon = in.readString();
        brand = in.readString();
        entry = in.readString();
        author = in.readString();
        publishTime = in.readString();
        description = in.readString();
        manufacturer = in.readString();
        statusEntry = in.readString();
        controlEntry = in.readString();
        findEntry = in.readString();
        androidEntryPackage = in.readString();
        appDownloadUrl = in.readString();
        // Read between appDownloadUrl and resource, matching where the byte was written.
        securityDevice = in.readByte() != 0;
        resource = in.readString();
    }

    /**
     * Android uses this to rebuild AppConfig objects from a parcel and to allocate arrays of them.
     */
    public static final Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel in) {
            return new AppConfig(in);
        }

        @Override
        public AppConfig[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new AppConfig[size];
        }
    };
}
