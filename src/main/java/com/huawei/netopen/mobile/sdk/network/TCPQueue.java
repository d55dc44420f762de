/*
 * Runs TCP-type requests one at a time on a single background thread. Each TcpRequestTask either
 * performs a bind search or sends the request body to the Wi-Fi host through NetworkUtils. It then
 * copies the result text and the request's callback data into a Response and passes it to
 * deliverResponse.
 */
package com.huawei.netopen.mobile.sdk.network;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用TCP连接和线程池
 */
public final class TCPQueue extends AbstractQueue {
	public static final int PORT = 17998;

	private static TCPQueue instance = null;

	/**
	 * With a single thread, TCP requests run in the order add receives them.
	 */
	private ExecutorService executor = null;

	private TCPQueue() {
	}

	/**
	 * 获取队列实例
	 * 
	 * @return 队列实例
	 */
	public static TCPQueue getQueue() {
		if (instance == null) {
			instance = new TCPQueue();
		}
		return instance;
	}

	/**
	 * 增加队列任务
	 * 
	 * @param request
	 *            请求
	 */
	public final void add(Request<?> request) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(new TcpRequestTask(request));

	}

	private final class TcpRequestTask implements Runnable {
		Request<?> request = null;

		public TcpRequestTask(Request<?> request) {
			this.request = request;
		}

		@Override
		public final void run() {
			Request<?> currentRequest = request;
			String result;
			// Neither branch sets an exception on the Response; whatever NetworkUtils returns
			// becomes responseStr.
			if(currentRequest.isBindSearchFlag()){
				result = NetworkUtils.bindSearch(MobileSDKInitalCache.getInstance().getCtx());
			}else {
				result = NetworkUtils.sendMessage(
					NetworkUtils.getWifiHost(MobileSDKInitalCache.getInstance().getCtx()),
					currentRequest.getBody());
			}
			Response response = new Response();
			response.setResponseStr(result);
			response.setCallback(currentRequest.getCallback());
			response.setServiceNumber(currentRequest.getServiceNumber());
			response.setTourParams(currentRequest.getTourParams());
			deliverResponse(currentRequest, response);
		}
	}
}
