/*
 * Mutable pair of an account string and its AccountType, set and read through plain accessors;
 * both fields stay null until set.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

/**
 * 获取注册验证码的参数
 */
public class GetVerifyCodeParam {
    private String account;

    private AccountType accountType;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }
}
