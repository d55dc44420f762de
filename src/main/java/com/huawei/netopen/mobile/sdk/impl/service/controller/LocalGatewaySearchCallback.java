/*
 * Decides whether a device MAC belongs to the local network by scanning the searched gateway list
 * it receives, and records the outcome in a LocalNetworkInfo shared with LocalLoginCheckCallback.
 * On a match it sets the network status to YES and passes control on through
 * ControllerService.access$5700 with a LocalLoginCheckCallback, which sets the login status and
 * answers the caller. With no match it sets NO and answers at once. Search errors go straight to
 * the caller.
 */
package com.huawei.netopen.mobile.sdk.impl.service.controller;

import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LocalNetworkInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SearchedUserGateway;

import java.util.Iterator;
import java.util.List;

final class LocalGatewaySearchCallback implements Callback {
    final ControllerService controllerService;

    final Callback callback;

    final String deviceMac;

    final LocalNetworkInfo networkInfo;

    LocalGatewaySearchCallback(ControllerService service, String deviceMac, LocalNetworkInfo networkInfo, Callback callback) {
        this.controllerService = service;
        this.deviceMac = deviceMac;
        this.networkInfo = networkInfo;
        this.callback = callback;
    }

    @Override
    public final void handle(Object result) {
        // The result is taken to be a List of SearchedUserGateway; an empty list leaves found
        // false, so the caller gets NO.
        List gateways = (List) result;
        boolean found = false;
        Iterator iterator = gateways.iterator();

        // Look for the gateway with the given MAC among the searched gateways
        do {
            if (!iterator.hasNext()) {
                break;
            }

            SearchedUserGateway gateway = (SearchedUserGateway) iterator.next();
            // MACs compare ignoring case, so "AA:BB" matches "aa:bb".
            if (this.deviceMac.equalsIgnoreCase(gateway.getDeviceMac())) {
                found = true;
                break;
            }
        } while (true);

        if (found) {
            this.networkInfo.setLocalNetworkStatus(LocalNetworkInfo.LocalNetworkStatus.YES);
            // The caller is answered only from LocalLoginCheckCallback, after the login check, not
            // here.
            ControllerService.access$5700(this.controllerService, (Callback) (new LocalLoginCheckCallback(this)));
        } else {
            this.networkInfo.setLocalNetworkStatus(LocalNetworkInfo.LocalNetworkStatus.NO);
            // The login-gateway status is left unset on this path.
            this.callback.handle(this.networkInfo);
        }
    }

    @Override
    public final void exception(ActionException e) {
        this.callback.exception(e);
    }
}
