package com.huawei.netopen.common.tcp;

/**
 * A TCP packet whose bytes don't match its declared format.
 */
public class TCPFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public TCPFormatException() {
        super();
    }
}
