/*
 * Carries the settings for reaching a cloud storage bucket. It can be built empty and filled field
 * by field through setters, or built in one step from a JSON object plus a cloud type and family
 * id passed separately.
 */
package com.huawei.netopen.mobile.sdk.service.homestorage.pojo;

import com.huawei.netopen.common.util.JsonUtil;

import org.json.JSONObject;

public class CloudConfig {
    private String domain;

    private String accessKey;

    private String secretKey;

    private String accessToken;

    private String bucketId;

    private String regionName;

    private String familyId;

    private String cloudtype;

    /**
     * Only regionName is set, to the empty string, so getRegionName does not return null unless
     * setRegionName(null) is called; every other field starts as null.
     */
    public CloudConfig(){
        regionName = "";
    }


    /**
     * Maps JSON keys onto fields under different names: "account" becomes accessKey, "password"
     * becomes secretKey and "region" becomes regionName, while "bucketId", "domain" and
     * "accessToken" keep their names; cloudtype and familyId come from the arguments, not from the
     * JSON.
     */
    public CloudConfig(JSONObject param , String cloudtype, String familyId){
        this.accessKey = JsonUtil.getParameter(param,"account") ;
        this.bucketId = JsonUtil.getParameter(param,"bucketId");
        this.domain = JsonUtil.getParameter(param,"domain");
        this.familyId = familyId;
        this.regionName = JsonUtil.getParameter(param,"region");
        this.secretKey = JsonUtil.getParameter(param,"password");
        this.cloudtype = cloudtype;
        this.accessToken = JsonUtil.getParameter(param, "accessToken");
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getCloudtype() {
        return cloudtype;
    }

    public void setCloudtype(String cloudtype) {
        this.cloudtype = cloudtype;
    }

    /**
     * getAccessToke and setAccessToke read and write the accessToken field, the one filled from
     * the "accessToken" key.
     */
    public String getAccessToke() {
        return accessToken;
    }

    public void setAccessToke(String accessToken) {
        this.accessToken = accessToken;
    }
}
