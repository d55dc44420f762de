/*
 * Carries the result of checking a verification code: a session id added to the phone and email
 * held by the parent class, all written to and read back from a Parcel.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 校验验证码结果
 *
 * 
 */
public class VerifyCodeInfo extends UserAnonymousBindInfo implements Parcelable
{
    private String sessionId;

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the session id, phone and email are written, in that order, and createFromParcel
        // reads them back in the same order into a new instance.
        dest.writeString(this.sessionId);
        dest.writeString(getPhone());
        dest.writeString(getEmail());
    }

    public static final Parcelable.Creator<VerifyCodeInfo> CREATOR = new Parcelable.Creator<VerifyCodeInfo>()
    {
        @Override
        public VerifyCodeInfo createFromParcel(Parcel source)
        {
            VerifyCodeInfo verifyCodeInfo = new VerifyCodeInfo();
            verifyCodeInfo.setSessionId(source.readString());
            verifyCodeInfo.setPhone(source.readString());
            verifyCodeInfo.setEmail(source.readString());
            return verifyCodeInfo;
        }

        @Override
        public VerifyCodeInfo[] newArray(int size)
        {
            return new VerifyCodeInfo[size];
        }
    };
}
