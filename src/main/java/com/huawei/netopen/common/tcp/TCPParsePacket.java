/*
 * Decodes a length-prefixed packet: a big-endian header of byteLength bytes gives the body length,
 * and the body becomes a string only when header plus body exactly fill the array; otherwise
 * TCPFormatException is thrown.
 */
package com.huawei.netopen.common.tcp;

import com.huawei.netopen.common.utils.Util;

public class TCPParsePacket {
    public String parse(byte[] arraydata, int byteLength)
            throws TCPFormatException {
        byte[] lengthByte = new byte[byteLength];
        if (arraydata.length < byteLength) {
            throw new TCPFormatException();
        }
        System.arraycopy(arraydata, 0, lengthByte, 0, lengthByte.length);

        // Only the first four header bytes are read, so header bytes 00 00 00 0A give a 10-byte
        // body, and a 14-byte array with byteLength 4 passes the length check.
        int messageLength = byteArrayToInt(lengthByte);
        int totallength = byteLength + messageLength;
        if (totallength != arraydata.length) {
            throw new TCPFormatException();
        }

        byte[] contextByte = new byte[messageLength];
        System.arraycopy(arraydata, lengthByte.length, contextByte, 0, contextByte.length);
        return Util.byte2String(contextByte);
    }

    // Reads the first four bytes as a big-endian int
    public static int byteArrayToInt(final byte[] byte_length) {
        int val = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            val += (byte_length[i] & 0x000000FF) << shift;
        }
        return val;
    }
}
