/*
 * Drives a screen that either confirms the user's password before changing a bound phone or email,
 * or starts password recovery by requesting a verification code for an entered phone, email or
 * user name. The launching intent's "From" extra picks the mode in onCreate. initView shapes the
 * layout for that mode, and onClick sends the confirm button to changeBindInfo or checkInput. The
 * bind path runs dialog, then verifyPwd, then SetBindPhoneNumActivity, or the login screen on
 * lockout. The recovery path runs checkInput, then getVerifyCode, then jumpFindPwdActivity or
 * jumpFindPwdModeActivity, with accountType shared by validation and the request.
 */
package com.huawei.netopen.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.VerifyCodeModel;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.login.service.GetVerifyCodeCallBack;
import com.huawei.netopen.login.service.GetVerifyCodeService;
import com.huawei.netopen.ont.mastercontrol.FindPwdActivity;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JudgeAcountInfoActivity extends UIActivity implements View.OnClickListener {
    private static final String TAG = JudgeAcountInfoActivity.class.getName();

    /**
     * Upper bound on remaining password attempts for which the wrong-password toast also shows the
     * remaining count; see verifyPwd.
     */
    private static final int TIPS_MAX_TIME = 3;

    private TextView topCenterTv;

    private ImageView topLeftImg;

    private TextView topNotice;

    private EditTextWithClear inputEdtClear;

    /**
     * Shows the currently bound phone or email in the ChangePhone and BIND_EMAIL modes.
     */
    private TextView band_phone;

    private Button opreateBtn;

    /**
     * Mode from the "From" intent extra: "ChangePhone", "BIND_EMAIL" or "Findpwd". Any other value
     * leaves the layout defaults and makes the confirm button do nothing.
     */
    private String from;

    /**
     * Holds the bound phone in ChangePhone mode but the bound email in BIND_EMAIL mode; it is only
     * used for display.
     */
    private String phoneStr;

    /**
     * Title string resource that RestUtil.dataLoading receives together with topCenterTv while a
     * verification-code request runs. It stays 0 when no mode branch in initView sets it.
     */
    private int centerTitleId;

    /**
     * Account kind sent with the verification-code request: "2" for phone input, "3" for email and
     * "12" for user name, following the spinner positions 0, 1 and 2. The default "2" matches
     * position 0 and is what checkInput uses when the spinner is hidden.
     */
    private String accountType = "2";

    private ProgressBar loadingBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.acitivty_judgeuserinfo);
        // Read before initView, because every branch there depends on the mode.
        from = getIntent().getStringExtra("From");
        initView();
    }

    private void initView() {
        topCenterTv = (TextView) this.findViewById(R.id.topdefault_centertitle);
        topLeftImg = (ImageView) this.findViewById(R.id.topdefault_leftbutton);
        topNotice = (TextView) this.findViewById(R.id.judgeinfo_notice);
        inputEdtClear = (EditTextWithClear) this.findViewById(R.id.judgeinfo_input);
        band_phone = (TextView) this.findViewById(R.id.band_phone);
        opreateBtn = (Button) this.findViewById(R.id.judgeinfo_sure);
        loadingBar=(ProgressBar) this.findViewById(R.id.top_progressBar);
        Spinner spinner=(Spinner)findViewById(R.id.spinner);
        topLeftImg.setOnClickListener(this);
        opreateBtn.setOnClickListener(this);

        // The two bind modes hide the input row and show the stored value read from
        // BaseSharedPreferences. The confirm button then opens the password dialog instead of
        // validating typed input.
        if ("ChangePhone".equals(from)) {
            phoneStr = BaseSharedPreferences.getString("phone");
            topCenterTv.setText(R.string.bind_phone);
            centerTitleId = R.string.modify_bind_phone;
            this.findViewById(R.id.ll_inputedit).setVisibility(View.GONE);
            this.findViewById(R.id.band_phone_image).setVisibility(View.VISIBLE);
            band_phone.setText(getString(R.string.band_phone_number) + phoneStr);
            topNotice.setVisibility(View.GONE);
            findViewById(R.id.tv_area_code).setVisibility(View.GONE);
            opreateBtn.setText(R.string.bindphone_changephone);
        }else if("BIND_EMAIL".equals(from)){
            phoneStr = BaseSharedPreferences.getString("email");
            topCenterTv.setText(R.string.bind_email);
            centerTitleId = R.string.bind_email;
            this.findViewById(R.id.ll_inputedit).setVisibility(View.GONE);
            this.findViewById(R.id.band_email_image).setVisibility(View.VISIBLE);
            band_phone.setText(getString(R.string.band_email) + phoneStr);
            topNotice.setVisibility(View.GONE);
            findViewById(R.id.tv_area_code).setVisibility(View.GONE);
            opreateBtn.setText(R.string.change_email);

        } else if ("Findpwd".equals(from)) {
            // Recovery mode shows the spinner only when Util.isBelarusVersion returns true.
            // Otherwise the spinner is hidden, accountType stays "2" and the input is treated as a
            // phone number.
            findViewById(R.id.judgeinfo_input).setVisibility(View.VISIBLE);
            if(Util.isBelarusVersion(this)){
                findViewById(R.id.view_simpleitem).setVisibility(View.GONE);
                findViewById(R.id.tv_findpwd_notice).setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
            }else {
                inputEdtClear.setHint(R.string.hintloadID);
                spinner.setVisibility(View.GONE);
                findViewById(R.id.tv_phoneNumber).setVisibility(View.VISIBLE);
            }

            topCenterTv.setText(R.string.forgetPassword);
            centerTitleId = R.string.forgetPassword;
            inputEdtClear.setInputType(InputType.TYPE_CLASS_TEXT);
            opreateBtn.setText(R.string.dialog_next);
            // The adapter is built and attached in both sub-branches, so the selection listener
            // exists even when the spinner is hidden.
            ArrayAdapter<String> adapter =new ArrayAdapter<String>(this,R.layout.simple_spinner_item);
            String[] level=getResources().getStringArray(R.array.spingarr);
            for(int i=0;i<level.length;i++){
                adapter.add(level[i]);
            }

            adapter.setDropDownViewResource(R.layout.drop_down_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 // Each selection clears the typed text and swaps the hint. Only the phone choice
                 // shows the area-code label, which matches checkInput adding the area code only
                 // for phone input.
                 if (position == 0) {
                     accountType = "2";
                     findViewById(R.id.tv_area_code).setVisibility(View.VISIBLE);
                     inputEdtClear.setText("");
                     inputEdtClear.setHint(R.string.hintloadID);
                 }else if(1==position){
                     accountType = "3";
                     inputEdtClear.setHint(R.string.hintEmailName);
                     findViewById(R.id.tv_area_code).setVisibility(View.GONE);
                     inputEdtClear.setText("");
                 }else{
                     accountType = "12";
                     inputEdtClear.setHint(R.string.blinputusername);
                     findViewById(R.id.tv_area_code).setVisibility(View.GONE);
                     inputEdtClear.setText("");
                 }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Logger.info(TAG,"onNothingSelected");
                }
            });
        }
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
        case R.id.judgeinfo_sure:
            // from holds at most one of these values, so only one of the two checks can run per
            // click.
            if ("ChangePhone".equals(from) || "BIND_EMAIL".equals(from)) {
                changeBindInfo();
            }
            if ("Findpwd".equals(from)) {
                // The input is trimmed before validation, so surrounding spaces never fail the
                // regex checks and are never sent to the server.
                final String inputStr = inputEdtClear.getText().trim();
                checkInput(inputStr);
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
     * Builds a password dialog that cannot be cancelled, so it closes only through its two
     * buttons. The message text depends on whether an email or a phone binding is being changed.
     */
    private void changeBindInfo() throws Resources.NotFoundException {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, true);
        builder.setTitle(R.string.verify_password);
        if("BIND_EMAIL".equals(from)) {
            builder.setMessage(getApplicationContext().getResources().getString(R.string.verify_email_dialog));
        }
        else {
            builder.setMessage(getApplicationContext().getResources().getString(R.string.verify_phone_dialog));
        }
        builder.setEdIsPwd(true);
        builder.setHint(getString(R.string.bindphone_changephone_inputpwd));
        builder.setPositiveButton(R.string.dialog_OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                String pwd = builder.getEditValue();
                // An empty password shows a toast and returns before dismiss, so the dialog stays
                // open for another try.
                if (pwd.isEmpty()) {
                    ToastUtil.show(getApplicationContext(), R.string.hintRegisterPass);
                    return;
                }

                // verifyPwd only starts an asynchronous request, so the dialog closes at once and
                // the result arrives later in its callback.
                verifyPwd(pwd);
                dialog.dismiss();

            }
        });
        builder.setNegativeButton(R.string.dialog_Cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();

            }
        });
        AppBasicDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Validates the trimmed input against the rule for the current accountType and stops with a
     * toast on the first failure. Only input that passes reaches getVerifyCode, together with
     * accountType.
     */
    private void checkInput(String input) {
        boolean isPhone = false;
        // An empty input gets a hint toast that matches the selected kind. No request is sent.
        if (StringUtils.isEmpty(input)) {
            if ("2".equals(accountType)) {
                ToastUtil.show(this, R.string.hintloadID);
            } else if ("3".equals(accountType)) {
                ToastUtil.show(this, R.string.hintEmailName);
            }else if ("12".equals(accountType)) {
                ToastUtil.show(this, R.string.blinputusername);
            }
            return;
        }
        switch (accountType) {
            case "2":
                // When Util.isBelarusVersion returns true the dedicated phone check is used;
                // otherwise the number must fully match the regex kept in the checkphonematchs
                // string resource.
                if(Util.isBelarusVersion(this)){
                    isPhone = VerificationUtil.checkBelarusPhoneNum(input);
                }else {
                    isPhone = input.matches(getString(R.string.checkphonematchs));
                }
                if (!isPhone) {
                    ToastUtil.show(this, R.string.inputphonerror);
                    return;
                }
                if(Util.isBelarusVersion(this)){
                    // The area code is prepended only after validation, so the user types the
                    // number without it. The prefixed value is what is sent and later anonymized
                    // for display.
                    input = getString(R.string.area_code) + input;
                }
                break;
            case "3":
                boolean isEmail = input.matches("(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+");
                if (!isEmail) {
                    ToastUtil.show(this, R.string.inputemailerror);
                    return;
                }
                break;
            case "12":
                // Requires at least three characters, a letter first and a digit somewhere after
                // it. For example "ab1" passes: "a" is the letter, the lookahead finds "1", the
                // dot takes "b" and the final group takes "1". "abc" fails because it has no
                // digit.
                boolean isUserId = input.matches("^[a-zA-Z](?=.*[0-9].*).[a-zA-Z0-9]+$");
                if (!isUserId) {
                    ToastUtil.show(this, R.string.create_account_rule_tip);
                    return;
                }
                break;
            default:
                break;
        }
        getVerifyCode(accountType, input);
    }

    /**
     * Posts the account, the AES-encrypted password, the client id and an optType to
     * rest/checkLoginOauth, then acts on the error code in the reply. optType is "2" when changing
     * an email binding and "1" otherwise.
     */
    private void verifyPwd(final String pwd) {

        Map<String, String> params = new HashMap<>();
        params.put("registerAccount", BaseSharedPreferences.getString("account"));
        params.put("password", SecurityUtils.encryptAESKey(pwd));
        if("BIND_EMAIL".equals(from)){
            params.put("optType", "2");
        }else {
            params.put("optType", "1");
        }
        params.put("clientId",BaseSharedPreferences.getString("clientId"));
        // The activity is passed through a SoftReference, so the HTTP layer holds it only softly
        // while the request is pending.
        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG,
                                     RestUtil.getPath() + "rest/checkLoginOauth?", params, null,
                                     new IHWHttp.HttpResponse<String>() {

                                         @Override
                                         public void onResponse(final String response) {
                                             try {
                                                 JSONObject json = new JSONObject(response);
                                                 // An empty JSON object is treated as a failure
                                                 // before any error code is read.
                                                 if (json.length() == 0) {
                                                     ToastUtil.show(JudgeAcountInfoActivity.this, R.string.error_failed);
                                                     return;
                                                 }
                                                 String errorCode = RestUtil.getErrorCode(json);
                                                 // "0" opens SetBindPhoneNumActivity with the same
                                                 // "From" value, so that screen knows whether a phone
                                                 // or an email is being rebound. This activity is not
                                                 // finished, so it stays on the back stack.
                                                 if ("0".equals(errorCode)) {
                                                     Intent intent = new Intent(JudgeAcountInfoActivity.this,
                                                                                SetBindPhoneNumActivity.class);
                                                     intent.putExtra("From", from);
                                                     JudgeAcountInfoActivity.this.startActivity(intent);
                                                 } else if ("003".equals(errorCode)) {
                                                     String maxMistakeTimes = JsonUtil.getParameter(
                                                         json, "maxMistakeTimes");
                                                     String mistakeTimes = JsonUtil.getParameter(json,
                                                                                                 "mistakeTimes");
                                                     // Without both counters the remaining-attempt count
                                                     // cannot be worked out, so only a plain
                                                     // wrong-password toast is shown.
                                                     if (StringUtils.isEmpty(maxMistakeTimes) || StringUtils.isEmpty(mistakeTimes)) {
                                                         ToastUtil.show(JudgeAcountInfoActivity.this, R.string.wrong_password);
                                                         return;
                                                     }

                                                     // For example, maxMistakeTimes "5" and mistakeTimes
                                                     // "3" give 2, which lies between 1 and
                                                     // TIPS_MAX_TIME, so the long toast shows two
                                                     // attempts left. "5" and "1" give 4, which shows the
                                                     // plain toast. "5" and "5" give 0, which goes to the
                                                     // login screen. A negative result also shows the
                                                     // plain toast.
                                                     int iRetryTime = Integer.parseInt(maxMistakeTimes) - Integer.parseInt(mistakeTimes);

                                                     if(TIPS_MAX_TIME >= iRetryTime && iRetryTime> 0)
                                                     {
                                                         ToastUtil.showLong(JudgeAcountInfoActivity.this, getString(R.string.wrong_password)+getString(R.string.account_retry)+iRetryTime+getString(R.string.account_retry_times));
                                                     }
                                                     else if(iRetryTime == 0)
                                                     {
                                                         String remainLocktime = JsonUtil.getParameter(
                                                                 json, "remainLocktime");
                                                         gotoLoginActivity(remainLocktime);
                                                     }
                                                     else
                                                     {
                                                         ToastUtil.show(JudgeAcountInfoActivity.this, R.string.wrong_password);
                                                     }

                                                 }else if ("105".equals(errorCode)) {
                                                     // "105" reaches the same lockout handling as running
                                                     // out of attempts, passing on the remaining lock
                                                     // time when the server sends one.
                                                     String remainLocktime = JsonUtil.getParameter(
                                                         json, "remainLocktime");
                                                     gotoLoginActivity(remainLocktime);
                                                 } else {
                                                     ToastUtil.show(JudgeAcountInfoActivity.this, ErrorCode.getErrorMsg(errorCode));
                                                 }

                                             } catch (NumberFormatException e) {
                                                 Logger.error(TAG, "", e);
                                             } catch (JSONException e) {
                                                 Logger.error(TAG, "", e);
                                                 ToastUtil.show(JudgeAcountInfoActivity.this, R.string.error_failed);
                                             }
                                         }

                                         @Override
                                         public void onErrorResponse(final Exception error) {
                                             ToastUtil.show(JudgeAcountInfoActivity.this, R.string.error_timeout_info);
                                         }
                                     });
    }

    /**
     * Shows a lockout toast, with the remaining lock time when present or a generic message
     * otherwise. It then clears the stored login data and returns to LoginActivity.
     */
    private void gotoLoginActivity(String remainLocktime) {
        if (!StringUtils.isEmpty(remainLocktime)) {
            ToastUtil.showLong(this, getString(R.string.you_in_locked) + remainLocktime + getString(R.string.late_second_operate));
        } else {
            ToastUtil.showLong(this,getString(R.string.error_105));
        }

        BaseSharedPreferences.clearLogin();
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the task.
        // Together with finish, the user cannot navigate back into this flow.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Starts the loading state, sends the account and its type through GetVerifyCodeService, and
     * routes the response by errCode. Both callbacks call RestUtil.dataLoading with 3 first,
     * before any early return, so every outcome passes through it.
     */
    private void getVerifyCode(final String type, final String input) {
    	RestUtil.dataLoading(topCenterTv,centerTitleId, loadingBar, 1);
        final VerifyCodeModel model = new VerifyCodeModel();
        model.setType(type);
        model.setAccount(input);
        GetVerifyCodeService findPwdService = new GetVerifyCodeService();
        findPwdService.getVerifyCode(model, new GetVerifyCodeCallBack() {

            @Override
            public void onResponse(final JSONObject response) {
            	RestUtil.dataLoading(topCenterTv,centerTitleId, loadingBar, 3);
                if (response.length() == 0) {
                    ToastUtil.show(JudgeAcountInfoActivity.this, R.string.getdatafailed);
                    return;
                }
                String errCode = JsonUtil.getParameter(response, "errCode");
                // A fresh model is built for the next screen and carries the same type and account
                // that were sent.
                VerifyCodeModel verifyModel = new VerifyCodeModel();
                verifyModel.setType(type);
                verifyModel.setAccount(input);
                if ("0".equals(errCode)) {
                    // For phone and email accounts the code goes to the entered value itself, so
                    // it is anonymized for display and FindPwdActivity opens directly with the
                    // session id.
                    switch (type) {
                        case "2":
                            verifyModel.setSessionId(JsonUtil.getParameter(response, "sessionId"));
                            verifyModel.setDisplayAccount(Util.anonymizePhone(input));
                            verifyModel.setReceiveVerifyCodeType("PHONE");
                            jumpFindPwdActivity(verifyModel);
                            break;
                        case "3":
                            verifyModel.setSessionId(JsonUtil.getParameter(response, "sessionId"));
                            verifyModel.setDisplayAccount(Util.anonymizeEmail(input));
                            verifyModel.setReceiveVerifyCodeType("EMAIL");
                            jumpFindPwdActivity(verifyModel);
                            break;
                        case "12":
                            // A user-name account has no address of its own, so the server must
                            // return at least one bound email or phone. Otherwise an error toast
                            // is shown and nothing opens.
                            String email = JsonUtil.getParameter(response, "email");
                            String phone = JsonUtil.getParameter(response, "phone");
                            if (StringUtils.isEmpty(email) && StringUtils.isEmpty(phone)) {
                                // 不绑定手机邮箱，错误码失败返回
                                ToastUtil.show(JudgeAcountInfoActivity.this, R.string.error_238);
                                return;
                            }
                            verifyModel.setSessionId(JsonUtil.getParameter(response, "sessionId"));
                            jumpFindPwdModeActivity(verifyModel, email, phone);
                            break;
                        default:
                            break;
                    }
                } else if ("239".equals(errCode) || "240".equals(errCode)) {
                    verifyModel.setDisplayAccount(input);
                    jumpFindPwdModeActivity(verifyModel, null, null);
                } else if ("241".equals(errCode)) {
                    String email = JsonUtil.getParameter(response, "email");
                    String phone = JsonUtil.getParameter(response, "phone");
                    if (StringUtils.isEmpty(email) && StringUtils.isEmpty(phone)) {
                        Logger.debug(TAG, "Account bind nothing(code:241)");
                        ToastUtil.show(JudgeAcountInfoActivity.this, R.string.error_238);
                        return;
                    }
                    jumpFindPwdModeActivity(verifyModel, email, phone);
                } else {
                    Logger.debug(TAG, "get verify code:" + errCode);
                    ToastUtil.show(JudgeAcountInfoActivity.this, ErrorCode.getErrorMsg(errCode));
                }
            }

            @Override
            public void onTimeOutResponse(final Exception error) {
                ToastUtil.show(JudgeAcountInfoActivity.this, R.string.network_err);
                RestUtil.dataLoading(topCenterTv,centerTitleId, loadingBar, 3);
            }
        });

    }

    /**
     * Opens FindPwdActivity with the model as a Parcelable extra under "VerifyCodeModel" and
     * finishes this screen, so Back does not return here.
     */
    private void jumpFindPwdActivity(VerifyCodeModel model) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("VerifyCodeModel", model);
        intent.setClass(this, FindPwdActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Picks the next screen from the bound addresses. Both present opens FindAccountPwdActivity
     * with both stored, leaving the choice of channel to that screen. Exactly one present opens
     * FindPwdActivity with that address masked and its receive type set. Neither present opens
     * FindAccountPwdActivity showing the raw account.
     */
    private void jumpFindPwdModeActivity(VerifyCodeModel model, final String email, final String phone) {
        Intent intent = new Intent();
        if (!StringUtils.isEmpty(email) && !StringUtils.isEmpty(phone)) {
            intent.setClass(this, FindAccountPwdActivity.class);
            model.setBindEmail(email);
            model.setBindPhone(phone);
        } else if (!StringUtils.isEmpty(email)) {
            intent.setClass(this, FindPwdActivity.class);
            model.setBindEmail(email);
            model.setDisplayAccount(Util.anonymizeEmail(email));
            model.setReceiveVerifyCodeType("EMAIL");
        } else if (!StringUtils.isEmpty(phone)) {
            intent.setClass(this, FindPwdActivity.class);
            model.setBindPhone(phone);
            model.setDisplayAccount(Util.anonymizePhone(phone));
            model.setReceiveVerifyCodeType("PHONE");
        } else {
            // With nothing bound, the display account falls back to the account that was sent. On
            // the "239"/"240" path this equals the value already set from input.
            model.setDisplayAccount(model.getAccount());
            intent.setClass(this, FindAccountPwdActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("VerifyCodeModel", model);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing here means the next screen replaces this one; returning to it requires
        // starting it again.
        finish();
    }

}
