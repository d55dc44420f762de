/*
 * Pairs an action name with a device serial number and moves the pair through Android parcels,
 * writing and reading the two strings in one shared order.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneAction implements Parcelable{
    private String actionName;
    private String deviceSn;

    /**
     * Reads the action name first and the serial number second, matching writeToParcel; a new
     * field has to be appended at the same position on both sides.
     */
    public static final Creator<SceneAction> CREATOR = new Creator<SceneAction>() {
        @Override
        public SceneAction createFromParcel(Parcel source) {
            SceneAction sceneAction = new SceneAction();
            sceneAction.setActionName(source.readString());
            sceneAction.setDeviceSn(source.readString());
            return sceneAction;
        }

        @Override
        public SceneAction[] newArray(int size) {
            return new SceneAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed, since Parcel.writeString accepts null and readString returns
        // it as null.
        dest.writeString(actionName);
        dest.writeString(deviceSn);
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }
}
