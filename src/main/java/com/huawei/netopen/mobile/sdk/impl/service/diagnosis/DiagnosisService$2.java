package com.huawei.netopen.mobile.sdk.impl.service.diagnosis;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.diagnosis.pojo.DiagnosisParam;

import java.util.Timer;

/**
 * Bridges startTraceroute's Boolean answer to result polling for the deprecated traceroute call.
 */
final class DiagnosisService$2 implements Callback<Boolean> {
    final DiagnosisService diagnosisService;

    final DiagnosisParam param;

    final Callback callback;

    final String deviceId;

    DiagnosisService$2(DiagnosisService service, String deviceId, DiagnosisParam param, Callback callback) {
        this.diagnosisService = service;
        this.deviceId = deviceId;
        this.param = param;
        this.callback = callback;
    }

    @Override
    public final void handle(Boolean started) {
        if (started) {
            // Poll the traceroute result every 5 seconds
            this.diagnosisService.stopTimer();
            this.diagnosisService.timer = new Timer();
            // The first poll comes 5000 ms after the start is accepted, then every 5000 ms until
            // stopTimer.
            this.diagnosisService.timer.schedule(new DiagnosisService$2$1(this), 5000L, 5000L);
        } else {
            Logger.info("DiagnosisService", "startPing failed");
        }
    }

    @Override
    public final void exception(ActionException e) {
        // Errors here come from the start request only. Poll errors go straight to the caller's
        // callback.
        this.diagnosisService.stopTimer();
        this.callback.exception(e);
    }
}
