/*
 * Gives the byte size of a path, summed recursively over a directory tree, and turns byte counts
 * into display text with Android's Formatter.
 */
package com.huawei.netopen.common.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * 文件大小：字节数与显示文本
 */
public final class FileSizeUtil {

    private FileSizeUtil() {
    }

    /**
     * 文件或目录（含其下全部文件）的字节数，不存在时为0
     */
    public static long getFileSize(String path) {
        return getSize(new File(path));
    }

    /**
     * 文件或目录大小的显示文本，如 "1.50 MB"
     */
    public static String getAutoFileOrFilesSize(String path, Context context) {
        return formetFileSize(getFileSize(path), context);
    }

    /**
     * 字节数的显示文本
     */
    public static String formetFileSize(long size, Context context) {
        return Formatter.formatFileSize(context, size);
    }

    private static long getSize(File file) {
        // Non-directories include missing paths, for which File.length gives 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles yields null for an unreadable directory, which then counts as 0 bytes.
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
