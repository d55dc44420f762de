/*
 * Maps a radio switch between ENABLE, written as "1", and DISABLE, written as "0", and
 * createRadioTypeStatus parses those strings back into the enum.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import com.huawei.netopen.common.util.StringUtils;

/**
 * 射频开关状态<br>
 * 
 * <p>
 * Radio enable status
 * </p>
 */
public enum RadioTypeStatus
{
    ENABLE("1"), DISABLE("0");
    
    private String value;
    
    private RadioTypeStatus(String value)
    {
        this.value = value;
    }
    
    /**
     * 获取值<br>
     * 
     * <p>
     * Get values
     * </p>
     * 
     * @return 状态值
     */
    public final String getValue()
    {
        return value;
    }
    
    public static RadioTypeStatus createRadioTypeStatus(String value)
    {
        // Null or empty input returns null before the scan is reached.
        if (StringUtils.isEmpty(value))
        {
            return null;
        }
        for (RadioTypeStatus radioType : RadioTypeStatus.values())
        {
            // Only "1" matches ENABLE and only "0" matches DISABLE; any other text falls through
            // to the null return at the end.
            if (radioType.getValue().equalsIgnoreCase(value))
            {
                return radioType;
            }
        }
        return null;
    }
}
