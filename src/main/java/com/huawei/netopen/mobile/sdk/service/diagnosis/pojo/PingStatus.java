package com.huawei.netopen.mobile.sdk.service.diagnosis.pojo;

/**
 * Ping状态, the value is the gateway's PingStatus string
 */
public enum PingStatus {
    REQUEST("REQUEST"),
    UNREACH("UNREACH"),
    COMPLETE("COMPLETE");

    private String value;

    PingStatus(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
