/*
 * Converts between raw socket bytes and the strings exchanged with JavaScript. When the data type
 * is exactly "HEX" (case-sensitive, so "hex" is treated as text), it uses hex text; otherwise it
 * uses UTF-8.
 */
package com.huawei.netopen.mobile.sdk.network.socket;

import com.huawei.netopen.common.util.StringUtils;

import java.nio.charset.Charset;

public final class SocketClientUtil {

    private SocketClientUtil() {
    }

    /**
     * when dataType is "HEX", return the bytes as a hex string, otherwise decode them as UTF-8
     */
    public static String getResult(String dataType, byte[] readBytes) {
        if ("HEX".equals(dataType)) {
            return StringUtils.encode(readBytes);
        } else {
            return new String(readBytes, Charset.forName("UTF-8"));
        }
    }

    /**
     * Null or empty input returns a zero-length array, so an empty message encodes to no bytes.
     */
    public static byte[] getByteResult(String dataType, String Result) {
        byte[] writeBytes = {};
        if (StringUtils.isEmpty(Result)) {
            return writeBytes;
        }
        if ("HEX".equals(dataType)) {
            writeBytes = StringUtils.hexStringToBytes(Result);
        } else {
            writeBytes = Result.getBytes(Charset.forName("UTF-8"));
        }
        return writeBytes;
    }
}
