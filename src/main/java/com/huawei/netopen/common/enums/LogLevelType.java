/*
 * Maps log levels to lowercase names and back.
 */
package com.huawei.netopen.common.enums;

public enum LogLevelType {
    ERROR_LEVEL("error"), INFO_LEVEL("info"), DEBUG_LEVEL("debug"), WARN_LEVEL("warn");

    private String value;

    /**
     * Linear search over values() by exact, case-sensitive name: "warn" gives WARN_LEVEL, while
     * "WARN", null or an unknown name gives null.
     */
    public static LogLevelType convert(final String value) {
        LogLevelType logLevel = null;
        for (LogLevelType item : LogLevelType.values()) {
            if (item.getValue().equals(value)) {
                logLevel = item;
                break;
            }
        }
        return logLevel;
    }

    /**
     * False for any string that convert cannot match, since a constant never equals null.
     */
    public boolean enumEquals(final String value) {
        return this.equals(LogLevelType.convert(value));
    }

    private LogLevelType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
