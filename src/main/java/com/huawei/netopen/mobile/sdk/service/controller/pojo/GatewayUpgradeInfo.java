/*
 * Describes a gateway upgrade: target and current version strings, a free-text description and an
 * UpgradeState outcome. writeToParcel writes the target version, the state, the description and
 * the current version, in that order. CREATOR reads them in the same order and casts the readValue
 * result back to UpgradeState. Any of the four fields may be null: readString and readValue both
 * return null where null was written.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：网关升级信息对象
 */
public class GatewayUpgradeInfo implements Parcelable {
    /**
     * 更新状态
     */
    public enum UpgradeState {
        /**
         * Travels through Parcel.writeValue and readValue, which record the value's type along
         * with it, so a null state comes back as null rather than a default constant.
         */
        SUCCESS,
        FAILED,
        OUT_OF_DATE
    }

    private String targetVersion;

    private UpgradeState upgradeState;

    private String upgradeDesc;

    private String currentVersion;

    public static final Parcelable.Creator<GatewayUpgradeInfo> CREATOR = new Parcelable.Creator<GatewayUpgradeInfo>() {
        public GatewayUpgradeInfo createFromParcel(Parcel source) {
            GatewayUpgradeInfo gatewayUpgradeInfo = new GatewayUpgradeInfo();
            gatewayUpgradeInfo.setTargetVersion(source.readString());
            // readValue returns Object, so this cast only holds if the writer stored an
            // UpgradeState or null at this position in the sequence.
            gatewayUpgradeInfo.setUpgradeState((UpgradeState) source.readValue(UpgradeState.class.getClassLoader()));
            gatewayUpgradeInfo.setUpgradeDesc(source.readString());
            gatewayUpgradeInfo.setCurrentVersion(source.readString());
            return gatewayUpgradeInfo;
        }

        public GatewayUpgradeInfo[] newArray(int size) {
            return new GatewayUpgradeInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.targetVersion);
        // Must stay second, between the two strings, to match the read order in createFromParcel.
        dest.writeValue(this.upgradeState);
        dest.writeString(this.upgradeDesc);
        dest.writeString(this.currentVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public UpgradeState getUpgradeState() {
        return upgradeState;
    }

    public void setUpgradeState(UpgradeState upgradeState) {
        this.upgradeState = upgradeState;
    }

    public String getUpgradeDesc() {
        return upgradeDesc;
    }

    public void setUpgradeDesc(String upgradeDesc) {
        this.upgradeDesc = upgradeDesc;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

}
