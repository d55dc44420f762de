package com.huawei.netopen.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** A screen's handler hands its messages to the screen while it lives, and keeps no finished screen alive. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseHandlerTest {

    private static final List<Integer> DELIVERED = new ArrayList<>();

    private static class Screen implements BaseHandler.BaseHandlerCallBack {
        @Override
        public void callBack(Message msg) {
            DELIVERED.add(msg.what);
        }
    }

    @Test
    public void deliversToLiveCallbackAndDropsForCollectedOne() throws InterruptedException {
        DELIVERED.clear();
        Screen live = new Screen();
        BaseHandler<Screen> liveHandler = new BaseHandler<>(live);
        liveHandler.sendEmptyMessage(7);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(7), DELIVERED);

        Screen gone = new Screen();
        WeakReference<Screen> probe = new WeakReference<>(gone);
        BaseHandler<Screen> goneHandler = new BaseHandler<>(gone);
        gone = null;
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull("the handler must not hold its callback strongly", probe.get());
        goneHandler.sendEmptyMessage(8);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(7), DELIVERED);
    }
}
