/*
 * Reports how far a gateway upgrade has gone, as a double named process plus an UpgradeStatus.
 * writeToParcel writes the double first and then the enum through writeValue, and CREATOR reads
 * them back in that same order. No range is enforced anywhere: setProcess stores any double it
 * receives.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：网关升级进度信息对象
 */
public class GatewayUpgradeProgressInfo implements Parcelable {
    /**
     * 更新状态
     */
    public enum UpgradeStatus {
        SUCCESSED,
        FAILED,
        PROCESSING
    }

    /**
     * Starts at 0.0. There is no clamping, so values outside a percentage or fraction range pass
     * through unchanged.
     */
    private double process;

    private UpgradeStatus upgradeStatus;

    public static final Parcelable.Creator<GatewayUpgradeProgressInfo> CREATOR = new Parcelable.Creator<GatewayUpgradeProgressInfo>() {
        public GatewayUpgradeProgressInfo createFromParcel(Parcel source) {
            GatewayUpgradeProgressInfo progressInfo = new GatewayUpgradeProgressInfo();
            progressInfo.setProcess(source.readDouble());
            // Casts the readValue result, which may be null, back to the enum written by
            // writeToParcel.
            progressInfo.setUpgradeStatus((UpgradeStatus) source.readValue(UpgradeStatus.class.getClassLoader()));
            return progressInfo;
        }

        public GatewayUpgradeProgressInfo[] newArray(int size) {
            return new GatewayUpgradeProgressInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(process);
        dest.writeValue(upgradeStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getProcess() {
        return process;
    }

    public void setProcess(double process) {
        this.process = process;
    }

    public UpgradeStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(UpgradeStatus upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

}
