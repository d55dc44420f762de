/*
 * Holds the generic Listener, whose onResponse receives one result of type T.
 */
package com.huawei.netopen.smarthome.interfaces.storage;

/**
 * 存储服务的结果回调。
 */
public class StorageResponse
{
    /**
     * 结果监听
     */
    public interface Listener<T>
    {
        void onResponse(T response);
    }
}
