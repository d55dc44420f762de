/*
 * Lets a signed-in user activate the cloud service while creating a family. It uses either the
 * administrator phone stored under "phone" or another number confirmed by an SMS code. initView
 * wires two radio rows that keep the buttons opposite each other; the other-phone mode enables the
 * number and code inputs and the code button. Requesting a code stores the returned sessionId,
 * which the bindNew request later sends along with the token, clientId and ONT MAC read from
 * shared preferences. A successful bindNew reply goes to bindSucessCallBack, which saves the new
 * family and ONT binding and restarts at StartupProgressActivity.
 */
package com.huawei.netopen.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.user.CreateFamilyEnumTpye;
import com.huawei.netopen.common.enums.user.UserManagerTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp.HttpResponse;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.main.StartupProgressActivity;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateWoCloudActivity extends UIActivity {
	
	/**
	 * Activation modes; the selected constant's name() is sent as woAccountType in bindNew, and
	 * ADMINPHONE versus any other value decides whether the stored phone or the typed number, code
	 * and session are sent.
	 */
	public static enum woAccountType {
		/**
		 * 管理员手机号码
		 */
		ADMINPHONE,
		/**
		 * 其他手机号码
		 */
		OTHERPHONE,
		/**
		 * PPPOE账号
		 */
		PPPOEACCOUNT,
	}

    private ImageView btnBack;
    private Button btnGetVerifyCode;
    private TextView textViewLogout;
    private Button btnActivateWoCloud;
    private EditTextWithClear phoneNumberEditText;
    private EditTextWithClear verifyCodeEditText;
    private ProgressBar loadingBar;
    private TextView bindPageTopDefaultCenterTxt;
    private RadioButton defaultPhone;
    private RadioButton otherPhone;
    LinearLayout defaultPhoneItem;
    LinearLayout otherPhoneItem;
	/**
	 * Administrator phone read from preferences in onCreate; it is sent as the account when
	 * requesting a code and as woAccount in ADMINPHONE mode.
	 */
	private String bindedPhone;
	private String familyName;
    /**
     * 激活时需要用到
     */
    private String sessionID;
    private static final String TAG = BindingActivity.class.getName();
    /**
     * Loading dialog shown while bindNew is pending; both callbacks of the ActivateWoCloud
     * listener dismiss it.
     */
    private Dialog mDialog;
    /**
     * Starts as ADMINPHONE and changes only inside the refreash methods, and only when they are
     * called with true.
     */
    private woAccountType woCloudActivateType = woAccountType.ADMINPHONE;

    /**
     * Handles the bindNew reply: code "0" saves the entered family name and hands the body to
     * bindSucessCallBack; known codes map to specific messages, 094 and 251 in a dialog and the
     * rest as toasts, and unknown codes fall back to ErrorCode's text.
     */
    HttpResponse<JSONObject> ActivateWoCloud = new HttpResponse<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            String errorCode = RestUtil.getErrorCode(response);
            switch (errorCode) {
                case "0":
                    Logger.debug(TAG, "Bind new has received a normal response.");
                    BaseSharedPreferences.setString("familyName", familyName);
                    bindSucessCallBack(response);
                    break;
                case "030":
                    ToastUtil.show(getApplicationContext(), R.string.ont_bind_by_this_account);
                    break;
                case "014":
                    ToastUtil.show(getApplicationContext(), R.string.family_already_bind_ont);
                    break;
                case "070":
                    ToastUtil.show(getApplicationContext(), R.string.pppoe_acount_error);
                    break;
                case "079":
                    ToastUtil.show(getApplicationContext(), R.string.invalid_family_id);
                    break;
                case "080":
                    ToastUtil.show(getApplicationContext(), R.string.error_null_family);
                    break;
                case "094":
                    showErrorDialog(getString(R.string.user_create_family_count_is_max));
                    break;
                case "016":
                    ToastUtil.show(getApplicationContext(), R.string.mac_nomatch_pppoe_account);
                    break;
                case "251":
                    showErrorDialog(getString(R.string.error_251));
                    break;
                default:
                	ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errorCode));
                    break;
            }
            // Placed after the switch so the non-cancelable loading dialog is closed whatever code
            // came back.
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        @Override
        public void onErrorResponse(Exception error) {
            // A transport failure also closes the dialog, then reports a timeout.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            ToastUtil.show(getApplicationContext(),
                    R.string.error_timeout_info);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wocloud_activate_sc);
        // Family name passed in by the launching intent; it is sent as familyName in bindNew and
        // saved when the reply code is "0".
        familyName = this.getIntent().getStringExtra("familyName");
        bindedPhone = BaseSharedPreferences.getString("phone");
        initView();
        
    }

    /**
     * initial
     */
    private void initView(){
    	//you phone/pppoe account
        phoneNumberEditText = (EditTextWithClear) findViewById(R.id.etwc_other_phone);
        phoneNumberEditText.setHint(R.string.hintloadID);
        phoneNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        //verify code
        verifyCodeEditText = (EditTextWithClear) findViewById(R.id.etwc_verifycode);
        verifyCodeEditText.setHint(R.string.forget_password_verifycode_hit);
        phoneNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        //get verify code
        btnGetVerifyCode = (Button) findViewById(R.id.btn_get_code);
        btnGetVerifyCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	String phoneNumber = phoneNumberEditText.getText();
            	// Mode 1 validates only the phone number, so a code can be requested before one
            	// has been typed.
            	if (checkInput(phoneNumber, "", 1)) {
            		requestVerifyCode(phoneNumber);
            	}
            }
        });
        View bindPageTopDefault = findViewById(R.id.smart_ont_binding);
        //back
        btnBack = (ImageView) bindPageTopDefault.findViewById(R.id.topdefault_leftbutton);
        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        bindPageTopDefaultCenterTxt = (TextView) bindPageTopDefault.findViewById(R.id.topdefault_centertitle);
        bindPageTopDefaultCenterTxt.setText(R.string.create_family);
        loadingBar = (ProgressBar)bindPageTopDefault.findViewById(R.id.top_progressBar);
        //loginout
        textViewLogout = (TextView) bindPageTopDefault.findViewById(R.id.topdefault_righttext);
        textViewLogout.setVisibility(View.VISIBLE);
        textViewLogout.setText(R.string.out);
        textViewLogout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	ActivateWoCloudActivity.this.loginOut(ActivateWoCloudActivity.this);
            }
        });
      //you phone/pppoe account input
        defaultPhone = (RadioButton) findViewById(R.id.default_phone);
        otherPhone = (RadioButton) findViewById(R.id.other_phone);
    
        // Runs before the change listeners are attached, so this initial ADMINPHONE selection
        // fires no callbacks and leaves both inputs cleared and disabled.
        refreashDefaultPhone(true);
        // Attached to otherPhone: when it becomes checked this calls refreashDefaultPhone(false),
        // which moves to the other-phone mode; CompoundButton notifies only on a real state
        // change, so the nested setChecked calls stop once both buttons agree.
        OnCheckedChangeListener defaultRadionListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreashDefaultPhone(!isChecked);
			}
		};
		// Attached to defaultPhone: when it becomes checked this calls refreashOtherPhone(false),
		// which sets both buttons and disables and clears the inputs.
		OnCheckedChangeListener otherRadionListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreashOtherPhone(!isChecked);
			}
		};
        otherPhone.setOnCheckedChangeListener(defaultRadionListener);
        defaultPhone.setOnCheckedChangeListener(otherRadionListener);
        defaultPhoneItem = (LinearLayout) findViewById(R.id.default_phone_row);
        // Tapping a whole row selects that mode through the refreash methods with true, which is
        // the path that assigns woCloudActivateType.
        defaultPhoneItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreashDefaultPhone(true);
			}
		});
        otherPhoneItem = (LinearLayout) findViewById(R.id.other_phone_row);
        otherPhoneItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreashOtherPhone(true);
			}
		});

    	//active your WoCloud
        btnActivateWoCloud = (Button) findViewById(R.id.btn_ont_banding);
        // Mode 2 also requires a non-empty code in other-phone mode; in ADMINPHONE mode checkInput
        // passes without checking either field.
        btnActivateWoCloud.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (checkInput(phoneNumberEditText.getText(),verifyCodeEditText.getText(), 2)) {
            		requestActivateWoCloud();
            	}
            }
        });
    }
    
	/**
	 * Sets ADMINPHONE only when true, sets the two radio buttons opposite each other, then passes
	 * the negated flag on. Trace for true: type ADMINPHONE, default checked, other unchecked, then
	 * refreashOtherPhone(false) repeats the same states and disables the inputs.
	 */
	private void refreashDefaultPhone(boolean isChecked) {
		if (isChecked) {
			woCloudActivateType = woAccountType.ADMINPHONE;
		}
		defaultPhone.setChecked(isChecked);
		otherPhone.setChecked(!isChecked);
		refreashOtherPhone(isChecked ? false : true);
	}
	
	/**
	 * Ends the chain started by refreashDefaultPhone: sets OTHERPHONE only when true, sets both
	 * buttons and enables or disables the inputs with the same flag.
	 */
	private void refreashOtherPhone(boolean isChecked) {
		if (isChecked) {
			woCloudActivateType = woAccountType.OTHERPHONE;
		}
		defaultPhone.setChecked(!isChecked);
		otherPhone.setChecked(isChecked);
		refreshInputView(isChecked);
	}

	/**
	 * When disabled, both fields are emptied and given TYPE_NULL so no keyboard opens; enabling
	 * restores numeric input. The code button follows the same flag.
	 */
	private void refreshInputView(boolean isOtherPhone) {
		phoneNumberEditText.setEnabled(isOtherPhone);
		verifyCodeEditText.setEnabled(isOtherPhone);
		if (!isOtherPhone) {
			phoneNumberEditText.setText("");
			phoneNumberEditText.setInputType(InputType.TYPE_NULL);
			verifyCodeEditText.setText("");
			verifyCodeEditText.setInputType(InputType.TYPE_NULL);
		} else {
			phoneNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			verifyCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		btnGetVerifyCode.setEnabled(isOtherPhone);
	}
    
    /**
     * get VerifyCode from server
     * @param phone
     */
    private void requestVerifyCode(String phone){
    	// Mode 1 puts the title bar into its loading state; the response handler resets it with
    	// mode 3.
    	RestUtil.dataLoading(bindPageTopDefaultCenterTxt, R.string.create_family, loadingBar,1);
    	JSONObject jsonObject = new JSONObject();
    	try {
    		// The account is the stored administrator phone, while receivePhone is the number that
    		// gets the SMS; type is sent as the literal "11".
    		jsonObject.put("account",bindedPhone);
    		jsonObject.put("receivePhone", phone);
    		jsonObject.put("type", "11");
    	} catch (JSONException e) {
    		Logger.error(TAG, "", e);
    	}
    	RestUtil.getUrl("rest/getVerifyCode" + "?", jsonObject);
    	HttpResponse<JSONObject> verifyCodeListener = new HttpResponse<JSONObject>() {
    		@Override
    		public void onResponse(JSONObject response) {
    			phoneNumberEditText.getEdtInput().clearFocus();
    			String errcode = RestUtil.getErrorCode(response);
    			if (errcode.equals("0")) {
    				try {
    					// Kept so requestActivateWoCloud can send it with the typed code in
    					// OTHERPHONE mode; a later successful request replaces it.
    					sessionID = response.getString("sessionId");
    					Timer authCodeTimer = new Timer();
    					// Each successful request starts a resend countdown on btnGetVerifyCode
    					// with a new Timer.
    					SmsPhoneCodeManager smsPhoneCodeManager = new SmsPhoneCodeManager(
    							ActivateWoCloudActivity.this,
    							authCodeTimer, btnGetVerifyCode);
    					smsPhoneCodeManager.startGetCode();
    				} catch (JSONException e) {
    					Logger.error(TAG, "", e);
    					// No countdown was started, so the button is made clickable again for a
    					// retry.
    					btnGetVerifyCode.setClickable(true);
    				}
    			} else {
    				// Any non-zero code shows its mapped message and leaves the button clickable.
    				ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errcode));
    				btnGetVerifyCode.setClickable(true);
    			}
    			RestUtil.dataLoading(bindPageTopDefaultCenterTxt, R.string.create_family, loadingBar,3);
    		}

    		@Override
    		public void onErrorResponse(Exception error) {
    			if (mDialog != null) {
    				mDialog.dismiss();
    			}
    			ToastUtil.show(getApplicationContext(),R.string.error_timeout_info);
    		}
    	};
    	// The activity reaches HttpProxy only through a SoftReference, so the pending request
    	// keeps no strong reference to it.
    	SoftReference<Context> sf = new SoftReference<Context>(
    			ActivateWoCloudActivity.this);
    	HttpProxy.getInstance().get(sf, TAG, "rest/getVerifyCode" + "?",
    			jsonObject, null, verifyCodeListener);
    }
    
    
    /**
     * active
     */
    private void requestActivateWoCloud(){
        // Values written elsewhere in preferences; LOCAL_ONT_MAC is saved by the bind search task
        // from the ONT's reply.
        String token = BaseSharedPreferences.getString("token");
        String clientId = BaseSharedPreferences.getString("clientId");
        String mac = BaseSharedPreferences.getString("LOCAL_ONT_MAC");
        String ontFamilyName = familyName;
		String checkCode =  BaseSharedPreferences.getString("checkCode");
        JSONObject jsonObj;

        // Without a token or clientId nothing is sent and the user is told to log in again.
        if (token.isEmpty()||clientId.isEmpty()) {
            ToastUtil.show(this, R.string.data_not_get_relogin);   
        }else {
            jsonObj = new JSONObject();
            try {
            	jsonObj.put("token", token);
            	jsonObj.put("clientId", clientId);
            	jsonObj.put("MAC", mac);
            	// Fixed fields for this flow: bind type "0", empty PPPoE credentials and family
            	// ID, a new family to be created, and the isNeedBindPhone and woFlag markers set.
            	jsonObj.put("bindType", "0");
            	jsonObj.put("checkCode", checkCode);
            	jsonObj.put("PPPoEAccount", "");
            	jsonObj.put("password", "");
            	jsonObj.put("familyID", "");
            	jsonObj.put("familyName", ontFamilyName);
            	jsonObj.put("isNeedCreateNewFamily", CreateFamilyEnumTpye.NEED_CREATE_NEWFAMILY.getValue());
            	jsonObj.put("isNeedBindPhone", true);
            	jsonObj.put("woFlag", true);
            	jsonObj.put("woAccountType", woCloudActivateType.name());
            	
				// ADMINPHONE sends the stored phone with an empty code and session; the other mode
				// sends the typed number, the trimmed code and the sessionID from the last code
				// request.
				if (woCloudActivateType == woAccountType.ADMINPHONE) {
					// 管理员手机号码
					jsonObj.put("woAccount", bindedPhone);
					jsonObj.put("securityCode", "");
					jsonObj.put("sessionID","");
				} else {
					// 其他手机号码
					jsonObj.put("woAccount", phoneNumberEditText.getText().toString());
					jsonObj.put("securityCode", verifyCodeEditText.getText().trim());
					jsonObj.put("sessionID", sessionID);
				}
			} catch (JSONException e1) {
				Logger.error(TAG, "", e1);
			}
            SoftReference<Context> sf = new SoftReference<Context>(this);
            HttpProxy.getInstance().get(sf, TAG, "rest/bindNew" + "?", jsonObj, null, ActivateWoCloud);
            // The dialog cannot be cancelled, so it stays until one of the ActivateWoCloud
            // callbacks dismisses it.
            mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
            mDialog.setCancelable(false);
            mDialog.show(); 
        }   
    }
    
    /**
     * Applies a successful bindNew reply: the family ID is createFamilyID or, if that is empty,
     * the stored familyID; the ONT and PPPoE lists are saved as raw strings, then the family and
     * ONT lists are searched for that ID.
     */
    private void bindSucessCallBack(JSONObject response) {

        String createFamilyID = JsonUtil.getParameter(response, "createFamilyID");
        if (createFamilyID.isEmpty()) {
            createFamilyID = BaseSharedPreferences.getString("familyID");
        }
        String bindONTList = JsonUtil.getParameter(response, "bindONTList");
        String ppoeList = JsonUtil.getParameter(response, "bindPPPoEList");
        String familyList = JsonUtil.getParameter(response, "bindFamilyList");
        JSONArray bindOntArray;
        BaseSharedPreferences.setString("bindONTList", bindONTList);
        BaseSharedPreferences.setString("bindPPPoEList",ppoeList);
        try {

            // Checks the raw text length: an empty array "[]" has length 2, so only a list with
            // content continues, and otherwise a family-creation error is shown.
            if (bindONTList.length() > 2) {
                BaseApplication.getInstance().setUserState(0);
                JSONArray familyArray = new JSONArray(familyList);
                // Copies the matching family's name and state into preferences, replacing the name
                // saved just before this call.
                for (int j = 0; j < familyArray.length(); j++) {
                    JSONObject familyObject = (JSONObject) familyArray.get(j);
                    String familyId = JsonUtil.getParameter(familyObject, "familyID");
                    if (createFamilyID.equals(familyId)) {
                        BaseSharedPreferences.setString("familyName",
                                JsonUtil.getParameter(familyObject, "familyName"));
                        BaseSharedPreferences.setString("familyState",
                                JsonUtil.getParameter(familyObject, "state"));
                        break;
                    }
                }
                bindOntArray = new JSONArray(bindONTList);
                boolean bindFlag = false;
                // Only the ONT bound to the new family counts: its mac and PPPoE account are
                // stored, and isIntellONT "1" gives bind state 0 while any other value gives 1.
                for (int i = 0; i < bindOntArray.length(); i++) {
                    JSONObject bindObject = (JSONObject) bindOntArray.get(i);
                    String bindFamilyId = JsonUtil.getParameter(bindObject, "familyID");
                    if (createFamilyID.equals(bindFamilyId)) {
                        BaseSharedPreferences.setString("mac", JsonUtil.getParameter(bindObject, "mac"));
                        BaseSharedPreferences.setString("PPPoEAccount",
                                JsonUtil.getParameter(bindObject, "PPPoEAccount"));
                        String intellFlag = JsonUtil.getParameter(bindObject, "isIntellONT");
                        if("1".equals(intellFlag)){
                            BaseApplication.getInstance().setBindState(0);
                        }else{
                            BaseApplication.getInstance().setBindState(1);
                        }
                        bindFlag = true;
                        break;
                    }
                }
                // Only when an ONT matched is the family recorded as current, the user marked as
                // super manager and StartupProgressActivity started with CLEAR_TOP; without a
                // match nothing further happens.
                if (bindFlag) {
                    BaseSharedPreferences.setString("familyID", createFamilyID);
                    BaseSharedPreferences.setString("beforeFamilyID", createFamilyID);
                    BaseSharedPreferences.setString("isUserManger", UserManagerTpye.IS_SUPER.getValue());
                    Intent intent = new Intent(ActivateWoCloudActivity.this, StartupProgressActivity.class);
                    intent.putExtra("initialization", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                ToastUtil.show(getApplicationContext(), R.string.huawei_ont_create_family_error);
            }
        } catch (JSONException e) {
            // A malformed family or ONT list is only logged; preferences already written stay as
            // they are.
            Logger.error(TAG, "", e);
        }
    }
    
    /**
     * Modal message with a single dismiss button, used for the 094 and 251 replies.
     */
    private void showErrorDialog(String info) {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        builder.setMessage(info);
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.i_know, new DismissDialog());
        builder.create().show();
    }
    
    /**
     * Mode 1 checks only the phone and mode 2 also needs a code; the phone must match the Belarus
     * rule or the checkphonematchs pattern. In ADMINPHONE mode it returns true. Example:
     * OTHERPHONE, a valid number and an empty code give true in mode 1, but a hint and false in
     * mode 2.
     */
    private boolean checkInput(String phoneStr, String verfycodeStr, int mode) {
        boolean isPhone;
        if (Util.isBelarusVersion(this)) {
			isPhone = VerificationUtil.checkBelarusPhoneNum(phoneStr);
		} else {
			isPhone = phoneStr.matches(getString(R.string.checkphonematchs));
		}
        if (!woCloudActivateType.equals(woAccountType.ADMINPHONE)) {
            if (StringUtils.isEmpty(phoneStr) || !isPhone) {
                ToastUtil.show(this, R.string.bindphone_hint);
                return false;
            }
            if (StringUtils.isEmpty(verfycodeStr) && 2 == mode) {
                ToastUtil.show(this, R.string.createfamily_notice_inputcode);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Opens LoginActivity in a new task; this activity is not finished here.
     */
    @Override
	protected void loginOut(Context context) {
		Intent loginIntent = new Intent();
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		loginIntent.setClass(context, LoginActivity.class);
		startActivity(loginIntent);
	}
}
