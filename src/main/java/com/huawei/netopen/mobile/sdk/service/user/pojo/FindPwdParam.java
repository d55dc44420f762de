/*
 * Holds the input for recovering a password: a FindType, a session id, the account, the new
 * password and a security code. It is parcelled in that order, with the FindType going first
 * through writeValue and the four strings after it. CREATOR reads them back in the same sequence.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 找回密码
 */
public class FindPwdParam implements Parcelable {

    public static final Creator<FindPwdParam> CREATOR = new Creator() {
        public FindPwdParam createFromParcel(Parcel source) {
            FindPwdParam result = new FindPwdParam();
            // The type is read first because writeToParcel writes it first; moving it after the
            // strings would shift every later read into the wrong field.
            result.setFindType((FindType) source.readValue(FindType.class.getClassLoader()));
            result.setSessionId(source.readString());
            result.setAccount(source.readString());
            result.setNewPassword(source.readString());
            result.setSecurityCode(source.readString());
            return result;
        }

        public FindPwdParam[] newArray(int size) {
            return new FindPwdParam[size];
        }
    };
    private FindType findType;
    private String sessionId;
    private String account;
    /**
     * 新密码
     */
    private String newPassword;
    private String securityCode;

    public FindType getFindType() {
        return findType;
    }

    public void setFindType(FindType findType) {
        this.findType = findType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue also accepts a null findType, and CREATOR then reads null back into the
        // field.
        dest.writeValue(this.findType);
        dest.writeString(this.sessionId);
        dest.writeString(this.account);
        dest.writeString(this.newPassword);
        dest.writeString(this.securityCode);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccount() {
        return account;
    }

    public String getNewPassword() {
        return newPassword;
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

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
