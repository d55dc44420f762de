/*
 * A WebView that, on every touch event it receives, first lets its parents intercept touches again
 * and then runs the normal WebView handling, so an enclosing scrollable layout can still take over
 * the gesture.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class SmartDeviceWebView extends WebView {

    public SmartDeviceWebView(Context context) {
        super(context);
    }

    public SmartDeviceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 允许父布局继续拦截触摸事件。
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        requestDisallowInterceptTouchEvent(false);
        return super.onTouchEvent(event);
    }
}
