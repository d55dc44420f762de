/*
 * Plays video and toggles an optional title view on every touch, trackball or key-down event it
 * receives. Showing the title also posts a delayed FADE_OUT message through mHandler, and callBack
 * hides the title when that message arrives 3000 ms later. Hiding the title by hand removes any
 * pending FADE_OUT, so a stale message cannot cut a later showing short.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.huawei.netopen.common.activity.BaseHandler;

public class BaseVideoView extends VideoView implements BaseHandler.BaseHandlerCallBack {
    /**
     * May stay null, in which case the input events reach VideoView without toggling anything.
     */
    public View defaultTitle;

    private static final int FADE_OUT = 1;

    /**
     * Delay in milliseconds before a shown title is hidden again.
     */
    private static final int sDefaultTimeout = 3000;

    /**
     * Built with this view as its callback target, so delayed messages arrive in callBack.
     */
    public BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public void setTitleController(View view) {
        defaultTitle = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The toggle runs for each MotionEvent passed here, not only for the first touch of a
        // gesture.
        toggleTitle();
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        toggleTitle();
        return super.onTrackballEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        toggleTitle();
        return super.onKeyDown(keyCode, event);
    }

    private void toggleTitle() {
        if (null != defaultTitle) {
            if (defaultTitle.getVisibility() == View.VISIBLE) {
                defaultTitle.setVisibility(View.GONE);
                // Without this removal, hiding and quickly reshowing would let the old message
                // hide the title before its full 3000 ms.
                mHandler.removeMessages(FADE_OUT);
            } else {
                defaultTitle.setVisibility(View.VISIBLE);
                Message msg = mHandler.obtainMessage(FADE_OUT);
                // A title shown at time t hides at t + 3000 ms unless another event toggles it
                // first.
                mHandler.sendMessageDelayed(msg, sDefaultTimeout);
            }
        }
    }

    @Override
    public void callBack(Message msg) {
        // Messages other than FADE_OUT are ignored.
        if (null != defaultTitle && FADE_OUT == msg.what) {
            defaultTitle.setVisibility(View.GONE);
        }
    }
}
