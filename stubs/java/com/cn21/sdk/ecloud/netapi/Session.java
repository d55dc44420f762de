/*
 * Stand-in for the cn21 eCloud SDK (no registry serves it): the login session built from the token
 * that the cloud platform hands out (rest/getTyAccessToken). Only what the app calls.
 */
package com.cn21.sdk.ecloud.netapi;

public class Session
{
    final String accessToken;

    final String account;

    public Session(String accessToken, String account)
    {
        this.accessToken = accessToken;
        this.account = account;
    }
}
