/*
 * Shows a discovered device passed in the "newDevice" intent extra, lets the user pick a room
 * through SmartHomeRoomSelectActivity and edit the name, then registers the device through the
 * service adapter. For a "WebCamera" device, the capabilities JSON decides which password rows
 * onCreate shows. At submit time it decides again whether a notice dialog appears instead of a
 * request being sent. The room must be chosen first, because only onActivityResult sets
 * roomSelect. On a successful reply the device is added to the local cache, a plugin-change
 * broadcast is sent, and the device is returned to the caller with RESULT_OK.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DialogsUtil;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.ImageTools;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加智能设备页面
 * 
 */
public class SmartHomeAddDeviceActivity extends UIActivity {

	private static final String TAG = SmartHomeAddDeviceActivity.class
			.getName();

	/**
	 * Request code for the room picker; onActivityResult only accepts results carrying this code.
	 */
	private static final int REQUESTCODEROOM = 1500;

	private View topDefault;

	private ImageView topLeftBtn;

	private ImageView topRightBtn;

	private TextView topCenterTitle;

	private ImageView addNewDeviceCamera;

	private EditTextWithClear inputText;

	private TextView tvBrand;

	private TextView tvDeviceName;

	private TextView tvDeviceVendor;

	private Button btnAddDevice;

	private LinearLayout selectRoom;

	private LinearLayout selectType;

	private TextView tvRoom;

	private ProgressBar proBar;

	/**
	 * Becomes true once a room name comes back from the picker; the add button refuses to submit
	 * while it is false.
	 */
	private boolean roomSelect = false;

	/**
	 * Device being added, read from the intent in onCreate; addFamilyDevice may fill in its serial
	 * number and sets its name before it is returned.
	 */
	FindDeviceInfo dev;
	/**
	 * These two flags hold the capability checks taken in onCreate; the click handler runs the
	 * checks again rather than reading these fields.
	 */
	private boolean isPasswordValid;
	private boolean isUsingDefaultPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_home_add_device);

		topDefault = findViewById(R.id.top_addnewdevice);

		topCenterTitle = (TextView) topDefault
				.findViewById(R.id.topdefault_centertitle);
		topCenterTitle.setText(R.string.smart_home_add_device);

		topLeftBtn = (ImageView) topDefault
				.findViewById(R.id.topdefault_leftbutton);
		topLeftBtn.setOnClickListener(listener);

		topRightBtn = (ImageView) topDefault
				.findViewById(R.id.topdefault_rightbutton);
		topRightBtn.setVisibility(View.GONE);
		proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);

		addNewDeviceCamera = (ImageView) findViewById(R.id.addNewDeviceCamera);

		inputText = (EditTextWithClear) findViewById(R.id.smarthome_devicename);
		// Caps input at 32 characters, the same limit the add button checks again.
		inputText.setLength(32);

		selectRoom = (LinearLayout) findViewById(R.id.ll_smarthome_deviceroom);
		selectRoom.setOnClickListener(listener);

		tvRoom = (TextView) findViewById(R.id.smarthome_deviceroom);

		selectType = (LinearLayout) findViewById(R.id.ll_smarthome_devicetype);
		selectType.setOnClickListener(listener);

		tvBrand = (TextView) findViewById(R.id.tv_brand);
		tvDeviceName = (TextView) findViewById(R.id.tv_devicename);
		tvDeviceVendor = (TextView) findViewById(R.id.smarthome_devicevendor);

		btnAddDevice = (Button) findViewById(R.id.smarthome_adddevice);
		btnAddDevice.setOnClickListener(listener);

		// dev is used below without a null check, so the starting intent must carry a "newDevice"
		// parcelable.
		dev = getIntent().getParcelableExtra("newDevice");

		tvBrand.setText(dev.getDisplayBrand());
		tvDeviceName.setText(dev.getName());
		tvDeviceVendor.setText(dev.getDisplayBrand());
		inputText.setText(dev.getDisplayName());
		// The icon path is decoded to a bitmap; if the path is missing or the decode gives null,
		// the layout's default image stays.
		if (dev.getIcon() != null) {
			Bitmap bit = ImageTools.fileToBitmap(dev.getIcon());
			if (bit != null) {
				addNewDeviceCamera.setImageBitmap(bit);
			}
		}
		// Camera password rows: an invalid password shows only the current-password row. A valid
		// default password also shows the new and confirm rows. A valid non-default password shows
		// none.
		if ("WebCamera".equals(dev.getTypeName())) {
			isPasswordValid = checkPasswordValid();
			isUsingDefaultPassword = checkUsesDefaultPassword();
			if (!isPasswordValid) {
				findViewById(R.id.smarthome_device_password).setVisibility(
						View.VISIBLE);
				findViewById(R.id.smarthome_device_password_line)
						.setVisibility(View.VISIBLE);
			} else {
				if (isUsingDefaultPassword) {
					findViewById(R.id.smarthome_device_password).setVisibility(
							View.VISIBLE);
					findViewById(R.id.smarthome_device_password_line)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.smarthome_device_new_password)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.smarthome_device_new_password_line)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.smarthome_device_confirm_password)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.smarthome_device_confirm_password_line)
							.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Shared click handler for the back button, room row and add button; the type row also uses it
	 * but falls to default and does nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topdefault_leftbutton:
				finish();
				break;
			case R.id.ll_smarthome_deviceroom:
				Intent intent = new Intent(SmartHomeAddDeviceActivity.this,
						SmartHomeRoomSelectActivity.class);
				startActivityForResult(intent, REQUESTCODEROOM);
				break;
			case R.id.smarthome_adddevice:
				// Checks run in order and stop at the first failure: room chosen, name non-empty
				// after trimming, checkName returning true (illegal characters), then untrimmed
				// length over 32. For example, a name of only spaces fails at the empty check.
				if (!roomSelect) {
					ToastUtil.show(SmartHomeAddDeviceActivity.this,
							R.string.please_select_room);
				} else if ("".equals(inputText.getText().trim())) {
					ToastUtil.show(SmartHomeAddDeviceActivity.this,
							R.string.smart_home_input_devicename);
				} else if (VerificationUtil.checkName(inputText.getText()
						.trim())) {
					ToastUtil.show(SmartHomeAddDeviceActivity.this,
							R.string.contains_illegal_characters_tip);
				} else if (inputText.getText().length() > 32) {
					ToastUtil.show(SmartHomeAddDeviceActivity.this,
							R.string.device_name_check_length);
				} else {
					// For cameras the request is sent only when the password is valid and not the
					// default; otherwise a notice dialog is shown and nothing is sent.
					if ("WebCamera".equals(dev.getTypeName())) {
						if (!checkPasswordValid()) {
							showSetPasswordDialog();
						} else if (checkUsesDefaultPassword()) {
							showModifyPasswordDialog();
						} else {
							addFamilyDevice();
						}
					} else {
						addFamilyDevice();
					}
				}
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The room only counts as selected when the result carries a room name. The room id is kept
		// in the view's tag, while the request sends the displayed room name.
		if ((RESULT_OK == resultCode) && (requestCode == REQUESTCODEROOM)) {
			Bundle bundle = data.getExtras();
			String roomName = bundle.getString("familyRoomName");
			String roomId = bundle.getString("familyRoomID");
			if (roomName != null) {
				roomSelect = true;
				tvRoom.setText(roomName);
				tvRoom.setTag(roomId);
			}
		}
	}

	/**
	 * Sends the add request with the serial number, entered name and displayed room text.
	 * RestUtil.dataLoading is called with 1 before sending and with 3 when any reply arrives.
	 */
	private void addFamilyDevice() {

		String sn = dev.getSn();
		// A device without a serial gets one built from brand and type. For example, brand "B1"
		// and type "Lamp" give "THIRDPARTY-B1-Lamp". It is written back into dev, so the returned
		// device carries it.
		if (sn == null || "".equals(sn)) {
			sn = "THIRDPARTY-" + dev.getBrand() + "-" + dev.getTypeName();
			dev.setSn(sn);
		}

		ServicManager<JSONObject> serviceManager = new ServicManager<>();

		ServiceAdapter<JSONObject> serviceAdapter = serviceManager
				.getService(this, new ResponseLocal.Listener<JSONObject>() {

					@Override
					public void onResponse(RequestResult<JSONObject> response) {

						RestUtil.dataLoading(topCenterTitle, R.string.smart_home_add_device,
								proBar, 3);
						// A non-"0" result shows the mapped error message, and a "0" result with
						// no data shows a generic failure. Otherwise the "Status" field of the
						// data decides success, with any other status mapped to its error message.
						if (!"0".equals(response.getResult())) {
							// 处理请求应答异常的情况
							ToastUtil.show(SmartHomeAddDeviceActivity.this, ErrorCode.getErrorMsg(response.getResult()));
						} else if(response.getData()==null){
							ToastUtil.show(SmartHomeAddDeviceActivity.this, R.string.operate_falied);
						}else {
							String status = JsonUtil.getParameter(response.getData(), "Status");
							if ("0".equals(status)) {
								// The cache entry uses a RoomInfo built from the room name alone,
								// not the id kept in the view tag.
								String roomName = (String) tvRoom.getText();
								RoomInfo room = new RoomInfo(roomName);
								
								dev.setName(inputText.getText());
								SmartHomeCacheManager.addSmartDeviceToCatche(room, dev);
								Intent mIntent = new Intent();
								mIntent.setAction("android.intent.action.PLUGIN_CHANGE");
								sendBroadcast(mIntent);
								Toast.makeText(SmartHomeAddDeviceActivity.this, R.string.error_ok, Toast.LENGTH_SHORT).show();
								
								Intent intent = new Intent();
								setResult(RESULT_OK, intent.putExtra("newDevice", dev));
								finish();
							} else  {
								Logger.error(TAG, "addFamilyDevice is failed");
								ToastUtil.show(SmartHomeAddDeviceActivity.this,
										ErrorCode.getErrorMsg(status));
							}
						}
					}
				});
		RestUtil.dataLoading(topCenterTitle, R.string.smart_home_add_device, proBar,
				1);
		serviceAdapter
				.addSmartDevice(sn, inputText.getText(),
						(String) (tvRoom.getText()));
	}

	/**
	 * Reads the "properties" array of the first capabilities element and returns the parsed
	 * "value" of the entry named "useDefaultPassword". It returns false when no entry matches or
	 * the JSON cannot be read, including a missing first element. Boolean.parseBoolean gives true
	 * only for "true", ignoring case.
	 */
	protected boolean checkUsesDefaultPassword() {
		boolean result = false;
		String capabilities = dev.getCapabilities();
		JSONArray properties;
		try {
			properties = new JSONArray(capabilities).getJSONObject(0)
					.getJSONArray("properties");
			for (int i = 0; i < properties.length(); i++) {
				String name = properties.getJSONObject(i).getString("name");
				if ("useDefaultPassword".equals(name)) {
					return Boolean.parseBoolean(properties.getJSONObject(i)
							.getString("value"));
				}
			}
		} catch (JSONException e) {
			Logger.error(TAG, "JSONException", e);
		}
		return result;
	}

	/**
	 * Same scan as checkUsesDefaultPassword, for the "passwordValid" property; a missing property
	 * or unreadable JSON counts as invalid, which for a camera blocks the add request.
	 */
	protected boolean checkPasswordValid() {
		boolean result = false;
		String capabilities = dev.getCapabilities();
		JSONArray properties;
		try {
			properties = new JSONArray(capabilities).getJSONObject(0)
					.getJSONArray("properties");
			for (int i = 0; i < properties.length(); i++) {
				String name = properties.getJSONObject(i).getString("name");
				if ("passwordValid".equals(name)) {
					return Boolean.parseBoolean(properties.getJSONObject(i)
							.getString("value"));
				}
			}
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		return result;
	}

	/**
	 * Shows a one-button notice dialog, passing the activity through a WeakReference.
	 */
	private void showSetPasswordDialog() {
		WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(
				this);
		DialogsUtil.simpleShowDialog(activityWeakReference, R.string.notice,
				R.string.record_notice, R.string.dialog_OK);
	}

	private void showModifyPasswordDialog() {
		WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(
				this);
		DialogsUtil.simpleShowDialog(activityWeakReference, R.string.notice,
				R.string.record_notice, R.string.dialog_OK);

	}
}
