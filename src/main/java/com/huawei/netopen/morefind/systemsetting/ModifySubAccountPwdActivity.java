/*
 * Lets a user set a new password for a sub-account whose ID arrives in the launching intent under
 * "accountID". initView sets up the input fields. Focus listeners give early warnings as the user
 * leaves each field. The save button runs validationData, which calls resetSubAccountPwd only
 * after every check passes. The reset is an HTTP POST that carries the stored token and clientId;
 * an errCode of "0" closes the screen, and any other code is shown as a toast.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.PasswordComplexCheck;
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

public class ModifySubAccountPwdActivity extends UIActivity implements View.OnClickListener
{
    
    /**
     * Used both as the log tag and as the request tag handed to HttpProxy.
     */
    private static final String TAG = ModifySubAccountPwdActivity.class.getName();
    
    private EditTextWithClear etwNewpwd;
    
    private EditTextWithClear etwConfirmNewpwd;

    /**
     * Value returned by PasswordComplexCheck.checkPassComplexValid when the password passes; any
     * other value is handed directly to ToastUtil.show.
     */
    private static final int CHECK_PWD_OK = 0;

    /**
     * 子账号的accountID
     */
    private String subAccoutId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_sub_account_pwd);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("accountID"))
        {
            // subAccoutId stays null when the extra is absent, and validationData then refuses to
            // submit and shows error_050.
            subAccoutId = intent.getStringExtra("accountID");
        }
        initView();
    }
    
    /**
     * 功能描述：初始化界面操作
     */
    private void initView()
    {
        View topTitleBar = findViewById(R.id.top_modify_subaccount_pwd);
        ImageView leftBackBtn = (ImageView) topTitleBar.findViewById(R.id.topdefault_leftbutton);
        leftBackBtn.setOnClickListener(this);
        topTitleBar.findViewById(R.id.topdefault_rightbutton).setVisibility(View.GONE);
        TextView centerTitle = (TextView) topTitleBar.findViewById(R.id.topdefault_centertitle);
        centerTitle.setText(R.string.findpwd_resetpwd);
        
        // 初始化新密码
        etwNewpwd = (EditTextWithClear) findViewById(R.id.etw_reset_new_pwd);
        etwNewpwd.setHint(R.string.input_reset_pwd);
        etwNewpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The confirm field below gets the same limit of 16, so both inputs can hold the same
        // text.
        etwNewpwd.setLength(16);
        ViewHelper.applySecurityEditText(etwNewpwd.getEdtInput());

        // 确认新密码
        etwConfirmNewpwd = (EditTextWithClear) findViewById(R.id.etw_reset_confirm_newpwd);
        etwConfirmNewpwd.setHint(R.string.input_reset_pwd_again);
        etwConfirmNewpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etwConfirmNewpwd.setLength(16);
        ViewHelper.applySecurityEditText(etwConfirmNewpwd.getEdtInput());
        
        // 获取保存密码按钮
        Button btnGetResetPwd = (Button) findViewById(R.id.btn_save_pwd);
        btnGetResetPwd.setOnClickListener(this);
        
        // passwordListener dereferences both password fields, so it must run after they are
        // assigned above.
        passwordListener();
    }

    /**
     * 功能描述：重置子账号密码
     */
    private void resetSubAccountPwd(String newpwd)
    {
        // The dialog is dismissed in both response callbacks, and touching outside it is disabled,
        // so it stays up for the whole request.
        final Dialog mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", BaseSharedPreferences.getString("token"));
        params.put("clientId", BaseSharedPreferences.getString("clientId"));
        params.put("accountID", subAccoutId);
        // Only the password goes through SecurityUtils.encryptAESKey; the other parameters are
        // sent as stored.
        params.put("pwd", SecurityUtils.encryptAESKey(newpwd));
        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG,
            RestUtil.getPath() + "rest/app/1.0/user/modifySubAccountPwd?", params, null,
            new IHWHttp.HttpResponse<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    mDialog.dismiss();
                    // An empty body is treated as a failure without any attempt to parse it.
                    if (response.length() == 0)
                    {
                        ToastUtil.show(ModifySubAccountPwdActivity.this, R.string.operate_falied);
                    }
                    else
                    {
                        try
                        {
                            JSONObject jo = new JSONObject(response);
                            String errCode = JsonUtil.getParameter(jo, "errCode");
                            // "0" means success: the toast is shown and the activity finishes,
                            // which returns to the caller. Any other code is turned into text by
                            // ErrorCode.getErrorMsg.
                            if ("0".equals(errCode))
                            {
                                ToastUtil.show(ModifySubAccountPwdActivity.this, R.string.forget_password_succed);
                                finish();
                            }
                            else
                            {
                                ToastUtil.show(ModifySubAccountPwdActivity.this, ErrorCode.getErrorMsg(errCode));
                            }
                        }
                        catch (JSONException e)
                        {
                            // A body that is not valid JSON gets the same message as an empty
                            // body, and the exception is logged.
                            ToastUtil.show(ModifySubAccountPwdActivity.this, R.string.operate_falied);
                            Logger.error(TAG, "", e);
                        }
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    mDialog.dismiss();
                    // Every transport failure shows the same timeout message, and the form stays
                    // filled so the user can save again.
                    ToastUtil.show(getApplicationContext(), R.string.upgrading_timeout);
                }
            });
        
    }
    
    /**
     * 功能描述：数据校验
     */
    private void validationData()
    {
        // Hides the soft keyboard before checking, so the toasts shown below are not hidden behind
        // it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ModifySubAccountPwdActivity.this.getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
        
        String newpasswd = etwNewpwd.getText();
        String confirmNewpwdStr = etwConfirmNewpwd.getText();
        
        // Checks run in a fixed order and only the first failure is shown: complexity against the
        // sub-account ID, empty confirmation, allowed characters, match between both entries, then
        // a present sub-account ID.
        int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(subAccoutId, newpasswd);
        if (iCheckPwdResult != CHECK_PWD_OK)
        {
            ToastUtil.show(ModifySubAccountPwdActivity.this, iCheckPwdResult);
        }
        else if (StringUtils.isEmpty(confirmNewpwdStr))
        {
            ToastUtil.show(ModifySubAccountPwdActivity.this, R.string.hintPassWordAgain);
        }
        else if (!newpasswd.matches("[\\x21-\\x7e]+"))
        {
            // The range 0x21-0x7e is printable ASCII without the space. For example, if "abc def1"
            // passed the complexity check, it would still stop here because the space is 0x20.
            ToastUtil.show(getApplicationContext(), R.string.pwd_rule_zz);
        }
        else if (!newpasswd.equals(confirmNewpwdStr))
        {
            ToastUtil.show(ModifySubAccountPwdActivity.this, R.string.error_twopassword);
        }
        else if (StringUtils.isEmpty(subAccoutId))
        {
            // This check runs last, so a missing accountID extra is only reported once the
            // password itself is acceptable.
            Logger.error(TAG, "Subaccount is empty.");
            ToastUtil.show(ModifySubAccountPwdActivity.this, R.string.error_050);
        }
        else
        {
            resetSubAccountPwd(newpasswd);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity directly. The method never calls the superclass and reports
        // every key, back included, as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return false;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_save_pwd:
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
     * Installs focus-loss checks that only show a toast; they never block saving, and
     * validationData runs every check again.
     */
    public void passwordListener()
    {
        etwNewpwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(subAccoutId, etwNewpwd.getText());
                    if (iCheckPwdResult != CHECK_PWD_OK)
                    {
                        ToastUtil.show(ModifySubAccountPwdActivity.this, iCheckPwdResult);
                    }
                }
            }
        });
        
        etwConfirmNewpwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Skipped while the new-password field holds focus, so moving from the confirm
                // field back to the first field to fix it shows no warning.
                if (!hasFocus && !etwNewpwd.getEdtInput().isFocused())
                {
                    // 重复密码不能为空
                    String confirmPwd = etwConfirmNewpwd.getText();
                    if (StringUtils.isEmpty(confirmPwd))
                    {
                        ToastUtil.show(ModifySubAccountPwdActivity.this, R.string.checked_pwd_null);
                    }
                    else
                    {
                        // 两次输入的密码必须一致
                        if (!confirmPwd.equals(etwNewpwd.getText()))
                        {
                            ToastUtil.show(ModifySubAccountPwdActivity.this, R.string.error_twopassword);
                        }
                    }
                }
            }
        });
    }
}
