/*
 * Bundles a gateway administrator account and password with a device MAC for a gateway
 * replacement, and makes them Parcelable. The CREATOR comes before writeToParcel in the file, but
 * both walk the same order: gatewayAdminPassword, deviceMac, gatewayAdminAccount. That order does
 * not match the getter and setter layout, so a new field must be added at the same position in
 * both places.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 更换网关参数实体
 */
public class ReplaceGatewayParam implements Parcelable {
    private String gatewayAdminPassword;
    private String deviceMac;
    private String gatewayAdminAccount;

    public static final Parcelable.Creator<ReplaceGatewayParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // Reads mirror writeToParcel: the first string is the password and the last is the
            // account. Reading the account first would swap the credentials without any error,
            // because all three slots are strings.
            ReplaceGatewayParam replaceGatewayParam = new ReplaceGatewayParam();
            replaceGatewayParam.setGatewayAdminPassword(parcel.readString());
            replaceGatewayParam.setDeviceMac(parcel.readString());
            replaceGatewayParam.setGatewayAdminAccount(parcel.readString());
            return replaceGatewayParam;
        }

        @Override
        public Object[] newArray(int size) {
            return new ReplaceGatewayParam[size];
        }
    };

    /**
     * 在 Pacel 中写入实体属性
     *
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gatewayAdminPassword);
        dest.writeString(deviceMac);
        dest.writeString(gatewayAdminAccount);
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

    public String getGatewayAdminPassword() {
        return gatewayAdminPassword;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setGatewayAdminPassword(String gatewayAdminPassword) {
        this.gatewayAdminPassword = gatewayAdminPassword;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getGatewayAdminAccount() {
        return gatewayAdminAccount;
    }

    public void setGatewayAdminAccount(String gatewayAdminAccount) {
        this.gatewayAdminAccount = gatewayAdminAccount;
    }
}
