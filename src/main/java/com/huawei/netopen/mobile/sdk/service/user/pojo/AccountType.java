/*
 * Maps each account kind to a fixed string code and turns such a code back into its constant.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import com.huawei.netopen.common.util.StringUtils;

public enum AccountType {
    PHONE("1"),
    EMAIL("2"),
    ACCOUNT("3");

    private String value;

    AccountType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Returns the constant whose code matches str, so "2" gives EMAIL; empty text or a code with
     * no match gives null, which callers must check for.
     */
    public static AccountType createAccountType(String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        for (AccountType accountType : values()) {
            if (accountType.getValue().equalsIgnoreCase(str)) {
                return accountType;
            }
        }
        return null;
    }
}
