/*
 * Defines three public string constants: an application signature, an app id and an app secret.
 */
package com.huawei.netopen.common.apps.weixin;

public class Constants
{
    public static final String APPLICATION_SIGN = "YOUR_APPLICATION_SIGN";

    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";

    public static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
}
