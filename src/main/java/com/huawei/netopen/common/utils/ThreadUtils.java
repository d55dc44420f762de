package com.huawei.netopen.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared thread pools. The single executor is one object for the whole process: besides
 * running tasks in order, it is the monitor on which NetworkUtils waits for DialogActivity's notify.
 */
public final class ThreadUtils {

    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();

    private static final ExecutorService FIXED = Executors.newFixedThreadPool(5);

    private static final ExecutorService DEFAULT = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    public static void execute(Runnable runnable) {
        DEFAULT.execute(runnable);
    }

    public static ExecutorService getSingleExecutorservice() {
        return SINGLE;
    }

    public static ExecutorService getFixedExecutorservice() {
        return FIXED;
    }

    public static ExecutorService getDefaultExecutorservice() {
        return DEFAULT;
    }
}
