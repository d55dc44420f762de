/*
 * Reads and writes a family's SMS and email notification settings and asks for the latest Android
 * app version, each as a REST request with its own service number. The two notification methods
 * run the same checks in order and stop at the first that fails: SDK initialised (-9), family id
 * present (-5), login bean cached (-10), and family known to that login (016). processResult then
 * turns each reply into its result object by service number: 15001 for reading settings, 15002 for
 * writing them and 15003 for the version.
 */
package com.huawei.netopen.mobile.sdk.impl.service.system;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.FamilyBean;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.BaseService;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.service.system.ISystemService;
import com.huawei.netopen.mobile.sdk.service.system.pojo.LatestAppVersionInfo;
import com.huawei.netopen.mobile.sdk.service.system.pojo.NotificationConfig;
import com.huawei.netopen.mobile.sdk.service.system.pojo.NotificationStatus;
import com.huawei.netopen.mobile.sdk.service.system.pojo.SetNotificationConfigResult;
import com.huawei.netopen.mobile.sdk.wrapper.SystemWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemService extends BaseService implements ISystemService
{
	private final static String TAG = SystemService.class.getName();
	
	@Override
	public void getNotificationConfig(String familyId, Callback<NotificationConfig> callback){
		
		if(!MobileSDKInitalCache.hasCalledInitMethod()){
			callback.exception(new ActionException("-9"));
			return;
		}
		
		if(StringUtils.isEmpty(familyId)){
			callback.exception(new ActionException("-5"));
			return;
		}
		
		
		// The login bean comes from the SDK's shared cache, so these calls need a logged-in
		// session held in that cache.
		LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
		if(loginBean == null){
			callback.exception(new ActionException("-10"));
			return;
		}
		

		FamilyBean familyBean = loginBean.getFamilyBean(familyId);
		if(familyBean == null){
			callback.exception(new ActionException("016"));
			return;
		}

		// The family id sent is the one held by the cached FamilyBean, not the caller's string.
		JSONObject param = SystemWrapper.createGetNotificationConfigPacket(familyBean.getFamilyId());
		Request<NotificationConfig> request = new Request<NotificationConfig>(this, 15001, Request.Method.GET, "rest/app/1.0/userFamilyInfo", param, callback);
		sendRequest(request);
	}

	
	
	@Override
	public void setNotificationConfig(String familyId, NotificationConfig notificationConfig,
			Callback<SetNotificationConfigResult> callback) {
		
		if(!MobileSDKInitalCache.hasCalledInitMethod()){
			callback.exception(new ActionException("-9"));
			return;
		}
		
		if(StringUtils.isEmpty(familyId)){
			callback.exception(new ActionException("-5"));
			return;
		}
		
		LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
		if(loginBean == null){
			callback.exception(new ActionException("-10"));
			return;
		}
		
		FamilyBean familyBean = loginBean.getFamilyBean(familyId);
		if(familyBean == null){
			callback.exception(new ActionException("016"));
			return;
		}

		// Only the SMS and email statuses of the config are sent, to the same path that the read
		// uses with GET.
		JSONObject param = SystemWrapper.createSetNotificationConfigPacket(familyBean.getFamilyId(), notificationConfig.getSms(), notificationConfig.getEmail());
		Request<SetNotificationConfigResult> request = new Request<SetNotificationConfigResult>(this, 15002, Request.Method.POST, "rest/app/1.0/userFamilyInfo", param, callback);
		sendRequest(request);
	}
	
	
	@Override
	public void processResult(Request request, JSONObject json, Callback callback) {
		int serviceNumber = request.getServiceNumber();
		
		switch (serviceNumber){
			case 15001:
				
				Logger.info(TAG, json.toString());
				
				// Any errCode other than "0" is reported as the generic code -99999.
				String errCode = JsonUtil.getParameter(json, "errCode");
				if(!errCode.equals("0")){
					callback.exception(new ActionException("-99999"));
					return;
				}
				
				// The reply keys are spelled smsNotifyFalg and emailNotifyFalg, so these names
				// must stay as written.
				String smsNotifyFlag = JsonUtil.getParameter(json, "smsNotifyFalg");
				String emailNotifyFlag = JsonUtil.getParameter(json, "emailNotifyFalg");
				
				NotificationConfig notificationConfig = new NotificationConfig();
				// An empty flag leaves that channel unset, and NOTCONFIG becomes NOTBIND; any
				// other value must equal a NotificationStatus constant name exactly, because
				// Enum.valueOf throws IllegalArgumentException otherwise.
				if(!StringUtils.isEmpty(smsNotifyFlag)){
					boolean notConfigured = smsNotifyFlag.equals("NOTCONFIG");
					NotificationStatus status = notConfigured?NotificationStatus.NOTBIND:NotificationStatus.valueOf(smsNotifyFlag);
					notificationConfig.setSms(status);
				}
				if(!StringUtils.isEmpty(emailNotifyFlag)){
					boolean notConfigured = emailNotifyFlag.equals("NOTCONFIG");
					NotificationStatus status = notConfigured?NotificationStatus.NOTBIND:NotificationStatus.valueOf(emailNotifyFlag);
					notificationConfig.setEmail(status);
				}
				callback.handle(notificationConfig);
				break;
	
			case 15002:
				SetNotificationConfigResult setNotificationConfigResult = new SetNotificationConfigResult();
				// A write reply is reported as success without reading its body.
				setNotificationConfigResult.setSuccess(true);
				callback.handle(setNotificationConfigResult);
				break;
				
			case 15003:
				LatestAppVersionInfo latestAppVersionInfo = new LatestAppVersionInfo();
				// optString returns an empty string for a missing key, so absent fields come
				// through as empty rather than null.
				latestAppVersionInfo.setAppVersionName(json.optString("verName"));
				latestAppVersionInfo.setAppVersionCode(json.optString("verCode"));
				latestAppVersionInfo.setAppVersionUrl(json.optString("apkUrl"));
				latestAppVersionInfo.setAppVersionDescription(json.optString("updateContent"));
				
				callback.handle(latestAppVersionInfo);
				break;
				
			// Unknown service numbers are ignored, and the callback is not called.
			default:
				break;
		}
	}
	
	@Override
	public void getLatestAppVersion(Callback<LatestAppVersionInfo> callback){
		JSONObject json = new JSONObject();
		try {
			json.put("phoneType", "android");
		} catch (JSONException e) {
			// The request below is still sent if adding phoneType fails, because the error is only
			// logged.
			Logger.error(TAG, "", e);
		}
		// The version lookup skips the init and login checks and tells the server only the phone
		// type.
		Request<LatestAppVersionInfo> request = new Request<LatestAppVersionInfo>(this, 15003, Request.Method.GET, "rest/queryAppversion?", json, callback);
		sendRequest(request);
	}
	
	
	
	
}
