/*
 * Lets the user change the password of the camera named by the "sn" intent extra. onCreate sets up
 * the title bar, the three masked password fields and the click listener. A tap on the modify
 * button runs setPassword, which first checks that the new and confirmation entries match. It then
 * wraps a Base64-encoded command in a JSON envelope with the stored token, MAC and clientId, and
 * sends it to rest/deviceChannel. The activity closes only when the decoded reply reports result
 * 0.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Modify camera password activity
 * 
 */
public class ModifyCameraPasswordActivity extends UIActivity {
	
	private static final String TAG = ModifyCameraPasswordActivity.class.getName();
	
	private TextView topCenterTitle;
	private ImageView topLeftBtn;
	private ImageView topRightBtn;
	private View topDefault;
	private EditTextWithClear passwordText;
	private EditTextWithClear newPasswordText;
	private EditTextWithClear confirmPasswordText;
	private Button btnDoModify;
	private String sn;// device serial number
	
	
	IHWHttp.MyRetryPolicy retryPolicy;
	
	
	// listener
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back button closes the screen without sending anything.
			case R.id.topdefault_leftbutton:
				finish();
				break;
			case R.id.do_modify:
				setPassword();
				break;
			default:
				break;
			}
		}
	};
	
	
	


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.modify_camera_password);
		
		// Built once per creation and reused by every password request this activity sends.
		retryPolicy = new IHWHttp.MyRetryPolicy(5000, 0);

		// top default
		topDefault = this.findViewById(R.id.top_modifypassword);
		topCenterTitle = (TextView) topDefault
				.findViewById(R.id.topdefault_centertitle);
		topCenterTitle.setText(R.string.modify_password);
		topLeftBtn = (ImageView) topDefault
				.findViewById(R.id.topdefault_leftbutton);
		topLeftBtn.setOnClickListener(listener);

		btnDoModify = (Button) findViewById(R.id.do_modify);
		btnDoModify.setOnClickListener(listener);
		
		topRightBtn = (ImageView) topDefault
				.findViewById(R.id.topdefault_rightbutton);
		topRightBtn.setVisibility(View.GONE);

		
		passwordText = (EditTextWithClear) findViewById(R.id.smarthome_device_password_text);
		// Each field is masked and then passed to applySecurityEditText through its inner
		// EditText.
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ViewHelper.applySecurityEditText( passwordText.getEdtInput() );
		newPasswordText = (EditTextWithClear) findViewById(R.id.smarthome_device_new_password_text);
		newPasswordText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ViewHelper.applySecurityEditText( newPasswordText.getEdtInput() );
		confirmPasswordText = (EditTextWithClear) findViewById(R.id.smarthome_device_confirm_password_text);
		confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ViewHelper.applySecurityEditText( confirmPasswordText.getEdtInput() );
		
		
		Intent intent = getIntent();
		// The serial is read once here and sent unchanged in every request.
		sn = (String) intent.getExtras().get("sn");

		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	
	protected void setPassword() {
		Logger.debug(TAG, "setPassword");

		String password = passwordText.getText();
		String newPassword = newPasswordText.getText();
		String confirmPassword = confirmPasswordText.getText();

		// Only the new and confirmation entries are compared; the current password is not checked
		// on the device. Two empty new entries count as equal and go on to the request.
		if (!newPassword.equals(confirmPassword)) {
			ToastUtil.show(this, R.string.password_not_same);
			return;
		}

		// The outer envelope carries session and routing fields in plain form. Only the camera
		// command goes inside Parameter.
		JSONObject js = new JSONObject();
		try {
			js.put("token",
					BaseSharedPreferences.getString("token"));
			js.put("MAC", BaseSharedPreferences.getString("mac"));
			js.put("clientId", BaseSharedPreferences.getString("clientId"));
			js.put("RpcMethod", "SetPlug-inParameterValues");
			js.put("Plugin_Name", "com.huawei.smarthome.webcamCommonDriver");
			// The inner command holds the current and new passwords, the serial and a fresh
			// sequence id.
			JSONObject jsop = new JSONObject();
			jsop.put("CmdType", "WebcamDeviceService.setPassword");
			jsop.put("SequenceId",SecurityUtils.getSequenceId());
			jsop.put("password", password);
			jsop.put("newPassword", newPassword);
			jsop.put("sn", sn);
		
			// The whole inner JSON string is Base64-encoded, so the passwords are not visible as
			// plain JSON fields.
			js.put("Parameter", SecurityUtils.encodeBase64(jsop.toString()));
		} catch (JSONException e) {
			// The exception is only logged, and execution goes on to send js with whatever fields
			// were put before it.
			Logger.error(TAG, "", e);
		}

		HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG,
				"rest/deviceChannel?", js, retryPolicy,
				new IHWHttp.HttpResponse<JSONObject>() {
				
					@Override
					public void onResponse(JSONObject response) {
						String errorCode = RestUtil.getErrorCode(response);
						// Any error code other than "0" ends handling here with no message to the
						// user.
						if ("0".equals(errorCode)) {
							
							String strResponse = JsonUtil.getParameter(
									response, "return_Parameter");
							
							// An empty return_Parameter also ends handling silently.
							if (!strResponse.isEmpty()) {
								
								// The reply payload is Base64 text that decodes to JSON, mirroring
								// how the request was encoded.
								strResponse = SecurityUtils.decodeBase64(strResponse);
								
								try {
									JSONObject json = new JSONObject(strResponse);
									// A result of 0 closes the activity, and any other value shows
									// the failure toast.
									if ((json.getInt("result") == 0)) {
										finish();
									}
									else
									{
										ToastUtil.show(ModifyCameraPasswordActivity.this,R.string.set_password_failed);
									}
									
								
								} catch (JSONException e) {
									// A reply that is not JSON, or that lacks an integer "result",
									// ends here with the same failure toast.
									Logger.error(TAG, "JSONException", e);
									ToastUtil.show(ModifyCameraPasswordActivity.this,R.string.set_password_failed);
								}
							}
						}
					}
					
					@Override
					public void onErrorResponse(Exception error) {
						// A transport error is only logged, and the screen stays open.
						Logger.error(TAG, "findDevices", error);
					}
				});
	}
	
}
