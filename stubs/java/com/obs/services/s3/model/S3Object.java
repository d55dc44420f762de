/*
 * Stand-in for the OBS object storage client (com.obs, not served by a registry here): the members
 * that OceanStorageServiceImpl calls, speaking path-style S3 REST with v2 signatures to the
 * endpoint that the cloud parameters name (the storage stand-in on this machine).
 */
package com.obs.services.s3.model;

import java.io.InputStream;

public class S3Object
{
    private final String key;
    
    private final InputStream objectContent;
    
    private final ObjectMetadata objectMetadata;
    
    public S3Object(String key, InputStream objectContent, ObjectMetadata objectMetadata)
    {
        this.key = key;
        this.objectContent = objectContent;
        this.objectMetadata = objectMetadata;
    }
    
    public String getKey()
    {
        return key;
    }
    
    public InputStream getObjectContent()
    {
        return objectContent;
    }
    
    public ObjectMetadata getObjectMetadata()
    {
        return objectMetadata;
    }
}
