/*
 * Pairs a user account with a comment text and carries both through a Parcel, account first and
 * comment second. The CREATOR appears above writeToParcel in the file yet reads in the writer's
 * order. Both values are strings, so a mismatch would not fail; it would swap the account and the
 * comment.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/*
 *  用户设置备注参数
 *
 */
public class SetUserCommentParam implements Parcelable {
    private String account;
    private String comment;

    public static final Parcelable.Creator<SetUserCommentParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            SetUserCommentParam setUserCommentParam = new SetUserCommentParam();
            // Each readString takes the next string slot, and a null written for either field
            // comes back as null.
            setUserCommentParam.setAccount(parcel.readString());
            setUserCommentParam.setComment(parcel.readString());
            return setUserCommentParam;
        }

        @Override
        public Object[] newArray(int size) {
            return new SetUserCommentParam[size];
        }
    };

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
        dest.writeString(comment);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
