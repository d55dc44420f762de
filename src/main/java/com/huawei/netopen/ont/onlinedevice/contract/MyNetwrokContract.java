/*
 * Pairs the home-network screen's view, which the presenter fills with the ONT type, online state,
 * run time, traffic and Wi-Fi state or a failure, with the presenter's fetch calls and its
 * onDestroy.
 */
package com.huawei.netopen.ont.onlinedevice.contract;

/**
 * View and presenter pair of the home-network screen.
 */
public interface MyNetwrokContract
{
    interface IView
    {
        void setOntType(String ontType);

        void isOntOnline(boolean isOnline);

        void setOntTime(int connTime);

        void setOntFlow(long nowTime, String[] newTrafficArr);

        void setOntWifiStatus(boolean isOpen);

        void failed();
    }

    interface IPresent
    {
        void getOntType();

        void getOntConnTime();

        void getOntFlow();

        void getOntWifiStatus();

        void onDestroy();
    }
}
