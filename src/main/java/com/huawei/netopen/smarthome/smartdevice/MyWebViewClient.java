package com.huawei.netopen.smarthome.smartdevice;

import com.huawei.netopen.mobile.sdk.view.HwWebViewClient;

/**
 * 智能家居页面的 WebViewClient：所有链接都在同一个 WebView 中打开（同 HwWebViewClient）。
 */
public class MyWebViewClient extends HwWebViewClient
{
}
