package com.huawei.netopen.common.view.custompullrefreshwebvw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The home page reloads its cards when its web view is pulled down far enough. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshWebViewTest {

    private int refreshes;

    private static void drag(PullToRefreshWebView view, float fromY, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void longPullRefreshesAndCompletionClosesTheHeader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PullToRefreshWebView view = new PullToRefreshWebView(activity);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                refreshes++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        drag(view, 10, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, refreshes);
        assertEquals(0, view.getScrollY());

        drag(view, 10, 400);
        assertEquals(1, refreshes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the header stays open while the page reloads
        assertEquals(-(int) (60 * activity.getResources().getDisplayMetrics().density), view.getScrollY());
        view.onPullDownRefreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, view.getScrollY());
    }
}
