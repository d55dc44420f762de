/*
 * Keeps a registry of open TCP and UDP connections that a WebView page drives through callback
 * names. connect builds a TcpClient or UdpClient from the requested mode and stores it under the
 * string the client also returns to JavaScript as connectId, which is the socket's toString().
 * send and disconnect look that id up in the TCP map first, then the UDP map. Both maps are
 * ConcurrentHashMap instances, so they can be read and changed from more than one thread.
 */
package com.huawei.netopen.mobile.sdk.network.socket;

import android.webkit.WebView;

import com.huawei.netopen.common.entity.SocketBean;
import com.huawei.netopen.common.util.Logger;

import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocketClient {

    private static final String logTag = SocketClient.class.getName();

    /**
     * Keys are Socket.toString() taken right after a successful connect, the same text given to
     * JavaScript as connectId.
     */
    private Map<String, TcpClient> tcpClients;

    private Map<String, UdpClient> udpClients;

    public SocketClient() {
        tcpClients = new ConcurrentHashMap<>();
        udpClients = new ConcurrentHashMap<>();
    }

    /**
     * The mode is compared without regard to case, so "tcp" or "Udp" also match; a null or unknown
     * mode falls to the error branch. Port and timeout arrive as strings and go through
     * Integer.valueOf, which throws NumberFormatException on non-numeric text before any callback
     * runs.
     */
    public void connect(final SocketBean socketBean, final String iframeName, final WebView webView,
            final String receiveCallback, final String connectCallback) {

        if ("TCP".equalsIgnoreCase(socketBean.getMode())) {

            TcpClient tcpClient = new TcpClient(webView, iframeName, socketBean.getType(), receiveCallback,
                    connectCallback);
            Socket socket = tcpClient.connect(socketBean.getIp(), Integer.valueOf(socketBean.getPort()),
                    Integer.valueOf(socketBean.getTimeout()));

            // A null socket means the client has already sent {"Error":"-1"} to connectCallback,
            // so nothing is stored.
            if (socket != null) {
                tcpClients.put(socket.toString(), tcpClient);
            }

        } else if ("UDP".equalsIgnoreCase(socketBean.getMode())) {

            UdpClient udpClient = new UdpClient(webView, iframeName, socketBean.getType(), receiveCallback,
                    connectCallback);
            DatagramSocket dataGramSocket = udpClient.connect(socketBean.getIp(), Integer.valueOf(socketBean.getPort()),
                    Integer.valueOf(socketBean.getTimeout()));

            if (dataGramSocket != null) {
                udpClients.put(dataGramSocket.toString(), udpClient);
            }

        } else {
            Logger.info(logTag, "mode:" + socketBean.getMode() + " is failed");
            // No client exists for an unknown mode, so the error payload the clients use is sent
            // straight to the page.
            webView.loadUrl("javascript: " + connectCallback + "('{\"Error\":\"-1\"}')");
        }

    }

    /**
     * Starts at true, so an unknown id still reports success. A known entry is removed even when
     * its close fails, and the client's result is returned.
     */
    public boolean disconnect(final String connectId) {

        boolean result = true;

        if (tcpClients.get(connectId) != null) {

            result = tcpClients.get(connectId).disconnect();
            tcpClients.remove(connectId);

        } else if (udpClients.get(connectId) != null) {

            result = udpClients.get(connectId).disconnect();
            udpClients.remove(connectId);

        } else {
            Logger.info(logTag, "connectId is failed");
        }
        return result;
    }

    /**
     * Returns false when the id is in neither map, and otherwise whatever the client's send
     * reports.
     */
    public boolean send(final String connectId, final String orderData) {

        boolean result = false;

        if (tcpClients.get(connectId) != null) {
            result = tcpClients.get(connectId).send(orderData);
        } else if (udpClients.get(connectId) != null) {
            result = udpClients.get(connectId).send(orderData);
        } else {
            Logger.info(logTag, "connectId is failed");
        }
        return result;
    }
}
