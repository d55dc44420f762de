/*
 * Carries the parameter for requesting a verification code, an account string and its AccountType,
 * parcelled as the string and then the type.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通用验证码参数
 */
public class CommonVerifyCodeParam implements Parcelable {

    public static final Creator<CommonVerifyCodeParam> CREATOR = new Creator() {
        public CommonVerifyCodeParam createFromParcel(Parcel source) {
            CommonVerifyCodeParam result = new CommonVerifyCodeParam();
            result.setAccount(source.readString());
            // An enum goes through writeValue by Java serialization, and readValue returns the
            // same constant, or null if null was written.
            result.setAccountType((AccountType) source.readValue(AccountType.class.getClassLoader()));
            return result;
        }

        public CommonVerifyCodeParam[] newArray(int size) {
            return new CommonVerifyCodeParam[size];
        }
    };
    private AccountType accountType;
    private String account;

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The account goes first and the type second, the reverse of the field order above, so
        // keep this order tied to CREATOR and not to the fields.
        dest.writeString(this.account);
        dest.writeValue(this.accountType);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

}
