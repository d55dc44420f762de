/*
 * Two modes, each bound to a lowercase text value, with createMode turning text back into a mode.
 */
package com.huawei.netopen.common.entity;

import com.huawei.netopen.common.util.StringUtils;

/** 
 * Mode, matched case-insensitively by its value
 *
 */
public enum Mode {
    AUTO("auto"),
    ATONCE("atonce");

    private String value;

    Mode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null for text that StringUtils.isEmpty accepts or that matches no value. The
     * comparison ignores case, so "Atonce" gives ATONCE.
     */
    public static Mode createMode(String value) {
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        for (Mode mode : Mode.values()) {
            if (mode.getValue().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return null;
    }

}
