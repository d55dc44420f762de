/*
 * Started service that polls the cloud while the app is in local mode. onCreate schedules a beat
 * on a main-thread Handler 30 seconds later. Each beat sends rest/getSecuritySetting through
 * HttpProxy. On error code "0" it opens DialogActivity and stops polling; any other reply or error
 * posts the next beat. onDestroy removes the pending beat and cancels the in-flight request by
 * TAG.
 */
package com.huawei.netopen.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.main.DialogActivity;

import org.json.JSONObject;

/**
 * 简述: 本地模式心跳服务<br>
 * 功能详细描述: 本地模式下定时探测云端是否恢复，恢复后弹出网络恢复对话框（DialogActivity 默认类型），
 * 由对话框停止本服务
 */
public class HeartBeatService extends Service {
    /**
     * Also serves as the request tag, so onDestroy can cancel this service's requests.
     */
    private static final String TAG = HeartBeatService.class.getName();

    /**
     * 心跳间隔
     */
    private static final long PERIOD = 30 * 1000L;

    private Handler handler;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            HttpProxy.getInstance().get(null, TAG, "rest/getSecuritySetting?", new JSONObject(), null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Error code "0" means the cloud answered. No new beat is posted, so
                        // polling ends here while the service keeps running until it is stopped.
                        if ("0".equals(RestUtil.getErrorCode(response))) {
                            Logger.debug(TAG, "cloud is reachable again");
                            Intent intent = new Intent(HeartBeatService.this, DialogActivity.class);
                            // Needed to start an activity from a service context, which has no
                            // task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            handler.postDelayed(beat, PERIOD);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        handler.postDelayed(beat, PERIOD);
                    }
                });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        handler.postDelayed(beat, PERIOD);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(beat);
        HttpProxy.getInstance().cancel(TAG);
        super.onDestroy();
    }
}
