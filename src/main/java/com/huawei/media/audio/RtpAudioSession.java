/*
 * Contract for an RTP audio session. It reports its codec id, name and sample rate. init takes an
 * address and port, start and stop control the session, playback takes PCM samples, and destroy
 * ends it.
 */
package com.huawei.media.audio;

import java.io.IOException;
import java.net.InetAddress;

public abstract interface RtpAudioSession
{
    public abstract void destroy();
    
    public abstract int getCodecId();
    
    public abstract String getName();
    
    public abstract int getSampleRate();
    
    public abstract void init(InetAddress address, int port)
        throws IOException;
    
    public abstract void playback(short[] samples);
    
    public abstract void start();
    
    public abstract void stop();
}
