/*
 * Routes HTTP calls through one shared proxy that hands each request to a VolleyHttp instance and
 * screens JSON replies for the business error code 028 before the caller sees them. Each get and
 * post wraps the caller's HttpResponse in an anonymous callback: transport errors pass straight
 * through, while successful bodies go to handlErrorCode, which may open DialogActivity and then
 * withhold the reply. The context-less get overloads pass a null reference, so the check falls
 * back to the application context. cancel, syncGet and syncPost delegate directly and skip the
 * check.
 */
package com.huawei.netopen.common.http;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ActivityUtil;
import com.huawei.netopen.main.DialogActivity;

import java.lang.ref.SoftReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络代理请求入口  说明:
 * 即处理业务错误码的通用逻辑,例如收到错误码028时统一弹出对话框等统一网络请求处理逻辑
 */
public class HttpProxy implements IHWHttp {

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds the single HttpProxy, on
     * the first getInstance call, and class initialisation runs once even when calls race.
     */
    private static class HttpProxySingletonInstance {
        private static final HttpProxy HTTPPROXY = new HttpProxy();
    }


    /**
     * Set once in the constructor; nothing in this class replaces it.
     */
    private IHWHttp httpImplement = null;


    private HttpProxy() {
        this.httpImplement = new VolleyHttp();
    }

    public static HttpProxy getInstance() {
        return HttpProxySingletonInstance.HTTPPROXY;
    }



    @Override
    public void get(final SoftReference<Context> contextRef, final String TAG, String uri, JSONObject params, MyRetryPolicy policy , final HttpResponse<JSONObject> response) {
        httpImplement.get(contextRef, TAG, uri, params, policy, new HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A true result means the 028 dialog was just launched, so the caller gets neither
                // onResponse nor onErrorResponse for this request.
                if (handlErrorCode(contextRef, TAG, jsonObject)) {
                    Logger.error(TAG, "handlErrorCode error");
                } else if (response != null ){
                    response.onResponse(jsonObject);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                if (response != null) {
                    response.onErrorResponse(error);
                }
            }
        });
    }

    /**
     * A null contextRef makes handlErrorCode use the application context.
     */
    public void get(String TAG, String uri, JSONObject params, MyRetryPolicy policy, final HttpResponse<JSONObject> response) {
          get(null, TAG, uri, params, policy , response);
    }


    /**
     * A null policy leaves the transport's default retry settings in place.
     */
    public void get(String TAG, String uri, JSONObject params, final HttpResponse<JSONObject> response) {
          get(null, TAG, uri, params, null , response);
    }


    @Override
    public void get(final SoftReference<Context> contextRef, final String TAG, String uri, MyRetryPolicy policy , final HttpResponse<JSONObject> response) {

        httpImplement.get(contextRef, TAG, uri, policy, new HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (handlErrorCode(contextRef, TAG, jsonObject)) {
                    Logger.error(TAG, "handlErrorCode error");
                } else if (response != null){
                    response.onResponse(jsonObject);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                if (response != null) {
                    response.onErrorResponse(error);
                }
            }
        });
    }


    @Override
    public void post(final SoftReference<Context> contextRef, final String TAG, String uri, Map<String, String> postMap, MyRetryPolicy policy, final HttpResponse<String> response) {
        httpImplement.post(contextRef, TAG, uri, postMap, policy, new HttpResponse<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The string body is parsed only for the check; if it is not JSON, the catch
                    // below logs and the raw string still reaches the caller. A missing errCode is
                    // caught inside handlErrorCode, so this catch only sees parse failures.
                    if (handlErrorCode(contextRef, TAG, new JSONObject(s))) {
                        Logger.error(TAG, "post onResponse error");
                        return;
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "convert to json error");
                }

                if (response != null) {
                    response.onResponse(s);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                if (response != null) {
                    response.onErrorResponse(error);
                }
            }
        });
    }

    @Override
    public void post(final SoftReference<Context> contextRef, final String TAG, String uri, JSONObject postMap, MyRetryPolicy policy,  final HttpResponse<JSONObject> response) {
        httpImplement.post(contextRef, TAG, uri, postMap, policy, new HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (handlErrorCode(contextRef, TAG, jsonObject)) {
                    Logger.error(TAG, "post onResponse error");
                } else if (response != null) {
                    response.onResponse(jsonObject);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                if (response != null) {
                    response.onErrorResponse(error);
                }
            }
        });
    }


    /**
     * Returns true only when it has just opened the 028 dialog. Every other path returns false,
     * including a body without errCode, where getString throws into the catch, so the reply is
     * delivered.
     */
    private boolean handlErrorCode(SoftReference<Context> contextRef, String TAG, JSONObject responseJson) {


        try {

            // Prefer the caller's context while its soft reference still holds one, else the
            // application instance; if both are null the check is skipped.
            Context defaultContext = BaseApplication.getInstance();
            Context tempContext = null;
            if (null != contextRef) {
                tempContext = contextRef.get();
                if (null != tempContext) {
                    defaultContext = tempContext;
                }
            }


            if (defaultContext != null) {
                String errorCode = responseJson.getString("errCode");

                if ("028".equals(errorCode)) {
                    // No dialog while the app flag reports the new login dialog as showing, or
                    // while the login screen is already current; the reply then goes to the caller
                    // as usual.
                    if(BaseApplication.getInstance().isShowNewLoginDidlog())
                         return false;
                    if (ActivityUtil.isCurrentActivityLogin(defaultContext)) {
                        return false;
                    }

                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName(defaultContext.getPackageName(), DialogActivity.class.getName());
                    intent.setComponent(comp);
                    // defaultContext may be the application rather than an Activity, and Android
                    // requires a new task when starting an activity from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Tells DialogActivity which prompt to show.
                    intent.putExtra(DialogActivity.SHOW_TYPE, DialogActivity.ERR_028_TIP);
                    defaultContext.startActivity(intent);
                    return true;
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        return false;
    }


    @Override
    public void cancel(Object tag) {
        httpImplement.cancel(tag);
    }

    /**
     * Synchronous results come back with no 028 check.
     */
    @Override
    public JSONObject syncGet(String TAG, String uri, JSONObject params) {
        return this.httpImplement.syncGet(TAG, uri, params);
    }

    @Override
    public JSONObject syncPost(String TAG, String uri, JSONObject params) {
        return this.httpImplement.syncPost(TAG, uri, params);
    }
}
