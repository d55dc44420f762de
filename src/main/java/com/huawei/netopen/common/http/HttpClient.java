/*
 * Lazily created process-wide holder of one Volley RequestQueue built from the application
 * context.
 */
package com.huawei.netopen.common.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.huawei.netopen.common.application.BaseApplication;

/**
 *
 *  http网络请求对象
 *
 *
 */
public class HttpClient {

    private static HttpClient instance;

    private RequestQueue requestQueue;

    // 在Application中初始化时设置
    private Context ctx;

    /**
     * 简述: 构造方法<br>
     *
     * @param context 上下文
     */
    public HttpClient(Context context) {

        ctx = context;

    }

    /**
     * 简述: activity中获取单例<br>
     * 功能详细描述:<br>
     * 注意:
     *
     * @return
     */
    public static synchronized HttpClient getInstance() {
        // Synchronized so that concurrent first calls create one instance; the constructor is
        // public, so other instances can still be made directly.
        if (null == instance) {
            instance = new HttpClient(BaseApplication.getInstance());
        }

        return instance;
    }

    /**
     * 简述: 获得一个requestQueue，好对请求进行包装<br>
     * 功能详细描述:请求发往平台服务器(RestUtil.getUrl)和云存储，按云端请求做系统证书与主机名校验<br>
     * 注意:
     *
     * @return
     */
    public RequestQueue getRequestQueue() {

        // Built and started on the first call; later calls return the same queue.
        if (null == requestQueue) {
            requestQueue = VolleyClient.newRequestQueue(ctx, true);
            requestQueue.start();
        }
        return requestQueue;

    }

}
