/*
 * Extends the user data of UserInfo with a default-password flag and the list of gateways the user
 * holds. It is parcelled as the account, two flags sent as ints, four strings and then the gateway
 * list. CREATOR reads that same sequence back, so the two methods must change together.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 登陆信息
 */
public class LoginInfo extends UserInfo implements Parcelable {

    public static final Creator<LoginInfo> CREATOR = new Creator() {
        public LoginInfo createFromParcel(Parcel source) {
            LoginInfo result = new LoginInfo();
            result.setUserAccount(source.readString());
            // Only the int 1 reads as true, and writeToParcel writes 1 or 0 for each flag.
            result.setDefaultAccount(1 == source.readInt() ? true : false);
            result.setDefaultPassword(1 == source.readInt() ? true : false);
            result.setHeadPortraitMd5(source.readString());
            result.setNickname(source.readString());
            result.setPhone(source.readString());
            result.setEmail(source.readString());
            // readArrayList returns a raw list; each element written by writeList comes back as a
            // GatewayInfo through its CREATOR, found with the given class loader.
            result.setGatewayInfoList(source.readArrayList(GatewayInfo.class.getClassLoader()));
            return result;
        }

        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };
    /**
     * 当前登陆用户是否为使用默认密码
     */
    private boolean defaultPassword;
    /**
     * 网关信息
     */
    private List<GatewayInfo> gatewayInfoList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getUserAccount());
        dest.writeInt(isDefaultAccount() ? 1 : 0);
        dest.writeInt(this.defaultPassword ? 1 : 0);
        dest.writeString(getHeadPortraitMd5());
        dest.writeString(getNickname());
        dest.writeString(getPhone());
        dest.writeString(getEmail());
        // A null list is written as such and reads back as null, not as an empty list.
        dest.writeList(this.gatewayInfoList);
    }

    public List<GatewayInfo> getGatewayInfoList() {
        return this.gatewayInfoList;
    }

    public void setGatewayInfoList(List<GatewayInfo> value) {
        this.gatewayInfoList = value;
    }

    public boolean isDefaultPassword() {
        return defaultPassword;
    }

    public void setDefaultPassword(boolean defaultPassword) {
        this.defaultPassword = defaultPassword;
    }
}
