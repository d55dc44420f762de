/*
 * Shows a single dialog chosen by an int extra and closes itself once the user answers. onCreate
 * maps the type to three kinds of dialog: an ONT account and password prompt, a one-button notice
 * that logs the user out, or a one-button notice that only closes. A missing extra or an unknown
 * value instead gives a network-recovered dialog. Both buttons of the ONT prompt call notify on
 * the ThreadUtils.getSingleExecutorservice() object, so a thread waiting on it resumes whichever
 * button is pressed. Both one-button notices keep BaseApplication's setShowNewLoginDidlog flag
 * true while they are shown.
 */
package com.huawei.netopen.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.OntSyncConnector;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.service.HeartBeatService;
import com.huawei.netopen.common.utils.DialogsUtil;
import com.huawei.netopen.common.utils.LogoutUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.LocalManagerDialog;
import com.huawei.netopen.common.websocket.SocketIoContext;
import com.huawei.netopen.login.WelcomeActivity;
import com.huawei.netopen.sc.R;

public class DialogActivity extends UIActivity {
    /**
     * Intent extra key whose int value, one of the constants below, picks the dialog.
     */
    public static final String SHOW_TYPE = "showDialogType";

    public static final int LOCAL_MANAGER = 1;

    public static final int DELETE_USER = 2;

    public static final int KICK_TIP = 3;

    /**
     * 将JumpLogin用户踢出之后登录的提示
     */
    public static final int KICK_TIP_AND_JUMP_LOGIN = 4;

    public static final int DEACTIVED_TIP = 5;

    public static final int ERR_028_TIP = 6;

    public static final int REMOVE_USER = 7;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diaglog);
        Intent intent = getIntent();
        // A null intent shows nothing and does not finish the activity.
        if (intent != null) {
            // The default 0 matches no constant, so a missing extra falls through to
            // showLocalChangeDialog.
            int type = intent.getIntExtra(SHOW_TYPE, 0);
            if (LOCAL_MANAGER == type) {
                showLocalManagerDialog();
            } else if (DELETE_USER == type) {
                showTipJumpLoginDialog(R.string.accout_has_been_delete);
            } else if (REMOVE_USER == type) {
                showTipJumpLoginDialog(R.string.you_have_been_users);
            } else if (KICK_TIP == type) {
                showIknowDialog(R.string.same_account_login_tip);
            } else if (KICK_TIP_AND_JUMP_LOGIN == type) {
                showTipJumpLoginDialog(R.string.same_account_login_tip);
            } else if (DEACTIVED_TIP == type) {
                showTipJumpLoginDialog(R.string.family_deactived_tip);
            } else if (ERR_028_TIP == type) {
                showTipJumpLoginDialog(R.string.error_028);
            } else {
                showLocalChangeDialog();
            }

        }

    }

    /**
     * @Description: 本地账号管理员
     */
    private void showLocalManagerDialog() {

        final LocalManagerDialog localManagerDialog= new LocalManagerDialog(this);
        localManagerDialog.setTitle(getString(R.string.notice));
        localManagerDialog.setPositiveClickListener(new LocalManagerDialog.OnDialogClickListener(){

        
            @Override
            public void onClick(final String ontAccount, final String ontPwd) {
                // The account is required only when Util.isOntSupportSSL() is true, but the
                // password is always required; empty input shows a toast and returns, leaving the
                // dialog open.
                if(Util.isOntSupportSSL()){
                    if (StringUtils.isEmpty(ontAccount)) {
                        ToastUtil.show(DialogActivity.this, R.string.error_007);
                        return;
                    }
                }

                if (StringUtils.isEmpty(ontPwd)) {
                    ToastUtil.show(DialogActivity.this, R.string.error_password_empty);
                    return;
                }
                // The dialog is dismissed and the activity finished at once, and rebuildToken then
                // runs through ThreadUtils.execute rather than on the UI thread.
                localManagerDialog.dismiss();
                finish();
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error("Start rebuildToken", "Start rebuildToken");
                        OntSyncConnector.rebuildToken(ontAccount, ontPwd);
                        // notify must be called while holding the same object's monitor, or it
                        // throws IllegalMonitorStateException. It runs only after rebuildToken
                        // returns, so the waiting thread resumes once the token has been rebuilt,
                        // and only one waiter is woken.
                        synchronized (ThreadUtils.getSingleExecutorservice()) {
                            Logger.error("do confirm notify", "confirm todo SingleExecutorservice notify");
                            ThreadUtils.getSingleExecutorservice().notify();
                        }
                    }
                });
            }
        });
        
        localManagerDialog.setNativeClickListener(new LocalManagerDialog.OnDialogClickListener(){

            @Override
            public void onClick(final String ontAccount, final String ontPwd) {
                localManagerDialog.dismiss();
                finish();
                // The cancel path notifies right away on the UI thread without rebuilding, so a
                // waiter resumes on either choice.
                synchronized (ThreadUtils.getSingleExecutorservice()) {
                    Logger.error("do cancel notify", "cancel todo SingleExecutorservice notify");
                    ThreadUtils.getSingleExecutorservice().notify();
                }
            } 
        });
        
        // Back cannot close the prompt, so it ends only through one of the two listeners, and both
        // of them notify.
        localManagerDialog.setCancelable(false);
        localManagerDialog.show();
    }

    private void showLocalChangeDialog() {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(DialogActivity.this, Boolean.valueOf(false));
        builder.setMessage(R.string.network_recover);
        builder.setTitle(R.string.system_msg);
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                Intent onctLoginIntent = new Intent(DialogActivity.this.getBaseContext(), WelcomeActivity.class);
                // A new-task flag is added to the intent, which is built on the base context.
                onctLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(onctLoginIntent);
                finish();
                // Both buttons stop HeartBeatService after finishing; only confirm opens
                // WelcomeActivity.
                stopService(new Intent(getBaseContext(), HeartBeatService.class));
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                finish();
                stopService(new Intent(getBaseContext(), HeartBeatService.class));
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showIknowDialog(final int msg) {
        // The flag is set while the dialog is up and cleared when its button is pressed.
        BaseApplication.getInstance().setShowNewLoginDidlog(true);
        DialogsUtil.oneOperationShowDialog(this, R.string.storage_tip, msg, R.string.storage_i_know,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        BaseApplication.getInstance().setShowNewLoginDidlog(false);
                        finish();
                    }
                });
    }

    /**
     * 显示用户被踢出登录的提示，当点击按钮后，会退出登录
     * 
     * @param msg 提示信息资源ID
     */
    private void showTipJumpLoginDialog(final int msg) {
        BaseApplication.getInstance().setShowNewLoginDidlog(true);
        DialogsUtil.oneOperationShowDialog(this, R.string.storage_tip, msg, R.string.out,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Token and clientId are read before the socket is disconnected and are
                        // handed to LogoutUtil.logOut, which is called before the dialog is
                        // dismissed, the flag cleared and the activity finished.
                        String token = BaseSharedPreferences.getString("token");
                        String clientId = BaseSharedPreferences.getString("clientId");
                        SocketIoContext.getInstance().disconnect();
                        LogoutUtil.getInstance().logOut(DialogActivity.this, token, clientId);
                        dialog.dismiss();
                        BaseApplication.getInstance().setShowNewLoginDidlog(false);
                        finish();
                    }
                });
    }
}
