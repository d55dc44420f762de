/*
 * Implements IHWHttp on Volley: each asynchronous get or post builds a JsonObjectRequest or
 * StringRequest, tags it with the caller's TAG, optionally replaces its retry policy, and adds it
 * to the queue from HttpClient.getInstance(), with listeners forwarding results to the caller's
 * HttpResponse when one is given. cancel uses the same tag to drop requests. syncGet and syncPost
 * share a private helper that blocks on a RequestFuture. The contextRef parameters are not read
 * here.
 */
package com.huawei.netopen.common.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.utils.RestUtil;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class VolleyHttp implements IHWHttp {
    @Override
    public void get(final SoftReference<Context> contextRef, final String TAG, String uri, JSONObject params, MyRetryPolicy policy, final HttpResponse<JSONObject> response) {
        // Null params become an empty object so RestUtil.getUrl always gets one; the params are
        // folded into the URL and the four-argument get sends it.
        if (null == params) {
            params = new JSONObject();
        }

        String paramUrl = RestUtil.getUrl(uri, params);
        get(contextRef, TAG, paramUrl, policy, response);
    }

    @Override
    public void get(final SoftReference<Context> contextRef, final String TAG, String url, MyRetryPolicy policy, final HttpResponse<JSONObject> responseInner) {
        JSONObject object = null;
        // GET carries no body, hence the null JSON request argument.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (null == responseInner) {
                    Logger.error("VolleyHttp", "responseInner is null");
                    return;
                }

                responseInner.onResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (responseInner != null) {
                    responseInner.onErrorResponse(volleyError);
                }
            }
        });


        // The tag is what cancel later matches.
        jsonReq.setTag(TAG);
        if (null != policy) {
            // With multiplier 1 Volley adds the current timeout to itself on each retry:
            // initialTimeoutMs 5000 with two retries waits 5000, then 10000, then 20000 ms. A null
            // policy keeps Volley's default.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(policy.initialTimeoutMs, policy.maxNumRetries, 1.f));
        }
        // Keeps the reply out of the queue's cache, so each call goes to the network.
        jsonReq.setShouldCache(false);

        HttpClient.getInstance().getRequestQueue().add(jsonReq);
    }

    @Override
    public void post(final SoftReference<Context> contextRef, final String TAG, String uri, final Map<String, String> postMap, MyRetryPolicy policy, final HttpResponse<String> response) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                if (response != null) {
                    response.onResponse(body);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (response != null) {
                    response.onErrorResponse(volleyError);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return postMap;
            }
        };


        stringRequest.setTag(TAG);
        if (null != policy) {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(policy.initialTimeoutMs, policy.maxNumRetries, 1.f));
        }
        stringRequest.setShouldCache(false);
        HttpClient.getInstance().getRequestQueue().add(stringRequest);

    }

    @Override
    public void post(final SoftReference<Context> contextRef, final String TAG, String uri, JSONObject postMap, MyRetryPolicy policy, final HttpResponse<JSONObject> response) {

        // Unlike the string post, postMap here is sent as a JSON body.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, uri, postMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (response != null) {
                    response.onResponse(jsonObject);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (response != null) {
                    response.onErrorResponse(volleyError);
                }
            }
        });

        jsonReq.setTag(TAG);
        if (null != policy) {
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(policy.initialTimeoutMs, policy.maxNumRetries, 1.f));
        }

        HttpClient.getInstance().getRequestQueue().add(jsonReq);
    }



    @Override
    public void cancel(Object tag) {
        // Cancels queued or in-flight requests whose tag equals the given one; Volley then
        // delivers nothing to their listeners.
        HttpClient.getInstance().getRequestQueue().cancelAll(tag);
    }


    /**
     * Params, when given, go into the URL for GET and POST alike; the request body is always null.
     */
    private JSONObject sync(int method, String TAG, String url, JSONObject params) {
        final String reqUrl;
        if (params == null){
            reqUrl = url;
        } else {
            reqUrl = RestUtil.getUrl(url, params);
        }

        // The future serves as both success and error listener, so get() returns the parsed JSON
        // or throws ExecutionException wrapping the VolleyError.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest jsonReq = new JsonObjectRequest(method, reqUrl, null, future, future);
        jsonReq.setTag(TAG);
        RequestQueue mRequestQueue = HttpClient.getInstance().getRequestQueue();
        mRequestQueue.add(jsonReq);
        try {
            // Blocks with no timeout until Volley delivers the result, which it does on the main
            // thread, so this must run off the main thread or it never returns.
            return future.get();
        } catch (InterruptedException e) {
            Logger.error(TAG, "syncGet has a InterruptedException err");
            // Restores the interrupt flag that catching the exception cleared, so callers can
            // still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Logger.error(TAG, "syncGet has a ExecutionException err");
        }

        // Null covers every failure, interrupt and request error alike.
        return null;
    }

    @Override
    public JSONObject syncGet(String TAG, String url, JSONObject params) {
        return sync(Request.Method.GET, TAG, url, params);
    }

    @Override
    public JSONObject syncPost(String TAG, String url, JSONObject params) {
        return sync(Request.Method.POST, TAG, url, params);
    }


}
