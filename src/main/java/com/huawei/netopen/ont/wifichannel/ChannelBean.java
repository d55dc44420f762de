/*
 * Serializable holder for one Wi-Fi channel's name, band type, current-channel flag and a grade
 * from 0 to 10 derived from a raw strength value. ChannelInfoActivity receives a list of these
 * through an Intent extra and sorts it by that grade.
 */
package com.huawei.netopen.ont.wifichannel;

import java.io.Serializable;

public class ChannelBean implements Serializable
{
    
    private static final long serialVersionUID = 1L;
    
    public static final int STRONG_MAX = 60;
    
    public static final String CHANNEL_24G = "2.4G";
    
    public static final String CHANNEL_50G = "5G";
    
    private String channelName;
    
    private int channelGrade;
    
    private boolean isCurrentChannel;
    
    private ITEM_TYPE itemType;
    
    public ITEM_TYPE getItemType()
    {
        return itemType;
    }
    
    public void setItemType(ITEM_TYPE itemType)
    {
        this.itemType = itemType;
    }
    
    /**
     * The input is clamped to 0..60 and then inverted into the integer range 10..0. For example,
     * 15 gives (60-15)*10/60 = 450/60 = 7, 0 gives 10, and 60 or more gives 0.
     */
    public void setChannelGrade(int strong)
    {
        if (strong > STRONG_MAX)
        {
            strong = STRONG_MAX;
        }
        else if (strong < 0)
        {
            strong = 0;
        }
        this.channelGrade = ((STRONG_MAX - strong) * 10 / (STRONG_MAX));
    }
    
    public int getChannelGrade()
    {
        return channelGrade;
    }
    
    public boolean isCurrentChannel()
    {
        return isCurrentChannel;
    }
    
    public void setCurrentChannel(boolean isCurrentChannel)
    {
        this.isCurrentChannel = isCurrentChannel;
    }
    
    public String getChannelName()
    {
        return channelName;
    }
    
    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }
    
    enum ITEM_TYPE
    {
        CHANNEL_24G, CHANNEL_50G
    }
    
}
