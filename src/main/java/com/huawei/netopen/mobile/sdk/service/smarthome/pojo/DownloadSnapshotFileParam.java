/*
 * Plain holder for a target URL and a snapshot id. It does not implement Parcelable, so it cannot
 * be written to a parcel directly.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

public class DownloadSnapshotFileParam {
    private String targetUrl;

    private String snapshotId;

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }
}
