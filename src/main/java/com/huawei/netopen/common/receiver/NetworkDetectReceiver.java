/*
 * Clears the cached gateway MAC on every connectivity broadcast and sends "restart_p2p" with the
 * current network state, which CameraP2pRemoteService listens for. When Util.isNear reports true,
 * it shows a tip and resets the connect type. When NetworkUtils.getNetworkState returns 1, it runs
 * a background lookup on the single-thread executor. The lookup stores the MAC it finds and, if
 * that MAC matches the saved "mac" value, checks the local switch.
 */
package com.huawei.netopen.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receiver for detecting network changes
 *
 */
public class NetworkDetectReceiver extends BroadcastReceiver {
    /**
     * Set by onReceive just before the runnable is queued; a later broadcast overwrites it, so a
     * queued run uses the latest context.
     */
    private Context context;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // If the result is empty, the run returns here and LOCAL_ONT_MAC keeps the empty value
            // written by onReceive.
            String result = NetworkUtils.bindSearch(context, true);
            if (result.isEmpty()) {
                return;
            }
            try {
                Logger.error("NetworkDetectReceiver", "NetChange");
                JSONObject json = new JSONObject(result);
                String ontMac = JsonUtil.getParameter(json, "MAC");
                BaseSharedPreferences.setString("LOCAL_ONT_MAC", ontMac);
                // Case-insensitive, so "AA:BB" and "aa:bb" count as the same device; the switch
                // result is only logged.
                if (ontMac.equalsIgnoreCase(BaseSharedPreferences.getString("mac"))) {
                    boolean isLocalSwitchOpen = Util.isLocalSwitchOpen(context);
                    Logger.debug("NetworkDetectReceiver", "result = " + isLocalSwitchOpen);
                }
            } catch (JSONException e) {
                Logger.error("NetworkDetectReceiver", "JSONException", e);
            }

        }

    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Same action string as CameraP2pRemoteService.RESTART_P2P; that service stops P2P when
        // this state differs from the one it last saw.
        Intent restartIntent = new Intent("restart_p2p");
        restartIntent.putExtra("networkState", NetworkUtils.getNetworkState(context));
        BaseApplication.getInstance().sendBroadcast(restartIntent);
        // Cleared before any lookup so a MAC from the previous network is never left behind; only
        // a successful lookup refills it.
        BaseSharedPreferences.setString("LOCAL_ONT_MAC", "");
        if (Util.isNear(context)) {
            ToastUtil.show(context, R.string.wifi_change_tip);
            Util.setConnectType(context, false);
        }
        if (1 == NetworkUtils.getNetworkState(context)) {
            this.context = context;
            // The single executor runs queued lookups one after another, never in parallel.
            ThreadUtils.getSingleExecutorservice().execute(runnable);
        }

    }
}
