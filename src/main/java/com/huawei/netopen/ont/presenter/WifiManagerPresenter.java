package com.huawei.netopen.ont.presenter;

import android.content.Intent;

/**
 * Wi-Fi switches of the gateway: on/off and hide per band, the same state on both bands, the
 * switch synced to the APs and the Wi-Fi timer.
 */
public interface WifiManagerPresenter
{
    void onCreate();

    void onDestoroy();

    void getWifiStatus();

    void setWifiStatus(boolean isOpen, boolean isSingleWifi);

    void getWIFIHide();

    void setWifiHide(boolean checkState, boolean isSingleWifi);

    void setWifiSameState();

    void getSyncWifiSwitchToAp();

    void setSyncWifiSwitchToAp(boolean enable);

    void getWifiTimerStatus();

    void setWifiTimerStatus(boolean checkState, String startTime, String endTime);

    void onResult(Intent intent);
}
