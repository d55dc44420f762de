/*
 * Lists the two supported payload ids, 0 and 8, as sessions and maps an id to a new session or to
 * a G.711 encoder or decoder.
 */
package com.huawei.netopen.smarthome.rtspproxy.audio;

/**
 * 音频工厂
 *
 */
public final class RtpAudioFactory {
    /**
     * PCMU
     */
    public static final int PCMU = 0;

    /**
     * PCMA
     */
    public static final int PCMA = 8;

    private RtpAudioFactory() {
    }

    /**
     * 支持的音频格式
     * 返回值
     * 1.RtpAudioSessionImpl(0)  
     * 2.RtpAudioSessionImpl(8) 
     * @return RtpAudioSession[] 支持的音频格式
     */
    public static RtpAudioSession[] getSystemSupportedAudioSessions() {
        // Each call builds fresh sessions; the constructor only records the id, so nothing is
        // started.
        return new RtpAudioSession[] { new RtpAudioSessionImpl(PCMU), new RtpAudioSessionImpl(PCMA) };
    }

    /**
     * 创建音频Session
     * 
     * @param codecId int
     * @return RtpAudioSession
     */
    public static RtpAudioSession createAudioSession(int codecId) {
        // A matching id yields another new session rather than the listed one; any id other than 0
        // or 8 yields null.
        RtpAudioSession[] audioSessions = getSystemSupportedAudioSessions();
        for (RtpAudioSession session : audioSessions) {
            if (session.getCodecId() == codecId) {
                return new RtpAudioSessionImpl(codecId);
            }
        }
        return null;
    }

    /**
     * 创建音频编码器
     * 
     * @param codecId int
     * @return AudioEncoder
     */
    public static AudioEncoder createEncoder(int codecId) {
        // Only PCMA selects the A-law codec; every other id, listed or not, gets the mu-law codec.
        if (codecId == PCMA) {
            return new G711ACodec();
        } else {
            return new G711UCodec();
        }
    }

    /**
     * 创建音频解码器
     * 
     * @param codecId int
     * @return AudioDecoder
     */
    public static AudioDecoder createDecoder(int codecId) {
        if (codecId == PCMA) {
            return new G711ACodec();
        } else {
            return new G711UCodec();
        }
    }
}
