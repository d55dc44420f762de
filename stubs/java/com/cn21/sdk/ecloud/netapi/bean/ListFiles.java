/*
 * Stand-in for the cn21 eCloud SDK (no registry serves it): one page of a folder listing.
 */
package com.cn21.sdk.ecloud.netapi.bean;

import java.util.ArrayList;
import java.util.List;

public class ListFiles
{
    public FileList fileList = new FileList();

    public static class FileList
    {
        public List<Folder> folderList = new ArrayList<Folder>();

        public List<File> fileList = new ArrayList<File>();
    }
}
