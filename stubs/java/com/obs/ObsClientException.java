/*
 * Stand-in for the OBS object storage client (com.obs, not served by a registry here): the members
 * that OceanStorageServiceImpl calls, speaking path-style S3 REST with v2 signatures to the
 * endpoint that the cloud parameters name (the storage stand-in on this machine).
 */
package com.obs;

/**
 * A failed request; the message carries the server's error code (e.g. InvalidAccessKeyId).
 */
public class ObsClientException extends RuntimeException
{
    public ObsClientException(String message)
    {
        super(message);
    }
    
    public ObsClientException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
