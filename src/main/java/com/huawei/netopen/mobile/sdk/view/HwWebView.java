package com.huawei.netopen.mobile.sdk.view;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView that shows plugin pages. The pages call the app through the bridge named "AppJSBridge".
 */
public class HwWebView extends WebView
{
    public HwWebView(Context context)
    {
        super(context);
    }

    /**
     * Turns on what the plugin pages use (JavaScript, file access, DOM storage) and keeps every URL in
     * this view.
     */
    public void init()
    {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new HwWebViewClient());
    }

    public void setJavascriptInterface(Object bridge)
    {
        addJavascriptInterface(bridge, "AppJSBridge");
    }
}
