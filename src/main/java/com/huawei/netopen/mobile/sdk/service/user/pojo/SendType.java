/*
 * Enumerates delivery channels, each tied to a fixed string code that getValue returns.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

/**
 *  发送方式
 */
public enum  SendType {

    // 短信
    PHONE("0"),
    // 邮件
    EMAIL("3"),
    // 全部
    ALL("4");
    private String value;

    SendType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
