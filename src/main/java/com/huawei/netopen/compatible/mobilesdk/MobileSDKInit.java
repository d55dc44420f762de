/*
 * Stores the server address, the port, the locale and the Android context in the
 * MobileSDKInitalCache singleton, which other code reads later. clearInit resets all four values
 * by running init again with nulls and port "0".
 */
package com.huawei.netopen.compatible.mobilesdk;

import android.content.Context;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.Logger;

import java.util.Locale;

/**
 * MobileSDK初始化类
 */
public final class MobileSDKInit {
    private static final String TAG = MobileSDKInit.class.getName();

    private MobileSDKInit() {
    }

    /**
     * 初始化服务器地址
     * 
     * @param netopenServer
     *            服务器地址
     * @param port
     *            服务器端口
     * @param locale
     *            国际化
     * @param ctx
     *            Application Context
     */
    public static void init(String netopenServer, String port, Locale locale, Context ctx) {

        // A port that is not a number, or a null port, makes parseInt throw. The port then stays
        // 0, an error is logged, and the other three values are still stored.
        int iPort = 0;
        try {
            iPort = Integer.parseInt(port);
        }
        catch (NumberFormatException e) {
            Logger.error(TAG, "MobileSDKInit.init.port[" + port + "] is not number");
        }
        MobileSDKInitalCache.getInstance().setNetopenServer(netopenServer);
        MobileSDKInitalCache.getInstance().setPort(iPort);
        MobileSDKInitalCache.getInstance().setLocale(locale);
        MobileSDKInitalCache.getInstance().setCtx(ctx);
    }

    public static void clearInit() {
        // "0" always parses, so a reset never logs the port error.
        init(null, "0", null, null);
    }
}
