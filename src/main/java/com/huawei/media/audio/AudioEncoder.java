/*
 * Contract for writing 16-bit PCM samples as encoded audio bytes.
 */
package com.huawei.media.audio;

public abstract interface AudioEncoder
{
    public abstract int encode(short[] pcm16, int count, byte[] data, int offset);
    
    public abstract int getSampleCount(int frameSize);
}
