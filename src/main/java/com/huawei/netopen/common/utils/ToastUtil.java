/*
 * Shows short or long Android toasts from a text or a resource id, reusing one static Toast so a
 * new message replaces the current one. The four show methods act only on the main thread. The
 * text variants ignore empty text or an off-main-thread call without logging and log only a null
 * context, while the resId variants log for both a null context and the wrong thread.
 * showToastInThread posts a show call to an Activity's UI thread. showToastByApplication resolves
 * the text and passes it as Message.obj to the application's main handler.
 */
package com.huawei.netopen.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.log.Logger;

/**
 * <p>
 * ToastUtil
 * </p>
 */
public final class ToastUtil {

    /**
     * One shared Toast, so a new message replaces the visible one instead of queueing. It is built
     * on the application Context, and each call sets its own text and duration.
     */
    private static Toast toast;

    private ToastUtil() {
    }

    /**
     * show半短提示
     *
     * @param context Context
     * @param text    String
     */
    public static void show(Context context, String text) {
        // Empty text and a call off the main thread both return without showing or logging
        // anything.
        if (!TextUtils.isEmpty(text) && Util.isMainThread()) {
            if (context == null) {
                Logger.error("NullPointerException", "context is null while showing toast");
            } else {
                // The first call creates the shared toast and later calls reuse it. The duration
                // is reset each time because a previous showLong may have left it at LENGTH_LONG.
                if (toast == null) {
                    toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(text);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        }
    }

    /**
     * show半短提示
     *
     * @param context Context
     * @param resId   int
     */
    public static void show(Context context, int resId) {
        // Unlike the text variant, the resId is not checked, and one log message covers both the
        // null-context and wrong-thread cases.
        if (context == null || !Util.isMainThread()) {
            Logger.error("NullPointerException", "context is null while showing toast or not mainThread");
        } else {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
            } else {
                toast.setText(resId);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * showLong
     *
     * @param context Context
     * @param resId   int
     */
    public static void showLong(Context context, int resId) {
        if (context == null || !Util.isMainThread()) {
            Logger.error("NullPointerException", "context is null while showing toast or not mainThread");
        } else {
            // This shares the toast with show, so it must set LENGTH_LONG itself, or a reused
            // short toast would keep its short duration.
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
            } else {
                toast.setText(resId);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.show();
        }
    }

    /**
     * showLong
     *
     * @param context Context
     * @param text    String
     */
    public static void showLong(Context context, String text) {
        if (!TextUtils.isEmpty(text) && Util.isMainThread()) {
            if (context == null) {
                Logger.error("NullPointerException", "context is null while showing toast");
            } else {
                if (toast == null) {
                    toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
                } else {
                    toast.setText(text);
                    toast.setDuration(Toast.LENGTH_LONG);
                }
                toast.show();
            }
        }
    }

    /**
     * @param resId int
     * @param context Activity
     */
    public static void showToastInThread(final Activity context, final int resId) {
        // context must be non-null. The show call runs later on the Activity's UI thread, so the
        // caller may be on any thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(context, resId);
            }
        });
    }

    /**
     * @param text String
     * @param context Activity
     */
    public static void showToastInThread(final Activity context, final String text) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(context, text);
            }
        });
    }

    /**
     * @param resId int
     */
    public static void showToastByApplication(int resId) {
        String text;
        try {
            // The string comes from the application's resources, so no Activity is needed. An
            // unknown id is caught and logged, and nothing is shown.
            text = BaseApplication.getInstance().getResources().getString(resId);
            showToastByApplication(text);
        } catch (Resources.NotFoundException e) {
            Logger.error("NotFoundException", "resId not found");
        }
    }

    /**
     * @param text String
     */
    public static void showToastByApplication(String text) {
        @SuppressWarnings("unchecked")
        BaseHandler<BaseHandler.BaseHandlerCallBack> toastHandler = BaseApplication.getInstance().mainHandler;
        // Returns silently when the application has no main handler, dropping the message.
        if (toastHandler == null) {
            return;
        }
        // obtainMessage takes a pooled Message already targeted at this handler. Only obj is set,
        // so what stays at its default.
        Message msg = toastHandler.obtainMessage();
        msg.obj = text;
        toastHandler.sendMessage(msg);
    }
}
