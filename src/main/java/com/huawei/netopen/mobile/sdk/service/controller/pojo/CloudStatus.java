/*
 * Lists the cloud connection states, each with a display name returned by getName, and turns
 * status text into a constant.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import java.util.Locale;

/**
 * 
 * HDC云端连接状态<br>
 * 
 */
public enum CloudStatus {
    /**
     * 未连接
     */
    NOTCONNECT("NotConnect"),
    /**
     * 连接中
     */
    CONNECTING("Connecting"),
    /**
     * 注册中
     */
    REGISTING("Registing"),
    /**
     * 心跳中
     */
    HEARTBEATING("Heartbeating"),
    /**
     * 心跳完成
     */
    HEARTBEATED("Heartbeated"),
    /**
     * 注册失败
     */
    REGISTERERROR("RegisterError");

    private CloudStatus(String description) {
        this.description = description;
    }

    private String description;

    public final String getName() {
        return description;
    }

    /**
     * Matches the input against the constant names after upper-casing it with Locale.US, so
     * "Heartbeated" or "heartbeated" gives HEARTBEATED. An empty string gives NOTCONNECT, and null
     * or unmatched text gives null.
     */
    public static CloudStatus createCloudStatus(String name) {
        if (name != null) {
            try {
                return name.isEmpty() ? NOTCONNECT : CloudStatus.valueOf(name.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        return null;
    }
}
