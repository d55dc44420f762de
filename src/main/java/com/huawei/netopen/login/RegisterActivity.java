/*
 * Runs the account registration screen. onCreate binds the inputs, fills the password tip and
 * fetches a captcha image through initVerifycode, which stores the sessionID that the later
 * register request must carry. Pressing register runs verify; if it passes, a loading dialog opens
 * and register(), checkLogin and then either setPasswordQuestion or BindingActivity follow as a
 * chain of asynchronous callbacks. mDialog is shared along that chain, and each failing callback
 * dismisses it. The static phoneRegisterLayout and registerButton let the static scrollToBottom
 * reach the current screen; onDestroy clears them.
 */
package com.huawei.netopen.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.enums.user.UserNameTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp.HttpResponse;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.PasswordComplexCheck;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.morefind.familyinfo.UserInfoActivity;
import com.huawei.netopen.sc.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back arrow, the captcha image and the register button, all through the
 * single onClick switch on view id.
 */
public class RegisterActivity extends UIActivity implements OnClickListener
{
    /**
     * Read twice on submit, first by verify() and then again by register(). phoneCode holds at
     * most 4 characters and is sent as securityCode.
     */
    private EditTextWithClear registerLoadIdInputText, password, repassword,
            phoneCode;

    private String phoneImei;

    /**
     * Static so the delayed Runnable in the static scrollToBottom can reach it. It is set in
     * onCreate and cleared in onDestroy.
     */
    private static ScrollView phoneRegisterLayout;

    /**
     * Static and package-visible. The phoneCode touch listener reads its measured height to work
     * out the scroll offset.
     */
    static Button registerButton;

    private static final String TAG = RegisterActivity.class.getName();

    private TextView nameTip;

    private TextView pwdTip;

    /**
     * Third value put into the password tip text. Util.isSupportedPwdComplex picks between this
     * and PASSWORD_NOT_SUPPORT_COMPLEX.
     */
    private static final String PASSWORD_SUPPORT_COMPLEX = "3";

    private static final String PASSWORD_NOT_SUPPORT_COMPLEX = "2";

    private ImageView ivLeftBackButton;

    private ImageView ivRegisterCode;

    private TextView tvTopTitle;

    /**
     * Overwritten by each successful getVerifyCode response and sent with the register request, so
     * it pairs the typed captcha with the image last shown.
     */
    private String sessionID;

    /**
     * Success result of PasswordComplexCheck.checkPassComplexValid. Any other result is passed
     * straight to ToastUtil.show as the message.
     */
    private static final int CHECK_PWD_OK = 0;

    /**
     * Its visibility decides, after the automatic login, whether setPasswordQuestion runs or
     * BindingActivity opens.
     */
    private LinearLayout llAnswer;

    private Spinner spQuestions;

    private EditTextWithClear etwAnswer;

    private String questionKey;

    private List<String> questionList = new ArrayList<String>();

    /**
     * Created in onClick just before register(). A register failure, checkLogin and
     * setPasswordQuestion dismiss it, and the empty-input checks in checkLogin cancel it.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Used only as telIMEI in the auto-login request; unset where the platform refuses the device id.
        try
        {
            phoneImei = tm.getDeviceId();
        }
        catch (SecurityException e)
        {
            phoneImei = null;
        }
        View topinclude = findViewById(R.id.register_top);
        ivLeftBackButton = (ImageView) topinclude.findViewById(R.id.topdefault_leftbutton);
        ivRegisterCode = (ImageView) findViewById(R.id.get_register_code);
        tvTopTitle = (TextView) topinclude.findViewById(R.id.topdefault_centertitle);
        nameTip = (TextView) findViewById(R.id.nameTip);
        pwdTip = (TextView) findViewById(R.id.pwdTip);
        spQuestions = (Spinner) findViewById(R.id.sp_questions);
        
        tvTopTitle.setText(R.string.register_title);

        phoneRegisterLayout = (ScrollView) findViewById(R.id.phoneRegisterLayout);
        registerLoadIdInputText = (EditTextWithClear) findViewById(R.id.register_loadID_inputText);
        registerLoadIdInputText.setHint(R.string.hintuserNameTip);
        // USER_NAME_MAX_LEN is also the upper bound of the user name rule in verify().
        registerLoadIdInputText.setLength(Constants.LENGTH.USER_NAME_MAX_LEN);
        registerLoadIdInputText.setInputType(InputType.TYPE_CLASS_TEXT);
        nameTip.setText(getString(R.string.txt_username_tip));

        // The values 16 and 6 are used when the stored preference is an empty string. The stored
        // values only feed the tip text; the entry fields below stay capped at 16 characters by
        // setLength.
        String pwdLengthMax = "16";
        if(!"".equals(BaseSharedPreferences.getString("pwdLengthMax"))) {
            pwdLengthMax = BaseSharedPreferences.getString("pwdLengthMax");
        }

        String pwdLengthMin = "6";
        if(!"".equals(BaseSharedPreferences.getString("pwdLengthMin"))) {
            pwdLengthMin = BaseSharedPreferences.getString("pwdLengthMin");
        }

        String[] pwdstr ;
        // The three values fill the placeholders of txt_password_tip. For example, with no stored
        // limits and complexity supported, pwdstr is {"6", "16", "3"}.
        if (Util.isSupportedPwdComplex())
        {
            pwdstr = new String[] {pwdLengthMin, pwdLengthMax, PASSWORD_SUPPORT_COMPLEX };
        } else {
            pwdstr = new String[] { pwdLengthMin, pwdLengthMax, PASSWORD_NOT_SUPPORT_COMPLEX };
        }

        pwdTip.setText(StringUtils.getI18nString(getApplicationContext().getResources()
                .getString(R.string.txt_password_tip), pwdstr));
        
        password = (EditTextWithClear) findViewById(R.id.password);
        password.setHint(getApplicationContext().getResources().getString(R.string.hintPassword));
        password.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setLength(16);
        ViewHelper.applySecurityEditText(password.getEdtInput());

        repassword = (EditTextWithClear) findViewById(R.id.repassword);
        repassword.setHint(R.string.hintPassWordAgain);
        repassword.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repassword.setLength(16);
        ViewHelper.applySecurityEditText(repassword.getEdtInput());

        phoneCode = (EditTextWithClear) findViewById(R.id.phonecode);
        phoneCode.setHint(R.string.hintverify);
        phoneCode.setLength(4);
        registerButton = (Button) findViewById(R.id.phoneRegister_button);
        etwAnswer = (EditTextWithClear) findViewById(R.id.etw_answer);
        llAnswer = (LinearLayout) findViewById(R.id.ll_answer);

        ivLeftBackButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        ivRegisterCode.setOnClickListener(this);
        // On touching the password field, scrolls past the account block by the measured height of
        // layout_reg_account. Returning false lets the EditText still take the touch for focus and
        // the cursor.
        password.getEdtInput().setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int offset = ((LinearLayout) RegisterActivity.this.findViewById(R.id.layout_reg_account)).getMeasuredHeight();
                RegisterActivity.scrollToBottom(offset);
                return false;
            }
        });
        // The offset is the scroll view height minus the button height. For example, 800 - 100 =
        // 700 scrolls near the bottom so the register button stays visible. It returns false for
        // the same reason as the password listener.
        phoneCode.getEdtInput().setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int offset = phoneRegisterLayout.getMeasuredHeight()
                        - registerButton.getMeasuredHeight();
                RegisterActivity.scrollToBottom(offset);
                return false;
            }
        });
        // Called last because listener() reads the input fields and the captcha callback writes
        // ivRegisterCode; both are assigned above.
        listener();
        initVerifycode();
    }
    
    private void initVerifycode(){
        JSONObject jsonObj = new JSONObject();
        // Sends an empty JSON GET. On error code "0", sessionId is read before the image is set,
        // so a missing sessionId throws before the picture changes and leaves the old image and
        // session in place.
        HttpProxy.getInstance().get(null,TAG, "rest/getVerifyCode?", jsonObj, null, new HttpResponse<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                String errorCode = RestUtil.getErrorCode(response);
                if ("0".equals(errorCode))
                {
                    try
                    {
                        sessionID = response.getString("sessionId");
                        ivRegisterCode.setImageBitmap(getmImageView(JsonUtil.getParameter(response,
                                "verifyCode")));
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                }
                else
                {
                    // A non-zero server code is mapped to a message by ErrorCode.getErrorMsg.
                    ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errorCode));
                }
            }
        
            @Override
            public void onErrorResponse(Exception error)
            {
                ToastUtil.show(getApplicationContext(), R.string.error_timeout_info);
            }
        });
    }

    /**
     * Decodes the Base64 text to bytes and lets BitmapFactory build the image. If the bytes are
     * not a supported image it returns null, and setImageBitmap(null) then clears the view.
     */
    public Bitmap getmImageView(String base64Image)
    {
        byte[] bis = Base64.decode(base64Image);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
        if (bitmap == null)
        {
            Logger.debug(TAG, "bitmap is null.");
        }
        return bitmap;
    }

    /**
     * 
     * verify 校验
     * 
     * @return boolean
     */
    private boolean verify()
    {
        // Checks run in a fixed order and stop at the first failure, so only one toast shows per
        // press. The order is: name, complexity, repeat present, characters, match, pattern,
        // captcha.
        boolean isValid = true;
        // 登录名
        String userName = registerLoadIdInputText.getText();
        // 密码
        String intputPassword = password.getText();
        // 重复密码
        String inputRepassword = repassword.getText();
        // 短信验证码
        String inputPhoneCode = phoneCode.getText();
        // 登录名校验
        if (Util.isEmpty(userName))
        {
            ToastUtil.show(this, R.string.inputusernamerror);
            isValid = false;
        }
        else
        {
            boolean isUserNameRejected;
            // The name must start with a letter, a lookahead requires a digit later on, and at
            // least two more letters or digits follow, so the pattern alone needs 3 characters.
            // For example, "a1b" matches, "abc" fails for lack of a digit and "1ab" fails on its
            // first character. The MIN and MAX length constants then apply as well.
            if (userName.matches("^[a-zA-Z](?=.*[0-9].*)[a-zA-Z0-9][a-zA-Z0-9]+$")
                    && userName.length() >= Constants.LENGTH.USER_NAME_MIN_LEN && userName.length() <= Constants.LENGTH.USER_NAME_MAX_LEN)
            {
                isUserNameRejected = false;
            }
            else
            {
                isUserNameRejected = true;
            }
            if (isUserNameRejected)
            {
                ToastUtil.show(this, R.string.inputusernamerror);
                initVerifycode();
                isValid = false;
            }
            else
            {
                // The user name is passed along with the password, so the check can compare the
                // two.
                int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(userName, intputPassword);
                if (iCheckPwdResult != CHECK_PWD_OK)
                {
                    ToastUtil.show(this, iCheckPwdResult);
                    isValid = false;
                }
                else
                {
                    if (StringUtils.isEmpty(inputRepassword))
                    {
                        ToastUtil.show(this, R.string.hintPassWordAgain);
                        isValid = false;
                    }
                    else
                    {
                        // 密码特殊字符判断
                        if (!intputPassword.matches("[\\x21-\\x7e]+"))
                        {
                            ToastUtil.show(getApplicationContext(), R.string.pwd_rule_zz);
                            isValid = false;
                        }
                        else
                        {
                            // 两次密码输入一致判断
                            if (!intputPassword.equals(inputRepassword))
                            {
                                ToastUtil.show(this, R.string.error_twopassword);
                                // Both fields are cleared so that the user types the password and
                                // its repeat again together.
                                password.setText("");
                                repassword.setText("");
                                isValid = false;
                            }
                            else
                            {
                                // Needs at least one digit and one letter and a length of 6 to 16.
                                // For example, "abc123" passes, "abcdef" fails and "a1" fails.
                                if (!intputPassword.matches("^(?=.*[0-9].*)(?=.*[a-zA-Z].*).{6,16}$"))
                                {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.pwd_unlegality,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    isValid = false;
                                }
                                else
                                {
                                    // 验证码判断
                                    if (Util.isEmpty(inputPhoneCode))
                                    {
                                        ToastUtil.show(this,
                                                R.string.error_verification_empty);
                                        isValid = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return isValid;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.topdefault_leftbutton:
                this.finish();
                break;
            case R.id.get_register_code:
                initVerifycode();
                break;
            case R.id.phoneRegister_button:
                // The dialog is shown before register() so it covers the whole request chain. A
                // failed check also fetches a new captcha image.
                if (verify())
                {
                    mDialog = RestUtil.createLoadingDialog(this,
                            getString(R.string.loading));
                    mDialog.show();
                    register();
                }
                else
                {
                    initVerifycode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Encrypts both passwords with SecurityUtils.encryptAESKey and sends them as a GET to
     * registerAPPToServer. The name and password are final so the success callback can hand them
     * to checkLogin unchanged.
     */
    private void register()
    {
        // 登录名
        final String inputUserName = registerLoadIdInputText.getText();
        // 密码
        final String intputPassword = password.getText();
        // 重复密码
        String inputRepassword = repassword.getText();
        // 短信验证码
        String inputPhoneCode = phoneCode.getText();
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("psw", SecurityUtils.encryptAESKey(intputPassword));
            jsonObj.put("repsw", SecurityUtils.encryptAESKey(inputRepassword));
            jsonObj.put("acct_type", UserNameTpye.ACOUNT_NAME.getValue());
            jsonObj.put("bindingParam", inputUserName);
            jsonObj.put("securityCode", inputPhoneCode);
            jsonObj.put("sessionID", this.sessionID);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null,TAG, "rest/registerAPPToServer?", jsonObj, null, new HttpResponse<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                String errorCode = RestUtil.getErrorCode(response);
                // On "0" the dialog stays open, because checkLogin dismisses it when its own
                // response arrives. On any other code the dialog closes and a new captcha is
                // fetched.
                if ("0".equals(errorCode))
                {
                    // 注册成功后自动登录
                    ToastUtil.show(RegisterActivity.this, R.string.register_error_8);
                    RegisterActivity.this.checkLogin(inputUserName,intputPassword);
                }
                else
                {
                    mDialog.dismiss();
                    ToastUtil.show(RegisterActivity.this,ErrorCode.getErrorMsg(errorCode));
                    initVerifycode();
                }
            }
        
            @Override
            public void onErrorResponse(Exception error)
            {
                mDialog.dismiss();
                ToastUtil.show(RegisterActivity.this, R.string.error_timeout_info);
            }
        });
    }

    /**
     * Reads the image over the network with URL.openStream on the calling thread and builds a
     * Drawable from it. It returns null when the URL is malformed or the stream cannot be read.
     */
    private Drawable loadImageFromNetwork(String imageUrl)
    {
        Drawable drawable = null;
        try
        {
            drawable = Drawable.createFromStream(
                    new URL(imageUrl).openStream(), "image.jpg");
        }
        catch (MalformedURLException e)
        {
            Logger.error(TAG, "Image url does not exist.",e);
        }
        catch (IOException e)
        {
            Logger.error(TAG, "Image file can not open.",e);
        }
        return drawable;
    }
    /**
     * 
     * checkLogin 检查用户登录
     * 
     * @param username
     *            String .
     * @param password
     *            String .
     */
    private void checkLogin(final String username, final String password)
    {
        // Either empty value cancels the loading dialog and shows a toast without sending a
        // request.
        if (username.isEmpty())
        {
            mDialog.cancel();
            ToastUtil.show(this, R.string.error_007);
        }
        else if (password.isEmpty())
        {
            mDialog.cancel();
            ToastUtil.show(this, R.string.error_password_empty);
        }
        else
        {
            // The login payload carries the account, the encrypted password, the IMEI (possibly
            // null), the app version and the stored phoneMac value.
            JSONObject checkLoginJsonData = new JSONObject();
            try
            {
                checkLoginJsonData.put("account", username);
                checkLoginJsonData.put("password", SecurityUtils.encryptAESKey(password));
                checkLoginJsonData.put("telIMEI", phoneImei);
                checkLoginJsonData.put("ver", Util.getAppVersionName());
                checkLoginJsonData.put("mac", BaseSharedPreferences.getString("phoneMac"));
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
            HttpProxy.getInstance().get(null, TAG,"rest/checkLoginNew?", checkLoginJsonData, null, new HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    String errorCode = RestUtil.getErrorCode(response);
                    // Dismissed before the branch, so both the success and the error path close
                    // the dialog.
                    mDialog.dismiss();
                    if ("0".equals(errorCode))
                    {
                        RegisterActivity.this.setUserState(2);
                        //判断是否需要设置密码问题
                        BaseSharedPreferences.setString("token", JsonUtil.getParameter(response, "returnToken"));
                        BaseSharedPreferences.setString("clientId",JsonUtil.getParameter(response, "returnClientId"));
                        BaseSharedPreferences.setString("account", username);
                        BaseSharedPreferences.setString("accountID", JsonUtil.getParameter(response, "accountID"));
                        BaseSharedPreferences.setString("phone", JsonUtil.getParameter(response, "phone"));
                        BaseSharedPreferences.setString("photoMD5", "");
                        BaseSharedPreferences.setString("nickName", JsonUtil.getParameter(response, "nickName"));
                        BaseSharedPreferences.setString("userAccount", username);
                        if(RegisterActivity.this.llAnswer.getVisibility()==View.VISIBLE){
                            RegisterActivity.this.setPasswordQuestion();
                        }else{
                            Intent intent = new Intent(RegisterActivity.this, BindingActivity.class);
                            intent.putExtra("skipType", ActiveSkipTpye.REGISTER_ACTIVITY.getValue());
                            RegisterActivity.this.startActivity(intent);
                        }
                    }
                    else
                    {
                        // By this point the account was already registered, so a failed login
                        // sends the user to LoginActivity and closes this screen.
                        ToastUtil.show(RegisterActivity.this, ErrorCode.getErrorMsg(errorCode));
                        Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
                        RegisterActivity.this.startActivity(intent);
                        RegisterActivity.this.finish();
                    }
                }
            
                @Override
                public void onErrorResponse(Exception error)
                {
                    mDialog.dismiss();
                    ToastUtil.show(RegisterActivity.this, R.string.error_timeout_info);
                }
            });
        }
    }

    /**
     * Its onFocusChange body is empty, so focus changes on the user name field trigger nothing.
     */
    private static class RegisterLoadIdOnFocusChangeListener implements OnFocusChangeListener{


        @Override
        public void onFocusChange(View v, boolean hasFocus){
        }
    }
    /**
     * Installs the focus listeners. The password field checks complexity when it loses focus, and
     * the repeat field checks that the two entries match.
     */
    public void listener()
    {
        RegisterLoadIdOnFocusChangeListener listener = new RegisterLoadIdOnFocusChangeListener();
        registerLoadIdInputText.getEdtInput().setOnFocusChangeListener(listener);
        
        password.getEdtInput().setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                // Clears the listener on the outer EditTextWithClear wrapper on every focus change
                // of the password field. The inner EditText keeps the listener set just above.
                registerLoadIdInputText.setOnFocusChangeListener(null);
                if (!hasFocus)
                {
                    int iCheckPwdResult = PasswordComplexCheck.checkPassComplexValid(registerLoadIdInputText.getText(), password.getText());
                    if (iCheckPwdResult != CHECK_PWD_OK)
                    {
                        ToastUtil.show(RegisterActivity.this, iCheckPwdResult);
                    }
                }
            }
        });
        
        repassword.getEdtInput().setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Shows the mismatch toast only when the repeat field loses focus and focus has
                // not moved to the password field, so going back to edit the first field gives no
                // warning.
                if (!hasFocus
                        && !RegisterActivity.this.password.getEdtInput().isFocused()
                        && !repassword.getText()
                        .equals(password.getText())){
                    ToastUtil.show(RegisterActivity.this,
                            R.string.error_twopassword);
                }
            }
        });
    }
    
    /**
     * Builds systemPara with setType SET_SECURITY_QUESTIONS and a one-element securityInfoList
     * holding the encrypted answer and questionKey. It posts this as a form field together with
     * the clientId and token that checkLogin saved, to a path prefixed with RestUtil.getPath().
     */
    public void setPasswordQuestion(){
        JSONObject usertemPara = new JSONObject();
        try{
            usertemPara.put("setType", "SET_SECURITY_QUESTIONS");
            JSONArray questionArray = new JSONArray();
            JSONObject questionObject = new JSONObject();
            questionObject.put("answer", SecurityUtils.encryptAESKey(etwAnswer
                    .getText()));
            questionObject.put("questionKey", questionKey);
            questionArray.put(questionObject);
            usertemPara.put("securityInfoList", questionArray);
        }catch(JSONException e){
            Logger.error(TAG, "Set password question failed because init json failed.",e);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", BaseSharedPreferences.getString("clientId"));
        params.put("token", BaseSharedPreferences.getString("token"));
        params.put("systemPara", usertemPara.toString());
        // Passes the activity inside a SoftReference instead of the null context used by the GET
        // calls above.
        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG, 
                RestUtil.getPath() + "rest/systemSettingAPP?", 
                params, null, new HttpResponse<String>(){

            @Override
            public void onResponse(String response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // The response arrives as a String. If the body cannot be parsed, responeseJson
                // stays null, the error is logged and nothing else is shown.
                JSONObject responeseJson = null;
                try
                {
                    responeseJson = new JSONObject(response);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG,"", e);
                }
                
                if (responeseJson != null)
                {
                    String errorCode = RestUtil.getErrorCode(responeseJson);
                    if ("0".equals(errorCode)){
                        Intent setUserInfoActivity = new Intent(RegisterActivity.this, UserInfoActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                        // UserInfoActivity in the task before showing it.
                        setUserInfoActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(setUserInfoActivity);
                    }else{
                        ToastUtil.show(RegisterActivity.this, ErrorCode.getErrorMsg(errorCode));
                    }
                }
            }
            
            @Override
            public void onErrorResponse(Exception error) {
                mDialog.dismiss();
                ToastUtil.show(RegisterActivity.this, R.string.set_userinfo_faild);
            }
            
        });
    }
    @Override
    protected void onDestroy()
    {
        // Each static field is cleared only while it still points at this instance's view, so a
        // newer RegisterActivity created before this one is destroyed keeps its own references.
        if (phoneRegisterLayout != null && phoneRegisterLayout == findViewById(R.id.phoneRegisterLayout))
        {
            phoneRegisterLayout = null;
        }
        if (registerButton != null && registerButton == findViewById(R.id.phoneRegister_button))
        {
            registerButton = null;
        }
        super.onDestroy();
    }

    /**
     * new Handler() binds to the calling thread's Looper; the callers are touch listeners on the
     * UI thread. After 200 ms the Runnable reads phoneRegisterLayout afresh and does nothing if
     * onDestroy has nulled it. A negative offset scrolls to the top; for example, -50 gives
     * scrollTo(0, 0).
     */
    public static void scrollToBottom(final int offset)
    {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                ScrollView layout = phoneRegisterLayout;
                if (layout == null)
                {
                    return;
                }
                if(offset < 0){
                    layout.scrollTo(0, 0);
                }else{
                    layout.scrollTo(0, offset);
                }
            }
        }, 200);
    }

}
