/*
 * Drives discovery polling: for 120 s it calls DeviceService.searchSmartDevice about every 10 s,
 * passing the gateway id, filters and discovery callback it was built with. Reaching the end only
 * writes a log, so the caller gets no final notice.
 */
package com.huawei.netopen.mobile.sdk.impl.service.smarthome;

import android.os.CountDownTimer;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.Callback;

/**
 * 在网设备搜索定时器
 * 
 *
 */
final class IncludeCountDownTimer
    extends
        CountDownTimer
{
    private final DeviceService service;
    
    private final String deviceId;
    
    private final String manufacturer;
    
    private final String brand;
    
    private final Callback callback;
    
    IncludeCountDownTimer(final DeviceService service, final String deviceId, final String manufacturer,
        final String brand, final Callback callback)
    {
        // Runs for 120000 ms in total, with 10000 ms between ticks.
        super(120000, 10000);
        this.service = service;
        this.deviceId = deviceId;
        this.manufacturer = manufacturer;
        this.brand = brand;
        this.callback = callback;
    }
    
    @Override
    public void onTick(long millisUntilFinished)
    {
        service.searchSmartDevice(deviceId, manufacturer, brand, callback);
    }
    
    @Override
    public void onFinish()
    {
        Logger.error(DeviceService.TAG, "startTimer onFinish");
    }
}
