/*
 * Process-wide holder for one Socket.IO connection and the account credentials it registers with.
 * Callers set the server url, account, token and client id, then call init. init installs the SSL
 * factory, connects through setConn and starts a timer that runs reConn every 30 seconds after a
 * 10 second delay. setConn always builds a new SocketIO and callback, then emits
 * "iAccountRegister" with the stored credentials, so the credentials must be set before init.
 * disconnect clears active and stops the timer; it shares the instance lock with the timer task.
 */
package com.huawei.netopen.mobile.sdk.service.message;

import android.content.Context;
import android.os.Handler;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.network.SSLCertificateManager;

import io.socket.IOCallback;
import io.socket.SocketIO;

import java.net.MalformedURLException;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;

public class SocketIoContext
{
	private static final String TAG = SocketIoContext.class.getName();

	private static volatile SocketIoContext instance;

	private String serverUrl;

	private IOCallback ioCallback;

	private SocketIO socketIO;

	private Handler handler;

	/**
	 * The timer task reads this flag under the instance lock. disconnect clears it, so a tick
	 * already waiting for the lock does not reconnect.
	 */
	volatile boolean active = true;

	private String account;

	private String token;

	private String clientId;

	private Timer timer;

	public String getAccount()
	{
		return account;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getClientId()
	{
		return clientId;
	}

	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	public static SocketIoContext getInstance()
	{
		if (instance == null)
			instance = new SocketIoContext();
		return instance;
	}

	public String getServerUrl()
	{
		return serverUrl;
	}

	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}

	public IOCallback getIoCallback()
	{
		return ioCallback;
	}

	public void setIoCallback(IOCallback ioCallback)
	{
		this.ioCallback = ioCallback;
	}

	public SocketIO getSocketIO()
	{
		return socketIO;
	}

	public void setSocketIO(SocketIO socketIO)
	{
		this.socketIO = socketIO;
	}

	public void init(Context context, Handler handler)
	{
		this.handler = handler;
		// When no SSL context is returned, the existing default factory is left unchanged.
		SSLContext sslContext = SSLCertificateManager.getSslContext(context);
		if (sslContext != null)
		{
			SocketIO.setDefaultSSLSocketFactory(sslContext);
		}
		active = true;
		// Connects at once instead of waiting for the first timer tick.
		setConn();
		//为了保证服务的持续性使用定时重连
		timer = new Timer();
		timer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				synchronized (SocketIoContext.this)
				{
					if (active)
					{
						// reConn acts only when the socket reports that it is not connected.
						reConn();
					}
				}

			}
		}, 10000, 1000 * 30); //初始10秒之后，每30秒执行一次任务

	}

	public void setConn()
	{
		try
		{
			socketIO = new SocketIO();
			// The callback receives the new socket, so its refreshMsgBack acknowledgements go over
			// the current connection.
			ioCallback = new SocketIOClientCallBack(handler, socketIO);
			socketIO.connect(serverUrl, ioCallback);
			// Registration is sent right after connect is requested, using the credentials stored
			// by the setters.
			socketIO.emit("iAccountRegister", account, token, clientId);
		}
		catch (MalformedURLException e)
		{
			// A malformed url is only logged, which leaves socketIO as the new, unconnected
			// instance.
			Logger.error(TAG, "MalformedURLException", e);
		}
	}

	public void reConn()
	{
		if (!socketIO.isConnected())
		{
			// The stale socket is shut down before setConn replaces it.
			socketIO.disconnect();
			setConn();
		}
	}

	public synchronized void disconnect()
	{

		active = false;
		if (timer != null)
		{
			timer.cancel();
		}
		// Clearing the reference lets a later init create a new timer.
		timer = null;
		if (socketIO != null)
		{
			socketIO.disconnect();
		}
	}
}
