/*
 * Holds a phone number and an email address and carries them through a Parcel, phone first and
 * email second. Both are plain strings. Swapping the reads in the CREATOR relative to
 * writeToParcel at the bottom of the file would raise no error and would only exchange the two
 * values.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAnonymousBindInfo implements Parcelable {
    private String phone;
    private String email;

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
    public static final Parcelable.Creator<UserAnonymousBindInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            // Either field may be absent, and a null written by writeToParcel is read back as null
            // rather than as an empty string.
            UserAnonymousBindInfo userAnonymousBindInfo = new UserAnonymousBindInfo();
            userAnonymousBindInfo.setPhone(source.readString());
            userAnonymousBindInfo.setEmail(source.readString());
            return userAnonymousBindInfo;
        }

        @Override
        public Object[] newArray(int size) {
            return new UserAnonymousBindInfo[size];
        }
    };

    /**
     * 序列化传递数据
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(email);
    }
}
