/*
 * Runs an install, uninstall or update request for one app against the REST service, then polls
 * the app's status until the operation shows as finished or the poll budget runs out. doAction
 * stores the callback and operation type in fields, and appDoAction sends rest/AppOperation. On
 * result code "0", internalQueryAppStatus starts querying rest/getAppOperStatus. Each unfinished
 * or failed query goes through continueInterval, which waits and then queries again. All requests
 * of one instance share the poll counter, the type and the callback, which receives a server error
 * code, UNDEFIND, SUCCESS or TIMEOUT.
 */
package com.huawei.netopen.appstore;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOperateService
{
    private static final String TAG = AppOperateService.class.getName();
    
    /**
     * Counts status polls that have not yet shown the operation finished. It is reset to 0 when
     * the operation request succeeds and when the limit is hit, so a later operation on the same
     * instance starts from zero.
     */
    private int intervalTimes = 0;
    
    /**
     * Poll limit. With 10 and a 2000 ms wait, at most nine more status queries follow the first
     * one, and the tenth wait ends in TIMEOUT, which is about 20 seconds of waiting plus request
     * time.
     */
    private int maxIntervalTimes = 10;
    
    /**
     * Set by each doAction call and read by every response handler and poll. A second doAction on
     * this instance before the first ends therefore sends the first operation's later results to
     * the new callback.
     */
    private AppOperateCallback appOperateCallback;
    
    /**
     * Fixed results passed to the callback; any other string it receives is the non-zero error
     * code returned by rest/AppOperation.
     */
    public static final class AppOperateResult
    {
        public static final String UNDEFIND = "";
        
        public static final String SUCCESS = "0";
        
        public static final String TIMEOUT = "-1";
    }
    
    /**
     * Numeric appStatus values parsed from rest/getAppOperStatus; the status handler compares
     * against UNINSTALLED and NEEDUPDATE to decide when an operation has finished.
     */
    public static final class AppStatus
    {
        /**
         * 应用未定义状态
         */
        public static final int UNDEFIND = -1;
        
        /**
         * 卸载状态
         */
        public static final int UNINSTALLED = 1;
        
        /**
         * 已安装状态
         */
        public static final int INSTALLED = 2;
        
        /**
         * 检查应用特征库状态
         */
        public static final int UNCHECK = 3;
        
        /**
         * 需要更新应用状态
         */
        public static final int NEEDUPDATE = 4;
    }
    
    /**
     * operType strings sent to rest/AppOperation, one for each AppOperateType.
     */
    public static final class AppOperateActions
    {
        public static final String INSTALL = "install";
        
        public static final String UNINSTALL = "uninstall";
        
        public static final String UPDATE = "update";
    }
    
    /**
     * 应用操作类型 (安装，卸载，更新)
     */
    public enum AppOperateType
    {
        /** 更新 */
        UPDETE,
        
        /** 安装 */
        INSTALL,
        
        /** 卸载 */
        UNINSTALL;
    }
    
    /**
     * 当前安装类型
     */
    private AppOperateType currentOperateType;
    
    /**
     *实现此接口来接收请求结果
     */
    public interface AppOperateCallback
    {
        /**
         * 应用操作结果将通过onAppOperateResult方法返回
         * AppOperateResult.UNDEFIND = "";
         * AppOperateResult.SUCCESS = "0";
         * AppOperateResult.TIMEOUT = "-1";
         * @param status 应用操作结果
         */
        void onAppOperateResult(String status);
    }
    
    /**
     * Starts the install, uninstall or update action.
     * @param appOperateType
     * @param appID
     * @param appOperateCallback
     */
    public void doAction( AppOperateType appOperateType, final String appID, AppOperateCallback appOperateCallback)
    {
        // Both fields must be set before the request goes out, because the asynchronous handlers
        // read the fields, not the arguments. A null or unmatched type sends nothing, and the
        // callback is never called.
        this.appOperateCallback = appOperateCallback;     
        currentOperateType = appOperateType;
        
        if(AppOperateType.INSTALL == currentOperateType)
        {
            appDoAction(AppOperateActions.INSTALL,appID);
        }
        else if(AppOperateType.UNINSTALL == currentOperateType)
        {
            appDoAction(AppOperateActions.UNINSTALL,appID);
        }
        else if(AppOperateType.UPDETE == currentOperateType)
        {
            appDoAction(AppOperateActions.UPDATE,appID);
        }
    }
    
    /**
     * 
     * Sends the app operation request.
     * @param action
     * @param appID
     */
    private void appDoAction(String action,final String appID)
    {
        // Session values come from shared preferences. A JSONException is only logged, so the
        // request is still sent with whatever keys were added before it.
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("PPPoEAccount", BaseSharedPreferences.getString("PPPoEAccount"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            
            mJsonObject.put("appID", appID);
            mJsonObject.put("operType", action);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        Logger.debug("handleAction--url--", "rest/AppOperation? appID=" + appID + " operType=" + action);
        //请求超时设置
        IHWHttp.MyRetryPolicy retryPolicy = new IHWHttp.MyRetryPolicy(30*1000, 0);
        
        // The retry policy above, built with 30*1000 = 30000 as its first value, applies to this
        // request only; the status queries below pass null instead.
        HttpProxy.getInstance()
            .get(null,
                TAG,
                "rest/AppOperation?",
                mJsonObject,
                retryPolicy,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // An empty JSON object is treated as no answer and reported as UNDEFIND;
                        // any other body is judged by its error code.
                        if (response.length() != 0)
                        {
                            String errCode = RestUtil.getErrorCode(response);
                            if ("0".equals(errCode))
                            {
                                Logger.debug(TAG, "AppOperation code 0");
                                // The poll counter is reset before the first status query, so each
                                // accepted operation gets the full poll budget.
                                intervalTimes = 0;
                                internalQueryAppStatus(appID);
                            }
                            else
                            {
                                Logger.debug(TAG, "AppOperation code " + errCode);
                                // A non-zero code ends the operation here with no polling, and the
                                // raw code string goes to the callback.
                                appOperateCallback.onAppOperateResult(errCode);
                            }
                        }
                        else
                        {
                            Logger.debug(TAG, "AppOperation response is null");
                            appOperateCallback.onAppOperateResult(AppOperateResult.UNDEFIND);
                                                
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception exception)
                    {
                        Logger.debug(TAG, "AppOperation timeout");
                        // Any failure of this request, not only a timeout, reaches the callback as
                        // TIMEOUT.
                        appOperateCallback.onAppOperateResult(AppOperateResult.TIMEOUT);
                    }
                });
    }
    
    /**
     * 
     * internalQueryAppStatus action.
     */
    private void internalQueryAppStatus(final String appID)
    {
        
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("PPPoEAccount", BaseSharedPreferences.getString("PPPoEAccount"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("appID", appID);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        Logger.error("queryAppStatus--url--", "rest/getAppOperStatus? appID=" + appID);
        HttpProxy.getInstance()
            .get(null, TAG, "rest/getAppOperStatus?", mJsonObject, null,new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    
                    // Unlike the operation request, an empty body gets no special case here. Any
                    // code other than "0" simply counts as one more unfinished poll.
                    String errCode = RestUtil.getErrorCode(response);
                    
                    if ("0".equals(errCode))
                    {
                        String status;
                        try
                        {
                            status = JsonUtil.getParameter(response, "appStatus");
                            Logger.debug(TAG, "appStatus is " + status);
                            
                            int appStatus = Integer.parseInt(status);
                            
                            // Success test per type: UNINSTALL needs status 1 exactly, INSTALL
                            // accepts any status other than 1 (so -1, 2, 3 or 4 all count), and
                            // UPDETE accepts any status other than 4. For example, an install
                            // polled with status 3 reports SUCCESS at once.
                            if(currentOperateType == AppOperateType.UNINSTALL)
                            {
                                if(AppStatus.UNINSTALLED == appStatus)
                                {
                                    appOperateCallback.onAppOperateResult(AppOperateResult.SUCCESS);
                                    return;
                                }
                            }
                            else if(currentOperateType == AppOperateType.INSTALL)
                            {
                                if(AppStatus.UNINSTALLED != appStatus)
                                {
                                    appOperateCallback.onAppOperateResult(AppOperateResult.SUCCESS);
                                    return;
                                }
                            }
                            else if(currentOperateType == AppOperateType.UPDETE)
                            {
                                if(AppStatus.NEEDUPDATE != appStatus)
                                {
                                    appOperateCallback.onAppOperateResult(AppOperateResult.SUCCESS);
                                    return;
                                }
                            }
                            
                            // Reached when the status does not yet match the operation, for
                            // example an uninstall still reporting 2.
                            continueInterval(appID);
                            
                        }
                        catch (NumberFormatException e)
                        {
                            // A missing or non-numeric appStatus counts as one more failed poll.
                            Logger.error(TAG, "GetAppOperStatus has a NumberFormatException.");
                            continueInterval(appID);
                        }
                        
                    }
                    else
                    {
                        continueInterval(appID);
                    }
                }
                
                @Override
                public void onErrorResponse(Exception exception)
                {
                    // A failed status query does not end the operation; it uses up one poll, like
                    // an unfinished status.
                    continueInterval(appID);
                }
            });
        
    }

    /**
     * 持续间隔重新调用queryAppStatus
     */
    private void continueInterval(final String appID)
    {
        // The wait runs inside a task handed to ThreadUtils, not in the response handler, and the
        // next query is started from that task.
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                
                try
                {
                    TimeUnit.MILLISECONDS.sleep(2000);
                    // The counter rises after the wait. The first call makes it 1, and the tenth
                    // call reaches maxIntervalTimes and reports TIMEOUT without querying again.
                    intervalTimes++;
                    if (intervalTimes >= maxIntervalTimes)
                    {
                        Logger.debug(TAG, "AppOperate interval timeout.");
                        // Reset before the callback so the instance can run another operation from
                        // zero.
                        intervalTimes = 0;
                        appOperateCallback.onAppOperateResult(AppOperateResult.TIMEOUT);
                    }
                    else
                    {
                        internalQueryAppStatus(appID);
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait is only logged; no further query is sent, and the
                    // callback is not called for this operation.
                    Logger.error(TAG, "", e);
                }
            }
        });
    }
    
}
