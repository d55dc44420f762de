/*
 * Public-field model for a channel row. It holds a band or CHANNEL_REAL type, selection flags and
 * a strength fraction. setLevelTip maps that fraction onto five localized quality labels, using
 * fifths as the boundaries.
 */
package com.huawei.netopen.ont.wifichannel;

import android.content.Context;

import com.huawei.netopen.sc.R;

public class ChannelItem
{
    public static final String CHANNEL_24G = "2.4G";
    
    /**
     * These four thresholds are inclusive upper bounds, which setLevelTip checks from the lowest
     * upward.
     */
    private static final float WIFI_CHANNEL_STATE_GOOD = (4f / 5);
    
    private static final float WIFI_CHANNEL_STATE_NORMAL = (3f / 5);
    
    private static final float WIFI_CHANNEL_STATE_BAD = (2f / 5);
    
    private static final float WIFI_CHANNEL_VERY_BAD = (1f / 5);
    
    public ITEM_TYPE itemType;
    
    public enum ITEM_TYPE
    {
    	CHANNEL_24G, CHANNEL_50G,CHANNEL_REAL
    }
    
    public boolean isChannelSelectOpen;
    
    public String channelName;
    
    /**
     * setLevelTip reads this value as a fraction: at or below 0.2 it is very bad, and above 0.8 it
     * is very good.
     */
    public float singleStrongFlag;
    
    public String levelTip;
    
    public boolean isChannelChecked;
    
    public static final String CHANNEL_5G = "5G";
    
    public static final int STRONG_MAX = 60;
    
    /**
     * The first bound that the value does not exceed picks the label. For example, 0.5 is above
     * 0.4 but not above 0.6, so it gets the normal label. A value of exactly 4f/5 still counts as
     * good, and anything larger, including values over 1, gets the very good label.
     */
    public void setLevelTip(Context context)
    {
        if (this.singleStrongFlag <= WIFI_CHANNEL_VERY_BAD)
        {
            levelTip = context.getString(R.string.wifi_channel_very_bad);
        }
        else if (this.singleStrongFlag <= WIFI_CHANNEL_STATE_BAD)
        {
            levelTip = context.getString(R.string.wifi_channel_state_bad);
        }
        else if (this.singleStrongFlag <= WIFI_CHANNEL_STATE_NORMAL)
        {
            levelTip = context.getString(R.string.wifi_channel_state_normal);
        }
        else if (this.singleStrongFlag <= WIFI_CHANNEL_STATE_GOOD)
        {
            levelTip = context.getString(R.string.wifi_channel_state_good);
        }
        else
        {
            levelTip = context.getString(R.string.wifi_channel_state_very_good);
        }
    }
    
    @Override
    public String toString()
    {
        return "ChannelItem [itemType=" + itemType + ", isChannelSelectOpen=" + isChannelSelectOpen + ", channelName="
            + channelName + ", singleStrongFlag=" + singleStrongFlag + ", levelTip=" + levelTip + ", isChannelChecked="
            + isChannelChecked + "]";
    }
    
}
