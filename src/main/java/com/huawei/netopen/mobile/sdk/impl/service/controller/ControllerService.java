/*
 * Carries gateway management requests from the app to the gateway and turns each reply into a
 * typed result delivered on the caller's Callback. Each public method first checks either the SDK
 * init flag or the local login token, then checks its arguments. It then builds a command packet
 * with CmdWrapper, OntWrapper or ControllerWrapper and sends a Request tagged with a service
 * number. doResponse validates the raw reply, unwraps the Base64 return_Parameter of GET replies
 * and checks Status, and processResult switches on that same number to build the result. Shared
 * mutable state covers upgrade polling driven by a Handler, a retry timer and counter for AP
 * traffic queries, and values parked in BaseSharedPreferences between a request and its reply. The
 * TCP-method calls require a successful loginGateway first.
 */
package com.huawei.netopen.mobile.sdk.impl.service.controller;

import android.os.Handler;
import android.os.Message;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.entity.ONTBean;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.NetworkUtils;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.BaseService;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.impl.service.user.UserService;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.Request.Method;
import com.huawei.netopen.mobile.sdk.network.Response;
import com.huawei.netopen.mobile.sdk.service.controller.IControllerService;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.AddLanDeviceToBlackListResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.ApChannelInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.ApTrafficInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.AttachParentControl;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.AttachParentControlTemplate;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.CloudStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.ControlSegment;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.ControlSegment.DAY_OF_WEEK;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.CpuInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DeleteAttachParentControlResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DeleteAttachParentControlTemplateResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DeleteLanDeviceFromBlackListResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DhcpPoolSetting;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DialMode;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DialReason;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.DisableWifiResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.EPPPoEAction;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.EnableWifiResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.EncryptMode;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.FactoryResetResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GatewayTimeDurationInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GatewayTraffic;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GatewayUpgradeInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GatewayUpgradeProgressInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GatewayUpgradeProgressInfo.UpgradeStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.GuestWifiInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDevice;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceBandWidth;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceCount;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceName;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LanDeviceTraffic;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LedInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LedStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LocalNetworkInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LoginGatewayParam;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LoginGatewayResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.MemoryInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PPPoEAccount;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PPPoEDialStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PonInformation;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PonStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PowerLevel;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RadioType;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RadioTypeStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RebootResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RenameLanDeviceResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.RenameResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetApChannelAutoResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetApChannelResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetAttachParentControlResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetAttachParentControlTemplateResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetGuestWifiInfoResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetLanDeviceBandWidthLimitResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetLanDeviceSpeedupStateResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetLedStatusResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetPPPoEAccountResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetSyncWifiSwitchToApResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetWifiInfoResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetWifiTimerResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SetWifiTransmitPowerLevelResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SpeedupState;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SpeedupStateInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.StartPPPoEDialResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.StopPPPoEDialResult;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SyncWifiSwitchInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.SystemInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.TrafficInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.UpLinkMode;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.UrlFilterPolicy;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.VoipRegStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WANStatus;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WanBasicInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WanDetailInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiDevice;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiInfo;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiSwitch;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiTimer;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.WifiTransmitPowerLevel;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BindSearchResult;
import com.huawei.netopen.mobile.sdk.wrapper.CmdWrapper;
import com.huawei.netopen.mobile.sdk.wrapper.ControllerWrapper;
import com.huawei.netopen.mobile.sdk.wrapper.OntWrapper;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits sendRequest from BaseService. Answers every interface method through its callback
 * rather than a return value: synchronously when a precondition or argument check fails, and later
 * from doResponse when a request was sent.
 */
public class ControllerService extends BaseService implements IControllerService {
    static final String TAG = ControllerService.class.getName();

    /**
     * Five minutes, or 300000 ms. Elapsed upgrade time divided by this gives the reported progress
     * fraction; for example 90000 ms gives 0.3. Once elapsed time reaches it, the upgrade is
     * reported as FAILED at 0.99 and polling stops.
     */
    private static final Long upgradeTimeoutMillis = Long.valueOf(5 * 60 * 1000L);

    /**
     * Created in the constructor with the no-argument Handler constructor, which binds it to the
     * Looper of the constructing thread, so the service must be built on a thread that has one. It
     * receives the what == 1 messages that notifyUpgradeProgress posts every 30 s while an upgrade
     * is running.
     */
    private Handler upgradeHandler;

    /**
     * Version string sent with every upgrade poll; only upgradeGateway assigns it.
     */
    private String upgradeVersion;

    /**
     * Callback that each Handler-issued poll request passes on, so the poll replies reach the same
     * listener as the upgrade start.
     */
    private Callback<GatewayUpgradeProgressInfo> upgradeCallback;

    /**
     * Decides whether notifyUpgradeProgress schedules another poll. It is set when an upgrade
     * starts or a poll still reports progress, and cleared on timeout or on any final upgrade
     * state.
     */
    private boolean upgrading;

    /**
     * Base time for all elapsed-time calculations. Both the Handler and the upgrade-poll case
     * unbox it, so it must hold a value before any poll message or upgrade-poll reply is
     * processed.
     */
    private Long upgradeStartTime;

    /**
     * One-shot timer for the delayed AP traffic retry. It is created lazily in doResponse and is
     * cancelled and nulled either when the task fires or when the retry chain ends.
     */
    private Timer retryTimer;

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is nulled and doResponse
     * creates a fresh Timer for the next retry. The purge call discards the cancelled tasks held
     * in its queue.
     */
    private void cancelRetryTimer() {
        if (null != retryTimer) {
            retryTimer.cancel();
            retryTimer.purge();
            retryTimer = null;
        }
    }

    /**
     * Counts retries of the AP traffic query after an ERR_Wait_For_Calculating reply. A retry is
     * scheduled while the count is at most 3, and the timer task increments it. Traced from 0,
     * replies failing at 0, 1, 2 and 3 each schedule a retry, and the failure at 4 gives up: five
     * requests in total, about 8 s apart in sum. The count is reset by a successful parse and by
     * giving up.
     */
    int retryCount;

    /**
     * Only sets up upgrade polling and the retry counter; no request is sent until a public method
     * is called.
     */
    public ControllerService() {
        upgrading = false;
        upgradeHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                // Only message code 1 is acted on; notifyUpgradeProgress posts exactly that code.
                if (1 == msg.what) {
                    long costTime = System.currentTimeMillis() - upgradeStartTime.longValue();
                    // Timeout is checked before polling. upgrading is cleared first, so
                    // notifyUpgradeProgress reports FAILED without queuing another message and the
                    // polling loop ends.
                    if (upgradeTimeoutMillis.longValue() <= costTime) {
                        upgrading = false;
                        notifyUpgradeProgress(0.99D, UpgradeStatus.FAILED, upgradeCallback);
                    } else {
                        // A poll is a GET_UPGRADE_VERSION command under service number 7047. Its
                        // reply goes through doResponse to the 7047 case, which decides whether
                        // polling continues.
                        JSONObject packet =
                                CmdWrapper.getGetCommond("GET_UPGRADE_VERSION", new String[] {upgradeVersion});
                        sendRequest(new Request<>(ControllerService.this, 7047, Method.GET,
                                "rest/TransmissionOnt?", packet, upgradeCallback));
                    }
                }
            }


        };
        retryCount = 0;
    }

    /**
     * Single entry point for every reply to a request made by this service. The checks run in a
     * fixed order: a transport exception, then an empty reply, then the literal 911 reply, then
     * the method-specific unwrapping, and finally the Status check. Each failing step reports
     * through the request's own callback and returns, so a callback is called at most once per
     * reply along this path.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void doResponse(Request request, Response response) {
        String result = response.getResponseStr();
        Logger.info(TAG, "[Response]::[" + request.getServiceNumber() + "]::" + result);

        // The cast requires that any exception carried by a Response is an ActionException; any
        // other type would throw ClassCastException here.
        Exception exception = response.getException();
        Callback callback = request.getCallback();
        if (null != exception) {
            callback.exception((ActionException) exception);
            return;
        }
        // An empty body and an empty JSON object are both reported as error code -6 before any
        // parsing is attempted.
        if (StringUtils.isEmpty(result) || "{}".equals(result)) {
            callback.exception(new ActionException("-6"));
            return;
        }
        // A bare 911 body is a sentinel answered with the SSL message instead of being parsed as
        // JSON.
        if ("911".equals(result)) {
            callback.exception(new ActionException("-1", "This ONT not support SSL"));
            return;
        }
        try {
            // Any JSONException from this parse, or from the decoded payload below, lands in the
            // catch at the end and is reported as error code -7.
            JSONObject json = new JSONObject(result);
            // TCP replies are plain JSON with no envelope. The two login-related numbers go
            // straight to processResult because their cases read Status and FailReason themselves.
            // All other TCP replies fall through to the common Status check.
            if (Method.TCP == request.getMethod()) {
                json = new JSONObject(result);
                if (7062 == request.getServiceNumber() || 7063 == request.getServiceNumber()) {
                    processResult(request, json, callback);
                    return;
                }
            } else {
                // GET replies arrive wrapped in an envelope whose error code must be "0".
                // Otherwise that code and errDesc are passed on unchanged as the exception.
                String errorCode = RestUtil.getErrorCode(json);
                if (!"0".equals(errorCode)) {
                    String errDesc = JsonUtil.getParameter(json, "errDesc");
                    callback.exception(new ActionException(errorCode, errDesc));
                    return;
                }
                // The upgrade-info and upgrade-start numbers are answered from the envelope itself
                // and never reach the return_Parameter decoding below.
                if (7004 == request.getServiceNumber()) {
                    parseGatewayUpgradeInfo(json, callback);
                    return;
                }
                if (7003 == request.getServiceNumber()) {
                    // Marks the upgrade as running before notifying, so notifyUpgradeProgress also
                    // posts the first poll message 30 s later.
                    upgrading = true;
                    notifyUpgradeProgress(0.0D, UpgradeStatus.PROCESSING, callback);
                    return;
                }
                // The real payload of a GET reply is a Base64 string in return_Parameter; if it is
                // missing, error code -4 is reported.
                String return_Parameter = JsonUtil.getParameter(json, "return_Parameter");
                if (StringUtils.isEmpty(return_Parameter)) {
                    callback.exception(new ActionException("-4"));
                    return;
                }
                // Replaces json with the decoded inner object, so the Status check and
                // processResult see the gateway's answer rather than the envelope.
                json = new JSONObject(SecurityUtils.decodeBase64(return_Parameter));
                Logger.debug(TAG, "decode [return_Parameter]::" + json);
            }

            // Status "0" is the only success value. Every other status becomes an exception
            // carrying FailReason, except the AP traffic retry case.
            if ("0".equals(JsonUtil.getParameter(json, "Status"))) {
                processResult(request, json, callback);
            } else {
                String reason = JsonUtil.getParameter(json, "FailReason");
                // For the AP traffic query, ERR_Wait_For_Calculating (compared ignoring case) is
                // treated as "not ready yet" and retried instead of reported.
                if (7058 == request.getServiceNumber()
                        && reason.equalsIgnoreCase("ERR_Wait_For_Calculating")) {
                    Callback<List<ApTrafficInfo>> delayCallback = request.getCallback();
                    if (3 >= retryCount) {
                        // These tour params are the ones getApTrafficInfo attached to the original
                        // request. The retry needs them because only the request object survives
                        // until this point.
                        Map params = request.getTourParams();
                        String deviceId = (String) params.get("deviceId");
                        String apMac = (String) params.get("apMac");
                        // The field is null on the first retry and again after every
                        // cancelRetryTimer, so each retry normally runs on a new Timer.
                        if (null == retryTimer) {
                            retryTimer = new Timer();
                        }
                        // The task cancels its own timer before re-issuing, because it runs on the
                        // Timer thread and the next failure will need a fresh Timer. It then
                        // counts the retry and calls getApTrafficInfo, which repeats the init and
                        // argument checks and sends a new request with the same callback.
                        retryTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                cancelRetryTimer();
                                retryCount++;
                                getApTrafficInfo(deviceId, apMac, delayCallback);
                            }
                        }, 2000L);
                    } else {
                        // Once the count is past 3, the timer is dropped and the counter reset, so
                        // a later independent query starts with a full retry budget.
                        cancelRetryTimer();
                        retryCount = 0;
                        delayCallback.exception(new ActionException("-1", "error after 3 times"));
                    }
                } else {
                    // All other non-zero statuses are reported as code -1 with the gateway's
                    // FailReason as message.
                    callback.exception(new ActionException("-1", reason));
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            callback.exception(new ActionException("-7", e.getMessage()));
        }
    }

    /**
     * Maps a successful reply to a result object by the request's service number, which is the
     * same number the sending method put on its Request. A number with no case falls to default,
     * and its callback is never called. Cases that only acknowledge an action report success
     * without reading the JSON, because reaching this method already means Status was "0" (or, for
     * the two TCP login numbers, that the case checks the status itself).
     */
    @SuppressWarnings("unchecked")
    @Override
    public void processResult(Request request, JSONObject json, Callback callback) {
        switch (request.getServiceNumber()) {
            case 7001:
                // Field values are copied as strings; the uplink mode goes through
                // UpLinkMode.createUpLinkMode, which maps the UPLink text.
                SystemInfo systemInfo = new SystemInfo();
                systemInfo.setSwVersion(JsonUtil.getParameter(json, "SWVersion"));
                systemInfo.setHdVersion(JsonUtil.getParameter(json, "HDVersion"));
                systemInfo.setProductClass(JsonUtil.getParameter(json, "ProductClass"));
                systemInfo.setMAC(JsonUtil.getParameter(json, "MAC"));
                systemInfo.setGponSn(JsonUtil.getParameter(json, "GPONSN"));
                systemInfo.setUpLinkMode(UpLinkMode.createUpLinkMode(JsonUtil.getParameter(json, "UPLink")));
                callback.handle(systemInfo);
                break;
            case 7002:
                // The Wi-Fi password arrives encrypted with a key made from the MD5 of the serial
                // that getWifiInfo stored under TEMP_SN just before sending. It is decrypted only
                // when non-empty and the encryption mode is not OPEN. A null result becomes an
                // empty password, and other results are trimmed.
                EncryptMode encryptMode = EncryptMode.createEncryptMode(JsonUtil.getParameter(json, "ENCRYPT"));
                String pwd = JsonUtil.getParameter(json, "PWD");
                if (!StringUtils.isEmpty(pwd) && EncryptMode.OPEN != encryptMode) {
                    pwd = SecurityUtils.decryptONT(pwd, SecurityUtils.getMD5(BaseSharedPreferences.getString("TEMP_SN")));
                }
                WifiInfo wi = new WifiInfo();
                wi.setSsid(JsonUtil.getParameter(json, "SSID"));
                wi.setPassword(null == pwd ? "" : pwd.trim());
                // optInt returns 0 for a missing or non-numeric Channel, and optDouble returns NaN
                // for a missing PowerLevel.
                wi.setChannel(json.optInt("Channel"));
                wi.setPowerLevel(json.optDouble("PowerLevel"));
                // Only the exact string "1" means enabled; any other value, including a missing
                // one, leaves the radio disabled.
                wi.setEnable("1".equals(JsonUtil.getParameter(json, "Enable")));
                wi.setEncrypt(encryptMode);
                callback.handle(wi);
                break;
            // Reached only by replies that skip the early upgrade-start branch of doResponse.
            // Behaves the same way: it marks the upgrade running, reports 0.0 PROCESSING, and
            // queues the first poll.
            case 7003:
                upgrading = true;
                notifyUpgradeProgress(0.0D, UpgradeStatus.PROCESSING, callback);
                break;
            case 7004:
                parseGatewayUpgradeInfo(json, callback);
                break;
            case 7005:
                // CloudStatus.createCloudStatus maps the raw CloudStatus text; no other field is
                // read.
                String cs = JsonUtil.getParameter(json, "CloudStatus");
                callback.handle(CloudStatus.createCloudStatus(cs));
                break;
            case 7006:
                // The WAN name is not echoed by the gateway, so it comes back from the tour params
                // set by getPPPoEAccount.
                Map params = request.getTourParams();
                PPPoEAccount account = new PPPoEAccount();
                account.setWanName(String.valueOf(params.get("WANName")));
                account.setAccount(JsonUtil.getParameter(json, "Account"));
                String password = JsonUtil.getParameter(json, "Password");
                // The PPPoE password is decrypted with the ONT key derived from the admin password
                // that loginAssignedGateway cached. If either the field or the decrypted text is
                // empty, the account's password stays unset instead of being set to "".
                if (!StringUtils.isEmpty(password)) {
                    password = SecurityUtils.decryptONT(password, SecurityUtils
                            .getONTEncryptKey(MobileSDKInitalCache.getInstance().getGatewayAdminPassword()));
                    if (!StringUtils.isEmpty(password)) {
                        account.setPassword(password.trim());
                    }
                }
                account.setDialMode(DialMode.createDialMode(JsonUtil.getParameter(json, "DialMode")));
                // optInt gives 0 when IdleTime is missing.
                account.setIdleTime(json.optInt("IdleTime"));
                callback.handle(account);
                break;
            case 7007:
                // Acknowledgement only: a Status of "0" already proves the account was stored, so
                // no reply field is read.
                SetPPPoEAccountResult setPPPoEAccountResponseModel = new SetPPPoEAccountResult();
                setPPPoEAccountResponseModel.setSuccess(true);
                callback.handle(setPPPoEAccountResponseModel);
                break;
            case 7008:
                PPPoEDialStatus pppoeDialStatus = new PPPoEDialStatus();
                // Here ConnectionStatus "0" means connected (true). Every other value, or a
                // missing one, gives false. The fields with suffix 1 repeat the same mapping for a
                // second connection.
                pppoeDialStatus
                        .setConnectionStatus("0".equals(JsonUtil.getParameter(json, "ConnectionStatus")) ? true : false);
                pppoeDialStatus.setWanStatus(WANStatus.createWANStatus(JsonUtil.getParameter(json, "WANStatus")));
                pppoeDialStatus.setDialReason(DialReason.createDialReason(JsonUtil.getParameter(json, "DialReason")));
                pppoeDialStatus.setConnectionStatus1(
                        "0".equals(JsonUtil.getParameter(json, "ConnectionStatus1")) ? true : false);
                pppoeDialStatus.setWanStatus1(WANStatus.createWANStatus(JsonUtil.getParameter(json, "WANStatus1")));
                pppoeDialStatus.setDialReason1(DialReason.createDialReason(JsonUtil.getParameter(json, "DialReason1")));
                callback.handle(pppoeDialStatus);
                break;
            case 7009:
                // Info holds one entry per LAN device separated by "/", with fields separated by
                // ":". An empty or missing Info gives an empty list rather than an exception.
                String allInfo = JsonUtil.getParameter(json, "Info");
                List<LanDevice> lanDevices = new ArrayList<>();
                if (!StringUtils.isEmpty(allInfo)) {
                    String[] split = allInfo.split("/");
                    for (String item : split) {
                        // The limit -1 keeps trailing empty fields, so an entry ending in ":"
                        // still counts toward the eight required fields.
                        String[] deviceInfo = item.split(":", -1);
                        // Entries with fewer than eight fields are logged and dropped, and the
                        // rest of the list is still parsed. Field order is name, MAC, IP,
                        // interface, speedup flag, power level, online time, AP MAC.
                        if (8 > deviceInfo.length) {
                            Logger.error(TAG,
                                    "callbackGetLanNetInfoEx, error length, deviceInfo=" + item);
                        } else {
                            LanDevice ld = new LanDevice();
                            if (1 <= deviceInfo.length) {
                                ld.setName(deviceInfo[0]);
                            }

                            if (2 <= deviceInfo.length) {
                                ld.setMac(deviceInfo[1]);
                            }

                            if (3 <= deviceInfo.length) {
                                ld.setIp(deviceInfo[2]);
                            }

                            if (4 <= deviceInfo.length) {
                                ld.setConnectInterface(deviceInfo[3]);
                            }

                            if (5 <= deviceInfo.length) {
                                // Only "1" turns speedup ON; anything else, including an empty
                                // field, is OFF.
                                ld.setSpeedupState("1".equals(deviceInfo[4]) ? SpeedupState.ON
                                        : SpeedupState.OFF);
                            }

                            if (6 <= deviceInfo.length) {
                                try {
                                    ld.setPowerLevel(Long.parseLong(deviceInfo[5]));
                                } catch (NumberFormatException e) {
                                    ld.setPowerLevel(0L);
                                    Logger.error(TAG, "ld.setPowerLevel(Long.parseLong(deviceInfo[5]))", e);
                                }
                            }

                            if (7 <= deviceInfo.length) {
                                ld.setOnlineTime(Util.stringToInt(deviceInfo[6]));
                            }

                            if (8 <= deviceInfo.length) {
                                ld.setApMac(deviceInfo[7]);
                            }

                            lanDevices.add(ld);
                        }
                    }
                }
                callback.handle(lanDevices);
                break;
            case 7010:
                // Sent with the same GET_LAN_NET_INFO_EX command as the device list; the service
                // number alone decides that only Num is read here.
                String num = JsonUtil.getParameter(json, "Num");
                LanDeviceCount count = new LanDeviceCount();
                count.setCount(Util.stringToInt(num));
                callback.handle(count);
                break;
            case 7011:
                // The three parental-control reads are delegated to static parsers further down
                // that call the callback themselves.
                parseAttachParentControlTemplateList(json, callback);
                break;
            case 7012:
                parseAttachParentControlList(json, callback);
                break;
            case 7013:
                // The five cases that follow only acknowledge a completed action, for the same
                // reason as the PPPoE account case above.
                SetAttachParentControlTemplateResult setAPCtrlTemplateResult = new SetAttachParentControlTemplateResult();
                setAPCtrlTemplateResult.setSuccess(true);
                callback.handle(setAPCtrlTemplateResult);
                break;
            case 7014:
                DeleteAttachParentControlTemplateResult deleteAPCtrlTemplateResult = new DeleteAttachParentControlTemplateResult();
                deleteAPCtrlTemplateResult.setSuccess(true);
                callback.handle(deleteAPCtrlTemplateResult);
                break;
            case 7015:
                SetAttachParentControlResult setAPCtrlResult = new SetAttachParentControlResult();
                setAPCtrlResult.setSuccess(true);
                callback.handle(setAPCtrlResult);
                break;
            case 7016:
                parseAttachParentControlTemplate(json, callback);
                break;
            case 7017:
                StartPPPoEDialResult startDial = new StartPPPoEDialResult();
                startDial.setSuccess(true);
                callback.handle(startDial);
                break;
            case 7018:
                StopPPPoEDialResult stopDial = new StopPPPoEDialResult();
                stopDial.setSuccess(true);
                callback.handle(stopDial);
                break;
            case 7019:
                // SSL login reply: a non-empty Token is saved under local_token in shared
                // preferences before success is reported. An empty token is reported as an error,
                // and nothing is saved.
                String token = JsonUtil.getParameter(json, "Token");
                if (!StringUtils.isEmpty(token)) {
                    BaseSharedPreferences.setString("local_token", token);
                    LoginGatewayResult login = new LoginGatewayResult();
                    login.setSuccess(true);
                    callback.handle(login);
                } else {
                    callback.exception(new ActionException("-1", "Token is empty"));
                }
                break;
            case 7020:
                // EnableDHCPServer is true only for "1", and DHCPDuration defaults to 0 when
                // missing or not numeric.
                DhcpPoolSetting dhcpPoolSetting = new DhcpPoolSetting();
                dhcpPoolSetting.setLocalIp(JsonUtil.getParameter(json, "LocalIP"));
                dhcpPoolSetting.setSubmask(JsonUtil.getParameter(json, "Submask"));
                dhcpPoolSetting.setEnableDHCPServer("1".equals(JsonUtil.getParameter(json, "EnableDHCPServer")));
                dhcpPoolSetting.setDhcpStartIp(JsonUtil.getParameter(json, "DHCPStartIP"));
                dhcpPoolSetting.setDhcpEndIp(JsonUtil.getParameter(json, "DHCPEndIP"));
                dhcpPoolSetting.setDhcpDuration(json.optInt("DHCPDuration"));
                callback.handle(dhcpPoolSetting);
                break;
            case 7021:
                // PON optical readings are passed through as raw strings, without unit conversion
                // or number parsing.
                PonInformation ponInfo = new PonInformation();
                ponInfo.setTemperature(JsonUtil.getParameter(json, "Temperature"));
                ponInfo.setVottage(JsonUtil.getParameter(json, "Vottage"));
                ponInfo.setCurrent(JsonUtil.getParameter(json, "Current"));
                ponInfo.setTXPower(JsonUtil.getParameter(json, "TXPower"));
                ponInfo.setRXPower(JsonUtil.getParameter(json, "RXPower"));
                callback.handle(ponInfo);
                break;
            case 7022:
                // PonStatus.getPonStatus maps the PonStatus text; the result is handed over
                // directly with no wrapper object.
                String ponstatus = JsonUtil.getParameter(json, "PonStatus");
                callback.handle(PonStatus.getPonStatus(ponstatus));
                break;
            case 7023:
                parseWanBasicInfoList(json, callback);
                break;
            case 7024:
                // WAN detail keys are copied one-to-one as strings. VLANID and 8021P are read with
                // optInt and default to 0.
                WanDetailInfo wanDetailInfo = new WanDetailInfo();
                wanDetailInfo.setIndex(JsonUtil.getParameter(json, "INDEX"));
                wanDetailInfo.setIfName(JsonUtil.getParameter(json, "IFNAME"));
                wanDetailInfo.setServiceList(JsonUtil.getParameter(json, "SERVICELIST"));
                wanDetailInfo.setConnectionType(JsonUtil.getParameter(json, "CONNECTIONTYPE"));
                wanDetailInfo.setVlanId(json.optInt("VLANID"));
                wanDetailInfo.setIeee8021p(json.optInt("8021P"));
                wanDetailInfo.setConnectionStatus(JsonUtil.getParameter(json, "CONNECTIONSTATUS"));
                wanDetailInfo.setIpAddress(JsonUtil.getParameter(json, "IPADDRESS"));
                wanDetailInfo.setSubNetMask(JsonUtil.getParameter(json, "SUBNETMASK"));
                wanDetailInfo.setGateway(JsonUtil.getParameter(json, "GATEWAY"));
                wanDetailInfo.setDns1(JsonUtil.getParameter(json, "DNS1"));
                wanDetailInfo.setDns2(JsonUtil.getParameter(json, "DNS2"));
                wanDetailInfo.setIpv6ConnectionStatus(JsonUtil.getParameter(json, "IPV6_CONNECTIONSTATUS"));
                wanDetailInfo.setIpv6IpAddress(JsonUtil.getParameter(json, "IPV6_IPADDRESS"));
                wanDetailInfo.setIpv6PrefixLength(JsonUtil.getParameter(json, "IPV6_PREFIXLENGTH"));
                wanDetailInfo.setIpv6Gateway(JsonUtil.getParameter(json, "IPV6_GATEWAY"));
                wanDetailInfo.setIpv6Dns1(JsonUtil.getParameter(json, "IPV6_DNS1"));
                wanDetailInfo.setIpv6Dns2(JsonUtil.getParameter(json, "IPV6_DNS2"));
                // Accepts both spellings of the IPv6 prefix key. IPV6_PRIFIX wins when present,
                // and IPV6_PREFIX is used otherwise.
                if (json.has("IPV6_PRIFIX")) {
                    wanDetailInfo.setIpv6Prifix(JsonUtil.getParameter(json, "IPV6_PRIFIX"));
                } else {
                    wanDetailInfo.setIpv6Prifix(JsonUtil.getParameter(json, "IPV6_PREFIX"));
                }
                callback.handle(wanDetailInfo);
                break;
            case 7025:
                VoipRegStatus voipRegStatus = new VoipRegStatus();
                // Each line status is copied as the raw string the gateway sends.
                String line1 = JsonUtil.getParameter(json, "Line1Status");
                String line2 = JsonUtil.getParameter(json, "Line2Status");
                voipRegStatus.setLine1Status(line1);
                voipRegStatus.setLine2Status(line2);
                callback.handle(voipRegStatus);
                break;
            case 7026:
                // Acknowledgement cases continue here: renaming, bandwidth limit, guest Wi-Fi set,
                // and the two blacklist changes.
                RenameResult renameResult = new RenameResult();
                renameResult.setSuccess(true);
                callback.handle(renameResult);
                break;
            case 7027:
                RenameLanDeviceResult rename = new RenameLanDeviceResult();
                rename.setSuccess(true);
                callback.handle(rename);
                break;
            case 7028:
                SetLanDeviceBandWidthLimitResult setLanDeviceBandWidthLimitResult =
                        new SetLanDeviceBandWidthLimitResult();
                setLanDeviceBandWidthLimitResult.setSuccess(true);
                callback.handle(setLanDeviceBandWidthLimitResult);
                break;
            case 7029:
                SetGuestWifiInfoResult setGuestWifiInfoResult = new SetGuestWifiInfoResult();
                setGuestWifiInfoResult.setSuccess(true);
                callback.handle(setGuestWifiInfoResult);
                break;
            case 7030:
                // The blacklist read is delegated to parseLanDeviceMacList, which returns
                // LanDevice objects carrying only a MAC.
                parseLanDeviceMacList(json, callback);
                break;
            case 7031:
                AddLanDeviceToBlackListResult addLanDeviceToBlackListResult = new AddLanDeviceToBlackListResult();
                addLanDeviceToBlackListResult.setSuccess(true);
                callback.handle(addLanDeviceToBlackListResult);
                break;
            case 7032:
                DeleteLanDeviceFromBlackListResult deleteLanDeviceFromBlackListResult =
                        new DeleteLanDeviceFromBlackListResult();
                deleteLanDeviceFromBlackListResult.setSuccess(true);
                callback.handle(deleteLanDeviceFromBlackListResult);
                break;
            case 7033:
                LanDeviceBandWidth band = new LanDeviceBandWidth();
                // The reply holds no MAC, so the one stored under TEMP_MAC by
                // getLanDeviceBandWidthLimit is attached. If a second query runs before this
                // reply, the stored MAC is the later one.
                String usBandwidth = JsonUtil.getParameter(json, "UsBandwidth");
                String dsBandwidth = JsonUtil.getParameter(json, "DsBandwidth");
                band.setMac(BaseSharedPreferences.getString("TEMP_MAC"));
                // An empty value leaves that bandwidth at its default. A non-numeric value makes
                // Integer.parseInt throw NumberFormatException, which the JSONException catch in
                // doResponse does not handle.
                if (!StringUtils.isEmpty(dsBandwidth)) {
                    band.setDsBandwidth(Integer.parseInt(dsBandwidth));
                }
                if (!StringUtils.isEmpty(usBandwidth)) {
                    band.setUsBandwidth(Integer.parseInt(usBandwidth));
                }
                callback.handle(band);
                break;
            case 7034:
                SetLanDeviceSpeedupStateResult setLanDeviceSpeedupStateResult = new SetLanDeviceSpeedupStateResult();
                setLanDeviceSpeedupStateResult.setSuccess(true);
                callback.handle(setLanDeviceSpeedupStateResult);
                break;
            case 7035:
                SpeedupStateInfo speedupStateInfo = new SpeedupStateInfo();
                // Only the exact text "ON" maps to SpeedupState.ON; anything else, including a
                // missing value, is OFF.
                String speedup = JsonUtil.getParameter(json, "Speedup");
                speedupStateInfo.setSpeedupState("ON".equals(speedup) ? SpeedupState.ON : SpeedupState.OFF);
                callback.handle(speedupStateInfo);
                break;
            case 7036:
                // Only the on/off status is filled in. The other WifiInfo fields keep their
                // defaults, unlike the full Wi-Fi read.
                WifiInfo wifiInfo = new WifiInfo();
                String enable = JsonUtil.getParameter(json, "Enable");
                wifiInfo.setWifiStatus("1".equals(enable) ? WifiInfo.WifiStatus.ON : WifiInfo.WifiStatus.OFF);
                callback.handle(wifiInfo);
                break;
            case 7037:
                GuestWifiInfo guestWifiInfo = new GuestWifiInfo();
                // The guest password is encrypted with the MD5 of the serial stored under TEMP_SN
                // by getGuestWifiInfo, and it stays "" when the field is empty.
                String ssid = JsonUtil.getParameter(json, "SSID");
                String guestPwdBase64 = JsonUtil.getParameter(json, "PWD");
                String guestPwd = "";
                if (!StringUtils.isEmpty(guestPwdBase64)) {
                    guestPwd = SecurityUtils
                            .decryptONT(guestPwdBase64, SecurityUtils.getMD5(BaseSharedPreferences.getString("TEMP_SN")));
                }
                // Remaining, Duration and SSIDIndex are numeric strings converted with
                // Util.stringToInt.
                String remaining = JsonUtil.getParameter(json, "Remaining");
                String duration = JsonUtil.getParameter(json, "Duration");
                guestWifiInfo.setSsid(ssid);
                guestWifiInfo.setPassword(null == guestPwd ? "" : guestPwd.trim());
                guestWifiInfo.setEnabled("1".equals(JsonUtil.getParameter(json, "Enable")));
                guestWifiInfo.setRemaining(Util.stringToInt(remaining));
                guestWifiInfo.setDuration(Util.stringToInt(duration));
                guestWifiInfo.setSsidIndex(Util.stringToInt(JsonUtil.getParameter(json, "SSIDIndex")));
                callback.handle(guestWifiInfo);
                break;
            case 7038:
                // Acknowledgements for reboot and for setting the transmit power.
                RebootResult rebootResult = new RebootResult();
                rebootResult.setSuccess(true);
                callback.handle(rebootResult);
                break;
            case 7039:
                SetWifiTransmitPowerLevelResult setWifiTransmitPowerLevelResult = new SetWifiTransmitPowerLevelResult();
                setWifiTransmitPowerLevelResult.setSuccess(true);
                callback.handle(setWifiTransmitPowerLevelResult);
                break;
            case 7040:
                // The name lookup is delegated to parseLanDeviceNames, which returns a map keyed
                // by MAC.
                parseLanDeviceNames(json, callback);
                break;
            case 7041:
                WifiTimer wifiTimer = new WifiTimer();
                // The timer times are kept exactly as the gateway sends them. Enabled is true only
                // for "1".
                String wifiStartTime = JsonUtil.getParameter(json, "wifiStartTime");
                String wifiEndTime = JsonUtil.getParameter(json, "wifiEndTime");
                String wifiEnable = JsonUtil.getParameter(json, "wifiEnable");
                wifiTimer.setStartTime(wifiStartTime);
                wifiTimer.setEndTime(wifiEndTime);
                wifiTimer.setEnabled("1".equals(wifiEnable));
                callback.handle(wifiTimer);
                break;
            case 7042:
                // Acknowledgements for the Wi-Fi timer, enable, disable and full Wi-Fi settings.
                SetWifiTimerResult setWifiTimerResult = new SetWifiTimerResult();
                setWifiTimerResult.setSuccess(true);
                callback.handle(setWifiTimerResult);
                break;
            case 7043:
                EnableWifiResult enableWifiResult = new EnableWifiResult();
                enableWifiResult.setSuccess(true);
                callback.handle(enableWifiResult);
                break;
            case 7044:
                DisableWifiResult disableWifiResult = new DisableWifiResult();
                disableWifiResult.setSuccess(true);
                callback.handle(disableWifiResult);
                break;
            case 7045:
                SetWifiInfoResult setWifiInfoResult = new SetWifiInfoResult();
                setWifiInfoResult.setSuccess(true);
                callback.handle(setWifiInfoResult);
                break;
            case 7046:
                // PowerLevel.createPowerLevel maps the TransmitPowerLevel text to the enum the
                // setter later sends back through getValue.
                String powerLevel = JsonUtil.getParameter(json, "TransmitPowerLevel");
                WifiTransmitPowerLevel wifiTransmitPowerLevel = new WifiTransmitPowerLevel();
                wifiTransmitPowerLevel.setPowerLevel(PowerLevel.createPowerLevel(powerLevel));
                callback.handle(wifiTransmitPowerLevel);
                break;
            case 7047:
                // Upgrade-poll reply. upgrading is cleared first, and only the still-running
                // branch sets it again, so notifyUpgradeProgress queues another poll only in that
                // branch. SUCCESS and OUT_OF_DATE both report 1.0 SUCCESSED. FAILURE reports
                // FAILED with the elapsed fraction, capped at 0.99. Any other state reports
                // PROCESSING with the elapsed fraction until the timeout, then FAILED.
                GatewayUpgradeProgressInfo gupi = new GatewayUpgradeProgressInfo();
                String upgradeState = JsonUtil.getParameter(json, "UpgradeState");
                upgrading = false;
                if ("SUCCESS".equalsIgnoreCase(upgradeState)) {
                    gupi.setProcess(1.0D);
                    gupi.setUpgradeStatus(UpgradeStatus.SUCCESSED);
                } else if ("FAILURE".equalsIgnoreCase(upgradeState)) {
                    // For example, a failure 45000 ms after the start gives 45000 / 300000 = 0.15
                    // as the final progress value.
                    Long time = Long.valueOf(System.currentTimeMillis() - upgradeStartTime.longValue());

                    if (upgradeTimeoutMillis.longValue() <= time.longValue()) {
                        gupi.setProcess(0.99D);
                    } else {
                        gupi.setProcess(roundToTwoDecimals(time.doubleValue() / upgradeTimeoutMillis.longValue()));
                    }
                    gupi.setUpgradeStatus(UpgradeStatus.FAILED);
                } else if ("OUT_OF_DATE".equalsIgnoreCase(upgradeState)) {
                    gupi.setProcess(1.0D);
                    gupi.setUpgradeStatus(UpgradeStatus.SUCCESSED);
                } else {
                    // An unrecognised or missing state counts as still running. At 100000 ms
                    // elapsed it reports 0.3333, rounded to 0.33, and polls again 30 s later.
                    Long time = Long.valueOf(System.currentTimeMillis() - upgradeStartTime.longValue());

                    if (upgradeTimeoutMillis.longValue() <= time.longValue()) {
                        gupi.setProcess(0.99D);
                        gupi.setUpgradeStatus(UpgradeStatus.FAILED);
                    } else {
                        gupi.setProcess(roundToTwoDecimals(time.doubleValue() / upgradeTimeoutMillis.longValue()));
                        gupi.setUpgradeStatus(UpgradeStatus.PROCESSING);
                        upgrading = true;
                    }
                }
                // Progress is rebuilt from the locals, so the callback gets a fresh object from
                // notifyUpgradeProgress rather than the local one.
                notifyUpgradeProgress(gupi.getProcess(), gupi.getUpgradeStatus(), callback);
                break;
            case 7048:
                SetLedStatusResult setLedStatusResult = new SetLedStatusResult();
                setLedStatusResult.setSuccess(true);
                callback.handle(setLedStatusResult);
                break;
            case 7049:
                LedInfo ledInfo = new LedInfo();
                // LedStatus.getLedStatus maps the LEDStatus text. The same GET_SERVICE reply also
                // carries the Wi-Fi timer fields read by another case.
                String ledStatus = JsonUtil.getParameter(json, "LEDStatus");
                ledInfo.setLedStatus(LedStatus.getLedStatus(ledStatus));
                callback.handle(ledInfo);
                break;
            case 7050:
                FactoryResetResult factoryResetResult = new FactoryResetResult();
                factoryResetResult.setSuccess(true);
                callback.handle(factoryResetResult);
                break;

            case 7051:
                // Traffic is "up/down". For example, 1200/3400 gives upstream 1200 and downstream
                // 3400. With fewer than two parts both values keep their defaults.
                String traffic = JsonUtil.getParameter(json, "Traffic");
                String[] split = traffic.split("/");
                GatewayTraffic gatewayTraffic = new GatewayTraffic();
                if (split.length >= 2) {
                    gatewayTraffic.setUsTraffic(Util.stringToInt(split[0]));
                    gatewayTraffic.setDsTraffic(Util.stringToInt(split[1]));
                }
                callback.handle(gatewayTraffic);
                break;
            case 7052:
                parseDeviceTraffic(json, callback);
                break;
            case 7053:
                DeleteAttachParentControlResult deleteAttachParentControlResult = new DeleteAttachParentControlResult();
                deleteAttachParentControlResult.setSuccess(true);
                callback.handle(deleteAttachParentControlResult);
                break;
            case 7054:
                // The gateway name is handed to the callback as a bare String.
                String name = JsonUtil.getParameter(json, "Name");
                callback.handle(name);
                break;
            case 7055:
                // CPU and memory percentages are kept as the strings the gateway returns.
                CpuInfo cpuInfo = new CpuInfo();
                cpuInfo.setPercent(JsonUtil.getParameter(json, "Percent"));
                callback.handle(cpuInfo);
                break;
            case 7056:
                MemoryInfo memoryInfo = new MemoryInfo();
                memoryInfo.setPercent(JsonUtil.getParameter(json, "Percent"));
                callback.handle(memoryInfo);
                break;

            case 7057:
                // All three durations use optInt, so a missing key gives 0 rather than an error.
                GatewayTimeDurationInfo gatewayTimeDurationInfo = new GatewayTimeDurationInfo();
                gatewayTimeDurationInfo.setSysDuration(json.optInt("SYSDuration"));
                gatewayTimeDurationInfo.setPPPoEDuration(json.optInt("PPPoEDuration"));
                gatewayTimeDurationInfo.setPonDuration(json.optInt("PONDuration"));
                callback.handle(gatewayTimeDurationInfo);
                break;
            case 7058:
                // Reaching here means the traffic data is ready; the parser also ends any retry
                // chain.
                parseApTrafficInfo(json, callback);
                break;
            case 7059:
                SetApChannelResult setApChannelResult = new SetApChannelResult();
                setApChannelResult.setSuccess(true);
                callback.handle(setApChannelResult);
                break;
            case 7060:
                SetApChannelAutoResult setApChannelAutoResult = new SetApChannelAutoResult();
                setApChannelAutoResult.setSuccess(true);
                callback.handle(setApChannelAutoResult);
                break;
            case 7061:
                parseWifiDeviceList(json, callback);
                break;
            case 7062:
                // Non-SSL login reply. It comes straight from the TCP branch of doResponse, so
                // Status is checked here. On success an SN in the reply, if present, is saved
                // under SN. On failure, the local_token that loginAssignedGateway stored before
                // sending is removed. LOCAL_AUTH_FAIL (exact case) becomes error code -5, and
                // other reasons become -1.
                String resFailReason = JsonUtil.getParameter(json, "Status");
                if ("0".equals(resFailReason)) {
                    if (!StringUtils.isEmpty(json.optString("SN"))) {
                        BaseSharedPreferences.setString("SN", json.optString("SN"));
                    }
                    LoginGatewayResult loginGatewayResult = new LoginGatewayResult();
                    loginGatewayResult.setSuccess(true);
                    callback.handle(loginGatewayResult);
                } else {
                    BaseSharedPreferences.remove("local_token");
                    resFailReason = JsonUtil.getParameter(json, "FailReason");
                    if ("LOCAL_AUTH_FAIL".equals(resFailReason)) {
                        callback.exception(new ActionException("-5", "ONT account or password is wrong"));
                    } else {
                        callback.exception(new ActionException("-1", resFailReason));
                    }
                }
                break;
            case 7063:
                // Reached directly from the TCP branch without a Status check. Only a FailReason
                // of LOCAL_AUTH_FAIL (any case) is an error; otherwise the reply is read with the
                // same fields as the system-info case.
                resFailReason = JsonUtil.getParameter(json, "FailReason");
                if ("LOCAL_AUTH_FAIL".equalsIgnoreCase(resFailReason)) {
                    callback.exception(new ActionException("-1", resFailReason));
                } else {
                    SystemInfo localSystemInfo = new SystemInfo();
                    localSystemInfo.setSwVersion(JsonUtil.getParameter(json, "SWVersion"));
                    localSystemInfo.setHdVersion(JsonUtil.getParameter(json, "HDVersion"));
                    localSystemInfo.setProductClass(JsonUtil.getParameter(json, "ProductClass"));
                    localSystemInfo.setMAC(JsonUtil.getParameter(json, "MAC"));
                    localSystemInfo.setGponSn(JsonUtil.getParameter(json, "GPONSN"));
                    localSystemInfo.setUpLinkMode(UpLinkMode.createUpLinkMode(JsonUtil.getParameter(json, "UPLink")));
                    callback.handle(localSystemInfo);
                }
                break;
            case 7064:
                SyncWifiSwitchInfo wifiRelated = new SyncWifiSwitchInfo();
                // optString returns "" when Enable is missing, and that value is passed unchanged
                // to WifiSwitch.creatWifiSwitch.
                wifiRelated.setWifiSwitch(WifiSwitch.creatWifiSwitch(json.optString("Enable")));
                callback.handle(wifiRelated);
                break;
            case 7065:
                SetSyncWifiSwitchToApResult setSyncWifiSwitchToApResult = new SetSyncWifiSwitchToApResult();
                setSyncWifiSwitchToApResult.setSuccess(true);
                callback.handle(setSyncWifiSwitchToApResult);
                break;
            default:
                break;
        }
    }

    /**
     * 解析apTrafficInfo流量信息
     */
    private void parseApTrafficInfo(final JSONObject json, final Callback<List<ApTrafficInfo>> callback) {
        // A ready reply ends any pending retry chain, so the timer is dropped and the counter
        // reset before parsing. Entries in RFBandInfoList that are not JSON objects are skipped.
        cancelRetryTimer();
        retryCount = 0;
        JSONArray rfBandInfoList = JsonUtil.getArrayParameter(json, "RFBandInfoList");
        List<ApTrafficInfo> allApTrafficInfo = new ArrayList<>();
        for (int i = 0; i < rfBandInfoList.length(); i++) {
            JSONObject rfBandInfo = rfBandInfoList.optJSONObject(i);
            if (null == rfBandInfo) {
                continue;
            }
            ApTrafficInfo apTrafficInfo = new ApTrafficInfo();
            RadioType radioType = RadioType.createRadioType(rfBandInfo.optString("RFBandType"));
            String enable = rfBandInfo.optString("Enable");
            String currentChannel = rfBandInfo.optString("CurrentChannel");
            // The reply key is spelled TraffincInfo. Its value is "channel,traffic" pairs
            // separated by ";", so 1,30;6,55 yields the pairs (1,30) and (6,55).
            String[] trafficInfoArr = rfBandInfo.optString("TraffincInfo").split(";");
            List<TrafficInfo> trafficInfoList = new ArrayList<>();
            for (int j = 0; j < trafficInfoArr.length; j++) {
                String[] arr = trafficInfoArr[j].split(",");
                // A pair without a comma, including the single empty string produced when the key
                // is missing, is logged and skipped.
                if (arr.length < 2) {
                    Logger.debug(TAG, "The traffic info array retruned by Ont is less than 2");
                } else {
                    TrafficInfo trafficInfo = new TrafficInfo();
                    trafficInfo.setChannel(arr[0]);
                    trafficInfo.setTraffic(arr[1]);
                    trafficInfoList.add(trafficInfo);
                }
            }
            apTrafficInfo.setCurrentChannel(currentChannel);
            // RadioTypeStatus.createRadioTypeStatus maps the band's raw Enable text.
            apTrafficInfo.setRadioTypeStatus(RadioTypeStatus.createRadioTypeStatus(enable));
            apTrafficInfo.setRadioType(radioType);
            apTrafficInfo.setTrafficInfoList(trafficInfoList);
            allApTrafficInfo.add(apTrafficInfo);
        }
        callback.handle(allApTrafficInfo);
    }

    /**
     * Typical GET command: the SDK must be initialised (else error code -9) and deviceId non-empty
     * (else -5). The command goes to rest/TransmissionOnt? with the service number that
     * processResult switches on. Most methods below follow this shape and differ only in the
     * command name, arguments and number.
     */
    @Override
    public void reboot(String deviceId, Callback<RebootResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("HG_COMMAND_REBOOT", new String[] {deviceId});
            sendRequest(new Request<>(this, 7038, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void rename(String deviceId, String deviceName, Callback<RenameResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(deviceName)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("SET_ONT_NAME", new String[] {deviceId, deviceName});
            sendRequest(new Request<>(this, 7026, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void setGuestWifiInfo(String deviceId, GuestWifiInfo guestWifiInfo,
            Callback<SetGuestWifiInfoResult> callback) {
        // deviceId is resolved to a serial through MobileSDKInitalCache.querySn. An unknown device
        // is reported as code 016 before the SSID and duration are checked.
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else {
            String sn = MobileSDKInitalCache.querySn(deviceId);
            if (StringUtils.isEmpty(sn)) {
                callback.exception(new ActionException("016", "Invalid MAC"));
            } else if (StringUtils.isEmpty(guestWifiInfo.getSsid()) || 0 > guestWifiInfo.getDuration()) {
                callback.exception(new ActionException("-5", "invalid parameter"));
            } else {
                // The serial is stored under TEMP_SN even though the reply case only acknowledges,
                // keeping it in step with the Wi-Fi reads that decrypt with it.
                BaseSharedPreferences.setString("TEMP_SN", sn);
                String pwd = "";
                // The password is encrypted with the MD5 of the serial as key; an empty password
                // is sent as "" without encryption.
                if (!StringUtils.isEmpty(guestWifiInfo.getPassword())) {
                    pwd = SecurityUtils.encryptONT(guestWifiInfo.getPassword(), SecurityUtils.getMD5(sn));
                }
                // Argument order is device, SSID, encrypted password, duration, and "1" or "0" for
                // enabled.
                JSONObject packet = CmdWrapper.getGetCommond("SET_GUEST_SSID",
                        new String[] {deviceId, guestWifiInfo.getSsid(), pwd,
                                String.valueOf(guestWifiInfo.getDuration()), guestWifiInfo.isEnabled() ? "1" : "0"});
                sendRequest(
                        new Request<>(this, 7029, Method.GET, "rest/TransmissionOnt?", packet, callback));
            }
        }
    }

    @Override
    public void setWifiInfo(String deviceId, int ssidIndex, WifiInfo wifiInfo,
            Callback<SetWifiInfoResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else {
            // This method has no separate deviceId emptiness check; an empty or unknown id fails
            // the serial lookup and is reported as code 016.
            String sn = MobileSDKInitalCache.querySn(deviceId);
            if (StringUtils.isEmpty(sn)) {
                callback.exception(new ActionException("016", "Invalid MAC"));
                return;
            }

            // A null WifiInfo or encryption mode, an empty SSID or a negative power level is
            // rejected as code -5 with no message.
            if (null == wifiInfo || null == wifiInfo.getEncrypt() || StringUtils.isEmpty(wifiInfo.getSsid())
                    || 0.0D > wifiInfo.getPowerLevel()) {
                callback.exception(new ActionException("-5"));
                return;
            }

            String pwd = "";
            // Every mode except OPEN needs a non-empty password, which is encrypted with the MD5
            // of the device serial. OPEN sends an empty password.
            if (EncryptMode.OPEN != wifiInfo.getEncrypt()) {
                if (StringUtils.isEmpty(wifiInfo.getPassword())) {
                    callback.exception(new ActionException("-5", "invalid parameter"));
                    return;
                }
                pwd = SecurityUtils.encryptONT(wifiInfo.getPassword(), SecurityUtils.getMD5(sn));
            }

            BaseSharedPreferences.setString("TEMP_SN", sn);
            String enable = wifiInfo.isEnable() ? "1" : "0";
            // The power level is cast to int, so 75.9 is sent as "75". The encryption mode goes as
            // its index string. Order: device, SSID index, SSID, password, mode, power, channel,
            // enable flag.
            JSONObject packet = CmdWrapper.getGetCommond("SET_WIFI_INFO",
                    new String[] {deviceId, String.valueOf(ssidIndex), wifiInfo.getSsid(), pwd,
                            wifiInfo.getEncrypt().getIndex(), String.valueOf((int) wifiInfo.getPowerLevel()),
                            String.valueOf(wifiInfo.getChannel()), enable});
            sendRequest(
                    new Request<>(this, 7045, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getWifiTransmitPowerLevel(String deviceId, Callback<WifiTransmitPowerLevel> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("GET_WIFI_TRANSMITPOWER_LEVEL",
                    new String[] {deviceId});
            sendRequest(new Request<>(this, 7046, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void setWifiTransmitPowerLevel(String deviceId, WifiTransmitPowerLevel wifiTransmitPowerLevel,
            Callback<SetWifiTransmitPowerLevelResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || null == wifiTransmitPowerLevel) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_WIFI_TRANSMITPOWER_LEVEL",
                    new String[] {deviceId, wifiTransmitPowerLevel.getPowerLevel().getValue()});
            sendRequest(new Request<>(this, 7039, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }


    /**
     * Uses the same GET_SERVICE command as getWifiTimer. The service number on the request decides
     * which fields of the reply are read.
     */
    @Override
    public void getLedStatus(String deviceId, Callback<LedInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("GET_SERVICE", new String[] {deviceId});
            sendRequest(new Request<>(this, 7049, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void setLedStatus(String deviceId, LedInfo ledInfo, Callback<SetLedStatusResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || null == ledInfo || null == ledInfo.getLedStatus()) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_LED_STATUS",
                    new String[] {deviceId, ledInfo.getLedStatus().getValue()});
            sendRequest(new Request<>(this, 7048, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }


    @Override
    public void setWifiTimer(String deviceId, WifiTimer wifiTimer, Callback<SetWifiTimerResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || wifiTimer == null || StringUtils.isEmpty(wifiTimer.getStartTime())
                || StringUtils.isEmpty(wifiTimer.getEndTime())) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_HG_WIFI_TIMER",
                    new String[] {deviceId, wifiTimer.isEnabled() ? "1" : "0", wifiTimer.getStartTime(),
                            wifiTimer.getEndTime()});
            sendRequest(new Request<>(this, 7042, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getWifiTimer(String deviceId, Callback<WifiTimer> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("GET_SERVICE", new String[] {deviceId});
            sendRequest(new Request<>(this, 7041, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    /**
     * wifiId is sent as its decimal string with no range check. disableWifi mirrors this method
     * with SET_WLAN_SSID_DISABLE.
     */
    @Override
    public void enableWifi(String deviceId, int wifiId, Callback<EnableWifiResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("SET_WLAN_SSID_ENABLE", new String[] {deviceId, String.valueOf(wifiId)});
            sendRequest(new Request<>(this, 7043, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void disableWifi(String deviceId, int wifiId, Callback<DisableWifiResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_WLAN_SSID_DISABLE",
                    new String[] {deviceId, String.valueOf(wifiId)});
            sendRequest(new Request<>(this, 7044, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    /**
     * The retry path in doResponse calls this method again. The init and argument checks therefore
     * run on every attempt, and each attempt is a new Request with the same callback.
     */
    @Override
    public void getApTrafficInfo(String deviceId, String apMac, Callback<List<ApTrafficInfo>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(apMac)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("GET_AP_TRAFFIC_INFO", new String[] {deviceId, apMac});
            Request request = new Request<>(this, 7058, Method.GET,
                    "rest/TransmissionOnt?", packet, callback);
            // deviceId and apMac are attached as tour params because the retry path can read them
            // back only from the failed request.
            Map<Object, Object> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("apMac", apMac);
            request.setTourParams(params);
            sendRequest(request);
        }
    }

    @Override
    public void setApChannel(String deviceId, ApChannelInfo apChannelInfo, Callback<SetApChannelResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || null == apChannelInfo) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_AP_CHANNEL",
                    new String[] {deviceId, apChannelInfo.getApMac(), apChannelInfo.getRadioType().getValue(),
                            apChannelInfo.getChannel()});
            sendRequest(new Request<>(this, 7059, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void setApChannelAuto(String deviceId, ApChannelInfo apChannelInfo,
            Callback<SetApChannelAutoResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_AP_AUTO_CHANNEL",
                    new String[] {deviceId, apChannelInfo.getApMac(), apChannelInfo.getRadioType().getValue(),
                            apChannelInfo.getMode().getValue()});
            sendRequest(new Request<>(this, 7060, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    /**
     * Uses the same GET_WIFI_INFO command as getWifiInfo, but its reply case reads only Enable. It
     * stores no TEMP_SN, since no password is decrypted.
     */
    @Override
    @Deprecated
    public void getWifiStatus(String deviceId, int ssidIndex, Callback<WifiInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("GET_WIFI_INFO",
                    new String[] {deviceId, String.valueOf(ssidIndex)});
            sendRequest(new Request<>(this, 7036, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    /**
     * The reply lists MAC and template-name pairs; parseAttachParentControlList turns them into
     * AttachParentControl objects.
     */
    @Override
    public void getAttachParentControlList(String deviceId, Callback<List<AttachParentControl>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("GET_ATTCH_PARENTAL_CTRL", new String[] {deviceId});
            sendRequest(new Request<>(this, 7012, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void setAttachParentControl(String deviceId, AttachParentControl attachParentControl,
            Callback<SetAttachParentControlResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || null == attachParentControl
                || StringUtils.isEmpty(attachParentControl.getMac())) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_ATTCH_PARENTAL_CTRL",
                    new String[] {deviceId, attachParentControl.getMac(), attachParentControl.getTemplateName()});
            sendRequest(new Request<>(this, 7015, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void deleteAttachParentControl(String deviceId, AttachParentControl attachParentControl,
            Callback<DeleteAttachParentControlResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || null == attachParentControl
                || StringUtils.isEmpty(attachParentControl.getMac())) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_ATTCH_PARENTAL_CTRL",
                    new String[] {deviceId, attachParentControl.getMac(), ""});
            sendRequest(new Request<>(this, 7053, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    /**
     * Reply entries are parsed by parseLanDeviceMacList into LanDevice objects holding only the
     * MAC.
     */
    @Override
    public void getLanDeviceBlackList(String deviceId, Callback<List<LanDevice>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("GET_ATTACH_DEVICE_RIGHT", new String[] {deviceId});
            sendRequest(new Request<>(this, 7030, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void deleteLanDeviceFromBlackList(String deviceId, LanDevice lanDevice,
            Callback<DeleteLanDeviceFromBlackListResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || null == lanDevice || StringUtils.isEmpty(lanDevice.getMac())) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_ATTACH_DEVICE_RIGHT",
                    new String[] {deviceId, lanDevice.getMac(), "ON"});
            sendRequest(new Request<>(this, 7032, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void addLanDeviceToBlackList(String deviceId, LanDevice lanDevice,
            Callback<AddLanDeviceToBlackListResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || null == lanDevice || StringUtils.isEmpty(lanDevice.getMac())) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_ATTACH_DEVICE_RIGHT",
                    new String[] {deviceId, lanDevice.getMac(), "OFF"});
            sendRequest(new Request<>(this, 7031, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getLanDeviceBandWidthLimit(String deviceId, LanDevice lanDevice,
            Callback<LanDeviceBandWidth> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || lanDevice == null || StringUtils.isEmpty(lanDevice.getMac())) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            // The MAC is parked under TEMP_MAC because the bandwidth reply omits it, and the reply
            // case copies it back into the result.
            BaseSharedPreferences.setString("TEMP_MAC", lanDevice.getMac());
            JSONObject packet = CmdWrapper.getGetCommond("GET_ATTACH_DEVICE_BANDWIDTH",
                    new String[] {deviceId, lanDevice.getMac()});
            sendRequest(new Request<>(this, 7033, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void setLanDeviceBandWidthLimit(String deviceId, LanDeviceBandWidth lanDeviceBandWidth,
            Callback<SetLanDeviceBandWidthLimitResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            // Negative bandwidths are rejected and 0 is accepted. Upstream is sent before
            // downstream.
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || lanDeviceBandWidth == null
                || StringUtils.isEmpty(lanDeviceBandWidth.getMac()) || 0 > lanDeviceBandWidth.getUsBandwidth()
                || 0 > lanDeviceBandWidth.getDsBandwidth()) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_ATTACH_DEVICE_BANDWIDTH",
                    new String[] {deviceId, lanDeviceBandWidth.getMac(),
                            String.valueOf(lanDeviceBandWidth.getUsBandwidth()),
                            String.valueOf(lanDeviceBandWidth.getDsBandwidth())});
            sendRequest(new Request<>(this, 7028, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getSystemInfo(String deviceId, Callback<SystemInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("GET_HG_SYSTEM_INFO", new String[] {deviceId});
            sendRequest(new Request<>(this, 7001, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    @Deprecated
    public void factoryReset(String deviceId, Callback<FactoryResetResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("HG_LOCAL_RECOVERY", new String[] {deviceId});
            sendRequest(new Request<>(this, 7050, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getGatewayTimeDuration(String deviceId, Callback<GatewayTimeDurationInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("GET_TIME_DURATION", new String[] {deviceId});
            sendRequest(new Request<>(this, 7057, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getCpuPercent(String deviceId, Callback<CpuInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("QUERY_CPU_INFO", new String[] {deviceId});
            sendRequest(new Request<>(this, 7055, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getMemoryPercent(String deviceId, Callback<MemoryInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("QUERY_MEM_INFO", new String[] {deviceId});
            sendRequest(new Request<>(this, 7056, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getGatewayTraffic(String deviceId, Callback<GatewayTraffic> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("GET_PON_TRAFFIC", new String[] {deviceId});
            sendRequest(new Request<>(this, 7051, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }


    /**
     * The list and count queries send the identical GET_LAN_NET_INFO_EX command. Only the service
     * number passed here decides how the reply is read.
     */
    @Override
    public void queryLanDeviceList(String deviceId, Callback<List<LanDevice>> callback) {
        sendLanNetInfoRequest(deviceId, callback, 7009);
    }

    @Override
    public void queryLanDeviceCount(String deviceId, Callback<LanDeviceCount> callback) {
        sendLanNetInfoRequest(deviceId, callback, 7010);
    }

    /**
     * Takes a raw Callback so that both typed callers can share it; the service number must be one
     * that processResult reads as LAN net info.
     */
    @SuppressWarnings("unchecked")
    private void sendLanNetInfoRequest(String deviceId, Callback callback, int serviceNumber) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("GET_LAN_NET_INFO_EX", new String[] {deviceId});
            sendRequest(new Request<>(this, serviceNumber, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getWifiInfo(String deviceId, int wifiId, Callback<WifiInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else {
            String sn = MobileSDKInitalCache.querySn(deviceId);
            if (StringUtils.isEmpty(sn)) {
                callback.exception(new ActionException("016", "Invalid MAC"));
                return;
            }

            BaseSharedPreferences.setString("TEMP_SN", sn);
            JSONObject packet =
                    CmdWrapper.getGetCommond("GET_WIFI_INFO", new String[] {deviceId, String.valueOf(wifiId)});
            sendRequest(new Request<>(this, 7002, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    /**
     * Withdrawn operation: it answers code -8 at once and sends nothing.
     */
    @Override
    @Deprecated
    public void queryGatewayUpgradeInfo(String deviceId, Callback<GatewayUpgradeInfo> callback) {
        callback.exception(new ActionException("-8"));
    }

    @Override
    @Deprecated
    public void upgradeGateway(String version, Callback<GatewayUpgradeProgressInfo> callback) {
        upgradeVersion = version;
        upgradeCallback = callback;
        callback.exception(new ActionException("-8"));
    }

    /**
     * Answers -8 at once; no request is sent.
     */
    @Override
    @Deprecated
    public void getCloudStatus(String deviceId, Callback<CloudStatus> callback) {
        callback.exception(new ActionException("-8"));
    }

    @Override
    public void getPPPoEAccount(String deviceId, String wanName, Callback<PPPoEAccount> callback) {
        if (!MobileSDKInitalCache.hasLocalToken() || !MobileSDKInitalCache.hasOntEncryptKey()) {
            callback.exception(new ActionException("-10", "Please call method loginGateway() first"));
        } else if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(wanName)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    CmdWrapper.getCommondOnt("GET_PPPOE_ACCOUNT", new String[] {deviceId, wanName});
            Request request =
                    new Request<>(this, 7006, Method.TCP, "rest/TransmissionOnt?", packet, callback);
            // The WAN name is carried as a tour param so the reply case can fill it into the
            // account.
            Map<Object, Object> params = new HashMap<>();
            params.put("WANName", wanName);
            request.setTourParams(params);
            sendRequest(request);
        }
    }

    /**
     * Start and stop share sendPppoeAction and differ only in service number and action name.
     */
    @Override
    public void startPPPoEDial(String deviceId, String wanName, Callback<StartPPPoEDialResult> callback) {
        sendPppoeAction(deviceId, wanName, 7017, EPPPoEAction.START.getName(), callback);
    }

    @Override
    public void stopPPPoEDial(String deviceId, String wanName, Callback<StopPPPoEDialResult> callback) {
        sendPppoeAction(deviceId, wanName, 7018, EPPPoEAction.STOP.getName(), callback);
    }

    /**
     * Checks only the local token, not the encryption key, because nothing is decrypted. Sends
     * SET_PPPOE_ACTION with the action name as its third argument.
     */
    @SuppressWarnings("unchecked")
    private void sendPppoeAction(String deviceId, String wanName, int serviceNumber, String action, Callback callback) {
        if (!MobileSDKInitalCache.hasLocalToken()) {
            callback.exception(new ActionException("-10", "Please call method loginGateway() first"));
        } else if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(wanName)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    CmdWrapper.getCommondOnt("SET_PPPOE_ACTION", new String[] {deviceId, wanName, action});
            sendRequest(new Request<>(this, serviceNumber, Method.TCP, "rest/TransmissionOnt?", packet,
                    callback));
        }
    }

    @Override
    public void getPPPoEDialStatus(String deviceId, String wanName, Callback<PPPoEDialStatus> callback) {
        if (!MobileSDKInitalCache.hasLocalToken()) {
            callback.exception(new ActionException("-10", "Please call method loginGateway() first"));
        } else if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(wanName)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    CmdWrapper.getCommondOnt("PPPOE_DIAG_REQ_BY_WAN", new String[] {deviceId, wanName});
            sendRequest(new Request<>(this, 7008, Method.TCP, "rest/TransmissionOnt?", packet, callback));
        }
    }

    /**
     * Reports first and schedules after, so every reported state reaches the callback. A poll is
     * queued 30 s later only while upgrading is true; each call in that state adds one more
     * message to the Handler.
     */
    private void notifyUpgradeProgress(double process, UpgradeStatus status,
            Callback<GatewayUpgradeProgressInfo> callback) {
        GatewayUpgradeProgressInfo gupi = new GatewayUpgradeProgressInfo();
        gupi.setUpgradeStatus(status);
        gupi.setProcess(process);
        callback.handle(gupi);
        if (upgrading) {
            Message msg = upgradeHandler.obtainMessage();
            msg.what = 1;
            upgradeHandler.sendMessageDelayed(msg, 30000L);
        }
    }


    /**
     * new BigDecimal(double) keeps the exact binary value, then rounds half-up to two places.
     * 0.125 is exact in binary and becomes 0.13, and 0.3333 becomes 0.33.
     */
    private static double roundToTwoDecimals(double d) {
        return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * An UpgradeState other than SUCCESS, FAILURE or OUT_OF_DATE (compared ignoring case) leaves
     * the state unset on the result.
     */
    private static void parseGatewayUpgradeInfo(JSONObject json, Callback<GatewayUpgradeInfo> callback) {
        GatewayUpgradeInfo gatewayUpgradeInfo = new GatewayUpgradeInfo();
        gatewayUpgradeInfo.setTargetVersion(JsonUtil.getParameter(json, "TargetVersion"));
        gatewayUpgradeInfo.setUpgradeDesc(JsonUtil.getParameter(json, "UpgradeDesc"));
        gatewayUpgradeInfo.setCurrentVersion(JsonUtil.getParameter(json, "CurrentVersion"));
        String upgradeState = JsonUtil.getParameter(json, "UpgradeState");
        if ("SUCCESS".equalsIgnoreCase(upgradeState)) {
            gatewayUpgradeInfo.setUpgradeState(GatewayUpgradeInfo.UpgradeState.SUCCESS);
        } else if ("FAILURE".equalsIgnoreCase(upgradeState)) {
            gatewayUpgradeInfo.setUpgradeState(GatewayUpgradeInfo.UpgradeState.FAILED);
        } else if ("OUT_OF_DATE".equalsIgnoreCase(upgradeState)) {
            gatewayUpgradeInfo.setUpgradeState(GatewayUpgradeInfo.UpgradeState.OUT_OF_DATE);
        }
        callback.handle(gatewayUpgradeInfo);
    }

    /**
     * Description lists WAN names separated by "/". The index is the number before the first "_",
     * so 1_INTERNET/2_VOIP gives indices 1 and 2. Every non-empty entry must contain "_",
     * otherwise substring throws.
     */
    private static void parseWanBasicInfoList(JSONObject json, Callback<List<WanBasicInfo>> callback) {
        List<WanBasicInfo> wanBasicInfoList = new ArrayList<>();
        String wanDescriptionAll = JsonUtil.getParameter(json, "Description");
        String[] wanDescriptionArray = wanDescriptionAll.split("/");
        for (int i = 0; i < wanDescriptionArray.length; i++) {
            String wanDescription = wanDescriptionArray[i];
            if (!StringUtils.isEmpty(wanDescription)) {
                String wanIndex = wanDescription.substring(0, wanDescription.indexOf("_"));
                WanBasicInfo wanBasicInfo = new WanBasicInfo();
                wanBasicInfo.setIndex(Util.stringToInt(wanIndex));
                wanBasicInfo.setWanDescription(wanDescription);
                wanBasicInfoList.add(wanBasicInfo);
            }
        }
        callback.handle(wanBasicInfoList);
    }

    /**
     * 解析LanDevice名字
     */
    private static void parseLanDeviceNames(JSONObject obj, Callback<Map<String, LanDeviceName>> callback) {
        // NameList holds objects with MAC and Name. A repeated MAC keeps the last name. A
        // non-object entry throws inside the loop, is logged, and the names collected so far are
        // still delivered.
        Map<String, LanDeviceName> lanDeviceNames = new HashMap<>();
        JSONArray nameArray = JsonUtil.getArrayParameter(obj, "NameList");
        try {
            for (int i = 0; i < nameArray.length(); i++) {
                JSONObject objJo = nameArray.getJSONObject(i);
                String mac = JsonUtil.getParameter(objJo, "MAC");
                String name = JsonUtil.getParameter(objJo, "Name");
                LanDeviceName lanDeviceName = new LanDeviceName();
                lanDeviceName.setName(name);
                lanDeviceNames.put(mac, lanDeviceName);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        callback.handle(lanDeviceNames);
    }

    private static void parseLanDeviceMacList(JSONObject json, Callback<List<LanDevice>> callback) {
        // MACList entries are separated by "/", and only the text before the first ":" of each
        // entry is kept as the MAC. For example, m1:x/m2:y gives m1 and m2. An empty list gives no
        // devices.
        List<LanDevice> lanDevices = new ArrayList<>();
        String macList = JsonUtil.getParameter(json, "MACList");
        if (!StringUtils.isEmpty(macList)) {
            String[] macArray = macList.split("/");
            for (String macItem : macArray) {
                String[] macInfo = macItem.split(":");
                if (macInfo.length > 0) {
                    LanDevice lanDevice = new LanDevice();
                    lanDevice.setMac(macInfo[0]);
                    lanDevices.add(lanDevice);
                }
            }
        }
        callback.handle(lanDevices);
    }

    /**
     * Answers -8 at once; no request is sent.
     */
    @Override
    @Deprecated
    public void getDhcpPoolSetting(String deviceId, Callback<DhcpPoolSetting> callback) {
        callback.exception(new ActionException("-8"));
    }

    @Override
    public void getPonInformation(String deviceId, Callback<PonInformation> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("GET_PONINFORM_REQ", new String[] {deviceId});
            sendRequest(new Request<>(this, 7021, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void queryAllWanBasicInfo(String deviceId, Callback<List<WanBasicInfo>> callback) {
        if (!MobileSDKInitalCache.hasLocalToken()) {
            callback.exception(new ActionException("-10", "Please call method loginGateway() first"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.getCommondOnt("QUERY_WAN_NUM", new String[] {deviceId});
            sendRequest(new Request<>(this, 7023, Method.TCP, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void queryWanDetailInfoByName(String deviceId, String wanFullName, Callback<WanDetailInfo> callback) {
        if (!MobileSDKInitalCache.hasLocalToken()) {
            callback.exception(new ActionException("-10", "Please call method loginGateway() first"));
        } else if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(wanFullName)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    CmdWrapper.getCommondOnt("QUERY_WAN_INFO", new String[] {deviceId, wanFullName});
            sendRequest(new Request<>(this, 7024, Method.TCP, "rest/TransmissionOnt?", packet, callback));
        }
    }

    /**
     * VoIP and PON status reads both answer -8 at once without sending.
     */
    @Override
    @Deprecated
    public void getVoipRegStatus(String deviceId, Callback<VoipRegStatus> callback) {
        callback.exception(new ActionException("-8"));
    }

    @Override
    @Deprecated
    public void getPonStatus(String deviceId, Callback<PonStatus> callback) {
        callback.exception(new ActionException("-8"));
    }

    @Override
    public void renameLanDevice(String deviceId, LanDevice lanDevice, Callback<RenameLanDeviceResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || lanDevice == null || StringUtils.isEmpty(lanDevice.getMac())
                || StringUtils.isEmpty(lanDevice.getName())) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            String name = lanDevice.getName();
            JSONObject packet = CmdWrapper.getGetCommond("SET_ATTCH_NAME",
                    new String[] {deviceId, lanDevice.getMac(), name});
            sendRequest(new Request<>(this, 7027, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void setLanDeviceSpeedupState(String deviceId, LanDevice lanDevice, SpeedupStateInfo speedupStateInfo,
            Callback<SetLanDeviceSpeedupStateResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || lanDevice == null || StringUtils.isEmpty(lanDevice.getMac())
                || speedupStateInfo == null) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_ATTACH_SPEEDUP",
                    new String[] {deviceId, lanDevice.getMac(),
                            SpeedupState.ON == speedupStateInfo.getSpeedupState() ? "ON" : "OFF"});
            sendRequest(new Request<>(this, 7034, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getLanDeviceSpeedupState(String deviceId, LanDevice lanDevice,
            Callback<SpeedupStateInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || lanDevice == null || StringUtils.isEmpty(lanDevice.getMac())) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("GET_ATTACH_SPEEDUP",
                    new String[] {deviceId, lanDevice.getMac()});
            sendRequest(new Request<>(this, 7035, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getGuestWifiInfo(String deviceId, Callback<GuestWifiInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else {
            // The serial is stored under TEMP_SN before sending, because the guest password in the
            // reply is decrypted with its MD5.
            String sn = MobileSDKInitalCache.querySn(deviceId);
            if (StringUtils.isEmpty(sn)) {
                callback.exception(new ActionException("016", "Invalid MAC"));
                return;
            }

            BaseSharedPreferences.setString("TEMP_SN", sn);
            JSONObject packet =
                    CmdWrapper.getGetCommond("GET_GUEST_SSID", new String[] {deviceId});
            sendRequest(new Request<>(this, 7037, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    private static void parseAttachParentControlList(JSONObject json, Callback<List<AttachParentControl>> callback) {
        // Each entry's MAC field may hold several values separated by "/", and only the first is
        // kept. For example, m1/m2 becomes m1.
        JSONArray nameArray = JsonUtil.getArrayParameter(json, "TemplateNameList");
        List<AttachParentControl> attachParentCtrList = new ArrayList<>();
        for (int i = 0; i < nameArray.length(); i++) {
            AttachParentControl apc = new AttachParentControl();
            String mac = JsonUtil.getParameter(nameArray.optJSONObject(i), "MAC").split("/")[0];
            String templateName = JsonUtil.getParameter(nameArray.optJSONObject(i), "TemplateName");
            apc.setMac(mac);
            apc.setTemplateName(templateName);
            attachParentCtrList.add(apc);
        }
        callback.handle(attachParentCtrList);
    }

    @Override
    public void getLanDeviceName(String deviceId, List<String> macList, Callback<Map<String, LanDeviceName>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.getAttchName(deviceId, macList);
            sendRequest(new Request<>(this, 7040, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getAttachParentControlTemplateList(String deviceId,
            Callback<List<AttachParentControlTemplate>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("GET_PARENTAL_CTRL_TEMPLATES_LIST", new String[] {deviceId});
            sendRequest(new Request<>(this, 7011, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    private static void parseAttachParentControlTemplateList(JSONObject json,
            Callback<List<AttachParentControlTemplate>> callback) {
        JSONArray nameArray = JsonUtil.getArrayParameter(json, "Name");
        List<AttachParentControlTemplate> templateList = new ArrayList<>();
        for (int i = 0; i < nameArray.length(); i++) {
            AttachParentControlTemplate apcTemplate = new AttachParentControlTemplate();
            String name = nameArray.optString(i);
            apcTemplate.setTemplateName(name);
            templateList.add(apcTemplate);
        }
        callback.handle(templateList);
    }

    @Override
    public void setAttachParentControlTemplate(String deviceId, AttachParentControlTemplate controlTemplate,
            Callback<SetAttachParentControlTemplateResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || controlTemplate == null
                || StringUtils.isEmpty(controlTemplate.getTemplateName()) || null == controlTemplate.getUrlFilterPolicy()) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet =
                    ControllerWrapper.createSetAttachParentControlTemplatePacket(deviceId, controlTemplate);
            sendRequest(new Request<>(this, 7013, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void deleteAttachParentControlTemplate(String deviceId, String templateName,
            Callback<DeleteAttachParentControlTemplateResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(templateName)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("DEL_PARENTAL_CTRL_TEMPLATE",
                    new String[] {deviceId, templateName});
            sendRequest(new Request<>(this, 7014, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getAttachParentControlTemplate(String deviceId, String templateName,
            Callback<AttachParentControlTemplate> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(templateName)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("GET_PARENTAL_CTRL_TEMPLATE",
                    new String[] {deviceId, templateName});
            sendRequest(new Request<>(this, 7016, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    private static void parseAttachParentControlTemplate(JSONObject json,
            Callback<AttachParentControlTemplate> callback) {
        AttachParentControlTemplate apcTemplate = new AttachParentControlTemplate();
        apcTemplate.setTemplateName(JsonUtil.getParameter(json, "Name"));
        JSONArray durationArr = JsonUtil.getArrayParameter(json, "Duration");
        List<ControlSegment> controlList = new ArrayList<>();
        for (int i = 0; i < durationArr.length(); i++) {
            JSONObject durationItem = durationArr.optJSONObject(i);
            ControlSegment controlSegment = new ControlSegment();
            String startTime = JsonUtil.getParameter(durationItem, "StartTime");
            String endTime = JsonUtil.getParameter(durationItem, "EndTime");
            Set<DAY_OF_WEEK> dayOfWeeks = parseDayOfWeeks(JsonUtil.getParameter(durationItem, "RepeatDay"));
            controlSegment.setStartTime(startTime);
            controlSegment.setEndTime(endTime);
            controlSegment.setDayOfWeeks(dayOfWeeks);
            controlList.add(controlSegment);
        }
        apcTemplate.setControlList(controlList);
        if ("1".equals(JsonUtil.getParameter(json, "UrlFilterEnable"))) {
            apcTemplate.setUrlFilterEnable(true);
        } else {
            apcTemplate.setUrlFilterEnable(false);
        }
        apcTemplate.setUrlFilterPolicy(
                UrlFilterPolicy.createUrlFilterPolicy(JsonUtil.getParameter(json, "UrlFilterPolicy")));
        JSONArray urlFilterArray = JsonUtil.getArrayParameter(json, "UrlFilterList");
        List<String> urlFilterList = new ArrayList<>();
        for (int i = 0; i < urlFilterArray.length(); i++) {
            urlFilterList.add(urlFilterArray.optString(i));
        }
        apcTemplate.setUrlFilterList(urlFilterList);
        callback.handle(apcTemplate);
    }

    /**
     * RepeatDay is a comma list of day numbers. 7 maps to DAY_OF_WEEK_0, and 1 to 6 index
     * DAY_OF_WEEK.values() directly, so they depend on the enum's declaration order. Other numbers
     * are ignored, so "1,3,7,9" gives three days. Duplicates collapse in the set, and a null input
     * returns null rather than an empty set.
     */
    private static Set<ControlSegment.DAY_OF_WEEK> parseDayOfWeeks(String daysStr) {
        if (daysStr == null) {
            return null;
        }
        String[] days = daysStr.split(",");
        Set<ControlSegment.DAY_OF_WEEK> dayOfWeeks = new HashSet<>();
        DAY_OF_WEEK[] dayArray = DAY_OF_WEEK.values();
        for (String dayStr : days) {
            int dayInt = Util.stringToInt(dayStr);
            if (7 == dayInt) {
                dayOfWeeks.add(DAY_OF_WEEK.DAY_OF_WEEK_0);
            } else if ((0 < dayInt && 6 >= dayInt)) {
                dayOfWeeks.add(dayArray[dayInt]);
            }
        }
        return dayOfWeeks;
    }

    @Override
    public void getDeviceTraffic(String deviceId, List<String> macList,
            Callback<Map<String, LanDeviceTraffic>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.getAttchName(deviceId, macList);
            sendRequest(new Request<>(this, 7052, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    private static void parseDeviceTraffic(JSONObject json, Callback<Map<String, LanDeviceTraffic>> callback) {
        // TrafficList entries are separated by "/" and have the form MAC:sent:received. For
        // example, A:100:200 maps A to send 100 and receive 200. Entries with fewer than three
        // fields are skipped, and a repeated MAC keeps the last entry.
        Map<String, LanDeviceTraffic> deviceTrafficList = new HashMap<>();
        String trafficInfos = JsonUtil.getParameter(json, "TrafficList");
        if (!StringUtils.isEmpty(trafficInfos)) {
            String[] trafficInfoArray = trafficInfos.split("/");
            for (String trafficInfo : trafficInfoArray) {
                String[] trafficInfoArr = trafficInfo.split(":");
                if (trafficInfoArr.length >= 3) {
                    String mac = trafficInfoArr[0];
                    String sendKBytes = trafficInfoArr[1];
                    String recvKBytes = trafficInfoArr[2];
                    LanDeviceTraffic deviceTraffic = new LanDeviceTraffic();
                    deviceTraffic.setSendKBytes(Util.stringToInt(sendKBytes.trim()));
                    deviceTraffic.setRecvKBytes(Util.stringToInt(recvKBytes.trim()));
                    deviceTrafficList.put(mac, deviceTraffic);
                }
            }
        }
        callback.handle(deviceTrafficList);
    }

    /**
     * An empty MAC makes loginAssignedGateway skip the gateway-identity checks.
     */
    @Override
    public void loginGateway(LoginGatewayParam loginGatewayParam, Callback<LoginGatewayResult> callback) {
        loginAssignedGateway("", loginGatewayParam, callback);
    }

    /**
     * The login runs in steps. It checks the admin password and caches it, because PPPoE
     * decryption later derives its key from it. It then searches for the gateway with
     * bindSearchOriginal. When a MAC is given, the search status must be "0" and the found MAC
     * must match ignoring case (else code 016). Finally it logs in either over SSL with account
     * and password, or with a challenge-based token.
     */
    public void loginAssignedGateway(final String deviceMac, final LoginGatewayParam loginParam,
            final Callback<LoginGatewayResult> callback) {
        if (null == loginParam || StringUtils.isEmpty(loginParam.getGatewayAdminPassword())) {
            callback.exception(new ActionException("-5"));
        } else {
            // The password is cached even if the search or the login then fails.
            MobileSDKInitalCache.getInstance().setGatewayAdminPassword(loginParam.getGatewayAdminPassword());
            new UserService().bindSearchOriginal(new Callback<BindSearchResult>() {
                @Override
                public final void handle(BindSearchResult result) {
                    if (!StringUtils.isEmpty(deviceMac)) {
                        if (!"0".equals(result.getStatus())) {
                            callback.exception(new ActionException("-1", "Gateway is not ready"));
                            return;
                        }

                        if (!deviceMac.equalsIgnoreCase(result.getDeviceMac())) {
                            callback.exception(new ActionException("016"));
                            return;
                        }
                    }

                    // On the SSL path an admin account is also required. The 7019 reply stores the
                    // returned token under local_token.
                    if (Util.isOntSupportSSL()) {
                        if (StringUtils.isEmpty(loginParam.getGatewayAdminAccount())) {
                            callback.exception(new ActionException("-5"));
                        } else {
                            JSONObject packet = OntWrapper.checkPasswdParamPacket(loginParam.getGatewayAdminAccount(),
                                    loginParam.getGatewayAdminPassword());
                            sendRequest(new Request<>(ControllerService.this, 7019, Method.TCP,
                                    "rest/TransmissionOnt?", packet, callback));
                        }
                    } else {
                        // The non-SSL path needs a ChallengeCode already in shared preferences;
                        // without one it reports -6.
                        String challengeCode = BaseSharedPreferences.getString("ChallengeCode");
                        if (StringUtils.isEmpty(challengeCode)) {
                            callback.exception(new ActionException("-6", "This gateway not support loginGateway"));
                        } else {
                            try {
                                // token = SHA256(SHA256(MD5(password as UTF-8)) + challenge). It
                                // is stored before sending, and the 7062 reply removes it if the
                                // login fails.
                                String localToken = SecurityUtils.encryptionSHA256(SecurityUtils
                                        .getMD5(loginParam.getGatewayAdminPassword().getBytes("UTF-8")));

                                localToken = SecurityUtils.encryptionSHA256(localToken + challengeCode);
                                BaseSharedPreferences.setString("local_token", localToken);
                                JSONObject packet = OntWrapper.checkPasswdParamPacket(localToken);
                                sendRequest(new Request<>(ControllerService.this, 7062, Method.TCP,
                                        "rest/TransmissionOnt?", packet, callback));
                            } catch (UnsupportedEncodingException e) {
                                Logger.error(TAG, "", e);
                                callback.exception(new ActionException("-7", e.getMessage()));
                            }
                        }
                    }
                }


                // Search failures pass through unchanged to the login callback.
                @Override
                public final void exception(ActionException e) {
                    callback.exception(e);
                }
            });
        }
    }

    /**
     * Needs both the local token and the ONT encryption key. Every account field must be present,
     * and an idle time of 0 is allowed. CmdWrapper.createSetPPPoEAccountPacket builds the TCP
     * packet.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setPPPoEAccount(String deviceId, PPPoEAccount pppoeAccount, Callback<SetPPPoEAccountResult> callback) {
        if (!MobileSDKInitalCache.hasLocalToken() || !MobileSDKInitalCache.hasOntEncryptKey()) {
            callback.exception(new ActionException("-10", "Please call method loginGateway() first"));
        } else if (StringUtils.isEmpty(deviceId) || null == pppoeAccount || StringUtils.isEmpty(pppoeAccount.getWanName())
                || StringUtils.isEmpty(pppoeAccount.getAccount()) || StringUtils.isEmpty(pppoeAccount.getPassword())
                || null == pppoeAccount.getDialMode() || 0 > pppoeAccount.getIdleTime()) {
            callback.exception(new ActionException("-5"));
        } else {
            JSONObject packet = CmdWrapper.createSetPPPoEAccountPacket(deviceId, pppoeAccount);
            sendRequest(new Request<>(this, 7007, Method.TCP, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getGatewayName(String deviceId, Callback<String> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet =
                    CmdWrapper.getGetCommond("GET_ONT_NAME", new String[] {deviceId});
            sendRequest(new Request<>(this, 7054, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    /**
     * 判断本地网络环境
     */
    @Override
    public void judgeLocalNetwork(String deviceId, Callback<LocalNetworkInfo> callback) {
        // Answers whether the phone is on the same local network as a bound gateway. If the phone
        // is not on Wi-Fi the answer is NO without a request. With no login data it reports -10,
        // and a deviceId that is not a bound ONT's MAC gives -5. Otherwise a gateway search
        // decides: YES only if the gateway found has that MAC.
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5"));
        } else {
            // Final so the anonymous search callback below can fill and deliver the same object.
            final LocalNetworkInfo localNetworkInfo = new LocalNetworkInfo();
            // network state 1 means connected over Wi-Fi
            if (1 != NetworkUtils
                    .getNetworkState(MobileSDKInitalCache.getInstance().getCtx())) {
                localNetworkInfo.setLocalNetworkStatus(LocalNetworkInfo.LocalNetworkStatus.NO);
                callback.handle(localNetworkInfo);
            } else {
                LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
                if (loginBean == null) {
                    callback.exception(new ActionException("-10"));
                } else {
                    // Bound gateways are matched by MAC ignoring case, and the loop stops at the
                    // first match.
                    boolean isBind = false;
                    Map<String, ONTBean> bindOntMap = loginBean.getBindONTMap();
                    if (bindOntMap != null && !bindOntMap.isEmpty()) {
                        for (Map.Entry<String, ONTBean> entry : bindOntMap.entrySet()) {
                            if (deviceId.equalsIgnoreCase(entry.getValue().getMac())) {
                                isBind = true;
                                break;
                            }
                        }
                    }
                    if (!isBind) {
                        callback.exception(new ActionException("-5"));
                    } else {
                        new UserService().bindSearchOriginal(new Callback<BindSearchResult>() {
                            @Override
                            public void handle(BindSearchResult result) {
                                // A successful search that finds a different gateway, or none
                                // matching, is an ordinary NO rather than an error.
                                if (deviceId.equalsIgnoreCase(result.getDeviceMac())) {
                                    localNetworkInfo.setLocalNetworkStatus(LocalNetworkInfo.LocalNetworkStatus.YES);
                                    callback.handle(localNetworkInfo);
                                } else {
                                    localNetworkInfo.setLocalNetworkStatus(LocalNetworkInfo.LocalNetworkStatus.NO);
                                    callback.handle(localNetworkInfo);
                                }
                            }

                            @Override
                            public void exception(ActionException exception) {
                                // A search error with code -5 also means "not local" and becomes
                                // NO; every other error is forwarded.
                                if ("-5".equals(exception.getErrorCode())) {
                                    localNetworkInfo.setLocalNetworkStatus(LocalNetworkInfo.LocalNetworkStatus.NO);
                                    callback.handle(localNetworkInfo);
                                } else {
                                    callback.exception(exception);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 解析WiFi设备列表
     */
    private static void parseWifiDeviceList(JSONObject json, Callback<List<WifiDevice>> callback) {
        // A Num of "0" gives an empty list without reading Info. Otherwise each "/"-separated
        // entry is trimmed and passed whole to the WifiDevice constructor, which does its own
        // parsing.
        List<WifiDevice> wifiDeviceList = new ArrayList<>();
        if (!JsonUtil.getParameter(json, "Num").equals("0")) {
            String deviceListStr = JsonUtil.getParameter(json, "Info");
            String[] deviceArr = deviceListStr.split("/");
            for (int i = 0; i < deviceArr.length; i++) {
                String deviceInfo = deviceArr[i];
                wifiDeviceList.add(new WifiDevice(deviceInfo.trim()));
            }
        }
        callback.handle(wifiDeviceList);
    }

    /**
     * 查询WiFi设备列表
     */
    @Override
    public void queryWifiDeviceList(String deviceId, final Callback<List<WifiDevice>> callback) {
        // The reply carries Num and Info, read by parseWifiDeviceList.
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("GET_WLAN_ATTACH_INFO", new String[] { deviceId });
            sendRequest(new Request<>(this, 7061, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void getSyncWifiSwitchToAp(String deviceId, Callback<SyncWifiSwitchInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId)) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("GET_SYNC_WIFISWITCH_TO_EXTAP",
                    new String[] { deviceId });
            sendRequest(new Request<>(this, 7064, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }

    @Override
    public void setSyncWifiSwitchToAp(String deviceId, SyncWifiSwitchInfo info, Callback<SetSyncWifiSwitchToApResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
        } else if (StringUtils.isEmpty(deviceId) || info == null || info.getWifiSwitch() == null) {
            callback.exception(new ActionException("-5", "invalid parameter"));
        } else {
            JSONObject packet = CmdWrapper.getGetCommond("SET_SYNC_WIFISWITCH_TO_EXTAP",
                    new String[] { deviceId, info.getWifiSwitch().getValue() });
            sendRequest(new Request<>(this, 7065, Method.GET, "rest/TransmissionOnt?", packet, callback));
        }
    }
}
