/*
 * Stand-in for the cn21 eCloud SDK (no registry serves it): a folder of the cloud.
 */
package com.cn21.sdk.ecloud.netapi.bean;

public class Folder
{
    public long id;

    public long rev;

    public long parentFolderId;

    public String name;

    public String createDate;

    public String lastOpTime;
}
