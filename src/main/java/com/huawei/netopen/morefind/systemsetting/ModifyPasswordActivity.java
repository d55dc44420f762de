/*
 * Lets the user change their account password: it reads the stored account and the launching
 * intent's extras, builds three password fields, checks the new password locally, then sends the
 * old and new passwords, encrypted, in a GET request. The fields target and pwdStatus are set once
 * in getInitData and then steer everything else: which identity fields go into the request, what
 * back navigation does, and which screen opens after success. Focus listeners give early feedback
 * on the new password, and validationData repeats the checks before anything is sent. The response
 * callback maps the server errCode to a route onward, a lock-out with a return to login, or a
 * toast.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncNetworkTask;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.PasswordComplexCheck;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.login.BindingActivity;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.main.CheckUpgradeActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends UIActivity implements View.OnClickListener
{
    /**
     * Used as the log tag and as the request tag passed to HttpProxy.
     */
    private static final String TAG = ModifyPasswordActivity.class.getName();
    
    /**
     * Result of PasswordComplexCheck.checkPassComplexValid when a password passes; any other
     * result is passed straight to the same ToastUtil.show overload that takes string resources,
     * so it is shown as the message.
     */
    private static final int CHECK_PWD_OK = 0;
    
    private View topdefaultInclud;
    
    private ImageView topleftButton, toprightButton;
    
    private TextView topcenterTitle;
    
    private EditTextWithClear etwOldpwd, etwNewpwd, etwConfirmNewpwd;
    
    private String account;
    
    private Button pwdSave;
    
    /**
     * Never null after getInitData. Empty makes back and the top-left button simply finish, "main"
     * picks a follow-up screen after success, and any other value starts an AsyncNetworkTask
     * instead.
     */
    private String target = "";
    
    /**
     * "104" when the intent carried an errCode extra, otherwise "0". It stays null only when there
     * was no intent. It decides the request's identity fields and the post-success route for
     * target "main".
     */
    private String pwdStatus;
    
    /**
     * Lock-out length in minutes, used only when no "userLockTime" is stored; 5 * 60 gives 300
     * seconds.
     */
    private static final int ACCOUT_LOCK_TIME = 5;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifycontrolpwd);
        // Runs before initView so account, target and pwdStatus are set before any click or focus
        // listener can read them.
        getInitData();
        initView();
    }
    
    private void initView()
    {
        topdefaultInclud = findViewById(R.id.pwdmodify_default_includ);
        topleftButton = (ImageView)topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView)topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView)topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        
        topcenterTitle.setText(R.string.pwdconfig);
        toprightButton.setVisibility(View.GONE);
        topleftButton.setOnClickListener(this);
        
        etwOldpwd = (EditTextWithClear)findViewById(R.id.etw_old_pwd);
        etwOldpwd.setHint(R.string.inputoldpwd);
        etwOldpwd.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        etwOldpwd.setLength(16);
        // Each field gets the same password input type, hint and ViewHelper.applySecurityEditText
        // treatment on its inner EditText.
        ViewHelper.applySecurityEditText(etwOldpwd.getEdtInput());
        
        etwNewpwd = (EditTextWithClear)findViewById(R.id.etw_new_pwd);
        etwNewpwd.setHint(R.string.input_new_pwd);
        etwNewpwd.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        etwNewpwd.setLength(16);
        ViewHelper.applySecurityEditText(etwNewpwd.getEdtInput());
        
        etwConfirmNewpwd = (EditTextWithClear)findViewById(R.id.etw_confirm_newpsd);
        etwConfirmNewpwd.setHint(R.string.hintPassWordAgain);
        etwConfirmNewpwd.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        etwConfirmNewpwd.setLength(16);
        ViewHelper.applySecurityEditText(etwConfirmNewpwd.getEdtInput());
        
        pwdSave = (Button)findViewById(R.id.userpwd_save);
        pwdSave.setOnClickListener(this);
        
        // Must come after the three fields are assigned, because the listeners are attached to
        // their inner EditTexts.
        passwordListener();
    }
    
    private void getInitData()
    {
        // 获得账号
        account = BaseSharedPreferences.getString("account");
        
        Intent intent = getIntent();
        if (null != intent)
        {
            // A missing extra becomes "", so the later "".equals(target) and StringUtils.isEmpty
            // checks never see null.
            target = null == intent.getStringExtra("target") ? "" : intent.getStringExtra("target");
            // Only the presence of the extra is tested and its value is ignored; an errCode of "7"
            // still yields "104".
            pwdStatus = null == intent.getStringExtra("errCode") ? "0" : "104";
        }
    }
    
    private void submitChangePassword(final String oldpwd, final String newpwd, final String username)
    {
        // The loading dialog cannot be closed by an outside touch and is dismissed in both
        // callbacks.
        final Dialog mDialog = RestUtil.createLoadingDialog(ModifyPasswordActivity.this, getString(R.string.loading));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        JSONObject jsonObj = new JSONObject();
        try
        {
            // In the "104" state the request names the user by the stored account and the type
            // RestUtil.checkRegisteNameType gives for it; otherwise it carries the stored token
            // and clientId.
            if ("104".equals(pwdStatus))
            {
                jsonObj.put("username", BaseSharedPreferences.getString("account"));
                jsonObj.put("acct_type",
                    RestUtil.checkRegisteNameType(BaseSharedPreferences.getString("account")));
            }
            else
            {
                jsonObj.put("token", BaseSharedPreferences.getString("token"));
                jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            }
            // Both passwords go through SecurityUtils.encryptAESKey before being placed in the
            // request. A JSONException is only logged, and the request is still built from
            // whatever fields were put.
            jsonObj.put("oldpassword", SecurityUtils.encryptAESKey(oldpwd));
            jsonObj.put("newpasswordkey", SecurityUtils.encryptAESKey(newpwd));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        // RestUtil.getUrl turns the JSON fields into the query of the GET URL.
        String urlStr = RestUtil.getUrl("rest/modificationPassword?", jsonObj);
        HttpProxy.getInstance().get(
            new SoftReference<Context>(ModifyPasswordActivity.this),
            TAG,
            urlStr,
            null,
            new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // Dismissed first so that every branch below, including the caught exceptions,
                    // leaves no spinner on screen.
                    mDialog.dismiss();
                    try
                    {
                        String errCode = response.optString("errCode", "");
                        if ("0".equals(errCode))
                        { // 验证成功
                            // With no target, success just closes this screen and shows a toast.
                            if (StringUtils.isEmpty(target))
                            {
                                finish();
                                ToastUtil.show(ModifyPasswordActivity.this, R.string.auto_login_text_one);
                            }
                            else if ("main".equals(target))
                            {
                                // After success in the "104" state the user is sent back to
                                // LoginActivity, with the back stack cleared above it, instead of
                                // continuing into the app.
                                if ("104".equals(pwdStatus))
                                {
                                    Intent intent = new Intent();
                                    intent.setClass(ModifyPasswordActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                                else
                                {
                                    Intent intent = null;
                                    String bindONTList = BaseSharedPreferences.getString("bindONTList");
                                    // A value of two characters or fewer, such as "[]", counts as
                                    // having no bindings, the same as an empty string.
                                    if (bindONTList.isEmpty() || bindONTList.length() <= 2)
                                    {
                                        // With no bindings, MainActivity opens only when
                                        // Util.isBelarusVersion is true and familyState is not
                                        // "active"; every other case opens BindingActivity with
                                        // the REGISTER_ACTIVITY skipType.
                                        if (Util.isBelarusVersion(ModifyPasswordActivity.this)
                                            && !"active".equals(BaseSharedPreferences.getString("familyState")))
                                        {
                                            intent = new Intent(ModifyPasswordActivity.this, MainActivity.class);
                                        }
                                        else
                                        {
                                            intent = new Intent(ModifyPasswordActivity.this, BindingActivity.class);
                                            intent.putExtra("skipType", ActiveSkipTpye.REGISTER_ACTIVITY.getValue());
                                        }
                                    }
                                    else
                                    {
                                        // With bindings, an "active" familyState goes to
                                        // CheckUpgradeActivity with the stack cleared; any other
                                        // state goes to MainActivity.
                                        if ("active".equals(BaseSharedPreferences.getString("familyState")))
                                        {
                                            intent = new Intent(ModifyPasswordActivity.this, CheckUpgradeActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        }
                                        else
                                        {
                                            intent = new Intent(ModifyPasswordActivity.this, MainActivity.class);
                                        }
                                        
                                    }
                                    // Each path above assigns intent, so it is never null here;
                                    // this screen then closes.
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            else
                            {
                                // Any other non-empty target runs an AsyncNetworkTask on the
                                // shared single-thread executor with a REGISTER_ACTIVITY skipType
                                // intent; this screen is not finished here.
                                Intent intent = new Intent();
                                intent.putExtra("skipType", ActiveSkipTpye.REGISTER_ACTIVITY.getValue());
                                AsyncNetworkTask task = new AsyncNetworkTask(ModifyPasswordActivity.this, intent);
                                task.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);
                            }
                        }
                        else if ("105".equals(errCode))
                        {
                            // 账号锁定
                            String remainLocktime = JsonUtil.getParameter(response, "remainLocktime");
                            // The server's remainLocktime is inserted between the two strings of
                            // the toast, then the login data is cleared and the user returns to
                            // LoginActivity.
                            ToastUtil.showLong(ModifyPasswordActivity.this,
                                getString(R.string.you_in_locked) + remainLocktime
                                    + getString(R.string.late_second_operate));
                            BaseSharedPreferences.clearLogin();
                            Intent loginIntent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(loginIntent);
                            finish();
                        }
                        else if ("116".equals(errCode))
                        {
                            /**
                             * erroCode 为116，则表明输入的旧密码错误.
                             */
                            /**
                             * 最大可输错次数
                             */
                            String maxMistakeTimes = JsonUtil.getParameter(response, "maxMistakeTimes");
                            /**
                             * 已输错次数
                             */
                            String mistakeTimes = JsonUtil.getParameter(response, "mistakeTimes");
                            // If either count is missing, only the generic old-password error is
                            // shown and no lock is computed.
                            if (StringUtils.isEmpty(maxMistakeTimes) || StringUtils.isEmpty(mistakeTimes))
                            {
                                ToastUtil.show(getApplicationContext(), R.string.old_password_error);
                            }
                            else
                            {
                                
                                // Remaining tries are the difference of the two counts, e.g. max
                                // "5" and mistakes "3" give 2, which falls in 1..3 and shows the
                                // retry toast; "5" and "5" give 0 and trigger the local lock.
                                int iRetryTime = Integer.parseInt(maxMistakeTimes) - Integer.parseInt(mistakeTimes);
                                /**
                                 * 如果还有重试次数
                                 */
                                if (iRetryTime <= 3 && iRetryTime > 0)
                                {
                                    
                                    ToastUtil.show(getApplicationContext(),
                                        getResources().getString(R.string.old_password_error) + getResources().getString(R.string.account_retry) + iRetryTime
                                            + getResources().getString(R.string.account_retry_times));
                                }
                                else if (iRetryTime == 0)
                                {
                                    // The lock length in seconds comes from the stored
                                    // userLockTime minutes, e.g. "10" gives 600; without it the
                                    // 5-minute fallback gives 300. appLockedTime is stored as now
                                    // in milliseconds plus 1000 * seconds, e.g. now + 600000.
                                    int iOpLockTime;
                                    /**
                                     * 用户锁定分钟数
                                     */
                                    String UserLockTime = BaseSharedPreferences.getString("userLockTime");
                                    if (!StringUtils.isEmpty(UserLockTime))
                                    {
                                        iOpLockTime = Integer.parseInt(UserLockTime) * 60;
                                    }
                                    else
                                    {
                                        iOpLockTime = ACCOUT_LOCK_TIME * 60;
                                    }
                                    /**
                                     * APP评估锁定时间
                                     */
                                    BaseSharedPreferences.setString("appLockedTime", String.valueOf(new Date().getTime() + 1000L * iOpLockTime));
                                    // The toast shows the lock length in seconds, after which
                                    // login data is cleared and the user returns to LoginActivity.
                                    ToastUtil.show(getApplicationContext(),
                                        getResources().getString(R.string.old_password_error) + getResources().getString(R.string.you_in_locked) + iOpLockTime
                                            + getResources().getString(R.string.late_second_operate));
                                    BaseSharedPreferences.clearLogin();
                                    Intent loginIntent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(loginIntent);
                                    finish();
                                }
                                else
                                {
                                    // Reached when more than 3 tries remain or the difference is
                                    // negative, e.g. "5" and "7" give -2.
                                    ToastUtil.show(getApplicationContext(), R.string.old_password_error);
                                }
                            }
                        }
                        else
                        {
                            // Every other code is turned into a message by ErrorCode.getErrorMsg.
                            ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errCode));
                        }
                        
                    }
                    catch (NumberFormatException e)
                    {
                        // Thrown by Integer.parseInt when a server count or the stored
                        // userLockTime is not a whole number; the user sees a generic failure and
                        // stays on the screen.
                        Logger.error(TAG, "", e);
                        ToastUtil.show(getApplicationContext(), R.string.operate_falied);
                    }
                    catch (Resources.NotFoundException e)
                    {
                        Logger.error(TAG, "", e);
                        ToastUtil.show(getApplicationContext(), R.string.operate_falied);
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    // Network or parse failure: the dialog closes and the user can retry, because
                    // the screen stays open.
                    mDialog.dismiss();
                    ToastUtil.show(getApplicationContext(), R.string.operate_falied);
                }
            });
    }
    
    /**
     * Hides the keyboard, then checks in this order: complexity of the new password, a non-empty
     * confirmation, characters allowed, and a match. The first failure shows its toast and stops;
     * the old password gets no local check.
     */
    private void validationData()
    {
        InputMethodManager manager = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
        String newpasswd = etwNewpwd.getText();
        String oldPwdStr = etwOldpwd.getText();
        String confirmNewpwdStr = etwConfirmNewpwd.getText();
        // Complexity is judged against the stored account, so the result can depend on the account
        // name as well as the password.
        int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(BaseSharedPreferences.getString("account"),
            newpasswd);
        if (iCheckPwdResult != CHECK_PWD_OK)
        {
            ToastUtil.show(ModifyPasswordActivity.this, iCheckPwdResult);
        }
        else if (StringUtils.isEmpty(confirmNewpwdStr))
        {
            ToastUtil.show(ModifyPasswordActivity.this, R.string.hintPassWordAgain);
        }
        else
        {
            // Allows only visible ASCII from "!" to "~", so a space or any non-ASCII character
            // fails.
            if (!newpasswd.matches("[\\x21-\\x7e]+"))
            {
                ToastUtil.show(getApplicationContext(), R.string.pwd_rule_zz);
            }
            else
            {
                
                if (!newpasswd.equals(confirmNewpwdStr))
                {
                    ToastUtil.show(ModifyPasswordActivity.this, R.string.error_twopassword);
                }
                else
                {
                    submitChangePassword(oldPwdStr, newpasswd, account);
                }
            }
        }
    }
    
    /**
     * Asked only when target is non-empty. Confirm dismisses the dialog and opens LoginActivity
     * with the stack cleared above it; cancel only closes the dialog through DismissDialog.
     */
    private void isBackPrompt()
    {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(ModifyPasswordActivity.this, false);
        builder.setMessage(R.string.you_current_not_complete);
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Intent loginIntent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
            }
        });
        
        builder.setNegativeButton(R.string.cancel, new DismissDialog());
        
        builder.create().show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back follows the same rule as the top-left button: finish when target is empty,
        // otherwise ask first.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            if ("".equals(target))
            {
                finish();
            }
            else
            {
                isBackPrompt();
            }
            
        }
        // Returns false for every key, the back key included.
        return false;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.userpwd_save:
                validationData();
                break;
            case R.id.topdefault_leftbutton:
                // Same rule as the back key in onKeyDown.
                if ("".equals(target))
                {
                    finish();
                }
                else
                {
                    isBackPrompt();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Attaches focus listeners that show feedback as soon as the user leaves a field; they never
     * block submission, because validationData checks everything again.
     */
    public void passwordListener()
    {
        etwNewpwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Runs only when the field loses focus, with the same complexity check
                // validationData uses, so the message appears before saving.
                if (!hasFocus)
                {
                    int iCheckPwdResult =
                        PasswordComplexCheck.checkPassComplexValid(BaseSharedPreferences.getString("account"),
                            etwNewpwd.getText());
                    if (iCheckPwdResult != CHECK_PWD_OK)
                    {
                        ToastUtil.show(ModifyPasswordActivity.this, iCheckPwdResult);
                    }
                }
            }
        });
        
        etwConfirmNewpwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The mismatch toast appears only when focus leaves the confirmation field without
                // moving into the new-password field, and the two texts differ.
                if (!hasFocus && !etwNewpwd.getEdtInput().isFocused()
                    && !etwConfirmNewpwd.getText().equals(etwNewpwd.getText()))
                {
                    ToastUtil.show(ModifyPasswordActivity.this, R.string.error_twopassword);
                }
            }
        });
    }
    
}
