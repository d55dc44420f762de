/*
 * Sends storage commands to the gateway reached over Wi-Fi and reports each outcome to a caller's
 * BaseHandler. The commands cover disk info, listing, file count, create, rename, remove, move and
 * copy, alongside a password-token check. A public launcher records its operation in the shared
 * taskFlag and starts an AsyncTask. Most tasks build a JSON command, wrap it Base64-encoded in a
 * Post1 envelope, send it in doInBackground, and hand the reply to parseResult, which reads
 * taskFlag to choose the reply key and message code. The token task is static and handles its own
 * reply. Handlers receive 0 with data, 99 on a parse failure, or the operation's flag with the
 * Status text.
 */
package com.huawei.netopen.storage.local;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.Util;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorageOperate{

    private static final String TAG = LocalStorageOperate.class
            .getName();

    /**
     * Set when the holder builds the single instance; every task reads it to reach the gateway,
     * the static token task included.
     */
    private static Context cont = null;

    /**
     * Operation codes kept in taskFlag; CREATE_FOLDER, RENAME_OPERATE, REMOVE_OPERATE and
     * MOVE_OPERATE also come back to handlers as Message.what, while GET_TOKEN has no branch in
     * parseResult because the token task answers for itself.
     */
    public static final int GET_TOKEN = 2;
    public static final int GET_DISK_INFO = 3;
    public static final int GET_FILE_LIST = 4;
    public static final int CREATE_FOLDER = 5;
    public static final int RENAME_OPERATE = 6;
    public static final int REMOVE_OPERATE = 7;
    public static final int MOVE_OPERATE = 10;
    public static final int GET_FILE_NUM = 11;
    /**
     * Written by each launcher just before execute and read on the main thread by parseResult when
     * a reply arrives, so every reply is interpreted under the flag of the most recently started
     * operation.
     */
    private int taskFlag = 0;// 定义当前异步任务，便于回调时的处理

    /**
     * Returns the token the token task saved after the gateway accepted it.
     */
    public static String getToken() {
        return BaseSharedPreferences.getString("local_token");
    }

    /**
     * 私有化构造方法.
     */
    private LocalStorageOperate() {
        // Runs once, from the holder class, so the static context is filled before any task can be
        // created.
        cont = BaseApplication.getInstance();
    }

    public static LocalStorageOperate getInstance() {
        return LocalStorageOperateInstance.INSTANCE;
    }

    /**
     * The holder class is initialised by the JVM on the first getInstance call, which builds the
     * instance lazily and exactly once without explicit locking.
     */
    private static class LocalStorageOperateInstance {
        private static final LocalStorageOperate INSTANCE = new LocalStorageOperate();
    }

    /**
     * Starts the token check; the handler later gets what 0 with the token, or 99. taskFlag is set
     * here, but the token task never reads it.
     */
    public void getToken(String pass, String changeCode,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
        this.taskFlag = GET_TOKEN;
        GetTokenAsyncTask getTokenTask = new GetTokenAsyncTask(handler);
        getTokenTask.execute(pass, changeCode); // 执行异步获取token
    }

    /**
     * Starts the same task with the same two values as the two-argument overload.
     */
    public void getToken(String userName, String pass, String changeCode,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
        this.taskFlag = GET_TOKEN;
        GetTokenAsyncTask getTokenTask = new GetTokenAsyncTask(handler);
        getTokenTask.execute(pass, changeCode); // 执行异步获取token
    }

    /**
     * Being static it cannot call the instance's parseResult, so it decodes the gateway reply
     * itself and saves the token only when Status is "0".
     */
    private static class GetTokenAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Holds the hash between doInBackground and onPostExecute so the value saved and sent is
         * the one the gateway verified.
         */
        private String tokenget = null;
        private BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;

        public GetTokenAsyncTask(
                BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            String handledPass = params[0];
            String challengeCode = params[1];
            // The two strings are joined with no separator before hashing: handledPass "ab" and
            // challengeCode "cd" hash the text "abcd".
            tokenget = SecurityUtils.encryptionSHA256(handledPass
                    + challengeCode); // 生成token
            // Returns the gateway reply text, or null, which onPostExecute turns into message 99.
            return NetworkUtils.checkOntPwd(cont, tokenget);// 验证登陆密码
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null reply, a parsed reply whose Status is not "0" and unparsable JSON all reach
            // the handler as 99.
            if (result != null) {
                JSONObject retPara;
                try {
                    retPara = new JSONObject(result);
                    if ("0".equals(JsonUtil.getParameter(retPara, "Status"))) {
                        // Saved before the success message is sent, so the static getToken already
                        // returns the new token when the handler runs.
                        BaseSharedPreferences.setString("local_token",
                                tokenget); // 保存token到SharedPreference
                        // 成功获取token
                        handler.removeMessages(0); // 移除旧的成功消息
                        handler.removeMessages(99); // 移除错误消息
                        Message msg = handler.obtainMessage();
                        msg.what = 0; // 成功标志
                        msg.obj = tokenget;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 99;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                    // 发送错误消息
                    Message msg = handler.obtainMessage();
                    msg.what = 99;
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = handler.obtainMessage();
                msg.what = 99;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Non-static so it can call the singleton's parseResult, which reads FileNum from the reply as
     * text.
     */
    private class GetFileNumAsyncTask extends AsyncTask<String, String, String> {
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;

        public GetFileNumAsyncTask(
                BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            String token = params[0];
            String folderName = params[1];

            // obj is the command the storage plugin reads; jsonObject is the Post1 envelope naming
            // that plugin and carrying obj as Base64 of its UTF-8 JSON text under Parameter. Every
            // task below builds this same envelope and changes only the command fields.
            JSONObject obj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                obj.put("CmdType", "GET_FILE_NUM");
                obj.put("SequenceId", Util.createSequenceID());
                obj.put("FolderName", folderName);
                obj.put("Token", token);
                jsonObject.put("RPCMethod", "Post1");
                jsonObject.put("ID", Util.createID());
                jsonObject.put("Plugin_Name", "com.huawei.smartgateway.nas");
                jsonObject.put("Version", "1.0");
                jsonObject.put(
                        "Parameter",
                        Base64.encode(obj.toString().getBytes(
                                Charset.forName("utf-8"))));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            // Posts the envelope to the Wi-Fi host and returns the raw reply text for
            // onPostExecute.
            return NetworkUtils.sendMessage(NetworkUtils.getWifiHost(cont),
                    jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parseResult(result, handler, "FileNum");
        }

    }

    /**
     * The execute values must stay in the order token, folderName, because doInBackground reads
     * them by index.
     */
    public void getFileNum(String token, String folderName,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {// 获取文件数量
        this.taskFlag = GET_FILE_NUM;
        GetFileNumAsyncTask getFileNumAsyncTask = new GetFileNumAsyncTask(
                handler);
        getFileNumAsyncTask.execute(token, folderName);
    }

    private class GetFileListAsyncTask extends
            AsyncTask<String, String, String> {
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;

        public GetFileListAsyncTask(
                BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            String token = params[0];
            String folderName = params[1];
            // Paging and ordering are fixed: every listing sends StartIndex "0", EndIndex "0" and
            // OrderType "Name", and callers cannot change them.
            String startIndex = "0";
            String endIndex = "0";
            String orderType = "Name";
            JSONObject obj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                obj.put("CmdType", "LIST");
                obj.put("SequenceId", Util.createSequenceID());
                obj.put("FolderName", folderName);
                obj.put("StartIndex", startIndex);
                obj.put("EndIndex", endIndex);
                obj.put("OrderType", orderType);
                obj.put("Token", token);
                jsonObject.put("RPCMethod", "Post1");
                jsonObject.put("ID", Util.createID());
                jsonObject.put("Plugin_Name", "com.huawei.smartgateway.nas");
                jsonObject.put("Version", "1.0");
                jsonObject.put(
                        "Parameter",
                        Base64.encode(obj.toString().getBytes(
                                Charset.forName("utf-8"))));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            return NetworkUtils.sendMessage(NetworkUtils.getWifiHost(cont),
                    jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // FileList must be a JSON array in the reply; anything else ends in message 99.
            parseResult(result, handler, "FileList");
        }

    }

    public void getFileList(String token, String folderName,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {// 获取文件列表
        // GET_FILE_LIST selects the array branch of parseResult, which forwards the FileList array
        // under what 0.
        this.taskFlag = GET_FILE_LIST;
        GetFileListAsyncTask getFileListAsyncTask = new GetFileListAsyncTask(
                handler);
        getFileListAsyncTask.execute(token, folderName);
    }

    private class GetDiskInfoAsyncTask extends AsyncTask<String, String, String> {
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;

        public GetDiskInfoAsyncTask(
                BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            // Disk info needs only the token; the command sent is GET_DISC_INF.
            String token = params[0];

            JSONObject obj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                obj.put("CmdType", "GET_DISC_INF");
                obj.put("SequenceId", Util.createSequenceID());
                obj.put("Token", token);
                jsonObject.put("RPCMethod", "Post1");
                jsonObject.put("ID", Util.createID());
                jsonObject.put("Plugin_Name", "com.huawei.smartgateway.nas");
                jsonObject.put("Version", "1.0");
                jsonObject.put(
                        "Parameter",
                        Base64.encode(obj.toString().getBytes(
                                Charset.forName("utf-8"))));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            return NetworkUtils.sendMessage(NetworkUtils.getWifiHost(cont),
                    jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The disk reply is read as the DiscList array.
            parseResult(result, handler, "DiscList");
        }

    }

    public void getDiskInfo(String token,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {// 获取磁盘信息
        this.taskFlag = GET_DISK_INFO;
        GetDiskInfoAsyncTask getDiskInfoAsyncTask = new GetDiskInfoAsyncTask(
                handler);
        getDiskInfoAsyncTask.execute(token);
    }

    // 删除文件
    private class RemoveAsyncTask extends AsyncTask<String, String, String> {
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;
        /**
         * The target name is fixed at construction, while the token arrives through execute.
         */
        String removeFileName = null;

        public RemoveAsyncTask(
                BaseHandler<BaseHandler.BaseHandlerCallBack> handler,
                String removeFileName) {
            this.handler = handler;
            this.removeFileName = removeFileName;
        }

        @Override
        protected String doInBackground(String... params) {
            String token = params[0];
            String folderName = removeFileName;
            JSONObject obj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                obj.put("CmdType", "REMOVE");
                obj.put("SequenceId", Util.createSequenceID());
                // The constructor-supplied name goes out under FileName.
                obj.put("FileName", folderName);
                obj.put("Token", token);
                jsonObject.put("RPCMethod", "Post1");
                jsonObject.put("ID", Util.createID());
                jsonObject.put("Plugin_Name", "com.huawei.smartgateway.nas");
                jsonObject.put("Version", "1.0");
                jsonObject.put(
                        "Parameter",
                        Base64.encode(obj.toString().getBytes(
                                Charset.forName("utf-8"))));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            return NetworkUtils.sendMessage(NetworkUtils.getWifiHost(cont),
                    jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No key is needed here because the status branch of parseResult reads only Status.
            parseResult(result, handler, null);
        }

    }

    // 移动文件
    private class MoveAsyncTask extends AsyncTask<String, String, String> {
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;
        /**
         * The source is fixed at construction; the destination folder and token come through
         * execute.
         */
        String srcFile = null;

        public MoveAsyncTask(
                BaseHandler<BaseHandler.BaseHandlerCallBack> handler,
                String src) {
            this.handler = handler;
            this.srcFile = src;
        }

        @Override
        protected String doInBackground(String... params) {
            String token = params[0];
            String desFolder = params[1];
            JSONObject obj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                obj.put("CmdType", "MOVE");
                obj.put("SequenceId", Util.createSequenceID());
                obj.put("FileName", srcFile); // 源文件
                // Move sends the same two fields as copy, FileName and NewFolderName, under
                // CmdType MOVE.
                obj.put("NewFolderName", desFolder); // 目标文件夹
                obj.put("Token", token);
                jsonObject.put("RPCMethod", "Post1");
                jsonObject.put("ID", Util.createID());
                jsonObject.put("Plugin_Name", "com.huawei.smartgateway.nas");
                jsonObject.put("Version", "1.0");
                jsonObject.put(
                        "Parameter",
                        Base64.encode(obj.toString().getBytes(
                                Charset.forName("utf-8"))));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            return NetworkUtils.sendMessage(NetworkUtils.getWifiHost(cont),
                    jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parseResult(result, handler, null);
        }

    }

    /**
     * The token is passed to execute and the name to the constructor, so the argument order here
     * differs from rename and createFolder.
     */
    public void remove(String token,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler, String removeFileName) {// 删除文件
        this.taskFlag = REMOVE_OPERATE;
        RemoveAsyncTask removeAsyncTask = new RemoveAsyncTask(handler,
                removeFileName);
        removeAsyncTask.execute(token);
    }

    /**
     * Takes all three values through execute, in the order token, current name, new name.
     */
    private class RenameAsyncTask extends AsyncTask<String, String, String> {
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;

        public RenameAsyncTask(
                BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            String token = params[0];
            String currentFolderName = params[1];
            String newFolderName = params[2];

            JSONObject obj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                obj.put("CmdType", "RENAME");
                obj.put("SequenceId", Util.createSequenceID());
                // The current and new names go out under CurrFileName and NewFileName.
                obj.put("CurrFileName", currentFolderName);
                obj.put("NewFileName", newFolderName);
                obj.put("Token", token);
                jsonObject.put("RPCMethod", "Post1");
                jsonObject.put("ID", Util.createID());
                jsonObject.put("Plugin_Name", "com.huawei.smartgateway.nas");
                jsonObject.put("Version", "1.0");
                jsonObject.put(
                        "Parameter",
                        Base64.encode(obj.toString().getBytes(
                                Charset.forName("utf-8"))));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            return NetworkUtils.sendMessage(NetworkUtils.getWifiHost(cont),
                    jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parseResult(result, handler, null);
        }

    }

    public void rename(String token,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler,
            String currentFileName, String newFileName) {// 重命名文件
        this.taskFlag = RENAME_OPERATE;
        RenameAsyncTask renameAsyncTask = new RenameAsyncTask(handler);
        // The values must match the indices doInBackground reads: 0 token, 1 current name, 2 new
        // name.
        renameAsyncTask.execute(token, currentFileName, newFileName);
    }

    /**
     * Sends CREATE_FOLDER with the new folder's name; the reply goes through the status branch of
     * parseResult.
     */
    private class NewFolderAsyncTask extends
            AsyncTask<String, String, String> {
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;

        public NewFolderAsyncTask(
                BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            String token = params[0];
            String folderName = params[1];

            JSONObject obj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                obj.put("CmdType", "CREATE_FOLDER");
                obj.put("SequenceId", Util.createSequenceID());
                obj.put("FolderName", folderName);
                obj.put("Token", token);
                jsonObject.put("RPCMethod", "Post1");
                jsonObject.put("ID", Util.createID());
                jsonObject.put("Plugin_Name", "com.huawei.smartgateway.nas");
                jsonObject.put("Version", "1.0");
                jsonObject.put(
                        "Parameter",
                        Base64.encode(obj.toString().getBytes(
                                Charset.forName("utf-8"))));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            return NetworkUtils.sendMessage(NetworkUtils.getWifiHost(cont),
                    jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parseResult(result, handler, null);
        }

    }

    public void createFolder(String token,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler,
            String newForderName) {// 新建文件夹
        this.taskFlag = CREATE_FOLDER;
        NewFolderAsyncTask newFolderAsyncTask = new NewFolderAsyncTask(handler);
        // execute takes the token then the new folder name, the order doInBackground reads them.
        newFolderAsyncTask.execute(token, newForderName);
    }

    // 搜索设备并解析返回的ChallengeCode
    public class BindSearchAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Public and non-static, so a caller outside needs the singleton to create it.
         */
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;

        public BindSearchAsyncTask(
                BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends no command values; the reply is expected to carry ChallengeCode.
            return NetworkUtils.bindSearch(cont);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // No launcher here sets a flag for this task, so ChallengeCode is forwarded only when
            // a caller has set Constants.ONT_COMMAND.BIND_SEARCH through setTaskFlag; otherwise
            // the reply is parsed under whatever flag is current.
            parseResult(result, handler, "ChallengeCode");
        }
    }

    /**
     * Like the move task, but the source, destination and token all come through execute.
     */
    private class CopyAsyncTask extends
            AsyncTask<String, String, String> {

        BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;

        public CopyAsyncTask(
                BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
            this.handler = handler;
        }

        @Override
        protected String doInBackground(String... params) {
            String token = params[0];
            String srcFile = params[1];
            String desFolder = params[2];

            JSONObject obj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                obj.put("CmdType", "COPY");
                obj.put("SequenceId", Util.createSequenceID());
                obj.put("FileName", srcFile);
                obj.put("NewFolderName", desFolder);
                obj.put("Token", token);
                jsonObject.put("RPCMethod", "Post1");
                jsonObject.put("ID", Util.createID());
                jsonObject.put("Plugin_Name", "com.huawei.smartgateway.nas");
                jsonObject.put("Version", "1.0");
                jsonObject.put(
                        "Parameter",
                        Base64.encode(obj.toString().getBytes(
                                Charset.forName("utf-8"))));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            return NetworkUtils.sendMessage(NetworkUtils.getWifiHost(cont),
                    jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parseResult(result, handler, null);
        }

    }

    public void copyFile(String token,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler,
            String srcFile, String desFolder) {// 复制文件
        // Copy uses the gateway command code as its flag. parseResult lists it with the
        // status-reporting operations, so the handler gets that code as what and the Status string.
        this.taskFlag = Constants.ONT_COMMAND.COPY;
        CopyAsyncTask copyAsyncTask = new CopyAsyncTask(handler);
        copyAsyncTask.execute(token, srcFile, desFolder);
    }

    public void move(String token,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler,
            String src, String desFolder) {// 移动文件
        this.taskFlag = MOVE_OPERATE;
        MoveAsyncTask moveAsyncTask = new MoveAsyncTask(handler,
                src);
        moveAsyncTask.execute(token, desFolder);
    }

    // 获取任务标志并解析返回数据
    public void parseResult(String result,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler, String key) {
        // A null or empty reply returns without any message, so the handler hears nothing, unlike
        // the token task, which sends 99 for null.
        if (result == null || "".equals(result)) {
            return;
        }
        try {
            JSONObject retPara = new JSONObject(result);
            // Three groups of flags choose how the reply is read. A flag in none of them, such as
            // GET_TOKEN, parses the reply and sends nothing.
            if (this.taskFlag == GET_DISK_INFO || this.taskFlag == GET_FILE_LIST) {
                // getJSONArray throws when the key is missing or not an array, which lands in the
                // catch and sends 99, so a what 0 message here always carries an array.
                if (retPara.getJSONArray(key) != null && handler != null) {
                    handler.removeMessages(0); // 移除旧的成功消息
                    handler.removeMessages(99); // 移除错误消息
                    Message msg = handler.obtainMessage();
                    msg.what = 0; // 成功标志
                    msg.obj = retPara.getJSONArray(key);
                    handler.sendMessage(msg);
                }
            } else if (this.taskFlag == CREATE_FOLDER
                    || this.taskFlag == REMOVE_OPERATE
                    || this.taskFlag == RENAME_OPERATE
                    || this.taskFlag == Constants.ONT_COMMAND.RENAME_DISC
                    || this.taskFlag == Constants.ONT_COMMAND.COPY
                    || this.taskFlag == MOVE_OPERATE) {
                // No success test is made here: the Status text is forwarded with the flag as
                // what. For example, after remove() a reply {"Status":"0"} reaches the handler as
                // what 7, obj "0". A reply without Status goes to the catch.
                if (handler != null) {
                    handler.removeMessages(0); // 移除旧的成功消息
                    handler.removeMessages(99); // 移除错误消息
                    Message msg = handler.obtainMessage();
                    msg.obj = retPara.getString("Status");
                    msg.what = this.taskFlag;
                    // 发送消息
                    handler.sendMessage(msg);
                }
            } else if (this.taskFlag == Constants.ONT_COMMAND.BIND_SEARCH || this.taskFlag == GET_FILE_NUM) {
                // getString converts a non-string value to text and throws when the key is absent,
                // so a FileNum of 12 arrives as "12" and a missing key gives 99.
                if (retPara.getString(key) != null && handler != null) {
                    handler.removeMessages(0); // 移除旧的成功消息
                    handler.removeMessages(99); // 移除错误消息
                    Message msg = handler.obtainMessage();
                    msg.what = 0; // 成功标志
                    msg.obj = retPara.getString(key);
                    handler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            // Reached for unparsable text or a missing key; unlike the success paths, it does not
            // clear queued 0 and 99 messages first.
            Logger.error(TAG, "", e);
            // 发送错误消息
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 99;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Hashes the UTF-8 bytes of pass with MD5, then hashes that MD5 text with SHA-256. The same
     * password always yields the same value, and a null pass throws NullPointerException at
     * getBytes.
     */
    public String getHandledPass(String pass) {
        String encodeMD5Code = SecurityUtils.getMD5(pass
                .getBytes(Charset.forName("utf-8"))); // 生成md5编码
        String handledPass = SecurityUtils.encryptionSHA256(encodeMD5Code); // 登陆密码

        return handledPass;
    }

    /**
     * Reports the flag of the most recently started or explicitly set operation.
     */
    public int getTaskFlag() {
        return taskFlag;
    }

    /**
     * Lets a caller pick a flag that no launcher here sets, such as BIND_SEARCH or RENAME_DISC,
     * before starting a task. The value is shared, so it affects every reply parsed afterwards.
     */
    public void setTaskFlag(int taskFlag) {
        this.taskFlag = taskFlag;
    }

}
