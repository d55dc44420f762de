package com.huawei.netopen.mobile.sdk.impl.service.diagnosis;

import java.util.TimerTask;

final class DiagnosisService$2$1 extends TimerTask {
    final DiagnosisService$2 parent;

    DiagnosisService$2$1(DiagnosisService$2 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Uses the credentials from the original DiagnosisParam. Results go to the caller's
        // callback, not to the wrapper.
        this.parent.diagnosisService.getTracerouteResult(this.parent.deviceId, this.parent.param.getUserName(), this.parent.param.getPassword(), this.parent.callback);
    }
}
