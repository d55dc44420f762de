/*
 * Runs the password-reset screen: the user enters a new password twice and a verification code,
 * and the screen sends them to the rest/findPassword service. A VerifyCodeModel passed in the
 * starting Intent supplies the account, account type, where the code goes, and the session id, and
 * a new code request replaces that session id. A one-second Timer posts messages to handler, and
 * callBack counts intervalTime down on the get-code button, keeping it disabled until the count
 * ends. Both the code request and the reset request disable their own button while a request is
 * pending and re-enable it when a reply or an error comes back.
 */
package com.huawei.netopen.ont.mastercontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.entity.VerifyCodeModel;
import com.huawei.netopen.common.enums.user.UserNameTpye;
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
import com.huawei.netopen.login.AutoLoginActivity;
import com.huawei.netopen.login.service.GetVerifyCodeCallBack;
import com.huawei.netopen.login.service.GetVerifyCodeService;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three buttons and as the handler's callback, so the
 * countdown state (authCodeTimer, intervalTime) and the model are shared between the UI thread and
 * the timer ticks routed through handler.
 */
public class FindPwdActivity extends UIActivity
    implements View.OnClickListener, BaseHandler.BaseHandlerCallBack {
    private static final String TAG = FindPwdActivity.class.getName();

    /**
     * 验证码有效时间
     */
    private static final int CODE_EXPIRED_SECOND = 60;

    /**
     * 刷新倒计时消息
     */
    private static final int REFERSHTIMER = 0;

    /**
     * 重置密码参数
     */
    private EditTextWithClear newpwd;

    /**
     * 重置密码参数
     */
    private EditTextWithClear renewpwd;

    /**
     * 获取验证码按钮
     */
    private TextView getCodeTv;

    /**
     * 获取验证码参数
     */
    private EditTextWithClear verifyCode;

    /**
     * 找回密码按钮
     */
    private Button getPwd;

    /**
     * 加载进度条
     */
    private ProgressBar proBar;

    /**
     * 页面标题
     */
    private TextView title;

    /**
     * 提示
     */
    private TextView noticeTv;
    
    /**
     * 前页面按钮
     */
    private ImageView topLeft;

    /**
     * Receives the REFERSHTIMER messages posted from the timer task and passes them to callBack,
     * so the view updates happen there and not in the timer task.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    
    /**
     * 计时器
     */
    private Timer authCodeTimer = null;
    
    /**
     * 获取验证码倒计时间隔
     */
    private int intervalTime = CODE_EXPIRED_SECOND;
    
    /**
     * 页面标题Id
     */
    private int titleId = 0;

    /**
     * Holds an empty default until onCreate replaces it with the parcel under "VerifyCodeModel";
     * doFindPwd and getVerifyCode both read it, and getVerifyCode writes a new session id into it.
     */
    private VerifyCodeModel model = new VerifyCodeModel();

    /**
     * onCreate
     * 
     * @param savedInstanceState savedInstanceState
     * @see com.huawei.netopen.common.activity.UIActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        Bundle bu = this.getIntent().getExtras();
        // Without the extra, the default model stays, and initData and getAccountType work from
        // its type value.
        if (null != bu && bu.containsKey("VerifyCodeModel")) {
        	model = bu.getParcelable("VerifyCodeModel");
        }
        initView();
        // The countdown starts as soon as the screen opens, so the get-code button cannot be
        // pressed again during the first period.
        getCodeTv.setClickable(false);
        runTimer();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        newpwd = (EditTextWithClear) findViewById(R.id.findpwd_newpwd);
        renewpwd = (EditTextWithClear) findViewById(R.id.findpwd_confirmnewpwd);
        verifyCode = (EditTextWithClear) findViewById(R.id.findpwd_verifycode);
        proBar = (ProgressBar) findViewById(R.id.top_progressBar);
        getPwd = (Button) findViewById(R.id.findpwd_find);
        title = (TextView) findViewById(R.id.topdefault_centertitle);
        noticeTv = (TextView) findViewById(R.id.findpwd_notice);
        topLeft = (ImageView) findViewById(R.id.topdefault_leftbutton);
        getCodeTv = (TextView) findViewById(R.id.findpwd_getcode);
        title.setText(R.string.forgetPassword);
        titleId = R.string.forgetPassword;
        topLeft.setOnClickListener(this);
        getPwd.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
        newpwd.setHint(this.getApplicationContext().getResources().getString(R.string.input_new_pwd));
        newpwd.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        // Both password fields take at most 16 characters; the verification code field below takes
        // 4 and starts as numeric-only.
        newpwd.setLength(16);
        ViewHelper.applySecurityEditText(newpwd.getEdtInput());
        renewpwd.setHint(R.string.hintPassWordAgain);
        renewpwd.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        renewpwd.setLength(16);
        ViewHelper.applySecurityEditText(renewpwd.getEdtInput());
        verifyCode.setHint(R.string.createfamily_notice_inputcode);
        verifyCode.setLength(4);
        verifyCode.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        passwordListener();
        getCodeTv.setBackgroundColor(getResources().getColor(R.color.linkhome_btn_solid));
        getCodeTv.setTextColor(getResources().getColor(R.color.white));
        initData();
    }

	/**
     * 根据账号类型设置验证码提示信息
     */
    private void initData() {
        // Type "2" tells the user the code went to the bound phone; "3" switches the code field to
        // free text and names the bound email; "12" does the same switch and picks the phone or
        // email text from getReceiveVerifyCodeType, leaving the notice unchanged for any other
        // value.
        switch (model.getType()) {
        case "2":
            noticeTv.setText(getString(R.string.sendcode_to_bindphone) + model.getDisplayAccount());
            break;
        case "3":
            verifyCode.setHint(R.string.forget_password_verifycode_hit);
            verifyCode.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            noticeTv.setText(getString(R.string.sendcode_to_bindemail) + model.getDisplayAccount());
            break;
        case "12":
        	verifyCode.setHint(R.string.forget_password_verifycode_hit);
            verifyCode.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            if ("EMAIL".equalsIgnoreCase(model.getReceiveVerifyCodeType())) {
            	 noticeTv.setText(getString(R.string.sendcode_to_bindemail) + model.getDisplayAccount());
            }else if ("PHONE".equalsIgnoreCase(model.getReceiveVerifyCodeType())) {
           	 noticeTv.setText(getString(R.string.sendcode_to_bindphone) + model.getDisplayAccount());
            }
        default:
            break;
        }
    }

    /**
     * 点击事件处理方法
     * 
     * @param view view
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.findpwd_getcode:
                // The button is disabled before the request; it is enabled again only when the
                // countdown finishes or the request fails.
                getCodeTv.setClickable(false);
                getVerifyCode();
                break;
            case R.id.findpwd_find:
                String newPwdStr = newpwd.getText();
                String confirmPwdStr = renewpwd.getText();
                String verifyCodeStr = verifyCode.getText();
                if (isInputValid(newPwdStr, confirmPwdStr, verifyCodeStr)) {
                	// The reset button stays disabled until doFindPwd's response or error handler
                	// re-enables it, which blocks repeated submissions.
                	getPwd.setClickable(false);
                    doFindPwd(newPwdStr, confirmPwdStr, verifyCodeStr);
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
     * 发送找回密码请求
     * 
     * @param newPwdStr newPwdStr
     * @param confirmPwdStr confirmPwdStr
     * @param verifyCodeStr verifyCodeStr
     */
    private void doFindPwd(String newPwdStr, String confirmPwdStr, String verifyCodeStr) {
        // The dataLoading calls come in pairs, 1 before a request and 4 in every response and
        // error path, so the title and progress bar are restored whatever the outcome.
        RestUtil.dataLoading(title, titleId, proBar, 1);
        final String type = getAccountType();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("acct_type", type);
            jsonObject.put("bindingParam", model.getAccount());
            // Both password copies go through SecurityUtils.encryptAESKey before they are placed
            // in the request, along with the plain verification code and the model's current
            // session id.
            jsonObject.put("psw", SecurityUtils.encryptAESKey(newPwdStr));
            jsonObject.put("repsw", SecurityUtils.encryptAESKey(confirmPwdStr));
            jsonObject.put("securityCode", verifyCodeStr);
            jsonObject.put("sessionID", model.getSessionId());
            // confirmInfoList is sent as the string form of an empty JSON array, "[]", not as a
            // nested array.
            jsonObject.put("confirmInfoList", new JSONArray().toString());
        } catch (JSONException e) {
            // A JSON error is only logged; the request below is still sent with whatever fields
            // were already added.
            Logger.error(TAG, "", e);
        }
        // Sent through the shared HttpProxy with a SoftReference to this activity as context.
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/findPassword?", jsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject respObject) {
                        Logger.error(TAG, respObject.toString());
                        String errorCode = RestUtil.getErrorCode(respObject);
                        // Only errorCode "0" counts as success; any other code is shown with its
                        // message from ErrorCode and the user stays on the screen to retry.
                        if ("0".equals(errorCode)) {
                            ToastUtil.show(FindPwdActivity.this, R.string.modify_succeed);
                            // Only phone and email account types go on to AutoLoginActivity; for
                            // the others the screen just closes.
                            if (UserNameTpye.PHONE_NUMBER.getValue().equals(type)
                                || UserNameTpye.EMAIl.getValue().equals(type)) {
                                Intent intent = new Intent(FindPwdActivity.this, AutoLoginActivity.class);
                                FindPwdActivity.this.startActivity(intent);
                            }
                            FindPwdActivity.this.finish();
                        }
                        else {
                            ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errorCode));
                        }
                        // Reached on failure and on success alike, after finish() has been called
                        // in the success case.
                        getPwd.setClickable(true);
                        RestUtil.dataLoading(title, titleId, proBar, 4);
                    }

                    @Override
                    public void onErrorResponse(Exception exception) {
                        RestUtil.dataLoading(title, titleId, proBar, 4);
                        getPwd.setClickable(true);
                    }
                });
    }
	
    private String getAccountType() {
        // Maps the model type to the value sent as acct_type, for example "2" gives PHONE_NUMBER's
        // value, "3" gives EMAIl's, and any other type, including "12", gives ACOUNT_NAME's.
        return "2".equals(model.getType())? UserNameTpye.PHONE_NUMBER.getValue() : "3".equals(model.getType())? UserNameTpye.EMAIl.getValue() : UserNameTpye.ACOUNT_NAME.getValue();
    }
    
    private void getVerifyCode() {
        // Repeats the disable from onClick so the button stays disabled however this method is
        // reached.
        getCodeTv.setClickable(false);
        RestUtil.dataLoading(title, titleId, proBar, 1);
        GetVerifyCodeService service = new GetVerifyCodeService();
        service.getVerifyCode(model, new GetVerifyCodeCallBack() {

            @Override
            public void onTimeOutResponse(Exception exception) {
                RestUtil.dataLoading(title, titleId, proBar, 4);
                getCodeTv.setClickable(true);
                ToastUtil.show(FindPwdActivity.this, R.string.nd_networktomeout);
            }

            @Override
            public void onResponse(JSONObject reponnsejson) {

                RestUtil.dataLoading(title, titleId, proBar, 4);
                // An empty JSON object is treated as a failed request, separate from a reply that
                // carries a non-zero errCode.
                if (reponnsejson.length() == 0) {
                    ToastUtil.show(FindPwdActivity.this, R.string.getdatafailed);
                    getCodeTv.setClickable(true);
                }
                else {
                    String errCode = JsonUtil.getParameter(reponnsejson, "errCode");
                    if ("0".equals(errCode)) {
                    	// The new session id replaces the one from the Intent, so the next
                    	// doFindPwd call sends the session tied to the latest code.
                    	model.setSessionId(JsonUtil.getParameter(reponnsejson, "sessionId"));
                        // A new countdown starts only after a successful send; the previous timer
                        // was already cancelled when its count reached zero, since the button
                        // cannot be pressed while one is running.
                        runTimer();
                    }
                    else {
                        ToastUtil.show(FindPwdActivity.this, ErrorCode.getErrorMsg(errCode));
                        getCodeTv.setClickable(true);
                    }
                }

            }
        });
    }
    

    /**
     * 密码输入框失去焦点时校验密码复杂度及两次输入是否一致
     */
    public void passwordListener() {
        newpwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String etwNewPasswordStr = newpwd.getText();
                if (!hasFocus) {
                    // Checks complexity only when the field loses focus; any non-zero result is
                    // passed straight to ToastUtil.show as the message to display.
                    int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid("", etwNewPasswordStr);
                    if (iCheckPwdResult != 0) {
                        ToastUtil.show(FindPwdActivity.this.getApplicationContext(), iCheckPwdResult);
                    }
                }

            }
        });

        renewpwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Skipped while focus is moving into the new-password field, and when that field
                // is empty, so the mismatch warning appears only once there is a password to
                // compare.
                if (!hasFocus && !newpwd.getEdtInput().isFocused()) {
                    String etwNewPasswordStr = newpwd.getText();
                    if (!etwNewPasswordStr.isEmpty() && !etwNewPasswordStr.equals(renewpwd.getText())) {
                        ToastUtil.show(FindPwdActivity.this.getApplicationContext(), R.string.error_twopassword);

                    }
                }
            }
        });

    }
    
    /**
     * callBack
     * 
     * @param msg msg
     * @see BaseHandler.BaseHandlerCallBack#callBack(Message)
     */
    @Override
    public void callBack(Message msg) {
        if (msg.what == REFERSHTIMER) {
            // Starting from 60, the first tick fires at once and shows 59; after 60 ticks, about
            // 59 seconds, the count reaches 0 and the else branch restores the button.
            --intervalTime;
            if (intervalTime != 0) {
                getCodeTv.setText(intervalTime + getString(R.string.speedup_counttime_title_second));
            }
            else {
                getCodeTv.setBackgroundColor(getResources().getColor(R.color.linkhome_btn_solid));
                getCodeTv.setTextColor(getResources().getColor(R.color.white));
                // Stops further ticks and resets intervalTime to 60 so the next runTimer starts a
                // full count.
                authCodeTimer.cancel();
                intervalTime = CODE_EXPIRED_SECOND;
                getCodeTv.setClickable(true);
                getCodeTv.setText(getBaseContext().getString(R.string.getVerifyCode));
            }
        }
    }
    
    /**
     * 启动获取验证码倒计时，每秒刷新一次
     */
    private void runTimer() {
        // Each call creates a fresh Timer, because a cancelled Timer cannot be reused.
        authCodeTimer = new Timer();
        getCodeTv.setText(intervalTime + getString(R.string.speedup_counttime_title_second));
        getCodeTv.setTextColor(getResources().getColor(R.color.white));
        // Schedules with no delay and a 1000 ms period; the task only posts a message, and all
        // countdown logic runs in callBack.
        authCodeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(REFERSHTIMER);
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so no more ticks are posted after the activity is destroyed; the null
        // check covers a destroy before any timer was created.
        if (null != authCodeTimer) {
            authCodeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 校验界面数据是否合法
     * 
     * @param newPwdStr newPwdStr
     * @param confirmPwdStr confirmPwdStr
     * @param verifyCodeStr verifyCodeStr
     * @return boolean
     */
    private boolean isInputValid(String newPwdStr, String confirmPwdStr, String verifyCodeStr) {
        boolean result = false;
        // Checks run in order and only the first failure is shown: complexity, then a non-empty
        // confirmation, then the character set, then equality, then a non-empty code.
        int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid("", newPwdStr);
        if (iCheckPwdResult != 0) {
            ToastUtil.show(this.getApplicationContext(), iCheckPwdResult);
        }
        else if (StringUtils.isEmpty(confirmPwdStr)) {
            ToastUtil.show(this, R.string.hintPassWordAgain);
        }
        else if (!newPwdStr.matches("[\\x21-\\x7e]+")) {
            ToastUtil.show(this.getApplicationContext(), R.string.pwd_rule_zz);
        }
        else if (!newPwdStr.equals(confirmPwdStr)) {
            ToastUtil.show(this.getApplicationContext(), R.string.error_twopassword);
        }
        else if (verifyCodeStr.isEmpty()) {
            ToastUtil.show(this.getApplicationContext(), R.string.createfamily_notice_inputcode);
        }
        else {
            result = true;
        }
        return result;
    }

}
