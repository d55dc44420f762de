package com.huawei.netopen.interfaces;

import android.content.Context;

import com.huawei.netopen.interfaces.pojo.ResponseLocal;

/**
 * Hands out the ServiceAdapter through which screens reach the home gateway (near or via the cloud).
 * T is the payload type of the RequestResult that the listener receives.
 */
public class ServicManager<T> {

    public ServiceAdapter<T> getService(Context context, ResponseLocal.Listener<T> listener) {
        return new ServiceAdapter<T>(context, listener);
    }
}
