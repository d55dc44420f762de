/*
 * Maps four power levels to the strings "Weakest", "Weak", "Medium" and "Strong", and
 * createPowerLevel turns such a string back into its level.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

/**
 * 功率等级<br>
 * 
 * <p>
 * Power level
 * </p>
 */
public enum PowerLevel
{
    SLEEP("Weakest"), CONSERVATION("Weak"), STANDARD("Medium"), SUPERSTRONG("Strong");
    
    private String value;
    
    private PowerLevel(String value)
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
     * @return 功率等级值
     */
    public final String getValue()
    {
        return value;
    }
    
    public static PowerLevel createPowerLevel(String value)
    {
        PowerLevel powerLevel = null;
        // The match is exact and case-sensitive, and calling equals on the constant means a null
        // argument yields null instead of throwing; for example "Medium" gives STANDARD while
        // "medium" gives null.
        if (SLEEP.getValue().equals(value))
        {
            powerLevel = SLEEP;
        }
        else if (CONSERVATION.getValue().equals(value))
        {
            powerLevel = CONSERVATION;
        }
        else if (STANDARD.getValue().equals(value))
        {
            powerLevel = STANDARD;
        }
        else if (SUPERSTRONG.getValue().equals(value))
        {
            powerLevel = SUPERSTRONG;
        }
        return powerLevel;
    }
}
