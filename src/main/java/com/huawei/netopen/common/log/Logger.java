package com.huawei.netopen.common.log;

import com.huawei.netopen.common.utils.SafeText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * The unified interface of logger.
 * 
 */
public abstract class Logger {

    private static final boolean ISDEBUG = false;
    
    /**
     * Tied to the exact call depth described in getCallerStackTraceElement.
     */
    private static final int STACK_INDEX = 4;

    private static boolean isrecord = true;
    
    private static final String TAG = Logger.class.getName();

    /**
     * 敏感信息过滤字段
     */
    public static final Set<String> FILTER_SET = new HashSet<String>();

    static
    {
        // Keys match case-sensitively and only as whole words, so each spelling in use is listed
        // separately.
        FILTER_SET.add("account");
        FILTER_SET.add("Account");
        FILTER_SET.add("PPPoEAccount");
        FILTER_SET.add("familyAccount");
        FILTER_SET.add("tyAccount");
        FILTER_SET.add("woAccount");
        FILTER_SET.add("registerAccount");
        FILTER_SET.add("accountID");

        FILTER_SET.add("pword");
        FILTER_SET.add("certPassword");
        FILTER_SET.add("Password");
        FILTER_SET.add("oldpassword");
        FILTER_SET.add("newpasswordkey");
        FILTER_SET.add("renewpasswordkey");
        FILTER_SET.add("oldPassword");
        FILTER_SET.add("newPassword");
        FILTER_SET.add("reNewPassword");
        FILTER_SET.add("psw");
        FILTER_SET.add("repsw");
        FILTER_SET.add("pwd");
        FILTER_SET.add("repwd");
        FILTER_SET.add("password");
        FILTER_SET.add("curPassword");
        FILTER_SET.add("PassWD");
        FILTER_SET.add("passwordValid");
        FILTER_SET.add("useDefaultPassword");
        FILTER_SET.add("userPassword");
        

        FILTER_SET.add("username");
        FILTER_SET.add("Username");
        FILTER_SET.add("UserName");
        FILTER_SET.add("nickname");
        FILTER_SET.add("nickName");
        FILTER_SET.add("name");
        FILTER_SET.add("User-Name");
        FILTER_SET.add("familyName");

        FILTER_SET.add("receivePhone");
        FILTER_SET.add("phone");
        FILTER_SET.add("Phones");
        FILTER_SET.add("returnToken");
        FILTER_SET.add("token");
        FILTER_SET.add("Token");
        FILTER_SET.add("AcessToken");
        FILTER_SET.add("mainProfileToken");
        FILTER_SET.add("access_token");

        FILTER_SET.add("client_id");
        FILTER_SET.add("clientId");
        FILTER_SET.add("client_secret");

        FILTER_SET.add("MAC");
        FILTER_SET.add("mac");
        FILTER_SET.add("DeviceMAC");
        FILTER_SET.add("oldMAC");
        FILTER_SET.add("newMAC");
        FILTER_SET.add("attachMAC");
        FILTER_SET.add("MACAttachList");

        FILTER_SET.add("E-mail");
        FILTER_SET.add("E-MAIL");
        FILTER_SET.add("emailAddr");
        FILTER_SET.add("email");

        FILTER_SET.add("return_Parameter");
        FILTER_SET.add("Parameter");
        FILTER_SET.add("user");
        FILTER_SET.add("USER");

        FILTER_SET.add("deviceAddress");
        FILTER_SET.add("subMediaAddress");
        FILTER_SET.add("mainMediaAddress");
        FILTER_SET.add("ptzAddress");
        FILTER_SET.add("deviceMediaAddress");
        FILTER_SET.add("address");

        // All SecretKey
        FILTER_SET.add("appSecret");

        /** 下面是其余的字段 */
        FILTER_SET.add("price");
        FILTER_SET.add("contacts");
        FILTER_SET.add("telIMEI");
        FILTER_SET.add("IMEI");
        FILTER_SET.add("appIDs");
        FILTER_SET.add("appID");
        FILTER_SET.add("questionKey");
        FILTER_SET.add("answer");

        FILTER_SET.add("deviceMatchIdentity");
        FILTER_SET.add("rtsp");
        FILTER_SET.add("photoNum");
        FILTER_SET.add("bindingParam");
        FILTER_SET.add("returnClientId");
        FILTER_SET.add("sessionID");
        FILTER_SET.add("securityCode");
        FILTER_SET.add("verifyCode");
    }

    /**
     * 过滤敏感字段的正则表达式
     */

    private static final String[] FILTER_REGEX_LIST = {"(\\bfilterstr\\b[\"]?[=:])([^,&]*)",
            "(<[^</]*?filterstr>)([^<]*)"};

    /**
     * Each key yields two patterns: key=value or "key": value, running up to the next comma or
     * ampersand, and <key>value, running up to the next tag. For "pwd=abc&x=1" the result is
     * "******&x=1"; for "<pwd>abc</pwd>" it is "******</pwd>". A value with no following comma or
     * ampersand is masked to the end of the message, closing braces included.
     */
    private static final List<Pattern> ALL_FILTER_PATTERNS = new ArrayList<Pattern>();

    static
    {
        for (String regex : FILTER_REGEX_LIST)
        {
            for (String filterWord : FILTER_SET)
            {
                // Patterns are compiled once here, so keys added to FILTER_SET after class load
                // are never masked.
                ALL_FILTER_PATTERNS.add(Pattern.compile(regex.replace("filterstr", filterWord)));
            }
        }
    }

    /**
     * Set flag of record system log.
     *            flag for record.
     */
    public static void setIsRecord(boolean record) {
        // The flag is static, so it affects every later call from any caller.
        isrecord = record;
    }

    /**
     * Send a VERBOSE log message.
     *            Used to tag the log message.
     *            to write log.
     */
    public static void verbose(String tag, String msg) {
        // The caller's class and line replace the passed tag; the tag argument is used only when
        // the stack is too shallow.
        StackTraceElement callerStackTraceElement = getCallerStackTraceElement();
        if (callerStackTraceElement != null)
        {
            tag = generateTag(callerStackTraceElement);
        }
        // With recording off, the caller frame is still looked up, but nothing is written.
        if (isrecord)
        {
            // VERBOSE messages are written at log4j WARN level.
            LogRecorder.getInstance().warn(getMsg(tag, replaceLine(msg)));
        }

    }

    /**
     * Send a VERBOSE log message.
     *            Used to tag the log message.
     *            to write log.
     *            Used to append the throwable info in the log.
     */
    public static void verbose(String tag, String msg, Throwable tr) {
        StackTraceElement callerStackTraceElement = getCallerStackTraceElement();
        if (callerStackTraceElement != null)
        {
            tag = generateTag(callerStackTraceElement);
        }
        if (isrecord)
        {
            LogRecorder.getInstance().warn(getMsg(tag, replaceLine(msg)) + ":" + SafeText.safeExceptionLog(tr));
        }

    }

    /**
     * Send a DEBUG log message.
     *            Used to tag the log message.
     *            to write log.
     */
    public static void debug(String tag, String msg) {

        StackTraceElement callerStackTraceElement = getCallerStackTraceElement();
        if (callerStackTraceElement != null)
        {
            tag = generateTag(callerStackTraceElement);
        }

        if (isrecord)
        {
            LogRecorder.getInstance().debug(getMsg(tag, replaceLine(msg)));
        }
    }

    /**
     * Send a DEBUG log message.
     *            Used to tag the log message.
     *            to write log.
     *            Used to append the throwable info in the log.
     */
    public static void debug(String tag, String msg, Throwable tr) {
        StackTraceElement callerStackTraceElement = getCallerStackTraceElement();
        if (callerStackTraceElement != null)
        {
            tag = generateTag(callerStackTraceElement);
        }

        if (isrecord)
        {
            LogRecorder.getInstance().debug(getMsg(tag, replaceLine(msg)) + ":" + SafeText.safeExceptionLog(tr));
        }
    }

    /**
     * Send a INFO log message.
     *            Used to tag the log message.
     *            to write log.
     */
    public static void info(String tag, String msg) {

        StackTraceElement callerStackTraceElement = getCallerStackTraceElement();
        if (callerStackTraceElement != null)
        {
            tag = generateTag(callerStackTraceElement);
        }

        if (isrecord)
        {
            LogRecorder.getInstance().info(getMsg(tag, replaceLine(msg)));
        }
    }

    /**
     * Send a INFO log message.
     *            Used to tag the log message.
     *            to write log.
     *            Used to append throwable info in the log.
     */
    public static void info(String tag, String msg, Throwable tr) {
        StackTraceElement callerStackTraceElement = getCallerStackTraceElement();
        if (callerStackTraceElement != null)
        {
            tag = generateTag(callerStackTraceElement);
        }

        if (isrecord)
        {
            LogRecorder.getInstance().info(getMsg(tag, replaceLine(msg)) + ":" + SafeText.safeExceptionLog(tr));
        }
    }

    /**
     * Send a WARN log message.
     *            Used to tag the log message.
     *            to write log.
     */
    public static void warn(String tag, String msg) {
        StackTraceElement callerStackTraceElement = getCallerStackTraceElement();
        if (callerStackTraceElement != null)
        {
            tag = generateTag(callerStackTraceElement);
        }
        if (isrecord)
        {
            LogRecorder.getInstance().warn(getMsg(tag, replaceLine(msg)));
        }
    }

    /**
     * Send a WARN log message.
     *            Used to tag the log message.
     *            to write log.
     *            Used to append throwable info in the log.
     */
    public static void warn(String tag, String msg, Throwable tr) {
        StackTraceElement callerStackTraceElement = getCallerStackTraceElement();
        if (callerStackTraceElement != null)
        {
            tag = generateTag(callerStackTraceElement);
        }
        if (isrecord)
        {
            LogRecorder.getInstance().warn(getMsg(tag, replaceLine(msg)) + ":" + SafeText.safeExceptionLog(tr));
        }
    }

    /**
     * Send a WARN log message.
     *            Used to tag the log message.
     *            Used to append throwable info in the log.
     */
    public static void warn(String tag, Throwable tr) {
        StackTraceElement callerStackTraceElement = getCallerStackTraceElement();
        if (callerStackTraceElement != null)
        {
            tag = generateTag(callerStackTraceElement);
        }
        if (isrecord)
        {
            // There is no ":" separator here; the exception text follows the "::" directly.
            LogRecorder.getInstance().warn(getMsg(tag, "") + SafeText.safeExceptionLog(tr));
        }
    }

    /**
     * Send a ERROR log message.
     *            Used to tag the log message.
     *            to write log.
     */
    public static void error(String tag, String msg) {

        StackTraceElement callerStackTraceElement = getCallerStackTraceElement();
        if (callerStackTraceElement != null)
        {
            tag = generateTag(callerStackTraceElement);
        }

        if (isrecord)
        {
            LogRecorder.getInstance().error(getMsg(tag, replaceLine(msg)));
        }
    }

    /**
     * Send a ERROR log message.
     *            Used to tag the log message.
     *            to write log.
     *            Used to append throwable info in the log.
     */
    public static void error(String tag, String msg, Throwable tr) {
        StackTraceElement callerStackTraceElement = getCallerStackTraceElement();
        if (callerStackTraceElement != null)
        {
            tag = generateTag(callerStackTraceElement);
        }
        if (isrecord)
        {
            LogRecorder.getInstance().error(getMsg(tag, replaceLine(msg)) + ":" + SafeText.safeExceptionLog(tr));
        }
    }

    /**
     * To generate the final string want to log.
     *            Used to tag the log message.
     *            to write log.
     * @return the final string want to log.
     */
    private static String getMsg(String tag, String msg) {
        StringBuffer sb = new StringBuffer();
        sb.append('[').append(tag).append(']').append("::").append(msg);
        return sb.toString();
    }

    /**
     * Masks sensitive fields in the log message.
     * @return the filtered message, or null if msg is null.
     */
    private static String replaceLine(String msg) {
        // A null message skips filtering; getMsg then appends the text "null".
        return msg == null ? null : filter(msg);
    }

    private static String filterStr(String message, Pattern pattern) {

        Matcher matcher = pattern.matcher(message);

        StringBuffer sb = new StringBuffer();

        while (matcher.find())
        {
            // The whole match, key name included, becomes the mask; the mask holds no $ or
            // backslash, so appendReplacement inserts it literally.
            matcher.appendReplacement(sb, "******");
        }

        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * 
     * 过滤敏感信息
     * 
     * @param message
     * @return
     */
    private static String filter(String message) {
        if (null == message)
        {
            return null;
        }
        for (Pattern pettern : ALL_FILTER_PATTERNS)
        {
            // Backslashes are removed before every pattern, so escaped JSON such as \"pwd\" still
            // matches, and filtered output never contains a backslash.
            message = filterStr(message.replaceAll("\\\\", ""), pettern);
        }

        return message;
    }

    /**
     * 
     * 获取调用logger的stackTraceElement。如果栈深度不足，则返回null
     * 
     */
    private static StackTraceElement getCallerStackTraceElement() {

        StackTraceElement[] stackTraceElementArray = Thread.currentThread().getStackTrace();

        StackTraceElement stackTraceElement = null;

        if(stackTraceElementArray.length < 5){
            // This nested call adds frames of its own, so the depth check eventually passes and
            // the recursion ends.
            error(TAG, "The stack trace elements is less than five.");
            return stackTraceElement;
        }
        
        // Index 4 skips the frames of getStackTrace, this method and the public log method, so
        // this must be called directly from a public log method; an extra helper in between would
        // tag the wrong frame.
        stackTraceElement = stackTraceElementArray[STACK_INDEX];
        return stackTraceElement;
    }

    private static String generateTag(StackTraceElement caller) {
        String tag = "%s[%d]";
        String callerClazzName = caller.getClassName();
        // Keeps only the simple name, so com.a.Foo becomes Foo; a nested class keeps its suffix,
        // e.g. Outer$Inner.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        int lineNumber = caller.getLineNumber();
        tag = String.format(tag, callerClazzName, lineNumber);
        return tag;
    }
}
