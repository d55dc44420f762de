package com.huawei.smarthome.rtspproxy.client;

/**
 * 声学回音抑制
 *
 */
public class AcousticEchoCanceler {

	/**
	 * loadLibrary
	 */
	static {
		// If the audioeffect library is missing, class initialization throws UnsatisfiedLinkError.
		// The native methods bind by class and method name.
		System.loadLibrary("audioeffect");
	}

	/**
	 * 开启声学回音抑制
	 */
	public native void init();

	/**
	 * 关闭声学回音抑制
	 */
	public native void destroy();

	/**
	 * capture
	 *
	 * @param input 输入
	 * @param output 输出
	 */
	public native void capture(short[] input, short[] output);

	/**
	 * playback
	 *
	 * @param output 输出
	 */
	public native void playback(short[] output);

	/**
	 * echoCancel
	 *
	 * @param input 输入
	 * @param out 输出
	 * @param outsize 输出尺寸
	 */
	public native void echoCancel(short[] input, short[] out, short[] outsize);
}
