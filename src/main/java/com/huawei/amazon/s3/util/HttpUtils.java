/*
 * Helpers for S3-style HTTP requests. sign builds the Authorization value, initRequest opens a
 * connection with the given headers, and the handler methods read the response body and report it
 * to a Callback as an ActionException. urlEncode serves object paths, and encodeUrlString encodes
 * the query parameters that addRequestParametersToUrlPath appends. The class holds no state
 * besides constants and cannot be instantiated.
 */
package com.huawei.amazon.s3.util;

import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HttpUtils
{
    private static final String TAG = HttpUtils.class.getName();
    
    public static final String THUMBNAIL_BASIC_PATH = "thumbnailDir";
    
    private HttpUtils()
    {
    }
    
    /**
     * Returns a connection that is not yet connected, with caching off and 30-second connect and
     * read timeouts. The caller writes any body and reads the response. The headers map must not
     * be null, since each entry is iterated.
     */
    public static HttpURLConnection initRequest(URL url, Map<String, String> headers, String method)
        throws IOException
    {
        HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
        httpCon.setRequestMethod(method);
        httpCon.setUseCaches(false);
        httpCon.setDoInput(true);
        httpCon.setConnectTimeout(30000);
        httpCon.setReadTimeout(30000);
        // Only POST and PUT get an output stream for a body. The check is case-sensitive.
        if (method.equals("POST") || method.equals("PUT"))
        {
            httpCon.setDoOutput(true);
        }
        else
        {
            httpCon.setDoOutput(false);
        }
        Logger.info(TAG, "************************************************");
        Logger.info(TAG, "*        requestheaders       *");
        Logger.info(TAG, "************************************************");
        for (Map.Entry<String, String> entry : headers.entrySet())
        {
            // the request signature is a credential and must not reach the log
            String logValue = "Authorization".equalsIgnoreCase(entry.getKey()) ? "******" : entry.getValue();
            Logger.info(TAG, entry.getKey() + " : " + logValue);
            httpCon.addRequestProperty(entry.getKey(), entry.getValue());
        }
        return httpCon;
    }
    
    /**
     * Returns the Base64 form of the 16-byte MD5 digest of the whole body.
     */
    public static String getContentMD5(byte[] data)
        throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return Base64.encode(md.digest(data));
    }
    
    /**
     * Always ends in callback.exception, whatever responseCode is, so it suits responses already
     * judged as failures.
     */
    public static void handlerCallback(int responseCode, HttpURLConnection conn, Callback callback)
        throws UnsupportedEncodingException
    {
        String message = handlerCallback(conn);
        Logger.info(TAG, "Message:" + message);
        handlerErrorMessage(String.valueOf(responseCode), message, callback);
    }
    
    /**
     * HttpURLConnection throws from getInputStream on error statuses, so a 4xx or 5xx body comes
     * from getErrorStream. A null connection, or both reads failing, yields an empty string.
     */
    public static String handlerCallback(HttpURLConnection conn)
        throws UnsupportedEncodingException
    {
        if (conn == null)
        {
            return "";
        }
        byte[] datas = new byte[0];
        try(InputStream ins = conn.getInputStream())
        {
            datas = FileUtil.readData(ins);
        }
        catch (IOException e)
        {
            // fall back to the error body when the response body cannot be read
            try(InputStream errorStream = conn.getErrorStream())
            {
                if (errorStream != null)
                {
                    datas = FileUtil.readData(errorStream);
                }
            }
            catch (IOException e1)
            {
                Logger.error(TAG, "", e1);
            }
        }
        return new String(datas, "UTF-8");
    }
    
    /**
     * Spaces become '+'. With path true, "a b/c" yields "a+b/c" instead of "a+b%2Fc". If encoding
     * fails, the raw value is returned.
     */
    public static String urlEncode(String value, boolean path)
    {
        String encoded;
        try
        {
            encoded = URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(TAG, "", e);
            encoded = value;
        }
        if (path)
        {
            encoded = encoded.replace("%2F", "/");
        }
        return encoded;
    }
    
    /**
     * Finds Code and Message by text search. For "<Code>NoSuchKey</Code><Message>gone</Message>"
     * with code "404", the callback gets "NoSuchKey : gone". A missing Message gives "NoSuchKey :
     * ". A body with no closed Code is passed whole.
     */
    public static void handlerErrorMessage(String code, String msg, Callback callback)
    {
        int codeStart = msg.indexOf("<Code>");
        int codeEnd = codeStart < 0 ? -1 : msg.indexOf("</Code>", codeStart);
        if (codeEnd >= 0)
        {
            String subCode = msg.substring(codeStart + "<Code>".length(), codeEnd);
            int msgStart = msg.indexOf("<Message>");
            int msgEnd = msgStart < 0 ? -1 : msg.indexOf("</Message>", msgStart);
            String expMsg = msgEnd < 0 ? "" : msg.substring(msgStart + "<Message>".length(), msgEnd);
            callback.exception(new ActionException(code, subCode + " : " + expMsg));
        }
        else
        {
            callback.exception(new ActionException(code, msg));
        }
    }
    
    /**
     * The separator is '?' until one is in the buffer, then '&'. "=value" is added only for
     * non-empty values. So "/b" with a=1 and b="" gives "/b?a=1&b", in map iteration order.
     */
    public static String addRequestParametersToUrlPath(String path, Map<String, String> parameters)
    {
        StringBuffer urlSb = new StringBuffer(path);
        if (parameters != null)
        {
            for (Map.Entry<String, String> item : parameters.entrySet())
            {
                String key = item.getKey();
                String value = item.getValue();
                urlSb.append((urlSb.indexOf("?") < 0 ? "?" : "&") + encodeUrlString(key));
                if (!(value == null || value.length() <= 0))
                {
                    urlSb.append("=" + encodeUrlString(value));
                }
            }
        }
        return urlSb.toString();
    }
    
    /**
     * Unlike urlEncode, a space becomes %20, '@' stays literal and '/' stays %2F. URLEncoder
     * writes a real plus as %2B, so only spaces are replaced: "a b@c" becomes "a%20b@c".
     */
    public static String encodeUrlString(String value)
    {
        String result = value;
        try
        {
            result = URLEncoder.encode(result, "UTF-8").replaceAll("\\+", "%20").replaceAll("%40", "@");
            
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(TAG, e.getMessage());
        }
        return result;
    }
    
    public static boolean checkCloudInfo(CloudConfig cloudConfig)
    {
        return cloudConfig != null && !StringUtils.isEmpty(cloudConfig.getAccessKey())
            && !StringUtils.isEmpty(cloudConfig.getFamilyId()) && !StringUtils.isEmpty(cloudConfig.getBucketId())
            && !StringUtils.isEmpty(cloudConfig.getDomain()) && !StringUtils.isEmpty(cloudConfig.getSecretKey());
    }
    
    /**
     * Signs the method, MD5, content type and date lines, then one "key:value" line per header as
     * given (no case folding or sorting), then resource. Returns "AWS id:" followed by the Base64
     * HMAC-SHA1. Failures are rethrown as IllegalArgumentException.
     */
    public static String sign(String method, String contentMD5, String contentType, String date, String resource,
        String accessKeyId, String secretKey, Map<String, String> amzHeaders)
    {
        String stringToSign =
            method + "\n" + contentMD5 + "\n" + contentType + "\n" + date + "\n";
        
        StringBuffer canonicalizedAmzHeaders = new StringBuffer(stringToSign);
        if (amzHeaders != null)
        {
            for (Map.Entry<String, String> item : amzHeaders.entrySet())
            {
                canonicalizedAmzHeaders.append(item.getKey() + ":" + item.getValue() + "\n");
            }
        }
        
        stringToSign = canonicalizedAmzHeaders.append(resource).toString();
        
        Mac hmacSha1;
        try
        {
            hmacSha1 = Mac.getInstance("HmacSHA1");
            byte[] keyBytes = secretKey.getBytes("UTF8");
            SecretKeySpec sks = new SecretKeySpec(keyBytes, "HmacSHA1");
            hmacSha1.init(sks);
            return "AWS " + accessKeyId + ":" + Base64.encode(hmacSha1.doFinal(stringToSign.getBytes("UTF8")));
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException e)
        {
            Logger.error(TAG, "", e);
            throw new IllegalArgumentException("s3 sign failed");
        }
    }
}
