/*
 * Lets the signed-in account join an existing family after proving it knows the ONT password, and
 * also the ONT user name when Util reports an SSL-capable or mobile ONT. The join button validates
 * the inputs and starts CheckPasswordAsyncNetworkTask. Its result returns through a BaseHandler to
 * callBack(Message), which on success calls the addFamilyUsers REST endpoint. A successful reply
 * rewrites the cached family data in BaseSharedPreferences and restarts at WelcomeActivity. The
 * intent extras read in initNoticeTitle set familyId and skipType for the later steps, and one
 * loading dialog, mDialog, is shared by both network steps.
 */
package com.huawei.netopen.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.enums.user.JoinFamilySendTpye;
import com.huawei.netopen.common.enums.user.UserManagerTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp.HttpResponse;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.morefind.familyinfo.CheckPasswordAsyncNetworkTask;
import com.huawei.netopen.sc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入既有家庭
 */
public class JoinFamilyActivity extends UIActivity implements OnClickListener, BaseHandlerCallBack
{
    private final static String TAG = JoinFamilyActivity.class.getName();

    private ImageView topLeftBackBtnImg;

    private TextView topDefaultRightTxt;

    private TextView topNoticeTv;
    
    private TextView topCenterTv;

    private EditTextWithClear ontPwdEdt;

    /**
     * Family to join, taken from the "familyID" intent extra; it is sent in the request and stored
     * on success.
     */
    private String familyId = "";
    
    /**
     * Taken from the "skipType" intent extra; it decides whether leaving this screen logs out or
     * only finishes.
     */
    private String skipType = "";
    
    private Button joinFamilyBtn;
    
    private CheckBox savePwdCheckBox;

    private LinearLayout lytOntUserName;

    private EditTextWithClear ontUserName;

    private View viewLine;

    private ImageView enterPasswardTip;
    
    /**
     * Loading dialog, created on first use and then reused by showWaitingScreen and
     * dismissWaitingScreen.
     */
    private Dialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joinfamily);
        // initComponents must run before initOnClickListener, because the listeners are attached
        // to views looked up there.
        initView();
    }
    
    private void initView()
    {
        initComponents();
        initOnClickListener();
    }
    
    /**
     * 初始化控件
     */
    private void initComponents()
    {
        ontPwdEdt = (EditTextWithClear)findViewById(R.id.joinfamily_inputontpwd);
        ontPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ontPwdEdt.setHint(R.string.createfamily_notice_inputontpwd);
        ViewHelper.applySecurityEditText(ontPwdEdt.getEdtInput());

        // The user-name row and its divider are shown and looked up only in this case, so
        // ontUserName stays null otherwise. Every later use repeats this same condition before
        // touching it.
        if (Util.isOntSupportSSL() || Util.isMobileOnt())
        {
            viewLine = findViewById(R.id.joinfamily_line);
            viewLine.setVisibility(View.VISIBLE);
            lytOntUserName = (LinearLayout)findViewById(R.id.joinfamily_lyt);
            lytOntUserName.setVisibility(View.VISIBLE);
            ontUserName = (EditTextWithClear)findViewById(R.id.joinfamily_inputusername);
            ontUserName.setHint(R.string.createfamily_notice_inputontusername);
        }

        joinFamilyBtn = (Button)findViewById(R.id.joinfamily_join);
        joinFamilyBtn.setOnClickListener(this);

        View topDefault = findViewById(R.id.top_default_view);
        topLeftBackBtnImg = (ImageView)topDefault.findViewById(R.id.topdefault_leftbutton);
        topDefaultRightTxt = (TextView)topDefault.findViewById(R.id.topdefault_righttext);
        topDefaultRightTxt.setVisibility(View.GONE);
        
        savePwdCheckBox = (CheckBox)findViewById(R.id.dialog_checkBox);

        topCenterTv = (TextView)findViewById(R.id.topdefault_centertitle);
        topCenterTv.setText(R.string.join_family);
        topNoticeTv = (TextView)findViewById(R.id.joinfamily_topnotice);
        // Called last, after the title-bar views exist, because it may hide the back arrow and
        // show the right-hand text.
        initNoticeTitle();
        
        enterPasswardTip = (ImageView)findViewById(R.id.iv_usb_tip);
    }
    
    /**
     * 初始化提示文字
     */
    private void initNoticeTitle()
    {
        Intent intent = getIntent();
        // The notice is filled from three values in this order: the cached ONT model, the creator
        // account from the intent, and the family name from the intent.
        String ontName = BaseSharedPreferences.getString("Model");
        String userName =
                StringUtils.getValue(intent.getStringExtra("createUserAccount"));
        String familyName =
                StringUtils.getValue(intent.getStringExtra("familyName"));
        skipType = StringUtils.getValue(intent.getStringExtra("skipType"));
        // When the screen comes from registration, the back arrow is swapped for a logout text,
        // and both routes lead to callBack().
        if (skipType.equals(ActiveSkipTpye.REGISTER_ACTIVITY.getValue()))       //注册过来
        {
            topLeftBackBtnImg.setVisibility(View.GONE);
            topDefaultRightTxt.setVisibility(View.VISIBLE);
            topDefaultRightTxt.setText(R.string.loginout);
        }
        familyId =
                StringUtils.getValue(intent.getStringExtra("familyID"));
        topNoticeTv.setText(StringUtils.getI18nString(getResources().getString(R.string.joinfamily_notice),
                new String[] {ontName, userName, familyName}));
    }
    
    /**
     * 控件点击事件
     */
    private void initOnClickListener()
    {
        topLeftBackBtnImg.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callBack();
            }
        });
        
        topDefaultRightTxt.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callBack();
            }
        });

        // Each tap builds and shows a new password-help dialog whose only button dismisses it.
        enterPasswardTip.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                LayoutInflater factory = LayoutInflater.from(JoinFamilyActivity.this);
                final AppBasicDialog passwordTipDialog =
                        new AppBasicDialog(JoinFamilyActivity.this, R.style.appBasicDialog);
                View viewTogetPassword = factory.inflate(R.layout.dialog_toget_password, null);
                passwordTipDialog.addContentView(viewTogetPassword, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                Button positiveBtn = (Button)viewTogetPassword.findViewById(R.id.positive_btn);
                positiveBtn.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        passwordTipDialog.dismiss();
                    }
                });
                passwordTipDialog.show();
            }
        });

        savePwdCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Unchecking "save password" only shows an information dialog with a single
                // acknowledge button. It does not re-check the box, so the choice stands.
                if (!isChecked)
                {
                    AppBasicDialog.Builder checkDialog = new AppBasicDialog.Builder(JoinFamilyActivity.this, Boolean.FALSE);
                    checkDialog.setTitle(R.string.storage_tip);
                    checkDialog.setMessage(R.string.storage_tip_content);
                    checkDialog.setNegativeButton(R.string.storage_i_know,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                    // The positive button is cleared, leaving the acknowledge button as the only
                    // way to close the dialog.
                    checkDialog.setPositiveButton(null, null);
                    checkDialog.create().show();
                }
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.joinfamily_join)
        {
            // The user name is checked before the password, so when both are empty only the
            // user-name toast appears. The request is sent only when every required field is
            // non-empty.
            if ((Util.isOntSupportSSL() || Util.isMobileOnt()) && Util.isEmpty(ontUserName.getText()))
            {
                ToastUtil.show(this, R.string.check_ont_username_null);
            }
            else if (Util.isEmpty(ontPwdEdt.getText()))
            {
                ToastUtil.show(this, R.string.checked_pwd_null);
            }
            else
            {
                onSubmit();
            }
        }

    }
    
    /**
     * Builds a one-element array holding the current account and nickname from shared preferences.
     * If JSONException is thrown, the error is logged and the array may be returned empty.
     */
    private JSONArray putJsonObject()
    {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try
        {
            object.put("bindingParam",
                    BaseSharedPreferences.getString("account"));
            object.put("nikeName", BaseSharedPreferences.getString("nickName"));
            array.put(object);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        return array;
    }
    
    /**
     * 点击提交校验ONT密码
     */
    private void onSubmit()
    {
        // The dialog stays up until callBack(Message) dismisses it when the password check reports
        // back.
        showWaitingScreen();
        // The handler routes the task's result message back to callBack(Message) on this activity.
        BaseHandler<BaseHandlerCallBack> mHandler = new BaseHandler<>(this);
        if (Util.isOntSupportSSL() || Util.isMobileOnt())
        {
            // This constructor also receives the user name. The other branch passes only the
            // password, matching whether the user-name field exists.
            CheckPasswordAsyncNetworkTask task =
                    new CheckPasswordAsyncNetworkTask(this, ontUserName.getText(), ontPwdEdt.getText(), mHandler);
            // The check runs on the executor from ThreadUtils.getSingleExecutorservice rather than
            // the default AsyncTask executor.
            task.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
        }
        else
        {
            CheckPasswordAsyncNetworkTask task =
                new CheckPasswordAsyncNetworkTask(this, ontPwdEdt.getText(), mHandler);
            task.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
        }
    }
    
    /**
     * 加入家庭
     */
    private void joinFamily()
    {
        // The request carries the session token and clientId, the target family, the account type
        // derived from the stored account, the account list as a JSON string, and the ONESELF send
        // type.
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("token",
                    BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId",
                BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("familyID", familyId);
            mJsonObject.put("acct_type",
                    RestUtil.checkRegisteNameType(BaseSharedPreferences.getString("account")));
            mJsonObject.put("accountList", putJsonObject().toString());
            mJsonObject.put("sendType", JoinFamilySendTpye.ONESELF.getValue());
        }
        catch (JSONException e)
        {
            // On JSONException the request is still sent, carrying only the fields added before
            // the failure.
            Logger.error(TAG, "JoinFamilyActivity msg error");
        }
        // Shown again here because callBack(Message) dismissed the dialog just before calling this
        // method.
        showWaitingScreen();
        HttpProxy.getInstance().get(null, TAG, "rest/addFamilyUsers?", mJsonObject, null, new HttpResponse<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject responseObj)
            {
                try
                {
                    dismissWaitingScreen();
                    String errCode = RestUtil.getErrorCode(responseObj);
                    // Only the error code "0" counts as success. Any other code is shown to the
                    // user as a toast with the message from ErrorCode, and the user stays on this
                    // screen.
                    if ("0".equals(errCode))
                    {
                        Logger.debug(TAG, "Join family success");
                        BaseSharedPreferences.setString("familyID", familyId);
                        setUserState(0);
                        setBindState(0);
                        setOntState(0);
                        BaseSharedPreferences.setString("isUserManger",
                                        UserManagerTpye.IS_COMMON.getValue());
                        // The ONT credentials are saved only when the box is checked. The user
                        // name is passed as an empty string on ONTs that have no user-name field.
                        if (savePwdCheckBox.isChecked())
                        {
                            OntPwdService ontPwdService = new OntPwdService(JoinFamilyActivity.this);
                            ontPwdService.saveOntPwd((Util.isOntSupportSSL() || Util.isMobileOnt())?ontUserName.getText():"", ontPwdEdt.getText());
                        }
                        String familyName = StringUtils.getValue(getIntent().getStringExtra("familyName"));
                        BaseSharedPreferences.setString("familyName",familyName);
                        // Cached device lists, ONT length and custom scenes are emptied so the
                        // home page reloads them for the newly joined family.
                        BaseSharedPreferences.setString("homePageCatche","smartDeviceList","");
                        BaseSharedPreferences.setString("homePageCatche","deviceList","");
                        BaseSharedPreferences.setString("OntLength", "");
                        BaseSharedPreferences.setString("CustomSceneList","");
                        BaseSharedPreferences.setString("beforeFamilyID", familyId);
                        Intent intent = new Intent(JoinFamilyActivity.this, WelcomeActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if WelcomeActivity is already in the task,
                        // the activities above it are closed. This screen finishes as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        Logger.debug(TAG, "Join family code:" + errCode);
                        ToastUtil.show(JoinFamilyActivity.this, ErrorCode.getErrorMsg(errCode));
                    }
                }
                catch (NotFoundException e)
                {
                    Logger.error(TAG, "", e);
                }
            }

            // A transport failure is only logged and the dialog hidden; no message is shown to the
            // user.
            @Override
            public void onErrorResponse(Exception error)
            {
                Logger.error(TAG, "addFamilyUsers", error);
                dismissWaitingScreen();
            }
        });
    }
    
    private void showWaitingScreen()
    {
        // The dialog is created once. Later calls re-show it only if it is hidden, so repeated
        // calls never stack dialogs.
        if (mDialog == null)
        {
            mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
            mDialog.show();
        }
        else if (!mDialog.isShowing())
        {
            mDialog.show();
        }
    }
    
    /**
     * Safe to call when no dialog was ever created or when it is already hidden.
     */
    private void dismissWaitingScreen()
    {
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        
        // Back goes through the same registration-aware exit as the title-bar controls.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            callBack();
        }
        // Returns false for every key, so no key, including back, is reported as consumed.
        return false;
    }
    //注册触发的跳转关闭所有界面，登陆触发的跳转返回上一界面
    private void callBack()
    {
        if (skipType.equals(ActiveSkipTpye.REGISTER_ACTIVITY.getValue()))
        {
            loginOut(this);
        }
        else finish();
    }

    /**
     * Receives the password-check result from the handler. Only a message whose what is 0 goes on
     * to joinFamily; any other value just closes the loading dialog.
     */
    @Override
    public void callBack(Message msg)
    {
        dismissWaitingScreen();
        if (msg.what == 0)
        {
            joinFamily();
        }
    }
}
