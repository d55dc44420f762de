/*
 * Hands a finished request's response back to the request's service on the Android main thread.
 * deliverResponse calls the service's doResponse directly when it is already on the main looper.
 * Otherwise it posts a ResponseDeliveryTask, which makes the same call from the main thread later.
 */
package com.huawei.netopen.mobile.sdk.network;

import android.os.Handler;
import android.os.Looper;

public abstract class AbstractQueue {
	private static final class ResponseDeliveryTask implements Runnable {
		private Request<?> request;
		private Response<?> response;

		public ResponseDeliveryTask(Request<?> request, Response<?> response) {
			this.request = request;
			this.response = response;
		}

		@Override
		public final void run() {
			request.getService().doResponse(request, response);
		}
	}

	static void deliverResponse(Request<?> request,
			Response<?> response) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new ResponseDeliveryTask(request, response));
		} else {
			request.getService().doResponse(request, response);
		}
	}

}
