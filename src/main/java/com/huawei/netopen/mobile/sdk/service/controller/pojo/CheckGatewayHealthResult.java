/*
 * Holds the result of a gateway health check: its id, progress status and percent, two timestamps,
 * password and Wi-Fi strength grades, link speeds, a software version number and a score. It
 * copies all of them through an Android Parcel. writeToParcel and the CREATOR walk the fields in
 * one fixed order and must be kept in step. Both Date fields pass through copyDate in their
 * getters and setters, so the object never shares a Date with callers. They travel as epoch
 * milliseconds, with -1 standing for null.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 网关健康体检
 *
 */
public class CheckGatewayHealthResult implements Parcelable {

    /**
     * Package-private, so only code in this package can refer to these progress states by name.
     */
    enum CheckupStatus {
        FINISH, CHECKING, TIMEOUT
    }

    /**
     * Three-level grade used for the admin password, Wi-Fi password and Wi-Fi power fields.
     */
    enum StrenthInfo {
        STRONG, NORMAL, WEAK
    }

    private String checkId;

    private CheckupStatus checkupStatus;

    /**
     * Stored as given; the setter doesn't limit it to 0–100.
     */
    private int completePercent;

    private Date currentTime;

    private boolean adminPasswordModifyedFlag;

    private String checkupResult;

    private Date checkupTime;

    private StrenthInfo adminPassword;

    private StrenthInfo wifiPassword;

    private StrenthInfo wifiPower;

    private int upSpeed;

    private int downSpeed;

    private int swVersion;

    private int score;

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public CheckupStatus getCheckupStatus() {

        return checkupStatus;
    }

    public void setCheckupStatus(CheckupStatus checkupStatus) {
        this.checkupStatus = checkupStatus;
    }

    public int getCompletePercent() {
        return completePercent;
    }

    public void setCompletePercent(int completePercent) {
        this.completePercent = completePercent;
    }

    public Date getCurrentTime() {
        // Returns a copy, so changing the returned Date leaves this object's time untouched; null
        // stays null.
        return copyDate(currentTime);
    }

    public void setCurrentTime(Date currentTime) {
        // Stores a copy of the argument, so later changes to the caller's Date don't reach this
        // object.
        this.currentTime = copyDate(currentTime);
    }

    public boolean isAdminPasswordModifyedFlag() {
        return adminPasswordModifyedFlag;
    }

    public void setAdminPasswordModifyedFlag(boolean adminPasswordModifyedFlag) {
        this.adminPasswordModifyedFlag = adminPasswordModifyedFlag;
    }

    public String getCheckupResult() {
        return checkupResult;
    }

    public void setCheckupResult(String checkupResult) {
        this.checkupResult = checkupResult;
    }

    public Date getCheckupTime() {
        return copyDate(checkupTime);
    }

    public void setCheckupTime(Date checkupTime) {
        this.checkupTime = copyDate(checkupTime);
    }

    public StrenthInfo getAdminPassword() {
        return adminPassword;
    }

    public void setAdminPassword(StrenthInfo adminPassword) {
        this.adminPassword = adminPassword;
    }

    public StrenthInfo getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(StrenthInfo wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public StrenthInfo getWifiPower() {
        return wifiPower;
    }

    public void setWifiPower(StrenthInfo wifiPower) {
        this.wifiPower = wifiPower;
    }

    public int getUpSpeed() {
        return upSpeed;
    }

    public void setUpSpeed(int upSpeed) {
        this.upSpeed = upSpeed;
    }

    public int getDownSpeed() {
        return downSpeed;
    }

    public void setDownSpeed(int downSpeed) {
        this.downSpeed = downSpeed;
    }

    public int getSWVersion() {
        return swVersion;
    }

    public void setSWVersion(int sWVersion) {
        this.swVersion = sWVersion;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public static final Parcelable.Creator<CheckGatewayHealthResult> CREATOR = new Parcelable.Creator<CheckGatewayHealthResult>() {

        @Override
        public CheckGatewayHealthResult createFromParcel(Parcel source) {
            CheckGatewayHealthResult checkGatewayHealthResult = new CheckGatewayHealthResult();
            checkGatewayHealthResult.setCheckId(source.readString());
            checkGatewayHealthResult.setCheckupStatus((CheckupStatus) source.readValue(CheckupStatus.class.getClassLoader()));
            checkGatewayHealthResult.setCompletePercent(source.readInt());
            // The time arrives as epoch milliseconds. -1 is the marker writeToParcel uses for a
            // null date, so here it becomes null again instead of a Date at -1 ms.
            long currentTimeTemp = source.readLong();
            checkGatewayHealthResult.setCurrentTime(currentTimeTemp == -1 ? null : new Date(currentTimeTemp));
            // Any nonzero byte reads as true, matching the 1/0 byte that writeToParcel writes.
            checkGatewayHealthResult.setAdminPasswordModifyedFlag(source.readByte() != 0);
            checkGatewayHealthResult.setCheckupResult(source.readString());
            long checkupTimeTemp = source.readLong();
            checkGatewayHealthResult.setCheckupTime((checkupTimeTemp != -1 ? new Date(checkupTimeTemp) : null));
            // The three grades are read as admin password, Wi-Fi password, then Wi-Fi power, the
            // same order writeToParcel uses. Because all three share one type, swapping two would
            // silently exchange their values.
            checkGatewayHealthResult.setAdminPassword((StrenthInfo) source.readValue(StrenthInfo.class.getClassLoader()));
            checkGatewayHealthResult.setWifiPassword((StrenthInfo) source.readValue(StrenthInfo.class.getClassLoader()));
            checkGatewayHealthResult.setWifiPower((StrenthInfo) source.readValue(StrenthInfo.class.getClassLoader()));
            checkGatewayHealthResult.setUpSpeed(source.readInt());
            checkGatewayHealthResult.setDownSpeed(source.readInt());
            checkGatewayHealthResult.setSWVersion(source.readInt());
            checkGatewayHealthResult.setScore(source.readInt());
            return checkGatewayHealthResult;
        }

        @Override
        public CheckGatewayHealthResult[] newArray(int size) {
            return new CheckGatewayHealthResult[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkId);
        dest.writeValue(checkupStatus);
        dest.writeInt(completePercent);
        // A null date is written as -1 so the slot always holds one long and later fields stay
        // where the reader expects them; a date of 1000 ms is simply written as 1000.
        dest.writeLong((currentTime != null ? currentTime.getTime() : -1));
        dest.writeByte((byte) (adminPasswordModifyedFlag ? 1 : 0));
        dest.writeString(checkupResult);
        dest.writeLong((checkupTime != null ? checkupTime.getTime() : -1));
        dest.writeValue(adminPassword);
        dest.writeValue(wifiPassword);
        dest.writeValue(wifiPower);
        dest.writeInt(upSpeed);
        dest.writeInt(downSpeed);
        dest.writeInt(swVersion);
        dest.writeInt(score);
    }

    /**
     * Builds an independent Date with the same millisecond value by loading it into a fresh
     * Calendar and taking its time; null in gives null out.
     */
    private static Date copyDate(Date originDate) {
        if (originDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(originDate);
        return calendar.getTime();
    }

}
