/*
 * Runs HTTP requests on a fixed pool of three threads and turns each outcome into a Response. add
 * wraps a Request in a RequestTask. The task calls HwHttpUrlConnecttion.performRequest, retries
 * after an IOException, and passes the filled Response to AbstractQueue.deliverResponse.
 * RequestQueue's dispatcher is the shown caller of add.
 */
package com.huawei.netopen.mobile.sdk.network;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.ActionException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用httpurlconnection和线程池
 */
public final class OkHttpQueue extends AbstractQueue {
	private static final String logTag = OkHttpQueue.class.getName();

	private static OkHttpQueue instance = null;
	/**
	 * Created by the first add and shared by all tasks; with three threads, at most three requests
	 * are in flight at once.
	 */
	private volatile static ExecutorService executor = null; //线程池

	private final class RequestTask implements Runnable {
		Request<?> request = null;

		public RequestTask(Request<?> request) {
			this.request = request;
		}

		@Override
		public final void run() {
			if (request != null) {

				boolean timeout = false;

				boolean exception = false;
				HwHttpUrlConnecttion connection = new HwHttpUrlConnecttion();
				Response response = new Response();
				response.setCallback(request.getCallback());
				response.setServiceNumber(request.getServiceNumber());
				response.setTourParams(request.getTourParams());
				int tryTime = 0;
				// A success stores the body and stops, a socket timeout stops at once, and an
				// ActionException (non-200 status) stops with that exception. Any other
				// IOException loops again. Example: two IOExceptions in a row bring tryTime to 2,
				// which sets ActionException -3 and leaves the loop.
				while (true) {
					tryTime++;

					try {
						Logger.info(logTag, "Okhttp sentrequest");
						String resultString = connection.performRequest(request);
						Logger.info(logTag, "Okhttp getresponse");
						response.setResponseStr(resultString);
						break;
					} catch (SocketTimeoutException e) {
						timeout = true;
						break;
					} catch (IOException e) {
						exception = true;
						Logger.error(logTag, "deal request via okhttp to server, trytime = " + tryTime, e);
						if (2 == tryTime) {
							response.setException(new ActionException("-3"));
						}
					} catch (ActionException e) {
						Logger.error(logTag, "deal request via okhttp to server", e);
						response.setException(e);
						break;
					}

					// 出现IO异常时最多尝试两次
					if (2 > tryTime && exception) {
						continue;
					} else {
						break;
					}
				}
				if (timeout) {
					response.setException(new ActionException("-2"));
				}
				// Reached on every path out of the loop, so each request gets one response
				// carrying either responseStr or an exception.
				AbstractQueue.deliverResponse(request, response);

			}
		}
	}

	/**
	 * 获取队列实例
	 * 
	 * @return 队列实例
	 */
	public static OkHttpQueue getQueue() {
		if (instance == null) {
			instance = new OkHttpQueue();
		}
		return instance;
	}

	private OkHttpQueue() {
	}

	/**
	 * 增加队列任务
	 * 
	 * @param request
	 *            请求
	 */
	public final void add(Request<?> request) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(3);
		}
		executor.execute(new RequestTask(request));
	}
}
