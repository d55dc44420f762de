/*
 * Stand-in for the OBS object storage client (com.obs, not served by a registry here): the members
 * that OceanStorageServiceImpl calls, speaking path-style S3 REST with v2 signatures to the
 * endpoint that the cloud parameters name (the storage stand-in on this machine).
 */
package com.obs.auth;

public class BasicOBSCredentials
{
    private final String accessKey;
    
    private final String secretKey;
    
    public BasicOBSCredentials(String accessKey, String secretKey)
    {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
    
    public String getAccessKey()
    {
        return accessKey;
    }
    
    public String getSecretKey()
    {
        return secretKey;
    }
}
