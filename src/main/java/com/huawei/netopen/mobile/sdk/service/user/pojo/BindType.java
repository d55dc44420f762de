package com.huawei.netopen.mobile.sdk.service.user.pojo;

/**
 * 绑定方式, sent as bindType (the codes of AccountType)
 */
public enum BindType {
    PHONE("1"),
    EMAIL("2");

    private String value;

    BindType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
