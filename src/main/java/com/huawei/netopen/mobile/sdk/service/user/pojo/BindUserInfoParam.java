/*
 * Holds the input for binding user info: an account, a security code, a session id and a BindType.
 * It is sent across components as a Parcelable, with the three strings first and the BindType
 * last. CREATOR reads them back in that same order.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绑定用户信息参数
 */
public class BindUserInfoParam implements Parcelable {

    public static final Creator<BindUserInfoParam> CREATOR = new Creator() {
        public BindUserInfoParam createFromParcel(Parcel source) {
            BindUserInfoParam result = new BindUserInfoParam();
            result.setAccount(source.readString());
            result.setSecurityCode(source.readString());
            result.setSessionId(source.readString());
            // readValue returns a plain Object, hence the cast, which only holds if the matching
            // writeValue slot held a BindType or null.
            result.setBindType((BindType) source.readValue(BindType.class.getClassLoader()));
            return result;
        }

        public BindUserInfoParam[] newArray(int size) {
            return new BindUserInfoParam[size];
        }
    };
    private String account;
    private String securityCode;
    private String sessionId;
    private BindType bindType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeString(this.securityCode);
        dest.writeString(this.sessionId);
        // writeValue tags the value with its kind before the data, and that tag lets readValue on
        // the other side rebuild it without a fixed type.
        dest.writeValue(this.bindType);
    }

    public String getAccount() {
        return account;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public BindType getBindType() {
        return bindType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setBindType(BindType bindType) {
        this.bindType = bindType;
    }
}
