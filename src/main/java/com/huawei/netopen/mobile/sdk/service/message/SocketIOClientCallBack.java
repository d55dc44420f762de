/*
 * Socket.IO listener that acknowledges the server's "refreshMsg" pushes and forwards them to a
 * Handler. Plain messages are ignored, and error, connect and disconnect events are only logged. A
 * refreshMsg is handled when its first argument holds a "parameter" JSON string with a non-empty
 * "msgId". In that case the listener emits "refreshMsgBack" with that id on the same socket and
 * posts the full original JSON text as the Handler message's obj.
 */
package com.huawei.netopen.mobile.sdk.service.message;

import android.os.Handler;
import android.os.Message;

import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOClientCallBack implements IOCallback
{
	public SocketIOClientCallBack(Handler handler, SocketIO socketio)
	{
		this.handler = handler;
		this.socketIO = socketio;
	}

	Handler handler;
	SocketIO socketIO;

	@Override
	public void onMessage(JSONObject json, IOAcknowledge ack)
	{
	}

	@Override
	public void onMessage(String data, IOAcknowledge ack)
	{
	}

	@Override
	public void onError(SocketIOException error)
	{
		Logger.error("SocketIOClientCallBack", "SocketIOException", error);

	}

	@Override
	public void onDisconnect()
	{
		Logger.error("SocketIOClientCallBack", "onDisconnect");

	}

	@Override
	public void onConnect()
	{
		Logger.error("SocketIOClientCallBack", "onConnect");
	}

	@Override
	public void on(String event, IOAcknowledge ack, Object... args)
	{
		// Events other than refreshMsg, or events with no arguments, are dropped.
		if ("refreshMsg".equals(event) && args != null && args.length != 0)
		{
			try
			{
				String json = args[0].toString();
				// The "parameter" value is itself JSON text, so it is parsed a second time to
				// reach msgId.
				String parameterRes = JsonUtil.getParameter(new JSONObject(json), "parameter");
				if (!StringUtils.isEmpty(parameterRes))
				{
					String masgId = JsonUtil.getParameter(new JSONObject(parameterRes), "msgId");
					if (!StringUtils.isEmpty(masgId))
					{
						// The acknowledgement is sent before the message is queued. Events without
						// a msgId are neither acknowledged nor forwarded.
						socketIO.emit("refreshMsgBack", masgId);
						Message uiMsg = handler.obtainMessage();
						// The Handler receives the whole event JSON, not only the parameter part.
						uiMsg.obj = json;
						handler.sendMessage(uiMsg);
					}
				}
			}
			catch (JSONException e)
			{
				// Malformed JSON at either level skips the event, and the exception detail is not
				// logged.
				Logger.error("SocketIOClientCallBack", "JSONException");
			}
		}
	}

}
