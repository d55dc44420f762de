/*
 * Stores the chosen language as its display name and applies it to the app's resources.
 * setLanguage(String) saves the name under LANGUAGE_TYPE, maps it to a Locale by comparing it with
 * resource strings, and updates the application Resources configuration with that Locale.
 * getLanguageString and getLanguageKey keep the name itself as the key.
 */
package com.huawei.netopen.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.sc.R;

import java.util.Locale;

/**
 * 应用语言。语言以其显示名称（R.array.language 的一项）为键保存在 LanguageType 中，
 * 与 R.string.english 等比较；未设置时为列表第一项（中文）。
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * 保存并应用语言
     */
    public static void setLanguage(String languageType) {
        BaseSharedPreferences.setString(BaseSharedPreferences.LANGUAGE_TYPE, languageType);
        Resources res = BaseApplication.getInstance().getResources();
        Configuration config = res.getConfiguration();
        // The Configuration from getConfiguration is changed in place and then applied with
        // updateConfiguration.
        setLanguage(config, languageType);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * 按语言设置配置的locale：英语、白俄罗斯语、阿拉伯语、西班牙语、德语，其余为简体中文
     */
    public static void setLanguage(Configuration config, String languageType) {
        Context context = BaseApplication.getInstance();
        // This is the default when nothing matches, including a null or unknown name.
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        // Names are compared with strings read from resources in the current locale, so the saved
        // name matches only while it equals that resource text.
        if (context.getString(R.string.english).equals(languageType)) {
            locale = Locale.ENGLISH;
        } else if (context.getString(R.string.white_russian).equals(languageType)) {
            locale = new Locale("ru");
        } else if (context.getString(R.string.arabic).equals(languageType)) {
            locale = new Locale("ar");
        } else if (context.getString(R.string.spanish).equals(languageType)) {
            locale = new Locale("es");
        } else if (context.getString(R.string.german).equals(languageType)) {
            locale = Locale.GERMAN;
        }
        config.setLocale(locale);
    }

    /**
     * 已保存的语言的显示名称，未设置时为语言列表第一项
     */
    public static String getLanguageString(String languageType) {
        if (StringUtils.isEmpty(languageType)) {
            return BaseApplication.getInstance().getResources().getStringArray(R.array.language)[0];
        }
        return languageType;
    }

    /**
     * 语言列表中一项的键，即其显示名称
     */
    public static String getLanguageKey(String language) {
        // Identity: the key and the display name are the same string.
        return language;
    }
}
