/*
 * Wraps the backup file list that WoChooseFolderActivity takes from a successful folder-list
 * result; the list may be null.
 */
package com.huawei.netopen.storage.wocloud;

import java.util.List;

public class BackupFileList {
    //沃云备份文件列表
    private List<BackupFile> backupfiles;

    public List<BackupFile> getBackupfiles() {
        return backupfiles;
    }

    public void setBackupfiles(List<BackupFile> backupfiles) {
        this.backupfiles = backupfiles;
    }

}
