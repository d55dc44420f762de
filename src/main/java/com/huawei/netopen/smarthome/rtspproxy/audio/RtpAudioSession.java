package com.huawei.netopen.smarthome.rtspproxy.audio;

import java.io.IOException;
import java.net.InetAddress;

/**
 * 实时传输支持的音频格式
 */
public interface RtpAudioSession {
    /**
     * 初始化
     * 
     * @param address InetAddress
     * @param port int
     * @throws IOException
     */
    void init(InetAddress address, int port) throws IOException;

    /**
     * 播放
     * 
     * @param data short[]
     */
    void playback(short[] data);

    /**
     * 开始
     */
    void start();

    /**
     * 停止
     */
    void stop();

    /**
     * 销毁
     */
    void destroy();

    /**
     * 获取编码标识
     *
     * @return int
     */
    int getCodecId();

    /**
     * 获取采样率
     *
     * @return int
     */
    int getSampleRate();

    /**
     * 名称
     *
     * @return String
     */
    String getName();
}
