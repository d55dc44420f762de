/*
 * Names storage operations by their camel-case string values, such as "putObject", with lookup
 * from those strings back to constants.
 */
package com.huawei.netopen.common.enums.storage;

public enum StorageServiceTpye {
    LIST_OBJECT("listObject"),

    PUT_OBJECT("putObject"),

    GET_OBJECT("getObject"),

    RE_NAME_OBJECT("renameObject"),

    DELETE_OBJECT("deleteObject");

    private final String value;

    public String getValue() {
        return value;
    }

    public Integer getIntegerValue() {
        return Integer.valueOf(value);
    }

    /**
     * Exact match on the string value, so "renameObject" gives RE_NAME_OBJECT while
     * "RenameObject", null or any unknown string gives null.
     */
    public static StorageServiceTpye convert(final String value) {
        StorageServiceTpye serviceType = null;

        for (StorageServiceTpye item : StorageServiceTpye.values()) {
            if (item.getValue().equals(value)) {
                serviceType = item;
                break;
            }
        }
        return serviceType;
    }

    /**
     * Shorthand for comparing this constant with a converted string; unknown strings give false.
     */
    public boolean enumEquals(final String value) {
        return this.equals(StorageServiceTpye.convert(value));
    }

    private StorageServiceTpye(final String value) {
        this.value = value;
    }

}
