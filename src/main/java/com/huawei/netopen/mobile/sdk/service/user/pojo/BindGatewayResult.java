/*
 * Holds the result of binding a gateway, which is BaseResult's success flag plus a device id,
 * parcelled as one byte followed by one string.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.mobile.sdk.BaseResult;

/**
 * 绑定网关结果
 */
public class BindGatewayResult extends BaseResult implements Parcelable {

    public static final Creator<BindGatewayResult> CREATOR = new Creator() {
        public BindGatewayResult createFromParcel(Parcel source) {
            BindGatewayResult result = new BindGatewayResult();
            // Any byte other than 1 reads as false; writeToParcel writes 1 for success and 0
            // otherwise.
            result.setSuccess(1 == source.readByte() ? true : false);
            result.setDeviceId(source.readString());
            return result;
        }

        public BindGatewayResult[] newArray(int size) {
            return new BindGatewayResult[size];
        }
    };

    private String deviceId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the flag byte goes first and the device id second, as CREATOR reads them.
        dest.writeByte((byte) (isSuccess() ? 1 : 0));
        dest.writeString(deviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
