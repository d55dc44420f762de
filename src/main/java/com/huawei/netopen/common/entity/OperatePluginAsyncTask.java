/*
 * Runs one plugin operation behind a LoadingButton, and holds its background thread until a
 * network, file or handler callback marks the operation finished. doInBackground maps the button
 * label to an action, or uses the update label when the item needs an update. Plugins with native
 * type "2" are handled on the device itself by downloading and unzipping, or by deleting a
 * directory. Other plugins send the action to the rest/operatePlugin service. Accepted install and
 * update requests then download the package and poll the install rate, which reports back through
 * callBack; other actions read the bundle's run state through rest/TransmissionOnt. Finishing
 * paths set the volatile returnResult flag and, on failure, restore the saved button text;
 * onPostExecute then broadcasts the item and cancels requests tagged with TAG.
 */
package com.huawei.netopen.common.entity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ZipUtil;
import com.huawei.netopen.common.view.LoadingButton;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own BaseHandler callback, so messages sent from queryInstallRate's pool thread and
 * from unInstall come back to callBack.
 */
public class OperatePluginAsyncTask extends AsyncTask<String, String, String>
        implements BaseHandler.BaseHandlerCallBack {

    /**
     * Broadcast action sent from onPostExecute, with the item under the extra "pluginListItem",
     * once the wait in doInBackground has ended.
     */
    private static final String PLUGIN_UNDATE = "com.huawei.entity.PLUGIN_UPDATE";

    /**
     * Broadcast action sent by getPluginState when the item had state 2 and its run state has just
     * been read; the extra "action" is set to "download".
     */
    private static final String PLUGIN_ITEM_UNDATE = "com.huawei.entity.PLUGIN_ITEM_UPDATE";

    private static final String TAG = OperatePluginAsyncTask.class.getName();

    private Context mContext;

    private PluginListItem mPluginListItem;

    private TextView mTextView;

    /**
     * Button label captured before the operation starts; failure paths put it back.
     */
    private String oldBtnText;

    /**
     * Completion flag, set by Volley listeners, posted runnables and callBack, and polled by
     * doInBackground every 100 ms; volatile so the waiting thread sees writes made on other
     * threads.
     */
    private volatile boolean returnResult = false;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    private RequestQueue mRequestQueue;

    /**
     * True for an update and false for an install; it selects the success and failure messages in
     * queryInstallRate and callBack.
     */
    private boolean isUpdate;

    /**
     * Count of in-progress install-rate replies seen so far; polling gives up when it reaches 10.
     */
    private int times = 0;

    public interface CallBackData {

        void cbMethod(PluginListItem pluginListItem);
    }

    /**
     * Run state read from the bundle list: 1 for ACTIVE, 0 otherwise. It keeps its previous value
     * when the plugin is not listed.
     */
    private int state = 0;

    /**
     * The view must be a LoadingButton, since it is cast both to TextView and to LoadingButton.
     * Its current label is saved so that failures can restore it, and the loading animation starts
     * at once.
     */
    public OperatePluginAsyncTask(Context context, RequestQueue requestQueue,
                                  PluginListItem mPluginListItem, View v) {
        this.mContext = context;
        this.mRequestQueue = requestQueue;
        this.mPluginListItem = mPluginListItem;
        this.mTextView = (TextView) v;
        oldBtnText = mTextView.getText().toString();
        mTextView.setText(mTextView.getText());
        // Routes messages sent through this handler to this object's callBack.
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        ((LoadingButton) mTextView).start();

    }

    @Override
    protected String doInBackground(String... params) {
        // A pending update overrides the label-based action, so the update string resource is
        // mapped to "update" instead.
        if (!mPluginListItem.isNeedUpdate()) {
            operatePluginAction(
                    getAction(mPluginListItem.getInstallState()),
                    mPluginListItem);
        } else {
            Logger.debug("TAG", "update");
            operatePluginAction(
                    getAction(mContext.getString(R.string.appinfo_undateBtn)),
                    mPluginListItem);
        }

        // Holds this worker thread until some callback sets returnResult. An interrupt is only
        // logged and the wait goes on; the empty string returned afterwards only serves to trigger
        // onPostExecute.
        while (!returnResult) {
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            }
            catch (InterruptedException e) {
                Logger.error(TAG, "waiting", e);
            }
        }

        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Intent mIntent = new Intent();
        mIntent.putExtra("pluginListItem", mPluginListItem);
        mIntent.setAction(PLUGIN_UNDATE);
        // Listeners receive the item carrying whatever state changes this task made to it.
        mContext.sendBroadcast(mIntent);
        // Drops any Volley request still queued with this task's tag.
        mRequestQueue.cancelAll(TAG);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Maps the current label to the next one and records the matching install-state code. Download
     * or start give stop with code 1, stop gives start with 0, and uninstall gives download with
     * 2; any other label returns "" and leaves the code unchanged.
     */
    private String setBtnText(String btnText) {
        String string = "";
        if (mContext.getString(R.string.appinfo_downloadBtn).equals(btnText)) {
            mPluginListItem.setInstallState(1);
            string = mContext.getString(R.string.appinfo_stopBtn);

        } else if (mContext.getString(R.string.appinfo_stopBtn).equals(
                btnText)) {
            mPluginListItem.setInstallState(0);
            string = mContext.getString(R.string.appinfo_startBtn);

        } else if (mContext.getString(R.string.appinfo_startBtn).equals(
                btnText)) {
            mPluginListItem.setInstallState(1);
            string = mContext.getString(R.string.appinfo_stopBtn);

        } else if (mContext.getString(R.string.appinfo_uninstallBtn).equals(
                btnText)) {
            mPluginListItem.setInstallState(2);
            string = mContext.getString(R.string.appinfo_downloadBtn);

        }
        return string;
    }

    /**
     * Translates a button label into the action sent to the server: download becomes install, and
     * start, stop, uninstall and update map to themselves. Labels are compared exactly against the
     * string resources, and an unrecognised label yields "".
     */
    private String getAction(String btnText) {
        String string = "";
        if (mContext.getString(R.string.appinfo_downloadBtn).equals(btnText)) {
            string = "install";
        }
        else if (mContext.getString(R.string.appinfo_startBtn).equals(btnText)) {
            string = "start";
        }
        else if (mContext.getString(R.string.appinfo_stopBtn).equals(btnText)) {
            string = "stop";
        }
        else if (mContext.getString(R.string.appinfo_uninstallBtn).equals(
                btnText)) {
            string = "uninstall";
        }
        else if (mContext.getString(R.string.appinfo_undateBtn).equals(btnText)) {
            string = "update";
        }
        return string;
    }

    /**
     * 操作插件
     * @param action
     * @param pluginListItem
     */
    private void operatePluginAction(final String action,
                                     final PluginListItem pluginListItem) {
        // Native type "2" plugins are handled locally: a download when not installed, otherwise
        // deletion of their directory. The action argument is not used on this path.
        if ("2".equals(pluginListItem.getNativeType())) {
            if (pluginListItem.getIsInstalled() == 0) {
                download(pluginListItem.getDownloadURL(),
                        pluginListItem.getSymbolicName(),
                        pluginListItem.getPluginType());
            }
            else {
                // Runs synchronously on the calling thread; its result comes back through the
                // handler as message 2.
                unInstall();
            }

        }
        else {
            // Request parameters are the stored MAC, token and clientId, plus the action and the
            // plugin's symbolic name, passed to RestUtil.getUrl with the rest/operatePlugin? path.
            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
                mJsonObject.put("token", BaseSharedPreferences.getString("token"));
                mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                mJsonObject.put("Action", action);
                mJsonObject.put("symbolicName",
                        pluginListItem.getSymbolicName());
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    RestUtil.getUrl("rest/operatePlugin?", mJsonObject), null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Error code "0" means the command was accepted. Install and update
                            // then fetch the package and poll progress; every other action checks
                            // the resulting run state.
                            if ("0".equals(RestUtil.getErrorCode(response))) {
                                if (getAction(
                                        mContext.getString(R.string.appinfo_downloadBtn))
                                        .equals(action)) {
                                    // Marks this as an install, so later messages speak of
                                    // installing rather than updating.
                                    setUpateState(false);
                                    download(
                                            pluginListItem.getDownloadURL(),
                                            pluginListItem.getSymbolicName(),
                                            pluginListItem.getPluginType());
                                    // download returns as soon as its thread is started, so
                                    // progress polling begins without waiting for the download or
                                    // unzip.
                                    queryInstallRate(pluginListItem.getSymbolicName());

                                }
                                else if (getAction(
                                        mContext.getString(R.string.appinfo_undateBtn))
                                        .equals(action)) {
                                    setUpateState(true);
                                    download(
                                            pluginListItem.getDownloadURL(),
                                            pluginListItem.getSymbolicName(),
                                            pluginListItem.getPluginType());
                                    queryInstallRate(pluginListItem.getSymbolicName());
                                }
                                else {
                                    getPluginState(pluginListItem
                                            .getSymbolicName());
                                }

                            }
                            else {
                                // Rejection ends the task with the old label and shows the message
                                // for the returned error code.
                                returnResult = true;
                                mTextView.setText(oldBtnText);
                                String errCode = RestUtil.getErrorCode(response);
                                Toast.makeText(
                                        mContext,
                                        ErrorCode.getErrorMsg(errCode),
                                        Toast.LENGTH_SHORT).show();

                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure also ends the task and restores the old label.
                            returnResult = true;
                            mTextView.setText(oldBtnText);
                            Logger.error(TAG, "operatePluginAction", error);
                        }
                    }
                    );
            mRequestQueue.add(jsonReq);
            jsonReq.setTag(TAG);
        }
    }

    /**
     * Number of times getPluginState has resent the command because the run state had not changed
     * yet; it allows at most 3.
     */
    private int queryPluginStatusTimes = 0;

    /**
     * 查询插件运行状态
     * @param pluginName
     */
    private void getPluginState(final String pluginName) {
        // The device command is a JSON object sent Base64-encoded as UTF-8 under "Parameter".
        // Plugin_Name is "[]" here, and the reply's BundleLists is searched for this plugin by
        // name.
        JSONObject mJsonObject = new JSONObject();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("CmdType", "OSGI_QUERY_BUNDLE_STATE");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("Plugin_Name", "[]");
            mJsonObject
                    .put("Parameter",
                            SecurityUtils.encodeBase64(paramObject.toString(),
                                    Charset.forName("utf-8")));
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                RestUtil.getUrl("rest/TransmissionOnt?", mJsonObject), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // An empty reply counts as a failed fetch and ends the task without
                            // restoring the label.
                            if (response.length() == 0) {
                                Toast.makeText(mContext,
                                        R.string.getdatafailed,
                                        Toast.LENGTH_SHORT).show();
                                returnResult = true;
                            }
                            else if ("0".equals(RestUtil.getErrorCode(response))) {

                                // return_Parameter holds the device reply as Base64-encoded JSON,
                                // where Status "0" means success.
                                JSONObject mJsonObject = new JSONObject(
                                        SecurityUtils.decodeBase64(
                                                response.getString("return_Parameter"),
                                                Charset.forName("utf-8")));
                                if ("0".equals(mJsonObject.getString("Status"))) {
                                    JSONArray bundleArray = mJsonObject
                                            .getJSONArray("BundleLists");
                                    // Stops at the first bundle whose Name equals the plugin name;
                                    // if none matches, state keeps its earlier value.
                                    for (int i = 0; i < bundleArray.length(); i++) {

                                        if (pluginName
                                                .equals(bundleArray
                                                        .getJSONObject(i)
                                                        .getString("Name"))) {
                                            if (bundleArray
                                                    .getJSONObject(i)
                                                    .getString("State")
                                                    .equals("ACTIVE")) {
                                                state = 1;
                                            }
                                            else {
                                                state = 0;
                                            }
                                            break;
                                        }
                                    }

                                    // Item state 2: the new run state is stored on the item, the
                                    // button shows stop when ACTIVE and start otherwise, and
                                    // PLUGIN_ITEM_UPDATE is broadcast.
                                    if (2 == mPluginListItem.getState()) {
                                        Toast.makeText(
                                                mContext,
                                                mPluginListItem.getInstallState() +
                                                        mContext.getString(R.string.appinfo_handlesuccess),
                                                Toast.LENGTH_SHORT).show();
                                        mPluginListItem.setState(state);
                                        if (1 == mPluginListItem.getState()) {
                                            mTextView
                                                    .setText(mContext
                                                            .getString(R.string.appinfo_stopBtn));
                                        }
                                        else {
                                            mTextView
                                                    .setText(mContext
                                                            .getString(R.string.appinfo_startBtn));
                                        }
                                        Intent mIntent = new Intent();
                                        mIntent.putExtra("pluginListItem",
                                                mPluginListItem);
                                        mIntent.putExtra("action", "download");
                                        mIntent.setAction(PLUGIN_ITEM_UNDATE);
                                        mContext.sendBroadcast(mIntent);
                                    }
                                    else if (mPluginListItem.getState() != state) {
                                        Toast.makeText(
                                                mContext,
                                                mPluginListItem.getInstallState() +
                                                        mContext.getString(R.string.appinfo_handlesuccess),
                                                Toast.LENGTH_SHORT).show();
                                        mTextView
                                                .setText(setBtnText(mPluginListItem
                                                        .getInstallState()));
                                    }
                                    else {
                                        // No change yet, so the same command is resent and checked
                                        // again, and this reply returns without finishing the
                                        // task. With the counter at 0, 1 and 2 it retries; the
                                        // fourth unchanged reading sees 3 and reports failure with
                                        // the old label.
                                        if (queryPluginStatusTimes < 3) {
                                            queryPluginStatusTimes++;
                                            operatePluginAction(
                                                    getAction(mPluginListItem.getInstallState()),
                                                    mPluginListItem);
                                            return;
                                        }
                                        mTextView.setText(oldBtnText);
                                        Toast.makeText(
                                                mContext,
                                                mPluginListItem.getInstallState()
                                                        + mContext
                                                        .getString(R.string.appinfo_handlefail),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    // Reached by each Status "0" branch except the retry, which
                                    // returns early.
                                    returnResult = true;
                                }
                                else {
                                    // A device Status other than "0" ends the task with the old
                                    // label and no message.
                                    mTextView.setText(oldBtnText);
                                    returnResult = true;
                                }
                            }
                            else {
                                    // A non-zero server error code restores the label and shows
                                    // ErrorCode's message for that code.
                                    mTextView.setText(oldBtnText);
                                    String errCode = RestUtil.getErrorCode(response);
                                    Toast.makeText(
                                            mContext,
                                            ErrorCode.getErrorMsg(errCode),
                                            Toast.LENGTH_SHORT).show();
                                    returnResult = true;
                            }
                        }
                        catch (Resources.NotFoundException e) {
                            // A missing string resource is only logged here.
                            Logger.error(TAG, "", e);
                        }
                        catch (JSONException e) {
                            // Malformed reply JSON ends the task but leaves the current label in
                            // place.
                            Logger.error(TAG, "", e);
                            returnResult = true;
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mTextView.setText(oldBtnText);
                        returnResult = true;
                    }
                });
        // The tag lets onPostExecute cancel this request through cancelAll.
        jsonReq.setTag(TAG);
        mRequestQueue.add(jsonReq);
    }

    /**
     * Polls the device for one plugin's install or update progress, about once a second. It stops
     * on success, on failure, or after ten in-progress replies.
     */
    private void queryInstallRate(final String symbolicName) {
        JSONObject mJsonObject = new JSONObject();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("CmdType", "OSGI_QUERY_INSTALL_UPDATE_RATE");
            paramObject.put("SequenceId", SecurityUtils.getSequenceId());
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("Plugin_Name", symbolicName);
            mJsonObject
                    .put("Parameter",
                            SecurityUtils.encodeBase64(paramObject.toString(),
                                    Charset.forName("utf-8")));
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                RestUtil.getUrl("rest/TransmissionOnt?", mJsonObject), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A non-zero error code or an empty return_Parameter ends polling with
                            // the error message and the old label.
                            if (!"0".equals(RestUtil.getErrorCode(response)) ||
                                    "".equals(response.getString("return_Parameter"))) {
                                String errCode = RestUtil.getErrorCode(response);
                                Toast.makeText(
                                        mContext,
                                        ErrorCode.getErrorMsg(errCode),
                                        Toast.LENGTH_SHORT).show();
                                mTextView.setText(oldBtnText);
                                returnResult = true;
                                return;
                            }
                            String returnParameter = response.getString("return_Parameter");
                            String decodeBase64 = SecurityUtils.decodeBase64(returnParameter, Charset.forName("utf-8"));
                            JSONObject returnJson = new JSONObject(decodeBase64);
                            // Status "1", or State DOWNLOADERROR or FAILED, means the operation
                            // failed. State is read only when Status is not "1", and a missing key
                            // throws JSONException, which ends the task.
                            if ("1".equals(returnJson.getString("Status")) ||
                                    "DOWNLOADERROR".equals(returnJson.getString("State")) ||
                                    "FAILED".equals(returnJson.getString("State"))) {
                                if (isUpateState()) {
                                    Toast.makeText(mContext,
                                            R.string.appinfo_updatefail,
                                            Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(mContext,
                                            R.string.appinfo_installfail,
                                            Toast.LENGTH_SHORT).show();
                                }
                                mTextView.setText(oldBtnText);
                                returnResult = true;
                                return;
                            }
                            // Only State SUCCESS with Percent exactly 100 counts as done. Message
                            // 1 goes to callBack, which either finishes the update or checks the
                            // run state after an install.
                            if ("SUCCESS".equals(returnJson.getString("State")) && 100 == returnJson.getInt("Percent")) {
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                handler.sendMessage(message);
                            } else {
                                // Still running: the one-second wait happens on a pool thread so
                                // the Volley callback is not held, and then the query is repeated.
                                ThreadUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            TimeUnit.MILLISECONDS.sleep(1000);
                                            // On the 10th in-progress reply, times becomes 10 and
                                            // message 0 makes callBack report failure. That allows
                                            // at most 10 requests, with about a second between
                                            // them.
                                            times++;
                                            if (times >= 10) {
                                                Message message = new Message();
                                                message.what = 0;
                                                handler.sendMessage(message);
                                            } else {
                                                queryInstallRate(symbolicName);
                                            }
                                        } catch (InterruptedException e) {
                                            // If interrupted, neither a new query nor a message is
                                            // sent.
                                            Logger.error(TAG, "", e);
                                        }
                                    }
                                });
                            }
                        } catch (Resources.NotFoundException e) {
                            Logger.error(TAG, "", e);
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                            returnResult = true;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error ends the task with the old label.
                        returnResult = true;
                        mTextView.setText(oldBtnText);
                    }
                });
        jsonReq.setTag(TAG);
        mRequestQueue.add(jsonReq);

    }

    /**
     * 下载插件包并解压
     */
    private void download(final String url, final String symbolicName,
                          String pluginType) {
        Logger.debug(
                "OperatePluginAsyncTask",
                "test " + symbolicName + ",download = " + url + ",pluginType = "
                        + pluginType);

        // A null or empty URL returns at once, before any path is built or thread started.
        if (url == null || "".equals(url)) {
            return;
        }

        // The zip goes to PluginManagement's download path for this name and is extracted under
        // smarthome/<symbolicName>/ in its disk directory.
        final PluginManagement pm = PluginManagement.getInstance();
        final String tmpFile = pm.getDownloadDir(symbolicName);
        final String destDir = pm.getDiskDir() + File.separator + "smarthome"
                + File.separator + symbolicName + File.separator;

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The download blocks, so it runs on a pool thread rather than the caller's.
                boolean isDownSucess = FileUtil.downLoadFile(url, tmpFile,
                        30000);
                if (isDownSucess) {
                    Logger.debug("OperatePluginAsyncTask", "download success!");
                    ZipUtil.unzip(tmpFile, destDir, false);
                    // Only native type "2" finishes here; for other plugins the download runs
                    // alongside queryInstallRate, which decides the outcome.
                    if ("2".equals(mPluginListItem
                            .getNativeType())) {
                        // UI changes go through post so they run on the view's thread: the item
                        // becomes installed with install-state code 3, and the button shows the
                        // new state.
                        mTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        mContext,
                                        mPluginListItem.getInstallState() +
                                                mContext.getString(R.string.appinfo_handlesuccess),
                                        Toast.LENGTH_SHORT).show();
                                mPluginListItem.setIsInstalled(1);
                                mPluginListItem.setInstallState(3);
                                mTextView
                                        .setText(mPluginListItem
                                                .getInstallState());
                                returnResult = true;
                            }
                        });
                    }
                }
                else {
                    Logger.debug("OperatePluginAsyncTask",
                            "download failure!");
                    // This failure branch shows the install-failed message. Only native type "2"
                    // ends the task here; other plugins leave that to queryInstallRate.
                    mTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.appinfo_installfail,
                                    Toast.LENGTH_SHORT).show();
                            if ("2".equals(mPluginListItem.getNativeType())) {
                                returnResult = true;
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Deletes the plugin's smarthome/<symbolicName> directory and, on success, marks the item
     * uninstalled with install-state code 2. Either way, message 2 carries the result in arg1: 1
     * for success and 0 for failure.
     */
    private void unInstall() {
        final PluginManagement pm = PluginManagement.getInstance();
        final String dir = pm.getDiskDir() + File.separator + "smarthome"
                + File.separator + mPluginListItem.getSymbolicName();
        File file = new File(dir);
        boolean isSuccess = deleteDir(file);
        Message msg = new Message();
        msg.what = 2;
        if (isSuccess) {
            mPluginListItem.setIsInstalled(0);
            mPluginListItem.setInstallState(2);
            Logger.debug("success", "success");
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }
        else {
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Depth-first delete: children go first, stopping at the first failure, then the directory or
     * file itself. A path that does not exist returns false, because File.delete fails on it.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] child = dir.list();
            for (String string : child) {
                boolean isSuccess = deleteDir(new File(dir, string));
                if (!isSuccess) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    private void setUpateState(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    private boolean isUpateState() {
        return isUpdate;
    }

    /**
     * Message 1 means an install or update finished, message 2 carries the uninstall result, and
     * any other code (0 from polling) means failure.
     */
    @Override
    public void callBack(Message msg) {
        if (msg.what == 1) {
            // For an update, success is final: the button is hidden, the item records the new
            // version as current, and that version is cached under appVersionCache keyed by
            // symbolic name.
            if (isUpateState()) {
                Toast.makeText(mContext, R.string.appinfo_updatesuccess,
                        Toast.LENGTH_SHORT).show();
                mTextView.setVisibility(View.GONE);
                mPluginListItem
                        .setNeedUpdate(false, mPluginListItem.getNewVersion());
                BaseSharedPreferences.setString("appVersionCache",
                        mPluginListItem.getSymbolicName(), mPluginListItem.getNewVersion());
                returnResult = true;
            }
            else {
                // After an install, completion waits until getPluginState has read the run state.
                getPluginState(mPluginListItem.getSymbolicName());
            }

        }
        else if (msg.what == 2) {
            // Both outcomes show the item's current install state; on success, unInstall has
            // already set it to code 2.
            if (msg.arg1 == 1) {
                mTextView.setText(mPluginListItem.getInstallState());
            }
            else {
                mTextView.setText(mPluginListItem.getInstallState());
            }
            returnResult = true;
        }
        else {
            // Polling gave up: the old label returns, with an update or install failure message
            // chosen by isUpdate.
            mTextView.setText(oldBtnText);
            if (isUpateState()) {
                Toast.makeText(mContext, R.string.appinfo_updatefail,
                        Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(mContext, R.string.appinfo_installfail,
                        Toast.LENGTH_SHORT).show();
            }
            returnResult = true;
        }
    }

}
