/*
 * Lets the user change their account name: a title bar whose back button closes the screen, a text
 * field prefilled from the caller, and a save button. The save handler trims the input and runs
 * three checks in order, and the first one that fails shows a toast and stops. Input that passes
 * all three goes to modifyAccount, which posts a bind-account request to the system-setting REST
 * endpoint. On success it stores the new account, returns it to the caller with RESULT_OK and
 * closes. On any failure it shows a message and keeps the screen open so the user can retry.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改账号
 * 
 */
public class ModifyAccountActivity extends UIActivity
{
    /**
     * Used both as the log tag and as the request tag passed to HttpProxy.post.
     */
    private final static String TAG = ModifyAccountActivity.class.getName();
    
    /**
     * Set in initEditText and read by the save handler, so init must run before any click can
     * reach it.
     */
    private EditTextWithClear etwAccount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_modifynickname);
        init();
    }
    
    /**
     * Runs after setContentView in onCreate, because every step looks up views from that layout.
     */
    private void init()
    {
        initTitle();
        initEditText();
        initButton();
    }
    
    private void initTitle()
    {
        // The back button calls finish without setResult, so the caller gets RESULT_CANCELED and
        // no new account.
        View topdefaultInclud = findViewById(R.id.catmanagertopdefault_includ);
        ImageView topleftButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        ImageView toprightButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        TextView topcenterTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        
        topcenterTitle.setText(R.string.account);
        toprightButton.setVisibility(View.GONE);
        topleftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    private void initEditText()
    {
        // The caller passes the current account under "accountOld", and it fills the field as the
        // starting text.
        String accountOld = getIntent().getStringExtra("accountOld");
        etwAccount = (EditTextWithClear) findViewById(R.id.etw_ontname);
        etwAccount.setLength(16);
        etwAccount.setInputType(InputType.TYPE_CLASS_TEXT);
        etwAccount.setHint(R.string.modifi_ontname_maxlength);
        etwAccount.setText(accountOld);
        etwAccount.getEdtInput().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }
    
    private void initButton()
    {
        Button btnSaveOntName = (Button) findViewById(R.id.btn_save_ontname);
        btnSaveOntName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The value is trimmed first, so " a1b " is checked and saved as "a1b".
                String userAccount = etwAccount.getText().trim();
                if (userAccount.isEmpty())
                {
                    ToastUtil.show(ModifyAccountActivity.this, R.string.findpwd_inputname);
                }
                else if (VerificationUtil.checkAccount(userAccount))
                {
                    // A true result from VerificationUtil.checkAccount counts as a rejection here.
                    ToastUtil.show(ModifyAccountActivity.this, R.string.modify_account_check_name);
                }
                else if (!userAccount.matches("^[a-zA-Z](?=.*[0-9].*)[a-zA-Z0-9][a-zA-Z0-9]+$"))
                {
                    // The pattern needs a leading letter and at least one digit somewhere after
                    // it, and letters or digits only. So at least three characters are needed: "a1b"
                    // passes, "a_1", "ab" and "abc" fail.
                    ToastUtil.show(ModifyAccountActivity.this, R.string.inputusernamerror);
                }
                else
                {
                    // Only input that passed all three checks gets here, and this is the only call
                    // that reaches the network.
                    modifyAccount(userAccount, "SET_BIND_ACCOUNT");
                }
            }
        });
    }
    
    private void modifyAccount(final String userAccount, final String saveType)
    {
        // The loading dialog is shown before the request, and each callback path dismisses it.
        final Dialog mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
        mDialog.show();
        JSONObject usertemPara = new JSONObject();
        JSONObject accountInfo = new JSONObject();
        JSONArray arr = new JSONArray();
        try
        {
            // For input "a1b" the body becomes
            // {"setType":"SET_BIND_ACCOUNT","bindInfoList":[{"bindType":"3","bindingParam":"a1b"}]}.
            // The setType is fixed here, and saveType only controls what happens on success.
            accountInfo.put("bindType", "3");
            accountInfo.put("bindingParam", userAccount);
            arr.put(accountInfo);
            usertemPara.put("setType", "SET_BIND_ACCOUNT");
            usertemPara.put("bindInfoList", arr);
        }
        catch (JSONException e)
        {
            // A JSONException is only logged, and the request is still sent with whatever was
            // built.
            Logger.error(TAG, "", e);
        }
        
        Map<String, String> params = new HashMap<String, String>();
        // Token and clientId are read from shared preferences on every call rather than kept in
        // fields.
        String token = BaseSharedPreferences.getString("token");
        String clientId = BaseSharedPreferences.getString("clientId");
        params.put("clientId", clientId);
        params.put("token", token);
        params.put("systemPara", usertemPara.toString());
        // The activity is held through a SoftReference, and the endpoint path is appended to the
        // base from RestUtil.getPath.
        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG,
            RestUtil.getPath() + "rest/systemSettingAPP?", params, null, new IHWHttp.HttpResponse<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                    }
                    JSONObject responeseJson = null;
                    try
                    {
                        responeseJson = new JSONObject(response);
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    // If the response is not valid JSON, only a debug line is logged, and the
                    // screen stays open with no toast.
                    if (responeseJson == null)
                    {
                        Logger.debug(TAG, "Set bind acct has received a {}.");
                    }
                    else
                    {
                        String errorCode = RestUtil.getErrorCode(responeseJson);
                        // Error code "0" means success, and saveType must also match before the
                        // result is handled.
                        if ("0".equals(errorCode))
                        {
                            if ("SET_BIND_ACCOUNT".equals(saveType))
                            {
                                ToastUtil.show(ModifyAccountActivity.this, R.string.modify_succeed);
                                Intent intentNewAccount = new Intent();
                                intentNewAccount.putExtra("newAccount", userAccount);
                                // The new account is stored under "userAccount" before finishing,
                                // so later reads of that key see it.
                                BaseSharedPreferences.setString("userAccount", userAccount);
                                // The caller gets the new account in the "newAccount" extra
                                // together with RESULT_OK.
                                setResult(RESULT_OK, intentNewAccount);
                                finish();
                            }
                        }
                        else
                        {
                            if (mDialog != null)
                            {
                                mDialog.dismiss();
                            }
                            // Code "131" gets its own "account exists" message, and every other
                            // code is mapped through ErrorCode.getErrorMsg.
                            if ("131".equals(errorCode))
                            {
                                ToastUtil.show(ModifyAccountActivity.this, R.string.account_exists);
                            }
                            else
                            {
                                ToastUtil.show(ModifyAccountActivity.this, ErrorCode.getErrorMsg(errorCode));
                            }
                        }
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                    }
                    // Every transport failure shows the timeout message, whatever the exception.
                    ToastUtil.show(ModifyAccountActivity.this, R.string.error_timeout_info);
                }
            });
    }
}
