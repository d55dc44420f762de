/*
 * Stores, lists and moves files in a remote cloud drive over its HTTP API. Each public operation
 * resolves slash-separated paths to cloud items, sends one or more POST or GET requests, and
 * reports back through sendHandlerMsg with a string error code, where "0" means success. Paths are
 * normalised by formaterPath and walked one segment at a time by getBackupFileByPath, which lists
 * each folder through getBackFileList. Every request goes through executeRequest, which attaches
 * the access token and retries after 401 responses. putObject drives uploads: it resolves or
 * creates the target folder, starts a timer that reports progress from the shared taskInfo once a
 * second, runs uploadFile, and then stops the timer through threadFlag.
 */
package com.huawei.netopen.smarthome.interfaces.storage.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.WoConnector;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.smarthome.interfaces.storage.AbstractStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.ICloudService;
import com.huawei.netopen.smarthome.interfaces.storage.TaskInfo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudStoragePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.FileReqPojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;
import com.huawei.netopen.storage.StorageConstants;
import com.huawei.netopen.storage.wocloud.BackupFile;
import com.huawei.netopen.storage.wocloud.BackupFileList;
import com.huawei.netopen.storage.wocloud.WoConstants;
import com.huawei.netopen.storage.wocloud.WoResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each operation builds its own DefaultHttpClient with TIME_OUT as the connection timeout and
 * blocks the calling thread until the cloud answers. Most public methods deliver their outcome
 * through sendHandlerMsg rather than through a return value.
 */
public class WoCloudStorageService extends AbstractStorageService {
    private static final String TAG = WoCloudStorageService.class.getName();

    /** The WoCloud address; the "WOCLOUD_URL" setting, when set, points it elsewhere (as for WoConnector). */
    private static final String BASE_WO_URL = Util.isEmpty(BaseSharedPreferences.getString("WOCLOUD_URL"))
            ? "http://www.wocloud.com.cn" : BaseSharedPreferences.getString("WOCLOUD_URL");

    /**
     * Connection timeout in milliseconds, set on every client: 6,000,000 ms is 6,000 s, or 100
     * minutes.
     */
    private static final int TIME_OUT = 6000000;

    /**
     * Sent as the listing page limit together with offset 0, so a single request asks for a
     * folder's entire content.
     */
    private static final int ILIMIT = Integer.MAX_VALUE;

    /**
     * Chunk size in bytes for resumable uploads and the floor of the adaptive chunk size: 1024 *
     * 320 = 327,680 bytes. Files smaller than this are sent in a single request.
     */
    private static final int DEFULT_SPPED = 1024 * 320;

    /**
     * Polled by the progress timer task. While it is true the task sends progress; once putObject
     * clears it after the upload, the next tick cancels the timer.
     */
    private boolean threadFlag = true;

    /**
     * Progress of the current upload. uploadFile replaces it for each file that exists, and
     * sendTaskInfo sends nothing while it is still null.
     */
    private TaskInfo taskInfo = null;

    /**
     * Cloud id returned by the upload metadata step. After a successful upload it is used to look
     * up the name the cloud stored.
     */
    private String uploadFileId = "";

    /**
     * Label sent with progress messages: the uploaded name with the time appended by putObject.
     */
    private String fileName = "";

    public WoCloudStorageService(String app, BaseHandler<BaseHandler.BaseHandlerCallBack> handler, String callBackFunc,
            String processBack) {
        super(app, handler, callBackFunc, processBack);
    }

    /**
     * Lists the children of the folder at url, or of the root when url is null or empty. Each
     * child becomes a StorageObject with its creation time, its name and a type derived from
     * sourceUri. The code is "0" whenever a list came back, even an empty one. It stays "-1" only
     * when the path cannot be resolved, and an empty list is still sent and returned in that case.
     */
    @Override
    public List<StorageObject> listObject(final Context context, final ICloudService.CloudType type, String url) {
        String errcode = "-1";
        List<BackupFile> files = null;
        List<StorageObject> result = null;
        if (null != url && !url.isEmpty()) {
            // The path is resolved to an item first; that item's id becomes the parent for the
            // listing.
            BackupFile backupFile = getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID, url);
            if (null != backupFile) {
                files = this.getBackFileList(backupFile.id, "");
            }
        } else {
            files = this.getBackFileList(WoConstants.WO_ROOT_FOLDER_ID, "");
        }
        result = new ArrayList<StorageObject>();
        if (null != files) {
            errcode = "0";
            for (BackupFile tem : files) {
                final StorageObject so = new StorageObject();
                so.setCreatedTimestamp(tem.creationdate);
                so.setName(tem.name);
                so.setType(getStorageObjectType(tem.sourceUri));
                result.add(so);
            }
        }
        sendHandlerMsg(AppJSBridge.LIST_OBJECT_STORAGE_MSG, errcode, result);
        return result;
    }

    /**
     * Uploads the local file at srcObj.getUrl() into the cloud folder named by url. The final code
     * and stored name go out under PUT_OBJECT_STORAGE_MSG, while progress goes out through the
     * timer started here. The caller supplies the timer, and the progress task cancels it once the
     * upload ends.
     */
    @Override
    public void putObject(final Context context, final ICloudService.CloudType type, String url,
            final StorageObject srcObj, final Timer timer) {
        Logger.error(TAG, "start putObject time = " + Util.getTime());
        // url must not be null. After normalising, a path that still holds a slash loses its last
        // segment, which is taken as the file name: "/photos/trip/a.jpg" becomes "photos/trip". A
        // single segment such as "photos" is kept as the folder name, and an empty string maps to
        // the root id.
        url = formaterPath(url);
        String parentId;
        if (url.contains("/")) {
            url = url.substring(0, url.lastIndexOf("/"));
        } else if (Util.isEmpty(url)) {
            url = WoConstants.WO_ROOT_FOLDER_ID;
        }
        // Resolves the folder id, creating only the last path segment when it is the one that is
        // missing.
        parentId = createDirIfNotExist(url);
        
        // The uploaded name is the local file name after the last platform separator, e.g. "a.jpg"
        // from a path ending in "/a.jpg".
        String name = srcObj.getUrl().substring(srcObj.getUrl().lastIndexOf(File.separator) + 1);
        // A failed lookup or creation is tried once more before the upload gives up with "-2".
        if (null == parentId) {
            Logger.error(TAG, " upload failed,can not find the path: " + url);
            parentId = createDirIfNotExist(url);
            if (null == parentId) {
                sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "-2", name);
                return;
            }
        }
        fileName = name + Util.getTime();
        // The timer runs on its own thread while uploadFile blocks this one. Clearing threadFlag
        // and sending one last update afterwards puts the final progress message ahead of the
        // result message.
        this.setUploadInfoThread(timer);
        String errCode = uploadFile(srcObj, name, parentId);
        threadFlag = false;
        sendTaskInfo();
        
        // On success, the name the cloud holds for the uploaded id replaces the local name
        // whenever the lookup returns a non-empty one.
        if ("0".equals(errCode)) {
            String fileName = getFileInfoFromCloud(getUploadFileId());
            if (!Util.isEmpty(fileName)) {
                name = fileName;
            }
        }
        Logger.debug(TAG, "putObject errcode=" + errCode + "url = " + name);
        sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, errCode, name);
    }

    /**
     * Schedules a task that first runs after 1 s and then every 1 s. Each run sends progress while
     * threadFlag is true. The first run after it turns false cancels the whole timer, so the
     * caller's timer cannot be used again afterwards.
     */
    private void setUploadInfoThread(final Timer timer) {
        final TimerTask recordVideoTaskB = new TimerTask() {
            @Override
            public void run() {
                if (threadFlag) {
                    sendTaskInfo();
                } else {
                    timer.cancel();
                    Logger.debug(TAG, "thread is cancel");
                }
            }
        };
        timer.schedule(recordVideoTaskB, 1000, 1 * 1000);
    }

    /**
     * Sends percent, rate and size from taskInfo, plus the fileName label, as a "0" message
     * addressed to the process callback from getProcessBack rather than the result callback. Does
     * nothing until an upload has created taskInfo.
     */
    private void sendTaskInfo() {
        if (null != taskInfo) {
            final Map<String, Object> map = new HashMap<String, Object>();
            map.put("percent", taskInfo.getPercent());
            map.put("rate", taskInfo.getRate());
            map.put("size", taskInfo.getSize());
            map.put("name", this.fileName);
            sendHandlerMsg(AppJSBridge.PUT_OBJECT_STORAGE_MSG, "0", map, getProcessBack());
        }
    }
    
    /**
     * Returns the id of the folder at url, creating at most one folder, the last segment, when it
     * is missing. For "a/b/c": an existing "a/b/c" gives its own id; otherwise "a/b" is looked up
     * and "c" is created inside it; a missing "a/b" returns null. A single segment is created
     * under the root. createDir can also return null.
     */
    private String createDirIfNotExist(String url) {
        String parentId = WoConstants.WO_ROOT_FOLDER_ID;
        // putObject passes the root id itself for an empty path, so it comes back unchanged
        // without a lookup.
        if (WoConstants.WO_ROOT_FOLDER_ID.equals(url)) {
            parentId = url;
        } else {
            BackupFile backupFile = getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID, url);
            if (null == backupFile) {
                String name = url;
                if (url.contains("/")) {
                    String parentPath = url.substring(0, url.lastIndexOf("/"));
                    name = url.substring(url.lastIndexOf("/") + 1, url.length());
                    backupFile = getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID, parentPath);
                    if (null == backupFile) {
                        Logger.error(TAG, "backupFile is null");
                        return null;
                    }
                    parentId = backupFile.id;
                }
                parentId = createDir(parentId, name);
            } else {
                parentId = backupFile.id;
            }
        }
        return parentId;
    }
    
    /**
     * Asks the cloud for the item with fileId and returns the name of the first entry in
     * data.bpictures. Returns "" when there is no response, the body is empty, or an encoding, IO
     * or JSON error occurs.
     */
    private String getFileInfoFromCloud(String fileId) {
        String fileName = "";
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.connection.timeout", TIME_OUT);
        try {
            HttpPost httpPost = null;
            HttpResponse response = null;
            String url = BASE_WO_URL + "/sapi/media/bpicture?action=get&responsetime=true";
            httpPost = setHttpPost(url);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The ids are sent as one form field holding a JSON object, e.g. id={"ids":[123]},
            // with fileId inserted unquoted.
            nvps.add(new BasicNameValuePair("id", "{\"ids\":[" + fileId + "]}"));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            response = executeRequest(client, httpPost);
            if (null != response) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                // The body has already been read in full, so aborting now only releases the
                // request.
                httpPost.abort();
                if (!Util.isEmpty(result)) {
                    JSONObject obj = new JSONObject(result);
                    JSONObject data = obj.getJSONObject("data");
                    JSONArray array = data.getJSONArray("bpictures");
                    JSONObject pic = array.getJSONObject(0);
                    fileName = pic.getString("name");
                    Logger.error(TAG, "query new file name = " + fileName);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "UnsupportedEncodingException ", e);
        } catch (ParseException e) {
            Logger.error(TAG, "ParseException ", e);
        } catch (IOException e) {
            Logger.error(TAG, "IOException ", e);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException ", e);
        }
        return fileName;
    }

    /**
     * Uploads in two phases: a metadata POST that returns the cloud id, then the content. The
     * content goes in one request for files under uploadsize, otherwise in resumable chunks.
     * Returns "0" on success and "-3" for a missing file. "-4" to "-8" mean a step got no response
     * or the metadata body was empty. "-1" covers a rejected upload or any caught exception.
     */
    private String uploadFile(final StorageObject srcObj, final String name, final String destDir) {
        String errCode = "-1";
        FileInputStream fis = null;
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.connection.timeout", TIME_OUT);
        final File file = new File(srcObj.getUrl());
        // A failure to change permissions is only logged, and the upload goes on.
        if (!file.setReadable(true)) {
            Logger.debug(TAG, "file can not be read");
        }
        if (!file.setWritable(true)) {
            Logger.debug(TAG, "file can not be write");
        }
        // A missing file returns before taskInfo is replaced, so progress messages keep showing
        // the previous task, if there was one.
        if (!file.exists()) {
            Logger.debug(TAG, "file not eixst");
            errCode = "-3";
            return errCode;
        }
        
        // taskInfo is built after the size is set on srcObj; from here on the timer thread reports
        // it.
        srcObj.setSize(file.length());
        taskInfo = new TaskInfo(srcObj);
        
        HttpResponse response = null;
        try {
            long start = 0;
            long end = 0;
            int uploadsize = DEFULT_SPPED;
            fis = new FileInputStream(file);
            // fileSize is the byte count that available() reports for the fresh stream. This is
            // the size announced to the cloud in the metadata and in every content header.
            int len = fis.available();
            int fileSize = len;
            Logger.debug(TAG, "file size = " + fileSize);
            // The upload path segment is the cloud type from getWoType, e.g. "bpicture" for
            // PICTURE.
            String url = BASE_WO_URL + "/sapi/upload/" + getWoType(srcObj.getType())
                    + "?action=save-metadata&responsetime=true";
            HttpPost httpPost = setHttpPost(url);
            Calendar c = Calendar.getInstance();
            String date = c.YEAR + c.MONTH + c.DAY_OF_MONTH + "T" + c.HOUR_OF_DAY + "" + c.MINUTE + "" + c.SECOND
                    + "Z";
            // Metadata body: destDir is the folder id and goes in unquoted, name is inserted as
            // given, and both date fields carry the same string.
            String data = "{\"data\": " + "{\"name\": \"" + name + "\"," + "\"folderId\": " + destDir + ","
                    + "\"contenttype\": \"application/octet-stream\"," + "\"size\": " + fileSize + ","
                    + "\"creationdate\": \"" + date + "\"," + "\"modificationdate\": \"" + date + "\","
                    + "\"encrypt\": \"N\"}}";
            httpPost.setEntity(new StringEntity(data, "UTF-8"));
            response = executeRequest(client, httpPost);
            if (null == response) {
                errCode = "-4";
                return errCode;
            }
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            httpPost.abort();
            if (Util.isEmpty(result)) {
                errCode = "-5";
                return errCode;
            }
            JSONObject obj = new JSONObject(result);
            // The returned id names the pending upload. Every content request carries it in
            // x-wocloud-id, and putObject later looks the item up by it.
            String woAtomFileId = JsonUtil.getParameter(obj, "id");
            setUploadFileId(woAtomFileId);
            url = BASE_WO_URL + "/sapi/upload/" + getWoType(srcObj.getType())
                    + "?action=save&responsetime=true";
            // Files below uploadsize, which is 327,680 bytes at this point, are sent whole in one
            // request.
            if (fileSize < uploadsize) {
                HttpPost uploadPost = new HttpPost(url);
                uploadPost.addHeader("content-type", "application/octet-stream");
                uploadPost.addHeader("x-wocloud-id", woAtomFileId);
                uploadPost.addHeader("x-wocloud-file-size", fileSize + "");
                uploadPost.addHeader("x-wocloud-version-v", "2.0");
                uploadPost.addHeader("x-wocloud-net-access", "ETHER");
                uploadPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
                
                // The whole file is read with a single read call into a buffer of fileSize bytes.
                byte[] b = new byte[fileSize];
                len = fis.read(b);
                if (-1 == len) {
                    Logger.error(TAG, "read eof ");
                }
                fis.close();
                uploadPost.setEntity(new ByteArrayEntity(b));
                response = executeRequest(client, uploadPost);
                if (null == response) {
                    errCode = "-6";
                    return errCode;
                }
                
                // Only status 200 counts as success; any other status leaves "-1". The completed
                // size is set to the full size either way.
                if (response.getStatusLine().getStatusCode() != 200) {
                    Logger.error(TAG, "upload failed:" + name);
                } else {
                    errCode = "0";
                }
                taskInfo.setCompleteSize(fileSize);
                uploadPost.abort();
            } else {
                // Resumable path: each round first asks the server which bytes it holds, then
                // sends the next chunk with a Content-Range header.
                int statusCode = 0;
                long startTime = System.currentTimeMillis();
                boolean continueupload = true;
                while (continueupload) {
                    // ask the server which range it already holds
                    HttpPost uploadPost = new HttpPost(url);
                    uploadPost.addHeader("content-type", "application/octet-stream");
                    uploadPost.addHeader("Connection", "keep-alive");
                    uploadPost.addHeader("x-wocloud-id", woAtomFileId);
                    uploadPost.addHeader("x-wocloud-file-size", fileSize + "");
                    uploadPost.addHeader("Content-Range", "bytes */" + fileSize);
                    uploadPost.addHeader("x-wocloud-version-v", "2.0");
                    uploadPost.addHeader("x-wocloud-net-access", "ETHER");
                    uploadPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
                    
                    response = executeRequest(client, uploadPost);
                    if (null == response) {
                        errCode = "-7";
                        return errCode;
                    }
                    statusCode = response.getStatusLine().getStatusCode();
                    // A 308 with Range "first-last" moves start to last + 1. When last is 0, or no
                    // 308 came back, start and end keep their values from the previous round,
                    // which are 0 and 0 in the first round.
                    if (statusCode == 308) {
                        // 308 carries the received range as "first-last"
                        String range = response.getHeaders("Range")[0].getValue();
                        String[] index = range.split("-");
                        // A malformed range makes parseInt throw NumberFormatException, which ends
                        // the upload with "-1".
                        start = Integer.parseInt(index[0]);
                        end = Integer.parseInt(index[1]);

                        if (end > 0) {
                            start = end + 1;
                        }
                    }
                    uploadPost.abort();
                    
                    // The stream only reads forward, so the bytes read here always follow those
                    // sent in the previous round; the server's range only sets the numbers in the
                    // header. Worked case with fileSize 1,000,000 and a fixed uploadsize of
                    // 327,680: rounds send 0-327679, 327680-655359 and 655360-983039. Then 327,680
                    // + 983,039 exceeds 1,000,000, so the last round reads 1,000,000 - 983,039 - 1
                    // = 16,960 bytes as 983040-999999.
                    byte[] b;
                    if (uploadsize + end > fileSize) {
                        int lastLength = (int) (fileSize - end - 1);
                        b = new byte[lastLength];
                        len = fis.read(b);
                        end = fileSize - 1;
                        Logger.debug(TAG, "last len =" + len);
                        // Clearing the flag here, before the last chunk is sent, makes this the
                        // final round of the loop.
                        continueupload = false;
                    } else {
                        b = new byte[uploadsize];
                        len = fis.read(b);
                        // end becomes the last byte index of this chunk; a short read gives a
                        // smaller chunk.
                        end = start + len - 1;
                    }
                    
                    HttpPost chunkPost = new HttpPost(url);
                    chunkPost.addHeader("content-type", "application/octet-stream");
                    chunkPost.addHeader("x-wocloud-id", woAtomFileId);
                    chunkPost.addHeader("x-wocloud-file-size", fileSize + "");
                    chunkPost.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileSize);
                    chunkPost.addHeader("x-wocloud-version-v", "2.0");
                    chunkPost.addHeader("x-wocloud-net-access", "ETHER");
                    chunkPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
                    chunkPost.setEntity(new ByteArrayEntity(b));
                    response = executeRequest(client, chunkPost);
                    if (null == response) {
                        errCode = "-8";
                        return errCode;
                    }
                    
                    statusCode = response.getStatusLine().getStatusCode();
                    // Any status other than 200 stops the loop. If that happens before the last
                    // round, continueupload is still true and the result stays "-1".
                    if (statusCode != 200) {
                        Logger.error(TAG, "upload woFile Failed , the StatusCode=" + statusCode + " the start=" + start
                                + " the end =" + end);
                        Logger.error(TAG, "wo cloud file restul= " + EntityUtils.toString(response.getEntity(), "UTF-8"));
                        chunkPost.abort();
                        break;
                    }
                    
                    chunkPost.abort();
                    // The completed size is recorded as the last byte index sent so far.
                    taskInfo.setCompleteSize(end);
                    
                    // next chunk size follows the measured speed, never below the default
                    long endTime = System.currentTimeMillis();
                    // Speed is bytes per second since the previous measurement, covering both the
                    // range query and the chunk. len / ms is an integer division done before the
                    // multiply, and Math.max keeps the divisor at least 1 ms. Example: 327,680
                    // bytes in 500 ms gives 655 * 1000 = 655,000, so the next chunk is 655,000
                    // bytes. Any speed at or below 327,680 falls back to the default.
                    int speed = (int) (len / Math.max(1L, endTime - startTime) * 1000L);
                    startTime = endTime;
                    Logger.error(TAG, "speed = " + speed);
                    if (speed > DEFULT_SPPED) {
                        uploadsize = speed;
                    } else {
                        uploadsize = DEFULT_SPPED;
                    }
                    Logger.error(TAG, "upload woFile Success , the start=" + start + " the end =" + end);
                }
                
                // Reaching this point with continueupload still true means the loop was left by
                // the break.
                if (!continueupload) {
                    Logger.debug(TAG, "here ERROR_OK ok");
                    errCode = "0";
                }
            }
        } catch (NumberFormatException e) {
            Logger.error(TAG, "upload occr an NumberFormatException.");
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "upload occr an UnsupportedEncodingException.");
        } catch (ClientProtocolException e) {
            Logger.error(TAG, "upload occr an ClientProtocolException.");
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "upload occr an FileNotFoundException.");
        } catch (IOException e) {
            Logger.error(TAG, "upload occr an IOException.");
        } catch (JSONException e) {
            Logger.error(TAG, "upload occr an JSONException.");
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.error(TAG, "fis close faild.");
                }
            }
        }
        return errCode;
    }
    
    /**
     * Builds a POST with the protocol version, the network access type and the access token as
     * stored at call time. executeRequest replaces that token header after a 401.
     */
    private HttpPost setHttpPost(String url) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("x-wocloud-version-v", "2.0");
        httpPost.addHeader("x-wocloud-net-access", "ETHER");
        httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
        return httpPost;
    }

    /**
     * Resolves srcUrl, downloads the item and saves its stream under a name from
     * FileUtil.createDownloadFileName. The message carries the saved path, or "" when the lookup,
     * download or save failed. The returned object still holds the same stream that was passed to
     * saveFile.
     */
    @Override
    public StorageObject getObject(final Context context, final ICloudService.CloudType type, final String srcUrl) {
        final BackupFile backupFile = getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID, srcUrl);
        String errcode;
        StorageObject storageObject = null;
        if (null != backupFile) {
            storageObject = downloadWo(backupFile);
        } else {
            Logger.error(TAG, "can not find the file:" + srcUrl);
        }
        
        String saveFileName = "";
        if (null == storageObject) {
            errcode = "-1";
        } else {
            saveFileName = FileUtil.createDownloadFileName(context, storageObject.getName(), "");
            Logger.debug(TAG, "get file and save path =  " + saveFileName);
            StorageFileServiceImpl storageFileServiceImpl = new StorageFileServiceImpl();
            errcode = storageFileServiceImpl.saveFile(saveFileName, storageObject.getInput());
            Logger.debug(TAG, "get file and save result =  " + errcode);
            // A "-1" from saveFile clears the path, so the caller gets no file name for a failed
            // save.
            if (errcode.equals("-1")) {
                saveFileName = "";
            }
        }
        sendHandlerMsg(AppJSBridge.GET_OBJECT_STORAGE_MSG, errcode, saveFileName);
        return storageObject;
    }

    /**
     * Deletes the item at srcUrl and reports "0" or "-1". A path that does not resolve reports
     * "-1" without sending any request.
     */
    @Override
    public void deleteObject(final Context context, final ICloudService.CloudType type, final String srcUrl) {
        String errcode = "-1";
        final BackupFile backupFile = getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID, srcUrl);
        if (null != backupFile) {
            errcode = deleteBackupFile(backupFile);
        } else {
            Logger.error(TAG, "can not find the file:" + srcUrl);
        }
        sendHandlerMsg(AppJSBridge.DELETE_OBJECT_STORAGE_MSG, errcode, "");
    }

    /**
     * Posts the item id in the same id={"ids":[...]} form field used for lookups, to the endpoint
     * for the item's own type from sourceUri. A 200 whose body is not empty, any other status, no
     * response or an IO error all give "-1".
     */
    private String deleteBackupFile(final BackupFile backupFile) {
        String errCode = "-1";
        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout", TIME_OUT);
            HttpResponse response = null;
            final String url =
                    BASE_WO_URL + "/sapi/media/" + backupFile.sourceUri + "?action=delete&responsetime=true";
            HttpPost httpPost = setHttpPost(url);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("id", "{\"ids\":[" + backupFile.id + "]}"));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            response = executeRequest(client, httpPost);
            if (null == response) {
                Logger.debug(TAG, "deleteBackupFile http fail");
                return "-1";
            }
            
            if (response.getStatusLine().getStatusCode() == 200) {
                String resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
                // an empty body means the delete succeeded
                if (null != resultString && 0 == resultString.length()) {
                    errCode = "0";
                    Logger.error(TAG, "delete file success, result is:" + resultString);
                }
            } else {
                errCode = "-1";
                Logger.error(TAG, "delete file failed.");
            }
        } catch (IOException e) {
            errCode = "-1";
            Logger.error(TAG, "delete file failed.", e);
        }
        return errCode;
    }

    /**
     * Both paths must resolve to existing items, and the destination's id becomes the folder the
     * source moves into. A missing source or destination reports "-1" without sending any request.
     */
    @Override
    public void moveObject(final Context context, final ICloudService.CloudType type, final String srcPath,
            final String destPath) {
        String errCode = "-1";
        BackupFile srcBackupFile = getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID, srcPath);
        if (null == srcBackupFile) {
            Logger.error(TAG, "can not find the src file:" + srcPath);
            sendHandlerMsg(AppJSBridge.MOVE_OBJECT_STORAGE_MSG, errCode, "");
            return;
        }
        
        BackupFile destBackupFile = getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID, destPath);
        if (null == destBackupFile) {
            Logger.error(TAG, "can not find the dest file:" + destPath);
            sendHandlerMsg(AppJSBridge.MOVE_OBJECT_STORAGE_MSG, errCode, "");
            return;
        }
        
        errCode = moveBackupFile(srcBackupFile, destBackupFile);
        sendHandlerMsg(AppJSBridge.MOVE_OBJECT_STORAGE_MSG, errCode, "");
    }

    /**
     * The code returned is whatever the response's "results" field holds. No response, an IO error
     * or a JSON error gives "-1".
     */
    private String moveBackupFile(final BackupFile srcObj, final BackupFile destObj) {
        String errCode = "-1";
        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout", TIME_OUT);
            HttpPost httpPost = null;
            HttpResponse response = null;
            String resultString = null;
            final String url =
                    BASE_WO_URL + "/sapi/media/" + srcObj.sourceUri + "?action=move&responsetime=true";
            httpPost = setHttpPost(url);
            // The source id is sent quoted inside ids, and destObj.id is sent as folderid.
            String paramsString =
                    "{\"data\":{\"ids\":[\"" + srcObj.id + "\"],\"folderid\":\"" + destObj.id + "\"}}";
            httpPost.setEntity(new StringEntity(paramsString, "UTF-8"));
            response = executeRequest(client, httpPost);
            if (null == response) {
                errCode = "-1";
                return errCode;
            }
            resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
            JSONObject obj = new JSONObject(resultString);
            errCode = JsonUtil.getParameter(obj, "results");
            Logger.error(TAG, "move object result:" + errCode);
        } catch (IOException e) {
            errCode = "-1";
            Logger.error(TAG, "move object failed.", e);
        } catch (JSONException e) {
            errCode = "-1";
            Logger.error(TAG, "move object failed.", e);
        }
        return errCode;
    }

    /**
     * Starts a download and returns a StorageObject that holds the live response stream together
     * with the item's timestamp, name and type; the caller must read and close that stream.
     * Returns null when there is no response or a caught exception occurs.
     */
    private StorageObject downloadWo(BackupFile srcObj) {
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.connection.timeout", TIME_OUT);
        
        final String url =
                BASE_WO_URL + "/sapi/media/" + srcObj.sourceUri + "?action=download&id=" + srcObj.id;
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("x-wocloud-version-v", "2.0");
        httpGet.addHeader("x-wocloud-net-access", "ETHER");
        httpGet.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
        HttpResponse response;
        try {
            // System.setProperty changes a setting for the whole process, so http.keepAlive stays
            // "false" after this call for every later connection.
            System.setProperty("http.keepAlive", "false");
            response = executeRequest(client, httpGet);
            if (null == response) {
                return null;
            }
            InputStream is = response.getEntity().getContent();
            
            final StorageObject object = new StorageObject();
            object.setCreatedTimestamp(srcObj.creationdate);
            object.setName(srcObj.name);
            object.setType(getStorageObjectType(srcObj.sourceUri));
            object.setInput(is);
            return object;
        } catch (ClientProtocolException e) {
            Logger.error(TAG, "download file from Wocloud an JSONException.");
        } catch (IllegalStateException e) {
            Logger.error(TAG, "download file from Wocloud an IllegalStateException.");
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "download file from Wocloud an FileNotFoundException.");
        } catch (IOException e) {
            Logger.error(TAG, "download file from Wocloud an IOException.");
        }
        return null;
    }

    /**
     * Lists the children of parentId in one page (offset 0, limit Integer.MAX_VALUE), filtered by
     * the server-side search text name; a null name is sent as "". Transport failure, a non-200
     * status, an empty body, a missing data field or a parse error gives an empty list. Otherwise
     * the parsed backupfiles list is returned as it is; an empty one is only logged.
     */
    private List<BackupFile> getBackFileList(String parentId, String name) {
        HttpPost post = null;
        HttpResponse response = null;
        List<BackupFile> fileList = null;
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.connection.timeout", TIME_OUT);
        
        final String url = BASE_WO_URL + "/sapi/backup/pageitem?action=get";
        post = setHttpPost(url);
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("limit", String.valueOf(ILIMIT)));
        nvps.add(new BasicNameValuePair("offset", "0"));
        nvps.add(new BasicNameValuePair("isInnerShared", "N"));
        nvps.add(new BasicNameValuePair("parentid", parentId));
        if (null == name) {
            nvps.add(new BasicNameValuePair("search", ""));
        } else {
            nvps.add(new BasicNameValuePair("search", name));
        }
        
        String resultString = null;
        try {
            post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            response = executeRequest(client, post);
            if (null == response) {
                fileList = new ArrayList<BackupFile>(0);
                return fileList;
            }
            
            if (response.getStatusLine().getStatusCode() == 200) {
                resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (resultString.length() == 0) {
                    Logger.error(TAG, "The response formate is error");
                    fileList = new ArrayList<BackupFile>(0);
                    return fileList;
                }
                
                Gson gson = new Gson();
                // The TypeToken subclass keeps the generic type WoResult<BackupFileList>, so Gson
                // can fill data with a BackupFileList instead of a plain map.
                WoResultTypeToken woResultTypeToken = new WoResultTypeToken();
                WoResult<BackupFileList> woResult =
                        gson.fromJson(resultString, woResultTypeToken.getType());
                if (woResult.getData() == null) {
                    Logger.error(TAG, "The result is null");
                    fileList = new ArrayList<BackupFile>(0);
                    return fileList;
                }
                BackupFileList bfileList = woResult.getData();
                if (bfileList.getBackupfiles() == null || bfileList.getBackupfiles().size() <= 0) {
                    Logger.error(TAG, "The result is empty");
                }
                fileList = bfileList.getBackupfiles();
                return fileList;
            } else {
                Logger.error(TAG, "The request is failed.");
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "The request is failed.", e);
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "The request is failed.", e);
        } catch (IOException e) {
            Logger.error(TAG, "The request is failed.", e);
        }
        fileList = new ArrayList<BackupFile>(0);
        return fileList;
    }

    /**
     * Creates folder dirName under parentDirId and returns the new id from the response. Returns
     * null on no response, an empty id or any caught exception. parentDirId goes into the body
     * unquoted.
     */
    private String createDir(String parentDirId, String dirName) {
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.connection.timeout", TIME_OUT);
        
        HttpPost httpPost = null;
        HttpResponse response = null;
        String resultString = null;
        final String url = BASE_WO_URL + "/sapi/media/bfolder?action=save";
        httpPost = new HttpPost(url);
        httpPost.addHeader("x-wocloud-version-v", "2.0");
        httpPost.addHeader("x-wocloud-net-access", "ETHER");
        httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
        String paramsString =
                "{\"data\":{\"name\":\"" + dirName + "\",\"parentId\":" + parentDirId + ",\"ftype\":\"D\"}}";
        String dir = null;
        try {
            httpPost.setEntity(new StringEntity(paramsString, "UTF-8"));
            response = executeRequest(client, httpPost);
            if (null == response) {
                Logger.error(TAG,
                        "response == null, token length:" + StorageConstants.WO_CLOUD.getAccessToken().length());
                return null;
            }
            resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
            JSONObject obj = new JSONObject(resultString);
            dir = JsonUtil.getParameter(obj, "id");
            if (dir.length() > 0) {
                Logger.error(TAG, "dir: " + dir);
                return dir;
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "Can not support UTF-8.", e);
        } catch (ClientProtocolException e) {
            Logger.error(TAG, "Client Protocol Exception.", e);
        } catch (IOException e) {
            Logger.error(TAG, "IOException.", e);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException.", e);
        }
        return null;
    }
    
    /**
     * Makes sure path exists, creating its last segment if needed, then creates name inside it.
     * Reports "0" when an id for the new folder came back and "-1" otherwise.
     */
    @Override
    public void createDirectory(final Context context, final ICloudService.CloudType type, final String path,
            final String name) {
        String parentId = createDirIfNotExist(path);
        if (null == parentId) {
            sendHandlerMsg(AppJSBridge.CREATE_OBJECT_STORAGE_MSG, "-1", "");
        } else {
            String result = createDir(parentId, name);
            sendHandlerMsg(AppJSBridge.CREATE_OBJECT_STORAGE_MSG, null != result ? "0" : "-1", "");
        }
    }

    /**
     * Renames the item at path. Success needs a 200 response whose body has a non-empty id. A path
     * that does not resolve reports "-1" without sending any request.
     */
    @Override
    public void renameObject(final Context context, final ICloudService.CloudType type, final String path,
            final String newName) {
        String errCode = "-1";
        BackupFile backupFile = getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID, path);
        if (null == backupFile) {
            sendHandlerMsg(AppJSBridge.RE_NAME_OBJECT_STORAGE_MSG, errCode, "");
            return;
        }
        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout", TIME_OUT);
            HttpPost httpPost = null;
            HttpResponse response = null;
            String resultString = null;
            final String url =
                    BASE_WO_URL + "/sapi/media/" + backupFile.sourceUri
                            + "?action=rename&responsetime=true";
            httpPost = new HttpPost(url);
            httpPost.addHeader("x-wocloud-version-v", "2.0");
            httpPost.addHeader("x-wocloud-net-access", "ETHER");
            httpPost.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
            String paramsString = "{\"data\":{\"id\":\"" + backupFile.id + "\",\"name\":\"" + newName + "\"}}";
            httpPost.setEntity(new StringEntity(paramsString, "UTF-8"));
            response = executeRequest(client, httpPost);
            if ((null != response) && (response.getStatusLine().getStatusCode() == 200)) {
                resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
                JSONObject obj = new JSONObject(resultString);
                String id = JsonUtil.getParameter(obj, "id");
                if (id.length() > 0) {
                    errCode = "0";
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "renameObject UnsupportedEncodingException");
        } catch (JSONException e) {
            Logger.error(TAG, "renameObject JSONException");
        } catch (ParseException e) {
            Logger.error(TAG, "renameObject ParseException");
        } catch (IOException e) {
            Logger.error(TAG, "renameObject IOException");
        }
        sendHandlerMsg(AppJSBridge.RE_NAME_OBJECT_STORAGE_MSG, errCode, "");
    }

    /**
     * Executes the request; on 401 retries with the current token, and on a second 401
     * re-authenticates against the cloud and retries once more.
     */
    private HttpResponse executeRequest(HttpClient client, HttpRequestBase requestBase) {
        HttpResponse response = null;
        try {
            // Returns null only when an exception is caught. Every other outcome, including a
            // third 401, is returned for the caller to check.
            response = client.execute(requestBase);
            int stausCode = response.getStatusLine().getStatusCode();
            if (stausCode == 401) {
                // The first response is aborted, and the token header is rebuilt from the token
                // stored now before the second attempt.
                requestBase.abort();
                requestBase.removeHeaders("access-token");
                requestBase.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
                response = client.execute(requestBase);
                stausCode = response.getStatusLine().getStatusCode();
                Logger.debug(TAG, " stausCode = " + stausCode);
                Logger.error(TAG, "1new getAccessToken1 length: " + StorageConstants.WO_CLOUD.getAccessToken().length());
                // After accessWOCloud, the header is filled again from the stored token for the
                // third and final attempt.
                if (stausCode == 401) {
                    ((WoConnector) ConnectorFactory.createConnector(Constants.DEVICE.WOY))
                            .accessWOCloud();
                    Logger.error(TAG, "new getAccessToken length: " + StorageConstants.WO_CLOUD.getAccessToken().length());
                    requestBase.removeHeaders("access-token");
                    requestBase.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
                    Logger.debug(TAG, "request err = " + response.getStatusLine().getStatusCode());
                    response = client.execute(requestBase);
                }
            }
        } catch (ClientProtocolException e) {
            response = null;
            Logger.error(TAG, " ClientProtocolException ");
        } catch (IOException e) {
            response = null;
            Logger.error(TAG, " IOException ");
        }
        return response;
    }

    /**
     * Walks path one segment at a time from parentId. At each level the folder is listed with the
     * segment as search text, and the first child whose name matches exactly is followed. For
     * "a/b/c.jpg" it finds "a" under parentId, then "b" inside "a", then returns "c.jpg" from "b".
     * A missing segment or a null path gives null, and duplicate names resolve to whichever is
     * listed first.
     */
    private BackupFile getBackupFileByPath(String parentId, String path) {
        if (null == path) {
            Logger.error(TAG, "The path param is null.");
            return null;
        }
        String formattedPath = formaterPath(path);
        if (formattedPath.contains("/")) {
            String cName = formattedPath.substring(0, formattedPath.indexOf("/"));
            String nextPath = formattedPath.substring(formattedPath.indexOf("/") + 1, formattedPath.length());
            List<BackupFile> fileList = getBackFileList(parentId, cName);
            for (BackupFile tem : fileList) {
                if (tem.name.equals(cName)) {
                    return getBackupFileByPath(tem.id, nextPath);
                }
            }
            return null;
        } else {
            String cName = formattedPath;
            List<BackupFile> fileList = getBackFileList(parentId, cName);
            for (BackupFile tem : fileList) {
                if (tem.name.equals(cName)) {
                    return tem;
                }
            }
            return null;
        }
    }
    
    /**
     * Turns backslashes into slashes, collapses "//" to "/" in a single pass, then removes one
     * trailing and one leading slash. For example, \a\b\ becomes /a/b/ and then a/b. Three slashes
     * in a row still leave two after the single pass. path must not be null.
     */
    private String formaterPath(String path) {
        String tem = path.replaceAll("\\\\", "/");
        tem = tem.replaceAll("//", "/");
        if (tem.endsWith("/")) {
            tem = tem.substring(0, tem.length() - 1);
        }
        if (tem.startsWith("/")) {
            tem = tem.substring(1, tem.length());
        }
        return tem;
    }
    
    /**
     * Maps the cloud's sourceUri type to a StorageObject type. "bfile" and any unknown or null
     * value give OTHER.
     */
    private StorageObject.StorageObjectType getStorageObjectType(String woType) {
        if ("bfolder".equals(woType)) {
            return StorageObject.StorageObjectType.DIRECTORY;
        } else if ("bpicture".equals(woType)) {
            return StorageObject.StorageObjectType.PICTURE;
        } else if ("bmusic".equals(woType)) {
            return StorageObject.StorageObjectType.MUSIC;
        } else if ("bvideo".equals(woType)) {
            return StorageObject.StorageObjectType.VIDEO;
        } else if ("bfile".equals(woType)) {
            return StorageObject.StorageObjectType.OTHER;
        }
        return StorageObject.StorageObjectType.OTHER;
    }
    
    /**
     * Reverse of getStorageObjectType. OTHER, null and any other value give "bfile", so the five
     * known types map back and forth unchanged.
     */
    private String getWoType(StorageObject.StorageObjectType type) {
        if (StorageObject.StorageObjectType.DIRECTORY == type) {
            return "bfolder";
        } else if (StorageObject.StorageObjectType.PICTURE == type) {
            return "bpicture";
        } else if (StorageObject.StorageObjectType.MUSIC == type) {
            return "bmusic";
        } else if (StorageObject.StorageObjectType.VIDEO == type) {
            return "bvideo";
        } else if (StorageObject.StorageObjectType.OTHER == type) {
            return "bfile";
        }
        return "bfile";
    }

    /**
     * Set by uploadFile after the metadata step. If a later upload fails before that step, the
     * previous id remains.
     */
    public String getUploadFileId() {
        return uploadFileId;
    }

    public void setUploadFileId(String uploadFileId) {
        this.uploadFileId = uploadFileId;
    }

    /**
     * Returns null in this backend.
     */
    @Override
    public CloudStoragePojo getFileList(FileReqPojo fileReqPojo) {
        return null;
    }

    @Override
    public CloudStoragePojo getFileIcon(String filePath) {
        return null;
    }

    @Override
    public void uploadVideo(String param) {
        
    }

    @Override
    public void getVideo(String param) {
        
    }

    /**
     * Resolves filePath through the connector's own lookup, downloads the item and saves it to the
     * cache file that FileCache gives for filePath. Returns null when the path does not resolve.
     * With no response or an IO error, the pojo comes back without an error code or url; otherwise
     * it holds saveFile's code and the saved path.
     */
    @Override
    public CloudStoragePojo downFile(String filePath) {
        WoConnector woConnector = (WoConnector) ConnectorFactory
                .createConnector(Constants.DEVICE.WOY);
        BackupFile backupFile = woConnector.getBackupFileByPath(WoConstants.WO_ROOT_FOLDER_ID,
                        filePath);
        if (null == backupFile) {
            return null;
        }
        
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.connection.timeout", TIME_OUT);
        
        final String url = BASE_WO_URL + "/sapi/media/" + backupFile.sourceUri + "?action=download&id="
                        + backupFile.id;
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("x-wocloud-version-v", "2.0");
        httpGet.addHeader("x-wocloud-net-access", "ETHER");
        httpGet.addHeader("access-token", StorageConstants.WO_CLOUD.getAccessToken());
        HttpResponse response;
        CloudStoragePojo cloudStoragePojo = new CloudStoragePojo();
        try {
            System.setProperty("http.keepAlive", "false");
            response = executeRequest(client, httpGet);
            if (null != response) {
                InputStream is = response.getEntity().getContent();
                String saveFileName = new FileCache(BaseApplication.getInstance()).getFile(filePath).getAbsolutePath();
                Logger.debug(TAG, "get file and save path =  " + saveFileName);
                StorageFileServiceImpl storageFileServiceImpl = new StorageFileServiceImpl();
                String errcode = storageFileServiceImpl.saveFile(saveFileName, is);
                Logger.error(TAG, " downFile result = " + errcode);
                cloudStoragePojo.setErrorCode(errcode);
                cloudStoragePojo.setUrl(saveFileName);
            }
        } catch (IOException e) {
            Logger.error(TAG, " downFile fail");
        }
        return cloudStoragePojo;
    }

    @Override
    public CloudStoragePojo deleteFile(String filePath) {
        return null;
    }

    @Override
    public CloudStoragePojo getFileUrl(String filePath) {
        return null;
    }

    /**
     * An empty subclass, so that its generic superclass gives Gson the full parameterised type at
     * run time.
     */
    private static class WoResultTypeToken extends TypeToken<WoResult<BackupFileList>> {
    }
}
