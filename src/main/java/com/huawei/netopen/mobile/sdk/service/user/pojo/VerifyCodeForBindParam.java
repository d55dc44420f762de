/*
 * Pairs an account with a BindType and parcels them, the account as a string and the bind type
 * through writeValue. The CREATOR reads the same two slots in the same order. It then casts the
 * second slot back to BindType, using that type's class loader to resolve it.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifyCodeForBindParam implements Parcelable {
    private String account;
    private BindType bindType;

    public BindType getBindType() {
        return bindType;
    }

    public void setBindType(BindType bindType) {
        this.bindType = bindType;
    }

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
        dest.writeString(account);
        // writeValue tags the value with its kind, so a null bindType is written as null and read
        // back as null instead of failing.
        dest.writeValue(bindType);
    }

    public static final Parcelable.Creator<VerifyCodeForBindParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            VerifyCodeForBindParam verifyCodeForBindParam = new VerifyCodeForBindParam();
            verifyCodeForBindParam.setAccount(source.readString());
            verifyCodeForBindParam.setBindType((BindType) source.readValue(BindType.class.getClassLoader()));
            return verifyCodeForBindParam;
        }

        @Override
        public Object[] newArray(int size) {
            return new VerifyCodeForBindParam[size];
        }
    };

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
