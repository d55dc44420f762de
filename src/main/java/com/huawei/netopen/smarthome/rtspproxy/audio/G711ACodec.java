/*
 * Maps 16-bit PCM samples to 8-bit A-law codes and back by table lookup; the static block fills
 * both tables once, and encode and decode keep no other state.
 */
package com.huawei.netopen.smarthome.rtspproxy.audio;

/**
 * 
 * a率压缩
 *
 */
public class G711ACodec implements AudioDecoder, AudioEncoder {
	private static byte[] encodeTable = new byte[4096];
	private static short[] decodeTable = new short[256];

	static {
		int p, tableIndex, byteIndex;
		int endPoint, startPoint;
		int j = 16;
		for (int i = 0; i < 16; ++i) {
			encodeTable[i] = (byte) (i ^ 0x55);
			encodeTable[4095 - i] = (byte) (i ^ 0x55 ^ 0x80);
		}
		// 量化表的生成
		for (p = 1; p <= 64; p <<= 1, j += 16) {
			// Segment p, for p = 1, 2, 4 up to 64, starts at index p << 4 and gives each of 16
			// codes p indices, so p = 1 fills 16 to 31 and p = 64 fills 1024 to 2047.
			startPoint = p << 4;
			for (int i = 0; i < 16; ++i) {
				tableIndex = i + j;
				byteIndex = tableIndex ^ 0x55;
				byte value = (byte) byteIndex;
				byte negativeValue = (byte) (byteIndex ^ 0x80);
				endPoint = startPoint + p;
				for (int k = startPoint; k < endPoint; ++k) {
					encodeTable[k] = value;
					encodeTable[4095 - k] = negativeValue;
				}
				startPoint += p;
			}
		}
		// 解码表
		int value = 0;
		for (tableIndex = 0, byteIndex = 0; byteIndex < 16; ++byteIndex) {
			value = byteIndex << 4;
			decodeTable[tableIndex ^ 0x55] = (short) (value);
			decodeTable[(tableIndex ^ 0x55) + 128] = (short) (65536 - (value));
			++tableIndex;
		}
		for (p = 1; p <= 7; ++p) {
			startPoint = p << 4;
			for (byteIndex = 0; byteIndex < 16; ++byteIndex) {
				value = (((byteIndex + 16) << (p + 3)));
				decodeTable[startPoint ^ 0x55] = (short) (value);
				decodeTable[(startPoint ^ 0x55) + 128] = (short) (65536 - (value));
				++startPoint;
			}
		}
	}

	public int decode(short[] out, byte[] in, int length, int offset) {
		for (int i = 0; i < length; i++, offset++) {
			out[i] = decodeTable[((int) in[offset]) & 0xFF];
		}
		return length;
	}

	public int encode(short[] in, int length, byte[] out, int offset) {
		for (int i = 0; i < length; i++, offset++) {
			// Masking to 0xFFFF reads the sample as unsigned, so negatives land in 2048 to 4095;
			// e.g. -1 gives index 4095, the mirror of index 0.
			out[offset] = encodeTable[(in[i] & 0xFFFF) >> 4];
		}
		return length;
	}

	public int getSampleCount(int dataLength) {
		return dataLength;
	}
}
