/*
 * Signs a member into a local platform, opens the main screen, and checks that the home page's
 * pull-to-refresh view reloads only on a long pull. The nickname stored in preferences shows
 * whether the user's data was fetched again. The test changes it on the platform's account, then
 * drags the view first a short and then a long distance. The long pull must bring the new
 * nickname, reload the home page's asset URL and scroll the header back to zero; the short pull
 * must change nothing.
 */
package com.huawei.netopen.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.view.custompullrefreshwebvw.PullToRefreshWebView;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudPlatform;
import standin.CloudState;

/** The home page reloads (the user's data from the platform, then its page) when the user pulls it down far enough, and closes its header again. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeFragmentTest {

    /**
     * Sends a down at fromY, five moves in equal steps and an up at toY, all at x 50; for 10 to
     * 400 the moves land at 88, 166, 244, 322 and 400, at times 10 to 50 ms, and the up comes at
     * 60 ms.
     */
    private static void drag(PullToRefreshWebView view, float fromY, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 s, then asserts, so a timeout fails with the stored
     * name shown.
     */
    private static void awaitNickName(String name) {
        for (int i = 0; i < 50 && !name.equals(BaseSharedPreferences.getString("nickName")); i++) {
            Screens.run(100);
        }
        assertEquals(name, BaseSharedPreferences.getString("nickName"));
    }

    @Test
    public void aLongPullReloadsTheHomePage() throws Exception {
        CloudState state = new CloudState();
        CloudState.Account alice = state.addAccount("alice", "Alice@123");
        CloudState.Family home = state.addFamily("Home", alice);
        CloudPlatform cloud = SignIn.cloud(state);
        try {
            SignIn.as(state, alice, home);
            // Set after sign-in but before the main screen opens, so the screen's first fetch
            // brings Ally.
            alice.nickName = "Ally";
            Activity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            awaitNickName("Ally");
            PullToRefreshWebView pull = (PullToRefreshWebView) main.findViewById(R.id.smart_device_webview);
            // the user's nickname changes on another phone
            alice.nickName = "Bea";

            // A 50-pixel pull, from 10 to 60.
            drag(pull, 10, 60);
            Screens.run(1000);
            assertEquals("a short pull does not reload", "Ally", BaseSharedPreferences.getString("nickName"));
            // The header is back at rest with no scroll left.
            assertEquals(0, pull.getScrollY());

            // A 390-pixel pull, from 10 to 400.
            drag(pull, 10, 400);
            awaitNickName("Bea");
            assertEquals("file:///android_asset/www/smart_home/device_fragment/index.html",
                    shadowOf(pull.getRefreshableView()).getLastLoadedUrl());
            assertEquals(0, pull.getScrollY());
        } finally {
            // The finally block stops the platform even when an assertion fails.
            cloud.stop();
        }
    }
}
