/*
 * Lists the objects in a bucket with one signed GET whose query string comes from the caller's
 * parameter map, and turns the XML reply into a list of S3StorageModel entries plus a truncation
 * flag. Both public entry points build the request through createConnection and read the response
 * code. On HTTP 200 they pass the body stream to parseStorageObjects, and they disconnect on every
 * path. One entry point reports through a callback with error codes; the other blocks and returns
 * a ListResponse whose success flag stays false on any failure.
 */
package com.huawei.amazon.s3.function;

import android.util.Xml;

import com.huawei.amazon.s3.util.FileUtil;
import com.huawei.amazon.s3.util.HttpUtils;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.ListResponse;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.S3StorageModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ListObject {

    private static final String TAG = ListObject.class.getName();

    private ListObject() {

    }

    /**
     * Reports through the callback: "-3" when no connection could be built,
     * HttpUtils.handlerCallback's handling for any non-200 code, "-99999" with the message for
     * I/O, XML or date errors, and a successful ListResponse otherwise. The request runs on the
     * calling thread.
     */
    public static void listS3Object(CloudConfig cloudConfig, Map<String, String> params, final Callback<ListResponse> callback) {

        Logger.info(TAG, "*******************************************************");
        Logger.info(TAG, "*  'listS3Object'  *");
        Logger.info(TAG, "*******************************************************");
        HttpURLConnection connection = createConnection(cloudConfig, params);
        if (connection == null) {
            callback.exception(new ActionException("-3"));
            return;
        } else {
            try {
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The truncation callback below runs inside parseStorageObjects, so the flag
                    // is already set on this response when the caller's handle receives it. Its
                    // exception branch only logs.
                    final ListResponse response = new ListResponse();

                    // 解析返回XML
                    List<S3StorageModel> storageObjects = parseStorageObjects(connection.getInputStream(),
                            new Callback<Boolean>() {

                                @Override
                                public void handle(Boolean data) {
                                    response.setTruncated(data);
                                }

                                @Override
                                public void exception(ActionException e) {
                                    Logger.error(TAG, e.getErrorMessage());
                                }
                            });

                    response.setStorageObjectList(storageObjects);
                    response.setSucess(true);
                    callback.handle(response);
                } else {
                    HttpUtils.handlerCallback(responseCode, connection, callback);
                }

            } catch (IOException | XmlPullParserException | ParseException e) {
                callback.exception(new ActionException("-99999", e.getMessage()));
            } finally {
                connection.disconnect();
            }
        }
    }

    /**
     * Blocking variant: the result starts with success false and becomes true only after a 200
     * reply parses fully. A missing connection, any other status code or a parse error all yield a
     * false response with no error code; exceptions are only logged.
     */
    public static ListResponse listS3Object(CloudConfig cloudConfig, Map<String, String> params) {

        Logger.info(TAG, "*******************************************************");
        Logger.info(TAG, "*  'listS3Object'  *");
        Logger.info(TAG, "*******************************************************");
        HttpURLConnection connection = createConnection(cloudConfig, params);

        final ListResponse response = new ListResponse();
        response.setSucess(false);

        if (connection != null) {
            try {
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    // 解析返回XML
                    List<S3StorageModel> storageObjects = parseStorageObjects(connection.getInputStream(),
                            new Callback<Boolean>() {

                                @Override
                                public void handle(Boolean data) {
                                    response.setTruncated(data);
                                }

                                @Override
                                public void exception(ActionException e) {
                                    Logger.error(TAG, e.getErrorMessage());
                                }
                            });

                    response.setStorageObjectList(storageObjects);
                    response.setSucess(true);
                }

            } catch (IOException | XmlPullParserException | ParseException e) {
                Logger.error(TAG, "", e);
            } finally {
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * Walks the pull-parser events once, front to back. The list is created on START_DOCUMENT, the
     * parser's first event after setInput. Each opening Contents tag starts a fresh model, which
     * the Key, LastModified and Size tags inside it fill and the closing Contents tag appends.
     * Key, LastModified and Size match in any letter case, Contents and IsTruncated only exactly.
     * Parser, stream and date errors propagate to the caller.
     */
    private static List<S3StorageModel> parseStorageObjects(InputStream inputStream, Callback<Boolean> trunCallback)
            throws XmlPullParserException, IOException, ParseException {
        List<S3StorageModel> storageObjects = null;
        S3StorageModel storageObject = null;
        // 获取解析器的实例
        XmlPullParser parser = Xml.newPullParser();
        // 服务器端传递XML内容的encoding, 保证解析器采用此码表
        parser.setInput(inputStream, "utf-8");
        // 事件类型
        int evenType = parser.getEventType();
        /** 文档结束的标记 END_DOCUMENT = 1; 开始标记 START_TAG = 2; 结束标记 END_TAG = 3; 内容 TEXT = 4; */
        /** 当一直解析到文档结束为止 */
        while (evenType != XmlPullParser.END_DOCUMENT) {
            // 文档开始
            if (evenType == XmlPullParser.START_DOCUMENT) {
                storageObjects = new ArrayList<S3StorageModel>();
            } else if (evenType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("IsTruncated")) {
                    // Boolean.valueOf yields true only for "true" in any letter case; any other
                    // text, including empty, counts as not truncated.
                    trunCallback.handle(Boolean.valueOf(parser.nextText()));
                } else if (name.equals("Contents")) {
                    // object开始(<Contents>)
                    storageObject = new S3StorageModel();
                } else if (name.equalsIgnoreCase("Key")) {
                    // The cloud path keeps the whole key, including any folder prefix, and the
                    // display name is derived from it by FileUtil.getFileName.
                    storageObject.setCloudPath(parser.nextText());
                    // 设置对象名称
                    storageObject.setName(FileUtil.getFileName(storageObject.getCloudPath()));
                } else if (name.equalsIgnoreCase("LastModified")) {
                    String date = parser.nextText();
                    // The pattern needs milliseconds and a literal Z, so a timestamp without the
                    // fractional part throws ParseException and fails the whole listing. The text
                    // is read as UTC and stored as epoch milliseconds.
                    SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date lastModified = sdf.parse(date);
                    storageObject.setCreatedTimestamp(lastModified.getTime());
                } else if (name.equalsIgnoreCase("Size")) {
                    storageObject.setSize(Long.valueOf(parser.nextText()));
                }
            } else if (evenType == XmlPullParser.END_TAG) {
                if ("Contents".equals(parser.getName())) {
                    // 如果当前结束位置是文件夹，则设置文件夹大小为0
                    if (storageObject.getCloudPath().endsWith("/")) {
                        storageObject.setSize(0L);
                    }
                    storageObjects.add(storageObject);
                }
            }
            // After a nextText() call the parser already sits on that element's end tag, so this
            // next() steps past it without the loop examining it.
            evenType = parser.next();
        }

        return storageObjects;
    }

    /**
     * 构建Http链接
     */
    private static HttpURLConnection createConnection(CloudConfig cloudConfig, Map<String, String> param) {

        URL url;
        HttpURLConnection connection = null;
        OutputStream out;

        // No request is built unless HttpUtils.checkCloudInfo accepts the config and the
        // parameters contain a "prefix" key; both callers treat the null result as a failure.
        if (!HttpUtils.checkCloudInfo(cloudConfig) || param == null || !param.containsKey("prefix")) {
            return null;
        }

        try {

            String baseUrl = cloudConfig.getDomain() + "/" + cloudConfig.getBucketId();
            // Every parameter is appended to the URL, but the signed resource below is only "/"
            // plus the bucket id, so query parameters are not part of the signature input.
            String requesturl = HttpUtils.addRequestParametersToUrlPath(baseUrl, param);
            String resource = "/" + cloudConfig.getBucketId();
            Logger.info(TAG, "requesturl :" + requesturl);
            url = new URL(requesturl);
            String httpMethod = "GET";
            // A GET carries no body, so the MD5 and content type enter the signature as empty
            // strings.
            String md5 = "";
            String contentType = "";
            Date currentDate = new Date();
            // Locale.US keeps day and month names in English whatever the device locale. The same
            // GMT string is sent as the Date header and passed to the signer, so the two agree.
            DateFormat dataFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            dataFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = dataFormat.format(currentDate);
            String sign = HttpUtils.sign(httpMethod, md5, contentType, date, resource, cloudConfig.getAccessKey(),
                    cloudConfig.getSecretKey(), null);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(httpMethod);
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Authorization", sign);
            out = connection.getOutputStream();
            byte[] bt = new byte[] {};
            out.write(bt);
        } catch (IOException e) {
            // The IOException is logged and not rethrown; the method then returns the connection
            // opened before the failure, or null if none was.
            Logger.error(TAG, "", e);
        }

        return connection;
    }

}
