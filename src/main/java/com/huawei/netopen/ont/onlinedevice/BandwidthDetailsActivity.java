/*
 * Lets the user pick a guaranteed and a maximum downlink bandwidth for one attached device with a
 * two-thumb seek bar, then sends them to the gateway. initview reads the device MAC, name, current
 * limits and total bandwidth from the launching intent, builds the seek bar, and mirrors its
 * thumbs into minimum and maximum. The OK button sends those two values, and the cancel button
 * sends zeros as a clear-all. Both go through setDevBandwidth, and setDevBandwidthResult checks
 * the reply. On success the activity returns the new limits to its caller with RESULT_OK and
 * closes.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.RangeSeekBarParameter;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DeviceHardwareTypeUtil;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.RangeSeekBar;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BandwidthDetailsActivity extends UIActivity implements
		View.OnClickListener {

	private static final String TAG = BandwidthDetailsActivity.class.getName();
	private Button bandWidthCancelBtn, bandWidthOkBtn;
	private ImageView bandWidthDetailImg;
	private LinearLayout bandWidthLayout;
	private ProgressBar proBar;
	private View topDefault;
	private ImageView topLeftBtn;
	private TextView topCenterTitle, deviceName;
	/**
	 * MAC of the attached device being limited, taken from the intent. The gateway MAC in the
	 * request envelope comes from preferences instead.
	 */
	private String mac = null;
	/**
	 * Mirror the seek bar thumbs; OK sends these values, and after a clear-all both are reset to 0
	 * before being returned.
	 */
	private int minimum, maximum;

	// 网络错误提示只显示一次
	private boolean setBanthError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bandwidthdetails);
		initview();
	}

	/**
	 * 控件初始化
	 */
	private void initview() {
		Intent intent = getIntent();
		mac = intent.getStringExtra("mac");
		String name = intent.getStringExtra("name");
		// These extras arrive as decimal strings; a missing or non-numeric one makes
		// Integer.valueOf throw a NumberFormatException here.
		int initMin = Integer.valueOf(intent.getStringExtra("init_min"));
		int initMax = Integer.valueOf(intent.getStringExtra("init_max"));
		int totalBandWidth = Integer.valueOf(intent
				.getStringExtra("total_bandwidth"));
		int secondaryVal = intent.getIntExtra("secondaryVal", 0);
		// String.valueOf turns a missing extra into the text "null", which is still passed to the
		// hardware-type lookup.
		String primaryHardType = String.valueOf(intent.getStringExtra("PrimaryHardwareType"));

		Bitmap left = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.img_seekbar_thumbleft);
		Bitmap right = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.img_seekbar_thumbright);
		// The pressed thumbs reuse the same drawables as the normal ones, so a thumb looks
		// unchanged while dragged.
		Bitmap leftPressed = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.img_seekbar_thumbleft);
		Bitmap rightPressed = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.img_seekbar_thumbright);

		bandWidthCancelBtn = (Button) findViewById(R.id.btn_bandwidth_cancel);
		bandWidthOkBtn = (Button) findViewById(R.id.btn_bandwidth_ok);
		bandWidthDetailImg = (ImageView) findViewById(R.id.img_bandwidth_detail);
		DeviceHardwareTypeUtil hardType = new DeviceHardwareTypeUtil();
		bandWidthDetailImg.setImageResource(hardType.getDandDetailDrawId(primaryHardType));
		deviceName = (TextView) findViewById(R.id.device_name);
		deviceName.setText(name);
		bandWidthLayout = (LinearLayout) findViewById(R.id.layout_bandwidth);

		topDefault = findViewById(R.id.bandwidth_details_includ);
		proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
		topCenterTitle = (TextView) topDefault
				.findViewById(R.id.topdefault_centertitle);
		topCenterTitle.setText(R.string.bandDetails);
		topLeftBtn = (ImageView) topDefault
				.findViewById(R.id.topdefault_leftbutton);

		bandWidthCancelBtn = (Button) findViewById(R.id.btn_bandwidth_cancel);
		bandWidthOkBtn = (Button) findViewById(R.id.btn_bandwidth_ok);

		topLeftBtn.setOnClickListener(this);
		bandWidthCancelBtn.setOnClickListener(this);
		bandWidthOkBtn.setOnClickListener(this);

		RangeSeekBarParameter barParam = new RangeSeekBarParameter();

		barParam.setLeftColor(Color.rgb(97, 212, 97));
		barParam.setMiddleColor(Color.rgb(153, 153, 153));
		barParam.setRightColor(Color.rgb(153, 153, 153));
		barParam.setSecondaryColor(Color.rgb(97, 212, 97));
		barParam.setLeft(left);
		barParam.setLeftPressed(leftPressed);
		barParam.setRight(right);
		barParam.setRightPressed(rightPressed);

		// 创建滑动条，最小值为0，最大值为总带宽
		final RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(0,
				totalBandWidth, secondaryVal,
				this.getApplicationContext(), barParam);

		// The thumbs start at init_min and init_max, and the fields take the same values, so
		// pressing OK without dragging resends the current limits.
		seekBar.setSelectedMaxValue(initMax);
		seekBar.setSelectedMinValue(initMin);

		this.maximum = initMax;
		this.minimum = initMin;

		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>()
		{
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Integer minValue, Integer maxValue, boolean isMinThumb) {
				// Runs on every thumb move, so the fields hold the latest range; e.g. dragging to
				// 20..80 makes OK send 20 and 80.
				BandwidthDetailsActivity.this.maximum = maxValue;
				BandwidthDetailsActivity.this.minimum = minValue;
			}
		});
		// Clears the layout's existing children so the seek bar is its only content.
		bandWidthLayout.removeAllViewsInLayout();
		bandWidthLayout.addView(seekBar);
	}

	/**
	 * 发送设备带宽限制
	 * 
	 * @param mac 设备MAC
	 * @param guaranteeBand 下行保证带宽
	 * @param maxBand 下行最大带宽
	 * @param isClearAll 是否清除全部带宽限制
	 */
	private void setDevBandwidth(String mac, String guaranteeBand, String maxBand,
			final boolean isClearAll) {
		RestUtil.dataLoading(topCenterTitle, R.string.bandDetails, proBar, 1);
		JSONObject requestJson = new JSONObject();
		JSONObject commandJson = new JSONObject();
		// Each value is multiplied by 1000 before sending, e.g. thumbs 20 and 80 become "20000"
		// and "80000". parseInt with radix 10 throws on non-decimal text, but both callers pass
		// String.valueOf of an int.
		String guaranteeParam = String.valueOf(Integer.parseInt(guaranteeBand, 10) * 1000);
		String maxParam = String.valueOf(Integer.parseInt(maxBand, 10) * 1000);
		try {
			commandJson
					.put("CmdType", "SET_ATTACH_DEVICE_BANDWIDTH_EX");
			commandJson.put("SequenceId", SecurityUtils.getSequenceId());
			commandJson.put("MAC", mac);
			// Uplink values are always sent as "0". guaranteeBand, the lower thumb, fills the downlink
			// guarantee and maxBand, the upper thumb, fills the downlink maximum.
			commandJson.put("UsGuaranteeBandwidth", "0");
			commandJson.put("DsGuaranteeBandwidth", guaranteeParam);
			commandJson.put("UsBandwidth", "0");
			commandJson.put("DsBandwidth", maxParam);
			// The envelope carries the session clientId and token and the gateway MAC from
			// preferences. The device command travels Base64-encoded in Parameter. A JSONException
			// while building is only logged, and the request is still sent.
			requestJson.put("clientId",
					BaseSharedPreferences.getString("clientId"));
			requestJson.put("token",
					BaseSharedPreferences.getString("token"));
			requestJson.put("MAC",
					BaseSharedPreferences.getString("mac"));
			requestJson
					.put("Parameter", SecurityUtils.encodeBase64(commandJson.toString()));
		}
		catch (JSONException e) {
			Logger.error(TAG, "", e);
		}

		// Tagged with TAG, which onClick cancels before each new send, so only the newest request
		// can deliver a reply.
		HttpProxy
		.getInstance()
		.get(new SoftReference<Context>(this),
				TAG,
				"rest/TransmissionOnt?",requestJson,null, new IHWHttp.HttpResponse<JSONObject>() {

					@Override
					public void onResponse(
				             JSONObject response) {
						try {
							// An empty JSON object counts as a failed fetch. dataLoading is called
							// with 3 here and in every other reply path, matching the call with 1
							// before sending.
							if (response.length() == 0) {
								RestUtil.dataLoading(topCenterTitle, R.string.bandDetails,
										proBar, 3);
								Toast.makeText(BandwidthDetailsActivity.this,
										R.string.getdatafailed, Toast.LENGTH_SHORT).show();
							}
							else {
								setDevBandwidthResult(response, isClearAll);
							}
						}
						catch (Resources.NotFoundException e) {
							Logger.error(TAG, "", e);
						}
						catch (JSONException e) {
							Logger.error(TAG, "", e);
						}
					}

					@Override
					public void onErrorResponse(Exception error) {
						Logger.debug(TAG, "Set attach device band-width-ex time-out.");
						RestUtil.dataLoading(topCenterTitle, R.string.bandDetails,
								proBar, 3);
						// setBanthError is never cleared, so only the first network error in this
						// activity's life shows a toast; later ones only log.
						if(!setBanthError){
							setBanthError = true;
							Toast.makeText(BandwidthDetailsActivity.this,
									R.string.networkerror, Toast.LENGTH_SHORT).show();
						}
						
					}
				});

	}

	/**
	 * 发送设备带宽限制（接收）
	 * 
	 * @param json json数据
	 * @param isClearAll 是否清除全部带宽限制
	 * @throws JSONException json错误
	 */
	private void setDevBandwidthResult(JSONObject json, boolean isClearAll)
			throws JSONException {
		Logger.debug(TAG, "Begin to set device band-width result.");
		RestUtil.dataLoading(topCenterTitle, R.string.bandDetails, proBar, 3);
		String errCode;
		// Success needs errCode "0" and a return_Parameter; if either is missing, control goes to
		// the error branch. The decoded payload must then hold Status "0"; any other Status shows
		// nothing and leaves the screen open.
		if ("0".equals(json.getString("errCode"))
				&& json.has("return_Parameter")) {
			JSONObject returnparam = new JSONObject(SecurityUtils.decodeBase64(json
					.getString("return_Parameter")));
			if ("0".equals(returnparam.getString("Status"))) {
				Logger.debug(TAG, "Set device band-width is normal.");
				if (isClearAll) {
					Logger.debug(TAG, "Begin to clear all band-width.");
					// A clear-all returns 0 and 0, so the caller sees no limits rather than the
					// last thumb positions.
					this.minimum = 0;
					this.maximum = 0;
					ToastUtil.show(this, R.string.set_cancel);
				}
				else {
					Logger.debug(TAG, "Set band-width success.");
					ToastUtil.show(this, R.string.setBandwidthSuccess);
				}
				Intent intent = new Intent(getApplicationContext(), BandwidthActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// position is echoed from the incoming intent, defaulting to 0. The limits go back
				// as int extras, whereas this screen reads its own as strings.
				intent.putExtra("position",
						getIntent().getIntExtra("position", 0));
				intent.putExtra("init_min", this.minimum);
				intent.putExtra("init_max", this.maximum);
				Logger.debug(TAG, "maximum:"+maximum);
				this.setResult(RESULT_OK, intent);
				finish();
			}
		}
		else {
			// RestUtil extracts the error code from the reply, and ErrorCode maps it to the
			// message shown.
			errCode = RestUtil.getErrorCode(json);
			ToastUtil.show(this, ErrorCode.getErrorMsg(errCode));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topdefault_leftbutton:
			// Back closes without sending anything and without setting a result.
			finish();
			break;
		case R.id.btn_bandwidth_cancel:
			HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
			// Cancel sends 0 and 0 with isClearAll set, which resets the returned limits to zero
			// on success.
			setDevBandwidth(mac, String.valueOf(0), String.valueOf(0), true);
			Logger.debug(TAG, "Click band-width cancel button.");
			break;
		case R.id.btn_bandwidth_ok:
			HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
			setDevBandwidth(mac, String.valueOf(this.minimum), String.valueOf(this.maximum), false);
			Logger.debug(TAG, "Click band-width confirm button.");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
