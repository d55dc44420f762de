/*
 * Deletes objects from an S3-style bucket described by a CloudConfig, either several at once
 * through a signed POST of an XML delete list or one at a time through a signed DELETE. The two
 * list overloads share openMultiDeleteConnection, which builds, signs and writes the request and
 * returns the connection; each caller then reads the response code and disconnects. The callback
 * list overload reports through the Callback, while the boolean list overload only returns whether
 * the server answered HTTP 200. The single-name overload builds its own connection, accepts 200 or
 * 204 and allows a null callback.
 */
package com.huawei.amazon.s3.function;

import com.huawei.amazon.s3.util.HttpUtils;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.StorageResponse;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 删除数据 类描述
 *
 */
public final class DeleteObject {
    /**
     * Logging tag shared by all methods, equal to the fully qualified class name.
     */
    private static final String TAG = DeleteObject.class.getName();

    /**
     * Private constructor, since the class only offers static methods.
     */
    private DeleteObject() {
    }

    /**
     * 删除网关下的文件，图片 方法功能
     *
     * @param fileNames 指定的删除的文件图片
     * @param cloudInfo
     * @param callback  回调函数
     */
    public static void deleteBucketObject(List<String> fileNames, CloudConfig cloudInfo,
                                          Callback<StorageResponse> callback) {
        // A null connection means the list was null or empty, the config failed checkCloudInfo, or
        // the URL could not be built, and all of these are reported as code "-3".
        HttpURLConnection conn = openMultiDeleteConnection(fileNames, cloudInfo);
        if (null == conn) {
            callback.exception(new ActionException("-3")); //$NON-NLS-1$
            return;
        }
        try {
            // Only 200 counts as success here; any other status goes with the connection to
            // HttpUtils.handlerCallback, which reports it to the callback.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                StorageResponse successResponse = new StorageResponse();
                successResponse.setSucess(true);
                callback.handle(successResponse);
            } else {
                HttpUtils.handlerCallback(responseCode, conn, callback);
            }
        } catch (IOException e) {
            // An IOException while reading the status is reported as code "-99999" with the
            // exception message.
            callback.exception(new ActionException("-99999", e.getMessage())); //$NON-NLS-1$
        } finally {
            // Runs after handle or exception has returned, so the callback may still read from the
            // connection.
            conn.disconnect();
        }
    }

    /**
     * 删除网关下的文件，图片 方法功能
     *
     * @param fileNames 指定的删除的文件图片
     * @param cloudInfo
     */
    public static boolean deleteBucketObject(List<String> fileNames, CloudConfig cloudInfo) {
        // Same request path as the callback overload, but failures are only logged and turned into
        // false.
        HttpURLConnection conn = openMultiDeleteConnection(fileNames, cloudInfo);
        boolean result = false;
        if (conn != null) {
            try {
                int responseCode = conn.getResponseCode();
                // Only 200 yields true; a null connection, any other status or an IOException
                // leaves result false.
                result = responseCode == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                Logger.error(TAG, "", e); //$NON-NLS-1$
            } finally {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Builds and sends a signed multi-object delete request.
     * Returns the opened connection, or null if the input or cloud config is invalid.
     */
    private static HttpURLConnection openMultiDeleteConnection(List<String> fileNames, CloudConfig cloudInfo) {
        HttpURLConnection conn = null;
        // Returns before any network work, so an empty or null list never sends a request.
        if (fileNames == null || fileNames.isEmpty() || !HttpUtils.checkCloudInfo(cloudInfo)) {
            return conn;
        }
        DataOutputStream out = null;

        try {
            // The body has the form
            // <Delete><Quiet>true</Quiet><Object><Key>name</Key></Object>...</Delete>, where Quiet
            // mode asks the service to list only failed keys in its reply.
            StringBuffer deleteItems = new StringBuffer();
            deleteItems.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
            deleteItems.append("<Delete>"); //$NON-NLS-1$
            deleteItems.append("<Quiet>true</Quiet>"); //$NON-NLS-1$
            // Adds one Object element per name, in list order; duplicates are kept. For example,
            // "a&b.jpg" becomes <Key>a&amp;b.jpg</Key>.
            for (String deletePicName : fileNames) {
                // Escape XML special characters in the key
                String escapedName = deletePicName.replace("&", "&amp;").replace("<", "&lt;")
                        .replace(">", "&gt;");
                deleteItems.append("<Object>"); //$NON-NLS-1$
                deleteItems.append("<Key>" + escapedName + "</Key>"); //$NON-NLS-1$ //$NON-NLS-2$
                deleteItems.append("</Object>"); //$NON-NLS-1$
            }
            deleteItems.append("</Delete>"); //$NON-NLS-1$
            Logger.info(TAG, "--------- XML format ---------"); //$NON-NLS-1$
            Logger.info(TAG, deleteItems.toString());
            Logger.info(TAG, "------------------------------------"); //$NON-NLS-1$
            String netBuff = deleteItems.toString();
            URL url = new URL(cloudInfo.getDomain() + "/" + cloudInfo.getBucketId() + "?delete"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            conn = (HttpURLConnection) url.openConnection();
            // The UTF-8 bytes feed the MD5, the Content-Length and the write, so all three
            // describe the same body.
            byte[] body = netBuff.getBytes("UTF-8"); //$NON-NLS-1$
            String md5 = HttpUtils.getContentMD5(body);

            // Use the current date and time as the date value
            Date currentDate = new Date();
            // Formats an RFC 1123 style GMT date with the US locale, so day and month names stay
            // English whatever the device locale. The one string is used for both the Date header
            // and the signature.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US); //$NON-NLS-1$
            sdf.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
            String date = sdf.format(currentDate);

            // The signature covers method, MD5, content type, date and resource, so the headers
            // set below must carry exactly these values.
            String authString = HttpUtils.sign("POST", md5, "text/xml", date, //$NON-NLS-1$ //$NON-NLS-2$
                    "/" + cloudInfo.getBucketId() + "?delete", cloudInfo.getAccessKey(), //$NON-NLS-1$ //$NON-NLS-2$
                    cloudInfo.getSecretKey(), null);
            conn.setRequestMethod("POST"); //$NON-NLS-1$
            conn.setRequestProperty("Date", date); //$NON-NLS-1$
            conn.setRequestProperty("Authorization", authString); //$NON-NLS-1$
            conn.setRequestProperty("Content-Length", body.length + ""); //$NON-NLS-1$ //$NON-NLS-2$
            conn.setRequestProperty("Content-MD5", md5); //$NON-NLS-1$
            conn.setRequestProperty("Content-Type", "text/xml"); //$NON-NLS-1$ //$NON-NLS-2$
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Writing the body sends the request; the response is read later by the caller through
            // getResponseCode.
            out = new DataOutputStream(conn.getOutputStream());
            out.write(body);
            out.flush();
            // Closed here on success; the finally block closes it again to cover paths where the
            // write threw.
            out.close();
        } catch (MalformedURLException | NoSuchAlgorithmException | UnsupportedEncodingException e) { //$SONAR-IGNORE$
            // Exceptions are only logged. The returned connection is null if the URL failed, or
            // already opened if a later step failed.
            Logger.error(TAG, "", e); //$NON-NLS-1$
        } catch (IOException e) {
            Logger.error(TAG, "", e); //$NON-NLS-1$
        } finally {
            Util.closeIoStream(out);
        }
        // The caller owns the returned connection and must disconnect it.
        return conn;
    }

    /**
     * 删除网关下指定的文件，图片 方法功能
     *
     * @param pictureName 指定删除的文件图片
     * @param cloudConfig
     * @param callback    回调函数
     */
    public static boolean deleteBucketObject(String pictureName, CloudConfig cloudConfig,
                                             Callback<StorageResponse> callback) {
        boolean isSuccess = false;
        HttpURLConnection conn = null;
        URL url;
        try {
            // URLEncoder uses form encoding, so spaces become "+" and are turned into "%20". For
            // example, "my pic.jpg" becomes "my%20pic.jpg"; the signed resource below is encoded
            // the same way.
            url = new URL(cloudConfig.getDomain() + "/" + cloudConfig.getBucketId() + "/" + URLEncoder.encode(
                    pictureName, "UTF-8").replace("+", "%20")); //$NON-NLS-1$
            conn = (HttpURLConnection) url.openConnection();

            // Use the current date and time as the date value
            Date currentDate = new Date();

            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US); //$NON-NLS-1$
            sdf.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$

            // This date is signed with an empty MD5 and an empty content type, because the DELETE
            // carries no body.
            String date = sdf.format(currentDate);

            // Sign the request.
            String authString = HttpUtils.sign("DELETE", "", //$NON-NLS-1$ //$NON-NLS-2$
                    "", date, "/" + cloudConfig.getBucketId() + "/" + //$NON-NLS-1$ //$NON-NLS-2$
                            URLEncoder.encode(pictureName, "UTF-8").replace("+", "%20"), cloudConfig.getAccessKey(),
                    cloudConfig.getSecretKey(), null);

            // send the request to the server
            conn.setRequestMethod("DELETE"); //$NON-NLS-1$
            conn.setRequestProperty("Date", date); //$NON-NLS-1$
            conn.setRequestProperty("Authorization", authString); //$NON-NLS-1$
            conn.setUseCaches(false);

            // Reading the status code sends the DELETE request.
            int result = conn.getResponseCode();

            // Both 200 and 204 count as success, since a DELETE reply may have no content.
            if (result == HttpURLConnection.HTTP_OK || result == HttpURLConnection.HTTP_NO_CONTENT) {
                isSuccess = true;
                if (callback != null) {
                    StorageResponse response = new StorageResponse();
                    response.setSucess(true);
                    callback.handle(response);
                }
            } else {
                // For any other status, the error text read from the connection becomes the
                // message, and the status becomes the code string, for example "403".
                String resultInfo = HttpUtils.handlerCallback(conn);
                if (callback != null) {
                    callback.exception(new ActionException("" + result, resultInfo)); //$NON-NLS-1$
                }
                Logger.error(TAG, "deleteObject +" + pictureName + " :" + resultInfo); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (MalformedURLException | UnsupportedEncodingException e) { //$SONAR-IGNORE$
            // URL building or encoding failures are reported as "004"; other I/O failures are
            // reported as "005" below.
            Logger.error(TAG, "", e); //$NON-NLS-1$
            if (callback != null) {
                callback.exception(new ActionException("004", e.toString())); //$NON-NLS-1$
            }
        } catch (IOException e) {
            Logger.error(TAG, "", e); //$NON-NLS-1$
            if (callback != null) {
                callback.exception(new ActionException("005", e.toString())); //$NON-NLS-1$
            }
        } finally {
            // conn is still null if the failure happened before openConnection.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The return value matches what was sent to the callback, so a caller can pass a null
        // callback and rely on the boolean alone.
        return isSuccess;
    }

}
