/*
 * Carries the account and password for logging in, parcelled as two strings in that order.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登陆参数类
 */
public class LoginParam implements Parcelable {

    /**
     * Reads the account first and the password second, which is the order writeToParcel uses;
     * swapping either side would put the password into the account field with no error.
     */
    public static final Creator<LoginParam> CREATOR = new Creator() {
        public LoginParam createFromParcel(Parcel source) {
            LoginParam result = new LoginParam();
            result.setAccount(source.readString());
            result.setPassword(source.readString());

            return result;
        }

        public LoginParam[] newArray(int size) {
            return new LoginParam[size];
        }
    };
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The setter for <em>account</em>
     */
    public void setAccount(final String account) {
        this.account = account;
    }

    /**
     * The setter for <em>password</em>
     */
    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * @see android.os.Parcelable#describeContents()
     */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null value in either field is written as null and comes back as null.
        dest.writeString(this.account);
        dest.writeString(this.password);
    }
}
