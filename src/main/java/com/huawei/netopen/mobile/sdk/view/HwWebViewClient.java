/*
 * Lets a WebView load every link itself by never overriding URL loading.
 */
package com.huawei.netopen.mobile.sdk.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HwWebViewClient extends WebViewClient
{

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // 不拦截，由WebView自身加载该URL
        return false;
    }
}
