/*
 * Continues enableDeviceInclude once the gateway accepts the 4012 inclusion request. Success sends
 * the WPS request and then starts the polling timer with the same gateway id, filters and
 * discovery callback. Failure is logged and passed on to that discovery callback.
 */
package com.huawei.netopen.mobile.sdk.impl.service.smarthome;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;

/**
 * enableDeviceInclude的callback
 * 
 *
 */
final class EnableIncludeCallback
    implements
        Callback<Boolean>
{
    
    final DeviceService service;
    
    final String deviceId;
    
    final String manufacturer;
    
    final String brand;
    
    final Callback callback;
    
    EnableIncludeCallback(DeviceService service, String deviceId, String manufacturer,
        String brand, Callback callback)
    {
        super();
        this.service = service;
        this.deviceId = deviceId;
        this.manufacturer = manufacturer;
        this.brand = brand;
        this.callback = callback;
    }
    
    @Override
    public void handle(Boolean enable)
    {
        // WPS is requested without waiting for its reply, and polling starts right away.
        service.invokeEnableWPS(deviceId);
        service.startTimer(deviceId,
            manufacturer,
            brand,
            callback);
    }
    
    @Override
    public void exception(ActionException e)
    {
        Logger.error(DeviceService.TAG, "enalbeDeviceInclude()...openNetWorkSwitch()", e);
        callback.exception(e);    
    }
    
}
