/*
 * Lists, downloads, deletes and uploads files on a remote backup storage server over HTTP for the
 * storage driver interface. One shared instance holds the access token, the server config and a
 * single HttpURLConnection field. openPostConnection and openGetConnection disconnect that field
 * and replace it, so only one request can be in flight at a time and each response must be read
 * before the next request opens. Each public operation checks its argument (reporting "-5"), calls
 * ensureSession, and resolves folder ids by name with findFileId, starting from the top level "-1"
 * and then "webCam"; it then sends its request and reports through the Callback. Downloads stream
 * into a local file through downloadFile. Uploads first post metadata, then send the content
 * either in one request or in ranged 4096-byte sections with up to three attempts each.
 */
package com.huawei.netopen.mobile.sdk.storage.service.impl;

import android.annotation.SuppressLint;

import com.huawei.netopen.common.util.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StorageUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;
import com.huawei.netopen.mobile.sdk.service.storage.IStorageDriverService;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.CloudInitParam;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectListing;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectStorage;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageObject;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageReqListResult;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageReqResult;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wo 云存储服务
 *
 */
public class WoCloudDriverService implements IStorageDriverService {

    private static final String TAG = WoCloudDriverService.class.getName();

    /**
     * PICTURE through FILE are the sourceUri strings that listObject maps to object types. FOLDER
     * is also the filePath value that makes uploadObject create a folder, and the URL text that
     * deleteRemoteObject tests to choose GET over POST.
     */
    public static final String PICTURE = "bpicture";

    public static final String VIDEO = "bvideo";

    public static final String MUSIC = "bmusic";

    public static final String FOLDER = "bfolder";

    public static final String FILE = "bfile";

    public static final String UNKNOW = null;

    /** 每次上传断点的长度 */
    public static final int CLOUD_FILE_SECTION_SIZE = 4096;

    /**
     * The only HTTP status any method here treats as success. Every other status is reported with
     * the status as the error code and the response body as the message.
     */
    public static final int SC_OK = 200;

    /**
     * Created lazily by getInstance and kept for the life of the process, so the token and
     * connection fields below are shared by every caller.
     */
    private static WoCloudDriverService instance;

    /**
     * Filled by ensureSession and sent as the access-token header on every request opened after
     * that. It is fetched again only while it is empty.
     */
    private String accessToken;

    /**
     * The one connection every request uses. Each open call replaces it, and each public method
     * disconnects it in a finally block.
     */
    private HttpURLConnection connection = null;

    /**
     * Supplies the domain that prefixes every request URL. ensureSession reloads it together with
     * the token when either one is missing.
     */
    private CloudConfig cloudConfig = null;

    /**
     * Loads the config under the "CLOUD_APP" key, so getDomain is available even before the first
     * ensureSession call.
     */
    private WoCloudDriverService() {
        if (cloudConfig == null) {
            // 获取云配置信息
            cloudConfig = StorageUtil.getInstance().initCloudInfo("CLOUD_APP");
        }
    }

    /**
     * synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized WoCloudDriverService getInstance() {
        if (instance == null) {
            instance = new WoCloudDriverService();
        }

        return instance;
    }

    /**
     * Ignores initParam and only makes sure a token is present. It reports "-5" when no token can
     * be obtained, and reports nothing on success.
     */
    @Override
    public void initCloudInfo(CloudInitParam initParam, Callback<StorageReqResult> callback) {
        ensureSession(callback);
    }

    /**
     * 查询列表
     *
     */
    @Override
    public void listObject(ObjectListing objectQuery, Callback<StorageReqListResult> callback) {
        // Rejects, with "-5", a null query, a null path, a limit of zero or below, or a negative
        // start index, before any network work.
        if (objectQuery == null || objectQuery.getFilePath() == null || !(objectQuery.getLimit() > 0)
                || !(objectQuery.getFromIndex() >= 0)) {
            callback.exception(new ActionException("-5"));
            return;
        }

        if (!ensureSession(callback)) {
            return;
        }

        try {
            // Turns backslashes into slashes and collapses doubled slashes, so the last segment is
            // the folder name. For example, "root\cam1" becomes "root/cam1" and gives folder
            // "cam1".
            String filePath = objectQuery.getFilePath().replaceAll("\\\\", "/").replaceAll("//", "/");
            int separator = filePath.lastIndexOf("/");
            // With no slash, separator is -1, so substring(0) below keeps the whole path as the
            // folder name. This case is only logged.
            if (separator < 0) {
                Logger.info(TAG, "getObject index error");
            }
            String folder = filePath.substring(separator + 1, filePath.length());

            // Walks "-1" to "webCam" to the folder. A missing "webCam" becomes an IOException and
            // is reported as "-3". A missing folder is handled just below as an empty success.
            String parentId = findFileId("-1", "webCam");

            if (StringUtils.isEmpty(parentId)) {
                throw new IOException();
            }
            parentId = findFileId(parentId, folder);

            // A folder that does not exist is not an error: the caller gets a success result with
            // an empty list.
            if (StringUtils.isEmpty(parentId)) {
                StorageReqListResult storageResult = new StorageReqListResult();
                storageResult.setSucess(true);
                storageResult.setStorageObjectList(new ArrayList<StorageObject>());
                callback.handle(storageResult);
                return;
            }
            // Limit and offset are sent as strings in a form-encoded body. The empty search
            // returns every child of parentId in the requested page.
            JSONObject reqParam = new JSONObject();
            reqParam.put("limit", objectQuery.getLimit() + "");
            reqParam.put("offset", objectQuery.getFromIndex() + "");
            reqParam.put("isInnerShared", "N");
            reqParam.put("parentid", parentId);
            reqParam.put("search", "");

            String url = cloudConfig.getDomain() + "/sapi/backup/pageitem?action=get";

            String enCodeParam = JsonUtil.encodeParameters(JsonUtil.jsonToMap(reqParam), "UTF-8");
            // Opened only after both findFileId calls have finished, because opening replaces the
            // connection those lookups used.
            openPostConnection(url);

            OutputStream os = connection.getOutputStream();
            os.write(enCodeParam.getBytes("UTF-8"));
            os.flush();
            os.close();

            // getResponseCode sends the request and waits for the reply, so the body must already
            // be written and closed at this point.
            int responseCode = connection.getResponseCode();

            if (responseCode == SC_OK) {
                String response = readResponseBody(connection);
                JSONObject result = new JSONObject(response);
                JSONObject jobParam = JsonUtil.getJobParam(result, "data");
                JSONArray jsonArray = JsonUtil.getArrayParameter(jobParam, "backupfiles");
                StorageReqListResult storageResult = new StorageReqListResult();
                storageResult.setSucess(true);

                List<StorageObject> objectList = new ArrayList<StorageObject>();
                // Each backupfiles entry becomes a StorageObject. The id becomes cloudPath, the
                // url is prefixed with the domain, and the size is parsed as a long.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    StorageObject object = new StorageObject();

                    object.setCloudPath(JsonUtil.getParameter(jsonObj, "id"));
                    object.setUrl(cloudConfig.getDomain() + JsonUtil.getParameter(jsonObj, "url"));
                    object.setName(JsonUtil.getParameter(jsonObj, "name"));
                    object.setSize(Long.parseLong(JsonUtil.getParameter(jsonObj, "size")));
                    String sourceUri = JsonUtil.getParameter(jsonObj, "sourceUri");

                    StorageObject.StorageObjectType storageObjectType;
                    // Maps the server's sourceUri to a local type. FILE and any value not listed
                    // here both become OTHER.
                    switch (sourceUri) {
                        case PICTURE:
                            storageObjectType = StorageObject.StorageObjectType.PICTURE;
                            break;
                        case VIDEO:
                            storageObjectType = StorageObject.StorageObjectType.VIDEO;
                            break;
                        case MUSIC:
                            storageObjectType = StorageObject.StorageObjectType.MUSIC;
                            break;
                        case FOLDER:
                            storageObjectType = StorageObject.StorageObjectType.DIRECTORY;
                            break;
                        case FILE:
                            storageObjectType = StorageObject.StorageObjectType.OTHER;
                            break;
                        default:
                            storageObjectType = StorageObject.StorageObjectType.OTHER;
                    }
                    object.setType(storageObjectType);
                    // foldPath holds only the last path segment, not the path the caller passed
                    // in.
                    object.setFoldPath(folder);

                    objectList.add(object);
                }
                storageResult.setStorageObjectList(objectList);

                callback.handle(storageResult);
            } else {
                // For a non-200 reply, readResponseBody falls back to the error stream, so
                // errorMsg carries the server's error text.
                String errorMsg = readResponseBody(connection);
                callback.exception((new ActionException(responseCode + "", errorMsg)));
            }
        } catch (MalformedURLException e) {
            Logger.error(TAG, "listObject url error");
            callback.exception((new ActionException("-3")));
        } catch (IOException e) {
            Logger.error(TAG, "listObject connect error");
            callback.exception((new ActionException("-3")));
        } catch (JSONException e) {
            Logger.error(TAG, "listObject setentity error");
            callback.exception((new ActionException("-3")));
        } finally {
            // Runs on every exit, including the early empty-folder return, so the connection left
            // by the last request is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the id of the first child of parentId whose name equals name exactly. The search is
     * sent with an Integer.MAX_VALUE limit so every candidate comes back. The exact equals check
     * drops other entries the server returns for the search. Returns "" on a non-200 reply or when
     * nothing matches. "-1" is passed as parentId for the top level.
     */
    private String findFileId(String parentId, String name) throws JSONException, IOException {
        JSONObject reqParam = new JSONObject();
        reqParam.put("limit", Integer.MAX_VALUE + "");
        reqParam.put("offset", "0");
        reqParam.put("isInnerShared", "N");
        reqParam.put("parentid", parentId);
        reqParam.put("search", name);

        String url = cloudConfig.getDomain() + "/sapi/backup/pageitem?action=get";

        String enCodeParam = JsonUtil.encodeParameters(JsonUtil.jsonToMap(reqParam), "UTF-8");
        // Replaces the shared connection, so any caller must have finished reading its previous
        // response before calling this.
        openPostConnection(url);

        OutputStream os = connection.getOutputStream();
        os.write(enCodeParam.getBytes("UTF-8"));
        os.flush();
        os.close();

        int responseCode = connection.getResponseCode();

        if (responseCode == SC_OK) {
            String response = readResponseBody(connection);
            JSONObject result = new JSONObject(response);
            JSONObject jobParam = JsonUtil.getJobParam(result, "data");
            JSONArray jsonArray = JsonUtil.getArrayParameter(jobParam, "backupfiles");
            StorageReqListResult storageResult = new StorageReqListResult();
            storageResult.setSucess(true);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                // The id is read before the name is compared, so an entry without a numeric id
                // throws JSONException to the caller even when its name does not match.
                Long id = jsonObj.getLong("id");
                if (JsonUtil.getParameter(jsonObj, "name").equals(name)) {
                    return id + "";
                }
            }
        }
        return "";
    }

    @Override
    public void getObject(ObjectStorage objectStorage, Callback<StorageReqResult> callback) {
        // Both the remote file id (filePath) and the local target path are required; either one
        // being empty gives "-5".
        if (objectStorage == null || StringUtils.isEmpty(objectStorage.getFilePath())
                || StringUtils.isEmpty(objectStorage.getLocalPath())) {
            callback.exception(new ActionException("-5"));
            return;
        }

        if (!ensureSession(callback)) {
            return;
        }

        try {
            // filePath is used as the server file id in the ids query of getFileInfo, not as a
            // path.
            JSONObject json = getFileInfo(objectStorage.getFilePath());

            // null means getFileInfo got a non-200 reply or an empty data array.
            if (json == null) {
                Logger.error(TAG, "getObject get fileInfo error");
                callback.exception(new ActionException("-5"));
                return;
            }

            String fileName = JsonUtil.getParameter(json, "name");
            // A server-supplied name of ".", "..", or with a separator is refused.
            if (!isPlainFileName(fileName)) {
                Logger.error(TAG, "getObject get name error");
                callback.exception(new ActionException("-5"));
                return;
            }

            // localPath is the file to write, as the callers name it: "/sdcard/dl/a.jpg".
            downloadFile(cloudConfig.getDomain() + JsonUtil.getParameter(json, "url"),
                    objectStorage.getLocalPath(), callback, true);
        } catch (IOException | JSONException e) {
            Logger.error(TAG, "getObject get fileInfo error");
            callback.exception(new ActionException("-3"));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns true only for a non-null name that is not "." or ".." and contains neither '/' nor
     * the platform separator. For example, "a.jpg" passes and "../a" fails.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null) {
            return false;
        }
        return !".".equals(name) && !"..".equals(name) && name.indexOf('/') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Downloads via POST. Progress is a whole percent of the advertised length, for example 5000
     * of 20000 bytes gives 25. An empty or unknown length (0 or -1) gives 0 until the final 100. With
     * issendInfo false, only the final result is sent.
     */
    private void downloadFile(String downloadUrl, String filePath, Callback<StorageReqResult> callback,
            boolean issendInfo) {
        // downloadFile reads the reply in 20 KB chunks. With progress enabled, the callback fires
        // once per chunk read.
        File file;
        InputStream is = null;
        FileOutputStream fos = null;
        int contentLength;
        int inLen = 0;
        byte[] buf = new byte[1024 * 20];

        try {
            // The download is a POST with no body; getResponseCode sends it.
            openPostConnection(downloadUrl);
            int responseCode = connection.getResponseCode();
            if (responseCode == SC_OK) {
                // An int from the Content-Length header. It is -1 when the server sends none,
                // which the progress formulas below turn into 0 percent.
                contentLength = connection.getContentLength();
                is = connection.getInputStream();

                file = new File(filePath);
                int len;
                // createNewFile needs the parent directory to exist. If it does not, the
                // IOException is reported as "-3".
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates an existing file, so a download always replaces the
                // file's earlier content.
                fos = new FileOutputStream(file);

                while ((len = is.read(buf)) != -1) {
                    inLen += len;
                    fos.write(buf, 0, len);
                    fos.flush();
                    if (issendInfo) {
                        StorageReqResult resultStorage = new StorageReqResult();
                        resultStorage.setSucess(true);
                        // speed carries the cumulative byte count received so far, not a rate.
                        resultStorage.setSpeed(inLen + "");
                        // Multiplying by 100L keeps the product in long, so a 30,000,000-byte
                        // download does not overflow int when scaled to a percent.
                        resultStorage.setProcess(contentLength > 0 ? (int) (inLen * 100L / contentLength) : 0);
                        StorageObject object = new StorageObject();
                        object.setLocalPath(filePath);
                        object.setSize(contentLength);
                        resultStorage.setStorageObject(object);
                        callback.handle(resultStorage);
                    }
                }

                Logger.info(TAG, "GET object successful." + file.getAbsolutePath());
                StorageReqResult resultStorage = new StorageReqResult();
                resultStorage.setSucess(true);
                StorageObject object = new StorageObject();
                object.setLocalPath(filePath);
                object.setSize(contentLength);
                resultStorage.setStorageObject(object);
                // Both errMsg and speed carry the total byte count received, so a caller can read
                // the final size from either.
                resultStorage.setErrMsg(inLen + "");
                resultStorage.setSpeed(inLen + "");
                // With a known length this is 100 only when every advertised byte arrived. For
                // example, 19000 of 20000 bytes gives 95.
                resultStorage.setProcess(contentLength > 0 ? (int) (inLen * 100L / contentLength) : 100);

                callback.handle(resultStorage);
            } else {
                String errorMsg = readResponseBody(connection);
                callback.exception((new ActionException(responseCode + "", errorMsg)));
            }
        } catch (MalformedURLException e) {
            Logger.error(TAG, "getObject url error");
            callback.exception((new ActionException("-3")));
        } catch (IOException e) {
            Logger.error(TAG, "getObject connect error");
            callback.exception((new ActionException("-3")));
        } finally {
            Util.closeIoStream(is);
            Util.closeIoStream(fos);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fetches metadata for one file id with a GET and returns the first element of data, or null.
     * The id is appended to the URL as given.
     */
    private JSONObject getFileInfo(String objectId) throws IOException, JSONException {
        String url = cloudConfig.getDomain() + "/sapi/newmedia/file?action=get&ids=" + objectId;
        openGetConnection(url);
        int responseCode = connection.getResponseCode();
        JSONObject json = null;
        if (responseCode == SC_OK) {
            String response = readResponseBody(connection);
            JSONObject result = new JSONObject(response);
            JSONArray array = JsonUtil.getArrayParameter(result, "data");
            // Every branch disconnects before returning, so callers must open a new connection for
            // their next request.
            if (array.length() > 0) {

                json = array.getJSONObject(0);
                connection.disconnect();
            } else {
                connection.disconnect();
            }

        } else {
            connection.disconnect();
        }

        return json;
    }

    /**
     * 删除对象
     *
     */
    @Override
    public void deleteObject(ObjectStorage objectStorage, Callback<StorageReqResult> callback) {
        // Rejects a null objectStorage, or a path that is empty after string concatenation, with
        // "-5".
        if (objectStorage == null || StringUtils.isEmpty("" + objectStorage.getFilePath())) {
            callback.exception((new ActionException("-5")));
            return;
        }
        String objectId = objectStorage.getFilePath();
        if (!ensureSession(callback)) {
            return;
        }

        JSONObject jsonObj;
        try {
            jsonObj = getFileInfo(objectStorage.getFilePath());
            if (jsonObj == null) {
                Logger.error(TAG, "getObject get fileInfo error");
                callback.exception(new ActionException("-5"));
                return;
            }
            // The main object is deleted first, and its outcome goes to the caller's callback
            // before any thumbnail handling.
            deleteRemoteObject(objectId, JsonUtil.getParameter(jsonObj, "url"), callback);

            // type uses the same "b..." values as sourceUri. Only videos have an extra thumbnail
            // file to remove.
            String type = JsonUtil.getParameter(jsonObj, "type");
            // 如果是视频文件类型，和截图文件一起删除
            if (type.equals(VIDEO)) {
                String name = JsonUtil.getParameter(jsonObj, "name");
                // The thumbnail name is built from the text before the first dot. For example,
                // "clip.mp4" gives "video-clip.flv_thumb", and "a.b.mp4" gives
                // "video-a.flv_thumb".
                if (name.split("\\.").length < 2) {
                    Logger.error(TAG, "getObject get fileInfo error");
                    callback.exception(new ActionException("-5"));
                    return;
                }
                final String videoThumbName = "video-" + name.split("\\.")[0] + ".flv_thumb";

                // The thumbnail lives at webCam/thumb/<rootPath>/<thumbName>. A null callback
                // makes any missing step stop without a further report.
                String parentId = findFileId("-1", "webCam");
                parentId = findFileId(parentId, "thumb");
                if (!validateNotEmpty(parentId, null)) {
                    return;
                }

                parentId = findFileId(parentId, objectStorage.getRootPath());
                if (!validateNotEmpty(parentId, null)) {
                    return;
                }

                parentId = findFileId(parentId, videoThumbName);
                if (!validateNotEmpty(parentId, null)) {
                    return;
                }
                // The thumbnail delete reports only to a logging callback, so its success or
                // failure never reaches the caller.
                JSONObject json = getFileInfo(parentId);
                deleteRemoteObject(parentId, JsonUtil.getParameter(json, "url"), new Callback() {
                    @Override
                    public void handle(final Object response) {
                        Logger.info(TAG, videoThumbName + " delete sucess");
                    }

                    @Override
                    public void exception(final ActionException reason) {
                        Logger.error(TAG, videoThumbName + " delete fail: " + reason.getErrorMessage());
                    }
                });
            }
        } catch (MalformedURLException e) {
            Logger.error(TAG, "deleteObject url error");
            callback.exception((new ActionException("-3")));
        } catch (IOException e) {
            Logger.error(TAG, "deleteObject connect error");
            callback.exception((new ActionException("-3")));
        } catch (JSONException e) {
            Logger.error(TAG, "deleteObject response json error");
            callback.exception((new ActionException("-3")));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the delete for one id and reports the outcome through callback. It does not throw on
     * I/O errors.
     */
    @SuppressLint("NewApi")
    private void deleteRemoteObject(String objectId, String downloadUrl, Callback<StorageReqResult> callback)
            throws JSONException {
        if (connection != null) {
            connection.disconnect();
        }

        // Cuts the file's url at its first '=' and appends "=delete&responsetime=true". For
        // example, "/sapi/x/file?action=get&k=1" becomes
        // "/sapi/x/file?action=delete&responsetime=true".
        String requestUrl = cloudConfig.getDomain() + downloadUrl.substring(0, downloadUrl.indexOf("="))
                + "=delete&responsetime=true";
        JSONObject reqParam = new JSONObject();
        // The id goes into a one-element JSON array and is sent as "id={"ids":["<id>"]}", either
        // in the query string or in the body.
        JSONArray ids = new JSONArray();
        ids.put(objectId);
        reqParam.put("ids", ids);
        try {
            // URLs naming a folder send the payload with GET in the query string; every other type
            // sends it as a POST body.
            if (requestUrl.contains(FOLDER)) {
                openGetConnection(requestUrl + "&id=" + reqParam.toString());
            } else {
                openPostConnection(requestUrl);
            }
        } catch (IOException e) {
            Logger.error(TAG, "", e);
        }

        // A folder's GET sends no body, so it opens no output stream.
        try (OutputStream os = requestUrl.contains(FOLDER) ? null : connection.getOutputStream()) {
            if (!requestUrl.contains(FOLDER)) {
                os.write(("id=" + reqParam.toString()).getBytes("UTF-8"));
            }

            int responseCode = connection.getResponseCode();

            if (responseCode == SC_OK) {
                StorageReqResult resultStorage = new StorageReqResult();
                resultStorage.setSucess(true);
                callback.handle(resultStorage);
            } else {
                String errorMsg = readResponseBody(connection);
                callback.exception(new ActionException("" + responseCode, errorMsg));
            }
        } catch (IOException e) {
            Logger.error(TAG, "", e);
            callback.exception(new ActionException("-3"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 获取文件缩略图
     *
     */
    @Override
    public void getFileIcon(ObjectStorage objectStorage, Callback<StorageReqResult> callback) {
        // Only the remote id is checked here, but localPath is used below, both for the name check
        // and as the download target.
        if (objectStorage == null || StringUtils.isEmpty(objectStorage.getFilePath())) {
            callback.exception(new ActionException("-5"));
            return;
        }
        if (!ensureSession(callback)) {
            return;
        }
        try {
            JSONObject jsonObj = getFileInfo(objectStorage.getFilePath());
            if (jsonObj == null) {
                Logger.error(TAG, "getObject get fileInfo error");
                callback.exception(new ActionException("-5"));
                return;
            }

            String fileName = JsonUtil.getParameter(jsonObj, "name");

            // When the server gives a name, localPath must contain it. For example, name "a.jpg"
            // with localPath "/sdcard/x/a.jpg" passes.
            if (!StringUtils.isEmpty(fileName)) {
                if (!objectStorage.getLocalPath().contains(fileName)) {
                    Logger.error(TAG, "getObject get name error");
                    callback.exception(new ActionException("-5"));
                    return;
                }
            }

            String type = JsonUtil.getParameter(jsonObj, "type");
            // The thumbnail=110x110 query parameter is appended to every icon URL, including the
            // video thumbnail URL built below.
            String downloadUrl = cloudConfig.getDomain() + JsonUtil.getParameter(jsonObj, "url") + "&thumbnail=110x110";
            // Only a video name with exactly one dot switches to the stored thumbnail file. For
            // example, "clip.mp4" splits into two parts and switches, while "a.b.mp4" keeps the
            // file's own URL.
            if (type.equals(VIDEO)) {
                String name = JsonUtil.getParameter(jsonObj, "name");
                String[] strings = name.split("\\.");
                if (strings.length == 2) {
                    final String videoThumbName = "video-" + strings[0] + ".flv_thumb";
                    String parentId = findFileId("-1", "webCam");
                    parentId = findFileId(parentId, "thumb");
                    // Passing the callback here makes a missing folder or thumbnail report "-5" to
                    // the caller.
                    if (!validateNotEmpty(parentId, callback)) {
                        return;
                    }
                    parentId = findFileId(parentId, objectStorage.getRootPath());
                    if (!validateNotEmpty(parentId, callback)) {
                        return;
                    }
                    parentId = findFileId(parentId, videoThumbName);
                    if (!validateNotEmpty(parentId, callback)) {
                        return;
                    }
                    jsonObj = getFileInfo(parentId);
                    if (jsonObj == null) {
                        callback.exception(new ActionException("-5"));
                        return;
                    }
                    downloadUrl = JsonUtil.getParameter(jsonObj, "url");
                    downloadUrl = cloudConfig.getDomain() + downloadUrl + "&thumbnail=110x110";
                }
            }
            // With issendInfo false, the caller gets only the final result and no per-chunk
            // progress.
            downloadFile(downloadUrl, objectStorage.getLocalPath(), callback, false);
        } catch (JSONException | IOException e) {
            Logger.error(TAG, "getObject getfileInfo  json error");
            callback.exception(new ActionException("-3"));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns false for an empty or null id. It reports "-5" only when a callback is given, which
     * lets deleteObject stop without a second report.
     */
    private static boolean validateNotEmpty(String str, Callback<StorageReqResult> callback) {
        if (StringUtils.isEmpty(str)) {
            Logger.error(TAG, "getObject get fileInfo error");
            if (callback != null) {
                callback.exception(new ActionException("-5"));
            }
            return false;
        }
        return true;
    }

    /**
     * 上传对象
     *
     */
    @Override
    public void uploadObject(ObjectStorage objectStorage, Callback<StorageReqResult> callback) {
        // filePath, localPath and rootPath are all required for both branches; any empty one gives
        // "-5".
        if (objectStorage == null || StringUtils.isEmpty(objectStorage.getFilePath())
                || StringUtils.isEmpty(objectStorage.getLocalPath()) || StringUtils.isEmpty(objectStorage.getRootPath())) {
            callback.exception(new ActionException("-5"));
        } else {
            // 上传文件夹
            if (objectStorage.getFilePath().equals(FOLDER)) {
                if (!ensureSession(callback)) {
                    return;
                }
                try {
                    String folderName = objectStorage.getLocalPath();
                    String rootId = objectStorage.getRootPath();

                    String uploadUrl = cloudConfig.getDomain() + "/sapi/media/bfolder?action=save";
                    try {
                        openPostConnection(uploadUrl);
                    } catch (IOException e) {
                        Logger.error(TAG, "config connection error", e);
                        callback.exception(new ActionException("-3"));
                        return;
                    }

                    // 请求头须在获取输出流（建立连接）之前设置
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

                    try (OutputStream os = connection.getOutputStream()){

                        // quote escapes the name, but rootId is inserted unquoted as a JSON
                        // number. For example, name "cam" with root "42" gives
                        // {"data":{"name":"cam","parentId":42,"ftype":"D"}}.
                        String folder = "{" + "\"data\":" + "{" + "\"name\":" + JSONObject.quote(folderName) + ",\"parentId\":" + rootId + "," + "\"ftype\":\"D\"" + "}" + "}";

                        os.write(folder.getBytes("UTF-8"));

                        int responseCode = connection.getResponseCode();
                        if (responseCode == SC_OK) {
                            String responseMsg = readResponseBody(connection);
                            Logger.info(TAG, responseMsg);

                            StorageReqResult resultStorage = new StorageReqResult();
                            resultStorage.setSucess(true);
                            callback.handle(resultStorage);
                        } else {
                            String errorMsg = readResponseBody(connection);
                            callback.exception((new ActionException(responseCode + "", errorMsg)));
                        }

                    } catch (IOException e) {
                        Logger.error(TAG, "", e);
                        callback.exception(new ActionException("-3"));
                        // The return runs after the inner finally has disconnected, and the outer
                        // finally disconnects again; calling disconnect twice has no further
                        // effect.
                        return;
                    } finally {
                        connection.disconnect();
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } else {
                // For a file upload, filePath is the type segment in /sapi/upload/<filePath>, and
                // localPath is the file read from disk.
                final File file = new File(objectStorage.getLocalPath());
                if (file.exists()) {
                    final long fileSize = file.length();
                    final String fileName = file.getName();
                    if (!ensureSession(callback)) {
                        return;
                    }
                    try {
                        String uploadUrl = cloudConfig.getDomain() + "/sapi/upload/" + objectStorage.getFilePath()
                                + "?action=save-metadata&responsetime=true";
                        openPostConnection(uploadUrl);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        JSONObject data = new JSONObject();
                        data.put("name", fileName);
                        // folderId is sent as a number, so rootPath must be decimal integer text.
                        data.put("folderId", Integer.valueOf(objectStorage.getRootPath()));
                        data.put("contenttype", "application/octet-stream");
                        data.put("size", fileSize);
                        data.put("creationdate", "8T111213Z");
                        data.put("modificationdate", "8T111213Z");
                        data.put("encrypt", "N");
                        JSONObject reqParam = new JSONObject();
                        reqParam.put("data", data);
                        OutputStream out = connection.getOutputStream();
                        out.write(reqParam.toString().getBytes("UTF-8"));
                        out.flush();
                        out.close();
                        int responseCode = connection.getResponseCode();
                        if (responseCode == SC_OK) {
                            String response = readResponseBody(connection);
                            JSONObject result = new JSONObject(response);
                            // The id returned for the metadata request links the content requests
                            // below to that metadata through a request header.
                            String fileId = JsonUtil.getParameter(result, "id");
                            uploadUrl = cloudConfig.getDomain() + "/sapi/upload/" + objectStorage.getFilePath()
                                    + "?action=save&responsetime=true";

                            // This sets a process-wide system property, so it also affects other
                            // HttpURLConnection users in the app.
                            System.setProperty("http.keepAlive", "false");
                            // Files of up to 4096 bytes go in a single request; larger ones go in
                            // sections. For example, 4096 bytes uses uploadSmallFile and 4097
                            // bytes uses uploadLargeFile.
                            if (file.length() <= CLOUD_FILE_SECTION_SIZE) {
                                uploadSmallFile(file, uploadUrl, fileId, callback);
                            } else {
                                uploadLargeFile(file, uploadUrl, fileId, callback);
                            }

                        } else {
                            String errorMsg = readResponseBody(connection);
                            callback.exception((new ActionException(responseCode + "", errorMsg)));
                        }
                    } catch (MalformedURLException e) {
                        Logger.error(TAG, "uploadObject url error");
                        callback.exception((new ActionException("-3")));
                    } catch (IOException e) {
                        Logger.error(TAG, "uploadObject connect error");
                        callback.exception((new ActionException("-3")));
                    } catch (JSONException e) {
                        Logger.error(TAG, "uploadObject response json error");
                        callback.exception((new ActionException("-3")));
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } else {
                    callback.exception((new ActionException("-5")));
                }
            }
        }
    }

    /**
     * Sends the whole file in one POST, in 200 KB writes, with a progress callback after each
     * write.
     */
    private void uploadSmallFile(File file, String uploadUrl, String fileId, Callback<StorageReqResult> resultCallback) {
        int buffersize = 1024 * 200;
        InputStream is = null;
        DataOutputStream ds = null;
        int totalLen = 0;

        try {
            openPostConnection(uploadUrl);
            connection.setRequestProperty("content-type", "application/octet-stream");
            // The id from the metadata step and the full file size travel as headers, because the
            // body holds only raw bytes.
            connection.setRequestProperty("x-wocloud-id", fileId);
            connection.setRequestProperty("x-wocloud-file-size", file.length() + "");
            ds = new DataOutputStream(connection.getOutputStream());
            is = new FileInputStream(file);
            byte[] buffer = new byte[buffersize];
            int len;
            while ((len = is.read(buffer)) != -1) {
                ds.write(buffer, 0, len);
                ds.flush();
                totalLen += len;
                StorageReqResult resultStorage = new StorageReqResult();
                resultStorage.setSucess(true);
                // Once every byte is written, progress reports total minus 100, so it stays below
                // the total until the server's 200 reply. For example, a 3000-byte file reports
                // 2900, then 3000.
                if (totalLen != file.length()) {
                    resultStorage.setSpeed(totalLen + "");
                } else {
                    resultStorage.setSpeed(totalLen - 100 + "");
                }

                StorageObject object = new StorageObject();
                object.setSize(file.length());
                resultStorage.setStorageObject(object);

                resultCallback.handle(resultStorage);
            }
            // Both streams are closed before getResponseCode, so the request body is complete when
            // the reply is read.
            is.close();
            ds.close();
            int responseCode = connection.getResponseCode();
            if (responseCode == SC_OK) {
                StorageReqResult resultStorage = new StorageReqResult();
                resultStorage.setSucess(true);
                resultStorage.setSpeed(totalLen + "");
                StorageObject object = new StorageObject();
                object.setSize(file.length());
                resultStorage.setStorageObject(object);

                resultCallback.handle(resultStorage);
            } else {
                String errorMsg = readResponseBody(connection);
                resultCallback.exception((new ActionException(responseCode + "", errorMsg)));
            }
        } catch (IOException e) {
            Logger.error(TAG, "", e);
            resultCallback.exception((new ActionException("-3")));
        } finally {
            Util.closeIoStream(is);
            Util.closeIoStream(ds);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the file in ranged sections. Each round first asks the server how much it already has,
     * then sends the next section with up to three attempts.
     */
    private void uploadLargeFile(final File file, String uploadUrl, final String fileId,
            final Callback<StorageReqResult> resultCallback) {
        long start = 0;
        long end = 0;
        // The loop ends once end reaches the last byte index. For example, a 10000-byte file stops
        // when end is 9999.
        while (end < file.length() - 1) {

            try {
                openPostConnection(uploadUrl);
                connection.setRequestProperty("x-wocloud-file-size", file.length() + "");
                connection.setRequestProperty("content-type", "application/octet-stream");
                connection.setRequestProperty("x-wocloud-id", fileId);
                connection.setRequestProperty("Content-Range", "bytes */" + file.length());
                // Only a 308 reply moves start. A Range of "0-4095" gives start 4096; any other
                // status leaves start and end unchanged.
                if (connection.getResponseCode() == 308) {
                    String range = connection.getHeaderField("Range");
                    String[] bytes = range.split("-");
                    start = Integer.parseInt(bytes[0]);
                    end = Integer.parseInt(bytes[1]);
                    if (end > 0) {
                        start = end + 1;
                    }
                }
            } catch (IOException e) {
                Logger.error(TAG, "", e);
                resultCallback.exception(new ActionException("-5"));
                return;
            }

            InputStream is = null;
            byte[] buffer;
            int read;
            try {
                is = new FileInputStream(file);
                // The section is the remainder when end plus 4096 would pass the file length.
                // Example for 10000 bytes: after end 8191, 8191+4096 is larger than 10000, so the
                // section is 10000 % 4096 = 1808.
                long segment = end + CLOUD_FILE_SECTION_SIZE > file.length() ? (file.length() % CLOUD_FILE_SECTION_SIZE)
                        : CLOUD_FILE_SECTION_SIZE;

                if (CLOUD_FILE_SECTION_SIZE != segment) {
                    buffer = new byte[(int) segment];
                    // Each round opens the file again and skips to start, so the bytes read depend
                    // only on the start the server reported.
                    long skip = is.skip(start);
                    Logger.debug(TAG, "fis.skip(start)" + skip);
                    read = is.read(buffer);
                } else {
                    buffer = new byte[CLOUD_FILE_SECTION_SIZE];
                    Logger.debug(TAG, "fis.skip(start)" + is.skip(start));
                    read = is.read(buffer);
                }
                is.close();
            } catch (IOException e) {
                Logger.error(TAG, "", e);
                resultCallback.exception(new ActionException("-5"));
                return;
            } finally {
                Util.closeIoStream(is);
            }
            // end becomes the index of the last byte read. For example, start 8192 and read 1808
            // give end 9999.
            end = read + start - 1;

            int i;
            // A non-200 reply is reported through the wrapper and then retried; an IOException is
            // only logged and retried.
            for (i = 0; i < 3; i++) {
                try {
                    openPostConnection(uploadUrl);
                    connection.setRequestProperty("content-type", "application/octet-stream");
                    connection.setRequestProperty("x-wocloud-file-size", file.length() + "");
                    connection.setRequestProperty("x-wocloud-id", fileId);
                    // Content-Range names exactly this section, for example "bytes
                    // 4096-8191/10000".
                    connection.setRequestProperty("Content-Range", "bytes " + start + "-" + end + "/" + file.length());
                    final long nextOffset = end + 1;
                    // Wraps the caller's callback so that a success reports the full file size,
                    // and speed as end+1, the count of bytes uploaded so far. For example, after
                    // section 4096-8191 it reports 8192, replacing the buffer length set below.
                    Callback<StorageReqResult> callback = new Callback<StorageReqResult>() {
                        @Override
                        public void handle(StorageReqResult response) {
                            response.getStorageObject().setSize(file.length());
                            response.setSpeed(nextOffset + "");
                            resultCallback.handle(response);
                        }

                        @Override
                        public void exception(ActionException reason) {
                            resultCallback.exception(reason);
                        }
                    };
                    OutputStream opts = connection.getOutputStream();
                    opts.write(buffer);
                    int responseCode = connection.getResponseCode();
                    boolean responseSuc;
                    if (responseCode == SC_OK) {
                        String responseMsg = readResponseBody(connection);
                        Logger.info(TAG, responseMsg);

                        StorageReqResult resultStorage = new StorageReqResult();
                        resultStorage.setSucess(true);
                        resultStorage.setSpeed(buffer.length + "");
                        StorageObject object = new StorageObject();
                        resultStorage.setStorageObject(object);

                        callback.handle(resultStorage);
                        responseSuc = true;
                    } else {
                        String errorMsg = readResponseBody(connection);
                        callback.exception((new ActionException(responseCode + "", errorMsg)));
                        responseSuc = false;
                        connection.disconnect();
                    }
                    if (responseSuc) {
                        break;
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "upload " + start + "-" + end + " ioexception", e);
                }
            }
            // i reaches 3 only when no attempt broke out with a 200. That failure ends the whole
            // upload with an extra "-3".
            if (3 == i) {
                resultCallback.exception((new ActionException("-3")));
                return;
            }
        }
    }

    /**
     * Fetches a new token and config only when either is missing, so a cached token is reused
     * until it is cleared. Reports -5 and returns false when no token can be obtained, so the
     * caller sends nothing.
     */
    private boolean ensureSession(Callback<?> callback) {
        // The config is reloaded together with the token, so a missing config also forces a fresh
        // token request.
        if (StringUtils.isEmpty(accessToken) || cloudConfig == null) {
            accessToken = StorageUtil.getInstance().getWoCloudToken(false, "CLOUD_APP");
            cloudConfig = StorageUtil.getInstance().initCloudInfo("CLOUD_APP");
        }
        if (StringUtils.isEmpty(accessToken)) {
            callback.exception(new ActionException("-5"));
            return false;
        }
        return true;
    }

    /**
     * Sends the current accessToken as a header, so ensureSession must have run first. Connect and
     * read time out after 10 seconds each.
     */
    private void openPostConnection(String url) throws IOException {
        if (connection != null) {
            connection.disconnect();
        }
        connection = (HttpURLConnection) new URL(url).openConnection();
        // 设置请求方式
        connection.setRequestMethod("POST");
        // 想服务器写数据
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);

        connection.setRequestProperty("x-wocloud-version-v", "2.0");
        connection.setRequestProperty("x-wocloud-net-access", "ETHER");
        connection.setRequestProperty("access-token", accessToken);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
    }

    /**
     * Same headers and timeouts as the POST variant, but with output disabled because GET requests
     * here carry their data in the URL.
     */
    private void openGetConnection(String url) throws IOException {
        if (connection != null) {
            connection.disconnect();
        }
        connection = (HttpURLConnection) new URL(url).openConnection();
        // 设置请求方式
        connection.setRequestMethod("GET");
        connection.setDoOutput(false);
        connection.setDoInput(true);
        connection.setUseCaches(false);

        connection.setRequestProperty("x-wocloud-version-v", "2.0");
        connection.setRequestProperty("x-wocloud-net-access", "ETHER");
        connection.setRequestProperty("access-token", accessToken);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
    }

    /**
     * Returns the reply body as UTF-8 text. For a null connection, or when neither stream gives
     * data, it returns "".
     */
    @SuppressLint("NewApi")
    private static String readResponseBody(HttpURLConnection connection) throws UnsupportedEncodingException {
        if (connection == null) {
            return "";
        }

        byte[] responseBody = new byte[0];
        boolean readFailed = false;

        // 获取针对于200的响应
        try (InputStream is = connection.getInputStream()) {
            responseBody = FileUtil.readData(is);
        } catch (IOException e1) {
            // 读取失败时改读错误流
            readFailed = true;
        }

        // HttpURLConnection throws on getInputStream for error statuses, so error replies are read
        // from the error stream. That stream may be null, which leaves the body empty.
        if (readFailed) {
            try (InputStream err = connection.getErrorStream()) {
                if (err != null) {
                    responseBody = FileUtil.readData(err);
                }
            } catch (IOException e2) {
                Logger.error(TAG, "", e2);
            }
        }
        return new String(responseBody, "UTF-8");
    }
}
