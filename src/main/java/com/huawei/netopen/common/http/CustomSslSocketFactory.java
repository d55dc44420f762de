/*
 * Wraps another SSLSocketFactory and forwards every socket request to it, then limits each
 * returned SSLSocket to TLSv1.2; cipher-suite queries pass straight through. HttpCloudClient wraps
 * a TLSv1.2 context's factory with it for its HTTPS connections.
 */
package com.huawei.netopen.common.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class CustomSslSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory proxy;

    /**
     * Protocols enabled on every created SSL socket; setEnabledProtocols throws
     * IllegalArgumentException if the underlying socket does not support one of them.
     */
    private String[] sslProtocols = { "TLSv1.2" };

    public CustomSslSocketFactory(SSLSocketFactory factory) {
        this.proxy = factory;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return proxy.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return proxy.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        Socket ts = proxy.createSocket(socket, host, port, autoClose);
        // A socket that is not an SSLSocket is returned unchanged, with no protocol restriction.
        if (ts instanceof SSLSocket) {
            ((SSLSocket) ts).setEnabledProtocols(sslProtocols);
        }
        return ts;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // Each overload below follows the same steps: delegate, restrict if the result is an
        // SSLSocket, return it.
        Socket ts = proxy.createSocket(host, port);
        if (ts instanceof SSLSocket) {
            ((SSLSocket) ts).setEnabledProtocols(sslProtocols);
        }
        return ts;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
            UnknownHostException {
        Socket ts = proxy.createSocket(host, port, localHost, localPort);
        if (ts instanceof SSLSocket) {
            ((SSLSocket) ts).setEnabledProtocols(sslProtocols);
        }
        return ts;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket ts = proxy.createSocket(host, port);
        if (ts instanceof SSLSocket) {
            ((SSLSocket) ts).setEnabledProtocols(sslProtocols);
        }
        return ts;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket ts = proxy.createSocket(address, port, localAddress, localPort);
        if (ts instanceof SSLSocket) {
            ((SSLSocket) ts).setEnabledProtocols(sslProtocols);
        }
        return ts;
    }

}
