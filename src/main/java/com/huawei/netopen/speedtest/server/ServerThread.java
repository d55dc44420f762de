/*
 * Serves one accepted speed-test connection: it writes an HTTP 200 header that announces DATA_SIZE
 * bytes, then streams the bytes of the data string over and over until exactly that many have gone
 * out, logs the time taken and closes the socket. The response is written without reading the
 * request, and any IOException ends the transfer, with the socket closed in the finally block.
 */
package com.huawei.netopen.speedtest.server;

import android.os.SystemClock;

import com.huawei.netopen.common.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 处理http客户端请求
 */
public class ServerThread extends Thread {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. The same value goes into Content-Length and also bounds
     * the write loop, so the announced and the sent body length always agree.
     */
    public static final int DATA_SIZE = 10 * 1024 * 1024;

    private Socket socket = null;
    
    public ServerThread(Socket socket) {
        super();
        this.socket = socket;
    }

    private static String data = "abcdefghabcdefghijklmnopqrstabcdefghijklmnopqrstabcdefghijklmnopqrstabcdefghijklmnopqrstabcdefghijklmnopqrstabcdefghijklmnopqrstabcdefghijklmnopqrstabcdefghijklmnopqrstabcdefghijklmnopqrstabcdefghijklmnopqrstabcdefghijklmnopqrstabcdefghijklmnopqrstabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcabcdefghijklmnopqrstabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcabcdefghijklmnopqrstabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcabcdefghijklmnopqrstabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcabcdefghijklmnopqrstabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcabcdefghijklmnopqrstabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcabcdefghijklmnopqrstabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcabcdefghijklmnopqrstabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcabcdefghijklmnopqrstabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxdefghijklmnopqrstabcdefgbcabchijklmnopqrsefghijuvwx";

    @Override
    public void run() {
        try {
            if (socket != null) {
                // HTTP协议
                OutputStream out = socket.getOutputStream();
                byte[] bytes = data.getBytes();
                String header = "HTTP/1.1 200 OK\r\n" + "Content-Type:" + "text/html;charset:" + "GBK"
                    + "\r\n" + "Content-Length:" + DATA_SIZE + "\r\n" + "Connection: Keep-Alive\r\n\r\n";
                out.write(header.getBytes());

                // currentThreadTimeMillis counts only the time this thread spent running, not
                // elapsed wall time, so time spent waiting on the network adds little to the
                // logged figure.
                long start = SystemClock.currentThreadTimeMillis();
                int len = bytes.length;
                int sum = 0;

                // Chunks are written until the running count reaches DATA_SIZE; the last one is trimmed.
                while (sum < DATA_SIZE) {
                    // A whole chunk is taken until less than one chunk remains. With a 1,000-byte
                    // chunk, 10,485 full writes reach 10,485,000 and the last write sends the
                    // remaining 760.
                    int n = Math.min(len, DATA_SIZE - sum);
                    out.write(bytes, 0, n);
                    sum += n;
                    out.flush();
                }
                out.flush();
                out.close();
                long end = SystemClock.currentThreadTimeMillis();
                Logger.info("ServerThread", "ServerThread waste " + (end - start));
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // On success the socket is already closed, and closing it again has no effect; this
            // close matters when an exception leaves the try block early.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
