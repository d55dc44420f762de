package com.huawei.netopen.mobile.sdk.service.diagnosis.pojo;

/**
 * Traceroute状态, the value is the gateway's TraceStatus string
 */
public enum TraceStatus {
    REQUEST("REQUEST"),
    UNREACH("UNREACH"),
    COMPLETE("COMPLETE");

    private String value;

    TraceStatus(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
