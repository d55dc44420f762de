/*
 * Implements the abstract storage service on an OBS object-storage bucket. Each operation builds a
 * new ObsClient from the cloud parameters and turns the caller's path into an object key under the
 * family id; several write operations also add the app name. It then lists, uploads, copies,
 * deletes or downloads, and reports the result through doJsCallback and, for some methods, a
 * return value. Directories exist only as key prefixes ending in '/', so moving or renaming one
 * copies and deletes every key under that prefix. When the client throws an exception whose
 * message contains InvalidAccessKeyId, the method calls getCloudParam(true) to reload the
 * parameters and then calls itself again with the same arguments.
 */
package com.huawei.netopen.smarthome.interfaces.storage.impl;

import android.annotation.SuppressLint;
import android.content.Context;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.entity.JsCallback;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.impl.ServiceImpl;
import com.huawei.netopen.smarthome.interfaces.storage.AbstractStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.ICloudService;
import com.huawei.netopen.smarthome.interfaces.storage.StorageResponse;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudFilePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudParam;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.FileReqPojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;
import com.obs.ClientConfiguration;
import com.obs.ObsClientException;
import com.obs.Protocol;
import com.obs.auth.BasicOBSCredentials;
import com.obs.services.s3.ObsClient;
import com.obs.services.s3.model.GetObjectRequest;
import com.obs.services.s3.model.ListObjectsRequest;
import com.obs.services.s3.model.ObjectListing;
import com.obs.services.s3.model.S3Object;
import com.obs.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OBS 云存储实现
 */
public class OceanStorageServiceImpl extends AbstractStorageService {
    private static final String TAG = OceanStorageServiceImpl.class.getName();

    /**
     * Each constructor only forwards its arguments to AbstractStorageService; this class declares
     * no instance state of its own, and every method reads its settings through getCloudParam and
     * getApp.
     */
    public OceanStorageServiceImpl(Context context,
                                   StorageResponse.Listener<CloudStoragePojo> listener) {
        super(context, listener);
    }

    public OceanStorageServiceImpl(String app, BaseHandler<BaseHandler.BaseHandlerCallBack> handler, String callBackFunc,
                                   String processBack) {
        super(app, handler, callBackFunc, processBack);
    }

    public OceanStorageServiceImpl(Context context, String app, JsCallback jsCallback) {
        super(context, app, jsCallback);
    }

    /**
     * Object keys always use '/' as separator, while local paths use File.separator;
     * reviseUrlFormat turns backslashes into this mark before keys are built.
     */
    private static final String SEPARATOR_MARK = "/";

    /**
     * Lists every key under the family directory, or under a subdirectory given by url. It returns
     * them as StorageObject entries and also sends them to the callback as a JSON array of name,
     * url, size and createTime. No delimiter is set, so keys in nested subdirectories are listed
     * as well.
     */
    @Override
    public List<StorageObject> listObject(Context context, ICloudService.CloudType type, String url) {
        Logger.error("OceanStorageServiceImpl", "OceanStorageServiceImpl listObject");
        ObsClient obsClient = createS3Service();
        if (obsClient == null) {
            Logger.error(TAG, "obs client is null");
            doJsCallback(false, JsCallback.getErrMsg(null));
            return new ArrayList<>();
        }
        // All keys of this listing live under '<familyId>/'; with an empty url that whole tree is
        // listed.
        String prefixPath = getCloudParam(false).getFamilyId() + SEPARATOR_MARK;
        String dirPath = prefixPath;
        if (!Util.isEmpty(url)) {
            // A url that already starts with the family prefix is not prefixed again. For example,
            // with family f1, the url '\docs\' becomes 'docs' and then 'f1/docs/', and the url
            // 'f1/docs' also ends as 'f1/docs/'.
            dirPath = (url.startsWith(prefixPath) ? "" : prefixPath) + reviseUrlFormat(url) + SEPARATOR_MARK;
            Logger.debug(TAG, "dirPath--" + dirPath);
        }
        ListObjectsRequest listObjectRequest = new ListObjectsRequest();
        listObjectRequest.setBucketName(getCloudParam(false).getBucketId());
        listObjectRequest.setPrefix(dirPath);
        List<S3ObjectSummary> fileList = null;
        try {
            // Only one listObjects call is made and no marker is passed, so a listing that the
            // service splits across pages is not continued here.
            ObjectListing obResFileList = obsClient.listObjects(listObjectRequest);
            fileList = obResFileList.getObjectSummaries();
        } catch (ObsClientException e) {
            String errMsg = e.getMessage();
            // On a credential error the parameters are reloaded and the whole listing is retried
            // recursively. Any other client error leaves fileList null, which leads to the failure
            // callback below.
            if (!StringUtils.isEmpty(errMsg) && errMsg.contains("InvalidAccessKeyId")) {
                getCloudParam(true);
                return listObject(context, type, url);
            }
        }
        List<StorageObject> returnList = new ArrayList<>();
        if (null != fileList) {
            for (S3ObjectSummary fileInfo : fileList) {
                // The stored name has its leading and trailing slash removed. The type is taken
                // from the raw key, so a trailing '/' still marks the entry as a directory.
                String reviseKey = reviseUrlFormat(fileInfo.getKey());
                StorageObject returnFile = new StorageObject();
                returnFile.setName(reviseKey);
                returnFile.setCreatedTimestamp(fileInfo.getLastModified().getTime());
                returnFile.setType(parseFileFormat(fileInfo.getKey()));
                returnFile.setSize(fileInfo.getSize());
                returnList.add(returnFile);
            }
            // The JSON is built from returnList after it is complete. A JSONException on one entry
            // only drops that entry; the rest are still sent.
            JSONArray resultData = new JSONArray();
            for (StorageObject storageObj : returnList) {
                JSONObject sObj = new JSONObject();
                try {
                    sObj.put("name", storageObj.getName());
                    sObj.put("url", storageObj.getUrl());
                    sObj.put("size", storageObj.getSize());
                    sObj.put("createTime", storageObj.getCreatedTimestamp());
                    resultData.put(sObj);
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
            doJsCallback(true, resultData.toString());
        }else {
            doJsCallback(false, JsCallback.getErrMsg(null));
        }
        return returnList;
    }

    /**
     * 上传文件
     *
     * @param type   云存储类型
     * @param srcObj 文件对象
     * @param url    云存储路径
     * @param timer  定时器
     */
    @Override
    public void putObject(Context context, ICloudService.CloudType type, String url, StorageObject srcObj,
            Timer timer) {
        // Uploads a local file, or every file under a local directory, to
        // '<familyId>/<app>/<url>/'. Exactly one callback is sent per invocation, whether the
        // upload succeeds or fails.
        CloudParam param = getCloudParam(false);
        ObsClient obsClient = createS3Service();
        if (obsClient == null) {
            Logger.error(TAG, "get S3Service error!");
            doJsCallback(false, JsCallback.getErrMsg(null));
        } else {
            String tmp = "";
            if (!StringUtils.isEmpty(getApp())) {
                tmp = getApp() + "/";
            }
            // The app segment is left out when getApp() is empty. For example, family f1, app
            // photos and url '\albums\' give 'f1/photos/albums/'.
            String dstPath = param.getFamilyId() + "/" + tmp + reviseUrlFormat(url) + "/";
            String srcPath = srcObj.getUrl();
            // srcObj.getUrl() holds the local parent directory and getName() the entry inside it.
            // When the name is empty, the url path itself is used as the source.
            if (!StringUtils.isEmpty(srcObj.getName())) {
                srcPath += (File.separator + srcObj.getName());
            }
            Logger.error(TAG, "srcPath--" + srcPath);
            File fileData = new File(srcPath);
            // A missing local source fails the call before the service is contacted.
            if (!fileData.exists()) {
                Logger.debug(TAG, "file is exists");
                doJsCallback(false, JsCallback.getErrMsg(null));
            } else {
                // Each regular file found recursively under the directory is uploaded to dstPath
                // followed by its path relative to the directory. Empty subdirectories produce no
                // keys at all.
                if (fileData.isDirectory()) {
                    Logger.debug(TAG, "upload " + srcObj.getName() + " is dir");
                    List<String> lstFileInfo = new ArrayList<>();
                    for (String filePath : getListFileInfo(lstFileInfo, fileData, "")) {
                        File fileInfo = new File(filePath);
                        if (fileInfo.exists()) {
                            // The relative part is whatever follows the directory's absolute path.
                            // For example, directory /sd/a and file /sd/a/b/c.txt give '/b/c.txt',
                            // which reviseUrlFormat trims to 'b/c.txt'.
                            String suffixPath = filePath
                                    .substring(filePath.lastIndexOf(fileData.getAbsolutePath())
                                            + fileData.getAbsolutePath().length(),
                                            filePath.length());
                            suffixPath = reviseUrlFormat(suffixPath);
                            try {
                                // A null result stops the upload at the first failing file. Files
                                // uploaded before it remain in the bucket.
                                if (null == obsClient
                                        .putObject(param.getBucketId(), dstPath + suffixPath, fileInfo)) {
                                    Logger.debug(TAG, "upload failed!, file = " + dstPath + suffixPath);
                                    doJsCallback(false, JsCallback.getErrMsg(null));
                                    return;
                                } else {
                                    Logger.debug(TAG, "upload successfully, file = " + dstPath + suffixPath);
                                }
                            } catch (ObsClientException e) {
                                Logger.error(TAG, "get putObject error!", e);
                                String errMsg = e.getMessage();
                                // After a credential refresh the whole putObject runs again, so
                                // files uploaded before the error are uploaded again. The return
                                // below keeps this invocation from sending a second callback.
                                if (!StringUtils.isEmpty(errMsg) && errMsg.contains("InvalidAccessKeyId")) {
                                    getCloudParam(true);
                                    putObject(context, type, url, srcObj, timer);
                                } else {
                                    doJsCallback(false, JsCallback.getErrMsg(null));
                                }
                                return;
                            }
                        }
                    }
                    // Reached only when no file failed. It also covers a directory with no files,
                    // which uploads nothing.
                    doJsCallback(true, JsCallback.getSuccessMsg());
                } else {
                    try {
                        // A single file's key is dstPath followed by the file name, e.g.
                        // 'f1/photos/albums/p.jpg'.
                        if (null == obsClient
                                .putObject(param.getBucketId(), dstPath + srcObj.getName(), fileData)) {
                            Logger.debug(TAG, "upload failed!, file = " + dstPath + srcObj.getName());
                            doJsCallback(false, JsCallback.getErrMsg(null));
                        } else {
                            doJsCallback(true, JsCallback.getSuccessMsg());
                            Logger.debug(TAG, "upload successfully, fileObj = " + dstPath + srcObj.getName());
                        }
                    } catch (ObsClientException e) {
                        Logger.error(TAG, "get putObject error!", e);
                        String errMsg = e.getMessage();
                        // The retry reruns the whole method, which builds a new client with the
                        // reloaded parameters.
                        if (!StringUtils.isEmpty(errMsg) && errMsg.contains("InvalidAccessKeyId")) {
                            getCloudParam(true);
                            putObject(context, type, url, srcObj, timer);
                        } else {
                            doJsCallback(false, JsCallback.getErrMsg(null));
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a directory marker by uploading an empty temporary file to
     * '<familyId>/<app>/<path>/<name>/'. The trailing slash is what parseFileFormat later reads as
     * a directory.
     */
    @Override
    @SuppressLint("TrulyRandom")
    public void createDirectory(Context context, ICloudService.CloudType type, String path, String name) {
        ObsClient obsClient = createS3Service();
        if (obsClient != null) {
            CloudParam param = getCloudParam(false);
            String tmp = "";
            if (!StringUtils.isEmpty(getApp())) {
                tmp = getApp() + "/";
            }
            String destPath = param.getFamilyId() + "/" + tmp + reviseUrlFormat(path) + "/"
                    + name + "/";
            // The loop repeats only when the random temporary name already exists or createNewFile
            // throws. Once a file exists, the upload is tried once and the loop ends at the break.
            while (true) {
                SecureRandom random = new SecureRandom();
                // The temporary name comes from a random integer; it only needs to be unused
                // locally and never appears in the bucket key.
                String saveFileName = FileUtil.createDownloadFileName(context,
                        String.valueOf(random.nextInt()), "");
                File temp = new File(saveFileName);
                if (temp.exists()) {
                    continue;
                }
                try {
                    if (!temp.createNewFile()) {
                        Logger.debug(TAG, "create new file err");
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "IOException", e);
                    continue;
                }
                try {
                    // The empty local file becomes the body of the marker key; a null result fails
                    // the call.
                    if (null == obsClient.putObject(param.getBucketId(), destPath, temp)) {
                        Logger.error(TAG, "createDirectory failed!");
                        doJsCallback(false, JsCallback.getErrMsg(null));
                    } else {
                        if (temp.exists()) {
                            temp.delete();
                        }
                        doJsCallback(true, JsCallback.getSuccessMsg());
                    }
                } catch (ObsClientException e) {
                    Logger.error(TAG, "", e);
                    String errMsg = e.getMessage();
                    // The recursive retry creates its own temporary file. The finally block below
                    // still removes this invocation's file.
                    if (!StringUtils.isEmpty(errMsg) && errMsg.contains("InvalidAccessKeyId")) {
                        getCloudParam(true);
                        createDirectory(context, type, path, name);
                    } else {
                        doJsCallback(false, JsCallback.getErrMsg(null));
                    }
                } finally {
                    if (temp.exists()) {
                        temp.delete();
                    }
                }
                break;
            }
        } else {
            Logger.error(TAG, "get S3Service error!");
            doJsCallback(false, JsCallback.getErrMsg(null));
        }
    }

    /**
     * Renames by copying each object to its new key and then deleting the old key. Both path and
     * newName are taken relative to '<familyId>/<app>/'. If any key exists under path + '/', the
     * path is treated as a directory and every key under it is moved; otherwise a single object is
     * moved.
     */
    @Override
    public void renameObject(Context context, ICloudService.CloudType type, String path, String newName) {
        ObsClient obsClient = createS3Service();
        if (obsClient == null) {
            Logger.error(TAG, "get S3Service error!");
            doJsCallback(false, JsCallback.getErrMsg(null));
        } else {
            CloudParam param = getCloudParam(false);
            String tmp = "";
            if (!StringUtils.isEmpty(getApp())) {
                tmp = getApp() + "/";
            }
            // prefixPath is applied to both arguments, so newName is a full relative path, not
            // just a last segment.
            String prefixPath = param.getFamilyId() + "/" + tmp;
            String reviseSrcPath = prefixPath + reviseUrlFormat(path);
            String reviseNewName = prefixPath + reviseUrlFormat(newName);
            List<S3ObjectSummary> dirList = getListS3Object(obsClient, param.getBucketId(),
                    reviseSrcPath + "/");
            if (dirList != null && !dirList.isEmpty()) {
                try {
                    // Walks the summaries from last to first. Each key has reviseSrcPath replaced
                    // by reviseNewName; for example, with path 'old' and newName 'new',
                    // 'f1/a/old/x.txt' becomes 'f1/a/new/x.txt'.
                    for (int i = dirList.size(); i > 0; i--) {
                        String destPath = dirList.get(i - 1).getKey().replace(reviseSrcPath,
                                reviseNewName);
                        // The old key is deleted only after its copy returned non-null. A null
                        // copy aborts the rename, and keys already handled stay moved.
                        if (null != obsClient.copyObject(param.getBucketId(), dirList.get(i - 1).getKey(),
                                param.getBucketId(), destPath)) {
                            obsClient.deleteObject(param.getBucketId(), dirList.get(i - 1).getKey());
                        } else {
                            Logger.error(TAG, "renameObject failed! new Name = " + reviseNewName
                                    + ",old Name = " + dirList.get(i - 1).getKey());
                            doJsCallback(false, JsCallback.getErrMsg(null));
                            return;
                        }
                    }
                } catch (ObsClientException e) {
                    Logger.error(TAG, "get renameObject error!", e);
                    doJsCallback(false, JsCallback.getErrMsg(null));
                    return;
                }
                doJsCallback(true, JsCallback.getSuccessMsg());
            } else {
                // No key lies under path + '/', so path is copied and deleted as a single object.
                Logger.info(TAG, "single file copy");
                try {
                    if (null != obsClient.copyObject(param.getBucketId(), reviseSrcPath,
                            param.getBucketId(), reviseNewName)) {
                        obsClient.deleteObject(param.getBucketId(), reviseSrcPath);
                    } else {
                        Logger.error(TAG, "renameObject failed! new Name = " + reviseNewName
                                + ",old Name = " + reviseSrcPath);
                        doJsCallback(false, JsCallback.getErrMsg(null));
                        return;
                    }
                } catch (ObsClientException e) {
                    Logger.error(TAG, "get renameObject error!", e);
                    doJsCallback(false, JsCallback.getErrMsg(null));
                    return;
                }
                doJsCallback(true, JsCallback.getSuccessMsg());
            }
        }
    }

    /**
     * Downloads one object and writes its content to the FileCache file for url. It sends the
     * local path to the callback as {"data": path} and returns a StorageObject with the content
     * stream, name, timestamp, type and local path. It returns null after sending a failure
     * callback.
     */
    @Override
    public StorageObject getObject(Context context, ICloudService.CloudType type, String url) {
        ObsClient obsClient = createS3Service();
        if (obsClient == null) {
            Logger.error(TAG, "get S3Service error!");
            doJsCallback(false, JsCallback.getErrMsg(null));
            return null;

        } else {
            CloudParam param = getCloudParam(false);
            String familyId = param.getFamilyId();
            // Urls not starting with the family id are prefixed with it; no app segment is added
            // here. For example, with family f1, 'pic.jpg' becomes 'f1/pic.jpg', while
            // '/f1/pic.jpg' is kept and later loses its slash in reviseUrlFormat.
            if (!url.startsWith(familyId) && !url.startsWith("/" + familyId)) {
                url = familyId + "/" + url;
            }
            String srcPath = reviseUrlFormat(url);
            S3Object objectComplete;
            try {
                objectComplete = obsClient
                        .getObject(new GetObjectRequest(param.getBucketId(), reviseUrlFormat(srcPath)));
                if (objectComplete == null) {
                    doJsCallback(false, JsCallback.getErrMsg(null));
                    return null;
                }
            } catch (ObsClientException e) {
                String errMsg = e.getMessage();
                if (!StringUtils.isEmpty(errMsg) && errMsg.contains("InvalidAccessKeyId")) {
                    getCloudParam(true);
                    // The retry passes the url that has already been prefixed, so the family id is
                    // not added twice.
                    return getObject(context, type, url);
                } else {
                    doJsCallback(false, JsCallback.getErrMsg(null));
                    Logger.error(TAG, "get getObject error!", e);
                    return null;
                }
            }
            // As in listObject, the name is taken without its leading or trailing slash, and the
            // type is taken from the raw key.
            String reviseKey = reviseUrlFormat(objectComplete.getKey());
            StorageObject returnObj = new StorageObject();
            returnObj.setInput(objectComplete.getObjectContent());
            returnObj.setName(reviseKey);
            returnObj.setCreatedTimestamp(objectComplete.getObjectMetadata().getLastModified().getTime());
            returnObj.setType(parseFileFormat(objectComplete.getKey()));
            FileCache fileCache = new FileCache(context);
            // The cache file is looked up by the prefixed url, not by the revised object key.
            File saveFile = fileCache.getFile(url);
            String saveFileName = saveFile.getAbsolutePath();
            try {
                fileCache.writeToFile(objectComplete.getObjectContent(), saveFile);
            } catch (IOException e) {
                Logger.error(TAG, "getObject io err");
                doJsCallback(false, JsCallback.getErrMsg(null));
                return null;
            }
            returnObj.setLocalPath(saveFileName);
            // The callback data is only the local path of the cached copy, not the object's
            // metadata.
            JSONObject resultObj = new JSONObject();
            try {
                resultObj.put("data", returnObj.getLocalPath());
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            doJsCallback(true, resultObj.toString());
            return returnObj;
        }
    }

    /**
     * Deletes exactly one key; no listing is done, so a directory path removes only that key and
     * none of the keys under it. Success is reported whenever deleteObject returns without
     * throwing.
     */
    @Override
    public void deleteObject(Context context, ICloudService.CloudType type, String url) {
        ObsClient obsClient = createS3Service();
        if (obsClient == null) {
            Logger.error(TAG, "get S3Service error!");
            doJsCallback(false, JsCallback.getErrMsg(null));
        } else {
            CloudParam param = getCloudParam(false);
            String familyId = param.getFamilyId();
            // The prefixing is the same as in getObject: the family id only, with no app segment.
            if (!url.startsWith(familyId) && !url.startsWith("/" + familyId)) {
                url = familyId + "/" + url;
            }
            String srcPath = reviseUrlFormat(url);
            try {
                // reviseUrlFormat is applied a second time, so one more leading or trailing slash
                // is stripped if one remains.
                obsClient.deleteObject(param.getBucketId(), reviseUrlFormat(srcPath));
                doJsCallback(true, JsCallback.getSuccessMsg());
            } catch (ObsClientException e) {
                String errMsg = e.getMessage();
                if (!StringUtils.isEmpty(errMsg) && errMsg.contains("InvalidAccessKeyId")) {
                    getCloudParam(true);
                    // The retry passes the already prefixed url.
                    deleteObject(context, type, url);
                } else {
                    Logger.error(TAG, "", e);
                    doJsCallback(false, JsCallback.getErrMsg(null));
                }
            }
        }
    }

    /**
     * Moves srcPath into the directory destPath and keeps its last name segment. Both paths are
     * relative to '<familyId>/<app>/'. For example, with family f1, app a, src 'docs/x.txt' and
     * dest 'archive', the key 'f1/a/docs/x.txt' becomes 'f1/a/archive/x.txt'.
     */
    @Override
    public void moveObject(Context context, ICloudService.CloudType type, String srcPath, String destPath) {
        ObsClient obsClient = createS3Service();
        if (obsClient == null) {
            Logger.error(TAG, "get S3Service error!");
            doJsCallback(false, JsCallback.getErrMsg(null));
        } else {
            CloudParam param = getCloudParam(false);
            String tmp = "";
            if (!StringUtils.isEmpty(getApp())) {
                tmp = getApp() + "/";
            }
            String prefixPath = param.getFamilyId() + "/" + tmp;
            String reviseSrcPath = prefixPath + reviseUrlFormat(srcPath);
            // The last segment is everything after the final '/'. When there is no '/',
            // lastIndexOf gives -1 and the whole string is used.
            String srcFileName = reviseSrcPath.substring(reviseSrcPath.lastIndexOf("/") + 1,
                    reviseSrcPath.length());
            // An empty destPath gives '<prefix>/<name>', with a double slash, because
            // reviseUrlFormat returns '' and both separators are still added.
            String reviseDestPath = prefixPath + reviseUrlFormat(destPath) + "/" + srcFileName;
            List<S3ObjectSummary> dirList = getListS3Object(obsClient, param.getBucketId(),
                    reviseSrcPath + "/");
            // getListS3Object returns an empty list rather than null in every case. Empty means no
            // key lies under src + '/', so the source is moved as a single object.
            if (dirList.isEmpty()) {
                try {
                    if (null != obsClient.copyObject(param.getBucketId(), reviseSrcPath, param.getBucketId(),
                            reviseDestPath)) {
                        obsClient.deleteObject(param.getBucketId(), reviseSrcPath);
                    } else {
                        Logger.error(TAG, "moveObject failed! destPath = " + reviseDestPath + ",srcPath = "
                                + reviseSrcPath);
                        doJsCallback(false, JsCallback.getErrMsg(null));
                        return;
                    }
                    doJsCallback(true, JsCallback.getSuccessMsg());
                } catch (ObsClientException e) {
                    String errMsg = e.getMessage();
                    if (!StringUtils.isEmpty(errMsg) && errMsg.contains("InvalidAccessKeyId")) {
                        getCloudParam(true);
                        moveObject(context, type, srcPath, destPath);
                    } else {
                        doJsCallback(false, JsCallback.getErrMsg(null));
                    }
                }
            } else {
                try {
                    // For a directory, each key has the source prefix replaced. For example, src
                    // 'docs/p' and dest 'archive' make reviseDestPath 'f1/a/archive/p', so
                    // 'f1/a/docs/p/1.txt' becomes 'f1/a/archive/p/1.txt'.
                    for (int i = dirList.size(); i > 0; i--) {
                        String destDirPath = dirList.get(i - 1).getKey().replace(reviseSrcPath,
                                reviseDestPath);
                        if (null != obsClient.copyObject(param.getBucketId(), dirList.get(i - 1).getKey(),
                                param.getBucketId(), destDirPath)) {
                            obsClient.deleteObject(param.getBucketId(), dirList.get(i - 1).getKey());
                        } else {
                            Logger.error(TAG, "moveObject failed! destPath = " + destDirPath + ",srcPath = "
                                    + dirList.get(i - 1).getKey());
                            doJsCallback(false, JsCallback.getErrMsg(null));
                            return;
                        }
                    }
                } catch (ObsClientException e) {
                    Logger.error(TAG, "get moveObject error!", e);
                    String errMsg = e.getMessage();
                    // The retry reruns the whole move. Keys already moved are no longer under the
                    // source prefix, so only the remaining keys are listed again.
                    if (!StringUtils.isEmpty(errMsg) && errMsg.contains("InvalidAccessKeyId")) {
                        getCloudParam(true);
                        moveObject(context, type, srcPath, destPath);
                    } else {
                        doJsCallback(false, JsCallback.getErrMsg(null));
                    }
                    return;
                }
                doJsCallback(true, JsCallback.getSuccessMsg());
            }
        }
    }

    /**
     * Returns one page of a folder. The '/' delimiter limits the result to keys directly in
     * dirPath, maxKeys comes from the page size and the marker from nextMarker. Only object
     * summaries are read from the listing. The method returns null only when no client could be
     * built.
     */
    @Override
    public CloudStoragePojo getFileList(FileReqPojo fileReqPojo) {
        CloudParam param = getCloudParam(false);
        ObsClient s3Service = createS3Service();
        CloudStoragePojo pojo;
        if (s3Service == null) {
            Logger.error(TAG, "get S3Service error!");
            return null;
        } else {
            String url = fileReqPojo.getFolderName();
            String prefixPath = param.getFamilyId() + SEPARATOR_MARK;
            String dirPath = prefixPath;
            if (!Util.isEmpty(url)) {
                // The folder name is normalised the same way as in listObject, so 'f1/docs' and
                // '\docs\' both give 'f1/docs/'.
                dirPath = (url.startsWith(prefixPath) ? "" : prefixPath) + reviseUrlFormat(url) + SEPARATOR_MARK;
            }
            Logger.error(TAG, "getFileList, dirPath--" + dirPath);
            List<S3ObjectSummary> returnList = new ArrayList<>();
            ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
            listObjectsRequest.setBucketName(param.getBucketId());
            // The page size sets the upper bound on keys in this single response.
            listObjectsRequest.setMaxKeys(fileReqPojo.getPageSize());
            listObjectsRequest.setPrefix(dirPath);
            listObjectsRequest.setDelimiter(SEPARATOR_MARK);
            listObjectsRequest.setMarker(StringUtils.getValue(fileReqPojo.getNextMarker()));
            try {
                ObjectListing obResFileList = s3Service.listObjects(listObjectsRequest);
                returnList.addAll(obResFileList.getObjectSummaries());
            } catch (ObsClientException e) {
                Logger.error(TAG, "get file list AmazonClientException", e);
                String errMsg = e.getMessage();
                if (!StringUtils.isEmpty(errMsg) && errMsg.contains("InvalidAccessKeyId")) {
                    getCloudParam(true);
                    return getFileList(fileReqPojo);
                }
            }
            pojo = new CloudStoragePojo();
            // errorCode '0' and the list are set only when at least one object was returned. An
            // empty page yields a pojo with neither of them.
            if (!returnList.isEmpty()) {
                List<CloudFilePojo> cfpList = new ArrayList<>();
                for (S3ObjectSummary so : returnList) {
                    CloudFilePojo cfp = new CloudFilePojo();
                    // Unlike listObject, the name here is the full raw key, including the family
                    // prefix.
                    cfp.setName(so.getKey());
                    cfp.setCreateTime(so.getLastModified().getTime() + "");
                    cfp.setLastOpTime(so.getLastModified().getTime() + "");
                    cfp.setSize(so.getSize());
                    cfp.setCloudIconPath(getCloudIconPath(so.getKey()));
                    cfpList.add(cfp);
                    pojo.setCloudFilePojo(cfpList);
                    pojo.setErrorCode("0");
                }
            }
        }
        return pojo;
    }

    /**
     * Icons are fetched like any other file, through downFile and therefore getObject, which also
     * sends the callback.
     */
    @Override
    public CloudStoragePojo getFileIcon(String url) {
        return downFile(url);
    }

    /**
     * uploadVideo and getVideo do nothing in this storage service.
     */
    @Override
    public void uploadVideo(String url) {
    }

    @Override
    public void getVideo(String url) {
    }

    /**
     * Builds a pre-signed GET URL that is valid for 48 hours and probes it with a plain request.
     * HTTP 200 sets errorCode '0' and 404 sets '404'; any other status or an IOException leaves
     * the code unset. The URL is returned in every case.
     */
    @Override
    public CloudStoragePojo getFileUrl(String url) {
        CloudParam param = getCloudParam(false);
        CloudStoragePojo csp = new CloudStoragePojo();
        String familyId = param.getFamilyId();
        if (!url.startsWith(familyId) && !url.startsWith("/" + familyId)) {
            url = familyId + "/" + url;
        }
        // tmpPath is the resource '/<bucket>/<key>'. It forms the URL path after the domain and
        // also ends the string to sign, so both must match exactly.
        String tmpPath = "/" + param.getBucketId() + "/" + url;
        String fileUrl = param.getDomain() + tmpPath;
        long expires = getExpires();
        // The string to sign follows the S3 query-string layout: the verb, empty Content-MD5 and
        // Content-Type lines, the expiry in epoch seconds, then the resource.
        String stringToSign = "GET" + "\n" + "\n" + "\n" + expires + "\n" + tmpPath;
        // The signature is keyed with the account password. The Base64 output may contain '+', '/'
        // and '=', so it is URL-encoded before it goes into the query.
        String signature = hMacSHA1(param.getPassword(), stringToSign);
        try {
            signature = URLEncoder.encode(signature, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "", e);
        }
        fileUrl = fileUrl + "?" + "AWSAccessKeyId" + "=" + param.getAccount() + "&" + "Expires" + "="
                + expires + "&" + "Signature" + "=" + signature;
        // fileUrl always holds the domain, path and query by this point, so the probe always runs.
        if (!Util.isEmpty(fileUrl)) {
            Logger.info(TAG, "getFileUrl fileUrl--" + fileUrl);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(fileUrl).openConnection();
                int code = conn.getResponseCode();
                Logger.info(TAG, "http status code:" + code);
                // Only the response code is read; the body is never fetched before disconnect.
                if (code == HttpURLConnection.HTTP_OK) {
                    csp.setErrorCode("0");
                } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    csp.setErrorCode("404");
                }
            } catch (IOException e) {
                Logger.error(TAG, "", e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        csp.setUrl(fileUrl);
        return csp;
    }

    /**
     * Returns the HMAC-SHA1 of the second argument, keyed with the first, as Base64. Any exception
     * is logged and leaves the result as an empty string, which getFileUrl then uses as the
     * signature.
     */
    private String hMacSHA1(String privateKey, String publicKey) {
        Logger.info(TAG, "hMacSHA1 publicKey:" + publicKey);
        String reString = "";
        try {
            // Key and message are both encoded as UTF-8 bytes, which matches how the service
            // computes the same MAC.
            byte[] data = privateKey.getBytes("UTF-8");
            SecretKey secretKey = new SecretKeySpec(data, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            byte[] tmpText = publicKey.getBytes("UTF-8");
            byte[] text = mac.doFinal(tmpText);
            reString = Base64.encode(text);
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return reString;
    }

    /**
     * Gives the expiry in Unix seconds: the current milliseconds divided by 1000, plus 172800
     * seconds, which is 48 hours. For example, a time of 1,000,000 s gives 1,172,800.
     */
    private long getExpires() {
        Date date = new Date();
        return date.getTime() / 1000 + 172800;
    }

    /**
     * Wraps getObject's result in a CloudStoragePojo. The local path fills both name and
     * localPath, and the object key becomes cloudPath.
     */
    @Override
    public CloudStoragePojo downFile(String url) {
        StorageObject so = getObject(context, null, url);
        CloudStoragePojo csp = new CloudStoragePojo();
        List<CloudFilePojo> cfpList = new ArrayList<>();
        // When the download fails, the pojo stays empty with no error code, and getObject has
        // already sent the failure callback.
        if (so != null) {
            CloudFilePojo cfp = new CloudFilePojo();
            cfp.setName(so.getName());
            cfp.setCreateTime(so.getCreatedTimestamp() + "");
            cfp.setLastOpTime(so.getCreatedTimestamp() + "");
            cfp.setSize(so.getSize());
            cfp.setUrl(so.getUrl());
            cfpList.add(cfp);
            csp.setCloudFilePojo(cfpList);
            csp.setName(so.getLocalPath());
            csp.setLocalPath(so.getLocalPath());
            csp.setCloudPath(so.getName());
            csp.setCreateTime(so.getCreatedTimestamp() + "");
            csp.setLastOpTime(so.getCreatedTimestamp() + "");
            csp.setUrl(so.getUrl());
            csp.setErrorCode("0");
        }
        return csp;
    }

    /**
     * Deletes the key url exactly as given, with no family prefix added. It does so only if at
     * least one key starts with url. When a listed key equals url and has a positive size, that
     * size is passed with "reduce" to updateFamilyCloudStorageSpaceUsed.
     */
    @Override
    public CloudStoragePojo deleteFile(String url) {
        CloudStoragePojo storagePojo = new CloudStoragePojo();
        ObsClient obsClient = createS3Service();
        if (obsClient == null) {
            return null;
        } else {
            CloudParam param = getCloudParam(false);
            // The listing is a prefix match, so a url that is only a prefix of other keys still
            // counts as found, but only the exact key is deleted.
            List<S3ObjectSummary> dirList = getListS3Object(obsClient, param.getBucketId(), url);
            if (!dirList.isEmpty()) {
                try {
                    obsClient.deleteObject(param.getBucketId(), url);
                    storagePojo.setErrorCode("0");
                    for (S3ObjectSummary ss : dirList) {
                        // Only the first exact match is counted, and zero-size keys such as
                        // directory markers are skipped.
                        if (ss.getKey().equals(url) && ss.getSize() > 0) {
                            ServiceImpl<JSONObject> sl = new ServiceImpl<>(context, null);
                            sl.updateFamilyCloudStorageSpaceUsed("reduce", ss.getSize());
                            break;
                        }
                    }
                } catch (ObsClientException e) {
                    Logger.error(TAG, "get deleteObject error!", e);
                    String errMsg = e.getMessage();
                    if (!StringUtils.isEmpty(errMsg) && errMsg.contains("InvalidAccessKeyId")) {
                        getCloudParam(true);
                        // The retry's pojo replaces this one, so its error code is the one
                        // returned.
                        storagePojo = deleteFile(url);
                    }
                }
            }
        }
        return storagePojo;
    }

    /**
     * Builds a new HTTPS client from the current parameters, using the account and password as
     * credentials and the domain as endpoint. It returns null only when getCloudParam returns
     * null. Every operation calls this first, so parameters reloaded by a retry are used by the
     * next client.
     */
    private ObsClient createS3Service() {
        ObsClient obsClient = null;
        // false reuses the parameters already loaded; only the credential-error paths pass true to
        // reload them.
        CloudParam param = getCloudParam(false);
        if (param == null) {
            Logger.error(TAG, "get amazon param error!");
        } else {
            BasicOBSCredentials bCredentials = new BasicOBSCredentials(param.getAccount(),
                    param.getPassword());
            ClientConfiguration config = new ClientConfiguration();
            // HTTPS is forced whatever scheme the endpoint has; the endpoint is set separately on
            // the built client.
            config.setProtocol(Protocol.HTTPS);
            obsClient = new ObsClient(bCredentials, config);
            obsClient.setEndpoint(param.getDomain());
        }
        return obsClient;
    }

    /**
     * Turns a path into key form. Every backslash becomes '/', then at most one leading and one
     * trailing '/' is removed; an empty input gives ''. For example, '\a\b\' becomes 'a/b' and
     * '//a/' becomes '/a'.
     */
    private String reviseUrlFormat(String url) {
        String returnUrl = "";
        if (Util.isEmpty(url)) {
            returnUrl = "";
        } else {
            // The regex "\\\\" matches a single backslash, so Windows-style separators become '/'.
            returnUrl = url.replaceAll("\\\\", SEPARATOR_MARK);
            if (returnUrl.indexOf(SEPARATOR_MARK) == 0) {
                returnUrl = returnUrl.substring(1, returnUrl.length());
            }
            // The trailing check runs on the string already stripped of its leading slash.
            if ((returnUrl.length() - 1) == returnUrl.lastIndexOf(SEPARATOR_MARK)) {
                returnUrl = returnUrl.substring(0, returnUrl.length() - 1);
            }
        }
        return returnUrl;
    }

    /**
     * A key ending in '/' is a directory. Otherwise the text after the last '.' is compared with
     * fixed all-lowercase or all-uppercase extensions, so 'a/b.JPG' is PICTURE while 'b.Jpg' falls
     * to OTHER.
     */
    private StorageObject.StorageObjectType parseFileFormat(String name) {
        StorageObject.StorageObjectType type;
        // lastIndexOf + 1 equals the length only when '/' is the final character.
        if ((name.lastIndexOf(SEPARATOR_MARK) + 1) == name.length()) {
            type = StorageObject.StorageObjectType.DIRECTORY;
        } else {
            // With no '.', lastIndexOf gives -1 and the whole name becomes the suffix, which then
            // normally matches nothing and is OTHER.
            String suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
            if (suffix.equals("mp3") || suffix.equals("MP3")) {
                type = StorageObject.StorageObjectType.MUSIC;
            } else if (suffix.equals("png") || suffix.equals("PNG") || suffix.equals("jpg") || suffix
                    .equals("JPG") || suffix.equals("bmp") || suffix.equals("BMP") || suffix.equals("gif") || suffix.equals("GIF") || suffix
                    .equals("jpeg") || suffix.equals("JPEG")) {
                type = StorageObject.StorageObjectType.PICTURE;
            } else if (suffix.equals("mp4") || suffix.equals("MP4") || suffix.equals("flv") || suffix
                    .equals("FLV")) {
                type = StorageObject.StorageObjectType.VIDEO;
            } else {
                type = StorageObject.StorageObjectType.OTHER;
            }
        }
        return type;
    }

    /**
     * Recursively adds the absolute paths of files under file to lstFileInfo and returns that same
     * list. A plain file adds only itself. With a non-empty suffix, only files whose text after
     * the last '.' equals it exactly are kept; putObject passes '', so every file is kept.
     */
    private List<String> getListFileInfo(List<String> lstFileInfo, File file, String suffix) {
        if (file.isDirectory()) {
            File[] stairFile = file.listFiles();
            if (stairFile != null) {
                for (int i = 0; i < stairFile.length; i++) {
                    // Entries that are neither files nor directories are skipped. A null result
                    // from listFiles, such as for an unreadable directory, adds nothing.
                    if (stairFile[i].isFile() || stairFile[i].isDirectory()) {
                        getListFileInfo(lstFileInfo, stairFile[i], suffix);
                    }
                }
            }
        } else {
            String filePath = file.getAbsolutePath();
            // Suffix matching is case-sensitive and does not include the dot, e.g. 'txt' matches
            // 'a.txt' but not 'a.TXT'.
            if (!suffix.isEmpty()) {
                int begIndex = filePath.lastIndexOf(".");
                if (begIndex != -1) {
                    String tmpSuffix = filePath.substring(begIndex + 1, filePath.length());
                    if (tmpSuffix.equals(suffix)) {
                        lstFileInfo.add(filePath);
                    }
                }
            } else {
                lstFileInfo.add(filePath);
            }
        }
        return lstFileInfo;
    }

    /**
     * Lists all keys starting with dirPath, with no delimiter, so nested keys are included. It
     * returns an empty list, never null, when the client is null, the listing is null or a
     * non-credential error occurs.
     */
    private List<S3ObjectSummary> getListS3Object(ObsClient obsClient, String bucketName,
                                                  String dirPath) {
        List<S3ObjectSummary> returnList = new ArrayList<>();
        if (obsClient != null) {
            ObjectListing fileList;
            try {
                fileList = obsClient.listObjects(bucketName, dirPath);
                if (null == fileList) {
                    return returnList;
                }
            } catch (ObsClientException e) {
                String errMsg = e.getMessage();
                if (!StringUtils.isEmpty(errMsg) && errMsg.contains("InvalidAccessKeyId")) {
                    getCloudParam(true);
                    // The retry builds a new client because the one passed in still holds the old
                    // credentials.
                    returnList = getListS3Object(createS3Service(), bucketName, dirPath);
                }
                return returnList;
            }
            // Only the summaries of this single listing call are added.
            returnList.addAll(fileList.getObjectSummaries());
        }
        return returnList;
    }

    /**
     * Derives a thumbnail key from a file key. A path without File.separator gives ''. Otherwise
     * '_thumb' is appended, and when 'webCam' occurs, a 'thumb' directory is inserted after it.
     */
    private String getCloudIconPath(String filePath) {
        String iconPath = "";
        if (Util.isEmpty(filePath)) {
            iconPath = "";
        } else {
            // File.separator is '/' on Android, so this matches the key separator.
            int sepIndex = filePath.lastIndexOf(File.separator);
            if (sepIndex < 0) {
                iconPath = "";
            } else {
                iconPath = filePath;
                iconPath += "_thumb";

                // For example, 'f1/webCam/1.jpg' becomes 'f1/webCam/1.jpg_thumb', which splits
                // into 'f1/' and '/1.jpg_thumb' and gives 'f1/webCam/thumb/1.jpg_thumb'. If
                // 'webCam' occurs more than once, only the first two pieces of the split are kept.
                String targetStr = "webCam";
                if (iconPath.contains(targetStr)) {
                    String[] tmpStrs = iconPath.split(targetStr);
                    if (tmpStrs != null && tmpStrs.length >= 2) {
                        iconPath = tmpStrs[0] + targetStr + File.separator + "thumb" + tmpStrs[1];
                    }
                }
            }
        }
        return iconPath;
    }
}
