/*
 * Converts 16-bit PCM to and from G.711 mu-law with lookup tables built once in the static block.
 * Encoding indexes by the sample shifted right three bits. Each sample maps to one byte.
 */
package com.huawei.media.audio;

public class G711UCodec
    implements AudioEncoder, AudioDecoder
{
    private static byte[] table13to8;
    private static short[] table8to16;
    
    static
    {
        table13to8 = new byte[8192];
        table8to16 = new short[256];
        int seg = 1;
        // Eight segments of 16 codes, each starting at (seg << 4) - 16, with negatives at 8191 -
        // i. For example, 1000 gives index 125, which is code 1 of seg 8 (112..239), and encodes
        // as 49 ^ 0x7F.
        for (int codeOf16 = 0; seg <= 128; codeOf16 += 16)
        {
            int pcm13 = (seg << 4) - 16;
            for (int codeNo = 0; codeNo < 16; codeNo++)
            {
                int g11u8 = codeOf16 + codeNo ^ 0x7F;
                byte positiveCode = (byte) g11u8;
                byte negativeCode = (byte) (g11u8 + 128);
                for (int i = pcm13; i < pcm13 + seg; i++)
                {
                    table13to8[i] = positiveCode;
                    table13to8[(8191 - i)] = negativeCode;
                }
                pcm13 += seg;
            }
            seg <<= 1;
        }
        // Full-scale negative samples (indices 4096..4111) take the largest negative code.
        java.util.Arrays.fill(table13to8, 4096, 4112, (byte) -128);
        for (int i = 0; i <= 7; i++)
        {
            int codeOfSegOf16 = i << 4;
            for (int codeNo = 0; codeNo < 16; codeNo++)
            {
                // Parses as (((codeNo + 16) << i) - 16) << 3, the low edge of the range. Code 1 of
                // segment 3 gives 960, so 1000 decodes to 960.
                int pcm16 = ((codeNo + 16 << i) - 16 << 3);
                table8to16[(codeOfSegOf16 ^ 0x7F)] = ((short) pcm16);
                table8to16[((codeOfSegOf16 ^ 0x7F) + 128)] = ((short) (65536 - pcm16));
                codeOfSegOf16++;
            }
        }
    }
    
    @Override
    public int decode(short[] pcm16, byte[] pcm8, int len, int off)
    {
        for (int i = 0; i < len; off++)
        {
            pcm16[i] = table8to16[(pcm8[off] & 0xFF)];i++;
        }
        return len;
    }
    
    @Override
    public int encode(short[] pcm16, int len, byte[] g11u8, int off)
    {
        for (int i = 0; i < len; off++)
        {
            // The arithmetic shift keeps the sign, and the mask wraps negatives into the top: -8
            // gives index 8191, the mirror of index 0.
            g11u8[off] = table13to8[(pcm16[i] >> 3 & 0x1FFF)];i++;
        }
        return len;
    }
    
    @Override
    public int getSampleCount(int len)
    {
        return len;
    }
}
