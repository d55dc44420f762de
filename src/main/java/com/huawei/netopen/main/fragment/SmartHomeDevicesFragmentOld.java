/*
 * Shows the smart home device list as two local HTML pages in WebViews, one grouped by device type
 * and one by room, with a drop-down menu for room management and adding devices. Room and device
 * data come from the family-device REST query or its cached copy. They are turned into RoomInfo
 * lists enriched from matching plugin configs and handed to both page services through initData.
 * The pages then ask for live device data through handler messages to callBack; findDevices queues
 * these asks per WebView, sends at most one device-channel request per data refresh, and answers
 * each ask by running iframeCallback in its page. Rename, remove and move requests go to the
 * server and then re-query the device list, and RESULT_OK returns from launched screens trigger
 * the same refresh.
 */
package com.huawei.netopen.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.PluginItem;
import com.huawei.netopen.common.entity.PluginSingleManagement;
import com.huawei.netopen.common.entity.parameter.OpenControlEntryParameter;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.securitymonitoring.CameraDetailActivity;
import com.huawei.netopen.smarthome.smartdevice.DeviceListPageService;
import com.huawei.netopen.smarthome.smartdevice.FindDeviceInfo;
import com.huawei.netopen.smarthome.smartdevice.MyWebViewClient;
import com.huawei.netopen.smarthome.smartdevice.RoomInfo;
import com.huawei.netopen.smarthome.smartdevice.ShoppingCartActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeDeviceControlEntry;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeDeviceFindActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeRoomManageActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeRoomSelectActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneActivity;
import com.huawei.netopen.smarthome.smartdevice.WebviewReqObj;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BaseHandler built in onCreateView and given to both page services delivers its messages to
 * callBack.
 */
public class SmartHomeDevicesFragmentOld extends Fragment implements BaseHandler.BaseHandlerCallBack {
	/**
	 * Used both as log tag and as the tag set on every request this fragment adds to the shared
	 * queue.
	 */
	private static final String TAG = SmartHomeDevicesFragmentOld.class.getName();

	/**
	 * Request code for the room management screen; a RESULT_OK return reloads cached and server
	 * device data.
	 */
	private static final int ROOM_EDIT = 999;
	/**
	 * Request code shared by the add-device screen, the control entry screen and the camera detail
	 * screen, so all three refresh the list on RESULT_OK.
	 */
	public static final int DEVICE_ADD = 2;
	/**
	 * Request code for room selection; its RESULT_OK result drives moveFamilyDevices.
	 */
	private static final int ASSIGN_ROOM = 1;
	
	private WebView typeWV;
	private WebView roomWV;
	private DeviceListPageService deviceService;
	private DeviceListPageService deviceSimpleService;
	private RadioGroup typeContainer;
	private RadioButton sceneTab;
	private RadioButton roomTab;
	
	private ImageView sceneArrow;
	private ImageView roomArrow;
	private View topDefault;
	private TextView topCenterTitle;
	private ImageView topRightBtn;
	private ImageView topLeftImage;
	private RequestQueue requestQueue;
	List<PluginItem> pluginList;
	/**
	 * Last device list from the device-channel request; null means no answer is stored because a
	 * request is pending or none was sent yet, and findDevices then only queues new asks.
	 */
	private JSONArray deviceArray = null;
	/**
	 * Pending asks from typeWV; the next field holds those from roomWV. Both are cleared when a
	 * new device-channel request starts.
	 */
	private List<WebviewReqObj> webviewReqListFir = null;
	private List<WebviewReqObj> webviewReqListSec = null;
	/**
	 * Rooms with their devices, rebuilt by parseFamilyDeviceData and used to map a device name to
	 * a room id or serial.
	 */
	private List<RoomInfo> roomList;
	 /**
	  * Set true by initData after each parse, so the next findDevices call sends a fresh
	  * device-channel request.
	  */
	 private boolean reqAgainFlag = false;
	 /**
	  * Request code for the scene screen; onActivityResult has no case for it, so its result is
	  * ignored.
	  */
	 private static final int SMARTSCENCEFLAG = 1605;
	/**
	 * A parsed device takes the status of any entry here with the same sn; otherwise it stays
	 * offLine.
	 */
	private List<FindDeviceInfo> findList;
	 private ProgressBar proBar;
	 /**
	  * Device identities collected while parsing, sent as the filter of the device-channel
	  * request; showCatcheData empties it before reparsing the cache.
	  */
	 private Set<String> deviceSnSet = null;
	 
	/**
	 * Whether the top-left back image is shown; applied by showGoBackImgWithFlag.
	 */
	private boolean showGoBackImgFlag = false;
	
    RetryPolicy retryPolicy;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		requestQueue = HttpClient.getInstance().getRequestQueue();
		// 15 second timeout, zero retries and a backoff multiplier of 1.0, so each request using
		// this policy gets a single attempt.
		retryPolicy = new DefaultRetryPolicy(
				15000, 
				0, 
				1.0F);
		
		View v = inflater.inflate(R.layout.fragment_smart_home_devices_old, container, false);
		
		initView(v);
		initMenu();

		// roomList, pluginList and findList must all exist before showCatcheData, because
		// parseFamilyDeviceData reads all three.
		roomList = new ArrayList<RoomInfo>();
		
		// One handler serves both page services, so callBack tells the two pages apart by
		// msg.what.
		BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
		deviceSimpleService = new DeviceListPageService(this.getActivity(), myHandler,typeWV, DeviceListPageService.TYPE_CATALOG);
		deviceService = new DeviceListPageService(this.getActivity(), myHandler,roomWV, DeviceListPageService.ROOM_CATALOG);
		
		// Each page gets its own service object under the same JavaScript name, so a script in
		// either page reaches the service bound to its own WebView.
		setWebView(typeWV);
		typeWV.addJavascriptInterface(deviceSimpleService, "deviceService");
		typeWV.loadUrl("file:///android_asset/www/smart_home/device_list/main_type.html");
		
		setWebView(roomWV);
		roomWV.addJavascriptInterface(deviceService, "deviceService");
		roomWV.loadUrl("file:///android_asset/www/smart_home/device_list/main.html");
		
		// The type page starts visible, matching the type tab checked in initView.
		setWVSelected(0);
		
		// Loaded once per view creation; parseFamilyDeviceData and downloadApp match devices
		// against these plugins.
		pluginList  = PluginSingleManagement.getInstance().findPluginsInSingleMode("smarthome");
		
		Logger.debug(TAG,"pluginList="+ pluginList.size());
		findList = new ArrayList<FindDeviceInfo>();
		
		// Cached data is shown first so the list appears at once; the server query then replaces
		// it when it answers successfully.
		showCatcheData();
		queryFamilyDevices();
		return v;
	}

	/**
	 * Reparses the cached family device list, if any; the sn set is emptied first so identities
	 * from an earlier parse do not stay in the device-channel filter.
	 */
	public void showCatcheData(){
		String catcheData = SmartHomeCacheUtil.getSmartDeviceCatche();
		// An empty cache string skips parsing and leaves both pages as they are.
		if(!catcheData.isEmpty()){
			if(deviceSnSet == null) {
				deviceSnSet = new HashSet<String>();
			} else {
				deviceSnSet.clear();
			}
			parseFamilyDeviceData(SmartHomeCacheUtil.getSmartDeviceCatche());
		}
		
	}
	
	/**
	 * 0 shows the type page with its arrow, 1 the room page with its arrow; any other value hides
	 * both pages and both arrows.
	 */
	private void setWVSelected(int position){
		if(position == 0){		
			sceneTab.setSelected(true);
			roomTab.setSelected(false);
			sceneArrow.setVisibility(View.VISIBLE);
			roomArrow.setVisibility(View.GONE);
			typeWV.setVisibility(View.VISIBLE);
			roomWV.setVisibility(View.GONE);
			
		} else if (1  == position) { 
			sceneTab.setSelected(false);
			roomTab.setSelected(true);
			
			sceneArrow.setVisibility(View.GONE);
			roomArrow.setVisibility(View.VISIBLE);
			typeWV.setVisibility(View.GONE);
			roomWV.setVisibility(View.VISIBLE);
		} else {
			Logger.debug(TAG, "ERROR position = " + position);
			sceneTab.setSelected(false);
			roomTab.setSelected(false);
			
			sceneArrow.setVisibility(View.GONE);
			roomArrow.setVisibility(View.GONE);
			typeWV.setVisibility(View.GONE);
			roomWV.setVisibility(View.GONE);
		}
		
	}
	
	@SuppressLint("ResourceAsColor")
	private void initView(View v){
		topDefault = v.findViewById(R.id.top_smart_home);
		
		topLeftImage = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
		// Applied here because setGoBack may have stored the flag before the view existed.
		showGoBackImgWithFlag();
		
		topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
		topCenterTitle.setText(R.string.my_scence_smart_advice);
		proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
		
		topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
		topRightBtn.setBackgroundResource(R.drawable.top_rightbutton_add);
		
		topRightBtn.setOnClickListener(new ViewOnClickFun());
		
		sceneTab = (RadioButton) v.findViewById(R.id.smart_home_type);
		// Checked before the checked-change listener is attached, so this does not trigger
		// setWVSelected.
		sceneTab.setChecked(true);
		
		roomTab = (RadioButton) v.findViewById(R.id.smart_home_room);
		
		sceneArrow = (ImageView) v.findViewById(R.id.scene_arrow);
		roomArrow = (ImageView) v.findViewById(R.id.room_arrow);
		
		typeWV = (WebView) v.findViewById(R.id.smart_home_device_list_type_view);
		roomWV = (WebView) v.findViewById(R.id.smart_home_device_list_room_view);
		
		typeContainer = (RadioGroup) v.findViewById(R.id.smart_home_type_container);
		// A tap on the tab bar closes the drop-down menu.
		typeContainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissMenuPop();
			}
		});
		
		// Maps the checked radio button to a page index; an unknown id hides both pages.
		typeContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				dismissMenuPop();
				if(R.id.smart_home_type == checkedId ){
					setWVSelected(0);
				}else if(R.id.smart_home_room == checkedId){	
					setWVSelected(1);
				}else{
					setWVSelected(-1);
					
				}
			}
			
		});
	}

	private View menuView;
	private PopupWindow menuPopWindow;
	
	@SuppressLint("InflateParams")
	private void initMenu(){
		menuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.smart_home_menu, null);
		menuView.findViewById(R.id.add_new_scene).setVisibility(View.GONE);
		menuView.findViewById(R.id.add_new_scene_line).setVisibility(View.GONE);
		
		
		TextView tvRoomManage = (TextView) menuView.findViewById(R.id.tv_room_manage);
		tvRoomManage.setOnClickListener(menuOnclickListener);
		TextView addDevice = (TextView) menuView.findViewById(R.id.add_device);
		addDevice.setOnClickListener(menuOnclickListener);
		menuPopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable settings with a transparent background drawable let the
		// popup close on a tap outside it.
		menuPopWindow.setFocusable(true);
		menuPopWindow.setOutsideTouchable(true);
		menuPopWindow.update();
		menuPopWindow.setBackgroundDrawable(new ColorDrawable(0)); 
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setWebView(WebView wv) {
		wv.setBackgroundColor(0);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAllowFileAccessFromFileURLs(true);
		wv.getSettings().setAllowUniversalAccessFromFileURLs(true);	
		wv.setWebViewClient(new MyWebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
	}
	
	
	/**
	 * Pushes the rebuilt roomList to both page services with an empty first argument and arms
	 * reqAgainFlag so the pages' next device query goes to the server.
	 */
	private void initData() {
		reqAgainFlag = true;
		if(null != roomList){
			deviceService.initPageData("", roomList);
			deviceSimpleService.initPageData("", roomList);
		}
		
	}
	
	 /**
	  * Toggles the menu, shown under the add button shifted 50 pixels to the left.
	  */
	 public void popMenu() {
		 if (menuPopWindow.isShowing()) {
			 menuPopWindow.dismiss();
		 } else {
			 menuPopWindow.showAsDropDown(topRightBtn,-50,0);
		 }
	 }
	 
	/**
	 * Copies the entry parameters into extras for the control entry screen and uses DEVICE_ADD so
	 * a RESULT_OK return refreshes the list.
	 */
	public void openControlEntry(final OpenControlEntryParameter opt) {
		Intent intent = new Intent(this.getActivity(),SmartHomeDeviceControlEntry.class);
		intent.putExtra("deviceControlEntry",opt.getControlEntry());
		intent.putExtra("status", opt.getStatus());
		intent.putExtra("name",opt.getName());
		intent.putExtra("roomId",opt.getRoomId());
		intent.putExtra("typeName",opt.getDeviceType());
		intent.putExtra("brand",opt.getBrandName());						
		intent.putExtra("sn",opt.getSn());
		startActivityForResult(intent,DEVICE_ADD);
	}

	/**
	 * The chosen room comes back in onActivityResult under ASSIGN_ROOM together with the device
	 * name.
	 */
	public void assignRoomButton(String deviceName) {
		Intent intent = new Intent(this.getActivity(),SmartHomeRoomSelectActivity.class);
		intent.putExtra("deviceName",deviceName);
		startActivityForResult(intent,ASSIGN_ROOM);
	}
	
	 /**
	  * The deviceName argument is not passed on; onActivityResult reads the device name from the
	  * returned Intent instead.
	  */
	 public void queryState(String deviceName) {
		 Intent intent = new Intent(getActivity(),SmartHomeRoomSelectActivity.class);
		 startActivityForResult(intent, ASSIGN_ROOM);
	 }
	
	 /**
	  * A null or empty roomId is filled by looking up the room holding originalDeviceName; if no
	  * room holds it, the empty string is sent.
	  */
	 public void renameDeviceName(String roomId,String originalDeviceName,String deviceName) {
		 if(roomId == null || "".equals(roomId)){
				roomId = getRoomId(originalDeviceName);
		 }
		 renameFamilyDevices(roomId, originalDeviceName, deviceName);
	 }
	
	 /**
	  * Wraps the single name in a list for removeFamilyDevices, filling an empty roomId the same
	  * way as renameDeviceName.
	  */
	 public void removeDeviceButton(String roomId,String deviceName) {
		List<String> deviceList = new ArrayList<String>();
		deviceList.add(deviceName);
		if(roomId == null || "".equals(roomId)){
			roomId = getRoomId(deviceName);
		}
		removeFamilyDevices(roomId, deviceList);
	}
	 
	/**
	 * Returns the id of the first room whose device list holds a device with exactly that name, or
	 * the empty string when none does; with the same name in two rooms, the room earlier in
	 * roomList wins.
	 */
	private String getRoomId(String deviceName){
		String roomName = "";
		outer:
		for(RoomInfo room: roomList){
			for(FindDeviceInfo device: room.getDevices()){
				if(deviceName.equals(device.getName())){
					roomName = room.getRoomId();
					break outer;
				}
			}
		}
		return roomName;
	}
	
	/**
	 * Same search as getRoomId but returns the device itself, or null when no room holds that
	 * name.
	 */
	private FindDeviceInfo getFindDeviceInfo(String deviceName){
		for(RoomInfo room: roomList){
			for(FindDeviceInfo device: room.getDevices()){
				if(deviceName.equals(device.getName())){
					return device;
				}
			}
		}
		return null;
	}
	 

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		Logger.debug("onActivity", "onActivity");
			// Only RESULT_OK results are acted on; cancelled screens change nothing.
			if(resultCode == Activity.RESULT_OK) {
				switch(requestCode){
				case ASSIGN_ROOM :
					// Without result data both values stay empty and the move request is still
					// sent.
					String roomName = "";
					String srcDeviceName = "";
					if(null != data){
						roomName = data.getExtras().getString("familyRoomName");
						srcDeviceName = data.getStringExtra("deviceName");
					}
					// The source value is the room id found by device name, even though this
					// variable and moveFamilyDevices call it a room name.
					String srcRoomName = getRoomId(srcDeviceName);
					List<String> deviceList = new ArrayList<String>();
					deviceList.add(srcDeviceName);
					moveFamilyDevices(srcRoomName, roomName, deviceList);
					break;
				case ROOM_EDIT :
					showCatcheData();
					queryFamilyDevices();
					Logger.debug(TAG, "edit");
					break;
				case DEVICE_ADD :
					showCatcheData();
					queryFamilyDevices();
					break;

			}
		}
	}

	/**
	 * Sends the stored token, family id and client id with an empty familyRoomID. On errorCode 0
	 * with a non-empty list it parses and caches the list; any other errorCode shows a failure
	 * toast; a network error only resets the loading indicator.
	 */
	private void queryFamilyDevices(){
		JSONObject js = new JSONObject();
        try {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("familyRoomID", "");
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // dataLoading is called with 2 before sending and with 3 in both callbacks.
        RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice,proBar,2);
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
								RestUtil.getUrl("rest/queryFamilyDevice?", js),
								null,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice,proBar,3);
										String errorCode = RestUtil.getErrorCode(response);
										if ("0".equals(errorCode)) {
											String strResponse = JsonUtil.getParameter(response, "familyDeviceInfoList");
											try {
												// The text is parsed as a JSONArray before
												// parseFamilyDeviceData runs, so text that is not a
												// JSON array throws here and neither the pages nor
												// the cache are updated.
												if(!strResponse.isEmpty())
												{
													JSONArray oResponse = new JSONArray(strResponse);
													parseFamilyDeviceData(strResponse);
													SmartHomeCacheUtil.setSmartDeviceCatche(oResponse.toString());	
												}
											} catch (JSONException e) {
												Logger.error(TAG, "", e);
											}
										} else {
											ToastUtil.show(getActivity(),R.string.getdatafailed);
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice,proBar,3);
										Logger.error(TAG, "queryFamilyDevices", error);
									}
								});
		jsonReq.setRetryPolicy(retryPolicy);									
        jsonReq.setTag(TAG);
        requestQueue.add(jsonReq);
	}
	
	/**
	 * Rebuilds roomList from the family device JSON, fills in each device's plugin data and
	 * status, then hands the result to both pages through initData.
	 */
	private void parseFamilyDeviceData(String strResponse)
	{
		try {
			JSONArray oResponse = new JSONArray(strResponse);
			// roomList is emptied first, but this method only adds to deviceSnSet and does not
			// clear it.
			roomList.clear();
			if(deviceSnSet == null) {
				deviceSnSet = new HashSet<String>();
			}
			for (int i = 0; i < oResponse.length();i++) {;
			JSONObject jso = oResponse.getJSONObject(i);
				String roomName = JsonUtil.getParameter(jso, "familyRoomName");
				String roomId = JsonUtil.getParameter(jso, "familyRoomID");
				RoomInfo room = new RoomInfo(roomName);
				room.setRoomId(roomId);
				String devStr = JsonUtil.getParameter(jso, "deviceInfo");
				// A room whose deviceInfo string is empty is still added, with no devices.
				if (!devStr.isEmpty()) {
					JSONArray devices = new JSONArray(devStr);
					for (int k = 0; k < devices.length(); k++) {
						JSONObject device = devices.getJSONObject(k);
						deviceSnSet.add(JsonUtil.getParameter(device, "deviceMatchIdentity"));
						FindDeviceInfo dev = new FindDeviceInfo();
						dev.setName(JsonUtil.getParameter(device, "deviceName"));
						dev.setSn(JsonUtil.getParameter(device, "deviceMatchIdentity"));
						dev.setBrand(JsonUtil.getParameter(device,"brandName"));
						dev.setTypeName(JsonUtil.getParameter(device, "deviceTypeName"));
						// Plugins are matched by device type, ignoring case. A plugin without a
						// brand copies its icons, catalog and entries but the loop goes on, so a
						// later match can overwrite them; a plugin whose brand also matches copies
						// them and stops the loop. For a lamp of brand A and plugins [lamp with no
						// brand, lamp/A, lamp/B], the first sets the fields, the second overwrites
						// them and ends the search.
						int size = pluginList.size();
						for(int j=0; j<size; j++){
							PluginItem item = pluginList.get(j);
							String strBrand = null;
							String strDeviceType = item.getConfig().getDeviceType();
							if (item.getConfig().getBrand() != null) {
								strBrand = item.getConfig().getBrand();
							}
		
							if (JsonUtil.getParameter(device, "deviceTypeName").equalsIgnoreCase(strDeviceType)) {

								if (strBrand == null) {
									dev.setIcon(item.getConfig().getIcon());
									dev.setOfflineIconPath(item.getConfig().getOfflineIcon());
									dev.setOnLineIconPath(item.getConfig().getOnLineIcon());
									dev.setCatalogName(item.getConfig().getDeviceCatalog());
									dev.setCatalogKey(item.getConfig().getCatalogKey());
									// NATIVE plugins use the Android entry package for both
									// entries; others join the plugin path with the configured
									// control and status entries.
									if ("NATIVE".equals(item.getConfig().getType())) {
										dev.setControlEntry(item.getConfig().getAndroidEntryPackage());
										dev.setStatusEntry(item.getConfig().getAndroidEntryPackage());
									} else {
										dev.setControlEntry(item.getPath()
												+ item.getConfig().getControlEntry());
										dev.setStatusEntry(item.getPath()
												+ item.getConfig().getStatusEntry());
									}
								} else if (JsonUtil.getParameter(device,
										"brandName") .equalsIgnoreCase(strBrand)) {
									dev.setIcon(item.getConfig().getIcon());
									dev.setOfflineIconPath(item.getConfig().getOfflineIcon());
									dev.setOnLineIconPath(item.getConfig().getOnLineIcon());
									dev.setCatalogName(item.getConfig().getDeviceCatalog());
									dev.setCatalogKey(item.getConfig().getCatalogKey());
									if ("NATIVE".equals(item.getConfig().getType())) {
										dev.setControlEntry(item.getConfig().getAndroidEntryPackage());
										dev.setStatusEntry(item.getConfig().getAndroidEntryPackage());
										break;
									} else {
										dev.setControlEntry(item.getPath()
												+ item.getConfig().getControlEntry());
										dev.setStatusEntry(item.getPath()
												+ item.getConfig().getStatusEntry());
										break;
									}
								}
							}
						}
						// Every device starts offLine; when several findList entries share its sn,
						// the last one's status wins.
						dev.setStatus("offLine");
						int mSize = findList.size();
						for(int m=0; m<mSize; m++){
							FindDeviceInfo findDev = findList.get(m);
							if(dev.getSn().equals(findDev.getSn())){
								dev.setStatus(findDev.getStatus());
							}
						}
						room.getDevices().add(dev);
					}
				}
				roomList.add(room);	
			}
			// Both pages are reloaded only after every room is parsed; a JSONException anywhere
			// skips initData and leaves roomList partly built.
			initData();	
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
	}
	/**
	 * The serial is looked up by the old name inside roomId before sending. Both a success and an
	 * errorCode failure show a toast and re-query the list, while a network error only resets the
	 * loading indicator.
	 */
	private void renameFamilyDevices(String roomId,String originalDeviceName,String deviceName){
		JSONObject js = new JSONObject();
        try {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("familyRoomID",roomId);
            js.put("deviceMatchIdentity", getDeviceSN(roomId, originalDeviceName));
            js.put("deviceName",deviceName);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
								RestUtil.getUrl("rest/modifyDeviceName?", js),
								null,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice,proBar,3);
										String errorCode = RestUtil.getErrorCode(response);
										if ("0".equals(errorCode)) {
											ToastUtil.show(getActivity(),R.string.error_ok);
										} else {
											ToastUtil.show(getActivity(),R.string.getdatafailed);
										}
										queryFamilyDevices();
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice,proBar,3);
										Logger.error(TAG, "renameFamilyDevices", error);
									}
								});
        jsonReq.setRetryPolicy(retryPolicy);									
        jsonReq.setTag(TAG);
        requestQueue.add(jsonReq);
		
	}
	
	/**
	 * Builds one entry per name holding the serial from getDeviceSN and puts the list into the
	 * query as a JSON array string; the response handling matches renameFamilyDevices.
	 */
	private void removeFamilyDevices(String roomId , List<String> deviceList){
		JSONObject jsonObject = new JSONObject();
		try {		
			jsonObject.put("token", BaseSharedPreferences.getString("token"));
			jsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
			jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
			jsonObject.put("familyRoomID", roomId);
			JSONArray jsa = new JSONArray();
			for (int i = 0; i < deviceList.size(); i++) {
				JSONObject jso = new JSONObject();
				jso.put("deviceMatchIdentity", getDeviceSN(roomId,deviceList.get(i)));
				jsa.put(jso);
			}
			jsonObject.put("familyDeviceInfoList",jsa.toString());
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
								RestUtil.getUrl("rest/removeFamilyDevice?", jsonObject),
								null,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice,proBar,3);
										String errorCode = RestUtil.getErrorCode(response);
										if ("0".equals(errorCode)) {
											ToastUtil.show(getActivity(), R.string.error_ok);
										} else {
											ToastUtil.show(getActivity(), R.string.getdatafailed);
										}
										queryFamilyDevices();
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice,proBar,3);
										Logger.error(TAG, "removeFamilyDevices", error);
									}
								});
        jsonReq.setRetryPolicy(retryPolicy);									
        jsonReq.setTag(TAG);
        requestQueue.add(jsonReq);
	}
	/**
	 * Searches rooms whose id equals roomId, or all rooms when roomId is null or empty, and
	 * returns the serial of the last device with that name found, or the empty string. With Lamp
	 * in room r1 as sn1 and in r2 as sn2, roomId r1 gives sn1 and an empty roomId gives sn2.
	 */
	public String getDeviceSN(String roomId,String deviceName){
		String deviceSN = "";
		for(RoomInfo room: roomList){
			if(roomId == null || "".equals(roomId) || roomId.equals(room.getRoomId())){
				for(FindDeviceInfo device: room.getDevices()){
					if(deviceName.equals(device.getName())){
						deviceSN = device.getSn();
					}
				}
			}
		}

		return deviceSN;
	}
	
	/**
	 * Each device entry carries its serial looked up in the source room, plus type and brand from
	 * the first device of that name in any room, when one exists. Unlike the other requests,
	 * dataLoading is called with 1 before sending.
	 */
	private void moveFamilyDevices(String srcRoomName, String destRoomName, List<String> deviceList) {
		JSONObject js = new JSONObject();
		try {
			js.put("token", BaseSharedPreferences.getString("token"));
			js.put("familyID", BaseSharedPreferences.getString("familyID"));
			js.put("clientId", BaseSharedPreferences.getString("clientId"));
			js.put("familyRoomName", destRoomName);
			js.put("oldFamilyRoomName", srcRoomName);
			JSONArray jsa = new JSONArray();
			for (int i = 0; i < deviceList.size(); i++) {
				JSONObject dev = new JSONObject();
				FindDeviceInfo findDeviceInfo = getFindDeviceInfo(deviceList.get(i));
				dev.put("deviceMatchIdentity", getDeviceSN(srcRoomName,deviceList.get(i)));
				if(findDeviceInfo != null){
					dev.put("deviceTypeName",findDeviceInfo.getTypeName());
					dev.put("brandName",findDeviceInfo.getBrand());
				}
				dev.put("deviceName",deviceList.get(i));
				jsa.put(dev);
			}
			js.put("familyDeviceInfoList", jsa.toString());
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice,proBar,1);
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
								RestUtil.getUrl("rest/moveFamilyDevice?", js),
								null,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice,proBar,3);
										String errorCode = RestUtil.getErrorCode(response);
										if ("0".equals(errorCode)) {
											ToastUtil.show(getActivity(), R.string.error_ok);
										} else {
											ToastUtil.show(getActivity(), R.string.getdatafailed);
										}
										queryFamilyDevices();
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										RestUtil.dataLoading(topCenterTitle, R.string.my_scence_smart_advice,proBar,3);
										Logger.error(TAG, "moveFamilyDevices", error);
									}
								});
        jsonReq.setRetryPolicy(retryPolicy);									
        jsonReq.setTag(TAG);
        requestQueue.add(jsonReq);
	}
//----------------------------------------------find Devices-----------------------------------------
	public void findDevices(String deviceSN,WebView webView,String frameName,String successCallBack ,String failCallback) {
		Logger.error("same typeWV", "" + (webView == typeWV));
		Logger.error("same roomWV", "" + (webView == roomWV));
		//加入请求队列，便于查询后对应成功webview进行回调
		WebviewReqObj webviewReq = new WebviewReqObj(deviceSN,webView,frameName,successCallBack,failCallback);
		if(null == webviewReqListFir){
			webviewReqListFir = new ArrayList<WebviewReqObj>();
		}
		if(null == webviewReqListSec){
			webviewReqListSec = new ArrayList<WebviewReqObj>();
		}
		
		if(reqAgainFlag ){
			webviewReqListFir.clear();
			webviewReqListSec.clear();
			// A WebView that is neither typeWV nor roomWV is queued nowhere and gets no answer.
			if(webView == typeWV){
				webviewReqListFir.add(webviewReq);
			}
			if(webView == roomWV){
				webviewReqListSec.add(webviewReq);
			}
			reqAgainFlag = false;
			deviceArray = null;
			Logger.debug("findDevices", "findDevices");

			JSONObject js = new JSONObject();
			try {
				js.put("token", BaseSharedPreferences.getString("token"));
				js.put("MAC", BaseSharedPreferences.getString("mac"));
				js.put("clientId", BaseSharedPreferences.getString("clientId"));
				js.put("RpcMethod", "SetPlug-inParameterValues");
				js.put("Plugin_Name", "com.huawei.smarthome.proxy");
				JSONObject paramsJson = new JSONObject();
				paramsJson.put("CmdType", "ProxyService.getSmartDeviceList");
				paramsJson.put("SequenceId", SecurityUtils.getSequenceId());
				// Without known identities the filter is an empty array; otherwise it holds one
				// object with an sn field per identity in deviceSnSet. The whole parameter object
				// is sent Base64 encoded.
				if(null == deviceSnSet || deviceSnSet.isEmpty()){
					paramsJson.put("filter", new JSONArray());
				}else{
					JSONArray snArray = new JSONArray();
					for(String dSN : deviceSnSet){
						JSONObject snObj = new JSONObject();
						snObj.put("sn",dSN);
						snArray.put(snObj);
					}
					paramsJson.put("filter", snArray);	
				}
				
				js.put("Parameter", SecurityUtils.encodeBase64(paramsJson.toString()));
			} catch (JSONException e) {
				Logger.error(TAG, "", e);
			}
			
			// Start time kept only to log how long the request took.
			final long statTime = (new Date()).getTime();
			Logger.debug("request start", "request start time: "+ Util.getTime());
	        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
							RestUtil.getUrl("rest/deviceChannel?", js),
							null,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									final long finishedTime = (new Date()).getTime();
									Logger.debug("request success", "request finish time: "+ Util.getTime());
									Logger.debug("request success", "request waste time: "+ (finishedTime-statTime));

									String errorCode = RestUtil.getErrorCode(response);
									// Only errorCode 0 with a non-empty return_Parameter leads to
									// decoding and parsing; every other answer stores an empty
									// deviceArray and answers both queues with an empty array.
									if ("0".equals(errorCode)) {
										String strResponse = JsonUtil.getParameter(response,"return_Parameter");
										if(!strResponse.isEmpty()){
											strResponse = SecurityUtils.decodeBase64(strResponse);
											JSONArray reponseArray = null;
											
											try {
												// If the decoded text has no deviceList array,
												// deviceArray becomes empty while the queues receive
												// null, which the runnable also answers with an
												// empty object.
												reponseArray=new JSONObject(strResponse).getJSONArray("deviceList");
											} catch (JSONException e) {
												Logger.error(TAG, "", e);
											}
											if(null == reponseArray){
												deviceArray = new JSONArray();
											}else{
												deviceArray = reponseArray;
											}
											webviewCallback(webviewReqListFir,reponseArray);
											webviewCallback(webviewReqListSec,reponseArray);
											return;
										}else{
											deviceArray = new JSONArray();
											webviewCallback(webviewReqListFir,new JSONArray());
											webviewCallback(webviewReqListSec,new JSONArray());
											return;
										}
									}
									deviceArray = new JSONArray();
									webviewCallback(webviewReqListFir,new JSONArray());
									webviewCallback(webviewReqListSec,new JSONArray());
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// On a network error or timeout both queues receive null,
									// answered with an empty object, and deviceArray becomes empty
									// so later asks are answered at once from it.
									final long finishedTime = (new Date()).getTime();
									Logger.error("request timeout", "request timeout callback time: "+ Util.getTime());		
									Logger.error("request success", "request timeout  waste time: "+ (finishedTime-statTime));		
									Logger.error("294--onResponse", error.toString() + "");
									deviceArray = new JSONArray();
									webviewCallback(webviewReqListFir,null);
									webviewCallback(webviewReqListSec,null);
								}
							});
	        
	        request.setRetryPolicy(retryPolicy);
	        request.setTag(TAG);
	        requestQueue.add(request);
		}else{
			//不需要重新请求
			if(webView == typeWV){
				webviewReqListFir.add(webviewReq);
			}
			if(webView == roomWV){
				webviewReqListSec.add(webviewReq);
			}
			if(null != deviceArray){
				if(!webviewReqListFir.isEmpty()){
					webviewCallback(webviewReqListFir,deviceArray);
				}
				if(!webviewReqListSec.isEmpty()){
					webviewCallback(webviewReqListSec,deviceArray);
				}
				
			}
		}
	}

	/**
	 * Runs on the WebView's thread through post and, for each queued ask, calls the page's
	 * iframeCallback with the matching device object, the frame name and the success callback
	 * name.
	 */
	private static class WebviewCallbackRunnable implements Runnable{
		private JSONArray deviceArray;
		private List<WebviewReqObj> webviewReqList;
		private WebView webView;

		public WebviewCallbackRunnable(JSONArray deviceArray, List<WebviewReqObj> webviewReqList, WebView webView) {
			this.deviceArray = deviceArray;
			this.webviewReqList = webviewReqList;
			this.webView = webView;
		}

		// keeps text inside the single-quoted javascript string of a javascript: url
		private static String escapeJs(String text) {
			if (text == null) {
				return String.valueOf(text);
			}
			StringBuilder sb = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%'
						|| c == '<' || c == '>' || c == 0x2028 || c == 0x2029 || c == 0x7f) {
					sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		@Override
		public void run() {
			// Every ask in the list is answered in one run against the same deviceArray.
			for(WebviewReqObj webviewReqObj:webviewReqList){
				String deviceSN = webviewReqObj.getDeviceSN();
				String successCallBack = webviewReqObj.getSuccessCallBack();
				String frameName = webviewReqObj.getFrameName();
				
				if (deviceArray != null && deviceArray.length() > 0) {					
					// Finds the first device whose sn equals the asked serial; entries that fail
					// to read are logged and skipped.
					int index = -1;
					for (int i=0; i<deviceArray.length(); i++) {
						try {
							String deviceSn = JsonUtil.getParameter(deviceArray.getJSONObject(i), "sn");
							if (deviceSn.equals(deviceSN)) {
								index = i;
								break;
							}
						} catch (JSONException e) {
							Logger.error(TAG, "", e);
						}
					}
					
					try {
						// No matching device sends an empty JSON object as the device data.
						if (index == -1) {
							Logger.debug("for", "finish");
							webView.loadUrl("javascript: iframeCallback('"+ new JSONObject().toString() + "','"+ escapeJs(frameName) +"','"+escapeJs(successCallBack)+"')");
						} else {
							webView.loadUrl("javascript: iframeCallback('"+ escapeJs(deviceArray.getJSONObject(index).toString()) + "','" +escapeJs(frameName) +"','"+ escapeJs(successCallBack) +"')");
						} 
					} catch (JSONException e) {
						Logger.error(TAG, "", e);
					}
				} else {
					webView.loadUrl("javascript: iframeCallback('"+ new JSONObject().toString()+ "','"+ escapeJs(frameName) +"','"+escapeJs(successCallBack)+"')");
				}
				
			}
		}
	}
	/**
	 * Does nothing for a null or empty queue; otherwise posts one runnable to the WebView of the
	 * first ask, which answers every ask in the list inside that WebView.
	 */
	public void webviewCallback(List<WebviewReqObj> webviewReqList,JSONArray deviceArray){
		
		if(null == webviewReqList || webviewReqList.isEmpty()){
			return;
		}
		WebView webView = webviewReqList.get(0).getWebView();
		WebviewCallbackRunnable runnable = new WebviewCallbackRunnable(deviceArray,webviewReqList,webView);
		webView.post(runnable);
	}
	
	/**
	 * Does nothing when either argument is null. The first plugin whose type matches ignoring case
	 * and whose brand matches, or whose type is WebCamera regardless of brand, supplies the
	 * download URL for the confirm dialog; with no such plugin nothing happens.
	 */
	public void downloadApp(String typeName, String brandName) {
		if(brandName == null || typeName == null){
			return;
		}
		int size = pluginList.size();
		for(int j=0; j<size; j++){
			PluginItem item = pluginList.get(j);
			String  strDeviceType = item.getConfig().getDeviceType();
			String	strBrand = item.getConfig().getBrand();
			
			if(typeName.equalsIgnoreCase(strDeviceType)){
				if (brandName.equalsIgnoreCase(strBrand)|| "WebCamera".equalsIgnoreCase(strDeviceType)) {
					final String url = item.getConfig().getAppDownloadUrl();
					confirmDownloadApp(url);
					return ;
				}
			}
		}
	}
	
	
	@Override 
	public void onResume() {
		super.onResume();
		// Closes a menu left open when the user comes back to this screen.
		if (menuPopWindow!=null && menuPopWindow.isShowing()) {
			menuPopWindow.dismiss();
		}
	}
	
	/**
	 * The negative button carries the OK label and opens the URL with ACTION_VIEW; the positive
	 * button carries the Cancel label and only dismisses.
	 */
	private void confirmDownloadApp(final String url){
		AppBasicDialog.Builder builder = new AppBasicDialog.Builder(getActivity(),false);
		builder.setMessage(R.string.app_is_not_exit);
		builder.setTitle(R.string.logo_alert);
		builder.setNegativeButton(R.string.dialog_OK, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
	            Uri uri = Uri.parse(url);
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(intent);
			}
		});
		PositiveButtonOnClickListener onClickListener = new PositiveButtonOnClickListener();
		builder.setPositiveButton(R.string.dialog_Cancle, onClickListener);
		builder.create().show();
	}
	private static class PositiveButtonOnClickListener implements
	 DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Closes the popup first, then starts the chosen screen with its request code so
	 * onActivityResult can tell the results apart.
	 */
	private View.OnClickListener menuOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissMenuPop();
			switch (v.getId()) {
			case R.id.tv_room_manage: {
				Intent intentMangerRoom = new Intent(getActivity(),SmartHomeRoomManageActivity.class);
				startActivityForResult(intentMangerRoom, ROOM_EDIT);
				break;
			}
			case R.id.add_new_scene:{
				Intent intent = new Intent(getActivity(),SmartSceneActivity.class);
				startActivityForResult(intent, SMARTSCENCEFLAG);
				break;
			}
			case R.id.add_device:
				Intent intent = new Intent(getActivity(),SmartHomeDeviceFindActivity.class);
				startActivityForResult(intent, DEVICE_ADD);
				break;
				
			default:
				break;
			}
		}
	};
	 
	/**
	 * initView attaches this listener only to the right button, which toggles the drop-down menu.
	 */
	private class ViewOnClickFun implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {				
			case R.id.topdefault_rightbutton:
				popMenu();
				break;
			case R.id.topdefault_rightfirstbutton:
				Intent intent=new Intent(SmartHomeDevicesFragmentOld.this.getActivity(), ShoppingCartActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
			
		}	
	}
	
	private void dismissMenuPop(){
		if (menuPopWindow!=null && menuPopWindow.isShowing()) {
			menuPopWindow.dismiss();
		}
	}
	
//用来控制sub 页面 top 左上角的goback图标
	private void showGoBackImgWithFlag() {
		if(null != topLeftImage){
			if(false == showGoBackImgFlag){
				//don't show go back img
				topLeftImage.setClickable(false);
				topLeftImage.setVisibility(View.GONE);	
			}else{
				//display go back img
				topLeftImage.setVisibility(View.VISIBLE);
				topLeftImage.setClickable(true);
				topLeftImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SmartHomeDevicesFragmentOld.this.getActivity().finish();
					}
				});
			}
		}
		
	}
	
	/**
	 * Stores the flag and applies it now if the view exists; otherwise initView applies it later.
	 */
	public void setGoBack(boolean flag){
		showGoBackImgFlag = flag;
		showGoBackImgWithFlag();
	}
//-----------------------------------------------------------------------------------------------
	@Override
	public void callBack(Message msg) {
		// The ask fields are read for every message, although only what 0 and 1 use them.
		Bundle bundle = msg.getData();
		String sn = bundle.getString("sn");
		String frameName = bundle.getString("frameName");
		String successCallfun = bundle.getString("successCallfun");
		String failCallback = bundle.getString("failCallback");

		if (msg.what == 0) {
			findDevices(sn,typeWV,frameName,successCallfun,failCallback);
		} else if(1 == msg.what){
			findDevices(sn,roomWV,frameName,successCallfun,failCallback);
		} else if(2 == msg.what){
			Bundle entryBundle = (Bundle)msg.obj;
			OpenControlEntryParameter opt = new OpenControlEntryParameter();
			opt.setControlEntry(entryBundle.getString("deviceControlEntry"));
			opt.setStatus(entryBundle.getString("status"));
			opt.setName(entryBundle.getString("name"));
			opt.setRoomId(entryBundle.getString("roomId"));
			opt.setDeviceType(entryBundle.getString("typeName"));
			opt.setBrandName(entryBundle.getString("brand"));
			opt.setSn(entryBundle.getString("sn"));
			openControlEntry(opt);
		}	else if(3 == msg.what){
			Bundle entryBundle = (Bundle)msg.obj;
			Intent intent = new Intent(this.getActivity(),CameraDetailActivity.class);
			intent.putExtras(entryBundle);
			startActivityForResult(intent,DEVICE_ADD); 
		} else {
			Logger.debug(TAG, "Cloud NOT handleMessage, msg.what = "+ msg.what);
		}
	}
}
