/*
 * Plain holder for one cloud file: name, URL, size, creation and last-operation times as strings,
 * and a local icon path. All are set through setters with no checks.
 */
package com.huawei.netopen.smarthome.interfaces.storage.pojo;

/**
 * 云盘文件（服务器 fileList 中的一项）。
 */
public class CloudFilePojo
{
    private String name;
    
    private String url;
    
    /**
     * A long, so it reads 0 until it is set.
     */
    private long size;
    
    private String createTime;
    
    /**
     * Has only a setter, so no class shown here can read it back.
     */
    private String lastOpTime;
    
    private String cloudIconPath;
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    public long getSize()
    {
        return size;
    }
    
    public void setSize(long size)
    {
        this.size = size;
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
    
    public String getCloudIconPath()
    {
        return cloudIconPath;
    }
    
    public void setCloudIconPath(String cloudIconPath)
    {
        this.cloudIconPath = cloudIconPath;
    }
}
