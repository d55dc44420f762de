/*
 * Stand-in for the OBS object storage client (com.obs, not served by a registry here): the members
 * that OceanStorageServiceImpl calls, speaking path-style S3 REST with v2 signatures to the
 * endpoint that the cloud parameters name (the storage stand-in on this machine).
 */
package com.obs.services.s3.model;

public class ListObjectsRequest
{
    String bucketName;
    
    String prefix;
    
    String delimiter;
    
    String marker;
    
    int maxKeys;
    
    public void setBucketName(String bucketName)
    {
        this.bucketName = bucketName;
    }
    
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }
    
    public void setDelimiter(String delimiter)
    {
        this.delimiter = delimiter;
    }
    
    public void setMarker(String marker)
    {
        this.marker = marker;
    }
    
    public void setMaxKeys(int maxKeys)
    {
        this.maxKeys = maxKeys;
    }
    
    public String getBucketName()
    {
        return bucketName;
    }
    
    public String getPrefix()
    {
        return prefix;
    }
    
    public String getDelimiter()
    {
        return delimiter;
    }
    
    public String getMarker()
    {
        return marker;
    }
    
    public int getMaxKeys()
    {
        return maxKeys;
    }
}
