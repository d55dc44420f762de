/*
 * Holds two constants, START and STOP, whose getName returns text equal to each constant's name.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

/**
 * PPPoE拨号动作
 */
public enum EPPPoEAction {
    START("START"),
    STOP("STOP");

    private String value;

    EPPPoEAction(String value) {
        this.value = value;
    }

    public final String getName() {
        return value;
    }
}
