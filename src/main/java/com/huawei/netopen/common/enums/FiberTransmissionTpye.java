package com.huawei.netopen.common.enums;

/**
 * PON uplink types of the gateway (UPLink values, as in UpLinkMode).
 */
public enum FiberTransmissionTpye {

    EPON("4"),

    GPON("5"),

    GEPON10("6"),

    XGPON("7");

    private final String value;

    private FiberTransmissionTpye(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
