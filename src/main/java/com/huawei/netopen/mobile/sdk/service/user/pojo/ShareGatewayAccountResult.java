/*
 * Reports the outcome for one account in a share request: the account and a failure reason string,
 * parceled in that order. The class has no success flag of its own. ShareGatewayResult keeps these
 * entries in separate success and fail lists, so the list an entry sits in tells the two cases
 * apart.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareGatewayAccountResult implements Parcelable {
    private String account;
    private String failedReason;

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
        dest.writeString(failedReason);
    }

    public static final Parcelable.Creator<ShareGatewayAccountResult> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            // Reads the account and then the failure reason, matching writeToParcel; either one
            // may be null.
            ShareGatewayAccountResult shareGatewayAccountResult = new ShareGatewayAccountResult();
            shareGatewayAccountResult.setAccount(source.readString());
            shareGatewayAccountResult.setFailedReason(source.readString());
            return shareGatewayAccountResult;
        }

        @Override
        public Object[] newArray(int size) {
            return new ShareGatewayAccountResult[size];
        }
    };

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }
}
