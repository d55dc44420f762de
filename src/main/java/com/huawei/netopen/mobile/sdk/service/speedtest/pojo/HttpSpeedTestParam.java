/*
 * Holds the parameters of an HTTP speed test, namely the test, report and download addresses plus
 * a TestMode, and moves them through Android parcels. The three strings are written first and the
 * mode last, and createFromParcel reads them back in that order through the setters.
 */
package com.huawei.netopen.mobile.sdk.service.speedtest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * http测速的参数
 */
public class HttpSpeedTestParam implements Parcelable {

    private String testURL; // 测试网址

    private String reportURL; // 测试结果上报网址

    private String downloadURL; // 下载地址

    private TestMode mode; // 测试方式

    /**
     * All fields stay null until the setters or the CREATOR fill them.
     */
    public HttpSpeedTestParam() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(testURL);
        dest.writeString(reportURL);
        dest.writeString(downloadURL);
        // writeValue puts a type tag ahead of the mode, so readValue can restore it, a null mode
        // included, without a fixed read method here.
        dest.writeValue(mode);
    }

    public static final Parcelable.Creator<HttpSpeedTestParam> CREATOR = new Parcelable.Creator<HttpSpeedTestParam>() {
        @Override
        public HttpSpeedTestParam createFromParcel(Parcel source) {
            HttpSpeedTestParam speedTestInfo = new HttpSpeedTestParam();
            speedTestInfo.setTestURL(source.readString());
            speedTestInfo.setReportURL(source.readString());
            speedTestInfo.setDownloadURL(source.readString());
            // readValue returns Object, hence the cast; the TestMode class loader is passed so
            // that the value's class can be resolved.
            speedTestInfo.setMode((TestMode) source.readValue(TestMode.class.getClassLoader()));
            return speedTestInfo;
        }

        @Override
        public HttpSpeedTestParam[] newArray(int size) {
            return new HttpSpeedTestParam[size];
        }
    };

    public String getTestURL() {
        return testURL;
    }

    public String getReportURL() {
        return reportURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public TestMode getMode() {
        return mode;
    }

    public void setTestURL(String testURL) {
        this.testURL = testURL;
    }

    public void setReportURL(String reportURL) {
        this.reportURL = reportURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public void setMode(TestMode mode) {
        this.mode = mode;
    }
}
