/*
 * Delivers an asynchronous outcome: handle gets the result and exception gets the failure.
 */
package com.huawei.netopen.mobile.sdk;

public interface Callback<T>
{
	void handle(T result);
	
	void exception(ActionException exception);
}
