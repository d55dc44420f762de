/*
 * Names file categories, each constant carrying its own name as its string value, with lookup from
 * that string.
 */
package com.huawei.netopen.common.enums.storage;

public enum FileTpye {
    PICTURE("PICTURE"),

    MUSIC("MUSIC"),

    VIDEO("VIDEO"),

    DIRECTORY("DIRECTORY"),

    OTHER("OTHER");

    private final String value;

    public String getValue() {
        return value;
    }

    public Integer getIntegerValue() {
        return Integer.valueOf(value);
    }

    /**
     * Case-sensitive: "MUSIC" gives MUSIC, while "music" or null gives null, so callers must
     * handle a null result.
     */
    public static FileTpye convert(final String value) {
        FileTpye fileType = null;

        for (FileTpye item : FileTpye.values()) {
            if (item.getValue().equals(value)) {
                fileType = item;
                break;
            }
        }
        return fileType;
    }

    /**
     * Returns false for any string that does not match a constant exactly.
     */
    public boolean enumEquals(final String value) {
        return this.equals(FileTpye.convert(value));
    }

    private FileTpye(final String value) {
        this.value = value;
    }
}
