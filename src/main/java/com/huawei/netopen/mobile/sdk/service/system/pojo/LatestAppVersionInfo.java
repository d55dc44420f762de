/*
 * Holds the name, code, download URL and description of an app version as four strings, and can be
 * passed between Android components as a Parcelable. writeToParcel writes the four fields, and
 * CREATOR's createFromParcel reads them back in the same order, so the two must always change
 * together.
 */
package com.huawei.netopen.mobile.sdk.service.system.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LatestAppVersionInfo implements Parcelable {
    private String appVersionName;

    private String appVersionCode;

    private String appVersionUrl;

    private String appVersionDescription;

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionDescription() {
        return appVersionDescription;
    }

    public void setAppVersionDescription(String appVersionDescription) {
        this.appVersionDescription = appVersionDescription;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAppVersionUrl() {
        return appVersionUrl;
    }

    public void setAppVersionUrl(String appVersionUrl) {
        this.appVersionUrl = appVersionUrl;
    }

    /**
     * Android needs this static CREATOR field to rebuild the object from a Parcel;
     * createFromParcel starts from an empty instance and fills it through the setters.
     */
    public static final Creator<LatestAppVersionInfo> CREATOR = new Creator<LatestAppVersionInfo>() {
        @Override
        public LatestAppVersionInfo createFromParcel(Parcel in) {
            LatestAppVersionInfo info = new LatestAppVersionInfo();
            // The reads follow the write order name, code, URL, description; reordering these
            // lines without matching writeToParcel would put each string into the wrong field.
            info.setAppVersionName(in.readString());
            info.setAppVersionCode(in.readString());
            info.setAppVersionUrl(in.readString());
            info.setAppVersionDescription(in.readString());
            return info;
        }

        @Override
        public LatestAppVersionInfo[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, as the Creator contract
            // expects.
            return new LatestAppVersionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appVersionName);
        dest.writeString(appVersionCode);
        dest.writeString(appVersionUrl);
        dest.writeString(appVersionDescription);
    }

}
