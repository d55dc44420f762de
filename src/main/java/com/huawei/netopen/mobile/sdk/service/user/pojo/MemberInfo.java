/*
 * Holds a member's profile: account, head portrait MD5, nickname, comment, phone, email, and flags
 * for admin and default account. It is parcelled as eight strings, with both flags turned into "1"
 * or "0". MemberFullInfo copies this layout and appends its own field, so any change here must be
 * made in both classes.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 成员信息类
 */
public class MemberInfo implements Parcelable {

    /**
     * Reads the fields in the exact order writeToParcel writes them: account, admin flag, portrait
     * MD5, nickname, comment, phone, email, default flag.
     */
    public static final Creator<MemberInfo> CREATOR = new Creator() {
        public MemberInfo createFromParcel(Parcel source) {
            MemberInfo result = new MemberInfo();
            result.setUserAccount(source.readString());
            // The flag arrives as text, and "1".equals turns a null string into false instead of
            // throwing.
            result.setIfAdmin("1".equals(source.readString()));
            result.setUserHeadPortraitMd5(source.readString());
            result.setNickname(source.readString());
            result.setComment(source.readString());
            result.setPhone(source.readString());
            result.setEmail(source.readString());
            result.setDefaultAccount("1".equals(source.readString()));

            return result;
        }

        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };
    /**
     * 用户账号
     */
    private String userAccount;
    /**
     * 头像MD5值
     */
    private String userHeadPortraitMd5;
    /**
     * 用户昵称
     */
    private String nickname;
    /**
     * 备注信息
     */
    private String comment;
    /**
     * 用户绑定的手机
     */
    private String phone;
    /**
     * 用户绑定的邮箱
     */
    private String email;
    /**
     * 用来表示是否管理员账号
     */
    private boolean admin;
    /**
     * 当前账号是否默认账号
     */
    private boolean defaultAccount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Account, phone, email and the default flag are read through getters while the other
        // fields are read directly, so a subclass that overrides those getters changes what gets
        // written.
        dest.writeString(this.getUserAccount());
        // Booleans are sent as the strings "1" or "0" rather than as bytes, and both CREATORs
        // compare against "1" when reading.
        dest.writeString(admin ? "1" : "0");
        dest.writeString(this.userHeadPortraitMd5);
        dest.writeString(this.nickname);
        dest.writeString(this.comment);
        dest.writeString(this.getPhone());
        dest.writeString(this.getEmail());
        dest.writeString(isDefaultAccount() ? "1" : "0");
    }

    /**
     * Reads the flag that setIfAdmin sets; the two names differ, so search for both when tracing
     * the admin flag.
     */
    public boolean isAdminAccount()
    {
        return admin;
    }

    public void setIfAdmin(boolean admin)
    {
        this.admin = admin;
    }

    /**
     * The getter method for <em>comment</em>
     */
    public String getComment() {
        return comment;
    }

    /**
     * The setter for <em>comment</em>
     *
     */
    public void setComment(final String comment) {
        this.comment = comment;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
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

    /**
     * The getter method for <em>defaultAccount</em>
     */
    public boolean isDefaultAccount() {
        return this.defaultAccount;
    }

    /**
     * The setter for <em>defaultAccount</em>
     */
    public void setDefaultAccount(final boolean defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public String getUserHeadPortraitMd5() {
        return userHeadPortraitMd5;
    }

    public void setUserHeadPortraitMd5(String userHeadPortraitMd5) {
        this.userHeadPortraitMd5 = userHeadPortraitMd5;
    }
}
