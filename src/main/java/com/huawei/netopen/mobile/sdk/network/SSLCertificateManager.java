/*
 * Builds and caches a TLS 1.2 SSLContext whose only trusted certificate comes from an app asset.
 * Either getSslContext loads the asset on first use, with the given Context or the one held by
 * MobileSDKInitalCache. initSSLContext can also be called directly with any certificate stream.
 * When loading fails, the error is logged and the getters return null, and HwHttpUrlConnecttion
 * then keeps the default socket factory.
 */
package com.huawei.netopen.mobile.sdk.network;

import android.content.Context;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 管理SSL证书
 */
public final class SSLCertificateManager {
	/**
	 * Stays null until a load succeeds, so each getter call retries the asset load after a
	 * failure.
	 */
	private static SSLContext sslContext;

	private SSLCertificateManager() {
	}

	/**
	 * 获取SSLContext
	 */
	public static SSLContext getSslContext(Context context) {
		if (null == sslContext) {
			loadCertificateFromAssets(context);
		}
		return sslContext;
	}

	/**
	 * 获取SSLContext
	 * 
	 * @return SSLContext
	 */
	public static SSLContext getSslContext() {
		if (null == sslContext) {
			loadCertificateFromAssets(MobileSDKInitalCache.getInstance().getCtx());
		}
		return sslContext;
	}

	/**
	 * 从assets加载证书
	 * 
	 * @param context
	 *            上下文
	 */
	private static void loadCertificateFromAssets(Context context) {
		// With no Context, the cache is left as it is, and the caller gets null or the earlier
		// context.
		if (context == null) {
			return;
		}
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open("hwnetopen.cer");
			initSSLContext(inputStream);
		} catch (FileNotFoundException e) {
			Logger.error("SSLCertificateManager", "FileNotFoundException", e);
		} catch (KeyManagementException e) {
			Logger.error("SSLCertificateManager", "KeyManagementException", e);
		} catch (NoSuchAlgorithmException e) {
			Logger.error("SSLCertificateManager", "NoSuchAlgorithmException", e);
		} catch (KeyStoreException e) {
			Logger.error("SSLCertificateManager", "KeyStoreException", e);
		} catch (CertificateException e) {
			Logger.error("SSLCertificateManager", "CertificateException", e);
		} catch (IOException e) {
			Logger.error("SSLCertificateManager", "IOException", e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				Logger.error("SSLCertificateManager", "IOException", e);
			}
		}
	}

	/**
	 * 初始化SSLContext
	 * 
	 * @param inputStream
	 *            证书输入流
	 */
	public static void initSSLContext(InputStream inputStream)
			throws NoSuchAlgorithmException,
			KeyStoreException, CertificateException,
			IOException,
			KeyManagementException {
		// The context is built in full before the final assignment, so a failure partway through
		// leaves the previous sslContext in place.
		SSLContext newContext = SSLContext.getInstance("TLSv1.2");

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
		KeyStore keyStore = KeyStore.getInstance("BKS");
		// load(null) creates an empty in-memory key store, which will hold the single certificate
		// from the stream.
		keyStore.load(null);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(inputStream);

		// Throws a CertificateException subtype when the current date is outside the certificate's
		// validity, so an expired certificate yields no context.
		x509Certificate.checkValidity();

		keyStore.setCertificateEntry("trust", x509Certificate);
		trustManagerFactory.init(keyStore);

		newContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
		sslContext = newContext;

	}

}
