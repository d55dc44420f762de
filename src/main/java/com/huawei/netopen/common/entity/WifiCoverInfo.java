/*
 * Plain serializable holder for one Wi-Fi coverage test record: signal level, bottom line status,
 * record ID, room name, test time and place photo, each read and written through a paired getter
 * and setter.
 */
package com.huawei.netopen.common.entity;

import java.io.Serializable;

/**
 * Wifi覆盖雷达图对象
 *
 */
public class WifiCoverInfo implements Serializable
{
    /**
     * A fixed version number lets serialized instances stay readable by this class as long as its
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    
    // 底部横线状态
    private int bottomLineStatus = 0;
    
    // 信号强度等级
    private int powerLevel;
    
    // 覆盖记录ID
    private String coverID;
    
    // 房间名
    private String placeName;
    
    // 测试时间
    private String testTime;
    
    // 场所图片
    private String placePhoto;
    
    public int getBottomLineStatus()
    {
        return bottomLineStatus;
    }
    
    public void setBottomLineStatus(int bottomLineStatus)
    {
        this.bottomLineStatus = bottomLineStatus;
    }
    
    public int getPowerLevel()
    {
        return powerLevel;
    }
    
    public void setPowerLevel(int powerLevel)
    {
        this.powerLevel = powerLevel;
    }
    
    public String getCoverID()
    {
        return coverID;
    }
    
    public void setCoverID(String coverID)
    {
        this.coverID = coverID;
    }
    
    public String getPlaceName()
    {
        return placeName;
    }
    
    public void setPlaceName(String placeName)
    {
        this.placeName = placeName;
    }
    
    public String getTestTime()
    {
        return testTime;
    }
    
    public void setTestTime(String testTime)
    {
        this.testTime = testTime;
    }
    
    public String getPlacePhoto()
    {
        return placePhoto;
    }
    
    public void setPlacePhoto(String placePhoto)
    {
        this.placePhoto = placePhoto;
    }
    
    @Override
    public String toString()
    {
        // Prints five fields for logging; bottomLineStatus is not included, and null strings print
        // as "null".
        return "WifiCoverInfo [coverID=" + coverID + ", placeName=" + placeName + ", testTime=" + testTime
                + ", placePhoto=" + placePhoto + ", powerLevel=" + powerLevel + "]";
    }
}
