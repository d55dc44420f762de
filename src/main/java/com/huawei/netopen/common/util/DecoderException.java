/*
 * A checked exception signalling that a decoder met an invalid state; its constructors only pass
 * the message and cause on to Exception.
 */
package com.huawei.netopen.common.util;

/**
 * Thrown when a decoder encounters an invalid state.
 *
 */
public class DecoderException extends Exception {

    public DecoderException() {
    }

    public DecoderException(final String sMsg) {
        super(sMsg);
    }

    public DecoderException(final String sMsg, final Throwable throwable) {
        super(sMsg, throwable);
    }

    public DecoderException(final Throwable throwable) {
        super(throwable);
    }
}
