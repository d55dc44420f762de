/*
 * Groups the three Android views that show one coverage radar entry (signal icon, room name label
 * and test time label) so a caller can reach them together. The views are held by reference, so
 * text or images set through the getters change the widgets on screen.
 */
package com.huawei.netopen.common.entity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 覆盖雷达信息, Wifi覆盖雷达图对象
 *
 */
public class WifiRadarInfo
{
    /**
     * 构造方法
     */
    public WifiRadarInfo(ImageView wifiImage, TextView placeName, TextView testTime)
    {
        super();
        this.wifiImage = wifiImage;
        this.placeName = placeName;
        this.testTime = testTime;
    }
    
    // 信号强度图标
    private ImageView wifiImage;
    
    // 房间名
    private TextView placeName;
    
    // 测试时间
    private TextView testTime;
    
    public ImageView getWifiImage()
    {
        return wifiImage;
    }
    
    public void setWifiImage(ImageView wifiImage)
    {
        this.wifiImage = wifiImage;
    }
    
    public TextView getPlaceName()
    {
        return placeName;
    }
    
    public void setPlaceName(TextView placeName)
    {
        this.placeName = placeName;
    }
    
    public TextView getTestTime()
    {
        return testTime;
    }
    
    public void setTestTime(TextView testTime)
    {
        this.testTime = testTime;
    }
}
