package com.huawei.netopen.interfaces.pojo;

/**
 * Result of a gateway request: the error code ("0" on success) and the payload.
 */
public class RequestResult<T> {

    private String result;

    private T data;

    private String errDisc;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErrDisc() {
        return errDisc;
    }
}
