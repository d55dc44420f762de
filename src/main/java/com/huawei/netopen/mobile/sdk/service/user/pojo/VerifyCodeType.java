/*
 * Lists the purposes a verification code can serve, each paired with the string code that getValue
 * returns for use in requests.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

public enum VerifyCodeType
{
    /** 通过账号注册 */
    REGISTER_BY_ACCOUNT("1"),

    /** 通过手机号码找回登录密码 */
    FIND_PASSWORD_BY_PHONE("2"),

    /** 通过邮箱找回登录密码 */
    FIND_PASSWORD_BY_EMAIL("3"),

    /** 绑定邮箱时，校验服务器验证码 */
    CHECK_USER_BIND_EMAIL("5"),

    /** 绑定手机号时，校验服务器验证码 */
    CHECK_USER_BIND_PHONE("6"),

    /** 通过管理员密码重置密码 */
    RESET_PASSWORD_BY_ADMIN_PASSOWRD("7"),

    /** 解散家庭 */
    DISMISS_FAMILY("8"),

    /** 通过手机号码找回管理密码 */
    FIND_MANAGE_PASSWORD_BY_PHONE("9"),

    /** 移交管理员权限 */
    TRANSFER_ADMIN_RIGHTS("10"),

    /** 通过账号找回密码 */
    FIND_PASSWORD_BY_ACCOUNT("12"),

    /** 通过手机号码注册 */
    REGISTER_BY_PHONE("13");

    /**
     * The codes are strings rather than ordinals, and they skip "4" and "11", so ordinal() cannot
     * stand in for getValue().
     */
    private String value;

    private VerifyCodeType(String value)
    {
        this.value = value;
    }

    public final String getValue()
    {
        return value;
    }
}
