/*
 * Lets the user log in to the gateway locally. The screen takes a password, plus a username only
 * when Util.isOntSupportSSL() is true, and restores saved values from BaseSharedPreferences. It
 * then hands the input to an AsyncLoginTask on a background executor, which reports back through a
 * BaseHandler to callBack. On result 0, callBack saves the name, and the password if the save box
 * is checked, then opens MainActivity or MyFamilyNetWorkActivity depending on the isLocalMode
 * extra. WebSocketService is stopped on entry, and both the back icon and the hardware back key
 * return to LoginActivity.
 */
package com.huawei.netopen.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.service.WebSocketService;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity;
import com.huawei.netopen.sc.R;

/**
 * 用户在APP中输入网关的信息，进行本地登录处理。
 */
public class LoginLocalActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {

    /**
     * Loading dialog, created lazily by showWaitingScreen and reused on later attempts; it stays
     * null until the first login tap.
     */
    private Dialog mDialog;

    private EditText inputUsername;  //输入用户名


    private EditText inputPassword;  //输入密码

    private CheckBox checkBox;  //是否保存密码选项


    private static final String TAG = LoginLocalActivity.class.getName();
    /** 是否是本地登录标记，用来分别进入不同的界面 */
    private boolean isLocalLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_login);
        // Defaults to false when the extra is absent, which sends a successful login to
        // MyFamilyNetWorkActivity and records the login type.
        isLocalLogin = getIntent().getBooleanExtra("isLocalMode", false);
        initView();
        // stopService on a service that is not running has no effect, so this is harmless on a
        // fresh start.
        Intent intent = new Intent(LoginLocalActivity.this, WebSocketService.class);
        stopService(intent);
    }

    private void initView() {
        ImageView backImg = (ImageView) findViewById(R.id.comeback_main);
        backImg.setOnClickListener(new LoginClick());

        Button loginBtn = (Button) findViewById(R.id.login_button);
        loginBtn.setOnClickListener(new LoginClick());

        final ImageView ivAccountDelete = (ImageView) findViewById(R.id.iv_account_delete);
        ivAccountDelete.setOnClickListener(new LoginClick());

        final ImageView ivPasswordDelete = (ImageView) findViewById(R.id.iv_password_delete);
        ivPasswordDelete.setOnClickListener(new LoginClick());

        inputUsername = (EditText) findViewById(R.id.login_account);
        // The username row and its divider exist only for SSL-capable gateways; otherwise only a
        // password is asked for and the login task is built without a name.
        findViewById(R.id.login_account_lay).setVisibility(Util.isOntSupportSSL() ? View.VISIBLE : View.GONE);
        findViewById(R.id.lineusernameandpwd).setVisibility(Util.isOntSupportSSL() ? View.VISIBLE : View.GONE);
        inputUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field has focus and holds text; here focus
                // loss uses GONE, while the text watcher below uses INVISIBLE.
                ivAccountDelete.setVisibility(inputUsername.getText().length() > 0 && hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        inputUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit, so typing the first character shows the icon and
                // deleting the last one hides it.
                ivAccountDelete.setVisibility(inputUsername.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // password
        inputPassword = (EditText) findViewById(R.id.login_password);
        // Caps the password at 16 characters; InputFilters also apply to setText, so a longer
        // restored password is cut to 16.
        inputPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        inputPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ivPasswordDelete.setVisibility(inputPassword.isFocused() && s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        inputPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ivPasswordDelete.setVisibility(inputPassword.getText().length() > 0 && hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        ViewHelper.applySecurityEditText(inputPassword);
        // check
        checkBox = (CheckBox) findViewById(R.id.dialog_checkBox);
        // The listener is attached before setChecked, so when the saved state is "true" the
        // restore fires it and writes "true" back; a false state causes no change and no write.
        checkBox.setOnCheckedChangeListener(new SavePasswordChangedListener());
        //密码是否存用sharedPreference存储
        checkBox.setChecked("true".equals(BaseSharedPreferences.getString("savepwdstate")));
        if (checkBox.isChecked()) {
            //SharedPreference中将本地用户名和本地用户密码取出，并在相应的EditText中显示
            inputPassword.setText(BaseSharedPreferences.getString("LOCAL_USER_PWD"));
            inputUsername.setText(BaseSharedPreferences.getString("LOCAL_USER_NAME"));
        }

        // A non-empty LOCAL_ACCOUNT replaces the name restored above, because it is written
        // second.
        String account = BaseSharedPreferences.getString("LOCAL_ACCOUNT");
        if (!Util.isEmpty(account)) {
            inputUsername.setText(account);
        }

        inputUsername.requestFocus();
        // Puts the cursor after any restored text, so typing continues at the end.
        inputUsername.setSelection(inputUsername.getText().length());
    }

    /**
     * 登陆事件
     */
    private void doLoginClick() {
        // 检测用户名
        String userName = inputUsername.getText().toString().trim();
        // The name is required only for SSL-capable gateways; both values are trimmed, so input
        // made only of spaces counts as empty.
        if (Util.isOntSupportSSL() && userName.isEmpty()) {
            ToastUtil.show(this, R.string.error_007);
            return;
        }

        // 检测密码
        String pwd = inputPassword.getText().toString().trim();
        if (pwd.isEmpty()) {
            ToastUtil.show(this, R.string.error_password_empty);
            return;
        }
        // show login
        showWaitingScreen();
        // 请求后台服务
        BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        // A new handler and task are built for each tap; the handler routes the task's result back
        // to this activity's callBack.
        AsyncLoginTask loginTask;
        if (Util.isOntSupportSSL()) {
            loginTask = new AsyncLoginTask(this, mHandler, userName, pwd, true);
        } else {
            loginTask = new AsyncLoginTask(this, mHandler, pwd, false);
        }
        loginTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
    }

    /**
     * 显示登陆加载
     */
    private void showWaitingScreen() {
        // The dialog is created once and reused; the else branch reshows it only when hidden, so
        // repeated calls never stack dialogs.
        if (null == mDialog) {
            mDialog = RestUtil.createLoadingDialog(LoginLocalActivity.this, getString(R.string.loading));
            // Touching outside does not dismiss the loading dialog, so it stays up until callBack
            // closes it.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        } else if (!mDialog.isShowing()) {
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }
    }

    /**
     * 对话框消失，对话框是加载转换图，调用此方法使其消失。
     */
    private void dismissWaitingScreen() {
        // Does nothing if the dialog was never created or is already hidden.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 登陆点击事件
     */
    public class LoginClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Clearing the account empties both fields, while the password icon below empties
                // only the password.
                case (R.id.iv_account_delete):
                    inputUsername.setText("");
                    inputPassword.setText("");
                    break;
                case (R.id.iv_password_delete):
                    inputPassword.setText("");
                    break;
                case (R.id.login_button):
                    doLoginClick();
                    break;
                // Same exit as the hardware back key in onKeyDown: close this screen and start
                // LoginActivity.
                case (R.id.comeback_main):
                    finish();
                    startActivity(new Intent(LoginLocalActivity.this, LoginActivity.class));
                    break;
                default:
            }

        }
    }

    @Override
    public void callBack(Message msg) {
        // The dialog closes for every result, but only what == 0 continues; any other value leaves
        // the user here with the fields unchanged.
        dismissWaitingScreen();
        Logger.debug(TAG, "result=  " + msg.what);
        if (msg.what == 0) {
            Util.setConnectType(LoginLocalActivity.this, true);
            // The fields are read at callback time, so any edits made while the task ran are what
            // get stored.
            BaseSharedPreferences.setString("LOCAL_USER_NAME", inputUsername.getText().toString().trim());
            // The password is kept only when the box is checked; otherwise an empty string
            // overwrites any earlier saved one.
            BaseSharedPreferences.setString("LOCAL_USER_PWD",
                    checkBox.isChecked() ? inputPassword.getText().toString().trim() : "");
            Intent intent;
            if (isLocalLogin) {
                intent = new Intent(LoginLocalActivity.this, MainActivity.class);
            } else {
                // Only the non-local path records a login type before opening the family network
                // screen.
                Util.setLoginType(LoginLocalActivity.this, true);
                intent = new Intent(LoginLocalActivity.this, MyFamilyNetWorkActivity.class);
            }
            startActivity(intent);
            // finish follows startActivity, so this screen does not stay in the back stack.
            finish();
        }
    }

    /**
     * 密码记住状态改变监听器
     */
    private static class SavePasswordChangedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //密码是否记住利用SharedPreference存储，键不变
            BaseSharedPreferences.setString("savepwdstate", "" + isChecked);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so default back handling does not also run;
        // other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            startActivity(new Intent(LoginLocalActivity.this, LoginActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
