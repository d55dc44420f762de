/*
 * Builds the JSON request bodies for app list, app info, app image and app operation requests.
 * Each body starts from the token and clientId read from shared preferences, and all but the
 * image-list builder add a familyID when cached login data exists. createQueryAllAppListPacket is
 * the base that createQueryAppInfoPacket and the two-argument createOperateAppPacket extend. A
 * JSONException is logged, and the body built so far is returned instead of the exception being
 * thrown.
 */
package com.huawei.netopen.mobile.sdk.wrapper;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 创建APP相关的HTTP请求报文体，将参数封装成json
 *
 * 
 */
public final class AppWrapper
{
    private AppWrapper()
    {
    }

    private static final String logTag = AppWrapper.class.getName();

    /**
     * 创建用于查询所有应用列表请求消息体
     *
     * @return JSONObject
     */
    public static JSONObject createQueryAllAppListPacket()
    {
        JSONObject body = new JSONObject();
        String token;
        String clientId;

        try
        {
            // If a stored value is null, org.json's put removes the key rather than storing null,
            // so the body then lacks that key.
            token = BaseSharedPreferences.getString("token");
            clientId = BaseSharedPreferences.getString("clientId");
            body.put("token", token);
            body.put("clientId", clientId);
            LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
            // With no cached login data the familyID key is left out entirely; with login data but
            // an empty family id, it is sent as an empty string.
            if (loginBean != null)
            {
                String familyId = loginBean.getFamilyId();
                if (StringUtils.isEmpty(familyId))
                {
                    body.put("familyID", "");
                }
                else
                {
                    body.put("familyID", familyId);
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "", e);
        }
        return body;
    }

    /**
     * 创建用于查询应用信息请求消息体
     *
     * @param appId 应用id
     * @return JSONObject
     */
    public static JSONObject createQueryAppInfoPacket(String appId)
    {
        // Reuses the full app-list body, so it carries the same token, clientId and familyID, and
        // then adds the single id.
        JSONObject body = createQueryAllAppListPacket();
        try
        {
            JSONArray appIDs = new JSONArray();
            appIDs.put(appId);
            // The array goes in as its string form, not as a nested array: appId "a1" gives appIDs
            // set to the text ["a1"].
            body.put("appIDs", appIDs.toString());
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "", e);
        }
        return body;
    }

    /**
     * 创建操作应用请求消息体
     *
     * @param appId 应用id
     * @param operType 操作类型
     * @return JSONObject
     */
    public static JSONObject createOperateAppPacket(String appId, String operType)
    {
        // The familyID comes from the login data's own family id, whereas the three-argument
        // overload looks it up by device id.
        JSONObject body = createQueryAllAppListPacket();
        try
        {
            body.put("appID", appId);
            body.put("operType", operType);
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "", e);
        }
        return body;
    }

    /**
     * 创建操作应用请求消息体
     *
     * @param appId 应用id
     * @param deviceId 设备id
     * @param operType 操作类型
     * @return JSONObject
     */
    public static JSONObject createOperateAppPacket(String appId, String deviceId, String operType)
    {
        JSONObject body = new JSONObject();
        try
        {
            body.put("token", BaseSharedPreferences.getString("token"));
            body.put("clientId", BaseSharedPreferences.getString("clientId"));
            body.put("appID", appId);
            body.put("operType", operType);
            LoginBean loninBean = MobileSDKInitalCache.getInstance().getLoginBean();
            if (loninBean != null)
            {
                // The family is resolved from the device id, so an operation aimed at one device
                // carries that device's family; an empty result is sent as an empty string.
                String familyId = loninBean.getFamilyIdByDeviceId(deviceId);
                if (!StringUtils.isEmpty(familyId))
                {
                    body.put("familyID", familyId);
                }
                else
                {
                    body.put("familyID", "");
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "", e);
        }
        return body;
    }

    /**
     * 查询APP图标列表
     *
     * @param appIds app的ID列表
     * @return JSONObject
     */
    public static JSONObject createQueryAppImageListPacket(List<String> appIds)
    {
        // Unlike the other builders, this body has no familyID.
        JSONObject body = new JSONObject();
        try
        {
            body.put("token", BaseSharedPreferences.getString("token"));
            body.put("clientId", BaseSharedPreferences.getString("clientId"));
            JSONArray appIDs = new JSONArray();
            // appIds must not be null, because the loop would throw a NullPointerException that
            // the JSONException handler does not catch; an empty list gives the text [].
            for (String appId : appIds)
            {
                appIDs.put(appId);
            }
            body.put("appIDs", appIDs.toString());
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "", e);
        }
        return body;
    }
}
