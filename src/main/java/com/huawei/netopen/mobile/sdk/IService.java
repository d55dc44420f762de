/*
 * Hands a service a Request and a Response to act on together.
 */
package com.huawei.netopen.mobile.sdk;

import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.Response;

public interface IService
{
	void doResponse(Request<?> request, Response<?> response);
}
