/*
 * Stand-in for the cn21 eCloud SDK (no registry serves it): hands out the platform service of a session.
 */
package com.cn21.sdk.ecloud.netapi;

public final class ECloudServiceFactory
{
    private static final ECloudServiceFactory INSTANCE = new ECloudServiceFactory();

    private ECloudServiceFactory()
    {
    }

    public static ECloudServiceFactory get()
    {
        return INSTANCE;
    }

    public PlatformService createPlatformService(Session session)
    {
        return new PlatformService(session);
    }
}
