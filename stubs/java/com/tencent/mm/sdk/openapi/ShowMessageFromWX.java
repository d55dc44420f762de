/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: only the members
 * that InvitefamilyActivcity uses. WeChat is an outside app that this host does not have, so a request to it
 * is not delivered and no callback comes back from it.
 */
package com.tencent.mm.sdk.openapi;

public final class ShowMessageFromWX {
    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return 4;
        }
    }
}
