/*
 * Stand-in for the OBS object storage client (com.obs, not served by a registry here): the members
 * that OceanStorageServiceImpl calls, speaking path-style S3 REST with v2 signatures to the
 * endpoint that the cloud parameters name (the storage stand-in on this machine).
 */
package com.obs;

public class ClientConfiguration
{
    private Protocol protocol = Protocol.HTTPS;
    
    public Protocol getProtocol()
    {
        return protocol;
    }
    
    public void setProtocol(Protocol protocol)
    {
        this.protocol = protocol;
    }
}
