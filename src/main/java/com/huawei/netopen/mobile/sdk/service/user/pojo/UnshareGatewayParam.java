/*
 * Carries a list of account strings for withdrawing a gateway share and parcels it as a single
 * list. writeToParcel hands the whole list to writeList, and the CREATOR restores it with
 * readArrayList, so each element travels as a tagged string.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*
 * 取消分享的参数
 *
 */
public class UnshareGatewayParam implements Parcelable {
    private List<String> accountList;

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
        dest.writeList(accountList);
    }

    public static final Parcelable.Creator<UnshareGatewayParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            UnshareGatewayParam unshareGatewayParam = new UnshareGatewayParam();
            // A null list is written as null and read back as null, and an empty list comes back
            // as an empty ArrayList.
            unshareGatewayParam.setAccountList(source.readArrayList(String.class.getClassLoader()));
            return unshareGatewayParam;
        }

        @Override
        public Object[] newArray(int size) {
            return new UnshareGatewayParam[size];
        }
    };

    public List<String> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<String> accountList) {
        this.accountList = accountList;
    }
}
