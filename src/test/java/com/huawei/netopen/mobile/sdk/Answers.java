package com.huawei.netopen.mobile.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** What the SDK hands its callbacks (a result or an ActionException), in order, as a library caller receives it on the main looper. */
public final class Answers {
    private final List<Object> answers = new ArrayList<>();

    public <T> Callback<T> callback() {
        return new Callback<T>() {
            @Override
            public void handle(T result) {
                answers.add(result);
            }

            @Override
            public void exception(ActionException exception) {
                answers.add(exception);
            }
        };
    }

    /** The next answer, waiting up to 10 s while the main looper runs. */
    public Object next() throws InterruptedException {
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answers.remove(0);
    }
}
