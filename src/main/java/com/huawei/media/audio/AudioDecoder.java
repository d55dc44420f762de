/*
 * Contract for turning encoded audio bytes into 16-bit PCM samples.
 */
package com.huawei.media.audio;

import java.io.IOException;

public abstract interface AudioDecoder
{
    public abstract int decode(short[] pcm16, byte[] data, int count, int offset)
        throws IOException;
    
    public abstract int getSampleCount(int frameSize);
}
