/*
 * Manages one TCP connection for a WebView page. connect takes a socket from TCPUtils.initSSL,
 * connects it and reports the outcome to connectCallback. On success it starts a TcpReadThread
 * that passes every chunk it reads to receiveCallback until the stream ends or fails. send writes
 * encoded bytes on the same socket. disconnect closes the socket, which makes the reader's blocked
 * read throw and end the loop. Every message to the page goes through callBack, which escapes the
 * payload and posts loadUrl to the WebView's thread.
 */
package com.huawei.netopen.mobile.sdk.network.socket;

import android.webkit.WebView;

import com.huawei.netopen.common.util.FileUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.util.TCPUtils;
import com.huawei.netopen.common.utils.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpClient {
    private static final String logTag = TcpClient.class.getName();

    private WebView webView;

    private String dataType;

    private String receiveCallback;

    private String connectCallback;

    private String iframeName;

    /**
     * Set by connect and shared by send and disconnect; the reader gets its own reference.
     */
    private Socket socket;

    public TcpClient(WebView webView, String iframeName, String dataType, String receiveCallback,
            String connectCallback) {
        this.webView = webView;
        this.dataType = dataType;
        this.receiveCallback = receiveCallback;
        this.connectCallback = connectCallback;
        this.iframeName = iframeName;
    }

    /**
     * Returns the connected socket, or null on any failure. Every path calls connectCallback once,
     * with either {"Error":"0","connectId":...} or {"Error":"-1"}. The timeout is the connect
     * timeout in milliseconds.
     */
    public Socket connect(String ip, int port, int timeout) {

        Socket result = null;

        JSONObject jsonObject = new JSONObject();

        socket = TCPUtils.initSSL();

        if (socket != null) {
            InetSocketAddress sockAddr = new InetSocketAddress(ip, port);
            try {
                // Linger is off, so close returns at once. TCP_NODELAY sends small commands
                // without delay. The 100000 ms (100 s) read timeout makes an idle read throw
                // SocketTimeoutException, which the reader treats as "keep waiting".
                socket.setSoLinger(false, 0);
                socket.setTcpNoDelay(true);
                socket.setKeepAlive(true);
                socket.setSoTimeout(100000);
                socket.connect(sockAddr, timeout);
                jsonObject.put("Error", "0");
                // This connectId is the same string SocketClient uses as its map key.
                jsonObject.put("connectId", socket.toString());
                result = socket;
            } catch (IOException e) {
                Logger.error(logTag, "", e);
                try {
                    socket.close();
                } catch (IOException e1) {
                    Logger.error(logTag, "", e);
                }
                callBack(connectCallback, "{\"Error\":\"-1\"}");
                return result;
            } catch (JSONException e) {
                Logger.error(logTag, "tcp json", e);
                try {
                    socket.close();
                } catch (IOException e1) {
                    Logger.error(logTag, "", e);
                }
                callBack(connectCallback, "{\"Error\":\"-1\"}");
                return result;
            }
            // The reader starts only after a successful connect, and before the page learns the
            // connectId.
            ThreadUtils.execute(new TcpReadThread(socket));
            callBack(connectCallback, jsonObject.toString());
        } else {
            callBack(connectCallback, "{\"Error\":\"-1\"}");
        }
        return result;
    }

    /**
     * Returns false only if close throws; a client that never got a socket reports true.
     */
    public boolean disconnect() {

        boolean result = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.error(logTag, "", e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Encodes with the stored data type, then writes and flushes. Returns false on IOException,
     * which is only logged and not sent to the page.
     */
    public boolean send(String orderData) {

        boolean result = false;
        try {
            socket.getOutputStream().write(SocketClientUtil.getByteResult(dataType, orderData));
            socket.getOutputStream().flush();
            result = true;
        } catch (UnsupportedEncodingException e) {
            Logger.error(logTag, "", e);
        } catch (IOException e) {
            Logger.error(logTag, "", e);
        }
        return result;
    }

    /**
     * With an empty iframeName, function "onConn" and result {"Error":"0"}, this builds
     * javascript: onConn('{"Error":"0"}'). With iframeName "f1", it builds javascript:
     * iframeCallback('{"Error":"0"}','f1','onConn'). Posting to the WebView lets the reader thread
     * call this too.
     */
    public void callBack(String function, String result) {
        Logger.error("TCP AppJSBridge", "  function--" + function + " ,result--" + result);
        Logger.error(logTag, "tcp 186 : " + result);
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

    /**
     * Makes the payload fit inside a single-quoted JavaScript string. Backslashes are doubled, a
     * quote becomes \x27 (so it's becomes it\x27s), % becomes \x25 so loadUrl does not take it as
     * a URL escape, and CR, LF, U+2028 and U+2029 are escaped because they end a string literal
     * line. Null passes through as null.
     */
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
     * Runs on a ThreadUtils worker and blocks on reads for as long as the connection lives.
     */
    final class TcpReadThread implements Runnable {
        private Socket socket;

        public TcpReadThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public final void run() {
            InputStream readStream = null;
            try {
                readStream = socket.getInputStream();
            } catch (IOException e) {
                Logger.error(logTag, "TcpClientReadThread has IOException");
            }

            if (readStream == null) {
                Logger.error(logTag, "readStream is null");
            } else {
                // Reads up to 1024 bytes at a time, and each read is sent as its own message, so
                // one message from the peer may reach the page split across callbacks or merged
                // with the next one.
                byte[] readBytes = new byte[1024];
                int readNum;
                try {
                    // readNum set to -1 ends the loop. A normal end of stream (read returns -1)
                    // stops it quietly, while an error stops it after sending {"Error":"-1"}.
                    do {
                        try {
                            readNum = readStream.read(readBytes);
                            if (readNum > 0) {
                                JSONObject jsonObject = new JSONObject();
                                byte[] tmpBytes = new byte[readNum];
                                // Only the readNum bytes just read are copied, so leftover bytes
                                // from an earlier, longer read are never sent.
                                System.arraycopy(readBytes, 0, tmpBytes, 0, tmpBytes.length);
                                jsonObject.put("data", SocketClientUtil.getResult(dataType, tmpBytes));
                                Logger.info(logTag, "tcp:" + jsonObject.toString());
                                callBack(receiveCallback, jsonObject.toString());
                            }
                        } catch (SocketTimeoutException e) {
                            // A read timeout is not an error; setting 0 keeps the loop going.
                            readNum = 0;
                        } catch (IOException e) {
                            // This branch also covers the socket being closed by disconnect.
                            Logger.error(logTag, "", e);
                            callBack(receiveCallback, "{\"Error\":\"-1\"}");
                            readNum = -1;
                        } catch (JSONException e) {
                            Logger.error(logTag, "", e);
                            callBack(receiveCallback, "{\"Error\":\"-1\"}");
                            readNum = -1;
                        }
                    } while (readNum != -1);
                } finally {
                    // close the stream only once reading has ended
                    FileUtil.closeIoStream(readStream);
                }
            }
        }
    }
}
