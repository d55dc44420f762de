package com.huawei.netopen.common.activity;

import java.lang.ref.WeakReference;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler of the UI thread that hands each message to its callback. It holds the callback weakly, so a
 * pending message keeps no finished activity alive; messages that arrive after it is gone are dropped.
 */
public class BaseHandler<T extends BaseHandler.BaseHandlerCallBack> extends Handler {

    private final WeakReference<T> callBack;

    public BaseHandler(T callBack) {
        super(Looper.getMainLooper());
        this.callBack = new WeakReference<T>(callBack);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = callBack.get();
        if (target != null) {
            target.callBack(msg);
        }
    }

    /**
     * Receiver of the messages of a BaseHandler.
     */
    public interface BaseHandlerCallBack {
        void callBack(Message msg);
    }
}
