/*
 * Keeps a SocketIoContext connection running in the background. onCreate takes a partial wake
 * lock, then hands the singleton the stored account ID, token and client ID. It also passes an
 * https URL built from the stored server IP and RestUtil.WEBSOCKET_PORT, then calls init.
 * onDestroy disconnects the singleton and then releases the lock.
 */
package com.huawei.netopen.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.websocket.SocketIoContext;

public class WebSocketService extends Service {
    private static final String TAG = WebSocketService.class.getName();

    private PowerManager.WakeLock mWakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();

        String accountID = BaseSharedPreferences.getString("accountID");
        String token = BaseSharedPreferences.getString("token");
        String clientId = BaseSharedPreferences.getString("clientId");
        String serverIp = BaseSharedPreferences.getString("SERVERIP");
        String serverPort = RestUtil.WEBSOCKET_PORT;
        String strUrl = "https://" + serverIp + ":" + serverPort + "/";
        SocketIoContext.getInstance().setServerUrl(strUrl);
        SocketIoContext.getInstance().setAccount(accountID);
        SocketIoContext.getInstance().setToken(token);
        SocketIoContext.getInstance().setClientId(clientId);
        SocketIoContext.getInstance().init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The incoming flags are ignored, and START_STICKY is passed to the superclass instead; a
        // null intent is replaced by an empty one.
        int curflags = START_STICKY;
        if (null != intent) {
            return super.onStartCommand(intent, curflags, startId);
        } else {
            return super.onStartCommand(new Intent(), curflags, startId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SocketIoContext.getInstance().disconnect();
        releaseWakeLock();
    }

    private void acquireWakeLock() {
        // The lock is created once and reused. PARTIAL_WAKE_LOCK keeps the CPU running with the
        // screen off, and ON_AFTER_RELEASE resets the user-activity timer when the lock is
        // released.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        }
        mWakeLock.acquire();
    }

    private void releaseWakeLock() {
        // Clearing the field lets a later acquireWakeLock build a new lock instead of reusing a
        // released one.
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

}
