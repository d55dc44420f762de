package com.huawei.smarthome.rtspproxy.client;

import com.huawei.smarthome.rtspproxy.RstpDescriptorReciever;

/**
 * Rtsp客户端
 *
 */
public class RtspClient {
    static {
        // JNI binds natives by name and signature, so renaming or re-signing these methods, or the
        // RstpDescriptorReciever methods handed to them, breaks the binding. A missing rtspproxy
        // library fails class initialization.
        System.loadLibrary("rtspproxy");
    }

    /**
     * 连接Rtsp 服务器代理
     *
     * @param connectId 连接ID
     * @param isP2p p2p模式
     * @param ip ip
     * @param port 端口号
     * @param reciever 接受
     * @param tcpFailCallBack tcp失败回调
     * @param backChannelSdp 回传通道SDP
     * @return 错误码
     */
    public native int connectRtspServerProxy(int connectId, boolean isP2p, String ip, int port, RstpDescriptorReciever reciever,Runnable tcpFailCallBack,String backChannelSdp);

    /**
     * 断开
     *
     * @param connectId 连接ID
     */
    public native void disconnect(int connectId);

    /**
     * startp2p
     *
     * @param localid 本地ID
     * @param time 时间
     * @param appId 应用程序ID
     * @param appSec 应用程序密钥
     * @param reciever 接收机
     * @return 错误码
     */
    public native int startp2p(String localid, int time, String appId, String appSec, RstpDescriptorReciever reciever);

    /**
     * 停止p2p
     */
    public native void stopp2p();

    /**
     * preStop
     *
     * @return 错误码
     */
    public native int preStop();

    public native String getBackChannelDesc();

    public native int getBackChannelPort();

    public native String getP2pUuid();

    public native void onAnswer(int connectId, String sdp, Runnable tcpCallBack);
    public native int getRtspPort();
    public native int isNear();
}
