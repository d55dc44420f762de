package com.huawei.netopen.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Screens undo a failed toggle with setChecked, which must stay silent; only the user's toggle is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlipSwitchViewTest {

    private final List<Boolean> reported = new ArrayList<>();

    private SlipSwitchView newSwitch() {
        SlipSwitchView view = new SlipSwitchView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 40);
        view.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                reported.add(checkState);
            }
        });
        return view;
    }

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 20, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void setCheckedIsSilentWhileTapAndDragAreReported() {
        SlipSwitchView view = newSwitch();
        view.setChecked(true);
        assertTrue(view.isNowStatus());
        assertTrue(reported.isEmpty());

        touch(view, MotionEvent.ACTION_DOWN, 80);
        touch(view, MotionEvent.ACTION_UP, 80);
        assertFalse(view.isNowStatus());
        assertEquals(1, reported.size());
        assertFalse(reported.get(0));

        // a drag ends on the side it is let go on: from the off side to the right means on
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60);
        touch(view, MotionEvent.ACTION_MOVE, 90);
        touch(view, MotionEvent.ACTION_UP, 90);
        assertTrue(view.isNowStatus());
        assertEquals(2, reported.size());
        assertTrue(reported.get(1));
    }

    @Test
    public void disabledSwitchIgnoresTouches() {
        SlipSwitchView view = newSwitch();
        view.setDisabled(true);
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_UP, 10);
        assertFalse(view.isNowStatus());
        view.setDisabled(false);
        view.setEnabled(false);
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_UP, 10);
        assertFalse(view.isNowStatus());
        assertTrue(reported.isEmpty());
    }
}
