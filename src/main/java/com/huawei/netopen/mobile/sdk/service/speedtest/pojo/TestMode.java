/*
 * Two constants whose getValue string matches their name: DOWNLOAD gives "DOWNLOAD" and UPLOAD
 * gives "UPLOAD".
 */
package com.huawei.netopen.mobile.sdk.service.speedtest.pojo;

/**
 * 测试方式, sent as testMode
 */
public enum TestMode {
    DOWNLOAD("DOWNLOAD"),
    UPLOAD("UPLOAD");

    private String value;

    TestMode(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
