/*
 * Extends BaseResult with a local path and parcels only two values: the success flag from the base
 * class as a byte, followed by the path string, which CREATOR reads back in that order.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.mobile.sdk.BaseResult;

public class SnapshotResult extends BaseResult implements Parcelable{
    private String localPath;

    public static final Creator<SnapshotResult> CREATOR = new Creator<SnapshotResult>() {
        @Override
        public SnapshotResult createFromParcel(Parcel source) {
            // The rebuilt result gets values only through setSuccess and setLocalPath; nothing
            // else from the base class is restored here.
            SnapshotResult result = new SnapshotResult();
            result.setSuccess(source.readByte() != 0);
            result.setLocalPath(source.readString());
            return result;
        }

        @Override
        public SnapshotResult[] newArray(int size) {
            return new SnapshotResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSuccess() ? 0x01 : 0x00));
        dest.writeString(localPath);
    }


    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
