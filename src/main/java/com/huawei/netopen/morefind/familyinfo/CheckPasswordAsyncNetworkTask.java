/*
 * Checks a gateway (ONT) password off the UI thread and, if the check passes, either notifies a
 * handler or binds the gateway to the account through the rest/bindNew request. doInBackground
 * picks one of two check calls, and onPostExecute reads the JSON reply's Status and FailReason
 * fields. Failures are counted in a static counter shared by every instance, and a lock deadline
 * is kept in shared preferences. After a successful bind, bindSucessCallBack stores family and ONT
 * data, may save the password, then either sends INIT_GETWAY to the handler or starts
 * StartupProgressActivity. setInitGetWay sets the flag and handler that choose among these paths,
 * so it must run before the result arrives.
 */
package com.huawei.netopen.morefind.familyinfo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.PPPoEBindingParameter;
import com.huawei.netopen.common.enums.user.CreateFamilyEnumTpye;
import com.huawei.netopen.common.enums.user.UserManagerTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.main.StartupProgressActivity;
import com.huawei.netopen.sc.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPasswordAsyncNetworkTask extends AsyncTask<String, String, String> {

    /**
     * Used for toasts, dialogs, resources and starting the startup activity, both in onPostExecute
     * and in the later HTTP callbacks.
     */
    private Context context;

    /**
     * Null when the five-argument constructor is used; then a passed check always goes to the
     * binding branch, and sendMsg sends nothing.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;

    /**
     * Stays empty with the three-argument constructor, and that empty name is passed to
     * checkOntPwd on the SSL or mobile path.
     */
    private String ontUserName = "";

    private String ontPwd = "";

    private String familyName;

    /**
     * Message code sent to the handler after a bind succeeds in init mode.
     */
    private static final int INIT_GETWAY = 100;

    private static final String CHECK_ONT_PWD_LOCKED = "Locked";

    private static final String CHECK_ONT_PWD_AUTH_FAIL = "LOCAL_AUTH_FAIL";

    /**
     * Set only through setInitGetWay. It routes a passed check into binding even when a handler
     * exists, and it makes binding reuse the stored family ID.
     */
    private boolean isInit;
    /**
     * Limit of consecutive LOCAL_AUTH_FAIL replies: the fourth in a row shows a warning, and the
     * fifth starts a five-minute lock and resets the count.
     */
    private static final int CHECK_ONT_PWD_MAXNUM = 5;
    private static final String TAG = CheckPasswordAsyncNetworkTask.class.getName();
    /**
     * Set only by the five-argument constructor. When true, the password is sent to
     * rest/saveGatewayPassword after a successful bind.
     */
    private boolean isSaveFlag = false;

    private static int lockedTime = 0;

    /**
     * Checks the password only; the user name stays empty.
     */
    public CheckPasswordAsyncNetworkTask(Context context, String ontPwd,
                                         BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler) {
        this.context = context;
        this.ontPwd = ontPwd;
        this.mHandler = mHandler;
    }

    public CheckPasswordAsyncNetworkTask(Context context, String ontUserName, String ontPwd,
                                         BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler) {
        this.context = context;
        this.ontUserName = ontUserName;
        this.ontPwd = ontPwd;
        this.mHandler = mHandler;
    }

    /**
     * Leaves mHandler null, so a passed check always leads to binding with the given family name.
     */
    public CheckPasswordAsyncNetworkTask(Context context, String ontUserName, String ontPwd, String familyName,
                                         boolean saveFlag) {
        this.ontUserName = ontUserName;
        this.context = context;
        this.ontPwd = ontPwd;
        this.familyName = familyName;
        isSaveFlag = saveFlag;
    }

    private void initData() {
    }

    @Override
    protected String doInBackground(String... params) {
        String session;
        initData();
        // SSL-capable or mobile gateways are checked with the user name and password. Otherwise
        // bindSearch runs first, and the check uses a token built from the password alone.
        if (Util.isOntSupportSSL() || Util.isMobileOnt()) {
            session = NetworkUtils.checkOntPwd(context, ontUserName, ontPwd);
        } else {
            Logger.debug(TAG, "Do bindsearch");
            NetworkUtils.bindSearch(context);
            session = NetworkUtils.checkOntPwd(context, NetworkUtils.getOntTokenByPwd(ontPwd));
        }
        return session;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // An empty reply is taken as an unresponsive gateway.
        if (!result.isEmpty()) {
            try {
                JSONObject checkPwdResult = new JSONObject(result);
                String flag = JsonUtil.getParameter(checkPwdResult, "Status");
                // Status "0" means the password was accepted, so the consecutive-failure count is
                // cleared.
                if ("0".equals(flag)) {
                    lockedTime = 0;
                    try {
                        // Without init mode, a present handler receives message 0 through
                        // dispatchMessage, so its handleMessage runs at once on this thread and no
                        // binding happens.
                        if (mHandler != null && !isInit) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 0;
                            mHandler.dispatchMessage(msg);

                        } else { // 需要绑定
                            Logger.debug(TAG, "Bindsearch success");
                            // The binding inputs come from values stored in shared preferences.
                            // The family name is the constructor value, which is set only by the
                            // five-argument constructor.
                            String token = BaseSharedPreferences.getString("token");
                            String clientId = BaseSharedPreferences.getString("clientId");
                            String mac = BaseSharedPreferences.getString("LOCAL_ONT_MAC");

                            PPPoEBindingParameter bindingParam = new PPPoEBindingParameter();
                            bindingParam.setToken(token);
                            bindingParam.setClientId(clientId);
                            bindingParam.setMAC(mac);
                            bindingParam.setPppoeFamilyName(familyName);
                            bindingParam.setFamilyId(BaseSharedPreferences.getString("familyID"));
                            bindSmartOnt(bindingParam);
                        }

                    } catch (JSONException e) {
                        // Reached when building the bind request JSON fails inside bindSmartOnt.
                        ToastUtil.show(context, R.string.ont_unresponsive);
                    }
                } else {
                    // Every failure branch, including the empty and unparsable ones below, sends
                    // ONT_PWD_ERR before any toast, so the caller always learns of the failure.
                    sendMsg();
                    String failReason = JsonUtil.getParameter(checkPwdResult, "FailReason");
                    if (CHECK_ONT_PWD_AUTH_FAIL.equalsIgnoreCase(failReason)) {
                        // This counts failed checks, not time. It is shared by all instances and
                        // goes back to 0 once the limit is reached or a check passes.
                        lockedTime++;
                        if (CHECK_ONT_PWD_MAXNUM == lockedTime) {
                            ToastUtil.show(context, R.string.binding_lock_five_min);
                            // Stores the lock deadline as the current epoch milliseconds plus
                            // 300,000.
                            BaseSharedPreferences.setLong("lockedTime", new Date().getTime() + 5 * 60 * 1000L);
                            lockedTime = 0;
                        } else if (CHECK_ONT_PWD_MAXNUM - 1 == lockedTime) {
                            ToastUtil.show(context, R.string.binding_will_lock_five_min);
                        } else {
                            ToastUtil.show(context, R.string.ont_manage_password_wrong);
                        }
                    } else if (CHECK_ONT_PWD_LOCKED.equalsIgnoreCase(failReason)) {
                        // Gets the seconds left on the stored lock for the message. For example, a
                        // deadline 90,500 ms ahead gives 90 seconds, because the division
                        // truncates. If the deadline has already passed, a new full 300-second
                        // lock is stored and shown.
                        long lockTime = BaseSharedPreferences.getLong("lockedTime");
                        long cuurent = new Date().getTime();
                        int second;
                        if (cuurent < lockTime) {
                            second = (int) ((lockTime - cuurent) / 1000L);
                        } else {
                            second = 5 * 60;
                            BaseSharedPreferences.setLong("lockedTime", new Date().getTime() + 5 * 60 * 1000L);
                        }
                        ToastUtil.showLong(context, context.getResources().getString(R.string.you_in_locked)
                                + second + context.getResources().getString(R.string.late_second_operate));
                    } else {
                        ToastUtil.show(context, R.string.ont_manage_password_wrong);
                    }
                }
            } catch (JSONException e) {
                // Reached when the reply is not valid JSON.
                sendMsg();
                Logger.error(TAG, "", e);
                ToastUtil.show(context, R.string.ont_unresponsive);
            }
        } else {
            sendMsg();
            ToastUtil.show(context, R.string.ont_unresponsive);
        }

    }

    /**
     * Message ONT_PWD_ERR means the check failed. It is handled synchronously on the calling thread
     * and is skipped when there is no handler.
     */
    private void sendMsg() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = RestUtil.Params.ONT_PWD_ERR;
            mHandler.dispatchMessage(msg);
        }
    }

    /**
     * Builds and sends the bind request. The reply is handled asynchronously in the anonymous
     * HttpResponse callbacks.
     */
    private void bindSmartOnt(PPPoEBindingParameter bindingParam)
            throws JSONException {
        String token = bindingParam.getToken();
        String clientId = bindingParam.getClientId();
        String mac = bindingParam.getMAC();
        final String ontFamilyName = bindingParam.getPppoeFamilyName();
        String familyID = bindingParam.getFamilyId();

        // Without a token or client ID, no request is sent, and the user is asked to log in again.
        if (token.isEmpty() || clientId.isEmpty()) {
            ToastUtil.show(context, R.string.data_not_get_relogin);
            return;
        }
        JSONObject jsonObj = new JSONObject();

        String checkCode = BaseSharedPreferences.getString("checkCode");
        jsonObj.put("token", token);
        jsonObj.put("clientId", clientId);
        jsonObj.put("bindType", "0");
        jsonObj.put("MAC", mac);
        // A stored ISCREATEFAMILY of "1" selects the create-family flow; any other value selects
        // the join flow.
        final boolean isCreateFamily = "1"
                .equals(BaseSharedPreferences.getString("ISCREATEFAMILY"));
        if (isCreateFamily) {// 创建家庭
            // In the create flow, an existing family ID is reused when isBelarusVersion is true
            // and an ID exists, or when in init mode. Otherwise the server is asked to create a
            // new family with the given name and an empty ID.
            if (Util.isBelarusVersion(context) && !Util.isEmpty(familyID)) {
                jsonObj.put("familyID", familyID);
                jsonObj.put("isNeedCreateNewFamily",
                        CreateFamilyEnumTpye.NOT_NEED_CREATE_NEWFAMILY.getValue());
            } else if (isInit) {
                jsonObj.put("familyID", familyID);
                jsonObj.put("isNeedCreateNewFamily",
                        CreateFamilyEnumTpye.NOT_NEED_CREATE_NEWFAMILY.getValue());
            } else {
                jsonObj.put("familyID", "");
                jsonObj.put("familyName", ontFamilyName);
                jsonObj.put("isNeedCreateNewFamily",
                        CreateFamilyEnumTpye.NEED_CREATE_NEWFAMILY.getValue());
            }
        } else if (!Util.isBelarusVersion(context)) {// 加入家庭
            if (!BaseSharedPreferences.getString("familyID").isEmpty()) {
                jsonObj.put("familyID", familyID);
                jsonObj.put("isNeedCreateNewFamily",
                        CreateFamilyEnumTpye.NOT_NEED_CREATE_NEWFAMILY.getValue());
            }
        }
        jsonObj.put("checkCode", checkCode);

        HttpProxy.getInstance().get(null, TAG, "rest/bindNew?", jsonObj, null,
                new IHWHttp.HttpResponse<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        Logger.debug(TAG, "Bind ont code:" + errorCode);
                        // Error code "0" goes on to store the bind result. Codes 094 and 251 open
                        // a dialog the user must acknowledge. Other known codes show a fixed
                        // toast, and unknown codes show the text from ErrorCode.getErrorMsg.
                        switch (errorCode) {
                            case "0":
                                bindSucessCallBack(ontFamilyName, response);
                                break;
                            case "030":
                                ToastUtil.show(context,
                                        R.string.ont_bind_by_this_account);
                                break;
                            case "014":
                                ToastUtil.show(context, R.string.family_already_bind_ont);
                                break;
                            case "070":
                                ToastUtil.show(context, R.string.pppoe_acount_error);
                                break;
                            case "079":
                                ToastUtil.show(context, R.string.invalid_family_id);
                                break;
                            case "080":
                                ToastUtil.show(context, R.string.error_null_family);
                                break;
                            case "094":
                                showTipDialog(context.getString(R.string.user_create_family_count_is_max));
                                break;
                            case "016":
                                ToastUtil.show(context,
                                        R.string.mac_nomatch_pppoe_account);
                                break;
                            case "251":
                                showTipDialog(context.getString(R.string.error_251));
                                break;
                            default:
                                ToastUtil.show(context, ErrorCode.getErrorMsg(errorCode));
                                break;
                        }
                    }// onResponse

                    @Override
                    public void onErrorResponse(Exception error) {
                        // A failed or timed-out request shows only a timeout toast; no handler
                        // message is sent.
                        ToastUtil.show(context.getApplicationContext(),
                                R.string.error_timeout_info);
                    }// onErrorResponse

                });// Request
    }

    private void bindSucessCallBack(String ont_familyName, JSONObject response) {
        // Stores the requested family name first. It is overwritten below if the family list has
        // an entry matching the bound family ID.
        BaseSharedPreferences.setString("familyName", ont_familyName);
        // In the join flow the reply may have no createFamilyID, so the stored family ID is used
        // to find the matching entries.
        String createFamilyID = JsonUtil.getParameter(response, "createFamilyID");
        if (createFamilyID.isEmpty()) {
            createFamilyID = BaseSharedPreferences.getString("familyID");
        }
        // optString gives an empty string when the field is missing, so the length check below
        // treats that case as a failed bind.
        String bindONTList = response.optString("bindONTList");
        String ppoeList = JsonUtil.getParameter(response, "bindPPPoEList");
        String familyList = JsonUtil.getParameter(response, "bindFamilyList");
        BaseSharedPreferences.setString("bindONTList", bindONTList);
        BaseSharedPreferences.setString("bindPPPoEList", ppoeList);

        boolean bindFlag = false;
        try {
            // More than two characters means more than the empty array text "[]". For example,
            // "[]" has length 2 and leads to the create-family error toast.
            if (bindONTList.length() > 2) {

                BaseApplication.getInstance().setUserState(UIActivity.USER_OK);
                // If familyList or bindONTList is not valid JSON array text, the JSONException
                // skips every later step and is only logged.
                JSONArray familyArray = new JSONArray(familyList);
                // Only the first family whose familyID matches is used, for the stored name and
                // state.
                for (int j = 0; j < familyArray.length(); j++) {
                    JSONObject familyObject = (JSONObject) familyArray.get(j);
                    String familyId = JsonUtil.getParameter(familyObject, "familyID");
                    if (createFamilyID.equals(familyId)) {
                        BaseSharedPreferences.setString("familyName", JsonUtil.getParameter(familyObject, "familyName"));
                        BaseSharedPreferences.setString("familyState", JsonUtil.getParameter(familyObject, "state"));
                        break;
                    }
                }


                JSONArray bindOntArray = new JSONArray(bindONTList);
                // Only the first bound ONT entry with a matching familyID sets the stored MAC,
                // PPPoE account and bind state, and it marks the bind as found.
                for (int i = 0; i < bindOntArray.length(); i++) {
                    JSONObject bindObject = (JSONObject) bindOntArray.get(i);
                    String bindFamilyId = JsonUtil.getParameter(bindObject, "familyID");
                    if (createFamilyID.equals(bindFamilyId)) {
                        BaseSharedPreferences.setString("mac", JsonUtil.getParameter(bindObject, "mac"));
                        BaseSharedPreferences.setString("PPPoEAccount", JsonUtil.getParameter(bindObject, "PPPoEAccount"));
                        String platformID = JsonUtil.getParameter(bindObject, "isIntellONT");
                        // An isIntellONT of "1" maps to bind state USER_BIND_ONT, and any other
                        // value maps to USER_BIND_NONT.
                        if ("1".equals(platformID)) {
                            BaseApplication.getInstance().setBindState(UIActivity.USER_BIND_ONT);
                        } else {
                            BaseApplication.getInstance().setBindState(UIActivity.USER_BIND_NONT);
                        }
                        bindFlag = true;
                        break;
                    }
                }

                // If no ONT entry matched the family, nothing more is stored or shown.
                if (bindFlag) {
                    BaseSharedPreferences.setString("familyID", createFamilyID);
                    BaseSharedPreferences.setString("beforeFamilyID", createFamilyID);
                    BaseSharedPreferences.setString("isUserManger", UserManagerTpye.IS_SUPER.getValue());
                    // saveOntPwd reads the "mac" preference that was just written above, so it
                    // must run after that write.
                    if (isSaveFlag) {
                        saveOntPwd(ontUserName, ontPwd);
                    }

                    if (isInit && mHandler != null) {
                        // In init mode the handler is told through its message queue; otherwise
                        // the startup activity is opened with CLEAR_TOP, so activities above it
                        // are cleared from the task.
                        mHandler.sendEmptyMessage(INIT_GETWAY);
                    } else {
                        Intent intent = new Intent(context,
                                StartupProgressActivity.class);
                        intent.putExtra("initialization", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }
            } else {
                ToastUtil.show(context.getApplicationContext(),
                        R.string.huawei_ont_create_family_error);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * Shows the message in a dialog with a single button that dismisses it.
     */
    private void showTipDialog(String message) {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(
                this.context, false);
        builder.setMessage(message);
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.i_know, new DismissDialog());
        builder.create().show();
    }

    /**
     * 保存网关用户名和密码
     */
    public void saveOntPwd(String user, String pwd) {
        // Nothing is sent when the password is empty.
        if (Util.isEmpty(pwd)) {
            Logger.debug(TAG, "saveOntPwd's pwd is null");
            return;
        }
        Logger.debug(TAG, "start save pwd");
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("password", pwd);
            mJsonObject.put("user", user);
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
        } catch (JSONException e) {
            // If a put fails, the error is logged and the request is still sent with the fields
            // added so far.
            Logger.error(TAG, "saveGatewayPassword msg error");
        }
        HttpProxy.getInstance().get(null, TAG, "rest/saveGatewayPassword?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The save result is only logged; success and failure are not reported to
                        // the user or the handler.
                        String errorCode = RestUtil.getErrorCode(response);
                        Logger.debug(TAG, "save ont password result = " + errorCode);
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "saveGatewayPassword", error);
                    }
                });
    }

    /**
     * Replaces any handler given to a constructor. It has no effect on a check whose result has
     * already been handled.
     */
    public void setInitGetWay(boolean isInit,
                              BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler) {
        this.isInit = isInit;
        this.mHandler = mHandler;
    }
}
