/*
 * Pairs a picture's name and path with a picked flag; name and path are fixed at construction, and
 * only the flag can change afterwards.
 */
package com.huawei.netopen.common.entity;

/**
 * A local picture that can be picked for upload.
 */
public class FileInfo {

    /**
     * Has no getter, so only path and the flag can be read back.
     */
    private String name;

    private String path;

    private boolean checked;

    public FileInfo(String name, String path, boolean checked) {
        this.name = name;
        this.path = path;
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
