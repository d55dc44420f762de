/*
 * Describes a snapshot: its id, a url, a file name, whether streaming is supported, and the serial
 * number of the device it came from. writeToParcel writes the three strings, then the stream flag
 * as a byte, then the serial number, and CREATOR reads them in that same order into a new
 * instance.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotFile implements Parcelable {

    private String snapshotId;
    private String url;
    private String fileName;
    private boolean supportStream;
    private String deviceSn;

    public static final Creator<SnapshotFile> CREATOR = new Creator<SnapshotFile>() {
        @Override
        public SnapshotFile createFromParcel(Parcel source) {
            SnapshotFile snapshotFile = new SnapshotFile();
            snapshotFile.setSnapshotId(source.readString());
            snapshotFile.setUrl(source.readString());
            snapshotFile.setFileName(source.readString());
            // The flag sits between the file name and the serial number, and reading it at any
            // other position would shift every later field; any non-zero byte means true.
            snapshotFile.setSupportStream(source.readByte() != 0);
            snapshotFile.setDeviceSn(source.readString());
            return snapshotFile;
        }

        @Override
        public SnapshotFile[] newArray(int size) {
            return new SnapshotFile[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(snapshotId);
        dest.writeString(url);
        dest.writeString(fileName);
        // Writes 0x01 or 0x00 so that the reader's non-zero test recovers the flag.
        dest.writeByte((byte) (supportStream ? 0x01 : 0x00));
        dest.writeString(deviceSn);
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSupportStream() {
        return supportStream;
    }

    public void setSupportStream(boolean supportStream) {
        this.supportStream = supportStream;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }
}
