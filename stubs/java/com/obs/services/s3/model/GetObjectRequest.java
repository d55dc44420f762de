/*
 * Stand-in for the OBS object storage client (com.obs, not served by a registry here): the members
 * that OceanStorageServiceImpl calls, speaking path-style S3 REST with v2 signatures to the
 * endpoint that the cloud parameters name (the storage stand-in on this machine).
 */
package com.obs.services.s3.model;

public class GetObjectRequest
{
    private final String bucketName;
    
    private final String key;
    
    public GetObjectRequest(String bucketName, String key)
    {
        this.bucketName = bucketName;
        this.key = key;
    }
    
    public String getBucketName()
    {
        return bucketName;
    }
    
    public String getKey()
    {
        return key;
    }
}
