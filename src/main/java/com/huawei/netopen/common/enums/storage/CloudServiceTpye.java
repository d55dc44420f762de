/*
 * Enumerates cloud storage service kinds, each tied to a string value, with lookup from a string
 * back to a constant.
 */
package com.huawei.netopen.common.enums.storage;

public enum CloudServiceTpye {

    WO_CLOUD("com.huawei.netopen.smarthome.interfaces.storage.impl.WoCloudStorageService"),

    AMAZON_CLOUD("toBindPhone");

    private final String value;

    public String getValue() {
        return value;
    }

    public Integer getIntegerValue() {
        return Integer.valueOf(value);
    }

    /**
     * Exact, case-sensitive match on getValue in declaration order; no match or null input returns
     * null.
     */
    public static CloudServiceTpye convert(final String value) {
        CloudServiceTpye serviceType = null;

        for (CloudServiceTpye item : CloudServiceTpye.values()) {
            if (item.getValue().equals(value)) {
                serviceType = item;
                break;
            }
        }
        return serviceType;
    }

    /**
     * False whenever convert returns null.
     */
    public boolean enumEquals(final String value) {
        return this.equals(CloudServiceTpye.convert(value));
    }

    private CloudServiceTpye(final String value) {
        this.value = value;
    }

}
