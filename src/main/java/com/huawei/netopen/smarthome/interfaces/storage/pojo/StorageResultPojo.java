/*
 * Result of a storage operation: a String result code and data as a plain Object, which callers
 * must cast to the type that was stored.
 */
package com.huawei.netopen.smarthome.interfaces.storage.pojo;

/**
 * 存储操作的结果：错误码和数据。
 */
public class StorageResultPojo
{
    private String result;
    
    private Object data;
    
    public String getResult()
    {
        return result;
    }
    
    public void setResult(String result)
    {
        this.result = result;
    }
    
    public Object getData()
    {
        return data;
    }
    
    public void setData(Object data)
    {
        this.data = data;
    }
}
