/*
 * Request payload for resetting a password: account, verification code, new password, its
 * confirmation and an account type, with no checks between them.
 */
package com.huawei.netopen.common.entity.parameter;

/**
 * 重置密码请求参数
 *
 */
public class ResetPasswordParameter {
    private String account;
    private String vrifyCode;
    private String newPassword;
    private String reNewPassword;
    /**
     * Stays 0 when setAccountType is never called.
     */
    private int accountType;

    public void setAccount(final String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setVrifyCode(final String vrifyCode) {
        this.vrifyCode = vrifyCode;
    }

    public String getVrifyCode() {
        return vrifyCode;
    }

    public void setNewPassword(final String newPassword) {
        this.newPassword = newPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    /**
     * The confirm accessors read and write the reNewPassword field; nothing here compares it with
     * newPassword.
     */
    public void setConfirmPassword(final String reNewPassword) {
        this.reNewPassword = reNewPassword;
    }

    public String getConfirmPassword() {
        return reNewPassword;
    }

    public void setAccountType(final int accountType) {
        this.accountType = accountType;
    }

    public int getAccountType() {
        return accountType;
    }
}
