/*
 * Mutable holder pairing a path string with a StorageObject.StorageObjectType through plain
 * getters and setters; both fields start as null.
 */
package com.huawei.netopen.smarthome.interfaces.storage.pojo;

public class StorageFilePojo {
    private String path;

    private StorageObject.StorageObjectType type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public StorageObject.StorageObjectType getType() {
        return type;
    }

    public void setType(StorageObject.StorageObjectType type) {
        this.type = type;
    }
}
