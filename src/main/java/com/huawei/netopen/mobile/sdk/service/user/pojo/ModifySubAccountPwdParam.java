/*
 * Plain holder of an account and a password, set and read through its setters and getters; unlike
 * most classes here it does not implement Parcelable.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

/*
 *  通过管理员重设子账号子账户密码
 *
 */
public class ModifySubAccountPwdParam {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
