/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: only the members
 * that InvitefamilyActivcity uses. WeChat is an outside app that this host does not have, so a request to it
 * is not delivered and no callback comes back from it.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public static final class ErrCode {
        public static final int ERR_OK = 0;

        public static final int ERR_USER_CANCEL = -2;

        public static final int ERR_AUTH_DENIED = -4;

        private ErrCode() {
        }
    }

    public int errCode;
}
