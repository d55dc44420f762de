/*
 * Shows a web page in a WebView with JavaScript enabled, taking the address and title from the
 * "url" and "name" extras. The URL passes through SafeText.safePath, and the screen finishes if
 * the result is empty; a null intent only logs and leaves the blank page open. The inner client
 * keeps every link inside the WebView. It shows the shared loading dialog when a page starts and
 * dismisses it when the page finishes or reports an error, and it cancels any load that hits an
 * SSL error. The back key walks the WebView history before leaving.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SafeText;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

/**
 * 查看更多服务
 */
public class CommodityActivity extends UIActivity {
    private static final String TAG = CommodityActivity.class.getName();
    private WebView wView;
    private TextView topCenterTitle;
    private ImageView topLeftBtn;
    private Dialog mDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity);
        // The dialog is created before the client is attached, since the client's callbacks show
        // and dismiss it.
        mDialog = RestUtil.createLoadingDialog(this, this.getResources().getString(R.string.loading));
        CreateWebViewClient createWebViewClient = new CreateWebViewClient();
        wView = (WebView) this.findViewById(R.id.commodity_detail);
        wView.getSettings().setJavaScriptEnabled(true);
        wView.setWebViewClient(createWebViewClient);
        Intent intent = this.getIntent();
        if (null == intent) {
            Logger.debug(CommodityActivity.class.getName(), "intent is null");
        } else {
            String url = SafeText.safePath(intent.getStringExtra("url"));
            if (!Util.isEmpty(url)) {
                // The title bar views are looked up and wired only when there is a URL to load.
                topCenterTitle = (TextView) this.findViewById(R.id.topdefault_centertitle);
                topCenterTitle.setText(intent.getStringExtra("name"));
                topLeftBtn = (ImageView) this.findViewById(R.id.topdefault_leftbutton);
                topLeftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                wView.loadUrl(url);
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back with history goes one page back and consumes the key; back without history finishes
        // the screen and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && wView.canGoBack()) {
            wView.goBack();
            flag = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return (flag ? flag : super.onKeyDown(keyCode, event));
    }

    private class CreateWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the new URL itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.error(TAG, "onReceivedError errorCode = " + errorCode);
            mDialog.dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the page from loading whenever the certificate check fails.
            handler.cancel();
        }

    }
}
