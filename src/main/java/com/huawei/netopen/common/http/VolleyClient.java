/*
 * Builds and starts Volley request queues whose connections use a TLSv1.2 socket factory set up
 * with HTTPSTrustManager, and whose responses are cached on disk in a folder under the app's cache
 * directory.
 */
package com.huawei.netopen.common.http;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.huawei.netopen.common.log.Logger;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public abstract class VolleyClient {

    private static final String DEFAULT_CACHE_DIR = "volley";

    private static final String TAG = VolleyClient.class.getName();

    /**
     * @param context  context
     * @param stack HttpStack
     * @param isCloudReq whether the request goes to the cloud
     * @return : RequestQueue
     */
    public static RequestQueue newRequestQueue(Context context, HurlStackClient stack, boolean isCloudReq) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        SSLSocketFactory ssf = null;
        try {
            // If SSLContext setup throws, the error is only logged and ssf stays null, which is
            // still handed to HurlStackClient below.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, new TrustManager[] {new HTTPSTrustManager(isCloudReq)}, new SecureRandom());
            ssf = new CustomSslSocketFactory(sslContext.getSocketFactory());
        } catch (KeyManagementException e) {
            Logger.error(TAG,"sslContext KeyManagementException");
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG,"sslContext NoSuchAlgorithmException");
        }

        // Cloud requests get a fresh three-argument HurlStackClient, so any stack the caller
        // passed is ignored; otherwise the caller's stack is used, or a two-argument one when none
        // is given.
        if (isCloudReq) {
            stack = new HurlStackClient(null, ssf,isCloudReq);
        }

        Network network = new BasicNetwork(stack == null ? new HurlStackClient(null, ssf) : stack);

        com.android.volley.RequestQueue queue = new com.android.volley.RequestQueue(new DiskBasedCache(cacheDir), network);
        // start() launches the cache and network dispatcher threads; without it added requests
        // would only wait in the queue.
        queue.start();
        return queue;
    }

    /**
     * @param context  context
     * @param isCloudReq cloud check
     * @return : RequestQueue
     */
    public static RequestQueue newRequestQueue(Context context, boolean isCloudReq) {
        // Passes no stack, so the stack choice rests on isCloudReq alone.
        return newRequestQueue(context, null, isCloudReq);
    }

}
