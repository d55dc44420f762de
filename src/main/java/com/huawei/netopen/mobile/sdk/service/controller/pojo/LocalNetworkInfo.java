/*
 * Reports whether the current network is local and whether a gateway login is needed, each as a
 * two-value enum. writeToParcel encodes each enum as one byte: 1 for YES and 0 otherwise. CREATOR
 * maps byte 1 back to YES and any other byte to NO. A null field is therefore written as 0 and
 * comes back as NO, not null.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：获取本地是否为局域网络返回信息
 */
public class LocalNetworkInfo implements Parcelable {
    private LocalNetworkStatus localNetworkStatus;

    /**
     * 是否需要登录网关
     */
    private NeedLoginGateway loginGatewayStatus;

    /**
     * 枚举类型:局域网
     */
    public enum LocalNetworkStatus {
        YES,
        NO
    }

    /**
     * 枚举类型:是否登录网关
     */
    public enum NeedLoginGateway {
        YES,
        NO
    }

    public static final Creator<LocalNetworkInfo> CREATOR = new Creator<LocalNetworkInfo>() {
        @Override
        public LocalNetworkInfo createFromParcel(Parcel source) {
            LocalNetworkInfo localNetworkInfo = new LocalNetworkInfo();
            // The first byte is the local-network status and the second is the login flag, the
            // same order writeToParcel uses.
            localNetworkInfo
                    .setLocalNetworkStatus(source.readByte() == 1 ? LocalNetworkStatus.YES : LocalNetworkStatus.NO);
            localNetworkInfo
                    .setLoginGatewayStatus(source.readByte() == 1 ? NeedLoginGateway.YES : NeedLoginGateway.NO);
            return localNetworkInfo;
        }

        @Override
        public LocalNetworkInfo[] newArray(int size) {
            return new LocalNetworkInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both NO and null produce 0 here, so the reader cannot tell them apart.
        dest.writeByte((byte) (this.localNetworkStatus == LocalNetworkStatus.YES ? 1 : 0));
        dest.writeByte((byte) (this.loginGatewayStatus == NeedLoginGateway.YES ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LocalNetworkStatus getLocalNetworkStatus() {
        return localNetworkStatus;
    }

    public void setLocalNetworkStatus(LocalNetworkStatus localNetworkStatus) {
        this.localNetworkStatus = localNetworkStatus;
    }

    public NeedLoginGateway getLoginGatewayStatus() {
        return loginGatewayStatus;
    }

    public void setLoginGatewayStatus(NeedLoginGateway loginGatewayStatus) {
        this.loginGatewayStatus = loginGatewayStatus;
    }
}
