/*
 * Answers whether a user is logged in, holding BaseResult's success flag and, when present, the
 * LoginInfo, parcelled as a byte and then the nested object.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.mobile.sdk.BaseResult;

/**
 * 是否已登录结果
 */
public class IsLoginedResult extends BaseResult implements Parcelable {

    public static final Creator<IsLoginedResult> CREATOR = new Creator() {
        public IsLoginedResult createFromParcel(Parcel source) {
            IsLoginedResult result = new IsLoginedResult();
            // Any non-zero byte reads as true, while writeToParcel only ever writes 0 or 1.
            result.setSuccess(0 == source.readByte() ? false : true);
            result.setLoginInfo((LoginInfo) source.readValue(LoginInfo.class.getClassLoader()));
            return result;
        }

        public IsLoginedResult[] newArray(int size) {
            return new IsLoginedResult[size];
        }
    };

    private LoginInfo loginInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSuccess() ? 1 : 0));
        // writeValue stores the LoginInfo as a Parcelable, so its own writeToParcel runs here and
        // its CREATOR rebuilds it on read; a null loginInfo is allowed.
        dest.writeValue(this.loginInfo);
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
