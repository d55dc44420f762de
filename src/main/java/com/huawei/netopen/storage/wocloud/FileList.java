/*
 * Carries a list of FileWo entries through a getter and setter pair.
 */
package com.huawei.netopen.storage.wocloud;

import java.util.List;

/**
 * 文件列表对象
 */

public class FileList {
    //文件列表
    private List<FileWo> bfiles;

    public List<FileWo> getBfiles() {
        return bfiles;
    }

    public void setBfiles(List<FileWo> bfiles) {
        this.bfiles = bfiles;
    }
}
