/*
 * Drives an S3-style multipart upload over HttpURLConnection in three steps that callers must run
 * in order. initMultiPartUpload posts to key?uploads and returns the upload id parsed from the XML
 * reply. multiPartUpload PUTs one part's bytes under that id and part number, and
 * finishMultiPartUpload posts the collected part numbers and ETags to commit the object. Every
 * request carries a GMT Date header and an Authorization value from HttpUtils.sign, computed over
 * the same method, MD5, content type, date and resource that it sends. No state is kept between
 * calls: the caller carries the upload id and the PartEtag list, and results and errors go to the
 * supplied Callback.
 */
package com.huawei.amazon.s3.function;

import android.annotation.SuppressLint;

import com.huawei.amazon.s3.util.FileUtil;
import com.huawei.amazon.s3.util.HttpUtils;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.PartEtag;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.UploadResult;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class BigFileUpload {
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String className = BigFileUpload.class.getName();

    /**
     * Only static methods are offered, so no instances are made.
     */
    private BigFileUpload() {
    }

    /**
     * Starts a multipart upload and returns its upload id, or an empty string when the request
     * fails; failures are also reported to callBack, as code "-3" for URL or I/O exceptions.
     */
    public static String initMultiPartUpload(CloudConfig cloudInfo, String key, Callback<String> callBack) {
        String uploadId = "";
        int statucCode;
        OutputStream outputStream = null;
        HttpURLConnection httpConn = null;
        // The key is appended to the domain as is, with no separator added, and the signed
        // resource below uses the same key plus ?uploads.
        String strURL = cloudInfo.getDomain() + key + "?uploads";

        try {
            URL url = new URL(strURL);
            httpConn = (HttpURLConnection) url.openConnection();
            Date date = new Date();
            // US locale and GMT give English day and month names whatever the device locale; the
            // same string is both signed and sent as the Date header.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateStr = sdf.format(date);

            String resource = key + "?uploads";
            String contentMD5 = "";
            String contentType = "";

            String authorization = HttpUtils.sign("POST", contentMD5, contentType, dateStr, resource,
                    cloudInfo.getAccessKey(), cloudInfo.getSecretKey(), null);

            httpConn.setRequestProperty("Date", dateStr);
            httpConn.setRequestProperty("Authorization", authorization);
            httpConn.setRequestProperty("Content-Type", contentType);
            httpConn.setUseCaches(false);
            httpConn.setDoInput(true);
            // No request method is set; with output enabled, opening the output stream makes
            // HttpURLConnection send a POST, which matches the POST that was signed.
            httpConn.setDoOutput(true);

            outputStream = httpConn.getOutputStream();
            // An empty body is written so the POST goes out with no payload, which fits the empty
            // MD5 and content type that were signed.
            byte[] data = new byte[0];
            outputStream.write(data);

            statucCode = httpConn.getResponseCode();
            if (statucCode == HttpURLConnection.HTTP_OK) {
                InputStream is = httpConn.getInputStream();
                byte[] buffer = FileUtil.readData(is);
                String responseStr = new String(buffer, "UTF-8");
                // Cuts from the opening tag to the closing tag and strips both, so
                // "<UploadId>abc</UploadId>" yields "abc"; both tags must be present, since
                // indexOf returns -1 otherwise and substring then throws.
                uploadId = responseStr.substring(responseStr.indexOf("<UploadId>"),
                        responseStr.indexOf("</UploadId>")).replace("<UploadId>", "").replace("</UploadId>", "");
            } else {
                // A non-200 status goes to HttpUtils.handlerCallback with the connection, and
                // uploadId stays empty.
                HttpUtils.handlerCallback(statucCode, httpConn, callBack);
            }
        } catch (MalformedURLException e) {
            Logger.error(className, "", e);
            callBack.exception(new ActionException("-3"));
        } catch (IOException e) {
            Logger.error(className, "", e);
            callBack.exception(new ActionException("-3"));
        } finally {
            Util.closeIoStream(outputStream);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return uploadId;
    }

    /**
     * Uploads one part and returns true only when the server answers 200; callBack receives
     * progress PartEtags while sending and a final one carrying the ETag.
     */
    @SuppressLint("NewApi")
    public static boolean multiPartUpload(CloudConfig cloudInfo, byte[] data, String key, String partNumber,
            String uploadId, Callback<PartEtag> callBack) {
        String strURL = cloudInfo.getDomain() + key + "?partNumber=" + partNumber + "&uploadId=" + uploadId;
        HttpURLConnection httpConn = null;

        try {
            URL url = new URL(strURL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("PUT");
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            // Chunked streaming sends the body without first buffering all of it, so the
            // per-buffer progress callbacks below follow data as it leaves; the chunk size equals
            // the 20 KiB copy buffer.
            httpConn.setChunkedStreamingMode(1024 * 20);

            // MD5 of the whole part; it goes into both the signature and the Content-MD5 header,
            // so data must not change after this point.
            String contentMD5 = HttpUtils.getContentMD5(data);
            Logger.info(className, "ContentMD5: " + contentMD5);
            String contentType = "application/xml";
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateStr = sdf.format(date);

            // The signed resource repeats the URL's query string exactly, including part number
            // and upload id.
            String resource = key + "?partNumber=" + partNumber + "&uploadId=" + uploadId;

            String authorization = HttpUtils.sign("PUT", contentMD5, contentType, dateStr, resource,
                    cloudInfo.getAccessKey(), cloudInfo.getSecretKey(), null);

            httpConn.setRequestProperty("Date", dateStr);
            httpConn.setRequestProperty("Authorization", authorization);
            httpConn.setRequestProperty("Content-Type", contentType);
            httpConn.setRequestProperty("Content-MD5", contentMD5);
            httpConn.setRequestProperty("Content-Length", "" + data.length);

        } catch (MalformedURLException e) {
            Logger.error(className, "putDataPackage error: ", e);
            callBack.exception(new ActionException("-99999", e.getLocalizedMessage()));
            return false;
        } catch (IOException e) {
            Logger.error(className, "putDataPackage error: ", e);
            callBack.exception(new ActionException("-99999", e.getLocalizedMessage()));
            if (httpConn != null) {
                httpConn.disconnect();
            }
            return false;
        } catch (NoSuchAlgorithmException e) {
            Logger.error(className, "putDataPackage error: ", e);
            callBack.exception(new ActionException("-99999", e.getLocalizedMessage()));
            if (httpConn != null) {
                httpConn.disconnect();
            }
            return false;
        }

        if (httpConn == null) {
            callBack.exception(new ActionException("-99999"));
            return false;
        }

        try (DataOutputStream ds = new DataOutputStream(httpConn.getOutputStream());) {
            byte[] buffer = new byte[1024 * 20];
            int wroteSize = 0;
            try (InputStream iStreamReader = new ByteArrayInputStream(data);) {
                int len = 0;
                // Each read takes up to 20480 bytes, and callBack.handle gets the running total: a
                // 50000-byte part reports 20480, 40960 and 50000, and these progress objects carry
                // no ETag.
                while ((len = iStreamReader.read(buffer)) != -1) {
                    wroteSize += len;
                    ds.write(buffer, 0, len);
                    ds.flush();
                    PartEtag partetag = new PartEtag();
                    partetag.setPartNumber(partNumber);
                    partetag.setFinishedData(wroteSize + "");
                    callBack.handle(partetag);
                }
                // Reading the status completes the request; only a 200 yields the final PartEtag
                // with the server's Etag header and the full length, which the caller needs later
                // for finishMultiPartUpload.
                int responseCode = httpConn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    PartEtag partetag = new PartEtag();
                    partetag.setPartNumber(partNumber);
                    partetag.seteTag(httpConn.getHeaderField("Etag"));
                    partetag.setFinishedData(data.length + "");
                    callBack.handle(partetag);
                    httpConn.disconnect();
                } else {
                    HttpUtils.handlerCallback(responseCode, httpConn, callBack);
                    httpConn.disconnect();
                    return false;
                }
            }
        } catch (IOException e) {
            Logger.error(className, "putDataPackage error: ", e);
            callBack.exception(new ActionException("-99999", e.getLocalizedMessage()));
            return false;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return true;
    }

    /**
     * Commits the upload by posting the part list; on 200 callBack gets an UploadResult marked
     * successful at percent 1.0, other statuses go to HttpUtils.handlerCallback, and exceptions
     * report code "-3".
     */
    public static void finishMultiPartUpload(CloudConfig cloudInfo, String key, List<PartEtag> partEtagList,
            Callback<UploadResult> callBack) {
        Logger.info(className, "finishe upload count=" + partEtagList.size());
        for (PartEtag pItem : partEtagList) {
            Logger.info(className, "finishe upload ETag=" + pItem);
        }

        OutputStream outputStream = null;
        HttpURLConnection httpConn = null;

        String strURL = cloudInfo.getDomain() + key;

        try {
            StringBuffer sb = new StringBuffer();
            sb.append("<CompleteMultipartUpload>");
            // Parts appear in list order, so parts "1"/"a" and "2"/"b" give
            // <CompleteMultipartUpload><Part><PartNumber>1</PartNumber><ETag>a</ETag></Part><Part>...</Part></CompleteMultipartUpload>;
            // an empty list still sends the bare wrapper element.
            for (PartEtag partEtag : partEtagList) {
                sb.append("<Part>");
                // Integer.valueOf turns "01" into 1, and it throws NumberFormatException for a
                // non-numeric part number, which is not caught here.
                sb.append("<PartNumber>" + Integer.valueOf(partEtag.getPartNumber()) + "</PartNumber>");
                sb.append("<ETag>" + partEtag.geteTag() + "</ETag>");
                sb.append("</Part>");
            }
            sb.append("</CompleteMultipartUpload>");

            String msgStr = sb.toString();
            // The MD5 is taken over the same UTF-8 bytes that are written below, so the body and
            // the signature match.
            String contentMD5 = HttpUtils.getContentMD5(msgStr.getBytes("UTF-8"));

            URL url = new URL(strURL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);

            Date date = new Date();
            SimpleDateFormat sdfC = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            sdfC.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateStr = sdfC.format(date);
            String contentType = "text/plain";
            // Unlike the other two requests, the signed resource here is the key alone, with no
            // query string.
            String resource = key;

            String authorization = HttpUtils.sign("POST", contentMD5, contentType, dateStr, resource,
                    cloudInfo.getAccessKey(), cloudInfo.getSecretKey(), null);
            httpConn.setRequestProperty("Date", dateStr);
            httpConn.setRequestProperty("Authorization", authorization);
            httpConn.setRequestProperty("Content-Type", contentType);
            httpConn.setRequestProperty("Content-MD5", contentMD5);
            httpConn.setRequestProperty("Content-Length", "" + msgStr.length());

            outputStream = httpConn.getOutputStream();
            outputStream.write(msgStr.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                UploadResult uploadResult = new UploadResult();
                uploadResult.setSuccess(true);
                uploadResult.setPercent((float) 1.0);
                callBack.handle(uploadResult);
            } else {
                HttpUtils.handlerCallback(responseCode, httpConn, callBack);
            }
        } catch (MalformedURLException e) {
            Logger.error(className, "", e);
            callBack.exception(new ActionException("-3"));
        } catch (IOException e) {
            Logger.error(className, "", e);
            callBack.exception(new ActionException("-3"));
        } catch (NoSuchAlgorithmException e) {
            Logger.error(className, "", e);
            callBack.exception(new ActionException("-3"));
        } finally {
            Util.closeIoStream(outputStream);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }
}
