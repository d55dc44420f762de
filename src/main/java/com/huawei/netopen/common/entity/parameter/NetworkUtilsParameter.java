/*
 * Collects the target host and port, the bytes to send, connect and transfer timeouts in
 * milliseconds and a repeat count. The class has setters only and no getters.
 */
package com.huawei.netopen.common.entity.parameter;

/**
 * A packet to send to the gateway with its address, timeouts and retries.
 */
public class NetworkUtilsParameter {

    private String dstName;

    private int dstPort;

    /**
     * The array is stored by reference, so changing it after setSendPacket changes what this
     * object holds.
     */
    private byte[] sendPacket;

    /**
     * Timeouts are plain int milliseconds, for example 3000 for three seconds; nothing here
     * rejects zero or negative values.
     */
    private int connectTimeoutMills;

    private int trnasTimeoutMills;

    private int repeatedTimes;

    public void setDstName(String dstName) {
        this.dstName = dstName;
    }

    public void setDstPort(int dstPort) {
        this.dstPort = dstPort;
    }

    public void setSendPacket(byte[] sendPacket) {
        this.sendPacket = sendPacket;
    }

    public void setConnectTimeoutMills(int connectTimeoutMills) {
        this.connectTimeoutMills = connectTimeoutMills;
    }

    public void setTrnasTimeoutMills(int trnasTimeoutMills) {
        this.trnasTimeoutMills = trnasTimeoutMills;
    }

    public void setRepeatedTimes(int repeatedTimes) {
        this.repeatedTimes = repeatedTimes;
    }
}
