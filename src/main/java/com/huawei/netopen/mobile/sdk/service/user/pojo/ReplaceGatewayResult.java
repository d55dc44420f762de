/*
 * Result of a gateway replacement: the success flag inherited from BaseResult plus the new device
 * id, both carried through a Parcel. The success flag is the only inherited value this class
 * writes, and the CREATOR builds a fresh instance on which it sets just that flag and newDeviceId.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.mobile.sdk.BaseResult;

/*
 * 更换网关接口回复的消息体
 */
public class ReplaceGatewayResult extends BaseResult implements Parcelable {
    private String newDeviceId;

    /**
     * 在 Pacel 中写入实体属性
     *
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is packed into one byte, 1 for success and 0 otherwise, and it must come
        // before the device id string because the CREATOR reads it first.
        dest.writeByte((byte) (isSuccess() ? 1 : 0));
        dest.writeString(newDeviceId);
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

    public String getNewDeviceId() {
        return newDeviceId;
    }

    public void setNewDeviceId(String newDeviceId) {
        this.newDeviceId = newDeviceId;
    }

    public static final Parcelable.Creator<ReplaceGatewayResult> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            ReplaceGatewayResult replaceGatewayResult = new ReplaceGatewayResult();
            // Only a byte equal to 1 counts as success, which matches the 1/0 written above; for
            // example, a 0 byte yields setSuccess(false).
            replaceGatewayResult.setSuccess(1 == source.readByte());
            replaceGatewayResult.setNewDeviceId(source.readString());
            return replaceGatewayResult;
        }

        @Override
        public Object[] newArray(int size) {
            return new ReplaceGatewayResult[size];
        }
    };
}
