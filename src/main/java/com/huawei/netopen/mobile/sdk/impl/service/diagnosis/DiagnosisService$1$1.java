package com.huawei.netopen.mobile.sdk.impl.service.diagnosis;

import java.util.TimerTask;

final class DiagnosisService$1$1 extends TimerTask {
    final DiagnosisService$1 parent;

    DiagnosisService$1$1(DiagnosisService$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Uses the credentials from the original DiagnosisParam. Results go to the caller's
        // callback, not to the wrapper.
        this.parent.diagnosisService.getPingResult(this.parent.deviceId, this.parent.param.getUserName(), this.parent.param.getPassword(), this.parent.callback);
    }
}
