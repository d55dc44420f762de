/*
 * Wraps another SSL socket factory so that each socket it returns that is an SSLSocket is limited
 * to the protocols in SSL_PROTOCOLS. Each createSocket overload hands the work to the wrapped
 * factory, then narrows the enabled protocols before returning the socket. Cipher suite queries
 * pass straight through. Sockets from the wrapped factory that are not SSLSocket instances are
 * returned unchanged.
 */
package io.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslSocketFactoryEx extends SSLSocketFactory {
    // Protocols enabled on every SSL socket created through this factory
    private static final String[] SSL_PROTOCOLS = new String[]{"TLSv1.2"};
    /**
     * Underlying factory that actually opens and configures the sockets; it is set once in the
     * constructor.
     */
    private final SSLSocketFactory proxy;

    public SslSocketFactoryEx(SSLSocketFactory proxy) {
        this.proxy = proxy;
    }

    public String[] getDefaultCipherSuites() {
        return this.proxy.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return this.proxy.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an existing socket; autoClose decides whether closing the result also closes
     * that socket.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket s = this.proxy.createSocket(socket, host, port, autoClose);
        // The protocols are set here, before any I/O starts the handshake, so they are what the
        // socket offers during negotiation. If the wrapped factory's socket does not support
        // TLSv1.2, setEnabledProtocols throws IllegalArgumentException.
        if (s instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) s;
            sslSocket.setEnabledProtocols(SSL_PROTOCOLS);
        }

        return s;
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket s = this.proxy.createSocket(host, port);
        if (s instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) s;
            sslSocket.setEnabledProtocols(SSL_PROTOCOLS);
        }

        return s;
    }

    /**
     * Also binds the local end to localHost and localPort.
     */
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket s = this.proxy.createSocket(host, port, localHost, localPort);
        if (s instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) s;
            sslSocket.setEnabledProtocols(SSL_PROTOCOLS);
        }

        return s;
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket s = this.proxy.createSocket(host, port);
        if (s instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) s;
            sslSocket.setEnabledProtocols(SSL_PROTOCOLS);
        }

        return s;
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket s = this.proxy.createSocket(address, port, localAddress, localPort);
        if (s instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) s;
            sslSocket.setEnabledProtocols(SSL_PROTOCOLS);
        }

        return s;
    }
}
