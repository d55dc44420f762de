/*
 * Encrypts and decrypts strings with AES in ECB mode with the cipher's padding turned off, and
 * passes ciphertext around as hex text. Before encryption the plaintext is filled with zero bytes
 * up to a whole number of blocks. decryptByECB strips trailing zero bytes again, while decryptONT
 * leaves them in the result. The key is the UTF-8 bytes of the given string, so it must be 16, 24
 * or 32 bytes long; otherwise InvalidKeyException is logged. Each failure is logged and returns
 * null, and an empty key also returns null.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.Hex;
import com.huawei.netopen.common.util.DecoderException;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class OntAesManager {

    private final static String TAG = OntAesManager.class.getName();

    private static final String ALGORITHM = "AES";
    private static final String ALGORITHM_ECB = "AES/ECB/NoPadding";

    private OntAesManager() {
    }

    public static String encryptONT(String data, String key) {
        // Input that is already a whole number of blocks gets no extra block. With 16-byte blocks,
        // 20 bytes grow to 32, while 16 bytes stay 16.
        String result = null;

        if (!StringUtils.isEmpty(key)) {
            try {
                Cipher cipher = Cipher.getInstance(ALGORITHM_ECB);
                int blockSize = cipher.getBlockSize();

                byte[] dataBytes = data.getBytes("UTF-8");
                int plaintextLength = dataBytes.length;
                if (plaintextLength % blockSize != 0) {
                    plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
                }

                byte[] plaintext = new byte[plaintextLength];
                System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

                SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM);
                cipher.init(Cipher.ENCRYPT_MODE, keyspec);

                byte[] encrypted = cipher.doFinal(plaintext);

                // Each ciphertext byte becomes two hex characters, so a 32-byte result becomes 64
                // characters.
                result = new String(Hex.encodeHex(encrypted));
            } catch (InvalidKeyException e) {
                Logger.error(TAG, "ERROR: InvalidKeyException.");
            } catch (NoSuchAlgorithmException e) {
                Logger.error(TAG, "ENPT_ERROR: NoSuchAlgorithmException.");
            } catch (IllegalBlockSizeException e) {
                Logger.error(TAG, "ERROR: NoSuchPaddingException.");
            } catch (NoSuchPaddingException e) {
                Logger.error(TAG, "ERROR: IllegalBlockSizeException.");
            } catch (BadPaddingException e) {
                Logger.error(TAG, "ERROR: BadPaddingException.");
            } catch (UnsupportedEncodingException e) {
                Logger.error(TAG, "", e);
            }
        }

        return result;
    }

    public static String decryptONT(String data, String key) {
        String result = null;
        if (!StringUtils.isEmpty(key)) {
            // Empty ciphertext short-circuits to "" without touching the cipher.
            if (StringUtils.isEmpty(data)) {
                result = "";
            } else {
                try {
                    // With NoPadding, the decoded length must be a multiple of the block size, or
                    // doFinal throws IllegalBlockSizeException.
                    byte[] encrypted = Hex.decodeHex(data.toCharArray());
                    Cipher cipher = Cipher.getInstance(ALGORITHM_ECB);
                    SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM);

                    cipher.init(Cipher.DECRYPT_MODE, keyspec);
                    byte[] original = cipher.doFinal(encrypted);
                    // The zero bytes added during encryption are not removed here; they are handed
                    // to Util.byte2String together with the text.
                    result = Util.byte2String(original);
                } catch (InvalidKeyException e) {
                    Logger.error(TAG, "ERROR: InvalidKeyException.");
                } catch (NoSuchAlgorithmException ex) {
                    Logger.error(TAG, "ERROR: NoSuchAlgorithmException.");
                } catch (NoSuchPaddingException pe) {
                    Logger.error(TAG, "ERROR: NoSuchPaddingException.");
                } catch (IllegalBlockSizeException e) {
                    Logger.error(TAG, "ERROR: IllegalBlockSizeException.");
                } catch (BadPaddingException bpe) {
                    Logger.error(TAG, "ERROR: BadPaddingException.");
                } catch (DecoderException dde) {
                    Logger.error(TAG, "ERROR: DecoderException.");
                } catch (UnsupportedEncodingException e) {
                    Logger.error(TAG, "", e);
                }
            }
        }
        return result;
    }

    /**
     * AES ECB(无向量)加密，结果为hex字符串
     */
    public static String encryptByECB(String data, String key) {
        // Produces the same result as encryptONT, using the shared fillPadding helper, and returns
        // "" for empty data instead of encrypting nothing.
        String result = null;
        if (StringUtils.isEmpty(key)) {
            return result;
        } else if (StringUtils.isEmpty(data)) {
            return "";
        }

        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM_ECB);
            int blockSize = cipher.getBlockSize();
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            byte[] encrypted = cipher.doFinal(fillPadding(blockSize, data.getBytes("UTF-8")));
            result = new String(Hex.encodeHex(encrypted));
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "encryptByECB UnsupportedEncodingException", e);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "encryptByECB NoSuchAlgorithmException", e);
        } catch (NoSuchPaddingException e) {
            Logger.error(TAG, "encryptByECB NoSuchPaddingException", e);
        } catch (InvalidKeyException e) {
            Logger.error(TAG, "encryptByECB InvalidKeyException", e);
        } catch (IllegalBlockSizeException e) {
            Logger.error(TAG, "encryptByECB IllegalBlockSizeException", e);
        } catch (BadPaddingException e) {
            Logger.error(TAG, "encryptByECB BadPaddingException", e);
        }

        return result;
    }

    public static String decryptByECB(String data, String key) {
        String result = null;
        if (StringUtils.isEmpty(key) || data == null) {
            return result;
        }

        try {
            byte[] encrypted = Hex.decodeHex(data.toCharArray());
            Cipher cipher = Cipher.getInstance(ALGORITHM_ECB);
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keyspec);
            byte[] original = cipher.doFinal(encrypted);
            // Stripping trailing zeros means a plaintext that itself ended in NUL bytes comes back
            // without them.
            return new String(removePadding(original), "UTF-8");
        } catch (InvalidKeyException e) {
            Logger.error(TAG, "decryptByECB InvalidKeyException", e);
        } catch (IllegalBlockSizeException e) {
            Logger.error(TAG, " decryptByECB IllegalBlockSizeException", e);
        } catch (BadPaddingException e) {
            Logger.error(TAG, "decryptByECB BadPaddingException", e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "decryptByECB UnsupportedEncodingException", e);
        } catch (DecoderException e) {
            Logger.error(TAG, "decryptByECB DecoderException", e);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "decryptByECB NoSuchAlgorithmException", e);
        } catch (NoSuchPaddingException e) {
            Logger.error(TAG, "decryptByECB NoSuchPaddingException", e);
        }

        return result;
    }

    /**
     * Always copies into a new array, even when no fill is needed. An empty input gives an empty
     * array, and a 5-byte input with block size 16 gives 5 data bytes followed by 11 zeros.
     */
    static byte[] fillPadding(int blockSize, byte[] plaintext) {
        int length = plaintext.length;
        if (length % blockSize != 0) {
            // 补0至块长度的整数倍
            length = length + (blockSize - (length % blockSize));
        }
        byte[] originText = new byte[length];
        System.arraycopy(plaintext, 0, originText, 0, plaintext.length);
        return originText;
    }

    /**
     * Trims only trailing zero bytes. For example, {0x41, 0x42, 0, 0} gives {0x41, 0x42}, and an
     * all-zero or empty array gives a new empty array.
     */
    static byte[] removePadding(byte[] original) {
        int length = original.length;
        int n = original.length;

        // The pre-decrement starts at the last index, and the loop stops at the first non-zero
        // byte or after index 0.
        while (--n >= 0 && original[n] == 0) {
            --length;
        }

        if (length == 0) {
            return new byte[0];
        }

        byte[] result = new byte[length];
        System.arraycopy(original, 0, result, 0, length);
        return result;
    }
}
