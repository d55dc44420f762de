/*
 * Plain mutable holder that pairs a family id with a PPPoE account string; both are null until
 * set.
 */
package com.huawei.netopen.common.entity;

public class PPPoEBean {

    // 家庭编号
    private String familyId;

    // PPPoE账号
    private String pppoeAccount;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getPppoeAccount() {
        return pppoeAccount;
    }

    public void setPppoeAccount(String pppoeAccount) {
        this.pppoeAccount = pppoeAccount;
    }
}
