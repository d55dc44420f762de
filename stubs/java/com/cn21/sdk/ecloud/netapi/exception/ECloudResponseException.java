/*
 * Stand-in for the cn21 eCloud SDK (no registry serves it): an error answer of the cloud.
 */
package com.cn21.sdk.ecloud.netapi.exception;

public class ECloudResponseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ECloudResponseException(String message)
    {
        super(message);
    }
}
