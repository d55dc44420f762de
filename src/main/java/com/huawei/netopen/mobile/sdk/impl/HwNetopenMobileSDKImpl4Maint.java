/*
 * Drives the maintainer login lifecycle. initWithHwAuth stores server, locale and plugin settings
 * plus phone identifiers. After that, login, isLogined and logout each post a JSON body to a
 * maintain-app REST path through the shared RequestQueue. Each request carries a service number
 * and a fresh instance of this class as its service, and doResponse switches on that number to
 * turn the reply into a Boolean callback. State passes between these calls only through
 * BaseSharedPreferences: replies store the AES-encrypted access_token and client_id, isLogined and
 * logout read them, and a successful logout removes them.
 */
package com.huawei.netopen.mobile.sdk.impl;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.IService;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.RequestQueue;
import com.huawei.netopen.mobile.sdk.network.Response;
import com.huawei.netopen.mobile.sdk.wrapper.LoginWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 移动端基础SDK实现逻辑
 */
public final class HwNetopenMobileSDKImpl4Maint implements IService
{
    private static final String logTag = HwNetopenMobileSDKImpl4Maint.class.getName();

    /**
     * Map<serviceName, constructor>
     */
    private static final Map<String, Constructor<?>> constructorCache = new HashMap<>();

    /**
     * 默认构造函数
     */
    private HwNetopenMobileSDKImpl4Maint()
    {
    }

    /**
     * Creates a new instance of serviceClass through its public no-argument constructor. The
     * constructor comes from constructorCache when one is stored under the class name, and
     * otherwise from getConstructor. The result is null for a null class, a class without a public
     * no-argument constructor, an abstract class or a constructor that throws; the last three
     * cases log the exception first. The return is an unchecked cast, so the caller's T must match
     * the class actually instantiated.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass)
    {
        Object serviceObject = null;
        try
        {
            if (serviceClass == null)
            {
                serviceObject = null;
            }
            else
            {
                Constructor<?> constructor;
                String serviceName = serviceClass.getName();
                if (constructorCache.containsKey(serviceName))
                {
                    // 从cache中获取对应的构造器，并new出实例
                    constructor = constructorCache.get(serviceName);
                }
                else
                {
                    // 如缓存中没有Constructor的信息，则通过Class获取相应的Constructor实例
                    constructor = serviceClass.getConstructor();
                }

                // Each call builds a fresh object; nothing here keeps or reuses the instance it
                // returns.
                serviceObject = constructor.newInstance();
            }
        }
        catch (NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException
            | InvocationTargetException ex)
        {
            Logger.error(logTag, "", ex);
        }

        return (T)serviceObject;
    }

    /**
     * SDK初始化方法 参数部分做了公因式提取
     *
     * @param netopenServer String
     * @param port int
     * @param locale Locale
     * @param pluginDir String
     * @param context Context
     * @param callback Callback<Boolean>
     */
    public static void initWithHwAuth(String netopenServer, int port, Locale locale, String pluginDir, Context context,
            Callback<Boolean> callback)
    {
        // 保存相应参数
        MobileSDKInitalCache.getInstance().setCtx(context);
        MobileSDKInitalCache.getInstance().setNetopenServer(netopenServer);
        MobileSDKInitalCache.getInstance().setPort(port);
        MobileSDKInitalCache.getInstance().setLocale(locale);
        MobileSDKInitalCache.getInstance().setPluginDir(pluginDir);
        // pluginDir is the one setting of these five that is also written to persistent
        // preferences, next to its copy in the in-memory cache.
        BaseSharedPreferences.setString("pluginDir", pluginDir);
        // 保存IMEI和ver
        TelephonyManager mTelePhonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId throws SecurityException without the phone-state permission and, on current
        // platform versions, for every ordinary app; the id then stays unset.
        String imei = null;
        try
        {
            imei = mTelePhonyMgr.getDeviceId();
        }
        catch (SecurityException e)
        {
            Logger.error(logTag, "getDeviceId refused", e);
        }
        // A missing or refused id is stored as an empty string, so telIMEI is overwritten on every
        // initialisation rather than left holding an earlier value.
        if (imei == null)
        {
            imei = "";
        }
        String ver = mTelePhonyMgr.getDeviceSoftwareVersion();
        // Same null-to-empty rule as for the device id.
        if (ver == null)
        {
            ver = "";
        }
        BaseSharedPreferences.setString("telIMEI", imei);
        BaseSharedPreferences.setString("ver", ver);
        // The callback runs before this method returns and receives true whenever this line is
        // reached; initialisation makes no network request.
        callback.handle(true);
    }

    /**
     * 是否登录接口
     *
     * @param callback
     */
    public static void isLogined(Callback<Boolean> callback)
    {
        String accessToken = BaseSharedPreferences.getString("access_token");
        String client_id = BaseSharedPreferences.getString("client_id");
        // This is a local pre-check. If either stored credential is empty, the answer is false at
        // once and no request is sent. The stored values are the encrypted forms written by
        // doResponse, so only their presence is tested here.
        boolean missingCredentials = StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(client_id);
        if (missingCredentials)
        {
            callback.handle(false);
            return;
        }
        else
        {
            // 检查登录状态
            // 创建请求
            Request<Boolean> request = new Request<>();
            request.setMethod(Request.Method.POST);
            request.setCallback(callback);
            request.setService(new HwNetopenMobileSDKImpl4Maint());
            // Number 1002 is shared with login, so a successful check goes through the same branch
            // in doResponse. That branch also replaces any token or client id the reply returns
            // and reports true. A nonzero result code reaches the callback as an exception, not as
            // false.
            request.setServiceNumber(1002);
            JSONObject parameter = LoginWrapper.createIsLoginedPacket();
            request.setUrl(RestUtil.postUrl("rest/maintainapp/1.0/maintainers/login"));
            request.setBody(parameter.toString());

            // 发送请求
            RequestQueue requestQueue = RequestQueue.getInstance();
            requestQueue.add(request);
            // Every sender in this class uses the same singleton queue, adding its request and
            // then calling start.
            requestQueue.start();
        }
    }

    /**
     * 登录接口
     *
     * @param callback Callback<Boolean>
     */
    public static void login(String userName, String password, Callback<Boolean> callback)
    {
        // An empty user name or password fails locally with code -5 and a message, before any
        // request is built.
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password))
        {
            callback.exception(new ActionException("-5", "userName or password is empty!"));
            return;
        }

        // 创建请求
        Request<Boolean> request = new Request<>();
        request.setMethod(Request.Method.POST);
        request.setCallback(callback);
        request.setService(new HwNetopenMobileSDKImpl4Maint());
        // 1002 routes the reply to the branch that stores returnToken and returnClientId.
        request.setServiceNumber(1002);
        JSONObject parameter = LoginWrapper.createLoginPacket(userName, password, "");
        request.setUrl(RestUtil.postUrl("rest/maintainapp/1.0/maintainers/login"));
        request.setBody(parameter.toString());

        // 发送请求
        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * 第三方账号登录，维保平台暂不支持
     *
     * @param callback
     */
    public static void loginByExternAccount(String externId, Callback<Boolean> callback)
    {
        // Fails with -8 on every call without contacting the server; externId is not read.
        callback.exception(new ActionException("-8"));
    }

    /**
     * 登出接口
     *
     * @param callback Callback<Boolean>
     */
    public static void logout(Callback<Boolean> callback)
    {
        String accessToken = BaseSharedPreferences.getString("access_token");
        // Without a stored token the callback gets -7 and no request is sent. -7 is also the code
        // doResponse uses for a reply that is not valid JSON.
        if (StringUtils.isEmpty(accessToken))
        {
            callback.exception(new ActionException("-7"));
            return;
        }
        // 创建请求
        Request<Boolean> request = new Request<>();
        request.setMethod(Request.Method.POST);
        request.setCallback(callback);
        request.setService(new HwNetopenMobileSDKImpl4Maint());
        // 1003 selects the branch that deletes the stored credentials on success.
        request.setServiceNumber(1003);
        JSONObject parameter = LoginWrapper.createLogoutPacket();
        request.setUrl(RestUtil.postUrl("rest/maintainapp/1.0/maintainers/logout"));
        request.setBody(parameter.toString());

        // 发送请求
        RequestQueue requestQueue = RequestQueue.getInstance();
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * Turns a queued request's reply into one callback call. Transport results are checked first:
     * an empty body yields the carried exception or, if there is none, -6, and a non-empty body
     * that came with an exception still reports that exception. Otherwise the body is parsed as
     * JSON and handled by service number, with result code "0" meaning success; a JSONException
     * becomes -7 with its message. A service number other than 1001, 1002 or 1003 falls to
     * default, where the callback is not called.
     */
    @Override
    public final void doResponse(Request request, Response response)
    {
        Callback<?> callback = request.getCallback();
        JSONObject responseObj = null;
        String resultCode;
        String responseStr = response.getResponseStr();
        Exception responseException = response.getException();
        if (StringUtils.isEmpty(responseStr))
        {
            if (responseException == null)
            {
                callback.exception(new ActionException("-6"));
            }
            else
            {
                callback.exception((ActionException)responseException);
            }
            return;
        }
        else
        {
            if (responseException != null)
            {
                callback.exception((ActionException)responseException);
                return;
            }
            try
            {
                responseObj = new JSONObject(responseStr);

                switch (request.getServiceNumber())
                {
                    case 1001:
                        // Stores the reply's access_token in encrypted form and reports true; any
                        // other result code becomes an exception carrying that code.
                        resultCode = RestUtil.getErrorCode(responseObj);
                        if ("0".equals(resultCode))
                        {
                            String token = JsonUtil.getParameter(responseObj, "access_token");
                            token = SecurityUtils.encryptAESKey(token);
                            BaseSharedPreferences.setString("access_token", token);
                            ((Callback<Boolean>)callback).handle(true);
                        }
                        else
                        {
                            callback.exception(new ActionException(resultCode));
                        }
                        break;
                    case 1002:
                        resultCode = RestUtil.getErrorCode(responseObj);
                        if ("0".equals(resultCode))
                        {
                            // Each credential is replaced only when the reply carries it. For
                            // example, a reply with result "0" and returnToken but no
                            // returnClientId overwrites access_token, leaves the earlier client_id
                            // in place and still reports true.
                            if (responseObj.has("returnToken"))
                            {
                                final String returnToken = JsonUtil.getParameter(responseObj, "returnToken");
                                BaseSharedPreferences.setString("access_token",
                                        SecurityUtils.encryptAESKey(returnToken));
                            }
                            if (responseObj.has("returnClientId"))
                            {
                                String client_id = JsonUtil.getParameter(responseObj, "returnClientId");
                                BaseSharedPreferences.setString("client_id",
                                        SecurityUtils.encryptAESKey(client_id));
                            }
                            ((Callback<Boolean>)callback).handle(true);
                        }
                        else
                        {
                            // errDesc, when present, becomes the exception's message next to the
                            // result code.
                            if (responseObj.has("errDesc"))
                            {
                                callback.exception(new ActionException(resultCode, JsonUtil.getParameter(responseObj, "errDesc")));
                            }
                            else
                            {
                                callback.exception(new ActionException(resultCode));
                            }
                        }
                        break;
                    case 1003:
                        resultCode = RestUtil.getErrorCode(responseObj);

                        // Credentials are removed only after the server answers "0". On a failure
                        // code they stay, so isLogined still finds them.
                        if ("0".equals(resultCode))
                        {
                            // 删除token
                            BaseSharedPreferences.remove("access_token");
                            BaseSharedPreferences.remove("client_id");
                            ((Callback<Boolean>)callback).handle(true);
                        }
                        else
                        {
                            callback.exception(new ActionException(resultCode));
                        }
                        break;
                    default:
                        break;
                }
            }
            catch (JSONException ex)
            {
                Logger.error(logTag, "", ex);
                callback.exception(new ActionException("-7", ex.getMessage()));
            }
        }
    }
}
