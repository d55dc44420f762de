/*
 * Maps 16-bit PCM samples to 8-bit mu-law codes and back through two tables filled once by the
 * static block; encode and decode look up one value per sample.
 */
package com.huawei.netopen.smarthome.rtspproxy.audio;

/**
 * 
 * μ率压缩
 * 
 *
 */
public class G711UCodec implements AudioDecoder, AudioEncoder {
    /**
     * Encoding uses a 13-bit index, (sample >> 3) & 0x1FFF. Index 8191 - k holds the negative
     * counterpart of index k.
     */
    private static byte[] encodeTable = new byte[8192];
    private static short[] decodeTable = new short[256];

    static {
        int p, point, value, end;
        int j = 0;
        // Segment p, for p = 1 to 128 doubling, starts at (p << 4) - 16 and gives 16 codes p
        // indices each, so p = 1 fills 0 to 15 and p = 128 fills 2032 to 4079.
        for (p = 1; p <= 128; p <<= 1, j += 16) {
            point = (p << 4) - 16;
            for (int i = 0; i < 16; ++i) {
                value = (i + j) ^ 0x7F;
                byte v = (byte) value;
                byte nv = (byte) (value + 128);
                end = point + p;
                for (int k = point; k < end; ++k) {
                    encodeTable[k] = v;
                    encodeTable[8191 - k] = nv;
                }
                point += p;
            }
        }

        for (p = 0; p <= 7; ++p) {
            point = p << 4;
            for (int i = 0; i < 16; ++i) {
                value = (((i + 16) << p) - 16) << 3;
                decodeTable[point ^ 0x7F] = (short) value;
                // Writing 65536 - value into a short stores -value; e.g. p = 0, i = 1 gives 8 and
                // its +128 slot -8.
                decodeTable[(point ^ 0x7F) + 128] = (short) (65536 - value);
                ++point;
            }
        }
    }

    @Override
    public int decode(short[] out, byte[] in, int length, int offset) {
        for (int i = 0; i < length; i++, offset++) {
            out[i] = decodeTable[(0xFF & in[offset])];
        }
        return length;
    }

    @Override
    public int encode(short[] in, int length, byte[] out, int offset) {
        for (int i = 0; i < length; i++, offset++) {
            out[offset] = encodeTable[(in[i] >> 3) & 0x1FFF];
        }
        return length;
    }

    @Override
    public int getSampleCount(int dataLength) {
        return dataLength;
    }
}
