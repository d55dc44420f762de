/*
 * Defines the contract between the device screen's presenter and view. The presenter loads devices
 * and their traffic, toggles the LAN setting and deletes a device. The view is told whether
 * loading succeeded and, for a deletion, gets the device, whether it was a network device, and an
 * error code.
 */
package com.huawei.netopen.device.contract;

import com.huawei.netopen.common.entity.DeviceInfo;

public interface DeviceContract
{
    interface IPresenter
    {
        /**
         * 加载设备信息
         */
        public void getAllDevices();

        /**
         * onDestroy接口
         */
        public void onDestroy();

        /**
         * 开启或关闭mesh
         */
        public void openOrCloseLan(String enableValue);

        /**
         * Asks the presenter to refresh per-device traffic figures, separately from the device
         * list loaded by getAllDevices.
         */
        public void getDevTraffic();

        /**
         * 删除设备
         *
         * @param device
         */
        public void deleteDev(DeviceInfo device);
    }

    interface IView
    {

        /**
         * 加载设备成功
         */
        void loadDeviceSucceed(boolean isNeedRefresh);

        void setPreAdd(boolean isPreAdd);


        void loadDeviceFailed();

        /**
         * 删除设备回调
         *
         * @param isNetDevice true网络设备，false智能设备
         * @param errorCode   错误码
         */
        void deleteDev(boolean isNetDevice, DeviceInfo device, String errorCode);
    }
}
