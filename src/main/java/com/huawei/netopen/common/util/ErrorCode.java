/*
 * Collects the SDK's error codes as string constants and maps some of them to English messages.
 * Negative codes sit alongside three-digit and longer ones, and STORAGE holds second-level codes
 * for file storage. Codes are compared as strings, so "020" and "20" are different codes.
 * getErrorMessage fills its message table on its first call and falls back to a generated text for
 * any code without an entry.
 */
package com.huawei.netopen.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 错误码
 *
 */
public final class ErrorCode {
    public static final String ERROR_OK = "0";

    public static final String ERROR_ONT_FAILED = "-1";

    public static final String ERROR_STORAGE_IS_NULL = "-12";

    /**
     * 请求超时.
     */
    public static final String ERROR_CONNECT_TIMEOUT = "-2";

    /**
     * 连接失败.
     */
    public static final String ERROR_CONNECT_FAILED = "-3";

    /**
     * 无返回参数.
     */
    public static final String ERROR_NO_RETURNPARAMETER = "-4";

    /**
     * 参数错误.
     */
    public static final String ERROR_INVALID_PARAMETER = "-5";

    /**
     * 返回空.
     */
    public static final String ERROR_EMPTY_RETURN = "-6";

    /**
     * Java内部异常.
     */
    public static final String ERROR_SDK_EXCEPTION = "-7";

    /**
     * 不支持的调用.
     */
    public static final String ERROR_NOT_SUPPORT = "-8";

    /**
     * 未调用initWith***().
     */
    public static final String ERROR_NOT_CALL_METHOD_INIT = "-9";

    /**
     * 未输入账号信息.
     */
    public static final String ERROR_NOT_CALL_METHOD_LOGIN = "-10";

    /**
     * 请求队列已满.
     */
    public static final String ERROR_QUEUE_IS_FULL = "-11";

    public static final String ERROR_FAILED = "999";

    public static final String ERROR_DEVICE_OFFLINE = "020";

    public static final String ERROR_ACCOUNT_NOT_EXIST = "082";

    public static final String ERROR_INVALID_MAC = "016";

    public static final String ERROR_DEVICE_OFFLINE_30000118 = "30000118";

    /**
     * A fixed text; getErrorMessage builds its own fallback string and does not return this
     * constant.
     */
    public static final String ERROR_UNDEFIND = "undefind error";

    public static final String ERROR_UNDEFIND_CODE = "-99999";

    /**
     * 文件存储方式中的二级错误码
     *
     */
    public static final class STORAGE {
        /**
         * 文件已经存在
         */
        public static final String FILE_EXIST = "201";

        /**
         * token过期
         */
        public static final String TOKEN_EXPIRE = "202";
    }

    public static final String LOCAL_AUTH_FAIL = "LOCAL_AUTH_FAIL";

    /**
     * Holds the four codes filled in by the static block below. Being a HashSet of strings, a
     * membership test needs the exact text, leading zeros included.
     */
    public static final Set<String> LOGIN_INVALID_CODES = new HashSet<String>();

    static {
        LOGIN_INVALID_CODES.add("012");
        LOGIN_INVALID_CODES.add("027");
        LOGIN_INVALID_CODES.add("028");
        LOGIN_INVALID_CODES.add("106");
    }

    /**
     * 升级版本不需要更新
     */
    public static final String ONT_VERSION_NOT_NEED_UPDATE = "140";

    /**
     * 升级版本为最新
     */
    public static final String ONT_VERSION_IS_NEWLY = "141";

    /**
     * ONT侧请求SSL失败
     */
    public static final String ONT_SSL_FAILED = "911";

    private ErrorCode() {
        // no impl
    }

    /**
     * Filled lazily by getErrorMessage. Because it is reached only through that synchronized
     * method, the one-time fill and later reads cannot interleave.
     */
    private static final Map<String, String> errorMessages = new HashMap<String, String>();

    /**
     * 根据错误码查找对应的错误信息, 未知错误码返回undefind error[错误码]
     */
    public static synchronized String getErrorMessage(String errorCode) {
        // The isEmpty check makes the fill run only on the first call. The table holds 15 entries,
        // and codes such as ERROR_OK, ERROR_FAILED and ERROR_DEVICE_OFFLINE have none.
        if (errorMessages.isEmpty()) {
            errorMessages.put(ERROR_ONT_FAILED, "error in ONT");
            errorMessages.put(ERROR_CONNECT_TIMEOUT, "timeout");
            errorMessages.put(ERROR_CONNECT_FAILED, "connect failed");
            errorMessages.put(ERROR_NO_RETURNPARAMETER, "no returnParameter");
            errorMessages.put(ERROR_INVALID_PARAMETER, "invalid parameter");
            errorMessages.put(ERROR_EMPTY_RETURN, "empty return");
            errorMessages.put(ERROR_SDK_EXCEPTION, "java exception");
            errorMessages.put(ERROR_NOT_SUPPORT, "unimplement");
            errorMessages.put(ERROR_NOT_CALL_METHOD_INIT, "Please invoke initWith***() first.");
            errorMessages.put(ERROR_NOT_CALL_METHOD_LOGIN,
                    "No account login information, please call method initWithAppAuth or login or isLogined again.");
            errorMessages.put(ERROR_INVALID_MAC, "Invalid MAC");
            errorMessages.put(ERROR_ACCOUNT_NOT_EXIST, "User account does not exist");
            errorMessages.put(ERROR_QUEUE_IS_FULL, "Request queue is full");
            errorMessages.put(ErrorCode.STORAGE.FILE_EXIST, "file exist");
            errorMessages.put(ErrorCode.STORAGE.TOKEN_EXPIRE, "token exoire,please refresh token");
        }
        String errorMessage;
        // Example: "-2" yields "timeout", while "0" has no entry and yields "undefind error[0]"; a
        // null code yields "undefind error[null]".
        if (errorMessages.containsKey(errorCode)) {
            errorMessage = errorMessages.get(errorCode);
        } else {
            errorMessage = "undefind error[" + errorCode + "]";
        }
        return errorMessage;
    }
}
