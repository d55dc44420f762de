/*
 * Converts between Bitmap images and Base64 text using the package's Base64 helper, and releases
 * bitmaps that are no longer needed.
 */
package com.huawei.netopen.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片获取辅助的方法
 *
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * 从string转为bitmap
     *
     * @param base64Str 图片的base64字符串
     * @return bitmap 返回转换后的图片
     */
    public static Bitmap getImage(String base64Str) {
        byte[] data = Base64.decode(base64Str);
        // BitmapFactory returns null when the decoded bytes are not a supported image; that null
        // is logged and passed back to the caller.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            Logger.debug(BitmapUtil.class.getName(), "bitmap is null.");
        }
        return bitmap;
    }

    /**
     * 将图片转化为base64string
     *
     * @param bmp 待转化的图片
     * @return base64str 返回转化后的string
     */
    public static String bitmapToString(Bitmap bmp) {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Re-encodes at 10 points lower quality until the integer division gives at most 200 KB,
        // meaning under 201*1024 bytes, or until quality reaches 0. Example: 300 KB at 100, then
        // 230 KB at 90, then 180 KB at 80, where the loop stops.
        while (((baos.toByteArray().length / 1024) > 200) && quality > 0) {
            quality -= 10;
            // reset discards the previous attempt, so the stream holds only the latest encoding.
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return Base64.encode(baos.toByteArray());
    }

    /**
     * 将图片回收
     *
     * @param bitmap 需要回收的图片
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling it twice on the same bitmap does
        // nothing the second time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}
