/*
 * Runs the camera P2P connection for video playback inside a bound service that hands out a
 * Messenger wrapping its handler. onCreate captures the network state, creates a CameraP2pManager
 * with the handler and starts P2P. Messages from the manager come back through callBack:
 * CONNECT_FAILED may trigger restarts, and P2P_READY broadcasts "p2p_success". One receiver takes
 * start, retry and stop commands. A second receiver stops P2P when a "restart_p2p" broadcast
 * carries a different network state. onDestroy stops P2P and unregisters both receivers.
 */
package com.huawei.netopen.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.smarthome.securitymonitoring.CameraP2pManager;

/**
 * 视频播放远程service
 *
 */
public class CameraP2pRemoteService extends Service implements BaseHandler.BaseHandlerCallBack {
    public final static String P2P_SUCCESS = "p2p_success";
    
    /**
     * Sent by NetworkDetectReceiver with a "networkState" int extra.
     */
    public final static String RESTART_P2P = "restart_p2p";

    public final static String STOP_P2P = "stop_p2p";

    public final static String START_P2P = "start_p2p";
    
    public final static String   RETRY_P2P ="retry_p2p";
    
    private final String TAG = CameraP2pRemoteService.class.getName();

    private CameraP2pManager cameraP2pManager = null;

    /**
     * Built with this service as its callback. The same handler is handed to CameraP2pManager and
     * wrapped by mMessenger.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);

    final Messenger mMessenger = new Messenger(mHandler);

    private static final int MAX_RETRY_TIMES = 3;

    private static final int CONNECT_FAILED = 1;

    private static final int P2P_READY = 2;
    
    /**
     * Counts restarts after connect failures. Only a START_P2P or RETRY_P2P broadcast resets it; a
     * P2P_READY message does not.
     */
    private int retry = 0;


    @Override
    public void callBack(Message msg) {
        switch (msg.what){
            case CONNECT_FAILED:
                // msg.obj must hold an Integer; a null obj fails on unboxing.
                int err = (int)msg.obj;
                Logger.debug(TAG, ""+err);
                // Any other error code is only logged, with no restart and no stop. Example with
                // retry at 0 and four -100 failures: restarts run at retry 0, 1 and 2, and the
                // fourth failure sees 3 and stops P2P.
                if (err == -100 || err == -101 || err == -103 || err == -109) {
                    if (retry < MAX_RETRY_TIMES) {
                        cameraP2pManager.restartP2P();
                        retry++;
                    } else {
                        cameraP2pManager.stopP2P();
                    }
                }
                break;
            case P2P_READY:
                Logger.debug(TAG, "P2P_READY before p2p broadcast");
                Intent intent = new Intent(P2P_SUCCESS);
                BaseApplication.getInstance().sendBroadcast(intent);
                Logger.debug(TAG, "P2P_READY after p2p broadcast");
                break;
        }
    }

    private BroadcastReceiver cameraPlayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if(RETRY_P2P.equals(intent.getAction()) || START_P2P.equals(intent.getAction())) {
                    Logger.debug(TAG, "broadcast receiver");
                    // A fresh start or retry gets the full three automatic restarts again.
                    retry = 0;
                    cameraP2pManager.restartP2P();
                }else if(STOP_P2P.equals(intent.getAction())) {
                    cameraP2pManager.stopP2P();
                }
            }
        }
    };

    /**
     * Last network state seen; set in onCreate and updated only when a broadcast brings a
     * different value.
     */
    private int currentNetState = 0;

    private BroadcastReceiver onNetworkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            Logger.debug(TAG, "networkState changed!");
            if (intent != null) {
                // A missing extra reads as 0 and is compared like any other state.
                int networkState = intent.getIntExtra("networkState", 0);
                Logger.debug(TAG, "currentNetState:" + currentNetState + ", changedNetworkState : " + networkState);
                if (networkState != currentNetState) {
                    currentNetState = networkState;
                    // P2P is only stopped here; a client must send START_P2P or RETRY_P2P to bring
                    // it back.
                    cameraP2pManager.stopP2P();
                }
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service only through this Messenger binder.
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        cameraP2pManager.stopP2P();
        cameraP2pManager = null;
        if (cameraPlayReceiver != null) {
            unregisterReceiver(cameraPlayReceiver);
        }
        if (onNetworkChangeReceiver != null) {
            unregisterReceiver(onNetworkChangeReceiver);
        }
    }

    @Override
    public void onCreate() {
        // The baseline is read before the receiver is registered, so the first broadcast is
        // compared with the state at start-up.
        currentNetState = NetworkUtils.getNetworkState(this);
        Logger.debug("CameraP2pService", "Start");
        cameraP2pManager = new CameraP2pManager(mHandler);
        cameraP2pManager.startP2p();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RETRY_P2P);
        filter.addAction(START_P2P);
        filter.addAction(STOP_P2P);
        // The priority only affects ordering for ordered broadcasts.
        filter.setPriority(999);
        registerReceiver(cameraPlayReceiver, filter);
        IntentFilter networkfilter = new IntentFilter();
        networkfilter.addAction(RESTART_P2P);
        networkfilter.setPriority(999);
        registerReceiver(onNetworkChangeReceiver, networkfilter);
    }
}
