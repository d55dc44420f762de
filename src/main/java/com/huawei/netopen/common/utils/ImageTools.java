/*
 * Static conversions between Bitmap and file paths, streams, byte arrays and URLs, all decoding
 * through BitmapFactory. A null path or array gives null without decoding, and BitmapFactory
 * returns null for data it can't decode, so callers must check each result for null.
 */
package com.huawei.netopen.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.huawei.netopen.common.log.Logger;

/**
 * 图片转换：文件、流、网址、字节数组与Bitmap之间
 */
public final class ImageTools {

    private static final String TAG = ImageTools.class.getName();

    private ImageTools() {
    }

    public static Bitmap fileToBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap inputStreamToBitmap(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }

    public static Bitmap byteToBitmap(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect and the bytes decode back
        // to the same pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 下载网址上的图片，失败时为null
     */
    public static Bitmap returnBitMap(String url) {
        // Blocks on the network on the calling thread.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            }
        } catch (IOException e) {
            Logger.error(TAG, "returnBitMap failed", e);
            return null;
        } finally {
            // The connection is released on both success and failure; try-with-resources has
            // already closed the stream.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
