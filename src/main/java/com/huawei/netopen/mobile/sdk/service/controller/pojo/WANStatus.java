/*
 * Lists WAN connection states, each with a display string, and createWANStatus turns such a string
 * back into its state.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import com.huawei.netopen.common.util.StringUtils;

/**
 * WANStatus状态
 * 
 * <p>
 * WAN Status
 * </p>
 */
public enum WANStatus
{
    UNCONFIGURED("Unconfigured"),
    CONNECTING("Connecting"),
    AUTHENTICATING("Authenticating"),
    CONNECTED("Connected"),
    PENDINGDISCONNECT("PendingDisconnect"),
    /**
     * Lookup compares against the display string exactly as it is written here, so input must use
     * this spelling to match.
     */
    DISCONNETING("Disconneting"),
    DISCONNECTED("Disconnected");
    
    private String displayName;
    
    private WANStatus(String displayName)
    {
        this.displayName = displayName;
    }
    
    /**
     * 获取WANStatus名<br>
     * 
     * <p>
     * Get WANStatus name
     * </p>
     * 
     * @return WANStatus名
     */
    public final String getName()
    {
        return this.displayName;
    }
    
    public static WANStatus createWANStatus(String value)
    {
        // Null or empty input skips the scan and returns null.
        if (!StringUtils.isEmpty(value))
        {
            WANStatus[] wanStatus = values();
            for (WANStatus anWanStatus : wanStatus)
            {
                // Matching ignores case, so "connected" or "CONNECTED" both give CONNECTED; text
                // that matches no display string falls through and returns null.
                if (anWanStatus.getName().equalsIgnoreCase(value))
                {
                    return anWanStatus;
                }
            }
        }
        return null;
    }
}
