package com.huawei.netopen.interfaces.pojo;

/**
 * Delivery of gateway request results to the caller.
 */
public final class ResponseLocal {

    private ResponseLocal() {
    }

    /**
     * Receives the result of one request on the main thread.
     */
    public interface Listener<T> {
        void onResponse(RequestResult<T> response);
    }
}
