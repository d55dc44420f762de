/*
 * Carries a gateway administrator account and password as a Parcelable. Both strings are written
 * account first and password second, and CREATOR reads them in the same order through the setters.
 * Either value may be null, since writeString and readString pass null through. No validation is
 * done on either field.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginGatewayParam implements Parcelable {

    private String gatewayAdminAccount;

    private String gatewayAdminPassword;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The account must come before the password, because createFromParcel assigns the first
        // string read to the account.
        dest.writeString(this.gatewayAdminAccount);
        dest.writeString(this.gatewayAdminPassword);
    }

    public String getGatewayAdminAccount() {
        return gatewayAdminAccount;
    }

    public void setGatewayAdminAccount(String gatewayAdminAccount) {
        this.gatewayAdminAccount = gatewayAdminAccount;
    }

    public String getGatewayAdminPassword() {
        return gatewayAdminPassword;
    }

    public void setGatewayAdminPassword(String gatewayAdminPassword) {
        this.gatewayAdminPassword = gatewayAdminPassword;
    }

    public static final Parcelable.Creator<LoginGatewayParam> CREATOR = new Parcelable.Creator<LoginGatewayParam>() {
        @Override
        public LoginGatewayParam createFromParcel(Parcel source) {
            LoginGatewayParam loginGatewayParam = new LoginGatewayParam();
            // Reads the account first. Swapping these two calls would exchange the account and the
            // password.
            loginGatewayParam.setGatewayAdminAccount(source.readString());
            loginGatewayParam.setGatewayAdminPassword(source.readString());
            return loginGatewayParam;
        }

        @Override
        public LoginGatewayParam[] newArray(int size) {
            return new LoginGatewayParam[size];
        }
    };
}
