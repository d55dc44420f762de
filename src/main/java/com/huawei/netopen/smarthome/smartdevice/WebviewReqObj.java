/*
 * Bundles what an answer needs to reach the page that asked for it: the device serial, the
 * WebView, the frame name and the JavaScript function names for success and failure.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.webkit.WebView;

/**
 * 页面的一次请求：设备、发起请求的 WebView、框架名以及成功和失败时的 JS 回调。
 */
public class WebviewReqObj
{
    private String deviceSN;
    
    private WebView webView;
    
    private String frameName;
    
    private String successCallBack;
    
    private String failCallback;
    
    /**
     * Leaves every field null. webView has no setter, so an object built this way never gets a
     * WebView.
     */
    public WebviewReqObj()
    {
    }
    
    /**
     * Stores each argument as given, with no null or empty check.
     */
    public WebviewReqObj(String deviceSN, WebView webView, String frameName, String successCallBack,
        String failCallback)
    {
        this.deviceSN = deviceSN;
        this.webView = webView;
        this.frameName = frameName;
        this.successCallBack = successCallBack;
        this.failCallback = failCallback;
    }
    
    public String getDeviceSN()
    {
        return deviceSN;
    }
    
    public void setDeviceSN(String deviceSN)
    {
        this.deviceSN = deviceSN;
    }
    
    public WebView getWebView()
    {
        return webView;
    }
    
    public String getFrameName()
    {
        return frameName;
    }
    
    public void setFrameName(String frameName)
    {
        this.frameName = frameName;
    }
    
    public String getSuccessCallBack()
    {
        return successCallBack;
    }
    
    public void setSuccessCallBack(String successCallBack)
    {
        this.successCallBack = successCallBack;
    }
}
