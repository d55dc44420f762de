package com.huawei.netopen.smarthome.rtspproxy.audio;

import java.io.IOException;

/**
 * 音频解码器
 *
 */
public interface AudioDecoder {
    /**
     * 解码
     *
     * @param samples short[]
     * @param data byte[]
     * @param length int
     * @param offset int
     * @return int
     * @throws IOException
     */
    int decode(short[] samples, byte[] data, int length, int offset) throws IOException;

    /**
     * 获取采样点数
     *
     * @param dataLength int
     * @return int
     */
    int getSampleCount(int dataLength);
}
