package com.huawei.netopen.common.entity;

/**
 * Result of installing the SSL certificate of the SDK.
 */
public class InitSslResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
