/*
 * Lists Wi-Fi encryption modes, each tied to a one-character index string, and maps an index back
 * to its mode.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

/**
 * WIFI 加密方式枚举
 *
 */
public enum EncryptMode {
    /**
     * 开放
     */
    OPEN("1"),
    /**
     * 共享
     */
    SHARED("2"),
    /**
     * WPA-PSK
     */
    WPA_PSK("3"),
    /**
     * WPA-PSK2
     */
    WPA_PSK2("4"),
    /**
     * WPA2+WPA/PSK模式
     */
    MIXD_WPA2_WPA_PSK("5");

    private String index;

    EncryptMode(String index) {
        this.index = index;
    }

    public final String getIndex() {
        return index;
    }

    /**
     * Compares the text with each mode's index using equals, so "5" gives MIXD_WPA2_WPA_PSK and
     * "3" gives WPA_PSK. The match is exact, so " 3" or null gives null. The order of the checks
     * doesn't change the outcome, since no two indexes are equal.
     */
    public static EncryptMode createEncryptMode(String index) {

        if (MIXD_WPA2_WPA_PSK.getIndex().equals(index)) {
            return MIXD_WPA2_WPA_PSK;
        } else if (SHARED.getIndex().equals(index)) {
            return SHARED;
        } else if (WPA_PSK.getIndex().equals(index)) {
            return WPA_PSK;
        } else if (WPA_PSK2.getIndex().equals(index)) {
            return WPA_PSK2;
        } else if (OPEN.getIndex().equals(index)) {
            return OPEN;
        } else {
            return null;
        }
    }
}
