/*
 * Mutable holder for a file-listing request: folder name, OrderType sort field, a descending flag
 * kept as text, page number and size, and a next-marker string, each with an unchecked getter and
 * setter.
 */
package com.huawei.netopen.smarthome.interfaces.storage.pojo;

public class FileReqPojo {
    private String folderName;

    private String descending;

    /**
     * Both paging ints are 0 until set, and orderBy and the strings start as null.
     */
    private int pageNum;

    private int pageSize;

    private OrderType orderBy;

    private String nextMarker;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getDescending() {
        return descending;
    }

    public void setDescending(String descending) {
        this.descending = descending;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public OrderType getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(OrderType orderBy) {
        this.orderBy = orderBy;
    }

    public String getNextMarker() {
        return nextMarker;
    }

    public void setNextMarker(String nextMarker) {
        this.nextMarker = nextMarker;
    }

    /**
     * Constants are lower camel case, so name() gives strings such as createDate exactly as
     * written.
     */
    public enum OrderType {
        filename, filesize, createDate, lastOpTimelast
    }
}
