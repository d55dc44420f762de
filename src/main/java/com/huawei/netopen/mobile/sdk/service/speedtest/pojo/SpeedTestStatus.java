/*
 * Six constants whose getValue string equals the constant's own name, so STAT_SPEED_TESTING gives
 * "STAT_SPEED_TESTING" and name() agrees with getValue() for each one.
 */
package com.huawei.netopen.mobile.sdk.service.speedtest.pojo;

/**
 * 测速状态, the value is the gateway's status string
 */
public enum SpeedTestStatus {
    STAT_TEST_FINISHED("STAT_TEST_FINISHED"),
    STAT_PPPOE_DIALING("STAT_PPPOE_DIALING"),
    STAT_SERVER_CONNECTING("STAT_SERVER_CONNECTING"),
    STAT_SERVER_CONNECTED("STAT_SERVER_CONNECTED"),
    STAT_SPEED_TESTING("STAT_SPEED_TESTING"),
    STAT_UPLOAD_TEST_RESULT("STAT_UPLOAD_TEST_RESULT");

    private String value;

    SpeedTestStatus(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
