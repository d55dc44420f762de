/*
 * Exposes the SDK's static entry points: a factory that builds service objects from their
 * interface type, two ways to initialise (from given parameters, or from an app-supplied token
 * when no valid login is found), and login, logout and login checks against the REST server. The
 * init methods cache the context, server, port and locale, clear per-session preferences, and
 * settle the phone MAC and telephony values that later requests use. Login-related calls build a
 * GET request with a service number and put it on the shared request queue. A new instance of this
 * class is set as each request's service, and its doResponse turns the JSON reply into the result
 * for that service number. Token, client id and account are kept in BaseSharedPreferences between
 * calls.
 */
package com.huawei.netopen.mobile.sdk.impl;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.FamilyBean;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.entity.ONTBean;
import com.huawei.netopen.common.entity.PPPoEBean;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.GetTokenHandle;
import com.huawei.netopen.mobile.sdk.IService;
import com.huawei.netopen.mobile.sdk.impl.service.app.ApplicationService;
import com.huawei.netopen.mobile.sdk.impl.service.controller.ControllerService;
import com.huawei.netopen.mobile.sdk.impl.service.diagnosis.DiagnosisService;
import com.huawei.netopen.mobile.sdk.impl.service.gateway.FindService;
import com.huawei.netopen.mobile.sdk.impl.service.message.MessageService;
import com.huawei.netopen.mobile.sdk.impl.service.smarthome.CameraSnapshotService;
import com.huawei.netopen.mobile.sdk.impl.service.smarthome.DeviceMetaService;
import com.huawei.netopen.mobile.sdk.impl.service.smarthome.DeviceService;
import com.huawei.netopen.mobile.sdk.impl.service.smarthome.SceneService;
import com.huawei.netopen.mobile.sdk.impl.service.smarthome.SmarthomeEngineService;
import com.huawei.netopen.mobile.sdk.impl.service.speedtest.TestSpeedService;
import com.huawei.netopen.mobile.sdk.impl.service.system.SystemService;
import com.huawei.netopen.mobile.sdk.impl.service.user.UserService;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.RequestQueue;
import com.huawei.netopen.mobile.sdk.network.Response;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.CloudInitParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.AppAuthParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.AppAuthResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.GatewayInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.HwAuthInitParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.HwAuthResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.IsLoginedResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.LoginInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.LoginParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.LogoutResult;
import com.huawei.netopen.mobile.sdk.wrapper.LoginWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only sendRequest creates instances, through the private constructor; every other member is
 * static.
 */
public final class HwNetopenMobileSDKImpl implements IService {

    static final String TAG = HwNetopenMobileSDKImpl.class.getName();

    /**
     * Maps a service interface's fully qualified name to the no-argument constructor of its
     * implementation; getService fills it on first use.
     */
    private static final Map<String, Constructor<?>> serviceConstructors = new HashMap<>();

    /**
     * Shared by isLogined, login and SdkInitTask when they build request packets; it stays null
     * until initPhoneMac has run from one of the init methods.
     */
    private static String phoneMac;

    /**
     * Kept private so callers use the static API; sendRequest still creates an instance to handle
     * each response.
     */
    private HwNetopenMobileSDKImpl() {
    }

    /**
     * get sdk service by service interface
     *
     * @param serviceInterface
     * Service interface
     * @param <T>
     * Service type
     * @return Service instance
     */
    public static <T> T getService(Class<T> serviceInterface) {
        // A null interface yields null rather than an exception.
        if (null == serviceInterface) {
            return null;
        }
        // The table is built once, on the first call that finds it empty, so later calls only look
        // it up.
        if (serviceConstructors.isEmpty()) {
            try {
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.app.IApplicationService",
                        ApplicationService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.controller.IControllerService",
                        ControllerService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.diagnosis.IDiagnosisService",
                        DiagnosisService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.gateway.IFindService",
                        FindService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.message.IMessageService",
                        MessageService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.smarthome.ICameraSnapshotService",
                        CameraSnapshotService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.smarthome.IDeviceService",
                        DeviceService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.smarthome.IDeviceMetaService",
                        DeviceMetaService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.smarthome.ISmarthomeEngineService",
                        SmarthomeEngineService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.smarthome.ISceneService",
                        SceneService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.speedtest.ITestSpeedService",
                        TestSpeedService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.user.IUserService",
                        UserService.class.getConstructor());
                serviceConstructors.put("com.huawei.netopen.mobile.sdk.service.system.ISystemService",
                        SystemService.class.getConstructor());
            } catch (NoSuchMethodException e) {
                Logger.error(TAG, "", e);
            }
        }
        Object instantiatedObject = null;
        try {
            // Lookup is by name, so the mapped constructor is used whenever the caller passes one
            // of the listed interface classes.
            String interfaceName = serviceInterface.getName();
            Constructor<?> serviceConstructor;
            if (serviceConstructors.containsKey(interfaceName)) {
                serviceConstructor = serviceConstructors.get(interfaceName);
            } else {
                // A name that is not mapped falls back to the passed class's own public
                // no-argument constructor, so a concrete class can be given directly; for an
                // interface this throws NoSuchMethodException, which is logged, and null is
                // returned.
                serviceConstructor = serviceInterface.getConstructor();
            }
            // Each call builds a new object; no instance is cached or shared between calls.
            instantiatedObject = serviceConstructor.newInstance();
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            Logger.error(TAG, "", e);
        }

        // Null here means the constructor lookup or the instantiation failed and the error has
        // already been logged.
        return instantiatedObject == null ? null : (T) instantiatedObject;
    }

    /**
     * third party authentication to initialize
     *
     * @param hwAuthInitParam
     * Third party authentication information
     * @param initCallback
     * Asynchronous callback
     */
    public static void initWithHwAuth(HwAuthInitParam hwAuthInitParam, Callback<HwAuthResult> initCallback) {
        // The context, a non-empty server, a port of zero or more and a locale are all needed; if
        // any is missing the callback gets "-5" and nothing is cached or cleared.
        boolean isInvalid = hwAuthInitParam == null || hwAuthInitParam.getCtx() == null
                || StringUtils.isEmpty(hwAuthInitParam.getNetopenServer()) || hwAuthInitParam.getPort() < 0
                || hwAuthInitParam.getLocale() == null;
        if (isInvalid) {
            initCallback.exception(new ActionException("-5"));
            return;
        }
        // Caching comes first so the later steps and all later requests read the new server, port
        // and context.
        cacheInitParams(hwAuthInitParam.getCtx(), hwAuthInitParam.getNetopenServer(), hwAuthInitParam.getPort(),
                hwAuthInitParam.getLocale());
        // Drops values kept from an earlier session (temporary SN and MAC, cloud data, family id
        // and so on), so a fresh init does not reuse them.
        clearCachedPrefs();

        // The phone MAC must be set before any login packet is built, because those packets
        // include it.
        initPhoneMac();

        saveTelephonyInfo(hwAuthInitParam.getCtx());

        // Success is reported at once; this path makes no network call and does not check whether
        // a user is logged in.
        HwAuthResult initResult = new HwAuthResult();
        initResult.setSuccess(true);
        initCallback.handle(initResult);
    }

    /**
     * Prefers the MAC saved by an earlier run; only when none is stored does it ask Util, and it
     * saves that value so later runs reuse it.
     */
    private static void initPhoneMac() {
        phoneMac = BaseSharedPreferences.getString("phoneMac");
        if (StringUtils.isEmpty(phoneMac)) {
            phoneMac = Util.getPhoneMac();
            if (StringUtils.isEmpty(phoneMac)) {
                // When no MAC can be found, a fixed string of twelve zeros is used but not saved,
                // so the next init tries the lookup again.
                phoneMac = "000000000000";
            } else {
                BaseSharedPreferences.setString("phoneMac", phoneMac);
            }
        }
    }

    /**
     * Stores the device id under "telIMEI" and the software version under "ver", using an empty
     * string when the platform gives null.
     */
    private static void saveTelephonyInfo(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        // Reading the device id can throw SecurityException when the app lacks the permission; the
        // catch keeps init going, and the value stays null.
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // current platform versions refuse the device id to ordinary apps; it is stored empty
        }
        // Null becomes an empty string so readers of these keys never get null from this write.
        BaseSharedPreferences.setString("telIMEI", imei == null ? "" : imei);
        BaseSharedPreferences.setString("ver",
                tm.getDeviceSoftwareVersion() == null ? "" : tm.getDeviceSoftwareVersion());
    }

    /**
     * Both init paths funnel through here, so the singleton cache always holds the parameters of
     * the most recent init.
     */
    private static void cacheInitParams(Context ctx, String netopenServer, int port, Locale locale) {
        MobileSDKInitalCache.getInstance().setCtx(ctx);
        MobileSDKInitalCache.getInstance().setNetopenServer(netopenServer);
        MobileSDKInitalCache.getInstance().setPort(port);
        MobileSDKInitalCache.getInstance().setLocale(locale);
    }

    /**
     * Only these keys are removed; "token", "clientId", "account" and "mac" are kept, which lets
     * isLogined reuse a stored session after a new init.
     */
    private static void clearCachedPrefs() {
        BaseSharedPreferences.remove("IsOntBindsearch");
        BaseSharedPreferences.remove("OntSupportSSL");
        BaseSharedPreferences.remove("TEMP_SN");
        BaseSharedPreferences.remove("TEMP_MAC");
        BaseSharedPreferences.remove("cs_accessToken");
        BaseSharedPreferences.remove("CLOUD_APP_DATA");
        BaseSharedPreferences.remove("cloudType");
        BaseSharedPreferences.remove("familyID");
        BaseSharedPreferences.remove("cameraSnapshotListData");
    }

    /**
     * Judge whether to have logged in
     *
     * @param initCallback
     * Asynchronous callback
     */
    public static void isLogined(final Callback<IsLoginedResult> initCallback) {

        // The check relies on MobileSDKInitalCache knowing whether an init ran; if it did not, the
        // callback gets "-9" and no request is sent.
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            initCallback.exception(new ActionException("-9"));
            return;
        }

        // Without both a stored token and a client id there is nothing to check, so the answer
        // "not logged in" is given locally with no request.
        String token = BaseSharedPreferences.getString("token");
        String clientId = BaseSharedPreferences.getString("clientId");
        if (StringUtils.isEmpty(token) || StringUtils.isEmpty(clientId)) {
            IsLoginedResult isLoginedResult = new IsLoginedResult();
            isLoginedResult.setSuccess(false);
            initCallback.handle(isLoginedResult);
        } else {
            // With stored credentials the server decides; the reply comes back in doResponse as
            // service 1005 and yields success with LoginInfo, or success false for a login-invalid
            // error code.
            JSONObject checkLoginPacket = LoginWrapper.createCheckLoginedPacket(phoneMac);
            String url = RestUtil.getUrl("rest/checkLoginNew?", checkLoginPacket);
            sendRequest(url, 1005, initCallback);
        }
    }

    /**
     * log in
     *
     * @param loginParam
     * Information required to log in
     * @param initCallback
     * Asynchronous callback
     */
    public static void login(LoginParam loginParam, final Callback<LoginInfo> initCallback) {
        // The same init check as isLogined: "-9" and no request if init has not run.
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            initCallback.exception(new ActionException("-9"));
            return;
        }

        // A null param and an empty account or password both give "-5", each with its own message,
        // before anything is stored.
        if (loginParam == null) {
            initCallback.exception(new ActionException("-5", "loginParam is empty!"));
            return;
        }

        String userName = loginParam.getAccount();
        String password = loginParam.getPassword();
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            initCallback.exception(new ActionException("-5", "userName or password is empty!"));
            return;
        }

        // The account is saved before the request is sent, so it is kept even if the server
        // rejects the login.
        BaseSharedPreferences.setString("account", userName);
        JSONObject loginPacket = LoginWrapper.createLoginPacket(userName, password, phoneMac);
        String url = RestUtil.getUrl("rest/checkLoginNew?", loginPacket);

        // Service number 1007 makes doResponse store the returned token and client id and hand a
        // LoginInfo to this callback.
        sendRequest(url, 1007, initCallback);

    }

    /**
     * log out
     *
     * @param initCallback
     * Asynchronous callback
     */
    public static void logout(final Callback<LogoutResult> initCallback) {
        // Logout needs a prior init but not a stored token; the packet comes from LoginWrapper
        // alone.
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            initCallback.exception(new ActionException("-9"));
            return;
        }
        JSONObject logoutPacket = LoginWrapper.createLogoutPacket();
        String url = RestUtil.getUrl("rest/loginOut?", logoutPacket);

        // Under service number 1006, doResponse clears the local login state both on success and
        // on a login-invalid error code, so a session the server has already ended still ends in a
        // successful logout.
        sendRequest(url, 1006, initCallback);

    }

    /**
     * Handles every reply to a request made by sendRequest; the request's service number chooses
     * how the JSON is read and which result type goes to the callback.
     */
    @Override
    public void doResponse(Request request, Response response) {
        String jsonData = response.getResponseStr();

        // the response body carries the login token, so it is not logged
        Logger.info(TAG, "[Response][" + request.getServiceNumber() + "]");

        // An exception set on the response ends handling at once; it is cast to ActionException,
        // so the code expects any exception placed here to be of that type.
        Exception exception = response.getException();
        Callback callback = request.getCallback();
        // handle exception from upper layer
        if (exception != null) {
            callback.exception((ActionException) exception);
            return;
        }

        // handle error response
        if (StringUtils.isEmpty(jsonData) || "{}".equals(jsonData)) {
            // An empty body and an empty JSON object are both treated as no data and reported as
            // "-6".
            callback.exception(new ActionException("-6"));
            return;
        }

        // handle normal response
        try {
            // Parsing fails with JSONException for a body that is not a JSON object; the catch
            // below reports it as "-7" with the parser's message.
            JSONObject jsonObject = new JSONObject(jsonData);
            String errCode = RestUtil.getErrorCode(jsonObject);
            // Error code "0" means success; the other branches below handle login-invalid codes
            // and any other error.
            if ("0".equals(errCode)) {
                // For 1008 the callback gets the reply's JSON text as it is, with no parsing into
                // beans.
                if (1008 == request.getServiceNumber()) {
                    callback.handle(jsonObject.toString());
                } else if (1006 == request.getServiceNumber()) {
                    // A successful logout (1006) clears the stored token, client id and cached
                    // login bean, then reports LogoutResult success.
                    clearLoginState(callback);
                } else {
                    // Remaining success cases (1003, 1005, 1007) carry login data; parseLoginBean
                    // also saves the first ONT MAC under "mac" when the reply has an ONT list.
                    LoginBean loginBean = parseLoginBean(jsonObject);
                    // A reply that omits the token keeps the stored one: if returnToken is empty,
                    // the bean takes the token saved by an earlier login, so the callback still
                    // sees a usable value. The client id below follows the same rule.
                    if (!StringUtils.isEmpty(loginBean.getToken())) {
                        BaseSharedPreferences.setString("token", loginBean.getToken());
                    } else {
                        loginBean.setToken(BaseSharedPreferences.getString("token"));
                    }

                    if (!StringUtils.isEmpty(loginBean.getClientId())) {
                        BaseSharedPreferences.setString("clientId", loginBean.getClientId());
                    } else {
                        loginBean.setClientId(BaseSharedPreferences.getString("clientId"));
                    }

                    // The family id is written only when present; otherwise any value already
                    // stored under "familyID" is left as it is.
                    if (!StringUtils.isEmpty(loginBean.getFamilyId())) {
                        BaseSharedPreferences.setString("familyID", loginBean.getFamilyId());
                    }
                    // The merged bean becomes the cached login state that later requests can read.
                    MobileSDKInitalCache.getInstance().setLoginBean(loginBean);

                    CloudInitParam cloudInitParam = new CloudInitParam();
                    cloudInitParam.setCtx(MobileSDKInitalCache.getInstance().getCtx());
                    cloudInitParam.setDeviceId(BaseSharedPreferences.getString("mac"));
                    cloudInitParam.setNetopenClientId(BaseSharedPreferences.getString("clientId"));
                    cloudInitParam.setNetopenFamilyId(loginBean.getFamilyId());
                    cloudInitParam.setNetopenIp(MobileSDKInitalCache.getInstance().getNetopenServer());
                    cloudInitParam.setNetopenPort(MobileSDKInitalCache.getInstance().getPort());
                    cloudInitParam.setToken(BaseSharedPreferences.getString("token"));
                    // Service 1003 comes from SdkInitTask during app-auth init, so the callback
                    // expects an AppAuthResult rather than login details.
                    if (1003 == request.getServiceNumber()) {
                        AppAuthResult hwauthResult = new AppAuthResult();
                        hwauthResult.setSuccess(true);
                        callback.handle(hwauthResult);
                    } else if (1007 == request.getServiceNumber()
                            || 1005 == request.getServiceNumber()) {
                        // Both an explicit login (1007) and a successful login check (1005) build
                        // the same LoginInfo from the parsed bean.
                        LoginInfo loginInfo = new LoginInfo();
                        loginInfo.setEmail(loginBean.getEmail());
                        loginInfo.setDefaultAccount(loginBean.isDefaultAccount());
                        loginInfo.setDefaultPassword(loginBean.isDefaultPassword());
                        loginInfo.setHeadPortraitMd5(loginBean.getPhotoMD5());
                        loginInfo.setNickname(loginBean.getNickName());
                        loginInfo.setUserAccount(loginBean.getAccount());
                        loginInfo.setPhone(loginBean.getPhone());

                        // The gateway list stays empty, not null, when the reply lacks families or
                        // ONTs.
                        List<GatewayInfo> gatewayInfos = new ArrayList<GatewayInfo>();
                        Map<String, FamilyBean> bindFamilyMap = loginBean.getBindFamilyMap();
                        Map<String, ONTBean> bindONTMap = loginBean.getBindONTMap();
                        // Gateways are only built when both maps have entries, because each
                        // gateway joins a family with the ONT stored under the same family id.
                        if (bindFamilyMap != null && !bindFamilyMap.isEmpty() && bindONTMap != null &&
                                !bindONTMap.isEmpty()) {
                            for (Map.Entry<String, FamilyBean> entry : bindFamilyMap.entrySet()) {
                                FamilyBean familyBean = entry.getValue();
                                if (familyBean != null) {
                                    String familyId = familyBean.getFamilyId();
                                    if (!StringUtils.isEmpty(familyId)) {
                                        // Pairing example: a family with id "F1" and an ONT mapped
                                        // under "F1" whose mac is non-empty gives one GatewayInfo
                                        // with that mac, the family name, state and admin account;
                                        // a family whose id has no ONT, or whose ONT has an empty
                                        // mac, is skipped.
                                        ONTBean ontBean = bindONTMap.get(familyId);
                                        if (ontBean != null && !StringUtils.isEmpty(ontBean.getMac())) {
                                            GatewayInfo gatewayInfo = new GatewayInfo();
                                            gatewayInfo.setDeviceId(ontBean.getMac());
                                            gatewayInfo.setGatewayNickname(familyBean.getFamilyName());
                                            gatewayInfo.setServiceState(familyBean.getState());
                                            gatewayInfo.setManagerAccount(familyBean.getAdminAccount());

                                            gatewayInfos.add(gatewayInfo);
                                        }
                                    }
                                }
                            }
                        }
                        loginInfo.setGatewayInfoList(gatewayInfos);

                        // A login gets LoginInfo itself; a login check gets it wrapped in an
                        // IsLoginedResult marked successful.
                        if (1007 == request.getServiceNumber()) {
                            callback.handle(loginInfo);
                        } else {
                            IsLoginedResult isLoginedResult = new IsLoginedResult();
                            isLoginedResult.setSuccess(true);
                            isLoginedResult.setLoginInfo(loginInfo);
                            callback.handle(isLoginedResult);
                        }
                    }
                }
            } else if (ErrorCode.LOGIN_INVALID_CODES.contains(errCode)) {
                // For logout an invalid session is as good as a finished one, so local state is
                // cleared and success is reported.
                if (1006 == request.getServiceNumber()) {
                    clearLoginState(callback);
                } else if (1005 == request.getServiceNumber()) {
                    // For a login check, an invalid session is the answer "not logged in", given
                    // through handle rather than exception.
                    IsLoginedResult isLoginedResult = new IsLoginedResult();
                    isLoginedResult.setSuccess(false);
                    callback.handle(isLoginedResult);
                } else {
                    callback.exception(new ActionException(errCode, JsonUtil.getParameter(jsonObject,
                            "errDesc")));
                }

            } else {
                // Any other error code goes to the callback with the server's errDesc as the
                // message.
                callback.exception(new ActionException(errCode, JsonUtil.getParameter(jsonObject,
                        "errDesc")));
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and reported as "-7" with the parser's message.
            Logger.error(TAG, "", e);
            callback.exception(new ActionException("-7", e.getMessage()));
        }
    }

    /**
     * App authentication initialization
     *
     * @param appAuthParam
     * App information
     * @param getTokenHandle
     * Token information
     * @param initCallback
     * Asynchronous callback
     */
    public static void initWithAppAuth(AppAuthParam appAuthParam, GetTokenHandle getTokenHandle,
            final Callback<AppAuthResult> initCallback) {
        // Only the context, server and user name are checked here; port and locale are cached as
        // given, without the checks initWithHwAuth makes.
        boolean isInvalid = appAuthParam == null || appAuthParam.getCtx() == null
                || StringUtils.isEmpty(appAuthParam.getNetopenServer()) || StringUtils.isEmpty(appAuthParam
                .getUserName());
        if (isInvalid) {
            initCallback.exception(new ActionException("-5"));
            return;
        }

        Context ctx = appAuthParam.getCtx();
        // Init steps run in the same order as in initWithHwAuth: cache parameters, clear session
        // preferences, settle the phone MAC, store telephony values.
        cacheInitParams(ctx, appAuthParam.getNetopenServer(), appAuthParam.getPort(), appAuthParam.getLocale());
        clearCachedPrefs();

        initPhoneMac();

        saveTelephonyInfo(ctx);

        String l_userName = appAuthParam.getUserName();
        String s_account = BaseSharedPreferences.getString("account");
        // When the given user differs from the stored account, the token and client id are
        // blanked, so the isLogined call below finds no credentials and goes to the token handle.
        // With the same user, a stored session is checked against the server first.
        if (!s_account.equals(l_userName)) {
            BaseSharedPreferences.setString("token", "");
            BaseSharedPreferences.setString("clientId", "");
        }
        BaseSharedPreferences.setString("account", l_userName);

        // The outcome depends on the login check: a valid session ends init with success;
        // otherwise a token is obtained from getTokenHandle and sent as service 1003.
        isLogined(new Callback<IsLoginedResult>() {

            @Override
            public void handle(IsLoginedResult isLoginedResult) {
                if (isLoginedResult != null && isLoginedResult.isSuccess()) {
                    AppAuthResult hwauthResult = new AppAuthResult();
                    hwauthResult.setSuccess(true);
                    initCallback.handle(hwauthResult);
                } else {
                    // A single-thread executor runs the token task; future.get() below blocks this
                    // callback until the task's run method has finished, and the executor is shut
                    // down afterwards whatever happens.
                    ExecutorService service = Executors.newSingleThreadExecutor();
                    try {
                        // The task only enqueues the request; the final AppAuthResult reaches
                        // initCallback later through doResponse as service 1003.
                        Future<?> future = service.submit(new SdkInitTask(getTokenHandle, initCallback));
                        Logger.debug(TAG, "[tokenHandleTask]::" + (String) future.get());
                    } catch (InterruptedException e) {
                        // If the waiting thread is interrupted, or the task throws (for example
                        // from getToken), ExecutionException wraps the error; in both cases
                        // initCallback gets "-7" with the exception message.
                        Logger.debug(TAG, "tokenHandleTask interrupted");
                        initCallback.exception(new ActionException("-7", e
                                .getMessage()));
                    } catch (ExecutionException e) {
                        Logger.debug(TAG, "tokenHandleTask executionException");
                        initCallback.exception(new ActionException("-7", e
                                .getMessage()));
                    } finally {
                        service.shutdown();
                    }
                }

            }

            // A failed login check (such as "-9" or a network error) is passed to the init caller
            // unchanged, and no token is requested.
            @Override
            public void exception(ActionException actionException) {
                initCallback.exception(actionException);
            }
        });

    }

    /**
     * Used for successful logouts and for logouts the server reports as invalid; afterwards
     * isLogined finds no credentials and answers "not logged in" without a request.
     */
    private static void clearLoginState(Callback<LogoutResult> initCallback) {
        BaseSharedPreferences.remove("token");
        BaseSharedPreferences.remove("clientId");
        // After removal the keys are set again to empty strings, so later reads get an empty
        // string for these keys.
        BaseSharedPreferences.setString("token", "");
        BaseSharedPreferences.setString("clientId", "");

        // The cached login bean is dropped too, so no stale user data is left in the singleton.
        MobileSDKInitalCache.getInstance().setLoginBean(null);
        LogoutResult logoutResult = new LogoutResult();
        logoutResult.setSuccess(true);
        initCallback.handle(logoutResult);
    }

    /**
     * Builds a LoginBean from a login reply and also stores the first ONT MAC found under "mac".
     * The PPPoE list is read before the ONT list because the ONT loop looks up PPPoE accounts by
     * family id.
     */
    private static LoginBean parseLoginBean(JSONObject jsonObject) {

        LoginBean loginBean = new LoginBean();
        loginBean.setErrCode(JsonUtil.getParameter(jsonObject, "errCode"));
        loginBean.setErrDesc(JsonUtil.getParameter(jsonObject, "errDesc"));

        loginBean.setClientId(JsonUtil.getParameter(jsonObject, "returnClientId"));
        loginBean.setToken(JsonUtil.getParameter(jsonObject, "returnToken"));

        loginBean.setNickName(JsonUtil.getParameter(jsonObject, "nickName"));
        loginBean.setPhone(JsonUtil.getParameter(jsonObject, "phone"));
        loginBean.setEmail(JsonUtil.getParameter(jsonObject, "email"));
        loginBean.setPhotoMD5(JsonUtil.getParameter(jsonObject, "photoMD5"));
        // These flags are true only when the field is exactly "1"; a missing or other value gives
        // false.
        loginBean.setDefaultAccount("1".equals(JsonUtil.getParameter(jsonObject, "isDefaultAccount")));
        loginBean.setDefaultPassword("1".equals(JsonUtil.getParameter(jsonObject, "isDefaultPwd")));
        loginBean.setAccountID(JsonUtil.getParameter(jsonObject, "accountID"));
        loginBean.setAccount(JsonUtil.getParameter(jsonObject, "userAccount"));
        loginBean.setDeveloper("0".equals(JsonUtil.getParameter(jsonObject, "isDeveloper")));

        // pppoe list
        JSONArray pppoeArray = JsonUtil.getArrayParameter(jsonObject, "bindPPPoEList");
        // Each list is only turned into a map when it has entries, so an empty list leaves that
        // map unset on the bean.
        if (pppoeArray.length() > 0) {
            Map<String, PPPoEBean> pppoeMap = new HashMap<String, PPPoEBean>();
            for (int i = 0; i < pppoeArray.length(); i++) {
                try {
                    JSONObject pppoeObject = pppoeArray.getJSONObject(i);
                    PPPoEBean pppoeBean = new PPPoEBean();
                    pppoeBean.setFamilyId(JsonUtil.getParameter(pppoeObject, "familyID"));
                    pppoeBean.setPppoeAccount(JsonUtil.getParameter(pppoeObject, "PPPoEAccount"));
                    // Entries are keyed by family id, so two entries with the same id keep only
                    // the later one.
                    pppoeMap.put(pppoeBean.getFamilyId(), pppoeBean);
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                    // An element that is not a JSON object is logged and skipped; the rest of the
                    // list is still read.
                    continue;
                }
            }
            loginBean.setBindPPPoEMap(pppoeMap);
        }

        // family list
        JSONArray familyIdArray = JsonUtil.getArrayParameter(jsonObject, "bindFamilyList");
        // Families are keyed by familyID in the same way, which is the key doResponse uses to pair
        // them with ONTs.
        if (familyIdArray.length() > 0) {
            Map<String, FamilyBean> familyMap = new HashMap<String, FamilyBean>();
            for (int i = 0; i < familyIdArray.length(); i++) {
                try {
                    JSONObject familyObject = familyIdArray.getJSONObject(i);
                    FamilyBean familyBean = new FamilyBean();
                    familyBean.setFamilyId(JsonUtil.getParameter(familyObject, "familyID"));
                    familyBean.setFamilyName(JsonUtil.getParameter(familyObject, "familyName"));
                    familyBean.setState(GatewayInfo.ServiceState.createServiceState(JsonUtil.getParameter(familyObject,
                            "state")));
                    familyBean.setAdminAccountId(JsonUtil.getParameter(familyObject, "adminAccountId"));
                    familyBean.setAdminAccount(JsonUtil.getParameter(familyObject, "adminAccount"));

                    // A duplicate family id replaces the earlier family in the map.
                    familyMap.put(familyBean.getFamilyId(), familyBean);
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                    continue;
                }
            }
            loginBean.setBindFamilyMap(familyMap);
        }

        // ont list
        JSONArray ontArray = JsonUtil.getArrayParameter(jsonObject, "bindONTList");
        // ONTs are also keyed by family id, one ONT per family; a later ONT with the same family
        // id replaces the earlier one.
        if (ontArray.length() > 0) {
            Map<String, ONTBean> ontMap = new HashMap<String, ONTBean>();
            // These track the first non-empty family id and the first non-empty MAC in list order,
            // so later ONTs never replace them.
            boolean hasSetFamilyId = false;
            String mac = "";
            for (int i = 0; i < ontArray.length(); i++) {
                try {
                    JSONObject ontObject = ontArray.getJSONObject(i);
                    ONTBean ontBean = new ONTBean();
                    ontBean.setInitialConfig(JsonUtil.getParameter(ontObject, "initialConfig"));
                    ontBean.setPppoeAccount(JsonUtil.getParameter(ontObject, "PPPoEAccount"));
                    ontBean.setSn(JsonUtil.getParameter(ontObject, "sn"));
                    ontBean.setModel(JsonUtil.getParameter(ontObject, "model"));
                    ontBean.setLoid(JsonUtil.getParameter(ontObject, "LOID"));
                    ontBean.setPlatformID(JsonUtil.getParameter(ontObject, "PlatformID"));
                    ontBean.setVendor(JsonUtil.getParameter(ontObject, "vendor"));
                    ontBean.setDeviceType(JsonUtil.getParameter(ontObject, "devict_type"));
                    ontBean.setFamilyId(JsonUtil.getParameter(ontObject, "familyID"));
                    ontBean.setMac(JsonUtil.getParameter(ontObject, "mac"));
                    ontBean.setOntName(JsonUtil.getParameter(ontObject, "ontName"));
                    ontBean.setIntellONT("1".equals(JsonUtil.getParameter(ontObject, "isIntellONT")));

                    ontMap.put(ontBean.getFamilyId(), ontBean);

                    // set mac
                    if (StringUtils.isEmpty(mac)) {
                        // Example: for ONTs with macs "", "A" and "B" in that order, the loop
                        // keeps "A", which is stored under "mac" after the loop.
                        mac = JsonUtil.getParameter(ontObject, "mac");
                    }

                    // The first ONT with a family id sets the bean's family id; if the PPPoE map
                    // holds a non-empty account for that family, it becomes the bean's PPPoE
                    // account as well.
                    if (!hasSetFamilyId && !StringUtils.isEmpty(ontBean.getFamilyId())) {
                        loginBean.setFamilyId(ontBean.getFamilyId());
                        hasSetFamilyId = true;
                        Map<String, PPPoEBean> pppoeMap = loginBean.getBindPPPoEMap();
                        if (pppoeMap != null && pppoeMap.get(ontBean.getFamilyId()) != null &&
                                !StringUtils.isEmpty(pppoeMap.get(ontBean.getFamilyId()).getPppoeAccount())) {
                            loginBean.setPppoeAccount(pppoeMap.get(ontBean.getFamilyId()).getPppoeAccount());
                        }
                    }

                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                    continue;
                }
            }
            // Stored only when the ONT list has entries; an empty list leaves the previous "mac"
            // value in place.
            BaseSharedPreferences.setString("mac", mac);
            loginBean.setBindONTMap(ontMap);
        }

        return loginBean;
    }

    /**
     * Every login-related call ends here: a GET request that carries the caller's callback and the
     * service number doResponse uses to read the reply.
     */
    private static void sendRequest(String url, int requestServiceNumber, Callback<?> initCallback) {
        Request request = new Request<>();
        request.setMethod(Request.Method.GET);
        request.setCallback(initCallback);
        // A new instance is set as the request's service, so the reply goes to doResponse on it.
        request.setService(new HwNetopenMobileSDKImpl());
        request.setServiceNumber(requestServiceNumber);
        request.setUrl(url);
        // The shared queue is told to start after each add.
        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.add(request);
        requestQueue.start();

        // the query string carries account credentials and tokens, so only the path is logged
        String loggedUrl = url;
        // Everything from the first '?' on is dropped from the log: a URL ending in
        // "rest/loginOut?x=1" is logged up to "rest/loginOut". A null URL has no '?' and is logged
        // as "null".
        int queryStart = url == null ? -1 : url.indexOf('?');
        if (queryStart >= 0) {
            loggedUrl = url.substring(0, queryStart);
        }
        Logger.info("HwNetopenMobileSDKImpl", "[Request]::" + loggedUrl);
    }

    /**
     * Runs on the executor made in initWithAppAuth; it asks the app's handle for a token and sends
     * the app-auth request, whose reply doResponse reports as AppAuthResult.
     */
    private static final class SdkInitTask implements Runnable {

        /**
         * Supplied by the app; its getToken is called on the executor thread.
         */
        private GetTokenHandle tokenHandle;

        /**
         * Gets the final result of app-auth init once the 1003 reply arrives.
         */
        private Callback<AppAuthResult> resultCallback;

        public SdkInitTask(GetTokenHandle tokenHandle, Callback<AppAuthResult> resultCallback) {
            super();
            this.tokenHandle = tokenHandle;
            this.resultCallback = resultCallback;
        }

        @Override
        public void run() {
            // Reads the shared phoneMac, which initWithAppAuth has already set through
            // initPhoneMac before this task is submitted.
            JSONObject checkLoginPacket = LoginWrapper.createSDKInitPacket(tokenHandle.getToken().getToken(), phoneMac);

            String url = RestUtil.getUrl("rest/checkLoginNew?", checkLoginPacket);

            // Service number 1003 tells doResponse to answer with an AppAuthResult instead of
            // login details.
            sendRequest(url, 1003, resultCallback);
        }
    }

}
