/*
 * Declares ping and traceroute for a device given by a string id, each reporting through a
 * Callback rather than a return value. ping and traceroute take a DiagnosisParam and call back
 * with the full result type. startPing and startTraceroute call back with only a Boolean, while
 * getPingResult and getTracerouteResult take a user name and password instead of a DiagnosisParam.
 */
package com.huawei.netopen.mobile.sdk.service.diagnosis;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.diagnosis.pojo.DiagnosisParam;
import com.huawei.netopen.mobile.sdk.service.diagnosis.pojo.PingResult;
import com.huawei.netopen.mobile.sdk.service.diagnosis.pojo.TracerouteResult;

public interface IDiagnosisService {
    void ping(String deviceId, DiagnosisParam param, Callback<PingResult> callback);

    void traceroute(String deviceId, DiagnosisParam param, Callback<TracerouteResult> callback);

    void startPing(String deviceId, DiagnosisParam param, Callback<Boolean> callback);

    void getPingResult(String deviceId, String userName, String password, Callback<PingResult> callback);

    void startTraceroute(String deviceId, DiagnosisParam param, Callback<Boolean> callback);

    void getTracerouteResult(String deviceId, String userName, String password, Callback<TracerouteResult> callback);
}

