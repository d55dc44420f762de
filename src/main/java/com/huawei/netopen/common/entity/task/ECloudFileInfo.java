/*
 * Describes either a file, built with an id, name, size and thumbnail path, or a folder, built
 * with only its id. The two constructors fill separate fields. A file object has folderId 0, and a
 * folder object has fileId 0, size 0 and a null name and path.
 */
package com.huawei.netopen.common.entity.task;

/**
 * A file or folder of the e-cloud storage to download.
 */
public class ECloudFileInfo {

    private long fileId;

    private String fileName;

    /**
     * A long, so sizes over int's 2,147,483,647 limit still fit.
     */
    private long fileTotalSize;

    private String bitmapPath;

    /**
     * Has a getter but no setter, so only the folder constructor sets it, and it stays 0 for file
     * objects.
     */
    private long folderId;

    public ECloudFileInfo(long fileId, String fileName, long fileTotalSize, String bitmapPath) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileTotalSize = fileTotalSize;
        this.bitmapPath = bitmapPath;
    }

    public ECloudFileInfo(long folderId) {
        this.folderId = folderId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    public void setFileTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public long getFolderId() {
        return folderId;
    }
}
