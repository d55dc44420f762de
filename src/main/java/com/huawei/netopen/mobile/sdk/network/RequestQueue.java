/*
 * Buffers requests in a bounded queue and dispatches them by method on a single background thread.
 * add enqueues up to 30 requests and fails the rest through their callbacks on the main thread.
 * start launches a DispatcherTask unless one is already running, and that task moves each request
 * to TCPQueue or OkHttpQueue. add does not call start itself, so callers follow add with start.
 */
package com.huawei.netopen.mobile.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.ActionException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
	private static final String logTag = RequestQueue.class.getName();

	private static RequestQueue instance;

	private static LinkedBlockingQueue<Request<?>> pendingRequests = new LinkedBlockingQueue<Request<?>>(
			30);

	private static ExecutorService executor = null;

	/**
	 * Guarded by the class lock. It is true while a DispatcherTask is queued or running, so
	 * repeated start calls launch only one.
	 */
	private static boolean dispatching = false;

	private RequestQueue() {
	}

	public synchronized static RequestQueue getInstance() {
		if (instance == null) {
			instance = new RequestQueue();
		}
		return instance;
	}

	/**
	 * 将消息加入到消息队列中
	 */
	public void add(Request<?> request) {
		// Once 30 requests are waiting, a new one is rejected with ActionException -11. The
		// rejection is delivered on the main thread, either directly or through a posted
		// RequestFailureTask.
		if (pendingRequests.size() >= 30) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new RequestFailureTask(request));
			} else {
				request.getCallback().exception(new ActionException("-11"));
			}
		} else {
			pendingRequests.add(request);
		}
	}

	/**
	 * 从请求队列中读取消息
	 */
	private static final class DispatcherTask implements Runnable {

		private DispatcherTask() {
			super();
		}

		@Override
		public final void run() {

			while (!pendingRequests.isEmpty()) //若请求队列pendingRequests不为空,则处理消息请求情况
			{
				try {

					Request<?> request = pendingRequests.take();// 拿出队头

					if (Request.Method.TCP == request.getMethod()) // 满足条件, 进行tcp请求处理
					{
						TCPQueue.getQueue().add(request);
					} else {
						OkHttpQueue.getQueue().add(request); // 进行普通Http请求
					}

				} catch (InterruptedException e) {
					Logger.error(logTag, "error when take request from requestQueue", e);
				}

			}

			// The queue is checked again after the flag is cleared. This catches requests added
			// between the loop's last isEmpty check and the reset, which would otherwise wait for
			// the next start.
			synchronized (RequestQueue.class) {
				dispatching = false;
			}
			if (!pendingRequests.isEmpty()) {
				getInstance().start();
			}
		}
	}

	/**
	 * 请求调度
	 */
	public void start() {
		synchronized (RequestQueue.class) {
			if (dispatching) {
				Logger.info(logTag, "dispatcher has already been working ");
			} else {
				if(executor == null) {
					executor = Executors.newSingleThreadExecutor();
				}

				dispatching = true;
				executor.execute(new DispatcherTask());
			}
		}
	}

	private static final class RequestFailureTask implements Runnable {
		private Request<?> request;

		public RequestFailureTask(Request<?> request) {
			this.request = request;
		}

		@Override
		public final void run() {
			request.getCallback().exception(new ActionException("-11"));
		}
	}
}
