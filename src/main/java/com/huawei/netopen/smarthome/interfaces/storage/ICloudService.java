package com.huawei.netopen.smarthome.interfaces.storage;

import android.content.Context;

import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudParam;

/**
 * Resolves which cloud back end is active and supplies its parameters. StorageServiceAdapter uses
 * it through CloudServiceImpl.
 */
public interface ICloudService
{
    /**
     * 云服务类型
     */
    enum CloudType
    {
        amazon_s3, wo_s3, wo, netopen, oceanstor_s3
    }

    /**
     * 获取当前连接的云服务类型
     * 
     * @param type 客户端指定使用的云盘类型
     * @return 当前使用的云服务类型
     */
    CloudType getConlectCloudType(Context context, IStorageService.StorageType type);

    /**
     * 获取云参数
     * 
     * @param type 客户端指定使用的云类型
     * @return 云参数
     */
    CloudParam getCloudParam(Context context, IStorageService.StorageType type);
    
    /**
     * 获取云服务参数
     * 
     * @param storagetype 存储类型
     * @return CloudParam 云参数
     */
    CloudParam getCloudType(Context context, String storagetype);
    
    /**
     * 刷新云服务获取数据
     */
    void reFreshCloudData(Context context);
    
    /**
     * 缓存云服务数据
     */
    void cashCloudData(Context context); 
    
    /**
     * AsyncStorageTask calls this when "CLOUD_STORAGE_DOMAIN" is empty, then reads that key again.
     */
    void freshCloudStorageToken(Context context);
}
