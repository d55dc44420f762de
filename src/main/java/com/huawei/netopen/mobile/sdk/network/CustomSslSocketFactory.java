/*
 * Wraps another SSLSocketFactory so that each socket it creates is limited to TLS 1.2. Each
 * createSocket overload delegates to the wrapped factory. When the result is an SSLSocket, it
 * narrows that socket's enabled protocols before returning it. Cipher-suite queries pass straight
 * through, and HwHttpUrlConnecttion installs this factory on HTTPS connections.
 */
package com.huawei.netopen.mobile.sdk.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 为SSLSocket设置TLS版本
 */
public class CustomSslSocketFactory extends SSLSocketFactory {
	/**
	 * The only protocol name passed to setEnabledProtocols, so sockets from this factory offer
	 * nothing else during the handshake.
	 */
	private static final String[] enabledProtocols = { "TLSv1.2" };

	/**
	 * Does the real socket creation and supplies the cipher suites; in the shown caller it comes
	 * from the SSLContext built by SSLCertificateManager.
	 */
	private final SSLSocketFactory delegate;

	public CustomSslSocketFactory(SSLSocketFactory sslSocketFactory) {
		this.delegate = sslSocketFactory;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	/**
	 * Layers TLS over the already-connected socket s, and autoClose decides whether closing the
	 * TLS socket also closes s. The instanceof check lets a non-SSL socket from the delegate pass
	 * through unchanged.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		Socket socket = delegate.createSocket(s, host, port, autoClose);
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
		}

		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		Socket socket = delegate.createSocket(host, port);
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
		}
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
			throws IOException, UnknownHostException {
		Socket socket = delegate.createSocket(host, port, localHost, localPort);
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
		}
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket socket = delegate.createSocket(host, port);
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
		}
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		Socket socket = delegate.createSocket(address, port, localAddress, localPort);
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
		}
		return socket;

	}

}
