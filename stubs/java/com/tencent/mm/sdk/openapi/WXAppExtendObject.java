/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: only the members
 * that InvitefamilyActivcity uses. WeChat is an outside app that this host does not have, so a request to it
 * is not delivered and no callback comes back from it.
 */
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;

    public String filePath;
}
