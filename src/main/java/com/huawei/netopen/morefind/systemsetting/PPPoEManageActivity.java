/*
 * Shows the PPPoE account kept in shared preferences and lets the user unbind it after a
 * confirmation dialog. onCreate copies the token, clientId, familyID and account into fields.
 * Confirming calls ppoeUnBindSmartOnt, which sends the unbind request. On error code "0", that
 * method resets the ONT and user state, clears the stored account, and calls getAllBindFamily.
 * getAllBindFamily posts to systemSettingAPP, stores the returned bind lists, sets the bind state
 * from them, and opens the main activity. One loading dialog, mDialog, is shown before the first
 * request and stays up until the second request ends, or until the first one fails.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPPoEManageActivity extends UIActivity implements View.OnClickListener {
    /**
     * clientId, token and familyID are read once in onCreate and reused for both requests; they
     * are not reread if the preferences change while the screen is open.
     */
    private String clientId;

    private String token;

    private String familyID;

    /**
     * This copy is used only for display; the confirm handler reads "PPPoEAccount" from
     * preferences again.
     */
    private String pppoEAccount;

    /**
     * The loading dialog is shared by the callbacks of both requests, so whichever path ends the
     * flow must dismiss it.
     */
    private Dialog mDialog;

    // 头部的布局
    private View topdefaultInclud;

    // 头部的左按钮
    private ImageView topleftButton;

    // 头部的右按钮
    private ImageView toprightButton;

    // 头部的标题
    private TextView topcenterTitle;

    private Button ppoeUnbind;

    private TextView pppoeAccount;

    /**
     * Filled by getBaseInfo with clientId, token and the stored MAC.
     */
    private Map<String, String> map = new HashMap<String, String>();

    private static final String TAG = PPPoEManageActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pppoe_catmanager);
        token = BaseSharedPreferences.getString("token");
        clientId = BaseSharedPreferences.getString("clientId");
        familyID = BaseSharedPreferences.getString("familyID");
        pppoEAccount = BaseSharedPreferences.getString("PPPoEAccount");
        this.initView();
        getBaseInfo();
    }

    private void getBaseInfo() {
        // These values are read directly from preferences, not taken from the fields set in
        // onCreate.
        map.put("clientId", BaseSharedPreferences.getString("clientId"));
        map.put("token", BaseSharedPreferences.getString("token"));
        map.put("MAC", BaseSharedPreferences.getString("mac"));
    }

    private void initView() {
        topdefaultInclud = findViewById(R.id.pppoe_manager_topdefault_includ);
        topleftButton = (ImageView) topdefaultInclud
                .findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topdefaultInclud
                .findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topdefaultInclud
                .findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.pppoe_manage);
        // The right header button is hidden because this screen has no right-side action.
        toprightButton.setVisibility(View.GONE);

        pppoeAccount = (TextView) findViewById(R.id.pppoe_account);
        pppoeAccount.setText(pppoEAccount);
        topleftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ppoeUnbind = (Button) findViewById(R.id.ppoe_unbind);
        ppoeUnbind.setOnClickListener(this);
    }

    /**
     * 弹出解绑对话框
     */
    private void unBindOperate() {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        builder.setMessage(R.string.you_sure_unbind_pppoe);
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm dialog closes before the request starts. If building the
                        // JSON body throws, the exception is only logged: no request is sent and
                        // the user sees nothing.
                        dialog.dismiss();
                        try {
                            // The account is read from preferences at the moment of confirmation.
                            ppoeUnBindSmartOnt(token, clientId,
                                    BaseSharedPreferences.getString("PPPoEAccount"),
                                    familyID);
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DismissDialog());
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // The activity is registered as click listener only on the unbind button, and this check
        // routes that button to the dialog.
        if (R.id.ppoe_unbind == v.getId()) {
            unBindOperate();
        }
    }

    private void ppoeUnBindSmartOnt(String token, String clientId,
                                    final String PPPoEAccount, final String familyID) throws JSONException {
        // Without a token or clientId no request is sent. Any loading dialog left from an earlier
        // attempt is closed, and a toast asks the user to log in again.
        if (token.isEmpty()) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(),
                    R.string.data_not_get_relogin, Toast.LENGTH_SHORT).show();
        } else if (clientId.isEmpty()) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(),
                    R.string.data_not_get_relogin, Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog is created here, right before the request, replacing any earlier
            // reference held in mDialog.
            mDialog = RestUtil.createLoadingDialog(PPPoEManageActivity.this,
                    getString(R.string.loading));
            mDialog.show();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("token", token);
            jsonObj.put("clientId", clientId);
            jsonObj.put("unbindType", "1");
            jsonObj.put("familyID", familyID);
            jsonObj.put("PPPoEAccount", PPPoEAccount);
            // This request uses GET with a JSON body, and the callback receives the reply already
            // parsed as a JSONObject.
            HttpProxy.getInstance().get(new SoftReference<>((Context) this), TAG,
                    "rest/unbindONTNew?", jsonObj, null, new IHWHttp.HttpResponse<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String errorCode = RestUtil.getErrorCode(response);
                            // On "0" the loading dialog is left open on purpose, because
                            // getAllBindFamily dismisses it when the follow-up request ends. Any
                            // other code closes it here.
                            if ("0".equals(errorCode)) {
                                setOntState(0);
                                setUserState(USER_UNBIND);
                                BaseSharedPreferences.setString("PPPoEAccount", "");
                                getAllBindFamily();
                            } else {
                                mDialog.dismiss();
                            }
                            // These checks are independent but errorCode holds one value, so at
                            // most one toast appears. Non-zero codes not listed close the dialog
                            // without any message.
                            if ("030".equals(errorCode)) {
                                Toast.makeText(getApplicationContext(), R.string.ont_bind_by_this_account, Toast.LENGTH_SHORT).show();
                            }
                            if ("015".equals(errorCode)) {
                                Toast.makeText(getApplicationContext(), R.string.error_015,
                                        Toast.LENGTH_SHORT).show();
                            }
                            if ("014".equals(errorCode)) {
                                Toast.makeText(getApplicationContext(), R.string.family_already_bind_ont, Toast.LENGTH_SHORT).show();
                            }
                            if ("070".equals(errorCode)) {
                                Toast.makeText(getApplicationContext(), R.string.pppoe_acount_error, Toast.LENGTH_SHORT).show();
                            }
                            if ("079".equals(errorCode)) {
                                Toast.makeText(getApplicationContext(), R.string.invalid_family_id, Toast.LENGTH_SHORT).show();
                            }
                            if ("080".equals(errorCode)) {
                                Toast.makeText(getApplicationContext(), R.string.error_null_family, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onErrorResponse(Exception error) {
                            // A transport failure leaves the ONT state, user state and stored
                            // account unchanged.
                            mDialog.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    R.string.error_timeout_info, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        }
    }

    private void getAllBindFamily() {
        // The request body asks for family info for the current family only. familyIDList is sent
        // as the text of a one-element JSON array; for example, familyID "f1" gives ["f1"].
        JSONObject usertemPara = new JSONObject();
        try {
            usertemPara.put("setType", "GET_FAMILY_INFO");
            JSONArray familyIDArray = new JSONArray();
            familyIDArray.put(familyID);
            usertemPara.put("familyIDList", familyIDArray.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("token", token);
        params.put("systemPara", usertemPara.toString());
        HttpProxy.getInstance().post(new SoftReference<>((Context) this), TAG,
                RestUtil.getPath() + "rest/systemSettingAPP?", params, null,
                new IHWHttp.HttpResponse<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that fails to parse leaves this null and falls through to the
                        // generic error below.
                        JSONObject responeseJson = null;
                        try {
                            responeseJson = new JSONObject(response);
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                        if (responeseJson != null) {
                            String errorCode = RestUtil.getErrorCode(responeseJson);
                            if ("0".equals(errorCode)) {

                                String bindONTList = JsonUtil.getParameter(
                                        responeseJson, "bindONTList");
                                String bindPPPoEList = JsonUtil.getParameter(
                                        responeseJson, "bindPPPoEList");
                                String bindFamilyList = JsonUtil.getParameter(
                                        responeseJson, "bindFamilyList");

                                // The three lists are stored as received, before the bind state is
                                // chosen from them.
                                BaseSharedPreferences.setString("bindONTList", bindONTList);
                                BaseSharedPreferences.setString("bindFamilyList", bindFamilyList);
                                BaseSharedPreferences.setString("bindPPPoEList", bindPPPoEList);
                                // A list counts as present only when its text is longer than two
                                // characters; for example "[]" has length 2 and falls through to
                                // the next branch. A bound ONT takes priority over a bound PPPoE
                                // account; if neither is present, the user is marked unbound.
                                if (bindONTList.length() > 2) {
                                    setBindState(USER_BIND_ONT);
                                } else if (bindPPPoEList.length() > 2) {
                                    setBindState(USER_BIND_PPPOE);
                                } else {
                                    setUserState(USER_UNBIND);
                                }
                                mDialog.dismiss();
                                // The dialog is dismissed before navigating, and the return skips
                                // the error toast below.
                                Util.gotoMainActivity(PPPoEManageActivity.this);
                                return;
                            }
                        }
                        // Reached for an unparsable reply or any code other than "0"; the local
                        // unbind done earlier is not undone.
                        mDialog.dismiss();
                        ToastUtil.show(PPPoEManageActivity.this,
                                R.string.error_undefind);
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        mDialog.dismiss();
                        ToastUtil.show(PPPoEManageActivity.this,
                                R.string.error_undefind);
                    }
                });
    }

}
