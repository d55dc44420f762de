/*
 * Carries what is needed to run one call and route its result. RequestQueue routes on method, the
 * HTTP code reads url and body, and TCPQueue reads body or bindSearchFlag. The callback,
 * serviceNumber and tourParams are copied into the Response, and the service receives it through
 * doResponse.
 */
package com.huawei.netopen.mobile.sdk.network;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.IService;

import java.util.Map;

import org.json.JSONObject;

public class Request<T> {

	/**
	 * 请求方式
	 * 
	 */
	public enum Method {
		/**
		 * TCP requests go to TCPQueue; GET and POST requests go to OkHttpQueue.
		 */
		GET, POST, TCP
	}

	private Method method;
	private String url;
	/**
	 * Not set by the full constructor, yet POST and TCP sends read it, so it must be supplied
	 * through setBody.
	 */
	private String body;
	private Callback<T> callback;
	private IService service;
	private int serviceNumber;

	private JSONObject jsonData;

	private Map<Object, Object> tourParams;
	/**
	 * When true, TCPQueue runs a bind search instead of sending body to the Wi-Fi host.
	 */
	private boolean bindSearchFlag = false;

	/**
	 * 构造函数
	 */
	public Request() {
	}

	public Request(IService aService, int aServiceNumber, Method method, String url, JSONObject data,
			Callback<T> callback) {
		this.method = method;
		this.url = url;
		this.callback = callback;
		this.service = aService;
		this.serviceNumber = aServiceNumber;
		this.jsonData = data;
		
	}

	public JSONObject getJsonData() {
		return jsonData;
	}

	public void setJsonData(JSONObject jsonData) {
		this.jsonData = jsonData;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Callback<T> getCallback() {
		return callback;
	}

	public void setCallback(Callback<T> callback) {
		this.callback = callback;
	}

	public IService getService() {
		return service;
	}

	public void setService(IService service) {
		this.service = service;
	}

	public int getServiceNumber() {
		return serviceNumber;
	}

	public void setServiceNumber(int serviceNumber) {
		this.serviceNumber = serviceNumber;
	}

	public Map<Object, Object> getTourParams() {
		return tourParams;
	}

	public void setTourParams(Map<Object, Object> tourParams) {
		this.tourParams = tourParams;
	}

	public boolean isBindSearchFlag() {
		return bindSearchFlag;
	}

	public void setBindSearchFlag(boolean bindSearchFlag) {
		this.bindSearchFlag = bindSearchFlag;
	}


}
