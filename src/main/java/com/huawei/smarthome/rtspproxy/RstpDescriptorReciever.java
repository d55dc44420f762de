package com.huawei.smarthome.rtspproxy;

/**
 * Rtsp 描述符接受者
 *
 */
public interface RstpDescriptorReciever {
    /**
     * 描述符接受者
     *
     * @param connectid 连接ID
     * @param decrip 描述符
     */
    void setDescriptor(int connectid, byte[] decrip);

    /**
     * 设置错误码
     *
     * @param errcode 错误码
     */
    void setErrCode(int errcode);

    /**
     * 清理描述符
     */
    void cleanDec();

    /**
     * p2p就绪
     */
    void p2pready();

    /**
     * 输出jni日志
     *
     * @param jniLogout jni日志内容
     */
    void jniLogout(byte[] jniLogout);

    /**
     * 上报流量速度
     *
     * @param up 上行
     * @param down 下行
     */
    void reportSpeed(long up,long down);
}
