/*
 * Holds three int durations reported for a gateway (system, PPPoE and PON) and carries them across
 * Android Parcel boundaries. writeToParcel writes the three ints in a fixed order, and CREATOR
 * reads them back in that same order through the setters. If a field is added or reordered on one
 * side, the other side must change in the same way, or the values arrive in the wrong fields. Any
 * field that no setter has touched stays at 0.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：网关启动时长对象
 */
public class GatewayTimeDurationInfo implements Parcelable {
    private int sysDuration;

    /**
     * pppoe拨号成功以后的时间，若拨号未成功会有系统时间
     */
    private int pppoeDuration;

    /**
     * pon本次注册历史时间
     */
    private int ponDuration;



    public int getSysDuration() {
        return sysDuration;
    }

    public void setSysDuration(int sysDuration) {
        this.sysDuration = sysDuration;
    }

    public int getPPPoEDuration() {
        return pppoeDuration;
    }

    public void setPPPoEDuration(int pppoeDuration) {
        this.pppoeDuration = pppoeDuration;
    }

    public int getPonDuration() {
        return ponDuration;
    }

    public void setPonDuration(int ponDuration) {
        this.ponDuration = ponDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wire order is system, PPPoE, then PON. createFromParcel depends on exactly this
        // sequence.
        dest.writeInt(this.sysDuration);
        dest.writeInt(this.pppoeDuration);
        dest.writeInt(this.ponDuration);
    }

    public static final Creator<GatewayTimeDurationInfo> CREATOR = new Creator<GatewayTimeDurationInfo>() {
        public GatewayTimeDurationInfo createFromParcel(Parcel source) {
            // Built with the implicit no-arg constructor, then filled through the setters in the
            // same order the values were written.
            GatewayTimeDurationInfo gatewayTimeDurationInfo = new GatewayTimeDurationInfo();
            gatewayTimeDurationInfo.setSysDuration(source.readInt());
            gatewayTimeDurationInfo.setPPPoEDuration(source.readInt());
            gatewayTimeDurationInfo.setPonDuration(source.readInt());
            return gatewayTimeDurationInfo;
        }

        public GatewayTimeDurationInfo[] newArray(int size) {
            return new GatewayTimeDurationInfo[size];
        }
    };
}
