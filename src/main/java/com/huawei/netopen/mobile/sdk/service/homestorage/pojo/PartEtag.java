/*
 * Bundles the data kept for one uploaded part: an eTag string, a part number held as a String, an
 * int package index and a finishedData string, each with a getter and setter.
 */
package com.huawei.netopen.mobile.sdk.service.homestorage.pojo;

public class PartEtag {

    /**
     * geteTag and seteTag are the accessors for this field.
     */
    private String eTag;

    private String partNumber;

    // 发送数据包序号
    private int packageIndex;

    private String finishedData;

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public int getPackageIndex() {
        return packageIndex;
    }

    public void setPackageIndex(int packageIndex) {
        this.packageIndex = packageIndex;
    }

    public String getFinishedData() {
        return finishedData;
    }

    public void setFinishedData(String finishedData) {
        this.finishedData = finishedData;
    }
}
