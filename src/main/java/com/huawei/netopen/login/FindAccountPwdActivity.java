/*
 * Collects the account for password recovery and requests a verification code before opening
 * FindPwdActivity. initIntentData reads a VerifyCodeModel from the launching intent and picks a
 * layout: if the bound email or bound phone is empty it keeps the account input, otherwise it
 * hides the input and shows phone/email choices with phone preselected. The next button builds a
 * fresh VerifyCodeModel from that state, cancels pending requests tagged TAG and calls
 * getVerifyCode. On errCode "0" the response's sessionId and email or phone are written into the
 * model, which is handed to FindPwdActivity before this activity finishes.
 */
package com.huawei.netopen.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.VerifyCodeModel;
import com.huawei.netopen.common.enums.user.UserNameTpye;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.login.service.GetVerifyCodeCallBack;
import com.huawei.netopen.login.service.GetVerifyCodeService;
import com.huawei.netopen.ont.mastercontrol.FindPwdActivity;
import com.huawei.netopen.sc.R;

import org.json.JSONObject;

/**
 * is used to find password .
 */
public class FindAccountPwdActivity extends UIActivity
    implements View.OnClickListener
{
    private static final String TAG = FindAccountPwdActivity.class.getName();

    private EditTextWithClear etwAccountEdt;
    
    /**
     * Set only when a recovery channel is missing; whether it is empty decides which branch
     * onClick takes for the next button.
     */
    private String displayAccount;
    /**
     * Account from the launching model; onClick uses it only in the channel-choice branch, where a
     * local variable of the same name does not shadow it.
     */
    private String account;
    
    /**
     * Whether this indicator is visible is read in onClick as the chosen channel, phone if
     * visible, email otherwise.
     */
    private ImageView imgSelectedPhone;
    private ImageView imgSelectedEmail;
    
    private ProgressBar topBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_bind_phone_and_email);
        initView();
    }
    
    private void initView()
    {
        View topTitle = findViewById(R.id.find_pwd_top_title);
        TextView title = (TextView) topTitle.findViewById(R.id.topdefault_centertitle);
        title.setText(R.string.forgetPassword);
        ImageView topLeftImg = (ImageView) topTitle.findViewById(R.id.topdefault_leftbutton);
        topLeftImg.setOnClickListener(this);
        topBar = (ProgressBar) topTitle.findViewById(R.id.top_progressBar);
        
        etwAccountEdt = (EditTextWithClear) findViewById(R.id.etw_input_account);
        etwAccountEdt.getEdtInput().setHint(R.string.account);
        Button nextstep = (Button) findViewById(R.id.btn_next);
        nextstep.setOnClickListener(this);
        
        imgSelectedPhone = (ImageView) findViewById(R.id.img_selected_phone);
        imgSelectedEmail = (ImageView) findViewById(R.id.img_selected_email);
        
        // Runs last because it changes the visibility of views and indicators found above.
        initIntentData();
    }
    
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                VerifyCodeModel model = bundle.getParcelable("VerifyCodeModel");
                if (model != null) {
                    TextView tvTopText = (TextView)findViewById(R.id.tv_find_pwd_options_txt);
                    // If either channel is missing, the input layout stays; with no intent, extras
                    // or model, displayAccount stays null and next falls to the channel-choice
                    // branch with a null account.
                    if (StringUtils.isEmpty(model.getBindEmail()) || StringUtils.isEmpty(model.getBindPhone())) {
                        displayAccount = model.getDisplayAccount();
                        // The pattern needs word characters before "@" and a domain ending in at
                        // least one dot plus two or more word characters, so a plain phone number
                        // does not match and the default tip text stays.
                        if (displayAccount != null && 
                        		displayAccount.matches("(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+")) {/*邮箱查找密码时，给出提示信息*/
                        	tvTopText.setText(R.string.find_email_pwd_by_account_tip);
                        }
                    } else {
                    	tvTopText.setText(R.string.find_account_pwd_tip);
                        findViewById(R.id.ll_input_account).setVisibility(View.GONE);
                        findViewById(R.id.ll_find_pwd_select_options).setVisibility(View.VISIBLE);
                        
                        findViewById(R.id.ll_phone_type).setOnClickListener(this);
                        findViewById(R.id.ll_email_type).setOnClickListener(this);
                        findViewById(R.id.img_phone).setOnClickListener(this);
                        findViewById(R.id.img_email).setOnClickListener(this);
                        // Phone starts selected, so pressing next without a choice sends PHONE.
                        imgSelectedPhone.setVisibility(View.VISIBLE);
                    }
                    account = model.getAccount();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_phone_type:
        case R.id.img_phone:
            imgSelectedPhone.setVisibility(View.VISIBLE);
            imgSelectedEmail.setVisibility(View.GONE);
            break;
        case R.id.ll_email_type:
        case R.id.img_email:
            imgSelectedPhone.setVisibility(View.GONE);
            imgSelectedEmail.setVisibility(View.VISIBLE);
            break;
        case R.id.btn_next:
        	VerifyCodeModel model = new VerifyCodeModel();
        	// Every request from this screen carries the same fixed type value.
        	model.setType("12");
        	if (!StringUtils.isEmpty(displayAccount)) {
        		String disAccount = null;
                // This local holds the typed account and shadows the field for the rest of the
                // branch.
                String account = etwAccountEdt.getText();
                if (account.isEmpty()) {
                    ToastUtil.show(getApplicationContext(), R.string.hintRegisterPass);
                    return;
                }
                
            	// The display account is masked for whichever kind it is; if it is neither email
            	// nor phone it is passed unmasked and no receive type is set.
            	if (UserNameTpye.EMAIl.getValue().equals(RestUtil.checkRegisteNameType(displayAccount))) {
                    disAccount = Util.anonymizeEmail(displayAccount);
                    model.setReceiveVerifyCodeType("EMAIL");
                } else if (UserNameTpye.PHONE_NUMBER.getValue().equals(RestUtil.checkRegisteNameType(displayAccount))) {
                    disAccount = Util.anonymizePhone(displayAccount);
                    model.setReceiveVerifyCodeType("PHONE");
                } else {
                	disAccount = displayAccount;
                }
            	model.setDisplayAccount(disAccount);
            	// In this branch the model carries the masked display value and the account the
            	// user typed.
            	model.setAccount(account);
        	} else {
        		if (imgSelectedPhone.getVisibility() == View.VISIBLE) {
        			model.setReceiveVerifyCodeType("PHONE");
        		} else {
        			model.setReceiveVerifyCodeType("EMAIL");
        		}
        		model.setAccount(account);
        	}
            
            // Requests in the shared queue tagged with this class name are dropped before a new
            // one is sent.
            HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
            getVerifyCode(model);
            
        	break;
        case R.id.topdefault_leftbutton:
            finish();
            break;
        default:
            break;
        }
    }

    private void getVerifyCode(final VerifyCodeModel model) {
    	// Shown for the request and hidden first in both callbacks, whatever the outcome.
    	topBar.setVisibility(View.VISIBLE);
        GetVerifyCodeService service = new GetVerifyCodeService();
        service.getVerifyCode(model, new GetVerifyCodeCallBack() {
            @Override
            public void onTimeOutResponse(Exception error)
            {
            	topBar.setVisibility(View.GONE);
                Logger.error(TAG, "VolleyError error" , error);                
                ToastUtil.show(FindAccountPwdActivity.this, R.string.network_err);
            }
            
            @Override
            public void onResponse(JSONObject response) {
            	topBar.setVisibility(View.GONE);
                // An empty JSON object is reported as a generic data failure without reading
                // errCode.
                if (response.length() == 0) {
                    Logger.debug(TAG, "Get verify code resp:{}");
                    ToastUtil.show(FindAccountPwdActivity.this, R.string.getdatafailed);
                    return;
                }
                
                String errCode = JsonUtil.getParameter(response, "errCode");
                
                // Only "0" counts as success; any other value is shown through
                // ErrorCode.getErrorMsg.
                if ("0".equals(errCode)) {
                    // The setters below change the model built in onClick, not a copy.
                    Intent intent = new Intent();
            		intent.setClass(FindAccountPwdActivity.this, FindPwdActivity.class);                   
                    model.setSessionId(JsonUtil.getParameter(response, "sessionId"));
                    
                    // The server's email or phone replaces the display account; when no receive
                    // type was set, the value chosen locally is kept.
                    if ("EMAIL".equals(model.getReceiveVerifyCodeType())) {
                    	model.setDisplayAccount(JsonUtil.getParameter(response, "email"));
                	} else if ("PHONE".equals(model.getReceiveVerifyCodeType())) {
                		model.setDisplayAccount(JsonUtil.getParameter(response, "phone"));
                	}
                    
                    Bundle bundle = new Bundle(); 
                    bundle.putParcelable("VerifyCodeModel", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing removes this screen, so back from FindPwdActivity does not return
                    // here.
                    FindAccountPwdActivity.this.finish();
                } else {
                    Logger.debug(TAG, "Get verify code resp:" + errCode);
                    ToastUtil.show(FindAccountPwdActivity.this, ErrorCode.getErrorMsg(errCode));
                }
            }
        });
    }
}
