/*
 * Implements the user-facing SDK operations (registration, password change and recovery,
 * verification codes, profile data, and binding, replacing, sharing and unbinding gateways) by
 * checking arguments and turning each call into a queued network Request. Every request carries a
 * service number. The reply passes through doResponse, which screens exceptions, empty bodies and
 * non-zero error codes, and then processResult dispatches on that number to a parser that builds
 * the typed result for the caller's Callback. Operations first check that SDK init has run, and
 * many also need the cached LoginBean, whose family, ONT and PPPoE maps turn a gateway MAC into a
 * family id and are rewritten by the bind, replace and unbind handlers. Some operations are
 * chained: a gateway login comes before binding or replacing, and a family-member lookup comes
 * before comment, unshare and head-portrait requests.
 */
package com.huawei.netopen.mobile.sdk.impl.service.user;

import android.graphics.Bitmap;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.FamilyBean;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.entity.ONTBean;
import com.huawei.netopen.common.entity.PPPoEBean;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.BitmapUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.MatchUtil;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.BaseService;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.impl.service.controller.ControllerService;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.Request.Method;
import com.huawei.netopen.mobile.sdk.network.RequestQueue;
import com.huawei.netopen.mobile.sdk.network.Response;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.LoginGatewayParam;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.UnbindGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.IUserService;
import com.huawei.netopen.mobile.sdk.service.user.pojo.AccountType;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BalanceInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BindGatewayParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BindGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BindSearchResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BindType;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BindUserInfoParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.BindUserInfoResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.CreateSubAccountParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.CreateSubAccountResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.FindPasswordResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.FindPwdParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.FindType;
import com.huawei.netopen.mobile.sdk.service.user.pojo.GatewayInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.GetVerifyCodeParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.MemberFullInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.MemberInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ModifyPasswordParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ModifyPasswordResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ModifyPasswordWithoutLoginResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ModifySubAccountPwdParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ModifySubAccountPwdResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.QuitShareGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.RegisterParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.RegisterResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ReplaceGatewayParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ReplaceGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SearchedUserGateway;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SendType;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetGatewayNicknameResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetUserAccountResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetUserCommentParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetUserCommentResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetUserHeadPortraitResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SetUserNicknameResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ShareGatewayAccount;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ShareGatewayAccountResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ShareGatewayParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.ShareGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.TransferAdminRightsParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.TransferAdminRightsResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UnshareGatewayParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UnshareGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UserAnonymousBindInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UserBindedGateway;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UserHeadPortraitInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UserInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.VerifyCode;
import com.huawei.netopen.mobile.sdk.service.user.pojo.VerifyCodeForBindParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.VerifyCodeForFindpwdParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.VerifyCodeInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.VerifyCodeType;
import com.huawei.netopen.mobile.sdk.wrapper.OntWrapper;
import com.huawei.netopen.mobile.sdk.wrapper.UserWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关服务.
 */
public class UserService extends BaseService implements IUserService {
    /**
     * Log tag for this class's messages, taken from the fully qualified class name.
     */
    private static final String TAG = UserService.class.getName();

    /**
     * Rejects a missing account, password, session id, security code or account type with -5, and
     * an EMAIL account type with -8, before anything is sent. Otherwise the packet is encoded into
     * the query string of a GET, so no body is passed. The reply is routed by service number 5006,
     * for which processResult returns a RegisterResult marked successful once doResponse has seen
     * error code 0.
     */
    @Override
    public void register(RegisterParam registerParam, Callback<RegisterResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (registerParam == null) {
            callback.exception(new ActionException("-5", "registerParam is empty!"));
            return;
        }

        String account = registerParam.getAccount();
        String password = registerParam.getPassword();
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            callback.exception(new ActionException("-5", "userName or password is empty!"));
            return;
        }

        String sessionId = registerParam.getSessionId();
        String verifyCode = registerParam.getSecurityCode();
        AccountType accountType = registerParam.getAccountType();
        if (StringUtils.isEmpty(sessionId) || StringUtils.isEmpty(verifyCode) || accountType == null) {
            callback.exception(new ActionException("-5"));
            return;
        }

        if (AccountType.EMAIL == accountType) {
            callback.exception(new ActionException("-8"));
            return;
        }

        String url = RestUtil.getUrl("rest/registerAPPToServer?", UserWrapper.createResetAccountPacket(account,
                password, password, verifyCode, sessionId, accountType.getValue()));
        postRestRequest(url, Method.GET, 5006, callback, null);
    }

    /**
     * Sends the bind type, account, security code and session id as a POST body to the
     * system-setting endpoint, and all four are required. For service number 5008, processResult
     * answers with a successful BindUserInfoResult and parses no fields from the reply.
     */
    @Override
    public void bindUserInfo(BindUserInfoParam bindUserInfo, Callback<BindUserInfoResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (bindUserInfo == null) {
            callback.exception(new ActionException("-5", "registerParam is empty!"));
            return;
        }

        BindType bindType = bindUserInfo.getBindType();
        String account = bindUserInfo.getAccount();
        String verifyCode = bindUserInfo.getSecurityCode();
        String sessionId = bindUserInfo.getSessionId();
        if (bindType == null || StringUtils.isEmpty(account) || StringUtils.isEmpty(verifyCode) || StringUtils.isEmpty(sessionId)) {
            callback.exception(new ActionException("-5"));
            return;
        }

        JSONObject body = UserWrapper.createBindUserInfoPacket(bindType.getValue(), account, verifyCode, sessionId);
        String url = RestUtil.postUrl("rest/systemSettingAPP");
        postRestRequest(url, Request.Method.POST, 5008, callback, body);
    }

    /**
     * Works in two network steps. It first logs in to the gateway named by the device MAC through
     * ControllerService, and only when that login succeeds does it send the bind request, so a
     * rejected admin password stops the flow before the bind is sent. A failed login is passed
     * straight to the caller's callback. Needs init, a cached LoginBean, a MAC and an admin
     * password; the admin account may be empty.
     */
    @Override
    public void bindGateway(final BindGatewayParam gatewayParam, final Callback<BindGatewayResult> callback) {
        // 参数检查
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (MobileSDKInitalCache.getInstance().getLoginBean() == null) {
            callback.exception(new ActionException("-10"));
            return;
        }

        if (gatewayParam == null || StringUtils.isEmpty(gatewayParam.getDeviceMac()) || StringUtils.isEmpty(gatewayParam.getGatewayAdminPassword())) {
            callback.exception(new ActionException("-5"));
            return;
        }

        // 登录网关，保存网关本地管理员登录信息
        ControllerService controllerService = new ControllerService();
        LoginGatewayParam loginGatewayParam = new LoginGatewayParam();
        loginGatewayParam.setGatewayAdminAccount(gatewayParam.getGatewayAdminAccount());
        loginGatewayParam.setGatewayAdminPassword(gatewayParam.getGatewayAdminPassword());
        Callback loginResultCallback = new Callback() {
            @Override
            public void handle(Object loginResult) {
                // The admin credentials are persisted only inside the login success handler, so
                // the pair written here is one the gateway has just accepted.
                BaseSharedPreferences.setString("LOCAL_USER_NAME", gatewayParam.getGatewayAdminAccount());
                BaseSharedPreferences.setString("LOCAL_USER_PWD", gatewayParam.getGatewayAdminPassword());
                String nickNameNew = gatewayParam.getGatewayNickName();
                // Without a nickname, a default is built from the stored account preference: for
                // example, an account of user1 gives the nickname user1's gateway.
                if (StringUtils.isEmpty(nickNameNew)) {
                    String curUserName = BaseSharedPreferences.getString("account");
                    nickNameNew = curUserName + "'s gateway";
                }
                //绑定网关
                JSONObject body = UserWrapper.createBindOntPacket(gatewayParam.getDeviceMac(), nickNameNew);
                String url = RestUtil.getUrl("rest/bindNew?", body);
                // The packet is encoded into the URL of a GET. Service number 5003 routes the
                // reply to handleBindGatewayResult, which refreshes the cached LoginBean and
                // reports the device id.
                postRestRequest(url, Request.Method.GET, 5003, callback, body);
            }

            @Override
            public void exception(ActionException exception) {
                callback.exception(exception);
            }
        };
        controllerService.loginAssignedGateway(gatewayParam.getDeviceMac(), loginGatewayParam, loginResultCallback);
    }

    /**
     * Builds its Request by hand rather than through postRestRequest so that it can attach tour
     * params, which postRestRequest never sets. The argument itself goes into the delete-family
     * packet.
     */
    @Override
    public void unbindGateway(String familyId, Callback<UnbindGatewayResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (MobileSDKInitalCache.getInstance().getLoginBean() == null) {
            callback.exception(new ActionException("-10"));
            return;
        }

        if (StringUtils.isEmpty(familyId)) {
            callback.exception(new ActionException("-5"));
            return;
        }

        Request<UnbindGatewayResult> request = new Request<>();
        request.setMethod(Method.GET);
        request.setCallback(callback);
        request.setService(this);
        request.setServiceNumber(5004);
        // The argument is passed through getFamilyIdByDeviceId. The mapped value, not the
        // argument, travels with the request, and handleUnbindGatewayResult later uses it to
        // remove entries from the cached maps.
        Map<Object, Object> tourParams = new HashMap<>();
        tourParams.put("familyId",
                MobileSDKInitalCache.getInstance().getLoginBean().getFamilyIdByDeviceId(familyId));
        request.setTourParams(tourParams);

        JSONObject body = UserWrapper.createDelFamilyPacket(familyId);
        String url = RestUtil.getUrl("rest/delFamily?", body);
        request.setUrl(url);
        request.setBody(body.toString());

        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * Asks for family info with an empty JSONArray in the packet. The 5035 reply goes to
     * parseUserBindedGateways, which pairs each family with its ONT MAC.
     */
    @Override
    public void queryUserBindGateway(Callback<List<UserBindedGateway>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (MobileSDKInitalCache.getInstance().getLoginBean() == null) {
            callback.exception(new ActionException("-10"));
            return;
        }

        JSONArray array = new JSONArray();
        JSONObject body = UserWrapper.createGetFamilyInfoPacket(array);
        String url = RestUtil.postUrl("rest/systemSettingAPP");
        postRestRequest(url, Method.POST, 5035, callback, body);
    }

    /**
     * Changes the password of the logged-in user. Service number 5002 tells sendModifyPassword to
     * use the logged-in packet form and routes the reply to a ModifyPasswordResult.
     */
    @Override
    public void modifyPassword(ModifyPasswordParam modifyPasswordParam, Callback<ModifyPasswordResult> callback) {
        sendModifyPassword(modifyPasswordParam, 5002, callback);
    }

    /**
     * Changes a password without a session. Service number 5020 makes sendModifyPassword require
     * an account and classify it, and routes the reply to a ModifyPasswordWithoutLoginResult.
     */
    @Override
    public void modifyPasswordWithoutLogin(ModifyPasswordParam modifyPasswordParam, Callback<ModifyPasswordWithoutLoginResult> callback) {
        sendModifyPassword(modifyPasswordParam, 5020, callback);
    }

    /**
     * Shared by both password-change calls. The service number both selects the packet form here
     * and is the key on which processResult picks the result type, so the two must stay in step.
     * Both the old and the new password are required in either form.
     */
    private void sendModifyPassword(ModifyPasswordParam modifyPasswordParam, int serviceNumber, Callback<?> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (modifyPasswordParam == null) {
            callback.exception(new ActionException("-5"));
            return;
        }

        String newPwd = modifyPasswordParam.getPassword();
        String oldPwd = modifyPasswordParam.getOldPassword();
        if (StringUtils.isEmpty(newPwd) || StringUtils.isEmpty(oldPwd)) {
            callback.exception(new ActionException("-5"));
            return;
        }

        JSONObject body;
        // Example of the classification: an account that MatchUtil sees as a phone number is sent
        // with type 1, one it sees as an email with type 2, and anything else, such as a plain
        // user name, with type 3. An empty account fails with -5 here, after the password checks
        // have passed.
        if (5020 == serviceNumber) {
            String account = modifyPasswordParam.getAccount();
            if (!StringUtils.isEmpty(account)) {
                String accountType = "3";
                if (MatchUtil.isPhone(account)) {
                    accountType = "1";
                } else if (MatchUtil.isEmail(account)) {
                    accountType = "2";
                }
                body = UserWrapper.createChangePwdPacket(oldPwd, newPwd, account, accountType, false);
            } else {
                callback.exception(new ActionException("-5"));
                return;
            }

        } else {
            // In the logged-in form, the account and its type are passed as null and the final
            // flag is true.
            body = UserWrapper.createChangePwdPacket(oldPwd, newPwd, null, null, true);
        }

        // The packet travels only in the query string. Null is passed as the body because
        // postRestRequest attaches a body only for POST.
        String url = RestUtil.getUrl("rest/modificationPassword?", body);
        postRestRequest(url, Method.GET, serviceNumber, callback, null);
    }

    /**
     * Resets a forgotten password using a session id and security code, such as the session id
     * returned by getVerifyCodeForFindpwd. The new password fills both password slots of the reset
     * packet, and the find type supplies the type value. A 5009 reply yields a successful
     * FindPasswordResult.
     */
    @Override
    public void findPassword(FindPwdParam pwdParam, Callback<FindPasswordResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (pwdParam == null) {
            callback.exception(new ActionException("-5"));
            return;
        }

        FindType findType = pwdParam.getFindType();
        String account = pwdParam.getAccount();
        String password = pwdParam.getNewPassword();
        String verifyCode = pwdParam.getSecurityCode();
        String sessionId = pwdParam.getSessionId();
        boolean paramInvalid = findType == null || StringUtils.isEmpty(account) || StringUtils.isEmpty(password) || StringUtils.isEmpty(verifyCode)
                || StringUtils.isEmpty(sessionId);
        if (paramInvalid) {
            callback.exception(new ActionException("-5"));
            return;
        }

        JSONObject body = UserWrapper.createResetAccountPacket(account, password, password, verifyCode, sessionId, findType.getValue());
        String url = RestUtil.getUrl("rest/findPassword?", body);
        postRestRequest(url, Method.GET, 5009, callback, null);
    }

    /**
     * The packet builder encodes the bitmap into a POST body. The 5014 reply goes to
     * handleSetGatewayHeadPortraitResult, which reads photoMD5 back from the reply.
     */
    @Override
    public void setUserHeadPortrait(Bitmap bitmap, Callback<SetUserHeadPortraitResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (bitmap == null) {
            callback.exception(new ActionException("-5"));
            return;
        }

        JSONObject body = UserWrapper.createSetUserPhotoPacket(bitmap);
        String url = RestUtil.postUrl("rest/systemSettingAPP");
        postRestRequest(url, Method.POST, 5014, callback, body);
    }

    /**
     * Needs only init, with no LoginBean check. The 5016 reply is decoded by
     * getUserHeadPortraitMd5AndPhoto, which turns the photo string back into a Bitmap through
     * BitmapUtil.
     */
    @Override
    public void getUserHeadPortrait(Callback<UserHeadPortraitInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        JSONObject body = UserWrapper.createGetUserPhotoPacket();
        String url = RestUtil.postUrl("rest/systemSettingAPP");
        postRestRequest(url, Method.POST, 5016, callback, body);
    }

    /**
     * The nickname is not checked here, so an empty value goes to the packet builder unchanged. A
     * 5015 reply yields a successful SetUserNicknameResult.
     */
    @Override
    public void setUserNickname(String nickname, Callback<SetUserNicknameResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        JSONObject body = UserWrapper.createSetUserInfoPacket(nickname);
        String url = RestUtil.postUrl("rest/systemSettingAPP");
        postRestRequest(url, Method.POST, 5015, callback, body);
    }

    /**
     * Sends the bind-search packet with the TCP method, the bind-search flag set and no URL. There
     * is no LoginBean check, so it can run before sign-in. The 5001 reply skips the error-code
     * check in doResponse and is handled by handleBindSearchResult.
     */
    @Override
    public void searchGateway(Callback<List<SearchedUserGateway>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        JSONObject body = OntWrapper.getBindSearchPacket();

        Request<List<SearchedUserGateway>> request = new Request<>();
        request.setBindSearchFlag(true);
        request.setMethod(Method.TCP);
        request.setCallback(callback);
        request.setService(this);
        request.setServiceNumber(5001);
        request.setBody(body.toString());
        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * Uses the same search packet as searchGateway but is built through the six-argument Request
     * constructor and sent with sendRequest under service number 5007. processResult copies the
     * raw Status, MAC, challenge code, app URL, vendor and model into a BindSearchResult and does
     * not treat a non-zero Status as a failure.
     */
    public void bindSearchOriginal(Callback<BindSearchResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        JSONObject body = OntWrapper.getBindSearchPacket();
        Request<BindSearchResult> request = new Request<>(this, 5007, Method.TCP, "", body, callback);
        request.setBindSearchFlag(true);
        sendRequest(request);
    }

    /**
     * Screens each reply before processResult sees it, in a fixed order. A carried exception is
     * forwarded as is; then an empty body or {} gives -6; then the literal body 911 gives -1 with
     * a fixed message. Only after that is the text parsed as JSON, so a non-JSON body that passed
     * these checks ends in -7. The carried exception is cast to ActionException, so any other type
     * would throw ClassCastException here.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void doResponse(Request request, Response response) {
        // 1. 获取响应的字符串
        String responseStr = response.getResponseStr();
        Logger.info(TAG, "[Response]::[" + request.getServiceNumber() + "]::" + responseStr);
        Exception exception = response.getException();
        Callback<?> callback = request.getCallback();

        // 2. 解析是否有异常
        if (exception != null) {
            callback.exception((ActionException) exception);
            return;
        }

        // 3. 判断返回的字符串是否为空
        if (StringUtils.isEmpty(responseStr) || "{}".equals(responseStr)) {
            callback.exception(new ActionException("-6"));
            return;
        }

        if ("911".equals(responseStr)) {
            callback.exception(new ActionException("-1", "This ONT not support SSL"));
            return;
        }

        try {
            // 4. 转化成JSONObject，以便下一步解析结果集
            JSONObject result = new JSONObject(responseStr);

            // 5. 判断结果集中的错误码是否为0（搜索网关的结果不带错误码）
            if (5001 == request.getServiceNumber() || 5007 == request.getServiceNumber()) {
                // The two bind-search numbers go straight to processResult. For 5001,
                // handleBindSearchResult checks Status itself; for 5007, no status test is made.
                processResult(request, result, callback);
                return;
            }

            // Every other reply must carry error code 0. Any other code reaches the callback with
            // the reply's errDesc as the message, and processResult is never reached.
            String errorCode = RestUtil.getErrorCode(result);
            if (!"0".equals(errorCode)) {
                callback.exception(new ActionException(errorCode, JsonUtil.getParameter(result, "errDesc")));
                return;
            }

            processResult(request, result, callback);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
            callback.exception(new ActionException("-7", e.getMessage()));
        }
    }

    /**
     * Dispatches on the service number the request was created with. A number with no case falls
     * to default and the callback is never called, so a new operation needs both its own number
     * and a case here. 5013 and 5033 share the same session-id parser. The callback is raw, so
     * each case must hand it the type the caller declared.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void processResult(Request request, JSONObject body, Callback callback) {
        switch (request.getServiceNumber()) {
            case 5001:
                handleBindSearchResult(body, callback);
                break;
            case 5003:
                handleBindGatewayResult(body, callback);
                break;
            case 5004:
                // 5004 ignores the reply body and uses the family id that unbindGateway stored in
                // the tour params.
                handleUnbindGatewayResult((String) request.getTourParams().get("familyId"), callback);
                break;
            case 5035:
                parseUserBindedGateways(body, callback);
                break;
            case 5006:
                RegisterResult registerResult = new RegisterResult();
                registerResult.setSuccess(true);
                callback.handle(registerResult);
                break;
            case 5002:
                handleModifyPassword(callback);
                break;
            case 5020:
                handleModifyPasswordWithoutLogin(callback);
                break;
            case 5009:
                handleFindPassword(callback);
                break;
            case 5011:
                getVerifyCodeForRegister(body, callback);
                break;
            case 5012:
                getVerifyCodeForFindpwd(body, callback);
                break;
            case 5013:
                getVerifyCodeForBind(body, callback);
                break;
            case 5008:
                BindUserInfoResult bindResult = new BindUserInfoResult();
                bindResult.setSuccess(true);
                callback.handle(bindResult);
                break;
            case 5015:
                SetUserNicknameResult setNicknameResult = new SetUserNicknameResult();
                setNicknameResult.setSuccess(true);
                callback.handle(setNicknameResult);
                break;
            case 5014:
                handleSetGatewayHeadPortraitResult(body, callback);
                break;
            case 5016:
                getUserHeadPortraitMd5AndPhoto(body, callback);
                break;
            case 5017:
                getUserInfo(body, callback);
                break;
            case 5018:
                parseBindUserInfo(body, callback);
                break;
            case 5007:
                BindSearchResult bindSearchResult = new BindSearchResult();
                bindSearchResult.setStatus(JsonUtil.getParameter(body, "Status"));
                bindSearchResult.setDeviceMac(JsonUtil.getParameter(body, "MAC"));
                bindSearchResult.setChallengeCode(JsonUtil.getParameter(body, "ChallengeCode"));
                bindSearchResult.setPhoneAppUrl(JsonUtil.getParameter(body, "PhoneAppURL"));
                bindSearchResult.setVendor(JsonUtil.getParameter(body, "Vendor"));
                bindSearchResult.setModel(JsonUtil.getParameter(body, "Model"));
                // A non-empty challenge code is saved to shared preferences; an empty one leaves
                // any earlier saved value in place.
                if(!StringUtils.isEmpty(bindSearchResult.getChallengeCode())){
                    BaseSharedPreferences.setString("ChallengeCode", bindSearchResult.getChallengeCode());
                }
                callback.handle(bindSearchResult);
                break;
            case 5025:
                parseMemberFullInfos(body, callback);
                break;
            case 5019:
                getUserAnonymousBindInfoByAccount(body, callback);
                break;
            case 5005:
                handleReplaceGatewayResult(body, callback);
                break;
            case 5023:
                callback.exception(new ActionException("-8"));
                break;
            case 5036:
                setUserAccountResult(callback);
                break;
            case 5024:
                modifySubAccountPwdResult(callback);
                break;
            case 5026:
                parseShareGatewayResult(body, callback);
                break;
            case 5027:
                unshareGatewayResult(callback);
                break;
            case 5028:
                quitShareGatewayResult(callback);
                break;
            case 5029:
                setUserCommentResult(callback);
                break;
            case 5030:
                setGatewayNicknameResult(callback);
                break;
            case 5034:
                CreateSubAccountResult createSubAccountResult = new CreateSubAccountResult();
                createSubAccountResult.setSuccess(true);
                callback.handle(createSubAccountResult);
                break;
            case 5033:
                getVerifyCodeForBind(body, callback);
                break;
            case 5031:
                fillMemberHeadPortraits(request, body, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Produces one UserHeadPortraitInfo for each member stored under ALL by
     * getUserHeadPortraitList, in that order. Each starts with failed reason 082. A photoList
     * entry whose account equals the member's account id, not its user account, clears the reason
     * and fills the MD5 and bitmap. Example: member A with id 7 and member B with an empty id,
     * against a photoList holding only id 7, give A with a photo and B with reason 082.
     */
    private static void fillMemberHeadPortraits(Request<List<UserHeadPortraitInfo>> request, JSONObject jsonObject,
                                                Callback<List<UserHeadPortraitInfo>> callback) {
        @SuppressWarnings("unchecked")
        List<MemberFullInfo> allInfos = (List<MemberFullInfo>) request.getTourParams().get("ALL");
        List<UserHeadPortraitInfo> portraits = new ArrayList<>();
        JSONArray array = JsonUtil.getArrayParameter(jsonObject, "photoList");
        for (int i = 0; i < allInfos.size(); i++) {
            MemberFullInfo memberInfo = allInfos.get(i);
            String userAccount = memberInfo.getUserAccount();
            String accountID = memberInfo.getAccountId();
            UserHeadPortraitInfo portrait = new UserHeadPortraitInfo();
            portrait.setUserAccount(userAccount);
            portrait.setFailedReason("082");
            // A malformed entry is logged and skipped, and the scan of photoList stops at the
            // first match.
            for (int j = 0; j < array.length(); j++) {
                try {
                    JSONObject json = array.getJSONObject(j);
                    String cur = json.optString("account");
                    if (cur.equals(accountID)) {
                        String photo = json.optString("photo");
                        portrait.setUserHeadPortraitMd5(json.optString("photoMD5"));
                        portrait.setUserHeadPortrait(BitmapUtil.getImage(photo));
                        portrait.setFailedReason(null);
                        break;
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "JSONException : ", e);
                }
            }
            portraits.add(portrait);
        }
        callback.handle(portraits);
    }

    /**
     * This handler and the small ones below it ignore the reply body. Reaching them means
     * doResponse has already seen error code 0, so each only reports success with its own result
     * type.
     */
    private static void setGatewayNicknameResult(Callback callback) {
        SetGatewayNicknameResult nicknameResult = new SetGatewayNicknameResult();
        nicknameResult.setSuccess(true);
        callback.handle(nicknameResult);
    }

    private static void setUserCommentResult(Callback callback) {
        SetUserCommentResult setUserCommentResult = new SetUserCommentResult();
        setUserCommentResult.setSuccess(true);
        callback.handle(setUserCommentResult);
    }

    private static void quitShareGatewayResult(Callback callback) {
        QuitShareGatewayResult quitShareGatewayResult = new QuitShareGatewayResult();
        quitShareGatewayResult.setSuccess(true);
        callback.handle(quitShareGatewayResult);
    }

    private static void unshareGatewayResult(Callback callback) {
        UnshareGatewayResult unshareGatewayResult = new UnshareGatewayResult();
        unshareGatewayResult.setSuccess(true);
        callback.handle(unshareGatewayResult);
    }

    private static void setUserAccountResult(Callback callback) {
        SetUserAccountResult setUserAccountResult = new SetUserAccountResult();
        setUserAccountResult.setSuccess(true);
        callback.handle(setUserAccountResult);
    }

    private static void modifySubAccountPwdResult(Callback callback) {
        ModifySubAccountPwdResult subAccountPwdResult = new ModifySubAccountPwdResult();
        subAccountPwdResult.setSuccess(true);
        callback.handle(subAccountPwdResult);
    }

    /**
     * A Status other than 0 becomes -1 with the reply's FailReason. On success the result is a
     * list holding exactly one gateway with only its MAC set, since the reply carries a single MAC
     * field. ChallengeCode and SN are saved to shared preferences only when they are non-empty.
     */
    private static void handleBindSearchResult(JSONObject body, Callback callback) {
        if (!"0".equals(body.optString("Status"))) {
            callback.exception(new ActionException("-1", body.optString("FailReason")));
            return;
        }

        List<SearchedUserGateway> userGatewys = new ArrayList<>();

        SearchedUserGateway userGateway = new SearchedUserGateway();
        userGateway.setDeviceMac(body.optString("MAC"));
        userGatewys.add(userGateway);

        if(!StringUtils.isEmpty(body.optString("ChallengeCode"))){
            BaseSharedPreferences.setString("ChallengeCode", body.optString("ChallengeCode"));
        }
        if(!StringUtils.isEmpty(body.optString("SN"))){
            BaseSharedPreferences.setString("SN", body.optString("SN"));
        }

        callback.handle(userGatewys);
    }

    /**
     * Success is set to true for any reply that got this far; the outcome for each account is
     * split between okList and failedList, and only failures carry a reason. A missing list gives
     * an empty result list, and non-object entries are skipped. Example: okList [{account:a}] and
     * failedList [{account:b, failedReason:x}] give one success a and one failure b with reason x.
     */
    private static void parseShareGatewayResult(JSONObject body, Callback callback) {
        ShareGatewayResult result = new ShareGatewayResult();
        result.setSuccess(true);

        List<ShareGatewayAccountResult> successs = new ArrayList<>();
        JSONArray okList = JsonUtil.getArrayParameter(body, "okList");
        if (okList != null) {
            int len = okList.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = okList.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ShareGatewayAccountResult account = new ShareGatewayAccountResult();
                account.setAccount(JsonUtil.getParameter(item, "account"));
                successs.add(account);
            }
        }
        result.setSuccessList(successs);

        List<ShareGatewayAccountResult> fails = new ArrayList<>();
        JSONArray failedList = JsonUtil.getArrayParameter(body, "failedList");
        if (failedList != null) {
            int len = failedList.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = failedList.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ShareGatewayAccountResult account = new ShareGatewayAccountResult();
                account.setAccount(JsonUtil.getParameter(item, "account"));
                account.setFailedReason(JsonUtil.getParameter(item, "failedReason"));
                fails.add(account);
            }
        }
        result.setFailList(fails);
        callback.handle(result);
    }

    /**
     * Maps each nameList entry to a MemberFullInfo, with isAdmin true only for the string 1. Field
     * mapping: name becomes the nickname, nikeName the comment, photoNum the phone, and accountID
     * the account id. The comment, unshare and head-portrait flows use that account id to address
     * members.
     */
    private static void parseMemberFullInfos(JSONObject body, Callback callback) {
        List<MemberFullInfo> list = new ArrayList<>();
        JSONArray nameList = JsonUtil.getArrayParameter(body, "nameList");
        int count = nameList.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = nameList.optJSONObject(i);
            if (item == null) {
                continue;
            }
            MemberFullInfo info = new MemberFullInfo();
            info.setUserAccount(JsonUtil.getParameter(item, "userAccount"));
            info.setIfAdmin("1".equals(JsonUtil.getParameter(item, "isAdmin")));
            info.setNickname(JsonUtil.getParameter(item, "name"));
            info.setComment(JsonUtil.getParameter(item, "nikeName"));
            info.setUserHeadPortraitMd5(JsonUtil.getParameter(item, "photoMD5"));
            info.setPhone(JsonUtil.getParameter(item, "photoNum"));
            info.setEmail(JsonUtil.getParameter(item, "email"));
            String account = JsonUtil.getParameter(item, "accountID");
            info.setAccountId(account);
            list.add(info);
        }
        callback.handle(list);
    }

    /**
     * Copies only the email and phone from the reply into the result.
     */
    private static void getUserAnonymousBindInfoByAccount(JSONObject body, Callback callback) {
        UserAnonymousBindInfo info = new UserAnonymousBindInfo();
        String email = JsonUtil.getParameter(body, "email");
        String phone = JsonUtil.getParameter(body, "phone");
        info.setEmail(email);
        info.setPhone(phone);
        callback.handle(info);
    }

    /**
     * Updates the given LoginBean in place, or a new one when it is null, from a bind or replace
     * reply. The PPPoE, family and ONT maps are each replaced as a whole and keyed by family id,
     * so a later entry with the same family id overwrites an earlier one. The bean's own PPPoE
     * account ends up as the account of the last parsed entry.
     */
    private static LoginBean parseLoginBean(LoginBean bean, JSONObject body) {
        LoginBean loginBean = bean;
        if (loginBean == null) {
            loginBean = new LoginBean();
        }

        // 解析绑定PPPoE信息列表
        JSONArray bindPPPoEList = JsonUtil.getArrayParameter(body, "bindPPPoEList");
        PPPoEBean pppoeBean;
        Map<String, PPPoEBean> bindPPPoEMap = new HashMap<>();
        if (bindPPPoEList.length() > 0) {
            for (int i = 0; i < bindPPPoEList.length(); i++) {
                try {
                    JSONObject obj = bindPPPoEList.getJSONObject(i);
                    pppoeBean = new PPPoEBean();
                    pppoeBean.setFamilyId(JsonUtil.getParameter(obj, "familyID"));
                    pppoeBean.setPppoeAccount(JsonUtil.getParameter(obj, "PPPoEAccount"));
                    loginBean.setPppoeAccount(pppoeBean.getPppoeAccount());
                    bindPPPoEMap.put(pppoeBean.getFamilyId(), pppoeBean);
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                    continue;
                }
            }
        }

        loginBean.setBindPPPoEMap(bindPPPoEMap);

        // 解析绑定家庭
        JSONArray bindFamilyList = JsonUtil.getArrayParameter(body, "bindFamilyList");
        parseBindFamilies(loginBean, bindFamilyList);

        // 解析绑定ONT
        String createFamilyID = JsonUtil.getParameter(body, "createFamilyID");
        JSONArray bindONTList = JsonUtil.getArrayParameter(body, "bindONTList");
        parseBindOnts(createFamilyID, loginBean, bindONTList);

        return loginBean;
    }

    /**
     * Builds the ONT map and picks the current family id. The reply's createFamilyID wins. If it
     * is empty and the list holds exactly one ONT, that ONT's family id is used; otherwise the
     * family id becomes the empty string. Example: no createFamilyID and one ONT in family 12
     * selects family 12, while the same with two ONTs gives an empty id. With an empty list the
     * current family id is left unchanged, but the ONT map is still replaced by an empty one.
     */
    private static void parseBindOnts(String createFamilyID, LoginBean loginBean, JSONArray bindONTList) {
        ONTBean ontBean;
        Map<String, ONTBean> bindOntMap = new HashMap<>();
        if (bindONTList.length() > 0) {
            int len = bindONTList.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject obj = bindONTList.getJSONObject(i);
                    ontBean = new ONTBean();
                    ontBean.setInitialConfig(JsonUtil.getParameter(obj, "initialConfig"));
                    ontBean.setPppoeAccount(JsonUtil.getParameter(obj, "PPPoEAccount"));
                    ontBean.setSn(JsonUtil.getParameter(obj, "sn"));
                    ontBean.setModel(JsonUtil.getParameter(obj, "model"));
                    ontBean.setLoid(JsonUtil.getParameter(obj, "LOID"));
                    ontBean.setPlatformID(JsonUtil.getParameter(obj, "PlatformID"));
                    ontBean.setVendor(JsonUtil.getParameter(obj, "vendor"));
                    ontBean.setDeviceType(JsonUtil.getParameter(obj, "devict_type"));
                    ontBean.setFamilyId(JsonUtil.getParameter(obj, "familyID"));
                    ontBean.setMac(JsonUtil.getParameter(obj, "mac"));
                    ontBean.setOntName(JsonUtil.getParameter(obj, "ontName"));
                    ontBean.setIntellONT("1".equals(JsonUtil.getParameter(obj, "isIntellONT")));
                    bindOntMap.put(ontBean.getFamilyId(), ontBean);
                    if (StringUtils.isEmpty(createFamilyID) && 1 == bindONTList.length()) {
                        createFamilyID = ontBean.getFamilyId();
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
            if (!StringUtils.isEmpty(createFamilyID)) {
                loginBean.setFamilyId(createFamilyID);
            } else {
                loginBean.setFamilyId("");
            }
        }
        loginBean.setBindONTMap(bindOntMap);
    }

    /**
     * Replaces the family map with one built from bindFamilyList, keyed by family id, with each
     * state converted through ServiceState.createServiceState.
     */
    private static void parseBindFamilies(LoginBean loginBean, JSONArray bindFamilyList) {
        Map<String, FamilyBean> bindFamilyMap = new HashMap<>();
        FamilyBean familyBean;
        if (bindFamilyList.length() > 0) {
            for (int i = 0; i < bindFamilyList.length(); i++) {
                try {
                    JSONObject obj = bindFamilyList.getJSONObject(i);
                    familyBean = new FamilyBean();
                    familyBean.setFamilyId(JsonUtil.getParameter(obj, "familyID"));
                    familyBean.setFamilyName(JsonUtil.getParameter(obj, "familyName"));
                    familyBean.setState(GatewayInfo.ServiceState.createServiceState(JsonUtil.getParameter(obj, "state")));
                    familyBean.setAdminAccountId(JsonUtil.getParameter(obj, "adminAccountId"));
                    bindFamilyMap.put(familyBean.getFamilyId(), familyBean);
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
        }
        loginBean.setBindFamilyMap(bindFamilyMap);
    }

    /**
     * Here both lists arrive as strings rather than JSON arrays, so splitBindList rebuilds them
     * from the listed keys. First a map from family id to MAC is built from the ONT list, skipping
     * entries that lack either value. Then one UserBindedGateway is added for each family that has
     * a MAC, so families without an ONT are dropped. Example: ONT {familyID=1, mac=AA} with
     * families 1 and 2 gives a single gateway whose device id is AA.
     */
    private static void parseUserBindedGateways(JSONObject body, Callback<?> callback) {
        Map<String, String> map = new HashMap<>();
        String bindONTList = JsonUtil.getParameter(body, "bindONTList");
        // Every key that may occur in an ONT entry has to be listed, because a value is cut off
        // where the next listed key begins; an unlisted key's text would end up inside the
        // preceding value.
        String[] keys = {"platformID", "mac", "familyID", "ontName", "isIntellONT", "devict_type", "vendor", "initialConfig", "PlatformID", "model", "sn", "Online",
                "LOID", "PPPoEAccount"};
        JSONArray bindONTListArr = splitBindList(bindONTList, keys);
        if (bindONTListArr.length() > 0) {
            int length = bindONTListArr.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject item = bindONTListArr.getJSONObject(i);
                    String familyID = JsonUtil.getParameter(item, "familyID");
                    String mac = JsonUtil.getParameter(item, "mac");
                    if (!StringUtils.isEmpty(familyID) && !StringUtils.isEmpty(mac)) {
                        // familyId和deviceId的对应关系
                        map.put(familyID, mac);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
        }

        List<UserBindedGateway> list = new ArrayList<>();
        String bindFamilyList = JsonUtil.getParameter(body, "bindFamilyList");
        String[] familyKeys = {"familyID", "familyName", "adminAccount", "state", "adminAccountId"};
        JSONArray bindFamilyListArr = splitBindList(bindFamilyList, familyKeys);
        if (bindFamilyListArr.length() > 0) {
            for (int i = 0; i < bindFamilyListArr.length(); i++) {
                UserBindedGateway gateway = new UserBindedGateway();
                try {
                    JSONObject item = bindFamilyListArr.getJSONObject(i);
                    String familyID = JsonUtil.getParameter(item, "familyID");
                    String deviceId = map.get(familyID);
                    if (deviceId != null) {
                        gateway.setDeviceId(deviceId);
                        gateway.setGatewayNickname(JsonUtil.getParameter(item, "familyName"));
                        gateway.setManagerAccount(JsonUtil.getParameter(item, "adminAccount"));
                        gateway.setServiceState(GatewayInfo.ServiceState.createServiceState(JsonUtil.getParameter(item, "state")));
                        list.add(gateway);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
        }
        @SuppressWarnings("unchecked")
        Callback<List<UserBindedGateway>> userGatewayCallback = (Callback<List<UserBindedGateway>>) callback;
        userGatewayCallback.handle(list);
    }

    /**
     * 把形如 "{key1=value1, key2=value2}, {...}" 的列表字符串按给定的键拆分成JSONArray，缺失的键取空字符串.
     */
    private static JSONArray splitBindList(String str, String[] keyNames) {
        JSONArray objArr = new JSONArray();
        if (!StringUtils.isEmpty(str) && 2 < str.length() && keyNames != null) {
            // Entries are split on the literal separator }, { so the first piece keeps its opening
            // brace and the last piece keeps its closing one, which the value cuts below allow
            // for. The text must be longer than two characters, so {} or a blank string yields an
            // empty array.
            String[] split = str.split("\\}, \\{");
            for (String subStr : split) {
                String[] keys = new String[keyNames.length];
                System.arraycopy(keyNames, 0, keys, 0, keys.length);
                int[] idx = new int[keys.length];
                // Each key is located by its key= prefix, and a key that does not occur gets -1.
                for (int i = 0; i < idx.length; i++) {
                    idx[i] = subStr.indexOf(keys[i] + "=");
                }
                // 按键在字符串中出现的位置排序
                for (int i = 0; i < idx.length - 1; i++) {
                    for (int j = 1; j < idx.length - i; j++) {
                        if (idx[j] < idx[j - 1]) {
                            int tmp = idx[j];
                            idx[j] = idx[j - 1];
                            idx[j - 1] = tmp;
                            String k = keys[j];
                            keys[j] = keys[j - 1];
                            keys[j - 1] = k;
                        }
                    }
                }
                try {
                    JSONObject jo = new JSONObject();
                    for (int i = 0; i < keys.length; i++) {
                        if (idx[i] < 0) {
                            Logger.warn(TAG, "not exist " + keys[i]);
                            jo.put(keys[i], "");
                            continue;
                        }
                        // The last key's value runs to the closing brace in the final piece, or to
                        // the end of the text in earlier pieces where the split removed the brace.
                        // Example: in the piece {mac=AA, familyID=1, familyID sits at 9, so its
                        // value starts at 9+8+1=18 and runs to the end, giving 1.
                        if (i == keys.length - 1) {
                            int indexOf = subStr.lastIndexOf("}");
                            if (indexOf < 0) {

                                jo.put(keys[i], subStr.substring(idx[i] + keys[i].length() + 1));
                            } else {
                                jo.put(keys[i], subStr.substring(idx[i] + keys[i].length() + 1, indexOf));
                            }
                        } else {
                            // A value in the middle ends two characters before the next key,
                            // dropping the comma and space. Example: in {mac=AA, familyID=1 the
                            // key mac is at 1, its value starts at 1+3+1=5, and familyID is at 9,
                            // so the value is the text from 5 up to 7, which is AA.
                            jo.put(keys[i], subStr.substring(idx[i] + keys[i].length() + 1, idx[i + 1] - 2));
                        }
                    }

                    objArr.put(jo);
                } catch (JSONException e) {
                    Logger.error(TAG, "error when parse bindlist = " + str);
                }
            }
        }
        return objArr;
    }

    /**
     * Reads systemParaResult, which is itself a JSON string, and its bindInfoList, which is
     * another JSON string. Bind type 1 fills the phone and bind type 2 the email; other types set
     * neither. Every entry rewrites the default-account flag, so the last entry decides it. A
     * reply without systemParaResult, or with malformed nested JSON, still yields a UserInfo
     * rather than an error.
     */
    private static void parseBindUserInfo(JSONObject object, Callback<?> callback) {
        UserInfo userInfo = new UserInfo();
        if (object.has("systemParaResult")) {
            try {
                String systemParaResult = JsonUtil.getParameter(object, "systemParaResult");
                JSONObject systemPara = new JSONObject(systemParaResult);
                String bindInfoList = JsonUtil.getParameter(systemPara, "bindInfoList");
                JSONArray jsonArray = new JSONArray(bindInfoList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String bindType = JsonUtil.getParameter(obj, "bindType");
                    String bindingParam = JsonUtil.getParameter(obj, "bindingParam");
                    String isDefaultAccount = JsonUtil.getParameter(obj, "isDefaultAccount");
                    if ("1".equals(bindType)) {
                        userInfo.setPhone(bindingParam);
                    } else if ("2".equals(bindType)) {
                        userInfo.setEmail(bindingParam);
                    }
                    userInfo.setDefaultAccount(isDefaultAccount.equals("1") ? true : false);
                }
            } catch (JSONException e) {
                Logger.error(TAG, "JSONException", e);
            }
        }
        @SuppressWarnings("unchecked")
        Callback<UserInfo> userInfoCallback = (Callback<UserInfo>) callback;
        userInfoCallback.handle(userInfo);
    }

    /**
     * Also unwraps systemParaResult as nested JSON and reads the photo MD5, name and user account.
     * On malformed JSON the caller still gets a UserInfo holding whatever was set before the
     * failure.
     */
    private static void getUserInfo(JSONObject object, Callback<?> callback) {
        UserInfo userInfo = new UserInfo();
        try {
            String systemParaResult = JsonUtil.getParameter(object, "systemParaResult");
            JSONObject systemPara = new JSONObject(systemParaResult);

            String photoMD5 = JsonUtil.getParameter(systemPara, "photoMD5");
            String name = JsonUtil.getParameter(systemPara, "name");
            String userAccount = JsonUtil.getParameter(systemPara, "userAccount");

            userInfo.setHeadPortraitMd5(photoMD5);
            userInfo.setNickname(name);
            userInfo.setUserAccount(userAccount);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }

        @SuppressWarnings("unchecked")
        Callback<UserInfo> userInfoCallback = (Callback<UserInfo>) callback;
        userInfoCallback.handle(userInfo);
        return;
    }

    /**
     * Unwraps systemParaResult and decodes its photo string into a Bitmap through BitmapUtil. On
     * malformed JSON the caller still gets the info object without the fields that were not
     * reached.
     */
    private static void getUserHeadPortraitMd5AndPhoto(JSONObject object, Callback<?> callback) {
        UserHeadPortraitInfo userHeadPortraitInfo = new UserHeadPortraitInfo();
        try {
            String systemParaResult = JsonUtil.getParameter(object, "systemParaResult");
            JSONObject systemPara = new JSONObject(systemParaResult);
            String userHeadPortraitMd5 = JsonUtil.getParameter(systemPara, "photoMD5");
            String userHeadPortrait = JsonUtil.getParameter(systemPara, "photo");
            userHeadPortraitInfo.setUserHeadPortraitMd5(userHeadPortraitMd5);
            userHeadPortraitInfo.setUserHeadPortrait(BitmapUtil.getImage(userHeadPortrait));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }

        @SuppressWarnings("unchecked")
        Callback<UserHeadPortraitInfo> portraitCallback = (Callback<UserHeadPortraitInfo>) callback;
        portraitCallback.handle(userHeadPortraitInfo);
        return;
    }

    /**
     * Success is set only after systemParaResult parses as JSON. Malformed nested JSON still leads
     * to handle being called, but with a result that is not marked successful.
     */
    private static void handleSetGatewayHeadPortraitResult(JSONObject object, Callback callback) {
        SetUserHeadPortraitResult result = new SetUserHeadPortraitResult();
        String systemParaResult = JsonUtil.getParameter(object, "systemParaResult");
        JSONObject systemPara;
        try {
            systemPara = new JSONObject(systemParaResult);
            result.setSuccess(true);
            result.setUserHeadPortraitMd5(JsonUtil.getParameter(systemPara, "photoMD5"));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        callback.handle(result);
    }

    /**
     * The register code comes back as an image: verifyCode is decoded into a Bitmap and paired
     * with the session id that register later requires.
     */
    private static void getVerifyCodeForRegister(JSONObject object, Callback callback) {
        String sessionId = JsonUtil.getParameter(object, "sessionId");
        String verifyCode = JsonUtil.getParameter(object, "verifyCode");
        Bitmap verifyCodeBitmap = BitmapUtil.getImage(verifyCode);
        VerifyCode verifyCodeResult = new VerifyCode(verifyCodeBitmap, sessionId);
        callback.handle(verifyCodeResult);
    }

    /**
     * Only the session id is read from this reply, and no image is built.
     */
    private static void getVerifyCodeForFindpwd(JSONObject object, Callback callback) {
        String sessionId = JsonUtil.getParameter(object, "sessionId");
        VerifyCodeInfo verifyCodeInfo = new VerifyCodeInfo();
        verifyCodeInfo.setSessionId(sessionId);
        callback.handle(verifyCodeInfo);
    }

    /**
     * Shared by 5013 and 5033: only the session id is read, and the image slot stays null.
     */
    private static void getVerifyCodeForBind(JSONObject object, Callback callback) {
        String sessionId = JsonUtil.getParameter(object, "sessionId");
        VerifyCode verifyCodeResult = new VerifyCode(null, sessionId);
        callback.handle(verifyCodeResult);
    }

    private static void handleModifyPassword(Callback callback) {
        ModifyPasswordResult result = new ModifyPasswordResult();
        result.setSuccess(true);
        callback.handle(result);
    }

    private static void handleModifyPasswordWithoutLogin(Callback callback) {
        ModifyPasswordWithoutLoginResult result = new ModifyPasswordWithoutLoginResult();
        result.setSuccess(true);
        callback.handle(result);
    }

    private static void handleFindPassword(Callback callback) {
        FindPasswordResult result = new FindPasswordResult();
        result.setSuccess(true);
        callback.handle(result);
    }

    /**
     * Refreshes the cached LoginBean from the bind reply. It then reports as device id the MAC of
     * the ONT that belongs to the bean's current family id, which parseBindOnts has just chosen.
     * If no ONT matches, success is reported without a device id.
     */
    private void handleBindGatewayResult(JSONObject body, Callback callback) {
        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        parseLoginBean(loginBean, body);
        BindGatewayResult rslt = new BindGatewayResult();
        rslt.setSuccess(true);
        ONTBean ontBean = loginBean.getBindONTMap().get(loginBean.getFamilyId());
        if (ontBean != null) {
            rslt.setDeviceId(ontBean.getMac());
        }
        callback.handle(rslt);
    }

    /**
     * Removes the family from the cached family, ONT and PPPoE maps, which all use family id as
     * key. The current family id is cleared only when it is the one removed, so another current
     * selection survives. A missing LoginBean or missing maps skip the cleanup, but success is
     * still reported.
     */
    private static void handleUnbindGatewayResult(String familyId, Callback callback) {
        // 更新缓存中的LoginBean信息
        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        if (loginBean != null) {
            if (loginBean.getBindFamilyMap() != null) {
                loginBean.getBindFamilyMap().remove(familyId);
            }
            if (loginBean.getBindONTMap() != null) {
                loginBean.getBindONTMap().remove(familyId);
            }
            if (loginBean.getBindPPPoEMap() != null) {
                loginBean.getBindPPPoEMap().remove(familyId);
            }
            // 清空当前的操作familyId
            if (familyId != null && familyId.equals(loginBean.getFamilyId())) {
                loginBean.setFamilyId("");
            }
        }
        UnbindGatewayResult result = new UnbindGatewayResult();
        result.setSuccess(true);
        callback.handle(result);
    }

    /**
     * The new device id is not read from the reply but from the TEMP_MAC preference that
     * replaceGateway wrote before sending, so both sides must use the same key.
     */
    private static void handleReplaceGatewayResult(JSONObject body, Callback callback) {
        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        parseLoginBean(loginBean, body);
        ReplaceGatewayResult rslt = new ReplaceGatewayResult();
        rslt.setSuccess(true);
        rslt.setNewDeviceId(BaseSharedPreferences.getString("TEMP_MAC"));
        callback.handle(rslt);
    }

    /**
     * Registration by ACCOUNT needs no account value. PHONE needs one and embeds it in the packet.
     * Any other account type fails with -8. The 5011 reply carries an image code.
     */
    @Override
    public void getVerifyCodeForRegister(GetVerifyCodeParam codeParam, Callback<VerifyCode> codeCallback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            codeCallback.exception(new ActionException("-9"));
            return;
        }

        if (codeParam == null) {
            codeCallback.exception(new ActionException("-5"));
            return;
        }
        AccountType accountType = codeParam.getAccountType();
        String account = codeParam.getAccount();
        if (accountType == null) {
            codeCallback.exception(new ActionException("-5"));
            return;
        }

        JSONObject body;
        if (AccountType.ACCOUNT == accountType) {
            body = UserWrapper.createVerifyCodePacket(VerifyCodeType.REGISTER_BY_ACCOUNT);
        } else if (AccountType.PHONE == accountType) {
            if (StringUtils.isEmpty(account)) {
                codeCallback.exception(new ActionException("-5"));
                return;
            }
            body = UserWrapper.createVerifyCodePacket(VerifyCodeType.REGISTER_BY_PHONE, codeParam.getAccount());
        } else {
            codeCallback.exception(new ActionException("-8"));
            return;
        }

        String url = RestUtil.getUrl("rest/getVerifyCode?", body);
        postRestRequest(url, Method.GET, 5011, codeCallback, null);
    }

    /**
     * Find type and send type must agree whenever the find type is PHONE or EMAIL; for instance, a
     * PHONE find with an EMAIL send fails with -5. Only the remaining find type lets the caller
     * pick the channel, and for it sendType is passed into the packet.
     */
    @Override
    public void getVerifyCodeForFindpwd(VerifyCodeForFindpwdParam findpwdParam, Callback<VerifyCodeInfo> codeCallback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            codeCallback.exception(new ActionException("-9"));
            return;
        }

        if (findpwdParam == null) {
            codeCallback.exception(new ActionException("-5"));
            return;
        }

        FindType findType = findpwdParam.getFindType();
        SendType sendType = findpwdParam.getSendType();
        String account = findpwdParam.getAccount();
        boolean paramInvalid = findType == null || sendType == null || StringUtils.isEmpty(account) || (findType == FindType.PHONE && sendType != SendType.PHONE)
                || (findType == FindType.EMAIL && sendType != SendType.EMAIL);

        if (paramInvalid) {
            codeCallback.exception(new ActionException("-5"));
            return;
        }

        JSONObject body;
        if (findType == FindType.PHONE) {
            body = UserWrapper.createVerifyCodePacket(VerifyCodeType.FIND_PASSWORD_BY_PHONE, account);
        } else if (findType == FindType.EMAIL) {
            body = UserWrapper.createVerifyCodePacket(VerifyCodeType.FIND_PASSWORD_BY_EMAIL, account);
        } else {
            body = UserWrapper.createVerifyCodePacket(VerifyCodeType.FIND_PASSWORD_BY_ACCOUNT, sendType, account);
        }
        String url = RestUtil.getUrl("rest/getVerifyCode?", body);
        postRestRequest(url, Method.GET, 5012, codeCallback, null);
    }

    /**
     * PHONE and EMAIL bind types select their matching code types, and any other bind type fails
     * with -8. The 5013 reply returns only a session id.
     */
    @Override
    public void getVerifyCodeForBind(VerifyCodeForBindParam bindParam, Callback<VerifyCode> codeCallback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            codeCallback.exception(new ActionException("-9"));
            return;
        }

        if (bindParam == null) {
            codeCallback.exception(new ActionException("-5"));
            return;
        }
        String account = bindParam.getAccount();
        BindType bindType = bindParam.getBindType();
        if (StringUtils.isEmpty(account) || bindType == null) {
            codeCallback.exception(new ActionException("-5"));
            return;
        }

        JSONObject body;
        if (BindType.PHONE == bindType) {
            body = UserWrapper.createVerifyCodePacket(VerifyCodeType.CHECK_USER_BIND_PHONE, account);
        } else if (BindType.EMAIL == bindType) {
            body = UserWrapper.createVerifyCodePacket(VerifyCodeType.CHECK_USER_BIND_EMAIL, account);
        } else {
            codeCallback.exception(new ActionException("-8"));
            return;
        }
        String url = RestUtil.getUrl("rest/getVerifyCode?", body);
        postRestRequest(url, Method.GET, 5013, codeCallback, null);
    }

    /**
     * Chains two requests. The first, 5017, fetches the name, account and photo MD5. Inside its
     * success handler, the second, 5018, fetches the bound phone, email and default flag, which
     * are copied onto the first UserInfo before the caller sees it. A failure in either step ends
     * the chain with that exception, and the init failure also goes through the same wrapper.
     */
    @Override
    public void getUserInfo(Callback<UserInfo> callback) {
        // 先获取用户基本信息，再补充绑定的手机和邮箱信息
        Callback<UserInfo> jobcallback = new Callback<UserInfo>() {
            @Override
            public void handle(final UserInfo userInfo) {
                requestBindUserInfo(new Callback<UserInfo>() {
                    @Override
                    public void handle(UserInfo info) {
                        userInfo.setPhone(info.getPhone());
                        userInfo.setEmail(info.getEmail());
                        userInfo.setDefaultAccount(info.isDefaultAccount());
                        callback.handle(userInfo);
                    }

                    @Override
                    public void exception(ActionException exception) {
                        callback.exception(exception);
                    }
                });

            }

            @Override
            public void exception(ActionException exception) {
                callback.exception(exception);
            }
        };

        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            jobcallback.exception(new ActionException("-9"));
            return;
        }
        JSONObject body = UserWrapper.createGetUserInfoPacket();
        String url = RestUtil.postUrl("rest/systemSettingAPP");
        postRestRequest(url, Request.Method.POST, 5017, jobcallback, body);
    }

    @Override
    @Deprecated
    public void getBindUserInfo(Callback<UserInfo> callback) {
        // Delegates to requestBindUserInfo, so the caller gets only the 5018 data: phone, email
        // and default flag.
        this.requestBindUserInfo(callback);
    }

    /**
     * Used both by getUserInfo's chain and by the deprecated getter. The 5018 reply goes to
     * parseBindUserInfo.
     */
    final void requestBindUserInfo(Callback<UserInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        JSONObject body = UserWrapper.createGetBindUserInfoPacket();
        String url = RestUtil.postUrl("rest/systemSettingAPP");
        postRestRequest(url, Request.Method.POST, 5018, callback, body);
    }

    /**
     * The account is wrapped in a one-field JSON object and encoded into the query. The 5019 reply
     * yields only email and phone.
     */
    @Override
    public void getUserAnonymousBindInfoByAccount(String account, Callback<UserAnonymousBindInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (StringUtils.isEmpty(account)) {
            callback.exception(new ActionException("-5"));
            return;
        }

        JSONObject body = new JSONObject();
        try {
            // With a non-null string key and a String value, org.json's put does not throw, so the
            // catch only logs.
            body.put("account", account);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        String url = RestUtil.getUrl("rest/app/1.0/user/userAnonymousBindInfo?", body);
        postRestRequest(url, Request.Method.GET, 5019, callback, null);
    }

    /**
     * First checks that gatewayId names a family in the cached LoginBean, failing with 016
     * otherwise. It then logs in to the new device by its MAC, and only on success stores the
     * credentials and sends the replace packet. That packet holds the old family's id and name,
     * the old gateway id and the new MAC. The 5005 reply refreshes the cached bean.
     */
    @Override
    public void replaceGateway(final String gatewayId, final ReplaceGatewayParam replaceGatewayParam, final Callback<ReplaceGatewayResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        if (loginBean == null) {
            callback.exception(new ActionException("-10"));
            return;
        }
        ActionException exception = new ActionException("-5");

        if (StringUtils.isEmpty(gatewayId) || replaceGatewayParam == null || StringUtils.isEmpty(replaceGatewayParam.getDeviceMac())
                || StringUtils.isEmpty(replaceGatewayParam.getGatewayAdminPassword())) {
            callback.exception(exception);
            return;
        }

        // 校验MAC是否存在
        final FamilyBean familyBean = loginBean.getFamilyBean(gatewayId);
        if (familyBean == null) {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }

        // 登录网关，保存网关本地管理员登录信息
        ControllerService controllerService = new ControllerService();
        LoginGatewayParam loginGatewayParam = new LoginGatewayParam();
        loginGatewayParam.setGatewayAdminAccount(replaceGatewayParam.getGatewayAdminAccount());
        loginGatewayParam.setGatewayAdminPassword(replaceGatewayParam.getGatewayAdminPassword());
        Callback loginResultCallback = new Callback() {
            @Override
            public void handle(Object loginResult) {
                // TEMP_MAC must be written before the request goes out, because
                // handleReplaceGatewayResult reads it back as the new device id when the reply
                // arrives.
                BaseSharedPreferences.setString("TEMP_MAC", replaceGatewayParam.getDeviceMac());
                BaseSharedPreferences.setString("LOCAL_USER_NAME", replaceGatewayParam.getGatewayAdminAccount());
                BaseSharedPreferences.setString("LOCAL_USER_PWD", replaceGatewayParam.getGatewayAdminPassword());

                JSONObject body = UserWrapper.createReplaceOntPacket(familyBean.getFamilyId(), familyBean.getFamilyName(), gatewayId,
                        replaceGatewayParam.getDeviceMac());
                String url = RestUtil.getUrl("rest/app/1.0/replaceONT?", body);
                postRestRequest(url, Request.Method.GET, 5005, callback, body);
            }

            @Override
            public void exception(ActionException exception) {
                callback.exception(exception);
            }
        };
        controllerService.loginAssignedGateway(replaceGatewayParam.getDeviceMac(), loginGatewayParam, loginResultCallback);
    }

    /**
     * Turns the MAC into its family id through the cached LoginBean and asks for extended family
     * info with a one-element familyIDList. systemPara is embedded as a string rather than as a
     * nested object, the same form setGatewayNickname uses.
     */
    @Override
    public void getBalanceInfo(String gatewayMac, Callback<BalanceInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        JSONObject body = UserWrapper.creatBasicData();
        JSONObject systemPara = new JSONObject();
        try {
            LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
            if (loginBean == null) {
                callback.exception(new ActionException("-5"));
                return;
            }
            // 校验MAC是否存在
            FamilyBean familyBean = loginBean.getFamilyBean(gatewayMac);
            if (familyBean == null) {
                callback.exception(new ActionException("016", "Invalid MAC"));
                return;
            }
            String familyId = familyBean.getFamilyId();
            JSONArray familyIDList = new JSONArray();
            familyIDList.put(familyId);
            systemPara.put("setType", "GET_FAMILY_EXT_INFO");
            systemPara.put("familyIDList", familyIDList);
            body.put("systemPara", systemPara.toString());
        } catch (JSONException e) {
            callback.exception(new ActionException("-5"));
        }
        String url = RestUtil.getUrl("rest/systemSettingAPP", body);
        postRestRequest(url, Method.GET, 5023, callback, body);
    }

    @Override
    public void transferAdminRights(String gatewayId, TransferAdminRightsParam transferAdminRightsParam, Callback<TransferAdminRightsResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (StringUtils.isEmpty(gatewayId)) {
            callback.exception(new ActionException("-5"));
            return;
        }
    }

    /**
     * gatewayId is checked only for emptiness. The verification code packet uses the
     * transfer-admin-rights type, and the 5033 reply returns only a session id.
     */
    @Override
    public void getVerifyCodeForTransferAdminRights(String gatewayId, Callback<VerifyCode> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (StringUtils.isEmpty(gatewayId)) {
            callback.exception(new ActionException("-5"));
            return;
        }
        JSONObject body = UserWrapper.createVerifyCodePacket(VerifyCodeType.TRANSFER_ADMIN_RIGHTS);
        String url = RestUtil.getUrl("rest/getVerifyCode?", body);
        postRestRequest(url, Request.Method.GET, 5033, callback, body);
    }

    /**
     * Sends the account under the key accoutID and the password under pwd in a POST body built on
     * the basic data packet. Both values must be non-empty. A 5024 reply yields a successful
     * result.
     */
    @Override
    public void modifySubAccountPwd(String familyMac, ModifySubAccountPwdParam modifySubAccountPwdParam, Callback<ModifySubAccountPwdResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (StringUtils.isEmpty(modifySubAccountPwdParam.getAccount()) || StringUtils.isEmpty(modifySubAccountPwdParam.getPassword())) {
            callback.exception(new ActionException("-5"));
            return;
        }
        JSONObject body = UserWrapper.creatBasicData();
        try {
            body.put("accoutID", modifySubAccountPwdParam.getAccount());
            body.put("pwd", modifySubAccountPwdParam.getPassword());
        } catch (JSONException e) {
            callback.exception(new ActionException("-5"));
            return;
        }
        String url = RestUtil.postUrl("rest/app/1.0/user/modifySubAccountPwd");
        postRestRequest(url, Method.POST, 5024, callback, body);
    }

    /**
     * The caller names a member by user account, but the comment request needs the account id. So
     * it first fetches the family's members with 5025 and looks the account up; no match fails
     * with 082 before anything is changed. An empty or null comment is sent as an empty string,
     * and the 5029 reply yields a successful result.
     */
    @Override
    public void setUserComment(String familyMac, final SetUserCommentParam setUserCommentParam, Callback<SetUserCommentResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        if (loginBean == null) {
            callback.exception(new ActionException("-10"));
            return;
        }
        if (StringUtils.isEmpty(familyMac)) {
            callback.exception(new ActionException("-5"));
            return;
        }
        final FamilyBean familyBean = loginBean.getFamilyBean(familyMac);
        if (familyBean == null) {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }

        if (setUserCommentParam == null) {
            callback.exception(new ActionException("-5"));
            return;
        }
        final String account = setUserCommentParam.getAccount();
        if (StringUtils.isEmpty(account)) {
            callback.exception(new ActionException("082"));
            return;
        }
        final String comment = setUserCommentParam.getComment();
        requestFamilyMembers(familyBean.getFamilyId(), new Callback<List<MemberFullInfo>>() {
            @Override
            public void handle(List<MemberFullInfo> infos) {
                String accountId = "";
                for (MemberFullInfo info : infos) {
                    if (account.equals(info.getUserAccount())) {
                        accountId = info.getAccountId();
                        break;
                    }
                }

                if (StringUtils.isEmpty(accountId)) {
                    callback.exception(new ActionException("082"));
                    return;
                }

                String content = "";
                if (!StringUtils.isEmpty(comment)) {
                    content = comment;
                }
                JSONObject body = UserWrapper.createSetUserCommentPacket(accountId, content);
                String url = RestUtil.getUrl("rest/modifyAccountRemark?", body);
                postRestRequest(url, Method.GET, 5029, callback, body);
            }

            @Override
            public void exception(ActionException exception) {
                callback.exception(exception);
            }
        });
    }

    /**
     * Turns the MAC into a family id and sends SET_FAMILY_NAME with systemPara serialized as a
     * string inside the POST body. The nickname must be non-empty, and a 5030 reply yields a
     * successful result.
     */
    @Override
    public void setGatewayNickname(String familyMac, String nickname, Callback<SetGatewayNicknameResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (StringUtils.isEmpty(familyMac) || StringUtils.isEmpty(nickname)) {
            callback.exception(new ActionException("-5"));
            return;
        }

        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        if (loginBean == null) {
            callback.exception(new ActionException("-5"));
            return;
        }

        // 校验MAC是否存在
        FamilyBean familyBean = loginBean.getFamilyBean(familyMac);
        if (familyBean == null) {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }

        String familyId = familyBean.getFamilyId();
        JSONObject body = UserWrapper.creatBasicData();
        try {
            JSONObject systemPara = new JSONObject();
            systemPara.put("setType", "SET_FAMILY_NAME");
            systemPara.put("familyID", familyId);
            systemPara.put("name", nickname);
            body.put("systemPara", systemPara.toString());
        } catch (JSONException e) {
            callback.exception(new ActionException("-5"));
            return;
        }
        String url = RestUtil.postUrl("rest/systemSettingAPP");
        postRestRequest(url, Method.POST, 5030, callback, body);
    }

    /**
     * Adds a member to the family found by MAC, with that family's admin account as the manager.
     * Account, password, phone and email are copied from the param without checks. A 5034 reply
     * yields a successful CreateSubAccountResult.
     */
    @Override
    public void createSubAccount(String familyMac, CreateSubAccountParam createSubAccountParam, Callback<CreateSubAccountResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        if (loginBean == null) {
            callback.exception(new ActionException("-5"));
            return;
        }

        // 校验MAC是否存在
        FamilyBean familyBean = loginBean.getFamilyBean(familyMac);
        if (familyBean == null) {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }

        String familyId = familyBean.getFamilyId();
        JSONObject body = UserWrapper.creatBasicData();
        try {
            body.put("familyID", familyId);
            body.put("manageraccount", familyBean.getAdminAccount());
            body.put("account", createSubAccountParam.getAccount());
            body.put("psw", createSubAccountParam.getPassword());
            body.put("phone", createSubAccountParam.getPhone());
            body.put("email", createSubAccountParam.getEmail());
        } catch (JSONException e) {
            callback.exception(new ActionException("-5"));
            return;
        }
        String url = RestUtil.getUrl("rest/app/1.0/family/CreateFamilyMember?", body);
        postRestRequest(url, Method.POST, 5034, callback, body);
    }

    /**
     * Common sender: wraps the URL, method, service number and callback in a Request tagged with
     * this service and the number processResult dispatches on. The body is attached only for POST;
     * for GET the body argument is ignored, so the data must already be in the URL. The queue is
     * started after every add.
     */
    private void postRestRequest(String url, Method method, int serviceNumber, Callback<?> callback, JSONObject body) {
        Request request = new Request<>();
        request.setMethod(method);
        request.setCallback(callback);
        request.setService(this);
        request.setServiceNumber(serviceNumber);
        request.setUrl(url);

        if (method == Method.POST) {
            if (body == null) {
                callback.exception(new ActionException("-7", "POST method no body"));
            } else {
                request.setBody(body.toString());
            }
        }

        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.add(request);
        requestQueue.start();
        // Only the part before ? is logged, so the query string, which can hold encoded passwords
        // and codes, stays out of the log. Example: rest/findPassword?x=1 is logged as
        // rest/findPassword.
        int queryStart = url == null ? -1 : url.indexOf('?');
        Logger.info("UserrService", "[Request]::" + (queryStart < 0 ? url : url.substring(0, queryStart)));
    }

    /**
     * Fetches the full member list of a family by sending an empty accountIDList. The 5025 reply
     * is parsed by parseMemberFullInfos, and callers use the result to turn user accounts into
     * account ids.
     */
    private void requestFamilyMembers(String familyId, Callback<List<MemberFullInfo>> callback) {
        JSONArray accountIDList = new JSONArray();
        JSONObject body = UserWrapper.createGetFamilyAccountInfoPacket(familyId, accountIDList);
        String url = RestUtil.getUrl("rest/getFamilyAccountInfo?", body);
        postRestRequest(url, Method.GET, 5025, callback, body);
    }

    /**
     * Turns the MAC into a family id, reuses the family-member request, and narrows the result
     * through MemberInfoCallback.
     */
    @Override
    public void getUserInfoListByGateway(String familyMac, final Callback<List<MemberInfo>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        if (loginBean == null) {
            callback.exception(new ActionException("-10"));
            return;
        }
        if (StringUtils.isEmpty(familyMac)) {
            callback.exception(new ActionException("-5"));
            return;
        }
        FamilyBean familyBean = loginBean.getFamilyBean(familyMac);
        if (familyBean == null) {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }
        String familyId = familyBean.getFamilyId();
        requestFamilyMembers(familyId, new MemberInfoCallback(callback));
    }

    /**
     * Adapts the member-list callback: each MemberFullInfo goes into the caller's list unchanged
     * as a MemberInfo, in the same order, and exceptions pass straight through. As a static nested
     * class it keeps no reference to the service.
     */
    private static final class MemberInfoCallback implements Callback<List<MemberFullInfo>> {
        private Callback<List<MemberInfo>> callback;

        public MemberInfoCallback(Callback<List<MemberInfo>> callback) {
            this.callback = callback;
        }

        @Override
        public void handle(List<MemberFullInfo> fullInfos) {
            List<MemberInfo> infos = new ArrayList<>();
            for (MemberFullInfo fullInfo : fullInfos) {
                infos.add(fullInfo);
            }
            callback.handle(infos);
        }

        @Override
        public void exception(ActionException exception) {
            callback.exception(exception);
        }
    }

    /**
     * Only phone-based sharing is accepted: both the account type and the send type must be PHONE,
     * otherwise -5. Each ShareGatewayAccount becomes an entry with bindingParam and nikeName, and
     * the account type value is passed for both type arguments of the packet.
     * parseShareGatewayResult splits the 5026 reply into successes and failures.
     */
    @Override
    public void shareGateway(String familyMac, ShareGatewayParam shareGatewayParam, Callback<ShareGatewayResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        if (loginBean == null) {
            callback.exception(new ActionException("-10"));
            return;
        }

        boolean invaliedParams = StringUtils.isEmpty(familyMac) || shareGatewayParam == null || shareGatewayParam.getAccountInfoList() == null
                || AccountType.PHONE != shareGatewayParam.getAccountType() || SendType.PHONE != shareGatewayParam.getSendType();
        if (invaliedParams) {
            callback.exception(new ActionException("-5"));
            return;
        }

        FamilyBean familyBean = loginBean.getFamilyBean(familyMac);
        if (familyBean == null) {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }

        JSONArray accountInfoList = new JSONArray();
        try {
            for (ShareGatewayAccount child : shareGatewayParam.getAccountInfoList()) {
                JSONObject account = new JSONObject();
                account.put("bindingParam", child.getAccount());
                account.put("nikeName", child.getComment());
                accountInfoList.put(account);
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the entries built so far are still sent.
            Logger.error(TAG, "", e);
        }
        JSONObject body = UserWrapper.createAddFamilyUsersPacket(familyBean.getFamilyId(), shareGatewayParam.getAccountType().getValue(), accountInfoList, shareGatewayParam
                .getAccountType().getValue());
        String url = RestUtil.getUrl("rest/addFamilyUsers?", body);
        postRestRequest(url, Method.GET, 5026, callback, body);
    }

    /**
     * Turns the given user accounts into account ids through the family member list, then deletes
     * those ids. Empty accounts and accounts with no matching member are skipped without error, so
     * the request may carry fewer ids than accounts, or none at all.
     */
    @Override
    public void unshareGateway(String familyMac, final UnshareGatewayParam unshareGatewayParam, final Callback<UnshareGatewayResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        if (loginBean == null) {
            callback.exception(new ActionException("-10"));
            return;
        }

        boolean invalidParams = StringUtils.isEmpty(familyMac) || unshareGatewayParam == null || unshareGatewayParam.getAccountList() == null;
        if (invalidParams) {
            callback.exception(new ActionException("-5"));
            return;
        }

        final FamilyBean familyBean = loginBean.getFamilyBean(familyMac);
        if (familyBean == null) {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }

        requestFamilyMembers(familyBean.getFamilyId(), new Callback<List<MemberFullInfo>>() {
            @Override
            public void handle(List<MemberFullInfo> memberFullInfos) {
                JSONArray accounIDList = new JSONArray();
                for (String account : unshareGatewayParam.getAccountList()) {
                    if (StringUtils.isEmpty(account)) {
                        continue;
                    }
                    for (MemberFullInfo member : memberFullInfos) {
                        if (account.equals(member.getUserAccount())) {
                            accounIDList.put(member.getAccountId());
                        }
                    }
                }
                JSONObject body = UserWrapper.createDelFamilyUsersPacket(familyBean.getFamilyId(), accounIDList);
                String url = RestUtil.getUrl("rest/delFamilyUsers?", body);
                postRestRequest(url, Method.GET, 5027, callback, body);
            }

            @Override
            public void exception(ActionException exception) {
                callback.exception(exception);
            }
        });
    }

    /**
     * Leaves the family found by MAC; a 5028 reply yields a successful QuitShareGatewayResult.
     */
    @Override
    public void quitShareGateway(String familyMac, Callback<QuitShareGatewayResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        if (loginBean == null) {
            callback.exception(new ActionException("-10"));
            return;
        }

        ActionException e = new ActionException("-5");
        if (StringUtils.isEmpty(familyMac)) {
            callback.exception(e);
            return;
        }

        FamilyBean familyBean = loginBean.getFamilyBean(familyMac);
        if (familyBean == null) {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }

        JSONObject body = UserWrapper.createQuitFamilyPacket(familyBean.getFamilyId());
        String url = RestUtil.getUrl("rest/quitFamily?", body);
        postRestRequest(url, Method.GET, 5028, callback, body);
    }

    /**
     * Works in two steps. The member list first maps each requested account to an account id,
     * keeping an empty id when none is found. Then a photo request for the found ids is sent, with
     * the list of requested accounts stored in the tour params under ALL. fillMemberHeadPortraits
     * later returns one entry per requested account in request order, so accounts without an id
     * come back with reason 082.
     */
    @Override
    public void getUserHeadPortraitList(String familyMac, final List<String> accounts, final Callback<List<UserHeadPortraitInfo>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        if (loginBean == null) {
            callback.exception(new ActionException("-10"));
            return;
        }

        ActionException e = new ActionException("-5");
        if (StringUtils.isEmpty(familyMac) || accounts == null || accounts.isEmpty()) {
            callback.exception(e);
            return;
        }

        FamilyBean familyBean = loginBean.getFamilyBean(familyMac);
        if (familyBean == null) {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }

        // 优先获取所有accountID
        requestFamilyMembers(familyBean.getFamilyId(), new Callback<List<MemberFullInfo>>() {
            @Override
            public void handle(List<MemberFullInfo> allInfo) {
                List<MemberFullInfo> members = new ArrayList<>();
                List<String> accountIDList = new ArrayList<>();
                for (String account : accounts) {
                    MemberFullInfo info = new MemberFullInfo();
                    info.setUserAccount(account);
                    info.setAccountId("");
                    for (MemberFullInfo iInfo : allInfo) {
                        if (iInfo.getUserAccount().equals(account)) {
                            accountIDList.add(iInfo.getAccountId());
                            info.setAccountId(iInfo.getAccountId());
                        }
                    }
                    members.add(info);
                }

                // 再获取头像List
                JSONObject body = UserWrapper.createGetHeadPortraitsListPacket(accountIDList);
                // This request is sent through sendRequest with a relative URL, not through
                // postRestRequest. The tour params must be set before sending, because the 5031
                // handler reads them when the reply arrives.
                Request<List<UserHeadPortraitInfo>> request = new Request<>(UserService.this, 5031, Method.GET,
                        "rest/getUserPhoto?", body, callback);
                Map<Object, Object> extralmap = new HashMap<>();
                extralmap.put("ALL", members);
                request.setTourParams(extralmap);
                sendRequest(request);
            }

            @Override
            public void exception(ActionException exception) {
                callback.exception(exception);
            }
        });
    }

    /**
     * Reuses the bind-user-info packet with the ACCOUNT type and no code or session id to set a
     * new account name. The reply is routed by 5036 rather than 5008, so it yields a
     * SetUserAccountResult.
     */
    @Override
    public void setUserAccount(String newAccout, Callback<SetUserAccountResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (StringUtils.isEmpty(newAccout)) {
            callback.exception(new ActionException("-5", "newUserAccount is empty!"));
            return;
        }

        JSONObject body = UserWrapper.createBindUserInfoPacket(AccountType.ACCOUNT.getValue(), newAccout, null, null);
        String url = RestUtil.postUrl("rest/systemSettingAPP");
        postRestRequest(url, Request.Method.POST, 5036, callback, body);
    }
}
