package com.huawei.netopen.ont.presenter.impl;

/**
 * Result listener of the device and ONT models: success(true) when the data is in the cache or the
 * command went through, failed with the error code and a reason otherwise. The nested listeners
 * only name the job; the ONT ones also take the values read.
 */
public interface CommonListener
{
    void success(boolean isSuccess);

    void failed(String errorCode, String errorMsg);

    /** 网络设备加载 */
    interface INetDevLoadListener extends CommonListener
    {
    }

    /** 智能设备加载 */
    interface IIntelligenceDevLoadListener extends CommonListener
    {
    }

    /** 黑名单设备加载 */
    interface IBlackDevListener extends CommonListener
    {
    }

    /** LAN口统计开关 */
    interface ILanStateListener extends CommonListener
    {
    }

    /** 设备流量 */
    interface IDevTrafficListener extends CommonListener
    {
    }

    /** ONT Wi-Fi状态 */
    interface IOntWifiStatusListener extends CommonListener
    {
    }

    /** 设备型号 */
    interface IDevTypeListener extends CommonListener
    {
        void setDevType(String type);

        void isOnline(boolean isOnline);
    }

    /** ONT运行时间(秒) */
    interface IOntConnTimeListener extends CommonListener
    {
        void setOntConnTime(int secondTime);

        void isOntOnline(boolean isOnline);
    }

    /** ONT流量 */
    interface IOntFlowListener extends CommonListener
    {
        void setOntFlow(long nowTime, String[] newTrafficArr);

        void isOntOnline(boolean isOnline);
    }
}
