/*
 * Mutable holder for initialising authentication with a server address, port, locale and an
 * Android Context, set and read through plain accessors without checks; it is not Parcelable.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.content.Context;

import java.util.Locale;

public class HwAuthInitParam {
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

    private Context ctx;

    public String getNetopenServer() {
        return netopenServer;
    }

    /**
     * Gives 0 until setPort is called, because that is the default of an int field.
     */
    public int getPort() {
        return port;
    }

    public Locale getLocale() {
        return locale;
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

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

}
