/*
 * Receiver contract for a connection's descriptor bytes and for an error code.
 */
package com.huawei.netopen.smarthome.rtspproxy;

/**
 *
 * 设置Reciever
 *
 */
public interface RstpDescriptorReciever {
    void setDescriptor(int connectId, byte[] descriptor);

    void setErrCode(int errCode);
}
