package com.huawei.netopen.common.util;

/**
 * 账号格式校验：手机号码、邮箱
 */
public final class MatchUtil {

    /**
     * Phone numbers as the app's account type check takes them (national, or international with + or 00).
     */
    private static final String CHECK_PHONENUMBER = "(^(\\+|00)[1-9]\\d{7,13})|(^0[1-9]\\d{5,9})|(^[1-9]\\d{6,10})";

    private static final String CHECK_EMAIL = "(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+";

    private MatchUtil() {
    }

    public static boolean isPhone(String str) {
        return str != null && str.matches(CHECK_PHONENUMBER);
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches(CHECK_EMAIL);
    }
}
