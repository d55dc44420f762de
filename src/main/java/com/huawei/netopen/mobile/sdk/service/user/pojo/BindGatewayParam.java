/*
 * Gathers what is sent to bind a gateway: the admin account, admin password and device MAC kept by
 * the parent class, plus a nickname and a service account declared here. It travels as a
 * Parcelable that writes five strings in a fixed order. CREATOR reads them back in that same
 * order.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绑定网关参数
 */
public class BindGatewayParam extends ReplaceGatewayParam implements Parcelable {

    /**
     * Each read must sit at the same position as its field in writeToParcel; all five values are
     * strings, so swapping two lines puts values into the wrong fields with no error.
     */
    public static final Creator<BindGatewayParam> CREATOR = new Creator() {
        public BindGatewayParam createFromParcel(Parcel source) {
            BindGatewayParam result = new BindGatewayParam();
            result.setGatewayAdminAccount(source.readString());
            result.setGatewayAdminPassword(source.readString());
            result.setDeviceMac(source.readString());
            result.setGatewayNickName(source.readString());
            result.setServiceAccount(source.readString());
            return result;
        }

        public BindGatewayParam[] newArray(int size) {
            return new BindGatewayParam[size];
        }
    };
    /**
     * 网关昵称
     */
    private String gatewayNickName;
    /**
     * 服务账号
     */
    private String serviceAccount;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go out first through their getters, then the two fields declared in
        // this class.
        dest.writeString(getGatewayAdminAccount());
        dest.writeString(getGatewayAdminPassword());
        dest.writeString(getDeviceMac());
        dest.writeString(this.gatewayNickName);
        dest.writeString(this.serviceAccount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGatewayNickName() {
        return gatewayNickName;
    }

    public void setGatewayNickName(String value) {
        this.gatewayNickName = value;
    }

    public String getServiceAccount() {
        return serviceAccount;
    }

    public void setServiceAccount(String serviceAccount) {
        this.serviceAccount = serviceAccount;
    }
}
