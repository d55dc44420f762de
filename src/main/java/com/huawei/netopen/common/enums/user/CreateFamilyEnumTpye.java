/*
 * Maps each choice to the fixed string getValue returns: "1" to create a new family, "0" not to.
 */
package com.huawei.netopen.common.enums.user;

/**
 * Whether binding creates a new family (isNeedCreateNewFamily).
 */
public enum CreateFamilyEnumTpye {

    NEED_CREATE_NEWFAMILY("1"),

    NOT_NEED_CREATE_NEWFAMILY("0");

    private final String value;

    private CreateFamilyEnumTpye(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
