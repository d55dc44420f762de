/*
 * Plain mutable record of one ONT device's attributes: family, type, MAC, online state, IP,
 * vendor, model, PPPoE account, name, serial number, loid, platform id, smart-ONT flag and
 * initial-config state. It has no logic. Each getter returns exactly what the matching setter
 * stored. Strings stay null and intellONT stays false until set.
 */
package com.huawei.netopen.common.entity;

public class ONTBean {

    // 家庭编号
    private String familyId;

    // 设备类型
    private String deviceType;

    // 设备MAC地址
    private String mac;

    // 在线状态
    private String online;

    // ont的ip地址
    private String ip;

    // 设备厂商
    private String vendor;

    // 设备型号
    private String model;

    // PPPoE账号
    private String pppoeAccount;

    // 设备名称
    private String ontName;

    // ont的序列号
    private String sn;

    // loid
    private String loid;

    // 平台编号
    private String platformID;

    // 是否是智能ONT true 是 false 不是
    private boolean intellONT;

    // 是否初始化配置
    private String initialConfig;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Online state is kept as a raw string, with no conversion to a boolean, so callers must
     * compare against the values their source sends.
     */
    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getLoid() {
        return loid;
    }

    public void setLoid(String loid) {
        this.loid = loid;
    }

    public String getPlatformID() {
        return platformID;
    }

    public void setPlatformID(String platformID) {
        this.platformID = platformID;
    }

    /**
     * Unlike the other attributes, this is a primitive, so an unset value reads as false rather
     * than null.
     */
    public boolean isIntellONT() {
        return intellONT;
    }

    public void setIntellONT(boolean intellONT) {
        this.intellONT = intellONT;
    }

    public String getOntName() {
        return ontName;
    }

    public void setOntName(String ontName) {
        this.ontName = ontName;
    }

    /**
     * Kept as a string like online, not parsed here.
     */
    public String getInitialConfig() {
        return initialConfig;
    }

    public void setInitialConfig(String initialConfig) {
        this.initialConfig = initialConfig;
    }

    public String getPppoeAccount() {
        return pppoeAccount;
    }

    public void setPppoeAccount(String pppoeAccount) {
        this.pppoeAccount = pppoeAccount;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

}
