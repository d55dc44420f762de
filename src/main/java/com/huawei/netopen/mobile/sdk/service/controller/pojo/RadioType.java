/*
 * Maps radio band choices to the strings "2.4G", "5G" and "2.4G,5G", and createRadioType converts
 * such a string back into its band choice.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

/**
 * 射频类型<br>
 * 
 * <p>
 * Radio type
 * </p>
 */
public enum RadioType
{
    G2P4("2.4G"), G5("5G"), G5G2P4("2.4G,5G");
    
    private String value;
    
    private RadioType(String value)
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
     * @return 射频类型值
     */
    public final String getValue()
    {
        return value;
    }
    
    public static RadioType createRadioType(String value)
    {
        
        // Scans every constant and compares case-insensitively, so "2.4g" gives G2P4 and "2.4G,5G"
        // gives G5G2P4; a null or unknown string gives null.
        for (RadioType radioType : RadioType.values())
        {
            if (radioType.getValue().equalsIgnoreCase(value))
            {
                return radioType;
            }
        }
        return null;
    }
}
