/*
 * Volley HTTP stack that adjusts each HTTPS connection it opens. It passes its cloud flag to
 * HTTPSTrustManager and installs the hostname verifier that class returns for that flag. Plain
 * HTTP connections come back unchanged.
 */
package com.huawei.netopen.common.http;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Volley的HTTP栈：https连接使用HTTPSTrustManager的主机名校验（本地请求放行，云端请求按系统校验）
 */
public class HurlStackClient extends HurlStack {

    private final boolean isCloudReq;

    public HurlStackClient(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        // The two-argument form treats requests as local, with isCloudReq false.
        this(urlRewriter, sslSocketFactory, false);
    }

    public HurlStackClient(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory, boolean isCloudReq) {
        super(urlRewriter, sslSocketFactory);
        this.isCloudReq = isCloudReq;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        if (connection instanceof HttpsURLConnection) {
            // The flag goes to HTTPSTrustManager on every HTTPS connection, before its verifier is
            // fetched for the same flag.
            HTTPSTrustManager.setCloudReq(isCloudReq);
            ((HttpsURLConnection) connection).setHostnameVerifier(HTTPSTrustManager.verifier(isCloudReq));
        }
        return connection;
    }
}
