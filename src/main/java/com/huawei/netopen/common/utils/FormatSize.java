/*
 * Divides a byte count by 1024 while it stays at least 1024, stopping at T. The result is printed
 * with two decimals under Locale.US, so the decimal mark is always a dot.
 */
package com.huawei.netopen.common.utils;

import java.util.Locale;

/**
 * 存储容量与速率的显示文本（1024进制，单位 B、K、M、G、T）
 */
public final class FormatSize {

    private static final String[] UNITS = {"B", "K", "M", "G", "T"};

    private static final double KB = 1024d;

    private FormatSize() {
    }

    /**
     * 容量文本，如 1536 得 "1.50K"；0及以下为空串
     */
    public static String formatStorageSize(long size) {
        if (size <= 0) {
            return "";
        }
        return formatWithoutUnit(size) + getUnitName(size);
    }

    /**
     * 以G为单位的容量文本，如 "2.00G"
     */
    public static String formatToG(long size) {
        return String.format(Locale.US, "%.2f", size / (KB * KB * KB)) + UNITS[3];
    }

    /**
     * 换算到合适单位后的数值部分
     */
    public static String formatWithoutUnit(long size) {
        // Sizes below 1024, including negatives, stay at index 0; for example, -5 gives "-5.00".
        return String.format(Locale.US, "%.2f", size / Math.pow(KB, unitIndex(size)));
    }

    /**
     * 与 formatWithoutUnit 对应的单位
     */
    public static String getUnitName(long size) {
        return UNITS[unitIndex(size)];
    }

    private static int unitIndex(long size) {
        int index = 0;
        double value = size;
        // 5242880 divides twice to 5.0, giving index 2 and "5.00M". Division stops at T, so 2^50
        // bytes prints "1024.00T".
        while (value >= KB && index < UNITS.length - 1) {
            value /= KB;
            index++;
        }
        return index;
    }
}
