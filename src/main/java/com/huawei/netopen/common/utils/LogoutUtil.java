/*
 * Logs the user out. When Util.isLocalLogin is false, it sends the rest/loginOut request with the
 * token and clientId and clears the saved login data. In every case it then starts LoginActivity
 * and, 300 ms later, asks the application to finish its other activities. The request's callbacks
 * only log, and the handler exists to schedule that delayed close.
 */
package com.huawei.netopen.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出登陆
 * 
 */
public class LogoutUtil implements BaseHandler.BaseHandlerCallBack {

    private static final String TAG = LogoutUtil.class.getName();

    private static LogoutUtil instance = null;

    /**
     * Only the postDelayed close in logOut uses this handler.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(
            this);

    private LogoutUtil() {

    }

    public static LogoutUtil getInstance() {
        if (instance == null) {
            instance = new LogoutUtil();
        }
        return instance;
    }

    /**
     * 退出登陆
     * 
     * @param context
     *            上下文
     * @param token
     *            登陆需要token
     * @param clientId
     *            登陆需要clientId
     */
    public void logOut(Context context, String token, String clientId) {
        if (!Util.isLocalLogin(context)) {
            // 如果不是组网内登陆则需要请求退出接口
            logoutRemoveUserData(token, clientId);
            // Runs right after the request is queued, without waiting for the server's response.
            BaseSharedPreferences.clearLogin();
        }
        // LoginActivity is started before the delayed finish, so it is already launched when
        // finishInsteadLoginActivity runs.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        // 延迟0.3秒关闭首页
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 关闭首页
                BaseApplication.getInstance().finishInsteadLoginActivity();
            }
        }, 300);
    }

    /**
     * 调退出登陆接口
     */
    private void logoutRemoveUserData(String token, String clientId) {
        // If a put fails, the request is still sent with whatever fields were added.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", token);
            jsonObj.put("clientId", clientId);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // The response and any error are only logged; logout goes on whatever the outcome.
        HttpProxy.getInstance().get(null, TAG, "rest/loginOut?", jsonObj, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.info(TAG, "respone=" + response.toString());
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "", error);
                    }
                });
    }

    /**
     * Required by BaseHandlerCallBack; only a Runnable is posted to mhandler, so nothing is
     * handled here.
     */
    @Override
    public void callBack(Message msg) {
    }
}
