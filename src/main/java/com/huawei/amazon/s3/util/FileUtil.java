/*
 * Byte and file helpers for the object-storage code: both readData overloads hand straight to
 * com.huawei.netopen.common.util.FileUtil. The class also copies a slice out of a byte array,
 * takes the last segment of a cloud path and builds a scaled video thumbnail. No state is kept,
 * and the private constructor blocks instances.
 */
package com.huawei.amazon.s3.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 对象存储用的文件工具：读数据交给common.util.FileUtil，另有切片、取名和视频缩略图
 */
public final class FileUtil
{
    private FileUtil()
    {
    }

    public static byte[] readData(File file)
    {
        return com.huawei.netopen.common.util.FileUtil.readData(file);
    }

    public static byte[] readData(InputStream inputStream) throws IOException
    {
        return com.huawei.netopen.common.util.FileUtil.readData(inputStream);
    }

    /**
     * 取data中[start, end)的一段
     */
    public static byte[] subarray(byte[] data, int start, int end)
    {
        // The end is clamped to the array length, so a slice running past the end returns what is
        // left: 10 bytes with start 8 and end 12 gives bytes 8 and 9. A start equal to the length
        // gives an empty array; a start beyond the length, or above the clamped end, makes
        // copyOfRange throw.
        return Arrays.copyOfRange(data, start, Math.min(end, data.length));
    }

    /**
     * 云端路径的最后一段，如"f1/pics/a.jpg"取"a.jpg"，"f1/pics/"取"pics"
     */
    public static String getFileName(String cloudPath)
    {
        // Only one trailing slash is dropped. With no slash, lastIndexOf gives -1, so the +1
        // starts at 0 and the whole string comes back; "/" alone gives "".
        String path = cloudPath.endsWith("/") ? cloudPath.substring(0, cloudPath.length() - 1) : cloudPath;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 视频缩略图，缩放到width x height
     */
    public static Bitmap getThumbnail(String videoPath, int width, int height, int kind)
    {
        // The kind is passed through unchanged; null means no frame could be taken from the video,
        // and is returned as is.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null)
        {
            return null;
        }
        // Scales and centre-crops to width x height; OPTIONS_RECYCLE_INPUT recycles the full-size
        // frame, so only the returned bitmap is usable afterwards.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
