/*
 * Provides hashing, Base64 and AES helpers. Each helper catches its own checked exceptions, logs
 * them and returns null or "" instead of throwing. Digests go through MessageDigest and come out
 * as lowercase hex. getONTEncryptKey chains MD5, SHA-256 and MD5 into 32 hex characters, whose
 * UTF-8 form is a valid 32-byte key for encryptONT and decryptONT; those two use AES/ECB with
 * zero-byte padding and hex text. encryptApp and decryptApp use AES/CBC with PKCS5 padding, a
 * fixed all-zero IV and Base64 text. The two AESKey methods call them with KEY_AES. All Base64
 * work uses android.util.Base64.
 */
package com.huawei.netopen.common.util;

import com.huawei.netopen.common.utils.Util;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <安全工具类> 负责进行安全算法计算（摘要、对称加密等）的工具类
 */
public final class SecurityUtils
{
    /**
     * 日志TAG
     */
    private static final String TAG = SecurityUtils.class.getName();
    
    /**
     * UTF-8编码格式
     */
    public static final String UTF8_ENCODING = "utf-8";
    
    /**
     * AES算法的密钥
     */
    public static final String KEY_AES = "AES_KEY_16_BYTES";
    
    private SecurityUtils()
    {
    }
    
    /**
     * <获取100%标准的MD5>
     * 
     * @param srcStr 源字符串
     * @return MD5十六进制字符串，源字符串为空时返回""
     */
    public static String getMD5(String srcStr)
    {
        if (StringUtils.isEmpty(srcStr))
        {
            return "";
        }
        else
        {
            // 100%标准的MD5编码方式
            String enTxt = "";
            try
            {
                // Non-empty text is hashed as its UTF-8 bytes; if that charset were missing, the
                // failure is only logged and "" is returned.
                enTxt = SecurityUtils.getMD5(srcStr.getBytes(UTF8_ENCODING));
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.debug(TAG, "", e);
            }
            
            return enTxt;
        }
    }
    
    /**
     * <获取MD5>
     * 
     * @param srcBytes 源字节数组
     * @return MD5十六进制字符串，失败时返回null
     */
    public static String getMD5(byte[] srcBytes)
    {
        if (srcBytes != null)
        {
            MessageDigest md;
            try
            {
                md = MessageDigest.getInstance("MD5");
                md.update(srcBytes);
                // An MD5 digest is 16 bytes, so the result is 32 lowercase hex characters. Null
                // input or a missing algorithm gives null.
                return bytesToHexString(md.digest());
            }
            catch (NoSuchAlgorithmException e)
            {
                Logger.error(TAG, "NoSuchAlgorithmException.");
            }
        }
        
        return null;
    }
    
    /**
     * <byte数组转HexString>
     * 
     * @param b 字节数组
     * @return 小写十六进制字符串
     */
    public static String bytesToHexString(byte[] b)
    {
        if (b == null)
        {
            return null;
        }
        
        StringBuffer sb = new StringBuffer(b.length);
        int hextemp;
        for (int i = 0; i < b.length; i++)
        {
            // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes "ff" rather than
            // "ffffffff". Values below 16 get a leading zero (10 gives "0a"), keeping exactly two
            // characters per byte.
            hextemp = b[i] & 0xFF;
            String hexStr = Integer.toHexString(hextemp);
            if (hexStr.length() < 2)
            {
                sb.append(0);
            }
            sb.append(hexStr.toLowerCase(Locale.getDefault()));
        }
        return sb.toString();
    }
    
    /**
     * SHA256加密字符串
     * 
     * @param strSrc 明文
     * @return 密文 小写
     */
    public static String encryptionSHA256(String strSrc)
    {
        // Null and empty are told apart: null returns null, while text that StringUtils.isEmpty
        // reports as empty returns "".
        if (null == strSrc)
        {
            return null;
        }
        
        if (StringUtils.isEmpty(strSrc))
        {
            return "";
        }
        
        StringBuffer encodeStr = new StringBuffer();
        byte[] tempBytes = null;
        
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("SHA-256");
            md.update(strSrc.getBytes(UTF8_ENCODING));
            tempBytes = md.digest();
            
            for (byte tmp : tempBytes)
            {
                // "%02X" writes two uppercase digits per byte (0x0A gives "0A"); the lowercasing
                // on return makes the 64-character result lowercase.
                encodeStr.append(String.format("%02X", tmp));
            }
            
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.error(TAG, "", e);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(TAG, "", e);
        }
        
        // If the digest or encoding fails, nothing was appended, so "" is returned.
        return encodeStr.toString().toLowerCase(Locale.US);
    }
    
    /**
     * <base64编码>
     *
     * @param str 待编码字符串
     * @return 编码结果
     */
    public static String encodeBase64(String str)
    {
        String result = "";
        
        // 如果待编码字符串为空返回""
        if (StringUtils.isEmpty(str))
        {
            Logger.debug(TAG, "base64 source is empty");
            return result;
        }
        
        try
        {
            // The input is trimmed before encoding. Base64.DEFAULT wraps long output with line
            // breaks and ends it with a newline, unlike the NO_WRAP overloads below, so results
            // from the two kinds of overload do not compare equal as text.
            result = Util.byte2String(
                android.util.Base64.encode(str.trim().getBytes(UTF8_ENCODING), android.util.Base64.DEFAULT));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.debug(TAG, "", e);
        }
        
        return result;
    }
    
    /**
     * <base64解码>
     *
     * @param str 待解码字符串
     * @return 解码结果
     */
    public static String decodeBase64(String str)
    {
        String result = "";
        
        // 如果待解码字符串为空返回""
        if (StringUtils.isEmpty(str))
        {
            Logger.debug(TAG, "base64 source is empty");
            return result;
        }
        
        try
        {
            // Nothing is trimmed here. Malformed Base64 makes android.util.Base64 throw
            // IllegalArgumentException, which this method does not catch.
            result = Util.byte2String(
                android.util.Base64.decode(str.getBytes(UTF8_ENCODING), android.util.Base64.NO_WRAP));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.debug(TAG, "", e);
        }
        
        return result;
    }
    
    /**
     * <base64编码, 此接口无编码格式>
     *
     * @param source 源字节数组
     * @return String
     */
    public static String encodeBase64(byte[] source)
    {
        // There is no empty check here: an empty array gives "", and NO_WRAP keeps longer output
        // on one line.
        return Util.byte2String(android.util.Base64.encode(source, android.util.Base64.NO_WRAP));
    }

    /**
     * <Base64编码>
     * @param str 待编码字符串
     * @param charset 字符集
     * @return String
     */
    public static String encodeBase64(String str, Charset charset)
    {
        String result = "";
        
        // 如果待编码字符串为空返回""
        if (StringUtils.isEmpty(str))
        {
            Logger.debug(TAG, "base64 source is empty");
        }
        else
        {
            // One charset both reads the trimmed input and turns the Base64 bytes back into text.
            result = new String(android.util.Base64.encode(str.trim().getBytes(charset), android.util.Base64.NO_WRAP), charset);
        }
        
        return result;
    }

    /**
     * <Base64解码>
     * @param str 待解码字符串
     * @param charset 字符集
     * @return String
     */
    public static String decodeBase64(String str, Charset charset)
    {
        String result = "";
        
        // 如果待解码字符串为空返回""
        if (StringUtils.isEmpty(str))
        {
            Logger.debug(TAG, "base64 source is empty");
        }
        else
        {
            // Unlike decodeBase64(String), this overload trims the input before decoding.
            result = new String(android.util.Base64.decode(str.trim().getBytes(charset), android.util.Base64.NO_WRAP), charset);
        }
        
        return result;
    }
    
    /**
     * <提供给APP解密AES密钥>
     * 
     * @param aesEncodeUTF8Str aesEncodeUTF8Str
     * @return String
     */
    public static String decryptAESKey(String aesEncodeUTF8Str)
    {
        if (StringUtils.isEmpty(aesEncodeUTF8Str))
        {
            return "";
        }
        
        // Empty input stops here with "", whereas decryptApp only stops early on null.
        return decryptApp(aesEncodeUTF8Str, KEY_AES);
    }
    
    /**
     * <提供给APP加密AES密钥>
     * 
     * @return String
     */
    public static String encryptAESKey(String clearStr)
    {
        // There is no empty check: null returns null through encryptApp, and "" still encrypts to
        // one full padding block, 16 bytes or 24 Base64 characters.
        return SecurityUtils.encryptApp(clearStr, SecurityUtils.KEY_AES);
    }
    
    /**
     * <提供给插件做AES加密>
     * @param strSrc 待加密字符串
     * @param key 密钥
     * @return String 加密字符串 十六进制方式字符串
     */
    public static String encryptONT(String strSrc, String key)
    {
        if (null == strSrc || null == key)
        {
            return null;
        }
        
        String encryptedStr = null;
        try
        {
            // "算法/模式/补码方式"
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // blockSize is 16 for AES.
            int blockSize = cipher.getBlockSize();
            
            // 按块长度补零
            byte[] dataBytes = strSrc.getBytes("UTF-8");
            int plaintextLength = dataBytes.length;
            byte[] plaintext = null;
            // Zero bytes fill the data up to the next multiple of the block size. For example, 20
            // UTF-8 bytes become 20 + (16 - 4) = 32, while an exact multiple such as 16 gets no
            // extra block.
            if (plaintextLength % blockSize != 0)
            {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
                plaintext = new byte[plaintextLength];
            }
            else
            {
                plaintext = new byte[plaintextLength];
            }
            
            // The copy leaves the tail of plaintext at Java's default zero bytes, which decryptONT
            // strips again.
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            
            // The key's UTF-8 bytes must be 16, 24 or 32 long, or init throws InvalidKeyException.
            // An empty key makes SecretKeySpec throw IllegalArgumentException. In both cases the
            // result stays null.
            Key keyspec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            byte[] encrypted = cipher.doFinal(plaintext);
            // Two hex characters per cipher byte, so 32 encrypted bytes give 64 characters.
            encryptedStr = new String(Hex.encodeHex(encrypted));
        }
        catch (InvalidKeyException e)
        {
            Logger.error(TAG, "ERROR: InvalidKeyException.");
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.error(TAG, "ENPT_ERROR: NoSuchAlgorithmException.");
        }
        catch (NoSuchPaddingException e)
        {
            Logger.error(TAG, "ERROR: IllegalBlockSizeException.");
        }
        catch (IllegalBlockSizeException e)
        {
            Logger.error(TAG, "ERROR: NoSuchPaddingException.");
        }
        catch (BadPaddingException e)
        {
            Logger.error(TAG, "ERROR: BadPaddingException.");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(TAG, "", e);
        }
        catch (IllegalArgumentException e)
        {
            Logger.error(TAG, "Key may be lost.");
        }
        
        return encryptedStr;
    }
    
    /**
     * <提供给插件做AES解密>
     * @param ontStr ontStr
     * @param key key
     * @return String
     */
    public static String decryptONT(String ontStr, String key)
    {
        if (null == ontStr || null == key)
        {
            return null;
        }
        
        String decryptedStr = null;
        try
        {
            char[] hexStr = ontStr.toCharArray();
            // Input that Hex.decodeHex rejects ends in the DecoderException catch, and null is
            // returned.
            byte[] encrypted = Hex.decodeHex(hexStr);
            
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            Key keyspec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            cipher.init(Cipher.DECRYPT_MODE, keyspec);
            // The ciphertext length must be a multiple of 16, or IllegalBlockSizeException leads
            // to null. NoPadding performs no check, so a wrong key yields garbled text rather than
            // an exception.
            byte[] decrypted = cipher.doFinal(encrypted);
            
            // 去除加密时按块长度补的零
            int end = decrypted.length;
            // Stripping trailing zeros undoes the padding, but it also removes zero bytes that
            // really ended the plaintext. An all-zero result ends with end at 0 and an empty
            // string.
            while (end > 0 && decrypted[end - 1] == 0)
            {
                end--;
            }
            decryptedStr = Util.byte2String(Arrays.copyOf(decrypted, end));
        }
        catch (InvalidKeyException e)
        {
            Logger.error(TAG, "ERROR: InvalidKeyException.");
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.error(TAG, "ERROR: NoSuchAlgorithmException.");
        }
        catch (NoSuchPaddingException e)
        {
            Logger.error(TAG, "ERROR: NoSuchPaddingException.");
        }
        catch (IllegalBlockSizeException e)
        {
            Logger.error(TAG, "ERROR: IllegalBlockSizeException.");
        }
        catch (BadPaddingException e)
        {
            Logger.error(TAG, "ERROR: BadPaddingException.");
        }
        catch (DecoderException e)
        {
            Logger.error(TAG, "ERROR: DecoderException.");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(TAG, "", e);
        }
        catch (IllegalArgumentException e)
        {
            Logger.error(TAG, "Key may be lost.");
        }
        
        return decryptedStr;
    }
    
    /**
     * <得到安全的SequenceId>
     * 
     * @return "0x0000"加上至少4位的随机数
     */
    public static String getSequenceId()
    {
        // nextInt(1000) yields 0..999, so after left-padding to four digits the result is always
        // "0x0000" plus four digits: 7 gives "0x00000007" and 512 gives "0x00000512".
        int ri = new SecureRandom().nextInt(1000);
        String securityId = "" + ri;
        int len = securityId.length();
        
        for (int j = len; j < 4; j++)
        {
            securityId = "0" + securityId;
        }
        
        return "0x0000" + securityId;
    }
    
    /**
     * <提供给APP加密数据>
     * 
     * @param str str
     * @param key key
     * @return String
     */
    public static String encryptApp(String str, String key)
    {
        if (null == str || null == key)
        {
            return null;
        }
        
        String encryptedStr = null;
        
        try
        {
            Key keyspec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            // decryptApp builds the same 16-byte zero IV; in CBC a different IV would alter the
            // first decrypted block.
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x00);
            // "UTF8" is an alias Java accepts for UTF-8.
            byte[] data = str.getBytes("UTF8");
            // 初始化算法向量
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, paramSpec);
            // PKCS5 always adds 1 to 16 bytes. So 5 bytes give 16 cipher bytes (24 Base64
            // characters), and 16 bytes give 32 cipher bytes (44 characters).
            encryptedStr = Util.byte2String(
                android.util.Base64.encode(cipher.doFinal(data), android.util.Base64.NO_WRAP));
        }
        catch (InvalidKeyException e)
        {
            Logger.error(TAG, "", e);
        }
        catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException
            | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e)
        {
            // These failures are logged only at debug level; every failure path returns null.
            Logger.debug(TAG, "encryptApp error");
        }
        catch (IllegalArgumentException e)
        {
            Logger.error(TAG, "Key may be lost.");
        }
        
        return encryptedStr;
    }
    
    /**
     * <提供给APP解密数据>
     * 
     * @param encryptedStr encryptedStr
     * @param key key
     * @return String
     */
    public static String decryptApp(String encryptedStr, String key)
    {
        if (null == encryptedStr || null == key)
        {
            return null;
        }
        
        String decryptedStr = null;
        try
        {
            Key keyspec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x00);
            
            // 初始化算法向量
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            
            // Malformed Base64 throws IllegalArgumentException, which lands in the "Key may be
            // lost." catch and also returns null.
            byte[] data = android.util.Base64.decode(encryptedStr.getBytes("UTF-8"),
                android.util.Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            
            cipher.init(Cipher.DECRYPT_MODE, keyspec, paramSpec);
            // A wrong key or altered data usually fails the PKCS5 padding check, ending in
            // BadPaddingException and null.
            byte[] resultBytes = cipher.doFinal(data);
            
            Logger.debug(TAG, String.valueOf(resultBytes));
            decryptedStr = Util.byte2String(resultBytes);
        }
        catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
            | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e)
        {
            Logger.debug(TAG, "decryptApp error");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.debug(TAG, "", e);
        }
        catch (IllegalArgumentException e)
        {
            Logger.error(TAG, "Key may be lost.");
        }
        
        return decryptedStr;
    }
    
    /**
     * 生成ONT加密用的key：MD5(SHA256(MD5(user)))
     * 
     * @param user 用户名
     * @return key 16进制 32位字符窜
     */
    public static String getONTEncryptKey(String user)
    {
        if (StringUtils.isEmpty(user))
        {
            return null;
        }
        
        // Each step's hex output feeds the next: MD5 gives 32 characters, SHA-256 of those gives
        // 64, and the final MD5 returns 32. If SHA-256 failed with "", the last getMD5 also
        // returns "".
        String tmp = SecurityUtils.getMD5(user);
        String hashHex = SecurityUtils.encryptionSHA256(tmp);
        
        return SecurityUtils.getMD5(hashHex);
    }
}
