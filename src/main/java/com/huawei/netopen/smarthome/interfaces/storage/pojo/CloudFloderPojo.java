/*
 * Plain holder for one cloud folder: its name and its creation time as a string, with no checks.
 */
package com.huawei.netopen.smarthome.interfaces.storage.pojo;

/**
 * 云盘文件夹（服务器 foderList 中的一项）。
 */
public class CloudFloderPojo
{
    private String name;
    
    private String createTime;
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getCreateTime()
    {
        return createTime;
    }
    
    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }
}
