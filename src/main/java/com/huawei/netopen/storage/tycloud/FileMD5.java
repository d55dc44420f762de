/*
 * Produces lowercase hexadecimal MD5 digests of files, strings and byte arrays. Every public
 * hashing method goes through one shared static MessageDigest created in the static block. The
 * synchronized methods keep two callers from feeding bytes into it at once. Each digest() call
 * returns the 16-byte hash and also resets the digest, and bufferToHex turns those bytes into a
 * 32-character string that checkPassword compares.
 */
package com.huawei.netopen.storage.tycloud;

import com.huawei.netopen.common.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @see 计算文件及字符串的MD5校验值
 *
 */
public final class FileMD5
{
	private static final String TAG = FileMD5.class.getName();
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',  
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };  
    
    private static MessageDigest messageDigest = null;  
    
    /**
     * If the platform has no MD5 provider, the error is only logged and messageDigest stays null.
     */
    static  
    {  
        try  
        {  
            messageDigest = MessageDigest.getInstance("MD5");  
        }  
        catch (NoSuchAlgorithmException e)  
        {  
        	Logger.error(TAG, "", e);  
        }  
    } 
    
    private FileMD5()   
    {  
        //禁止new FileMD5()  
    }  
    
    public static String getFileMD5String(String fileName) throws IOException
    {
        return getFileMD5String(new File(fileName));
    }
    
    public static synchronized String getFileMD5String(File file)  
            throws IOException  
    {  
        FileInputStream fis = null;
        BufferedInputStream bis = null;;
        try  
        {
        	fis = new FileInputStream(file);
        	bis = new BufferedInputStream(fis);
            // The file is streamed in 1 MiB chunks, so a large file is never loaded whole; len
            // bounds each update because the last read is usually shorter than the buffer.
            byte[] buf = new byte[1024 * 1024]; //每次1M  
            int len;  
            while ((len = bis.read(buf)) != -1)  
            {  
            	messageDigest.update(buf, 0, len);  
            }  
            bis.close();
            fis.close();
            return bufferToHex(messageDigest.digest());  
        }  
        catch (FileNotFoundException e)  
        {  
            Logger.error(TAG, "", e);
            throw e;  
        }  
        catch (IOException e)  
        {  
            // The reset drops bytes from a partly read file so they do not leak into the next hash
            // made with the shared digest.
            messageDigest.reset();
            Logger.error(TAG, "", e);  
            throw e;  
        }  
        finally  
        {  
            if(bis != null)
            {
            	try
            	{
            		bis.close();
            	}
            	catch(IOException e)
            	{
            		Logger.error(TAG, "", e); 
            	}
            }
            if(bis != null)
            {
            	try
            	{
            		fis.close();
            	}
            	catch(IOException e)
            	{
            		Logger.error(TAG, "", e); 
            	}
            }
        }  
    }  
    
    /**
     * The text is encoded as UTF-8 first, so the same string gives the same hash whatever the
     * default charset is.
     */
    public static String getMD5String(String content)
    {
        return getMD5String(content.getBytes(Charset.forName("utf-8")));
    }  
    
    public static synchronized String getMD5String(byte[] content)  
    {  
    	messageDigest.update(content);  
        return bufferToHex(messageDigest.digest());  
    }  
    
    private static String bufferToHex(byte bytes[])  
    {  
        return bufferToHex(bytes, 0, bytes.length);  
    }  
  
    /**
     * m is the start index and n the byte count; the buffer is sized for exactly two characters
     * per byte.
     */
    private static String bufferToHex(byte bytes[], int m, int n)  
    {  
        StringBuffer stringbuffer = new StringBuffer(2 * n);  
        int k = m + n;  
        for (int l = m; l < k; l++)  
        {  
            appendHexPair(bytes[l], stringbuffer);  
        }  
        return stringbuffer.toString();  
    }  
  
    private static void appendHexPair(byte bt, StringBuffer stringbuffer)  
    {  
        // The byte is widened to int with sign extension and the mask clears it: byte 0xA7 (-89)
        // gives (0xFFFFFFA7 & 0xf0) >> 4 = 0xA, then 0xA7 & 0xf = 7, so "a7" is appended.
        char c0 = HEX_DIGITS[(bt & 0xf0) >> 4];// 取字节中高 4 位的数字转换  
        char c1 = HEX_DIGITS[bt & 0xf];// 取字节中低 4 位的数字转换  
  
        stringbuffer.append(c0);  
        stringbuffer.append(c1);  
    }  
  
    /** 
     *  校验字符串的md5值是否与给定的md5值一致 
     *  
     * @param password 待校验的字符串 
     * @param md5PwdStr 期望的md5值 
     * @return 一致时返回true 
     */  
    public static boolean checkPassword(String password, String md5PwdStr)  
    { 
        // String equality is case-sensitive, so md5PwdStr must be lowercase hex to match.
        return getMD5String(password).equals(md5PwdStr);  
    }  
}
