/*
 * Uploads content with a single signed PUT. putS3Object URL-encodes the object name and signs the
 * request with the body's MD5 and an HTTP date. It then streams the bytes in 200 KiB chunks while
 * reporting progress, and finally reports success or the server's error through the callback.
 * putThumbnail renders a small PNG thumbnail of a local picture or video and hands it to
 * putS3Object, wrapping the caller's callback. Everything runs on the calling thread.
 */
package com.huawei.amazon.s3.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.huawei.amazon.s3.util.FileUtil;
import com.huawei.amazon.s3.util.HttpUtils;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.UploadResult;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageObject.StorageObjectType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PutObject {

    private static final String TAG = PutObject.class.getName();

    private PutObject() {
    }

    /**
     * Progress results have success false and a percent below 1; only a 200 reply produces the
     * single result with success true and percent 1. Digest, encoding and I/O failures become
     * exceptions coded "001", "002" and "003". Any other status code becomes an exception carrying
     * that code and HttpUtils.handlerCallback's message.
     */
    public static void putS3Object(CloudConfig cloudConfig, byte[] data, String objectName, final String fileType,
                                   Map<String, String> metaData, final Callback<UploadResult> callback) {

        Logger.info(TAG, "************************************************");
        Logger.info(TAG, "*         'PutS3Object'        *");
        Logger.info(TAG, "************************************************");

        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        ByteArrayInputStream dataInputStream = null;
        try {
            // The object name is URL-encoded, and the same encoded form is used in the signed
            // resource so the two match. URLEncoder turns "/" into %2F, and the "+" it gives a space
            // becomes %20.
            URL url = new URL(cloudConfig.getDomain() + "/" + cloudConfig.getBucketId() + "/"
                    + URLEncoder.encode(objectName, "UTF-8").replace("+", "%20"));

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            // The MD5 of the whole body is computed before sending because it is both sent as
            // Content-MD5 and part of the signature input.
            String md5 = HttpUtils.getContentMD5(data);
            Logger.info(TAG, "ContentMD5: " + md5);
            String contentType = "";

            // 当前时间
            Date currentDate = new Date();
            DateFormat dataFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            dataFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = dataFormat.format(currentDate);

            // 生成签名Authorization
            String resource = "/" + cloudConfig.getBucketId() + "/" + URLEncoder.encode(objectName, "UTF-8").replace("+", "%20");
            String sign = HttpUtils.sign("PUT", md5, contentType, date, resource, cloudConfig.getAccessKey(),
                    cloudConfig.getSecretKey(), null);

            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Authorization", sign);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Content-MD5", md5);
            connection.setRequestProperty("Content-Length", "" + data.length);
            // Fixed-length streaming sends the body without buffering it all in the connection,
            // and exactly data.length bytes must then be written.
            connection.setFixedLengthStreamingMode(data.length);

            dos = new DataOutputStream(connection.getOutputStream());
            dataInputStream = new ByteArrayInputStream(data);
            // For a 512000-byte body, the 204800-byte buffer gives three writes with progress 0.4,
            // 0.8 and 1.0; the last is capped to 0.99 below.
            byte[] buffer = new byte[200 * 1024];
            // With an empty body the first read returns -1, so no progress is reported and the
            // zero-length request goes straight to the response check.
            int count = 0;
            int oldCount = 0;
            while ((count = dataInputStream.read(buffer)) != -1) {
                // 执行上传
                dos.write(buffer, 0, count);
                dos.flush();
                oldCount += count;
                UploadResult result = new UploadResult();
                float percent = (float) oldCount / data.length;
                // percent取0-0.99，1留到最后比较方便
                if (percent == 1) {
                    percent = (float) 0.99;
                }
                result.setPercent(percent);
                result.setSuccess(false);
                callback.handle(result);
            }

            dataInputStream.close();
            // Closing the body stream completes the request before the response code is read. The
            // finally block closes both streams again in case an exception skipped these lines.
            dos.close();
            // 检查是否上传成功
            int res = connection.getResponseCode();
            if (res == HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "putObject success");
                UploadResult result = new UploadResult();
                result.setPercent((float) 1);
                result.setSuccess(true);
                callback.handle(result);
            } else {
                // 执行上传失败的回调
                String message = HttpUtils.handlerCallback(connection);
                callback.exception(new ActionException("" + res, message));
            }

        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "putObject", e);
            callback.exception(new ActionException("001", e.toString()));
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "putObject", e);
            callback.exception(new ActionException("002", e.toString()));
        } catch (IOException e) {
            Logger.error(TAG, "putObject", e);
            callback.exception(new ActionException("003", e.toString()));
        } finally {
            Util.closeIoStream(dataInputStream);
            Util.closeIoStream(dos);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Only the PICTURE and VIDEO types are handled; for any other type the method returns without
     * calling the callback. Pictures are scaled to 100 x 100, and video frames are fetched at 40 x
     * 40 as a micro thumbnail. Both are encoded as PNG and uploaded under objectName.
     */
    public static void putThumbnail(CloudConfig cloudConfig, String objectName, String path, StorageObjectType type,
                                    final Callback<UploadResult> callback) {

        // Every result, progress or final, reaches the caller as a new result with the same
        // success flag and percent.
        Callback<UploadResult> tempCallback = new Callback<UploadResult>() {

            @Override
            public void handle(UploadResult data) {
                UploadResult result = new UploadResult();
                result.setSuccess(data.isSuccess());
                result.setPercent(data.getPercent());
                callback.handle(result);
            }

            @Override
            public void exception(ActionException exception) {
                callback.exception(exception);
            }
        };

        if (type == StorageObjectType.PICTURE) {
            // 上传压缩图片
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
            // A null thumbnail ends with an exception that has an empty code, and nothing is
            // uploaded.
            if (bitmap == null) {
                callback.exception(new ActionException("", "thumbnail pic is null"));
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] body = baos.toByteArray();
            // 上传
            PutObject.putS3Object(cloudConfig, body, objectName, StorageObjectType.PICTURE.name(), null, tempCallback);
        } else if (type == StorageObjectType.VIDEO) {
            Bitmap frameAtTime = FileUtil.getThumbnail(path, 40, 40, MediaStore.Images.Thumbnails.MICRO_KIND);
            // As with pictures, a null frame ends with an exception that has an empty code, and
            // nothing is uploaded.
            if (frameAtTime == null) {
                callback.exception(new ActionException("", "thumbnail pic is null"));
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            frameAtTime.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] body = baos.toByteArray();
            // 上传
            PutObject.putS3Object(cloudConfig, body, objectName, StorageObjectType.PICTURE.name(), null, tempCallback);
        }
    }
}
