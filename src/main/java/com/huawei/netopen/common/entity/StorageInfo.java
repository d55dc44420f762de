/*
 * Describes a storage volume by a path fixed at construction, plus a state string and a removable
 * flag set later.
 */
package com.huawei.netopen.common.entity;

/**
 * A storage volume of the phone.
 */
public class StorageInfo {

    private String path;

    private String state;

    private boolean bRemoveable;

    public StorageInfo(String path) {
        this.path = path;
    }

    /**
     * The constant comes first, so a null state, as before setState runs, gives false instead of
     * throwing; "mounted" gives true.
     */
    public boolean isMounted() {
        return "mounted".equals(state);
    }

    public String getPath() {
        return path;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isbRemoveable() {
        return bRemoveable;
    }

    public void setbRemoveable(boolean bRemoveable) {
        this.bRemoveable = bRemoveable;
    }
}
