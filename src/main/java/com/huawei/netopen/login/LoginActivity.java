/*
 * Runs the account login screen: it checks the typed credentials, sends them with the device IMEI,
 * MAC and app version through HttpProxy to rest/checkLoginNew, and turns the reply into cached
 * session, family and binding data in BaseSharedPreferences. A success reply stores the raw
 * bindFamilyList, bindONTList and bindPPPoEList strings, isDefaultPwd and errorCode in fields. On
 * state 1 from NetworkUtils.getNetworkState it then runs a LAN bind search in
 * LoginAsyncNetworkTask; otherwise it decides at once. Either way it picks a current family
 * through getFamilyInfo, haveFamilyAndBinding, haveFamilyAndBindPPPOE or onlyFamilyNotBinding,
 * then goes through isModifyPassword, doLoginOper, isFamilyDeactive, doBelarusLoginWork and
 * intoStartupActivity, which read those fields, so they only work after a response. A
 * saved-account dropdown in a PopupWindow is filled from LoginAccountInfoDao and reports picks and
 * deletes back through BaseHandler messages.
 */
package com.huawei.netopen.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.LoginAccountListAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.LoginAccountInfoDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.enums.user.UserManagerTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.service.ServiceManager;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FamilyManager;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.main.CheckUpgradeActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.message.BadgeUtil;
import com.huawei.netopen.morefind.appdebug.PluginAutoUploadManager;
import com.huawei.netopen.morefind.systemsetting.ModifyPasswordActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.impl.CloudServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseHandlerCallBack so that the account list adapter, given the handler built in
 * onCreate, can send SELECTED_ITEM and DELETE_ITEM messages back to callBack on this activity.
 */
public class LoginActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {
    private static final String TAG = LoginActivity.class.getName();

    /**
     * Cap on the login requests doLoginErr allows. tryNum is raised before each request, so the
     * first failure sees 1 < 2 and retries, the second sees 2 < 2 as false and gives up: two
     * requests in all.
     */
    private static final int MAX_TRY_NUM = 2;

    /**
     * Row limit for the saved-account dropdown; loadAccountData caps the ListView height to this
     * many rows only when more accounts than this are loaded.
     */
    private static final int SHOW_ACCOUNT_NUM = 3;

    private static final String INVITE_CODE = "1";

    /**
     * Static, so it is shared by every instance of this activity; exitBy2Click sets it on the
     * first back press and MyTimerTask clears it 2000 ms later from the Timer thread.
     */
    private static Boolean isExit = false;

    private ImageView logoImg;

    private ImageView backImg;

    private Button loginButton;

    private TextView registerButton;

    private TextView forgetPasswordButton;

    private EditTextWithClear inputUsername;

    private EditTextWithClear inputPassword;

    private ImageView imgExpanUsername;

    private LinearLayout llAccount;

    /**
     * Set from each success reply: forced false when isDefaultPwd is "1", otherwise the result of
     * RestUtil.isBindOntOrPPOE; both the reply handler and LoginAsyncNetworkTask branch on it.
     */
    private boolean notBindflag;

    /**
     * Raw isDefaultPwd string from the last success reply; isModifyPassword shows the auto-created
     * password dialog only when it equals "1".
     */
    private String isDefaultPwd;

    /**
     * Loading dialog created on first use by showWaitingScreen and reused after that, so repeated
     * show calls never stack dialogs.
     */
    private Dialog mDialog;

    /**
     * Whether the account dropdown is open; the arrow icon click toggles it and dismissPopupWindow
     * always resets it to false.
     */
    private boolean isExpand;

    /**
     * The same list object is handed to the adapter in onCreate, so anything added here shows in
     * the dropdown after notifyDataSetChanged.
     */
    private List<Map<String, String>> accountList;

    private LoginAccountListAdapter accountAdapter;

    private PopupWindow mPopup;

    private ListView lvAccount;

    /**
     * Code of the last login reply; isModifyPassword reads it later to choose the "103"
     * password-expiry prompt, so it must be set before that call.
     */
    private String errorCode;

    /**
     * The three bind fields hold raw JSON array text from the reply; code treats a length of 2 or
     * less, as with "[]", as no entries and more than 2 as at least one.
     */
    private String bindPPPoEList;

    private String bindONTList;

    private String bindFamilyList;

    /**
     * Days figure from the reply, put into the message of confirmModPassWordDialog; an empty value
     * makes isModifyPassword skip that dialog.
     */
    private String pwdRemainValidDays;

    /**
     * The two message codes in msg.what that callBack handles for the account adapter.
     */
    public static final int DELETE_ITEM = 0;

    public static final int SELECTED_ITEM = 1;

    Context mContext = null;

    /**
     * Kept so showLoaclConfimDlg can see a prompt already on screen and not open a second one.
     */
    private Dialog localConfDialog = null;

    /**
     * Requests sent since the last reply; raised in checkLogin, reset to 0 on any reply and when
     * doLoginErr gives up.
     */
    private int tryNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE makes the layout shrink when the keyboard opens; that change fires the
        // global layout listener in initView, which moves the dropdown back under the account row.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.login);
        mContext = LoginActivity.this;

        accountList = new ArrayList<>();
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler = new BaseHandler<>(this);
        accountAdapter = new LoginAccountListAdapter(mContext, accountList, handler);

        initView();

        // Stops the service registered for the WEBSOCKETSERVICE action on entry; checkLogin stops
        // it again before every login attempt.
        stopService();

        // 清除缓存--用于判断是否开发者入口
        BaseSharedPreferences.remove("isDeveloper");
        initPopuWindows();
    }

    /**
     * Register button handler. When Util.isBelarusVersion is true, initView relabels this button
     * as local management, so here it runs the LAN bind search only on network state 1 and
     * otherwise shows a hint; in other builds it opens RegisterActivity.
     */
    private void doRegisterOrLocalManagement() {
        if (Util.isBelarusVersion(this)) {
            if (1 == NetworkUtils.getNetworkState(mContext)) {
                this.showWaitingScreen();
                LocalAsyncNetworkTask localAsyncNetworkTask = new LocalAsyncNetworkTask();
                // The single-thread executor runs these tasks one after another, so a local search
                // and a login search never overlap.
                localAsyncNetworkTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
            } else {
                ToastUtil.show(this.getApplicationContext(), R.string.check_local_tip);
            }
        } else {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Entry point for each login try, also called again by doLoginErr on retry. Empty fields are
     * rejected with a toast and no request; the waiting screen is dismissed there because a retry
     * may arrive while it is showing.
     */
    private void checkLogin(final String username, String password) {
        stopService();

        if (username.isEmpty()) {
            ToastUtil.show(this, R.string.error_007);
            dismissWaitingScreen();
        } else if (password.isEmpty()) {
            ToastUtil.show(this, R.string.error_password_empty);
            dismissWaitingScreen();
        } else {
            // Marks a cloud login through Util.setLoginType before the request goes out; the reply
            // handler later also turns local mode off.
            Util.setLoginType(this, false);

            showWaitingScreen();
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("account", username);
                // The password is only sent after SecurityUtils.encryptAESKey; the account, IMEI,
                // MAC and version go as stored or typed.
                jsonObj.put("password", SecurityUtils.encryptAESKey(password));
                jsonObj.put("telIMEI", BaseSharedPreferences.getString("telIMEI"));
                jsonObj.put("ver", Util.getAppVersionName());
                jsonObj.put("mac", BaseSharedPreferences.getString("phoneMac"));
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            // Raised before the request so doLoginErr sees the count including this attempt: first
            // failure 1, second failure 2, which meets MAX_TRY_NUM.
            tryNum++;
            HttpProxy.getInstance().get(null, TAG, "rest/checkLoginNew?", jsonObj, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // 登录前先清空数据
                    BaseSharedPreferences.setString("ISCREATEFAMILY", "");
                    // Any reply, even an error code, resets the retry count so the next network
                    // failure gets a full set of retries.
                    tryNum = 0;
                    // Cached login values are cleared before this reply's values are written, so
                    // nothing from an earlier account stays mixed in.
                    BaseSharedPreferences.clearLogin();
                    Util.setLocalMode(LoginActivity.this, false);
                    errorCode = RestUtil.getErrorCode(response);
                    Logger.debug(TAG, "Login code:" + errorCode);

                    // The ONT list field is set before the code is checked, so it holds this
                    // reply's value even on an error reply.
                    String bindOntlst = JsonUtil.getParameter(response, "bindONTList");
                    setBindONTList(bindOntlst);
                    // Both "0" and "103" follow the success path; with "103" isModifyPassword
                    // later shows the expiry prompt if pwdRemainValidDays is not empty.
                    if ("0".equals(errorCode) || "103".equals(errorCode)) {
                        // The username is saved on a worker thread from ThreadUtils, keeping the
                        // database write off the UI thread; only accepted logins reach the
                        // saved-account list.
                        ThreadUtils.execute(new Runnable() {

                            @Override
                            public void run() {
                                // 保存登录成功的用户名到数据库
                                LoginAccountInfoDao.saveAccountToDb(username);
                            }
                        });
                        // 再保存当前登录的是开发者还是普通用户
                        String userRole = JsonUtil.getParameter(response, "isDeveloper");
                        // Only the value "0" is stored; any other value leaves the key absent,
                        // since onCreate removed it.
                        if ("0".equals(userRole)) {
                            BaseSharedPreferences.setString("isDeveloper", userRole);
                            if ("true".equals(BaseSharedPreferences.getString("appdebug_start_with_app"))) {
                                // Port defaults to 0 when the cached value is absent or not a
                                // number; the parse error is only logged and the server is still
                                // started with 0.
                                int appPort = 0;
                                String appPortCache = BaseSharedPreferences.getString("appdebug_local_port");
                                if (appPortCache != null) {
                                    try {
                                        appPort = Integer.parseInt(appPortCache);
                                    } catch (NumberFormatException nfe) {
                                        Logger.error(TAG, "appPortCache = " + appPortCache, nfe);
                                    }
                                }
                                String clientIp = BaseSharedPreferences.getString("appdebug_remote_ip");
                                PluginAutoUploadManager paum = PluginAutoUploadManager.getInstance();
                                // Starts the plugin upload server only when
                                // appdebug_start_with_app is "true"; a false return from save is
                                // not reported.
                                if (paum.save(appPort, clientIp, true)) {
                                    Logger.info(TAG, "plugin one key upload file server start successfully");
                                }
                            }

                        }
                        // 获取家庭ID
                        bindFamilyList = response.optString("bindFamilyList", "");
                        // 没有创建家庭
                        if (bindFamilyList.isEmpty() || bindFamilyList.length() == 2) {
                            Logger.debug(TAG, "Does not bind any family.");
                            dismissWaitingScreen();
                            if (Util.isBelarusVersion(mContext)) {
                                ToastUtil.show(mContext, R.string.current_user_have_no_family);
                            } else {
                                cashLoginInfo(response);
                                Intent intent = new Intent(LoginActivity.this, BindingActivity.class);
                                intent.putExtra("skipType", ActiveSkipTpye.REGISTER_ACTIVITY.getValue());
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // 缓存家庭信息
                            try {
                                // Restores the family saved by an earlier login into preferences;
                                // its boolean result is not used here. It is given the family list
                                // array here, but the ONT list array from LoginAsyncNetworkTask.
                                getFamilyInfo(JsonUtil.getArrayParameter(response, "bindFamilyList"));
                            } catch (JSONException e) {
                                Logger.debug(TAG, "", e);
                            }
                            String isDefualtPwd = response.optString("isDefaultPwd", "");
                            setIsDefaultPwd(isDefualtPwd);

                            String isDefualtAccount = response.optString("isDefaultAccount", "");
                            BaseSharedPreferences.setString("isDefaultAccount", isDefualtAccount);

                            // 判断密码是否是默认密码
                            if ("1".equals(isDefualtPwd)) {
                                setNotBindflag(false);
                            } else {
                                setNotBindflag(RestUtil.isBindOntOrPPOE(response));
                            }
                            // Read before the branch so every later path through isModifyPassword
                            // can use it for the expiry dialog.
                            pwdRemainValidDays = JsonUtil.getParameter(response, "pwdRemainValidDays");
                            // Not-bound path: session data is cached but the three stored lists
                            // are blanked. On network state 1 the LAN search runs and its
                            // isNotBindflag branch calls isModifyPassword; otherwise that call is
                            // made here with state values set first.
                            if (isNotBindflag()) {                            /* 有家庭组未绑定光猫或猫池 */
                                Logger.debug(TAG, "Has family, but not bind ont");
                                setUserState(2);
                                cashLoginInfo(response);
                                BaseSharedPreferences.setString("bindONTList", "");
                                BaseSharedPreferences.setString("bindFamilyList", "");
                                BaseSharedPreferences.setString("bindPPPoEList", "");
                                BaseSharedPreferences.setString("photoMD5", JsonUtil.getParameter(response, "photoMD5"));

                                if (Util.isBelarusVersion(mContext)) {
                                    // With Util.isBelarusVersion, onlyFamilyNotBinding selects the
                                    // current family but does not call isModifyPassword itself, so
                                    // it is not called twice with the call further down.
                                    onlyFamilyNotBinding();
                                }

                                if (1 == NetworkUtils.getNetworkState(mContext)) {
                                    LoginAsyncNetworkTask task = new LoginAsyncNetworkTask();
                                    task.executeOnExecutor(ThreadUtils.getSingleExecutorservice());

                                } else {
                                    dismissWaitingScreen();
                                    Logger.debug(TAG, "Network is not wifi");
                                    setOntState(1);
                                    setUserState(2);
                                    isModifyPassword(isDefualtPwd, "main");
                                }
                            } else {                            /*所有家庭都已绑定光猫或猫池 */
                                // Bound path: both lists are read again from the reply and saved
                                // with the family list so later screens can read them from
                                // preferences.
                                setBindPPPoEList(JsonUtil.getParameter(response, "bindPPPoEList"));
                                setBindONTList(JsonUtil.getParameter(response, "bindONTList"));

                                cashLoginInfo(response);
                                BaseSharedPreferences.setString("bindONTList", getBindONTList());
                                BaseSharedPreferences.setString("bindFamilyList", bindFamilyList);
                                BaseSharedPreferences.setString("bindPPPoEList", getBindPPPoEList());
                                BaseSharedPreferences.setString("photoMD5", JsonUtil.getParameter(response, "photoMD5"));

                                // OLDSERVERIP is written only while empty, so it keeps the first
                                // SERVERIP seen and later logins do not replace it.
                                if (StringUtils.isEmpty(BaseSharedPreferences.getString("OLDSERVERIP"))) {
                                    BaseSharedPreferences.setString("OLDSERVERIP", BaseSharedPreferences.getString("SERVERIP"));
                                }

                                if (1 == NetworkUtils.getNetworkState(LoginActivity.this)) {
                                    LoginAsyncNetworkTask task = new LoginAsyncNetworkTask();
                                    task.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
                                } else {
                                    dismissWaitingScreen();
                                    setOntState(1);
                                    // Without a LAN search the choice goes by list: ONT first,
                                    // then PPPoE, then family only. Example: bindONTList "[]" and
                                    // bindPPPoEList "[{...}]" fail the first test and pass the
                                    // second, so haveFamilyAndBindPPPOE runs.
                                    if (getBindONTList().length() > 2) {
                                        Logger.debug(TAG, "Bind ont.");
                                        haveFamilyAndBinding();
                                    } else if (getBindPPPoEList().length() > 2) {
                                        Logger.debug(TAG, "Bind pppoe.");
                                        haveFamilyAndBindPPPOE();
                                    } else {
                                        Logger.debug(TAG, "Has family, but unbind ont.");
                                        onlyFamilyNotBinding();

                                        if (Util.isBelarusVersion(mContext)) {
                                            isModifyPassword(getIsDefaultPwd(), "main");
                                        }
                                    }
                                }
                            }
                        }
                        // 用户名或者密码错误
                    } else if ("013".equals(errorCode)) {
                        dismissWaitingScreen();
                        // 剩余重试次数
                        String maxMistakeTimes = JsonUtil.getParameter(response, "maxMistakeTimes");
                        String mistakeTimes = JsonUtil.getParameter(response, "mistakeTimes");
                        if (StringUtils.isEmpty(maxMistakeTimes) || StringUtils.isEmpty(mistakeTimes)) {
                            ToastUtil.show(LoginActivity.this, R.string.error_username);
                        } else {
                            int iRetryTime = Integer.parseInt(maxMistakeTimes) - Integer.parseInt(mistakeTimes);
                            // 剩余重试次数<=3
                            if (iRetryTime <= 3 && iRetryTime > 0) {
                                ToastUtil.showLong(LoginActivity.this,
                                        getString(R.string.error_013) + getString(R.string.account_retry) + iRetryTime
                                                + getString(R.string.account_retry_times));
                            } else if (iRetryTime == 0) { // 剩余重试次数==0
                                String remainLocktime = JsonUtil.getParameter(response, "remainLocktime");
                                ToastUtil.showLong(LoginActivity.this,
                                        getString(R.string.you_in_locked) + remainLocktime + getString(R.string.late_second_operate));
                            } else { // 剩余重试次数<0 不提示剩余重试次数
                                ToastUtil.show(LoginActivity.this, R.string.error_username);
                            }
                        }
                    } else if ("104".equals(errorCode)) {
                        // 密码过期
                        BaseSharedPreferences.setString("account", username);
                        dismissWaitingScreen();
                        // Neither button logs in: one clears cached family info and stays here,
                        // the other opens ModifyPasswordActivity with target "main" and errCode
                        // "104".
                        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(LoginActivity.this, Boolean.valueOf(false));
                        builder.setMessage(R.string.you_password_is_expired);
                        builder.setTitle(R.string.logo_alert);
                        builder.setPositiveButton(R.string.out, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BaseSharedPreferences.clearFamilyInfo();
                            }
                        });
                        builder.setNegativeButton(R.string.modifypwd, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent modifyPassword = new Intent(LoginActivity.this, ModifyPasswordActivity.class);
                                modifyPassword.putExtra("target", "main");
                                modifyPassword.putExtra("errCode", "104");
                                modifyPassword.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(modifyPassword);
                            }
                        });
                        builder.create().show();

                    } else if ("105".equals(errorCode)) {
                        dismissWaitingScreen();
                        String remainLocktime = JsonUtil.getParameter(response, "remainLocktime");
                        ToastUtil.showLong(LoginActivity.this,
                                getString(R.string.you_in_locked) + remainLocktime + getString(R.string.late_second_operate));
                    } else {
                        dismissWaitingScreen();
                        // Any other code is shown as the text ErrorCode.getErrorMsg maps it to.
                        ToastUtil.showLong(LoginActivity.this, ErrorCode.getErrorMsg(errorCode));
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    Logger.error(TAG, "login has VolleyError", error);
                    doLoginErr(username, password);
                }
            });
        }
    }

    /**
     * Retries through checkLogin while tryNum is below MAX_TRY_NUM. Once the limit is met it
     * resets tryNum, drops the waiting screen and shows a timeout toast; on network state 1 with
     * Util.isSupportNearVersion it also offers local management.
     */
    private void doLoginErr(final String username, String password) {
        if (tryNum < MAX_TRY_NUM) {
            Logger.info(TAG, "try to login");
            checkLogin(username, password);
        } else {
            if (NetworkUtils.getNetworkState(mContext) == 1) {
                tryNum = 0;
                Logger.info(TAG, "start show dlg" + tryNum);
                this.dismissWaitingScreen();
                if (Util.isSupportNearVersion(this)) {
                    showLoaclConfimDlg();
                }
                ToastUtil.show(this, R.string.error_timeout_info);
            } else {
                tryNum = 0;
                Logger.info(TAG, "not conect wifi, try time = " + tryNum);
                this.dismissWaitingScreen();
                ToastUtil.show(this, R.string.error_timeout_info);
            }
        }
    }

    /**
     * Offers local management after cloud login fails. It returns early if the prompt is already
     * up, or if the family ONT MAC cached as "mac" differs from LOCAL_ONT_MAC, which
     * LoginAsyncNetworkTask wrote after an earlier LAN search.
     */
    private void showLoaclConfimDlg() {
        if (null != localConfDialog && localConfDialog.isShowing()) {
            Logger.info(TAG, "localConfDialog is showing");
            return;
        }
        String cloudMac = BaseSharedPreferences.getString("mac");
        String ontMac = BaseSharedPreferences.getString("LOCAL_ONT_MAC");
        if (!cloudMac.equals(ontMac)) {
            Logger.info(TAG, "curten ont is not family ont");
            return;
        }

        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, Boolean.valueOf(false));
        builder.setMessage(R.string.local_manage_tip);
        builder.setTitle(R.string.logo_alert);
        builder.setNegativeButton(R.string.cloud_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dismissWaitingScreen();
            }
        });
        // With no cached token a fresh LAN bind search runs through LocalAsyncNetworkTask; with
        // one, local mode is turned on and LoginLocalActivity opens with isLocalMode true while
        // this screen finishes.
        builder.setPositiveButton(R.string.cloud_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dismissWaitingScreen();
                String token = BaseSharedPreferences.getString("token");
                if (Util.isEmpty(token)) {
                    Logger.info(TAG, "goto login local  for token is null ");
                    showWaitingScreen();
                    LocalAsyncNetworkTask localAsyncNetworkTask = new LocalAsyncNetworkTask();
                    localAsyncNetworkTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
                } else {
                    Logger.info(TAG, "token is not null, goto local mode, go main");
                    Util.setLocalMode(LoginActivity.this, true);
                    Intent intent = new Intent(LoginActivity.this, LoginLocalActivity.class);
                    intent.putExtra("isLocalMode", true);
                    startActivity(intent);
                    finish();
                }
            }
        });
        localConfDialog = builder.create();
        // Back and outside touches cannot close the prompt, so the user must pick one of the two
        // buttons.
        localConfDialog.setCancelable(false);
        localConfDialog.setCanceledOnTouchOutside(false);
        localConfDialog.show();
    }

    /**
     * Writes the session token, client id and profile fields from the reply; the account comes
     * from the username field, not from the reply. It runs after clearLogin, so only this reply's
     * values end up cached.
     */
    private void cashLoginInfo(JSONObject response) {

        BaseSharedPreferences.setString("token", JsonUtil.getParameter(response, "returnToken"));
        BaseSharedPreferences.setString("clientId", JsonUtil.getParameter(response, "returnClientId"));
        BaseSharedPreferences.setString("account", inputUsername.getText());
        BaseSharedPreferences.setString("accountID", JsonUtil.getParameter(response, "accountID"));
        BaseSharedPreferences.setString("nickName", JsonUtil.getParameter(response, "nickName"));
        BaseSharedPreferences.setString("phone", JsonUtil.getParameter(response, "phone"));
        BaseSharedPreferences.setString("email", JsonUtil.getParameter(response, "email"));
        BaseSharedPreferences.setString("userAccount", JsonUtil.getParameter(response, "userAccount"));

    }

    /**
     * Returns true only when a saved beforeFamilyID exists and some entry's familyID matches it.
     * On a first login it only sets the user role from entry 0 and returns false. On a match it
     * writes PPPoEAccount, familyID, mac and ontName and sets bind state 0 when isIntellONT is
     * "1", else 1; if several entries match, the last one's values stay.
     */
    private boolean getFamilyInfo(JSONArray bindONTArray) throws JSONException {
        boolean result = false;
        boolean bindFlag = false;
        String lastFamilyId = BaseSharedPreferences.getString("beforeFamilyID");
        // 第一次登录
        if (Util.isEmpty(lastFamilyId)) {
            if (bindONTArray.length() > 0) {
                JSONObject bindONT = (JSONObject) bindONTArray.get(0);
                if (null != bindONT) {
                    isLoginAdminUser(bindONT);
                }
            }
        } else {
            for (int j = 0; j < bindONTArray.length(); j++) {
                JSONObject bindONT = (JSONObject) bindONTArray.get(j);
                String familyID = JsonUtil.getParameter(bindONT, "familyID");
                String mac = JsonUtil.getParameter(bindONT, "mac");
                String pppoeAccount = JsonUtil.getParameter(bindONT, "PPPoEAccount");
                String ontName = JsonUtil.getParameter(bindONT, "ontName");
                if (familyID.equals(lastFamilyId)) {
                    String platformID = JsonUtil.getParameter(bindONT, "isIntellONT");
                    if ("1".equals(platformID)) {
                        setBindState(0);
                    } else {
                        setBindState(1);
                    }
                    BaseSharedPreferences.setString("PPPoEAccount", pppoeAccount);
                    BaseSharedPreferences.setString("familyID", familyID);
                    BaseSharedPreferences.setString("mac", mac);
                    BaseSharedPreferences.setString("ontName", ontName);
                    bindFlag = true;
                    isLoginAdminUser(bindONT);
                }
            }
            result = bindFlag;
        }
        return result;
    }

    /**
     * Sets isUserManger for the family named in the given object: IS_SUPER when that family's
     * adminAccountId equals the cached accountID, else IS_COMMON. Nothing is written when
     * bindFamilyList is empty or no familyID matches.
     */
    private void isLoginAdminUser(JSONObject familyInfo) throws JSONException {
        if (Util.isEmpty(bindFamilyList)) {
            Logger.info(TAG, "isLoginAdminUser bindFamilyList is null");
            return;
        }
        String curtrenFamilyId = JsonUtil.getParameter(familyInfo, "familyID");

        JSONArray familyArray = new JSONArray(bindFamilyList);
        for (int j = 0; j < familyArray.length(); j++) {
            JSONObject family = (JSONObject) familyArray.get(j);
            String familyId = JsonUtil.getParameter(family, "familyID");
            if (familyId.equals(curtrenFamilyId)) {
                // 判断用户角色
                String adminAccountId = JsonUtil.getParameter(family, "adminAccountId");
                BaseSharedPreferences.setString("isUserManger", //
                        adminAccountId.equals(BaseSharedPreferences.getString("accountID")) ? UserManagerTpye.IS_SUPER.getValue() : // 家庭管理人
                                UserManagerTpye.IS_COMMON.getValue()); // 家庭成员
            }
        }

    }

    /**
     * Wires the views: every clickable view gets its own LoginClick, which holds no state and
     * switches on the view id.
     */
    private void initView() {
        logoImg = (ImageView) this.findViewById(R.id.img_logo);
        backImg = (ImageView) this.findViewById(R.id.comeback_main);

        backImg.setOnClickListener(new LoginClick());

        loginButton = (Button) this.findViewById(R.id.login_button);
        loginButton.setOnClickListener(new LoginClick());

        registerButton = (TextView) this.findViewById(R.id.register_button);
        forgetPasswordButton = (TextView) this.findViewById(R.id.forgetPassword_button);
        registerButton.setOnClickListener(new LoginClick());
        forgetPasswordButton.setOnClickListener(new LoginClick());
        TextView localManagerButton = (TextView) this.findViewById(R.id.local_manager_button);
        localManagerButton.setOnClickListener(new LoginClick());

        inputUsername = (EditTextWithClear) this.findViewById(R.id.login_account);
        inputUsername.setHint(R.string.hintUserName);
        inputUsername.setLength(RestUtil.Params.ACCOUNT_INPUT_MAX_LENGTH);
        // Prefills the last cached account and puts the cursor after its last character so typing
        // appends.
        inputUsername.setText(BaseSharedPreferences.getString("account"));
        inputUsername.requestFocus();
        inputUsername.getEdtInput().setSelection(inputUsername.getText().length());
        // With Util.isBelarusVersion the register button becomes the local manager entry; only
        // when that is false and Util.isSupportNearVersion is true does the separate local block
        // show.
        if (Util.isBelarusVersion(this)) {
            inputUsername.setHint(R.string.blinputusername);
            registerButton.setText(R.string.local_manager);
        } else if (Util.isSupportNearVersion(this)) {
            this.findViewById(R.id.rl_local_block).setVisibility(View.VISIBLE);
        }

        inputPassword = (EditTextWithClear) this.findViewById(R.id.login_password);
        // A 16-character LengthFilter goes on the inner EditText on top of setLength with
        // PWD_INPUT_MAX_LENGTH.
        inputPassword.getEdtInput().setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
        inputPassword.setHint(R.string.hintPassword);
        inputPassword.setLength(RestUtil.Params.PWD_INPUT_MAX_LENGTH);
        inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ViewHelper.applySecurityEditText(inputPassword.getEdtInput());
        // In non-release builds a long press on the logo opens TestDisplayMetricsActivity;
        // returning false leaves the long click unconsumed.
        if (!Util.isReleaseVersion(mContext)) {
            logoImg.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    startActivity(new Intent(LoginActivity.this, TestDisplayMetricsActivity.class));
                    return false;
                }
            });
        }

        imgExpanUsername = (ImageView) findViewById(R.id.img_expan_username);
        imgExpanUsername.setOnClickListener(new LoginClick());
        llAccount = (LinearLayout) findViewById(R.id.ll_login_account);

        CheckBox cbExpanPwd = (CheckBox) findViewById(R.id.checkBox_expan_pwd);
        cbExpanPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示为普通文本
                    inputPassword.getMyEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 显示密文
                    inputPassword.getMyEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // The cursor is put back at the end after each show or hide switch, so typing
                // continues at the end of the password.
                inputPassword.getMyEditText().setSelection(inputPassword.getText().length());
            }
        });
        // 布局高度变化时重新显示账号下拉框
        final LinearLayout llParentView = (LinearLayout) findViewById(R.id.ll_parent_view);
        llParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A nonzero difference between the root view and this layout, as when
                // ADJUST_RESIZE shrinks it for the keyboard, makes an open dropdown dismiss and
                // show again anchored to the account row.
                int heightDiff = llParentView.getRootView().getHeight() - llParentView.getHeight();
                if (heightDiff != 0 && mPopup.isShowing()) {
                    mPopup.dismiss();
                    mPopup.showAsDropDown(llAccount);
                }
            }
        });

    }

    /**
     * Stops the service matched by this intent action through ServiceManager; called on create and
     * before each login attempt.
     */
    private void stopService() {
        String action = "com.huawei.netopen.common.service.WEBSOCKETSERVICE";
        ServiceManager.stopServiceByAction(this, action);
    }

    /**
     * Common last step of each login path. It activates families through FamilyManager, refreshes
     * familyName for the stored familyID, then either shows the default-password dialog, shows the
     * expiry prompt for code "103" with days left, or goes on through doLoginOper.
     */
    private void isModifyPassword(String isDefaultPwd, final String skipType) {

        try {
            FamilyManager.doFamilyActive(getApplicationContext(), bindFamilyList);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        // 更新当前家庭名称
        if (bindFamilyList != null && !bindFamilyList.isEmpty()) {
            try {
                JSONArray familyArray = new JSONArray(bindFamilyList);
                for (int i = 0; i < familyArray.length(); i++) {
                    JSONObject family = (JSONObject) familyArray.get(i);
                    String familyID = JsonUtil.getParameter(family, "familyID");
                    String familyName = JsonUtil.getParameter(family, "familyName");
                    // Only the entry whose familyID equals the stored one updates familyName, so
                    // an unmatched stored id leaves the old name in place.
                    if (familyID.equals(BaseSharedPreferences.getString("familyID"))) {
                        BaseSharedPreferences.setString("familyID", familyID);
                        BaseSharedPreferences.setString("familyName", familyName);
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
        }

        if ("1".equals(isDefaultPwd)) {
            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, Boolean.valueOf(false));
            builder.setMessage(R.string.you_password_is_auto_create);
            builder.setTitle(R.string.logo_alert);
            builder.setPositiveButton(R.string.out, new LogoutDialogListener());
            builder.setNegativeButton(R.string.modifypwd, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dismissWaitingScreen();
                    Intent modifyPassword = new Intent(LoginActivity.this, ModifyPasswordActivity.class);
                    // skipType goes to ModifyPasswordActivity as "target"; every caller in this
                    // class passes "main".
                    modifyPassword.putExtra("target", skipType);
                    modifyPassword.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(modifyPassword);
                }
            });
            builder.create().show();

        } else if ("103".equals(errorCode) && !StringUtils.isEmpty(pwdRemainValidDays)) {
            confirmModPassWordDialog();
        } else {
            doLoginOper();
        }
    }

    /**
     * Static listener, so it holds no reference to the activity; it closes the dialog and clears
     * cached family info, leaving the user on this login screen.
     */
    private static class LogoutDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            BaseSharedPreferences.clearFamilyInfo();
        }
    }

    /**
     * Caches cloud data through CloudServiceImpl, then stops if isFamilyDeactive has already moved
     * to MainActivity; otherwise doBelarusLoginWork runs, with no version check here.
     */
    private void doLoginOper() {
        CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
        cloudServiceImpl.cashCloudData(this);

        if (!isFamilyDeactive()) {
            doBelarusLoginWork();
        }
    }

    /**
     * Password-expiry prompt for code "103": StringUtils.getI18nString puts pwdRemainValidDays
     * into the first string and the second is appended. "Next time" carries on with doLoginOper;
     * the other button opens ModifyPasswordActivity without an errCode.
     */
    private void confirmModPassWordDialog() {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, Boolean.valueOf(false));
        String pwdWillExpired = StringUtils.getI18nString(getApplicationContext().getResources().getString(R.string.your_pwd_will_expired_be),
                new String[] {pwdRemainValidDays}) + getApplicationContext().getResources().getString(R.string.your_pwd_will_expired_af);
        builder.setMessage(pwdWillExpired);
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.modifypwd_nexttime, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doLoginOper();

            }
        });
        builder.setNegativeButton(R.string.modifypwd, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent modifyPassword = new Intent(LoginActivity.this, ModifyPasswordActivity.class);
                modifyPassword.putExtra("target", "main");
                modifyPassword.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(modifyPassword);
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissPopupWindow();
            exitBy2Click();
        }
        return false;
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Timer tExit = new Timer();
            tExit.schedule(new MyTimerTask(), 2000);
        } else {
            // isCheckUpdate is set to "false" before BaseApplication exits the app.
            BaseSharedPreferences.setString("isCheckUpdate", "false");
            BaseApplication.getInstance().exit();
        }
    }

    /**
     * Runs on the Timer's own thread and only clears the shared exit flag.
     */
    private static class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            isExit = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * LAN bind search for local management. An empty result shows a failure toast; otherwise
     * ChallengeCode is cached and LoginLocalActivity opens. Malformed JSON is only logged, and the
     * waiting screen is already gone by then.
     */
    private class LocalAsyncNetworkTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return NetworkUtils.bindSearch(LoginActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.debug(TAG, "login LocalAsyncNetworkTask result= " + result);

            super.onPostExecute(result);
            dismissWaitingScreen();
            if (StringUtils.isEmpty(result)) {
                ToastUtil.show(LoginActivity.this, R.string.check_local_fail);
            } else {
                try {
                    JSONObject jo = new JSONObject(result);
                    String challengeCode = JsonUtil.getParameter(jo, "ChallengeCode");
                    BaseSharedPreferences.setString("ChallengeCode", challengeCode);

                    Intent intent = new Intent(LoginActivity.this, LoginLocalActivity.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    Logger.debug(TAG, "LocalAsyncNetworkTask fail");
                }

            }

        }
    }

    /**
     * LAN bind search after a cloud login. A result that parses with a non-empty MAC is cached as
     * LOCAL_ONT_MAC for showLoaclConfimDlg. The branch then chosen runs on the UI thread and ends
     * in isModifyPassword or one of the family selection methods.
     */
    public class LoginAsyncNetworkTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            Logger.debug(TAG, "Do bindsearch");
            return NetworkUtils.bindSearch(LoginActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!StringUtils.isEmpty(result)) { // 局域网络
                try {
                    JSONObject jo = new JSONObject(result);
                    String ontMac = JsonUtil.getParameter(jo, "MAC");
                    if (!Util.isEmpty(ontMac)) {
                        BaseSharedPreferences.setString("LOCAL_ONT_MAC", ontMac);
                    }

                } catch (JSONException e) {
                    Logger.debug(TAG, "", e);
                }
            } else {
                Logger.debug(TAG, "Bind search result is empty");
            }

            dismissWaitingScreen();

            // Not-bound users skip list handling and go straight to isModifyPassword, with ont
            // state 0 whether or not the search found anything.
            if (isNotBindflag()) { // 没ONT或PPOE绑定
                setUserState(2);
                setOntState(0);
                isModifyPassword(getIsDefaultPwd(), "main");

            } else if (!StringUtils.isEmpty(result)) { // 通过局域网络获取到光猫信息
                setOntState(0);
                try {
                    // ONT path with a LAN result: the list is saved, then getFamilyInfo tries the
                    // saved family. If none matches, entry 0's mac, familyID, PPPoEAccount and
                    // beforeFamilyID are stored, but not its ontName or bind state.
                    if (getBindONTList().length() > 2) { // 绑定ONT
                        setUserState(0);
                        BaseSharedPreferences.setString("bindONTList", getBindONTList());

                        JSONArray bindONTArray = new JSONArray(getBindONTList());
                        if (getFamilyInfo(bindONTArray)) {
                            isModifyPassword(getIsDefaultPwd(), "main");

                        } else {
                            JSONObject bindONT = (JSONObject) bindONTArray.get(0);
                            String bindONTMac = JsonUtil.getParameter(bindONT, "mac");
                            String familyID = JsonUtil.getParameter(bindONT, "familyID");
                            String pppoeAccout = JsonUtil.getParameter(bindONT, "PPPoEAccount");
                            BaseSharedPreferences.setString("mac", bindONTMac);
                            BaseSharedPreferences.setString("familyID", familyID);
                            BaseSharedPreferences.setString("beforeFamilyID", familyID);
                            BaseSharedPreferences.setString("PPPoEAccount", pppoeAccout);
                            isModifyPassword(getIsDefaultPwd(), "main");
                        }
                    } else if (getBindPPPoEList().length() > 2) { // 绑定PPOE
                        haveFamilyAndBindPPPOE();
                    } else { // 没ONT或PPOE绑定

                        onlyFamilyNotBinding();
                        if (Util.isBelarusVersion(mContext)) {
                            isModifyPassword(getIsDefaultPwd(), "main");
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            } else { // 未通过局域网络获取到光猫信息

                // No LAN result: ont state is 1, and when no saved family matches,
                // haveFamilyAndBinding takes entry 0 and also writes its bind state and ontName.
                setOntState(1);
                try {
                    if (getBindONTList().length() > 2) { // 绑定ONT
                        setUserState(0);
                        JSONArray bindONTArray = new JSONArray(getBindONTList());
                        if (getFamilyInfo(bindONTArray)) { // 是否已选择绑定家庭，登录有自动选择逻辑
                            isModifyPassword(getIsDefaultPwd(), "main");
                        } else {
                            haveFamilyAndBinding();
                        }
                    } else if (getBindPPPoEList().length() > 2) { // 绑定PPOE
                        haveFamilyAndBindPPPOE();
                    } else { // 没ONT或PPOE绑定
                        onlyFamilyNotBinding();
                        if (Util.isBelarusVersion(mContext)) {
                            isModifyPassword(getIsDefaultPwd(), "main");
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * Creates the loading dialog once with outside touches ignored; later calls only show it again
     * when hidden.
     */
    private void showWaitingScreen() {
        if (mDialog == null) {
            mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        } else if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismissWaitingScreen() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private boolean isNotBindflag() {
        return notBindflag;
    }

    private void setNotBindflag(boolean isNotBindflag) {
        this.notBindflag = isNotBindflag;
    }

    private String getIsDefaultPwd() {
        return isDefaultPwd;
    }

    private void setIsDefaultPwd(String isDefaultPwd) {
        this.isDefaultPwd = isDefaultPwd;
    }

    private String getBindONTList() {
        return bindONTList;
    }

    private void setBindONTList(String bindONTList) {
        this.bindONTList = bindONTList;
    }

    private String getBindPPPoEList() {
        return bindPPPoEList;
    }

    private void setBindPPPoEList(String bindPPPoEList) {
        this.bindPPPoEList = bindPPPoEList;
    }

    // 缓存当前家庭光猫的initialConfig后进入启动页
    private void doBelarusLoginWork() {

        try {
            if (getBindONTList().length() > 2) { // 绑定ONT
                JSONArray bindONTArray = new JSONArray(getBindONTList());
                JSONObject bindONT = new JSONObject();
                String curtrenFamilyId = BaseSharedPreferences.getString("familyID");
                for (int j = 0; j < bindONTArray.length(); j++) {
                    bindONT = (JSONObject) bindONTArray.get(j);
                    String bindFamilyId = JsonUtil.getParameter(bindONT, "familyID");
                    if (curtrenFamilyId.equals(bindFamilyId)) {
                        break;
                    }
                }

                String initialConfig = JsonUtil.getParameter(bindONT, "initialConfig");
                BaseSharedPreferences.setString("initialConfig", initialConfig);
            }

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        intoStartupActivity();

    }

    /**
     * Ignores any saved family and takes ONT entry 0: its mac, familyID, PPPoEAccount and ontName
     * become current, familyID is also stored as beforeFamilyID, and bind state is 0 when
     * isIntellONT is "1", else 1.
     */
    private void haveFamilyAndBinding() {
        setUserState(0);
        JSONArray bindONTArray = new JSONArray();
        try {
            bindONTArray = new JSONArray(getBindONTList());
        } catch (JSONException e) {
            Logger.error(TAG, "haveFamilyAndBinding JSONException", e);
        }

        JSONObject bindONT = bindONTArray.optJSONObject(0);

        String familyID = bindONT.optString("familyID", "");
        String mac = bindONT.optString("mac", "");
        String ppoeAccount = bindONT.optString("PPPoEAccount", "");
        String platformID = bindONT.optString("isIntellONT", "");
        String ontName = bindONT.optString("ontName", "");

        if ("1".equals(platformID)) {
            setBindState(0);
        } else {
            setBindState(1);
        }

        BaseSharedPreferences.setString("mac", mac);
        BaseSharedPreferences.setString("familyID", familyID);
        BaseSharedPreferences.setString("PPPoEAccount", ppoeAccount);
        BaseSharedPreferences.setString("beforeFamilyID", familyID);
        BaseSharedPreferences.setString("ontName", ontName);

        isModifyPassword(getIsDefaultPwd(), "main");
    }

    /**
     * PPPoE-only users: bind state 2 and user state 0. The entry matching beforeFamilyID becomes
     * current; otherwise entry 0 does and its familyID becomes the new beforeFamilyID. Example:
     * saved F2 with entries F1 and F2 selects F2; saved F9 selects F1.
     */
    private void haveFamilyAndBindPPPOE() {
        setBindState(2);
        setUserState(0);

        boolean ppoeFlag = false;

        JSONArray pppoeArray = new JSONArray();
        try {
            pppoeArray = new JSONArray(getBindPPPoEList());
        } catch (JSONException e) {
            Logger.error(TAG, "haveFamilyAndBindPPPOE JSONException", e);
        }

        for (int i = 0; i < pppoeArray.length(); i++) {
            JSONObject pppoeObj = pppoeArray.optJSONObject(i);

            String familyID = pppoeObj.optString("familyID", "");
            String pppoEAccount = pppoeObj.optString("PPPoEAccount", "");

            if (familyID.equals(BaseSharedPreferences.getString("beforeFamilyID"))) {
                BaseSharedPreferences.setString("familyID", familyID);
                BaseSharedPreferences.setString("PPPoEAccount", pppoEAccount);
                ppoeFlag = true;
            }
        }

        if (ppoeFlag) {
            isModifyPassword(getIsDefaultPwd(), "main");
        } else {
            JSONObject ppoe = pppoeArray.optJSONObject(0);
            String familyID = JsonUtil.getParameter(ppoe, "familyID");
            String pppoEAccount = JsonUtil.getParameter(ppoe, "PPPoEAccount");

            BaseSharedPreferences.setString("familyID", familyID);
            BaseSharedPreferences.setString("PPPoEAccount", pppoEAccount);
            BaseSharedPreferences.setString("beforeFamilyID", familyID);
            isModifyPassword(getIsDefaultPwd(), "main");
        }
    }

    /**
     * Family-only users: user state 2, then the family matching beforeFamilyID is selected, else
     * entry 0, which is saved as the new beforeFamilyID. If the list does not parse it returns
     * without calling isModifyPassword.
     */
    private void onlyFamilyNotBinding() {
        setUserState(2);
        boolean familyFlag = false;
        JSONArray familyArray = null;
        try {
            familyArray = new JSONArray(bindFamilyList);
        } catch (JSONException e) {
            Logger.debug(TAG, "onlyFamilyNotBinding JSONException", e);
        }

        if (null == familyArray) {
            Logger.debug(TAG, "onlyFamilyNotBinding familyArray is null");
            return;
        }

        for (int i = 0; i < familyArray.length(); i++) {
            JSONObject familyObj = familyArray.optJSONObject(i);
            String familyID = familyObj.optString("familyID", "");
            String familyName = familyObj.optString("familyName", "");
            if (familyID.equals(BaseSharedPreferences.getString("beforeFamilyID"))) {
                BaseSharedPreferences.setString("familyID", familyID);
                BaseSharedPreferences.setString("familyName", familyName);
                familyFlag = true;
            }
        }
        if (!familyFlag) {
            JSONObject familyObj = familyArray.optJSONObject(0);
            String familyID = familyObj.optString("familyID", "");
            String familyName = familyObj.optString("familyName", "");
            BaseSharedPreferences.setString("familyName", familyName);
            BaseSharedPreferences.setString("familyID", familyID);
            BaseSharedPreferences.setString("beforeFamilyID", familyID);
        }

        // With Util.isBelarusVersion, every caller calls isModifyPassword itself, so the call is
        // only made here for other builds.
        if (!Util.isBelarusVersion(mContext)) {
            isModifyPassword(getIsDefaultPwd(), "main");
        }
    }

    /**
     * Runs FamilyManager.doFamilyActive again and checks familyState. Any value other than
     * "active", including none, opens MainActivity through Util.gotoMainActivity, finishes this
     * screen and returns true so doLoginOper stops.
     */
    private boolean isFamilyDeactive() {
        try {
            FamilyManager.doFamilyActive(getApplicationContext(), bindFamilyList);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        if (!"active".equals(BaseSharedPreferences.getString("familyState"))) {
            Util.gotoMainActivity(this);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Forces user state 2 when the ONT list is empty or "[]". Example: a PPPoE-only user got state
     * 0 in haveFamilyAndBindPPPOE, but bindONTList "[]" turns it into 2, so MainActivity opens
     * instead of CheckUpgradeActivity.
     */
    private void intoStartupActivity() {
        Intent intent = new Intent();
        String bindONTList = getBindONTList();

        // 校验是否已经绑定了ONT
        if (StringUtils.isEmpty(bindONTList) || bindONTList.length() <= 2) {
            Logger.debug(TAG, "Unbind ont");
            setUserState(2);
        }

        if (getUserState() == 0) {
            intent.setClass(this, CheckUpgradeActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the dropdown once, full width, with a transparent background. It is neither focusable
     * nor outside-touchable, so the username field keeps keyboard focus while it is open.
     */
    private void initPopuWindows() {
        View mPopView = LayoutInflater.from(this).inflate(R.layout.popwindow_login_account_list, null);
        // 创建一个PopuWidow对象
        mPopup = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        mPopup.setFocusable(false);
        mPopup.setOutsideTouchable(false);
        mPopup.update();
        lvAccount = (ListView) mPopView.findViewById(R.id.lv_login_account_list);

        lvAccount.setAdapter(accountAdapter);
    }

    /**
     * Loads from LoginAccountInfoDao only while the list is empty, so reopening reuses the loaded
     * entries. Example: 5 accounts are over SHOW_ACCOUNT_NUM, so the list is held to 3 rows and
     * scrolls; with 2 accounts the height is left alone.
     */
    private void loadAccountData(int index, int size) {
        if (accountList.isEmpty()) { // 避免重复加载
            accountList.addAll(LoginAccountInfoDao.getAccountList(index, size));
        }
        accountAdapter.notifyDataSetChanged();
        // 设置ListView高度
        if (SHOW_ACCOUNT_NUM < accountList.size()) {
            Util.setListViewHeight(lvAccount, SHOW_ACCOUNT_NUM);
        }
        // 显示
        if (!mPopup.isShowing()) {
            mPopup.showAsDropDown(llAccount);
        }

    }

    /**
     * Resets isExpand and the down arrow even when the popup was not showing, so the icon and the
     * flag always match afterwards.
     */
    private void dismissPopupWindow() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        isExpand = false;
        imgExpanUsername.setImageResource(R.drawable.arrow_down);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if (getCurrentFocus() != null) {
            dismissPopupWindow();
            handled = true;
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    public void callBack(Message msg) {
        switch (msg.what) {
            case SELECTED_ITEM:
                int position = msg.arg1;
                if (position >= accountList.size() || accountList.isEmpty()) {
                    return;
                }
                inputUsername.setText(accountList.get(position).get("account"));
                inputPassword.setText("");
                dismissPopupWindow();
                break;
            case DELETE_ITEM:

                // DELETE_ITEM only redraws the rows, closing the dropdown once the shared list is
                // empty.
                accountAdapter.notifyDataSetChanged();
                if (accountList.isEmpty()) {
                    dismissPopupWindow();
                }
                break;
            default:
                break;
        }
    }

    public class LoginClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_button:  // 登陆
                    // Both fields are read when the button is clicked, so a retry through
                    // doLoginErr reuses these values, not later edits.
                    String username = inputUsername.getText();
                    String password = inputPassword.getText();
                    checkLogin(username, password);
                    break;
                case R.id.register_button:
                    // 注册  本地管理
                    doRegisterOrLocalManagement();

                    break;
                case R.id.comeback_main:
                    finish();
                    break;
                case R.id.forgetPassword_button:
                    Intent intent = new Intent(LoginActivity.this, JudgeAcountInfoActivity.class);
                    intent.putExtra("From", "Findpwd");
                    startActivity(intent);
                    break;
                case R.id.img_expan_username:
                    if (isExpand) {
                        dismissPopupWindow();
                    } else {
                        isExpand = true;
                        imgExpanUsername.setImageResource(R.drawable.arrow_up);
                        // Loads up to MAX_SAVE_ACCOUNT_NUM saved accounts, starting at index 0.
                        loadAccountData(0, LoginAccountInfoDao.MAX_SAVE_ACCOUNT_NUM);
                    }
                    break;
                // Same LAN search as the register button under Util.isBelarusVersion; it starts
                // only on network state 1 and otherwise shows a hint toast.
                case R.id.local_manager_button:
                    if (1 == NetworkUtils.getNetworkState(mContext)) {   // 1:wifi
                        LoginActivity.this.showWaitingScreen();
                        LocalAsyncNetworkTask localAsyncNetworkTask = new LocalAsyncNetworkTask();
                        localAsyncNetworkTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
                    } else {
                        ToastUtil.show(LoginActivity.this.getApplicationContext(), R.string.check_local_tip);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        // Sets the launcher badge count to 0 each time this screen stops.
        super.onStop();
        // 清除Badge
        BadgeUtil.setBadgeCount(this, 0);
    }
}
