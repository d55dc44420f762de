/*
 * Holds an alarm name and a device serial number used as a scene condition, which SceneCondition
 * nests through writeValue. The two strings are written and read in the same order.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneConditionAlaram implements Parcelable{
    private String alarmName;
    private String deviceSn;

    /**
     * Reads the alarm name and then the serial number, the order writeToParcel uses; a mismatch
     * would swap the two fields without any error, since both are strings.
     */
    public static final Creator<SceneConditionAlaram> CREATOR = new Creator<SceneConditionAlaram>() {
        @Override
        public SceneConditionAlaram createFromParcel(Parcel source) {
            SceneConditionAlaram alaram = new SceneConditionAlaram();
            alaram.setAlarmName(source.readString());
            alaram.setDeviceSn(source.readString());
            return alaram;
        }

        @Override
        public SceneConditionAlaram[] newArray(int size) {
            return new SceneConditionAlaram[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alarmName);
        dest.writeString(deviceSn);
    }


    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }
}
