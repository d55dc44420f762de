/*
 * Declares native noise-suppression calls backed by the audioeffect library, which is loaded when
 * the class is initialised.
 */
package com.huawei.smarthome.rtspproxy.client;

/**
 * 噪音抑制
 *
 */
public class NoiseSuppress {
    /**
     * loadLibrary
     */
    static {
        System.loadLibrary("audioeffect");
    }

    /**
     * No Java code in this class reads or writes it.
     */
    public int mNativeContext;

    /**
     * 开启噪音抑制
     */
    public native void init();

    /**
     * 关闭噪音抑制
     */
    public native void destroy();

    /**
     * 噪音抑制处理
     *
     * @param output 输出
     */
    public native void process(short[] output);
}
