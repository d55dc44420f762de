/*
 * Declares HTTP speed tests on a device. httpSpeedTest calls back with a SpeedTestResult,
 * startSpeedTest reports only a Boolean, and getSpeedTestResult, which takes just the device id,
 * fetches the result.
 */
package com.huawei.netopen.mobile.sdk.service.speedtest;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.speedtest.pojo.HttpSpeedTestParam;
import com.huawei.netopen.mobile.sdk.service.speedtest.pojo.SpeedTestResult;

public interface ITestSpeedService {
    void httpSpeedTest(String deviceId, HttpSpeedTestParam param, Callback<SpeedTestResult> callback);

    void startSpeedTest(String deviceId, HttpSpeedTestParam httpSpeedTestParam, Callback<Boolean> callback);

    void getSpeedTestResult(String deviceId, Callback<SpeedTestResult> callback);
}

