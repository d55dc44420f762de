package com.huawei.netopen.common.enums.user;

/**
 * Role of the user in the current family (pref isUserManger).
 */
public enum UserManagerTpye {

    IS_SUPER("1"),

    IS_COMMON("0");

    private final String value;

    private UserManagerTpye(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
