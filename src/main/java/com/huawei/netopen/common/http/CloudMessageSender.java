/*
 * Tells the backend that files were uploaded to cloud storage by sending one Volley GET request.
 * The set-based overload counts the files, joins their names and derives the directory, then calls
 * the field-based overload. That overload builds the request from session values in
 * BaseSharedPreferences plus a Base64-encoded command object. Requests go on the queue shared
 * through HttpClient's singleton, so they run asynchronously and sendCloudNotify returns before
 * any reply.
 */
package com.huawei.netopen.common.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;

import java.io.File;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifies the cloud service of uploaded files.
 *
 */
public class CloudMessageSender {
    private static final String TAG = "CloudMessageSender";

    private Context context;

    /**
     * Taken from HttpClient.getInstance() at construction, so every sender uses the same queue.
     */
    private RequestQueue mRequestQueue;

    public CloudMessageSender(final Context context) {
        this.context = context;
        this.mRequestQueue = HttpClient.getInstance().getRequestQueue();
    }

    /**
     * Send request to cloud.
     *
     * @param pathName
     *            the path of the uploaded file
     * @param rootPath
     *            the root directory of the uploaded file
     */
    public void sendCloudNotify(final int fileNum, final String names, final String pathName,
            final String rootPath, final String fullFileFolder) {
        // js carries the session fields and the encoded parameter; jso is the command payload,
        // which is serialized and Base64-encoded as one string.
        JSONObject js = new JSONObject();
        JSONObject jso = new JSONObject();
        try {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("IMEI", BaseSharedPreferences.getString("telIMEI"));
            jso.put("CmdType", "NOTIFY_FILE_UPLOAD_MSG");
            // Numbers are sent as strings, e.g. 3 files become "3".
            jso.put("fileNum", String.valueOf(fileNum));
            jso.put("fileNames", names);
            jso.put("fileDir", pathName);
            jso.put("rootDir", rootPath);
            jso.put("fileFullDir", fullFileFolder);
            jso.put("storageType", "CLOUD");
            js.put("parameter", SecurityUtils.encodeBase64(jso.toString()));

        }
        catch (JSONException e) {
            // On a JSON error, the request below is still built and queued with whatever fields
            // were put before the failure.
            Logger.error(TAG + "--80", "WRONG " + "while assemble cloud json request message", e);
        }
        SendCloudNtfResponseListener sendCloudNtfResponseListener = new SendCloudNtfResponseListener();
        SendCloudNtfErrResponse sendCloudNtfErrResponse = new SendCloudNtfErrResponse();
        // GET with a null body, so all data travel in the URL that RestUtil.getUrl builds from the
        // endpoint path and js.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                RestUtil.getUrl("rest/uploadFileToFamily?", js), null, sendCloudNtfResponseListener,
                sendCloudNtfErrResponse);
        mRequestQueue.add(jsonReq);
    }

    /**
     * This method is for multi-files upload
     *
     * @param fullFiles
     *            full path names for files
     * @param rootPath
     *            the root directory of the uploaded file
     * @param fullFileFolder
     *            is not the deepest path
     */
    public void sendCloudNotify(final Set<String> fullFiles, final String rootPath, final String fullFileFolder) {

        Logger.info(TAG, "apply for PMD, context.getPackageName() = " + context.getPackageName());
        // fileNum is the set size, so duplicate paths are already collapsed; a null set fails here
        // with NullPointerException.
        sendCloudNotify(fullFiles.size(), this.assembleFileNames(fullFiles),
                FileUtil.getDeepestPathName(fullFileFolder), rootPath, fullFileFolder);
    }

    /**
     * Joins the last path component of each entry with commas, e.g. {"/a/b/x.jpg", "/c/y.png"}
     * gives "x.jpg,y.png" in the set's iteration order; an empty set gives "".
     */
    private String assembleFileNames(final Set<String> fullFiles) {
        StringBuffer buf = new StringBuffer(); // each fiName append a ','
        for (String fullFile : fullFiles) {
            File file = new File(fullFile);
            buf.append(file.getName()).append(',');
        }
        // Drops the trailing comma that the loop adds after the last name.
        if (buf.length() > 0 && buf.charAt(buf.length() - 1) == ',') {
            return buf.substring(0, buf.length() - 1);
        }
        else {
            return buf.toString();
        }
    }

    private static class SendCloudNtfResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(final JSONObject response) {

        }
    }

    private static class SendCloudNtfErrResponse implements Response.ErrorListener {
        @Override
        public void onErrorResponse(final VolleyError error) {

        }
    }

}
