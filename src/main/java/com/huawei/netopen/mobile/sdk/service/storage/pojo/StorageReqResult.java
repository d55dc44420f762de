/*
 * Carries the outcome of a storage request about one StorageObject: a success flag, an error code
 * and message, a speed string and an int progress value. Each field changes only through its
 * setter, so an unset field reads back as false, null or 0.
 */
package com.huawei.netopen.mobile.sdk.service.storage.pojo;

public class StorageReqResult {

	private boolean success;

	private String errorCode;

	private String errMsg;

	private StorageObject storageObject;
	
	private String speed;
	
	/**
	 * No range is enforced on this value; it is stored and returned exactly as given.
	 */
	private int process;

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

	public StorageObject getStorageObject() {
		return storageObject;
	}

	public void setStorageObject(StorageObject storageObject) {
		this.storageObject = storageObject;
	}

	/**
	 * isSucess and setSucess are the accessors for the success field.
	 */
	public boolean isSucess() {
		return success;
	}

	public void setSucess(boolean success) {
		this.success = success;
	}

	/** 获取速度信息  */
	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public int getProcess() {
		return process;
	}

	public void setProcess(int process) {
		this.process = process;
	}

}
