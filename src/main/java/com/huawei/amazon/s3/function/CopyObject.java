/*
 * Copies an object within one bucket on the server side by sending a signed PUT to the destination
 * key with an x-amz-copy-source header naming the source key, so no object data passes through the
 * client. Both public overloads build and send the request through openCopyConnection and then
 * read the status: one reports success or failure to a Callback, the other returns true only for a
 * 200. A null connection means the request was never built.
 */
package com.huawei.amazon.s3.function;

import com.huawei.amazon.s3.util.HttpUtils;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.StorageResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class CopyObject {
	private static final String className = CopyObject.class.getName();

	private CopyObject() {
	}

	/**
	 * Reports a StorageResponse marked successful on 200 and passes other statuses to
	 * HttpUtils.handlerCallback; it sends code "-3" when no connection could be built or reading
	 * the status fails.
	 */
	public static void copyS3Object(CloudConfig cloudInfo, String srcKey, String disKey,
			Callback<StorageResponse> callBack) {
		Logger.info(className, "************************************************");
		Logger.info(className, "*        'CopyS3Object'       *");
		Logger.info(className, "************************************************");

		HttpURLConnection connection = openCopyConnection(cloudInfo, srcKey, disKey);
		if (connection == null) {
			callBack.exception(new ActionException("-3"));
			return;
		}

		try {
			int statucCode = connection.getResponseCode();
			if (statucCode == HttpURLConnection.HTTP_OK) {
				StorageResponse storageResponse = new StorageResponse();
				storageResponse.setSucess(true);
				callBack.handle(storageResponse);
			} else {
				HttpUtils.handlerCallback(statucCode, connection, callBack);
			}
		} catch (IOException e) {
			callBack.exception(new ActionException("-3", e.getMessage()));
		} finally {
			connection.disconnect();
		}

	}

	/**
	 * Blocking variant without a callback; an I/O error is logged and gives false, just as any
	 * non-200 status does.
	 */
	public static boolean copyS3Object(CloudConfig cloudInfo, String srcKey, String disKey) {
		Logger.info(className, "************************************************");
		Logger.info(className, "*        'CopyS3Object'       *");
		Logger.info(className, "************************************************");

		HttpURLConnection connection = openCopyConnection(cloudInfo, srcKey, disKey);
		if (connection != null) {
			try {
				int statucCode = connection.getResponseCode();
				return statucCode == HttpURLConnection.HTTP_OK;
			} catch (IOException e) {
				Logger.error(className, "", e);
			} finally {
				connection.disconnect();
			}
		}
		return false;
	}

	/**
	 * Builds and sends the copy request and returns the connection without reading the response,
	 * leaving that and the disconnect to the caller. It returns null when the cloud config check
	 * fails, either key is empty, or encoding or URL parsing fails before the connection opens; an
	 * exception after opening is only logged, and the connection is still returned.
	 */
	private static HttpURLConnection openCopyConnection(CloudConfig cloudInfo, String srcKey, String disKey) {
		HttpURLConnection func_copy_conn = null;
		OutputStream outputStream = null;

		if (!HttpUtils.checkCloudInfo(cloudInfo) || StringUtils.isEmpty(srcKey) || StringUtils.isEmpty(disKey)) {
			return func_copy_conn;
		}

		try {
			// URLEncoder also encodes "/", and the "+" it gives a space becomes "%20", so "a b/c.txt"
			// becomes "a%20b%2Fc.txt". The signed resource uses the same encoded form.
			String strURL = cloudInfo.getDomain() + "/" + cloudInfo.getBucketId() + "/"
					+ URLEncoder.encode(disKey, "UTF-8").replace("+", "%20");
			URL url = new URL(strURL);
			func_copy_conn = (HttpURLConnection) url.openConnection();
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			String dateStr = sdf.format(date);
			String contentType = "";
			String bodyMD5 = "";
			// The copy source is signed through this map and then set on the connection from the
			// same map, so the header sent matches the one signed; it uses the same encoding as
			// the destination.
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("x-amz-copy-source", "/" + cloudInfo.getBucketId() + "/" + URLEncoder.encode(srcKey, "UTF-8").replace("+", "%20"));
			// Body MD5 and content type are empty strings because the copy request carries no
			// body.
			String authorization = HttpUtils.sign("PUT", bodyMD5, contentType, dateStr,
					"/" + cloudInfo.getBucketId() + "/" + URLEncoder.encode(disKey, "UTF-8").replace("+", "%20"), cloudInfo.getAccessKey(),
					cloudInfo.getSecretKey(), headers);
			func_copy_conn.setRequestMethod("PUT");
			func_copy_conn.setRequestProperty("Date", dateStr);
			func_copy_conn.setRequestProperty("Authorization", authorization);
			func_copy_conn.setRequestProperty("Content-Type", contentType);
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				func_copy_conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
			func_copy_conn.setUseCaches(false);
			func_copy_conn.setDoInput(true);
			func_copy_conn.setDoOutput(true);
			// Writing an empty body sends the PUT with no payload; the caller reads the response
			// later through getResponseCode.
			outputStream = func_copy_conn.getOutputStream();
			byte[] data = new byte[0];
			outputStream.write(data);
			outputStream.flush();
			outputStream.close();
		} catch (MalformedURLException | ProtocolException | UnsupportedEncodingException e) {
			Logger.error(className, "", e);
		} catch (IOException e) {
			Logger.error(className, "", e);
		} finally {
			Util.closeIoStream(outputStream);
		}

		return func_copy_conn;
	}
}
