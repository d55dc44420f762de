/*
 * Shows the signed-in user's account, bound phone and, when Util.isBelarusVersion is true, bound
 * email and account balance, all read from BaseSharedPreferences in init. Taps on the rows open
 * the password, account, phone or email screens, and the ones started for a result come back
 * through onActivityResult, which refreshes only the matching label. The balance is fetched once
 * at start by an HTTP post whose callback fills the balance label. The optional rows and fields
 * exist only when their branch in init has run, so the click and result handlers depend on init
 * having set them up first.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.login.JudgeAcountInfoActivity;
import com.huawei.netopen.login.SetBindPhoneNumActivity;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account settings.
 */
public class FamiliAccountSafetyActivity extends UIActivity implements View.OnClickListener {
    private static final String TAG = FamiliAccountSafetyActivity.class.getName();

    /**
     * CHANGE_PHONE, CHANGE_EMAIL and CHANGEACCOUNT are request codes given to
     * startActivityForResult in onClick and matched again in onActivityResult, so each must stay
     * distinct.
     */
    private static final int CHANGE_PHONE = 4;

    private static final int CHANGE_EMAIL = 5;

    private static final int CHANGEACCOUNT = 6;

    private View topdefaultInclud;

    private ImageView topleftButton;

    private ImageView toprightButton;

    private TextView topcenterTitle;

    /**
     * 修改密码.
     */
    private LinearLayout modifyPwd;

    /**
     * 修改手机.
     */
    private LinearLayout bindPhone;

    private TextView bindPhoneNum;

    private LinearLayout familyInfo;

    private TextView currentAccount;

    /**
     * Holds the stored userAccount value read in init, passed as "accountOld" to
     * ModifyAccountActivity and reread after a confirmed CHANGEACCOUNT result.
     */
    private String account;

    private String bindPhoneStr;

    /**
     * Assigned only in the Belarus branch of init, as is bindEmail, so both stay null on other
     * versions.
     */
    private TextView currentBalance;

    private static final String BALANCE = "balance";

    /**
     * Compared with the stored "isDefaultAccount" value; only a value of "1" shows and enables the
     * family info row.
     */
    private static final String INVITE_CODE = "1";

    private TextView bindEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morefind_family_account_safety);
        init();

    }

    private void init() {
        // The header include is found first because the three header views are looked up inside it
        // rather than in the whole layout.
        topdefaultInclud = findViewById(R.id.family_account_safety_topdefault_includ);
        topleftButton = topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        toprightButton = topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.account_load);
        toprightButton.setVisibility(View.GONE);
        topleftButton.setOnClickListener(this);
        modifyPwd = findViewById(R.id.sys_pwd);
        modifyPwd.setClickable(true);
        modifyPwd.setOnClickListener(this);
        bindPhone = findViewById(R.id.bind_phone);
        bindPhone.setClickable(true);
        bindPhone.setOnClickListener(this);
        // 白俄版
        if (Util.isBelarusVersion(this)) {
            // The divider, email row and balance row are hidden unless this branch makes them
            // visible, and only here does the email row get a click listener, so its onClick case
            // cannot fire on other versions.
            findViewById(R.id.view_horizontal_line).setVisibility(View.VISIBLE);
            LinearLayout llBindEmail = findViewById(R.id.ll_bind_email);
            llBindEmail.setVisibility(View.VISIBLE);
            llBindEmail.setClickable(true);
            llBindEmail.setOnClickListener(this);

            bindEmail = findViewById(R.id.tv_bind_email);
            String email = BaseSharedPreferences.getString("email");
            // An empty stored email shows the not_bind text, which onClick later uses to tell an
            // unbound email from a bound one.
            if (!StringUtils.isEmpty(email)) {
                bindEmail.setText(email);
            } else {
                bindEmail.setText(R.string.not_bind);
            }
            LinearLayout accountBalance = findViewById(R.id.account_balance);
            accountBalance.setVisibility(View.VISIBLE);
            findViewById(R.id.balance_viw).setVisibility(View.VISIBLE);
            currentBalance = findViewById(R.id.current_balance);

            // Called only after currentBalance is assigned, so the response callback has a view to
            // write into.
            getAccountBalance();
        }

        if (INVITE_CODE.equals(BaseSharedPreferences.getString("isDefaultAccount"))) {
            findViewById(R.id.left).setVisibility(View.VISIBLE);
            familyInfo = findViewById(R.id.family_info);
            // The row only becomes clickable here; otherwise a tap on it never reaches onClick.
            familyInfo.setClickable(true);
            familyInfo.setOnClickListener(this);
        }
        currentAccount = findViewById(R.id.current_account);
        account = BaseSharedPreferences.getString("userAccount");
        currentAccount.setText(account);
        bindPhoneNum = findViewById(R.id.bind_phone_num);
        bindPhoneStr = BaseSharedPreferences.getString("phone");
        // As with email, the not_bind text stands in for a missing phone and is what the
        // bind_phone click case checks.
        if (!StringUtils.isEmpty(bindPhoneStr)) {
            bindPhoneNum.setText(bindPhoneStr);
        } else {
            bindPhoneNum.setText(R.string.not_bind);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // 返回
            case R.id.topdefault_leftbutton:
                finish();
                break;
            case R.id.family_info:
                intent = new Intent(this, ModifyAccountActivity.class);
                intent.putExtra("accountOld", account);
                startActivityForResult(intent, CHANGEACCOUNT);
                break;
            // 修改密码
            case R.id.sys_pwd:
                intent = new Intent(FamiliAccountSafetyActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            // 修改手机号
            case R.id.bind_phone:
                // The label text serves as state: if it equals the not_bind string the user binds
                // a new number, otherwise the account is verified first before the number is
                // changed.
                String bindString = bindPhoneNum.getText().toString();
                if (getString(R.string.not_bind).equals(bindString)) {
                    intent = new Intent(FamiliAccountSafetyActivity.this, SetBindPhoneNumActivity.class);
                    intent.putExtra("From", "BindPhone");
                    // Started without a result, so returning from the bind screen does not refresh
                    // the phone label.
                    startActivity(intent);
                } else {
                    intent = new Intent(FamiliAccountSafetyActivity.this, JudgeAcountInfoActivity.class);
                    intent.putExtra("From", "ChangePhone");
                    startActivityForResult(intent, CHANGE_PHONE);
                }

                break;
            // 修改邮箱
            case R.id.ll_bind_email:
                String bindInfo = bindEmail.getText().toString();
                // Both branches pass "BIND_EMAIL" as the From extra, so the two target screens are
                // told apart only by the label check.
                if (getString(R.string.not_bind).equals(bindInfo)) {
                    intent = new Intent(FamiliAccountSafetyActivity.this, SetBindPhoneNumActivity.class);
                    intent.putExtra("From", "BIND_EMAIL");
                    startActivity(intent);
                } else {
                    intent = new Intent(FamiliAccountSafetyActivity.this, JudgeAcountInfoActivity.class);
                    intent.putExtra("From", "BIND_EMAIL");
                    startActivityForResult(intent, CHANGE_EMAIL);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result updates the screen; a cancelled one leaves every field as it was.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case CHANGE_PHONE:
                    // The new number is read from the "content" extra of the returned intent, so a
                    // confirmed result is expected to carry data.
                    bindPhoneNum.setText(data.getStringExtra("content"));
                    break;
                case CHANGEACCOUNT:
                    account = BaseSharedPreferences.getString("userAccount");
                    // An empty stored account leaves the old label in place rather than blanking
                    // it.
                    if (!StringUtils.isEmpty(account)) {
                        currentAccount.setText(account);
                    }

                    String isDefualtAccount = BaseSharedPreferences.getString("isDefaultAccount");
                    // If the account was the default one, the row is hidden and made unclickable,
                    // and the flag is cleared to "" so a later init does not show the row again.
                    if (INVITE_CODE.equals(isDefualtAccount)) {
                        findViewById(R.id.left).setVisibility(View.GONE);
                        familyInfo.setClickable(false);
                        BaseSharedPreferences.setString("isDefaultAccount", "");
                    }

                    break;
                case CHANGE_EMAIL:
                    String email = BaseSharedPreferences.getString("email");
                    // Only a non-empty stored email replaces the label, so a failed bind keeps
                    // showing not_bind.
                    if (!StringUtils.isEmpty(email)) {
                        bindEmail.setText(email);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取帐号余额
     */
    private void getAccountBalance() {
        JSONObject systemPara = new JSONObject();
        try {
            // The request type and familyID travel inside one JSON object that is sent as the
            // "systemPara" string parameter.
            systemPara.put("setType", "GET_FAMILY_EXT_INFO");
            systemPara.put("familyID", BaseSharedPreferences.getString("familyID"));
        } catch (JSONException e) {
            // On a JSONException the error is only logged, and the request still goes out with
            // whatever keys were added.
            Logger.error(TAG, "JSONException", e);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", BaseSharedPreferences.getString("clientId"));
        params.put("token", BaseSharedPreferences.getString("token"));
        params.put("systemPara", systemPara.toString());
        // The activity is passed in a SoftReference, so the HTTP layer does not keep a strong
        // reference to the screen while the request is pending.
        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG, RestUtil.getPath() + "rest/systemSettingAPP?",
                params, null, new IHWHttp.HttpResponse<String>() {

                    @Override
                    public void onResponse(String response) {
                        // An empty body is only logged, and the balance label keeps its layout
                        // text.
                        if (0 == response.length()) {
                            Logger.debug(TAG, "Get account balance is null. Return.");
                        } else {
                            try {
                                JSONObject responeseJson = new JSONObject(response);
                                String errorCode = RestUtil.getErrorCode(responeseJson);
                                // Only errorCode "0" counts as success; then the "balance"
                                // parameter of the response becomes the label text, and any other
                                // code is only logged.
                                if ("0".equals(errorCode)) {
                                    currentBalance.setText(JsonUtil.getParameter(responeseJson, BALANCE));
                                } else {
                                    Logger.debug(TAG, "Current balance return code: " + errorCode);
                                }
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        // Network failures are only logged, and the balance label keeps whatever
                        // text it already showed.
                        Logger.error(TAG, "Current balance volley error", error);

                    }
                });
    }
}
