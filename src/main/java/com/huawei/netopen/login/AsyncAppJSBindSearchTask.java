/*
 * Runs the ONT bind search on a background thread and reports the outcome to the calling screen's
 * handler. The challenge code and ONT MAC from the reply are saved to shared preferences, where
 * the activation request later reads LOCAL_ONT_MAC. The result is wrapped in a JSON object with
 * errCode "0", "-1" or "-6" and returned inside the shared AppJSCallbackParam.
 */
package com.huawei.netopen.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppJSCallbackParam;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.sc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncAppJSBindSearchTask extends AsyncTask<String, String, String> {
	
	private static final String TAG = AsyncAppJSBindSearchTask.class.getName();
	
	/**
	 * 全局上下文，当前调用的Activity
	 */
	private Context context;
	
	/**
	 * 调用Activity的Handler，用于发送消息
	 */
	private BaseHandler<BaseHandlerCallBack> handler;
	
	/**
	 * 根据AppJS规范，需要传递函数名，参数等信息
	 */
	private AppJSCallbackParam callbackParam;

	/**
	 * 自定义构造函数
	 * @param context
	 * @param handler
	 * @param param
	 */
	public AsyncAppJSBindSearchTask(Context context, BaseHandler<BaseHandlerCallBack> handler, AppJSCallbackParam param) {
		this.context = context;
		this.handler =handler;
		this.callbackParam = param;
	}
	
	/**
	 * Runs off the main thread; the execute arguments are ignored.
	 */
	@Override
	protected String doInBackground(String... params) {

		// 调用信息收集接口的方法，传递参数为当前环境的上下文context
		return NetworkUtils.bindSearch(context);
	}

	/**
	 * 页面中无网络或上报后有异常，页面均快速提示并返回
	 */
	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread with the string returned by doInBackground.
		Logger.debug(TAG, "bingsearch onPostExecute=" + result);
		super.onPostExecute(result);
		JSONObject returnJob = new JSONObject();
		JSONObject bindSearchJson;
		int resultFlag = 0;
		try {
			// An empty reply means the ONT did not answer and gives errCode "-6". Otherwise
			// ChallengeCode and MAC are saved even when FailReason is present.
			if (!StringUtils.isEmpty(result)) {
				bindSearchJson = new JSONObject(result);
				String challengeCode = JsonUtil
				.getParameter(bindSearchJson ,"ChallengeCode");
				BaseSharedPreferences.setString("ChallengeCode", challengeCode);
				String ontMac = JsonUtil.getParameter(bindSearchJson, "MAC");
				BaseSharedPreferences.setString("LOCAL_ONT_MAC", ontMac);
				// Success is the absence of FailReason; only then does arg1 become 1.
				if (!bindSearchJson.has("FailReason")) {
					resultFlag = 1;
					returnJob.put("errCode", "0");
				} else {
					returnJob.put("errCode", "-1");
					returnJob.put("errMsg", JsonUtil
		 					.getParameter(bindSearchJson, "FailReason"));
				}
			} else {
				returnJob.put("errCode", "-6");
				returnJob.put("errMsg", context.getString(R.string.ont_unresponsive));
			}
		} catch (JSONException e) {
			// Invalid JSON is only logged: returnJob then has no errCode and arg1 stays 0, but the
			// handler is still called.
			Logger.error(TAG , "", e);
		}
		// Without a handler the result is dropped, though the preferences have already been
		// updated.
		if (this.handler != null) {
			
			// 回调原生页面的handler
			Message msg = handler.obtainMessage();
			// The receiving handler matches on BIND_SEARCH_RESULT. dispatchMessage delivers synchronously,
			// and the shared callbackParam is modified in place.
			msg.what = RestUtil.Params.BIND_SEARCH_RESULT;
			msg.arg1 = resultFlag;
			this.callbackParam.setReturnObj(returnJob);
			msg.obj = callbackParam;
			handler.dispatchMessage(msg);
		}
		
	}

}
