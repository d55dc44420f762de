/*
 * Holds one account's login data, profile, flags and bindings as a mutable record. The bindings
 * are three maps keyed by String: families, ONTs and PPPoE entries. Getters and setters only store
 * and return values, with no validation or conversion. ESex gives each sex a string index.
 */
package com.huawei.netopen.common.entity;

import java.util.Map;

/**
 * android用户信息
 */
public class UserBean {
    private String account;
    
    /**
     * Stored and returned exactly as set; nothing in this class hashes or masks it.
     */
    private String password;
    
    private String accountID;
    
    /**
     * Kept as given; nothing here computes or checks it.
     */
    private String photoMD5;
    
    private String nickName;
    
    /**
     * Null until setSex is called.
     */
    private ESex sex;
    
    /**
     * Boolean flags such as this one default to false until their setters are called.
     */
    private boolean binding;
    
    private String phone;
    
    private boolean developer;
    
    private String email;
    
    private boolean defaultAccount;
    
    /**
     * Separate from password; setting one does not change the other.
     */
    private boolean defaultPassword;
    
    /**
     * The three binding maps are null until set, and their setters keep the caller's map
     * reference, so later changes the caller makes to that map show through the getters.
     */
    private Map<String, FamilyBean> bindFamilyMap;
    
    private Map<String, ONTBean> bindOntMap;
    
    private Map<String, PPPoEBean> bindPPPoEMap;
    
    public String getAccountID() {
        return accountID;
    }
    
    public void setAccountID(String pAccountID) {
        this.accountID = pAccountID;
    }
    
    public boolean isDefaultAccount() {
        return defaultAccount;
    }
    
    public void setDefaultAccount(boolean pDefaultAccount) {
        this.defaultAccount = pDefaultAccount;
    }
    
    public String getPhotoMD5() {
        return photoMD5;
    }
    
    public void setPhotoMD5(String pPhotoMD5) {
        this.photoMD5 = pPhotoMD5;
    }
    
    /**
     * getSex
     *
     * @return sex ESex
     */
    public ESex getSex() {
        return sex;
    }
    
    /**
     * setSex
     *
     * @param pSex ESex
     */
    public void setSex(ESex pSex) {
        this.sex = pSex;
    }
    
    /**
     * getNickName
     *
     * @return nickName String
     */
    public String getNickName() {
        return nickName;
    }
    
    /**
     * setNickName
     *
     * @param pNickName String
     */
    public void setNickName(String pNickName) {
        this.nickName = pNickName;
    }
    
    /**
     * getAccount
     *
     * @return account String
     */
    public String getAccount() {
        return account;
    }
    
    /**
     * setAccount
     *
     * @param pAccount String
     */
    public void setAccount(String pAccount) {
        this.account = pAccount;
    }
    
    /**
     * getPassword
     *
     * @return password String
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * setPassword
     *
     * @param pPassword String
     */
    public void setPassword(String pPassword) {
        this.password = pPassword;
    }
    
    /**
     * isBinding - 判断是否绑定
     *
     * @return binding boolean
     */
    public boolean isBinding() {
        return binding;
    }
    
    /**
     * setBinding
     *
     * @param pBinding boolean
     */
    public void setBinding(boolean pBinding) {
        this.binding = pBinding;
    }
    
    /**
     * getPhone - 手机号码
     *
     * @return phone String
     */
    public String getPhone() {
        return phone;
    }
    
    /**
     * setPhone
     *
     * @param pPhone String
     */
    public void setPhone(String pPhone) {
        this.phone = pPhone;
    }
    
    /**
     * isDeveloper - 是否是开发者
     *
     * @return developer
     */
    public boolean isDeveloper() {
        return developer;
    }
    
    /**
     * setDeveloper
     *
     * @param pDeveloper boolean
     */
    public void setDeveloper(boolean pDeveloper) {
        this.developer = pDeveloper;
    }
    
    /**
     * getEmail - 邮箱
     *
     * @return email String
     */
    public String getEmail() {
        return email;
    }
    
    /**
     * setEmail
     *
     * @param pEmail String
     */
    public void setEmail(String pEmail) {
        this.email = pEmail;
    }
    
    public Map<String, FamilyBean> getBindFamilyMap() {
        return bindFamilyMap;
    }
    
    public void setBindFamilyMap(Map<String, FamilyBean> map) {
        this.bindFamilyMap = map;
    }
    
    /**
     * Returns bindOntMap, the same map passed to setBindONTMap.
     */
    public Map<String, ONTBean> getBindONTMap() {
        return bindOntMap;
    }
    
    public void setBindONTMap(Map<String, ONTBean> map) {
        this.bindOntMap = map;
    }
    
    public Map<String, PPPoEBean> getBindPPPoEMap() {
        return bindPPPoEMap;
    }
    
    /**
     * Stores the given map as is, including null.
     */
    public void setBindPPPoEMap(Map<String, PPPoEBean> map) {
        this.bindPPPoEMap = map;
    }
    
    public boolean isDefaultPassword() {
        return defaultPassword;
    }
    
    public void setDefaultPassword(boolean defaultPassword) {
        this.defaultPassword = defaultPassword;
    }
    
    /**
     * 性别
     */
    public enum ESex {
        
        /**
         * 男
         */
        MALE("0"),
        
        /**
         * 女
         */
        FEMALE("1");
        
        private String index;
        
        /**
         * Each constant keeps a fixed string index, "0" for MALE and "1" for FEMALE.
         */
        ESex(String pIndex) {
            this.index = pIndex;
        }
        
        /**
         * 获取该枚举的标号
         *
         * @return 标号
         */
        public final String getIndex() {
            // Returns the index as a String; the enum offers no lookup from index back to a
            // constant.
            return index;
        }
    }
    
}
