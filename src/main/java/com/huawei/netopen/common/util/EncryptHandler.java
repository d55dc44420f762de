/*
 * Computes a MessageDigest hash of a string's UTF-8 bytes and renders it as lowercase hex. Despite
 * the names, the result is a one-way digest, not reversible ciphertext.
 */
package com.huawei.netopen.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密方式utils
 *
 */
public final class EncryptHandler {
    public static final String SHA_256 = "SHA-256";

    private static final String logTag = EncryptHandler.class.getName();

    private EncryptHandler() {
    }

    /**
     * sEncryptType is a JCA digest name such as SHA_256, which gives 64 hex characters. An unknown
     * name is logged and returns "".
     */
    public static String encrypt(String aInputData, String sEncryptType) {

        String sRet = "";

        byte[] btInput;

        try {
            btInput = aInputData.getBytes("UTF-8");

            MessageDigest digest = MessageDigest.getInstance(sEncryptType);

            digest.update(btInput);

            byte[] btDigest = digest.digest();

            sRet = bytes2Hex(btDigest);

        } catch (UnsupportedEncodingException ue) {
            Logger.error(logTag, "encrypt UnsupportedEncodingException.");
        } catch (NoSuchAlgorithmException nae) {
            Logger.error(logTag, "There is a NoSuchAlgorithmException in method EncryptHandler.");
        }

        return sRet;
    }

    public static String bytes2Hex(byte[] btInput) {
        StringBuffer sbHex = new StringBuffer("");
        String sTemp;
        for (int iLen = 0; iLen < btInput.length; iLen++) {
            // Masking with 0xFF turns negative bytes positive, and a single-digit result gets a
            // leading zero. So byte -1 gives "ff" and byte 10 gives "0a", and every byte yields
            // exactly two characters.
            sTemp = Integer.toHexString(0xFF & btInput[iLen]);
            if (sTemp.length() == 1) {
                sbHex.append('0');
            }
            sbHex.append(sTemp);
        }
        return sbHex.toString();
    }

}
