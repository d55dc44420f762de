/*
 * Defines the two LED states, each carrying a string value, plus a lenient parser that turns text
 * back into a constant.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import com.huawei.netopen.common.util.StringUtils;

import java.util.Locale;

public enum LedStatus {
    ON("ON"), OFF("OFF");
    private String value;

    private LedStatus(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Input that StringUtils.isEmpty reports as empty returns null. Otherwise the text is
     * uppercased with Locale.US, so the result does not depend on the device locale, and then
     * matched by constant name. For example, "on" gives ON, while "blink" makes valueOf throw, the
     * exception is caught, and null is returned.
     */
    public static LedStatus getLedStatus(String value) {
        LedStatus status = null;
        try {
            if (!StringUtils.isEmpty(value)) {
                status = LedStatus.valueOf(value.toUpperCase(Locale.US));
            }
        } catch (IllegalArgumentException ignored) {
            // unknown value: return null
        }
        return status;
    }
}
