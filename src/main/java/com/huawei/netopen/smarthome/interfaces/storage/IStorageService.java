/*
 * Covers storage operations: setStorageType chooses a StorageType, and the object methods take a
 * CloudType with paths to list, put with a Timer, get, move, create directories and rename.
 * deleteObject takes only a path. The URL methods handle cloud file lists, icons, video upload and
 * fetch, download, delete and address lookup. Only listObject and getObject return a value here.
 */
package com.huawei.netopen.smarthome.interfaces.storage;

import com.huawei.netopen.smarthome.interfaces.storage.pojo.FileReqPojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;

import java.util.List;
import java.util.Timer;

/**
 * 存储服务接口：对象的增删改查，以及云盘文件的列表、图标、下载、删除和地址查询。
 */
public interface IStorageService
{
    /**
     * 存储类型
     */
    enum StorageType
    {
        CLOUD_APP, CLOUD_FAMILY, EXTERNAL, INTERNAL, VIDEO
    }
    
    void setStorageType(StorageType cloudType);
    
    List<StorageObject> listObject(ICloudService.CloudType type, String path);
    
    void putObject(ICloudService.CloudType type, String path, StorageObject srcObj, Timer timer);
    
    StorageObject getObject(ICloudService.CloudType type, String path);
    
    void deleteObject(String path);
    
    void moveObject(ICloudService.CloudType type, String srcPath, String destPath);
    
    void createDirectory(ICloudService.CloudType type, String srcPath, String folderName);
    
    void renameObject(ICloudService.CloudType type, String srcPath, String newName);
    
    void getFileList(FileReqPojo fileReqPojo);
    
    void getFileIcon(String url);
    
    void uploadVideo(String url);
    
    void getVideo(String url);
    
    void downFile(String url);
    
    void deleteFile(String url);
    
    void getFileUrl(String url);
}
