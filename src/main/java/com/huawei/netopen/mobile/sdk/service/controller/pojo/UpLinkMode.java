package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import com.huawei.netopen.common.util.StringUtils;

/**
 * 上联接口类型
 * <p>
 * Upline interface type
 * </p>
 */
public enum UpLinkMode
{
    // ADSL2+
    ADSL2PLUS("1"),
    
    // LAN接口
    LAN("2"),
    
    // VDSL
    VDSL("3"),
    
    // EPON
    EPON("4"),
    
    // GPON
    GPON("5"),
    
    // 10GEPON
    TENGEPON("6"),
    
    // XGPON
    XGPON("7");
    
    private String value;
    
    private UpLinkMode(String value)
    {
        this.value = value;
    }
    
    /**
     * 获取上联接口<br>
     * 
     * @return 上联接口
     */
    public final String getValue()
    {
        return value;
    }
    
    /**
     * 获取上联接口枚举<br>
     * 
     * @param value
     *            上联接口
     * @return 上联接口枚举
     */
    public static UpLinkMode createUpLinkMode(String value)
    {
        // Exact match on the numeric code: "5" gives GPON, while " 5", unknown codes and empty
        // input give null.
        if (!StringUtils.isEmpty(value))
        {
            for (UpLinkMode upLinkMode : values())
            {
                if (upLinkMode.getValue().equals(value))
                {
                    return upLinkMode;
                }
            }
        }
        return null;
    }
    
    /**
     * 根据value获取上联接口name
     * 
     * @param value
     *            上联接口
     * @return 上联接口name
     */
    public static String getNameByValue(String value)
    {
        // Returns the constant name rather than the code, e.g. "6" gives "TENGEPON". Unknown codes
        // give "".
        UpLinkMode upLinkMode = createUpLinkMode(value);
        return upLinkMode == null ? "" : upLinkMode.name();
    }
}
