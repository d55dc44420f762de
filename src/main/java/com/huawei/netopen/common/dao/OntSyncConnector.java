/*
 * Connects the app to the device at the current Wi-Fi host by sending JSON request packets built
 * by OntWrapper and reading JSON replies, where Status "0" means success. Every request reads a
 * session token that rebuildToken stores in shared preferences under "local_token". When a reply's
 * FailReason is AUTH_FAILED or LOCAL_AUTH_FAIL, the token is removed, and later calls return their
 * no-token result until rebuildToken runs again. Metadata calls (disc info, file counts, listings,
 * folder creation, deletion and the control switch in simpleControlONT) go through
 * NetworkUtils.sendMessage. Uploads and downloads first open a transfer channel with
 * createTransChannel, then move data through OntTransceiver in 32 KiB sections, or in one request
 * for small files. Progress goes to the TaskProgressListener from the latest batch call, and the
 * optional SingleTask's state decides whether a transfer keeps running or resumes from its
 * completed size.
 */
package com.huawei.netopen.common.dao;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.task.FileTransfer;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.network.OntResponse;
import com.huawei.netopen.common.network.OntTransceiver;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.storage.tycloud.FileMD5;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.TaskProgressListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OntSyncConnector {
    private static final String TAG = "OntSyncConnector";
    private Context ctx;
    /**
     * Resolved once in the constructor and used by every sendMessage call; the transfer paths
     * instead read NetworkUtils.getWifiHost again before each file.
     */
    private String host;
    /**
     * Replaced by each uploadFiles, downloadFiles and downloadThumbnailFiles call, so a later
     * batch on the same instance redirects progress from an earlier one.
     */
    private TaskProgressListener progressListener;
    /**
     * Stays null with the one-argument constructor; uploadFile2ONT returns false when it is null,
     * and downloadONTFile then names the local file without it.
     */
    private SingleTask singleTask = null;
    /**
     * Set from the FileMD5 field of a successful download reply and read afterwards by
     * downloadONTFile to decide whether checkFileMd5 runs.
     */
    private String ontFileMD5 = null;
    /**
     * Set true by a successful download reply and false only when a section reply has a non-zero
     * status; it is not cleared per file, so its value carries across files handled by the same
     * instance.
     */
    private boolean hasDownloadAll = false;

    /**
     * No task is attached here, so any upload made through this instance ends in uploadFile2ONT
     * returning false.
     */
    public OntSyncConnector(Context ctx) {
        this.ctx = ctx;
        this.host = NetworkUtils.getWifiHost(ctx);
    }

    /**
     * Attaches the task whose state, completed size, upload task id and saved file name drive
     * resuming and pausing of transfers.
     */
    public OntSyncConnector(Context ctx, SingleTask singleTask) {
        this.ctx = ctx;
        this.singleTask = singleTask;
        this.host = NetworkUtils.getWifiHost(ctx);
    }

    /**
     * Returns null when no token is stored. It returns an empty list when there is no response,
     * when the status is non-zero or when the disc array is missing. After a JSONException it
     * returns whatever entries were added before the failure.
     */
    public List<FamilyStorageBean> getDiscInfo() {
        String localToken = getLocalToken();

        List<FamilyStorageBean> rebackList;
        if(StringUtils.isEmpty(localToken)) {
            Logger.debug(TAG, "ERROR, NO TOKEN");
            return null;
        }
        else {
            rebackList = new ArrayList<>();
            try {
                JSONObject request = OntWrapper.getDiscInfPacket(localToken);

                printRequestJson(request);
                String rtnParaStr = NetworkUtils.sendMessage(host, request.toString());
                if(rtnParaStr.isEmpty()) {
                    Logger.info(TAG, "GET_DISC_INF NO response");
                }
                else {
                    JSONObject response = new JSONObject(rtnParaStr);
                    String status = JsonUtil.getParameter(response, "Status");
                    // Any status other than "0" falls to the FailReason check, and the list comes
                    // back empty.
                    if (TextUtils.equals("0", status)) {
                        JSONArray discArray = JsonUtil.getArrayParameter(response, "DiscList");
                        if (discArray == null || discArray.length() == 0) {
                            Logger.debug(TAG, "discArray is null");
                        }
                        else {
                            int k = discArray.length();
                            for (int i = 0; i < k; i++) {
                                JSONObject obj = discArray.getJSONObject(i);

                                FamilyStorageBean bean = new FamilyStorageBean();

                                bean.setName(JsonUtil.getParameter(obj, "DiscName"));
                                String usedSizeStr = JsonUtil.getParameter(obj, "UsedSize");
                                // Long.valueOf throws NumberFormatException on a non-numeric size;
                                // that exception is not caught here and reaches the caller.
                                bean.setUsedSize(Long.valueOf(usedSizeStr));
                                String freeSizeStr = JsonUtil.getParameter(obj, "FreeSize");
                                bean.setFreeSize(Long.valueOf(freeSizeStr));
                                String totalSizeStr = JsonUtil.getParameter(obj, "TotalSize");
                                bean.setTotalSize(Long.valueOf(totalSizeStr));

                                bean.setMountPath(JsonUtil.getParameter(obj, "MountPath"));

                                // Marks each entry as device-side storage so callers can tell it
                                // from local storage beans.
                                bean.setStorageFlag(Constants.DEVICE.ONT);

                                rebackList.add(bean);
                            }
                        }
                    }
                    else {
                        // Removing the token makes the next request return its no-token result
                        // until rebuildToken succeeds again.
                        if (ontAuthFailed(JsonUtil.getParameter(response, "FailReason"))) {
                            BaseSharedPreferences.remove("local_token");
                        }
                    }
                }
            }
            catch (JSONException e) {
                Logger.error(TAG, "ERROR happened when GET_DISC_INF", e);
            }
        }
        return rebackList;
    }

    /**
     * Reads the value rebuildToken saved; every request method here needs it to be non-empty.
     */
    private String getLocalToken() {
        return BaseSharedPreferences.getString("local_token");
    }

    /*get md5 form the pwd and encally by sha256, and return*/
    private static String encodePwd(String ontPwd) {
        // Returns the SHA-256 of the MD5 string of the password's UTF-8 bytes. The result stays ""
        // only when the encoding exception is caught.
        String pwd = "";

        String userPwdMd5 = null;
        try {
            userPwdMd5 = SecurityUtils.getMD5(ontPwd.getBytes("UTF-8"));
            pwd = SecurityUtils.encryptionSHA256(userPwdMd5);
        }
        catch (UnsupportedEncodingException e) {
            Logger.error("", "", e);
        }

        return pwd;
    }

    /**
     * @return "" string if ontPwd fault or no response(ont unresponsive)
     * token string if ontPwd is OK
     */

    public static String rebuildToken(String ontAdmin, String ontAdminPwd) {
        // Uses the name-and-password check when Util.isOntSupportSSL is true, and the
        // challenge-hash flow otherwise; the non-SSL flow ignores ontAdmin.
        String token;
        if(Util.isOntSupportSSL()) {
            token = getOntSSLToken(ontAdmin, ontAdminPwd);
        }
        else {
            token = getOntToken(ontAdminPwd);
        }

        // Only a non-empty token is stored, so a failed rebuild leaves any earlier stored token in
        // place rather than clearing it.
        if(!StringUtils.isEmpty(token)) {
            BaseSharedPreferences.setString("local_token", token);
        }

        return token;
    }

    /**
     * Derives a token by hashing the encoded password with a challenge code from bindSearch, then
     * confirms it with checkOntPwd. It returns "" and shows a toast when the device does not
     * answer or rejects the password. When no challenge code can be read, it returns "" with only
     * a debug log.
     */
    private static String getOntToken(String ontPwd) {
        String token = "";
        String handledPass = encodePwd(ontPwd);
        if (!StringUtils.isEmpty(handledPass)) {
            String rebuildResp = null;
            String strChanllengeCode = null;
            int bsTimes = 0;
            // With the bound bsTimes < 1 the body runs exactly once; raising the bound turns this
            // into a retry loop for an empty bindSearch reply.
            do {
                bsTimes++;
                rebuildResp = NetworkUtils.bindSearch(BaseApplication.getInstance());
            }
            while (StringUtils.isEmpty(rebuildResp) && bsTimes < 1);

            if (!StringUtils.isEmpty(rebuildResp)) {
                try {
                    JSONObject rebuildRespJson = new JSONObject(rebuildResp);
                    strChanllengeCode = JsonUtil.getParameter(rebuildRespJson, "ChallengeCode");
                }
                catch (JSONException e) {
                    Logger.error(TAG, "JSONException");
                }

                // A missing ChallengeCode, including one lost to the JSONException above, leaves
                // token as "" and skips the password check.
                if (StringUtils.isEmpty(strChanllengeCode)) {
                    Logger.debug(TAG, "NO ChallengeCode, maybe NOT support bind_search, maybe timeout, try times = " + bsTimes);
                }
                else {
                    // The token is the SHA-256 of the encoded password with the challenge
                    // appended; for an encoded password P and challenge C the hash input is the
                    // string P followed by C.
                    token = SecurityUtils.encryptionSHA256(handledPass + strChanllengeCode);
                    String result = NetworkUtils.checkOntPwd(BaseApplication.getInstance(), token);
                    try {
                        JSONObject jo = new JSONObject(result);
                        String status = JsonUtil.getParameter(jo, "Status");
                        // Status "0" means the device accepted the hash, so the token computed
                        // above is kept unchanged.
                        if (TextUtils.equals("0", status)) {
                            // password accepted, keep the token
                        }
                        else {
                            token = "";
                            ToastUtil.showToastByApplication(R.string.ont_manage_password_wrong);
                        }
                    }
                    catch (JSONException e) {
                        // An unparsable check reply is treated the same as a rejected password.
                        ToastUtil.showToastByApplication(R.string.ont_manage_password_wrong);
                        Logger.error(TAG, "JSONException");
                        token = "";
                    }
                }
            }
            else {
                token = "";
                ToastUtil.showToastByApplication(R.string.ont_unresponsive);
            }
        }
        else {
            Logger.debug(TAG, "NO password, please check");
        }

        return token;
    }

    /**
     * Sends the admin name and password to checkOntPwd and returns the Token field of a Status "0"
     * reply. If either input is empty it returns "" without any network call or toast. A rejected
     * password or an unparsable reply also gives "", and so does a missing reply, which shows the
     * unresponsive toast.
     */
    private static String getOntSSLToken(String ontAdmin, String ontAdminPwd) {
        if(!StringUtils.isEmpty(ontAdmin) && !StringUtils.isEmpty(ontAdminPwd)) {
            String checkParam = NetworkUtils.checkOntPwd(BaseApplication.getInstance(), ontAdmin, ontAdminPwd);
            if(!StringUtils.isEmpty(checkParam)) {
                try {
                    JSONObject json = new JSONObject(checkParam);
                    String checkStatus = JsonUtil.getParameter(json, "Status");
                    if(TextUtils.equals("0", checkStatus)) {
                        // If the reply lacks a Token value, this returns an empty token, and
                        // rebuildToken then leaves the stored token untouched.
                        return JsonUtil.getParameter(json, "Token");
                    }
                    else {
                        ToastUtil.showToastByApplication(R.string.ont_manage_password_wrong);
                    }
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
            else {
                ToastUtil.showToastByApplication(R.string.ont_unresponsive);
            }
        }
        Logger.debug(TAG, "ONT support ssl, but no token return");
        return "";

    }

    /**
     * Returns null when the count query fails (-1) and an empty map when the folder holds nothing.
     * Otherwise it lists entries 1 through the count and keeps only non-folder entries that
     * Util.ifContainsPic accepts. Keys are file names, so a repeated name keeps the last entry
     * listed.
     */
    public Map<String, OntFileItem> listPicPacket(String path) {
        Map<String, OntFileItem> onlyFilePic = new HashMap<>();

        // This overload creates the folder when the device reports it missing, so calling this on
        // a new path can create that folder and return an empty map.
        int filenum = getFileNum(path);
        if (filenum == -1) {
            onlyFilePic = null;
        }
        else if (filenum > 0) {
            List<OntFileItem> folderFullFiles = ontFolderFileList(path, 1, filenum);
            if (folderFullFiles != null) {
                for (OntFileItem temp : folderFullFiles) {
                    if (TextUtils.equals("0", temp.getIsFolder()) && Util.ifContainsPic(temp.getFileName())) {
                        onlyFilePic.put(temp.getFileName(), temp);
                    }
                }
            }
        }

        return onlyFilePic;
    }

    /**
     * Returns the device's FileNum for path, or -1 when there is no token, no response, a non-zero
     * status or a parse failure. A missing Status or FileNum field throws JSONException from
     * getString/getInt and also ends as -1.
     */
    private int getFileNum(String path, boolean needCreate) {
        int num = -1;
        String localToken = getLocalToken();
        if (null != localToken && !localToken.isEmpty()) {
            try {
                JSONObject request = OntWrapper.getFileNumPacket(localToken, path);

                printRequestJson(request);

                String responseStr = NetworkUtils.sendMessage(host, request.toString());

                if (responseStr.isEmpty()) {
                    Logger.debug(TAG, "GET_FILE_NUM NO response");
                }
                else {
                    JSONObject response = new JSONObject(responseStr);
                    printResponseJson(response);

                    String status = response.getString("Status");
                    if (status.equals("0")) {
                        num = response.getInt("FileNum");
                    }
                    else {
                        if (ontAuthFailed(JsonUtil.getParameter(response, "FailReason"))) {
                            BaseSharedPreferences.remove("local_token");
                        }
                        else if ("Query path does not exist".equalsIgnoreCase(JsonUtil.getParameter(response, "FailReason")) && needCreate) {
                            if (createOntFolder(path)) {
                                num = 0;
                            }
                        }
                    }
                }
            }
            catch (JSONException e) {
                Logger.error(TAG, "ERROR happened when GET_FILE_NUM", e);
            }
        }
        else {
            Logger.debug(TAG, "ERROR, NO TOKEN");
        }
        return num;
    }

    /**
     * Returns true only for a Status "0" reply; the no-token, no-response and JSON-error cases all
     * return false.
     */
    public boolean createOntFolder(String fullFilePath) {
        boolean ok = false;
        String localToken = getLocalToken();
        if ((null != localToken) && !localToken.isEmpty()) {
            try {
                JSONObject request = OntWrapper.createFolderPacket(localToken, fullFilePath);
                String responseStr = NetworkUtils.sendMessage(host, request.toString());
                if (responseStr.isEmpty()) {
                    Logger.debug(TAG, "CREATE_FOLDER NO response");
                }
                else {
                    JSONObject response = new JSONObject(responseStr);
                    String status = response.getString("Status");
                    if (status.equals("0")) {
                        ok = true;
                    }
                    else {
                        if (ontAuthFailed(JsonUtil.getParameter(response, "FailReason"))) {
                            BaseSharedPreferences.remove("local_token");
                        }
                    }
                }
            }
            catch (JSONException e) {
                Logger.error(TAG, "ERROR happened when CREATE_FOLDER", e);
            }
        }
        else {
            Logger.debug(TAG, "ERROR, NO TOKEN");
        }
        return ok;
    }

    /**
     * Lists entries start through end of path as raw items without filling folder name or folder
     * path. It returns null only when no token is stored. Otherwise the list may be empty or,
     * after a JSONException, partly filled.
     */
    private List<OntFileItem> ontFolderFileList(String path, int start, int end) {
        List<OntFileItem> fileList = null;
        String localToken = getLocalToken();

        if ((null != localToken) && !localToken.isEmpty()) {
            fileList = new ArrayList<OntFileItem>();

            try {

                JSONObject request = OntWrapper.listPacket(localToken, path, start, end);

                String responseStr = NetworkUtils.sendMessage(host, request.toString());

                if (responseStr.isEmpty()) {
                    Logger.debug("OntSyncConnector---606", "LIST NO response");
                }
                else {
                    JSONObject response = new JSONObject(responseStr);

                    String status = response.getString("Status");
                    if (status.equals("0")) {
                        // getJSONArray throws JSONException when FileList is absent, which ends in
                        // the catch below with an empty list.
                        JSONArray fileArray = response.getJSONArray("FileList");
                        if (fileArray == null || fileArray.length() == 0) {
                            Logger.warn(TAG, "fileArray is null");
                        }
                        else {
                            int k = fileArray.length();
                            for (int i = 0; i < k; i++) {
                                JSONObject obj = fileArray.getJSONObject(i);

                                OntFileItem info = new OntFileItem();
                                info.setFileName(JsonUtil.getParameter(obj, "FileName"));
                                info.setFilepath(JsonUtil.getParameter(obj, "PhysicalFolderName"));
                                info.setIsFolder(JsonUtil.getParameter(obj, "IsFolder"));
                                info.setFileSize(JsonUtil.getParameter(obj, "FileSize"));
                                info.setNewesttime(JsonUtil.getParameter(obj, "ModifiedTime"));
                                // The info field carries the file name as well, the same value as
                                // FileName.
                                info.setInfo(JsonUtil.getParameter(obj, "FileName"));

                                fileList.add(info);
                            }
                        }
                    }
                    else {
                        if (ontAuthFailed(JsonUtil.getParameter(response, "FailReason"))) {
                            BaseSharedPreferences.remove("local_token");
                        }
                    }
                }
            }
            catch (JSONException e) {
                Logger.error(TAG, "ERROR happened when LIST", e);
            }
        }
        else {
            Logger.debug(TAG, "ERROR, NO TOKEN");
        }
        return fileList;
    }

    /**
     * Opens a transfer channel with up to three attempts and builds the remote path from ontFolder
     * and fileName. It optionally deletes an existing remote file, then uploads local as a
     * non-resumed transfer. The upload's result is not returned, and the upload ends with false
     * when this instance has no SingleTask.
     */
    public void backupFile(File local, String ontFolder, final String fileName, boolean deleteOld) {
        String ontHost = NetworkUtils.getWifiHost(ctx);
        if (ontHost != null) {
            FileTransfer transInfo = null;
            int trytimes = 0;
            // Each attempt is a full CREAT_LOCAL_TRANS request; the loop stops at the first
            // non-null channel or after the third try.
            do {
                trytimes++;
                transInfo = createTransChannel();
            }
            while (transInfo == null && trytimes < 3);
            if (transInfo == null) {
                Logger.debug("OntSyncConnector--631", "CREAT_LOCAL_TRANS is null, try times = " + trytimes);
            }
            else {
                // Avoids a doubled separator: folder "/a" or "/a/" with name "x.jpg" both give
                // "/a/x.jpg".
                String saveFileName = ontFolder + File.separator + fileName;
                if (ontFolder.endsWith(File.separator)) {
                    saveFileName = ontFolder + fileName;
                }

                if (deleteOld) {
                    // A failed delete (no token, no response or a non-zero status) returns before
                    // any upload, so the remote file is left as it was.
                    if (!deleteOntFile(saveFileName)) {
                        Logger.debug(TAG, "delete ONT file-[" + fileName + "] failed");
                        return;
                    }
                }

                uploadFile2ONT(false, ontHost, local, saveFileName, transInfo);
            }
        }
        else {
            Logger.debug("OntSyncConnector--616", "showing this Logger.debugs impossible, so please check");
        }

    }

    /**
     * Asks the device to create a sectioned upload task for saveFileName, passing the local file
     * to the packet builder, which may throw IOException. It returns the TaskID on Status "0" and
     * null on every failure path.
     */
    private String getSectionUploadTaskId(File local, String saveFileName) {
        String uploadTaskId = null;

        String localToken = getLocalToken();
        if ((null != localToken) && !localToken.isEmpty()) {
            try {
                JSONObject request = OntWrapper.creteUploadFilePacket(localToken, saveFileName, local);
                String responseStr = NetworkUtils.sendMessage(host, request.toString());
                if (responseStr.isEmpty()) {
                    Logger.debug(TAG, "CREAT_UPLOAD_FILE NO response");
                }
                else {
                    JSONObject response = new JSONObject(responseStr);
                    String status = response.getString("Status");
                    if (status.equals("0")) {
                        uploadTaskId = JsonUtil.getParameter(response, "TaskID");
                    }
                    else {
                        if (ontAuthFailed(JsonUtil.getParameter(response, "FailReason"))) {
                            BaseSharedPreferences.remove("local_token");
                        }
                    }
                }
            }
            catch (JSONException e) {
                Logger.error(TAG, "ERROR happened when CREAT_UPLOAD_FILE", e);
            }
            catch (IOException e) {
                Logger.error(TAG, "ERROR happened when CREAT_UPLOAD_FILE", e);
            }
        }
        else {
            Logger.debug(TAG, "ERROR, NO TOKEN");
        }
        return uploadTaskId;
    }

    /**
     * Unlike the other request methods, a missing token returns false here without logging.
     */
    public boolean deleteOntFile(String ontFile) {
        boolean ok = false;
        String localToken = getLocalToken();
        if ((null != localToken) && !localToken.isEmpty()) {
            try {
                JSONObject request = OntWrapper.removePacket(localToken, ontFile);
                String responseStr = NetworkUtils.sendMessage(host, request.toString());
                if (responseStr.isEmpty()) {
                    Logger.debug(TAG, "REMOVE NO response");
                }
                else {
                    JSONObject response = new JSONObject(responseStr);
                    String status = response.getString("Status");
                    if (status.equals("0")) {
                        ok = true;
                    }
                    else {
                        if (ontAuthFailed(JsonUtil.getParameter(response, "FailReason"))) {
                            BaseSharedPreferences.remove("local_token");
                        }
                    }
                }
            }
            catch (JSONException e) {
                Logger.error(TAG, "ERROR happened when REMOVE", e);
            }
        }
        return ok;
    }

    /**
     * These two reason strings are the only ones treated as an expired or rejected token; every
     * caller answers them by removing the stored token.
     */
    private boolean ontAuthFailed(String failReason) {
        return "AUTH_FAILED".equals(failReason) || "LOCAL_AUTH_FAIL".equals(failReason);
    }


    /**
     * Returns early for a null or empty list or save path. It opens one transfer channel with up
     * to three attempts and reuses it for every file. savePath is passed unchanged to
     * uploadFile2ONT as the remote file path for each file in the list. The loop stops at the
     * first file for which the Wi-Fi host cannot be read.
     */
    public void uploadFiles(boolean isContinue,List<File> list, String savePath, TaskProgressListener progressListener) {
        this.progressListener = progressListener;
        if (list == null || list.isEmpty()) {
            Logger.debug(TAG, "no file list, so no file need upload");
            return;
        }
        else if (savePath == null || savePath.isEmpty()) {
            Logger.debug(TAG, "savePath is null, so cannot upload files");
            return;
        }

        FileTransfer transInfo = null;
        int trytimes = 0;
        do {
            trytimes++;
            transInfo = createTransChannel();
        }
        while (transInfo == null && trytimes < 3);
        if (transInfo == null) {
            Logger.debug("OntSyncConnector--940", "CREAT_LOCAL_TRANS is null, try times = " + trytimes);
        }
        else {
            for (File file : list) {
                String ontHost = NetworkUtils.getWifiHost(ctx);
                if (ontHost == null) {
                    Logger.debug("OntSyncConnector--951", "showing this Logger.debugs impossible, so please check");
                    break;
                }

                uploadFile2ONT(isContinue, ontHost, file, savePath, transInfo);
            }
        }
    }

    /**
     * Requests a local transfer channel and returns a FileTransfer holding the access token, the
     * port and the current time. It returns null when there is no token, no response or a non-zero
     * status, when AcessToken or LocalPort is empty, or when the port is not an integer, for
     * example "abc".
     */
    private FileTransfer createTransChannel() {
        FileTransfer fileInfo = null;
        String localToken = getLocalToken();
        if (StringUtils.isEmpty(localToken)) {
            Logger.debug("OntSyncConnector--886", "ERROR, NO TOKEN");
            return fileInfo;
        }

        try {
            JSONObject request = OntWrapper.creatLocalTransPacket(localToken);
            printRequestJson(request);
            String respPara = NetworkUtils.sendMessage(host, request.toString());
            if(respPara.isEmpty()) {
                Logger.debug("OntSyncConnector--899", "CREAT_LOCAL_TRANS NO response");
            }
            else {
                JSONObject response = new JSONObject(respPara);
                // optString returns "" for absent keys instead of throwing, so a reply missing
                // fields falls through to the null result rather than the JSON catch.
                String status = response.optString("Status");
                if("0".equals(status)) {
                    String acessToken = response.optString("AcessToken");
                    if(StringUtils.isEmpty(acessToken)) {
                        return fileInfo;
                    }

                    String portStr = response.optString("LocalPort");
                    if(StringUtils.isEmpty(portStr)) {
                        return fileInfo;
                    }
                    // Integer.valueOf throws NumberFormatException for non-numeric text; that is
                    // caught below and yields null.
                    int localPort = Integer.valueOf(portStr);

                    fileInfo = new FileTransfer();
                    fileInfo.setAcessToken(acessToken);
                    fileInfo.setLocalPort(localPort);
                    // Records when the channel was last used; uploadFile2ONT refreshes it after a
                    // successful file.
                    fileInfo.setLastest(new Date());

                    return fileInfo;
                }
                else {
                    if(ontAuthFailed(JsonUtil.getParameter(response, "FailReason"))) {
                        BaseSharedPreferences.remove("local_token");
                    }
                }
            }
        }
        catch (JSONException e) {
            Logger.error("OntSyncConnector--948", "ERROR happened when CREAT_LOCAL_TRANS", e);
        }
        catch (NumberFormatException e) {
            Logger.error("OntSyncConnector--952", "ERROR happened when CREAT_LOCAL_TRANS", e);
        }

        return fileInfo;
    }


    /**
     * Streams local to savePath in 32 KiB reads. A file that fits in the first read goes in one
     * request carrying its MD5. Larger files create or reuse an upload task and send each read as
     * a byte range. It stops when the task leaves state 2 or a section fails, and returns the
     * result of the last request sent.
     */
    private boolean uploadFile2ONT(boolean isContinue, String ontHost, File local, String savePath, FileTransfer transInfo) {
        boolean ok = false;
        String token = transInfo.getAcessToken();
        String uploadTaskId = null;
        int trytimes = 0;
        int sectionNum = 0;
        long sIdx = -1, eIdx = -1;
        long dataSizeInSecond = 0;
        float speed = 0;
        FileInputStream fin = null;
        BufferedInputStream bin = null;
        OntTransceiver client;
        String filePathName = savePath;
        int bufferSize = 32 * 1024;//32K per section
        try {
            client = new OntTransceiver();
            fin = new FileInputStream(local);
            bin = new BufferedInputStream(fin);
            byte[] buffer = new byte[bufferSize];
            int readLength = 0;
            // The streams are already open at this point; the finally block closes them on this
            // early return too.
            if(null == singleTask) {
                Logger.debug(TAG, "singleTask is null");
                return false;
            }
            long compSize = singleTask.getTaskCompleteSize();

            // task state 2: transfer running; skip the part already uploaded
            if (isContinue && singleTask.getTaskState() == 2 && compSize > 0) {
                // The resumed range starts one byte past the completed size, and the reads below
                // skip the same count of bytes so that file position and range agree.
                sIdx = compSize + 1;
                eIdx = sIdx - 1;
                long total = 0;
                while (compSize >= buffer.length && (readLength = bin.read(buffer)) != -1) {
                    total += readLength;
                    if (compSize - total >= buffer.length) {
                        continue;
                    }
                    else {
                        Logger.debug(TAG, "" + bin.read(buffer, 0, (int) (compSize - total) + 1));
                        break;
                    }
                }
                // For a completed size under one buffer the skip is a single read of compSize+1
                // bytes, for example 101 bytes when 100 are complete.
                if (compSize < buffer.length) {
                    int skipped = bin.read(buffer, 0, (int) compSize + 1);
                    Logger.debug(TAG, "skipped " + skipped);
                }
            }

            long startTime = System.currentTimeMillis();
            // startTime marks the start of the current speed window, not of the whole upload; it
            // is moved forward each time a window of one second or more closes.
            while ((readLength = bin.read(buffer)) != -1) {
                //下载暂停
                if (null != singleTask && singleTask.getTaskState() != 2) {
                    break;
                }
                // ok is reset per section, so after the loop it reflects only the last request
                // sent.
                ok = false;

                sectionNum++;
                // The copy trims the reused buffer to the bytes actually read, so a short last
                // read sends no stale bytes from the previous section.
                byte[] sectionData = new byte[readLength];
                System.arraycopy(buffer, 0, sectionData, 0, readLength);
                //1次性上传：当文件大小很小时，只需一次即可把数据传送成功，此时不需要进行创建上传任务和分段传送数据的操作。但是需要计算文件的md5值，使用FileMD5计算(type:String)
                if (1 == sectionNum && readLength == local.length()) {
                    try {
                        // The one-shot request carries the whole file's MD5 and its byte length as
                        // a string; a resumed upload never takes this branch because its first
                        // read is shorter than the file.
                        String fileMD5 = FileMD5.getFileMD5String(local);
                        String start = String.valueOf(sectionData.length);
                        JSONObject request = OntWrapper.uploadFileAlonePacket(token, filePathName, fileMD5, start);

                        OntResponse resp = client.sendCommandWithAttach(ontHost, transInfo.getLocalPort(), request, sectionData);

                        if (null != resp) {
                            if (!resp.hasError() && "0".equals(resp.getStatus())) {
                                ok = true;
                            }
                            else {
                                Logger.debug("OntSyncConnector--1129", "file upload failed. 1/2: APP request = " + request);
                            }
                        }
                    }
                    catch (JSONException e) {
                        Logger.error("OntSyncConnector--1034", "ERROR happened when UPLOAD_FILE", e);
                    }
                }
                else {

                    //2.创建上传任务
                    if (1 == sectionNum) {
                        // Makes up to four attempts (trytimes 0 through 3) to get a task id. An id
                        // saved on the task is reused, so a resumed upload continues the same
                        // device-side task. A newly created id is saved on the task for the next
                        // resume.
                        while (null == uploadTaskId && trytimes <= 3) {
                            if (null == singleTask) {
                                uploadTaskId = getSectionUploadTaskId(local, filePathName);
                            }
                            else {
                                if (StringUtils.isStringEmpty(singleTask.lastUploadTaskId)) {
                                    uploadTaskId = getSectionUploadTaskId(local, filePathName);
                                    singleTask.lastUploadTaskId = uploadTaskId;
                                }
                                else {
                                    uploadTaskId = singleTask.lastUploadTaskId;
                                }

                            }
                            trytimes++;
                        }
                    }
                    // Without a task id no section can be addressed, so the upload stops with ok
                    // still false.
                    if (null == uploadTaskId || uploadTaskId.isEmpty()) {
                        break;
                    }

                    //3，分段传送数据
                    //Content-Range表示内容长度的范围。这里用来表示文件要传送到哪个区间。使用如下格式表示（单位byte）：
                    //   {start}-{end}    start为该段文件的起始位置（相对于整个文件），end为该段文件的结束位置（相对于整个文件）。例如0-2047，表示从文件开头传送的前2KB的内容。
                    sIdx = eIdx + 1;
                    // Worked example for a 100000-byte file: ranges are 0-32767, 32768-65535,
                    // 65536-98303, then 98304-99999 for the final 1696 bytes.
                    eIdx = sIdx + readLength - 1;
                    String range = sIdx + "-" + eIdx;
                    try {
                        JSONObject request = OntWrapper.uploadFileSectionAlonePacket(token, uploadTaskId, range);

                        printRequestJson(request);

                        OntResponse resp = client.sendCommandWithAttach(ontHost, transInfo.getLocalPort(), request, sectionData);

                        if (null != resp && !resp.hasError() && "0".equals(resp.getStatus())) {
                            ok = true;
                        }
                        else {
                            Logger.debug("OntSyncConnector--1184", "file upload failed. 1/2: APP request = null ");
                        }
                    }
                    catch (JSONException e) {
                        Logger.error("OntSyncConnector--1078", "ERROR happened when UPLOAD_FILE_SECTION", e);
                    }
                }
                Long endTime = System.currentTimeMillis();

                // Adds eIdx - sIdx, one less than the section length, to the current window. In
                // the one-shot branch both indexes stay -1, so this adds 0 and the listener
                // receives -1 as the position.
                dataSizeInSecond += (eIdx - sIdx);
                Logger.debug("uploadTask", "uploadTask 执行上传网络请求耗时 = " + (endTime - startTime));
                // Speed is recomputed only when at least one second has passed; for example,
                // 131068 bytes over 1250 ms gives about 104854 bytes per second, and the window
                // then restarts at zero. Until then the last computed speed is reported again.
                if (endTime - startTime >= 1000) {
                    speed = (1000.0F * dataSizeInSecond) / (endTime - startTime);
                    startTime = endTime;
                    dataSizeInSecond = 0;
                }
                if (null != progressListener) {
                    progressListener.onFileOneDateComplete(speed, eIdx);
                }

                //上传失败则中断
                if (!ok) {
                    break;
                }
                sIdx = eIdx + 1;
            }

            // onFileComplete fires whenever the task is still in state 2 after the loop, whether
            // or not the last section succeeded.
            if (singleTask.getTaskState() == 2) {
                if (progressListener != null) {
                    progressListener.onFileComplete();
                }
            }
            // Only a successful last request refreshes the channel's last-used time.
            if (ok) {
                transInfo.setLastest(new Date());
            }
        }
        catch (FileNotFoundException e) {
            Logger.error("OntSyncConnector--1115", "NOT found file = " + local.getAbsolutePath(), e);
        }
        catch (IOException e) {
            Logger.error("OntSyncConnector--1119", "IOException when upload file = " + local.getAbsolutePath(), e);
        }
        finally {
            FileUtil.closeIoStream(bin);
            FileUtil.closeIoStream(fin);
        }
        return ok;
    }

    /**
     * Returns early for a null or empty list or save path. It opens one transfer channel with up
     * to three attempts, shares it across all items and stops at the first item for which the
     * Wi-Fi host cannot be read. Folders are fetched recursively into savePath.
     */
    public void downloadFiles(boolean isContinue, List<OntFileItem> list, String savePath, TaskProgressListener progressListener) {
        this.progressListener = progressListener;
        if (list == null || list.isEmpty()) {
            Logger.debug("OntSyncConnector--1257", "no selected item list, so no file/folder need download");
            return;
        }
        else if (savePath == null || savePath.isEmpty()) {
            Logger.debug("OntSyncConnector--1263", "savePath is null, so cannot download files");
            return;
        }

        FileTransfer transInfo = null;
        int trytimes = 0;
        do {
            trytimes++;
            transInfo = createTransChannel();
        }
        while (transInfo == null && trytimes < 3);
        if (transInfo == null) {
            Logger.debug("OntSyncConnector--1278", "CREAT_LOCAL_TRANS is null, try times = " + trytimes);
        }
        else {
            for (OntFileItem item : list) {
                String ontHost = NetworkUtils.getWifiHost(ctx);
                if (ontHost == null) {
                    Logger.debug("OntSyncConnector--1289", "usually, showing this Logger.debugs impossible, so please check");
                    break;
                }
                downloadFromONT(isContinue, ontHost, item, savePath, transInfo);
            }
        }
    }

    /**
     * IsFolder "1" selects the recursive folder path; every other value, including an empty one,
     * is treated as a file.
     */
    private void downloadFromONT(boolean isContinue, String ontHost, OntFileItem item, String savePath, FileTransfer transInfo) {
        if (TextUtils.equals("1", item.getIsFolder())) {
            downloadONTFolder(ontHost, item, savePath, transInfo);
        }
        else {
            downloadONTFile(isContinue, ontHost, item, savePath, transInfo);
        }
    }

    /**
     * Creates folderName under savePath only if the name resolves inside it, then lists the device
     * folder at folderPath and downloads each entry into the new subfolder. It relies on folder
     * name and folder path being set on the item, which listInOntFolder does for the entries it
     * returns.
     */
    private void downloadONTFolder(String ontHost, OntFileItem item, String savePath, FileTransfer transInfo) {
        String folderName = item.getFolderName();
        String folderPath = item.getFolderpath();
        if (!isInsideFolder(savePath, folderName)) {
            Logger.debug(TAG, "folder name does not resolve inside save path, folder = " + folderName);
            return;
        }
        if (FileUtil.createSubFolder(savePath, folderName)) {
            // Nested entries are always fetched with isContinue false, so only top-level files can
            // resume.
            List<OntFileItem> fileList = listInOntFolder(folderPath);

            if (fileList == null) {
                Logger.debug("OntSyncConnector--1333", "NULL WRONG when get fileList in folder=" + folderPath);
            }
            else if (fileList.size() == 0) {
                Logger.debug("OntSyncConnector--1337", "no file in ont folder = " + folderPath);
            }
            else {
                // Same separator handling as backupFile: "/d" and "/d/" with folder "f" both give
                // "/d/f".
                String subSavePath = savePath + File.separator + folderName;
                if (savePath.endsWith(File.separator)) {
                    subSavePath = savePath + folderName;
                }
                for (OntFileItem subItem : fileList) {
                    downloadFromONT(false, ontHost, subItem, subSavePath, transInfo);
                }
            }
        }
        else {
            Logger.debug("OntSyncConnector--1362", "create folder failed in phone");
        }
    }

    /**
     * Counts entries with folder creation turned off, then lists all of them. It returns an empty
     * list for a count of 0. It returns null for no token, a count of -1, no response, a non-zero
     * status, an empty array or a JSON error. Each entry gets folder name and folder path filled
     * so downloadONTFolder can recurse into it.
     */
    private List<OntFileItem> listInOntFolder(String path) {
        List<OntFileItem> fileList = null;
        String localToken = getLocalToken();
        if ((null != localToken) && !localToken.isEmpty()) {

            int fileNum = getFileNum(path, false);

            if (fileNum == 0) {
                fileList = new ArrayList<OntFileItem>();
            }
            else if (fileNum >= 1) {
                try {

                    JSONObject request = OntWrapper.listPacket(localToken, path, 1, fileNum);

                    printRequestJson(request);

                    String responseStr = NetworkUtils.sendMessage(host, request.toString());

                    if (responseStr.isEmpty()) {
                        Logger.debug("OntSyncConnector---1552", "LIST NO response");
                    }
                    else {
                        JSONObject response = new JSONObject(responseStr);
                        printResponseJson(response);

                        String status = JsonUtil.getParameter(response, "Status");
                        if (TextUtils.equals("0",status)) {
                            JSONArray fileArray = JsonUtil.getArrayParameter(response, "FileList");
                            if (fileArray == null || fileArray.length() == 0) {
                                Logger.warn(TAG, "fileArray = null");
                            }
                            else {
                                fileList = new ArrayList<OntFileItem>();

                                int k = fileArray.length();
                                for (int i = 0; i < k; i++) {
                                    JSONObject obj = fileArray.getJSONObject(i);

                                    OntFileItem info = new OntFileItem();
                                    info.setFileName(JsonUtil.getParameter(obj, "FileName"));
                                    info.setFilepath(JsonUtil.getParameter(obj, "PhysicalFolderName"));
                                    info.setIsFolder(JsonUtil.getParameter(obj, "IsFolder"));
                                    info.setFileSize(JsonUtil.getParameter(obj, "FileSize"));
                                    info.setNewesttime(JsonUtil.getParameter(obj, "ModifiedTime"));
                                    info.setInfo(JsonUtil.getParameter(obj, "FileName"));

                                    // Folder entries use their own name and physical path, while
                                    // file entries take the deepest segment and the parent of
                                    // their physical path from FileUtil.
                                    if (TextUtils.equals("1",info.getIsFolder())) {
                                        info.setFolderName(info.getFileName());
                                        info.setFolderpath(info.getFilepath());
                                    }
                                    else {
                                        info.setFolderName(FileUtil.getDeepestPathName(info.getFilepath()));
                                        info.setFolderpath(FileUtil.getParentPath(info.getFilepath()));
                                    }

                                    fileList.add(info);
                                }
                            }
                        }
                        else {
                            if (ontAuthFailed(JsonUtil.getParameter(response, "FailReason"))) {
                                BaseSharedPreferences.remove("local_token");
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    Logger.error(TAG, "ERROR happened when LIST", e);
                }
            }
        }
        else {
            Logger.debug(TAG, "ERROR, NO TOKEN");
        }
        return fileList;
    }

    /**
     * Downloads one file, either in 32 KiB byte ranges or in one request for files of 32768 bytes
     * or less. It returns true only when the device supplied an MD5, the local copy's MD5 matches
     * it and the rename succeeds. Every other outcome, including a finished download without an
     * MD5, returns false.
     */
    private boolean downloadONTFile(boolean isContinue, String ontHost, OntFileItem item, String savePath, FileTransfer transInfo) {
        boolean ok = false;
        long fileSize = 0;
        try {
            // An unparsable size leaves fileSize at 0, which canDownload rejects.
            fileSize = Long.parseLong(item.getFileSize());
        }
        catch (NumberFormatException e) {
            Logger.error(TAG, "", e);
        }

        String fileName = item.getFileName();
        String filePath = item.getFilepath();
        // The name must resolve inside savePath and the target storage must have room for twice
        // the size; otherwise nothing is requested.
        if (!canDownload(savePath, fileSize, fileName) || !isInsideFolder(savePath, fileName)) {
            ok = false;
        }
        else {
            String saveFilePath = "";
            String tmpFilePath = "";
            if (singleTask != null) {
                // With a task, the file name comes from FileUtil.createDownloadFileName, which is
                // given the task's previously saved name and the continue flag.
                saveFilePath = FileUtil.createDownloadFileName(isContinue, singleTask.downSaveFileName, ctx, fileName, savePath);
                tmpFilePath = saveFilePath;
                // Saves only the last path segment as the task's name; "/sdcard/dl/a.jpg" becomes
                // "a.jpg". The backslash form is escaped because replaceAll takes a regular
                // expression.
                singleTask.downSaveFileName = saveFilePath.substring(saveFilePath.lastIndexOf(File.separatorChar == '\\' ?
                        "\\\\" : File.separator)).replaceAll(File.separatorChar == '\\' ? "\\\\" : File.separator, "");
            }
            else {
                saveFilePath = savePath.endsWith(File.separator) ? savePath + fileName : savePath + File.separator + fileName;
                tmpFilePath = saveFilePath;
            }
            String token = transInfo.getAcessToken();
            int bufferSize = 32 * 1024;//32K per section
            if (fileSize > bufferSize) {
                long sIdx, eIdx = -1;
                // On resume the first range starts right after the completed size; for a completed
                // size of 32767 the first request is 32768-65535.
                if (isContinue && singleTask != null && singleTask.getTaskState() == 2) {
                    eIdx = singleTask.getTaskCompleteSize() + 1 - 1;
                }
                try {
                    JSONObject request;
                    String respStr;
                    JSONObject response;
                    while (true) {
                        long startTime = System.currentTimeMillis();
                        //下载暂停
                        if (null != singleTask && singleTask.getTaskState() != 2) {
                            Logger.debug("", "downtask pause , taskstate = " + singleTask.getTaskState());
                            break;
                        }

                        // Ranges are clamped to the last byte; a 70000-byte file is read as
                        // 0-32767, 32768-65535, then 65536-69999, after which the loop ends.
                        sIdx = eIdx + 1;
                        eIdx = sIdx + bufferSize - 1;
                        if (eIdx > fileSize - 1) {
                            eIdx = fileSize - 1;
                        }

                        Logger.debug("", "sIdx=" + sIdx + "    ,eIdx=" + eIdx);

                        request = OntWrapper.downloadFileSectionAlonePacket(token, filePath, sIdx + "-" + eIdx);
                        printRequestJson(request);
                        OntTransceiver dis = new OntTransceiver();
                        // The first flag is false only for the first section of a fresh download,
                        // so later sections and resumed ones are written with it set to true.
                        respStr = dis.sendCommandReceiveAttach(isContinue || sIdx > 0, ontHost, transInfo.getLocalPort(), request, new File(tmpFilePath));
                        // An empty reply stops the loop without touching hasDownloadAll, so the
                        // check below sees the value it had before this request.
                        if (respStr == null || respStr.isEmpty()) {
                            break;
                        }
                        else {
                            response = new JSONObject(respStr);
                            printResponseJson(response);
                            // The reply carries its real result as an encoded return_Parameter
                            // string that is decoded and parsed as a second JSON object.
                            String rtnParaStr = Util.deCodeUtf8String(JsonUtil.getParameter(response, "return_Parameter"));
                            JSONObject rtnParam = new JSONObject(rtnParaStr);
                            if(TextUtils.equals("0", JsonUtil.getParameter(rtnParam, "Status"))) {
                                hasDownloadAll = true;
                                ontFileMD5 = rtnParam.optString("FileMD5");
                                downComplete(fileSize, sIdx, eIdx, startTime);

                            }
                            else { //畸形包直接抛掉
                                hasDownloadAll = false;
                                break;
                            }

                            // The loop continues only after a successful section that was not the
                            // last byte range.
                            if (hasDownloadAll && eIdx < fileSize - 1) {
                                //下载成功
                            }
                            else {
                                break;
                            }

                        }

                    }

                }
                catch (JSONException e) {
                    Logger.error("OntSyncConnector--1587", "ERROR happened when DOWNLOAD_FILE_SECTION", e);
                }
            }
            else {
                try {
                    JSONObject request = OntWrapper.downloadFileAlonePacket(token, filePath);
                    printRequestJson(request);
                    OntTransceiver dis = new OntTransceiver();
                    String respStr = dis.sendCommandReceiveAttach(false, ontHost, transInfo.getLocalPort(), request, new File(tmpFilePath));
                    handlerSmallFileResult(respStr);
                }
                catch (JSONException e) {
                    Logger.error("OntSyncConnector--1770", "ERROR happened when DOWNLOAD_FILE", e);
                }

            }

            // ok is still false here, so an incomplete transfer or a missing MD5 both return
            // false.
            if (!hasDownloadAll) {
                ok = false;
                Logger.info(TAG, "download is NOT complete, NOT need to check MD5");
            }
            else {
                if (ontFileMD5 == null || ontFileMD5.isEmpty()) {
                    //不支持校验MD5
                }
                else {
                    // checkFileMd5 is passed ok, which is false here, so only a matching MD5 and a
                    // successful rename make the result true.
                    ok = checkFileMd5(ok, saveFilePath, tmpFilePath);
                }

            }
        }
        return ok;
    }


    /**
     * Makes a single channel attempt, as the bound trytimes < 1 gives no retry. It then fetches a
     * small thumbnail for each item in list through the same channel, and each success calls
     * onFileComplete.
     */
    public void downloadThumbnailFiles(List<OntFileItem> list,
                                       TaskProgressListener progressListener) {
        this.progressListener = progressListener;
        FileTransfer transInfo = null;
        int trytimes = 0;
        do {
            trytimes++;
            transInfo = createTransChannel();
        }
        while (transInfo == null && trytimes < 1);
        if (transInfo == null) {
            Logger.debug("OntSyncConnector--1622", "CREAT_LOCAL_TRANS is null, try times = " + trytimes);
        }
        else {
            Logger.error("OntSyncConnector--1625", "transInfo!=null");
            String ontHost = NetworkUtils.getWifiHost(ctx);
            if (ontHost == null) {
                Logger.debug("OntSyncConnector--1630", "usually, showing this Logger.debugs impossible, so please check");
            }
            else {
                for (OntFileItem item : list) {
                    downloadThumbnail(item, transInfo);
                }
            }
        }
    }

    /**
     * Saves the device's thumbnail of the item under FileUtil.getThumbnailPath, using the name
     * FileUtil.createThumbnailFileName builds with "small". A file name that resolves outside that
     * folder is skipped, and the host is read again for each item.
     */
    private void downloadThumbnail(OntFileItem item, FileTransfer transInfo) {

        String ontHost = NetworkUtils.getWifiHost(ctx);
        if (ontHost == null) {
            Logger.debug("OntSyncConnector--1630", "usually, showing this Logger.debugs impossible, so please check");
        }
        else {
            String filePath = item.getFilepath();
            String token = transInfo.getAcessToken();
            String savePath = FileUtil.getThumbnailPath(ctx);
            if (!isInsideFolder(savePath, item.getFileName())) {
                Logger.debug(TAG, "file name does not resolve inside thumbnail path, file = " + item.getFileName());
                return;
            }
            String saveFileName = FileUtil
                    .createThumbnailFileName("small",
                            item.getFileName(), savePath);
            try {
                JSONObject request = OntWrapper.downloadFileThumbnail(token,
                        filePath);
                printRequestJson(request);
                OntTransceiver dis = new OntTransceiver();
                String respStr = dis.sendCommandReceiveAttach(false, ontHost, transInfo.getLocalPort(),
                        request, new File(saveFileName));
                handlerSmallFileResult(respStr);
            }
            catch (JSONException e) {
                Logger.error("OntSyncConnector--1770", "ERROR happened when DOWNLOAD_THUMBNAIL", e);
            }
        }

    }

    /**
     * Parses a single-request download reply. An empty or null reply is ignored. Status "0" inside
     * the decoded return_Parameter sets hasDownloadAll, stores the FileMD5 value and calls
     * onFileComplete. A parse failure is thrown to the caller.
     */
    private void handlerSmallFileResult(String respStr) throws JSONException {
        if (respStr != null && !respStr.isEmpty()) {
            JSONObject response = new JSONObject(respStr);
            printResponseJson(response);
            String rtnParaStr = Util.deCodeUtf8String(JsonUtil.getParameter(response, "return_Parameter"));
            JSONObject rtnParam = new JSONObject(rtnParaStr);
            if (TextUtils.equals("0", JsonUtil.getParameter(rtnParam, "Status"))) {
                hasDownloadAll = true;
                ontFileMD5 = rtnParam.optString("FileMD5");
                if(progressListener != null) {
                    progressListener.onFileComplete();
                }
            }
            else { //畸形包直接抛掉
                Logger.debug("OntSyncConnector--1764", "DOWNLOAD_FILE response has STATUS != 0 ");
            }
        }
    }

    /**
     * Rejects zero-size files outright and otherwise defers to isEnoughStorage.
     */
    private boolean canDownload(String savePath, long fileSize, String fileName) {
        boolean ok = false;
        if (0 == fileSize) {
            Logger.warn(TAG, "ONT file size == 0, fileName = " + fileName);
        }
        else {
            if (this.isEnoughStorage(ctx, fileSize, savePath)) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Computes the MD5 of the downloaded file and compares it without regard to case. On a match
     * it renames the temporary file to the final path and returns true only if the rename
     * succeeds. In every other case, including an IOException, it returns the ok value it was
     * given.
     */
    private boolean checkFileMd5(boolean ok, String saveFilePath, String tmpFilePath) {
        try {
            String inMD5 = FileMD5.getFileMD5String(tmpFilePath);
            if (ontFileMD5.equalsIgnoreCase(inMD5)) {
                File srcFile = new File(tmpFilePath);
                File dstFile = new File(saveFilePath);
                if (srcFile.renameTo(dstFile)) {
                    ok = true;
                }
                else {
                    Logger.debug(TAG, "error happened while rename download temp file, please check");
                }
            }
            else {
                Logger.debug(TAG, "Download file's MD5 != ONT file's MD5");
            }
        }
        catch (IOException e) {
            Logger.error(TAG, "", e);
        }
        return ok;
    }

    /**
     * When more ranges remain, reports the section's speed and end offset; after the last range it
     * reports completion instead. Speed is (eIdx - sIdx) * 1000 over elapsed milliseconds, so
     * 32767 bytes in 250 ms gives 131068. An elapsed time of 0 gives an infinite float.
     */
    private void downComplete(long fileSize, long sIdx, long eIdx, long startTime) {
        if (hasDownloadAll && eIdx < fileSize - 1) {
            float speed = (float) ((eIdx - sIdx) * 1000) / (System.currentTimeMillis() - startTime);
            if (null != progressListener) {
                progressListener.onFileOneDateComplete(speed, eIdx);
            }
        }
        else {
            if (null != progressListener) {
                progressListener.onFileComplete();
            }
        }

    }

    /**
     * Requires more than twice the file size to be free. When an SD card is available the path
     * must lie under the external storage root; otherwise it must lie under the data directory. A
     * path outside the chosen root always fails, so a 10 MB file needs over 20 MB free on that
     * root.
     */
    private boolean isEnoughStorage(Context mContext, long fileSize, String savePath) {
        boolean yesOrNo = true;
        if (FileUtil.sdCardIsAvailable()) {
            String sdCardRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (savePath.startsWith(sdCardRootPath)) {
                FileCache fc = new FileCache(mContext);
                if (2 * fileSize < fc.getExternalStorageAvailable()) {
                    yesOrNo = true;
                }
                else {
                    yesOrNo = false;
                }
            }
            else {
                yesOrNo = false;
            }
        }
        else {
            String innerStorageRootPath = Environment.getDataDirectory().getAbsolutePath();
            if (savePath.startsWith(innerStorageRootPath)) {
                FileCache fc = new FileCache(mContext);
                if (2 * fileSize < fc.getInnerStorageAvailable()) {
                    yesOrNo = true;
                }
                else {
                    yesOrNo = false;
                }
            }
            else {
                yesOrNo = false;
            }
        }
        return yesOrNo;
    }

    /**
     * Compares canonical paths so that ".." and symbolic links are resolved before the check. For
     * folder "/sdcard/dl", name "../x" resolves to "/sdcard/x" and is rejected. The trailing
     * separator on the prefix also rejects "/sdcard/dl2/x", which would otherwise pass a bare
     * prefix test. A null name or an IOException returns false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
        catch (IOException e) {
            Logger.error(TAG, "", e);
            return false;
        }
    }

    private static void printRequestJson(JSONObject req) {
        Logger.debug(TAG, "req = " + req);
    }

    private static void printResponseJson(JSONObject resp) {
        Logger.debug(TAG, "resp = " + resp);
    }

    /**
     * Defaults to creating the folder when it is missing; listInOntFolder calls the two-argument
     * form with false to avoid that.
     */
    private int getFileNum(String path) {
        return getFileNum(path, true);
    }

    //接口返回String接口
    public synchronized String simpleControlONT(String params, int flag) {
        // Builds the request packet selected by flag, sends it and returns the raw reply text
        // without checking its status. It returns "" for no token, an unknown flag or a JSON
        // error. Unlike the other request methods it never removes the stored token on an auth
        // failure. Calls on one instance are serialized by synchronized.
        String responseStr = "";
        String localToken = getLocalToken();
        JSONObject request = null;
        if ((null==localToken) || localToken.isEmpty()) {
            Logger.debug(TAG, "ERROR, NO TOKEN");
            return responseStr;
        }
        try {
            switch (flag) {
                //设置头LED亮灭
                case RestUtil.Params.ONTLEDHANDLER: {
                    request = OntWrapper.controlOntLED(localToken, params);
                    break;
                }
                case RestUtil.Params.SETONTWIFILEVELHANDLER: {
                    request = OntWrapper.setWifiPower(localToken, params);
                    break;
                }
                //设备黑名单管理
                case RestUtil.Params.ONTBLACKHANDLER: {
                    request = OntWrapper.setDiviceBlack(localToken, params);
                    break;
                }
                //家长控制通用功能
                case RestUtil.Params.ONTPARENTCONTROLHANDLER: {
                    request = OntWrapper.parentControl(localToken, params);
                    break;
                }
                //定时关闭无线功能，一个按键实现
                case RestUtil.Params.ONTWIFITIMERHANDLER: {
                    request = OntWrapper.setWifiTimerStatus(localToken, params);
                    break;
                }
                /**
                 * 获取指示灯和定时器开关状态
                 */
                case RestUtil.Params.GETWIFIANDLEDSTATUEHANDLER: {
                    request = OntWrapper.getLEDAndWifiTimerStatus(localToken);
                    break;
                }
                /**
                 * 获取产品硬件状态
                 */
                case RestUtil.Params.GETWIFISLEEPSTATUEHANDLER: {
                    request = OntWrapper.getSleepStatus(localToken);
                    break;
                }
                /**
                 * 获取wifi信号强度
                 */
                case RestUtil.Params.GETONTWIFILEVELHANDLER: {
                    request = OntWrapper.getWifiPower(localToken);
                    break;
                }
                /**
                 * 获取分布式组网信息和离网的设备信息
                 */
                case RestUtil.Params.GETONTAPINFOHANDLER: {
                    request = OntWrapper.getExtApInfo(localToken);
                    break;
                }
                /**
                 * 获取wifi检测状态_1为正常_0为异常
                 */
                case RestUtil.Params.GETWIFIOPENSTATUEHANDLER: {
                    request = OntWrapper.getWifiCheckStatus(localToken);
                    break;
                }
                /**
                 * 获取终端报表
                 */
                case RestUtil.Params.GETTRAFFICHANDLER: {
                    request = OntWrapper.getStaTraffic(localToken);
                    break;
                }
                /**
                 * 获取到设备连接信息 包括intring wifi
                 */
                case RestUtil.Params.GETDEVICECHANDLER: {
                    request = OntWrapper.getDeviceEX(localToken);
                    break;
                }
                case RestUtil.Params.GETBLACKLISTHANDLER: {
                    request = OntWrapper.getBlackList(localToken);
                    break;
                }
                case RestUtil.Params.GETDEVICEINFOHANDLER: {
                    request = OntWrapper.getDevice(localToken);
                    break;
                }
                case RestUtil.Params.SETDEVICENAMEHANDLER: {
                    request = OntWrapper.setDeviceName(localToken, params);
                    break;
                }
                case RestUtil.Params.GETDEVICENAMEHANDLER: {
                    request = OntWrapper.getDeviceNames(localToken, params);
                    break;
                }
                case RestUtil.Params.GETSSIDHANDLER: {
                    request = OntWrapper.getSSID(localToken);
                    break;
                }
                // All these flags share one generic builder and pass params through unchanged, so
                // params must already hold the exact request the device expects for each flag.
                case RestUtil.Params.SETGUESTSSIDHANDLER:
                case RestUtil.Params.SETWIFIINFOHANDLER:
                case RestUtil.Params.GETWIFIINFOHANDLER:
                case RestUtil.Params.GETDEVICETYPEHANDLER:
                case RestUtil.Params.GETCATMANAGERHANDLER:
                case RestUtil.Params.FINDDEVICEHANDLER:
                case RestUtil.Params.DELETEDEVICETEMPLATE:
                case RestUtil.Params.GETCONTROLDEVICELIST:
                case RestUtil.Params.GETALLTEMPLATE:
                case RestUtil.Params.GETDEVICETIMEINFO:
                case RestUtil.Params.TURNOFFDEVICECONTROL:
                case 327:
                case RestUtil.Params.GETTOTALBANDWIDTH:
                case RestUtil.Params.GETWIFIHIDEINFOHANDLER:
                case RestUtil.Params.SETWIFIHIDEINFOHANDLER:
                case RestUtil.Params.QUERYWANNUM:
                case RestUtil.Params.QUERYWANINFO:
                case RestUtil.Params.PPPOEDIAGREQBYWAN:
                case RestUtil.Params.SETPPPOEACCOUNT:
                case RestUtil.Params.GETPPPOEACCOUNT:
                case RestUtil.Params.SETPPPOEACTION:
                case RestUtil.Params.GETSYNCWIFISWITCHTOEXTAP:
                case RestUtil.Params.SETSYNCWIFISWITCHTOEXTAP: {
                    request = OntWrapper.getParams(localToken, params);
                    break;
                }
                // These flags share the second generic builder, again with params passed through
                // as given.
                case RestUtil.Params.QUERYCPUHANDLER:
                case RestUtil.Params.QUERYMEMHANDLER:
                case RestUtil.Params.QUERYSYSHANDLER:
                case RestUtil.Params.GETTIMEDURATIONHANDLER:
                case RestUtil.Params.GETONTNAMEHANDLER:
                case RestUtil.Params.GETUSERAGENTSTATE:
                case RestUtil.Params.REBOOTONT:
                case RestUtil.Params.SETONTNAMEHANDLER:
                case RestUtil.Params.GETBINDWIDTH: {
                    request = OntWrapper.getParamsONT(localToken, params);
                    break;
                }
                case RestUtil.Params.SETUSERAGENTSTATE: {
                    request = OntWrapper.setUserAgentState(localToken, params);
                    break;
                }
                case RestUtil.Params.QUERYCOREPLUGIN: {
                    request = OntWrapper.queryCorePlugin(localToken);
                    break;
                }
                case RestUtil.Params.SETTEMPALTE: {
                    request = OntWrapper.setTemplate(localToken, params);
                    break;
                }
                case RestUtil.Params.SETBINDWIDTH: {
                    request = OntWrapper.setDevBandwidth(localToken, params);
                    break;
                }
                case RestUtil.Params.SETLANDEVSTATSSTATUS: {
                    request = OntWrapper.setLandevstatsStatus(localToken, params);
                    break;
                }
                // An unlisted flag leaves request null, so nothing is sent and "" is returned.
                default: {
                    break;
                }
            }
            if (null != request) {
                printRequestJson(request);

                // The caller receives the unparsed reply and has to check Status and FailReason
                // itself.
                responseStr = NetworkUtils.sendMessage(host, request.toString());
            }
        }
        catch (JSONException e) {
            Logger.error("", "JSONException", e);
        }
        return responseStr;
    }
}
