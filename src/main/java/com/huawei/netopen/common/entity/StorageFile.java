package com.huawei.netopen.common.entity;

/**
 * Pairs a file path with whether it is a picture or a video. Both fields stay null until set.
 */
public class StorageFile {
	// 存放文件路径
	private String filePath;
	
	public enum StorageType {
		PICTURE, VIDEO;
	}
	
	// 存放文件类型
	private StorageType storageType;
	
	/**
	 * getFilePath()
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}
	/**
	 * setFilePath()
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * getStorageType()
	 * @return the storageType
	 */
	public StorageType getStorageType() {
		return storageType;
	}
	/**
	 * setStorageType()
	 * @param storageType the storageType to set
	 */
	public void setStorageType(StorageType storageType) {
		this.storageType = storageType;
	}
	

}
