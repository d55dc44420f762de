/*
 * Stores app settings in Android SharedPreferences through static helpers that use three kinds of
 * file: the shared "common" file, a per-user file named by the account ID stored under USERID in
 * "common" plus "_" plus the given name, and a file named exactly as passed. Every read and write
 * gets its preferences from BaseApplication.getInstance(), so that instance must exist before any
 * call, and every write commits at once. The keys token, local_token, LOCAL_USER_PWD and
 * userAccount pass through SecurityUtils with KEY_AES on the way into and out of "common". The
 * clear methods blank known keys by writing empty strings, and clearLogin chains them for an
 * account switch.
 */
package com.huawei.netopen.common.datacache;

import android.content.Context;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.util.SecurityUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * 数据持久化工具类
 * 
 */
public final class BaseSharedPreferences {
    
    /**
     * Name of the global file; it also holds the USERID entry, so each user-scoped method reads it
     * here before opening its own file.
     */
    public static final String COMMON = "common";
    
    // 需要持久化到SharedPreferences中的键
    public static final String USERID = "accountID";
    
    public static final String LANGUAGE_TYPE = "LanguageType";
    
    public static final String MOBILE_ONT = "MobileOnt";
    
    /******************** 数据持久化工具类的键 ********************开始******/
    
    // 卡片控件缓存
    public static final String CARD_WIDGEST_CATCHE = "widgestCatche";
    
    public static final String CAT_MANAGER = "catManager";
    
    public static final String PREPAREFOLDER = "preparedFolder";
    
    // 最近一次连接的ont
    public static final String LAST_MAC = "lastMac";
    
    // 是否刚登陆
    public static final String FIRST_COMING = "firstComing";
    
    // 设备类型
    public static final String DEVICE_TYPE = "deviceType";
    
    // 视频显示状态
    public static final String VIDEO_DISPLAY_STATE = "videoDisplayState";
    
    public static final String MY_APPS_ARRAY = "MY_APPS_ARRAY";
    
    public static final String IMAGE_ABSTRACT = "imageAbstract";
    
    public static final String IMAGE_APP_IDS = "imageAppIdSet";
    
    // 未缴费订单的订单号
    public static final String NO_PAY_TRADEID = "no_pay_tradeID";
        
    // 表示插件列表是否从插件市场下载下来进行了安装
    public static final String NEED_QUERY_MARKET_PLUGIN = "IsInstallMarketPlugins";
    
    public static final String FAMILY_STATE = "familyState";
    
    // 常用的一些持久化数据定义。
    public static final String BAK_PIC_TOTYYOPENORCLOSE = "bakPicTocloudopenorclose";
    
    /**
     * Kept as a string, not a boolean; clearUpdateInfo resets it to the text "false".
     */
    public static final String IS_ONT_NEED_UPDATE = "isOntNeedUpdate";
    
    public static final String CAMERA_STORAGEPATH = "storagePath-";
    
    public static final String ONT_SUPPORT_SSL = "OntSupportSSL";
    
    /****** 数据持久化工具类的键 ********结束******/
    
    private BaseSharedPreferences() {
        // 工具类不允许实例化
    }
    
    /**
     * 获取common中存储的字符串，敏感字段解密后返回
     */
    public static String getString(String key) {
        // Starts as null so that a missing sensitive key, or a null result from decryptApp, ends
        // in the empty-string fallback below.
        String value = null;
        if("token".equals(key) || "local_token".equals(key)
                || "LOCAL_USER_PWD".equals(key) || "userAccount".equals(key)) {
            // Decrypts only when the key exists, so a missing sensitive key never reaches
            // SecurityUtils.
            if(BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).contains(key)) {
                value = SecurityUtils.decryptApp(BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).getString(key, ""),
                        SecurityUtils.KEY_AES);
            }
            if(value == null) {
                value = "";
            }
        } else {
            // Other keys are returned exactly as stored, with "" for a missing key.
            value = BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).getString(key, "");
        }
        return value;
    }
    
    /**
     * A missing key reads as 0, the same value clearTyInfo writes for "sessionAlive", so a cleared
     * session and one never set read alike.
     */
    public static long getLong(String key) {
        return BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).getLong(key, 0);
    }
    
    /**
     * 
     * 设置boolean类型数据
     * 
     */
    public static void setBoolean(String sharedPreferencesName, String key, boolean keyValue) {
        // commit() writes synchronously, and its boolean result is ignored in every setter here.
        BaseApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit().putBoolean(key, keyValue).commit();
    }
    
    /**
     * 
     * 获取boolean类型数据
     * 
     */
    public static boolean getBoolean(String sharedPreferencesName, String key) {
        // A missing key reads as false.
        return BaseApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getBoolean(key, false);
    }
    
    /**
     * 获取当前用户级别下key指定的String类型数据。
     *
     * @param sharedPreferencesName 存储文件名，实际文件名以当前用户ID为前缀。
     */
    public static String getString(String sharedPreferencesName, String key) {
        // Example: with USERID "123" and name "homePageCatche" this reads the file
        // "123_homePageCatche"; with no USERID stored the file is "_homePageCatche". Changing
        // USERID moves every user-scoped method to another file.
        String accountId = BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).getString(USERID, "");
        return BaseApplication.getInstance().getSharedPreferences(accountId + "_" + sharedPreferencesName, Context.MODE_PRIVATE).getString(key, "");
    }
    
    /**
     * 保存到common中，敏感字段加密后保存
     */
    public static void setString(String key, String keyValue) {
        // This key list must match the one in getString(key); otherwise a value written in plain
        // text would be passed to decryptApp on read, or ciphertext would be returned undecrypted.
        if("token".equals(key) || "local_token".equals(key)
                || "LOCAL_USER_PWD".equals(key) || "userAccount".equals(key)) {
            BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).edit()
                    .putString(key, SecurityUtils.encryptApp(keyValue, SecurityUtils.KEY_AES)).commit();
        } else {
            BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).edit().putString(key, keyValue).commit();
        }
    }
    
    /**
     * keyValue is unboxed to a long, so passing a null Long throws NullPointerException.
     */
    public static void setLong(String key, Long keyValue) {
        BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).edit().putLong(key, keyValue).commit();
    }
    
    /**
     * 设置当前用户级别下key指定的String类型数据。
     *
     * @param sharedPreferencesName 存储文件名，实际文件名以当前用户ID为前缀。
     */
    public static void setString(String sharedPreferencesName, String key, String keyValue) {
        // Same file-name rule as getString(name, key): the prefix is whatever USERID holds at call
        // time.
        String accountId = BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).getString(USERID, "");
        BaseApplication.getInstance().getSharedPreferences(accountId + "_" + sharedPreferencesName, Context.MODE_PRIVATE).edit().putString(key, keyValue).commit();
    }
    
    /**
     * Unlike the user-scoped methods, this uses the file name as given, with no account prefix.
     */
    public static void setStringByName(String sharedPreferencesName, String key, String keyValue) {
        BaseApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit().putString(key, keyValue).commit();
    }
    
    /**
     * Returns "" for a missing key; the file name is taken as given.
     */
    public static String getStringByName(String sharedPreferencesName, String key) {
        return BaseApplication.getInstance().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).getString(key, "");
    }
    
    /**
     * 移除
     */
    public static void remove(String key) {
        // Deletes the entry, so contains(key) turns false afterwards; the clear methods below
        // write "" instead, which leaves contains true.
        BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
    
    /**
     * 查看是否存在
     */
    public static boolean contains(String key) {
        return BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).contains(key);
    }
    
    /**
     * 移除当前用户级别下的key
     */
    public static void remove(String sharedPreferencesName, String key) {
        // Removes the key only from the file of the account currently stored under USERID.
        String accountId = BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).getString(USERID, "");
        BaseApplication.getInstance().getSharedPreferences(accountId + "_" + sharedPreferencesName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
    
    /**
     * 查看当前用户级别下是否存在key
     */
    public static boolean contains(String sharedPreferencesName, String key) {
        String accountId = BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).getString(USERID, "");
        return BaseApplication.getInstance().getSharedPreferences(accountId + "_" + sharedPreferencesName, Context.MODE_PRIVATE).contains(key);
    }
    
    /**
     * 
     * 获取持久化的字符串列表
     * 
     */
    public static Set<String> getStringSet(String sharedPreferencesName, String key) {
        String accountId = BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).getString(USERID, "");
        // A missing key yields a new empty HashSet rather than null.
        return BaseApplication.getInstance().getSharedPreferences(accountId + "_" + sharedPreferencesName, Context.MODE_PRIVATE).getStringSet(key, new HashSet<String>());
    }
    
    /**
     * 
     * 持久化字符串列表
     * 
     */
    public static void setStringSet(String sharedPreferencesName, String key, Set<String> keyValue) {
        String accountId = BaseApplication.getInstance().getSharedPreferences(COMMON, Context.MODE_PRIVATE).getString(USERID, "");
        BaseApplication.getInstance().getSharedPreferences(accountId + "_" + sharedPreferencesName, Context.MODE_PRIVATE).edit().putStringSet(key, keyValue).commit();
    }
    
    /**
     * 清除家庭信息相关持久化数据。
     */
    public static void clearFamilyInfo() {
        // Every key here is in "common" and is blanked rather than removed.
        BaseSharedPreferences.setString("bindONTList", "");
        BaseSharedPreferences.setString("bindFamilyList", "");
        BaseSharedPreferences.setString("bindPPPoEList", "");
        BaseSharedPreferences.setString("familyID", "");
        BaseSharedPreferences.setString("familyName", "");
        BaseSharedPreferences.setString("PPPoEAccount", "");
        BaseSharedPreferences.setString("mac", "");
        BaseSharedPreferences.setString("nickName", "");
        BaseSharedPreferences.setString("sn", "");
        BaseSharedPreferences.setString("phone", "");
        BaseSharedPreferences.setString("Model", "");
        BaseSharedPreferences.setString("ChallengeCode", "");
        BaseSharedPreferences.setString("isUserManger", "");
        BaseSharedPreferences.setString("ontName", "");
    }
    
    /**
     * 清除clientid持久化数据。
     */
    public static void clearClientId() {
        BaseSharedPreferences.setString("clientId", "");
    }
    
    /**
     * 清除token持久化数据。
     */
    public static void clearToken() {
        // Goes through setString, so the empty token is stored encrypted like any other token
        // value.
        BaseSharedPreferences.setString("token", "");
    }
    
    /**
     * 清除天翼登录相关持久化数据。
     */
    public static void clearTyInfo() {
        BaseSharedPreferences.setString("accessToken", "");
        BaseSharedPreferences.setString("tyAccount", "");
        BaseSharedPreferences.setString("appSecret", "");
        BaseSharedPreferences.setLong("sessionAlive", 0L);
    }
    
    /**
     * 清除更新包持久化数据。
     */
    public static void clearUpdateInfo() {
        // The first write goes to the current user's "isUpdate" file; the other two go to
        // "common".
        BaseSharedPreferences.setString("isUpdate", "isCheckUpdate", "");
        BaseSharedPreferences.setString(IS_ONT_NEED_UPDATE, "false");
        BaseSharedPreferences.setString("IS_ALWAYS_UP_DOWN", "");
    }
    
    /**
     * 清除设备列表、情景列表、智能设备等持久化数据。
     */
    public static void clearDevInfo() {
        // 清除智能设备列表
        BaseSharedPreferences.setString("homePageCatche", "smartDeviceList", "");
        // 清除设备列表
        BaseSharedPreferences.setString("homePageCatche", "deviceList", "");
        // 清除情景列表
        BaseSharedPreferences.setString("homePageCatche", "smartSceneList", "");
        // OntLength and CustomSceneList live in "common", unlike the three lists above, which are
        // in the user's "homePageCatche" file.
        BaseSharedPreferences.setString("OntLength", "");
        // 清除自定义场景列表
        BaseSharedPreferences.setString("CustomSceneList", "");
    }
    
    /**
     * 清除云相关持久化数据。
     */
    public static void clearCloudInfo() {
        BaseSharedPreferences.setString("CLOUD_FAMILY_DATA", "");
        BaseSharedPreferences.setString("CLOUD_APP_DATA", "");
    }
    
    /**
     * 清除切换家庭相关持久化数据。
     */
    public static void clearChangeFamilyInfo() {
        BaseSharedPreferences.setString("new_switch_account_id", "");
    }
    
    /**
     * 清除当前连接方式。
     */
    public static void clearConnect() {
        BaseSharedPreferences.setString("LOGIN_TYPE", "");
        BaseSharedPreferences.setString("CONNECT_TYPE", "");
    }
    
    /**
     * 清除本地登录相关持久化数据。
     */
    public static void clearLocalLoginInfo() {
        BaseSharedPreferences.setString("CONNECT_TYPE", "");
        BaseSharedPreferences.setString("LOCAL_MODE", "");
    }
    
    /**
     * 清除切换账号相关持久化数据。
     */
    public static void clearLogin() {
        // USERID is never cleared here, so the user-scoped writes inside clearUpdateInfo and
        // clearDevInfo target the account still stored. CONNECT_TYPE is blanked by both
        // clearConnect and clearLocalLoginInfo. clearFamilyIdCache is not part of this chain.
        clearFamilyInfo();
        clearToken();
        clearTyInfo();
        clearUpdateInfo();
        clearDevInfo();
        clearCloudInfo();
        clearChangeFamilyInfo();
        clearClientId();
        clearConnect();
        clearLocalLoginInfo();
        clearUserAccount();
    }
    
    /**
     * 清除当前家庭的插件列表和成员信息缓存。
     */
    public static void clearFamilyIdCache() {
        // The stored familyID is used directly as a file name. Call this before clearFamilyInfo or
        // clearLogin, which blank familyID; afterwards the family's file can no longer be found.
        String familyId = BaseSharedPreferences.getString("familyID");
        // 清除插件列表
        BaseSharedPreferences.setStringByName(familyId, "pluginList", "");
        // 清除家庭成员信息
        BaseSharedPreferences.setStringByName(familyId, "familyMemCache", "");
    }
    
    /**
     * 清除本地登陆帐号
     */
    public static void clearUserAccount() {
        // Like clearToken, this writes through the encrypting branch of setString.
        BaseSharedPreferences.setString("userAccount", "");
    }
}
