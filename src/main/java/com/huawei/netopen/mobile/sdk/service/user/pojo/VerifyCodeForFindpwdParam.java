/*
 * Holds the three inputs of a request that sends a verification code (a send type, a find type and
 * an account) and makes them Parcelable so they can be passed between Android components;
 * writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 发送验证码参数
 *
 * 
 */
public class VerifyCodeForFindpwdParam implements Parcelable
{
    private SendType sendType;
    private FindType findType;
    private String account;

    public SendType getSendType()
    {
        return sendType;
    }

    public void setSendType(SendType sendType)
    {
        this.sendType = sendType;
    }

    public FindType getFindType()
    {
        return findType;
    }

    public void setFindType(FindType findType)
    {
        this.findType = findType;
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeValue tags each value with its type so that readValue can rebuild it, and a null
        // field comes back as null; the order of send type, find type, then account must match
        // createFromParcel.
        dest.writeValue(this.sendType);
        dest.writeValue(this.findType);
        dest.writeString(this.account);
    }

    public static final Parcelable.Creator<VerifyCodeForFindpwdParam> CREATOR = new Parcelable.Creator<VerifyCodeForFindpwdParam>()
    {
        @Override
        public VerifyCodeForFindpwdParam createFromParcel(Parcel source)
        {
            VerifyCodeForFindpwdParam param = new VerifyCodeForFindpwdParam();
            // Each read passes the class loader of the expected type, so readValue can resolve
            // that type's class when it rebuilds the value.
            param.setSendType((SendType) source.readValue(SendType.class.getClassLoader()));
            param.setFindType((FindType) source.readValue(FindType.class.getClassLoader()));
            param.setAccount(source.readString());
            return param;
        }

        @Override
        public VerifyCodeForFindpwdParam[] newArray(int size)
        {
            return new VerifyCodeForFindpwdParam[size];
        }
    };
}
