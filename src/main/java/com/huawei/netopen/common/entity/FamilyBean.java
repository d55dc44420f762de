/*
 * Carries one family record: its id and name, the admin account and a separate admin account id,
 * and a GatewayInfo.ServiceState. Every field stays null until its setter runs, and no method
 * checks or links them.
 */
package com.huawei.netopen.common.entity;

import com.huawei.netopen.mobile.sdk.service.user.pojo.GatewayInfo;

public class FamilyBean
{
    private String familyId;
    
    private String familyName;
    
    /**
     * adminAccount and adminAccountId are independent fields; setting one does not fill the other.
     */
    private String adminAccount;
    
    private String adminAccountId;
    
    private GatewayInfo.ServiceState state;
    
    public String getFamilyId()
    {
        return familyId;
    }
    
    public void setFamilyId(String familyId)
    {
        this.familyId = familyId;
    }
    
    public String getFamilyName()
    {
        return familyName;
    }
    
    public void setFamilyName(String familyName)
    {
        this.familyName = familyName;
    }
    
    public String getAdminAccountId()
    {
        return adminAccountId;
    }
    
    public void setAdminAccountId(String adminAccountId)
    {
        this.adminAccountId = adminAccountId;
    }
    
    public GatewayInfo.ServiceState getState()
    {
        return state;
    }
    
    public void setState(GatewayInfo.ServiceState state)
    {
        this.state = state;
    }
    
    public String getAdminAccount()
    {
        return adminAccount;
    }
    
    public void setAdminAccount(String adminAccount)
    {
        this.adminAccount = adminAccount;
    }
    
}
