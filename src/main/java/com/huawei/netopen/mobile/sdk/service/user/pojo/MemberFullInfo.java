/*
 * Adds an account id to MemberInfo and repeats its parcel layout. The layout is nine strings, with
 * the admin and default-account flags sent as "1" or "0". The id comes last.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberFullInfo extends MemberInfo implements Parcelable {

    /**
     * Must read every field MemberInfo writes, in MemberInfo's order, and then the account id;
     * MemberInfo's CREATOR cannot be reused because it builds the parent type.
     */
    public static final Creator<MemberFullInfo> CREATOR = new Creator()
    {
        public MemberFullInfo createFromParcel(Parcel source)
        {
            MemberFullInfo result = new MemberFullInfo();
            result.setUserAccount(source.readString());
            // Only the exact string "1" gives true, while "0", null or anything else gives false.
            result.setIfAdmin("1".equals(source.readString()));
            result.setUserHeadPortraitMd5(source.readString());
            result.setNickname(source.readString());
            result.setComment(source.readString());
            result.setPhone(source.readString());
            result.setEmail(source.readString());
            result.setDefaultAccount("1".equals(source.readString()));
            result.setAccountId(source.readString());

            return result;
        }

        public MemberFullInfo[] newArray(int size)
        {
            return new MemberFullInfo[size];
        }
    };
    /**
     * 账号的唯一标识
     */
    private String             accountId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Repeats the parent's writes by hand instead of calling super.writeToParcel, so a field
        // added to MemberInfo has to be added here too.
        dest.writeString(getUserAccount());
        dest.writeString(isAdminAccount() ? "1" : "0");
        dest.writeString(getUserHeadPortraitMd5());
        dest.writeString(getNickname());
        dest.writeString(getComment());
        dest.writeString(getPhone());
        dest.writeString(getEmail());
        dest.writeString(isDefaultAccount() ? "1" : "0");
        dest.writeString(this.accountId);
    }
}
