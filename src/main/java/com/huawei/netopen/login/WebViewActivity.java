/*
 * Hosts a local plugin page in a WebView and serves the page's requests to native code. The
 * AppJSBridge object added to the page posts Messages to mhandler. Those Messages arrive in
 * callBack(Message), which passes each request to a helper: REST calls through HttpProxy,
 * security-mode and device calls through ServicManager adapters, camera controls on an embedded
 * video fragment, or a multi-step storage upload. Every helper answers the page through
 * callBack(String, String), which runs a javascript: URL naming the page's function. The upload
 * flow shares state across threads through putObjInfoMap, thread and timer, and its steps must run
 * in order: prepare the map, check space, then upload.
 */
package com.huawei.netopen.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.WoConnector;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppConfig;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.entity.PluginItem;
import com.huawei.netopen.common.entity.PluginSingleManagement;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SafeText;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.utils.SmartHomeCacheUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.ICloudService;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.impl.CloudServiceImpl;
import com.huawei.netopen.smarthome.interfaces.storage.impl.StorageServiceManager;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageFilePojo;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.StorageObject;
import com.huawei.netopen.smarthome.securitymonitoring.CameraMemoryActivity;
import com.huawei.netopen.smarthome.securitymonitoring.CameraMemoryBelarusActivity;
import com.huawei.netopen.smarthome.securitymonitoring.CameraVedioFragment_new;
import com.huawei.netopen.smarthome.securitymonitoring.SecurityMonitorActivity;
import com.huawei.netopen.smarthome.smartdevice.AddDeviceManufacturerListActivity;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.MyWebViewClient;
import com.huawei.netopen.smarthome.smartdevice.SmartDeviceIndexActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneIndexActivity;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;
import com.huawei.netopen.speedup.BroadbandWrapper;
import com.huawei.netopen.storage.DcimActivity;
import com.huawei.netopen.storage.FamilyStorageIndexActivity;
import com.huawei.netopen.storage.StorageConstants;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity plays two roles. AppJSBridge is given mhandler, so every page request comes back
 * here as a Message, and every answer goes out on the same WebView.
 */
public class WebViewActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack
{
	/**
	 * Plugin description read from the "plugin" extra. Start and stop requests send its name. When
	 * no "entry" extra is given, its entry builds the page URL, so these paths need it set.
	 */
	private AppConfig config;

	private WebView wView;

	/**
	 * File-chooser callback. onActivityResult uses it once for CHOSE_FILE and then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Upload worker started by doStorageService. onKeyDown interrupts it when the back key is
	 * pressed.
	 */
	private Thread thread;

	/**
	 * Parameters of the pending upload: onSuccess, process, uploadPath, storageObject and
	 * CloudType. putObject replaces the whole map. StorageRunnable and the space-failure branch
	 * call toString on these entries directly, so each one must be present before those messages
	 * arrive.
	 */
	private Map<String, Object> putObjInfoMap = new HashMap<String, Object>();

	/**
	 * Timer handed to the storage service for the current upload. It is only swapped, cancelled or
	 * cleared inside blocks synchronized on the activity. StorageRunnable replaces it on a worker
	 * thread, while onKeyDown and onDestroy cancel it on the UI thread.
	 */
	private Timer timer = new Timer();

	/**
	 * One-shot guard for OPEN_ACTIVITY. The first navigation clears it and finishes the activity,
	 * so a second request that arrives before the activity is gone opens nothing more.
	 */
	private boolean ifFinishOpenActivity = true;

	/**
	 * Smart-home plugins loaded by getDeviceList just before parseDeviceListData walks them. It
	 * stays null until then.
	 */
	List<PluginItem> pluginList;

	/**
	 * Set from FragmentSendListener when the video goes full screen. onKeyDown checks it so the
	 * back key leaves full screen first.
	 */
	private boolean isLandScreen = false;

	/**
	 * Handler shared by the JS bridge, the storage services and the cloud connector. All their
	 * messages come back to callBack(Message) on this handler's thread.
	 */
	private BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler;

	private View topDefault;

	private TextView topCenterTitle;

	private ImageView topLeftBtn, topRightBtn;

	/**
	 * Request code for the picture picker. Its result goes to the page function stored in
	 * upPicWebReqCallbackFun.
	 */
	public static final int OPEN_DCIM = 2;

	/**
	 * Request code that onActivityResult checks to pass the chooser's Uri to mUploadMessage.
	 */
	private static final int CHOSE_FILE = 3;

	/**
	 * Hidden container for the camera fragment, added as a child of the WebView. WebView extends
	 * AbsoluteLayout, so its position is set with AbsoluteLayout parameters.
	 */
	public View videoView = null;

	/**
	 * deviceSN holds the camera serial from the intent or from the last video-create request.
	 * deviceName holds the last title set through SET_TITLE_BAR. Both are passed to the camera
	 * fragment.
	 */
	private String path, deviceSN, deviceName;

	private static final String TAG = WebViewActivity.class.getName();

	private CameraVedioFragment_new cameraVedioFragment = null;

	/**
	 * Pixel rectangle of the embedded video from the last addVideoView, kept so the portrait size
	 * can be restored after full screen.
	 */
	private AbsoluteLayout.LayoutParams originalParams;

	/**
	 * Generic failure answer sent to a page function when a request cannot be parsed or the HTTP
	 * call fails.
	 */
	private static final String ERR_JSON = "{\"errCode\": \"-1\",\"errMes\":\"Connection is unusual, please try again later\"}";
	
	/**
	 * Name of the page function that receives the picture-picker result. It stays empty until
	 * CHOSE_FILE_API stores a name.
	 */
	private String upPicWebReqCallbackFun = "";

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// Created before the bridge, because the bridge posts every page request through it.
		mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
		topDefault = findViewById(R.id.top_webview);
		topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
		topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
		// Back arrow. If the fragment is showing or recording video, the user first confirms
		// through the fragment's dialog and the activity finishes on OK. Otherwise it finishes at
		// once.
		topLeftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cameraVedioFragment != null)
				{
					// The finish flag is set before the check, so the fragment knows the screen is
					// closing whichever branch runs.
					cameraVedioFragment.setFinishFlag();
					if (cameraVedioFragment.displayAndRecording())
					{
						DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
								dialog.dismiss();
							}
						};
						cameraVedioFragment.checkVideaStop(R.string.leave_video, postiveBtnListener);
					}
					else
					{
						finish();
					}
				}
				else
				{
					finish();
				}
			}
		});
		topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
		topRightBtn.setVisibility(View.GONE);
		wView = (WebView) findViewById(R.id.webview);

	    WebSettings wSet = wView.getSettings();

		// Plugin pages are local HTML that call the bridge and keep state, so JavaScript, DOM
		// storage and database storage are enabled.
		wSet.setJavaScriptEnabled(true);
		wSet.setDefaultTextEncodingName("UTF-8");
		wSet.setAllowFileAccess(true);
		wSet.setPluginState(WebSettings.PluginState.ON);
		wSet.setSupportZoom(true); // 支持变形
		wSet.setDomStorageEnabled(true);
		wSet.setDatabaseEnabled(true);
		wView.setWebChromeClient(new WebChromeClient());
		MyWebViewClient webViewClient = new MyWebViewClient();
		wView.setWebViewClient(webViewClient);

		// Returning true consumes every long press, so the WebView's own long-press handling never
		// runs.
		wView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return true;
			}
		});

        wSet.setAllowFileAccessFromFileURLs(false);
        wSet.setAllowUniversalAccessFromFileURLs(false);
        // Built before any page loads, so a video-create request from the first page finds the
        // fragment in place.
        initVideoInvisibleView();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras, or an empty bundle, nothing is loaded and the WebView stays blank.
		if (bundle != null && !bundle.isEmpty())
		{
			if (bundle.containsKey("plugin"))
			{
				config = (AppConfig) bundle.getParcelable("plugin");
			}

			path = bundle.getString("path");
			deviceSN = bundle.getString("sn");
			String entry = bundle.getString("entry");

			String title = bundle.getString("title");
			if (title != null && !title.isEmpty())
			{
				topCenterTitle.setText(title);
			}

			// Registered before loadUrl so the first page can call AppJSBridge as soon as it runs.
			AppJSBridge pBridge = new AppJSBridge(WebViewActivity.this, mhandler, null, wView);
			wView.addJavascriptInterface(pBridge, "AppJSBridge");
			// 加载插件配置的入口文件
			if (entry != null)
			{
				Logger.debug(TAG, entry);
				if (entry.startsWith("file://"))
				{
					wView.loadUrl(entry);
				}
				else
				{
					wView.loadUrl(SafeText.safePath("file://" + entry));
				}

			}
			else
			{
				// Without an entry, the URL is the plugin path followed by config's entry file,
				// which requires the "plugin" extra.
				wView.loadUrl(SafeText.safePath("file:///" + path + config.getEntry()));
			}
		}

	}

	/**
	 * Answers a speed-up start or stop request. If the plugin was found and its page loaded, the
	 * success function gets "0". Otherwise a dialog is shown, and the fail function gets "-1" only
	 * when the user taps its button.
	 */
	private void sppedUp(int type, String msg, String sucessFunc, String failFunc)
	{
		boolean isInstall = isInstallPlugins(type, msg);
		if (!isInstall)
		{
			Logger.debug(TAG, "no speed plugin");
			showNoPluginDig(failFunc);
		}
		else
		{
			Logger.debug(TAG, "show speed plugin then to call back");
			callBack(sucessFunc, "0");
		}
	}

	/**
	 * Searches the installed smart apps for the one with the fixed speed-up name and stops at the
	 * first match. If the request text parses as JSON, that plugin's page is loaded into this
	 * WebView and true is returned. Invalid JSON, an empty app list or no matching app all give
	 * false.
	 */
	private boolean isInstallPlugins(int type, String msg)
	{
		boolean isInstall = false;
		List<App> appList = new ArrayList<App>();
		appList.addAll(PluginManager.getInstance().getSmartApps());
		if (!appList.isEmpty())
		{
			for (App app : appList)
			{
				if (!"HuaweiBodSpeedup".equals(app.getName()))
				{
					continue;
				}
				Logger.debug(TAG, "start load plugin");

				try
				{
					JSONObject json = new JSONObject(msg);
					loadSpeedPlugin(type, json, app);
					isInstall = true;
				}
				catch (JSONException e)
				{
					Logger.error(TAG, "speedup has a json err");
					isInstall = false;
				}
				Logger.debug(TAG, " plugin isInstall = " + isInstall);
				break;
			}

		}
		else
		{
			isInstall = false;

		}

		return isInstall;
	}

	private void loadSpeedPlugin(int interfaceType, JSONObject msg, App app)
	{
		Logger.debug(TAG, "start load plugin, data = " + msg.toString());
		StringBuffer sb = new StringBuffer(1024);
		sb.append("file:///" + app.getEntry());
		Logger.debug(TAG, "plugin path = " + app.getEntry());
		sb.append("?symbolicName=" + JsonUtil.getParameter(msg, "symbolicName"));
		sb.append("&service_code=" + JsonUtil.getParameter(msg, "service_code"));
		sb.append("&speed=" + JsonUtil.getParameter(msg, "speed"));
		sb.append("&symbolic_displayname=" + JsonUtil.getParameter(msg, "symbolic_displayname"));
		// session_timeout is appended only when the request has that key, so a missing key adds no
		// empty parameter. The type key below is handled the same way.
		String sessionTimeout = JsonUtil.getParameter(msg, "session_timeout");
		if (msg.has("session_timeout"))
		{
			sb.append("&session_timeout=" + sessionTimeout);
		}

		// SPEEDUP_START: speedup start, otherwise stop
		sb.append("&interfaceType=" + (AppJSBridge.SPEEDUP_START == interfaceType ? "start" : "stop"));
		String type = JsonUtil.getParameter(msg, "type");
		if (msg.has("type"))
		{
			sb.append("&type=" + type);
		}

		Logger.debug(TAG, "load plugin url = " + sb.toString());
		wView.loadUrl(sb.toString());
	}

	/**
	 * Tells the user the speed-up plugin is not installed. The page's fail function is called only
	 * from the button handler, after the dialog is dismissed.
	 */
	private void showNoPluginDig(final String failFunc)
	{
		AppBasicDialog.Builder builder = new AppBasicDialog.Builder(WebViewActivity.this, Boolean.valueOf(false));
		builder.setMessage(R.string.no_install_speed);
		builder.setTitle(R.string.logo_alert);
		builder.setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				callBack(failFunc, "-1");
			}
		});

		builder.create().show();
	}

	// JS直接调ssl接口
	private void operatePluginAction(String action, String symbolicName, final String callFuction)
	{

		// Sends a start or stop request for the named plugin, together with the stored MAC, token
		// and clientId. The page function gets "0" when the server error code is "0", "1" for any
		// other code, and "failure" when the call itself fails. A null or empty function name
		// means nothing is called back.
		JSONObject mJsonObject = new JSONObject();
		try
		{
			mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
			mJsonObject.put("token", BaseSharedPreferences.getString("token"));
			mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
			mJsonObject.put("Action", action);
			mJsonObject.put("symbolicName", symbolicName);
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "operate plugin failed with json exception.", e);
		}

		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/operatePlugin?", mJsonObject, null,
				new IHWHttp.HttpResponse<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{

						// 解析服务器端解析
						String strResponse = JsonUtil.getParameter(response, "return_Parameter");
						// The decoded return parameter is only logged. The page receives just the
						// status string.
						strResponse = SecurityUtils.decodeBase64(strResponse);
						Logger.debug(TAG, "getData" + strResponse);

						if (null == callFuction || "".equals(callFuction))
						{
							return;
						}

						if ("0".equals((RestUtil.getErrorCode(response))))
						{
							callBack(callFuction, "0");
						}
						else
						{
							callBack(callFuction, "1");
						}
					}

					// 返回失败
					@Override
					public void onErrorResponse(Exception error)
					{
						Logger.error(TAG, "operatePluginAction", error);
						if (null == callFuction || "".equals(callFuction))
						{
							return;
						}

						callBack(callFuction, "failure");
					}
				});
	}

	// JS直接调ssl接口
	private void transMessage(String jsonMsg, final String callFuction)
	{

		// Forwards a page message over the device channel. Default fields are set first, then keys
		// found in the message override them. A Plugin_Name key replaces the plugin name. A
		// Parameter key replaces the encoded parameter, which otherwise is the whole message in
		// Base64.
		JSONObject mJsonObject = new JSONObject();
		try
		{
			mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
			mJsonObject.put("token", BaseSharedPreferences.getString("token"));
			mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
			mJsonObject.put("RpcMethod", "SetPlug-inParameterValues");
			mJsonObject.put("Plugin_Name", "com.chinamobile.zhejiang.ypspeedup");

			JSONObject json = new JSONObject(jsonMsg);

			mJsonObject.put("RpcMethod", "SetPlug-inParameterValues");
			mJsonObject.put("Plugin_Name", "com.huawei.smarthome.proxy");
			mJsonObject.put("Parameter", SecurityUtils.encodeBase64(jsonMsg));
			for (Iterator<?> it = json.keys(); it.hasNext();)
			{
				String key = (String) it.next();
				if ("Plugin_Name".equals(key))
				{
					// 从ONT发过来的业务里取
					mJsonObject.put("Plugin_Name", json.getString(key));
				}

				if ("Parameter".equals(key))
				{
					// The Parameter value is first read as a string. If that throws, it is read as
					// a nested object and that object's JSON text is encoded instead.
					try
					{
						mJsonObject.put("Parameter", SecurityUtils.encodeBase64(json.getString(key)));
					}
					catch (JSONException e)
					{
						mJsonObject.put("Parameter", SecurityUtils.encodeBase64(json.getJSONObject(key).toString()));
					}
				}
			}
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
			callBack(callFuction, ERR_JSON);
			return;
		}

		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/deviceChannel?", mJsonObject, null,
				new IHWHttp.HttpResponse<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{

						// On error code "0" with a non-empty return_Parameter, the page gets the
						// decoded text. On success without it, or on any other code, the page gets
						// the raw response JSON.
						if ("0".equals(RestUtil.getErrorCode(response)))
						{
							// 解析服务器端解析
							String strResponse = JsonUtil.getParameter(response, "return_Parameter");
							if (!strResponse.isEmpty())
							{
								strResponse = SecurityUtils.decodeBase64(strResponse);
								callBack(callFuction, strResponse);
							}
							else
							{
								callBack(callFuction, response.toString());
							}
						}
						else
						{
							callBack(callFuction, response.toString());
						}
					}

					// 返回失败
					@Override
					public void onErrorResponse(Exception error)
					{
						Logger.error(TAG, "transMessage", error);
						// Every transport failure is answered with the same small JSON: errcode
						// "-1" and errmsg "http timeout".
						JSONObject obj = new JSONObject();
						try
						{
							obj.put("errcode", "-1");
							obj.put("errmsg", "http timeout");
							obj.put("retrun_message", "");
						}
						catch (JSONException e)
						{
							Logger.error(TAG, "JSONException", e);
						}
						callBack(callFuction, obj.toString());
					}
				});

	}

	/**
	 * 回调
	 * 
	 * @param function
	 *            函数名
	 * @param result
	 *            结果
	 */
	public void callBack(final String function, final String result)
	{
		// 结果放在JS单引号字符串里，需转义
		final String escapedResult = result == null ? null
				: result.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");

		// 在WebView所在线程中执行loadUrl
		if (wView != null)
		{
			// Posting to the WebView runs loadUrl on the view's own thread, so HTTP and storage
			// callbacks from other threads can answer the page. Example: function "done" with
			// result it's gives javascript: done('it\'s'). A null result is joined as the text
			// null, so the page receives 'null'. If wView is null, nothing is sent.
			wView.post(new Runnable()
			{
				@Override
				public void run()
				{
					wView.loadUrl("javascript: " + function + "('" + escapedResult + "')");
				}
			});
		}
	}

	/**
	 * Queries broadband service packets for the given service codes. On errCode "0", the
	 * serviceList field is turned into a real JSON array before the success function receives the
	 * object. Any other code sends an error JSON from getErrorJSONStr to the fail function. If
	 * building the packet throws, an empty request object is sent.
	 */
	private void broadbandQuery(final String serviceCodeList, final String successFunction, final String failFunction)
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj = BroadbandWrapper.queryBroadbandServicePacket(serviceCodeList);
		}
		catch (JSONException e1)
		{
			Logger.error(TAG, "", e1);
		}

		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/queryBroadband?", jsonObj, null,
				new IHWHttp.HttpResponse<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						String errCode = JsonUtil.getParameter(response, "errCode");
						if ("0".equals(errCode))
						{
							// formatJSONArray returns null only for a null response, and in that
							// case no function is called.
							JSONObject formatted = formatJSONArray(response, "serviceList");
							if (null != formatted)
							{
								callBack(successFunction, formatted.toString());
							}
						}
						else
						{
							Logger.error(TAG, "response errorCode is NOT OK. Please check to code: " + errCode);
							callBack(failFunction, getErrorJSONStr(errCode));
						}
					}

					// 返回失败
					@Override
					public void onErrorResponse(Exception error)
					{
						Logger.error(TAG, "queryFail error = " + error);
						callBack(failFunction, ERR_JSON);
					}
				});
	}

	/**
	 * Starts or stops broadband services from the operation list. Success passes the raw response,
	 * other codes pass an error JSON, and a transport failure passes ERR_JSON.
	 */
	private void broadbandOperate(String operateList, final String successFunction, final String failFunction)
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj = BroadbandWrapper.operationServicePacket(operateList);
		}
		catch (JSONException e1)
		{
			Logger.error(TAG, "", e1);
		}

		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/operate?", jsonObj, null,
				new IHWHttp.HttpResponse<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{

						String errCode = JsonUtil.getParameter(response, "errCode");
						if ("0".equals(errCode))
						{
							callBack(successFunction, response.toString());
						}
						else
						{
							Logger.error(TAG, "response errorCode is NOT OK. Please check: " + errCode);
							callBack(failFunction, getErrorJSONStr(errCode));
						}
					}

					// 返回失败
					@Override
					public void onErrorResponse(Exception error)
					{
						Logger.error(TAG, "setFail error = " + error);
						callBack(failFunction, ERR_JSON);
					}
				});
	}

	/**
	 * Activates one broadband service packet. It answers success, other error codes and transport
	 * failures the same way as broadbandOperate.
	 */
	private void broadbandAdd(String serviceCode, final String successFunction, final String failFunction)
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj = BroadbandWrapper.addBroadbandServicePacket(serviceCode);
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}
		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/addBroadband?", jsonObj, null,
				new IHWHttp.HttpResponse<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						String errCode = JsonUtil.getParameter(response, "errCode");
						if ("0".equals(errCode))
						{
							callBack(successFunction, response.toString());
						}
						else
						{
							Logger.error(TAG, "response errorCode is NOT OK. Please check to code: " + errCode);
							callBack(failFunction, getErrorJSONStr(errCode));
						}
					}

					// 返回失败
					@Override
					public void onErrorResponse(Exception error)
					{
						Logger.error(TAG, "orderFail error = " + error);
						callBack(failFunction, ERR_JSON);
					}
				});
	}

	/**
	 * Returns a copy of src in which the named field, which may arrive as text, is replaced by a
	 * parsed JSONArray. Example: {"errCode":"0","serviceList":"[{\"code\":\"a\"}]"} becomes
	 * {"errCode":"0","serviceList":[{"code":"a"}]}. Without the field it returns a plain copy. A
	 * null src gives null. If parsing fails, src itself is returned.
	 */
	@SuppressLint("NewApi")
	private JSONObject formatJSONArray(JSONObject src, String arrayName)
	{
		JSONObject object = null;
		if (null == src)
		{
			return object;
		}

		try
		{
			if (src.has(arrayName))
			{
				// parse the value of a name to JSONArray and store its value.
				JSONArray arrJ = new JSONArray(String.valueOf(src.opt(arrayName)));

				object = new JSONObject(src.toString());
				object.remove(arrayName);
				// put arrJ value to the name
				object.put(arrayName, arrJ);
			}
			else
			{
				object = new JSONObject(src.toString());
			}
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "JSONObject src = " + src, e);
			object = src;
		}
		return object;
	}

	/**
	 * Reads the user's contracted upstream and downstream rates. Success needs errCode "0" and a
	 * return_Parameter field. That field is Base64 JSON, and its UsInternetBandwidth and
	 * DsInternetBandwidth values go through BroadbandWrapper.kilo2Mega into usInternetBandwidth
	 * and dsInternetBandwidth for the page.
	 */
	private void bandwidthQuery(final String successFunction, final String failFunction)
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj = BroadbandWrapper.getUserContractInfoPacket();
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}

		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", jsonObj, null,
				new IHWHttp.HttpResponse<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						String errCode = JsonUtil.getParameter(response, "errCode");
						if ("0".equals(errCode) && response.has("return_Parameter"))
						{
							try
							{
								JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(response.getString("return_Parameter")));
								JSONObject obj = new JSONObject();
								obj.put("usInternetBandwidth", BroadbandWrapper.kilo2Mega(jsonPara.optString("UsInternetBandwidth")));
								obj.put("dsInternetBandwidth", BroadbandWrapper.kilo2Mega(jsonPara.optString("DsInternetBandwidth")));
								callBack(successFunction, obj.toString());
							}
							catch (JSONException e)
							{
								Logger.error(TAG, "", e);
								// A return parameter that is not valid JSON after decoding goes to
								// the fail function as ERR_JSON.
								callBack(failFunction, ERR_JSON);
							}
						}
						else
						{
							Logger.error(TAG, "response errorCode is NOT OK. Please check to code: " + errCode);
							callBack(failFunction, getErrorJSONStr(errCode));
						}
					}

					@Override
					public void onErrorResponse(Exception error)
					{
						Logger.error(TAG, "queryFail error = " + error);
						callBack(failFunction, ERR_JSON);
					}
				});
	}

	/**
	 * Sends new upstream and downstream rates to the same transmission endpoint bandwidthQuery
	 * uses. The request body comes from BroadbandWrapper.setUserContractInfoPacket.
	 */
	private void bandwidthSet(final String usInternetBandwidth, final String dsInternetBandwidth, final String successFunction,
			final String failFunction)
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj = BroadbandWrapper.setUserContractInfoPacket(usInternetBandwidth, dsInternetBandwidth);
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}

		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", jsonObj, null,
				new IHWHttp.HttpResponse<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						String errCode = JsonUtil.getParameter(response, "errCode");
						if ("0".equals(errCode))
						{
							callBack(successFunction, response.toString());
						}
						else
						{
							Logger.error(TAG, "response errorCode is NOT OK. Please check: " + errCode);
							callBack(failFunction, getErrorJSONStr(errCode));
						}
					}

					@Override
					public void onErrorResponse(Exception error)
					{
						Logger.error(TAG, "setFail error = " + error);
						callBack(failFunction, ERR_JSON);
					}
				});
	}

	/**
	 * Builds the error JSON for a server code, using ErrorCode's message or the code itself when
	 * no message is known. Example: code "7" with no known message gives {"errCode":
	 * "7","errMes":"7"}. A null or empty code gives an empty string, so the fail function receives
	 * ''.
	 */
	private String getErrorJSONStr(String errCode)
	{
		String errorJson = "";
		if (errCode != null && !errCode.isEmpty())
		{
			String errMes = ErrorCode.getErrorMsg(errCode);
			if (errMes == null)
			{
				errMes = errCode;
			}
			errorJson = "{\"errCode\": \"" + errCode + "\",\"errMes\":\"" + errMes + "\"}";
		}
		return errorJson;
	}

	/**
	 * Asks the security-mode service for one mode's details. A result other than "0" is answered
	 * {"errCode":"-1"}. A successful result whose Status is not "0" gets no answer at all.
	 * Otherwise the page receives the detail object under "detail"; org.json drops a null value,
	 * so a missing detail yields {}.
	 */
	public void getModeDetail(String modeType, final String functionName)
	{
		ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
		ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>()
		{
			@Override
			public void onResponse(RequestResult<JSONObject> response)
			{
				if (response.getResult() == null || !"0".equals(response.getResult()))
				{
					JSONObject returnObj = new JSONObject();
					try
					{
						returnObj.put("errCode", "-1");
					}
					catch (JSONException e)
					{
						Logger.error(TAG, "", e);
					}
					callBack(functionName, returnObj.toString());
				}
				else
				{
					JSONObject modeObject = response.getData();
					if (!"0".equals(JsonUtil.getParameter(modeObject, "Status")))
					{
						return;
					}

					try
					{
						JSONObject returnObj = new JSONObject();
						JSONObject detail = modeObject.optJSONObject("detail");
						returnObj.put("detail", detail);
						callBack(functionName, returnObj.toString());
					}
					catch (JSONException e)
					{
						Logger.error(TAG, "", e);
					}
				}
			}
		});
		serviceAdapter.getSecurityModeDetail(modeType);
	}

	/**
	 * Saves a mode's details. A failed result is answered {"errCode":"-1"}, a non-zero Status gets
	 * no answer, and success is answered {"errCode":"0"}.
	 */
	public void setModeDetail(String content, final String functionName)
	{
		ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
		ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>()
		{
			@Override
			public void onResponse(RequestResult<JSONObject> response)
			{
				if (response.getResult() == null || !"0".equals(response.getResult()))
				{
					JSONObject returnObj = new JSONObject();
					try
					{
						returnObj.put("errCode", "-1");
					}
					catch (JSONException e)
					{
						Logger.error(TAG, "", e);
					}
					callBack(functionName, returnObj.toString());
				}
				else
				{
					JSONObject orderObject = response.getData();
					if (!"0".equals(JsonUtil.getParameter(orderObject, "Status")))
					{
						return;
					}

					try
					{
						JSONObject returnObj = new JSONObject();
						returnObj.put("errCode", "0");
						callBack(functionName, returnObj.toString());
					}
					catch (JSONException e)
					{
						Logger.error(TAG, "", e);
					}
				}
			}
		});
		serviceAdapter.setSecurityModeDetail(content);
	}

	/**
	 * Answers the page with the cached smart devices, cut down to the fields the security-mode
	 * page uses. The plugin list is reloaded first because parseDeviceListData matches devices
	 * against it. An empty cache, or cache text that is not a JSON array, is answered
	 * {"errCode":"-1"}. Otherwise the page gets {"list":[...]}.
	 */
	public void getDeviceList(final String functionName)
	{
		JSONArray deviceList = null;

		if (!SmartHomeCacheUtil.getSmartDeviceCatche().isEmpty())
		{
			try
			{
				pluginList = PluginSingleManagement.getInstance().findPluginsInSingleMode("smarthome");
				deviceList = parseDeviceListData(new JSONArray(SmartHomeCacheManager.getSmartDeviceCatche()));
			}
			catch (JSONException e)
			{
				Logger.error(TAG, "", e);
			}
		}

		if (deviceList != null)
		{
			JSONObject returnObj = new JSONObject();
			try
			{
				returnObj.put("list", deviceList);

			}
			catch (JSONException e)
			{
				Logger.error(TAG, "", e);
			}
			callBack(functionName, returnObj.toString());
		}
		else
		{
			JSONObject returnObj = new JSONObject();
			try
			{
				returnObj.put("errCode", "-1");
			}
			catch (JSONException e)
			{
				Logger.error(TAG, "", e);
			}
			callBack(functionName, returnObj.toString());
		}
	}

	/**
	 * Maps each cached device to sn, deviceType (from the cache's name), name (from displayName)
	 * and roomName. It then finds the first plugin whose device type and brand equal the device's,
	 * ignoring case. From that plugin, only events and actions flagged for security mode are
	 * copied, each as an object with its description under name. Empty lists are left out. A JSON
	 * error ends the loop and returns the devices built so far.
	 */
	private JSONArray parseDeviceListData(JSONArray oResponse)
	{
		JSONArray returnDevArray = new JSONArray();
		try
		{
			for (int i = 0; i < oResponse.length(); i++)
			{
				JSONObject deviceObject = oResponse.getJSONObject(i);
				JSONObject tempObj = new JSONObject();
				tempObj.put("sn", deviceObject.optString("sn", ""));
				tempObj.put("deviceType", deviceObject.optString("name", ""));
				tempObj.put("name", deviceObject.optString("displayName", ""));
				tempObj.put("roomName", deviceObject.optString("roomName", ""));

				JSONArray eventList = new JSONArray();
				JSONArray actionList = new JSONArray();
				// pluginList must already have been loaded by getDeviceList.
				for (int j = 0, size = pluginList.size(); j < size; j++)
				{
					PluginItem item = pluginList.get(j);
					String strBrand = item.getConfig().getBrand();
					String strDeviceType = item.getConfig().getDeviceType();

					// 判断 deviceType 和 brand
					if (deviceObject.optString("name", "").equalsIgnoreCase(strDeviceType)
							&& deviceObject.optString("brand", "").equalsIgnoreCase(strBrand))
					{
						if (null != item.getConfig() && null != item.getConfig().getEventList() && !item.getConfig().getEventList().isEmpty())
						{
							for (SmartScenceEvent tempEvent : item.getConfig().getEventList())
							{
								if (tempEvent.isSecurityModeFlag())
								{
									JSONObject event = new JSONObject();
									event.put("name", tempEvent.getDescription());
									eventList.put(event);
								}
							}
						}

						if (null != item.getConfig() && null != item.getConfig().getActionList() && !item.getConfig().getActionList().isEmpty())
						{
							for (SmartScenceEvent tempAction : item.getConfig().getActionList())
							{
								if (tempAction.isSecurityModeFlag())
								{
									JSONObject action = new JSONObject();
									action.put("name", tempAction.getDescription());
									actionList.put(action);
								}
							}
						}
						// Only the first matching plugin contributes events and actions.
						break;
					}
				}

				if (eventList.length() > 0)
				{
					tempObj.put("eventList", eventList);
				}
				if (actionList.length() > 0)
				{
					tempObj.put("actionList", actionList);
				}
				returnDevArray.put(tempObj);
			}
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}
		return returnDevArray;
	}

	/**
	 * Reads the current security mode. A failed result is answered {"errCode":"-1"}, a non-zero
	 * Status gets no answer, and success is answered {"mode": value}. A response without a mode
	 * field is logged and not answered.
	 */
	public void getCurrentMode(final String functionName)
	{
		ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
		ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>()
		{
			@Override
			public void onResponse(RequestResult<JSONObject> response)
			{
				if (response.getResult() == null || !"0".equals(response.getResult()))
				{
					JSONObject returnObj = new JSONObject();
					try
					{
						returnObj.put("errCode", "-1");
					}
					catch (JSONException e)
					{
						Logger.error(TAG, "", e);
					}
					callBack(functionName, returnObj.toString());
				}
				else
				{
					Logger.debug(TAG, response.getData().toString());
					JSONObject modeObject = response.getData();
					if (!"0".equals(JsonUtil.getParameter(modeObject, "Status")))
					{
						return;
					}

					try
					{
						String mode = modeObject.getString("mode");
						JSONObject returnObj = new JSONObject();
						returnObj.put("mode", mode);
						callBack(functionName, returnObj.toString());
					}
					catch (JSONException e)
					{
						Logger.error(TAG, "", e);
					}
				}
			}
		});
		serviceAdapter.getCurrentSecurityMode();
	}

	/**
	 * Switches the active security mode. The page gets {"errCode":"0"} only when Status is "0". A
	 * failed result gets {"errCode":"-1"}. A missing Status field is only logged.
	 */
	public void switchCurrentMode(String modeType, final String functionName)
	{
		ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
		ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>()
		{
			@Override
			public void onResponse(RequestResult<JSONObject> response)
			{
				if (response.getResult() == null || !"0".equals(response.getResult()))
				{
					JSONObject returnObj = new JSONObject();
					try
					{
						returnObj.put("errCode", "-1");
					}
					catch (JSONException e)
					{
						Logger.error(TAG, "", e);
					}
					callBack(functionName, returnObj.toString());
				}
				else
				{
					try
					{
						if ("0".equals(response.getData().getString("Status")))
						{
							JSONObject returnObj = new JSONObject();
							returnObj.put("errCode", "0");
							callBack(functionName, returnObj.toString());
						}
					}
					catch (JSONException e)
					{
						Logger.error(TAG, "", e);
					}

				}
			}
		});
		serviceAdapter.switchCurrentMode(modeType);
	}

	/**
	 * Answers the camera list in two steps. The cached devices go out at once as
	 * {"type":0,"data":[...]}. Then findDevicesNew fetches a fresh list that arrives later as type
	 * 1, so the same page function is called twice. With an empty cache, neither call happens.
	 */
	private void getDeviceData(final String functionName)
	{
		try
		{
			if (!SmartHomeCacheManager.getSmartDeviceCatche().isEmpty())
			{
				JSONArray tempArray = new JSONArray(SmartHomeCacheManager.getSmartDeviceCatche());
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("type", 0);
				jsonObj.put("data", tempArray);
				callBack(functionName, jsonObj.toString());
				findDevicesNew(null, functionName);
			}
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "", e);
		}
	}

	/**
	 * Fetches the smart device list for the given serials through the service adapter. A failed
	 * result is answered "{}". Success with data is answered {"type":1,"data":deviceList}. Success
	 * with null data gets no answer.
	 */
	public void findDevicesNew(List<String> deviceSnSet, final String functionName)
	{
		ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
		ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this, new ResponseLocal.Listener<JSONObject>()
		{
			@Override
			public void onResponse(RequestResult<JSONObject> response)
			{
				if (response.getResult() == null || !"0".equals(response.getResult()))
				{
					callBack(functionName, new JSONObject().toString());
				}
				else
				{
					JSONObject jsonObj;

					try
					{
						if (null != response.getData())
						{
							jsonObj = new JSONObject();
							jsonObj.put("type", 1);
							jsonObj.put("data", JsonUtil.getArrayParameter(response.getData(), "deviceList"));
							callBack(functionName, jsonObj.toString());
						}
					}
					catch (JSONException e)
					{
						Logger.error(TAG, "", e);
						callBack(functionName, new JSONObject().toString());
					}
				}
			}
		});
		serviceAdapter.getSmartDeviceList(deviceSnSet);
	}

	/**
	 * Posts the page's auth data, with the stored token and clientId, to the tpauth redirect
	 * endpoint. The raw response goes to the success function when its error code is "0" and to
	 * the fail function otherwise. A body that is not JSON, or a failed call, sends ERR_JSON to
	 * the fail function.
	 */
	public void redirectPluginAuth(String jsonData, final String successFunction, final String failFunction)
	{
		String token = BaseSharedPreferences.getString("token");
		String clientId = BaseSharedPreferences.getString("clientId");

		Logger.debug(TAG, RestUtil.getPath() + "rest/tpauth/redirectURL?");

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("clientId", clientId);
		params.put("data", jsonData);

		HttpProxy.getInstance().post(null, TAG, RestUtil.getPath() + "rest/tpauth/redirectURL?", params, null,
				new IHWHttp.HttpResponse<String>()
				{

					@Override
					public void onResponse(String response)
					{
						JSONObject object = null;
						try
						{
							object = new JSONObject(response);
						}
						catch (JSONException e)
						{
							Logger.error(TAG, "JSONException", e);
							callBack(failFunction, ERR_JSON);
						}
						// object stays null after a parse failure, so the error code is read only
						// from a body that parsed.
						if (null != object)
						{

							String errorCode = RestUtil.getErrorCode(object);
							if ("0".equals(errorCode))
							{
								callBack(successFunction, response);
							}
							else
							{
								callBack(failFunction, response);
							}
						}
					}

					@Override
					public void onErrorResponse(Exception error)
					{
						Logger.error(TAG, "redirectPluginAuth response = ", error);
						callBack(failFunction, ERR_JSON);
					}
				});
	}

	/**
	 * Posts a speed-up request to the given relative URL. The keys of jsonData are added after
	 * token and clientId, so keys with the same names in the data replace them. Success and
	 * failure both go to successFunction, the failure as ERR_JSON, so the page must tell them
	 * apart by content.
	 */
	public void transmissionSpeedup(final String url, final String jsonData, final String successFunction)
	{
		String token = BaseSharedPreferences.getString("token");
		String clientId = BaseSharedPreferences.getString("clientId");

		Logger.debug(TAG, RestUtil.getPath() + url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("clientId", clientId);
		getInputParams(jsonData, params);

		HttpProxy.getInstance().post(null, TAG, RestUtil.getPath() + url, params, null, new IHWHttp.HttpResponse<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Logger.debug(TAG, "transmissionSpeedup response = " + response);
				callBack(successFunction, response);
			}

			@Override
			public void onErrorResponse(Exception error)
			{
				Logger.error(TAG, "transmissionSpeedup response = ", error);
				callBack(successFunction, ERR_JSON);
			}
		});
	}

	/**
	 * 获取输入参数
	 * 
	 * @param jsonData
	 * @param params
	 */
	void getInputParams(String jsonData, Map<String, String> params)
	{
		// Copies each top-level key of jsonData into params as text through JsonUtil.getParameter.
		// Example: {"orderId":"9","speed":"100"} adds orderId=9 and speed=100. Invalid JSON leaves
		// params unchanged and is only logged at debug level.
		try
		{
			JSONObject obj = new JSONObject(jsonData);
			Iterator<?> it = obj.keys();
			while (it.hasNext())
			{
				String key = it.next().toString();
				String value = JsonUtil.getParameter(obj, key);
				params.put(key, value);
			}
		}
		catch (JSONException e)
		{
			Logger.debug(TAG, "JSONException", e);

		}
	}

	/**
	 * The back key is handled in this order: full-screen video first, then stopping the upload
	 * worker and timer, then web history, then the leave-video confirmation. Other keys go
	 * straight to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (isLandScreen && cameraVedioFragment != null)
			{
				// Clicking the fragment's landscape button returns the video to its embedded size,
				// and FragmentSendListener then updates isLandScreen.
				cameraVedioFragment.landScreenImg.performClick();
				return handled;
			}

			if (null != thread)
			{
				// Any back press beyond full screen interrupts the upload worker and cancels the
				// timer. The timer is cleared under the same lock StorageRunnable uses to replace
				// it.
				thread.interrupt();
			}

			synchronized (this)
			{
				if (null != timer)
				{
					timer.cancel();
					timer = null;
				}
			}

			// Web history comes before closing, so a plugin with several pages steps back one page
			// per press.
			if (wView.canGoBack())
			{
				wView.goBack();
				return handled;
			}

			// When a camera fragment exists, a confirmation appears only while video is shown or
			// recorded. If it is not, the key falls through to the superclass. With no fragment,
			// the activity finishes directly.
			if (cameraVedioFragment != null)
			{
				cameraVedioFragment.setFinishFlag();
				if (cameraVedioFragment.displayAndRecording())
				{
					DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
							dialog.dismiss();
						}
					};

					DialogInterface.OnClickListener nagtiveBtnListener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					};

					AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, Boolean.valueOf(false));
					builder.setMessage(getString(R.string.leave_video));
					builder.setTitle(getString(R.string.notice));
					builder.setPositiveButton(getString(R.string.dialog_OK), postiveBtnListener);
					builder.setNegativeButton(getString(R.string.dialog_Cancle), nagtiveBtnListener);
					builder.create().show();
					return handled;
				}
			}
			else
			{
				finish();
			}
		}

		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * Sends an L2TP tunnel command to the gateway. The page's params JSON gets CmdType and a new
	 * SequenceId. It is then encoded as UTF-8 Base64 into Parameter and wrapped with fixed RPC
	 * fields and the stored MAC, token and clientId. A JSON or encoding error is only logged, and
	 * the request is still sent with whatever fields were set.
	 */
	private void wanl2tpTunnelInterface(String cmdType, String params, final String successFunction, final String failFunction)
	{
		Logger.debug(TAG, "start send tunnel, cmdtype= " + cmdType);
		Logger.debug(TAG, "wanl2tpTunnelInterface, params= " + params);

		JSONObject json = new JSONObject();
		try
		{
			JSONObject paramsJson = new JSONObject(params);
			paramsJson.put("CmdType", cmdType);
			paramsJson.put("SequenceId", SecurityUtils.getSequenceId());
			json.put("RPCMethod", "Post");
			json.put("ID", "123");
			json.put("Plugin_Name", "Plugin_ID");
			json.put("Version", "1.0");
			json.put("MAC", BaseSharedPreferences.getString("mac"));
			json.put("token", BaseSharedPreferences.getString("token"));
			json.put("clientId", BaseSharedPreferences.getString("clientId"));
			json.put("Parameter", Base64.encode(paramsJson.toString().getBytes("UTF-8")));
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "here is a json err", e);
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.error(TAG, "", e);
		}

		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", json, null,
				new IHWHttp.HttpResponse<JSONObject>()
				{
					// 处理返回结果成功的报文
					@Override
					public void onResponse(JSONObject response)
					{
						String errorCode = RestUtil.getErrorCode(response);
						Logger.debug(TAG, "wanl2tpTunnelInterface --->" + response.toString());
						// Success needs error code "0" and a non-empty return_Parameter, whose
						// decoded text goes to the success function. Every other response goes raw
						// to the fail function. A transport failure sends an empty string to the
						// fail function.
						if (!"0".equals(errorCode))
						{
							Logger.debug(TAG, "errorCode = " + errorCode);
							Logger.debug(TAG, "return_Parameter is null ");
							callBack(failFunction, response.toString());
						}
						else
						{
							// 解析服务器端解析
							String strResponse = JsonUtil.getParameter(response, "return_Parameter");
							if (!strResponse.isEmpty())
							{
								Logger.debug(TAG, "wanl2tpTunnelInterface1 --->" + strResponse);
								strResponse = SecurityUtils.decodeBase64(strResponse);
								Logger.debug(TAG, "wanl2tpTunnelInterface2 --->" + strResponse);
								callBack(successFunction, strResponse);
							}
							else
							{
								callBack(failFunction, response.toString());
							}
						}
					}

					// 返回失败
					@Override
					public void onErrorResponse(Exception error)
					{
						Logger.error(TAG, "has a Response.ErrorListener");
						callBack(failFunction, "");
					}
				});

	}

	/**
	 * 初始化videoview
	 */
	private void initVideoInvisibleView()
	{
		// Inflated only while videoView is null, so repeated calls reuse one container. It starts
		// hidden, and addVideoView makes it visible. The fragment is found by id after inflation
		// because the inflated layout declares it.
		if (null == videoView)
		{
			videoView = getLayoutInflater().inflate(R.layout.video_fragment_container, null);
			videoView.setVisibility(View.GONE);
			wView.addView(videoView);
			cameraVedioFragment = (CameraVedioFragment_new) getSupportFragmentManager().findFragmentById(R.id.secuity_fragement);
			cameraVedioFragment.setFragmentType(1);
			cameraVedioFragment.initCameraData(deviceSN, deviceName);
		}
	}

	/**
	 * Places the video container over the page at the given dip rectangle, converted to pixels
	 * with Util.dip2px, and keeps it in originalParams. On the UI thread it then turns the right
	 * title button into the saved-video button and starts the camera for deviceSN, using the last
	 * title as its name. Always returns false.
	 */
	public boolean addVideoView(int x, int y, int width, int height, final String deviceSN)
	{
		AbsoluteLayout.LayoutParams videoParams = new AbsoluteLayout.LayoutParams(Util.dip2px(this, width), Util.dip2px(this, height),
				Util.dip2px(this, x), Util.dip2px(this, y));

		originalParams = videoParams;

		videoView.setLayoutParams(videoParams);

		// Button, fragment and visibility changes are posted to the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (null != videoView)
				{
					ImageView topRightFirstBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
					topRightFirstBtn.setImageResource(R.drawable.camer_storage);
					topRightFirstBtn.setVisibility(View.VISIBLE);
					topRightFirstBtn.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// While video is shown or recorded, the user must confirm leaving.
							// After confirming, the saved-video screen opens and the page reloads.
							// Otherwise the screen opens directly.
							if (cameraVedioFragment.displayAndRecording())
							{
								DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										Intent intent;
										// Util.isScWoVersion selects which saved-video activity
										// opens. Both receive the serial under "sn".
										if (Util.isScWoVersion(WebViewActivity.this))
										{
											intent = new Intent(WebViewActivity.this, CameraMemoryActivity.class);
										}
										else
										{
											intent = new Intent(WebViewActivity.this, CameraMemoryBelarusActivity.class);
										}
										intent.putExtra("sn", deviceSN);
										startActivity(intent);
										reloadWebview();
										dialog.dismiss();
									}
								};

								cameraVedioFragment.checkVideaStop(R.string.leave_video, postiveBtnListener);
							}
							else
							{
								Intent intent;
								if (Util.isScWoVersion(WebViewActivity.this))
								{
									intent = new Intent(WebViewActivity.this, CameraMemoryActivity.class);
								}
								else
								{
									intent = new Intent(WebViewActivity.this, CameraMemoryBelarusActivity.class);
								}
								intent.putExtra("sn", deviceSN);
								startActivity(intent);
							}
						}
					});

					cameraVedioFragment.initCamera(deviceSN, deviceName);

					videoView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Registered on every call, so full-screen changes from the fragment reach
		// FragmentSendListener.
		cameraVedioFragment.setOnFragmentSendListener(new FragmentSendListener());

		return false;
	}

	/**
	 * This and the camera controls below act by clicking the fragment's own buttons or calling its
	 * methods. Each does nothing when the fragment or its control view is missing, and each
	 * returns true either way.
	 */
	public boolean stopPlayVideo()
	{
		if (cameraVedioFragment != null && cameraVedioFragment.ivCameraStart != null)
		{
			cameraVedioFragment.ivCameraStart.performClick();
		}

		return true;
	}

	public boolean cameraCapturePic()
	{
		if (cameraVedioFragment != null && cameraVedioFragment.ivCameraCapture != null)
		{
			cameraVedioFragment.ivCameraCapture.performClick();
		}

		return true;
	}

	public boolean cameraStartAutoTalk()
	{
		if (cameraVedioFragment != null && cameraVedioFragment.monitorView != null)
		{
			cameraVedioFragment.twoWayTalkStart();
		}

		return true;
	}

	public boolean cameraStopAutoTalk()
	{
		if (cameraVedioFragment != null && cameraVedioFragment.monitorView != null)
		{
			cameraVedioFragment.twoWayTalkEnd();
		}

		return true;
	}

	/**
	 * The direction text from the page is passed to the fragment unchanged.
	 */
	public boolean cameraMove(String direction)
	{
		if (cameraVedioFragment != null && cameraVedioFragment.controlLeft != null)
		{
			cameraVedioFragment.moveCamera(direction);
		}

		return true;
	}

	/**
	 * The picture picker is answered only on RESULT_OK. The selected paths become picture entries
	 * with absolute paths under errCode "0", and a missing list is answered errCode "-1". A
	 * cancelled picker gets no answer. For the file chooser, the chosen Uri, or null when
	 * cancelled, goes to mUploadMessage, which is then cleared.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Logger.error("onActivity", "onActivity");
		if (requestCode == OPEN_DCIM)
		{
			Logger.error("OPEN_DCIM", "OPEN_DCIM");
			if (resultCode == RESULT_OK)
			{
				Logger.error("OPEN_DCIM", "RESULT_OK");
				Map<String, Object> map = new HashMap<String, Object>();
				if (data != null)
				{
					Logger.error("data", "data is not null");
					ArrayList<String> picList = null;
					if (data.hasExtra("selectPicList"))
					{
						picList = data.getStringArrayListExtra("selectPicList");
					}

					if (picList != null)
					{
						List<StorageFilePojo> list = new ArrayList<StorageFilePojo>();
						for (String picStr : picList)
						{
							StorageFilePojo storageFilePojo = new StorageFilePojo();
							// Each selected path is reported with the picture type.
							storageFilePojo.setPath(new File(Util.safePath(picStr)).getAbsolutePath());
							storageFilePojo.setType(StorageObject.StorageObjectType.PICTURE);
							list.add(storageFilePojo);
						}

						map.put("errCode", "0");
						map.put("data", list);
						callBack(upPicWebReqCallbackFun, Util.toJsonStr(map));
						return;
					}
				}
				map.put("errCode", "-1");
				callBack(upPicWebReqCallbackFun, Util.toJsonStr(map));
			}
		}
		else
		{
			if (CHOSE_FILE == requestCode)
			{
				if (null != this.mUploadMessage)
				{
					Uri fileUri = null;
					if (null != data && resultCode == RESULT_OK)
					{
						fileUri = data.getData();
					}
					Logger.debug(TAG, "filePath:" + fileUri);
					this.mUploadMessage.onReceiveValue(fileUri);
					mUploadMessage = null;
				}
			}
		}
	}

	/**
	 * Starts the upload on a new thread and keeps it in thread so onKeyDown can interrupt it.
	 */
	private void doStorageService()
	{
		StorageRunnable mStorageRunnable = new StorageRunnable();
		thread = new Thread(mStorageRunnable);

		thread.start();
	}

	/**
	 * Runs one upload. It installs a fresh timer under the activity lock, cancelling any earlier
	 * one. It then gets a storage service bound to mhandler and to the page's onSuccess and
	 * process function names, and calls putObject with the cloud type, upload path and storage
	 * object from putObjInfoMap.
	 */
	private class StorageRunnable implements Runnable
	{
		@Override
		public void run()
		{
			Timer storageTimer;
			synchronized (WebViewActivity.this)
			{
				if (timer != null)
				{
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				// The local copy makes sure the storage service gets the timer created here, even
				// if another thread replaces the field afterwards.
				storageTimer = timer;
			}
			StorageServiceManager storageServiceManager = new StorageServiceManager();
			storageServiceManager.getStorageService(getApplicationContext(), "", mhandler, putObjInfoMap.get("onSuccess").toString(),
					putObjInfoMap.get("process").toString()).putObject((ICloudService.CloudType) putObjInfoMap.get("CloudType"),
					putObjInfoMap.get("uploadPath").toString(), (StorageObject) putObjInfoMap.get("storageObject"), storageTimer);
		}
	}

	/**
	 * Runs on mhandler's thread and dispatches on msg.what. Most bridge requests carry their
	 * arguments and page function names in msg.getData(). Storage cases also arrive from the cloud
	 * connector and from putObject. Results always go back through callBack(String, String).
	 */
	@Override
	public void callBack(Message msg)
	{
		// 处理JS桥和存储服务发来的消息
		switch (msg.what)
		{
			// ACTION_EXIT
			case AppJSBridge.ACTION_EXIT:
				Logger.debug(TAG, "------------------->handler ACTION_EXIT");
				finish();
				break;
			// 启动插件
			case AppJSBridge.ACTION_START:
				// msg.obj holds the page function name. config must be set, because its name
				// identifies the plugin.
				operatePluginAction("start", config.getName(), msg.obj.toString());
				break;
			// 停止插件
			case AppJSBridge.ACTION_STOP:
				operatePluginAction("stop", config.getName(), msg.obj.toString());
				break;
			// ACTION_DO
			case AppJSBridge.ACTION_DO:
				Logger.debug(TAG, "------------------->handler ACTION_DO");
				Bundle data = msg.getData();
				// The bundle must contain message and function, because get(...).toString() is
				// called on both.
				transMessage(data.get("message").toString(), data.get("function").toString());
				break;
			// 带宽业务-查询服务
			case AppJSBridge.BROADBAND_QUERY:
				Bundle dataQ = msg.getData();
				broadbandQuery(dataQ.getString("serviceCodeList"), dataQ.getString("successFunction"), dataQ.getString("failFunction"));
				break;
			// 带宽业务-启停操作
			case AppJSBridge.BROADBAND_OPERATE:
				Logger.debug(TAG, "------------------->handler BROADBAND_OPERATION");
				Bundle dataO = msg.getData();
				broadbandOperate(dataO.getString("operationList"), dataO.getString("successFunction"), dataO.getString("failFunction"));
				break;
			// 带宽业务-激活宽带服务包
			case AppJSBridge.BROADBAND_ADD:
				Logger.debug(TAG, "------------------->handler BROADBAND_ADD");
				Bundle dataAdd = msg.getData();
				broadbandAdd(dataAdd.getString("serviceCode"), dataAdd.getString("successFunction"), dataAdd.getString("failFunction"));
				break;
			// 带宽资源-查询用户的上下行速率
			case AppJSBridge.BANDWIDTH_QUERY:
				Logger.debug(TAG, "------------------->handler BANDWIDTH_QUERY");
				Bundle widthQ = msg.getData();
				bandwidthQuery(widthQ.getString("successFunction"), widthQ.getString("failFunction"));
				break;
			case AppJSBridge.BANDWIDTH_SET:
				// 带宽资源-设置用户的上下行速率
				Logger.debug(TAG, "------------------->handler BANDWIDTH_SET");
				Bundle widthS = msg.getData();
				bandwidthSet(widthS.getString("usInternetBandwidth"), widthS.getString("dsInternetBandwidth"),
						widthS.getString("successFunction"), widthS.getString("failFunction"));
				break;
			// 创建视频窗口
			case AppJSBridge.VEDIO_CTEATE: {
				Logger.debug(TAG, "--2695--VEDIO_CTEATE");
				String onSuccess;
				Bundle tmpBundle = msg.getData();
				String deviceSN = tmpBundle.getString("sn");
				int x = tmpBundle.getInt("x");
				int y = tmpBundle.getInt("y");
				int width = tmpBundle.getInt("width");
				int height = tmpBundle.getInt("height");
				onSuccess = tmpBundle.getString("onSuccess");
				JSONObject result = new JSONObject();
				try
				{
					result.put("errCode", "0");
				}
				catch (JSONException e)
				{
					Logger.error(TAG, "", e);
				}
				// The page is told of success before the view is added. deviceSN is updated so
				// VEDIO_INIT and the snapshot list use the new camera.
				callBack(onSuccess, result.toString());

				this.deviceSN = deviceSN;
				addVideoView(x, y, width, height, deviceSN);
			}
				break;
			// 移除视频窗口
			case AppJSBridge.VEDIO_REMOVE:
				Logger.debug(TAG, "VEDIO_REMOVE");
				stopPlayVideo();
				// Removing only stops playback and hides the container. The fragment and container
				// stay in place for a later create.
				videoView.setVisibility(View.GONE);
				callBack(msg.getData().getString("onSuccess"), "{\"errCode\":\"0\"}");
				break;
			// 开始播放
			case AppJSBridge.VEDIO_PLAY:
				Logger.debug(TAG, "VEDIO_PLAY");
				// Play is started by clicking the fragment's display status button, so
				// cameraVedioFragment must exist.
				cameraVedioFragment.diplayStatusImg.performClick();
				callBack(msg.getData().getString("onSuccess"), "{\"errCode\":\"0\"}");
				break;
			// 停止播放
			case AppJSBridge.VEDIO_STOP:
				Logger.debug(TAG, "VEDIO_STOP");
				stopPlayVideo();
				callBack(msg.getData().getString("onSuccess"), "{\"errCode\":\"0\"}");
				break;
			// 截屏列表：摄像头窗口保存的截图
			case AppJSBridge.ACTION_GET_SNAPSHOT: {
				JSONArray shots = CameraVedioFragment_new.savedSnapShots(this, deviceSN);
				// The snapshot array's own JSON text is placed after "data", so the page gets one
				// JSON object with errCode "0".
				callBack(msg.getData().getString("functionName"), "{\"errCode\":\"0\",\"data\":" + shots + "}");
			}
				break;
			// 回放录像或查看截图
			case AppJSBridge.ACTION_OPEN_VEDIO: {
				CameraVedioFragment_new.openSaved(this, msg.getData().getString("url"));
				callBack(msg.getData().getString("functionName"), "{\"errCode\":\"0\"}");
			}
				break;
			case AppJSBridge.VEDIO_INIT:
				Logger.info(TAG, "------------------->handler SPEEDUP_QUERY_USE_RECORD_API");
				Bundle tmp = msg.getData();
				Logger.error("deviceSN", this.deviceSN);
				// Answers with the bare serial string, not JSON.
				callBack(tmp.getString("functionName"), this.deviceSN);
				break;
			// 跳转到目标页面
			case AppJSBridge.OPEN_ACTIVITY:
				Bundle bundleTmp = msg.getData();
				int target = bundleTmp.getInt("target");
				switch (target)
				{
					case AppJSBridge.TARGET_APPSTORE:
						// The app store is opened by broadcasting PLUGIN_CHANGE with
						// target_appstore, not by starting an activity. Like every target here,
						// this happens once and then the activity finishes.
						if (ifFinishOpenActivity)
						{
							ifFinishOpenActivity = false;
							Intent mIntent = new Intent();
							mIntent.putExtra("openActivity", "target_appstore");
							mIntent.setAction("android.intent.action.PLUGIN_CHANGE");
							sendBroadcast(mIntent);
							finish();
						}
						break;

					// Code 25 is handled the same as TARGET_MY_HOME_NETWORK.
					case 25:
					case AppJSBridge.TARGET_MY_HOME_NETWORK:
						if (ifFinishOpenActivity)
						{
							ifFinishOpenActivity = false;

							Intent networkIntent = new Intent(this, MyFamilyNetWorkActivity.class);
							this.startActivity(networkIntent);
							finish();
						}
						break;

					case AppJSBridge.TARGET_MY_HOME_STORAGE:
						if (ifFinishOpenActivity)
						{
							ifFinishOpenActivity = false;

							Intent storageIntent = new Intent(this, FamilyStorageIndexActivity.class);
							this.startActivity(storageIntent);
							finish();
						}
						break;
					case AppJSBridge.TARGET_SMART_DEVICE_LIST:
					case AppJSBridge.TARGET_SMART_DEVICE:
						if (ifFinishOpenActivity)
						{
							ifFinishOpenActivity = false;

							Intent deviceIntent = new Intent(this, SmartDeviceIndexActivity.class);
							this.startActivity(deviceIntent);
							finish();
						}
						break;
					case AppJSBridge.TARGET_SMART_SENCE:
						if (ifFinishOpenActivity)
						{
							ifFinishOpenActivity = false;

							Intent senceIntent = new Intent(this, SmartSceneIndexActivity.class);
							this.startActivity(senceIntent);
							finish();
						}
						break;
					case AppJSBridge.TARGET_DEVICE_SENCE:
						if (ifFinishOpenActivity)
						{
							ifFinishOpenActivity = false;
							Intent deviceSenceIntent = new Intent(this, SmartDeviceIndexActivity.class);
							deviceSenceIntent.putExtra("hasSence", true);
							this.startActivity(deviceSenceIntent);
							finish();
						}
						break;
					case AppJSBridge.TARGET_MY_SMART_SCENE:

						if (ifFinishOpenActivity)
						{
							ifFinishOpenActivity = false;

							Intent smartSenceIntent = new Intent(this, SmartSceneIndexActivity.class);
							this.startActivity(smartSenceIntent);
							finish();
						}
						break;
					case AppJSBridge.TARGET_FIND_DEVICE:
						if (ifFinishOpenActivity)
						{
							ifFinishOpenActivity = false;
							Intent intentTmp = new Intent(this, AddDeviceManufacturerListActivity.class);

							this.startActivity(intentTmp);
							finish();
						}
						break;
					default:
						break;
				}
				break;
			case AppJSBridge.SMARTDEVICE_DO_ACTION:
				Logger.debug(TAG, "------------------->handler SMARTDEVICE_DO_ACTION ");
				break;
			// 处理打开摄像头视频
			case AppJSBridge.OPNE_CONTROL_ENTRY:
				Bundle bundleOpenContrel = msg.getData();
				FindDeviceInfo dev = SmartHomeCacheManager.getDeviceFromCatche(bundleOpenContrel.getString("sn"));
				// The monitor screen opens only for a cached device that has a type name.
				// Otherwise the page gets no answer.
				if (dev != null && dev.getTypeName() != null)
				{

					Intent intent = new Intent(this, SecurityMonitorActivity.class);
					Bundle bundleCammer = new Bundle();
					bundleCammer.putString("name", dev.getName());
					bundleCammer.putString("sn", dev.getSn());
					bundleCammer.putString("typeName", dev.getTypeName());
					bundleCammer.putString("brand", dev.getBrand());
					bundleCammer.putString("roomId", dev.getRoomName());
					intent.putExtras(bundleCammer);
					startActivity(intent);

					callBack(bundleOpenContrel.getString("functionName"), "");
				}
				break;
			// Message 34 passes a prepared result to the named page function unchanged.
			case 34: {
				Logger.debug(TAG, "------------------->handler BANDWIDTH_SET");
				Bundle bundle = msg.getData();
				callBack(bundle.getString("callBackFunction"), bundle.getString("result"));
			}
				break;
			case AppJSBridge.GET_CURRENT_SECURITY_MODE:
				Logger.debug(TAG, "------------------->handler GET_CURRENT_SECURITY_MODE");
				Bundle bundleCurrent = msg.getData();
				getCurrentMode(bundleCurrent.getString("functionName"));
				break;
			case AppJSBridge.SET_CURRENT_SECURITY_MODE:
				Logger.debug(TAG, "------------------->handler SET_CURRENT_SECURITY_MODE");
				Bundle bundleSetCurrent = msg.getData();
				switchCurrentMode(bundleSetCurrent.getString("mode"), bundleSetCurrent.getString("functionName"));
				break;
			case AppJSBridge.GET_SECURITY_MODE_DETAIL:
				Logger.debug(TAG, "------------------->handler GET_SECURITY_MODE_DETAIL");
				Bundle bundleSec = msg.getData();
				String mode = bundleSec.getString("mode");
				getModeDetail(mode, bundleSec.getString("functionName"));
				break;
			case AppJSBridge.SET_SECURITY_MODE_DETAIL:
				Logger.debug(TAG, "------------------->handler SET_SECURITY_MODE_DETAIL");
				Bundle bundleSetSecu = msg.getData();
				String content = bundleSetSecu.getString("content");
				setModeDetail(content, bundleSetSecu.getString("functionName"));
				break;
			case AppJSBridge.DEVICE_GET_LIST:
				Logger.debug(TAG, "------------------->handler DEVICE_GET_LIST");
				Bundle bundleDev = msg.getData();
				getDeviceList(bundleDev.getString("functionName"));
				break;

			case AppJSBridge.VEDIO_STOP_DISPLAY: {
				Logger.debug(TAG, "VEDIO_STOP_DISPLAY");
				stopPlayVideo();

			}
				break;
			case AppJSBridge.VEDIO_SNAPSHOT: {
				Logger.debug(TAG, "VEDIO_SNAPSHOT");

				cameraCapturePic();

			}
				break;

			case AppJSBridge.VEDIO_RECORD: {
				Bundle bundleOpen = msg.getData();

				// The page gets "0" only when the fragment and its record button exist and
				// checkVideoEnviroment passes. Otherwise no answer is sent.
				if (cameraVedioFragment != null && cameraVedioFragment.ivCameraRecord != null && cameraVedioFragment.checkVideoEnviroment())
				{
					callBack(bundleOpen.getString("functionName"), "0");
				}

			}
				break;

			case AppJSBridge.VEDIO_STOP_RECORD: {

				Logger.debug(TAG, "VEDIO_STOP_RECORD");

				Bundle bundleClose = msg.getData();

				if (cameraVedioFragment != null)
				{
					cameraVedioFragment.WebviewEndRecord();
					callBack(bundleClose.getString("functionName"), "0");
				}

			}
				break;
			case AppJSBridge.VEDIO_START_AUTO_TALK: {
				Logger.debug(TAG, "VEDIO_START_AUTO_TALK");
				cameraStartAutoTalk();
			}
				break;
			case AppJSBridge.VEDIO_STOP_AUTO_TALK:
				Logger.debug(TAG, "VEDIO_STOP_AUTO_TALK");
				cameraStopAutoTalk();
				break;
			case AppJSBridge.VEDIO_CAMERA_MOVE:
				Logger.debug(TAG, "VEDIO_CAMERA_MOVE");
				Bundle moveBundle = msg.getData();

				String direction = moveBundle.getString("direction");

				cameraMove(direction);
				break;
			case AppJSBridge.SHOW_TITLE_BAR:
				topDefault.setVisibility(View.VISIBLE);
				break;

			case AppJSBridge.HIDE_TITLE_BAR:
				topDefault.setVisibility(View.GONE);
				break;

			case AppJSBridge.SET_TITLE_BAR:
				Logger.info("SET_TITLE_BAR", "SET_TITLE_BAR");
				{
					Bundle titleBundle = msg.getData();

					String title = titleBundle.getString("title");
					topCenterTitle.setText(title);
					// The title is also kept as deviceName for the next initCamera call.
					deviceName = title;
				}
				break;

			case AppJSBridge.GET_CAMERA_LIST:
				getDeviceData(msg.getData().getString("functionName"));
				break;

			// If the token or storage space lookup fails, the upload's onSuccess function is
			// answered with code "14". sendStorageMsgBack routes that answer through
			// STORAGE_API_MSG.
			case StorageConstants.WO_CLOUD.GET_TOKEN_FAILED:
			case StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_FAILED:
				sendStorageMsgBack("14", "", putObjInfoMap.get("onSuccess").toString());
				break;

			case StorageConstants.WO_CLOUD.GET_STORAGE_SPACE_SUCESS:
				// Space is confirmed, so the upload worker starts with the parameters already in
				// putObjInfoMap.
				doStorageService();
				break;
			case AppJSBridge.STORAGE_API_MSG:
			case AppJSBridge.PUT_OBJECT_STORAGE_MSG:
			case AppJSBridge.GET_OBJECT_STORAGE_MSG:
			case AppJSBridge.RE_NAME_OBJECT_STORAGE_MSG:
			case AppJSBridge.DELETE_OBJECT_STORAGE_MSG:
			case AppJSBridge.CREATE_OBJECT_STORAGE_MSG:
			case AppJSBridge.MOVE_OBJECT_STORAGE_MSG:
			case AppJSBridge.LIST_OBJECT_STORAGE_MSG:
				Logger.debug(TAG, "------------------->handler GET_STORAGE_API_MSG_DATA");
				Bundle strBundle = msg.getData();
				// A message with a callBackFunc is a finished result for the page. Without one, it
				// is the start of an upload prepared by putObject. For no cloud type or the wo
				// cloud, WoConnector first checks the user's space and answers through mhandler as
				// GET_STORAGE_SPACE_SUCESS or a failure code. Other cloud types upload at once.
				// getData never returns null on Android.
				if (null != strBundle && !Util.isEmpty(strBundle.getString("callBackFunc")))
				{
					callBack(strBundle.getString("callBackFunc"), strBundle.getString("result"));
				}
				else
				{
					ICloudService.CloudType cloudType = (ICloudService.CloudType) putObjInfoMap.get("CloudType");
					if (cloudType == null || ICloudService.CloudType.wo == cloudType)
					{
						putObjInfoMap.put("CloudType", ICloudService.CloudType.wo);
						WoConnector connector = (WoConnector) ConnectorFactory.createConnector(Constants.DEVICE.WOY);
						connector.getUserSpace(mhandler, getApplicationContext());
					}
					else
					{
						doStorageService();
					}

				}
				break;

			case AppJSBridge.PLUGIN_AUTH_API:
				Logger.debug(TAG, "------------------->handler PLUGIN_AUTH_API");
				Bundle authBundle = msg.getData();
				String authData = authBundle.getString("data");
				redirectPluginAuth(authData, authBundle.getString("successFunction"), authBundle.getString("failFunction"));
				break;
			// speedUse
			case AppJSBridge.SPEEDUP_START:
			// Start and stop share one path; msg.what tells sppedUp and loadSpeedPlugin which one
			// was asked for.
			case AppJSBridge.SPEEDUP_STOP:{
				Logger.debug(TAG, "handler type = " + msg.what);
				Bundle speedBundle = msg.getData();
				sppedUp(msg.what, speedBundle.getString("message"), speedBundle.getString("successFunction"),
						speedBundle.getString("failFunction"));
				break;}
			case AppJSBridge.GET_WANL2TP_TUNNEL:
			case AppJSBridge.CREATE_WANL2TP_TUNNEL:
			case AppJSBridge.ATTACH_WANL2TP_TUNNEL:
			case AppJSBridge.REMOVE_WANL2TP_TUNNEL:
			case AppJSBridge.DETACH_WANL2TP_TUNNEL:{
				Bundle speedBundle = msg.getData();
				wanl2tpTunnelInterface(speedBundle.getString("CmdType"), speedBundle.getString("message"),
						speedBundle.getString("successFunction"), speedBundle.getString("failFunction"));
				break;}
			// This and the speed-up cases below differ only in the relative URL. Each passes the
			// page's data and success function to transmissionSpeedup.
			case AppJSBridge.SPEEDUP_OPERATE_API:
				Logger.debug(TAG, "------------------->handler SPEEDUP_OPERATE_API");
				Bundle operateBundle = msg.getData();
				String operateData = operateBundle.getString("data");
				transmissionSpeedup("rest/app/1.0/speedup/use?", operateData, operateBundle.getString("successFunction"));
				break;
			case AppJSBridge.SPEEDUP_QUERY_BANDWIDTHS_API:
				Logger.debug(TAG, "------------------->handler SPEEDUP_QUERY_BANDWIDTHS_API");
				Bundle bandwidthsBundle = msg.getData();
				String bandwidthsData = bandwidthsBundle.getString("data");
				transmissionSpeedup("rest/app/1.0/speedup/query_bandwidths", bandwidthsData, bandwidthsBundle.getString("successFunction"));

				break;
			case AppJSBridge.SPEEDUP_QUERY_SERVICE_API:
				Logger.debug(TAG, "------------------->handler SPEEDUP_QUERY_SERVICE_API");
				Bundle serviceBundle = msg.getData();
				String serviceData = serviceBundle.getString("data");
				transmissionSpeedup("rest/app/1.0/speedup/query_service?", serviceData, serviceBundle.getString("successFunction"));
				break;
			case AppJSBridge.SPEEDUP_ORDER_API:
				Logger.debug(TAG, "------------------->handler SPEEDUP_ORDER_API");
				Bundle orderBundle = msg.getData();
				String orderData = orderBundle.getString("data");
				transmissionSpeedup("rest/app/1.0/speedup/order?", orderData, orderBundle.getString("successFunction"));
				break;
			case AppJSBridge.SPEEDUP_QUERY_ORDER_API:
				Logger.debug(TAG, "------------------->handler SPEEDUP_QUERY_ORDER_API");
				Bundle orderHistoryBundle = msg.getData();
				String orderHistoryData = orderHistoryBundle.getString("data");
				transmissionSpeedup("rest/app/1.0/speedup/query_order_history?", orderHistoryData, orderHistoryBundle.getString("successFunction"));
				break;
			case AppJSBridge.SPEEDUP_QUERY_USE_RECORD_API:
				Logger.debug(TAG, "------------------->handler SPEEDUP_QUERY_USE_RECORD_API");
				Bundle usageRecordBundle = msg.getData();
				String usageRecordData = usageRecordBundle.getString("data");
				transmissionSpeedup("rest/app/1.0/speedup/query_usage_record?", usageRecordData, usageRecordBundle.getString("successFunction"));

				break;
			case AppJSBridge.CHOSE_FILE_API: {
				Bundle fileData = msg.getData();
				if(fileData == null){
					Logger.debug("TAG", "AppJSBridge.CHOSE_FILE_API  data is null");
					break;
				}
				// The picker result function is stored for onActivityResult. Picture and video
				// types open the same picker under OPEN_DCIM, and any other type opens nothing.
				// maxFile is passed as text.
				upPicWebReqCallbackFun = fileData.getString("callBackFunc");
				String type = fileData.getString("result");
				Intent fileIntent = new Intent(this, DcimActivity.class);
				fileIntent.putExtra("starageSkipType", "starageSkipType");
				fileIntent.putExtra("maxFile", String.valueOf(fileData.getInt("maxFile")));
				if (StorageObject.StorageObjectType.PICTURE.toString().equals(type))
				{
					Logger.debug(type,type);
					startActivityForResult(fileIntent, OPEN_DCIM);
				}
				else if (StorageObject.StorageObjectType.VIDEO.toString().equals(type))
				{
					startActivityForResult(fileIntent, OPEN_DCIM);
				}
				
			}
				break;
			// 上传对象
			case AppJSBridge.PUT_OBJECT_STORAGE_MSG_BACK:
				// Upload requests carry their parameters as a map in msg.obj. Any other object is
				// ignored.
				if (msg.obj instanceof Map)
				{
					putObject((Map<String, Object>) msg.obj);
				}
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Runs on a ThreadUtils worker. It converts the map's type text to a storage type and asks
	 * CloudServiceImpl for the matching cloud type. It then stores that in the map, makes the map
	 * the pending upload, and posts PUT_OBJECT_STORAGE_MSG so the handler starts the space check
	 * or the upload. The map must contain a type entry.
	 */
	private void putObject(final Map<String, Object> map)
	{
	    
	    ThreadUtils.execute(new Runnable()
	    {
	        
	        @Override
	        public void run()
	        {

	            CloudServiceImpl cloudService = new CloudServiceImpl();
	            
	            IStorageService.StorageType storageType = getStorageType(map.get("type").toString());
	            
	            ICloudService.CloudType cloudType = cloudService.getConlectCloudType(getApplicationContext(), storageType);
	            
	            map.put("CloudType", cloudType);
	            
	            // Written on the worker thread before the message is sent; the handler thread
	            // reads it only after it receives that message.
	            putObjInfoMap = map;
	            Message msg = mhandler.obtainMessage();
	            msg.what = AppJSBridge.PUT_OBJECT_STORAGE_MSG;
	            mhandler.sendMessage(msg);
	            
	        }
	    });
	    
	}
	
	/**
	 * Compares the text with each constant's toString, case-sensitively. Null or unmatched text
	 * falls back to CLOUD_APP.
	 */
	private IStorageService.StorageType getStorageType(final String type)
	{
	    Logger.debug(TAG, "getStorageType type= " + type);
	    IStorageService.StorageType storageType = IStorageService.StorageType.CLOUD_APP;
	    if (IStorageService.StorageType.CLOUD_APP.toString().equals(type))
	    {
	        storageType = IStorageService.StorageType.CLOUD_APP;
	    }
	    else if (IStorageService.StorageType.CLOUD_FAMILY.toString().equals(type))
	    {
	        storageType = IStorageService.StorageType.CLOUD_FAMILY;
	    }
	    else if (IStorageService.StorageType.EXTERNAL.toString().equals(type))
	    {
	        storageType = IStorageService.StorageType.EXTERNAL;
	    }
	    else if (IStorageService.StorageType.INTERNAL.toString().equals(type))
	    {
	        storageType = IStorageService.StorageType.INTERNAL;
	    }
	    else if (IStorageService.StorageType.VIDEO.toString().equals(type))
	    {
	        storageType = IStorageService.StorageType.VIDEO;
	    }
	    
	    return storageType;
	}
	
	/**
	 * Posts a STORAGE_API_MSG whose bundle carries the page function and the result, so the answer
	 * leaves through the handler like other storage results. An empty result is replaced by JSON
	 * of a map holding result set to errCode and data set to the empty text. For example, errCode
	 * "14" gives result 14 and empty data.
	 */
	private void sendStorageMsgBack(String errCode, String result, String callBackFunc)
	{

		Message msg = mhandler.obtainMessage();
		msg.what = AppJSBridge.STORAGE_API_MSG;
		Bundle bundle = new Bundle();
		bundle.putString("callBackFunc", callBackFunc);
		bundle.putString("result", result);
		if (Util.isEmpty(result))
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("result", errCode);
			map.put("data", result);
			bundle.putString("result", Util.toJsonStr(map));
		}
		msg.setData(bundle);
		mhandler.sendMessage(msg);
	}

	/**
	 * topLeftBtn
	 * 
	 * @return 返回 topLeftBtn
	 */
	public ImageView getTopLeftBtn()
	{
		return topLeftBtn;
	}

	/**
	 * - cameraVedioFragment
	 * 
	 * @return 返回 cameraVedioFragment
	 */
	public CameraVedioFragment_new getCameraVedioFragment()
	{
		return cameraVedioFragment;
	}

	/**
	 * Receives the fragment's orientation flag as a Boolean. Landscape stretches the container
	 * over the whole WebView at 0,0 and hides the title bar. Portrait restores originalParams,
	 * shows the title bar and reloads the page. A null flag is ignored.
	 */
	public class FragmentSendListener implements CameraVedioFragment_new.OnFragmentSendListener
	{

		@Override
		public void onDataHandler(Object obj)
		{
			if (obj != null)
			{
				isLandScreen = ((Boolean) obj).booleanValue();
				if (isLandScreen)
				{
					if (null != videoView)
					{
						AbsoluteLayout.LayoutParams videoViewParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
								AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);

						videoView.setLayoutParams(videoViewParams);
						topDefault.setVisibility(View.GONE);
					}
				}
				else
				{
					if (null != videoView)
					{
						topDefault.setVisibility(View.VISIBLE);

						videoView.setLayoutParams(originalParams);

						reloadWebview();
					}
				}
			}
		}
	}

	/**
	 * Cancels the upload timer under the same lock used elsewhere. It then blanks the WebView and
	 * removes its children, including the video container, before the superclass teardown.
	 */
	@Override
	protected void onDestroy()
	{
		synchronized (this)
		{
			if (null != timer)
			{
				timer.cancel();
				timer = null;
			}
		}
		if (null != wView)
		{
			wView.loadUrl("");
			wView.removeAllViews();
		}

		super.onDestroy();
	}

	/**
	 * 重新加载Webview
	 */
	public void reloadWebview()
	{
		// Called after full screen ends and after the saved-video screen is opened from a
		// confirmed dialog.
		this.wView.reload();
	}
}
