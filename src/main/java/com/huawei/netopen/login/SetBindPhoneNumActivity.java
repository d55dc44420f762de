/*
 * Lets a user bind or change a phone number or email through two requests: the first fetches a
 * verification code and stores the returned sessionId, and the second sends the number or address,
 * that sessionId and the typed code to the system-setting endpoint. The from value, read in
 * onCreate from the "From" or "skipType" extras, picks the email or phone mode, the title and
 * hints in initView, the types sent to the server, and the screen shown after success. The stored
 * token and clientId go with the bind request, and a successful bind updates the cached email, or
 * the cached phone and possibly account. When opened from registration, back and the top-right
 * text log the user out instead of just closing.
 */
package com.huawei.netopen.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncNetworkTask;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.morefind.systemsetting.FamiliAccountSafetyActivity;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号/邮箱
 */
public class SetBindPhoneNumActivity extends UIActivity implements View.OnClickListener {
    private static final String TAG = SetBindPhoneNumActivity.class.getName();
    /**
     * Mode passed to RestUtil.dataLoading when a request starts; every completion path passes 3
     * instead.
     */
    private static final int SUBMIT_DATA = 1;
    @SuppressWarnings("unused")
    private static final int TEST_GET_CODE = 2;
    private ImageView topLeftImg;
    private Button sure;
    private Button getVerifyCode;
    private TextView topCenterTv;
    private EditTextWithClear verifyCode;
    private EditTextWithClear phoneNum;
    private TextView bindphoneNotice;
    /**
     * Set only by a successful getVerifyCode response and sent as sessionID in bindPhone, so a
     * code must be requested before binding.
     */
    private String sessionID;
    private String clientID;
    private String token;
    private ProgressBar loadingBar;
    /**
     * Title chosen in initView; passed to every RestUtil.dataLoading call together with the title
     * view and progress bar.
     */
    private int centerTitleId;
    /**
     * "BIND_EMAIL" switches the screen to email, "ChangePhone" and "BindPhone" return to account
     * safety after success, and the TO_BIND_PHONE value continues through an AsyncNetworkTask.
     */
    private String from;
    private TextView topDefaultRightTxt;
    /**
     * True only when the "fromSkipType" extra equals the REGISTER_ACTIVITY value; it swaps back
     * and close for logout.
     */
    private boolean isFromRegist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bindphonenum);
        token = BaseSharedPreferences.getString("token");
        clientID = BaseSharedPreferences.getString("clientId");
        from = this.getIntent().getStringExtra("From");
        String skipType = this.getIntent().getStringExtra("skipType");
        // A non-null skipType replaces any "From" value, even one that was set.
        if (skipType != null) {
            from = skipType;
        }
        String formSkip = this.getIntent().getStringExtra("fromSkipType");
        isFromRegist = !Util.isEmpty(formSkip) && ActiveSkipTpye.REGISTER_ACTIVITY.getValue().equals(formSkip);
        initView();
    }

    private void initView() {
        topCenterTv = (TextView) findViewById(R.id.topdefault_centertitle);
        topLeftImg = (ImageView) findViewById(R.id.topdefault_leftbutton);
        loadingBar = (ProgressBar) findViewById(R.id.top_progressBar);
        verifyCode = (EditTextWithClear) findViewById(R.id.bindphonenum_verifycode);

        phoneNum = (EditTextWithClear) findViewById(R.id.bindphonenum_phone);
        getVerifyCode = (Button) findViewById(R.id.bindphonenum_getcode);
        sure = (Button) findViewById(R.id.bindphonenum_sure);
        bindphoneNotice = (TextView) findViewById(R.id.bindphonenum_notice);

        phoneNum.getEdtInput().setHint(R.string.bindphone_hint);
        phoneNum.getEdtInput().setInputType(InputType.TYPE_CLASS_PHONE);

        verifyCode.getEdtInput().setHint(R.string.createfamily_notice_inputcode);
        // Branches are tried in order, so the change-phone and email modes win over the
        // registration layout, yet the logout text below still appears whenever isFromRegist is
        // true.
        if ("ChangePhone".equals(from)) {
            bindphoneNotice.setText(R.string.bindnewphone_notice);
            centerTitleId = R.string.modify_bind_phone;
        } else if ("BIND_EMAIL".equals(from)) {
            findViewById(R.id.bind_email_tip).setVisibility(View.VISIBLE);
            bindphoneNotice.setVisibility(View.GONE);
            // With no cached email the title reads bind_email, otherwise change_email.
            centerTitleId = StringUtils.isEmpty(BaseSharedPreferences.getString("email"))
                    ? R.string.bind_email
                    : R.string.change_email;
            phoneNum.setHint(R.string.hintEmailName);
            phoneNum.setInputType(InputType.TYPE_CLASS_TEXT);
            verifyCode.setInputType(InputType.TYPE_CLASS_TEXT);
            verifyCode.getEdtInput().setHint(R.string.verifyCode);
        } else if (isFromRegist) {
            topLeftImg.setVisibility(View.GONE);
            centerTitleId = R.string.bind_phone;
        } else {
            bindphoneNotice.setText(R.string.bindphone_notice);
            centerTitleId = R.string.bind_phone;
        }
        topDefaultRightTxt = (TextView) findViewById(R.id.topdefault_righttext);
        // Hidden by default and made visible only for the registration flow.
        topDefaultRightTxt.setVisibility(View.GONE);
        if (isFromRegist) {
            topDefaultRightTxt.setVisibility(View.VISIBLE);
            topDefaultRightTxt.setText(R.string.loginout);
            topDefaultRightTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack();
                }
            });
        }
        TextView areaCode = (TextView) findViewById(R.id.tv_area_code);
        // The area-code label stays only if its text is non-blank and the screen is not in email
        // mode.
        if (StringUtils.isEmpty(areaCode.getText().toString().trim()) || "BIND_EMAIL".equals(from)) {
            areaCode.setVisibility(View.GONE);
        }
        topCenterTv.setText(centerTitleId);
        topLeftImg.setOnClickListener(this);
        sure.setOnClickListener(this);
        getVerifyCode.setOnClickListener(this);
        getVerifyCode.setBackgroundColor(getResources().getColor(R.color.linkhome_btn_solid));
        getVerifyCode.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Shared by the back key, the left top button and the registration logout text.
     */
    private void callBack() {
        if (isFromRegist) {
            loginOut(this);
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bindphonenum_getcode: {
                String getcodePhoneStr = phoneNum.getText();
                // Mode 2 validates only the phone or email, since no code exists yet.
                if (checkInput(getcodePhoneStr, "", 2)) {
                    // Disabled before the request so repeated taps do not send more; it is
                    // re-enabled only when the code request fails.
                    getVerifyCode.setClickable(false);
                    // In the Belarus build a phone entry such as "291234567" is sent with the
                    // area_code string prepended; email addresses are sent unchanged.
                    if (Util.isBelarusVersion(this) && !"BIND_EMAIL".equals(from)) {
                        getVerifyCode(getString(R.string.area_code) + getcodePhoneStr);
                    } else {
                        getVerifyCode(getcodePhoneStr);
                    }
                }
            }
            break;
            case R.id.bindphonenum_sure: {
                String phoneStr = phoneNum.getText();
                String verfycodeStr = verifyCode.getText();
                boolean checkResult = checkInput(phoneStr, verfycodeStr, 1);

                if (checkResult) {
                    // The same prefix rule as the code request, so the bound number matches the
                    // one the code was sent to.
                    if (Util.isBelarusVersion(this) && !"BIND_EMAIL".equals(from)) {
                        bindPhone(getString(R.string.area_code) + phoneStr, verfycodeStr);
                    } else {
                        bindPhone(phoneStr, verfycodeStr);
                    }
                }
            }
            break;
            case R.id.topdefault_leftbutton:
                callBack();
                break;
            case R.id.topdefault_rightbutton:
                loginOut(this);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the input passes; each failure shows a toast naming the bad field and
     * returns false.
     */
    private boolean checkInput(String phoneStr, String verfycodeStr, int mode) {

        boolean result = false;
        if ("BIND_EMAIL".equals(from)) {
            if (StringUtils.isEmpty(phoneStr) || !phoneStr.matches("(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+")) {
                ToastUtil.show(this, R.string.inputemailerror);
                return result;
            }
        } else {
            // The Belarus build checks numbers with VerificationUtil; otherwise the pattern comes
            // from the checkphonematchs string resource, so it can differ by locale.
            boolean isPhoneValid = Util.isBelarusVersion(this)
                    ? VerificationUtil.checkBelarusPhoneNum(phoneStr)
                    : phoneStr.matches(getString(R.string.checkphonematchs));
            if (phoneStr.isEmpty() || !isPhoneValid) {
                ToastUtil.show(this, R.string.bindphone_hint);
                return result;
            }
        }
        // Mode 1 (the bind button) also requires a non-empty code; mode 2 passes here.
        if (mode == 1 && StringUtils.isEmpty(verfycodeStr) && StringUtils.isEmpty(verfycodeStr)) {
            ToastUtil.show(this, R.string.forget_password_verifycode_hit);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Builds a systemPara JSON holding one bindInfoList entry plus setType "SET_BIND_ACCOUNT",
     * posts it with clientId and token, and on errCode "0" updates the cache and navigates.
     */
    private void bindPhone(final String phone, String code) {
        RestUtil.dataLoading(topCenterTv, centerTitleId, loadingBar, SUBMIT_DATA);
        JSONObject obj = new JSONObject();
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {

            // Email binds send bindType "2" and phone binds "1".
            if ("BIND_EMAIL".equals(from)) {
                object.put("bindType", "2");
            } else {
                object.put("bindType", "1");
            }
            object.put("bindingParam", phone);
            // With org.json a null sessionID removes the key, so a bind without a prior successful
            // code request carries no sessionID.
            object.put("sessionID", sessionID);
            object.put("securityCode", code);
            array.put(object);
            obj.put("bindInfoList", array);
            obj.put("setType", "SET_BIND_ACCOUNT");

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientID);
        params.put("token", token);
        params.put("systemPara", obj.toString());

        HttpProxy.getInstance()
                .post(new SoftReference<Context>(this), TAG, RestUtil.getPath() + "rest/systemSettingAPP?", params,
                        null, new IHWHttp.HttpResponse<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // An empty body is reported as a data failure without parsing.
                                    if (response.length() == 0) {
                                        ToastUtil.show(SetBindPhoneNumActivity.this, R.string.getdatafailed);
                                    } else {
                                        JSONObject json = new JSONObject(response);
                                        String errCode = RestUtil.getErrorCode(json);
                                        if ("0".equals(errCode)) {

                                            ToastUtil.show(SetBindPhoneNumActivity.this, R.string.bindphone_success);
                                            if ("BIND_EMAIL".equals(from)) {
                                                // The email branch returns here, so it skips the
                                                // phone cache update and the loading reset below,
                                                // because goFamilyAccountActivity has already
                                                // finished this screen.
                                                BaseSharedPreferences.setString("email", phone);
                                                goFamilyAccountActivity();
                                                return;
                                            }
                                            String currentPhone = BaseSharedPreferences.getString("phone");
                                            // If the login account was the old phone, it follows
                                            // the change: with phone and account both "111",
                                            // binding "222" sets both to "222".
                                            if (currentPhone.equals(BaseSharedPreferences.getString("account"))) {
                                                BaseSharedPreferences.setString("account", phone);
                                            }
                                            BaseSharedPreferences.setString("phone", phone);
                                            if ("ChangePhone".equals(from) || "BindPhone".equals(from)) {
                                                goFamilyAccountActivity();
                                            } else if (from.equals(ActiveSkipTpye.TO_BIND_PHONE.getValue())) {
                                                Intent intent = new Intent();
                                                // The registration marker is carried forward so the
                                                // next step still knows the user came from
                                                // registration.
                                                if (isFromRegist) {
                                                    intent.putExtra("fromSkipType", ActiveSkipTpye.REGISTER_ACTIVITY.getValue());
                                                }
                                                intent.putExtra("skipType", ActiveSkipTpye.FROM_BIND_PHONE.getValue());
                                                AsyncNetworkTask task = new AsyncNetworkTask(SetBindPhoneNumActivity.this, intent);
                                                task.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);
                                            }

                                        } else {
                                            // A non-zero errCode is shown as its mapped message
                                            // and the screen stays for another try.
                                            ToastUtil.show(SetBindPhoneNumActivity.this, ErrorCode.getErrorMsg(errCode));

                                        }
                                    }
                                } catch (Resources.NotFoundException e) {
                                    Logger.error(TAG, "NotFoundException", e);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "JSONException", e);
                                }
                                // Runs after success, server error and caught exceptions alike,
                                // but not after the email early return.
                                RestUtil.dataLoading(topCenterTv, centerTitleId, loadingBar, 3);

                            }

                            @Override
                            public void onErrorResponse(Exception error) {
                                RestUtil.dataLoading(topCenterTv, centerTitleId, loadingBar, 3);
                            }
                        });
    }

    /**
     * Requests a code for the phone or email and, on success, keeps the sessionId that bindPhone
     * needs.
     */
    private void getVerifyCode(String phone) {

        RestUtil.dataLoading(topCenterTv, centerTitleId, loadingBar, SUBMIT_DATA);
        JSONObject jsonObject = new JSONObject();
        try {
            // Email requests send type "5" and phone requests "6".
            jsonObject.put("account", phone);
            if ("BIND_EMAIL".equals(from)) {
                jsonObject.put("type", "5");
            } else {
                jsonObject.put("type", "6");
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance()
                .get(null, TAG, "rest/getVerifyCode?", jsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        phoneNum.getEdtInput().clearFocus();
                        String errcode = RestUtil.getErrorCode(response);
                        if (errcode.equals("0")) {
                            // A new code request replaces any earlier sessionID, so only the
                            // latest code's session is sent on bind.
                            sessionID = JsonUtil.getParameter(response, "sessionId");
                            Timer authCodeTimer = new Timer();
                            // The button and a fresh Timer go to SmsPhoneCodeManager, and the
                            // button is not re-enabled here.
                            SmsPhoneCodeManager smsPhoneCodeManager = new SmsPhoneCodeManager(SetBindPhoneNumActivity.this, authCodeTimer, getVerifyCode);
                            smsPhoneCodeManager.startGetCode();
                        } else {
                            ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errcode));
                            // A failed request makes the button clickable again so the user can
                            // retry.
                            getVerifyCode.setClickable(true);
                        }
                        RestUtil.dataLoading(topCenterTv, centerTitleId, loadingBar, 3);
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        RestUtil.dataLoading(topCenterTv, centerTitleId, loadingBar, 3);
                        getVerifyCode.setClickable(true);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through callBack so registering users are logged out; false is returned
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callBack();
        }
        return false;
    }

    private void goFamilyAccountActivity() {
        Intent intent = new Intent();
        intent.setClass(this, FamiliAccountSafetyActivity.class);
        //清空前面的任务栈的activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With CLEAR_TOP an existing FamiliAccountSafetyActivity instance is reused and activities
        // above it are closed; finish() also ends this screen directly.
        startActivity(intent);
        finish();
    }
}
