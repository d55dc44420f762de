/*
 * Wraps a single device MAC found when searching a user's gateways, so that it can be passed in a
 * Parcel; the parcel holds just that one nullable string.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchedUserGateway implements Parcelable {
    private String deviceMac;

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
        dest.writeString(deviceMac);
    }

    public static final Parcelable.Creator<SearchedUserGateway> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            // With one field there is no ordering risk today. Any field added later must be read
            // here at the same position it is written in writeToParcel.
            SearchedUserGateway searchedUserGateway = new SearchedUserGateway();
            searchedUserGateway.setDeviceMac(source.readString());
            return searchedUserGateway;
        }

        @Override
        public Object[] newArray(int size) {
            return new SearchedUserGateway[size];
        }
    };

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }
}
