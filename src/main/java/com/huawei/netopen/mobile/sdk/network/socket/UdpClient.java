/*
 * Manages one UDP "connection" for a WebView page. connect creates an unbound DatagramSocket,
 * connects it to a single peer and reports {"Error":"0","connectId":...} to connectCallback.
 * Because UDP connect sends nothing, success only means the socket was set up locally. A
 * UdpReadThread then passes each datagram received to receiveCallback until a read fails. send
 * sends one datagram per message. disconnect closes the socket, which ends the reader with an
 * error callback. Payload escaping and script building match TcpClient.
 */
package com.huawei.netopen.mobile.sdk.network.socket;

import android.webkit.WebView;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpClient {
    private static final String logTag = UdpClient.class.getName();

    private WebView webView;

    private String dataType;

    private String receiveCallback;

    private String connectCallback;

    private String iframeName;

    /**
     * Set by connect and used by send and disconnect; the reader holds its own reference.
     */
    private DatagramSocket socket = null;

    public UdpClient(WebView webView, String iframeName, String dataType, String receiveCallback,
            String connectCallback) {
        this.webView = webView;
        this.dataType = dataType;
        this.receiveCallback = receiveCallback;
        this.connectCallback = connectCallback;
        this.iframeName = iframeName;
    }

    /**
     * Returns the socket on success or null on failure, and calls connectCallback exactly once
     * either way. The timeout argument is not used here; the receive timeout is fixed below.
     */
    public DatagramSocket connect(String ip, int port, int timeout) {

        DatagramSocket result = null;

        JSONObject jsonObject = new JSONObject();
        try {
            InetSocketAddress sockAddr = new InetSocketAddress(ip, port);
            socket = new DatagramSocket(null);
            socket.connect(sockAddr);
            // The 1000 ms receive timeout makes receive return about once a second when idle; the
            // reader logs this at debug level and waits again.
            socket.setSoTimeout(1000);
            jsonObject.put("Error", "0");
            jsonObject.put("connectId", socket.toString());
            // The reader starts before the page gets the connectId, so a datagram can arrive
            // before the connect callback runs.
            ThreadUtils.execute(new UdpReadThread(socket));
            callBack(connectCallback, jsonObject.toString());
            Logger.info(logTag, "udp connect ok");
            result = socket;

        } catch (SocketException e) {
            Logger.error(logTag, "", e);
            // The socket may still be null if the DatagramSocket constructor itself threw.
            if (socket != null) {
                socket.close();
            }
            callBack(connectCallback, "{\"Error\":\"-1\"}");
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
            socket.close();
            callBack(connectCallback, "{\"Error\":\"-1\"}");
        }

        return result;
    }

    /**
     * Always returns true. Closing makes a blocked receive throw, so the reader sends
     * {"Error":"-1"} and exits.
     */
    public boolean disconnect() {

        if (socket != null) {
            socket.disconnect();
            socket.close();
        }
        return true;
    }

    /**
     * The whole encoded message goes out as one datagram to the connected peer. Returns false on
     * IOException, which is only logged.
     */
    public boolean send(String orderData) {

        boolean result = false;
        byte[] writeBytes = SocketClientUtil.getByteResult(dataType, orderData);
        DatagramPacket writePacket = new DatagramPacket(writeBytes, writeBytes.length);
        try {
            socket.send(writePacket);
            result = true;
        } catch (IOException e) {
            Logger.error(logTag, "", e);
        }
        return result;
    }

    public void callBack(String function, String result) {
        Logger.error("udp AppJSBridge", "  function--" + function + " ,result--" + result);
        Logger.error(logTag, "udp 160 : " + result);
        String jsResult = escapeJsString(result);
        final String script;
        if (StringUtils.isEmpty(iframeName)) {
            script = "javascript: " + function + "('" + jsResult + "')";
        } else {
            script = "javascript: iframeCallback('" + jsResult + "','" + iframeName + "','" + function + "')";
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\'':
                    builder.append("\\x27");
                    break;
                case '%':
                    builder.append("\\x25");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\u2028':
                    builder.append("\\u2028");
                    break;
                case '\u2029':
                    builder.append("\\u2029");
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Reuses one 1024-byte buffer and packet for every receive; a datagram longer than the buffer
     * is cut to fit.
     */
    final class UdpReadThread implements Runnable {
        private DatagramSocket socket = null;

        public UdpReadThread(DatagramSocket socket) {
            this.socket = socket;
        }

        @Override
        public final void run() {

            // Cleared only by an IOException or JSONException, so timeouts never end the loop.
            boolean keepReading = true;

            byte[] buffer = new byte[1024];

            DatagramPacket readPacket = new DatagramPacket(buffer, buffer.length);

            do {
                try {
                    socket.receive(readPacket);
                    JSONObject jsonObject = new JSONObject();

                    // only the bytes of the received datagram
                    byte[] received = Arrays.copyOf(readPacket.getData(), readPacket.getLength());
                    jsonObject.put("data", SocketClientUtil.getResult(dataType, received));
                    Logger.info(logTag, "udp: " + jsonObject.toString());
                    callBack(receiveCallback, jsonObject.toString());
                } catch (SocketTimeoutException e) {
                    Logger.debug(logTag, "UdpClientReadThread has SocketTimeoutException", e);
                } catch (IOException e) {
                    Logger.error(logTag, "", e);
                    callBack(receiveCallback, "{\"Error\":\"-1\"}");
                    keepReading = false;
                } catch (JSONException e) {
                    Logger.error(logTag, "", e);
                    callBack(receiveCallback, "{\"Error\":\"-1\"}");
                    keepReading = false;
                }
            } while (keepReading);
        }
    }
}
