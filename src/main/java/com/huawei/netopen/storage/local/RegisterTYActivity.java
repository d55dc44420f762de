/*
 * Shows a screen where the user types a phone-number account and, when the cloud type passed in
 * the intent is WOCLOUD, sends it with the stored family ID to a REST endpoint. onCreate sets up
 * the header bar and calls init, which wires the buttons and loads shared-preference values into
 * fields before any click can use them. registeWo builds the query URL and issues an asynchronous
 * GET through HttpProxy. On error code "0" it stores "0" under "ErrorCode", returns RESULT_OK to
 * the caller and closes; any other code shows its mapped message, and network failures are only
 * logged.
 */
package com.huawei.netopen.storage.local;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.StorageConstants;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTYActivity extends UIActivity implements View.OnClickListener, BaseHandler.BaseHandlerCallBack {

    private ImageView topleftButton;

    private ImageView toprightButton;

    private TextView topcenterTitle;

    private View topDefaultPlug;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;

    private CommunicateONTAndEcloud commu;

    private int cloudeType;

    private String familyId;

    private Button getToken;

    private EditTextWithClear editTy;

    private Button registerTyy;

    private String token;

    private String clientId;

    private String account;

    private static final String TAG = RegisterTYActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_ty);
        // Defaults to 0 when the caller passes no "cloude_type" extra; only the WOCLOUD value
        // makes the register button send anything.
        cloudeType = getIntent().getIntExtra("cloude_type", 0);
        // The handler must exist before init runs, because init passes it to
        // CommunicateONTAndEcloud.
        mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        topDefaultPlug = findViewById(R.id.regiter_ty_topdefault_includ);
        topleftButton = (ImageView) topDefaultPlug.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topDefaultPlug.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topDefaultPlug.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.registerTYY);
        toprightButton.setVisibility(View.GONE);
        topleftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after setContentView, since init looks up views in that layout.
        init();

    }

    private void init() {
        commu = new CommunicateONTAndEcloud(this, mHandler);
        editTy = (EditTextWithClear) findViewById(R.id.ty_account);
        editTy.setHint(R.string.hintPhoneNumber);
        // Numeric keyboard for the phone number; the text typed here is sent unchanged as
        // woAccount.
        editTy.setInputType(InputType.TYPE_CLASS_NUMBER);
        registerTyy = (Button) findViewById(R.id.register_ty);
        registerTyy.setOnClickListener(this);
        // Loads familyId here so that registeWo has it when the register button is clicked.
        getDataByShare(this);
        getToken = (Button) findViewById(R.id.gettoken_ty);
        getToken.setOnClickListener(this);
        // The token button is wired but hidden right away, so its click branch only runs once the
        // button is made visible.
        getToken.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gettoken_ty:
                // The request goes through commu, which was built with this activity's mHandler.
                commu.getTyToken();
                Logger.debug("gettoken_ty", "gettoken_ty  -- enter");
                break;
            case R.id.register_ty:
                String account = editTy.getText();
                // For any other cloud type the click does nothing.
                if (cloudeType == StorageConstants.CLOUD_TYPE.WOCLOUD) {
                    registeWo(account);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the query from woAccount and familyAccount, sends it with a GET, and handles the JSON
     * reply on the callbacks below.
     */
    private void registeWo(String woAccount) {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("woAccount", woAccount);
            paramJson.put("familyAccount", familyId);
        } catch (JSONException e) {
            // The error is only logged, so the request still goes out with whichever keys were
            // already put.
            Logger.error(TAG, "", e);
        }
        String registerTyyUrl = null;
        // the given address; the "REGISTER_WO_URL" setting, when set, points it elsewhere (a stand-in on this machine), as WOCLOUD_URL does for WoConnector
        String base = BaseSharedPreferences.getString("REGISTER_WO_URL");
        try {
            registerTyyUrl = (StringUtils.isEmpty(base) ? "http://203.0.113.1:9000/" : base) + "rest/getWoAccessToken?"
                    + JsonUtil.encodeParameters(JsonUtil.jsonToMap(paramJson), "utf-8");
        } catch (UnsupportedEncodingException exception) {
            Logger.error(TAG, "UnsupportedEncodingException");
        }
        // The activity is passed in a SoftReference, and TAG is used as the request tag.
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, registerTyyUrl, null,
                new IHWHttp.HttpResponse<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String errCode = RestUtil.getErrorCode(response);
                        // "0" is the only code treated as success; a null or missing code falls to
                        // the else branch.
                        if ("0".equals(errCode)) {
                            Toast.makeText(RegisterTYActivity.this, R.string.operate_sucess, Toast.LENGTH_SHORT).show();
                            // Records the success in shared preferences so later screens can read
                            // it.
                            BaseSharedPreferences.setString("ErrorCode", "0");
                            Intent intent = new Intent();
                            // The result intent carries no extras; the caller only learns that
                            // registration succeeded.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(RegisterTYActivity.this, ErrorCode.getErrorMsg(errCode), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        // The user gets no message on a network failure; the screen stays open.
                        Logger.error(TAG, "registerTy", error);

                    }
                });

    }

    /**
     * Reads four values from shared preferences; familyId is the only one that registeWo sends.
     */
    public void getDataByShare(Context context) {
        token = BaseSharedPreferences.getString("token");
        clientId = BaseSharedPreferences.getString("clientId");
        account = BaseSharedPreferences.getString("account");
        familyId = BaseSharedPreferences.getString("familyID");
    }

    /**
     * Messages sent to mHandler arrive here and are ignored.
     */
    @Override
    public void callBack(Message msg) {
    }
}
