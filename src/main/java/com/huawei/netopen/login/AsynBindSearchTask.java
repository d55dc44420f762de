/*
 * Runs a network bind search in the background and, back on the UI thread, parses its JSON reply
 * into two shared-preference values before pinging a handler. doInBackground passes only the
 * stored context to NetworkUtils.bindSearch, and onPostExecute does the parsing, so the preference
 * writes happen on the UI thread. The handler message is sent whatever the outcome.
 */
package com.huawei.netopen.login;

import android.content.Context;
import android.os.AsyncTask;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 异步执行绑定搜索，保存挑战码和ONT MAC
 */
public class AsynBindSearchTask extends AsyncTask<String, String, String> {
    private static final String TAG = AsynBindSearchTask.class.getName();

    private Context context;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    public AsynBindSearchTask(Context context, BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        // Any strings passed to execute are ignored; the context alone drives the search.
        return NetworkUtils.bindSearch(context);
    }

    @Override
    protected void onPostExecute(String result) {
        Logger.debug(TAG, "bingsearch onPostExecute=" + result);
        super.onPostExecute(result);
        // An empty reply skips parsing, so both stored values keep whatever they held before.
        if (!StringUtils.isEmpty(result)) {
            JSONObject bindSearchJson;
            String challengeCode;
            try {
                // Malformed JSON throws here, before either preference is written, and is only
                // logged.
                bindSearchJson = new JSONObject(result);
                challengeCode = JsonUtil.getParameter(bindSearchJson, "ChallengeCode");
                BaseSharedPreferences.setString("ChallengeCode", challengeCode);
                String ontMac = JsonUtil.getParameter(bindSearchJson, "MAC");
                BaseSharedPreferences.setString("LOCAL_ONT_MAC", ontMac);
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
        }

        // BIND_SEARCH_RESULT is sent even when the result is empty or unparsable, so the receiver cannot
        // assume the preferences were updated.
        if (null != handler) {
            handler.sendEmptyMessage(RestUtil.Params.BIND_SEARCH_RESULT);
        }
    }

}
