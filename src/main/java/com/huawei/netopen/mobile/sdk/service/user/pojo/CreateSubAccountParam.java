/*
 * Plain holder for creating a sub account from account, password, phone and email strings; it is
 * not Parcelable, and each setter stores its value unchecked, so any field may be null.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

public class CreateSubAccountParam {
    private String account;
    private String password;
    private String phone;
    private String email;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
