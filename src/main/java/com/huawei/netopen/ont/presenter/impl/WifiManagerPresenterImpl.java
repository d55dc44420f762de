/*
 * Presenter for a Wi‑Fi management screen that reads and changes settings for two SSIDs, indexed
 * "1" and "5": their on/off state, hidden flag, name and password, plus a daily Wi‑Fi timer and a
 * switch for syncing Wi‑Fi state to extension APs. Results go to a WifiManagerUI. Status and hide
 * queries go through ServicManager adapters. Other commands use one of two paths:
 * OntNearEndControlEngine when onCreate finds the app in near mode, or an HTTP GET to
 * rest/TransmissionOnt carrying a Base64‑encoded Parameter JSON. Engine replies come back as
 * Messages in callBack and reach the same result handlers as HTTP replies. Cached fields for both
 * SSIDs are compared in handleResult once four query replies have been counted. doSameCount tracks
 * pending alignment requests, so loading is dismissed and a single success toast shown only after
 * the last one finishes; onCreate must run first because it builds the handler and engine.
 */
package com.huawei.netopen.ont.presenter.impl;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.ont.presenter.WifiManagerPresenter;
import com.huawei.netopen.ont.presenter.ui.WifiManagerUI;
import com.huawei.netopen.sc.R;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WIFI管理presenter实现类 <br/>
 * 
 */
public class WifiManagerPresenterImpl extends BasePresenterImpl implements
    WifiManagerPresenter, BaseHandler.BaseHandlerCallBack
{
    
    /**
     * Key in hide‑query replies; a value of "1" marks that SSID as hidden. Both getWIFIHide
     * listeners read it.
     */
    private static final String HIDE_WIFI = "HideSSID";
    
    /**
     * Command type sent by setWifiStatus when turning an SSID off; its listener also compares
     * against it to decide which way to set the switch.
     */
    private static final String SET_WLAN_SSID_DISABLE = "SET_WLAN_SSID_DISABLE";
    
    /**
     * Command type sent by setWifiStatus when turning an SSID on; its listener compares against it
     * as well.
     */
    private static final String SET_WLAN_SSID_ENABLE = "SET_WLAN_SSID_ENABLE";
    
    /** 日志TAG */
    private static final String TAG = WifiManagerPresenterImpl.class.getName();
    
    /** 执行相同操作计数 */
    private int doSameCount;
    
    /** 近距离通信引擎 */
    private OntNearEndControlEngine engine;
    
    /** 5G Wifi信号是否打开 */
    private boolean isFiveOpen;
    
    /** 两wifi是否一致 */
    private boolean isSame;
    
    /** 是否支持双频wifi */
    private boolean isSupportDouble;
    
    /** 单频wifi信号是否打开 */
    private boolean isSingleOpen;
    
    /** 5G wifi隐藏状态 */
    private int fiveHideState;
    
    /** 5G wifi密码 */
    private String wifiFivePwd;
    
    /** 5G wifi名称 */
    private String wifiFiveName;
    
    /** 主线程信息接收接口 */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;
    
    /** 单频wifi隐藏状态 */
    private int singleHideState;
    
    /** 单频wifi密码 */
    private String wifiSinglePwd;
    
    /** 获取第几个响应标识 */
    private int responseCount;
    
    /** 单频wifi名称 */
    private String wifiSingleName;
    
    /** WIFI管理UI */
    private WifiManagerUI wifiManagerUI;
    
    /**
     * 构造函数 <br/>
     * 
     * @param wifiManagerUI
     */
    public WifiManagerPresenterImpl(WifiManagerUI wifiManagerUI) {
        // Only the UI is stored here; all other state is reset in onCreate, so a presenter must
        // not be used before onCreate runs.
        this.wifiManagerUI = wifiManagerUI;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Hide states start at -1, meaning "not yet known", and setWifiSameState skips hide
        // alignment while either is -1. responseCount starts at 0, so handleResult waits for four
        // fresh replies.
        isSupportDouble = false;
        isSame = false;
        isSingleOpen = false;
        isFiveOpen = false;
        singleHideState = -1;
        fiveHideState = -1;
        responseCount = 0;
        doSameCount = 0;
        // The handler takes this presenter as its callback, so engine results arrive in callBack.
        mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        // The engine exists only in near mode; every later command tests engine != null to choose
        // between the engine and HTTP, and onDestoroy clears it.
        if (Util.isNear(BaseApplication.getInstance())) {
            engine = new OntNearEndControlEngine(BaseApplication.getInstance(), mHandler);
        }
        // The loading indicator stays up until handleResult has counted four replies and no
        // alignment requests remain.
        wifiManagerUI.showLoading();
    }
    
    /** {@inheritDoc} */
    @Override
    public void getWifiStatus() {
        // One ServicManager creates two adapters here, one per SSID; the replies are independent
        // and may arrive in either order.
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        serviceManager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>()
        {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                // The counter is increased before the success check, so a failed reply still
                // counts toward the four that handleResult waits for; on failure the cached
                // switch, name and password are left unchanged.
                responseCount++;
                // A reply counts as success only when the result is "0" and the data's Status is
                // also "0".
                if (response != null && response.getResult() != null
                    && "0".equals(response.getResult()) && response.getData() != null
                    && "0".equals(JsonUtil.getParameter(response.getData(), "Status")))
                {
                    JSONObject mObject = response.getData();
                    if ("1".equals(JsonUtil.getParameter(mObject, "Enable")))
                    {
                        // The second argument true selects the switch for SSID "1".
                        wifiManagerUI.setWifiSwitchStatus(true, true);
                        isSingleOpen = true;
                    }
                    else
                    {
                        wifiManagerUI.setWifiSwitchStatus(false, true);
                        isSingleOpen = false;
                    }
                    // Name and password are cached so handleResult can compare them and
                    // setWifiInfo can copy them onto SSID "5".
                    wifiSingleName = JsonUtil.getParameter(mObject, "SSID");
                    wifiSinglePwd = JsonUtil.getParameter(mObject, "PWD");
                }
                handleResult();
            }
        }).operateWifiInfo("GET_WIFI_INFO", "1");
        
        serviceManager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>()
        {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                responseCount++;
                if (response != null && response.getResult() != null
                    && "0".equals(response.getResult()) && response.getData() != null
                    && "0".equals(JsonUtil.getParameter(response.getData(), "Status")))
                {
                    // isSupportDouble is set true only here, when the SSID "5" query succeeds; a
                    // failed "5" reply leaves the screen treated as single‑band.
                    isSupportDouble = true;
                    JSONObject mObject = response.getData();
                    if ("1".equals(JsonUtil.getParameter(mObject, "Enable")))
                    {
                        // The second argument false selects the switch for SSID "5".
                        wifiManagerUI.setWifiSwitchStatus(true, false);
                        isFiveOpen = true;
                    }
                    else
                    {
                        wifiManagerUI.setWifiSwitchStatus(false, false);
                        isFiveOpen = false;
                    }
                    wifiFiveName = JsonUtil.getParameter(mObject, "SSID");
                    wifiFivePwd = JsonUtil.getParameter(mObject, "PWD");
                }
                handleResult();
            }
        }).operateWifiInfo("GET_WIFI_INFO", "5");
        
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void setWifiStatus(final boolean isOpen, final boolean isSingleWifi) {
        // This loading indicator is dismissed at the start of the listener, whatever the outcome.
        wifiManagerUI.showLoading();
        String cmdType;
        if (isOpen) {
            cmdType = SET_WLAN_SSID_ENABLE;
        } else {
            cmdType = SET_WLAN_SSID_DISABLE;
        }
        
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        // A final copy is needed for the anonymous listener, because cmdType is assigned in two
        // branches and so is not effectively final.
        final String cmdTypeValue = cmdType;
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(BaseApplication.getInstance(),
            new ResponseLocal.Listener<JSONObject>()
            {
                @Override
                public void onResponse(RequestResult<JSONObject> response) {
                    // On failure only the loading indicator is dismissed; the switch and cached
                    // state stay as they were, and no toast is shown.
                    wifiManagerUI.dismissLoading();
                    if (response != null && response.getResult() != null
                        && "0".equals(response.getResult()) && response.getData() != null
                        && "0".equals(JsonUtil.getParameter(response.getData(), "Status")))
                    {
                        if (isSingleWifi)
                        {
                            // The cache is updated before handleResult so the comparison uses the
                            // new on/off state.
                            isSingleOpen = isOpen;
                        }
                        else
                        {
                            isFiveOpen = isOpen;
                        }
                        
                        // This reports anything only once responseCount has reached 4, so a toggle
                        // made before the initial queries finish updates only the cache.
                        handleResult();
                        
                        // The UI switch is moved only after the device confirms, so it never shows
                        // a state that was not applied.
                        if (SET_WLAN_SSID_DISABLE.equals(cmdTypeValue))
                        {
                            wifiManagerUI.setWifiSwitchStatus(false, isSingleWifi);
                        }
                        
                        if (SET_WLAN_SSID_ENABLE.equals(cmdTypeValue))
                        {
                            wifiManagerUI.setWifiSwitchStatus(true, isSingleWifi);
                        }
                    }
                }
            });
        // "1" and "5" pick the target SSID, matching the indices used by the GET queries.
        if (isSingleWifi) {
            serviceAdapter.operateWifiInfo(cmdType, "1");
        } else {
            serviceAdapter.operateWifiInfo(cmdType, "5");
        }
        
    }
    
    /** {@inheritDoc} */
    @Override
    public void getWIFIHide() {
        // Same pattern as getWifiStatus: two independent queries whose replies each add to
        // responseCount.
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        serviceManager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>()
        {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                // Together, these two replies and the two from getWifiStatus make up the four that
                // handleResult waits for.
                responseCount++;
                if (response != null && response.getResult() != null
                    && "0".equals(response.getResult()) && response.getData() != null
                    && "0".equals(JsonUtil.getParameter(response.getData(), "Status")))
                {
                    if ("1".equals(JsonUtil.getParameter(response.getData(), HIDE_WIFI)))
                    {
                        // Stored as 1 or 0 so it can be compared with the other SSID; after a
                        // failed reply it keeps its previous value, which is -1 on first load.
                        singleHideState = 1;
                        wifiManagerUI.setHideWifiSwitchStatus(true, true);
                    }
                    else
                    {
                        singleHideState = 0;
                        wifiManagerUI.setHideWifiSwitchStatus(false, true);
                    }
                    
                }
                handleResult();
            }
        }).operateWifiInfo("GET_WIFI_HIDE", "1");
        
        serviceManager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>()
        {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                responseCount++;
                if (response != null && response.getResult() != null
                    && "0".equals(response.getResult()) && response.getData() != null
                    && "0".equals(JsonUtil.getParameter(response.getData(), "Status")))
                {
                    if ("1".equals(JsonUtil.getParameter(response.getData(), HIDE_WIFI)))
                    {
                        fiveHideState = 1;
                        wifiManagerUI.setHideWifiSwitchStatus(true, false);
                    }
                    else
                    {
                        fiveHideState = 0;
                        wifiManagerUI.setHideWifiSwitchStatus(false, false);
                    }
                }
                handleResult();
            }
        }).operateWifiInfo("GET_WIFI_HIDE", "5");
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void setWifiHide(final boolean checkState, final boolean isSingleWifi) {
        wifiManagerUI.showLoading();
        String hideStatus;
        
        // "1" asks the device to hide the SSID and "0" to show it.
        if (checkState) {
            hideStatus = "1";
        } else {
            hideStatus = "0";
        }
        
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(BaseApplication.getInstance(),
            new ResponseLocal.Listener<JSONObject>()
            {
                @Override
                public void onResponse(RequestResult<JSONObject> response) {
                    // The counter is decreased only while it is above zero. A plain user toggle
                    // leaves it at 0 and dismisses loading at once; during alignment with a count
                    // of 2, this reply lowers it to 1 and loading stays until the setWifiInfo
                    // reply brings it to 0.
                    if (doSameCount > 0)
                    {
                        doSameCount--;
                    }
                    if (doSameCount == 0)
                    {
                        wifiManagerUI.dismissLoading();
                    }
                    
                    if (response != null && response.getResult() != null
                        && "0".equals(response.getResult()) && response.getData() != null
                        && "0".equals(JsonUtil.getParameter(response.getData(), "Status")))
                    {
                        if (isSingleWifi)
                        {
                            // The cache is updated before handleResult so the sameness check sees
                            // the new hide state.
                            singleHideState = checkState ? 1 : 0;
                        }
                        else
                        {
                            fiveHideState = checkState ? 1 : 0;
                        }
                        handleResult();
                        wifiManagerUI.setHideWifiSwitchStatus(checkState, isSingleWifi);
                        // The success toast appears only when no alignment requests remain, so a
                        // two‑step alignment shows it once.
                        if (doSameCount == 0)
                        {
                            ToastUtil.show(BaseApplication.getInstance(), R.string.error_0);
                        }
                    }
                    else
                    {
                        // The failure toast is shown for every failed reply, even partway through
                        // an alignment.
                        ToastUtil.show(BaseApplication.getInstance(),
                            R.string.error_failed);
                    }
                }
            });
        if (isSingleWifi) {
            serviceAdapter.setWifiHide(hideStatus, "1");
        } else {
            serviceAdapter.setWifiHide(hideStatus, "5");
        }
    }
    
    /**
     * 处理结果 <br/>
     * 
     */
    private void handleResult() {

        // The threshold of 4 is two status replies plus two hide replies. responseCount is reset
        // only in onCreate, so after the first load every later call to this method re‑evaluates
        // and re‑reports.
        if (responseCount >= 4) {
            // isSame stays false unless both names and both passwords are non‑empty.
            isSame = false;
            if (!StringUtils.isEmpty(wifiSingleName) && !StringUtils.isEmpty(wifiFiveName)
                    && !StringUtils.isEmpty(wifiSinglePwd) && !StringUtils.isEmpty(wifiFivePwd)) {
                // Example: names "Home"/"Home", equal passwords, hide states 0/0 and both open
                // gives true; one open and one closed makes the XOR true, so the result is false.
                isSame = (singleHideState == fiveHideState && wifiSingleName.equals(wifiFiveName) 
                         && wifiSinglePwd.equals(wifiFivePwd) && !(isSingleOpen ^ isFiveOpen));
            }
            wifiManagerUI.showResult(isSupportDouble, isSame);
            // While alignment requests are still pending, loading stays visible; their own replies
            // dismiss it.
            if (doSameCount == 0) {
                wifiManagerUI.dismissLoading();
            }
        }
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void setWifiSameState() {
        // For a single‑band device there is nothing to align, so the last result is shown again.
        if (!isSupportDouble) {
            wifiManagerUI.showResult(isSupportDouble, isSame);
        } else if (isSame) {
            // When the two already match, setWifiInfo runs with isSame true, so SSID "5" gets the
            // single name plus "_5G". doSameCount is not raised on this path, so its reply
            // dismisses loading and toasts straight away.
            setWifiInfo();
        } else {
            // Hide alignment needs both hide states known; a -1 on either side skips it.
            if (singleHideState != -1 && fiveHideState != -1) {
                if (singleHideState != fiveHideState) {
                    // The count is raised before sending so the reply handler sees a pending
                    // request.
                    doSameCount++;
                    // Copies the hide state of SSID "1" onto SSID "5".
                    setWifiHide(singleHideState == 1, false);
                }
            }
            // Name, password and switch alignment needs all four strings non‑empty; otherwise no
            // info request is sent.
            if (!StringUtils.isEmpty(wifiSingleName) && !StringUtils.isEmpty(wifiFiveName)
                    && !StringUtils.isEmpty(wifiSinglePwd) && !StringUtils.isEmpty(wifiFivePwd)) {
                // Example: equal names and passwords, but SSID "1" open and SSID "5" closed, makes
                // the XOR true and sends the request. If every field already matches, nothing is
                // sent.
                if (!wifiSingleName.equals(wifiFiveName) || !wifiSinglePwd.equals(wifiFivePwd) 
                    || (isSingleOpen ^ isFiveOpen)) {
                    doSameCount++;
                    setWifiInfo();
                }
            }
        }
    }
    
    /**
     * 按单频wifi信息设置5G wifi信息 <br/>
     */
    private void setWifiInfo() {
        // The inner command JSON is built first; the HTTP path then wraps it with the session
        // fields.
        wifiManagerUI.showLoading();
        JSONObject paramJsonData = new JSONObject();
        JSONObject mJsonObject = new JSONObject();
        try
        {
            paramJsonData.put("CmdType", "SET_WIFI_INFO");
            paramJsonData.put("SequenceId", SecurityUtils.getSequenceId());
            // The command always targets SSID "5", copying values from SSID "1".
            paramJsonData.put("SSIDIndex", "5");
            // With isSame true, the "5" name becomes the single name with "_5G" appended;
            // otherwise it is copied unchanged so the two names match.
            paramJsonData.put("SSID", isSame ? wifiSingleName + "_5G" : wifiSingleName);
            paramJsonData.put("PWD", wifiSinglePwd);
            paramJsonData.put("Enable", isSingleOpen ? "0" : "1");
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            // HTTP sends the inner JSON Base64‑encoded, while the engine path below is given the
            // raw JSON string.
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJsonData.toString()));
            
        }
        catch (JSONException e)
        {
            // A JSONException is only logged, and sending continues with whatever was put in
            // before the failure.
            Logger.error(TAG, "", e);
        }
        
        // On the engine path the reply comes through callBack as SETWIFIINFOHANDLER, which does
        // the same doSameCount bookkeeping.
        if (engine != null) {
            engine.simpleControlONT(paramJsonData.toString(), RestUtil.Params.SETWIFIINFOHANDLER);
        } else {
            HttpProxy.getInstance().get(null, TAG,
                "rest/TransmissionOnt?", mJsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        // Same decrement‑then‑dismiss pattern as setWifiHide, so loading ends only
                        // with the last pending alignment reply.
                        if (doSameCount > 0)
                        {
                            doSameCount--;
                        }
                        if (doSameCount == 0)
                        {
                            wifiManagerUI.dismissLoading();
                        }
                        try
                        {
                            // Success needs errCode "0" and a return_Parameter, which is
                            // Base64‑decoded as UTF‑8 into the inner reply JSON.
                            String errCode = RestUtil.getErrorCode(response);
                            if ("0".equals(errCode)
                                && response.has("return_Parameter"))
                            {
                                JSONObject mJsonObject = new JSONObject(SecurityUtils.decodeBase64(
                                    JsonUtil.getParameter(response, "return_Parameter"), Charset.forName("utf-8")));
                                setWifiInfoResult(mJsonObject);
                            }
                            else
                            {
                                // Any other error code is mapped through ErrorCode to the message
                                // shown.
                                errCode = RestUtil.getErrorCode(response);
                                ToastUtil.show(BaseApplication.getInstance(), ErrorCode.getErrorMsg(errCode));
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG,
                                "comfirmModifyWifiInfo JSONException",
                                e);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        // A network error still lowers the pending count, but loading is dismissed
                        // here regardless of other pending requests.
                        if (doSameCount > 0)
                        {
                            doSameCount--;
                        }
                        wifiManagerUI.dismissLoading();
                        ToastUtil.show(BaseApplication.getInstance(),
                            R.string.error_timeout_info);
                        Logger.error(TAG, "comfirmModifyWifiInfo", error);
                    }
                });
        }
        
    }
    
    /**
     * 设置wifi信号信息结果 <br/>
     * 
     * @param mJsonObject
     */
    private void setWifiInfoResult(JSONObject mJsonObject) {

            // Only Status "1" is treated as failure; any other value takes the success branch.
            if ("1".equals(JsonUtil.getParameter(mJsonObject, "Status"))) {
                ToastUtil.show(BaseApplication.getInstance(), R.string.error_failed);
            } else {
                // Mirrors into the cache exactly what setWifiInfo sent for SSID "5", so
                // handleResult recomputes sameness; after the "_5G" case the names differ and
                // isSame becomes false.
                wifiFiveName = isSame? wifiSingleName + "_5G" : wifiSingleName;
                wifiFivePwd = wifiSinglePwd;
                isFiveOpen = isSingleOpen;
                handleResult();
                // The SSID "5" switch is set to match the state of SSID "1".
                wifiManagerUI.setWifiSwitchStatus(isSingleOpen, false);
                // The toast is skipped while a hide alignment is still pending, so the last reply
                // to finish shows it.
                if (doSameCount == 0) {
                    ToastUtil.show(BaseApplication.getInstance(),
                        R.string.error_0);
                }
                
            }
    
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void getSyncWifiSwitchToAp() {
        // A read‑only query; unlike the setters it shows no loading indicator.
        JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
        try
        {
            para.put("CmdType", "GET_SYNC_WIFISWITCH_TO_EXTAP");
            para.put("SequenceId", SecurityUtils.getSequenceId());
            json.put("Parameter", SecurityUtils.encodeBase64(para.toString()));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("MAC", BaseSharedPreferences.getString("mac"));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        // The engine path's reply reaches getSyncWifiSwitchToApResult through callBack as
        // GETSYNCWIFISWITCHTOEXTAP.
        if (engine != null) {
            engine.simpleControlONT(para.toString(), RestUtil.Params.GETSYNCWIFISWITCHTOEXTAP);
        } else {
            HttpProxy.getInstance().get(null, TAG,
                "rest/TransmissionOnt?", json, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            // An empty reply is only logged and the sync switch keeps its current
                            // state.
                            if (response.length() == 0)
                            {
                                Logger.error(TAG, "getWifiSynApSwitch fail is {}");
                            }
                            else
                            {
                                // The error code is read straight from the errCode field here, not
                                // through RestUtil.getErrorCode.
                                String errCode = JsonUtil.getParameter(response,
                                    "errCode");
                                if ("0".equals(errCode)
                                    && response.has("return_Parameter"))
                                {
                                    // Decoded without an explicit charset, unlike the UTF‑8 decode
                                    // in setWifiInfo.
                                    JSONObject obj = new JSONObject(
                                        SecurityUtils.decodeBase64(JsonUtil.getParameter(response,
                                            "return_Parameter")));
                                    getSyncWifiSwitchToApResult(obj);
                                }
                                else
                                {
                                    
                                    Logger.error(TAG, "Sync wifi swtich code:"
                                        + errCode);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        // Network errors are only logged; the user sees nothing.
                        Logger.error(TAG, "", error);
                    }
                });
        }
    }
    
    /**
     * 处理wifi开关同步至AP的查询结果 <br/>
     * 
     * @param response
     * @throws JSONException
     */
    private void getSyncWifiSwitchToApResult(JSONObject response)
        throws JSONException {
        String status = JsonUtil.getParameter(response, "Status");
        // The switch is updated only for Status "0", and is on only when Enable is "1".
        if ("0".equals(status))
        {
            if ("1".equals(JsonUtil.getParameter(response, "Enable")))
            {
                wifiManagerUI.setSyncApSwitchStatus(true);
            }
            else
            {
                wifiManagerUI.setSyncApSwitchStatus(false);
            }
        }
        else
        {
            // Any other status leaves the switch unchanged and is logged at debug level.
            Logger.debug(TAG, "sync wifi switch status:" + status);
        }
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void setSyncWifiSwitchToAp(boolean enable) {
        // On the engine path this loading indicator is dismissed by setSyncWifiSwitchToApResult;
        // on HTTP, by the listener.
        wifiManagerUI.showLoading();
        JSONObject json = new JSONObject();
        JSONObject para = new JSONObject();
        try
        {
            para.put("CmdType", "SET_SYNC_WIFISWITCH_TO_EXTAP");
            para.put("SequenceId", SecurityUtils.getSequenceId());
            if (enable)
            {
                // The device takes "1" to enable syncing and "0" to disable it.
                para.put("Enable", "1");
            }
            else
            {
                para.put("Enable", "0");
            }
            
            json.put("Parameter", SecurityUtils.encodeBase64(para.toString()));
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        if (engine != null) {
            engine.simpleControlONT(para.toString(), RestUtil.Params.SETSYNCWIFISWITCHTOEXTAP);
        } else {
            HttpProxy.getInstance().get(null, TAG,
                "rest/TransmissionOnt?", json, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so every HTTP reply ends loading, including
                        // empty or failed ones.
                        wifiManagerUI.dismissLoading();
                        JSONObject obj;
                        try
                        {
                            if (response.length() == 0)
                            {
                                // An empty reply only logs; no toast tells the user the change
                                // failed.
                                Logger.error(TAG, "setWifiSynApSwitch fail is {}");
                            }
                            else
                            {
                                String errCode = JsonUtil.getParameter(response,
                                    "errCode");
                                if ("0".equals(errCode)
                                    && response.has("return_Parameter"))
                                {
                                    obj = new JSONObject(SecurityUtils.decodeBase64(
                                        JsonUtil.getParameter(response, "return_Parameter")));
                                    setSyncWifiSwitchToApResult(obj);
                                }
                                else
                                {
                                    
                                    Logger.error(TAG, "set Sync wifi swtich code:"
                                        + errCode);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        wifiManagerUI.dismissLoading();
                        Logger.error(TAG, "", error);
                    }
                });
        }
    }
    
    /**
     * 设置wifi同步至AP信息结果 <br/>
     * 
     * @param response
     */
    private void setSyncWifiSwitchToApResult(JSONObject response) {
        // Dismissing here covers the engine path, where no HTTP listener runs.
        wifiManagerUI.dismissLoading();
        String status = JsonUtil.getParameter(response, "Status");
        // Only Status "1" is failure; any other value shows the success toast.
        if ("1".equals(status))
        {
            ToastUtil.show(BaseApplication.getInstance(), R.string.error_failed);
        }
        else
        {
            ToastUtil.show(BaseApplication.getInstance(), R.string.error_0);
        }
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void getWifiTimerStatus() {
        // The engine path sends no parameter and gets its reply through callBack as
        // GETWIFIANDLEDSTATUEHANDLER; no loading indicator is shown on either path.
        if (engine != null)
        {
            engine.simpleControlONT(null, RestUtil.Params.GETWIFIANDLEDSTATUEHANDLER);
        }
        else
        {
            JSONObject json = new JSONObject();
            JSONObject obj = new JSONObject();
            try
            {
                // GET_SERVICE is the command whose decoded reply carries wifiEnable, wifiStartTime
                // and wifiEndTime.
                obj.put("CmdType", "GET_SERVICE");
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                json.put("clientId", BaseSharedPreferences.getString("clientId"));
                json.put("token", BaseSharedPreferences.getString("token"));
                json.put("MAC", BaseSharedPreferences.getString("mac"));
                json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
            HttpProxy.getInstance().get(null, TAG,
                "rest/TransmissionOnt?", json, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            // An empty reply shows a data‑failed toast and leaves the timer UI
                            // untouched.
                            if (response.length() == 0)
                            {
                                ToastUtil.show(BaseApplication.getInstance(),
                                    R.string.getdatafailed);
                            }
                            else
                            {
                                String errCode = JsonUtil.getParameter(response,
                                    "errCode");
                                if ("0".equals(errCode)
                                    && response.has("return_Parameter"))
                                {
                                    JSONObject jsonPara = new JSONObject(
                                        SecurityUtils.decodeBase64(JsonUtil.getParameter(response,
                                            "return_Parameter")));
                                    getCommonWifiTimerResult(jsonPara);
                                }
                                else
                                {
                                    // On an error code the timer is shown off with the full‑day
                                    // defaults before the error message appears.
                                    wifiManagerUI.setWifiTimeStatus(false, "00:00", "23:59");
                                    ToastUtil.show(BaseApplication.getInstance(),
                                        ErrorCode.getErrorMsg(RestUtil.getErrorCode(response)));
                                    
                                }
                            }
                        }
                        catch (Resources.NotFoundException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        // A network error resets the timer display to the same off, full‑day
                        // defaults.
                        wifiManagerUI.setWifiTimeStatus(false, "00:00", "23:59");
                        ToastUtil.show(BaseApplication.getInstance(),
                            R.string.error_timeout_info);
                    }
                });
        }
    }
    
    /**
     * 获取wifi定时返回结果 <br/>
     * 
     * @param jsonPara
     * @throws JSONException
     */
    private void getCommonWifiTimerResult(JSONObject jsonPara)
        throws JSONException {
        // These defaults stay in effect when Status is not "0", so the timer appears disabled from
        // 00:00 to 23:59.
        String startTime = "00:00";
        String endTime = "23:59";
        boolean wifiTimeEnable = false;
        if ("0".equals(JsonUtil.getParameter(jsonPara, "Status")))
        {
            startTime = JsonUtil.getParameter(jsonPara, "wifiStartTime");
            endTime = JsonUtil.getParameter(jsonPara, "wifiEndTime");
            // Each empty field falls back on its own; for example, start "22:00" with an empty end
            // gives 22:00 to 23:59.
            if (StringUtils.isEmpty(startTime))
            {
                startTime = "00:00";
            }
            if (StringUtils.isEmpty(endTime))
            {
                endTime = "23:59";
            }
            // Only "1" enables the timer; a missing or other value shows it off.
            wifiTimeEnable = "1".equals(JsonUtil.getParameter(jsonPara,
                "wifiEnable"));
        }
        wifiManagerUI.setWifiTimeStatus(wifiTimeEnable, startTime, endTime);
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void setWifiTimerStatus(final boolean checkState,
        String startTime, String endTime) {
        wifiManagerUI.showLoading();
        // Empty inputs get the full‑day defaults; for example, a null start becomes "00:00".
        if (StringUtils.isEmpty(startTime))
        {
            startTime = "00:00";
        }
        if (StringUtils.isEmpty(endTime))
        {
            endTime = "23:59";
        }
        String enable;
        if (checkState)
        {
            enable = "1";
        }
        else
        {
            enable = "0";
        }
        if (engine != null)
        {
            // On the engine path the engine builds its own parameter from the times and flag, and
            // its reply reaches setCommonWifiTimerResult through callBack as ONTWIFITIMERHANDLER.
            String timerParam = engine.createNearEndParam(startTime, endTime,
                enable);
            engine.simpleControlONT(timerParam, RestUtil.Params.ONTWIFITIMERHANDLER);
        }
        else
        {
            JSONObject json = new JSONObject();
            JSONObject obj = new JSONObject();
            try
            {
                obj.put("CmdType", "SET_HG_WIFI_TIMER");
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                obj.put("StartTime", startTime);
                obj.put("EndTime", endTime);
                // The schedule repeats every day.
                obj.put("ControlCycle", "DAY");
                obj.put("Enable", enable);
                json.put("token", BaseSharedPreferences.getString("token"));
                json.put("MAC", BaseSharedPreferences.getString("mac"));
                json.put("clientId", BaseSharedPreferences.getString("clientId"));
                json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
                
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
            
            HttpProxy.getInstance().get(null, TAG,
                "rest/TransmissionOnt?", json, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing so any reply ends loading.
                        wifiManagerUI.dismissLoading();
                        try
                        {
                            if (response.length() == 0)
                            {
                                ToastUtil.show(BaseApplication.getInstance(),
                                    R.string.getdatafailed);
                            }
                            else
                            {
                                String errCode = JsonUtil.getParameter(response,
                                    "errCode");
                                if ("0".equals(errCode)
                                    && response.has("return_Parameter"))
                                {
                                    // An inner catch is needed because setCommonWifiTimerResult
                                    // can throw JSONException, while the outer try catches only
                                    // Resources.NotFoundException.
                                    try
                                    {
                                        JSONObject jsonPara = new JSONObject(
                                            SecurityUtils.decodeBase64(JsonUtil.getParameter(response,
                                                "return_Parameter")));
                                        setCommonWifiTimerResult(jsonPara);
                                    }
                                    catch (JSONException e)
                                    {
                                        Logger.error(TAG, "", e);
                                    }
                                }
                                else
                                {
                                    ToastUtil.show(BaseApplication.getInstance(),
                                        ErrorCode.getErrorMsg(RestUtil.getErrorCode(response)));
                                }
                            }
                        }
                        catch (Resources.NotFoundException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        wifiManagerUI.dismissLoading();
                        ToastUtil.show(BaseApplication.getInstance(),
                            R.string.error_timeout_info);
                    }
                });
        }
    }
    
    /**
     * 设置wifi定时返回结果 <br/>
     * 
     * @param jsonPara
     * @throws JSONException
     */
    private void setCommonWifiTimerResult(JSONObject jsonPara)
        throws JSONException {
        // Dismissing here serves the engine path, where no HTTP listener exists.
        wifiManagerUI.dismissLoading();
        // Only failure is reported; success is silent.
        if (!"0".equals(JsonUtil.getParameter(jsonPara, "Status")))
        {
            ToastUtil.show(BaseApplication.getInstance(),
                R.string.setwifitimerfailed);
        }
    }
    
    @Override
    public void callBack(Message msg) {
        // Routes engine replies, keyed by msg.what, to the same result handlers the HTTP listeners
        // use; every case except SETWIFIINFOHANDLER casts msg.obj straight to a JSON string.
        switch (msg.what)
        {
            case RestUtil.Params.ONTWIFITIMERHANDLER:
                // Parse failures are logged and the UI is left as it was, including any loading
                // indicator shown by setWifiTimerStatus.
                String wifiTimer = (String) msg.obj;
                try
                {
                    setCommonWifiTimerResult(new JSONObject(wifiTimer));
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.GETWIFIANDLEDSTATUEHANDLER:
                String wifiandled = (String) msg.obj;
                try
                {
                    getCommonWifiTimerResult(new JSONObject(wifiandled));
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.SETSYNCWIFISWITCHTOEXTAP:
                Logger.error(TAG, "SETSYNCWIFISWITCHTOEXTAP");
                String setSyncSwitchResult = (String) msg.obj;
                try
                {
                    setSyncWifiSwitchToApResult(new JSONObject(setSyncSwitchResult));
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.GETSYNCWIFISWITCHTOEXTAP:
                Logger.error(TAG, "GETSYNCWIFISWITCHTOEXTAP");
                String getSyncSwitchResult = (String) msg.obj;
                try
                {
                    getSyncWifiSwitchToApResult(new JSONObject(getSyncSwitchResult));
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.SETWIFIINFOHANDLER:
                // The engine posts 317 as a map: the reply under "param0", the command under "param1".
                String setResult = ((java.util.Map<?, ?>) msg.obj).get("param0").toString();
                // Same bookkeeping as the HTTP path. The decrement must come before
                // setWifiInfoResult, which uses doSameCount == 0 to decide whether to toast.
                if (doSameCount > 0)
                {
                    doSameCount--;
                }
                if (doSameCount == 0)
                {
                    wifiManagerUI.dismissLoading();
                }
                try
                {
                    setWifiInfoResult(new JSONObject(setResult));
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                break;
            // Message codes not listed here are ignored.
            default:
                break;
        }
    }
    
    @Override
    public void onDestoroy() {
        super.onDestoroy();
        // With the engine cleared, any later command on this presenter would take the HTTP path.
        engine = null;
    }
    
    @Override
    public void onResult(Intent intent) {
        // A null intent or empty SSIDIndex leaves the cache unchanged and skips re‑evaluation.
        if (intent == null){
            return;
        }
        String ssidIndex = intent.getStringExtra("SSIDIndex");
        if (StringUtils.isEmpty(ssidIndex)){
            return;
        }
        String wifiName = intent.getStringExtra("wifiName");
        String wifiPwd = intent.getStringExtra("wifiPwd");
        // contains is used rather than equals, so an index string containing both "1" and "5"
        // copies the same name and password into both caches.
        if (ssidIndex.contains("1")){
            wifiSingleName = wifiName;
            wifiSinglePwd = wifiPwd;
        }
        if (ssidIndex.contains("5")){
            wifiFiveName = wifiName;
            wifiFivePwd = wifiPwd;
        }
        // Recomputes and re‑reports sameness with the updated names, but only once the initial
        // four replies have been counted.
        handleResult();
    }
}
