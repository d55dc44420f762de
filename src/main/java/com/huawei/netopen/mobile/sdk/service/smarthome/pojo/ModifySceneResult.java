/*
 * Adds a sceneId to BaseResult and moves that id plus the success flag through Android parcels.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.mobile.sdk.BaseResult;

/**
 * ModifySceneResult
 *
 */
public class ModifySceneResult extends BaseResult implements Parcelable {
    private String sceneId;

    /**
     * Reads sceneId first and then the success byte, matching writeToParcel; any non-zero byte
     * means success.
     */
    public static final Creator<ModifySceneResult> CREATOR = new Creator<ModifySceneResult>() {
        @Override
        public ModifySceneResult createFromParcel(Parcel source) {
            ModifySceneResult result = new ModifySceneResult();
            result.setSceneId(source.readString());
            result.setSuccess(source.readByte() != 0);
            return result;
        }

        @Override
        public ModifySceneResult[] newArray(int size) {
            return new ModifySceneResult[size];
        }
    };

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flag is stored as a byte, 1 for success and 0 otherwise, to pair with readByte in
     * CREATOR. Only sceneId and this flag are written here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sceneId);
        dest.writeByte((byte) (isSuccess() ? 1 : 0));
    }
}
