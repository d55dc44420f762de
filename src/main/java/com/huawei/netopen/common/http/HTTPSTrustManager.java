/*
 * Decides per connection whether server certificates and host names get the platform's checks.
 * Cloud requests are checked against the system trust store and the platform host name verifier,
 * while local requests accept any chain and host. The choice comes from a value fixed at
 * construction or from the static cloudReq flag shared by the whole process, which setCloudReq and
 * allowAllSSL change. allowAllSSL also installs HttpsURLConnection defaults that are pinned to
 * cloud checks. Local behaviour therefore applies only where a connection gets a verifier or trust
 * manager from this class that is not fixed to cloud.
 */
package com.huawei.netopen.common.http;

import com.huawei.netopen.common.log.Logger;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 简述:<br>
 * 功能详细描述:本地请求忽略https证书校验，云端请求使用系统默认证书校验<br>
 * 注意:<br>
 *
 */
@SuppressWarnings("unused")
public class HTTPSTrustManager implements X509TrustManager {

    private static final String TAG = HTTPSTrustManager.class.getName();

    /**
     * Shared flag read by VERIFY and by instances built without a fixed value.
     */
    private static boolean cloudReq = false;

    private static final TrustManager[] TRUSTMANAGERS = { new HTTPSTrustManager() };

    private static final X509Certificate[] ACCEPTED_ISSUERS = new X509Certificate[] {};

    /**
     * Captured when the class initializes, which happens before allowAllSSL's body runs, so it
     * holds the earlier default verifier rather than the one allowAllSSL installs; otherwise
     * verifier(true) would call itself.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static final HostnameVerifier VERIFY = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Reads the shared flag on every call, so its answer follows each later setCloudReq.
            if (cloudReq) {
                return PLATFORM_VERIFIER != null && PLATFORM_VERIFIER.verify(hostname, session);
            }
            return true;
        }

    };

    /**
     * null means follow cloudReq at check time; TRUE or FALSE pins the behaviour for this
     * instance.
     */
    private final Boolean fixedCloudReq;

    public HTTPSTrustManager() {
        this(null);
    }

    public HTTPSTrustManager(Boolean fixedCloudReq) {
        this.fixedCloudReq = fixedCloudReq;
    }

    /**
     * Checks host names as the platform does for a cloud request and accepts any for a local one,
     * whatever the shared flag says meanwhile.
     */
    static HostnameVerifier verifier(final boolean isCloudReq) {
        return new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Example: with isCloudReq false this returns true at once; with true it returns
                // the platform verifier's answer, or false if none was captured.
                return !isCloudReq || PLATFORM_VERIFIER != null && PLATFORM_VERIFIER.verify(hostname, session);
            }

        };
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException {}

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Example: an instance built with TRUE always delegates; one built with null delegates
        // only while cloudReq is true; otherwise the chain is accepted without inspection.
        if (fixedCloudReq != null ? fixedCloudReq : cloudReq) {
            X509TrustManager platform = platformTrustManager();
            if (platform == null) {
                throw new CertificateException("No default trust manager");
            }
            platform.checkServerTrusted(chain, authType);
        }
    }

    /**
     * A null KeyStore makes the factory use the system's default trust store; the first
     * X509TrustManager it yields is returned, or null if there is none or setup fails. Looked up
     * again on every check.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "NoSuchAlgorithmException");
        } catch (KeyStoreException e) {
            Logger.error(TAG, "KeyStoreException");
        }
        return null;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array rather than null.
        return ACCEPTED_ISSUERS;
    }

    /**
     * 简述: <br>
     * 功能详细描述:设置是否云端请求；进程默认的主机名校验与socket工厂始终按系统校验 <br>
     * 注意:进程默认也用于云端连接，本地请求使用自带的主机名校验与socket工厂
     *
     */
    public static void allowAllSSL(boolean isCloudReq) {
        // 按系统校验主机名
        HttpsURLConnection.setDefaultHostnameVerifier(verifier(true));
        // 设置是否云端请求
        setCloudReq(isCloudReq);
        SSLContext context = null;
        try {
            // The trust manager is pinned to cloud behaviour, so the default socket factory
            // installed below checks against the system store whatever isCloudReq is.
            context = SSLContext.getInstance("TLSv1.2");
            context.init(null, new TrustManager[] { new HTTPSTrustManager(true) }, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "NoSuchAlgorithmException");

        } catch (KeyManagementException e) {
            Logger.error(TAG, "KeyManagementException");
        }

        // If TLSv1.2 is unavailable or init fails, the previous default socket factory stays in
        // place.
        if (context != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }

    }

    /**
     * 简述: <br>
     * 功能详细描述:是否云端请求 <br>
     * 注意:
     *
     * @param isCloudReq
     */
    public static void setCloudReq(boolean isCloudReq) {
        HTTPSTrustManager.cloudReq = isCloudReq;
    }

}
