/*
 * Carries the outcome of one storage operation: an error code and message, a count, single-file
 * details such as icon, md5, URL, name, local and cloud paths, times and size, and the lists of
 * cloud files and folders. The setters store values as given, with no checks or conversion.
 */
package com.huawei.netopen.smarthome.interfaces.storage.pojo;

import java.util.List;

/**
 * 存储服务一次操作的结果：错误码、文件信息以及文件和文件夹列表。
 */
public class CloudStoragePojo
{
    private String errorCode;
    
    private String errorMsg;
    
    /**
     * Held as a String, so a caller that needs a number must parse it.
     */
    private String count;
    
    private String icon;
    
    private String md5;
    
    private String url;
    
    private String name;
    
    private String localPath;
    
    private String cloudPath;
    
    private String createTime;
    
    /**
     * Has only a setter, so no class shown here can read it back.
     */
    private String lastOpTime;
    
    /**
     * A long, so it reads 0 until it is set.
     */
    private long size;
    
    /**
     * Both lists stay null until they are set. The getters return the held list itself, so a
     * caller that changes it changes this object.
     */
    private List<CloudFilePojo> cloudFilePojo;
    
    private List<CloudFloderPojo> cloudFloderPojo;
    
    public String getErrorCode()
    {
        return errorCode;
    }
    
    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }
    
    public String getErrorMsg()
    {
        return errorMsg;
    }
    
    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }
    
    public String getCount()
    {
        return count;
    }
    
    public void setCount(String count)
    {
        this.count = count;
    }
    
    public String getIcon()
    {
        return icon;
    }
    
    public void setIcon(String icon)
    {
        this.icon = icon;
    }
    
    public String getMd5()
    {
        return md5;
    }
    
    public void setMd5(String md5)
    {
        this.md5 = md5;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getLocalPath()
    {
        return localPath;
    }
    
    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }
    
    public String getCloudPath()
    {
        return cloudPath;
    }
    
    public void setCloudPath(String cloudPath)
    {
        this.cloudPath = cloudPath;
    }
    
    public String getCreateTime()
    {
        return createTime;
    }
    
    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }
    
    public void setLastOpTime(String lastOpTime)
    {
        this.lastOpTime = lastOpTime;
    }
    
    public long getSize()
    {
        return size;
    }
    
    public void setSize(long size)
    {
        this.size = size;
    }
    
    public List<CloudFilePojo> getCloudFilePojo()
    {
        return cloudFilePojo;
    }
    
    public void setCloudFilePojo(List<CloudFilePojo> cloudFilePojo)
    {
        this.cloudFilePojo = cloudFilePojo;
    }
    
    public List<CloudFloderPojo> getCloudFloderPojo()
    {
        return cloudFloderPojo;
    }
    
    public void setCloudFloderPojo(List<CloudFloderPojo> cloudFloderPojo)
    {
        this.cloudFloderPojo = cloudFloderPojo;
    }
}
