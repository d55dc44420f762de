/*
 * Supplies an AppAuthToken on request through its single method getToken.
 */
package com.huawei.netopen.mobile.sdk;

import com.huawei.netopen.mobile.sdk.service.user.pojo.AppAuthToken;

public interface GetTokenHandle
{
	AppAuthToken getToken();
}
