/*
 * Supplies PullToRefreshBase with a new plain WebView as its refreshable view; the attrs argument
 * is not passed on to it.
 */
package com.huawei.netopen.common.view.custompullrefreshwebvw;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that is refreshed by pulling its top down.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // A pull-down counts only while the page sits at its very top, with scrollY 0.
        return getRefreshableView().getScrollY() == 0;
    }
}
