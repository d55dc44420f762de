package com.huawei.netopen.common.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Gateway re-login: a request on the single executor waits on it until DialogActivity, from a task
 * started with execute, notifies the same object.
 */
public class ThreadUtilsTest {

    @Test
    public void executeWakesATaskWaitingOnTheSingleExecutor() throws InterruptedException {
        final CountDownLatch waiting = new CountDownLatch(1);
        final CountDownLatch resumed = new CountDownLatch(1);
        ThreadUtils.getSingleExecutorservice().execute(new Runnable() {
            @Override
            public void run() {
                ExecutorService monitor = ThreadUtils.getSingleExecutorservice();
                synchronized (monitor) {
                    waiting.countDown();
                    try {
                        monitor.wait(10000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                resumed.countDown();
            }
        });
        assertTrue(waiting.await(5, TimeUnit.SECONDS));
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ThreadUtils.getSingleExecutorservice()) {
                    ThreadUtils.getSingleExecutorservice().notify();
                }
            }
        });
        assertTrue(resumed.await(3, TimeUnit.SECONDS));
    }
}
