/*
 * Contract of the app's HTTP layer. get and post run asynchronously and report through
 * HttpResponse. syncGet and syncPost hand the JSON reply straight back to the caller. cancel drops
 * the requests that were issued under a given tag.
 */
package com.huawei.netopen.common.http;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求接口：GET/POST（异步回调）、同步请求、按TAG取消
 */
public interface IHWHttp {

    void get(SoftReference<Context> contextRef, String TAG, String uri, JSONObject params, MyRetryPolicy policy,
            HttpResponse<JSONObject> response);

    void get(SoftReference<Context> contextRef, String TAG, String url, MyRetryPolicy policy,
            HttpResponse<JSONObject> response);

    /**
     * Form-field post, whose callback receives the raw response text rather than parsed JSON.
     */
    void post(SoftReference<Context> contextRef, String TAG, String uri, Map<String, String> postMap,
            MyRetryPolicy policy, HttpResponse<String> response);

    void post(SoftReference<Context> contextRef, String TAG, String uri, JSONObject postMap, MyRetryPolicy policy,
            HttpResponse<JSONObject> response);

    /**
     * Takes the same TAG string that was given to get or post; HeartBeatService cancels its own
     * requests this way in onDestroy.
     */
    void cancel(Object tag);

    JSONObject syncGet(String TAG, String uri, JSONObject params);

    JSONObject syncPost(String TAG, String uri, JSONObject params);

    /**
     * 请求结果回调
     */
    interface HttpResponse<T> {
        void onResponse(T response);

        void onErrorResponse(Exception error);
    }

    /**
     * 超时时间与重试次数
     */
    class MyRetryPolicy {
        /**
         * Timeout for the first attempt, in milliseconds.
         */
        public final int initialTimeoutMs;

        public final int maxNumRetries;

        public MyRetryPolicy(int initialTimeoutMs, int maxNumRetries) {
            this.initialTimeoutMs = initialTimeoutMs;
            this.maxNumRetries = maxNumRetries;
        }
    }
}
