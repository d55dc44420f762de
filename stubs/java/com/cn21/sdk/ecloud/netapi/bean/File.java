/*
 * Stand-in for the cn21 eCloud SDK (no registry serves it): a file of the cloud.
 */
package com.cn21.sdk.ecloud.netapi.bean;

public class File
{
    public long id;

    public long rev;

    public long size;

    public long parentFolderId;

    public String name;

    public String lastOpTime;

    /** 缩略图，没有时为null */
    public Icon icon;

    public static class Icon
    {
        public String smallUrl;
    }
}
