/*
 * Three constants, each holding a string code returned by getValue: ZERO gives "0", ONE gives "1"
 * and TWO gives "2".
 */
package com.huawei.netopen.mobile.sdk.service.message.pojo;

/**
 * 消息查询方式, sent as queryMode
 */
public enum MessageQueryMode {
    ZERO("0"),
    ONE("1"),
    TWO("2");

    private String value;

    MessageQueryMode(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
