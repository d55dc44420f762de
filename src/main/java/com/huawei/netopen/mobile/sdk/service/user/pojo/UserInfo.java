/*
 * Holds a user's profile (account, head portrait MD5, nickname, phone, email) and whether it is
 * the default account, and parcels all six values. Every value is written as a string in that
 * order, the boolean included, as "1" or "0". This lets the CREATOR read the whole record with
 * readString alone.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 */
public class UserInfo implements Parcelable {
    private String userAccount;
    private String headPortraitMd5;
    private String nickname;
    private String phone;
    private String email;
    private boolean defaultAccount;

    public boolean isDefaultAccount() {
        return defaultAccount;
    }

    public void setDefaultAccount(boolean defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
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
     * 实例化传递数据参数
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            // Reads follow writeToParcel's order exactly. The first five slots all map to string
            // fields, so a misplaced read would shift values between fields without any error.
            UserInfo userInfo = new UserInfo();
            userInfo.setUserAccount(source.readString());
            userInfo.setHeadPortraitMd5(source.readString());
            userInfo.setNickname(source.readString());
            userInfo.setPhone(source.readString());
            userInfo.setEmail(source.readString());
            // Only the exact string "1" maps to true, while "0", null or any other text gives
            // false. For example, a record written with defaultAccount true carries "1" and reads
            // back as true.
            userInfo.setDefaultAccount("1".equals(source.readString()));
            return userInfo;
        }

        @Override
        public Object[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * 序列化传递数据
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userAccount);
        dest.writeString(headPortraitMd5);
        dest.writeString(nickname);
        dest.writeString(phone);
        dest.writeString(email);
        // The flag is stored as a string so that it fits the same string sequence as the other
        // fields, and the reader decodes it by comparing it with "1".
        dest.writeString(defaultAccount ? "1" : "0");

    }

    public String getHeadPortraitMd5() {
        return headPortraitMd5;
    }

    public void setHeadPortraitMd5(String headPortraitMd5) {
        this.headPortraitMd5 = headPortraitMd5;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
