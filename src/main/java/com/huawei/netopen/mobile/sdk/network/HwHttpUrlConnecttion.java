/*
 * Performs one HTTP GET or POST for a Request and returns the body as text. performRequest opens
 * the connection, sets timeouts and gzip acceptance, and installs a TLS 1.2 socket factory for
 * https when SSLCertificateManager has a context. For POST it writes a UTF-8 JSON body, and any
 * status other than 200 becomes an ActionException. getResponse then drains the stream, unzipping
 * when the server reports gzip, and decodes the bytes as UTF-8. OkHttpQueue calls it from its pool
 * threads.
 */
package com.huawei.netopen.mobile.sdk.network;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.ActionException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HwHttpUrlConnecttion {
	private static final String JSON_CONTENT_TYPE = String.format("application/json; charset=%s",
			"utf-8");

	private static final String logTag = HwHttpUrlConnecttion.class.getName();

	public String performRequest(Request<?> request) throws IOException, ActionException {
		String url = request.getUrl();
		URL parsedUrl = new URL(url);
		HttpURLConnection connection = createConnection(parsedUrl);
		HttpsURLConnection https = null;
		// Both limits are in milliseconds. Exceeding either one throws SocketTimeoutException,
		// which OkHttpQueue turns into its timeout result.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.addRequestProperty("Accept-Encoding", "gzip");

		// If no SSL context could be built, the connection keeps the platform's default socket
		// factory and only an error is logged.
		if ("https".equals(parsedUrl.getProtocol())) {
			SSLContext sslContext = SSLCertificateManager.getSslContext();
			// 设置https自定义socket工厂，用于选择sslsocket的TLS版本
			if (sslContext != null) {
				https = (HttpsURLConnection) connection;
				SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
				https.setSSLSocketFactory(new CustomSslSocketFactory(sslSocketFactory));
			} else {
				Logger.error(logTag, "openConnection sslContext is null");
			}
		}

		if (Request.Method.POST == request.getMethod()) {
			connection.setRequestMethod("POST");
			byte[] postBody = null;
			try {
				// Calling getBytes on a null body throws, so a POST request needs setBody before
				// it is queued.
				postBody = request.getBody().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				Logger.error(logTag, "", e);
			}
			if (postBody != null) {
				// doOutput must be set before getOutputStream. The body is written before connect
				// so that it goes out with the request.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", JSON_CONTENT_TYPE);
				DataOutputStream dos = null;
				try {
					dos = new DataOutputStream(connection.getOutputStream());
					dos.write(postBody);
					dos.flush();
				} catch (IOException e) {
					Logger.error(logTag, "", e);
					throw e;
				} finally {
					if (dos != null) {
						try {
							dos.close();
						} catch (IOException e) {
							Logger.error(logTag, "", e);
						}
					}
				}
			}
		} else if (Request.Method.GET == request.getMethod()) {
			connection.setRequestMethod("GET");
		}

		connection.connect();

		int responseCode = connection.getResponseCode();
		// Any status other than 200, including other 2xx codes such as 204, drops the connection
		// and throws an ActionException with code -3.
		if (HttpURLConnection.HTTP_OK != responseCode) {
			connection.disconnect();
			throw new ActionException("-3","Http ResponseCode="+responseCode);
		}

		InputStream inputStream = connection.getInputStream();
		try {
			String contentEncoding = connection.getHeaderField("Content-Encoding");
			boolean useGzip = "gzip".equalsIgnoreCase(contentEncoding);
			String responseStr = getResponse(inputStream, useGzip);
			return responseStr;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				Logger.error(logTag, "error to close stream.");
			}
			connection.disconnect();
		}

	}

	public String getResponse(InputStream inputStream, boolean useGzip) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// Copies the body in 1 KB chunks until read returns -1, holding all of it in memory.
		byte[] buffer = new byte[1024];
		int length;
		if (useGzip) {
			GZIPInputStream gzpiStream = new GZIPInputStream(inputStream);
			while ((length = gzpiStream.read(buffer)) != -1) {
				result.write(buffer, 0, length);
			}
			gzpiStream.close();
		} else {
			while ((length = inputStream.read(buffer)) != -1) {
				result.write(buffer, 0, length);
			}
		}
		inputStream.close();
		result.close();
		// Decoding only after every byte is collected keeps multi-byte UTF-8 characters intact
		// even when they span chunk boundaries.
		String resultString = new String(result.toByteArray(), "utf-8");
		return resultString;
	}

	/**
	 * 建立连接
	 * 
	 * @param url
	 *            URL地址
	 * @return 连接
	 * @throws IOException
	 *             IO异常
	 */
	protected HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		return connection;
	}

}
