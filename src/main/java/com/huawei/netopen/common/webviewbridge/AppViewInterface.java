/*
 * Declares the actions a web-view bridge can ask its hosting screen to perform: choosing files,
 * showing, hiding or setting the title bar, opening image and video viewers, other web views or
 * named activities, closing the page, and scanning. Results that arrive later come through
 * callbacks, while the other actions return a boolean.
 */
package com.huawei.netopen.common.webviewbridge;

import android.webkit.WebView;

import com.huawei.netopen.common.entity.ScannerResult;
import com.huawei.netopen.common.entity.StorageFile;
import com.huawei.netopen.mobile.sdk.Callback;

import java.util.List;

public interface AppViewInterface {
    /**
     * The fixed set of screens that openActivity can be asked to open.
     */
    public enum ActivityTarget {
        APP_STORE, MY_NETWORK, SMART_DEVCIE, FIND_SMART_DEVICE
    }

    void chooseFiles(Callback<List<StorageFile>> callback);

    boolean hideActivityTitleBar();

    boolean showActivityTitleBar();

    boolean setActivityTitleBar(String title);

    /**
     * @param imagePath
     *            the path of image
     */
    boolean openImageViewer(String imagePath);

    boolean openVideoViewer(String path);

    /**
     * @param url
     *            填写webview打开的地址
     */
    boolean openWebView(WebView webView, String url);

    boolean openActivity(ActivityTarget target);

    boolean closeActivityPage();

    void scan(Callback<ScannerResult> callback);

}
