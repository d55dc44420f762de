package com.huawei.netopen.common.entity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Base64;
import com.huawei.netopen.common.utils.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SecurityUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.login.OntPwdService;
import com.huawei.netopen.login.WebViewActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.securitymonitoring.SecurityMonitorActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceInfoActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeDeviceControlEntry;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJSBridge extends com.huawei.netopen.common.webviewbridge.AppJSBridge
implements BaseHandler.BaseHandlerCallBack {

	private final String TAG = AppJSBridge.class.getName();

	private BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;
    private String fromJsonStr;

	private String successFunction;

    private static class DismissDlgClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    }

    private List<DeviceInfo> netDeviceList = null;

    private JSONArray smartDevicesArray = null;

    private Context context;

    /**
     * 根据SN查询智能设备信息，结果回调给JS
     * 
     * @param deviceSN
     * @param frameName
     * @param onSuccess
     */
	@JavascriptInterface
	public void getSmartDeviceInfo(final String deviceSN,
			final String frameName, final String onSuccess) {

		ServiceAdapter<JSONObject> adapter = new ServicManager<JSONObject>()
				.getService(this.context,
						new ResponseLocal.Listener<JSONObject>() {
                            @Override
                            public void onResponse(
									RequestResult<JSONObject> response) {
								if (response != null
										&& response.getData() != null) {
									try {
										JSONArray reponseArray = response
												.getData().getJSONArray(
												"deviceList");
										int len = reponseArray.length();
										for (int i = 0; i < len; i++) {
											JSONObject dataObj = reponseArray
													.getJSONObject(i);
											String sn = JsonUtil
													.getParameter(dataObj, "sn");
											if (sn.equals(deviceSN)) {
												AppJSBridge.this.callBack(
														onSuccess, frameName,
														dataObj.toString());

												return;
											}
										}
									} catch (JSONException e) {
										Logger.error(TAG,
												"getSmartDeviceInfo JSONException",
												e);
									}
								}
								AppJSBridge.this.callBack(onSuccess, frameName,
										"");
							}
						});
		ArrayList<String> snList = new ArrayList<String>();
		snList.add(deviceSN);
		adapter.getSmartDeviceList(snList);

	}

	/**
	 * 通过设备通道下发设备动作，返回设备状态
	 * 
	 * @param jsonStr
	 * @param deviceSN
	 */
	@JavascriptInterface
	public String clickStatusButton(String jsonStr, String deviceSN) {
		Logger.info(this.TAG, "clickStatusButton -> jsonStr = " + jsonStr
				+ ", deviceSN = " + deviceSN);
		JSONObject jsonObject = new JSONObject();
		JSONObject jso = new JSONObject();
		try {
			// 初始化jsonobject 实体
			jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
			jsonObject.put("token", BaseSharedPreferences.getString("token"));
			jsonObject.put("clientId",
					BaseSharedPreferences.getString("clientId"));
			jsonObject.put("RpcMethod", "SetPlug-inParameterValues");
			jsonObject.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");
			jso.put("CmdType", "deviceManager.doAction");
			jso.put("device", deviceSN);
			jso.put("SequenceId", SecurityUtils.getSequenceId());
			jso.put("parameter", jsonStr);
			jsonObject.put("Parameter",
					SecurityUtils.encodeBase64(jso.toString()));
		} catch (JSONException e) {
			Logger.error(this.TAG, "", e);
		}
		try {
			JSONObject response = HttpProxy.getInstance().syncGet(this.TAG,
					"rest/deviceChannel?", jsonObject);
			String errorCode = RestUtil.getErrorCode(response);
			if ("0".equals(errorCode)) {
				String strResponse = JsonUtil.getParameter(response,
						"return_Parameter");
				if (!strResponse.isEmpty()) {
					strResponse = SecurityUtils.decodeBase64(strResponse);
					JSONObject object = new JSONObject(strResponse);
					String s = null;
					try {
						s = object.getString("Status");
					} catch (JSONException e) {
					}
					if (s == null) {
						s = "0";
					}
					SmartHomeDeviceControlEntry.setRefresh(true);
					return s;
				}
			}
		} catch (JSONException e) {
			Logger.error(this.TAG, "", e);
		}
		return "";
	}
	/**
	 * 执行设备动作，结果回调给JS
	 * 
	 * @param jsonStr
	 * @param deviceSN
	 * @param frameName
	 * @param onSuccess
	 */
	@JavascriptInterface
	public void executeDeviceAction(String jsonStr, String deviceSN,
			String frameName, String onSuccess) {

		final String theFrameName = frameName;
		final String theOnSuccess = onSuccess;

		ServiceAdapter<JSONObject> adapter = new ServicManager<JSONObject>()
				.getService(this.context,
						new ResponseLocal.Listener<JSONObject>() {
                            @Override
                            public void onResponse(
									RequestResult<JSONObject> response) {
								if ("0".equals(response.getResult())) {
									String status = null;
									try {
										status = response.getData().getString(
												"Status");
									} catch (JSONException e) {
									}
									if (status == null) {
										status = "0";
									}
									AppJSBridge.this.callBack(theOnSuccess,
											theFrameName, status);
									SmartHomeDeviceControlEntry.setRefresh(true);
								} else {
									AppJSBridge.this.callBack(theOnSuccess,
											theFrameName, "");
								}

							}
						});
		adapter.executeDeviceAction(jsonStr, deviceSN);

	}

	/**
	 * 宽带业务查询
	 * 
	 * @param serviceCodeList
	 * @param successFunction
	 * @param failFunction
	 */
	@JavascriptInterface
	public void broadbandQuery(final String serviceCodeList,
			final String successFunction, final String failFunction) {
		Logger.info(this.TAG, "broadbandQuery -> serviceCodeList = "
				+ serviceCodeList + ", successFunction = " + successFunction
				+ " , failFunction = " + failFunction);
		Message msg = this.handler.obtainMessage(11);
		Bundle bundle = new Bundle();
		bundle.putString("serviceCodeList", serviceCodeList);
		bundle.putString("successFunction", successFunction);
		bundle.putString("failFunction", failFunction);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * 宽带业务操作
	 * 
	 * @param operationList
	 * @param successFunction
	 * @param failFunction
	 */
	@JavascriptInterface
	public void broadbandOperate(final String operationList,
			final String successFunction, final String failFunction) {
		Logger.info(this.TAG, "broadbandOperate -> operationList = "
				+ operationList + ", successFunction = " + successFunction
				+ " , failFunction = " + failFunction);
		Message msg = this.handler.obtainMessage(12);
		Bundle bundle = new Bundle();
		bundle.putString("operationList", operationList);
		bundle.putString("successFunction", successFunction);
		bundle.putString("failFunction", failFunction);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * 宽带业务叠加
	 * 
	 * @param serviceCode
	 * @param basedOnMaxAbility
	 * @param successFunction
	 * @param failFunction
	 */
	@JavascriptInterface
	public void broadbandAdd(final String serviceCode,
			final String basedOnMaxAbility, final String successFunction,
			final String failFunction) {
		Logger.info(this.TAG, "broadbandAdd -> serviceCode = " + serviceCode
				+ ",basedOnMaxAbility = " + basedOnMaxAbility
				+ ", successFunction = " + successFunction
				+ " , failFunction = " + failFunction);
		Message msg = this.handler.obtainMessage(13);
		Bundle bundle = new Bundle();
		bundle.putString("serviceCode", serviceCode);
		bundle.putString("basedOnMaxAbility", basedOnMaxAbility);
		bundle.putString("successFunction", successFunction);
		bundle.putString("failFunction", failFunction);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * HTML5代码调用，添加画面显示区
	 * 
	 * @param jsonStr
	 * @param onSuccess
	 * @param onFail
	 */
	@Override
	@JavascriptInterface
	public void createVideoView(String jsonStr, String onSuccess, String onFail) {
		try {
			Logger.info(this.TAG, "createVideoView -> jsonStr = " + jsonStr
					+ ", onSuccess = " + onSuccess + " , onFail = " + onFail);
			JSONObject jso = new JSONObject(jsonStr);
			JSONObject layout = jso.getJSONObject("layout");
			String sn = jso.getString("sn");
			int x = layout.getInt("x");
			int y = layout.getInt("y");
			int width = layout.getInt("width");
			int height = layout.getInt("height");
			Message msg = this.handler.obtainMessage();
			msg.what = 16;
			Bundle bundle = new Bundle();
			bundle.putInt("x", x);
			bundle.putInt("y", y);
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			bundle.putString("sn", sn);
			bundle.putString("onSuccess", onSuccess);
			bundle.putString("onFail", onFail);
			msg.setData(bundle);
			this.handler.sendMessage(msg);
		} catch (JSONException e) {
			Logger.error(this.TAG, "", e);
		}
	}

	@Override
	@JavascriptInterface
	public void openURL(final String url, final String title,
			String frameName, String onSuccess) {

		if(url.contains("autoRecordSet") || url.contains("cameraSetting")){
            boolean refresh = false;
            
            if (this.context != null
                    && this.context instanceof WebViewActivity) {
                refresh = ((WebViewActivity) this.context).getCameraVedioFragment().displayAndRecording();
            }

            if (this.context != null
                    && this.context instanceof SmartDeviceInfoActivity) {
                refresh = ((SmartDeviceInfoActivity) this.context).getCameraVedioFragment().displayAndRecording();
            }
            
            if(refresh){  
                 DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener() {
                     
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         if (AppJSBridge.this.context != null
                                 && AppJSBridge.this.context instanceof WebViewActivity) {
                             ((WebViewActivity) AppJSBridge.this.context).reloadWebview();
                         }
                         
                         if (AppJSBridge.this.context != null
                                 && AppJSBridge.this.context instanceof SmartDeviceInfoActivity) {
                             ((SmartDeviceInfoActivity) AppJSBridge.this.context).reloadWebview();
                         }
                         
                         openWebviewActivity(url, title);
                         
                         dialog.dismiss();
                     }
                 };
                 checkVideaStop(R.string.leave_video, postiveBtnListener);
            }else{
                openWebviewActivity(url, title);
            }
        }else{
            openWebviewActivity(url, title);
        }
    }

	private void openWebviewActivity(final String url, final String title){
        AsyncTask<Void, Void, Boolean> startPluginTask = new AsyncTask<Void, Void, Boolean>(){
                
                @Override
                protected Boolean doInBackground(Void... params) {
                    // 先给视频页面发送停止指令
		    if(!MainActivity.cameraCloseFlag){
                        Intent intent = new Intent("stopDisplay");
                        BaseApplication.getInstance().sendBroadcast(intent);
                    }
                    //等待视频页面销毁
                    while(!MainActivity.cameraCloseFlag){
                        try {
                            Logger.debug(TAG, "wait for turn page");
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (InterruptedException e) {
                            return false;
                        }
                    }
                    
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    Bundle bundle = new Bundle();
                    bundle.putString("entry", url);
                    bundle.putString("title", title);
                    Intent intentPlugin = new Intent(AppJSBridge.this.context,
                            WebViewActivity.class);
                    intentPlugin.putExtras(bundle);
                    AppJSBridge.this.context.startActivity(intentPlugin);
                };
        };
        startPluginTask.executeOnExecutor(ThreadUtils.getFixedExecutorservice());
	}
	
	/**
	 * 弹出提示框，确认后再离开视频播放
	 * @param warmingText
	 * @param positiveBtnListener
	 */
	public void checkVideaStop( int warmingText,
			DialogInterface.OnClickListener positiveBtnListener) {
		AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context,false);
		builder.setMessage(context.getString(warmingText));
		builder.setTitle(context.getString(R.string.notice));
		builder.setPositiveButton(context.getString(R.string.dialog_OK),
				positiveBtnListener);
		builder.setNegativeButton(context.getString(R.string.dialog_Cancle),
				new DismissDlgClick());
		builder.create().show();
	}
	
	/**
	 * HTML5代码调用，移除窗口
	 * 
	 * @param onSuccess
	 * @param onFail
	 */
	@JavascriptInterface
	public void removeVideoView(String onSuccess, String onFail) {
		Logger.info(this.TAG, "removeVideoView -> onSuccess = " + onSuccess
				+ " , onFail = " + onFail);
		Message msg = this.handler.obtainMessage();
		msg.what = 17;
		Bundle bundle = new Bundle();
		bundle.putString("onSuccess", onSuccess);
		bundle.putString("onFail", onFail);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * HTML5代码调用，开始播放
	 * 
	 * @param onSuccess
	 * @param onFail
	 */
	@JavascriptInterface
	public void play(String onSuccess, String onFail) {
		Logger.info(this.TAG, "play -> onSuccess = " + onSuccess
				+ " , onFail = " + onFail);
		Message msg = this.handler.obtainMessage();
		msg.what = 18;
		Bundle bundle = new Bundle();
		bundle.putString("onSuccess", onSuccess);
		bundle.putString("onFail", onFail);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * HTML5代码调用，停止播放
	 * 
	 * @param onSuccess
	 * @param onFail
	 */
	@JavascriptInterface
	public void stop(String onSuccess, String onFail) {
		Logger.info(this.TAG, "stop -> onSuccess = " + onSuccess
				+ " , onFail = " + onFail);
		Message msg = this.handler.obtainMessage();
		msg.what = 19;
		Bundle bundle = new Bundle();
		bundle.putString("onSuccess", onSuccess);
		bundle.putString("onFail", onFail);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/**
	 * 查询用户的基础宽带数据
	 * 
	 * @param successFunction
	 * @param failFunction
	 */
	@JavascriptInterface
	public void queryBasicBroadband(final String successFunction, String failFunction) {
		Logger.info(this.TAG, "queryBasicBroadband -> successFunction = "
				+ successFunction + " , failFunction = " + failFunction);

		Message msg = handler.obtainMessage(14);
		Bundle bundle = new Bundle();
		bundle.putString("successFunction", successFunction);
		bundle.putString("failFunction", failFunction);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * 根据带宽设置基础宽带
	 * @param usInternetBandwidth
	 * @param dsInternetBandwidth
	 * @param successFunction
	 * @param failFunction
	 */
	@JavascriptInterface
	public void setBasicBroadband(final String usInternetBandwidth, final String dsInternetBandwidth,
			final String successFunction, final String failFunction) {
		Logger.info(this.TAG, "setBasicBroadband -> usInternetBandwidth = "
				+ usInternetBandwidth + " , dsInternetBandwidth = " +dsInternetBandwidth 
				+ ", successFunction = " + successFunction + " , failFunction = " + failFunction);
		
		Message msg = handler.obtainMessage(15);
		Bundle bundle = new Bundle();
		bundle.putString("usInternetBandwidth", usInternetBandwidth);
		bundle.putString("dsInternetBandwidth", dsInternetBandwidth);
		bundle.putString("successFunction", successFunction);
		bundle.putString("failFunction", failFunction);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 打开摄像头
	 * 
	 * @param deviceSN
	 * @param deviceName
	 * @param roomId
	 * @param deviceType
	 * @param brandName
	 */
	@JavascriptInterface
	public void openCamera(String deviceSN, String deviceName, String roomId,
			String deviceType, String brandName) {
		Logger.info(this.TAG, "openCamera -> sn = " + deviceSN + " , name = "
				+ deviceName + ",roomId = " + roomId + ", deviceType = "
				+ deviceType + ", brandName = " + brandName);

		Intent cameraIntent = new Intent(this.context,
				SecurityMonitorActivity.class);

		Bundle cameraBundle = new Bundle();
		cameraBundle.putString("sn", deviceSN);
		cameraBundle.putString("name", deviceName);
		cameraBundle.putString("roomId", roomId);
		cameraBundle.putString("typeName", deviceType);
		cameraBundle.putString("brand", brandName);
		cameraIntent.putExtras(cameraBundle);
		this.context.startActivity(cameraIntent);

	}
	
	@JavascriptInterface
	public void getCurrentSecurityMode(final String frameName, final String functionName ) {
		Logger.error("getCurrentSecurityMode", "getCurrentSecurityMode");
		Message msg = this.handler.obtainMessage(36);
		Bundle bundle = new Bundle();
		bundle.putString("frameName", frameName);
		bundle.putString("functionName", functionName);
		msg.setData(bundle);
		this.handler.sendMessage(msg);

	}

    @JavascriptInterface
    public void setCurrentSecurityMode(final String mode , final String frameName, final String functionName) {
        Logger.info(this.TAG,
                "setCurrentSecurityMode");
        Message msg = this.handler.obtainMessage(37);
        Bundle bundle = new Bundle();
        bundle.putString("frameName", frameName);
        bundle.putString("functionName", functionName);
        bundle.putString("mode", mode);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }
    @JavascriptInterface
    public void getSecurityModeDetail(final String mode, final String functionName) {
        Logger.info(this.TAG, "getCurrentSecurityModeDetail");
        Message msg = this.handler.obtainMessage(38);
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }
    @JavascriptInterface
    public void setSecurityModeDetail(final String content, final String functionName) {
        Logger.error(TAG, "1685--" + "content--" + content);
        Message msg = this.handler.obtainMessage(39);
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("functionName", functionName);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void sendMsgToGateway(final String jsonStr, final String onSuccess){
        fromJsonStr = jsonStr;
        successFunction = onSuccess;
        Logger.info(TAG, "sendMsgToOnt fromJsonStr= "+fromJsonStr);
        BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(
              this);
        OntPwdService ontPwdService = new OntPwdService(context, mhandler);
        if(!Util.isEmpty(BaseSharedPreferences.getString("local_token"))){
            Logger.info(TAG, "check pwd");
            sendMsgToOnt("");
        }else{
            // 弹出对话框输入密码
            Logger.info(TAG, "get pwd");
            ontPwdService.getOntPwd();
        }
    }
    
    private void sendMsgToOnt(String pwd) {
        Logger.info(TAG, "start sendMsgToOnt");
        String token;

        if (Util.isEmpty(pwd)) {
            token = BaseSharedPreferences.getString("local_token");
        } else {
            token = NetworkUtils.getOntTokenByPwd(pwd);
        }
        
        Bundle bundle = new Bundle();
        Message msg = handler.obtainMessage(34);
        try {
            JSONObject jso = new JSONObject(fromJsonStr);
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("Token", token);
            
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("RPCMethod", "Post1");
            jsonObj.put("ID", Util.createID());
            jsonObj.put("Plugin_Name", "com.huawei.smartgateway.nas");
            jsonObj.put("Version", "1.0");
            jsonObj.put("Parameter", Base64.encode(jso.toString().getBytes("UTF-8")));
            
            Iterator<?> it = jso.keys();
            String key = null;
            while(it.hasNext()){
                key = (String) it.next();   //获得key
                if("Plugin_Name".equals(key)){
                    jsonObj.put("Plugin_Name", jso.getString(key));

                }  else if ("Parameter".equals(key)) {
					try {
						jsonObj.put("Parameter",
								SecurityUtils.encodeBase64(jso.getString(key)));
					} catch (JSONException e) {
						jsonObj.put("Parameter",
								SecurityUtils.encodeBase64(jso.getJSONObject(key).toString()));
					}
                }

            }
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            NetworkUtils.intToIp(wifiManager.getDhcpInfo().gateway);
            String rtnParaStr = NetworkUtils.sendMessage(NetworkUtils.intToIp(wifiManager.getDhcpInfo().gateway), jsonObj.toString()); 
            Logger.info(TAG, " sendMsgToOnt rtnParaStr = "+rtnParaStr);
            bundle.putString("callBackFunction", successFunction);
            bundle.putString("result", rtnParaStr);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }catch (UnsupportedEncodingException e1) {
            Logger.info(TAG, "", e1);
        }  catch (JSONException e) {
            Logger.error(TAG, "sendMsgToOnt fromJsonStr error");
            bundle.putString("callBackFunction", successFunction);
            bundle.putString("result", "");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
	@JavascriptInterface
	public int getNetworkState(){
		return NetworkUtils.getNetworkState(context);
	}
	
    @JavascriptInterface
    public int getOntState(){
        return BaseApplication.getInstance().getOntState();
    }
	
    @JavascriptInterface
    public void redirectAuthURL(final String data, final String successFunction,
            final String failFunction){

        Logger.info(TAG, "redirectAuthURL -> data = " + data
                + ", successFunction = " + successFunction
                + " , failFunction = " + failFunction);
        
        Message msg = handler.obtainMessage(53);
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putString("successFunction", successFunction);
        bundle.putString("failFunction", failFunction);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

	@Override
	@JavascriptInterface
	public void getNetworkInfo(String frameName, String functionName) {
		smartDevicesArray = null;
		netDeviceList = null;
		queryOntNetDevice(frameName, functionName);
		queryOntSmartDevice(frameName, functionName);
		queryOntOnlineStatus(frameName, functionName);
	}
	
	@JavascriptInterface
	public void getCloudStorageData(String frameName, String functionName){
		Logger.info(TAG, "getCloudStorageData -> frameName = " + frameName
				+ " , functionName = " + functionName);

		Message msg = new Message();
		msg.what = 54;
		Bundle bundle = new Bundle();
		bundle.putString("frameName", frameName);
		bundle.putString("functionName", functionName);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
