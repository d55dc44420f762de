/*
 * Obtains the gateway's user name and password and verifies them for a caller. The public
 * getOntPwd() starts an AsyncNetworkTask whose reply reaches callBack carrying the gateway MAC.
 * The private getOntPwd(mac) then asks the REST service for a stored credential. It checks that
 * credential, or shows a dialog for manual entry when none comes back or no caller handler exists.
 * checkOntPwd runs a CheckPasswordAsyncNetworkTask whose result also returns to callBack. There,
 * success saves the pair to the server and forwards it to the caller's handler, while ONT_PWD_ERR
 * reopens the dialog. The pair under check is held in ontUserName and ontPwdValue between these
 * steps.
 */
package com.huawei.netopen.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncNetworkTask;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.morefind.familyinfo.CheckPasswordAsyncNetworkTask;
import com.huawei.netopen.sc.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入或获取网关密码
 */
public class OntPwdService implements BaseHandler.BaseHandlerCallBack {
    private static final String TAG = OntPwdService.class.getName();

    /**
     * Password-entry dialog; a new instance replaces it each time showConfirmDlg runs.
     */
    private AppBasicDialog spDialog;

    /**
     * Held weakly so this object does not keep a Context alive; once get() returns null,
     * getOntPwd, showConfirmDlg and checkOntPwd skip their work.
     */
    private WeakReference<Context> context;

    /**
     * Caller-supplied handler that receives the final credentials; null with the one-argument
     * constructor, in which case nothing is forwarded and a fetched password is never checked
     * automatically.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    /**
     * Internal handler bound to this object's callBack; each async task here reports to it, never
     * to the caller's handler.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(OntPwdService.this);

    /**
     * Password of the pair last set by the dialog, the fetched credential or checkOntPwd, read
     * back in callBack when the check succeeds.
     */
    private String ontPwdValue;

    private String ontUserName;

    public OntPwdService(Context context) {
        this.context = new WeakReference<>(context);
    }

    public OntPwdService(Context context, BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
        this.context = new WeakReference<>(context);
        this.handler = handler;
    }

    /**
     * 向后台发送,保存网关密码
     *
     * @param pwd 户主传入的网关密码
     */
    public void saveOntPwd(String user, String pwd) {
        Logger.debug(TAG, "start save pwd");
        // A null or empty password sends nothing; a null user is allowed, and JSONObject.put with
        // a null value omits the "user" key.
        if (Util.isEmpty(pwd)) {
            Logger.debug(TAG, "saveOntPwd's pwd is null");
            return;
        }
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("password", pwd);
            mJsonObject.put("user", user);
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
        } catch (JSONException e) {
            Logger.error(TAG, "saveGatewayPassword msg error");
        }
        // The reply is only logged; no result reaches the caller or the handler.
        HttpProxy.getInstance().get(null, TAG, "rest/saveGatewayPassword?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "save ont password code:" + RestUtil.getErrorCode(response));
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "saveGatewayPassword", error);
                    }
                });

    }

    /**
     * 向后台发送,获取网关信息(账户，地址，密码)
     *
     */
    public void getOntPwd() {
        Intent intent = new Intent();
        // skipType selects the lookup the task performs; callBack treats the
        // GET_ONT_MAC_HANDLER_GLAG reply's msg.obj as the MAC for the private overload.
        intent.putExtra("skipType", ActiveSkipTpye.GET_ONT_PWD.getValue());
        // If the Context has been collected, no task starts and no callback will ever arrive.
        if (context.get() != null) {
            AsyncNetworkTask asyTask = new AsyncNetworkTask(context.get(), intent, mHandler);
            asyTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
        }
    }

    /**
     * 获取网关信息(账户，地址，密码)
     *
     */
    private void getOntPwd(String mac) {
        Logger.debug(TAG, " start getOntPwd");
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            // The MAC comes from the callback message here, whereas saveOntPwd reads it from
            // preferences.
            mJsonObject.put("MAC", mac);
        } catch (JSONException e) {
            Logger.error(TAG, "getGatewayPassword msg error");
        }
        HttpProxy.getInstance().get(null, TAG, "rest/getGatewayPassword?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        // The error code is compared as the string "0"; any other code, including
                        // a missing one, falls through to the manual-entry dialog.
                        if ("0".equals(errorCode)) {
                            Logger.debug(TAG, "query ont pwd ok");
                            String username = JsonUtil.getParameter(response, "user");
                            String pwd = JsonUtil.getParameter(response, "password");
                            // Without a caller handler, a stored password is ignored and the user
                            // is asked anyway.
                            if (Util.isEmpty(pwd) || handler == null) {
                                showConfirmDlg();
                            } else {
                                // checkOntPwd stores the same pair again inside its background
                                // task.
                                setOntUserName(username);
                                setOntPwdValue(pwd);
                                checkOntPwd(username, pwd);
                            }
                        } else {
                            Logger.debug(TAG, "query ont pwd err");
                            showConfirmDlg();
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "getGatewayPassword", error);
                        // A request failure is handled the same way as having no stored password.
                        showConfirmDlg();
                    }
                });
    }

    /**
     * 将网关用户名和密码返回上层
     *
     * @param onUser 网关用户名
     * @param ontPwd 网关密码
     */
    private void sendPwdByHandler(String onUser, String ontPwd) {

        Logger.debug(TAG, "start send ont pwd ");
        // With no handler the pair is not forwarded, although callBack has already sent it to
        // saveOntPwd.
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = RestUtil.Params.GET_ONT_PWD_HANDLER_GLAG;
        Bundle bundle = new Bundle();
        bundle.putString("user", onUser);
        bundle.putString("password", ontPwd);
        msg.setData(bundle);
        // AppJSBridge, the handler of GET_ONT_PWD_HANDLER_GLAG, reads the password from obj
        msg.obj = ontPwd;
        // dispatchMessage runs the handler's code at once on the calling thread instead of
        // queueing the message.
        handler.dispatchMessage(msg);
    }

    /**
     * 输入密码提示框
     */
    private void showConfirmDlg() {
        // Nothing is shown once the Context is gone, so the flow silently stops.
        if (context.get() != null) {
            LayoutInflater factory = LayoutInflater.from(context.get());
            spDialog = new AppBasicDialog(context.get(), R.style.appBasicDialog);
            final View view = factory.inflate(R.layout.dialog_enterpassword, null);
            final EditTextWithClear enterPassward = (EditTextWithClear) view
                    .findViewById(R.id.enter_inputontpwd);
            final EditTextWithClear ontUserName = (EditTextWithClear) view
                    .findViewById(R.id.enter_inputontusername);
            // The user-name row is shown only for SSL-capable or mobile gateways; otherwise that
            // field stays hidden and its empty text is passed on as the user.
            if (Util.isOntSupportSSL() || Util.isMobileOnt()) {
                View viewLine = view.findViewById(R.id.view_line_ont);
                viewLine.setVisibility(View.VISIBLE);
                LinearLayout lytOntUserName = (LinearLayout) view.findViewById(R.id.lyt_ontusername);
                lytOntUserName.setVisibility(View.VISIBLE);
                ontUserName.setHint(R.string.createfamily_notice_inputontusername);
            }
            enterPassward.setHint(R.string.createfamily_notice_inputontpwd);
            // Joins the text class with the password variation so the typed characters are masked.
            enterPassward.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            ViewHelper.applySecurityEditText(enterPassward.getEdtInput());
            spDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 点击事件
            ImageView ivUsb = (ImageView) view.findViewById(R.id.iv_usb_tip);
            // Opens a second dialog from dialog_toget_password that only its own OK button closes;
            // spDialog stays open underneath.
            ivUsb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LayoutInflater factory = LayoutInflater.from(context.get());
                    final AppBasicDialog ivDialog = new AppBasicDialog(context.get(),
                            R.style.appBasicDialog);
                    final View viewTogetPassword = factory.inflate(R.layout.dialog_toget_password, null);
                    ivDialog.addContentView(viewTogetPassword, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    // 点击事件
                    Button btnOk = (Button) viewTogetPassword.findViewById(R.id.positive_btn);
                    btnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ivDialog.dismiss();
                        }
                    });
                    ivDialog.show();
                }
            });

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_checkBox);
            // Only unchecking does anything, by showing a notice; this class reads the box's state
            // nowhere else.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        AppBasicDialog.Builder checkDialog = new AppBasicDialog.Builder(context.get(), false);
                        checkDialog.setTitle(R.string.storage_tip);
                        checkDialog.setMessage(R.string.storage_tip_content);
                        checkDialog.setNegativeButton(R.string.storage_i_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        checkDialog.setPositiveButton(null, null);
                        checkDialog.create().show();
                    }
                }
            });

            ((Button) view.findViewById(R.id.positive_btn)).setText(R.string.dialog_OK);
            ((Button) view.findViewById(R.id.negative_btn)).setText(R.string.dialog_Cancle);
            ((Button) view.findViewById(R.id.positive_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty password returns without feedback and the dialog stays open.
                    String pwd = enterPassward.getText().trim();
                    if (pwd.isEmpty()) {
                        return;
                    }
                    String ontUser = ontUserName.getText().trim();
                    // The same silent return applies to an empty user name whenever the user-name
                    // row is shown.
                    if ((Util.isOntSupportSSL() || Util.isMobileOnt()) && ontUser.isEmpty()) {

                        return;
                    }
                    setOntUserName(ontUser);
                    setOntPwdValue(pwd);
                    // checkOntPwd only queues work, so the dialog closes before any result comes
                    // back.
                    checkOntPwd(ontUser, pwd);
                    spDialog.dismiss();
                }
            });


            ((Button) view.findViewById(R.id.negative_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; no message goes to the caller, so the flow
                    // ends here.
                    spDialog.dismiss();
                }
            });

            spDialog.show();
        }
    }

    public void checkOntPwd(final String ontUserName, final String ontPwd) {
        // The body runs on the background executor, so the setters and getChallengeCode run off
        // the calling thread.
        ThreadUtils.getSingleExecutorservice().execute(new Runnable() {
            @Override
            public void run() {
                // Refreshes the stored ChallengeCode before the check task is even created.
                getChallengeCode();
                Logger.debug(TAG, " start  checkOntPwd");
                setOntUserName(ontUserName);
                setOntPwdValue(ontPwd);
                // If the Context is gone, no check runs and callBack never receives a result.
                if (context.get() != null) {
                    CheckPasswordAsyncNetworkTask checkPasswordAsyncTask = new CheckPasswordAsyncNetworkTask(
                            context.get(), ontUserName, ontPwd, mHandler);
                    checkPasswordAsyncTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
                }
            }
        });
    }

    /**
     * 获取Challenge Code
     */
    private String getChallengeCode() {
        String challengeCode = "";
        String resultInfo = NetworkUtils.bindSearch(BaseApplication.getInstance());
        // An empty or null result leaves the stored ChallengeCode untouched and returns "".
        if (StringUtils.isEmpty(resultInfo)) {
            Logger.debug("resultInfo", "resultInfo is null or empty.");
        } else {
            Logger.debug("resultInfo", "resultInfo is not null or empty.");
            try {// 将返回信息解析为json对象
                JSONObject resultInfoJson = new JSONObject(resultInfo);
                challengeCode = JsonUtil.getParameter(resultInfoJson, "ChallengeCode");
            } catch (JSONException e) {
                Logger.error(TAG, "JSONException", e);
            }
            // After a parse error, challengeCode is still "" and that empty value overwrites the
            // stored one.
            BaseSharedPreferences.setString("ChallengeCode", challengeCode);
        }
        return challengeCode;
    }

    public String getOntUserName() {
        return ontUserName;
    }

    public void setOntUserName(String ontUserName) {
        this.ontUserName = ontUserName;
    }

    private String getOntPwdValue() {
        return ontPwdValue;
    }

    private void setOntPwdValue(String ontPwdValue) {
        this.ontPwdValue = ontPwdValue;
    }

    @Override
    public void callBack(Message msg) {
        // Dispatches on msg.what; any code other than these three is ignored.
        if (RestUtil.Params.GET_ONT_MAC_HANDLER_GLAG == msg.what) {
            // Expects a non-null msg.obj, whose string form is used as the MAC.
            getOntPwd(msg.obj.toString());
        } else if (RestUtil.Params.ONT_PWD_ERR == msg.what) {
            showConfirmDlg();
        } else if (msg.what == 0) {// 回调，成功后存入密码保存
            saveOntPwd(getOntUserName(), getOntPwdValue());
            sendPwdByHandler(getOntUserName(), getOntPwdValue());
        }
    }

}
