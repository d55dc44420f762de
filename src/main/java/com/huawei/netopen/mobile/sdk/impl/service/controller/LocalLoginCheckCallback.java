/*
 * Finishes the local network check that LocalGatewaySearchCallback starts, writing the
 * login-gateway status into the parent's shared LocalNetworkInfo and answering the parent's
 * caller.
 */
package com.huawei.netopen.mobile.sdk.impl.service.controller;

import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LocalNetworkInfo;

final class LocalLoginCheckCallback implements Callback {
    final LocalGatewaySearchCallback parent;

    LocalLoginCheckCallback(LocalGatewaySearchCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void handle(Object result) {
        this.parent.networkInfo.setLoginGatewayStatus(LocalNetworkInfo.NeedLoginGateway.NO);
        this.parent.callback.handle(this.parent.networkInfo);
    }

    @Override
    public final void exception(ActionException e) {
        // LOCAL_AUTH_FAIL means a gateway login is needed, so the caller gets a normal result with
        // status YES, not an error.
        if ("LOCAL_AUTH_FAIL".equals(e.getErrorMessage())) {
            this.parent.networkInfo.setLoginGatewayStatus(LocalNetworkInfo.NeedLoginGateway.YES);
            this.parent.callback.handle(this.parent.networkInfo);
        } else {
            // Every other error is re-wrapped with code -1, keeping only the message.
            this.parent.callback.exception(new ActionException("-1", e.getErrorMessage()));
        }

    }
}
