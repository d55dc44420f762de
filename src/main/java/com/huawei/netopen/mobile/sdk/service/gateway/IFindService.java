/*
 * Single-method interface: find takes string-to-string parameters and reports a GatewayDevice
 * through a Callback.
 */
package com.huawei.netopen.mobile.sdk.service.gateway;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.gateway.pojo.GatewayDevice;
import java.util.Map;

public interface IFindService {
    void find(Map<String, String> param, Callback<GatewayDevice> callback);
}

