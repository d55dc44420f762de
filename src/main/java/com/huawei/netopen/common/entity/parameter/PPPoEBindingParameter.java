/*
 * Collects what a broadband-account binding carries: token, client id, family id, MAC, broadband
 * account and password, a family name and whether to create a new family. All are strings stored
 * and returned unchanged.
 */
package com.huawei.netopen.common.entity.parameter;

/**
 * Arguments of binding a family by broadband account.
 */
public class PPPoEBindingParameter {

    /**
     * Token and clientId are stored as given; nothing here checks that they are present.
     */
    private String token;

    private String clientId;

    private String familyId;

    /**
     * The field and its accessors keep the upper-case name, so bean tools derive the property name
     * MAC from getMAC.
     */
    private String MAC;

    private String pppoeAccount;

    private String password;

    private String pppoeFamilyName;

    /**
     * A string, not a boolean: CreateFamilyEnumTpye supplies "1" to create a new family and "0"
     * not to.
     */
    private String isNeedCreateNewFamily;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getPppoeAccount() {
        return pppoeAccount;
    }

    public void setPppoeAccount(String pppoeAccount) {
        this.pppoeAccount = pppoeAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPppoeFamilyName() {
        return pppoeFamilyName;
    }

    public void setPppoeFamilyName(String pppoeFamilyName) {
        this.pppoeFamilyName = pppoeFamilyName;
    }

    public String getIsNeedCreateNewFamily() {
        return isNeedCreateNewFamily;
    }

    public void setIsNeedCreateNewFamily(String isNeedCreateNewFamily) {
        this.isNeedCreateNewFamily = isNeedCreateNewFamily;
    }
}
