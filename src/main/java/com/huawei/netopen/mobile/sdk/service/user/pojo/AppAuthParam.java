/*
 * Mutable holder for app authentication settings (server address, port, locale, user name and an
 * Android Context), each stored by its setter without checks.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.content.Context;

import java.util.Locale;

public class AppAuthParam {
    /**
     * netopen服务器地址
     */
    private String netopenServer;
    /**
     * 端口
     */
    private int port;

    /**
     * 本地化语言
     */
    private Locale locale;

    private String userName;

    /**
     * The setter stores the Context reference it is given, and this object keeps it for as long as
     * the object lives.
     */
    private Context ctx;

    public String getNetopenServer() {
        return netopenServer;
    }

    /**
     * Gives 0 until setPort is called, because an int field defaults to zero.
     */
    public int getPort() {
        return port;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getUserName() {
        return userName;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setNetopenServer(String netopenServer) {
        this.netopenServer = netopenServer;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

}
