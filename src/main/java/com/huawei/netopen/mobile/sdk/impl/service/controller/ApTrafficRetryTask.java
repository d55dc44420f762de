package com.huawei.netopen.mobile.sdk.impl.service.controller;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.Callback;

import java.util.TimerTask;

/**
 * Retries the AP traffic query. Each run adds one to the service's retryCount and then calls
 * getApTrafficInfo again with the same device id, AP MAC and callback.
 */
final class ApTrafficRetryTask extends TimerTask {
    final ControllerService controllerService;

    final Callback callback;

    final String apMac;

    final String deviceId;

    ApTrafficRetryTask(ControllerService service, String deviceId, String apMac, Callback callback) {
        this.controllerService = service;
        this.deviceId = deviceId;
        this.apMac = apMac;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The count goes up before the call, so the logged value includes this attempt. The first
        // retry logs 1 if retryCount started at 0.
        this.controllerService.retryCount = this.controllerService.retryCount + 1;
        this.controllerService.getApTrafficInfo(this.deviceId, this.apMac, this.callback);
        Logger.debug(ControllerService.TAG, "retry times is " + this.controllerService.retryCount);
    }
}
