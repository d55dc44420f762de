package com.huawei.netopen.common.entity.parameter;

/**
 * A gateway file to download (path, name, size) or the place to save it.
 */
public class FileInfoParameter {

    private String filePathName;

    private String fileName;

    private String fileSize;

    private String filePaths;

    public String getFilePathName() {
        return filePathName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFilePaths() {
        return filePaths;
    }
}
