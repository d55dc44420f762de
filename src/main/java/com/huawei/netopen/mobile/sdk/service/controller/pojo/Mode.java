/*
 * Defines two modes, each carrying a lowercase string value, plus createMode, which maps text back
 * to a constant by that value.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import com.huawei.netopen.common.util.StringUtils;

public enum Mode {
    AUTO("auto"),
    ATONCE("atonce");

    private String value;

    private Mode(String value) {
        this.value = value;
    }
    public final String getValue() {
        return this.value;
    }

    /**
     * Matches on the value string while ignoring case, so "AUTO" or "Auto" gives AUTO. Empty input
     * or an unmatched value returns null.
     */
    public static Mode createMode (String value) {
        Mode mode = null;
        if (!StringUtils.isEmpty(value)) {
            Mode[] modes = values();
            int length = modes.length;

            for(int i = 0; i < length; ++i) {
                mode = modes[i];
                if (mode.getValue().equalsIgnoreCase(value)) {
                    return mode;
                }
            }

            // The reset is needed because the loop leaves mode holding the last constant it
            // checked. Without it, an unmatched value would return ATONCE.
            mode = null;
        }

        return mode;
    }
}
