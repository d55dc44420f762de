package com.huawei.netopen.common.utils;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.netopen.common.application.BaseApplication;

/**
 * 手机端管理员字符串转换工具类
 * 
 *  
 */
public final class PhoneUtil
{
    private PhoneUtil()
    {
        /**
         * 防止初始化
         */
    }
    
    /**
     * 管理服务器接口返回的带有终端的字符串转换工具
     * 
     * @param key key 管理服务器返回的字符串
     * @return String 转换后的需要现实的字符串
     */
    public static String get(String key)
    {
        // Uses the application context, so this overload does not need a caller's context.
        Context context = BaseApplication.getInstance();
        return get(context, key);
    }
    
    /**
     * 管理服务器接口返回的带有终端的字符串转换工具
     * 
     * @param context 上下文
     * @param key key 管理服务器返回的字符串
     * @return String 转换后的需要现实的字符串
     */
    public static String get(Context context, String key)
    {
        Resources res = context.getResources();
        // Key "gateway" looks up the string resource "phone_gateway" in this package.
        // getIdentifier returns 0 when no such resource exists.
        int resId = res.getIdentifier("phone_" + key, "string", context.getPackageName());
        if (resId != 0)
        {
            return res.getString(resId);
        }
        else
        {
            // With no matching resource, the server string is shown unchanged.
            return key;
        }
    }
}
