package com.huawei.netopen.common.dao;

import android.content.Context;
import android.os.Message;
import android.widget.ImageView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.parameter.FileInfoParameter;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.storage.StorageConstants;
import com.huawei.netopen.storage.TaskProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Base for storage back ends. Every method has a default, so a subclass overrides only what it
 * supports. File and transfer defaults log and return false; backup defaults log and return true
 * without sending anything.
 */
public abstract class DaoConnector {
    public static final int LIMIT = 20;
    
    private static final String TAG = DaoConnector.class.getName();
    
    /**
     * Starts as null until a caller assigns it.
     */
    public TaskProgressListener progressListener;
    
    //-------------------------------------------家庭存储相关接口------------------------------------------
    
    /**
     * 根据上报的磁盘信息JSONArray,解析并返回家庭存储信息的列表
     * @param disList
     */
    public List<FamilyStorageBean> getDiscList(JSONArray disList) {
        // The default always returns a new empty list, never null, so callers can iterate it
        // without a check. disList is not read.
        Logger.debug(TAG, "This method{getDiscList} is not be overrided");
        return new ArrayList<FamilyStorageBean>();
    }
    
    /**
     * 获取磁盘列表
     * @param myHandler
     * @param mctx
     */
    public void getDiscList(BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler, Context mctx) {
        // The default posts nothing to myHandler, so a caller waiting on that handler gets no
        // reply.
        Logger.debug(TAG, "This method{getDiscList} is not be overrided");
    }
    
    /**
     * 改变磁盘名称
     * @param myHandler
     * @param mctx
     * @param oldName 原名称
     * @param niuName 新名称
     * @return
     */
    public boolean changeDiscName(BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler, Context mctx,
            String diskMount, String oldName, String niuName) {
        Logger.debug(TAG, "This method{changeDiscName} is not be overrided");
        // false tells the caller that no rename request was made.
        return false;
    }
    
    //-------------------------------------------文件管理相关接口------------------------------------------
    /**
     * 根据 磁盘路径 获取当前磁盘上的文件数量
     * 
     * @param myHandler
     * @param mCtx
     * @param diskPath 磁盘路径
     */
    public boolean getFileNumAsync(BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler, Context mCtx,
            String diskPath) {
        // Defaults in this section return false, which their docs define as the request not being
        // sent. Callers should treat that as a failure rather than wait for a handler reply.
        Logger.debug(TAG, "This method{getFileNumAsync} is not be overrided");
        return false;
    }
    
    /**
     * 根据参数条件返回当前磁盘上的文件列表
     * 
     * @param myHandler
     * @param mCtx
     * @param path 当前磁盘或文件夹路径
     * @param listSize 每页显示的数量
     * @param type 排序方式
     */
    public boolean getFileListAsync(BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler, Context mCtx, String path,
            int listSize, String type) {
        Logger.debug(TAG, "This method{getFileListAsync} is not be overrided");
        return false;
    }
    
    /**
     * 新建一个文件夹
     * @param mCtx
     * @param mhandler
     * @param newFolderpath
     * @return 请求是否发送成功
     */
    public boolean createFolderAsync(Context mCtx, BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler,
            String newFolderpath) {
        Logger.debug(TAG, "This method{createFolderAsync} is not be overrided");
        return false;
    };
    
    /**
     * 文件重命名
     * @param mCtx
     * @param mhandler
     * @param alterPath 文件路径
     * @param newName 新的文件名（不带路径）
     * @return 请求是否发送成功
     */
    public boolean changeFileNameAsync(Context mCtx, BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler,
            String alterPath, String newName) {
        Logger.debug(TAG, "This method{changeFileNameAsync} is not be overrided");
        return false;
    }
    
    /**
     * 复制文件到指定目录
     * @param mCtx
     * @param mhandler
     * @param oldPath 原文件的路径
     * @param newPath 新文件的路径
     * @return 请求是否发送成功
     */
    public boolean copyFileAsync(Context mCtx, BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler, String oldPath,
            String newPath) {
        Logger.debug(TAG, "This method{copyFile} is not be overrided");
        return false;
    }
    
    /**
     * 移动文件到指定目录
     * @param mCtx
     * @param mhandler
     * @param oldPath 原文件的路径
     * @param newPath 新文件的路径
     * @return 请求是否发送成功
     */
    public boolean moveFileAsync(Context mCtx, BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler, String oldPath,
            String newPath) {
        Logger.debug(TAG, "This method{moveFileAsync} is not be overrided");
        return false;
    }
    
    /**
     * 删除文件或文件夹
     * @param mCtx
     * @param mhandler
     * @param path
     * @return 请求是否发送成功
     */
    public boolean deleteFileAsync(Context mCtx, BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler, String path) {
        Logger.debug(TAG, "This method{deleteFileAsync} is not be overrided");
        return false;
    }
    
    //-------------------------------------------文件传输相关接口------------------------------------------
    /**
     * 
     * 上传一个文件或文件夹并且回复的进度
     * @return 请求是否发送成功
     */
    public boolean uploadFile(BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler, Context m_context, File mFile,
            String m_currentPath) {
        // Nothing is uploaded and mHandler receives no progress.
        Logger.debug(TAG, "This method{uploadFile} is not be overrided");
        return false;
    }
    
    /**
     * 下载一个文件并且获得进度
     * @param mHandler
     * @param mCtx
     * @param remotePath 可以下载的文件的路径
     * @param savePath 下载的时候进行保存的路径
     * @return
     */
    public boolean downloadFile(BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler, Context mCtx,
            FileInfoParameter remotePath, FileInfoParameter savePath) {
        // Both FileInfoParameter arguments are ignored and nothing is saved.
        Logger.debug(TAG, "This method{downloadFile} is not be overrided");
        return false;
    }
    
    /**
     * 根据关键字获取文件列表数量
     * @param mHandler
     * @param mCtx
     * @param key
     * @return
     */
    public boolean searchFileNumAsync(BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler, Context mCtx, String key) {
        Logger.debug(TAG, "This method{searchFileNumAsync} is not be overrided");
        return false;
    }
    
    /**
     * 获取关键字搜索的文件列表
     * @param mHandler
     * @param mCtx
     * @param key 关键字
     * @param numReq 想要获取的文件数量
     * @return
     */
    public boolean searchFileListAsync(BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler, Context mCtx, String key,
            int numReq) {
        Logger.debug(TAG, "This method{searchFileListAsync} is not be overrided");
        return false;
    }
    
    /**
     * 下载文件缩略图
     * @param mHandler
     * @param mCtx
     * @param path 文件路径
     * @param name 文件名称
     * @param pixel 文件缩略图大小
     * @return
     */
    public boolean downloadThumbnail(BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler, Context mCtx, String path,
            String name, String pixel) {
        Logger.debug(TAG, "This method{downloadThumbnail} is not be overrided");
        return false;
    }
    
    /**
     * 上传本地文件
     * @param mode
     * @param mCtx
     * @param totallist 上传文件总列表
     * @param parentPath 上传到的目标目录
     * @param single
     */
    public void uploadFileAlone(boolean mode, Context mCtx, List<File> totallist, String parentPath, SingleTask single) {
        // The default ignores every argument, and single is not touched.
        Logger.debug(TAG, "This method{uploadFileAlone} is not be overrided");
    }
    
    /**
     * 下载文件
     * @param mode
     * @param mCtx
     * @param remotList 下载文件列表
     * @param parentPath 下载到的目标目录
     * @param single
     */
    public void downloadFileAlone(boolean mode, Context mCtx, List<OntFileItem> remotList, String parentPath,
            SingleTask single) {
        // No file in remotList is fetched and parentPath is not created.
        Logger.debug(TAG, "This method{downloadFileAlone} is not be overrided");
    }
    
    public void getUserSpace(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx) {
        // Unlike the other defaults, this one answers at once, so the caller's flow goes on
        // without a back end. handler must not be null, or sendMessage throws a
        // NullPointerException.
        Message message = new Message();
        // The handler tells this reply apart only by GET_STORAGE_SPACE_FAILED; no data or arguments are
        // attached.
        message.what = StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_FAILED;
        handler.sendMessage(message);
    }
    
    ////////////////////备份相关///////////////////
    
    //获取备份文件列表
    public boolean getBakeFolderListAsync(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            String folderId) {
        // Backup defaults return true even though no request goes out and the handler gets no
        // message. A caller relying on the handler for a result will wait.
        Logger.debug(TAG, "getBakeFolderListAsync");
        return true;
    }
    
    //获取备份文件列表
    public boolean getBakeFolderListAsync(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            String folderId, int position) {
        // position is ignored here, the same as in the three-argument overload.
        Logger.debug(TAG, "getBakeFolderListAsync");
        return true;
    }
    
    //分页请求备份文件列表
    public void loadMoreFile(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx, String folderId,
            String filename) {
        // No page is requested and nothing is posted to handler.
        Logger.debug(TAG, "loadMoreFile");
    }
    
    //备份创建文件夹
    public boolean backupCreateFolder(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            String parenetId, String folderName) {
        Logger.debug(TAG, "backupCreateFolder");
        return true;
    }
    
    //备份文件重命名
    public boolean backupRename(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx, String fileType,
            String fileUri, String newName) {
        Logger.debug(TAG, "backupRename");
        return true;
    }
    
    //备份文件或文件夹删除
    public boolean backupdelete(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            Map<String, String> deleteHashMap) {
        // deleteHashMap is not read or changed.
        Logger.debug(TAG, "backupdelete");
        return true;
    }
    
    //搜索备份文件获取fileID
    public void searchFile(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx, String fileId) {
        Logger.debug(TAG, "searchFile");
    }
    
    //分类请求获取文件
    public boolean getClassifyList(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx, int type) {
        // type is ignored and no list is produced.
        Logger.debug(TAG, "getClassifyList");
        return true;
    }
    
    //拷贝
    public boolean backupCopy(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx, String type,
            Map<String, String> copyHashMap) {
        Logger.debug(TAG, "backupCopy");
        return true;
    }
    
    //移动
    public boolean backupMove(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx, String type,
            Map<String, String> moveHashMap) {
        Logger.debug(TAG, "backupMove");
        return true;
    }
    
    //获取图片小图路径
    public void getFileIcon(String path, FileCache mCache, int type, ImageView objectImg) {
        // objectImg is left as it is and mCache is not consulted.
        Logger.debug(TAG, "getFileIcon");
    }
}
