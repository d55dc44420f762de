/*
 * Turns local access on or off and, when turning it on, checks the entered manager credentials
 * before saving them. The switch starts from the ISOPENNEARACCESS preference, where "1" means on,
 * and shows or hides the input area and the OK button. Switching it off clears the saved name and
 * password at once. OK validates the input and passes the Util.isConectCurtenFamilyOnt check, then
 * runs LocalAsyncNetworkTask to get a challenge code, stores that code, and starts AsyncLoginTask,
 * whose handler delivers the outcome to callBack. A message with what 0 saves the credentials,
 * sets ISOPENNEARACCESS to "1" and closes the screen.
 */
package com.huawei.netopen.ont.ontmanager;

import android.app.Dialog;
import android.os.AsyncTask;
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
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.login.AsyncLoginTask;
import com.huawei.netopen.sc.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地WEB访问
 */
public class WlanAllowNearAccessActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {

    public static final String TAG = WlanAllowNearAccessActivity.class.getName();

    private EditTextWithClear etwmanageraccount;

    private EditTextWithClear etwmanagerpwd;

    private Button btnOK;

    /**
     * Loading dialog that stays open across both the search task and the login task; every exit
     * path dismisses it.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlan_allownear);
        init();
    }

    private void init() {
        initTItle();
        initEditTextWithClear();
        initButton();

        final View view = findViewById(R.id.ll_wlan_allownear_input);

        SlipSwitchView svallownearaccess = (SlipSwitchView) findViewById(R.id.sv_allow_nearaccess);

        // The account row and its divider are shown only when Util.isOntSupportSSL is true.
        // Without it only a password is asked for, which matches the branches in validationData
        // and checkOntAccountAndPwd.
        findViewById(R.id.ll_manageraccount).setVisibility(Util.isOntSupportSSL() ? View.VISIBLE : View.GONE);
        findViewById(R.id.line_wlan_first).setVisibility(Util.isOntSupportSSL() ? View.VISIBLE : View.GONE);

        svallownearaccess.setChecked("1".equals(BaseSharedPreferences.getString("ISOPENNEARACCESS")));
        if (svallownearaccess.isNowStatus()) {

            view.setVisibility(View.VISIBLE);
            btnOK.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            btnOK.setVisibility(View.GONE);
        }
        // Switching on only reveals the inputs, and nothing is saved until callBack reports
        // success. Switching off writes "0" and clears the stored name and password at once, with
        // no network call.
        svallownearaccess.setOnChangedListener(new SlipSwitchView.OnChangedListener() {

            @Override
            public void onChanged(final SlipSwitchView slipSwitch, final boolean checkState) {
                if (checkState) {
                    view.setVisibility(View.VISIBLE);
                    btnOK.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                    btnOK.setVisibility(View.GONE);
                    BaseSharedPreferences.setString("ISOPENNEARACCESS", "0");
                    BaseSharedPreferences.setString("LOCAL_USER_NAME", "");
                    BaseSharedPreferences.setString("LOCAL_USER_PWD", "");
                }
            }
        });
    }

    private void initTItle() {
        View topDefault = this.findViewById(R.id.top_disconnect_message);
        TextView title = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        title.setText(R.string.wlan_allow_nearaccess);
        ImageView topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    private void initEditTextWithClear() {
        etwmanageraccount = (EditTextWithClear) findViewById(R.id.etw_manageraccount);
        etwmanageraccount.setHint(R.string.manager_account);
        etwmanageraccount.setInputType(InputType.TYPE_CLASS_TEXT);
        // Limits of 20 for the account and 16 for the password are passed to
        // EditTextWithClear.setLength.
        etwmanageraccount.setLength(20);
        etwmanagerpwd = (EditTextWithClear) findViewById(R.id.etw_managerpwd);
        etwmanagerpwd.setHint(getApplicationContext().getResources().getString(R.string.manager_password));
        etwmanagerpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etwmanagerpwd.setLength(16);
        ViewHelper.applySecurityEditText(etwmanagerpwd.getEdtInput());
    }

    private void initButton() {
        btnOK = (Button) findViewById(R.id.bt_wlan_allownear);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                validationData();
            }
        });
    }

    private void validationData() {
        String account = etwmanageraccount.getText();
        String newpasswd = etwmanagerpwd.getText();

        // The account is required only when isOntSupportSSL is true, and the password is always
        // required. Both checks use the raw text, while callBack saves the text trimmed.
        if (TextUtils.isEmpty(account) && Util.isOntSupportSSL()) {
            ToastUtil.show(this, getResources().getString(R.string.blinputusername));
            return;
        }
        if (TextUtils.isEmpty(newpasswd)) {
            ToastUtil.show(this, getResources().getString(R.string.error_password_empty));
            return;
        }
        // If the isConectCurtenFamilyOnt check fails, only a toast is shown and no task or dialog
        // is started.
        if (!Util.isConectCurtenFamilyOnt(this)) {
            ToastUtil.show(this, getResources().getString(R.string.not_family_ont_tip));
        } else {
            // The dialog is shown before the task starts and stays open until the task or callBack
            // dismisses it.
            mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
            mDialog.show();
            LocalAsyncNetworkTask localAsyncNetworkTask = new LocalAsyncNetworkTask();
            localAsyncNetworkTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
        }
    }

    /**
     * Picks one of two AsyncLoginTask constructors. With SSL support it passes account, password
     * and true; otherwise it passes only the password and false. The BaseHandler built on this
     * activity routes the task's message to callBack.
     */
    private void checkOntAccountAndPwd(final String account, final String newpasswd) {
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        AsyncLoginTask loginTask;
        if (Util.isOntSupportSSL()) {
            loginTask = new AsyncLoginTask(this, mHandler, account, newpasswd, true);
        } else {
            loginTask = new AsyncLoginTask(this, mHandler, newpasswd, false);
        }
        loginTask.execute();
    }

    @Override
    public void callBack(final Message msg) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Any what other than 0 only closes the loading dialog and leaves the screen open, so the
        // user can try again.
        if (msg.what == 0) {
            // The credentials are read from the fields again at this point and trimmed before
            // being stored.
            BaseSharedPreferences.setString("LOCAL_USER_NAME", etwmanageraccount.getText().trim());
            BaseSharedPreferences.setString("LOCAL_USER_PWD", etwmanagerpwd.getText().trim());
            BaseSharedPreferences.setString("ISOPENNEARACCESS", "1");
            Util.setConnectType(this, true);
            ToastUtil.show(this, getResources().getString(R.string.set_ok));
            finish();
        }
    }

    /**
     * Fetches the bindSearch result in the background, and on the main thread either ends the flow
     * with a dismissed dialog or hands over to the login task.
     */
    private class LocalAsyncNetworkTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return NetworkUtils.bindSearch(WlanAllowNearAccessActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both a null and an empty result count as a failed local check.
            if (!StringUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    String challengeCode = JsonUtil.getParameter(object, "ChallengeCode");
                    //  判断是否获取到检验信息
                    if (Util.isEmpty(challengeCode)) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ToastUtil.show(WlanAllowNearAccessActivity.this, R.string.check_local_fail);
                    } else {
                        // The challenge code is stored before the login starts. The dialog is left
                        // open here because callBack dismisses it once the login answers.
                        BaseSharedPreferences.setString("ChallengeCode", challengeCode);
                        // The field values are read now, when the search finishes, rather than
                        // when OK was pressed.
                        checkOntAccountAndPwd(etwmanageraccount.getText(), etwmanagerpwd.getText());
                    }
                } catch (JSONException e) {
                    // A malformed result closes the dialog and is only logged, with no toast for
                    // the user.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    Logger.debug(TAG, "LocalAsyncNetworkTask fail");
                }
            } else {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ToastUtil.show(WlanAllowNearAccessActivity.this, R.string.check_local_fail);
            }
        }
    }
}
