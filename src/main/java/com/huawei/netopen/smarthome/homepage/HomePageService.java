/*
 * Fetches the user's profile from the system setting endpoint and saves a non-empty name as the
 * nickname in shared preferences. loadData replaces homePageData with a fresh empty HomePageData
 * and then sends the request. getHomePageData therefore returns null before the first loadData
 * call.
 */
package com.huawei.netopen.smarthome.homepage;

import android.content.Context;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页后台请求服务
 */
public class HomePageService {

	private static final String TAG = HomePageService.class.getName();

	private Context context;

	// 首页数据承载对象
	private HomePageData homePageData;

	// 首页数据加载完成的回调
	private HomePageLoadCallback callback;

	public HomePageService(Context context, HomePageLoadCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Each call discards any earlier HomePageData.
	 */
	public void loadData() {
		homePageData = new HomePageData();
		getUserInfo();
	}

	/**
	 * 获取用户信息并保存昵称
	 */
	private void getUserInfo() {
		// The setType value selects the query and is sent as the systemPara string.
		JSONObject obj = new JSONObject();
		try {
			obj.put("setType", "GET_USER_INFO");
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		Map<String, String> params = new HashMap<String, String>();
		// Token and clientId come from shared preferences and are read at call time.
		params.put("token", BaseSharedPreferences.getString("token"));
		params.put("clientId", BaseSharedPreferences.getString("clientId"));
		params.put("systemPara", obj.toString());
		HttpProxy.getInstance().post(new SoftReference<Context>(context), TAG,
		        RestUtil.getPath() + "rest/systemSettingAPP?", params,
				null, new IHWHttp.HttpResponse<String>() {

					@Override
					public void onResponse(String result) {
						try {
						    // An empty body is ignored, and the stored nickname is left unchanged.
						    if (result.length() > 0) {
						        JSONObject response = new JSONObject(result);
						        String errorCode = RestUtil.getErrorCode(response);
	                            if ("0".equals(errorCode) && response.has("systemParaResult")) {
	                                // systemParaResult is read as a string and then parsed again
	                                // into its own object.
	                                JSONObject dataObject = new JSONObject(JsonUtil.getParameter(response,
	                                        "systemParaResult"));
	                                String name = JsonUtil.getParameter(dataObject, "name");
	                                if (!StringUtils.isEmpty(name)) {
	                                    BaseSharedPreferences.setString("nickName", name);
	                                }
						        }
						    }
						} catch (JSONException e) {
							// Parse failures are logged and swallowed, so the nickname keeps its
							// previous value.
							Logger.error(TAG, "", e);
						}
					}

					@Override
					public void onErrorResponse(Exception error) {

					}
				});
	}

	public HomePageData getHomePageData() {
		return homePageData;
	}

}
