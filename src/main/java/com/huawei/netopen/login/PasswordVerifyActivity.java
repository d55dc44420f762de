/*
 * Runs the password check that gates changing the bound phone number or email. The "From" extra
 * read in onCreate decides the title, the optType sent to the server and what gets passed to the
 * next screen. A tap on the next button cancels any pending request under TAG and posts the
 * password to rest/checkLoginOauth. The response handler then opens SetBindPhoneNumActivity on
 * success, shows a retry count or a plain wrong-password toast, or clears the login and returns to
 * LoginActivity when the account is locked.
 */
package com.huawei.netopen.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定手机号码或邮箱前的密码验证界面
 */

public class PasswordVerifyActivity extends UIActivity implements View.OnClickListener {
    /**
     * The largest remaining-attempt count that still gets a toast naming the number of tries left;
     * larger counts show only the plain wrong-password message.
     */
    private static final int TIPS_MAX_TIME = 3;

    private static final String TAG = PasswordVerifyActivity.class.getName();

    private EditTextWithClear pwdEdt;

    private Button nextstep;

    private TextView topCenterTv;

    private ImageView topLeftImg;

    private ProgressBar loadingBar;

    /**
     * The "From" intent extra, or null when absent; null is treated like any value other than
     * "BIND_EMAIL", which means the phone flow.
     */
    private String from;

    /**
     * The title string chosen in initView, passed alongside topCenterTv to every
     * RestUtil.dataLoading call.
     */
    private int titleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwdverify);
        // Must be read before initView, because initView picks the title from it.
        from = getIntent().getStringExtra("From");
        initView();
    }

    private void initView() {
        topCenterTv = (TextView) findViewById(R.id.topdefault_centertitle);
        if ("BIND_EMAIL".equals(from)) {
            topCenterTv.setText(R.string.change_email);
            titleId = R.string.change_email;
        }
        else {
            topCenterTv.setText(R.string.modify_bind_phone);
            titleId = R.string.modify_bind_phone;
        }

        topLeftImg = (ImageView) findViewById(R.id.topdefault_leftbutton);
        topLeftImg.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.top_progressBar);
        pwdEdt = (EditTextWithClear) findViewById(R.id.pwdverify_pwd);
        // Combining the text class with the password variation makes the field mask what is typed.
        pwdEdt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        pwdEdt.getEdtInput().setHint(R.string.bindphone_changephone_inputpwd);
        ViewHelper.applySecurityEditText(pwdEdt.getEdtInput());
        nextstep = (Button) findViewById(R.id.pwdverify_next);
        nextstep.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwdverify_next:
                String pwd = pwdEdt.getText();
                if (pwd.isEmpty()) {
                    ToastUtil.show(getApplicationContext(), R.string.hintRegisterPass);
                    return;
                }
                // Drops any request still queued under TAG, the same tag the post below uses, so a
                // response from an earlier tap cannot arrive after this one.
                HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
                verifyPwd(pwd);
                break;
            case R.id.topdefault_leftbutton:
                finish();
                break;
            default:
                break;
        }

    }

    private void verifyPwd(String pwd) {
        // The loading state is set with 1 here, and both callbacks call the same method with 3, so
        // every outcome of the request passes back through it.
        RestUtil.dataLoading(topCenterTv, titleId, loadingBar, 1);
        Map<String, String> params = new HashMap<>();
        params.put("registerAccount", BaseSharedPreferences.getString("account"));
        // The password is sent only after passing through SecurityUtils.encryptAESKey, never as
        // typed.
        params.put("password", SecurityUtils.encryptAESKey(pwd));
        // optType "2" marks the email flow and "1" marks everything else, matching the title
        // choice in initView.
        if ("BIND_EMAIL".equals(from)) {
            params.put("optType", "2");
        }
        else {
            params.put("optType", "1");
        }
        params.put("clientId", BaseSharedPreferences.getString("clientId"));

        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG, RestUtil.getPath() + "rest/checkLoginOauth?", params, null,
                new IHWHttp.HttpResponse<String>() {
                    @Override
                    public void onResponse(String response) {
                        RestUtil.dataLoading(topCenterTv, titleId, loadingBar, 3);
                        try {
                            JSONObject json = new JSONObject(response);
                            // A reply that parses to an empty JSON object counts as a failure, not
                            // as success.
                            if (json.length() == 0) {
                                ToastUtil.show(PasswordVerifyActivity.this, R.string.error_failed);
                            }
                            else {
                                String errorCode = RestUtil.getErrorCode(json);
                                if ("0".equals(errorCode)) {
                                    Intent intent = new Intent(PasswordVerifyActivity.this, SetBindPhoneNumActivity.class);
                                    // The same "From" value is forwarded even in the email flow,
                                    // so the next screen can tell the two flows apart.
                                    intent.putExtra("From", from);
                                    startActivity(intent);
                                }
                                else if ("003".equals(errorCode)) {
                                    String maxMistakeTimes = JsonUtil.getParameter(json, "maxMistakeTimes");
                                    String mistakeTimes = JsonUtil.getParameter(json, "mistakeTimes");

                                    if (!StringUtils.isEmpty(maxMistakeTimes) && !StringUtils.isEmpty(mistakeTimes)) {
                                        // For example, with maxMistakeTimes "5" and mistakeTimes
                                        // "3" this gives 2, which lies in 1..3 and shows the retry
                                        // toast with 2. With "5" and "5" it gives 0 and goes to
                                        // the lock path. With "5" and "1" it gives 4, which is
                                        // above TIPS_MAX_TIME, so only the wrong-password toast
                                        // appears; negative results also end there.
                                        int iRetryTime = Integer.parseInt(maxMistakeTimes) - Integer.parseInt(mistakeTimes);
                                        if (TIPS_MAX_TIME >= iRetryTime && iRetryTime > 0) {
                                            ToastUtil.showLong(PasswordVerifyActivity.this, getString(R.string.wrong_password) + getString(R.string.account_retry)
                                                    + iRetryTime + getString(R.string.account_retry_times));
                                        }
                                        else if (iRetryTime == 0) {
                                            gotoLoginActivity(JsonUtil.getParameter(json, "remainLocktime"));
                                        }
                                        else {
                                            ToastUtil.show(PasswordVerifyActivity.this, R.string.wrong_password);
                                        }
                                    }
                                    else {
                                        ToastUtil.show(PasswordVerifyActivity.this, R.string.wrong_password);
                                    }

                                }
                                else if ("105".equals(errorCode)) {
                                    // Error "105" takes the same lockout path as running out of
                                    // retries, using remainLocktime when the server sends it.
                                    gotoLoginActivity(JsonUtil.getParameter(json, "remainLocktime"));
                                }
                                else {
                                    ToastUtil.show(PasswordVerifyActivity.this, ErrorCode.getErrorMsg(errorCode));
                                }
                            }
                        }
                        catch (NumberFormatException e) {
                            Logger.error(TAG, "", e);
                        }
                        catch (JSONException e) {
                            Logger.error(TAG, "", e);
                            ToastUtil.show(PasswordVerifyActivity.this, R.string.error_failed);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        RestUtil.dataLoading(topCenterTv, titleId, loadingBar, 3);
                        ToastUtil.show(PasswordVerifyActivity.this, R.string.error_timeout_info);
                    }
                });

    }

    /**
     * Shows the lock message with the remaining time when one is given, otherwise the generic
     * error_105 text. It then clears the stored login and reopens LoginActivity.
     */
    private void gotoLoginActivity(String remainLocktime) {
        if (!StringUtils.isEmpty(remainLocktime)) {
            ToastUtil.showLong(this, getString(R.string.you_in_locked) + remainLocktime + getString(R.string.late_second_operate));
        }
        else {
            ToastUtil.showLong(this, getString(R.string.error_105));
        }
        BaseSharedPreferences.clearLogin();
        Intent loginIntent = new Intent(PasswordVerifyActivity.this, LoginActivity.class);
        // If LoginActivity is already in the back stack, CLEAR_TOP finishes the activities above
        // it instead of stacking a second copy.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        // Closes this screen as well, so Back from login cannot return to a verification that no
        // longer has a session.
        finish();
    }

}
