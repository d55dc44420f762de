/*
 * Carries one token string and lets Android pass it between components as a Parcelable.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class AppAuthToken implements Parcelable {

    /**
     * Rebuilds a token from the single string that writeToParcel wrote; a null token is written as
     * null and read back as null.
     */
    public static final Creator<AppAuthToken> CREATOR = new Creator() {
        public AppAuthToken createFromParcel(Parcel source) {
            AppAuthToken result = new AppAuthToken();

            result.setToken(source.readString());
            return result;
        }

        public AppAuthToken[] newArray(int size) {
            return new AppAuthToken[size];
        }
    };
    private String token;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String value) {
        this.token = value;
    }
}
