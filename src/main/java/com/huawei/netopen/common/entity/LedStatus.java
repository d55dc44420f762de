/*
 * Maps the text values ON and OFF to enum constants, and each constant back to its text.
 */
package com.huawei.netopen.common.entity;

import com.huawei.netopen.common.util.StringUtils;

import java.util.Locale;

public enum LedStatus {
    ON("ON"),
    OFF("OFF");

    private String value;

    LedStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches case-insensitively, so "on" gives ON. Null, empty or unknown text such as "blink"
     * gives null; unknown text reaches null by catching the IllegalArgumentException from valueOf.
     * Locale.US keeps the uppercasing independent of the device locale.
     */
    public static LedStatus getLedStatus(String value) {
        LedStatus status = null;
        try {
            if (!StringUtils.isEmpty(value)) {
                status = LedStatus.valueOf(value.toUpperCase(Locale.US));
            }
        } catch (IllegalArgumentException e) {
        }

        return status;
    }

}
