/*
 * Pairs a file path on the storage server with a local file path and a root path, with a getter
 * and setter for each. Nothing is checked, so a path left unset reads back as null.
 */
package com.huawei.netopen.mobile.sdk.service.storage.pojo;

public class ObjectStorage {

    private String filePath; // 服务器存储的文件路径
    private String localPath; // 本地文件路径
    private String rootPath; // 根路径


    public String getFilePath() {
        return filePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }


}
