/*
 * Describes one listing query as plain settable fields with no defaults: limit starts at 0 and the
 * strings at null. No method checks or combines the fields.
 */
package com.huawei.netopen.mobile.sdk.service.homestorage.pojo;

public class ListRequest {
    /**
     * floderPath and filePath are independent fields, so setting one does not clear the other.
     */
    private  String floderPath;

    private String filePath;

    private int limit;

    private String delimiter;

    private String marker;

    public String getFloderPath() {
        return floderPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getLimit() {
        return limit;
    }

    public void setFloderPath(String floderPath) {
        this.floderPath = floderPath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }
}
