/*
 * Holds the settings used to set up cloud storage access: an Android Context, device, family and
 * client ID strings, a gateway IP and port, and a token, each with a plain getter and setter. No
 * field is checked or given a default, so a string left unset reads back as null and the port as
 * 0.
 */
package com.huawei.netopen.mobile.sdk.service.storage.pojo;

import android.content.Context;

public class CloudInitParam {
    private String deviceId;            // 设备ID
    /**
     * The Context is held as a strong reference for as long as this object lives; getCtx and
     * setCtx are its accessors.
     */
    private Context ctx;
    private String netopenFamilyId;        // 家庭ID
    private String netopenIp;            // 网关IP

    /**
     * Stored as a plain int with no range check, so an unset port reads back as 0.
     */
    private int netopenPort;            // 网关端口

    private String token;                // token

    public String getDeviceId() {
        return deviceId;
    }

    public String getNetopenFamilyId() {
        return netopenFamilyId;
    }

    public String getNetopenIp() {
        return netopenIp;
    }

    public int getNetopenPort() {
        return netopenPort;
    }

    public String getToken() {
        return token;
    }

    public String getNetopenClientId() {
        return netopenClientId;
    }

    /**
     * Declared below the getters, but it is an ordinary instance field like the others;
     * setNetopenClientId writes it and getNetopenClientId reads it.
     */
    private String netopenClientId;        // 客户端Id

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNetopenFamilyId(String netopenFamilyId) {
        this.netopenFamilyId = netopenFamilyId;
    }

    public void setNetopenIp(String netopenIp) {
        this.netopenIp = netopenIp;
    }

    public void setNetopenPort(int netopenPort) {
        this.netopenPort = netopenPort;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNetopenClientId(String netopenClientId) {
        this.netopenClientId = netopenClientId;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }
}
