package com.huawei.netopen.common.entity;

import com.huawei.netopen.common.util.StringUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Login response data layered on UserBean: token, clientId, error details and password counters.
 */
public class LoginBean extends UserBean {
    /** 
     * errCode
     */
    private String errCode;

    /** 
     * token
     */
    private String token;

    /** 
     * the clientID that identifies the current logging user
     */
    private String clientId;

    /** 
     * pwdRemainValidDays
     */
    private int pwdRemainValidDays;

    /**
     * mistakeTimes
     */
    private int mistakeTimes;

    /** 
     * maxMistakeTimes
     */
    private int maxMistakeTimes;

    /** 
     * errDesc
     */
    private String errDesc;

    /** 
     * familyId
     */
    private String familyId;

    private String pppoeAccount;

    /**
     * Returns the login error code
     *
     * @return The returned value
     */
    public String getErrCode() {
        return errCode;
    }

    /**
     * Login error code
     */
    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    /**
     * From the login response packet to obtain Token
     *
     * @return The returned value
     */
    public String getToken() {
        return token;
    }

    /**
     * Obtained from the login response package token
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Get the number of days left before logging in to a user's password
     *
     * @return The returned value
     */
    public int getPwdRemainValidDays() {
        return pwdRemainValidDays;
    }

    /**
     * From the login response packet, resolves the number of days left before the user password expires
     */
    public void setPwdRemainValidDays(int pwdRemainValidDays) {
        this.pwdRemainValidDays = pwdRemainValidDays;
    }

    /**
     * Number of wrong passwords obtained
     *
     * @return The returned value
     */
    public int getMistakeTimes() {
        return mistakeTimes;
    }

    /**
     * Resolves the number of wrong passwords for the logged in user
     */
    public void setMistakeTimes(int mistakeTimes) {
        this.mistakeTimes = mistakeTimes;
    }

    /**
     * Maximum number of wrong passwords obtained
     *
     * @return The returned value
     */
    public int getMaxMistakeTimes() {
        return maxMistakeTimes;
    }

    /**
     * Sets the cap on incorrect passwords for logging in as a user
     */
    public void setMaxMistakeTimes(int maxMistakeTimes) {
        this.maxMistakeTimes = maxMistakeTimes;
    }

    /**
     * The error description
     *
     * @return The returned value
     */
    public String getErrDesc() {
        return errDesc;
    }

    /**
     * Error description
     */
    public void setErrDesc(String errDesc) {
        this.errDesc = errDesc;
    }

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

    /**
     * Returns null when the device has no family ID, there is no bound-family map, or the ID is
     * not in that map.
     */
    public FamilyBean getFamilyBean(String deviceId) {
        FamilyBean familyBean = null;
        String familyId = getFamilyIdByDeviceId(deviceId);
        if (!StringUtils.isEmpty(familyId)) {
            Map<String, FamilyBean> familyBeanMap = getBindFamilyMap();
            if (familyBeanMap != null) {
                familyBean = familyBeanMap.get(familyId);
            }
        }
        return familyBean;
    }

    /**
     * Matches deviceId against each ONT's MAC with case-sensitive equality. The first match in the
     * map's iteration order wins, and null entries are skipped. Returns "" rather than null for an
     * empty deviceId, a missing map, or no match.
     */
    public String getFamilyIdByDeviceId(String deviceId) {
        if (!StringUtils.isEmpty(deviceId)) {
            Map<String, ONTBean> onts = getBindONTMap();
            if (onts != null) {
                Iterator<Map.Entry<String, ONTBean>> iterator = onts.entrySet().iterator();
                while (iterator.hasNext()) {
                    ONTBean ont = iterator.next().getValue();
                    if (ont == null) {
                        continue;
                    }

                    // deviceId is non-empty here, so a null MAC simply fails to match.
                    if (deviceId.equals(ont.getMac())) {
                        return ont.getFamilyId();
                    }
                }
            }
        }
        // getFamilyBean treats this empty string as "no family".
        return "";
    }
}
