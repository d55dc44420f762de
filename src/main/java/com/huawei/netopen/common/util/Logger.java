/*
 * Wraps android.util.Log so that nothing is written unless the shared static debugEnabled flag is
 * on. When a caller frame is found, the given tag is replaced with the caller's simple class name
 * and line number. Message text goes through maskSensitive, which runs regular expressions
 * compiled once at class load from FILTER_SET and two templates, and replaces each hit with a
 * fixed mask. Exceptions are rendered by SafeText.safeExceptionLog rather than handed to Log. The
 * two static blocks must stay in this order, because the pattern block reads the set the first
 * block fills.
 */
package com.huawei.netopen.common.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 日志管理
 * </p>
 * 
 */
public abstract class Logger {

	/**
	 * Off by default, and setToDebug changes it for every caller; each log method tests it only
	 * after the tag lookup, so the stack capture runs even while logging is off.
	 */
	private static boolean debugEnabled = false;

	private static final String loggerClassName = Logger.class.getName();

	/**
	 * Matching is case-sensitive, which is why password, Password and PASSWORD are separate
	 * entries. Patterns are built from this set only during class initialization, so words added
	 * to it later have no effect on filtering.
	 */
	public static final Set<String> FILTER_SET = new HashSet<String>();
	static {
		FILTER_SET.add("appSecret");
		FILTER_SET.add("client_id");
		FILTER_SET.add("clientId");
		FILTER_SET.add("client_secret");
		FILTER_SET.add("pword");
		FILTER_SET.add("certPassword");
		FILTER_SET.add("token");
		FILTER_SET.add("phone");
		FILTER_SET.add("account");
		FILTER_SET.add("price");
		FILTER_SET.add("password");
		FILTER_SET.add("Password");
		FILTER_SET.add("Username");
		FILTER_SET.add("UserName");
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
		FILTER_SET.add("email");
		FILTER_SET.add("address");
		FILTER_SET.add("contacts");
		FILTER_SET.add("user");
		FILTER_SET.add("password");
		FILTER_SET.add("telIMEI");
		FILTER_SET.add("Account");
		FILTER_SET.add("username");
		FILTER_SET.add("nickname");
		FILTER_SET.add("nickName");
		FILTER_SET.add("photoNum");
		FILTER_SET.add("name");
		FILTER_SET.add("bindingParam");
		FILTER_SET.add("returnToken");
		FILTER_SET.add("returnClientId");
		FILTER_SET.add("User-Name");
		FILTER_SET.add("userPassword");
		FILTER_SET.add("sessionID");
		FILTER_SET.add("securityCode");
		FILTER_SET.add("verifyCode");
		FILTER_SET.add("receivePhone");
		FILTER_SET.add("MAC");
		FILTER_SET.add("return_Parameter");
		FILTER_SET.add("Parameter");
		FILTER_SET.add("familyName");
		FILTER_SET.add("appIDs");
		FILTER_SET.add("appID");
		FILTER_SET.add("DeviceMAC");
		FILTER_SET.add("emailAddr");
		FILTER_SET.add("questionKey");
		FILTER_SET.add("answer");
		FILTER_SET.add("oldMAC");
		FILTER_SET.add("newMAC");
		FILTER_SET.add("attachMAC");
		FILTER_SET.add("familyAccount");
		FILTER_SET.add("tyAccount");
		FILTER_SET.add("woAccount");
		FILTER_SET.add("deviceMatchIdentity");
		FILTER_SET.add("MACAttachList");

		FILTER_SET.add("IMEI");
		FILTER_SET.add("curPassword");
		FILTER_SET.add("PassWD");
		FILTER_SET.add("registerAccount");
		FILTER_SET.add("accountID");
        FILTER_SET.add("USER");
        // \b counts the underscore as a word character, so the key=value pattern for token does
        // not match inside access_token; that value is masked only through its own entry.
        FILTER_SET.add("access_token");
        FILTER_SET.add("rtsp");
		FILTER_SET.add("gatewayAdminPassword");
		FILTER_SET.add("gatewayEncryptPassword");
		FILTER_SET.add("defaultPassword");
		FILTER_SET.add("PASSWORD");
        FILTER_SET.add("decryptPwd");
        FILTER_SET.add("PWD");
        FILTER_SET.add("pwdEncrypt");
        FILTER_SET.add("decodePwd");
	}
	/**
	 * The first template matches the whole-word name, an optional double quote, then = or : and
	 * the value up to the next comma or ampersand. The second matches the bare name anywhere, with
	 * optional leading < characters and its last letter allowed to repeat. The whole match is
	 * replaced, name included, so token=abc&x=1 becomes ******&x=1.
	 */
	private static final String[] filterTemplates = { "(\\bfilterstr\\b[\"]?[=:])([^,&]*)",
			"(<*?filterstr*)" };

	// 预编译
	private static final List<Pattern> filterPatterns = new ArrayList<Pattern>();

	static {
		// 预编译
		for (String _template : filterTemplates) {
			// Templates form the outer loop, so every key=value pattern runs before any bare-name
			// pattern; the other way round, names would be masked first and their values would no
			// longer be found. Order within one template follows HashSet iteration and is not
			// fixed.
			for (String filterWord : FILTER_SET) {
				Pattern p = Pattern.compile(_template.replace("filterstr", filterWord));
				filterPatterns.add(p);
			}
		}
	}

	/**
	 * Tag改为类名+行号，消息中的敏感字段会被过滤
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void verbose(String tag, String msg) {
		// Index 4 is taken to be the frame that called this public method, which holds only while
		// each public method calls getCallerElement directly; an extra wrapper layer would tag the
		// wrong call site.
		StackTraceElement caller = getCallerElement();

		if (null != caller) {
			tag = formatCaller(caller);
		}

		if (debugEnabled) {
			Log.v(tag, maskSensitive(msg));
		}
	}

	public static void verbose(String tag, String msg, Throwable ex) {
		StackTraceElement caller = getCallerElement();

		if (null != caller) {
			tag = formatCaller(caller);
		}

		if (debugEnabled) {
			// The exception text is appended after a colon and does not pass through
			// maskSensitive.
			Log.v(tag, maskSensitive(msg) + ":" + SafeText.safeExceptionLog(ex));
		}
	}

	public static void debug(String tag, String msg) {
		StackTraceElement caller = getCallerElement();

		if (null != caller) {
			tag = formatCaller(caller);
		}
		if (debugEnabled) {
			Log.d(tag, maskSensitive(msg));
		}
	}

	public static void debug(String tag, String msg, Throwable ex) {
		StackTraceElement caller = getCallerElement();

		if (null != caller) {
			tag = formatCaller(caller);
		}

		if (debugEnabled) {
			Log.d(tag, maskSensitive(msg) + ":" + SafeText.safeExceptionLog(ex));
		}
	}

	public static void info(String tag, String msg) {
		StackTraceElement caller = getCallerElement();

		if (null != caller) {
			tag = formatCaller(caller);
		}

		if (debugEnabled) {
			Log.i(tag, maskSensitive(msg));
		}
	}

	public static void info(String tag, String msg, Throwable ex) {
		StackTraceElement caller = getCallerElement();

		if (null != caller) {
			tag = formatCaller(caller);
		}

		if (debugEnabled) {
			Log.i(tag, maskSensitive(msg) + ":" + SafeText.safeExceptionLog(ex));
		}
	}

	public static void warn(String tag, String msg) {
		StackTraceElement caller = getCallerElement();

		if (null != caller) {
			tag = formatCaller(caller);
		}

		if (debugEnabled) {
			Log.w(tag, maskSensitive(msg));
		}
	}

	public static void warn(String tag, String msg, Throwable ex) {
		StackTraceElement caller = getCallerElement();

		if (null != caller) {
			tag = formatCaller(caller);
		}

		if (debugEnabled) {
			Log.w(tag, maskSensitive(msg) + ":" + SafeText.safeExceptionLog(ex));
		}
	}

	public static void warn(String tag, Throwable ex) {
		StackTraceElement caller = getCallerElement();

		if (null != caller) {
			tag = formatCaller(caller);
		}
		if (debugEnabled) {
			Log.w(tag, SafeText.safeExceptionLog(ex));
		}
	}

	public static void error(String tag, String msg) {
		StackTraceElement caller = getCallerElement();

		if (null != caller) {
			tag = formatCaller(caller);
		}
		if (debugEnabled) {
			Log.e(tag, maskSensitive(msg));
		}
	}

	public static void error(String tag, String msg, Throwable ex) {
		StackTraceElement caller = getCallerElement();

		if (null != caller) {
			tag = formatCaller(caller);
		}

		if (debugEnabled) {
			Log.e(tag, maskSensitive(msg) + ":" + SafeText.safeExceptionLog(ex));
		}

	}

	public static boolean isDebug() {
		return debugEnabled;
	}

	public static void setToDebug(boolean isDebug) {
		Logger.debugEnabled = isDebug;
	}

	/**
	 * 获取调用者的StackTraceElement，即当前线程堆栈中的第5个元素
	 * 
	 * @return 调用者的堆栈元素，堆栈不足5个元素时返回null
	 */
	private static StackTraceElement getCallerElement() {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		StackTraceElement result = null;

		// With fewer than five frames there is no caller frame; returning null makes the log
		// methods keep the tag they were given.
		if (stackTrace.length < 5) {
			error(loggerClassName, "The stack trace elements is less than five.");
		} else {
			result = stackTrace[4];
		}

		return result;
	}

	private static String formatCaller(StackTraceElement caller) {
		String result = "";

		String callerClassName = caller.getClassName();
		result = String.format("%s[%d]",
				callerClassName
						.substring(callerClassName.lastIndexOf(".") + 1),
				caller.getLineNumber());

		return result;
	}

	/**
	 * 过滤敏感字段
	 * 
	 * @param msg
	 * @return
	 */
	private static String maskSensitive(String msg) {
		String result = msg;

		if (result != null) {
			for (Pattern p : filterPatterns) {
				// Every backslash is stripped before each pattern runs, so JSON-escaped text such
				// as \"token\":\"abc\" becomes "token":"abc" and the optional quote in the first
				// template can match. The stripped form is returned even when no pattern matches.
				Matcher m = p.matcher(result.replaceAll("\\\\", ""));
				StringBuffer sb = new StringBuffer();
				while (m.find()) {
					m.appendReplacement(sb, "******");
				}
				// Copies the text after the last match; without it everything past the final hit
				// would be dropped.
				m.appendTail(sb);
				result = sb.toString();
			}
		}

		return result;

	}
}
