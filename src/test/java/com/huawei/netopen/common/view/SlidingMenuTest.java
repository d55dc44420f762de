package com.huawei.netopen.common.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.huawei.netopen.sc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MainActivity finds the menu's views through the activity once the menu is attached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingMenuTest {

    @Test
    public void attachedMenuIsInTheWindowAndATapOnTheContentClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView content = new TextView(activity);
        content.setId(R.id.tv_single_choice_name);
        activity.setContentView(content);

        SlidingMenu menu = new SlidingMenu(activity);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setBehindOffset(100);
        menu.setMenu(R.layout.item_login_account);
        menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.tv_login_account));
        assertTrue(activity.findViewById(R.id.tv_single_choice_name) == content);

        menu.showMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isMenuShowing());
        // the content now starts where the menu ends; a tap on it closes the menu
        float x = menu.getWidth() - 50;
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 10, 0));
        assertFalse(menu.isMenuShowing());
        menu.toggle();
        assertTrue(menu.isMenuShowing());
    }
}
