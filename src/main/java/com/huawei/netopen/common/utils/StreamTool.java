/*
 * Reads an InputStream to its end into a byte array in 4 KB chunks; the stream stays open for the
 * caller to close.
 */
package com.huawei.netopen.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public final class StreamTool {

    private StreamTool() {
    }

    /**
     * 读出流中的全部数据
     */
    public static byte[] read(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            // Only len bytes are copied, since a read may not fill the buffer.
            outStream.write(buffer, 0, len);
        }
        return outStream.toByteArray();
    }
}
