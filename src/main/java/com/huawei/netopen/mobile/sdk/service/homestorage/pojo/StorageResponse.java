/*
 * Holds the outcome of a request about a single object: a success flag read through isSucess, an
 * error code and message, and one S3StorageModel, where ListResponse holds a list of them.
 */
package com.huawei.netopen.mobile.sdk.service.homestorage.pojo;

public class StorageResponse {
    private String errorCode;

    private String errMsg;


    private S3StorageModel storageObject;

    /**
     * Defaults to false, so a response whose flag is never set reads as not successful.
     */
    private boolean sucess;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrMsg() {
        return errMsg;
    }


    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public S3StorageModel getStorageObject() {
        return storageObject;
    }

    public void setStorageObject(S3StorageModel storageObject) {
        this.storageObject = storageObject;
    }

    public boolean isSucess() {
        return sucess;
    }

    public void setSucess(boolean sucess) {
        this.sucess = sucess;
    }
}
