package com.huawei.netopen.common.util;

/**
 * 账号格式校验：手机号码、邮箱
 */
public final class MatchUtil {

    private static final String CHECK_PHONENUMBER = "^[1][358][0-9]{9}$";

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
