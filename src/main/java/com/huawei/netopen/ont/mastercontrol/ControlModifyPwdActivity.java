/*
 * Changes the administrator password: the screen takes the old password, a new one and its
 * confirmation, checks them locally, then sends them to the server. onCreate loads token, clientId
 * and familyID from BaseSharedPreferences for the request, and initView wires the title bar, the
 * three EditTextWithClear fields and the save button. Saving runs validationData, which calls
 * submitChangePassword only when the new password passes PasswordComplexCheck and matches the
 * confirmation. The focus listeners set in passwordListener run the same checks earlier. The save
 * button stays unclickable while a request is in flight and is re-enabled in both response
 * callbacks.
 */
package com.huawei.netopen.ont.mastercontrol;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.PasswordComplexCheck;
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
 * 主控器修改密码activity
 */
public class ControlModifyPwdActivity extends UIActivity implements View.OnClickListener {
    /**
     * checkPassComplexValid returns this for an acceptable password; any other result is passed
     * directly to ToastUtil.show as the message.
     */
    private static final int CHECK_PWD_OK = 0;

    private static final String TAG = ControlModifyPwdActivity.class.getName();

    private String clientId;

    private String familyId;

    private String token;

    private Button pwdSave;// 保存按钮

    private TextView topcenterTitle;// titile

    private EditTextWithClear etwOldpwd, etwNewpwd, etwConfirmNewpwd;// 旧密码、新密码、确认新密码

    private ImageView topleftButton, toprightButton;

    private View topDefaultInclud;

    private ProgressBar proBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifycontrolpwd);
        // These three values are read once here and sent unchanged with every submit, so later
        // changes to the stored values are not picked up while the screen is open.
        token = BaseSharedPreferences.getString("token");
        clientId = BaseSharedPreferences.getString("clientId");
        familyId = BaseSharedPreferences.getString("familyID");
        initView();
    }

    // 初始化界面
    private void initView() {
        topDefaultInclud = findViewById(R.id.pwdmodify_default_includ);
        topleftButton = (ImageView) topDefaultInclud.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topDefaultInclud.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topDefaultInclud.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.pwdconfig);
        proBar = (ProgressBar) findViewById(R.id.top_progressBar);// 刷新的进度
        toprightButton.setVisibility(View.GONE);
        topleftButton.setOnClickListener(this);
        // 输入新密码
        String pwdLengthMax = "".equals(BaseSharedPreferences.getString("pwdLengthMax")) ? "16"
                        : BaseSharedPreferences.getString("pwdLengthMax");
        String pwdLengthMin = "".equals(BaseSharedPreferences.getString("pwdLengthMin")) ? "6"
                        : BaseSharedPreferences.getString("pwdLengthMin");
        // The stored limits default to 6 and 16 when empty, giving a hint of txt_pwd_input_be +
        // "6-16" + txt_pwd_input_af. Only the maximum is applied to the field itself, through
        // setLength.
        etwNewpwd = (EditTextWithClear) findViewById(R.id.etw_new_pwd);
        etwNewpwd.setHint(getApplicationContext().getResources().getString(R.string.txt_pwd_input_be) + pwdLengthMin
                        + "-" + pwdLengthMax
                        + getApplicationContext().getResources().getString(R.string.txt_pwd_input_af));
        etwNewpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etwNewpwd.setLength(Integer.parseInt(pwdLengthMax));
        ViewHelper.applySecurityEditText(etwNewpwd.getEdtInput());

        // 旧密码
        etwOldpwd = (EditTextWithClear) findViewById(R.id.etw_old_pwd);
        etwOldpwd.setHint(R.string.inputoldpwd);
        etwOldpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ViewHelper.applySecurityEditText(etwOldpwd.getEdtInput());

        // 再次确认新密码
        etwConfirmNewpwd = (EditTextWithClear) findViewById(R.id.etw_confirm_newpsd);
        etwConfirmNewpwd.setHint(R.string.modify_password_again_renewpsd);
        etwConfirmNewpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ViewHelper.applySecurityEditText(etwConfirmNewpwd.getEdtInput());
        // 保存修改后的密码
        pwdSave = (Button) findViewById(R.id.userpwd_save);
        pwdSave.setOnClickListener(this);
        passwordListener();
    }

    // 提交 密码
    private void submitChangePassword() {
        // Called with 1 here and with 3 in both callbacks, so the two calls bracket the request on
        // the title and progress bar.
        RestUtil.dataLoading(topcenterTitle, R.string.pwdconfig, this.proBar, 1);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("familyID", familyId);
            jsonObj.put("clientId", clientId);
            jsonObj.put("token", token);
            // All three fields are AES-encrypted through SecurityUtils before going into the
            // request; the old password gets no local check.
            jsonObj.put("curPassword", SecurityUtils.encryptAESKey(etwOldpwd.getText()));

            jsonObj.put("newPassword", SecurityUtils.encryptAESKey(etwNewpwd.getText()));

            jsonObj.put("reNewPassword", SecurityUtils.encryptAESKey(etwConfirmNewpwd.getText()));
            jsonObj.put("modifyType", "1");

        }
        catch (JSONException e) {
            // A JSON error is only logged, and the request is still sent with whatever fields were
            // already put.
            Logger.error(TAG, "", e);
        }
        // The encrypted values become query parameters of a GET to rest/modifyAdminPassword.
        String urlStr = RestUtil.getUrl("rest/modifyAdminPassword?", jsonObj);

        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, urlStr, null,
                        new IHWHttp.HttpResponse<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                String errcode = RestUtil.getErrorCode(response);
                                // Error code "0" means success; any other code is turned into a
                                // message by ErrorCode.getErrorMsg.
                                if (errcode.equals("0")) {
                                    ToastUtil.show(getApplicationContext(), R.string.modi_success);
                                }
                                else {
                                    ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errcode));
                                }
                                RestUtil.dataLoading(topcenterTitle, R.string.pwdconfig, proBar, 3);
                                // Re-enabling here and in onErrorResponse undoes the
                                // setClickable(false) in validationData, whatever the outcome.
                                pwdSave.setClickable(true);
                            }

                            @Override
                            public void onErrorResponse(Exception error) {
                                RestUtil.dataLoading(topcenterTitle, R.string.pwdconfig, proBar, 3);
                                pwdSave.setClickable(true);
                            }

                        });

    }

    private void validationData() {
        // Complexity is checked first against the stored account name, then the match with the
        // confirmation, so a click shows at most one toast.
        String newpasswd = etwNewpwd.getText();
        String confirmNewpwdStr = etwConfirmNewpwd.getText();

        int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(
                BaseSharedPreferences.getString("account"), newpasswd);
        if (iCheckPwdResult != CHECK_PWD_OK) {
            ToastUtil.show(getApplicationContext(), iCheckPwdResult);
        }
        else if (!newpasswd.equals(confirmNewpwdStr)) {
            ToastUtil.show(getApplicationContext(), R.string.error_twopassword);
        }
        else {
            // Disabled before sending, so repeated taps cannot start a second request while one is
            // pending.
            pwdSave.setClickable(false);
            submitChangePassword();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userpwd_save:
                validationData();
                break;
            case R.id.topdefault_leftbutton:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * These focus-loss checks only show toasts and never block saving; validationData repeats both
     * checks when save is pressed.
     */
    public void passwordListener() {
        etwNewpwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(
                            BaseSharedPreferences.getString("account"), etwNewpwd.getText());
                    if (iCheckPwdResult != CHECK_PWD_OK) {
                        ToastUtil.show(ControlModifyPwdActivity.this, iCheckPwdResult);
                    }
                }
            }
        });
        etwConfirmNewpwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Compares against the new-password field as it is at focus loss, so a later edit
                // of the new password is caught only by validationData.
                if (!hasFocus) {
                    String confirmPwd = etwConfirmNewpwd.getText();
                    if (!confirmPwd.equals(etwNewpwd.getText())) {
                        ToastUtil.show(getApplicationContext(), R.string.error_twopassword);
                    }

                }
            }
        });
    }
}
