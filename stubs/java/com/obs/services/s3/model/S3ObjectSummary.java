/*
 * Stand-in for the OBS object storage client (com.obs, not served by a registry here): the members
 * that OceanStorageServiceImpl calls, speaking path-style S3 REST with v2 signatures to the
 * endpoint that the cloud parameters name (the storage stand-in on this machine).
 */
package com.obs.services.s3.model;

import java.util.Date;

public class S3ObjectSummary
{
    private final String key;
    
    private final long size;
    
    private final Date lastModified;
    
    public S3ObjectSummary(String key, long size, Date lastModified)
    {
        this.key = key;
        this.size = size;
        this.lastModified = lastModified;
    }
    
    public String getKey()
    {
        return key;
    }
    
    public long getSize()
    {
        return size;
    }
    
    public Date getLastModified()
    {
        return lastModified;
    }
}
