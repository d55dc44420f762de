/*
 * Describes one account a gateway is shared with, plus an optional comment, as a Parcelable.
 * ShareGatewayParam keeps instances of it in a list that goes through writeList and readArrayList,
 * which rely on this class's writeToParcel and CREATOR. Those two must therefore keep the
 * account-then-comment order.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 分享网关的账户的实体
 */
public class ShareGatewayAccount implements Parcelable {
    private String account;
    private String comment;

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

    public static final Parcelable.Creator<ShareGatewayAccount> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            // Read order mirrors writeToParcel: the account string first, then the comment. A
            // comment left null is restored as null.
            ShareGatewayAccount shareGatewayAccount = new ShareGatewayAccount();
            shareGatewayAccount.setAccount(source.readString());
            shareGatewayAccount.setComment(source.readString());
            return shareGatewayAccount;
        }

        @Override
        public Object[] newArray(int size) {
            return new ShareGatewayAccount[size];
        }
    };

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
