/*
 * Connects the app's storage screens to a home cloud storage client. It keeps one shared instance
 * that reads cloud parameters from shared preferences and creates the storage client lazily. It
 * then lists, classifies, creates, renames, moves, copies and deletes objects, each on a
 * ThreadUtils worker, and reports the result to the caller's BaseHandler as a Message code. Upload
 * and download report through the inherited progressListener instead, and they share one startTime
 * field for speed figures. A usable client exists only after valid metadata is stored, normally
 * through initMetaData. Until then the handler methods send nothing, and the boolean ones still
 * return true.
 */
package com.huawei.netopen.common.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Pair;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.huawei.amazon.s3.S3StorageClient;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.entity.parameter.DownloadWoParameters;
import com.huawei.netopen.common.entity.task.UploadTask;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.IHomeStorageService;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.ListRequest;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.ListResponse;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.S3StorageModel;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.StorageResponse;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.UploadResult;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectStorage;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageObject;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.StorageConstants;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudParam;
import com.huawei.netopen.storage.wocloud.BackupFile;
import com.huawei.netopen.storage.wocloud.BackupFileList;
import com.huawei.netopen.storage.wocloud.WoResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 华为云DAO实现类
 *
 */
public class HwyConnector extends DaoConnector {
    private static final String TAG = HwyConnector.class.getName();

    /**
     * Assigned on the first getInstance call. Because the field is public and static, other code
     * can read it directly or overwrite it, and getInstance would then return whatever was stored.
     */
    public static HwyConnector instance;

    /**
     * 华为云存储客服端
     */
    private IHomeStorageService service;

    /**
     * 开始传输时间，用于计算传输速度
     */
    private long startTime;

    /**
     * Private so that instances come only from getInstance.
     */
    private HwyConnector() {

    }

    /**
     * 获取HwyConnector实例
     *
     * @return instance
     */
    public static HwyConnector getInstance() {
        // Lazy creation: the first call builds the instance and every later call returns that same
        // object.
        if (instance == null) {
            instance = new HwyConnector();
        }
        return instance;
    }

    /**
     * Uses only the cached preference JSON and makes no network call. It sends
     * GET_STORAGE_SPACE_SUCESS synchronously on the caller's thread even when no cloud data is
     * stored; in that case the bean carries only its name and flag. Example: space 1000 and
     * spaceUsed 300 give total 1000, used 300 and free 700.
     */
    @Override
    public void getUserSpace(BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mctx) {
        Logger.debug(TAG, "getUserSpace");
        String cloudFamilyData = BaseSharedPreferences.getString("CLOUD_FAMILY_DATA");
        // If Gson yields null here, the null check below skips the size fields and the bean keeps
        // its default sizes.
        CloudParam cloudParam = new Gson().fromJson(cloudFamilyData, CloudParam.class);
        FamilyStorageBean bean = new FamilyStorageBean();
        bean.setName(mctx.getResources().getString(R.string.family_ecloud_save));
        bean.setStorageFlag(Constants.DEVICE.HWY);
        if (cloudParam != null) {
            bean.setUsedSize(cloudParam.getSpaceUsed());
            bean.setTotalSize(cloudParam.getSpace());
            bean.setFreeSize(cloudParam.getSpace() - cloudParam.getSpaceUsed());
        }
        // The message goes out on the calling thread, so the handler receives the bean without any
        // worker hop.
        Message message = new Message();
        message.what = StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_SUCESS;
        message.obj = bean;
        handler.sendMessage(message);
    }

    /**
     * Convenience overload that fixes the page size at 20 entries.
     */
    @Override
    public boolean getBakeFolderListAsync(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            final String parentid) {
        return getBakeFolderListAsync(handler, mCtx, parentid, 20);
    }

    /**
     * Lists one directory level of the cloud store. parentid must not be null, because endsWith is
     * called on it before any request is made. If no client is available, nothing is sent to the
     * handler, yet the method still returns true.
     */
    @Override
    public boolean getBakeFolderListAsync(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            final String parentid, final int limit) {
        final IHomeStorageService service = getHwyService();
        String loadId = parentid;
        if (service != null) {
            // Ensures the listing prefix ends in a slash. For example, "photos" becomes "photos/",
            // so only keys under that folder match and the prefix does not also match a sibling
            // such as "photos2".
            if (!loadId.endsWith("/")) {
                loadId = loadId + "/";
            }
            final ListRequest obj = new ListRequest();
            obj.setFilePath(loadId);
            // With "/" as the delimiter, the service groups deeper keys by folder, so the result
            // covers only the direct children of loadId.
            obj.setDelimiter("/");
            obj.setLimit(limit);
            // The listing runs on a ThreadUtils worker. All replies reach the UI only through
            // handler messages, so the callbacks never touch views directly.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    service.listObject(obj, new Callback<ListResponse>() {

                        @Override
                        public void handle(ListResponse value) {
                            // A successful listing sends GET_BAKE_FILE_LIST_SUCCESS with the converted
                            // entries. Both a failed response and an exception send
                            // GET_BAKE_FILE_LIST_FAILED with no payload.
                            if (value.isSucess()) {
                                // Each service model is converted by switchObject, which strips
                                // the leading path segment and marks size-zero entries without a
                                // dot as folders.
                                List<S3StorageModel> result = value.getStorageObjectList();
                                List<BackupFile> backupFiles = new ArrayList<>();
                                for (S3StorageModel object : result) {
                                    BackupFile backupFileObject = switchObject(object);
                                    backupFiles.add(backupFileObject);
                                }
                                BackupFileList backupFileList = new BackupFileList();
                                backupFileList.setBackupfiles(backupFiles);
                                // The converted list is wrapped as WoResult data, so the handler
                                // reads it back through WoResult and BackupFileList.
                                WoResult<BackupFileList> woResult = new WoResult<>();
                                woResult.setData(backupFileList);
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_SUCCESS;
                                message.obj = woResult;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_FAILED;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void exception(ActionException exception) {
                            Logger.error(TAG, "getBakeFolderListAsync failed", exception);
                            Message message = new Message();
                            message.what = StorageConstants.WO_CLOUD.GET_BAKE_FILE_LIST_FAILED;
                            handler.sendMessage(message);
                        }
                    });
                }
            });
        }
        return true;
    }

    /**
     * Fetches the next page of a directory listing. It normalizes the path like
     * getBakeFolderListAsync and uses a fixed page size of 20. The reply is
     * LOAD_MORE_FILE_LIST_SUCCESS with a Pair or LOAD_MORE_FILE_LIST_FAILED, and nothing is sent
     * when no client is available.
     */
    @Override
    public void loadMoreFile(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            final String parentid, final String lastFilePath) {
        final IHomeStorageService service = getHwyService();
        String loadId = parentid;
        if (service != null) {
            if (!loadId.endsWith("/")) {
                loadId = loadId + "/";
            }
            final ListRequest obj = new ListRequest();
            obj.setFilePath(loadId);
            obj.setDelimiter("/");
            // lastFilePath is passed as the listing marker, so this page continues after the entry
            // that ended the previous page rather than starting again from the folder's first
            // entry.
            obj.setMarker(lastFilePath);
            obj.setLimit(20);
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    service.listObject(obj, new Callback<ListResponse>() {

                        @Override
                        public void handle(ListResponse value) {
                            if (value.isSucess()) {
                                List<S3StorageModel> result = value.getStorageObjectList();
                                List<BackupFile> backupFiles = new ArrayList<>();
                                for (S3StorageModel object : result) {
                                    BackupFile backupFileObject = switchObject(object);
                                    backupFiles.add(backupFileObject);
                                }
                                BackupFileList backupFileList = new BackupFileList();
                                backupFileList.setBackupfiles(backupFiles);
                                WoResult<BackupFileList> woResult = new WoResult<>();
                                woResult.setData(backupFileList);
                                // The Pair's first value is the response's isTruncated flag.
                                // Receivers can read it to decide whether another loadMoreFile
                                // call can return more entries; the second value holds the
                                // converted page.
                                Pair<Boolean, WoResult<BackupFileList>> pair = Pair
                                        .create(value.isTruncated(), woResult);
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_SUCCESS;
                                message.obj = pair;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_FAILED;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void exception(ActionException exception) {
                            Logger.error(TAG, "getBakeFolderListAsync failed", exception);
                            Message message = new Message();
                            message.what = StorageConstants.WO_CLOUD.LOAD_MORE_FILE_LIST_FAILED;
                            handler.sendMessage(message);
                        }
                    });
                }
            });
        }
    }

    /**
     * Lists the whole store from the root and keeps only entries of the requested class. 1 is
     * pictures, 2 is video, 3 is music, and any other value means other files. Sends
     * GET_CLASSIFY_SUCESS on success and GET_CLASSIFY_FAILED on failure.
     */
    @Override
    public boolean getClassifyList(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            final int classifyType) {
        // Issues a single listing from the root of the store. The filtering happens locally after
        // the whole result arrives, so the request cost grows with the total number of objects
        // rather than with the matches.
        final IHomeStorageService service = getHwyService();
        if (service != null) {
            final ListRequest obj = new ListRequest();
            obj.setFilePath("/");
            // An empty delimiter disables folder grouping, so keys at every depth come back as one
            // flat list. Together with Integer.MAX_VALUE as the limit, one page is meant to hold
            // all objects.
            obj.setDelimiter("");
            obj.setLimit(Integer.MAX_VALUE);
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    service.listObject(obj, new Callback<ListResponse>() {

                        @Override
                        public void handle(ListResponse value) {
                            if (value.isSucess()) {
                                List<S3StorageModel> result = value.getStorageObjectList();
                                List<BackupFile> backupFiles = new ArrayList<>();
                                for (S3StorageModel object : result) {
                                    BackupFile backupFileObject = switchObject(object);
                                    // Classification relies only on the file name through the Util
                                    // checks, so an object whose name lacks a known extension
                                    // lands in none of the first three classes.
                                    switch (classifyType) {
                                        case StorageConstants.CLASSIFY_TYPE.PICTURE:
                                            if (Util.ifContainsPic(backupFileObject.name)) {
                                                backupFiles.add(backupFileObject);
                                            }
                                            break;
                                        case StorageConstants.CLASSIFY_TYPE.VEDIO:
                                            if (Util.isVideo(backupFileObject.name)) {
                                                backupFiles.add(backupFileObject);
                                            }
                                            break;
                                        case StorageConstants.CLASSIFY_TYPE.AUDIO:
                                            if (Util.isMusic(backupFileObject.name)) {
                                                backupFiles.add(backupFileObject);
                                            }
                                            break;
                                        default:
                                            // In the other-files class, an entry is kept only if
                                            // it does not end in "/", contains a dot and is not a
                                            // picture, video or music name. For example,
                                            // "notes.txt" is kept, while "docs/" and "README" are
                                            // dropped.
                                            if (!backupFileObject.name.endsWith("/") && backupFileObject.name
                                                    .contains(".") && !Util.ifContainsPic(backupFileObject.name)
                                                    && !Util.isVideo(backupFileObject.name) && !Util
                                                    .isMusic(backupFileObject.name)) {
                                                backupFiles.add(backupFileObject);
                                            }
                                            break;
                                    }
                                }
                                BackupFileList backupFileList = new BackupFileList();
                                backupFileList.setBackupfiles(backupFiles);
                                WoResult<BackupFileList> woResult = new WoResult<>();
                                woResult.setData(backupFileList);
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_SUCESS;
                                message.obj = woResult;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_FAILED;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void exception(ActionException exception) {
                            Logger.error(TAG, "getClassifyList failed", exception);
                            Message message = new Message();
                            message.what = StorageConstants.WO_CLOUD.GET_CLASSIFY_FAILED;
                            handler.sendMessage(message);
                        }
                    });
                }
            });
        }
        // Returns true whether or not a request was issued; the outcome arrives only as a handler
        // message.
        return true;
    }

    /**
     * Creates an empty directory object under parentId. Sends CREATE_FOLDER_SUCCESS on success,
     * CREATE_FOLDER_FAILED on failure, and FILE_EXIST when the exception carries error code "201".
     */
    @Override
    public boolean backupCreateFolder(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            String parentId, final String folderName) {
        // The parent path is normalized to the form the cloud path needs: no leading slash and a
        // trailing slash unless empty.
        final IHomeStorageService service = getHwyService();
        if (service != null) {
            String parenetId = parentId;
            // Only one leading slash is removed. For example, "/a/b" becomes "a/b", and the next
            // step makes it "a/b/". A parent of "/" becomes "", so the folder is created at the
            // root as just folderName.
            if (parenetId.startsWith("/")) {
                parenetId = parenetId.substring(1, parenetId.length());
            }
            if (!StringUtils.isEmpty(parenetId) && !parenetId.endsWith("/")) {
                parenetId = parenetId + "/";
            }
            // Copied into a final local so the worker Runnable can capture the normalized value.
            final String parentPath = parenetId;
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The folder is uploaded as an object of type DIRECTORY with no local file, at
                    // cloud path parentPath plus folderName; for example, "a/b/" plus "new" gives
                    // "a/b/new".
                    final S3StorageModel object = new S3StorageModel();
                    object.setCloudPath(parentPath + folderName);
                    object.setName(folderName);
                    object.setType(StorageObject.StorageObjectType.DIRECTORY);
                    service.uploadObject(object, new Callback<UploadResult>() {

                        @Override
                        public void handle(UploadResult value) {
                            if (value.isSuccess()) {
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.CREATE_FOLDER_SUCCESS;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.CREATE_FOLDER_FAILED;
                                // Failure replies carry an empty string as obj rather than null,
                                // both here and in the exception path below.
                                message.obj = "";
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void exception(ActionException e) {
                            Logger.error(TAG, "backupCreateFolder failed", e);
                            Message message = new Message();
                            message.what = StorageConstants.WO_CLOUD.CREATE_FOLDER_FAILED;
                            // Only error code "201" turns the reply into FILE_EXIST; any other
                            // code keeps CREATE_FOLDER_FAILED.
                            if (e.getErrorCode().equals("201")) {
                                message.what = StorageConstants.WO_CLOUD.FILE_EXIST;
                            }
                            message.obj = "";
                            handler.sendMessage(message);
                        }
                    });
                }
            });
        }
        return true;
    }

    /**
     * Renames inside the same directory. Sends RENAME_FILE_SUCCESS on success, RENAME_FILE_FAILED on
     * failure, and FILE_EXIST for error code "201".
     */
    @Override
    public boolean backupRename(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            final String fileId, final String sourceUri, final String newName) {
        // fileId is the full object path. The new name replaces only its last segment, so the
        // object stays in its current directory.
        final IHomeStorageService service = getHwyService();
        if (service != null) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    String newPath;
                    if (fileId.contains("/")) {
                        // For example, fileId "a/b/old.txt" with newName "new.txt" gives
                        // "a/b/new.txt", while a root-level "old.txt" becomes just "new.txt".
                        newPath = fileId.substring(0, fileId.lastIndexOf("/") + 1) + newName;
                    } else {
                        newPath = newName;
                    }
                    // The rename is a single service call from the old path to the computed path,
                    // with its result mapped to handler codes as described above.
                    service.renameObject(fileId, newPath, new Callback<StorageResponse>() {

                        @Override
                        public void handle(StorageResponse value) {
                            if (value.isSucess()) {
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.RENAME_FILE_SUCCESS;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.RENAME_FILE_FAILED;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void exception(ActionException e) {
                            Logger.error(TAG, "backupRename failed", e);
                            Message message = new Message();
                            message.what = StorageConstants.WO_CLOUD.RENAME_FILE_FAILED;
                            if (e.getErrorCode().equals("201")) {
                                message.what = StorageConstants.WO_CLOUD.FILE_EXIST;
                            }
                            // Sent with no obj, unlike the failure replies of backupCreateFolder.
                            handler.sendMessage(message);
                        }
                    });
                }
            });
        }
        return true;
    }

    /**
     * Moves every listed object into parenetId by renaming it to the target folder plus its own
     * last path segment. Sends MOVE_SUCCESS once the final request succeeds and MOVE_FAILED on any
     * failure.
     */
    @Override
    public boolean backupMove(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            final String parenetId, final Map<String, String> moveHashMap) {
        // Each map value is a comma-separated list of object ids; the map keys serve only to look
        // those values up. All ids from all entries are gathered into one flat list before any
        // rename starts.
        final IHomeStorageService service = getHwyService();
        if (service != null) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    List<String> paths = new ArrayList<>();
                    Iterator<String> iterator = moveHashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String sourceUri = iterator.next();
                        // Ids may be wrapped in double quotes. For example, the value
                        // "\"a/x.jpg\",\"b/y.mp4\"" yields a/x.jpg and b/y.mp4. Only a pair of
                        // quotes at both ends is removed.
                        String[] ids = moveHashMap.get(sourceUri).split(",");
                        for (String id : ids) {
                            if (id.startsWith("\"") && id.endsWith("\"")) {
                                id = id.substring(1, id.length() - 1);
                            }
                            paths.add(id);
                        }
                    }
                    // "last"：最后一个请求已发出；"false"：有请求失败，停止后续请求
                    final StringBuffer sb = new StringBuffer();
                    // The "false" check runs before each request is issued. Only failures whose
                    // callbacks have already run by that point stop the loop, so requests already
                    // sent still complete.
                    for (int i = 0; i < paths.size() && !sb.toString().contains("false"); i++) {
                        // "last" is appended just before the final rename is issued. A success
                        // callback that runs after this point therefore sends MOVE_SUCCESS.
                        if (i == paths.size() - 1) {
                            sb.append("last");
                        }
                        String name;
                        String path = paths.get(i);
                        // The moved object keeps its own name; for example, "a/b/x.jpg"
                        // contributes "x.jpg".
                        if (path.contains("/")) {
                            name = path.substring(path.lastIndexOf("/") + 1);
                        } else {
                            name = path;
                        }
                        String newPath;
                        // Joins the target folder and the name with exactly one slash. Both "dest"
                        // and "dest/" with "x.jpg" give "dest/x.jpg".
                        if (parenetId.endsWith("/")) {
                            newPath = parenetId + name;
                        } else {
                            newPath = parenetId + "/" + name;
                        }
                        // Moving is done as a rename to the new full path, so an object's location
                        // and key change in one call.
                        service.renameObject(path, newPath, new Callback<StorageResponse>() {

                            @Override
                            public void handle(StorageResponse value) {
                                if (value.isSucess()) {
                                    // A success reports MOVE_SUCCESS only when "last" is already in the
                                    // buffer. Earlier successes stay silent.
                                    if (sb.toString().contains("last")) {
                                        Message message = new Message();
                                        message.what = StorageConstants.WO_CLOUD.MOVE_SUCCESS;
                                        handler.sendMessage(message);
                                    }
                                } else {
                                    // Marking the buffer with "false" stops any later loop
                                    // iterations. Each failing callback sends its own MOVE_FAILED,
                                    // so several failures produce several messages.
                                    sb.append("false");
                                    Message message = new Message();
                                    message.what = StorageConstants.WO_CLOUD.MOVE_FAILED;
                                    handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void exception(ActionException e) {
                                Logger.error(TAG, "backupMove failed", e);
                                sb.append("false");
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.MOVE_FAILED;
                                handler.sendMessage(message);
                            }
                        });
                    }
                }
            });
        }
        return true;
    }

    /**
     * Copies every listed object into parenetId, using the same id parsing and target naming as
     * backupMove. Sends COPY_SUCCESS once the final request succeeds and COPY_FAILED on any failure.
     */
    @Override
    public boolean backupCopy(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            final String parenetId, final Map<String, String> copyHashMap) {
        // Same flow as backupMove, with the same quote stripping, "last"/"false" buffer and target
        // naming, but every object goes through copyObject.
        final IHomeStorageService service = getHwyService();
        if (service != null) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    List<String> paths = new ArrayList<>();
                    Iterator<String> iterator = copyHashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String sourceUri = iterator.next();
                        String[] ids = copyHashMap.get(sourceUri).split(",");
                        for (String id : ids) {
                            if (id.startsWith("\"") && id.endsWith("\"")) {
                                id = id.substring(1, id.length() - 1);
                            }
                            paths.add(id);
                        }
                    }

                    // "last"：最后一个请求已发出；"false"：有请求失败，停止后续请求
                    final StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < paths.size() && !sb.toString().contains("false"); i++) {
                        if (i == paths.size() - 1) {
                            sb.append("last");
                        }
                        String name;
                        String path = paths.get(i);
                        if (path.contains("/")) {
                            name = path.substring(path.lastIndexOf("/") + 1);
                        } else {
                            name = path;
                        }
                        String newPath;
                        if (parenetId.endsWith("/")) {
                            newPath = parenetId + name;
                        } else {
                            newPath = parenetId + "/" + name;
                        }
                        // copyObject creates the object at newPath, and the listing stays at path.
                        // For example, "a/x.jpg" into "dest" creates "dest/x.jpg".
                        service.copyObject(path, newPath, new Callback<StorageResponse>() {

                            @Override
                            public void handle(StorageResponse value) {
                                if (value.isSucess()) {
                                    // As in backupMove, a success reports COPY_SUCCESS only once
                                    // "last" has been appended; earlier successes stay silent.
                                    if (sb.toString().contains("last")) {
                                        Message message = new Message();
                                        message.what = StorageConstants.WO_CLOUD.COPY_SUCCESS;
                                        handler.sendMessage(message);
                                    }
                                } else {
                                    sb.append("false");
                                    Message message = new Message();
                                    message.what = StorageConstants.WO_CLOUD.COPY_FAILED;
                                    handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void exception(ActionException e) {
                                Logger.error(TAG, "backupCopy failed", e);
                                // Stops further copy requests from being issued and reports
                                // COPY_FAILED for this object.
                                sb.append("false");
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.COPY_FAILED;
                                handler.sendMessage(message);
                            }
                        });
                    }
                }
            });
        }
        return true;
    }

    /**
     * Deletes all listed objects in one request. Sends DELETE_FILE_SUCCESS on success and
     * DELETE_FILE_FAILED on failure. The entry keyed "size" holds the total size being freed, not
     * paths.
     */
    @Override
    public boolean backupdelete(final BaseHandler<BaseHandler.BaseHandlerCallBack> handler, Context mCtx,
            final Map<String, String> deleteHashMap) {
        // Unlike move and copy, the whole deletion is a single request, and the used-space figure
        // is reduced only after it succeeds.
        final IHomeStorageService service = getHwyService();

        if (service != null) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    List<String> paths = new ArrayList<>();
                    Iterator<String> iterator = deleteHashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String sourceUri = iterator.next();
                        // The "size" entry holds the freed size, so it is skipped when paths are
                        // gathered and read again on success.
                        if ("size".equals(sourceUri)) {
                            continue;
                        }
                        // Ids are split on commas without any quote stripping, so each piece goes
                        // to the service exactly as stored in the map.
                        String[] ids = deleteHashMap.get(sourceUri).split(",");
                        for (String id : ids) {
                            paths.add(id);
                        }
                    }
                    // Each path becomes an ObjectStorage holding only the file path, and the whole
                    // list goes to deleteObject.
                    List<ObjectStorage> objects = new ArrayList<>();
                    for (String path : paths) {
                        ObjectStorage objectStorage = new ObjectStorage();
                        objectStorage.setFilePath(path);
                        objects.add(objectStorage);
                    }
                    service.deleteObject(objects, new Callback<StorageResponse>() {

                        @Override
                        public void handle(StorageResponse value) {
                            if (value.isSucess()) {
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.DELETE_FILE_SUCCESS;
                                handler.sendMessage(message);
                                // After DELETE_FILE_SUCCESS is sent, the stored used space is
                                // reduced by the "size" value passed as the string the map holds.
                                // A failed delete leaves the usage figure untouched.
                                ServicManager<JSONObject> serviceManager = new ServicManager<>();
                                ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(BaseApplication.getInstance(), null);
                                serviceAdapter.updateFamilyCloudStorageSpaceUsed("reduce", deleteHashMap.get("size"));
                            } else {
                                Message message = new Message();
                                message.what = StorageConstants.WO_CLOUD.DELETE_FILE_FAILED;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void exception(ActionException e) {
                            Logger.error(TAG, "backupdelete failed", e);
                            Message message = new Message();
                            message.what = StorageConstants.WO_CLOUD.DELETE_FILE_FAILED;
                            // Failure replies from the exception path carry an empty string, while
                            // the non-success branch above sends no obj.
                            message.obj = "";
                            handler.sendMessage(message);
                        }
                    });
                }
            });
        }
        return true;
    }

    /**
     * Uploads one local file into parentFolderId. The service call is made from the calling thread
     * rather than through ThreadUtils. Progress, completion and failure go to progressListener,
     * and no handler message is sent. A missing local file or a missing client makes the call do
     * nothing beyond an optional debug log.
     */
    public void upload(Context context, final UploadTask uploadTask, String parentFolderId, String filePath) {
        IHomeStorageService service = getHwyService();
        if (service != null) {
            String currentPath = parentFolderId;
            // The folder is normalized as in backupCreateFolder. For example, "/a" becomes "a/",
            // and "/" becomes "", so the cloud path is just the file name.
            if (currentPath.startsWith("/")) {
                currentPath = currentPath.substring(1);
            }
            if (!StringUtils.isEmpty(currentPath) && !currentPath.endsWith("/")) {
                currentPath = currentPath + "/";
            }
            File uploadFile = new File(filePath);
            if (uploadFile.exists()) {
                // The size is read once before uploading. Both the progress bytes and the
                // used-space increase are derived from this value.
                final long fileSize = uploadFile.length();
                final S3StorageModel object = new S3StorageModel();
                object.setCloudPath(currentPath + uploadTask.fileName);
                object.setName(uploadTask.fileName);
                // The storage type follows the name checks in order: picture, then video, then
                // music, otherwise OTHER.
                if (Util.ifContainsPic(uploadTask.fileName)) {
                    object.setType(StorageObject.StorageObjectType.PICTURE);
                } else if (Util.isVideo(uploadTask.fileName)) {
                    object.setType(StorageObject.StorageObjectType.VIDEO);
                } else if (Util.isMusic(uploadTask.fileName)) {
                    object.setType(StorageObject.StorageObjectType.MUSIC);
                } else {
                    object.setType(StorageObject.StorageObjectType.OTHER);
                }
                object.setLocalPath(filePath);
                // Reset here and then after each progress report, so every speed figure covers
                // only the interval since the previous report. Download also writes this same
                // field.
                startTime = System.currentTimeMillis();
                service.uploadObject(object, new Callback<UploadResult>() {
                    @Override
                    public void handle(UploadResult value) {
                        // A non-success reply is treated as a progress report whose percent is a
                        // fraction of the file.
                        if (!value.isSuccess()) {
                            float percent = value.getPercent();
                            long hasUploadSize = (long) (fileSize * percent);
                            long perUploadSize = uploadTask.getTaskCompleteSize();
                            long currentTime = System.currentTimeMillis();
                            long time = currentTime - startTime;
                            startTime = currentTime;
                            // Example: fileSize 1,000,000 and percent 0.5 give 500,000 bytes. With
                            // a completed size of 300,000 and 400 ms elapsed, the speed is
                            // (200,000 × 1000) / 400 = 500,000 bytes per second.
                            float speed = (float) ((hasUploadSize - perUploadSize) * 1000L) / time;
                            progressListener.onFileOneDateComplete(speed, (long) (fileSize * percent));
                        } else {
                            // On success, the listener is told first, and then used space grows by
                            // fileSize passed as a decimal string.
                            progressListener.onFileComplete();
                            ServicManager<JSONObject> serviceManager = new ServicManager<>();
                            ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(BaseApplication.getInstance(), null);
                            serviceAdapter.updateFamilyCloudStorageSpaceUsed("increase", fileSize + "");
                        }
                    }

                    @Override
                    public void exception(ActionException e) {
                        // Upload exceptions reach the listener as onFail; no used-space change is
                        // made.
                        progressListener.onFail();
                        Logger.error(TAG, "upload failed", e);
                    }
                });
            } else {
                Logger.debug(TAG, "the upload file is not exists");
            }
        }
    }

    /**
     * Downloads one object to a local file, reporting through progressListener. The call is made
     * from the caller's thread, and nothing happens if no client is available.
     */
    public void download(final DownloadWoParameters params) {
        final IHomeStorageService service = getHwyService();
        if (service != null) {
            String saveFilePath = FileUtil
                    .createDownloadFileName(params.isContinue(), params.getDownSaveFileName(), params.getContext(),
                            params.getFileName(), "");
            // The chosen local file name is written back to the download task, so the task records
            // where the bytes are being saved.
            params.getDownloadTask().downSaveFileName = saveFilePath;
            final ObjectStorage objectStorage = new ObjectStorage();
            objectStorage.setFilePath(params.getFileId());
            objectStorage.setLocalPath(saveFilePath);
            // Shares the startTime field with upload; speed figures measure the interval since the
            // last report.
            startTime = System.currentTimeMillis();
            service.getObject(objectStorage, new Callback<StorageResponse>() {
                @Override
                public void handle(StorageResponse value) {
                    // A response that is not a success reports failure to the listener.
                    if (value.isSucess()) {
                        try {
                            // A success reply carries the number of bytes downloaded so far as its
                            // message text. A value that is not numeric reaches the catch below
                            // and is reported as a failure.
                            long hasDownloadSize = Long.parseLong(value.getErrMsg());
                            long perDownloadSize = params.getDownloadTask().getTaskCompleteSize();
                            // While fewer bytes than the task size have arrived, the reply counts
                            // as progress. Otherwise the file is complete. Example: task size
                            // 2,000,000, reported 1,500,000, previously completed 1,000,000 and
                            // 250 ms elapsed give a speed of 2,000,000 bytes per second.
                            if (hasDownloadSize < params.getDownloadTask().getTaskSize()) {
                                long currentTime = System.currentTimeMillis();
                                long time = currentTime - startTime;
                                startTime = currentTime;
                                float speed = (float) ((hasDownloadSize - perDownloadSize) * 1000L) / time;
                                progressListener.onFileOneDateComplete(speed, hasDownloadSize);
                            } else {
                                progressListener.onFileComplete();
                            }
                        } catch (NumberFormatException e) {
                            progressListener.onFail();
                            Logger.error(TAG, "download failed", e);
                        }
                    } else {
                        progressListener.onFail();
                        Logger.error(TAG, "download failed");
                    }
                }

                @Override
                public void exception(ActionException e) {
                    progressListener.onFail();
                    Logger.error(TAG, "download failed", e);
                }
            });
        }
    }

    /**
     * Shows a thumbnail for path. A non-empty cached file is decoded and set directly on the
     * calling thread, which must therefore be the UI thread. Otherwise the icon is fetched in the
     * background, saved into the cache and posted to the view. thumbnailPixel plays no part in the
     * result.
     */
    @Override
    public void getFileIcon(final String path, final FileCache cache, final int thumbnailPixel, final ImageView view) {
        final File thumbFile = cache.getFile(path);
        final String filePath = thumbFile.getAbsolutePath();
        // A cache file that exists but has zero length is treated like a missing one, so it is
        // fetched again.
        if (!thumbFile.exists() || thumbFile.length() <= 0) {
            // isLoading, addUrl and removeUrl keep at most one fetch per path running. A second
            // call for the same path while one is in flight does nothing, and that view is not
            // updated by this call.
            if (!BitmapUtil.isLoading(path)) {
                BitmapUtil.addUrl(path);
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        final IHomeStorageService service = getHwyService();
                        if (service != null) {
                            ObjectStorage objectStorage = new ObjectStorage();
                            objectStorage.setFilePath(path);
                            objectStorage.setLocalPath(filePath);
                            // The service writes the icon to filePath, which is the cache file
                            // location, so the decode step below reads the fetched bytes from
                            // there.
                            service.getFileIcon(objectStorage, new Callback<StorageResponse>() {

                                @Override
                                public void handle(StorageResponse value) {
                                    // The loading mark is cleared before the result is checked,
                                    // and the exception path does the same, so a later call can
                                    // retry after either outcome.
                                    BitmapUtil.removeUrl(path);
                                    if (value.isSucess()) {
                                        Bitmap bitmap;
                                        try {
                                            bitmap = GetSystemPicsUtil
                                                    .getPathBitmap(filePath, 1, 1);
                                            if (bitmap != null) {
                                                // The decoded bitmap goes back into the cache under
                                                // path. view.post then applies it on the UI thread,
                                                // because this callback may run on another thread.
                                                cache.saveBitmap2file(bitmap, path);
                                                view.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        view.setImageBitmap(bitmap);
                                                    }
                                                });
                                            }
                                        } catch (FileNotFoundException e) {
                                            Logger.error(TAG, "getFileIcon failed", e);
                                        }

                                    }
                                }

                                @Override
                                public void exception(ActionException e) {
                                    BitmapUtil.removeUrl(path);
                                    Logger.error(TAG, "getFileIcon failed", e);
                                }
                            });
                        }
                    }
                });
            }
        } else {
            // Decodes the cached file at its own measured width and height; the size lookup reads
            // the file once for each dimension.
            Bitmap bitmap = BitmapUtil.getBitmap(filePath, BitmapUtil.getBitMapSize(filePath).getWidth(), BitmapUtil.getBitMapSize(filePath).getHeight());

            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 传入华为云元数据
     *
     * @param data json字符串
     */
    public void initMetaData(String data) {
        // The JSON is stored first, so the rebuild below checks the new values. getUserSpace also
        // reads this same preference key.
        BaseSharedPreferences.setString("CLOUD_FAMILY_DATA", data);
        // Clearing the cached client forces getHwyService to run its checks again instead of
        // returning the old instance.
        service = null;
        service = getHwyService();
    }

    /**
     * 获取华为云存储客服端
     *
     * @return IHomeStorageService
     */
    private IHomeStorageService getHwyService() {
        // A client is cached once created and kept until initMetaData clears it. Creation requires
        // stored JSON with non-empty domain, account, password and bucket id. Those values only
        // gate the call and are not passed to S3StorageClient.getInstance.
        if (service == null) {
            try {
                String cloudFamilyData = BaseSharedPreferences.getString("CLOUD_FAMILY_DATA");
                CloudParam cloudParam = new Gson().fromJson(cloudFamilyData, CloudParam.class);
                if (cloudParam == null || StringUtils.isEmpty(cloudParam.getDomain()) || StringUtils
                        .isEmpty(cloudParam.getAccount()) || StringUtils
                        .isEmpty(cloudParam.getPassword()) || StringUtils.isEmpty(cloudParam.getBucketId())) {
                    Logger.error(TAG, "getHwyService info error");
                    // At this point service is still null, so callers receive null and skip their
                    // request.
                    return service;
                }
                service = S3StorageClient.getInstance();
            } catch (IllegalArgumentException e) {
                // Leaves service null, so this call returns null and a later call tries again.
                Logger.error(TAG, "", e);
            }
        }
        return service;
    }

    /**
     * Converts a service model into the BackupFile shape the screens read. id and folderId both
     * become the cloud path with its first segment removed.
     */
    private BackupFile switchObject(S3StorageModel storageObject) {
        BackupFile backupFile = new BackupFile();
        String cloudPath = storageObject.getCloudPath();
        // Drops everything up to and including the first slash. For example, "bucket/a/b.jpg"
        // becomes "a/b.jpg". With no slash, indexOf gives -1, so the whole path is kept.
        cloudPath = cloudPath.substring(cloudPath.indexOf("/") + 1, cloudPath.length());
        backupFile.id = cloudPath;
        backupFile.name = storageObject.getName();
        backupFile.size = storageObject.getSize();
        // date and creationdate both take the created timestamp.
        backupFile.date = storageObject.getCreatedTimestamp();
        backupFile.creationdate = storageObject.getCreatedTimestamp();
        // Defaults every entry to a file; the rule below switches it to a folder.
        backupFile.sourceUri = "bfile";
        backupFile.folderId = cloudPath.substring(0, cloudPath.length());
        // 无扩展名且大小为0视为文件夹
        if (!backupFile.name.contains(".") && backupFile.size == 0L) {
            backupFile.sourceUri = "bfolder";
        }
        return backupFile;
    }
}
