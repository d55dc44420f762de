package com.huawei.netopen.mobile.sdk.impl.service.diagnosis;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.diagnosis.pojo.DiagnosisParam;

import java.util.Timer;

/**
 * Bridges startPing's Boolean answer to result polling for the deprecated ping call.
 */
final class DiagnosisService$1 implements Callback<Boolean> {
    final DiagnosisService diagnosisService;

    final DiagnosisParam param;

    final Callback callback;

    final String deviceId;

    DiagnosisService$1(DiagnosisService service, String deviceId, DiagnosisParam param, Callback callback) {
        this.diagnosisService = service;
        this.deviceId = deviceId;
        this.param = param;
        this.callback = callback;
    }

    @Override
    public final void handle(Boolean started) {
        if (started) {
            // Poll the ping result every 5 seconds
            if (this.diagnosisService.timer != null) {
                this.diagnosisService.timer.cancel();
            }
            this.diagnosisService.timer = new Timer();
            // The first poll comes 5000 ms after the start is accepted, then every 5000 ms until
            // stopTimer.
            this.diagnosisService.timer.schedule(new DiagnosisService$1$1(this), 5000L, 5000L);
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
