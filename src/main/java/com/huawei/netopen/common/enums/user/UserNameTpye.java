package com.huawei.netopen.common.enums.user;

/**
 * Kind of account name (acct_type sent to the cloud).
 */
public enum UserNameTpye {

    PHONE_NUMBER("1"),

    EMAIl("2"),

    ACOUNT_NAME("3");

    private final String value;

    private UserNameTpye(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
