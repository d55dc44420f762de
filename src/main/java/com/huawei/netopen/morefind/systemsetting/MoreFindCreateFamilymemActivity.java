/*
 * Collects an account name, password, confirmation and an optional phone and email to create a
 * family member account. validationData checks the fields in a fixed order and stops at the first
 * failure with a toast. Only when all checks pass does createFamilymem read the token, clientId,
 * manager accountID and familyID from BaseSharedPreferences and send a GET request built by
 * RestUtil.getUrl. Password failures, both on submit and on focus loss, post a message to
 * mHandler, whose callBack restyles and enables the OK button. On success the caller gets
 * RESULT_OK and the screen finishes.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.PasswordComplexCheck;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFindCreateFamilymemActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack
{
    /**
     * tag
     */
    protected static final String TAG = MoreFindCreateFamilymemActivity.class.getName();

    /**
     * Message codes posted to mHandler; callBack handles both the same way and differs only in the
     * debug text it logs.
     */
    private static final int CHECK_PASSWORK_MSG = 4;

    private static final int ERROR_TWOPASSWORK = 5;
    
/**
 * Value returned by PasswordComplexCheck.checkPassComplexValid when the password passes; any other
 * value is handed directly to ToastUtil.show.
 */
private static final int CHECK_PWD_OK = 0;
    
    /**
     * create member account
     */
    private EditTextWithClear etwaccount;
    
    /**
     * new password
     */
    private EditTextWithClear etwnewpwd;
    
    /**
     * confirm new password
     */
    private EditTextWithClear etwconfirmnewpsd;

    private EditTextWithClear etwPhone;

    private EditTextWithClear etwEmail;
    
    /**
     * OK button
     */
    private Button btnOK;
    
    /**
     * progress dialog
     */
    private Dialog mDialog;
    
    /**
     * baseHandler
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;
    
    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_familymem);
        // The handler is built with this activity as its BaseHandlerCallBack, so the messages sent
        // below reach callBack.
        mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        init();
    }
    
    /**
     * init title and view
     */
    private void init()
    {
        initTItle();
        initEditTextWithClear();
        initButton();
    }
    
    /**
     * init title bar
     */
    private void initTItle()
    {
        View topDefault = findViewById(R.id.create_familymem_includ);
        TextView title = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        title.setText(R.string.create_familymem_title);
        ImageView topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    /**
     * init edit texts
     */
    private void initEditTextWithClear()
    {
        etwaccount = (EditTextWithClear) findViewById(R.id.etw_account);
        etwaccount.setHint(R.string.blinputusername);
        etwaccount.setInputType(InputType.TYPE_CLASS_TEXT);
        // The account and password fields are capped by RestUtil.Params constants, while
        // validationData separately requires the account to be 6-20 characters.
        etwaccount.setLength(RestUtil.Params.ACCOUNT_INPUT_MAX_LENGTH);
        
        etwnewpwd = (EditTextWithClear) findViewById(R.id.etw_new_pwd);
        etwnewpwd.setHint(getApplicationContext().getResources().getString(R.string.hintRegisterPass));
        etwnewpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etwnewpwd.setLength(RestUtil.Params.PWD_INPUT_MAX_LENGTH);
        ViewHelper.applySecurityEditText(etwnewpwd.getEdtInput());

        etwconfirmnewpsd = (EditTextWithClear) findViewById(R.id.etw_confirm_newpsd);
        etwconfirmnewpsd.setHint(R.string.please_confirm_pwd);
        etwconfirmnewpsd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etwconfirmnewpsd.setLength(RestUtil.Params.PWD_INPUT_MAX_LENGTH);
        ViewHelper.applySecurityEditText(etwconfirmnewpsd.getEdtInput());

        // Must run after both password fields are assigned, because the listeners it installs
        // dereference them.
        passwordListener();

        etwPhone = (EditTextWithClear)findViewById(R.id.etw_phone);
        etwPhone.setHint(R.string.input_phone_hint);
        // Phone and email get no length cap here; their format is checked only on submit, and only
        // when they are not empty.
        etwPhone.setInputType(InputType.TYPE_CLASS_PHONE);

        etwEmail = (EditTextWithClear)findViewById(R.id.etw_email);
        etwEmail.setHint(R.string.input_email_hint);
        etwEmail.setInputType(InputType.TYPE_CLASS_TEXT);
        
    }
    
    /**
     * init Button
     */
    private void initButton()
    {
        btnOK = (Button) findViewById(R.id.userpwd_ok);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                validationData();
            }
        });
    }

    /**
     * check the account, password, phone and email
     */
    private void validationData()
    {
        boolean isUserNameInvalid;
        String account = etwaccount.getText();
        String newpasswd = etwnewpwd.getText();
        String confirmnewpsd = etwconfirmnewpsd.getText();
        
        // An empty account ends validation before any other field is examined.
        if (null == account || TextUtils.isEmpty(account))
        {
            ToastUtil.show(this, getResources().getString(R.string.blinputusername));
            return;
        }
        
        // 用户名由字母、数字组成，数字个数不能为0，并且用户名长度只能在6-20位之间
        if (account.matches("^[a-zA-Z](?=.*[0-9].*)[a-zA-Z0-9][a-zA-Z0-9]+$") && account.length() >= 6 && account.length() <= 20)
        {
            // Reached only when the pattern matches and the length is 6-20. The pattern needs a
            // letter first and at least three letters or digits in total, and the lookahead after
            // the first character needs a digit somewhere later. For example, "ab1234" passes,
            // "abcdef" fails for lacking a digit, "1abcde" fails for starting with a digit, and
            // "a1b" matches the pattern but is too short.
            isUserNameInvalid = false;
        }
        else
        {
            isUserNameInvalid = true;
        }
        
        if (isUserNameInvalid)
        {
            ToastUtil.show(this, R.string.inputusernamerror);
            return;
        }

        // 校验账号 密码
        int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(account, newpasswd);
        // The complexity check receives the typed account name, not an account ID as on the
        // sub-account password screen.
        if (iCheckPwdResult != CHECK_PWD_OK)
        {
            ToastUtil.show(MoreFindCreateFamilymemActivity.this, iCheckPwdResult);
            Message message = Message.obtain();
            message.what = MoreFindCreateFamilymemActivity.CHECK_PASSWORK_MSG;
            // The toast is shown directly; the message only lets callBack set the OK button's look
            // and enable it.
            mHandler.sendMessage(message);
            return;
        }
        
        /**
         * 两次密码新输入的密码不一致
         */
        if (!newpasswd.equals(confirmnewpsd))
        {
            // An empty confirmation gets its own hint, because equals fails for it whenever a
            // password has been typed.
            ToastUtil.show(this,
                confirmnewpsd.isEmpty() ? R.string.hintPassWordAgain : R.string.error_twopassword);
            
            Message message = Message.obtain();
            message.what = MoreFindCreateFamilymemActivity.ERROR_TWOPASSWORK;
            mHandler.sendMessage(message);
            return;
        }

        // This runs after the match test, so a space or non-ASCII character is reported only once
        // both entries agree. It reuses ERROR_TWOPASSWORK as its button message.
        if (!newpasswd.matches("[\\x21-\\x7e]+"))
        {
            ToastUtil.show(getApplicationContext(), R.string.pwd_rule_zz);

            Message message = Message.obtain();
            message.what = MoreFindCreateFamilymemActivity.ERROR_TWOPASSWORK;
            mHandler.sendMessage(message);
            return;
        }

        String phoneStr = etwPhone.getText();
        if (!StringUtils.isEmpty(phoneStr))
        {
            boolean isPhone;
            // Belarus builds check the number with VerificationUtil; other builds use the regular
            // expression in the checkphonematchs string resource. An accepted number is then
            // prefixed with the area_code string.
            if (Util.isBelarusVersion(this))
            {
                isPhone = VerificationUtil.checkBelarusPhoneNum(phoneStr);
            }
            else
            {
                isPhone = phoneStr.matches(getString(R.string.checkphonematchs));
            }
            if (!isPhone)
            {
                ToastUtil.show(this, R.string.bindphone_hint);
                return;
            }
            phoneStr = getString(R.string.area_code) + phoneStr;
        }
        else
        {
            // A blank phone or email is sent as an empty string rather than left out of the
            // request.
            phoneStr = "";
        }

        String email = etwEmail.getText();
        if (!StringUtils.isEmpty(email))
        {
            if (!StringUtils.isEmail(email))
            {
                ToastUtil.show(this, R.string.inputemailerror);
                return;
            }
        }
        else
        {
            email = "";
        }

        // Reached only when every check above has passed.
        createFamilymem(account, newpasswd, phoneStr, email);
    }
    
    /**
     * create the family member account
     */
    private void createFamilymem(String account, String newpasswd, String phoneNum, String email)
    {
        String token = BaseSharedPreferences.getString("token");
        String clientId = BaseSharedPreferences.getString("clientId");
        String adminAccountId = BaseSharedPreferences.getString("accountID");
        String familyId = BaseSharedPreferences.getString("familyID");
        
        mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
        mDialog.show();
        
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("token", token);
            jsonObj.put("clientId", clientId);
            jsonObj.put("familyID", familyId);
            jsonObj.put("manageraccount", adminAccountId);
            jsonObj.put("account", account);
            // The whole object, password included, is handed to RestUtil.getUrl to form the GET
            // request below.
            jsonObj.put("psw", newpasswd);
            jsonObj.put("phone", phoneNum);
            jsonObj.put("email", email);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "JSONException", e);
            return;
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG,
            RestUtil.getUrl("rest/app/1.0/family/CreateFamilyMember?", jsonObj), null,
            new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject responeseJson)
                {
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                    }
                    
                    // RestUtil.getErrorCode pulls the code from the response; "0" is success, and
                    // anything else is turned into text by ErrorCode.getErrorMsg.
                    String errorCode = RestUtil.getErrorCode(responeseJson);
                    
                    if ("0".equals(errorCode))
                    {
                        Intent intent = new Intent();
                        // RESULT_OK tells the launching screen that a member was created; the
                        // intent carries no extras. The success toast is shown after finish() and
                        // still uses this activity as its context.
                        setResult(RESULT_OK, intent);
                        finish();
                        ToastUtil.show(MoreFindCreateFamilymemActivity.this, R.string.create_familymemsuccess);
                    }
                    else
                    {
                        ToastUtil.show(MoreFindCreateFamilymemActivity.this, ErrorCode.getErrorMsg(errorCode));
                    }
                }
                
                @Override
                public void onErrorResponse(Exception exception)
                {
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                    }
                    
                    // Every transport error shows the same timeout text and leaves the form filled
                    // for another attempt.
                    ToastUtil.show(MoreFindCreateFamilymemActivity.this, R.string.error_timeout_info);
                    
                }
            });
        
    }

    public void passwordListener()
    {
        etwnewpwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // Hides the clear button of the field that lost focus, then checks complexity
                    // against the current account text. The toast is only a warning and does not
                    // stop a later submit.
                    etwnewpwd.getBtnDelete().setVisibility(View.GONE);

                    int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(etwaccount.getText(), etwnewpwd.getText());
                    if (iCheckPwdResult != CHECK_PWD_OK)
                    {
                        ToastUtil.show(MoreFindCreateFamilymemActivity.this, iCheckPwdResult);
                        Message message = Message.obtain();
                        message.what = MoreFindCreateFamilymemActivity.CHECK_PASSWORK_MSG;
                        mHandler.sendMessage(message);
                        return;
                    }

                }
            }
        });
    
        etwconfirmnewpsd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    etwconfirmnewpsd.getBtnDelete().setVisibility(View.GONE);
                    // An empty confirmation counts as a mismatch whenever a password has been
                    // typed. The warning is skipped when focus has moved to the new-password
                    // field, so going back to fix the first entry shows nothing.
                    if (!etwconfirmnewpsd.getText().equals(etwnewpwd.getText()))
                    {
                        if (!etwnewpwd.getEdtInput().isFocused())
                        {
                            ToastUtil.show(MoreFindCreateFamilymemActivity.this, R.string.error_twopassword);
                            Message message = Message.obtain();
                            message.what = MoreFindCreateFamilymemActivity.ERROR_TWOPASSWORK;
                            mHandler.sendMessage(message);
                        }
                    }
                }
            }
        });
    }
    
    /*
     * set button color
     */
    @Override
    public void callBack(Message msg)
    {
        // Both codes give the OK button the solid color, enable it and mark it pressed. No other
        // code in this class changes the button, so each failed password check leaves it styled
        // this way.
        switch (msg.what)
        {
            case MoreFindCreateFamilymemActivity.CHECK_PASSWORK_MSG:
                btnOK.setBackgroundResource(R.color.linkhome_btn_solid);
                btnOK.setEnabled(true);
                btnOK.setPressed(true);
                Logger.debug(TAG, "CHECK_PASSWORK_MSG");
                
                break;
                
            case MoreFindCreateFamilymemActivity.ERROR_TWOPASSWORK:
                btnOK.setBackgroundResource(R.color.linkhome_btn_solid);
                btnOK.setEnabled(true);
                btnOK.setPressed(true);
                Logger.debug(TAG, "ERROR_TWOPASSWORK");
                
                break;
                
            default:
                
                break;
        }
        
    }
}
