package com.huawei.netopen.common.enums;

/**
 * Where a screen of the login and binding flow was opened from (Intent extras skipType / fromSkipType).
 */
public enum ActiveSkipTpye {

    REGISTER_ACTIVITY("registerActivity"),

    BINDACTIVE("bindActive"),

    FROM_BIND_PHONE("fromBindPhone"),

    TO_BIND_PHONE("toBindPhone"),

    GET_ONT_PWD("getOntPwd"),

    GET_ONT_PWD_BY_FAMILYSTORAGE("getOntPwdByFamilyStorage"),

    SETFAMILY("setFamily");

    private final String value;

    private ActiveSkipTpye(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
