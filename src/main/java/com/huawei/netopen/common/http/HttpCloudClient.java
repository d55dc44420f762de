/*
 * Lazily created singleton that owns one Volley RequestQueue, plus static helpers that open URL
 * connections by scheme. createConnection picks the HTTPS or HTTP helper from the URL prefix. The
 * HTTPS helper wraps a TLSv1.2 context's socket factory in CustomSslSocketFactory and sets up the
 * connection for an octet-stream POST with one-minute timeouts. The helpers need no instance.
 */
package com.huawei.netopen.common.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.huawei.netopen.common.log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpCloudClient {

    private static final String TAG = HttpCloudClient.class.getName();

    private static final Object LOCKOBJ = new Object();

    /**
     * volatile is what lets the unlocked first check in getInstance see a fully constructed
     * object.
     */
    private static volatile HttpCloudClient instance = null;

    private Context ctx;

    private RequestQueue requestQueue;

    private HttpCloudClient(Context context) {
        ctx = context;
    }

    /**
     * 简述: <br>
     * 功能详细描述:获得单例 <br>
     * 注意:
     * 
     * @param context 上下文
     * @return 返回单例对象
     */
    public static HttpCloudClient getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCKOBJ) {
                if (instance == null) {
                    // Only the application context is kept, so a passed activity is not retained;
                    // the context given on later calls is ignored.
                    instance = new HttpCloudClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 简述: <br>
     * 功能详细描述:获得requestQueue <br>
     * 注意:
     * 
     * @return 返回requestQueue
     */
    public RequestQueue getRequestQueue() {
        // Built and started on the first call; later calls reuse the same queue.
        if (null == requestQueue) {
            requestQueue = VolleyClient.newRequestQueue(ctx, true);
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * 简述: <br>
     * 功能详细描述:用来根据请求接口类型连接不同协议地址 <br>
     * 注意:
     * 
     * @param url 请求连接
     * @return 返回请求连接对象
     * @throws IOException io异常
     */
    public static URLConnection createConnection(final String url) throws IOException {
        HttpURLConnection connection = null;
        if (url.startsWith("https")) {
            Logger.debug(TAG, "url https");
            connection = createHttpsServletConnection(url);
        } else if (url.startsWith("http")) {
            Logger.debug(TAG, "url http");
            connection = createHttpConnection(url);
        } else {
            Logger.debug(TAG, "url null");
        }
        return connection;
    }

    /**
     * 简述: <br>
     * 功能详细描述:https请求 <br>
     * 注意:
     * 
     * @param url 请求连接
     * @return 返回请求连接对象
     * @throws IOException io异常
     */
    public static HttpsURLConnection createHttpsServletConnection(String url) throws IOException {
        URL dataUrl = null;
        HttpsURLConnection con = null;
        try {
            dataUrl = new URL(url);
        } catch (MalformedURLException e) {
            // A malformed URL is logged and null is returned.
            Logger.error("", "", e);
            return con;
        }
        // Throws ClassCastException if the URL does not yield an HttpsURLConnection, for example
        // an http URL passed here directly.
        con = (HttpsURLConnection) dataUrl.openConnection();
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLSv1.2");
            // Null key and trust managers make the context use the platform's installed defaults;
            // the wrapper only narrows the protocol to TLSv1.2.
            context.init(null, null, new SecureRandom());
            CustomSslSocketFactory ssf = new CustomSslSocketFactory(context.getSocketFactory());
            con.setSSLSocketFactory(ssf);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setInstanceFollowRedirects(true);
            // Prepared for sending: POST with output enabled, a raw binary body, no caching, and
            // 60000 ms connect and read timeouts.
            con.setRequestMethod("POST");
            con.setRequestProperty("Proxy-Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "application/octet-stream");
            con.setReadTimeout(60000);
            con.setConnectTimeout(60000);
        } catch (KeyManagementException e) {
            // On SSLContext failure the connection is still returned, but with the default socket
            // factory and none of the settings above.
            Logger.error("", "", e);
        } catch (NoSuchAlgorithmException e) {
            Logger.error("", "", e);
        }
        return con;
    }

    /**
     * 简述: <br>
     * 功能详细描述:http请求 <br>
     * 注意:
     * 
     * @param url 请求连接
     * @return 返回请求连接对象
     * @throws IOException io异常
     */

    public static HttpURLConnection createHttpConnection(final String url) throws IOException {
        URL dataUrl = null;
        try {
            dataUrl = new URL(url);
        } catch (MalformedURLException e) {
            Logger.error("", "", e);
            return null;
        }
        // Returned with HttpURLConnection's default request setup; a malformed URL gives null
        // instead.
        return (HttpURLConnection) dataUrl.openConnection();
    }

}
