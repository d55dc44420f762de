/*
 * Plain holder for a family administrator's account, nickname and family name, filled and read
 * only through its getters and setters.
 */
package com.huawei.netopen.common.entity;

/**
 * A family administrator: account, nickname and family.
 */
public class AdminInfo {

    private String userAccount;

    private String adminNickName;

    private String familyName;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getAdminNickName() {
        return adminNickName;
    }

    public void setAdminNickName(String adminNickName) {
        this.adminNickName = adminNickName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }
}
