/*
 * Holds the outcome of a speed test: the end status, failure and PPPoE details, several speed
 * figures, the start and end times and traffic sizes. It carries them through Android parcels. The
 * status goes first as a tagged value and the eleven strings follow in field order;
 * createFromParcel reads them back in that same order through the setters. Speeds, times and byte
 * counts stay strings, so no parsing or unit check happens in this class.
 */
package com.huawei.netopen.mobile.sdk.service.speedtest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 测速结果
 */
public class SpeedTestResult implements Parcelable {

    /**
     * No check here demands a value; a null status comes back as null through writeValue and
     * readValue.
     */
    private SpeedTestStatus status; // (必填)测速结束时的状态

    private String failCode; // (非必填)

    private String pppoeIp; // (非必填)

    private String pppoeName; // (非必填)

    /**
     * The four speed fields are plain strings, and this class applies no format or unit to them.
     */
    private String currentSpeed; // (非必填)

    private String averageSpeed; // (非必填)

    private String bargainSpeed; // (非必填)

    private String maxSpeed; // (非必填)

    private String startTime; // (必填)实际测速开始时间(通用格式)

    private String endTime; // (非必填)测速结束或取消的时间(通用格式)

    private String totalSize; // (非必填)测试过程总流量(字节)

    private String backgroundSize; // (非必填)后台流量(字节)

    public SpeedTestStatus getStatus() {
        return status;
    }

    public void setStatus(SpeedTestStatus status) {
        this.status = status;
    }

    public String getFailCode() {
        return failCode;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public String getPppoeIp() {
        return pppoeIp;
    }

    public void setPppoeIp(String pppoeIp) {
        this.pppoeIp = pppoeIp;
    }

    public String getPppoeName() {
        return pppoeName;
    }

    public void setPppoeName(String pppoeName) {
        this.pppoeName = pppoeName;
    }

    public String getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(String currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public String getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(String averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getBargainSpeed() {
        return bargainSpeed;
    }

    public void setBargainSpeed(String bargainSpeed) {
        this.bargainSpeed = bargainSpeed;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public String getBackgroundSize() {
        return backgroundSize;
    }

    public void setBackgroundSize(String backgroundSize) {
        this.backgroundSize = backgroundSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The status is written with a type tag, so reading it needs only a class loader. The
        // strings after it must keep this order to match createFromParcel.
        dest.writeValue(status);
        dest.writeString(failCode);
        dest.writeString(pppoeIp);
        dest.writeString(pppoeName);
        dest.writeString(currentSpeed);
        dest.writeString(averageSpeed);
        dest.writeString(bargainSpeed);
        dest.writeString(maxSpeed);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(totalSize);
        dest.writeString(backgroundSize);
    }

    public static final Parcelable.Creator<SpeedTestResult> CREATOR = new Parcelable.Creator<SpeedTestResult>() {
        @Override
        public SpeedTestResult createFromParcel(Parcel source) {
            SpeedTestResult speedTestResult = new SpeedTestResult();
            // readValue yields Object, so the result is cast back to SpeedTestStatus; this read
            // must stay first to match writeToParcel.
            speedTestResult.setStatus((SpeedTestStatus) source.readValue(SpeedTestStatus.class.getClassLoader()));
            speedTestResult.setFailCode(source.readString());
            speedTestResult.setPppoeIp(source.readString());
            speedTestResult.setPppoeName(source.readString());
            speedTestResult.setCurrentSpeed(source.readString());
            speedTestResult.setAverageSpeed(source.readString());
            speedTestResult.setBargainSpeed(source.readString());
            speedTestResult.setMaxSpeed(source.readString());
            speedTestResult.setStartTime(source.readString());
            speedTestResult.setEndTime(source.readString());
            speedTestResult.setTotalSize(source.readString());
            // The last read pairs with the last write, so a new field must go in at the same
            // position in both methods.
            speedTestResult.setBackgroundSize(source.readString());

            return speedTestResult;
        }

        @Override
        public SpeedTestResult[] newArray(int size) {
            return new SpeedTestResult[size];
        }
    };
}
