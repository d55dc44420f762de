package com.huawei.netopen.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (standard alphabet) text of bytes and back; decoding skips line breaks.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text.getBytes(StandardCharsets.US_ASCII));
    }
}
