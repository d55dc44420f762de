/*
 * Describes one storage space by name, total, free and used sizes, an int flag, a mount path, and
 * two public int codes taken from Constants for bean type and connection state. The five-argument
 * constructor fills the name, total and free sizes, flag and connection state but leaves usedSize
 * at 0. Nothing here derives one size from the others, so usedSize changes only through
 * setUsedSize.
 */
package com.huawei.netopen.common.entity;

import com.huawei.netopen.common.utils.Constants;

import java.io.Serializable;

public class FamilyStorageBean implements Serializable
{
    private static final long serialVersionUID = -988945387281983793L;
    
    /**
     * 空间名
     */
    private String name;
    
    /**
     * 空间大小
     */
    private long totalSize = 0;
    
    /**
     * 空间剩余
     */
    private long freeSize = 0;
    
    private long usedSize = 0;
    
    private int storageFlag = 0;
    
    /**
     * Public and set by neither constructor, so it keeps REAL_STORAGE unless a caller assigns it
     * directly.
     */
    public int beanType = Constants.STORAGE_BEAN_TYPE.REAL_STORAGE;
    
    /**
     * The no-argument constructor keeps UNCONNECTED, while the five-argument one overwrites it
     * with its last argument.
     */
    public int connectState = Constants.STORAGE_CONNECT_STATE.UNCONNECTED;
    
    /**
     * Stays null until setMountPath is called; neither constructor sets it.
     */
    private String mountPath = null;
    
    public FamilyStorageBean()
    {
    }
    
    public FamilyStorageBean(String name, long totalSize, long freeSzie, int storageFlag, int connectStae)
    {
        this.name = name;
        this.totalSize = totalSize;
        this.freeSize = freeSzie;
        this.storageFlag = storageFlag;
        this.connectState = connectStae;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public long getTotalSize()
    {
        return totalSize;
    }
    
    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }
    
    public long getUsedSize()
    {
        return usedSize;
    }
    
    public void setUsedSize(long usedSize)
    {
        this.usedSize = usedSize;
    }
    
    public int getStorageFlag()
    {
        return storageFlag;
    }
    
    public void setStorageFlag(int flag)
    {
        this.storageFlag = flag;
    }
    
    public long getFreeSize()
    {
        return freeSize;
    }
    
    public void setFreeSize(long freeSize)
    {
        this.freeSize = freeSize;
    }
    
    public String getMountPath()
    {
        return mountPath;
    }
    
    public void setMountPath(String mountPath)
    {
        this.mountPath = mountPath;
    }
    
}
