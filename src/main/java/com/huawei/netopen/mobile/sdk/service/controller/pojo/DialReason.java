/*
 * Lists the reasons a dial attempt can end or fail, each carrying a name identical to its
 * constant, and converts text back to a constant.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import com.huawei.netopen.common.util.StringUtils;

/**
 * 拨号失败原因<br>
 */
public enum DialReason {
    /**
     * 无错误
     */
    ERROR_NONE("ERROR_NONE"),
    /**
     * ISP超时
     */
    ERROR_ISP_TIME_OUT("ERROR_ISP_TIME_OUT"),
    /**
     * 拨号被异常终止
     */
    ERROR_COMMAND_ABORTED("ERROR_COMMAND_ABORTED"),
    /**
     * 未开启访问因特网权限
     */
    ERROR_NOT_ENABLED_FOR_INTERNET("ERROR_NOT_ENABLED_FOR_INTERNET"),
    /**
     * 错误的电话号码
     */
    ERROR_BAD_PHONE_NUMBER("ERROR_BAD_PHONE_NUMBER"),
    /**
     * 您通过用户接口与ISP断开连接
     */
    ERROR_USER_DISCONNECT("ERROR_USER_DISCONNECT"),
    /**
     * ISP客户服务器断开您的连接
     */
    ERROR_ISP_DISCONNECT("ERROR_ISP_DISCONNECT"),
    /**
     * 与ISP客户端的空闲断开
     */
    ERROR_IDLE_DISCONNECT("ERROR_IDLE_DISCONNECT"),
    /**
     * ISP客户强行与你断开
     */
    ERROR_FORCED_DISCONNECT("ERROR_FORCED_DISCONNECT"),
    /**
     * 服务器资源不足，暂时无法接受连接
     */
    ERROR_SERVER_OUT_OF_RESOURCES("ERROR_SERVER_OUT_OF_RESOURCES"),
    /**
     * 限制登录时间
     */
    ERROR_RESTRICTED_LOGON_HOURS("ERROR_RESTRICTED_LOGON_HOURS"),
    /**
     * 禁用帐户
     */
    ERROR_ACCOUNT_DISABLED("ERROR_ACCOUNT_DISABLED"),
    /**
     * 过期的帐户
     */
    ERRPR_ACCOUNT_EXPIRED("ERRPR_ACCOUNT_EXPIRED"),
    /**
     * 密码过期
     */
    ERROR_PASSWORD_EXPIRED("ERROR_PASSWORD_EXPIRED"),
    /**
     * 无效的用户名或密码
     */
    ERROR_AUTHENTICATION_FAULURE("ERROR_AUTHENTICATION_FAULURE"),
    /**
     * 没有拨号音
     */
    ERROR_NO_DIALTONE("ERROR_NO_DIALTONE"),
    /**
     * 没有运营商，请检查电话线路
     */
    ERROR_NO_CARRIER("ERROR_NO_CARRIER"),
    /**
     * 没有接听，请重试
     */
    ERROR_NO_ANSWER("ERROR_NO_ANSWER"),
    /**
     * 电话忙，请重试
     */
    ERROR_LINE_BUSY("ERROR_LINE_BUSY"),
    /**
     * 此设备上的网络不支持的连接速度
     */
    ERROR_UNSUPPORTED_BITSPERSECOND("ERROR_UNSUPPORTED_BITSPERSECOND"),
    /**
     * 电话线问题阻止您的连接
     */
    ERROR_TOO_MANY_LINE_ERRORS("ERROR_TOO_MANY_LINE_ERRORS"),
    /**
     * 计算机配置，防止连接的IP协议问题
     */
    ERROR_IP_CONFIGURATION("ERROR_IP_CONFIGURATION"),
    /**
     * 未知错误
     */
    ERROR_UNKNOW("ERROR_UNKNOW"),
    /**
     * 互联网没有连接
     */
    ERROR_NO_VALID_CONNECTION("ERROR_NO_VALID_CONNECTION");

    private DialReason(String name) {
        this.name = name;
    }

    /**
     * Holds the constant's own spelling, including forms such as ERRPR_ACCOUNT_EXPIRED and
     * ERROR_AUTHENTICATION_FAULURE, so incoming text must use those exact letters to match.
     */
    private String name;

    public final String getName() {
        return name;
    }

    /**
     * Scans the constants in declaration order and returns the first whose name equals the text,
     * ignoring case, so "error_line_busy" gives ERROR_LINE_BUSY. Text that StringUtils.isEmpty
     * rejects returns null before the scan, and text matching nothing also returns null.
     * ERROR_UNKNOW is never returned as a fallback, so callers must handle null.
     */
    public static DialReason createDialReason(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        DialReason[] allDialReason = values();
        for (DialReason dialReason : allDialReason) {
            if (dialReason.getName().equalsIgnoreCase(name)) {
                return dialReason;
            }
        }

        return null;
    }
}
