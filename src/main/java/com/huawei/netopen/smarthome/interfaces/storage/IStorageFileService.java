/*
 * Returns lists of StorageFilePojo for local pictures and videos through a Context, and saves an
 * InputStream under a path, returning a String.
 */
package com.huawei.netopen.smarthome.interfaces.storage;

import android.content.Context;

import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageFilePojo;

import java.io.InputStream;
import java.util.List;

/**
 * 本地媒体文件服务：查询手机上的图片、音频、视频，以及把流保存为文件。
 */
public interface IStorageFileService
{
    List<StorageFilePojo> getPic(Context context);
    
    List<StorageFilePojo> getVideo(Context context);
    
    List<StorageFilePojo> getVedioList(Context context);
    
    String saveFile(String savePath, InputStream in);
}
