/*
 * Maps the two Wi-Fi switch states to their text codes "1" and "0".
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

/**
 * wifi开关
 */
public enum  WifiSwitch {

    ENABLE("1"),

    DISABLE("0");

    private String wifiSwitch;

    WifiSwitch(String wifiSwitch) {
        this.wifiSwitch = wifiSwitch;
    }

    public final String getValue() {
        return wifiSwitch;
    }

    /**
     * Searches both constants by code and returns null for any other input, including null, so
     * callers must check the result.
     */
    public static WifiSwitch creatWifiSwitch(String wifiSwitch) {
        for (WifiSwitch value : WifiSwitch.values()) {
            if (value.getValue().equals(wifiSwitch)) {
                return value;
            }
        }

        return null;
    }


}
