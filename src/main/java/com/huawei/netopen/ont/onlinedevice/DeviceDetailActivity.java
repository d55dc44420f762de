/*
 * Shows one attached device passed in the intent, and lets the user rename it, edit vendor, model
 * and hardware type, switch its internet access, open bandwidth allocation and delete an offline
 * device. Each change goes one of two ways. In near-end mode it goes through
 * OntNearEndControlEngine, whose replies come back as Messages on mHandler and are routed in
 * callBack. Otherwise it goes over HttpProxy REST calls. Both ways end in shared result methods
 * such as doWifiCloseResult, modifyDeviceNameResult and getDeviceBandwidthResult. While resumed,
 * traffic counters are polled every five seconds, and a successful change sets modifySuccess so
 * that leaving returns RESULT_OK.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FormatSize;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.device.model.deletedevicemodel.DeleteDeviceCallback;
import com.huawei.netopen.device.model.deletedevicemodel.DeleteDeviceService;
import com.huawei.netopen.device.model.deletedevicemodel.DeleteDeviceUtils;
import com.huawei.netopen.device.util.DeviceUpdateUtil;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailActivity extends UIActivity
		implements View.OnClickListener, SlipSwitchView.OnChangedListener, BaseHandler.BaseHandlerCallBack {

	/**
	 * Used both as the log tag and as the request tag passed to HttpProxy.
	 */
	private static final String TAG = DeviceDetailActivity.class.getName();

	/**
	 * Intent extra key for the serialized DeviceInfo. initView reads the device without a null
	 * check, so the starting intent must carry it.
	 */
	private static final String DEVICE_INFO = "DeviceInfo";

	/**
	 * 选择设备类型Requestcode.
	 */
	public static final int SELECT_DEVICE_TYPE = 1;

	/**
	 * Request code for BandwidthActivity, matched in onActivityResult to show the new bandwidth
	 * text.
	 */
	public static final int BAND_RESULT = 1001;

	/**
	 * A device name may have at most half of this, 32 characters, while vendor and model may use
	 * the full 64.
	 */
	private static final int NAME_MAX_LENGTH = 64;

	/**
	 * Flags tell modifyDeviceInfo which field its dialog edits and which label to update on
	 * success.
	 */
	private static final int MODIFY_VENDOR = 1;

	private static final int MODIFY_MODEL = 2;

	/**
	 * Set by a successful rename, type, vendor or model change, access switch or delete. The back
	 * button, top-left button and back key read it to return RESULT_OK.
	 */
	private boolean modifySuccess; // 判断修改设备时候成功

	/**
	 * Read from the "isOnline" extra, default false. Online devices hide the delete button, and
	 * only they keep polling and show speeds.
	 */
	private boolean isOnlineDevice; // 是否是在线设备

	/**
	 * 页面顶部布局.
	 */

	private View topDefault;

	private TextView topCenterTitle;

	private ImageView topLeftBtn;

	private ImageView topRightBtn;

	private TextView deviceNameTextView;

	private TextView deviceBrandTextView;

	private TextView deviceModelTextView;

	private TextView deviceTypeTextView;

	private TextView deviceOsTextView;

	private TextView deviceOsversionTextView;

	private TextView deviceMacTextView;

	private TextView tvjoinblackmenu;

	private DeviceInfo device;

	private SlipSwitchView closelinkSlipSwitchView;

	/**
	 * 总流量布局
	 */
	private LinearLayout llTotalTraffic;

	/**
	 * 历史流量布局
	 */
	private LinearLayout llHistoryTraffic;

	/**
	 * 带宽分配
	 */
	private LinearLayout bandwidthAllocationLinearLayout;
	/**
	 * 设备名称.
	 */
	private LinearLayout deviceNameLinearLayout;
	/**
	 * 设备信息中的厂商（品牌）.
	 */
	private LinearLayout deviceVendorLinearLayout;
	/**
	 * 设备终端型号.
	 */
	private LinearLayout deviceModelLinearLayout;

	/**
	 * 设备硬件类型.
	 */
	private LinearLayout deviceTypeLinearLayout;

	/**
	 * True between onResume and onPause. It stops a response that arrives after onPause from
	 * scheduling another poll.
	 */
	private boolean isEnable = true;
	private TextView deviceBandwidth;
	/**
	 * 实时上传
	 */
	private TextView staUploadSpeed;
	/**
	 * 统计上传速度单位
	 */
	private TextView staUploadUnit;
	/**
	 * 上传总流量
	 */
	private TextView staUploadTraffic;
	/**
	 * 实时下载
	 */
	private TextView staDownloadSpeed;

	/**
	 * 统计下载速度单位
	 */
	private TextView staDownloadUnit;
	/**
	 * 下载总流量
	 */
	private TextView staDownloadTraffic;

	/**
	 * Formatted totals are kept in fields, so a failed poll shows the last totals again (null
	 * before the first good sample).
	 */
	private String uploadTotal;
	private String downloadTotal;
	/**
	 * Previous upload and download counters as text, index 0 and 1. Each new speed is computed as
	 * a difference from it.
	 */
	private String[] oldTraffic;

	/**
	 * Attached device MAC taken from the DeviceInfo. The traffic block and polling need it to be
	 * non-empty.
	 */
	private String mac;
	/**
	 * Created only when Util.isNear is true, so it is null on the REST path. The near-end branches
	 * check Util.isNear before using it.
	 */
	private OntNearEndControlEngine engine;

	/**
	 * Receives engine replies for callBack and also runs the delayed traffic poll.
	 */
	private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;
	/**
	 * A single Runnable instance, so removeCallbacks can cancel exactly the pending poll.
	 */
	private final Runnable staTrafficRunnable = new Runnable() {
		@Override
		public void run() {
			getStaTraffic();
		}
	};
	/**
	 * Spinner in the top bar, shown while a delete request is running.
	 */
	private ProgressBar proBar;
	/**
	 * Maps a hardware type code to its display name. It is reused in onActivityResult after a new
	 * type is chosen.
	 */
	private DeviceHardwareTypeUtil hardTypeUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ont_devicedetail);
		// The handler must exist before the engine, which is given it to deliver replies.
		mHandler = new BaseHandler<>(this);
		if (Util.isNear(this)) {
			engine = new OntNearEndControlEngine(this, mHandler);
		}
		// initView must run first, because it sets mac and device, which getDevBandwidth sends.
		initView();
		initData();
	}

	private void initView() {
		llTotalTraffic = findViewById(R.id.ll_total_traffic);
		llHistoryTraffic = findViewById(R.id.ll_history_traffic);
		llHistoryTraffic.setVisibility(View.GONE);
		topDefault = findViewById(R.id.top_devicedetail);
		topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
		topCenterTitle.setText(R.string.devicedetail);
		topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
		topLeftBtn.setOnClickListener(this);
		topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
		topRightBtn.setOnClickListener(this);
		proBar = topDefault.findViewById(R.id.top_progressBar);
		proBar.setVisibility(View.GONE);
		// MAC of this phone. It is compared below with the device MAC so the access switch is
		// hidden for the phone itself.
		String phoneMac = NetworkUtils.getMacAddress(getApplicationContext());
		closelinkSlipSwitchView = findViewById(R.id.ssv_closelink);
		closelinkSlipSwitchView.setOnChangedListener(this);
		// 带宽分配
		bandwidthAllocationLinearLayout = findViewById(R.id.ll_bandwidth_allocation);
		bandwidthAllocationLinearLayout.setOnClickListener(this);

		// 设备详情中设备名称和设备品牌及型号初始化
		deviceNameLinearLayout = findViewById(R.id.ll_device_name);
		deviceNameLinearLayout.setOnClickListener(this);
		deviceNameTextView = findViewById(R.id.tv_device_name);
		deviceBrandTextView = findViewById(R.id.tv_device_brand);
		deviceModelTextView = findViewById(R.id.tv_device_model);
		// 设备硬件类型
		deviceTypeLinearLayout = findViewById(R.id.ll_device_type);
		deviceTypeLinearLayout.setOnClickListener(this);
		deviceTypeTextView = findViewById(R.id.tv_device_type);
		deviceOsTextView = findViewById(R.id.tv_device_os);
		deviceOsversionTextView = findViewById(R.id.tv_device_osversion);
		deviceMacTextView = findViewById(R.id.tv_device_mac);
		tvjoinblackmenu = findViewById(R.id.tv_join_blackmenu);

		// 获取传递参数
		Intent intent = this.getIntent();
		if (intent.hasExtra(DEVICE_INFO)) {
			device = (DeviceInfo) intent.getSerializableExtra(DEVICE_INFO);
		}
		if (null != device) {
			mac = device.getMac();
		}
		// Defaults to false when the extra is missing, so the device is then treated as offline.
		isOnlineDevice = intent.getBooleanExtra("isOnline", false);
		// 在线设备不显示删除按钮
		if (isOnlineDevice) {
			topRightBtn.setVisibility(View.GONE);
		} else {
			// 是否支持删除离线设备
			if (Util.isSupportDelOfflineDevice()){
				topRightBtn.setImageResource(R.drawable.device_delete);
				topRightBtn.setVisibility(View.VISIBLE);
			}
		}

		// MAC在本机则不可修改，隐藏状态
		if (phoneMac.equalsIgnoreCase(mac)) {
			closelinkSlipSwitchView.setVisibility(View.GONE);
			tvjoinblackmenu.setTextColor(getResources().getColor(R.color.content_small));
		}

		if (!Util.isEmpty(device.getName())) {
			topCenterTitle.setText(device.getName());
		}

		deviceNameTextView.setText(device.getName());
		deviceMacTextView.setText(Util.formatMac(mac));
		deviceBrandTextView.setText(
				Util.isEmpty(device.getVendor()) ? getString(R.string.device_unknown) : device.getVendor());
		deviceModelTextView
				.setText(Util.isEmpty(device.getModel()) ? getString(R.string.device_unknown) : device.getModel());
		hardTypeUtil = new DeviceHardwareTypeUtil();
		String hardwareType = device.getPrimaryHardwareType();

		deviceTypeTextView.setText(hardTypeUtil.getHardTypeName(this, hardwareType));

		((TextView) findViewById(R.id.tv_device_ip)).setText(device.getIp());
		deviceOsTextView.setText(device.getOSName());
		String proprietary = device.getOSProprietary();
		// The OS version is skipped when it is null or the literal text "null". The label then
		// keeps the layout default.
		if (null != proprietary && !"null".equals(proprietary)) {
			deviceOsversionTextView.setText(device.getOSProprietary());
		}

		closelinkSlipSwitchView.setChecked(false);

		deviceVendorLinearLayout = findViewById(R.id.ll_device_vendor);
		deviceModelLinearLayout = findViewById(R.id.ll_device_model);
		deviceVendorLinearLayout.setOnClickListener(this);
		deviceModelLinearLayout.setOnClickListener(this);
		// In near-end mode the type, model and vendor rows cannot be tapped and lose their arrows.
		// With a near-end local login they are hidden along with their separator lines.
		if (Util.isNear(this)) {
			deviceTypeLinearLayout.setEnabled(false);
			deviceModelLinearLayout.setEnabled(false);
			deviceVendorLinearLayout.setEnabled(false);
			findViewById(R.id.iv_devicetype).setVisibility(View.GONE);
			findViewById(R.id.iv_devicemode).setVisibility(View.GONE);
			findViewById(R.id.iv_devicebrand).setVisibility(View.GONE);
		}
		if (Util.isNear(this) && Util.isLocalLogin(this)) {
			deviceTypeLinearLayout.setVisibility(View.GONE);
			deviceModelLinearLayout.setVisibility(View.GONE);
			deviceVendorLinearLayout.setVisibility(View.GONE);
			findViewById(R.id.view_line_device_model).setVisibility(View.GONE);
			findViewById(R.id.view_line_device_type).setVisibility(View.GONE);
			findViewById(R.id.view_line_device_name).setVisibility(View.GONE);
		}
		deviceBandwidth = (TextView) findViewById(R.id.tv_device_bandwidth);
		staUploadSpeed = findViewById(R.id.tv_sta_upload_speed);
		staUploadUnit = findViewById(R.id.tv_sta_upload_unit);
		staUploadTraffic = findViewById(R.id.tv_sta_upload_traffic);
		staDownloadSpeed = findViewById(R.id.tv_sta_download_speed);
		staDownloadUnit = findViewById(R.id.tv_sta_download_unit);
		staDownloadTraffic = findViewById(R.id.tv_sta_download_traffic);

		// Before the first poll answers, both speeds read 0 with a KB/s unit. Without a MAC the
		// traffic block stays as the layout defines it.
		if (!StringUtils.isEmpty(mac)) {
			llTotalTraffic.setVisibility(View.VISIBLE);
			staUploadUnit.setText(getString(R.string.flow_speed_KB) + getString(R.string.speed_unit));
			staUploadSpeed.setText("0");
			staDownloadUnit.setText(getString(R.string.flow_speed_KB) + getString(R.string.speed_unit));
			staDownloadSpeed.setText("0");
		}
	}

	private void initData() {
		getDevBandwidth();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first poll starts here, including the first launch right after onCreate. Each
		// response then schedules the next one.
		if (!StringUtils.isEmpty(mac)) {
			getStaTraffic();
		}
		isEnable = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag and the pending poll stops polling. A request already in flight still
		// answers, but it will not reschedule.
		isEnable = false;
		mHandler.removeCallbacks(staTrafficRunnable);
	}

	private void refreshStaTraffic() {
		// Polling continues only while the activity is resumed, the MAC is known and the device is
		// online. A pending poll is removed in onPause, and only one poll is kept pending at a
		// time.
		if (isEnable && !StringUtils.isEmpty(mac) && (isOnlineDevice)) {
			mHandler.removeCallbacks(staTrafficRunnable);
			mHandler.postDelayed(staTrafficRunnable, 5000L);

		}
	}

	/**
	 * Asks the ServiceAdapter for this MAC's traffic. TrafficList is split on ':' and parts 1 and
	 * 2 are the upload and download counters. The code scales them by 1024 before formatting.
	 * Example: first sample "x:2048:4096" sets oldTraffic and shows speed 0. Next sample
	 * "x:2548:4096" gives uploadSize 1024*500 = 512000 and upload speed 512000/5 = 102400 per
	 * second, with download 0.
	 */
	private void getStaTraffic() {
		ServicManager<JSONObject> serviceManager = new ServicManager<>();
		ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(BaseApplication.getInstance(),
				new ResponseLocal.Listener<JSONObject>() {

					@Override
					public void onResponse(RequestResult<JSONObject> response) {

						long uploadSpeed = 0L;
						long downloadSpeed = 0L;
						// When the result or Status is not "0", both speeds stay 0 and the last
						// totals are shown again, and polling continues.
						if (null != response && null != response.getResult() && "0".equals(response.getResult())) {
							if (null != response.getData()
									&& "0".equals(JsonUtil.getParameter(response.getData(), "Status"))) {
								Logger.debug(TAG, "getStaTraffic(425):" + response.getData().toString());

								String[] trafficArray = JsonUtil.getParameter(response.getData(), "TrafficList")
										.split(":");

								// With fewer than three parts or an empty counter, the callback
								// returns before updating the UI and before refreshStaTraffic, so
								// no further poll is scheduled.
								if ((trafficArray.length < 3) || StringUtils.isEmpty(trafficArray[1])
										|| StringUtils.isEmpty(trafficArray[2])) {
									return;
								}
								String[] newTraffic = new String[] { trafficArray[1], trafficArray[2] };
								// The first valid sample seeds oldTraffic, because a speed needs
								// two readings. Its speed is therefore zero, while the totals are
								// shown at once.
								if (oldTraffic == null) {
									oldTraffic = newTraffic;
								}
								uploadTotal = Formatter.formatFileSize(BaseApplication.getInstance(),
										Long.valueOf(newTraffic[0]) * 1024);
								downloadTotal = Formatter.formatFileSize(BaseApplication.getInstance(),
										Long.valueOf(newTraffic[1]) * 1024);
								long uploadSize = 1024 * (Long.valueOf(newTraffic[0]) - Long.valueOf(oldTraffic[0]));
								long downloadSize = 1024 * (Long.valueOf(newTraffic[1]) - Long.valueOf(oldTraffic[1]));
								// The divisor 5 matches the 5000 ms delay in refreshStaTraffic.
								// Changing one needs the same change in the other.
								uploadSpeed = (long) (Float.valueOf(uploadSize) / 5);
								downloadSpeed = (long) (Float.valueOf(downloadSize) / 5);
								oldTraffic = newTraffic;
							}
						}
						// Totals are shown for any device, while speeds are shown only for online
						// devices.
						if (isOnlineDevice) {
							staUploadSpeed.setText(FormatSize.formatWithoutUnit(uploadSpeed));
							staUploadUnit.setText(FormatSize.getUnitName(uploadSpeed));
							staDownloadSpeed.setText(FormatSize.formatWithoutUnit(downloadSpeed));
							staDownloadUnit.setText(FormatSize.getUnitName(downloadSpeed));
						}
						staUploadTraffic.setText(uploadTotal);
						staDownloadTraffic.setText(downloadTotal);
						refreshStaTraffic();
					}

				});
		serviceAdapter.getStaTraffic(mac);

	}

	/**
	 * Asks for the bandwidth limit of this one device by putting its MAC in a one-item array. The
	 * REST wrapper adds the gateway MAC, clientId and token from preferences. A REST reply only
	 * counts when errorCode is "0" and return_Parameter, Base64 JSON, is present. Other replies
	 * and errors are only logged, so the label keeps its layout text.
	 */
	private void getDevBandwidth() {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			JSONArray macArray = new JSONArray();
			macArray.put(mac);
			obj.put("CmdType", "GET_ATTACH_DEVICE_BANDWIDTH_EX");
			obj.put("SequenceId", SecurityUtils.getSequenceId());
			obj.put("MAC", macArray);
			json.put("MAC", BaseSharedPreferences.getString("mac"));
			json.put("clientId", BaseSharedPreferences.getString("clientId"));
			json.put("token", BaseSharedPreferences.getString("token"));
			json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
			// The near-end path sends the plain command object through the engine, and the result
			// comes back in callBack under GETBINDWIDTH. Only the REST path uses the Base64
			// "Parameter" wrapper.
			if (Util.isNear(this) && Util.isSupportNearVersion(this) && engine != null) {
				obj.put("MAC", macArray);
				engine.simpleControlONT(obj.toString(), RestUtil.Params.GETBINDWIDTH);
				return;
			}
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		// This line is reached on the REST path and also after a JSONException while building the
		// request.
		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", json, null,
				new IHWHttp.HttpResponse<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (null != response && response.length() > 0) {
							String errorCode = RestUtil.getErrorCode(response);
							if ("0".equals(errorCode)) {
								if (response.has("return_Parameter")) {
									try {
										JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(
												JsonUtil.getParameter(response, "return_Parameter")));
										getDeviceBandwidthResult(jsonPara);
									} catch (JSONException e) {
										Logger.error(TAG, "", e);
									}
								}
							}
						}
					}

					@Override
					public void onErrorResponse(Exception error) {
						Logger.error(TAG, "", error);
					}

				});
	}

	@Override
	public void onBackPressed() {
		// setResult must come before finish, or the caller would not see RESULT_OK.
		if (modifySuccess) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		// Dispatches taps by view id. Rows that initView disabled in near-end mode never reach
		// here.
		switch (v.getId()) {
		case R.id.topdefault_leftbutton:
			if (modifySuccess) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.topdefault_rightbutton:
			showDeleteDeviceDialog();
			break;
		case R.id.ll_bandwidth_allocation:
			bandWidth();
			break;
		case R.id.ll_device_name:
			modifyName();
			break;
		case R.id.ll_device_vendor:
			modifyDeviceInfo(MODIFY_VENDOR);
			break;
		case R.id.ll_device_model:
			modifyDeviceInfo(MODIFY_MODEL);
			break;
		case R.id.ll_device_type:
			modifyDeviceType();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && modifySuccess) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes the stored total bandwidth ("broadbandDefault", which the total-bandwidth dialog
	 * writes), this MAC and the name. The new value comes back under BAND_RESULT.
	 */
	private void bandWidth() {
		Intent intent = new Intent(this, BandwidthActivity.class);
		String total = BaseSharedPreferences.getString("broadbandDefault");
		intent.putExtra("totalBand", total);
		intent.putExtra("devMac", mac);
		intent.putExtra("name", device.getName());
		startActivityForResult(intent, BAND_RESULT);
	}

	/**
	 * A checked switch means blocked and sends access right "OFF". An unchecked switch sends "ON".
	 */
	@Override
	public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
		// 设备禁网的开关
		if (R.id.ssv_closelink == slipSwitch.getId()) {
			String status;
			if (checkState) {
				status = "OFF";
			} else {
				status = "ON";
			}
			doWifiClose(status);
		}
	}

	/**
	 * Asks for a new name. The checks run in order: unchanged, which dismisses without a request;
	 * empty; illegal characters, where checkName returning true means rejected; longer than 32.
	 * Only a name that passes all of them closes the dialog and is sent, so a rejected entry can
	 * be fixed in place. The edit field is also capped at 32 characters.
	 */
	private void modifyName() {
		final AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, true);
		builder.setMessage(R.string.inputDeviceName);
		builder.setTitle(R.string.notice);
		builder.setEditValue(device.getName());

		builder.setEdtTextLength(NAME_MAX_LENGTH / 2); // 设置可输入字符为设备名称允许的最大字符的一半（字满）
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String placeName = builder.getEditValue();
				if (!device.getName().equals(placeName)) {
					if (StringUtils.isEmpty(placeName)) {
						ToastUtil.show(DeviceDetailActivity.this, R.string.new_device_name_not_null);
					} else if (VerificationUtil.checkName(placeName)) {
						ToastUtil.show(DeviceDetailActivity.this, R.string.contains_illegal_characters_tip);
					} else if (placeName.length() > NAME_MAX_LENGTH / 2) {
						// 获取中文字数和中文字符串的长度如果大于32则不符合规范
						ToastUtil.show(DeviceDetailActivity.this, R.string.device_name_check_length);
					} else {
						dialog.dismiss();
						modifyDeviceName(builder.getEditValue());
					}
				} else {
					dialog.dismiss();
				}
			}
		});
		NegativeButtonOnClickListener listener = new NegativeButtonOnClickListener();
		builder.setNegativeButton(R.string.cancel, listener);
		builder.create().show();
	}

	/**
	 * Builds the REST rename request. The gateway identity comes from preferences, and the
	 * attached MAC is lower-cased with Locale.US so the result does not depend on the device
	 * locale.
	 */
	private JSONObject getReqParameters(String name) {
		JSONObject js = new JSONObject();
		try {
			js.put("clientId", BaseSharedPreferences.getString("clientId"));
			js.put("token", BaseSharedPreferences.getString("token"));
			js.put("MAC", BaseSharedPreferences.getString("mac"));
			js.put("familyID", BaseSharedPreferences.getString("familyID"));
			js.put("name", name);
			js.put("MACAttach", mac.toLowerCase(Locale.US));
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		return js;
	}

	/**
	 * On the near-end path the reply comes back in callBack under SETDEVICENAMEHANDLER. On REST,
	 * errorCode "0" applies the name, while "016" and "012" get their own messages. Other codes
	 * show ErrorCode text, an empty reply shows a load failure and a transport error shows a
	 * network error.
	 */
	private void modifyDeviceName(final String newName) {
		if (Util.isNear(this) && Util.isSupportNearVersion(this) && engine != null) {
			String param = engine.createNearEndParam(newName, mac.toLowerCase(Locale.US));
			engine.simpleControlONT(param, RestUtil.Params.SETDEVICENAMEHANDLER);
		} else {
			HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/setOntDeviceAttachName?",
					getReqParameters(newName), null, new IHWHttp.HttpResponse<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response.length() == 0) {
								ToastUtil.show(DeviceDetailActivity.this, R.string.getdatafailed);
							} else {
								String errorCode = RestUtil.getErrorCode(response);
								if ("0".equals(errorCode)) {
									modifyDeviceNameResult(newName);
								} else if ("016".equals(errorCode)) {

									ToastUtil.show(DeviceDetailActivity.this, R.string.error_012);

								} else if ("012".equals(errorCode)) {

									ToastUtil.show(DeviceDetailActivity.this, R.string.not_bind_smart_router);

								} else {
									ToastUtil.show(DeviceDetailActivity.this, ErrorCode.getErrorMsg(errorCode));
								}
							}

						}

						@Override
						public void onErrorResponse(Exception error) {
							ToastUtil.show(DeviceDetailActivity.this, R.string.networkerror);
						}
					});
		}
	}

	/**
	 * Updates the DeviceInfo, both on-screen labels and the shared device content through
	 * DeviceUpdateUtil, so other screens see the new name.
	 */
	private void modifyDeviceNameResult(String newName) {
		modifySuccess = true;
		device.setName(newName);
		deviceNameTextView.setText(newName);
		topCenterTitle.setText(newName);
		DeviceUpdateUtil.updateNetDevContent(device);
		ToastUtil.show(getApplicationContext(), R.string.modify_succeed);
	}

	/**
	 * The SET_ATTACH_DEVICE_RIGHT command is Base64 encoded as UTF-8 into "Parameter" and sent
	 * with the gateway credentials from preferences.
	 */
	private JSONObject getReqWifiParameters(String mode) {
		JSONObject obj = new JSONObject();
		JSONObject js = new JSONObject();
		try {
			obj.put("CmdType", "SET_ATTACH_DEVICE_RIGHT");
			obj.put("SequenceId", SecurityUtils.getSequenceId());
			obj.put("MAC", mac);
			obj.put("InternetAccessRight", mode);
			js.put("clientId", BaseSharedPreferences.getString("clientId"));
			js.put("token", BaseSharedPreferences.getString("token"));
			js.put("MAC", BaseSharedPreferences.getString("mac"));
			js.put("Parameter", SecurityUtils.encodeBase64(obj.toString(), Charset.forName("utf-8")));
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		return js;
	}

	/**
	 * The near-end branch depends on local login and on engine being non-null, which holds
	 * whenever Util.isNear was true in onCreate. Its reply arrives in callBack under
	 * ONTBLACKHANDLER. On REST, only errorCode "0" is decoded and applied. "016", "012" and "020"
	 * show messages, other codes show nothing and transport errors are only logged.
	 */
	private void doWifiClose(String state) {
		if (Util.isNear(this) && Util.isLocalLogin(this)) {
			String strs = engine.createNearEndParam(mac, state);
			engine.simpleControlONT(strs, RestUtil.Params.ONTBLACKHANDLER);
		} else {
			HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?",
					getReqWifiParameters(state), null, new IHWHttp.HttpResponse<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							String errorCode = RestUtil.getErrorCode(response);
							if ("0".equals(errorCode)) {
								String strResponse = JsonUtil.getParameter(response, "return_Parameter");
								strResponse = SecurityUtils.decodeBase64(strResponse, Charset.forName("utf-8"));

								doWifiCloseResult(strResponse);
							} else if ("016".equals(errorCode)) {
								ToastUtil.show(getApplicationContext(), R.string.error_012);
							} else if ("012".equals(errorCode)) {
								ToastUtil.show(getApplicationContext(), R.string.not_bind_smart_router);
							} else if ("020".equals(errorCode)) {
								ToastUtil.show(getApplicationContext(), R.string.error_020);
							}
						}

						@Override
						public void onErrorResponse(Exception error) {
							Logger.error(TAG, "doWifiClose", error);
						}
					});
		}

	}

	/**
	 * The change counts only when the decoded JSON has Status "0". Text that does not parse gives
	 * a null object and is only logged, and a non-zero Status changes nothing.
	 */
	private void doWifiCloseResult(String strResponse) {
		JSONObject jso = null;
		try {
			jso = new JSONObject(strResponse);
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		if (null != jso) {
			String retStatus = JsonUtil.getParameter(jso, "Status");
			if ("0".equals(retStatus)) {
				modifySuccess = true;
				DeviceUpdateUtil.updateBlackDev(device);
				ToastUtil.show(getApplicationContext(), R.string.error_ok);
			}
		} else {
			Logger.debug(TAG, "STATUS is not 0");
		}
	}

	/**
	 * 获取设备正确的总带宽 Note:总带宽值不合法提示输入
	 */
	private void getTotalBandwidth() {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("CmdType", "GET_USER_CONTRACT_INFO");
			obj.put("SequenceId", SecurityUtils.getSequenceId());
			json.put("clientId", BaseSharedPreferences.getString("clientId"));
			json.put("token", BaseSharedPreferences.getString("token"));
			json.put("MAC", BaseSharedPreferences.getString("mac"));
			json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		if (Util.isNear(this) && Util.isSupportNearVersion(this) && engine != null) {
			engine.simpleControlONT(obj.toString(), RestUtil.Params.GETTOTALBANDWIDTH);
		} else {
			HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", json, null,
					new IHWHttp.HttpResponse<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (response.length() == 0) {
									loadError(R.string.getdatafailed);
								} else {
									getTotalBandwidthResult(response);
								}

							} catch (NumberFormatException e) {
								Logger.error(TAG, "", e);
							} catch (JSONException e) {
								Logger.error(TAG, "", e);
							}
						}

						@Override
						public void onErrorResponse(Exception error) {
							loadError(null);
						}
					});
		}
	}

	/**
	 *
	 * 获取总带宽接口调用成功后的事件处理
	 *
	 * @param json
	 * @throws NumberFormatException
	 * @throws JSONException
	 */
	private void getTotalBandwidthResult(JSONObject json) throws NumberFormatException, JSONException {
		// Success needs errCode "0" and a return_Parameter. The payload is Base64-decoded JSON
		// that goes through the same handling as the near-end reply.
		if ("0".equals(JsonUtil.getParameter(json, "errCode")) && json.has("return_Parameter")) {
			JSONObject jsonPara = new JSONObject(
					SecurityUtils.decodeBase64(JsonUtil.getParameter(json, "return_Parameter")));
			getTotalBandwidthResultCommon(jsonPara);
		} else {
			String errCode = RestUtil.getErrorCode(json);
			loadError(ErrorCode.getErrorMsg(errCode));
		}
	}

	/**
	 * Status "0" clears the error view first. A missing, non-numeric or non-positive
	 * DsInternetBandwidth leaves bandwidth at 0 and opens the dialog asking for a total. Example:
	 * "abc" throws, is logged, and leads to the dialog, while "100" is accepted. A non-zero Status
	 * opens the same dialog.
	 */
	private void getTotalBandwidthResultCommon(JSONObject jsonPara) {
		// 判断DsInternetBandwidth值是否合法
		if ("0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
			loadSucceed();
			String dsInternetBandwidthStr = JsonUtil.getParameter(jsonPara, "DsInternetBandwidth");
			int bandwidth = 0;
			try {
				bandwidth = Integer.parseInt(dsInternetBandwidthStr);
			} catch (NumberFormatException e) {
				Logger.error(TAG, "", e);
			}
			if (!"".equals(dsInternetBandwidthStr) && bandwidth > 0) {
				Logger.debug(TAG, "668:");
			} else {
				ShowDialogParameter dialogParam = new ShowDialogParameter();
				dialogParam.setMsg(this.getString(R.string.confirm_bandwidth_content));
				dialogParam.setTitle(this.getString(R.string.confirm_set_bandwidth));
				dialogParam.setStrYes(this.getString(R.string.dialog_OK));
				dialogParam.setStrNo(this.getString(R.string.dialog_Cancle));
				showSetToatalBandwidthDialog(this, dialogParam);
			}
		} else {
			// 若获取总带宽接口返回状态码非0，则调用失败
			ShowDialogParameter dialogParam = new ShowDialogParameter();
			dialogParam.setMsg(this.getString(R.string.confirm_bandwidth_content));
			dialogParam.setTitle(this.getString(R.string.confirm_set_bandwidth));
			dialogParam.setStrYes(this.getString(R.string.dialog_OK));
			dialogParam.setStrNo(this.getString(R.string.dialog_Cancle));
			showSetToatalBandwidthDialog(this, dialogParam);
		}
	}

	/**
	 * Custom dialog for entering the total bandwidth. Input made only of spaces is rejected with a
	 * toast and the dialog stays open. Any other text is stored as typed under "broadbandDefault",
	 * which bandWidth later passes on as "totalBand".
	 */
	private void showSetToatalBandwidthDialog(Context context, ShowDialogParameter dialogParam) {
		LayoutInflater factory = LayoutInflater.from(context);
		final AppBasicDialog dialog = new AppBasicDialog(context, R.style.appBasicDialog);
		final View view = factory.inflate(R.layout.dialog_bandwidth, null);
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		((TextView) view.findViewById(R.id.set_totalband_tips)).setText(dialogParam.getMsg());
		((TextView) view.findViewById(R.id.dialog_title)).setText(dialogParam.getTitle());
		((Button) view.findViewById(R.id.positive_btn)).setText(dialogParam.getStrYes());
		((Button) view.findViewById(R.id.positive_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String totalBand = ((EditText) view.findViewById(R.id.edit_bandwidth)).getText().toString();
				// 限制总带宽输入框不能全输入空格
				if ("".equals(totalBand.replace(" ", ""))) {
					ToastUtil.show(getApplicationContext(), R.string.totalbandwidth_notnull);
				} else {
					dialog.dismiss();
					BaseSharedPreferences.setString("broadbandDefault", totalBand);
				}

			}
		});

		((Button) view.findViewById(R.id.negative_btn)).setText(dialogParam.getStrNo());
		NegativeOnClickListener listener = new NegativeOnClickListener(dialog);
		((Button) view.findViewById(R.id.negative_btn)).setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * Static nested class, so it holds no reference to the activity, only to the dialog it
	 * dismisses.
	 */
	private static class NegativeOnClickListener implements View.OnClickListener {

		private DialogInterface dialog;

		public NegativeOnClickListener(DialogInterface dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * Shared cancel handler for the builder dialogs. It only dismisses.
	 */
	private static class NegativeButtonOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Opens the type picker with the current type, using "" when it is null, plus vendor, model
	 * and MAC. The picked type comes back under SELECT_DEVICE_TYPE.
	 */
	private void modifyDeviceType() {
		String strVendor = device.getVendor();
		String strModel = device.getModel();
		String hardwareType = device.getPrimaryHardwareType();
		String primaryType = hardwareType == null ? "" : hardwareType;
		String strAttactMAC = mac;

		Intent selectDeviceTypeIntent = new Intent(this, SelectDeviceTypeActivity.class);
		selectDeviceTypeIntent.putExtra("primaryHardwareType", primaryType);

		selectDeviceTypeIntent.putExtra("vendor", strVendor);
		selectDeviceTypeIntent.putExtra("model", strModel);
		selectDeviceTypeIntent.putExtra("attachMAC", strAttactMAC);
		startActivityForResult(selectDeviceTypeIntent, SELECT_DEVICE_TYPE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches need RESULT_OK, so a cancelled picker leaves everything unchanged. A
		// successful result is expected to carry its data.
		if (requestCode == SELECT_DEVICE_TYPE && resultCode == RESULT_OK) {
			String strDeviceType = data.getStringExtra("primaryHardwareType");
			device.setPrimaryHardwareType(strDeviceType);
			String primaryHardwareType = hardTypeUtil.getHardTypeName(this, strDeviceType);
			deviceTypeTextView.setText(primaryHardwareType);
			modifySuccess = true;
			DeviceUpdateUtil.updateNetDevContent(device);
		} else if (requestCode == BAND_RESULT && resultCode == RESULT_OK) {
			// 设置或编辑带宽成功
			String band = data.getStringExtra("broadbandDefault");
			// An empty returned bandwidth leaves the current label as it is.
			if (!Util.isEmpty(band)) {
				deviceBandwidth.setText(band);
			}
		}
	}

	/**
	 * Sends vendor, model and the current hardware type together, so the field that was not edited
	 * is resent with its current value. Nothing is sent when a local login has an engine, and
	 * initView hides these rows in the near-end local case. On errCode "0", flag picks which field
	 * and label change. Other codes show ErrorCode text.
	 */
	private void modifyDeviceInfo(final String strVendor, final String strModel, final int flag) {
		if (!Util.isLocalLogin(this) || null == engine) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
				jsonObject.put("token", BaseSharedPreferences.getString("token"));
				jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));

				// 厂商（生产商）.
				jsonObject.put("vendor", strVendor);
				// 终端型号.
				jsonObject.put("model", strModel);
				// 硬件类型.
				String hardwareType = device.getPrimaryHardwareType();
				String primaryType = hardwareType == null ? "" : hardwareType;
				jsonObject.put("primaryHardwareType", primaryType);
				String strAttactMAC = mac;
				jsonObject.put("attachMAC", strAttactMAC);

			} catch (JSONException e) {
				Logger.error(TAG, "", e);
			}
			HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/setAttachDeviceInfo?", jsonObject,
					null, new IHWHttp.HttpResponse<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response.length() == 0) {
								ToastUtil.show(getApplicationContext(), R.string.getdatafailed);
							} else {
								String errCode = JsonUtil.getParameter(response, "errCode");
								if ("0".equals(errCode)) {
									modifySuccess = true;
									if (MODIFY_VENDOR == flag) {
										device.setVendor(strVendor);
										deviceBrandTextView.setText(strVendor);

										DeviceUpdateUtil.updateNetDevContent(device);
									} else if (MODIFY_MODEL == flag) {

										device.setModel(strModel);
										deviceModelTextView.setText(strModel);

									}
									ToastUtil.show(getApplicationContext(), R.string.modify_succeed);
									DeviceUpdateUtil.updateNetDevContent(device);
								} else {
									ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errCode));
								}
							}

						}

						@Override
						public void onErrorResponse(Exception error) {
							ToastUtil.show(getApplicationContext(), R.string.network_err);
						}
					});
		}
	}

	/**
	 * The dialog is prefilled with the current vendor or model. A null old value counts as
	 * changed. The checks run in order: empty, illegal characters, longer than 64. A valid entry
	 * is sent together with the current value of the other field.
	 */
	private void modifyDeviceInfo(final int flag) {
		final AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, true);
		builder.setMessage(MODIFY_VENDOR == flag ? R.string.inputDeviceVendor : R.string.inputDeviceModel);
		builder.setTitle(R.string.notice);
		builder.setEditValue(MODIFY_VENDOR == flag ? device.getVendor() : device.getModel());

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String placeName = builder.getEditValue();
				final String oldValue = MODIFY_VENDOR == flag ? device.getVendor() : device.getModel();
				if (oldValue == null || !oldValue.equals(placeName)) {
					if (StringUtils.isEmpty(placeName)) {
						int resId;
						if (MODIFY_VENDOR == flag) {
							resId = R.string.new_vendor_not_null;
						} else {
							resId = R.string.new_device_model_not_null;
						}
						ToastUtil.show(DeviceDetailActivity.this, resId);
					} else if (VerificationUtil.checkName(placeName)) {
						ToastUtil.show(getApplicationContext(), R.string.contains_illegal_characters_tip);
					} else if (placeName.length() > NAME_MAX_LENGTH) {
						// 获取中文字数和中文字符串的长度如果大于64则不符合规范
						int resId = MODIFY_VENDOR == flag ? R.string.device_vendor_check_length
								: R.string.device_model_check_length;
						ToastUtil.show(DeviceDetailActivity.this, resId);
					} else {
						dialog.dismiss();
						if (flag == MODIFY_VENDOR) {
							modifyDeviceInfo(builder.getEditValue(), device.getModel(), MODIFY_VENDOR);
						} else if (flag == MODIFY_MODEL) {
							modifyDeviceInfo(device.getVendor(), builder.getEditValue(), MODIFY_MODEL);
						}
					}
				} else {
					dialog.dismiss();
				}

			}
		});

		NegativeButtonOnClickListener listener = new NegativeButtonOnClickListener();
		builder.setNegativeButton(R.string.cancel, listener);
		builder.create().show();
	}

	/**
	 * 显示错误信息，点击重试时再次请求总带宽
	 *
	 * @param stringId 错误信息资源ID
	 */
	private void loadError(int stringId) {

		loadError(getString(stringId));
	}

	/**
	 * Shows the message with a retry action that requests the total bandwidth again.
	 */
	private void loadError(String erroMsg) {
		loadErrorRetry(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTotalBandwidth();
			}
		}, erroMsg);
	}

	/**
	 * The message codes must match the codes passed to engine.simpleControlONT. ONTBLACKHANDLER is
	 * the internet-access switch, GETTOTALBANDWIDTH the total bandwidth, SETDEVICENAMEHANDLER the
	 * rename and GETBINDWIDTH the per-device bandwidth. Messages with a null obj are ignored.
	 */
	@Override
	public void callBack(Message msg) {
		if (null != msg.obj) {
			switch (msg.what) {
			case RestUtil.Params.ONTBLACKHANDLER:
				@SuppressWarnings("unchecked")
				String blackJson = ((HashMap<String, String>) msg.obj).get("param0");
				doWifiCloseResult(blackJson);

				break;
			case RestUtil.Params.GETTOTALBANDWIDTH:
				String totalBandwidth = (String) msg.obj;
				try {
					getTotalBandwidthResultCommon(new JSONObject(totalBandwidth));
				} catch (JSONException e) {
					Logger.error(TAG, "", e);
				}
				break;
			case RestUtil.Params.SETDEVICENAMEHANDLER:
				@SuppressWarnings("unchecked")
				String newName = ((HashMap<String, String>) msg.obj).get("param1").split(",")[0];
				modifyDeviceNameResult(newName);

				break;
			case RestUtil.Params.GETBINDWIDTH:
				String getBindwidth = (String) msg.obj;
				try {
					getDeviceBandwidthResult(new JSONObject(getBindwidth));
				} catch (JSONException e) {
					Logger.error(TAG, "", e);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Updates the label from a reply with Status "0", and does nothing if the activity is
	 * finishing. It looks for the list entry whose MAC equals mac exactly, with case mattering.
	 * DsBandwidth 0 or missing shows no limit. Otherwise it is divided by 1000 in integer math:
	 * 25000 gives "25" plus the MB unit, 999 gives "0". An empty list shows no limit, and a list
	 * without a match leaves the label unchanged.
	 */
	private void getDeviceBandwidthResult(JSONObject jsonPara) throws JSONException {
		if (!"0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
			return;
		}
		if (isFinishing()) {
			return;
		}
		JSONArray jsonArray = JsonUtil.getArrayParameter(jsonPara, "Lists");
		if (jsonArray.length() != 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				if (JsonUtil.getParameter(object, "MAC").equals(mac)) {
					int initMax = object.optInt("DsBandwidth", 0);
					if (0 == initMax) {
						deviceBandwidth.setText(R.string.speed_no_limit);
					} else {
						String setMax = initMax / 1000 + this.getString(R.string.flow_speed_MB);
						deviceBandwidth.setText(setMax);
					}
					break;
				}
			}
		} else {
			deviceBandwidth.setText(this.getString(R.string.speed_no_limit));
		}
	}

	/**
	 * 删除家庭网内设备
	 */
	private void showDeleteDeviceDialog() {
		// The loading dialog opens before the request starts, and the request runs only after the
		// user confirms.
		AppBasicDialog.Builder builder = DeleteDeviceUtils.initDeleteDeviceDialog(this);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RestUtil.createLoadingDialog(DeviceDetailActivity.this, DeviceDetailActivity.this.getString(R.string.loading));
				deleteDevice();
			}
		});
		builder.create().show();

	}

	/**
	 * Shows the top spinner while DeleteDeviceService runs. Result "0" removes the first cached
	 * item with the same MAC through DeviceUpdateUtil, sets modifySuccess only when such an item
	 * is found, and then finishes either way. Any other result is shown through DeleteDeviceUtils.
	 */
	private void deleteDevice() {
		proBar.setVisibility(View.VISIBLE);
		DeleteDeviceService delService = new DeleteDeviceService(this);
		delService.doDeleteDevice(device, new DeleteDeviceCallback() {

			@Override
			public void onResponse(String result) {
				proBar.setVisibility(View.GONE);

				if ("0".equals(result)) {
					ToastUtil.show(DeviceDetailActivity.this, R.string.delete_success);
					List<DeviceItem> list = DeviceCache.getAllDevice();
					Iterator<DeviceItem> item = list.iterator();
					while (item.hasNext()) {
						DeviceItem current = item.next();
						DeviceInfo dev = current.getDevice();
						if (null != dev) {
							// Comparing only non-empty MACs stops a device without a MAC from
							// matching another entry that also has none.
							if (!StringUtils.isEmpty(device.getMac()) && device.getMac().equals(dev.getMac())) {
								modifySuccess = true;
								DeviceUpdateUtil.deleteOffDev(current);
								break;
							}
						}
					}
					finish();
				} else {
					DeleteDeviceUtils.showDeleteResult(DeviceDetailActivity.this, result);
				}

			}
		});
	}
}
