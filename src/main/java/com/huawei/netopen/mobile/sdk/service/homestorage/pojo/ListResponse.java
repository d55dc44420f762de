/*
 * Holds the outcome of a listing: a success flag read through isSucess, an error code and message,
 * the list of S3StorageModel entries, and a truncated flag. Both flags default to false and the
 * other fields to null.
 */
package com.huawei.netopen.mobile.sdk.service.homestorage.pojo;

import java.util.List;

public class ListResponse {
    private String errorCode;

    private String errMsg;


    private List<S3StorageModel> storageObjectList;

    private boolean sucess;

    private boolean truncated;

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

    public List<S3StorageModel> getStorageObjectList() {
        return storageObjectList;
    }

    /**
     * The list reference is stored and returned as passed, so later changes the caller makes to
     * that list show through getStorageObjectList.
     */
    public void setStorageObjectList(List<S3StorageModel> storageObjectList) {
        this.storageObjectList = storageObjectList;
    }

    public boolean isSucess() {
        return sucess;
    }

    public void setSucess(boolean sucess) {
        this.sucess = sucess;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }
}
