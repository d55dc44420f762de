package com.huawei.netopen.smarthome.rtspproxy.audio;

/**
 * 
 * 音频编码器
 *
 */
public interface AudioEncoder {
    /**
     * 编码
     *
     * @param samples short[]
     * @param length int
     * @param data byte[]
     * @param offset int
     * @return int
     */
    int encode(short[] samples, int length, byte[] data, int offset);

    /**
     * 获取采样点数
     *
     * @param dataLength int
     * @return int
     */
    int getSampleCount(int dataLength);
}
