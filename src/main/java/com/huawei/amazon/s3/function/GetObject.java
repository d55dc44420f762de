/*
 * Downloads one object from an S3-style bucket with a signed HTTP GET, either into a local file or
 * into a byte array. Each public method first calls createConnection, which builds the URL from
 * the config's domain, bucket and encoded object name and adds the Date and Authorization headers.
 * The body is read only when the reply is 200; other codes go to HttpUtils.handlerCallback or give
 * an empty or null result. Results reach the caller through a Callback (StorageResponse or
 * ActionException code) or through the return value, and each method that opens a connection
 * disconnects it in a finally block.
 */
package com.huawei.amazon.s3.function;

import android.annotation.SuppressLint;

import com.huawei.amazon.s3.util.HttpUtils;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.S3StorageModel;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.StorageResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class GetObject {

    private static final String logTag = GetObject.class.getName();

    /**
     * All members are static, so the private constructor leaves no reason to create an instance.
     */
    private GetObject() {
    }

    /**
     * Streams the object into localFilePath, overwriting it, and calls callback.handle after every
     * chunk and once more at the end. A null connection (bad config, empty name or setup failure)
     * is reported as "-3" without touching the file.
     */
    public static void getS3Object(final CloudConfig cloudInfo, final String objectName,
            final String localFilePath, Callback<StorageResponse> callback) {

        Logger.info(logTag, "*******************************************************");
        Logger.info(logTag, "*  Executing sample 'GetS3Object'  *");
        Logger.info(logTag, "*******************************************************");
        HttpURLConnection connection = createConnection(cloudInfo, objectName);
        if (connection == null) {
            callback.exception(new ActionException("-3"));
            return;
        }
        File objectFile = new File(localFilePath);

        // getResponseCode sends the request here; on a non-200 reply s3is is null, which
        // try-with-resources skips when closing. The output file is opened and truncated before
        // the code is checked, so this happens on any reply.
        try (InputStream s3is = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : null;
                FileOutputStream fos = new FileOutputStream(objectFile, false)) {
            int respCode = connection.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {
                // HttpURLConnection gives -1 when the length is unknown or above
                // Integer.MAX_VALUE, and that -1 then goes out as the model's size.
                long contentLength = connection.getContentLength();
                byte[] buf = new byte[20480];
                int byteread = -1;
                long recive = 0;
                StorageResponse storageResponse = null;
                S3StorageModel s3StorageModel = null;
                while ((byteread = s3is.read(buf)) != -1) {
                    recive += byteread;
                    fos.write(buf, 0, byteread);
                    fos.flush();
                    // 封装大文件返回协议
                    storageResponse = new StorageResponse();
                    storageResponse.setSucess(true);
                    // errMsg carries the running byte count as a decimal string; reads of 20480
                    // and then 1000 bytes send "20480" and then "21480".
                    storageResponse.setErrMsg(recive + "");
                    s3StorageModel = new S3StorageModel();
                    s3StorageModel.setLocalPath(localFilePath);
                    s3StorageModel.setSize(contentLength);
                    storageResponse.setStorageObject(s3StorageModel);
                    callback.handle(storageResponse);
                }

                Logger.info(logTag, "GET object successful." + objectFile.getAbsolutePath() + " "
                        + objectFile.length());
                // The final response repeats the total of the last progress call, so the caller
                // sees that count twice; for an empty body only this call is made, with "0".
                storageResponse = new StorageResponse();
                storageResponse.setSucess(true);
                s3StorageModel = new S3StorageModel();
                s3StorageModel.setLocalPath(localFilePath);
                s3StorageModel.setSize(contentLength);
                storageResponse.setStorageObject(s3StorageModel);
                storageResponse.setErrMsg(recive + "");
                callback.handle(storageResponse);
            } else {
                // Non-200 replies are passed on with the code and the still-open connection, which
                // the finally block closes afterwards.
                HttpUtils.handlerCallback(respCode, connection, callback);
            }
        }
        catch (IOException e) {
            Logger.error(logTag, "", e);
            // Any read, write or connect failure ends with code "-99999" and the exception
            // message, after any progress calls already made.
            callback.exception(new ActionException("-99999", e.getMessage()));

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return;
    }

    /**
     * Downloads an object from S3 into memory
     * 
     * @param cloudInfo cloudInfo
     * @param objectName objectName
     * @return the object data, or an empty array on failure
     */
    public static byte[] getS3ObjectData(final CloudConfig cloudInfo, final String objectName) {

        byte[] result;
        InputStream objectData = null;

        Logger.info(logTag, "*******************************************************");
        Logger.info(logTag, "*  Executing sample 'GetS3Object'  *");
        Logger.info(logTag, "*******************************************************");

        HttpURLConnection connection = createConnection(cloudInfo, objectName);
        if (connection == null) {
            // A null connection comes from createConnection rejecting the config or name, or
            // failing while setting up.
            return new byte[0];
        } else {

            try {
                int respCode = connection.getResponseCode();
                if (respCode == HttpURLConnection.HTTP_OK) {

                    objectData = connection.getInputStream();

                    byte[] buf = new byte[2048];
                    int byteread = -1;

                    // The whole body is held in memory; the stream grows past its 2048-byte start
                    // as needed.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);

                    while ((byteread = objectData.read(buf)) != -1) {
                        baos.write(buf, 0, byteread);
                    }

                    result = baos.toByteArray();

                } else {
                    result = new byte[0];
                }
            } catch (IOException e) {
                result = new byte[0];
                Logger.error(logTag, "", e);
            } finally {
                Util.closeIoStream(objectData);
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Writes the object to localFilePath through NIO channels under a file lock and reports only
     * once, after the whole body is stored. An existing file is deleted first, so "rw" starts from
     * an empty file.
     */
    @SuppressLint("NewApi")
    public static void getS3ObjectData(final CloudConfig cloudInfo, final String objectName,
            final String localFilePath, Callback<StorageResponse> callback) {

        Logger.info(logTag, "*******************************************************");
        Logger.info(logTag, "*  Executing sample 'GetS3Object'  *");
        Logger.info(logTag, "*******************************************************");
        HttpURLConnection connection = createConnection(cloudInfo, objectName);
        if (connection == null) {
            callback.exception(new ActionException("-3"));
            return;
        }

        File objectFile = new File(localFilePath);
        if (objectFile.exists()) {
            objectFile.delete();
        }

        try (InputStream s3is = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : null;
                ReadableByteChannel rbc = s3is == null ? null : Channels.newChannel(s3is);
                RandomAccessFile file = new RandomAccessFile(objectFile, "rw");
                FileChannel fileChannel = file.getChannel()) {

            int respCode = connection.getResponseCode();

            if (respCode == HttpURLConnection.HTTP_OK) {
                // tryLock does not wait; when another program holds the lock it returns null, and
                // the download is dropped with "-3".
                FileLock flock = fileChannel.tryLock();
                if (flock != null) {
                    long contentLength = connection.getContentLength();
                    ByteBuffer buf = ByteBuffer.allocate(1024);
                    try {
                        // flip limits the buffer to the bytes just read so write sends only those;
                        // clear then readies it for the next read.
                        while (rbc.read(buf) != -1) {
                            buf.flip();
                            fileChannel.write(buf);
                            buf.clear();
                        }
                        StorageResponse storageResponse = new StorageResponse();
                        storageResponse.setSucess(true);
                        S3StorageModel s3StorageModel = new S3StorageModel();
                        s3StorageModel.setLocalPath(localFilePath);
                        s3StorageModel.setSize(contentLength);
                        storageResponse.setStorageObject(s3StorageModel);

                        // Unlike getS3Object, errMsg here is the header length, not a counted
                        // total, so it is "-1" when the length is unknown.
                        storageResponse.setErrMsg(contentLength + "");
                        callback.handle(storageResponse);
                    } finally {
                        flock.release();
                    }
                    connection.disconnect();
                } else {
                    callback.exception(new ActionException("-3"));
                }

            } else {
                HttpUtils.handlerCallback(respCode, connection, callback);
                connection.disconnect();
            }
        }
        catch (FileNotFoundException e1) {
            // File and I/O failures get the same "-3" as a null connection or a held lock, so the
            // caller cannot tell them apart by code.
            callback.exception(new ActionException("-3"));
        } catch (IOException e1) {
            callback.exception(new ActionException("-3"));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return;
    }

    /**
     * Blocking variant that returns the response instead of using a callback. It returns null for
     * a null connection, a non-200 reply or an IOException, and on success the model has a path
     * but no size.
     */
    public static StorageResponse getS3Object(final CloudConfig cloudInfo, final String objectName,
            final String localFilePath) {

        StorageResponse storageResponse = null;

        Logger.info(logTag, "*******************************************************");
        Logger.info(logTag, "*  Executing sample 'GetS3Object'  *");
        Logger.info(logTag, "*******************************************************");

        InputStream objectData = null;
        FileOutputStream fos = null;
        HttpURLConnection connection = createConnection(cloudInfo, objectName);

        if (connection != null) {

            try {
                int respCode = connection.getResponseCode();
                if (respCode == HttpURLConnection.HTTP_OK) {

                    objectData = connection.getInputStream();
                    byte[] byteArray = new byte[20480];
                    File file = new File(localFilePath);
                    // Chunk save to local
                    fos = new FileOutputStream(file, false);
                    int readCount = 0;
                    int totalRead = 0;
                    while ((readCount = objectData.read(byteArray)) != -1) {
                        fos.write(byteArray, 0, readCount);
                        fos.flush();
                        // totalRead counts bytes actually read and becomes errMsg, as a decimal
                        // string, after the loop.
                        totalRead += readCount;
                    }

                    fos.close();
                    objectData.close();
                    connection.disconnect();
                    Logger.info(logTag, "GET object successful." + file.getAbsolutePath());

                    storageResponse = new StorageResponse();
                    storageResponse.setSucess(true);
                    S3StorageModel s3StorageModel = new S3StorageModel();
                    s3StorageModel.setLocalPath(localFilePath);
                    storageResponse.setStorageObject(s3StorageModel);
                    storageResponse.setErrMsg(totalRead + "");
                }

            } catch (IOException e) {
                Logger.error(logTag, "", e);
            } finally {
                Util.closeIoStream(objectData);
                Util.closeIoStream(fos);
                connection.disconnect();
            }
        }
        return storageResponse;
    }

    /**
     * Builds a signed GET but does not contact the server; the request goes out when the caller
     * first calls getResponseCode. It returns null when checkCloudInfo fails or objectName is
     * empty.
     */
    private static HttpURLConnection createConnection(final CloudConfig cloudInfo, final String objectName) {
        HttpURLConnection connection = null;
        if (HttpUtils.checkCloudInfo(cloudInfo) && !StringUtils.isEmpty(objectName)) {
            try {

                // URLEncoder does form encoding, turning spaces into '+', which are then replaced
                // with %20; "a/b c" becomes "a%2Fb%20c", so a slash in the name is encoded too.
                String endPoint = cloudInfo.getDomain() + "/" + cloudInfo.getBucketId() + "/"
                        + URLEncoder.encode(objectName, "UTF-8").replace("+", "%20");
                URL url = new URL(endPoint);
                // 2.定义表示日期的字符串
                Date date = new Date();
                // Locale.US keeps day and month names in English whatever the device locale is.
                // The zone is set to GMT.
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                // The date string is built once and used both in the signature and in the Date
                // header, so the two always match.
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String dateStr = dateFormat.format(date);
                // 3.定义表示需要签名的请求头
                String Content_MD5 = "";
                String content_type = "";
                // 4.定义表示发送请求OSS的对象名
                String path = "/" + cloudInfo.getBucketId() + "/" + URLEncoder.encode(objectName, "UTF-8").replace("+", "%20");
                // 5.获取身份验证字符串
                String sign = HttpUtils.sign("GET", Content_MD5, content_type, dateStr, path, cloudInfo.getAccessKey(),
                        cloudInfo.getSecretKey(), null);

                // openConnection only creates the object; nothing is sent until the response code
                // or a stream is requested.
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                connection.setRequestProperty("Date", dateStr);
                connection.setRequestProperty("Authorization", sign);
                connection.setRequestProperty("Content-Type", "");
            } catch (UnsupportedEncodingException e) {
                Logger.error(logTag, "", e);
            } catch (MalformedURLException e) {
                Logger.error(logTag, "", e);
            } catch (IOException e) {
                // Exceptions are logged, not rethrown; the method returns whatever connection was
                // assigned, which is null if openConnection was not reached.
                Logger.error(logTag, "", e);
            }
        }
        return connection;
    }

}
