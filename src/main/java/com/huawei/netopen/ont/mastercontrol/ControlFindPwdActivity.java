/*
 * Lets the user reset the admin password with a verification code and a new password entered
 * twice. onCreate reads the stored token, client and family IDs and the shared request queue, then
 * builds the form. A click on the code button sends a GET request whose reply stores a session ID.
 * A click on the submit button checks the input locally and then sends that session ID, the code
 * and the AES-encrypted passwords. Each reply or network error shows a toast and calls
 * RestUtil.dataLoading with 3.
 */
package com.huawei.netopen.ont.mastercontrol;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.PasswordComplexCheck;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlFindPwdActivity extends UIActivity implements
		View.OnClickListener {
	private final static String TAG = ControlFindPwdActivity.class.getName();
	private RequestQueue mRequestQueue;
	private Button getPwd, getCode;
	/**
	 * Only sessionId starts as an empty string; the other three stay null until onCreate fills
	 * them from shared preferences.
	 */
	private String token, clientId, familyId, sessionId = "";
	private EditTextWithClear newpwd, renewpwd,verifyCode;
	private ImageView topLeft;
	private TextView title;
	private ProgressBar proBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_controlfindpwd);
		token = BaseSharedPreferences.getString("token");
		clientId = BaseSharedPreferences.getString("clientId");
		familyId = BaseSharedPreferences.getString("familyID");
		// The activity adds its requests to the shared queue from HttpClient rather than creating
		// its own.
		mRequestQueue = HttpClient.getInstance().getRequestQueue();
		initView();
	}

	/**
	 * Binds the views, attaches the click handlers and sets up the hints, input types and length
	 * limit that the password fields depend on.
	 */
	private void initView() {
		newpwd = (EditTextWithClear) findViewById(R.id.control_newpwd);
		renewpwd = (EditTextWithClear) findViewById(R.id.control_confirmnewpwd);
		verifyCode = (EditTextWithClear) findViewById(R.id.control_verifycode);
		getCode = (Button) findViewById(R.id.control_getverifycode);
		proBar = (ProgressBar) findViewById(R.id.top_progressBar);
		getPwd = (Button) findViewById(R.id.control_find);
		title = (TextView) findViewById(R.id.topdefault_centertitle);
		topLeft = (ImageView) findViewById(R.id.topdefault_leftbutton);
		title.setText(R.string.control_findpwd);
		topLeft.setOnClickListener(this);
		getCode.setOnClickListener(this);
		getPwd.setOnClickListener(this);
		String pwdLengthMax;
		// An empty stored maximum falls back to 16 and an empty minimum to 6. With a stored
		// maximum of "20" and no minimum, the hint reads before-text + "6-20" + after-text.
		if ("".equals(BaseSharedPreferences.getString("pwdLengthMax"))) {
			pwdLengthMax = "16";
		}else {
			pwdLengthMax = BaseSharedPreferences.getString("pwdLengthMax");
		}
		String pwdLengthMin = "".equals(BaseSharedPreferences.getString("pwdLengthMin")) ? "6" : BaseSharedPreferences.getString("pwdLengthMin");
		newpwd.setHint(getApplicationContext().getResources().getString(R.string.txt_pwd_input_be) + pwdLengthMin + "-" + pwdLengthMax +getApplicationContext().getResources().getString(R.string.txt_pwd_input_af));
		newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The maximum must be a decimal integer string, since it is parsed here to cap the input
		// length.
		newpwd.setLength(Integer.parseInt(pwdLengthMax));
		renewpwd.setHint(R.string.modify_password_again_renewpsd);
		renewpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordListener();
	}

	/**
	 * Routes the three clickable views; any other ID does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_getverifycode:
			getVerifyConde();
			break;
		case R.id.control_find:
			// The checks run in order: complexity against the stored account, then equality of the
			// two entries, then a non-empty code. The first failure shows a toast and returns
			// without sending anything.
			int iCheckPwdResult = PasswordComplexCheck
					.checkPassComplexValid(BaseSharedPreferences.getString("account"), 
							newpwd.getText());
			if (iCheckPwdResult != 0) {				
				ToastUtil.show(getApplicationContext(), iCheckPwdResult);
				return;
			}
			if (!newpwd.getText().equals(renewpwd.getText())) {
				ToastUtil.show(getApplicationContext(),
						R.string.error_twopassword);
				return;
			}
			if(verifyCode.getText().isEmpty()){
				ToastUtil.show(getApplicationContext(),
						R.string.error_verification_empty);
				return;
			}
			// The button stays disabled until the reply or error callback in findPwd enables it
			// again, so a second request cannot start while one is pending.
			getPwd.setClickable(false);
			findPwd();
			break;
		case R.id.topdefault_leftbutton:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the reset request as URL query data built from the JSON object, and reports the
	 * server's error code through ErrorCode.
	 */
	private void findPwd() {
		RestUtil.dataLoading(title, R.string.control_findpwd, proBar, 1);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("familyID", familyId);
			jsonObject.put("clientId", clientId);
			jsonObject.put("token", token);
			// Holds the value saved by the last successful code request, or "" if none has
			// succeeded yet, so the code request must finish first.
			jsonObject.put("sessionID", sessionId);
			jsonObject.put("verifyCode", verifyCode.getText());
			// Both entries are encrypted before they are added, so the server receives the new and
			// the repeated password separately.
			jsonObject.put("newPassword", 
					SecurityUtils.encryptAESKey(newpwd.getText()));
			jsonObject.put("reNewPassword", 
					SecurityUtils.encryptAESKey(renewpwd.getText()));
		} catch (JSONException e) {
			// A JSON failure is only logged, and the request is still sent with whatever keys were
			// added before it.
			Log.e(TAG, "", e);
		}
		JsonObjectRequest request = new JsonObjectRequest(
				JsonObjectRequest.Method.GET,
				RestUtil.getUrl("rest/findAdminPassword?", jsonObject), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, response.toString());
						String errcode = RestUtil.getErrorCode(response);
						// Only "0" counts as success. Any other code is turned into a message by
						// ErrorCode.getErrorMsg.
						if (errcode.equals("0")) {
							ToastUtil.show(getApplicationContext(),
									R.string.forget_password_succed);
							RestUtil.dataLoading(title,
									R.string.control_findpwd, proBar, 3);
						} else {
							ToastUtil.show(getApplicationContext(),
									ErrorCode.getErrorMsg(errcode));
							RestUtil.dataLoading(title,
									R.string.control_findpwd, proBar, 3);
						}
						// Runs on both success and server error, and the error listener below does
						// the same, so every completion path enables the button again.
						getPwd.setClickable(true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(getApplicationContext(),
								R.string.network_err);
						RestUtil.dataLoading(title, R.string.control_findpwd,
								proBar, 3);
						getPwd.setClickable(true);
					}
				});
		mRequestQueue.add(request);
	}

	/**
	 * Asks the server to send a verification code. On success it stores the returned sessionId
	 * that findPwd will send.
	 */
	private void getVerifyConde() {
		RestUtil.dataLoading(title, R.string.control_findpwd, proBar, 1);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("familyID", familyId);
			jsonObject.put("clientId", clientId);
			jsonObject.put("token", token);
			// The request type is fixed at "5" for this call.
			jsonObject.put("type", "5");
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		JsonObjectRequest request = new JsonObjectRequest(
				JsonObjectRequest.Method.GET, RestUtil.getUrl(
						"rest/getAdminPasswordVerifyCode?", jsonObject),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, response.toString());
						String errcode = RestUtil.getErrorCode(response);
						// An empty code shows a data-failure toast. Because "" is not "0", it then
						// also takes the else branch.
						if (errcode.isEmpty()) {
							ToastUtil.show(
									getApplicationContext(),
									R.string.getdatafailed);
						}
						if (errcode.equals("0")) {
							try {
								// If sessionId or phoneNum is missing, the exception is logged and
								// the dataLoading call with 3 in this branch is skipped.
								sessionId = response.getString("sessionId");
								ToastUtil.show(getApplicationContext(),getString(R.string.send_verifycode_to)+response.getString("phoneNum"));
								RestUtil.dataLoading(title,
										R.string.control_findpwd, proBar, 3);
							} catch (JSONException e) {
								Log.e(TAG, "", e);
							}
						} else {
							ToastUtil.show(getApplicationContext(),
									ErrorCode.getErrorMsg(errcode));
							RestUtil.dataLoading(title,
									R.string.control_findpwd, proBar, 3);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(getApplicationContext(),
								R.string.network_err);
						RestUtil.dataLoading(title, R.string.control_findpwd,
								proBar, 3);
					}
				});
		mRequestQueue.add(request);
	}

	/**
	 * Adds checks that run when a field loses focus, giving early warnings without blocking
	 * submission.
	 */
	public void passwordListener() {
		newpwd.getEdtInput().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						String etwNewPasswordStr = newpwd.getText();
						// The complexity check runs only when the field loses focus, not while the
						// user is typing.
						if (!hasFocus) {
							int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(
									BaseSharedPreferences.getString("account"), 
									etwNewPasswordStr);
							if (iCheckPwdResult != 0) {
								ToastUtil.show(getApplicationContext(), iCheckPwdResult);
							}
						}
					}
				});
		renewpwd.getEdtInput().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						String etwNewPasswordStr = newpwd.getText();
						if (!hasFocus) {
							// The mismatch warning is skipped while the first field is empty, so
							// leaving the second field first shows no toast.
							if (!etwNewPasswordStr.isEmpty()
									&& !etwNewPasswordStr.equals(renewpwd
											.getText())) {
								ToastUtil.show(getApplicationContext(),
										R.string.error_twopassword);
							}
						}
					}
				});
	}
}
