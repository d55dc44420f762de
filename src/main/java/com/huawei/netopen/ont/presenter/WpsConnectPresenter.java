package com.huawei.netopen.ont.presenter;

/**
 * WPS pairing: start WPS on the gateway, look for the device that joined, cancel.
 */
public interface WpsConnectPresenter
{
    void onCreate();

    void onDestoroy();

    void setWpsStatus(boolean isWpsSearche);

    void getWpsConnectDev();

    void cancel();
}
