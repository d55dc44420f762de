/*
 * Holds the data member of a response, typed as whatever T the caller binds. data is null until
 * set.
 */
package com.huawei.netopen.storage.wocloud;

/**
 * 沃云接口的应答：JSON {"data": {...}}，data 为具体的列表对象。
 */
public class WoResult<T>
{
    private T data;
    
    public T getData()
    {
        return data;
    }
    
    public void setData(T data)
    {
        this.data = data;
    }
}
