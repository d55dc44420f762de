/*
 * Exposes an RTSP proxy client as native methods only. A connect call takes a client id, endpoint
 * details, a descriptor receiver, a disconnect callback and a log path, and disconnect takes a
 * client id.
 */
package com.huawei.netopen.smarthome.rtspproxy.client;

import com.huawei.netopen.smarthome.rtspproxy.RstpDescriptorReciever;

public class RtspClient {

    static {
        // Runs once when the class is initialized, so the native methods are bound before any
        // call; if the library cannot be loaded, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("rtspproxy");
    }

    public native int isNear();

    public native int getRtspPort();

    public native String getP2pUuid();

    public native int getBackChannelPort();

    public native int connectRtspServerProxy(int clientId, boolean t2pFlag, String inProtocol, int inPort, String uuid, String inIp,
                                             RstpDescriptorReciever descriptorReceiver, Runnable onDisconnect, String logPath);

    public native void disconnect(int clientId);

    public native void onAnswer(int fd, String answer, Runnable answerCompleteListener);

    public native String getBackChannelDesc();
}
