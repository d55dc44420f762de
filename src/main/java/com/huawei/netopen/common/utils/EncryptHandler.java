/*
 * Hashing helpers that return their result as lowercase hex text. encrypt digests the UTF-8 bytes
 * of a string with a MessageDigest algorithm, and encryptHmac computes a keyed Mac over raw bytes;
 * both pass the resulting bytes to bytes2Hex. Checked failures, such as an unknown algorithm name,
 * are logged and returned as an empty string rather than thrown.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptHandler
{
    public static final String SHA_256 = "SHA-256";
    
    public static final String HMAC_SHA1 = "HmacSHA1";
    
    private static final String TAG = EncryptHandler.class.getName();
    
    private EncryptHandler()
    {
    
    }
    
    /**
     * encName is a MessageDigest name such as SHA_256, which yields 32 bytes and so 64 hex
     * characters; an empty result means the algorithm lookup failed.
     */
    public static String encrypt(String strSrc, String encName)
    {
        MessageDigest md = null;
        String strDes = "";
        try
        {
            byte[] bt = strSrc.getBytes("UTF-8");
            md = MessageDigest.getInstance(encName);
            md.update(bt);
            strDes = bytes2Hex(md.digest()); // to HexString
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(TAG, "encrypt UnsupportedEncodingException.");
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.error(TAG, "There is a NoSuchAlgorithmException in method EncryptHandler.");
        }
        return strDes;
    }
    
    public static String encryptHmac(byte[] data, byte[] key, String encName)
    {
        try
        {
            // The same name serves as both the key algorithm and the Mac algorithm; for example
            // HMAC_SHA1 gives a 20-byte tag, which is 40 hex characters.
            SecretKeySpec signingKey = new SecretKeySpec(key, encName);
            Mac mac = Mac.getInstance(encName);
            mac.init(signingKey);
            byte[] bt = mac.doFinal(data);
            return bytes2Hex(bt);
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.error(TAG, "There is a NoSuchAlgorithmException in method EncryptHandler.");
            return "";
        }
        catch (InvalidKeyException e)
        {
            Logger.error(TAG, "There is a InvalidKeyException in method EncryptHandler.");
            return "";
        }
    }
    
    public static String bytes2Hex(byte[] bts)
    {
        String tmp = null;
        StringBuffer str = new StringBuffer("");
        for (int i = 0; i < bts.length; i++)
        {
            // Masking with 0xFF turns the signed byte into 0 to 255, so (byte) -1 becomes "ff"
            // rather than "ffffffff".
            tmp = Integer.toHexString(bts[i] & 0xFF);
            // Single-digit values get a leading zero, so 10 becomes "0a". Each byte therefore
            // takes exactly two characters, and an empty array yields an empty string.
            if (tmp.length() == 1)
            {
                str.append('0');
            }
            str.append(tmp);
        }
        return str.toString();
    }
    
}
