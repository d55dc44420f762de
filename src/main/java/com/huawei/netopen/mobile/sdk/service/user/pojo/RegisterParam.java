/*
 * Holds the inputs of a user registration (session id, account type, account, password and
 * security code) and flattens them into a Parcel. The writer and the CREATOR share one fixed
 * order: sessionId, accountType, account, password, securityCode. The account type goes through
 * writeValue rather than writeString, so it is stored with a type tag and restored by readValue.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/*
 *  用户注册传参
 */
public class RegisterParam implements Parcelable {
    private String sessionId;
    private AccountType accountType;
    private String account;
    private String password;
    private String securityCode;

    /**
     * parcelable 需返回为0
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 在 Pacel 中写入实体属性
     *
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        // writeValue records the kind of value ahead of its data, so a null account type is
        // written as null and read back as null.
        dest.writeValue(accountType);
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(securityCode);
    }

    public static final Parcelable.Creator<RegisterParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            RegisterParam registerParam = new RegisterParam();
            registerParam.setSessionId(source.readString());
            // The AccountType class loader is passed so that readValue can resolve that class. The
            // cast assumes this slot was filled by writeToParcel above; any other kind of value
            // here would fail at run time with a ClassCastException.
            registerParam.setAccountType((AccountType) source.readValue(AccountType.class.getClassLoader()));
            registerParam.setAccount(source.readString());
            registerParam.setPassword(source.readString());
            registerParam.setSecurityCode(source.readString());

            return registerParam;
        }

        @Override
        public Object[] newArray(int size) {
            return new RegisterParam[size];
        }
    };
    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
