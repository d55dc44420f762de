package com.huawei.netopen.common.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler of the UI thread that hands each message to its callback. It holds the callback, as its
 * callers hand it helpers that nothing else keeps (an OntPwdService made for one request, say) and
 * that must still hear the answer.
 */
public class BaseHandler<T extends BaseHandler.BaseHandlerCallBack> extends Handler {

    private final T callBack;

    public BaseHandler(T callBack) {
        super(Looper.getMainLooper());
        this.callBack = callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callBack != null) {
            callBack.callBack(msg);
        }
    }

    /**
     * Receiver of the messages of a BaseHandler.
     */
    public interface BaseHandlerCallBack {
        void callBack(Message msg);
    }
}
