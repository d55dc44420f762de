/*
 * Loads network devices by creating a fresh loader per call. It uses a gateway-based loader built
 * on ontDirectConn when a direct connection exists, otherwise a cloud loader tagged with
 * requestTag, and passes the listener through unchanged.
 */
package com.huawei.netopen.device.model;

import android.content.Context;

import com.huawei.netopen.device.model.networkdevicemodel.CloudNetworkDeviceLoader;
import com.huawei.netopen.device.model.networkdevicemodel.OntNetworkDeviceLoader;
import com.huawei.netopen.ont.presenter.impl.CommonListener;

/**
 * 加载所有网络设备
 */
public class NetworkDeviceModel extends AbstractDeviceModel
{
    public NetworkDeviceModel(String requestTag, Context context)
    {
        super(requestTag, context);
    }

    @Override
    public void loadDevice(CommonListener deviceLoadListener)
    {
        if (ontDirectConn != null)
        {
            new OntNetworkDeviceLoader(ontDirectConn).loadNetworkDevices(deviceLoadListener);
        }
        else
        {
            new CloudNetworkDeviceLoader(requestTag).loadNetworkDevices(deviceLoadListener);
        }
    }
}
