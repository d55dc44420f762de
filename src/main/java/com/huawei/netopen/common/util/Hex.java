/*
 * Static conversion between byte arrays and lower-case hex characters. Decoding accepts either
 * case and throws DecoderException on an odd length or a non-hex character.
 */
package com.huawei.netopen.common.util;

/**
 * Hex text of bytes (two lower-case digits a byte) and back.
 */
public final class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private Hex() {
    }

    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask removes sign extension. Byte 0xA7 is -89, -89 >> 4 is -6, and -6 & 0x0F is
            // 10, which gives 'a'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[data[i] & 0x0F];
        }
        return out;
    }

    public static byte[] decodeHex(char[] data) throws DecoderException {
        if ((data.length & 1) != 0) {
            throw new DecoderException("Odd number of characters.");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            // The high digit comes first: 'f','0' gives 15 << 4 | 0 = 240, stored as byte -16.
            out[i] = (byte) ((toDigit(data[2 * i]) << 4) | toDigit(data[2 * i + 1]));
        }
        return out;
    }

    private static int toDigit(char ch) throws DecoderException {
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new DecoderException("Illegal hexadecimal character " + ch);
        }
        return digit;
    }
}
