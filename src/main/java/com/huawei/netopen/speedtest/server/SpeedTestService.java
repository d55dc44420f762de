/*
 * Runs the local speed-test server as one shared instance. start checks for Wi-Fi and launches a
 * thread that binds SPEED_TEST_PORT and hands each accepted connection to its own ServerThread;
 * stop closes the listening socket. startToken marks the current start, so a stop or restart that
 * happens while the thread is still binding makes that thread close its new socket and quit. Every
 * read and write of server and startToken happens while holding this object's monitor.
 */
package com.huawei.netopen.speedtest.server;

import android.content.Context;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.NetworkUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SpeedTestService {
    public static final int SPEED_TEST_PORT = 12345;

    private Context context = null;

    private static SpeedTestService speedTestService = null;

    private ServerSocket server = null;

    private Object startToken = null;

    private SpeedTestService(Context context) {
        this.context = context;
    }

    /**
     * The context passed on the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public synchronized static SpeedTestService getServiceInstance(Context context) {
        if (null == speedTestService) {
            speedTestService = new SpeedTestService(context);
            return speedTestService;
        }
        return speedTestService;
    }

    public synchronized boolean start() {
        boolean ret = false;
        if (NetworkUtils.WIFI != NetworkUtils.getNetworkState(context)) {
            Logger.error("SpeedTestService", "speedtest no wifi");
        } else {
            // A bound server and a start whose thread has not yet bound both count as already
            // running.
            if (null != server || null != startToken) {
                Logger.error("SpeedTestService", "speedtest server already start");
            } else {
                final Object token = new Object();
                startToken = token;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Socket request = null;
                        ServerSocket socket = null;

                        try {
                            socket = new ServerSocket(SPEED_TEST_PORT);
                            // stop may have cleared startToken while the port was being bound. A
                            // mismatch means this start was cancelled, so the socket is closed to
                            // free the port.
                            synchronized (SpeedTestService.this) {
                                if (token != startToken) {
                                    socket.close();
                                    return;
                                }
                                server = socket;
                            }
                            Logger.info("SpeedTestService", "ip:" + socket.getLocalSocketAddress() + "----port: "
                                    + socket.getLocalPort());
                            Logger.info("SpeedTestService", "server ip:" + socket.getInetAddress());
                            // Only an exception leaves this loop, for example accept failing after
                            // stop has closed the server socket.
                            while (true) {

                                request = socket.accept();
                                request.setSoTimeout(15000);
                                ServerThread serverThread = new ServerThread(request);
                                serverThread.start();
                            }

                        } catch (Exception e) {
                            Logger.error("SpeedTestService", "SpeedTestService error", e);
                            synchronized (SpeedTestService.this) {
                                // Clears the token only when this start failed before publishing
                                // its socket, for example when the port could not be bound, so
                                // that a later start is allowed. Once server is set, stop does the
                                // reset instead.
                                if (token == startToken && null == server) {
                                    startToken = null;
                                }
                            }
                        }
                    }
                }).start();

                // true means the thread was launched, not that the port is already bound.
                ret = true;
            }
        }
        return ret;
    }

    public synchronized void stop() {
        startToken = null;
        if (null != server) {
            try {
                server.close();
                // If close throws, server stays set, and start keeps refusing until a later stop
                // succeeds.
                server = null;
                Logger.info("SpeedTestService", "SpeedTestService stop");
            } catch (IOException e) {
                Logger.error("SpeedTestService", "stop error", e);
            }
        }
    }

    public static String getSpeedTestServiceUrl(Context ctx) {
        return "http://" + NetworkUtils.getLocalWiFiIP(ctx) + ":" + SPEED_TEST_PORT;
    }

}
