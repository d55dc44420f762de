/*
 * Wraps Android SharedPreferences as static getters and setters, using the Context held by
 * MobileSDKInitalCache. String values go to the preferences file named by COMMON unless a
 * ...ByName method names another file. The keys "token", "local_token" and "LOCAL_USER_PWD" pass
 * through SecurityUtils.encryptApp on write and SecurityUtils.decryptApp on read, while other keys
 * are stored as given. Readers return "" or false when the context is null. Writers use commit, so
 * the write is finished when the method returns, and the boolean that commit returns is ignored.
 */
package com.huawei.netopen.common.util;

import android.content.Context;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;

/**
 * 保存一些基本信息，例如token、clientid等。
 *
 */
public final class BaseSharedPreferences {
    /**
     * SharedPreferences Key
     */
    public static final String COMMON = "common";
    public static final String LANGUAGE_TYPE = "LanguageType";
    public static final String ONT_BINDSEARCH = "IsOntBindsearch";
    public static final String ONT_SUPPORT_SSL = "OntSupportSSL";

    public static final String USERID = "accountID";

    private BaseSharedPreferences() {
    }

    /**
     * Returns "" when no context is set. For the three sensitive keys the stored text is decrypted
     * with SecurityUtils.KEY_AES, and "" is returned when the key is absent or decryption yields
     * null. Other keys are read as stored, with "" as the default.
     */
    public static String getString(String strKey) {
        String str = null;

        if (MobileSDKInitalCache.getInstance().getCtx() == null) {
            str = "";
        } else if ("token".equals(strKey) || "local_token".equals(strKey)
                || "LOCAL_USER_PWD".equals(strKey)) {
            // 敏感数据以加密形式存储
            if (MobileSDKInitalCache.getInstance().getCtx().getSharedPreferences(COMMON, Context.MODE_PRIVATE).contains(strKey)) {
                str =
                        SecurityUtils.decryptApp(MobileSDKInitalCache.getInstance().getCtx().getSharedPreferences(COMMON, Context.MODE_PRIVATE)
                                .getString(strKey, ""), SecurityUtils.KEY_AES);
            }

            if (str == null) {
                str = "";
            }
        } else {
            str = MobileSDKInitalCache.getInstance().getCtx().getSharedPreferences(COMMON, Context.MODE_PRIVATE).getString(strKey, "");
        }

        return str;
    }

    /**
     * Needs a non-null context, while getBoolean returns false both for a missing key and when the
     * context is null.
     */
    public static void setBoolean(String strName, String strKey, boolean value) {
        MobileSDKInitalCache.getInstance().getCtx().getSharedPreferences(strName, Context.MODE_PRIVATE).edit().putBoolean(strKey, value).commit();
    }

    public static boolean getBoolean(String strName, String strKey) {
        return MobileSDKInitalCache.getInstance().getCtx() == null ? false : MobileSDKInitalCache.getInstance()
                .getCtx().getSharedPreferences(strName, Context.MODE_PRIVATE).getBoolean(strKey, false);
    }

    /**
     * Needs the context to be set in MobileSDKInitalCache, because unlike the getters it does not
     * check for null. The same three keys as in getString are encrypted first, so their values
     * round-trip only through this method and getString, not through getStringByName.
     */
    public static void setString(String strKey, String strVal) {
        if ("token".equals(strKey) || "local_token".equals(strKey)
                || "LOCAL_USER_PWD".equals(strKey)) {
            MobileSDKInitalCache.getInstance().getCtx().getSharedPreferences(COMMON, Context.MODE_PRIVATE).edit()
                    .putString(strKey, SecurityUtils.encryptApp(strVal, SecurityUtils.KEY_AES)).commit();
        } else {
            MobileSDKInitalCache.getInstance().getCtx().getSharedPreferences(COMMON, Context.MODE_PRIVATE).edit().putString(strKey, strVal)
                    .commit();
        }

    }

    public static void remove(String strKey) {
        MobileSDKInitalCache.getInstance().getCtx().getSharedPreferences(COMMON, Context.MODE_PRIVATE).edit().remove(strKey).commit();
    }

    public static void clearClientId() {
        setString("clientId", "");
    }

    public static void clearToken() {
        // Overwrites the token rather than removing it, so the key stays present and getString
        // still decrypts the stored value; use remove to drop the key itself.
        setString("token", "");
    }

    public static void clearLogin() {
        setString("token", "");
        setString("clientId", "");
    }

    /**
     * 设置sharepreference数据
     */
    public static void setStringByName(String strName, String strKey, String strVal) {
        // Writes plain text to the file strName, with no encryption even for the sensitive keys.
        MobileSDKInitalCache.getInstance().getCtx().getSharedPreferences(strName, Context.MODE_PRIVATE).edit().putString(strKey, strVal).commit();
    }

    /**
     * 获取sharepreference数据
     */
    public static String getStringByName(String strName, String strKey) {
        String str = "";

        // A null context gives "", as in getString, but the value is returned as stored, without
        // decryption.
        if (MobileSDKInitalCache.getInstance().getCtx() != null) {
            str = MobileSDKInitalCache.getInstance().getCtx().getSharedPreferences(strName, Context.MODE_PRIVATE).getString(strKey, "");
        }
        return str;
    }
}
