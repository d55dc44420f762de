/*
 * Fetches an eCloud access token from rest/getTyAccessToken using the family ID, login token and
 * client ID held in BaseSharedPreferences, then caches the returned access token, account, app
 * secret and lifetime back into those preferences. The outcome goes to the supplied handler as a
 * message: what 100 carries the server error code, and what 101 carries the failure message.
 * getAccessTokenByShare reads the cached values back, and getSession turns them into a Session.
 * getSession therefore returns null until a getTyToken call has succeeded and cached a non-empty
 * token.
 */
package com.huawei.netopen.storage.local;

import android.content.Context;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.cn21.sdk.ecloud.netapi.Session;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicateONTAndEcloud
{
    
    private static final String TAG = CommunicateONTAndEcloud.class.getName();
    
    public Context context;
    
    /**
     * Receives the result messages of getTyToken; it must be non-null by the time a response
     * arrives, since both callbacks dereference it.
     */
    public BaseHandler<BaseHandler.BaseHandlerCallBack> handler = null;
    
    public CommunicateONTAndEcloud(Context context, BaseHandler<BaseHandler.BaseHandlerCallBack> handler)
    {
        this.context = context;
        this.handler = handler;
    }
    
    public CommunicateONTAndEcloud(Context context, RequestQueue requestQueue,
            BaseHandler<BaseHandler.BaseHandlerCallBack> handler)
    {
        this(context, handler);
    }
    
    /**
     * The eCloud session of the cached token, or null while no token is cached.
     */
    public Session getSession()
    {
        Map<String, String> map = getAccessTokenByShare();
        // Only the access token is checked; if tyAccount is not cached, map.get returns null and
        // the Session is built with a null account.
        if (!map.containsKey("accessToken"))
        {
            return null;
        }
        return new Session(map.get("accessToken"), map.get("tyAccount"));
    }
    
    public void getTyToken()
    {
        Logger.debug(TAG + "--52", "getTyToken");
        
        JSONObject paramJson = new JSONObject();
        try
        {
            String familyId = BaseSharedPreferences.getString("familyID");
            String token = BaseSharedPreferences.getString("token");
            String clientId = BaseSharedPreferences.getString("clientId");
            
            // A JSONException here is only logged, and the request is still sent with whatever
            // fields were put before it.
            paramJson.put("token", token);
            paramJson.put("clientId", clientId);
            paramJson.put("familyAccount", familyId);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(null,
                TAG,
                "rest/getTyAccessToken?",
                paramJson,
                null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            String errcode = RestUtil.getErrorCode(response);
                            // Any other code, such as "1", leaves the cache untouched but still
                            // produces a what 100 message carrying that code, so the handler has
                            // to compare obj with "0".
                            if ("0".equals(RestUtil.getErrorCode(response)))
                            {
                                String accessToken = response.getString("accessToken");
                                String tyAccount = response.getString("tyAccount");
                                String appSecret = response.getString("appSecret");
                                // expiresIn is read as an int and widened to long, so a value of
                                // 3600 is stored as sessionAlive 3600L.
                                long sessionAlive = response.getInt("expiresIn");
                                
                                BaseSharedPreferences.setString("accessToken", accessToken);
                                BaseSharedPreferences.setString("tyAccount", tyAccount);
                                BaseSharedPreferences.setString("appSecret", appSecret);
                                BaseSharedPreferences.setLong("sessionAlive", sessionAlive);
                                
                            }
                            
                            // dispatchMessage runs the handler callback at once on the current
                            // thread rather than queuing the message. If any of the four fields is
                            // missing, getString or getInt throws first and no message is sent.
                            Message msg = handler.obtainMessage();
                            msg.what = 100;
                            msg.obj = errcode;
                            handler.dispatchMessage(msg);
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                    }
                    
                    public void onErrorResponse(Exception e)
                    {
                        Logger.error(TAG, "getTyToken", e);
                        
                        Message msg = handler.obtainMessage();
                        msg.what = 101;
                        msg.obj = e.getMessage();
                        handler.dispatchMessage(msg);
                    }
                    
                });
        
    }
    
    /**
     * Collects the cached token data that is present (non-empty / non-zero).
     */
    public Map<String, String> getAccessTokenByShare()
    {
        Map<String, String> map = new HashMap<String, String>();
        
        String accessToken = BaseSharedPreferences.getString("accessToken");
        // Empty values are left out of the map rather than stored as blank entries, so callers
        // test presence with containsKey.
        if (!accessToken.isEmpty())
        {
            map.put("accessToken", accessToken);
        }
        String tyAccount = BaseSharedPreferences.getString("tyAccount");
        if (!tyAccount.isEmpty())
        {
            map.put("tyAccount", tyAccount);
        }
        String appSecret = BaseSharedPreferences.getString("appSecret");
        if (!appSecret.isEmpty())
        {
            map.put("appSecret", appSecret);
        }
        long sessionAlive = BaseSharedPreferences.getLong("sessionAlive");
        // Zero counts as not cached; a lifetime of 7200 becomes the entry "7200", since the map
        // holds only strings.
        if (sessionAlive != 0)
        {
            map.put("sessionAlive", Long.toString(sessionAlive));
        }
        
        return map;
        
    }
    
    
    
}
