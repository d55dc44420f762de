/*
 * Stand-in for the OBS object storage client (com.obs, not served by a registry here): the members
 * that OceanStorageServiceImpl calls, speaking path-style S3 REST with v2 signatures to the
 * endpoint that the cloud parameters name (the storage stand-in on this machine).
 */
package com.obs.services.s3.model;

import java.util.Date;

public class ObjectMetadata
{
    private final Date lastModified;
    
    public ObjectMetadata(Date lastModified)
    {
        this.lastModified = lastModified;
    }
    
    public Date getLastModified()
    {
        return lastModified;
    }
}
