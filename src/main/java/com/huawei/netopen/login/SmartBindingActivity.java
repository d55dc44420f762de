/*
 * Shows the screen where the user enters the gateway (ONT) management password, to create a
 * family, bind or initialise a gateway, or replace the current one. initView reads the
 * operateType, Model, ChallengeCode and skipType extras, picks the layout and sets the labels and
 * visible rows. The button listener chosen in initOnClickListener copies the inputs into fields
 * and checks them. It then starts CheckPasswordAsyncNetworkTask or AsyncLoginTask with a
 * BaseHandler, and the result comes back through callBack(Message). On message 0 outside init mode
 * it opens ActivateWoCloudActivity or sends the replaceONT request; on INIT_GATEWAY it moves on to
 * StartupProgressActivity.
 */
package com.huawei.netopen.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.main.StartupProgressActivity;
import com.huawei.netopen.morefind.familyinfo.CheckPasswordAsyncNetworkTask;
import com.huawei.netopen.sc.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseHandlerCallBack so the tasks started here can report back to this activity
 * through callBack(Message).
 */
public class SmartBindingActivity extends UIActivity
        implements BaseHandler.BaseHandlerCallBack {
    private static final String TAG = SmartBindingActivity.class.getName();

    /**
     * callBack(Message) compares this code with msg.what, so it must stay different from 0, which
     * callBack handles as a separate branch.
     */
    private static final int INIT_GATEWAY = 100;

    /**
     * Maximum family-name length when the stored LanguageType is not the R.string.english text.
     */
    private static final int DEFAULT_FAMILY_NAME_LENGTH = 15;

    /**
     * Maximum family-name length when the stored LanguageType equals the R.string.english text.
     */
    private static final int EN_FAMILY_NAME_LENGTH = 21;

    private Button btnOntBanding = null;

    private TextView bindPageTopDefaultCenterTxt;

    private EditTextWithClear etwcFamilyName;

    private EditTextWithClear etwcOntAccount;

    private EditTextWithClear etwcOntPsd;

    private CheckBox savePwdCheckBox;

    private ImageView ivBackButton = null;

    private TextView topDefaultRightTxt;

    /**
     * Read from preferences in init(); under isBelarusVersion a non-empty value turns the screen
     * into plain binding with no family-name row.
     */
    private String familyID = null;

    /**
     * Set when the skipType extra equals ActiveSkipTpye.REGISTER_ACTIVITY; it makes back log out
     * instead of just finishing.
     */
    private boolean isFromRegist = false;

    /**
     * isInit and isReplace both come from the operateType extra, so at most one of them is true.
     */
    private boolean isInit;

    private boolean isReplace = false;

    /**
     * Set in onCreate before init(), because initView uses it to pick the layout and labels.
     */
    private boolean isSCVersion = false;

    /**
     * familyName, ontPassword and ontAccount are copies of the inputs taken on each button click;
     * the tasks and callBack(Message) read these fields, not the views.
     */
    private String familyName;

    private String ontPassword;

    /**
     * Assigned only when Util.isOntSupportSSL() or Util.isMobileOnt() is true, otherwise it keeps
     * its earlier value.
     */
    private String ontAccount;

    private TextView tvOntInfo;

    /**
     * Loading dialog shown while replaceONT runs; both response callbacks dismiss it.
     */
    private Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉导航栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Default layout; initView may swap it for ont_binding_sc before any findViewById, so
        // every lookup resolves against the final layout.
        setContentView(R.layout.ont_binding);
        isSCVersion = Util.isScWoVersion(getApplicationContext());
        init();
    }

    private void init() {
        // Must be loaded before initView, which checks whether it is empty.
        familyID = BaseSharedPreferences.getString("familyID");
        initView();
        initOnClickListener();
    }

    private void initView() {
        Intent intent = getIntent();
        String operateType = intent.getStringExtra("operateType");
        if ("init".equals(operateType)) {
            isInit = true;
        } else if ("replace".equals(operateType)) {
            isReplace = true;
        }
        // Non-init flows with isSCVersion use their own layout; this has to happen before the view
        // lookups below.
        if (!isInit && isSCVersion) {
            setContentView(R.layout.ont_binding_sc);
        }

        String challengeCode;
        // A missing ChallengeCode is stored as an empty string, so a value left from an earlier
        // launch is always replaced.
        if (intent.getStringExtra("ChallengeCode") != null) {
            challengeCode = intent.getStringExtra("ChallengeCode");
        }
        else {
            challengeCode = "";
        }
        BaseSharedPreferences.setString("ChallengeCode", challengeCode);
        // Used only to choose the tvOntInfo text when it is non-empty.
        String ontModel = StringUtils
                .getValue(intent.getStringExtra("Model"));

        btnOntBanding = (Button) findViewById(R.id.btn_ont_banding);

        View bindPageTopDefault = findViewById(R.id.smart_ont_binding);
        bindPageTopDefaultCenterTxt = (TextView) bindPageTopDefault
                .findViewById(R.id.topdefault_centertitle);
        etwcFamilyName = (EditTextWithClear) findViewById(R.id.etwc_family_name);
        ivBackButton = (ImageView) bindPageTopDefault
                .findViewById(R.id.topdefault_leftbutton);
        topDefaultRightTxt = (TextView) bindPageTopDefault
                .findViewById(R.id.topdefault_righttext);
        // Hidden by default; it is shown later only for the register flow or the isSCVersion
        // non-init flow.
        topDefaultRightTxt.setVisibility(View.GONE);
        savePwdCheckBox = (CheckBox) findViewById(R.id.dialog_checkBox);
        tvOntInfo = (TextView) findViewById(R.id.create_family_binding_info);
        if (!isInit && isSCVersion) {
            tvOntInfo.setVisibility(View.GONE);
        }
        // Belarus build with an existing family: bind to that family and hide the family-name row;
        // every other case shows the create-family texts.
        if (Util.isBelarusVersion(getApplicationContext())
                && !familyID.isEmpty()) {
            bindPageTopDefaultCenterTxt.setText(R.string.bindingpage_title);
            btnOntBanding.setText(R.string.bindingpage_title);
            findViewById(R.id.vi_family_name).setVisibility(View.GONE);
            tvOntInfo.setText(R.string.bindingpage_title);
        }
        else {
            btnOntBanding.setText(R.string.create_family);
            if (!isInit && isSCVersion) {
                btnOntBanding.setText(R.string.dialog_next);
            }
            bindPageTopDefaultCenterTxt.setText(R.string.create_family);
            String nickName = BaseSharedPreferences.getString("nickName");
            // Pre-fills the name as the stored nickName followed by the de_family string, and only
            // when a nickName is stored.
            if (!nickName.isEmpty()) {
                etwcFamilyName.setText(nickName
                        + getResources().getString(R.string.de_family));
            }
            etwcFamilyName.setHint(R.string.please_input_familyname);
            // For example, a LanguageType equal to R.string.english allows 21 characters; any
            // other value allows 15.
            boolean isEnglish =getString(R.string.english).equals(BaseSharedPreferences.getString("LanguageType")) ;
            etwcFamilyName.setLength(isEnglish ? EN_FAMILY_NAME_LENGTH : DEFAULT_FAMILY_NAME_LENGTH);
        }

        // Init mode overrides the texts set above; the button label is set twice and the last
        // call, R.string.confirm, wins.
        if (isInit) {
            bindPageTopDefaultCenterTxt.setText(R.string.bindingpage_title);
            btnOntBanding.setText(R.string.bindingpage_title);
            findViewById(R.id.vi_family_name).setVisibility(View.GONE);
            tvOntInfo.setVisibility(View.GONE);
            btnOntBanding.setText(R.string.confirm);
            ImageView imvTip = (ImageView) findViewById(R.id.iv_usb_tip);
            imvTip.setVisibility(View.VISIBLE);
            // The tip image opens the dialog and the dialog's own positive button closes it; both
            // listeners share the same dialog instance.
            View viewTogetPassword = LayoutInflater.from(this).inflate(
                    R.layout.dialog_toget_password, null);
            AppBasicDialog iVDialog = new AppBasicDialog(this,R.style.appBasicDialog);
            iVDialog.addContentView(viewTogetPassword, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imvTip.setOnClickListener(new ViewDialogListener(iVDialog, true));
            viewTogetPassword.findViewById(R.id.positive_btn).setOnClickListener(
                    new ViewDialogListener(iVDialog, false));
        }
        else if (isSCVersion) {
            ImageView imvTip = (ImageView) findViewById(R.id.iv_usb_tip);
            imvTip.setVisibility(View.VISIBLE);
            View viewTogetPassword = LayoutInflater.from(this).inflate(
                R.layout.dialog_toget_password, null);
            AppBasicDialog iVDialog = new AppBasicDialog(this, R.style.appBasicDialog);
            iVDialog.addContentView(viewTogetPassword, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imvTip.setOnClickListener(new ViewDialogListener(iVDialog, true));
            viewTogetPassword.findViewById(R.id.positive_btn).setOnClickListener(
                new ViewDialogListener(iVDialog, false));
        }
        // The account row starts hidden and is shown only when Util.isOntSupportSSL() or
        // Util.isMobileOnt() is true; the same check decides whether the listeners ask for an
        // account.
        etwcOntAccount = (EditTextWithClear) findViewById(R.id.etwc_bind_account);
        etwcOntAccount.setHint(R.string.check_ont_username_null);
        etwcOntAccount.setVisibility(View.GONE);
        findViewById(R.id.ll_bind_account).setVisibility(View.GONE);
        etwcOntPsd = (EditTextWithClear) findViewById(R.id.etwc_bind_psd);
        etwcOntPsd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        etwcOntPsd.setHint(R.string.please_input_ont_manage_password);
        ViewHelper.applySecurityEditText(etwcOntPsd.getEdtInput());
        if(Util.isOntSupportSSL() || Util.isMobileOnt()){
            findViewById(R.id.ll_bind_account).setVisibility(View.VISIBLE);
            etwcOntAccount.setVisibility(View.VISIBLE);
        }
        // Runs before the replace block, which can override tvOntInfo again.
        if (!ontModel.isEmpty()) {
            if(Util.isBelarusVersion(this)){
                tvOntInfo.setText(R.string.please_open_the_wifi);
            }else{
                tvOntInfo.setText(R.string.create_family_head_tip);
            }
        }

        // 获取启动页面类型判断是否从退出后的注册页面跳转过来的.
        String skipType = StringUtils
                .getValue(intent.getStringExtra("skipType"));
        // Coming from registration, the top-right text becomes logout and the back arrow is
        // hidden.
        if (skipType.equals(ActiveSkipTpye.REGISTER_ACTIVITY.getValue())) {
            isFromRegist = true;
            topDefaultRightTxt.setVisibility(View.VISIBLE);
            topDefaultRightTxt.setText(R.string.loginout);
            ivBackButton.setVisibility(View.GONE);
        }
        // Runs after the register block, so R.string.out wins when both conditions hold.
        if (isSCVersion && !isInit) {
            topDefaultRightTxt.setVisibility(View.VISIBLE);
            topDefaultRightTxt.setText(R.string.out);
            ivBackButton.setVisibility(View.GONE);
        }
        // Replace mode hides the family-name row and restores saved credentials.
        if (isReplace) {
            findViewById(R.id.vi_family_name).setVisibility(View.GONE);
            etwcOntPsd.setHint(R.string.please_input_ont_manage_password);
            bindPageTopDefaultCenterTxt.setText(R.string.change_smart_router);
            btnOntBanding.setText(R.string.change);
            tvOntInfo.setText(R.string.please_input_ont_manage_password);

            // The listener is attached before setChecked, so restoring a true state fires it and
            // writes savepwdstate2 again.
            savePwdCheckBox.setOnCheckedChangeListener(new PwdChangeListener());
            savePwdCheckBox.setChecked("true".equals(BaseSharedPreferences.getString(
                "savepwdstate2")));
            // LOCAL_USER_NAME2 and LOCAL_USER_PWD2 are written by callBack(Message) after a
            // replace-mode login, as empty strings when the box was unchecked.
            if (savePwdCheckBox.isChecked()) {
                if(Util.isOntSupportSSL() || Util.isMobileOnt()){
                    etwcOntAccount.setText(BaseSharedPreferences.getString("LOCAL_USER_NAME2"));
                }
                etwcOntPsd.setText(BaseSharedPreferences.getString("LOCAL_USER_PWD2"));
            }
        }
    }

    /**
     * Shared by the back arrow and the hardware back key, so both follow the same rule.
     */
    private void callBack() {
        if (isFromRegist) {
            Logger.debug(TAG, "callBack loginOut");
            loginOut(SmartBindingActivity.this);
        }
        else {
            finish();
        }
    }

    private void initOnClickListener() {
        ivBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callBack();
            }
        });

        // The top-right text logs out in every flow that shows it.
        topDefaultRightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOut(SmartBindingActivity.this);
            }
        });
        // Matches the layout choice in initView: the isSCVersion non-init flow gets its own
        // validation.
        if (isSCVersion && !isInit) {
            btnOntBanding.setOnClickListener(sichuanButtonListener);
        }
        else {
            btnOntBanding.setOnClickListener(commonButtonListener);
        }
    }

    /**
     * Nothing happens unless the network state is 1 and any lock has ended. It then checks in
     * order the family name (required and passing checkName), the account when needed, and the
     * password, and stops at the first failure. Finally it starts CheckPasswordAsyncNetworkTask
     * with a handler that calls callBack(Message).
     */
    private View.OnClickListener sichuanButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (NetworkUtils.getNetworkState(SmartBindingActivity.this) == 1) {
                long lockTime = BaseSharedPreferences.getLong("lockedTime");
                long cuurent = (new Date()).getTime();
                // lockedTime is an absolute time in milliseconds; while it is still in the future
                // the click only shows the wait.
                if (cuurent < lockTime) {
                    // Integer division truncates: 45,900 ms left shows 45 seconds.
                    int second = (int) ((lockTime - cuurent) / 1000);
                    Toast.makeText(
                            SmartBindingActivity.this,
                            getResources().getString(R.string.you_in_locked)
                            + second
                            + getResources().getString(
                            R.string.late_second_operate),
                            2000).show();
                }
                else {
                    // The fields are updated before validation, so even a rejected click
                    // overwrites them.
                    setOntPassword(etwcOntPsd.getText());
                    setFamilyName(etwcFamilyName.getText());
                    if (getFamilyName().isEmpty()) {
                        ToastUtil.show(SmartBindingActivity.this,
                                R.string.please_input_familyname);
                    }
                    else if(VerificationUtil.checkName(getFamilyName())){
                        ToastUtil.show(SmartBindingActivity.this,
                            R.string.contains_illegal_characters_tip);
                    }
                    else {
                        // The account is checked before the password, so an empty account is
                        // reported first.
                        if(Util.isOntSupportSSL() || Util.isMobileOnt()){
                            setOntAccount(etwcOntAccount.getText());
                            if(getOntAccount().isEmpty()){
                                ToastUtil.show(SmartBindingActivity.this, R.string.check_ont_username_null);
                                return;
                            }
                        }
                        if (getOntPassword().isEmpty()) {
                            ToastUtil
                            .show(SmartBindingActivity.this, R.string.please_input_ont_manage_password);
                        }
                        else {
                            Logger.debug(TAG, "Goto CheckPwd AsyncNetworkTask");
                            BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(
                                    SmartBindingActivity.this);
                            CheckPasswordAsyncNetworkTask task = new CheckPasswordAsyncNetworkTask(
                                    SmartBindingActivity.this, getOntAccount(), getOntPassword(), mHandler);
                            // Runs on the shared single executor from ThreadUtils, not on the
                            // caller's thread.
                            task.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);
                        }
                    }
                }
            }
        }
    };

    /**
     * Same network and lock checks as sichuanButtonListener. The family name is checked only when
     * the build is not Belarus and the mode is neither init nor replace. Replace mode then logs in
     * with AsyncLoginTask, and the other modes go through checkPassword().
     */
    private View.OnClickListener commonButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (NetworkUtils.getNetworkState(SmartBindingActivity.this) == 1) {
                long lockTime = BaseSharedPreferences.getLong("lockedTime");
                long cuurent = (new Date()).getTime();
                if (cuurent < lockTime) {
                    int second = (int) ((lockTime - cuurent) / 1000);
                    Toast.makeText(
                            SmartBindingActivity.this,
                            getResources().getString(R.string.you_in_locked)
                            + second
                            + getResources().getString(
                                    R.string.late_second_operate),
                            2000).show();
                }
                else {
                    setOntPassword(etwcOntPsd.getText());
                    setFamilyName(etwcFamilyName.getText());
                    // In these modes no family-name row is shown, so its text is not checked.
                    if(!Util.isBelarusVersion(getApplicationContext())
                        && !isInit && !isReplace){
                        if (getFamilyName().isEmpty()) {
                            ToastUtil.show(SmartBindingActivity.this,
                                R.string.please_input_familyname);
                            return;
                        }
                        if(VerificationUtil.checkName(getFamilyName())){
                            ToastUtil.show(SmartBindingActivity.this,
                                R.string.contains_illegal_characters_tip);
                            return;
                        }
                    }

                    if(Util.isOntSupportSSL() || Util.isMobileOnt()){
                        setOntAccount(etwcOntAccount.getText());
                        if(getOntAccount().isEmpty()){
                            ToastUtil.show(SmartBindingActivity.this, R.string.check_ont_username_null);
                            return;
                        }
                    }

                    if (getOntPassword().isEmpty()) {
                        ToastUtil.show(SmartBindingActivity.this,
                                R.string.please_input_ont_manage_password);

                    }
                    else {
                        // The last AsyncLoginTask argument matches whether an account is passed:
                        // false with the password only, true with account and password.
                        if (isReplace) {
                            BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(
                                    SmartBindingActivity.this);
                            AsyncLoginTask loginTask;
                            if(!Util.isOntSupportSSL() && !Util.isMobileOnt()){
                                loginTask = new AsyncLoginTask(
                                        SmartBindingActivity.this, mHandler,
                                        getOntPassword(), false);
                            }else{
                                loginTask = new AsyncLoginTask(
                                        SmartBindingActivity.this, mHandler,
                                        getOntAccount(),getOntPassword(), true);
                            }

                            // Started with execute(), unlike the password tasks, which use the
                            // single executor from ThreadUtils.
                            loginTask.execute();
                        }
                        else {
                            Logger.debug(TAG, "Check pwd");
                            checkPassword();
                        }
                    }
                }
            }
        }
    };

    /**
     * The task gets the family name and the save-password state. Only in init mode does it also
     * get a handler, through setInitGetWay, so that is the only case in which this method hands
     * the task a handler to call back.
     */
    private void checkPassword() {
        CheckPasswordAsyncNetworkTask task = new CheckPasswordAsyncNetworkTask(
                this, getOntAccount(), getOntPassword(), getFamilyName(), savePwdCheckBox.isChecked());
        if (isInit) {
            Logger.debug(TAG, "Is initialization");
            BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(
                    this);
            task.setInitGetWay(true, mHandler);
        }
        task.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);
    }

    /**
     * Stores the box state as the string "true" or "false"; initView restores it by comparing with
     * "true".
     */
    private static class PwdChangeListener
            implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            BaseSharedPreferences.setString("savepwdstate2", "" + isChecked);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through callBack(), so the register flow logs out instead of finishing.
            callBack();
        }
        // Returns false for every key, so none is marked as consumed here.
        return false;
    }

    private String getFamilyName() {
        return familyName;
    }

    private void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    private String getOntPassword() {
        return ontPassword;
    }

    private void setOntPassword(String ontPassword) {
        this.ontPassword = ontPassword;
    }

    public String getOntAccount() {
        return ontAccount;
    }

    public void setOntAccount(String ontAccount) {
        this.ontAccount = ontAccount;
    }

    @Override
    public void callBack(Message msg) {
        if (msg.what == 0 && !isInit) {
            if (isSCVersion) {
                Intent intent = new Intent(SmartBindingActivity.this,
                        ActivateWoCloudActivity.class);
                intent.putExtra("familyName", getFamilyName());
                startActivity(intent);
            }
            else {
                // Saves the credentials when the box is checked and clears them otherwise, before
                // replaceOnt is called.
                BaseSharedPreferences
                        .setString("LOCAL_USER_NAME2", savePwdCheckBox.isChecked() ? getOntAccount() : "");
                BaseSharedPreferences.setString("LOCAL_USER_PWD2", savePwdCheckBox.isChecked() ? getOntPassword() : "");
                replaceOnt();
            }

        }
        else if (INIT_GATEWAY == msg.what) {
            intoStartupActivity();
        }
    }

    /**
     * The new MAC comes from LOCAL_ONT_MAC and the old one from mac. On error code "0" the new
     * value is stored as mac, so the next replace sends it as oldMAC. A JSONException is only
     * logged, and the request is still sent with whatever fields were added.
     */
    private void replaceOnt() {
        // final because the response callback below reads it.
        final String mac = BaseSharedPreferences.getString("LOCAL_ONT_MAC");

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("clientId",
                    BaseSharedPreferences.getString("clientId"));
            jsonObj.put("token",
                    BaseSharedPreferences.getString("token"));
            jsonObj.put("familyID",
                    BaseSharedPreferences.getString("familyID"));
            jsonObj.put("familyName",
                    BaseSharedPreferences.getString("familyName"));
            jsonObj.put("oldMAC",
                    BaseSharedPreferences.getString("mac"));
            jsonObj.put("newMAC", mac);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        mDialog = RestUtil.createLoadingDialog(this,
                getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the request runs; each response
        // callback dismisses it.
        mDialog.setCancelable(false);
        mDialog.show();

        HttpProxy.getInstance().get(null, TAG, "rest/app/1.0/replaceONT?", jsonObj, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // Any code other than "0" is shown through ErrorCode.getErrorMsg, and the
                        // screen stays open for another try.
                        String errCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errCode)) {
                            Logger.debug(TAG, "Replace ONT success.");
                            BaseSharedPreferences.setString("mac", mac);
                            ToastUtil.show(SmartBindingActivity.this,
                                    getResources().getString(R.string.change)
                                            + getResources().getString(R.string.error_ok));
                            intoStartupActivity();
                        }
                        else {
                            Logger.debug(TAG, "Replace ONT code:" + errCode);
                            ToastUtil.show(SmartBindingActivity.this,
                                    ErrorCode.getErrorMsg(errCode));
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // Transport failures all show the timeout message, whatever the exception.
                        ToastUtil.show(SmartBindingActivity.this,
                                R.string.error_timeout_info);
                    }
                });
    }

    /**
     * Shared by a successful replace and INIT_GATEWAY. It passes initialization=true with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen, so back does not return here.
     */
    private void intoStartupActivity() {
        Intent intent = new Intent(this, StartupProgressActivity.class);
        intent.putExtra("initialization", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * One class both opens and closes the tip dialog: isShow true calls show(), false calls
     * dismiss(). A null dialog makes the click do nothing.
     */
    protected static class ViewDialogListener implements View.OnClickListener {

        AppBasicDialog dialog;

        boolean isShow;

        public ViewDialogListener(AppBasicDialog dialog, boolean isShow) {
            this.dialog = dialog;
            this.isShow = isShow;
        }

        @Override
        public void onClick(View v) {
            if (dialog != null) {
                if (isShow) {
                    dialog.show();
                }
                else {
                    dialog.dismiss();
                }
            }
        }
    }
}
