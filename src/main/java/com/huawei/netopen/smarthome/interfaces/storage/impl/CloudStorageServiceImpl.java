/*
 * Talks to a cloud storage REST service to list, inspect, upload, download and delete a family's
 * files. Each operation puts the stored cloud token and family ID, plus its own fields, into a
 * JSONObject, has RestUtil.getCloudUrl turn that into a query URL, and stops early if the URL has
 * no host. Listing, info and delete calls post through HttpProxy and read error_code; uploads and
 * downloads stream bytes over an HttpsURLConnection. Results go back either as returned pojos or
 * through sendHandlerMsg under AppJSBridge message codes. Most operations retry after a token
 * refresh by calling themselves again, counting attempts in the shared tryNum field.
 */
package com.huawei.netopen.smarthome.interfaces.storage.impl;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.http.HttpCloudClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.smarthome.interfaces.storage.AbstractStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.ICloudService;
import com.huawei.netopen.smarthome.interfaces.storage.StorageResponse;
import com.huawei.netopen.smarthome.interfaces.storage.TaskInfo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudFilePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudFloderPojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.FileReqPojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses context, listener, sendHandlerMsg, sendErrMsgBack and getProcessBack from
 * AbstractStorageService. The pojo-returning methods report failure through empty or partly filled
 * CloudStoragePojo objects; the object operations report through handler messages instead.
 */
public class CloudStorageServiceImpl extends AbstractStorageService {

    private static final String TAG = CloudStorageServiceImpl.class.getName();

    /**
     * Bounds the retries in getFileList, getFileIcon, deleteFile and getFileInfo. If the error
     * code stays non-zero, calls run at tryNum 0, 1, 2 and 3: that is four requests and three
     * token refreshes, after which the last response is returned as it is. listObject, getObject,
     * downFile and putObject use a literal limit of 2 instead.
     */
    private static final int MAX_TRY_TIME = 3;

    private static final String ERROR_CODE = "error_code";

    private static final String ERROR_MSG = "error_msg";

    /**
     * Gson needs an anonymous TypeToken subclass to keep the list's element type at runtime;
     * getFileResult uses this one.
     */
    private static TypeToken<List<CloudFilePojo>> fileTypeLst = new TypeToken<List<CloudFilePojo>>() {
    };

    /**
     * The folder counterpart of fileTypeLst, used by getFloderResult.
     */
    private static TypeToken<List<CloudFloderPojo>> floderTypeLst = new TypeToken<List<CloudFloderPojo>>() {
    };

    /**
     * One retry counter shared by every method of this instance. A retrying call sets it back to
     * zero once its retry returns, so later calls on the same object start with the full budget.
     */
    private int tryNum = 0;

    /**
     * Used both as the key read from each fileList entry (the full remote path) and as the key for
     * the short file name in listObject's output JSON.
     */
    private static final String NAME = "name";

    /**
     * Read by the timer task from setUploadInfoThread; while it is false, each tick only logs and
     * sends no progress.
     */
    private boolean threadFlag = true;

    /**
     * Source of the percent, rate and size values in sendTaskInfo, which sends nothing while this
     * is null.
     */
    private TaskInfo taskInfo = null;

    /**
     * Set by putObject to the last segment of the local file path, then reused in the upload
     * success message and in every progress map. Each putObject call overwrites it.
     */
    private String fileName = "";

    /**
     * Listener-based construction; context and listener are passed to the superclass.
     */
    public CloudStorageServiceImpl(Context context, StorageResponse.Listener<CloudStoragePojo> listener) {
        super(context, listener);
    }

    /**
     * 构造函数
     *
     * @param app 业务服务名
     * @param handler 回调handler
     * @param callBackFunc 回调函数
     * @param processBack 回调数据
     */
    public CloudStorageServiceImpl(String app, BaseHandler<BaseHandler.BaseHandlerCallBack> handler,
        String callBackFunc, String processBack) {
        super(app, handler, callBackFunc, processBack);
    }

    /**
     * Replaces the inherited context and listener after construction. freshToken and downFile read
     * the field context, so it has to be set before those run.
     */
    public void init(Context context, StorageResponse.Listener<CloudStoragePojo> listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Fetches one page of a folder listing. A null request, a host-less URL or a null response
     * each return an empty CloudStoragePojo. On a non-"0" code the method refreshes the token and
     * calls itself until tryNum reaches MAX_TRY_TIME.
     */
    @Override
    public CloudStoragePojo getFileList(FileReqPojo fileReqPojo) {
        Logger.debug(TAG, "start get file ");
        CloudStoragePojo storagePojo = new CloudStoragePojo();
        if (fileReqPojo == null) {
            Logger.error(TAG, " fileReqPojo  is null");
            return storagePojo;
        }

        JSONObject mJsonObject = new JSONObject();
        try {
            // familyID is sent twice, as sequenceNo and as familyID. Every value goes out as a
            // string: null folder name and descending pass through StringUtils.getValue, a null
            // orderBy becomes "", and page 1 of size 20 becomes "1" and "20".
            mJsonObject.put("access_token", BaseSharedPreferences.getString("CLOUD_STORAGE_TOKEN"));
            mJsonObject.put("sequenceNo", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("folderName", StringUtils.getValue(fileReqPojo.getFolderName()));

            mJsonObject.put("orderBy", fileReqPojo.getOrderBy() == null ? "" : fileReqPojo.getOrderBy().toString());
            mJsonObject.put("descending", StringUtils.getValue(fileReqPojo.getDescending()));
            mJsonObject.put("pageNum", "" + fileReqPojo.getPageNum());
            mJsonObject.put("pageSize", "" + fileReqPojo.getPageSize());
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
        }

        catch (JSONException e) {
            // The failure is only logged. The request still goes out with whatever fields were put
            // before the exception.
            Logger.error(TAG, "getFileList josn error");
        }

        // getCloudUrl puts the JSON fields into the query string, so the token travels in the URL.
        // isUrlODomainNull stops the call before any request when that URL has no host.
        String reqUrl = RestUtil.getCloudUrl("rest/storage/1.0/fileList?", mJsonObject);
        if (isUrlODomainNull(reqUrl)) {
            storagePojo = new CloudStoragePojo();
            return storagePojo;
        }

        // The parameters are already in the URL, so the POST body is null.
        JSONObject response = HttpProxy.getInstance().syncPost(TAG, reqUrl, null);
        if (response == null) {
            Logger.debug(TAG, "file response is null.");
            storagePojo = new CloudStoragePojo();
            return storagePojo;
        }
        Logger.debug(TAG, "file resutl length=" + response.length());
        String errCode = JsonUtil.getParameter(response, ERROR_CODE);

        // The nested call rebuilds the query and so reads CLOUD_STORAGE_TOKEN again, picking up
        // whatever freshToken stored. Each level sets tryNum back to 0 after its nested call
        // returns, and returns the nested result unchanged.
        if (!errCode.equals("0") && tryNum < MAX_TRY_TIME) {
            freshToken();
            tryNum++;
            Logger.debug(TAG, "re getFileList tryNum= " + tryNum);
            storagePojo = getFileList(fileReqPojo);
            tryNum = 0;
            return storagePojo;
        }

        // Reached on success, or once the retry budget is spent; the last error code and message
        // are then stored as received.
        storagePojo.setErrorCode(errCode);
        storagePojo.setErrorMsg(JsonUtil.getParameter(response, ERROR_MSG));
        storagePojo.setCount(JsonUtil.getParameter(response, "count"));
        // cfpList may be null, and then no file list is set. Each entry's size is multiplied by
        // 1024, so a reported 3 becomes 3072.
        List<CloudFilePojo> cfpList = getFileResult(response, "fileList");
        if (cfpList != null) {
            for (CloudFilePojo cfp : cfpList) {
                cfp.setSize(cfp.getSize() * 1024);
            }
            storagePojo.setCloudFilePojo(cfpList);
        }
        // Folders are read from the response key foderList and stored even when parsing gives
        // null.
        storagePojo.setCloudFloderPojo(getFloderResult(response, "foderList"));
        return storagePojo;
    }

    /**
     * JsonUtil.getParameter returns the field as a JSON string, which a fresh Gson parses into a
     * list of the element type held by fileTypeLst.
     */
    private List<CloudFilePojo> getFileResult(JSONObject response, String pameter) {
        Gson gson = new Gson();
        return gson.fromJson(JsonUtil.getParameter(response, pameter), fileTypeLst.getType());
    }

    /**
     * Same as getFileResult, but parses CloudFloderPojo entries using floderTypeLst.
     */
    private List<CloudFloderPojo> getFloderResult(JSONObject response, String pameter) {
        Gson gson = new Gson();
        return gson.fromJson(JsonUtil.getParameter(response, pameter), floderTypeLst.getType());
    }

    /**
     * Looks up one remote file's icon by its name, following the same build, check, post and retry
     * steps as getFileList. On success it fills md5, icon and size, converting the size string
     * with Util.fomartStrToLong.
     */
    @Override
    public CloudStoragePojo getFileIcon(String url) {
        CloudStoragePojo storagePojo = new CloudStoragePojo();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("access_token", BaseSharedPreferences.getString("CLOUD_STORAGE_TOKEN"));
            mJsonObject.put("sequenceNo", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("name", url);
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
        }

        catch (JSONException e) {
            Logger.error(TAG, "getFileIcon josn error");
        }

        String reqUrl = RestUtil.getCloudUrl("rest/storage/1.0/fileIcon?", mJsonObject);
        if (isUrlODomainNull(reqUrl)) {
            storagePojo = new CloudStoragePojo();
            return storagePojo;
        }

        // A null response returns the still-empty pojo without retrying.
        JSONObject response = HttpProxy.getInstance().syncPost(TAG, reqUrl, null);
        if (response == null) {
            Logger.debug(TAG, "file response is null.");
            return storagePojo;
        }
        Logger.debug(TAG, "file result length = " + response.length());
        String errCode = JsonUtil.getParameter(response, ERROR_CODE);

        // Retries up to MAX_TRY_TIME like getFileList, each time refreshing the token first.
        if (!errCode.equals("0") && tryNum < MAX_TRY_TIME) {
            freshToken();
            tryNum++;
            Logger.debug(TAG, "re getFileList tryNum= " + tryNum);
            storagePojo = getFileIcon(url);
            tryNum = 0;
            return storagePojo;
        }

        storagePojo.setErrorCode(errCode);
        storagePojo.setErrorMsg(JsonUtil.getParameter(response, ERROR_MSG));
        storagePojo.setMd5(JsonUtil.getParameter(response, "md5"));
        storagePojo.setIcon(JsonUtil.getParameter(response, "icon"));
        String size = JsonUtil.getParameter(response, "size");
        storagePojo.setSize(Util.fomartStrToLong(size));

        return storagePojo;
    }

    @Override
    public void uploadVideo(String url) {

    }

    @Override
    public void getVideo(String url) {

    }

    /**
     * 刷新token
     */
    private void freshToken() {
        // A new CloudServiceImpl is created on every refresh. It uses the field context, not the
        // context parameter passed to the calling method.
        CloudServiceImpl cs = new CloudServiceImpl();
        cs.freshCloudStorageToken(context);
    }

    /**
     * Lists only the first page, 20 entries ordered by createDate ascending. The returned list and
     * the LIST_OBJECT_STORAGE_MSG handler message both carry those entries; the message gets the
     * JSON array as a string.
     */
    @Override
    public List<StorageObject> listObject(Context context, ICloudService.CloudType type, String url) {
        // Starts at "-1", so every early return reports failure.
        String errCode = "-1";
        List<StorageObject> result = new ArrayList<StorageObject>();
        if (Util.isEmpty(url)) {
            Logger.error(TAG, "listObject url  is null");
            // Failure paths still send the list message with "-1" and an empty JSON array, so the
            // receiver always gets a reply.
            sendHandlerMsg(AppJSBridge.LIST_OBJECT_STORAGE_MSG, errCode, new JSONArray().toString());
            return result;
        }
        Logger.debug(TAG, "start listObject");

        JSONArray resultData = new JSONArray();

        JSONObject mJsonObject = new JSONObject();

        try {
            mJsonObject.put("access_token", BaseSharedPreferences.getString("CLOUD_STORAGE_TOKEN"));
            mJsonObject.put("sequenceNo", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("folderName", url);
            mJsonObject.put("orderBy", "createDate");
            mJsonObject.put("descending", false);

            // Fixed to page 1 and 20 entries; there is no loop over further pages.
            int pageIndex = 1;
            int pageSize = 20;
            mJsonObject.put("pageNum", pageIndex + "");
            mJsonObject.put("pageSize", pageSize + "");
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
        }

        catch (JSONException e) {
            Logger.error(TAG, "listObject josn error");
            sendHandlerMsg(AppJSBridge.LIST_OBJECT_STORAGE_MSG, errCode, new JSONArray().toString());
            return result;
        }

        String reqUrl = RestUtil.getCloudUrl("rest/storage/1.0/fileList?", mJsonObject);
        if (isUrlODomainNull(reqUrl)) {
            Logger.error(TAG, "reqUrl error");
            sendHandlerMsg(AppJSBridge.LIST_OBJECT_STORAGE_MSG, errCode, new JSONArray().toString());
            return result;
        }

        try {
            JSONObject response = HttpProxy.getInstance().syncPost(TAG, reqUrl, null);
            if (response == null) {
                Logger.debug(TAG, "file response is null.");
                sendHandlerMsg(AppJSBridge.LIST_OBJECT_STORAGE_MSG, "-1", new JSONArray().toString());
                return result;
            }
            errCode = JsonUtil.getParameter(response, ERROR_CODE);
            if (errCode.equals("0")) {
                // The fileList value arrives as a string and is parsed again here. A malformed
                // value throws JSONException, which the catch below turns into "-1".
                String fileArrayString = JsonUtil.getParameter(response, "fileList");
                JSONArray fileArray = new JSONArray(fileArrayString);
                for (int i = 0; i < fileArray.length(); i++) {
                    JSONObject fileItem = fileArray.getJSONObject(i);
                    // The entry's name holds the full remote path. It is kept as the url, and its
                    // last segment becomes the name, so "photos/trip/a.jpg" is reported as name
                    // "a.jpg".
                    String path = JsonUtil.getParameter(fileItem, NAME);
                    String name = getNameFromPath(path);
                    StorageObject so = new StorageObject();
                    so.setName(name);
                    // getLong throws JSONException when createTime or size is absent or not
                    // numeric. Entries added before that point stay in both result and resultData.
                    so.setCreatedTimestamp(fileItem.getLong("createTime"));
                    so.setSize(fileItem.getLong("size"));
                    so.setUrl(path);
                    result.add(so);
                    JSONObject object = new JSONObject();
                    object.put(NAME, so.getName());
                    object.put("url", so.getUrl());
                    object.put("size", so.getSize());
                    object.put("createTime", so.getCreatedTimestamp());
                    resultData.put(object);
                }
            }
            else if (tryNum < 2) {
                freshToken();
                tryNum++;
                Logger.debug(TAG, "re getObject tryNum= " + tryNum);
                result = listObject(context, type, url);
                tryNum = 0;
                return result;
            }
            else {
                // Any non-"0" server code is reported as "-1" once retries are spent, not as the
                // server's own code.
                errCode = "-1";
                Logger.error(TAG, "errCode error");
            }

        }
        catch (JSONException e) {
            // The message below still carries the entries parsed before the exception, but with
            // code "-1".
            Logger.error(TAG, " getFileList  has ExecutionException");
            errCode = "-1";
        }
        // Single exit for the success and error-code paths, sending code and JSON array text
        // together.
        sendHandlerMsg(AppJSBridge.LIST_OBJECT_STORAGE_MSG, errCode, resultData.toString());
        return result;
    }

    /**
     * 从路径中获取文件名称
     *
     * @param path 路径
     * @return 文件名
     */
    private String getNameFromPath(String path) {
        // Walks backwards from the last character, putting each character in front of name until
        // it meets '/'. "a/b/c.txt" gives "c.txt", a path with no '/' comes back whole, and a
        // trailing '/' gives "". Backslashes are not treated as separators.
        String name = "";
        char[] temp = path.toCharArray();
        for (int i = temp.length - 1; i >= 0; i--) {
            if (temp[i] == '/') {
                break;
            }
            name = temp[i] + name;
        }
        return name;
    }

    @Override
    public void createDirectory(Context context, ICloudService.CloudType type, String path, String name) {

    }

    @Override
    public void putObject(Context context, ICloudService.CloudType type, String url, StorageObject srcObj, Timer timer) {
        Logger.info(TAG, "putObject start");

        // srcObj's url is a local file path, not a remote one.
        String filePath = srcObj.getUrl();
        File file = new File(filePath);
        fileName = getNameFromPath(filePath);
        // The remote name is the target folder plus the local file name: url "backup" with
        // "/sdcard/x.png" gives "backup/x.png". fileName is set even if the existence check below
        // fails.
        String newUrl = url + "/" + fileName;

        // A missing local file is reported as an error under PUT_OBJECT_STORAGE_MSG before any
        // network work is done.
        if (!file.exists()) {
            Logger.error(TAG, "putObject file not exists");
            sendErrMsgBack(AppJSBridge.PUT_OBJECT_STORAGE_MSG);
            return;
        }

        JSONObject requestData = new JSONObject();

        try {
            requestData.put("access_token", BaseSharedPreferences.getString("CLOUD_STORAGE_TOKEN"));
            requestData.put("sequenceNo", BaseSharedPreferences.getString("familyID"));
            requestData.put("name", newUrl);
            requestData.put("familyID", BaseSharedPreferences.getString("familyID"));
        }

        catch (JSONException e) {
            Logger.error(TAG, "putObject josn error");
            sendErrMsgBack(AppJSBridge.PUT_OBJECT_STORAGE_MSG);
            return;

        }

        // The upload target is identified only by the name query parameter; the request body holds
        // just the file bytes.
        String reqUrl = RestUtil.getCloudUrl("rest/storage/1.0/upload?", requestData);

        // only the path is logged, the query carries the access token
        Logger.debug(TAG, "putObject reqUrl," + Uri.parse(reqUrl).getPath());

        if (isUrlODomainNull(reqUrl)) {
            sendErrMsgBack(AppJSBridge.PUT_OBJECT_STORAGE_MSG);
            return;
        }

        // Declared outside the try so the catch can close the streams and the finally can
        // disconnect.
        HttpsURLConnection con = null;
        DataOutputStream ds = null;
        FileInputStream fis = null;

        try {
            con = HttpCloudClient.createHttpsServletConnection(reqUrl);
            if (con == null) {
                Logger.error(TAG, "CloudStorage putObject con is null");
                sendErrMsgBack(AppJSBridge.PUT_OBJECT_STORAGE_MSG);
                return;
            }

            // Connect timeout is 15 s and read timeout is 30 s, longer than the 10 s used for
            // downloads.
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setDoInput(false);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.connect();

            ds = new DataOutputStream(con.getOutputStream());

            fis = new FileInputStream(file);

            // Copies the file in 1024-byte chunks as the raw POST body, with no multipart framing.
            // Both streams are closed before the response code is read.
            byte[] buffer = new byte[1024];

            int length = -1;

            while ((length = fis.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.flush();

            ds.close();
            fis.close();

            // Only HTTP 200 counts as success; any other status goes to the token-refresh retry.
            if (con.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                Logger.error(TAG, "putObject success");
                // On success, the put message carries "0" and the uploaded file name.
                sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "0", fileName);
            }
            else {
                // Limit of 2 as in listObject. The nested call sends its own success or error
                // message, and this level then sends none.
                if (tryNum < 2) {
                    freshToken();
                    tryNum++;
                    Logger.debug(TAG, "re putObject tryNum= " + tryNum);
                    putObject(context, type, url, srcObj, timer);
                    tryNum = 0;
                }
                else {

                    Logger.error(TAG, " putObject fail");
                    sendErrMsgBack(AppJSBridge.PUT_OBJECT_STORAGE_MSG);
                }
            }
        }
        catch (IOException e) {
            // An I/O failure closes both streams, then retries once without refreshing the token.
            Logger.error(TAG, " putObject fail");
            Logger.error(TAG, "", e);
            FileUtil.closeIoStream(fis);
            FileUtil.closeIoStream(ds);
            // This check shares tryNum with the status retry. If an IOException happens inside a
            // nested call started by a bad status (tryNum already 1), it reports an error at once
            // instead of retrying.
            if (tryNum < 1) {
                tryNum++;
                Logger.debug(TAG, "re putObject tryNum= " + tryNum);
                putObject(context, type, url, srcObj, timer);
                tryNum = 0;
            }
            else {
                sendErrMsgBack(AppJSBridge.PUT_OBJECT_STORAGE_MSG);
            }
        }
        finally {
            // Runs on every exit, including the early return when no connection was created.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * 定时器，调用回调方法
     *
     * @param timer 计时器bean
     */
    private void setUploadInfoThread(Timer timer) {
        // Schedules on the caller's Timer: first run after 1000 ms, then every 1000 ms on the
        // timer's thread, until that timer is cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!threadFlag) {
                    Logger.debug(TAG, "thread is continue");
                }
                else {
                    sendTaskInfo();
                }
            }
        }, 1000, 1000);
    }

    /**
     * 发送消息至handler
     */
    private void sendTaskInfo() {
        // Progress uses the same PUT_OBJECT_STORAGE_MSG code and "0" as upload success, but is
        // sent as a map plus the getProcessBack value. name is the shared fileName field.
        if (taskInfo != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("percent", taskInfo.getPercent());
            map.put("rate", taskInfo.getRate());
            map.put("size", taskInfo.getSize());
            map.put("name", fileName);
            sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "0", map, getProcessBack());

        }

    }

    @Override
    public void renameObject(Context context, ICloudService.CloudType type, String path, String newName) {

    }

    /**
     * Downloads one remote file into the app's download location and reports the outcome under
     * GET_OBJECT_STORAGE_MSG. The returned object carries only the saved name.
     */
    @Override
    public StorageObject getObject(Context context, ICloudService.CloudType type, String url) {
        // url is the remote name, sent as the name query parameter.
        Logger.info(TAG, url + " getObject Start");
        StorageObject storagePojo = new StorageObject();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("access_token", BaseSharedPreferences.getString("CLOUD_STORAGE_TOKEN"));
            mJsonObject.put("sequenceNo", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("name", url);
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
        }

        catch (JSONException e) {
            // The early failures (bad JSON, host-less URL, no connection) return null. Later
            // failures return the StorageObject, with no name set unless saving was attempted.
            sendHandlerMsg(AppJSBridge.GET_OBJECT_STORAGE_MSG, "-1", "");
            Logger.error(TAG, "getObject josn error");
            return null;
        }

        String reqUrl = RestUtil.getCloudUrl("rest/storage/1.0/file?", mJsonObject);
        if (isUrlODomainNull(reqUrl)) {
            sendHandlerMsg(AppJSBridge.GET_OBJECT_STORAGE_MSG, "-1", "");
            Logger.error(TAG, "getObject reqUrl josn error");
            return null;
        }

        HttpsURLConnection con = null;
        try {

            con = HttpCloudClient.createHttpsServletConnection(reqUrl);
            if (con == null) {
                sendErrMsgBack(AppJSBridge.GET_OBJECT_STORAGE_MSG);
                Logger.error(TAG, "getObject con null");
                return null;
            }
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);

            // There is no explicit connect call; getResponseCode opens the connection, and with no
            // method set the request is a GET.
            int code = con.getResponseCode();

            if (HttpsURLConnection.HTTP_OK == code) {
                // Backslashes become '/', runs of "//" are collapsed, and the last segment is
                // kept: "dir\\sub//f.txt" becomes "dir/sub/f.txt" and then "f.txt".
                String path = url.replaceAll("\\\\", "/").replaceAll("//", "/");
                int index = path.lastIndexOf("/");
                // Only logged. With index -1, the substring below keeps the whole path as the file
                // name.
                if (index < 0) {
                    Logger.error(TAG, "getObject index error");

                }
                path = path.substring(index + 1, path.length());
                // FileUtil.createDownloadFileName turns the bare name into a local save path.
                // saveFile then streams the response body there and returns a result code.
                String saveFileName = FileUtil.createDownloadFileName(context, path, "");

                Logger.debug(TAG, "get file and save path =  " + saveFileName);

                StorageFileServiceImpl storageFileServiceImpl = new StorageFileServiceImpl();

                String result = storageFileServiceImpl.saveFile(saveFileName, con.getInputStream());

                Logger.error(TAG, " downFile result = " + result);
                storagePojo.setName(saveFileName);
                // On "-1" the message gets an empty name, but the returned object keeps the
                // attempted save path.
                if (result.equals("-1")) {
                    saveFileName = "";
                }

                sendHandlerMsg(AppJSBridge.GET_OBJECT_STORAGE_MSG, result, saveFileName);
            }
            else {
                // The nested call's return value is discarded, so the caller gets this level's
                // object with no name, while the nested call sends the handler message.
                if (tryNum < 2) {
                    freshToken();
                    tryNum++;
                    Logger.debug(TAG, "re getObject tryNum= " + tryNum);
                    getObject(context, type, url);
                    tryNum = 0;
                }
                else {
                    Logger.error(TAG, "getObject downFile code= " + code);
                    sendHandlerMsg(AppJSBridge.GET_OBJECT_STORAGE_MSG, "-1", "");
                }
            }

        }
        catch (IOException e) {
            // An I/O failure while connecting or saving is reported as "-1" with an empty name.
            Logger.error(TAG, " downFile fail");
            sendHandlerMsg(AppJSBridge.GET_OBJECT_STORAGE_MSG, "-1", "");
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return storagePojo;
    }

    /**
     * Deletes one remote file. The server's error code is passed straight to
     * DELETE_OBJECT_STORAGE_MSG; a null response or a host-less URL reports "-1".
     */
    @Override
    public void deleteObject(Context context, ICloudService.CloudType type, String url) {
        Logger.info(TAG, "start deleteObject");
        JSONObject mJsonObject = new JSONObject();
        // Reported on every local failure. The server's own code is used only after a response
        // arrives.
        String errcode = "-1";
        try {
            mJsonObject.put("access_token", BaseSharedPreferences.getString("CLOUD_STORAGE_TOKEN"));
            mJsonObject.put("sequenceNo", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("name", url);
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
        }

        catch (JSONException e) {
            Logger.error(TAG, "deleteObject josn error");
            sendHandlerMsg(AppJSBridge.DELETE_OBJECT_STORAGE_MSG, errcode, "");
        }

        String reqUrl = RestUtil.getCloudUrl("rest/storage/1.0/delete?", mJsonObject);
        if (isUrlODomainNull(reqUrl)) {
            Logger.error(TAG, "deleteObject json is null");
            sendHandlerMsg(AppJSBridge.DELETE_OBJECT_STORAGE_MSG, errcode, "");
            return;
        }

        // only the path is logged, the query carries the access token
        Logger.info(TAG, "start deleteObject:" + Uri.parse(reqUrl).getPath());

        JSONObject response = HttpProxy.getInstance().syncPost(TAG, reqUrl, null);
        if (response == null) {
            Logger.error(TAG, "deleteObject response is null");
            sendHandlerMsg(AppJSBridge.DELETE_OBJECT_STORAGE_MSG, errcode, "");
            return;
        }
        // The server code is passed on as it is, with no token refresh or retry, unlike
        // deleteFile.
        String errCode = JsonUtil.getParameter(response, ERROR_CODE);
        sendHandlerMsg(AppJSBridge.DELETE_OBJECT_STORAGE_MSG, errCode, "");

    }

    @Override
    public void moveObject(Context context, ICloudService.CloudType type, String srcPath, String destPath) {

    }

    /**
     * Downloads like getObject but reports only through the returned pojo, whose errorCode holds
     * the saveFile result or, after retries, the HTTP status. Unlike getObject, it calls connect
     * explicitly and saves using the field context.
     */
    @Override
    public CloudStoragePojo downFile(String url) {
        CloudStoragePojo storagePojo = new CloudStoragePojo();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("access_token", BaseSharedPreferences.getString("CLOUD_STORAGE_TOKEN"));
            mJsonObject.put("sequenceNo", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("name", url);
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
        }

        catch (JSONException e) {
            Logger.error(TAG, "downFile josn error");
        }

        HttpsURLConnection con = null;
        try {
            String reqUrl = RestUtil.getCloudUrl("rest/storage/1.0/file?", mJsonObject);
            if (isUrlODomainNull(reqUrl)) {
                storagePojo = new CloudStoragePojo();
                return storagePojo;
            }
            con = HttpCloudClient.createHttpsServletConnection(reqUrl);
            if (con == null) {
                return storagePojo;
            }
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            // Opens the connection before reading the status, with 10 s connect and read timeouts.
            con.connect();

            int code = con.getResponseCode();

            Logger.error(TAG, "downFile code= " + code);

            if (HttpsURLConnection.HTTP_OK == code) {
                String path = url.replaceAll("\\\\", "/").replaceAll("//", "/");
                int index = path.lastIndexOf("/");
                // After normalising, a url with no '/' returns null here, whereas getObject goes
                // on and uses the whole string.
                if (index < 0) {
                    storagePojo = null;
                    return storagePojo;
                }
                path = path.substring(index + 1, path.length());
                String saveFileName = FileUtil.createDownloadFileName(context, path, "");

                Logger.debug(TAG, "get file and save path =  " + saveFileName);

                StorageFileServiceImpl storageFileServiceImpl = new StorageFileServiceImpl();

                String result = storageFileServiceImpl.saveFile(saveFileName, con.getInputStream());

                Logger.error(TAG, " downFile result = " + result);
                // The saveFile result is stored as the error code, next to the local save path.
                storagePojo.setErrorCode(result);
                storagePojo.setName(saveFileName);
            }
            else {

                // Up to two token-refresh retries. The nested call's pojo replaces this one and is
                // returned.
                if (tryNum < 2) {
                    freshToken();
                    tryNum++;
                    Logger.debug(TAG, "re downFile tryNum= " + tryNum);
                    storagePojo = downFile(url);
                    tryNum = 0;
                }
                else {
                    // Once retries are spent, the HTTP status becomes the error code, e.g. "404".
                    storagePojo.setErrorCode(String.valueOf(code));
                }
            }
        }
        catch (IOException e) {
            // An I/O failure is only logged. The pojo returns with no error code or name set.
            Logger.error(TAG, " downFile fail");
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return storagePojo;
    }

    /**
     * Deletes one remote file and returns its code and message, retrying up to MAX_TRY_TIME on any
     * non-"0" code. A null response returns an empty pojo.
     */
    @Override
    public CloudStoragePojo deleteFile(String url) {
        CloudStoragePojo storagePojo = new CloudStoragePojo();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("access_token", BaseSharedPreferences.getString("CLOUD_STORAGE_TOKEN"));
            mJsonObject.put("sequenceNo", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("name", url);
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
        }

        catch (JSONException e) {
            Logger.error(TAG, "deleteFile josn error");
        }

        String reqUrl = RestUtil.getCloudUrl("rest/storage/1.0/delete?", mJsonObject);
        if (isUrlODomainNull(reqUrl)) {
            storagePojo = new CloudStoragePojo();
            return storagePojo;
        }

        JSONObject response = HttpProxy.getInstance().syncPost(TAG, reqUrl, null);
        if (response == null) {
            return storagePojo;
        }
        String errCode = JsonUtil.getParameter(response, ERROR_CODE);
        if (!errCode.equals("0") && tryNum < MAX_TRY_TIME) {
            freshToken();
            tryNum++;
            Logger.debug(TAG, "re getFileList tryNum= " + tryNum);
            storagePojo = deleteFile(url);
            tryNum = 0;
            return storagePojo;
        }

        storagePojo.setErrorCode(errCode);
        storagePojo.setErrorMsg(JsonUtil.getParameter(response, ERROR_MSG));
        return storagePojo;

    }

    /**
     * 判断url的域名是否为空
     *
     * @param url 链接
     * @return true or false
     */
    private boolean isUrlODomainNull(String url) {
        // Uri.parse does not throw on odd input. A string with no scheme and authority, such as
        // "rest/storage/1.0/delete?x=1", has a null host, which Util.isEmpty treats as missing
        // here.
        if (Util.isEmpty(Uri.parse(url).getHost())) {
            return true;
        }

        return false;
    }

    /**
     * Just delegates to getFileInfo, which also fills a download URL.
     */
    @Override
    public CloudStoragePojo getFileUrl(String url) {
        // 通过url获取文件信息
        return getFileInfo(url);
    }

    /**
     * Fetches metadata for one remote file from fileInfo, following the same build, check, post
     * and retry steps as getFileIcon.
     */
    private CloudStoragePojo getFileInfo(String url) {
        CloudStoragePojo storagePojo = new CloudStoragePojo();
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("access_token", BaseSharedPreferences.getString("CLOUD_STORAGE_TOKEN"));
            mJsonObject.put("sequenceNo", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("name", url);
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
        }

        catch (JSONException e) {
            Logger.error(TAG, "getFileInfo josn error");
        }

        String reqUrl = RestUtil.getCloudUrl("rest/storage/1.0/fileInfo?", mJsonObject);
        if (isUrlODomainNull(reqUrl)) {
            storagePojo = new CloudStoragePojo();
            return storagePojo;
        }

        JSONObject response = HttpProxy.getInstance().syncPost(TAG, reqUrl, null);
        if (response == null) {
            Logger.debug(TAG, "file response is null.");
            return storagePojo;
        }
        // Logs the whole response, including any fields beyond those read below.
        Logger.debug(TAG, "response:" + response.toString());
        Logger.debug(TAG, "file result length = " + response.length());
        String errCode = JsonUtil.getParameter(response, ERROR_CODE);
        // A "-1" code together with size "0" is read as file-not-found:
        // {"error_code":"-1","size":"0"} returns errorCode "404" straight away, with no token
        // refresh or retry.
        if ("-1".equals(errCode) && "0".equals(JsonUtil.getParameter(response, "size"))) {
            storagePojo.setErrorCode("404");
            return storagePojo;
        }
        // Any other non-"0" code retries up to MAX_TRY_TIME after refreshing the token.
        if (!errCode.equals("0") && tryNum < MAX_TRY_TIME) {
            freshToken();
            tryNum++;
            Logger.debug(TAG, "re getFileList tryNum= " + tryNum);
            storagePojo = getFileInfo(url);
            tryNum = 0;
            return storagePojo;
        }

        storagePojo.setErrorCode(errCode);
        storagePojo.setErrorMsg(JsonUtil.getParameter(response, ERROR_MSG));
        storagePojo.setMd5(JsonUtil.getParameter(response, "md5"));
        storagePojo.setIcon(JsonUtil.getParameter(response, "icon"));
        String size = JsonUtil.getParameter(response, "size");
        storagePojo.setSize(Util.fomartStrToLong(size));
        // The url is derived from the remote name by RestUtil.getDownCloudUrl, not taken from the
        // response.
        storagePojo.setUrl(RestUtil.getDownCloudUrl(url));

        return storagePojo;
    }

}
