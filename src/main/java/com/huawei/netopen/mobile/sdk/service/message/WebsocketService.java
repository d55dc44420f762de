/*
 * Android service that exposes ITaskBinder to clients and relays pushed messages to them. initAuth
 * stores the connection settings in the shared SocketIoContext and starts it with this service's
 * Handler. SocketIOClientCallBack posts each refreshMsg JSON to that Handler, which broadcasts it
 * to every registered ITaskCallback. onDestroy closes the connection and its reconnect timer.
 */
package com.huawei.netopen.mobile.sdk.service.message;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.CrashHandler;

public class WebsocketService extends Service
{
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the service, so
	 * broadcasts run on that thread and not on the socket's thread.
	 */
	final Handler handler = new Handler()
	{

		@Override
		public final void handleMessage(Message msg)
		{
			// obj holds the event JSON string set by SocketIOClientCallBack.
			String json = msg.obj.toString();
			broadcastMessage(json);
		}

	};
	/**
	 * RemoteCallbackList drops a callback when its client process dies, so dead clients leave the
	 * list on their own.
	 */
	final RemoteCallbackList<ITaskCallback> callbacks = new RemoteCallbackList<ITaskCallback>();

	private final ITaskBinder.Stub binder = new ITaskBinder.Stub()
	{

		public final void registerCallback(ITaskCallback cb) throws RemoteException
		{
			// Null callbacks are ignored rather than registered.
			if (cb != null)
				callbacks.register(cb);
		}

		public final void unRegisterCallback(ITaskCallback cb) throws RemoteException
		{
			if (cb != null)
				callbacks.unregister(cb);
		}

		public final void initAuth(String serverUrl, String account, String token, String clientId) throws RemoteException
		{
			WebsocketService.this.init(serverUrl, account, token, clientId);
		}

	};

	public void init(String url, String account, String token, String clientId)
	{

		SocketIoContext.getInstance().setServerUrl(url);
		SocketIoContext.getInstance().setAccount(account);
		SocketIoContext.getInstance().setToken(token);
		SocketIoContext.getInstance().setClientId(clientId);
		SocketIoContext.getInstance().init(getApplicationContext(), handler);
	}

	final void broadcastMessage(String msg)
	{
		// beginBroadcast takes a snapshot of the list; the count and items stay valid until
		// finishBroadcast.
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; i++)
		{
			try
			{
				callbacks.getBroadcastItem(i).notifyMessage(msg);
			}
			catch (RemoteException e)
			{
				// A failing client is logged and skipped, so the remaining clients still get the
				// message.
				Logger.error("WebsocketService", "RemoteException", e);
			}
		}
		// Must follow every beginBroadcast, or the next broadcast cannot start.
		callbacks.finishBroadcast();
	}

	public void onCreate()
	{
		CrashHandler.getInstance().init(getApplicationContext());
	}

	public IBinder onBind(Intent intent)
	{
		Logger.error("WebsocketService", "onBind");
		return binder;
	}

	public void onDestroy()
	{
		// Stops the reconnect timer and closes the socket so neither outlives the service.
		SocketIoContext.getInstance().disconnect();
		super.onDestroy();
	}

}
