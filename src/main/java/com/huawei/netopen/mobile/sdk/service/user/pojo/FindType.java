package com.huawei.netopen.mobile.sdk.service.user.pojo;

/**
 * 找回密码方式, sent as acct_type (the codes of AccountType)
 */
public enum FindType {
    PHONE("1"),
    EMAIL("2");

    private String value;

    FindType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
