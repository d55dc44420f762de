/*
 * Shows and changes the bound ONT's guest Wi‑Fi: whether it is on, its SSID, an optional password
 * and how long access stays open. On start it reads the bound device identity from shared
 * preferences and queries the main WLAN status. Only when that query returns Status "0" does it
 * query the guest SSID settings and fill the form from them. Each ONT request goes through the
 * near-end engine when one was created, or else as a Base64 JSON command relayed over
 * rest/TransmissionOnt; both paths meet in callBack through handler messages. Saving validates the
 * form, asks for confirmation, encrypts the password with a key derived from the stored local user
 * password or from the ONT serial number, sends SET_GUEST_SSID and closes the screen when the ONT
 * reports Status "0".
 */
package com.huawei.netopen.ont.networkvisitor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button, the three duration tabs and the save button.
 * It is also the handler callback that receives both its own follow-up steps and the near-end
 * engine's results.
 */
public class NetworkVistorActivity extends UIActivity implements View.OnClickListener, BaseHandler.BaseHandlerCallBack {
    
    /**
     * Used as the log tag and also as the request tag passed to HttpProxy.
     */
    private static final String TAG = NetworkVistorActivity.class.getName();
    
    // 绑定身份信息及主WIFI名称
    private String token, mac, clientId, netWorkSSIDName;
    
    /**
     * Mirror the password and guest network switches. initData sets them from the ONT reply and
     * the switch listeners update them. saveNetWorkWIFI and saveDataSendToOnt read them to decide
     * which checks run and whether an empty password is sent.
     */
    private boolean pwdState, networkState;
    
    // 顶部视图
    private View topDefaultView;
    
    // 顶部左边返回按钮
    private ImageView topleftButton;
    
    // 顶部标题
    private TextView topcenterTitle;
    
    // 顶部右边按钮
    private ImageView toprighImg;
    
    // 通行时间设置组件
    private TextView tvOpenFourHour, tvOpenOneDay, tvOpenForEver;
    
    // 保存按钮
    private Button btnNetWorkSave = null;
    
    // 账号编辑组件
    private EditTextWithClear etwNetWorkName;
    
    private ProgressBar proBar;
    
    // WIFI密码的显示隐藏
    private CheckBox swvNwvCb;
    
    // 功能开关
    private SlipSwitchView svNetwork;

    /**
     * Second switch, which turns the guest password on or off; its state is kept in pwdState and
     * drives the pwdhidden block.
     */
    private SlipSwitchView svPassword;
    
    // 账号密码编辑框及限制
    private EditTextWithClear etwNetWorkPsd;

    // 让无线网络隐藏的布局
    private LinearLayout netWorkHiddenLinearLayout = null;
    
    /**
     * Holds the password input and is visible only while the password switch is on.
     */
    private LinearLayout pwdhidden = null;

    /**
     * Delivers messages to callBack. This class posts what 1 and 2 after relay replies, and the
     * near-end engine, which is given this handler, posts the RestUtil.Params codes.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler;
    
    // 传输到ONT的加密密码
    private String pwd;
    
    // 有效时长
    private int duration = 0;
    
    /**
     * Guest SSID as last read from the name field; it is cleared when the field gains focus and is
     * sent as SSID.
     */
    private String netWorkNameStr;
    
    /**
     * Plain guest password read from the field. It is forced to an empty string before encryption
     * when the password switch is off or nothing was read.
     */
    private String netWorkPsdStr;
    
    /**
     * "1" or "0", sent as Enable in SET_GUEST_SSID; set from the ONT reply in initData and by the
     * network switch, and null until one of them runs.
     */
    private String enable;
    
    /**
     * ONT serial number. Its MD5 is the AES key for the guest password whenever the near-end key
     * cannot be used, so saving is refused when it is empty and no near-end key exists.
     */
    private String sn;
    
    /**
     * Non-null only when Util.isNear reported near-end mode at creation; every request method
     * checks it to choose between the engine and the REST relay.
     */
    private OntNearEndControlEngine engine;
    
    /**
     * Loading dialog shown by sendData and dismissed by whichever reply comes back, HTTP callback
     * or engine message.
     */
    private Dialog mDialog;

    /**
     * Confirmation dialog builder, created anew on each save that passes validation.
     */
    private AppBasicDialog.Builder dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networkvistor);
        // The handler must exist before the engine, which takes it to report results.
        mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        if (Util.isNear(this)) {
            engine = new OntNearEndControlEngine(this,mhandler);
        }
        // getData runs before the status request because that request reads token, clientId and
        // mac from the fields getData fills.
        getData();
        getWiFiStatus();
        initView();
    }
    
    public void initView() {
        // Binds views and listeners and sets the form's first visibility from networkState, which
        // is false unless a reply has already set it.
        tvOpenFourHour = (TextView) findViewById(R.id.btn_openFourHour);
        tvOpenOneDay = (TextView) findViewById(R.id.btn_openOneDay);
        tvOpenForEver = (TextView) findViewById(R.id.btn_openForEver);
        tvOpenFourHour.setClickable(true);
        tvOpenOneDay.setClickable(true);
        tvOpenForEver.setClickable(true);
        tvOpenFourHour.setOnClickListener(this);
        tvOpenOneDay.setOnClickListener(this);
        tvOpenForEver.setOnClickListener(this);
        
        topDefaultView = findViewById(R.id.top_networkvistor);
        topleftButton = (ImageView) topDefaultView.findViewById(R.id.topdefault_leftbutton);
        topleftButton.setOnClickListener(this);
        topcenterTitle = (TextView) topDefaultView.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.networkVistor);
        toprighImg = (ImageView) topDefaultView.findViewById(R.id.topdefault_rightbutton);
        toprighImg.setVisibility(View.GONE);
        proBar = (ProgressBar) topDefaultView.findViewById(R.id.top_progressBar);
        
        // 访客名输入框编辑限制
        etwNetWorkName = (EditTextWithClear) findViewById(R.id.etw_NetWorkName);
        etwNetWorkName.getEdtInput().setTextColor(getResources().getColor(R.color.black));
        etwNetWorkName.setHint(R.string.netwokvisitor_user);
        // Limits the guest name to 32 characters; the allowed characters are checked later in
        // saveNetWorkWIFI.
        etwNetWorkName.setLength(32);
        etwNetWorkName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus wipes the field and the cached name, so a value filled in by
                // initData has to be retyped rather than edited.
                if (hasFocus) {
                    etwNetWorkName.setText("");
                    netWorkNameStr = "";
                }
            }
        });

        // 访客密码输入框编辑限制
        etwNetWorkPsd = (EditTextWithClear) findViewById(R.id.etw_NetWorkPsd);
        // The two input-type constants occupy separate bits, so their sum equals the usual bitwise
        // OR: a text field with the password variation.
        etwNetWorkPsd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
        etwNetWorkPsd.setHint(R.string.netwokvisitor_passwd);
        // Combined with the minimum of 8 enforced in saveNetWorkWIFI, an accepted password has 8
        // to 63 characters.
        etwNetWorkPsd.setLength(63);
        etwNetWorkPsd.setIsHiddenDeleteBtn(true);
        etwNetWorkPsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // As with the name, gaining focus clears both the password field and
                // netWorkPsdStr.
                if (hasFocus) {
                    etwNetWorkPsd.setText("");
                    netWorkPsdStr = "";
                }
            }
        });
        ViewHelper.applySecurityEditText(etwNetWorkPsd.getEdtInput());
        
        // 访客密码显示隐藏开关
        swvNwvCb = (CheckBox) findViewById(R.id.swv_nwv_cb);
        
        // 访客密码显示开关
        swvNwvCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checkState) {
                // Checked shows the password as plain text and unchecked masks it; afterwards the
                // cursor is put back at the end of the text.
                if (checkState) {
                    etwNetWorkPsd.getMyEditText().setTransformationMethod(
                        HideReturnsTransformationMethod.getInstance());
                }
                else {
                    etwNetWorkPsd.getMyEditText().setTransformationMethod(
                        PasswordTransformationMethod.getInstance());
                }
                etwNetWorkPsd.getMyEditText().setSelection(etwNetWorkPsd.getText().length());
            }
        });
        // Starts masked, matching the unchecked box.
        etwNetWorkPsd.getMyEditText().setTransformationMethod(
                PasswordTransformationMethod.getInstance());
        
        // 保存按钮点击事件
        btnNetWorkSave = (Button) findViewById(R.id.btn_NetWorkSave);
        btnNetWorkSave.setOnClickListener(this);
        
        // 访客网络开关点击事件
        svNetwork = (SlipSwitchView) findViewById(R.id.topMsgSwitch);
        netWorkHiddenLinearLayout = (LinearLayout) findViewById(R.id.networkhidden);
        
        // Unless a reply has already arrived, networkState is still false here, so the form and
        // save button start hidden until initData or onchange shows them.
        if (networkState) {
            netWorkHiddenLinearLayout.setVisibility(View.VISIBLE);
            btnNetWorkSave.setVisibility(View.VISIBLE);
        }
        else {
            netWorkHiddenLinearLayout.setVisibility(View.GONE);
            btnNetWorkSave.setVisibility(View.GONE);
        }
        
        svNetwork.setOnChangedListener(new SlipSwitchView.OnChangedListener() {

            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                // Switching on only reveals the form, and nothing is sent until Save. Switching
                // off sends at once with enable "0", going straight to saveDataSendToOnt without
                // saveNetWorkWIFI's checks or its confirmation dialog.
                if (checkState) {
                    networkState = true;
                    enable = "1";
                    netWorkHiddenLinearLayout.setVisibility(View.VISIBLE);
                    btnNetWorkSave.setVisibility(View.VISIBLE);
                }
                else {
                    networkState = false;
                    enable = "0";
                    netWorkHiddenLinearLayout.setVisibility(View.GONE);
                    btnNetWorkSave.setVisibility(View.GONE);
                    // The name is read from the field so the disable command still carries the
                    // current SSID.
                    netWorkNameStr = etwNetWorkName.getText();
                    saveDataSendToOnt();
                }
            }
        });
        
        svPassword = (SlipSwitchView) findViewById(R.id.topMsgSwitch2);
        pwdhidden = (LinearLayout) findViewById(R.id.pwdhidden);
        svPassword.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                // pwdState decides whether saveNetWorkWIFI checks the password and whether
                // saveDataSendToOnt sends it or an empty string.
                pwdState = checkState;
                if (checkState) {
                    pwdhidden.setVisibility(View.VISIBLE);
                }
                else {
                    pwdhidden.setVisibility(View.GONE);
                }
            }
        });
        
        tvOpenFourHour = (TextView) findViewById(R.id.btn_openFourHour);
        tvOpenOneDay = (TextView) findViewById(R.id.btn_openOneDay);
        tvOpenForEver = (TextView) findViewById(R.id.btn_openForEver);
        tvOpenFourHour.setClickable(true);
        tvOpenOneDay.setClickable(true);
        tvOpenForEver.setClickable(true);
        
        // Starts the title loading indicator; the requests' response and error callbacks call the
        // same helper with 3.
        RestUtil.dataLoading(topcenterTitle, R.string.networkVistor, proBar, 1);
    }
    
    private void onchange() {
        // Reapplies switch states after initData has parsed the guest settings. It only ever turns
        // the network switch on, because initData already hides the form when the network is
        // disabled. The password switch and its block always follow pwdState.
        if (networkState) {
            svNetwork.setChecked(true);
            Logger.debug("onchange-->>",""+networkState);
            netWorkHiddenLinearLayout.setVisibility(View.VISIBLE);
            btnNetWorkSave.setVisibility(View.VISIBLE);
        }
        if (pwdState) {
            svPassword.setChecked(true);
            pwdhidden.setVisibility(View.VISIBLE);
        }
        else {
            svPassword.setChecked(false);
            pwdhidden.setVisibility(View.GONE);
        }
    }
    private void selectFourHours() {
        // Highlights the left tab, greys the other two and sets duration to 240. Each of the three
        // select methods leaves exactly one tab highlighted and duration at 240, 1440 or 0, the
        // only values initData maps back to a tab.
        tvOpenFourHour.setBackgroundResource(R.drawable.tab_left_select_vistor_network);
        tvOpenFourHour.setTextColor(getResources().getColor(R.color.white95));
        tvOpenOneDay.setBackgroundResource(R.drawable.tab_center_default_vistor_network);
        tvOpenOneDay.setTextColor(getResources().getColor(R.color.black50));
        tvOpenForEver.setBackgroundResource(R.drawable.tab_right_default_vistor_network);
        tvOpenForEver.setTextColor(getResources().getColor(R.color.black50));
        duration = 240;
    }
    
    private void selectOneDay() {
        // Same pattern for the middle tab, with duration 1440.
        tvOpenFourHour.setBackgroundResource(R.drawable.tab_left_default_vistor_network);
        tvOpenFourHour.setTextColor(getResources().getColor(R.color.black50));
        tvOpenOneDay.setBackgroundResource(R.drawable.tab_center_select_vistor_network);
        tvOpenOneDay.setTextColor(getResources().getColor(R.color.white95));
        tvOpenForEver.setBackgroundResource(R.drawable.tab_right_default_vistor_network);
        tvOpenForEver.setTextColor(getResources().getColor(R.color.black50));
        duration = 1440;
    }
    
    private void selectForever() {
        // Right tab with duration 0. initData also falls back to this tab when Duration is missing
        // or is neither 240 nor 1440.
        tvOpenFourHour.setBackgroundResource(R.drawable.tab_left_default_vistor_network);
        tvOpenFourHour.setTextColor(getResources().getColor(R.color.black50));
        tvOpenOneDay.setBackgroundResource(R.drawable.tab_center_default_vistor_network);
        tvOpenOneDay.setTextColor(getResources().getColor(R.color.black50));
        tvOpenForEver.setBackgroundResource(R.drawable.tab_right_select_vistor_network);
        tvOpenForEver.setTextColor(getResources().getColor(R.color.white95));
        duration = 0;
    }
    
    /**
     * 获取本地绑定设备信息
     */
    private void getData() {
        // Reads identity values stored in preferences; every relay request sends them.
        token = BaseSharedPreferences.getString("token");
        mac = BaseSharedPreferences.getString("mac");
        clientId = BaseSharedPreferences.getString("clientId");
        sn=BaseSharedPreferences.getString("sn");
        // When no serial number is stored, it is looked up in the bound ONT list, which getONTSn
        // does only outside near-end mode.
        if (sn.isEmpty()) {
            getONTSn();
        }
    }
    
    /**
     * 1.发送查询无线状态请求： 发送查询无线状态的请求至手机APP后台。
     */
    private void getWiFiStatus() {
        // The engine path hands the query off and later posts GETWIFIOPENSTATUEHANDLER with the
        // reply string. The relay path builds the GET_WLAN_INTF_INFO command itself. Both paths
        // end in getWifiStatusResult.
        if (engine != null) {
            engine.simpleControlONT(null, RestUtil.Params.GETWIFIOPENSTATUEHANDLER);
        }
        else {
            JSONObject jsonObj = new JSONObject();
            JSONObject paremeterJson = new JSONObject();
            try {
                paremeterJson.put("CmdType", "GET_WLAN_INTF_INFO");
                paremeterJson.put("SequenceId", SecurityUtils.getSequenceId());
                jsonObj.put("token", token);
                jsonObj.put("clientId", clientId);
                jsonObj.put("MAC", mac);
                // The command JSON is UTF-8 encoded and Base64 wrapped as the relay's Parameter,
                // while the identity values travel beside it unwrapped.
                jsonObj.put("Parameter",
                    Base64.encode(paremeterJson.toString().getBytes(Charset.forName("UTF-8"))));
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            String urlStr = RestUtil.getUrl("rest/TransmissionOnt?", jsonObj);
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, urlStr, null, new IHWHttp.HttpResponse<JSONObject>() {
                
                @Override
                public void onResponse(JSONObject response) {
                    RestUtil.dataLoading(topcenterTitle, R.string.networkVistor, proBar, 3);
                   
                    try {
                        // An empty reply object counts as failure. Otherwise errCode "0" means
                        // return_Parameter carries the Base64 ONT reply, and any other code is
                        // shown as its error message.
                        if (response.length() == 0) {
                            Toast.makeText(NetworkVistorActivity.this, R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            String errCode = JsonUtil.getParameter(response, "errCode");
                            if ("0".equals(errCode)) {
                                String parameterStr = new String(Base64.decode(JsonUtil.getParameter(response,
                                    "return_Parameter")), Charset.forName("UTF-8"));
                                getWifiStatusResult(parameterStr);
                            }
                            else {
                                Toast.makeText(NetworkVistorActivity.this, ErrorCode.getErrorMsg(errCode), Toast.LENGTH_SHORT)
                                    .show();
                            }
                        }
                    }
                    catch (Resources.NotFoundException e) {
                        Logger.error(TAG, "", e);
                    }
                    catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error) {
                    RestUtil.dataLoading(topcenterTitle, R.string.networkVistor, proBar, 3);
                    ToastUtil.show(NetworkVistorActivity.this, R.string.error_timeout_info);
                }
            });
        }
    }


    private void getWifiStatusResult(String parameterStr) throws JSONException {
        // Parses the WLAN reply. Only Status "0" stores the main SSID and posts message 1, which
        // makes callBack call getSSID; any other status ends loading here and leaves the guest
        // form unfilled. initData later compares the guest SSID against the stored main SSID.
        RestUtil.dataLoading(topcenterTitle, R.string.networkVistor, proBar, 3);
        JSONObject json = new JSONObject(parameterStr);
        if ("0".equals(JsonUtil.getParameter(json, "Status"))) {
            netWorkSSIDName=json.getString("SSID");
            mhandler.removeMessages(0);
            Message msg=mhandler.obtainMessage();
            msg.what=1;
            msg.obj=parameterStr;
            mhandler.sendMessage(msg);
        }
    }
    /**
     * 2.发送获取访客WIFI的请求 发送获取访客WIFI连接信息的请求至手机APP后台。
     */
    private void getSSID() {
        // Second loading step. The engine path posts GETSSIDHANDLER later, and the relay path
        // posts message 2 with the decoded reply; callBack handles both with initData followed by
        // onchange.
        if (engine != null) {
            engine.simpleControlONT(null, RestUtil.Params.GETSSIDHANDLER);
        }
        else {
            // Marks the network as on before the reply arrives; initData then overwrites this from
            // the ONT's Enable value.
            networkState = true;
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("token", token);
                jsonObj.put("clientId", clientId);
                jsonObj.put("MAC", mac);
                // Unlike the status query, this command uses a constant SequenceId instead of one
                // from SecurityUtils.getSequenceId.
                jsonObj.put("Parameter",
                    Base64.encode("{\"CmdType\":\"GET_GUEST_SSID\",\"SequenceId\":\"0x00000001\"}".getBytes(Charset
                        .forName("UTF-8"))));
            }
            catch (JSONException e) {
                Logger.error(TAG, "Get data failed, with a JSONException", e);
            }
            String urlStr = RestUtil.getUrl("rest/TransmissionOnt?", jsonObj);
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, urlStr, null, new IHWHttp.HttpResponse<JSONObject>() {
                
                @Override
                public void onResponse(JSONObject response) {
                    RestUtil.dataLoading(topcenterTitle, R.string.networkVistor, proBar, 3);
                    if (response.length() == 0) {
                        ToastUtil.show(NetworkVistorActivity.this, R.string.getdatafailed);
                    }
                    else {
                        String errCode = JsonUtil.getParameter(response, "errCode");
                        Logger.debug(TAG, "Get guest ssid code:" + errCode);
                        if ("0".equals(errCode)) {
                            String decodeStr = new String(Base64.decode(JsonUtil.getParameter(response, "return_Parameter")),
                                Charset.forName("UTF-8"));
                            mhandler.removeMessages(0);
                            Message msg = mhandler.obtainMessage();
                            msg.what = 2;
                            msg.obj = decodeStr;
                            mhandler.sendMessage(msg);
                        }
                        else {
                            ToastUtil.show(NetworkVistorActivity.this, ErrorCode.getErrorMsg(errCode));
                        }
                        
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error) {
                    RestUtil.dataLoading(topcenterTitle, R.string.networkVistor, proBar, 3);
                    ToastUtil.show(NetworkVistorActivity.this, R.string.error_timeout_info);
                }
            });
        }
    }
    
    /**
     * 获取当前选中ONT的SN
     */
    private void getONTSn() {
        // Runs only outside near-end mode. In near-end mode sn stays empty, and saving then
        // depends on the engine key derived from LOCAL_USER_PWD.
        if (!Util.isNear(this)) {
            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
                mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            
            // The request sends only clientId and token, and the reply lists the bound ONTs to be
            // searched by MAC.
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/getBindONTListNew?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        RestUtil.dataLoading(topcenterTitle, R.string.networkVistor, proBar, 3);
                        try {
                            if ("0".equals(RestUtil.getErrorCode(response))) {
                                JSONArray mArray = response.getJSONArray("List");
                                // The first entry whose mac equals the bound MAC supplies the
                                // serial number. It is also cached in preferences so the next
                                // getData call finds it, and with no match sn keeps its empty
                                // value.
                                for (int i = 0; i < mArray.length(); i++) {
                                    if (mac.equals(JsonUtil.getParameter(mArray.getJSONObject(i), "mac"))) {
                                        sn = JsonUtil.getParameter(mArray.getJSONObject(i), "sn");
                                        BaseSharedPreferences.setString("sn", sn);
                                        break;
                                    }
                                }
                            }
                            else {
                                String errCode = RestUtil.getErrorCode(response);
                                Toast.makeText(NetworkVistorActivity.this.getBaseContext(),
                                    ErrorCode.getErrorMsg(errCode), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        RestUtil.dataLoading(topcenterTitle, R.string.networkVistor, proBar, 3);
                    }
                });
        }
    }

    /**
     * @param returnPara
     */
    private void initData(String returnPara) {
        // Fills the form from the GET_GUEST_SSID reply. The local enable, duration and pwd hide
        // the fields of the same names, so those fields are written only through this.
        Logger.debug(TAG, "Get guest ssid return parameter success.");
        try {
            JSONObject json = new JSONObject(returnPara);
            String status = JsonUtil.getParameter(json, "Status");
            String enable = JsonUtil.getParameter(json, "Enable");
            String ssid=JsonUtil.getParameter(json, "SSID");
            int duration = 0;
            // Duration is optional; when it is absent it stays 0, which selects the forever tab
            // below.
            if (json.has("Duration")) {
                duration = json.getInt("Duration");
            }
            String pwd = null;
            // A non-empty PWD turns the password switch and block on even when Status is not "0",
            // but pwdState itself is set only in the Status "0" branch.
            if (json.has("PWD")&&!"".equals(json.getString("PWD"))) {
                svPassword.setChecked(true);
                pwdhidden.setVisibility(View.VISIBLE);
                pwd = JsonUtil.getParameter(json, "PWD");
            }
            else {
                svPassword.setChecked(false);
                pwdhidden.setVisibility(View.GONE);
            }
            // 解析返回结果
            if (!"".equals(enable) && !"0".equals(enable)) {
                Logger.debug("networkhidden-->", "before--->>>");
                this.enable="1";
                svNetwork.setChecked(true);
                netWorkHiddenLinearLayout.setVisibility(View.VISIBLE);
                networkState = true;
            }
            else {
                Logger.debug("networkhidden-->", "--wrong--->>>");
                this.enable="0";
                networkState = false;
                svNetwork.setChecked(false);
                netWorkHiddenLinearLayout.setVisibility(View.GONE);
            }
            if ("0".equals(status)) {

                // An empty guest SSID, or one equal to the main SSID, is replaced by the main SSID
                // plus "_guest". For example, main "Home" with guest "" shows "Home_guest".
                if ("" .equals(ssid) || ssid.equals(netWorkSSIDName)) {
                    Logger.debug("SSID", "SSID need addi a suffix with guest.");
                    etwNetWorkName.setText(netWorkSSIDName+"_guest");
                }
                else {                      
                    if (!ssid.equals(netWorkSSIDName)) {
                        etwNetWorkName.setText(ssid);
                    }
                }
                
                // 是否有密码
                if (pwd != null && !"".equals(pwd)) {
                    pwdState = true;          
                    String mpwd="";
                    String ontPwd = BaseSharedPreferences.getString("LOCAL_USER_PWD");
                    // Key choice: in near-end mode with a stored local user password, the key is
                    // MD5(SHA-256(MD5(password))) with ECB decryption; otherwise it is MD5 of the
                    // serial number. If neither applies, mpwd stays "" and the field is set empty.
                    if (engine != null && !StringUtils.isEmpty(ontPwd)) {
                        String snMd5Key = SecurityUtils.getMD5(SecurityUtils.encryptionSHA256(SecurityUtils.getMD5(ontPwd)));
                        mpwd = OntAesManager.decryptByECB(pwd, snMd5Key);
                    }else if(sn!=null){
                        if (!"".equals(sn)) {
                            mpwd=OntAesManager.decryptONT(pwd, SecurityUtils.getMD5(sn));
                        }
                    }
                    if (mpwd != null) {
                        // The decrypted text is trimmed before it is shown.
                        etwNetWorkPsd.setText(mpwd.trim());
                    }
                }
                else {
                    pwdState = false;
                }
                
                // For example, a Duration of 720 matches neither case, selects forever and is
                // saved back as 0.
                if (240 == duration) {
                    NetworkVistorActivity.this.selectFourHours();
                    this.duration = 240;
                }
                else if (1440 == duration) {
                    NetworkVistorActivity.this.selectOneDay();
                    this.duration = 1440;
                }
                else {
                    selectForever();
                    this.duration = 0;
                }
            }
             else {
                // A Status other than "0" shows the generic message for code "999" and keeps the
                // switch states set above.
                Toast.makeText(NetworkVistorActivity.this, ErrorCode.getErrorMsg("999"), Toast.LENGTH_SHORT).show();
            }            
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
    }
    /**
     * 初始化数据后的网络请求数据
     * @param jsonStr
     */
    private void sendData(final JSONObject jsonStr) {
        // Shows a loading dialog, then sends SET_GUEST_SSID through the engine or the relay. Every
        // reply path dismisses the dialog, and successful ones pass the ONT reply to
        // sendDataResult.
        mDialog = RestUtil.createLoadingDialog(this,getString(R.string.loading));
        mDialog.show();
        if (engine != null) {
            engine.simpleControlONT(jsonStr.toString(), RestUtil.Params.SETGUESTSSIDHANDLER);
        }
        else {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("token", token);
                jsonObj.put("clientId", clientId);
                jsonObj.put("MAC", mac);
                // Here the command is wrapped with SecurityUtils.encodeBase64 instead of the
                // Base64.encode used by the queries.
                jsonObj.put("Parameter",
                    SecurityUtils.encodeBase64(jsonStr.toString()));
                String urlStr = RestUtil.getUrl("rest/TransmissionOnt?", jsonObj);
                HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, urlStr, null, new IHWHttp.HttpResponse<JSONObject>() {
                
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (NetworkVistorActivity.this.mDialog != null) {
                            NetworkVistorActivity.this.mDialog.dismiss();
                        }
                        // On errCode "0" the decoded return_Parameter is the ONT's own reply,
                        // whose Status sendDataResult checks. Other codes show their message and
                        // keep the screen open.
                        if ("0".equals(JsonUtil.getParameter(response, "errCode"))) {
                            String parameterStr = new String(Base64.decode(JsonUtil.getParameter(response,
                                "return_Parameter")), Charset.forName("UTF-8"));
                            JSONObject json = new JSONObject(parameterStr);
                            sendDataResult(json);                          
                        }
                        else {
                            ToastUtil.show(NetworkVistorActivity.this, ErrorCode.getErrorMsg(response.getString("errCode")));
                        }
                    }
                    catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                    
                }
                
                @Override
                public void onErrorResponse(Exception error) {
                    if (NetworkVistorActivity.this.mDialog != null) {
                        NetworkVistorActivity.this.mDialog.dismiss();
                    }
                    ToastUtil.show(NetworkVistorActivity.this, R.string.error_timeout_info);
                }
            });
            
        }
        
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
        }
    }


    private void sendDataResult(JSONObject json) {
        // Closes the screen only when the ONT reports Status "0", after the success message. Any
        // other status shows the code "999" message and leaves the form open for another try.
        if ("0".equals(JsonUtil.getParameter(json, "Status"))) {
            ToastUtil.show(NetworkVistorActivity.this, ErrorCode.getErrorMsg("0"));
            finish();
        }
        else {
            ToastUtil.show(NetworkVistorActivity.this, ErrorCode.getErrorMsg("999"));
        }
    }
    /**
     * 保存设置
     */
    public void saveNetWorkWIFI() {
        // Validation applies only while networkState is true; the identity check after it always
        // applies.
        netWorkNameStr = etwNetWorkName.getText();
        netWorkPsdStr = etwNetWorkPsd.getText();

        if (networkState) {
            if (netWorkNameStr.isEmpty()) {
                ToastUtil.show(NetworkVistorActivity.this, R.string.netwokvisitor_name_is_null);
                return;
            }
            // For example, "My WiFi" fails because its space is 0x20, just below the allowed
            // range.
            if (!netWorkNameStr.matches("[\\x21-\\x7e]+")) { // 名称只能包括ASCII码33-126之间的字符
                ToastUtil.show(NetworkVistorActivity.this, R.string.wifi_name_rule);
                return;
            }

            if (pwdState) {

                if (netWorkPsdStr.isEmpty()) {
                    ToastUtil.show(NetworkVistorActivity.this, R.string.checked_pwd_null);
                    return;
                }
                // Length is checked before characters, so a 5-character password gets the length
                // message even if it also contains a space.
                if (netWorkPsdStr.length() < 8) {
                    ToastUtil.show(NetworkVistorActivity.this, R.string.netwokvisitor_psd_rule);
                    return;
                }
                if (!netWorkPsdStr.matches("[\\x21-\\x7e]+")) { // 密码只能包括ASCII码33-126之间的字符
                    ToastUtil.show(NetworkVistorActivity.this, R.string.wifi_pwd_rule);
                    return;
                }
                
            }
        }
        // A password key needs either the serial number or, in near-end mode, the stored local
        // user password. When neither is available the save stops here with the timeout message
        // and nothing is sent.
        if ((sn == null || sn.isEmpty())
            && (engine == null || StringUtils.isEmpty(BaseSharedPreferences.getString("LOCAL_USER_PWD")))) {
            ToastUtil.show(NetworkVistorActivity.this, R.string.error_timeout_info);
        }
        else {            
            StringBuffer sb = new StringBuffer();             
            sb.append(getString(R.string.save_register));
            // Sending happens only from the confirm button; cancel just closes the dialog.
            dialog = new AppBasicDialog.Builder(this, false);
            dialog.setTitle(getResources().getString(R.string.notice));
            dialog.setMessage(sb.toString());
            dialog.setPositiveButton(getResources().getString(R.string.topRightConfirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            saveDataSendToOnt();
                        }
                    });
            NegativeButtonOnClickListener onClickListener = new NegativeButtonOnClickListener();
            dialog.setNegativeButton(getResources().getString(R.string.cancel), onClickListener);
            dialog.create().show();
        }
    }
    
    /**
     * Being static, the listener holds no reference to the activity; it only dismisses the dialog.
     */
    private static class NegativeButtonOnClickListener implements
            android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
    
    /**
     * 设置好信息保存到设备端
     */
    public void saveDataSendToOnt() {
        // Builds SET_GUEST_SSID from the cached fields: netWorkNameStr, the encrypted password,
        // duration and enable. Callers must set netWorkNameStr first, as saveNetWorkWIFI and the
        // network switch both do.
        JSONObject paremeterJson = new JSONObject();
        // With the password switch off, an empty string is what gets encrypted and sent as PWD.
        if ((!pwdState) || (netWorkPsdStr == null)) {
            netWorkPsdStr = "";
        }
        String ontPwd = BaseSharedPreferences.getString("LOCAL_USER_PWD");
        // Uses the same key derivation as initData: the near-end key from the local user password
        // when available, else MD5 of sn. On the save-button path, saveNetWorkWIFI has already
        // required one of the two.
        if (engine != null && !StringUtils.isEmpty(ontPwd)) {
            String ontAesKey = SecurityUtils.getMD5(SecurityUtils.encryptionSHA256(SecurityUtils.getMD5(ontPwd)));
            pwd = OntAesManager.encryptONT(netWorkPsdStr, ontAesKey);
        }else {
            String ontAesKey = SecurityUtils.getMD5(sn);
            pwd = OntAesManager.encryptONT(netWorkPsdStr, ontAesKey);
        }
        try {
            paremeterJson.put("CmdType", "SET_GUEST_SSID");
            // Each save command takes a fresh sequence id from SecurityUtils.
            paremeterJson.put("SequenceId", SecurityUtils.getSequenceId());
            paremeterJson.put("SSID", netWorkNameStr);
            paremeterJson.put("PWD", pwd);
            paremeterJson.put("Duration", duration);
            paremeterJson.put("Enable", enable);
            sendData(paremeterJson);
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
    }
    
    @Override
    public void onClick(View v) {
        // The duration tabs only change the selection and duration; nothing is sent until Save is
        // confirmed.
        switch (v.getId()) {
            case R.id.topdefault_leftbutton:
                finish();
                break;
            case R.id.btn_openFourHour:
                selectFourHours();
                break;
            case R.id.btn_openOneDay:
                selectOneDay();
                break;
            case R.id.btn_openForEver:
                selectForever();
                break;
            case R.id.btn_NetWorkSave:
                saveNetWorkWIFI();
                break;
            default:
                break;
        }
        
    }

    @Override
    public void callBack(Message msg) {
        // Routes every handler message. 1 continues loading with getSSID, 2 and GETSSIDHANDLER
        // fill the form, GETWIFIOPENSTATUEHANDLER parses the engine's WLAN reply, and
        // SETGUESTSSIDHANDLER finishes a save. Each case that reads msg.obj expects the reply as a
        // String.
        switch (msg.what) {
            
            case 1:
                Logger.debug(TAG, "759 --successful--");
                getSSID();
                break;
            case 2:
            // Relay and engine replies to the guest SSID query share one path. onchange must run
            // after initData because it reads the pwdState and networkState that initData sets.
            case RestUtil.Params.GETSSIDHANDLER:
                Logger.debug(TAG, "763 --successful--");
                String str = (String) msg.obj;
                initData(str);
                onchange();
                break;
            case RestUtil.Params.GETWIFIOPENSTATUEHANDLER:
                String wifiStatus = (String) msg.obj;
                try{
                // The engine's WLAN reply goes through the same parser as the relay's, so it also
                // posts message 1 on success.
                getWifiStatusResult(wifiStatus);
                }catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.SETGUESTSSIDHANDLER:
                // Dismisses the loading dialog opened in sendData before the engine's reply is
                // evaluated.
                if (NetworkVistorActivity.this.mDialog != null) {
                    NetworkVistorActivity.this.mDialog.dismiss();
                }
                String setGuestResult = (String) msg.obj;
                try {
                    sendDataResult(new JSONObject(setGuestResult));
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
                break;
            default:
                break;
        }
        
    }
}
