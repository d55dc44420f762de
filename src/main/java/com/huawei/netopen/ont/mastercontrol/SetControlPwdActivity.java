/*
 * Lets the user set a new administrator password through two masked fields, checking complexity
 * and equality before sending it to rest/setAdminPassword. onCreate reads token, clientId and
 * familyId from BaseSharedPreferences, plus an optional "from" extra, before init wires the views.
 * The complete button's handler validates the input, dispatches setControlPwd and disables itself.
 * The HTTP callback then either returns to MasterControlActivity, when "from" is "MasterControl",
 * or finishes this screen. Focus listeners warn early but never block a submission.
 */
package com.huawei.netopen.ont.mastercontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class SetControlPwdActivity extends UIActivity {
    private final static String TAG = SetControlPwdActivity.class.getName();

    private EditTextWithClear newPwd;
    private EditTextWithClear confirmNewPwd;
    private TextView titleTv;
    private ImageView leftImg;
    private Button completeBtn;
    private String token;
    private String clientId;
    private String familyId;
    private ProgressBar proBar;
    /**
     * Stays null unless the launching intent carries a "from" extra; only the value
     * "MasterControl" changes where a successful save navigates.
     */
    private String from;
    /**
     * Both bounds are kept as strings because they are concatenated into hint and toast text; only
     * the maximum is ever parsed as a number.
     */
    private String pwdLengthMax;
    private String pwdLengthMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setcontrolpwd);
        // app中获取的token
        token = BaseSharedPreferences.getString("token");
        // 获取clientId
        clientId = BaseSharedPreferences.getString("clientId");
        // 获取familyId
        familyId = BaseSharedPreferences.getString("familyID");
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }
        // init must follow setContentView, since every findViewById call in it depends on the
        // inflated layout.
        init();
    }

    private void init() {
        newPwd = (EditTextWithClear) findViewById(R.id.setcontrol_newpwd);
        confirmNewPwd = (EditTextWithClear) findViewById(R.id.setcontrol_renewpwd);
        titleTv = (TextView) findViewById(R.id.topdefault_centertitle);
        leftImg = (ImageView) findViewById(R.id.topdefault_leftbutton);
        completeBtn = (Button) findViewById(R.id.setcontrol_complete);
        proBar = (ProgressBar) findViewById(R.id.top_progressBar);
        titleTv.setText(R.string.setpwd);

        // The bounds fall back to 16 and 6 when the stored value is empty. They feed the hint, the
        // length limit and toast text, e.g. hint = txt_pwd_input_be + "6-16" + txt_pwd_input_af.
        // The real validation is done by PasswordComplexCheck.
        pwdLengthMax = "".equals(BaseSharedPreferences.getString("pwdLengthMax"))? "16":BaseSharedPreferences.getString("pwdLengthMax");
        pwdLengthMin = "".equals(BaseSharedPreferences.getString("pwdLengthMin"))? "6":BaseSharedPreferences.getString("pwdLengthMin");
        newPwd.setHint(getApplicationContext().getResources().getString(R.string.txt_pwd_input_be) + pwdLengthMin + "-" + pwdLengthMax + getApplicationContext().getResources().getString(R.string.txt_pwd_input_af));
        newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // The stored maximum must be a decimal integer string, otherwise Integer.parseInt throws
        // NumberFormatException and the screen fails to open. With no stored value it is "16", so
        // input is capped at 16 characters.
        newPwd.setLength(Integer.parseInt(pwdLengthMax));
        ViewHelper.applySecurityEditText(newPwd.getEdtInput());

        confirmNewPwd.setHint(R.string.modify_password_again_renewpsd);
        confirmNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        ViewHelper.applySecurityEditText(confirmNewPwd.getEdtInput());

        passwordListener();

        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPassComplexValid takes the stored account and the new password. It returns
                // 0 for an acceptable password and otherwise a string resource id, which is shown
                // directly as the toast text.
                int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(BaseSharedPreferences.getString("account"),newPwd.getText());
                if (iCheckPwdResult != 0) {
                    // Only the length message is extended with the range, e.g. checked_pwd_length
                    // + txt_pwd_input_be + "6-16" + txt_pwd_input_af with the default bounds.
                    if(iCheckPwdResult == R.string.checked_pwd_length) {
                        ToastUtil.show(SetControlPwdActivity.this, SetControlPwdActivity.this.getString(R.string.checked_pwd_length) +
                            SetControlPwdActivity.this.getString(R.string.txt_pwd_input_be) + pwdLengthMin + "-" + pwdLengthMax + getApplicationContext().getResources().getString(R.string.txt_pwd_input_af));
                    }else {
                        ToastUtil.show(SetControlPwdActivity.this, iCheckPwdResult);
                    }
                } else if (!newPwd.getText().equals(confirmNewPwd.getText())) {
                    ToastUtil.show(SetControlPwdActivity.this, R.string.error_twopassword);
                } else {
                    setControlPwd();
                    // Disabling the button after dispatch stops repeated taps from sending
                    // duplicate requests; both HTTP callbacks enable it again.
                    completeBtn.setClickable(false);
                }
            }
        });
    }

    private void setControlPwd() {
        // dataLoading is called with 1 before the request and with 3 in both callbacks, always
        // with the same title text and progress bar.
        RestUtil.dataLoading(titleTv, R.string.setpwd, proBar, 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("familyID", familyId);
            jsonObject.put("clientId", clientId);
            jsonObject.put("token", token);
            // Each field is encrypted separately with SecurityUtils.encryptAESKey. They are equal
            // at this point because the click handler compared them.
            jsonObject.put("pwd", SecurityUtils.encryptAESKey(newPwd.getText()));
            jsonObject.put("repwd", SecurityUtils.encryptAESKey(confirmNewPwd.getText()));
        } catch (JSONException e) {
            // On JSONException the error is only logged, and the request still goes out with
            // whatever fields were already put.
            Logger.error(TAG, "", e);
        }
        // The activity is wrapped in a SoftReference so the proxy holds it only softly while the
        // request is pending; TAG is the request tag.
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG,
            "rest/setAdminPassword?", jsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String errcode = RestUtil.getErrorCode(response);
                    // Only error code "0" counts as success. Any other code is turned into a
                    // message by ErrorCode.getErrorMsg.
                    if(errcode.equals("0")) {
                        // 修改系统密码
                        completeBtn.setClickable(false);
                        ToastUtil.show(SetControlPwdActivity.this.getApplicationContext(), R.string.set_ok);
                        if (from != null && from.equals("MasterControl")) {
                            Intent intent = new Intent();
                            intent.setClass(SetControlPwdActivity.this, MasterControlActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                            // MasterControlActivity in the task, this one included, and passes it
                            // setFlag "0".
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("setFlag", "0");
                            startActivity(intent);
                        } else {
                            finish();
                        }
                    } else {
                        ToastUtil.show(SetControlPwdActivity.this.getApplicationContext(), ErrorCode.getErrorMsg(errcode));
                    }
                    // These two steps run after both the success branch and the error-code branch,
                    // so the progress state and the button are reset whatever the code.
                    RestUtil.dataLoading(titleTv, R.string.setpwd, proBar, 3);
                    completeBtn.setClickable(true);
                }

                @Override
                public void onErrorResponse(Exception error) {
                    RestUtil.dataLoading(titleTv, R.string.setpwd, proBar, 3);
                    completeBtn.setClickable(true);
                    Toast.makeText(SetControlPwdActivity.this.getApplicationContext(), R.string.error_undefind, Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * 密码输入框失去焦点监听
     */
    public void passwordListener() {
        // Runs the same complexity check as the click handler when the field loses focus, but
        // shows the bare resource message without the length range.
        newPwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // 密码输入框密码长度位数检验
                    int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(BaseSharedPreferences.getString("account"), newPwd.getText());
                    if (iCheckPwdResult != 0) {
                        ToastUtil.show(getApplicationContext(), iCheckPwdResult);
                    }
                }
            }
        });

        // When the confirmation field loses focus it is compared with the new password. An empty
        // confirmation next to a non-empty password also triggers the message.
        confirmNewPwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!newPwd.getText().equals(confirmNewPwd.getText())) {
                        ToastUtil.show(getApplicationContext(), R.string.error_twopassword);
                    }
                }
            }
        });
    }

}
