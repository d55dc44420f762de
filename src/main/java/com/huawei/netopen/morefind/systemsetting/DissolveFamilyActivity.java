/*
 * Asks for an SMS verification code and then, depending on the "From" extra, either dissolves the
 * family ("DissolveFamily") or transfers admin rights to another account ("editDamilyMember").
 * onCreate requests a code right away. The sessionId that comes back is required by both later
 * requests, which send it with the code the user typed. After a successful dissolve, login data is
 * cleared and the app restarts at LoginActivity in a new task. After a successful transfer, the
 * user is marked as a common member and returned to FamilyMembersActivity. Each request is
 * bracketed by RestUtil.dataLoading calls with 1 before and 3 after, and these toggle the title
 * and progress bar.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.app.Dialog;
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
import com.huawei.netopen.common.enums.user.UserManagerTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.login.SmsPhoneCodeManager;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解散家庭或者转让管理员权限
 * 
 */
public class DissolveFamilyActivity extends UIActivity implements View.OnClickListener
{
    
    private EditTextWithClear verifycodeText;
    
    private Button getcodeBtn, dissolveFamilyBtn;
    
    /**
     * Stays empty until a getVerifyCode response succeeds; dissolveFamily and transferAdmin refuse
     * to send anything while it is empty.
     */
    private String sessionId = "";
    
    /**
     * Must be set by the launching intent, since equals is called on it. Any value other than the
     * two modes leaves centerTvStrId at 0 and makes the action button do nothing.
     */
    private String from;
    
    private TextView noticeText;
    
    /**
     * Created on each successful code request and handed to SmsPhoneCodeManager; onDestroy cancels
     * it.
     */
    private Timer authCodeTimer;
    
    private ImageView topdefaultLeftbutton;
    
    private View topdefaultInclud;
    
    private TextView topTitle;
    
    private ProgressBar loadingBar;
    
    /**
     * Title string restored by dataLoading when a request ends; it is chosen by mode in init.
     */
    private int centerTvStrId;
    
    /**
     * Set only in transfer mode; it is sent as newAdminAccount when requesting the code and as
     * accountID when transferring.
     */
    private String accountId;
    
    private static final String TAG = DissolveFamilyActivity.class.getName();
    
    /** 加载框 */
    private Dialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dissolve_family);
        init();
        getSmsCode();
    }
    
    private void init()
    {
        
        verifycodeText = (EditTextWithClear)findViewById(R.id.verifycodeText);
        verifycodeText.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        from = getIntent().getStringExtra("From");
        
        getcodeBtn = (Button)findViewById(R.id.getcodeBtn);
        getcodeBtn.setOnClickListener(this);
        getcodeBtn.setBackgroundColor(getResources().getColor(R.color.linkhome_btn_solid));
        getcodeBtn.setTextColor(getResources().getColor(R.color.white));
        
        dissolveFamilyBtn = (Button)findViewById(R.id.dissolveFamily);
        dissolveFamilyBtn.setOnClickListener(this);
        
        topTitle = (TextView)findViewById(R.id.topdefault_centertitle);
        
        // The mode decides both the title and whether the target account is read from the intent.
        if (from.equals("editDamilyMember"))
        {
            centerTvStrId = R.string.transfer_permission;
            topTitle.setText(R.string.transfer_permission);
            accountId = getIntent().getStringExtra("accountId");
        }
        else if (from.equals("DissolveFamily"))
        {
            centerTvStrId = R.string.hintverify;
            topTitle.setText(R.string.hintverify);
        }
        
        noticeText = (TextView)findViewById(R.id.dissolve_notice);
        String phoneNum = BaseSharedPreferences.getString("phone");
        
        // The notice is shown only when a phone number is stored, and the number is masked by
        // Util.anonymizePhone.
        if (!phoneNum.isEmpty())
        {
            noticeText.setText(getString(R.string.sendcode_to_bindphone) + Util.anonymizePhone(phoneNum));
        }
        
        topdefaultInclud = findViewById(R.id.solve_top_default_view);
        
        topdefaultLeftbutton = (ImageView)topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        topdefaultLeftbutton.setOnClickListener(this);
        
        loadingBar = (ProgressBar)findViewById(R.id.top_progressBar);
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.getcodeBtn:
                getSmsCode();
                break;
            case R.id.dissolveFamily:
                // In transfer mode, transferAdmin checks the code itself; in dissolve mode the
                // empty check happens here.
                if (from.equals("editDamilyMember"))
                {
                    transferAdmin();
                }
                else if (from.equals("DissolveFamily"))
                {
                    if (Util.isEmpty(verifycodeText.getText()))
                    {
                        ToastUtil.show(getApplicationContext(), R.string.createfamily_notice_inputcode);
                    }
                    else
                    {
                        dissolveFamily();
                    }
                }
                
                break;
            case R.id.topdefault_leftbutton:
                
                finish();
                
                break;
            default:
                break;
        }
    }
    
    /**
     * 获取短信验证码
     */
    private void getSmsCode()
    {
        // The button stays unclickable until a response arrives, which blocks duplicate requests.
        // Every failure path re-enables it, and on success SmsPhoneCodeManager takes over the
        // button with the timer.
        RestUtil.dataLoading(topTitle, centerTvStrId, loadingBar, 1);
        getcodeBtn.setClickable(false);
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("account", BaseSharedPreferences.getString("accountID"));
            jsonObj.put("receivePhone", BaseSharedPreferences.getString("phone"));
            // The code type differs per mode, and only a transfer names the new admin account.
            if (from.equals("editDamilyMember"))
            {
                jsonObj.put("type", "10");
                jsonObj.put("newAdminAccount", accountId);
            }
            else if (from.equals("DissolveFamily"))
            {
                jsonObj.put("type", "8");
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/getVerifyCode?", jsonObj, null, new IHWHttp.HttpResponse<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                String errcode = RestUtil.getErrorCode(response);
                // "0" is the success code. Any other code is turned into a message by
                // ErrorCode.getErrorMsg.
                if (errcode.equals("0"))
                {
                    try
                    {
                        // Saved for the later dissolve or transfer request, which must echo it as
                        // sessionID.
                        sessionId = response.getString("sessionId");
                        authCodeTimer = new Timer();
                        
                        SmsPhoneCodeManager smsPhoneCodeManager = new SmsPhoneCodeManager(DissolveFamilyActivity.this, authCodeTimer, getcodeBtn);
                        
                        smsPhoneCodeManager.startGetCode();
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "get sessionId error");
                        ToastUtil.show(getApplicationContext(), R.string.get_verifyCode_failed);
                        getcodeBtn.setClickable(true);
                    }
                }
                else
                {
                    ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errcode));
                    getcodeBtn.setClickable(true);
                }
                // The loading state ends on both branches of a reply.
                RestUtil.dataLoading(topTitle, centerTvStrId, loadingBar, 3);
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                RestUtil.dataLoading(topTitle, centerTvStrId, loadingBar, 3);
                getcodeBtn.setClickable(true);
                ToastUtil.show(getApplicationContext(), R.string.get_verifyCode_failed);
            }
        });
        
    }
    
    /**
     * 解散家庭
     */
    private void dissolveFamily()
    {
        // Without a sessionId no code was issued, so the user is told to request one first.
        if (StringUtils.isEmpty(sessionId))
        {
            ToastUtil.show(getApplicationContext(), R.string.please_require_verifyCode_first);
            return;
        }
        
             // Cannot be closed by tapping outside. Failures dismiss it; after success onDestroy
             // does.
             mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            // The typed code is trimmed before sending.
            mJsonObject.put("securityCode", verifycodeText.getText().trim());
            mJsonObject.put("sessionID", sessionId);
            mJsonObject.put("isNeedSecurityCode", true);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/delFamily?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>()
        {
            
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // An empty JSON object counts as a failure, just like a network error.
                    if (response.length() == 0)
                    {
                        Logger.debug(TAG, "DEL_FAMILY response is null ");
                        mDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Logger.debug(TAG, "DEL_FAMILY ok ");
                        // dissolveSucess still checks the server's error code and handles both
                        // outcomes.
                        dissolveSucess(response);
                    }
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "JSONException", e);
                }
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                mDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.error_undefind, Toast.LENGTH_SHORT).show();
                // The fixed hintverify title is correct here because this request runs only in
                // dissolve mode.
                RestUtil.dataLoading(topTitle, R.string.hintverify, loadingBar, 3);
            }
            
        });
        
    }
    
    /**
     * Handles both success and failure of the delete reply, despite its name.
     */
    private void dissolveSucess(JSONObject json) throws JSONException
    {
        String errorCode = RestUtil.getErrorCode(json);
        if ("0".equals(errorCode))
        {
            // Resets the per-family plugin flag, keyed by the stored familyID, before clearLogin
            // runs.
            BaseSharedPreferences.setStringByName(BaseSharedPreferences.getString("familyID"),
                "IsInstallMarketPlugins",
                "");
            Toast.makeText(getApplicationContext(), R.string.family_dissolved, Toast.LENGTH_SHORT).show();
            // The user is no longer a family manager once the family is gone.
            BaseSharedPreferences.setString("isUserManger", UserManagerTpye.IS_COMMON.getValue());
            RestUtil.dataLoading(topTitle, R.string.hintverify, loadingBar, 3);
            
            BaseSharedPreferences.clearLogin();
            
            Intent intent = new Intent(this, LoginActivity.class);
            // 清空栈中的所有activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            
        }
        else
        {
            RestUtil.dataLoading(topTitle, R.string.hintverify, loadingBar, 3);
            // On failure the dialog is closed so the user can retry with another code.
            mDialog.dismiss();
            Toast.makeText(getApplicationContext(), ErrorCode.getErrorMsg(errorCode), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the countdown so it no longer updates the button after the screen is gone.
        if (authCodeTimer != null)
        {
            authCodeTimer.cancel();
        }
        // Covers the success path, which leaves the dialog showing until the activity is
        // destroyed.
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }
    
    private void transferAdmin()
    {
        if (StringUtils.isEmpty(sessionId))
        {
            ToastUtil.show(getApplicationContext(), R.string.please_require_verifyCode_first);
            return;
        }
        
        // Unlike the dissolve path, the code is sent without trimming.
        String verifyCode = verifycodeText.getText();
        if (StringUtils.isEmpty(verifyCode))
        {
            ToastUtil.show(getApplicationContext(), R.string.createfamily_notice_inputcode);
            return;
        }
        
        // This flow shows only the title progress bar, with no dialog.
        RestUtil.dataLoading(topTitle, centerTvStrId, loadingBar, 1);
        
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("sessionID", sessionId);
            jsonObj.put("securityCode", verifyCode);
            jsonObj.put("familyID", BaseSharedPreferences.getString("familyID"));
            jsonObj.put("accountID", accountId);
        }
        catch (JSONException e)
        {
            // A JSON error is logged and the request is still sent.
            Logger.error(TAG, "e");
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/transferFamilyAdmin?", jsonObj, null, new IHWHttp.HttpResponse<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                String errcode = RestUtil.getErrorCode(response);
                
                if (errcode.equals("0"))
                {
                    // After a successful transfer the current user becomes a common member.
                    BaseSharedPreferences.setString("isUserManger", UserManagerTpye.IS_COMMON.getValue());
                    ToastUtil.show(getApplicationContext(), R.string.transfer_success);
                    Intent intent = new Intent();
                    intent.setClass(DissolveFamilyActivity.this, FamilyMembersActivity.class);
                    // CLEAR_TOP returns to an existing FamilyMembersActivity in the stack and
                    // finishes the activities above it, including this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else
                {
                    ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errcode));
                }
                
                RestUtil.dataLoading(topTitle, centerTvStrId, loadingBar, 3);
                
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                // A network error only ends the loading state; no message is shown and sessionId
                // is kept for a retry.
                RestUtil.dataLoading(topTitle, centerTvStrId, loadingBar, 3);
            }
            
        });
    }
}
