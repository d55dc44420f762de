/*
 * Converts 16-bit PCM to and from G.711 A-law with lookup tables built once in the static block.
 * Encoding indexes by the sample's top 12 bits read as unsigned. Each sample maps to one byte.
 */
package com.huawei.media.audio;

public class G711ACodec
    implements AudioEncoder, AudioDecoder
{
    private static byte[] table12to8;
    private static short[] table8to16;
    
    static
    {
        table12to8 = new byte[4096];
        table8to16 = new short[256];
        
        int seg = 1;
        for (int code = 0; code < 16; code++)
        {
            int g11a8 = code ^ 0x55;
            table12to8[code] = ((byte) g11a8);
            // Index 4095 - i is the 12-bit complement of i, where negative samples land. Adding
            // 0x80 sets their sign bit.
            table12to8[4095 - code] = ((byte) (g11a8 + 0x80));
        }
        // Seven segments of 16 codes, each code spanning seg indices. For example, 1000 gives
        // index 62, which is code 15 of seg 2 (32..63), and encodes as 47 ^ 0x55.
        for (int codeOfSeg = 16; seg <= 64; codeOfSeg += 16)
        {
            int pcm12 = seg << 4;
            for (int code = 0; code < 16; code++)
            {
                int g11a8 = codeOfSeg + code ^ 0x55;
                byte positiveCode = (byte) g11a8;
                byte negativeCode = (byte) (g11a8 + 128);
                for (int i = pcm12; i < pcm12 + seg; i++)
                {
                    table12to8[i] = positiveCode;
                    table12to8[4095 - i] = negativeCode;
                }
                pcm12 += seg;
            }
            seg <<= 1;
        }
        for (int i = 0; i < 16; i++)
        {
            int pcm16 = i << 4;
            table8to16[i ^ 0x55] = ((short) pcm16);
            table8to16[(i + 128) ^ 0x55] = ((short) (65536 - pcm16));
        }
        for (seg = 1; seg <= 7; seg++)
        {
            int codeOf16 = seg << 4;
            for (int codeNo = 0; codeNo < 16; codeNo++)
            {
                // Parses as (codeNo + 16) << (seg + 3), the low edge of the range. Code 15 of seg
                // 2 gives 992, so 1000 decodes to 992.
                int pcm16 = codeNo + 16 << seg + 3;
                table8to16[codeOf16 ^ 0x55] = ((short) pcm16);
                table8to16[(codeOf16 + 128) ^ 0x55] = ((short) (65536 - pcm16));
                codeOf16++;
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
    public int encode(short[] pcm16, int len, byte[] g11a8, int off)
    {
        for (int i = 0; i < len; off++)
        {
            g11a8[off] = table12to8[((pcm16[i] & 0xFFFF) >> 4)];i++;
        }
        return len;
    }
    
    @Override
    public int getSampleCount(int len)
    {
        return len;
    }
}
