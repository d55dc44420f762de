/*
 * Collects what a gateway share request needs: an account type, a list of ShareGatewayAccount
 * entries and a SendType. writeToParcel writes the account type, the list and the send type in
 * that order. The CREATOR reads them back with readValue, readArrayList and readValue. Each list
 * element is parceled by ShareGatewayAccount itself.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*
 *  分享网关的参数
 */
public class ShareGatewayParam implements Parcelable {
    private AccountType accountType;
    private List<ShareGatewayAccount> accountInfoList;
    private SendType sendType;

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
        dest.writeValue(accountType);
        // writeList writes the size and then each element with its type, so an empty or null list
        // can still be read back by readArrayList.
        dest.writeList(accountInfoList);
        dest.writeValue(sendType);
    }

    public static final Parcelable.Creator<ShareGatewayParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            ShareGatewayParam shareGatewayParam = new ShareGatewayParam();
            shareGatewayParam.setAccountType((AccountType) source.readValue(AccountType.class.getClassLoader()));
            // The ShareGatewayAccount class loader lets readArrayList find that class's CREATOR
            // for every element, and the result is an ArrayList.
            shareGatewayParam.setAccountInfoList(source.readArrayList(ShareGatewayAccount.class.getClassLoader()));
            shareGatewayParam.setSendType((SendType) source.readValue(SendType.class.getClassLoader()));
            return shareGatewayParam;
        }

        @Override
        public Object[] newArray(int size) {
            return new ShareGatewayParam[size];
        }
    };

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public List<ShareGatewayAccount> getAccountInfoList() {
        return accountInfoList;
    }

    public void setAccountInfoList(List<ShareGatewayAccount> accountInfoList) {
        this.accountInfoList = accountInfoList;
    }

    public SendType getSendType() {
        return sendType;
    }

    public void setSendType(SendType sendType) {
        this.sendType = sendType;
    }
}
