/*
 * Lets the user read and change a gateway's Wi-Fi name and password. onCreate reads cached session
 * values and, when no serial is cached and no near-end engine exists, looks the serial up from the
 * bound-device list before fetching the current Wi-Fi info. The read and write commands go either
 * through OntNearEndControlEngine, whose replies come back to callBack through mHandler, or
 * through a remote transmission request whose reply is Base64-decoded; both paths end in
 * getWifiPWDResult or setWifiInfoResult. The decrypted password and old SSID stored there are what
 * the text watchers compare against to toggle the save button and the confirm field, and
 * modifyRequestCount counts the write replies still expected before the screen closes.
 */
package com.huawei.netopen.ont.wifisetting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.OntAesManager;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ont wifi Setting
 */
public class WifiSettingActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {
    
    private final String TAG = WifiSettingActivity.class.getName();
    
    private EditTextWithClear mEditTextName;
    
    private EditTextWithClear mEditTextPwd;
    
    private CheckBox swvWifiCb;
    
    private SlipSwitchView showPwdSwitchView;
    
    /**
     * Sent as the Enable field of each SET_WIFI_INFO command; nothing in this class changes it
     * from "0".
     */
    private String enable = "0";
    
    private LinearLayout mLayoutPwdconf;
    
    private EditTextWithClear mEditTextPwdConf;
    
    /**
     * SSID as last read from the device; the name watcher and the save handler compare against it
     * to tell whether the name was edited.
     */
    private String oldWifiName = null;
    
    /**
     * Password decrypted from the GET_WIFI_INFO reply; when the password field matches it again,
     * MyTextWatcher hides the confirm row and disables save.
     */
    private String decodePwd = null;
    
    private Button btnSave;
    
    private ProgressBar proBar;
    
    private View topdefaultInclud;
    
    private ImageView topleftButton;
    
    private TextView topcenterTitle;
    
    /**
     * Created only when Util.isNear is true; when it is non-null, both reading and writing use it
     * instead of HTTP, and getData skips the serial lookup.
     */
    private OntNearEndControlEngine engine;
    
    /**
     * Passed to the engine, which posts its results back to callBack.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;
    
    private String token;
    
    private String mac;
    
    private String clientId;
    
    private String sn;
    
    /**
     * From the launching intent; when true a confirmed save also writes the same name and password
     * to SSID index "5", so two replies are expected.
     */
    private boolean isSame;
    
    /**
     * Result intent, created anew on each confirmed save; collects wifiName, the encrypted wifiPwd
     * and the accumulated SSIDIndex handed to setResult. The local of the same name in onCreate is
     * a different variable.
     */
    private Intent intent;
    
    /**
     * Write replies still outstanding; setWifiInfoResult decrements it on each success and
     * finishes at zero. Example: isSame true sets 2, the first success leaves 1, the second
     * reaches 0 and closes. A status "1" reply does not decrement, so the screen stays open.
     */
    private int modifyRequestCount;
    
    private String ssidIndex;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morefind_modifywifiset);
        startLoad(R.id.catmanagertopdefault_includ, null);
        // Must exist before the engine is built, since the engine delivers its replies through it.
        mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        if (Util.isNear(this)) {
            engine = new OntNearEndControlEngine(this, mHandler);
        }
        // This local shadows the result-intent field, which stays null until a save is confirmed.
        Intent intent = getIntent();
        if (null != intent) {
            isSame = intent.getBooleanExtra("isSame", false);
            ssidIndex = intent.getStringExtra("SSIDIndex");
            // A missing or empty index falls back to "1", the index used for reads and the first
            // write.
            if (StringUtils.isEmpty(ssidIndex)) {
                ssidIndex = "1";
            }
        }
        // initView must run first because dataLoading and the listeners below use the views it
        // looks up.
        initView();
        RestUtil.dataLoading(topcenterTitle, R.string.morefind_modifi_ontwifi, proBar, 3);
        getData();
        passwordListener();
    }
    
    private void initView() {
        topdefaultInclud = findViewById(R.id.catmanagertopdefault_includ);
        proBar = (ProgressBar) topdefaultInclud.findViewById(R.id.top_progressBar);
        topleftButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        topcenterTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.morefind_modifi_ontwifi);
        
        mEditTextName = (EditTextWithClear) findViewById(R.id.etw_wifiname);
        mEditTextPwd = (EditTextWithClear) findViewById(R.id.etw_ont_psd);
        swvWifiCb = (CheckBox) findViewById(R.id.swv_wifi_cb);
        mLayoutPwdconf = (LinearLayout) findViewById(R.id.ll_pwd_confirm);
        mEditTextPwdConf = (EditTextWithClear) findViewById(R.id.etw_ont_psd_confirm);
        
        mEditTextPwd.setHint(R.string.morefind_modifi_ontwifisetlength);
        mEditTextPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ViewHelper.applySecurityEditText(mEditTextPwd.getEdtInput());
        mEditTextPwdConf.setHint(R.string.hintPassWordAgain);
        mEditTextPwdConf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditTextPwdConf.getMyEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        ViewHelper.applySecurityEditText(mEditTextPwdConf.getEdtInput());
        // The checkbox shows or masks both password fields together, unlike the slip switch below,
        // which touches only the main field.
        swvWifiCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checkState) {
                if (checkState) {
                    mEditTextPwd.getMyEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEditTextPwdConf.getMyEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    mEditTextPwd.getMyEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEditTextPwdConf.getMyEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of each field after the display mode changes.
                mEditTextPwd.getMyEditText().setSelection(mEditTextPwd.getText().length());
                mEditTextPwdConf.getMyEditText().setSelection(mEditTextPwdConf.getText().length());
            }
        });
        showPwdSwitchView = (SlipSwitchView) findViewById(R.id.swv_wifi_switch);
        showPwdSwitchView.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                if (checkState) {
                    mEditTextPwd.getMyEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    
                }
                else {
                    mEditTextPwd.getMyEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mEditTextPwd.getMyEditText().setSelection(mEditTextPwd.getText().length());
            }
        });
        // The password starts masked whatever the switches' initial state.
        mEditTextPwd.getMyEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Watchers are attached before any data arrives, so the setText calls in getWifiPWDResult
        // also pass through them.
        mEditTextPwd.getEdtInput().addTextChangedListener(new MyTextWatcher());
        mEditTextName.getEdtInput().addTextChangedListener(new NameTextWatcher());
        btnSave = (Button) findViewById(R.id.btn_save);
        // Save starts disabled; only an edit to name or password, or a finished write reply,
        // enables it.
        noChangePassworld();
        topleftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
    }
    
    /**
     * 读取缓存参数，获取ONTsn或WIFI信息
     * 
     */
    private void getData() {
        // Session values cached at login; they are reused for every request built below.
        token = BaseSharedPreferences.getString("token");
        mac = BaseSharedPreferences.getString("mac");
        clientId = BaseSharedPreferences.getString("clientId");
        sn = BaseSharedPreferences.getString("sn");
        // A cached serial or a near-end engine means the Wi-Fi info can be fetched directly;
        // otherwise the serial is resolved first.
        if ((sn != null && !sn.isEmpty()) || engine != null) {
            getWIFIPwd();
            return;
        }
        getONTSn();
    }
    
    /**
     * 获取ONTsn
     * 
     */
    private void getONTSn() {
        // Request body for the bound-device list; JSON errors are only logged, leaving a possibly
        // incomplete body.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/getBindONTListNew?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Ends the title loading state whatever the outcome.
                RestUtil.dataLoading(topcenterTitle, R.string.morefind_modifi_ontwifi, proBar, 3);
                try {
                    // Error code "0" means the list is valid; any other code offers a retry with
                    // the mapped message.
                    if ("0".equals(RestUtil.getErrorCode(response))) {
                        JSONArray mArray = response.getJSONArray("List");
                        // Picks the first entry whose mac equals the cached MAC and caches its
                        // serial; if none matches, sn keeps its earlier value.
                        for (int i = 0; i < mArray.length(); i++) {
                            if (mac.equals(JsonUtil.getParameter(mArray.getJSONObject(i), "mac"))) {
                                sn = JsonUtil.getParameter(mArray.getJSONObject(i), "sn");
                                BaseSharedPreferences.setString("sn", sn);
                                break;
                            }
                        }
                        // Runs after the loop whether or not a match was found.
                        getWIFIPwd();
                    }
                    else {
                        String errCode = RestUtil.getErrorCode(response);
                        loadErrorRetry(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getONTSn();
                            }
                        }, ErrorCode.getErrorMsg(errCode));
                    }
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
            
            @Override
            public void onErrorResponse(Exception error) {
                RestUtil.dataLoading(topcenterTitle, R.string.morefind_modifi_ontwifi, proBar, 3);
                loadErrorRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getONTSn();
                    }
                }, R.string.error_timeout_info);
            }
        });
    }
    
    /**
     * 获取WIFI密码
     * 
     */
    private void getWIFIPwd() {
        // paramJson is the device command; mJsonObject wraps it Base64-encoded, with the session
        // values, for the remote request.
        JSONObject mJsonObject = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("CmdType", "GET_WIFI_INFO");
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
            paramJson.put("SSIDIndex", ssidIndex);
            mJsonObject.put("clientId", clientId);
            mJsonObject.put("token", token);
            mJsonObject.put("MAC", mac);
            mJsonObject.put("pluginName", "plugin_manage_huawei_ont");
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // The near-end path sends the plain command JSON, and its reply arrives in callBack under
        // GETWIFIINFOHANDLER.
        if (null != engine) {
            engine.simpleControlONT(paramJson.toString(), RestUtil.Params.GETWIFIINFOHANDLER);
        }
        else {
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        RestUtil.dataLoading(topcenterTitle, R.string.morefind_modifi_ontwifi, proBar, 3);
                        // An empty or missing return_Parameter counts as failure and offers a
                        // retry showing the mapped error code.
                        if (StringUtils.isEmpty(JsonUtil.getParameter(response, "return_Parameter"))) {
                            String errCode = RestUtil.getErrorCode(response);
                            loadErrorRetry(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getWIFIPwd();
                                }
                            }, ErrorCode.getErrorMsg(errCode));
                        }
                        else {
                            // The payload is Base64 JSON; once decoded it goes to the same parser
                            // the near-end path uses.
                            JSONObject mObject = new JSONObject(SecurityUtils.decodeBase64(response.getString("return_Parameter"), Charset.forName("utf-8")));
                            getWifiPWDResult(mObject);
                        }
                    }
                    catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error) {
                    loadErrorRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getWIFIPwd();
                        }
                    }, R.string.error_timeout_info);
                    RestUtil.dataLoading(topcenterTitle, R.string.morefind_modifi_ontwifi, proBar, 3);
                }
            });
        }
        
    }
    
    /**
     * 解析返回的json串
     * 
     * @param mObject
     * @throws JSONException
     */
    private void getWifiPWDResult(final JSONObject mObject) throws JSONException {
        // Status "0" is success; any other value offers a retry with the read-failure message.
        if ("0".equals(JsonUtil.getParameter(mObject, "Status"))) {
            Logger.debug(TAG, "getWifiPWDResult has received a noraml response.");
            // Stored before the field is filled so the name watcher and the save check have a
            // baseline.
            oldWifiName = JsonUtil.getParameter(mObject, "SSID");
            mEditTextName.setText(JsonUtil.getParameter(mObject, "SSID"));
            String ontPwd=BaseSharedPreferences.getString("LOCAL_USER_PWD");//本地网关账号密码
            // Key is MD5 of the SHA-256 of the MD5 of the cached local gateway password.
            String snMd5Key=SecurityUtils.getMD5(SecurityUtils.encryptionSHA256(SecurityUtils.getMD5(ontPwd)));//获取ont的AES秘钥
            
            String pwdEncrypt = JsonUtil.getParameter(mObject, "PWD");
            // First attempt decrypts with that derived key in ECB mode; an empty PWD leaves
            // decodePwd unchanged.
            if (!StringUtils.isEmpty(pwdEncrypt)) {
                decodePwd=  OntAesManager.decryptByECB(pwdEncrypt, snMd5Key);
            }
            // When a serial is known and the path is remote or no local password is cached, the
            // result is replaced by decryptONT keyed with MD5 of the serial. So only the near-end
            // path with a cached local password keeps the ECB result.
            if((!TextUtils.isEmpty(sn))&&(engine==null||StringUtils.isEmpty(ontPwd))){
                decodePwd = OntAesManager.decryptONT(pwdEncrypt, SecurityUtils.getMD5(sn));
            }
            if (!StringUtils.isEmpty(decodePwd)) {
                // Only a non-empty decoded password is shown, trimmed.
                mEditTextPwd.setText(decodePwd.trim());
            }
            Logger.error(TAG, "loadSucceed");
            loadSucceed();
        }
        else {
            loadErrorRetry(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWIFIPwd();
                }
            }, R.string.mws_wifigetpwdfail);
        }
    }
    
    /**
     * 修改wifi信息
     * 
     */
    private void comfirmModifyWifiInfo(final String ssidIndex) {
        // The write needs the serial, on the near-end path too, even though getData skipped the
        // lookup there.
        if (null == sn) {
            ToastUtil.show(this, "get WIFI sn Fail");
            return;
        }
        
        // Save stays disabled and the spinner visible until a reply handler calls changePassworld.
        btnSave.setBackgroundResource(R.drawable.btn_default_bg);
        btnSave.setEnabled(false);
        proBar.setVisibility(View.VISIBLE);
        final String wifiname = mEditTextName.getText();
        String ontAesKey=null;
        String ontPwd=BaseSharedPreferences.getString("LOCAL_USER_PWD");//本地网关账号密码
        // Key choice: remote, or no cached local password, uses MD5 of the serial; otherwise the
        // key is derived from the local password as on the read path.
        if((!Util.isNear(this))||StringUtils.isEmpty(ontPwd)){//非本地或者ont密码为空时SA管理
            ontAesKey = SecurityUtils.getMD5(sn);
        }else{
            ontAesKey = SecurityUtils.getMD5(SecurityUtils.encryptionSHA256(SecurityUtils.getMD5(ontPwd)));//获取ont的AES秘钥
        }
        // The password is sent encrypted and the same ciphertext goes into the result intent.
        final String paramkey = OntAesManager.encryptONT(mEditTextPwd.getText(), ontAesKey);
        // The intent is set by the confirm dialog before this call, so the encrypted password is
        // recorded for each index written.
        if (null != this.intent) {
            this.intent.putExtra("wifiPwd", paramkey);
        }
        JSONObject paramJsonData = new JSONObject();
        JSONObject mJsonObject = new JSONObject();
        try {
            paramJsonData.put("CmdType", "SET_WIFI_INFO");
            paramJsonData.put("SequenceId", SecurityUtils.getSequenceId());
            paramJsonData.put("SSIDIndex", ssidIndex);
            paramJsonData.put("SSID", wifiname);
            paramJsonData.put("PWD", paramkey);
            paramJsonData.put("Enable", enable);
            
            mJsonObject.put("clientId", clientId);
            mJsonObject.put("token", token);
            mJsonObject.put("MAC", mac);
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJsonData.toString()));
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // Near-end replies arrive in callBack under SETWIFIINFOHANDLER with the sent command
        // attached.
        if (null != engine) {
            engine.simpleControlONT(paramJsonData.toString(), RestUtil.Params.SETWIFIINFOHANDLER);
        }
        else {
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/TransmissionOnt?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    proBar.setVisibility(View.GONE);
                    // Save is re-enabled whatever the reply, so the user can retry.
                    changePassworld();
                    try {
                        String errCode = RestUtil.getErrorCode(response);
                        // Success needs both error code "0" and a return_Parameter; otherwise only
                        // the mapped error toast is shown and the counter is untouched.
                        if ("0".equals(errCode) && response.has("return_Parameter")) {
                            JSONObject mJsonObject = new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter"), Charset.forName("utf-8")));
                            setWifiInfoResult(mJsonObject, ssidIndex);
                        }
                        else {
                            ToastUtil.show(WifiSettingActivity.this, ErrorCode.getErrorMsg(errCode));
                        }
                    }
                    catch (JSONException e) {
                        Logger.error(TAG, "comfirmModifyWifiInfo JSONException", e);
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error) {
                    proBar.setVisibility(View.GONE);
                    ToastUtil.show(getApplicationContext(), R.string.error_timeout_info);
                    changePassworld();
                    Logger.error(TAG, "comfirmModifyWifiInfo", error);
                }
            });
        }
        
    }
    
    /**
     * Status "1" means the device rejected the name or password, and a rule hint is shown; any
     * other status is treated as success.
     */
    private void setWifiInfoResult(final JSONObject mJsonObject, String ssidIndex) {
        if ("1".equals(JsonUtil.getParameter(mJsonObject, "Status"))) {
            ToastUtil.show(WifiSettingActivity.this, R.string.wifi_pwd_name_rule);
        }
        else {
            if (null != intent) {
                // Indexes are appended in reply order. Example: with isSame, the replies for "1"
                // then "5" leave SSIDIndex "15".
                String tempIndex = intent.getStringExtra("SSIDIndex");
                if (StringUtils.isEmpty(tempIndex)) {
                    tempIndex = ssidIndex;
                }
                else {
                    tempIndex += ssidIndex;
                }
                intent.putExtra("SSIDIndex", tempIndex);
                // The result is refreshed after each successful reply, so the caller sees every
                // index written so far.
                setResult(RESULT_OK, intent);
            }
            ToastUtil.show(WifiSettingActivity.this, R.string.mws_wifihandleontsuccess);
            modifyRequestCount--;
            if (0 == modifyRequestCount) {
                WifiSettingActivity.this.finish();
            }
        }
    }
    
    /**
     * Focus checks only warn; the save handler repeats these checks and is what blocks an invalid
     * save.
     */
    private void passwordListener() {
        /*
         * 监听密码
         */
        mEditTextPwd.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (!hasFocus) {
                    imm.hideSoftInputFromWindow(mEditTextPwdConf.getWindowToken(), 0);
                    // Trimmed length must lie in 8..64, e.g. 7 characters or 65 characters both
                    // warn.
                    String pwd = mEditTextPwd.getText().trim();
                    if (StringUtils.isEmpty(pwd)) {
                        ToastUtil.show(WifiSettingActivity.this, R.string.mws_wifipwdNull);
                    }
                    else if(pwd.length() > 64||pwd.length()< 8){
                        ToastUtil.show(WifiSettingActivity.this, R.string.mws_wifipwdlengthDistict);
                    }
                }
                if (!mEditTextPwd.isIsHiddenDeleteBtn()) {
                    // The clear button shows only while the field is focused and non-empty, unless
                    // the widget hides it altogether.
                    mEditTextPwd.getBtnDelete().setVisibility(mEditTextPwd.getText().trim().length() <= 0 || !hasFocus ? View.GONE : View.VISIBLE);
                }
            }
        });
        
        /*
         * pwdconf
         */
        mEditTextPwdConf.getEdtInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (!hasFocus) {
                    imm.hideSoftInputFromWindow(mEditTextPwdConf.getWindowToken(), 0);
                    // Compared untrimmed, the same way the save handler compares them.
                    if (!mEditTextPwdConf.getText().equals(mEditTextPwd.getText())) {
                        ToastUtil.show(WifiSettingActivity.this, R.string.error_twopassword);
                    }
                }
                if (!mEditTextPwdConf.isIsHiddenDeleteBtn()) {
                    mEditTextPwdConf.getBtnDelete().setVisibility(mEditTextPwdConf.getText().length() <= 0 || !hasFocus ? View.GONE : View.VISIBLE);
                }
            }
        });
    }
    
    @Override
    public void callBack(Message msg) {
        // Dispatches near-end engine replies, which arrive on mHandler.
        switch (msg.what) {
            case RestUtil.Params.GETWIFIINFOHANDLER:
                // For reads, obj is the reply JSON as a string.
                String getPwdResult = (String) msg.obj;
                try {
                    getWifiPWDResult(new JSONObject(getPwdResult));
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.SETWIFIINFOHANDLER:
                @SuppressWarnings("unchecked")
                Map<String, String> rspMap = (HashMap<String, String>) msg.obj;
                String setResult = rspMap.get("param0");
                String str = rspMap.get("param1");
                proBar.setVisibility(View.GONE);
                changePassworld();
                try {
                    // The index is read back from the sent command so each of the two writes is
                    // recorded under its own index.
                    setWifiInfoResult(new JSONObject(setResult), JsonUtil.getParameter(new JSONObject(str), "SSIDIndex"));
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            default:
                break;
        }
        
    }
    
    /*
     * 设置保存按钮无效
     */
    private void noChangePassworld() {
        btnSave.setBackgroundResource(R.drawable.btn_default_bg);
        btnSave.setEnabled(false);
    }
    
    /*
     * 设置保存按钮有效
     */
    private void changePassworld() {
        // Registers a fresh click listener each time, replacing the previous one; every enable
        // path runs through here.
        btnSave.setEnabled(true);
        btnSave.setBackgroundResource(R.drawable.bg_loginbtn);
        // 保存按钮点击事件
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wifiname = mEditTextName.getText();
                String mywifipsd = mEditTextPwd.getText();
                String wifiPwdConf = mEditTextPwdConf.getText();
                // An unchanged name with the confirm row hidden means nothing to write, so the
                // screen just closes.
                if (oldWifiName.equals(wifiname) && (View.GONE == mLayoutPwdconf.getVisibility())) {
                    WifiSettingActivity.this.finish();
                    
                }
                else if (StringUtils.isEmpty(wifiname.trim())) {
                    ToastUtil.show(WifiSettingActivity.this, R.string.mws_wifinameNull);
                }
                else if (wifiname.length() > 32) {
                    ToastUtil.show(WifiSettingActivity.this, R.string.mws_wifinameoverlength);
                }else if(!wifiname.matches("[\\x21-\\x7e]+")){
                        ToastUtil.show(WifiSettingActivity.this, getString(R.string.wifi_name_rule));
                }
                else {
                    // Password rules apply only when the confirm row is visible, meaning the
                    // password was edited; otherwise the current password field is sent as is.
                    if (View.GONE != mLayoutPwdconf.getVisibility()) {
                        if (StringUtils.isEmpty(mywifipsd.trim())) {
                            ToastUtil.show(WifiSettingActivity.this, R.string.mws_wifipwdNull);
                            return;
                        }
                        else if(mywifipsd.length() > 64||mywifipsd.length() < 8){
                            ToastUtil.show(WifiSettingActivity.this, R.string.mws_wifipwdlengthDistict);
                            return;
                        }else if(!mywifipsd.matches("[\\x21-\\x7e]+")){
                            ToastUtil.show(WifiSettingActivity.this, getString(R.string.wifi_pwd_rule));
                            return;
                        }
                        else if (!mywifipsd.equals(wifiPwdConf)) {
                            ToastUtil.show(WifiSettingActivity.this, R.string.error_twopassword);
                            return;
                        }
                        
                    }
                    AppBasicDialog.Builder builder = new AppBasicDialog.Builder(WifiSettingActivity.this, Boolean.valueOf(false));
                    builder.setMessage(R.string.mws_wifipwdsettingMess);
                    builder.setTitle(R.string.mws_wifipwdsettingtitle);
                    builder.setPositiveButton(R.string.catmanager_ont_restart_ont_surebtn, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh result intent per confirmed save, so SSIDIndex accumulates
                            // only for this save.
                            intent = new Intent();
                            intent.putExtra("wifiName", mEditTextName.getText());
                            // Set before the writes are sent so each success reply can count down
                            // to zero.
                            modifyRequestCount = isSame ? 2 : 1;
                            comfirmModifyWifiInfo(ssidIndex);
                            if (isSame) {
                                // The second write uses index "5" with the same name and password.
                                comfirmModifyWifiInfo("5");
                            }
                            dialog.dismiss();
                        }
                        
                    });
                    builder.setNegativeButton(R.string.catmanager_ont_restart_ont_cancelbtn, new DismissDialog());
                    builder.create().show();
                    
                }
            }
        });
    }
    
    class MyTextWatcher implements TextWatcher {
        
        public MyTextWatcher() {
            
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        /**
         * Skips changes where the whole current text arrived in one insertion, such as setting
         * "abcdefgh" on an empty field (count 8 equals length 8); typing one character at a time
         * or deleting still runs the check.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count != mEditTextPwd.getMyEditText().length() || 0 == count) {
                // Returning to the device's current password hides the confirm row and disables
                // save.
                if ((null != decodePwd) && decodePwd.equals(mEditTextPwd.getMyEditText().getText().toString())) {
                    mLayoutPwdconf.setVisibility(View.GONE);
                    noChangePassworld();
                }
                else {
                    // Only the first divergence reveals the confirm row and enables save; its
                    // masking follows the checkbox so both fields display alike.
                    if (View.GONE == mLayoutPwdconf.getVisibility()) {
                        mLayoutPwdconf.setVisibility(View.VISIBLE);
                        findViewById(R.id.pwd_confirm_line).setVisibility(View.VISIBLE);
                        changePassworld();
                        if (swvWifiCb.isChecked()) {
                            mEditTextPwdConf.getMyEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        else {
                            mEditTextPwdConf.getMyEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        mEditTextPwdConf.getMyEditText().setSelection(mEditTextPwdConf.getText().length());
                    }
                }
            }
        }
        
        public void afterTextChanged(Editable s) {
            
        }
    }
    
    class NameTextWatcher implements TextWatcher {
        
        public NameTextWatcher() {
            
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same whole-text guard as the password watcher.
            if (count != mEditTextName.getMyEditText().length() || 0 == count) {
                // A name equal to the stored SSID disables save; any other name, including empty,
                // enables it.
                if (!StringUtils.isEmpty(oldWifiName)
                    && oldWifiName.equals(mEditTextName.getMyEditText().getText().toString())) {
                    noChangePassworld();
                }
                else {
                    changePassworld();
                }
            }
        }
        
        public void afterTextChanged(Editable s) {
            
        }
    }
}
