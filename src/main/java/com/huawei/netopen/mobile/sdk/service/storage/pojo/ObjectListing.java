/*
 * Describes a listing request: a folder path, a file path, and a paging window given by a start
 * index and a maximum count. Both ints start at 0 and are stored as given, with no check on sign
 * or range.
 */
package com.huawei.netopen.mobile.sdk.service.storage.pojo;

public class ObjectListing {
    private String folderPath;

    private String filePath;
    private int fromIndex=0;// 起始目录项下标，默认值为0
    private int limit=0;// 获取的目录项的最大数目，默认值为0

    /**
     * getFloderPath and setFloderPath read and write the folderPath field.
     */
    public String getFloderPath() {
        return folderPath;
    }
    public String getFilePath() {
        return filePath;
    }
    public int getFromIndex() {
        return fromIndex;
    }
    public int getLimit() {
        return limit;
    }
    public void setFloderPath(String floderPath) {
        this.folderPath = floderPath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }


}
