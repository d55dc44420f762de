/*
 * Validates user input strings with regular expressions. checkSSID and checkPWD remove disallowed
 * characters and return true only if nothing changed. checkWiFiPwd first requires printable ASCII
 * and then rejects a few characters. checkName and checkAccount use the opposite sense: they
 * return true when a forbidden character is found. The phone and positive-integer checks require
 * the whole string to match.
 */
package com.huawei.netopen.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * VerificationUtil
 * </p>
 */
public final class VerificationUtil {

    private VerificationUtil() {
    }

    /**
     * 校验
     *
     * @param str String
     * @return boolean
     */
    public static boolean checkSSID(String str) {
        // Allows letters, digits, hyphen and underscore. Example: "my wifi" becomes "mywifi",
        // which differs, so the result is false. An empty string returns true, and str must be
        // non-null.
        String strSSID = "[^a-zA-Z0-9-_]";
        // 检测SSID
        Pattern mPattern = Pattern.compile(strSSID);
        String replaceStr = mPattern.matcher(str).replaceAll("").trim();
        return replaceStr.equals(str);

    }

    /**
     * 校验
     *
     * @param str String
     * @return boolean
     */
    public static boolean checkPWD(String str) {
        // Same as checkSSID without the hyphen, so "a-b" returns false while "a_b" returns true.
        String strPwd = "[^a-zA-Z0-9_]";
        // 检测密码
        Pattern mPattern = Pattern.compile(strPwd);
        String replaceStr = mPattern.matcher(str).replaceAll("").trim();
        return replaceStr.equals(str);
    }

    /**
     * checkWiFiPwd
     *
     * @param str String
     * @return boolean
     */
    public static boolean checkWiFiPwd(String str) {
        boolean rc;
        // Requires at least one character, all from 0x21 to 0x7e, so a space fails. It then
        // rejects $ , " & | ; ` and backslash, so "pa$s" returns false.
        if (str.matches("[\\x21-\\x7e]+")) {
            // 检测密码
            String regEx = "[$,\"&|;`\\\\]";
            Pattern pattern = Pattern.compile(regEx);
            String replaceStr = pattern.matcher(str).replaceAll("").trim();
            rc = replaceStr.equals(str);
        } else {
            rc = false;
        }
        return rc;
    }

    /**
     * checkName
     *
     * @param inputText String
     * @return boolean
     */
    public static boolean checkName(String inputText) {
        // find returns true on one forbidden character anywhere. The set is the listed ASCII and
        // full-width punctuation plus three ranges built from the char and surrogate-pair bounds.
        String regEx = "[`:~!@#$%^&*()=|{};,\\[\\].<>/?~！￥…（）|{}【】‘；：”“’。，、？+" + '\u2600' + "-" + '\u27ff'
                + "\ud83d\udc00" + "-" + "\ud83d\udfff\ud83c\udc00" + "-" + "\ud83c\udfff" + "]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(inputText);
        return m.find();
    }

    /**
     * checkAccount
     *
     * @param inputText String
     * @return boolean
     */
    public static boolean checkAccount(String inputText) {
        // Same punctuation as checkName plus the 一-龥 range. Example: "user!1" returns true and
        // "user_1" returns false.
        String regEx = "[`:~!@#$%^&*()=|{};,\\[\\].<>/?~！￥…（）|{}【】‘；：”“’。，、？+一-龥]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(inputText);
        return m.find();
    }

    /**
     * checkBelarusPhoneNum
     *
     * @param belarus String
     * @return boolean
     */
    public static boolean checkBelarusPhoneNum(String belarus) {
        // An optional leading "+" followed by one or more digits. "+" alone and "" both return
        // false, and "12a" fails.
        String regEx = "[\\d]+";
        if (belarus.startsWith("+")) {
            if (belarus.length() > 0) {
                return belarus.substring(1).matches(regEx);
            } else {
                return false;
            }
        }
        return belarus.matches(regEx);
    }

    /**
     * checkPositiveInteger
     *
     * @param value String
     * @return boolean
     */
    public static boolean checkPositiveInteger(String value) {
        // The whole string must match, so "012", "" and "10000000" fail, while "1" and "9999999"
        // pass.
        String regEx = "[1-9]{1}[0-9]{0,6}";
        //不使用负数，且最大为7位数
        return value.matches(regEx);

    }

}
