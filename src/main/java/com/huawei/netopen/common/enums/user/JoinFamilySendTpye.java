/*
 * ONESELF is the only sender kind, and getValue yields its code "0" for the request.
 */
package com.huawei.netopen.common.enums.user;

/**
 * Who sends a join-family request (sendType).
 */
public enum JoinFamilySendTpye {

    ONESELF("0");

    private final String value;

    private JoinFamilySendTpye(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
