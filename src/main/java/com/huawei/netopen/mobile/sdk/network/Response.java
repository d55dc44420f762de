/*
 * Holds the result of one request on its way back to the service: the response text or an
 * exception, plus the callback, serviceNumber and tourParams copied from the Request. OkHttpQueue
 * and TCPQueue fill it, and AbstractQueue delivers it.
 */
package com.huawei.netopen.mobile.sdk.network;

import com.huawei.netopen.mobile.sdk.Callback;

import java.util.Map;

public class Response<T> {
	
	private int serviceNumber;

	private String responseStr;

	private Callback<T> callback;

	/**
	 * Null on success; after a failure in OkHttpQueue it holds an ActionException.
	 */
	private Exception exception;

	private Map<Object, Object> tourParams;

	public int getServiceNumber() {
		return serviceNumber;
	}

	public void setServiceNumber(int serviceNumber) {
		this.serviceNumber = serviceNumber;
	}

	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}

	public Callback<?> getCallback() {
		return callback;
	}

	public void setCallback(Callback<T> callback) {
		this.callback = callback;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Map<Object, Object> getTourParams() {
		return tourParams;
	}

	public void setTourParams(Map<Object, Object> tourParams) {
		this.tourParams = tourParams;
	}

}
