/*
 * Family member record as listed by the cloud, made Parcelable so it can travel in an Intent.
 * writeToParcel writes the seven strings in field order, then the two flags as bytes. CREATOR
 * reads them back in the same order straight into the fields. Any field added or moved must change
 * both methods the same way, or every value after it lands in the wrong field.
 */
package com.huawei.netopen.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of the family as the cloud lists it (passed in Intents as "accounts").
 */
public class AccountInfo implements Parcelable {

    private String account;

    private String userAccount;

    private String nickname;

    private String remark;

    private String email;

    private String phoneNum;

    private String photoMd5;

    /**
     * Name kept as spelled; writeToParcel and createFromParcel refer to it directly.
     */
    private boolean jonined;

    private boolean bAdmin;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhotoMd5() {
        return photoMd5;
    }

    public void setPhotoMd5(String photoMd5) {
        this.photoMd5 = photoMd5;
    }

    public boolean isJonined() {
        return jonined;
    }

    public void setJonined(boolean jonined) {
        this.jonined = jonined;
    }

    public boolean isbAdmin() {
        return bAdmin;
    }

    public void setbAdmin(boolean bAdmin) {
        this.bAdmin = bAdmin;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is a contract with createFromParcel; writeString takes null, and readString
        // gives it back as null.
        dest.writeString(account);
        dest.writeString(userAccount);
        dest.writeString(nickname);
        dest.writeString(remark);
        dest.writeString(email);
        dest.writeString(phoneNum);
        dest.writeString(photoMd5);
        // Parcel has no plain boolean writer here, so true is written as 1 and false as 0.
        dest.writeByte((byte) (jonined ? 1 : 0));
        dest.writeByte((byte) (bAdmin ? 1 : 0));
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild the object from a parcel.
     */
    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            // Fields are set directly rather than through setters, in the exact order
            // writeToParcel used.
            AccountInfo item = new AccountInfo();
            item.account = in.readString();
            item.userAccount = in.readString();
            item.nickname = in.readString();
            item.remark = in.readString();
            item.email = in.readString();
            item.phoneNum = in.readString();
            item.photoMd5 = in.readString();
            // Any nonzero byte reads as true, so 1 round-trips to true.
            item.jonined = in.readByte() != 0;
            item.bAdmin = in.readByte() != 0;
            return item;
        }

        @Override
        public AccountInfo[] newArray(int size) {
            // Lets Android build typed arrays when a whole array of these is unparcelled.
            return new AccountInfo[size];
        }
    };
}
