/*
 * Describes a gateway found by a bind search: its MAC, status, vendor, model, app link, challenge
 * code and failure reason. Each field is set and read through plain accessors. Only the MAC takes
 * part in parcelling, so it is the one field that crosses a Parcel.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索网关返回
 */
public class BindSearchResult implements Parcelable {

    /**
     * Builds a result that holds only the MAC; status, vendor, model, phoneAppUrl, challengeCode
     * and failReason stay null on the receiving side after a round trip.
     */
    public static final Creator<BindSearchResult> CREATOR = new Creator() {
        public BindSearchResult createFromParcel(Parcel source) {
            BindSearchResult result = new BindSearchResult();
            result.setDeviceMac(source.readString());
            return result;
        }

        public BindSearchResult[] newArray(int size) {
            return new BindSearchResult[size];
        }
    };

    /**
     * This is the one field written to and read from the Parcel; the six fields below exist only
     * in the local object.
     */
    private String deviceMac;
    private String status;
    private String vendor;
    private String model;
    private String phoneAppUrl;
    private String challengeCode;
    private String failReason;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 只序列化网关MAC
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceMac);
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPhoneAppUrl() {
        return phoneAppUrl;
    }

    public void setPhoneAppUrl(String phoneAppUrl) {
        this.phoneAppUrl = phoneAppUrl;
    }

    public String getChallengeCode() {
        return challengeCode;
    }

    public void setChallengeCode(String challengeCode) {
        this.challengeCode = challengeCode;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }
}
