/*
 * Turns requests into queued network calls, and turns raw responses into either a processResult
 * call or an ActionException on the request's callback. sendRequest fixes the URL and body and
 * then hands the request to the shared RequestQueue. doResponse later checks, in order, for a
 * transport error, an empty body, the SSL failure marker, the REST error code and the Status
 * field. Subclasses supply only processResult.
 */
package com.huawei.netopen.mobile.sdk;

import com.huawei.netopen.common.util.ErrorCode;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.RequestQueue;
import com.huawei.netopen.mobile.sdk.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseService implements IService
{
	private static final String TAG = BaseService.class.getName();
	
	@Override
	public void doResponse(Request<?> request, Response<?> response)
	{
		final String responseStr = response.getResponseStr();
		
		Logger.info(TAG, "[Response]::" + "[" + request.getServiceNumber() + "]::" + responseStr);
		
		Exception error = response.getException();
		Callback<?> callback = request.getCallback();
		
		if(error != null)
		{
			callback.exception((ActionException)error);
		}
		else if(StringUtils.isEmpty(responseStr) || "{}".equals(responseStr))
		{
			callback.exception(new ActionException("-6"));
		}
		else if(ErrorCode.ONT_SSL_FAILED.equals(responseStr))
		{
			callback.exception(new ActionException("-1", "This ONT not support SSL"));
		}
		else
		{
			JSONObject result = null;
			
			try
			{
				result = new JSONObject(responseStr);
				
				String status;
				
				// TCP responses skip the REST envelope (error code and return_Parameter) and go
				// straight to the Status check below.
				if(Request.Method.TCP != request.getMethod())
				{
					String errorCode = RestUtil.getErrorCode(result);
					
					if(!"0".equals(errorCode))
					{
						String errorDesc = result.optString("errDesc");
						
						callback.exception(new ActionException(errorCode, errorDesc));
						return;
					}
					
					// Without return_Parameter, the whole response goes to processResult once its
					// error code is "0", with no Status check.
					if(!result.has("return_Parameter"))
					{
						processResult(request, result, callback);
						return;
					}
					
					String returnPara = result.optString("return_Parameter");
					
					if(StringUtils.isEmpty(returnPara))
					{
						callback.exception(new ActionException("-4"));
						return;
					}
					
					// The Base64 text holds a second JSON object, which replaces result; if it
					// does not parse, the catch below reports "-7".
					result = new JSONObject(SecurityUtils.decodeBase64(returnPara));
					
					Logger.debug(TAG, "decode [return_Parameter]::" + result);
				}
				
				status = result.optString("Status");
				
				if("0".equals(status))
				{
					processResult(request, result, callback);
				}
				else
				{
					String failReason = result.optString("FailReason");
					
					// A missing Status or "1" maps to the generic code "-1", and any other value
					// becomes the code itself, so {"Status":"3","FailReason":"x"} yields code "3"
					// with message "x".
					if(StringUtils.isEmpty(status) || "1".equals(status))
					{
						callback.exception(new ActionException("-1", failReason));
					}
					else
					{
						callback.exception(new ActionException(status, failReason));
					}
				}
			}
			catch(JSONException e)
			{
				Logger.error(TAG, "", e);
				callback.exception(new ActionException("-7", e.getMessage()));
			}
		}
	}
	
	public void sendRequest(Request<?> request)
	{
		String url = request.getUrl();
		JSONObject jsonData = request.getJsonData();
		Callback<?> callback = request.getCallback();
		
		// Every method except GET, TCP included, needs a JSON body; GET instead builds its URL
		// from url and jsonData through RestUtil.getUrl.
		if(Request.Method.GET != request.getMethod())
		{
			if(jsonData == null)
			{
				callback.exception(new ActionException("-7", "no request body"));
				return;
			}
			else
			{
				request.setUrl(RestUtil.postUrl(url));
				request.setBody(jsonData.toString());
			}
		}
		else
		{
			request.setUrl(RestUtil.getUrl(url, jsonData));
		}
		
		RequestQueue queue = RequestQueue.getInstance();
		
		queue.add(request);
		// start is called on every send; getInstance hands the same shared queue to all services.
		queue.start();
		
		if(Request.Method.TCP != request.getMethod())
		{
			Logger.info(TAG, "[Request]::" + request.getUrl());
		}
	}
	
	/**
	 * Receives either the undecoded response or the decoded return_Parameter object; doResponse
	 * reports nothing further to callback after calling it.
	 */
	public abstract void processResult(Request<?> request, JSONObject result, Callback<?> callback);
}
