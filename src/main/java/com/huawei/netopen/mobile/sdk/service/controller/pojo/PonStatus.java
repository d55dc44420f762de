package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import com.huawei.netopen.common.util.StringUtils;

import java.util.Locale;

/**
 * OntInfo接口返回的LOID状态
 * 
 * <p>
 * Loid status depending on OntInfo
 * </p>
 */
public enum PonStatus
{
    PON_STATUS_NO_REG_NO_AUTH("PON_STATUS_NO_REG_NO_AUTH"), PON_STATUS_REG_NO_AUTH("PON_STATUS_REG_NO_AUTH"),
    PON_STATUS_REG_AUTH("PON_STATUS_REG_AUTH");
    
    private String value;
    
    private PonStatus(String value)
    {
        this.value = value;
    }
    
    /**
     * 获取Pon状态<br>
     * 
     * <p>
     * Get Pon status
     * </p>
     * 
     * @return Pon状态
     */
    public final String getValue()
    {
        return value;
    }
    
    /**
     * Matches by constant name, which equals each value here. Unknown text yields null rather than
     * an exception.
     */
    public static PonStatus getPonStatus(String value)
    {
        // Empty input returns null before the lookup.
        if (StringUtils.isEmpty(value))
        {
            return null;
        }
        PonStatus status = null;
        try
        {
            // Locale.US keeps upper-casing independent of the device locale, so
            // "pon_status_reg_auth" maps to PON_STATUS_REG_AUTH.
            status = PonStatus.valueOf(value.toUpperCase(Locale.US));
        }
        catch (IllegalArgumentException e)
        {
            // unknown value: no matching status
        }
        
        return status;
    }
}
