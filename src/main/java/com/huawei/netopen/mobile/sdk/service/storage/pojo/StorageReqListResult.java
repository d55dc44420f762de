/*
 * Carries the outcome of a storage request that yields many objects: a success flag, an error code
 * and message, and a list of StorageObject. The list is stored and returned as the same reference,
 * and it is null until set.
 */
package com.huawei.netopen.mobile.sdk.service.storage.pojo;

import java.util.List;

public class StorageReqListResult {

	private boolean success;

	private String errorCode;
	
	private String errMsg;

	private List<StorageObject> storageObjectList;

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

	public List<StorageObject> getStorageObjectList() {
		return storageObjectList;
	}

	public void setStorageObjectList(List<StorageObject> storageObjectList) {
		this.storageObjectList = storageObjectList;
	}

	/**
	 * isSucess and setSucess read and write the success field, which is false until set.
	 */
	public boolean isSucess() {
		return success;
	}

	public void setSucess(boolean success) {
		this.success = success;
	}

}
