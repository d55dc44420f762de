/*
 * Adds to the SDK storage object an InputStream for file content. The getter and setter pass the
 * stream through unchanged, and nothing here opens or closes it.
 */
package com.huawei.netopen.smarthome.interfaces.storage.pojo;

import java.io.InputStream;

/**
 * 存储对象（文件或目录）：SDK 的同名对象，加上上传下载时的数据流。
 */
public class StorageObject extends com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageObject
{
    // 数据流不参与 JSON 转换
    private transient InputStream input;
    
    public InputStream getInput()
    {
        return input;
    }
    
    public void setInput(InputStream input)
    {
        this.input = input;
    }
}
