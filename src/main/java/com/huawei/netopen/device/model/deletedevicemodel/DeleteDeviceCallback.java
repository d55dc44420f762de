package com.huawei.netopen.device.model.deletedevicemodel;

/**
 * Receives "0" on success, otherwise a DeleteDeviceUtils code or a server code.
 */
public interface DeleteDeviceCallback {
    /**
     * Delete device response local, notified after request success.
     *
     * @param result result
     */
    public void onResponse(String result);
}
