package com.huawei.smarthome.rtspproxy.client;

/**
 *实时传输协议音频发送器
 *
 */
public class RtpAudioSender {
    /**
     * loadLibrary
     */
    static {
        // If rtpaudio is missing, class initialization fails with UnsatisfiedLinkError. Native
        // binding depends on these class and method names.
        System.loadLibrary("rtpaudio");
    }

    /**
     * send
     *
     * @param data 数据
     */
    public native void send(byte[] data);

    /**
     * 开始
     *
     * @param ip ip
     * @param port 端口号
     * @param channel 频道
     */
    public native void start(String ip,int port,int channel);

    /**
     * 停止
     */
    public native void stop();
}
