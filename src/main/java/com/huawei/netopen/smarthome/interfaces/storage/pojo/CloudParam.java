/*
 * Plain holder for cloud storage parameters: type, family id, key, domain, bucket, account,
 * password, token, region, a cache time, and total and used space. The setters store values as
 * given with no checks, so any String field may be null and the long fields read 0 until set.
 */
package com.huawei.netopen.smarthome.interfaces.storage.pojo;

/**
 * 云存储参数（平台 storage/query 的结果，以 JSON 缓存）。
 */
public class CloudParam
{
    private String cloudType;
    
    private String familyId;
    
    private String key;
    
    private String domain;
    
    private String bucketId;
    
    private String account;
    
    private String password;
    
    private String token;
    
    /**
     * Has only a setter, so no class shown here can read it back.
     */
    private String region;
    
    /**
     * A long whose unit is not fixed here, and it reads 0 until it is set.
     */
    private long cloudCashDate;
    
    /**
     * space and spaceUsed are set independently, and nothing here ensures that spaceUsed stays at
     * or below space.
     */
    private long space;
    
    private long spaceUsed;
    
    public String getCloudType()
    {
        return cloudType;
    }
    
    public void setCloudType(String cloudType)
    {
        this.cloudType = cloudType;
    }
    
    public String getFamilyId()
    {
        return familyId;
    }
    
    public void setFamilyId(String familyId)
    {
        this.familyId = familyId;
    }
    
    public String getKey()
    {
        return key;
    }
    
    public void setKey(String key)
    {
        this.key = key;
    }
    
    public String getDomain()
    {
        return domain;
    }
    
    public void setDomain(String domain)
    {
        this.domain = domain;
    }
    
    public String getBucketId()
    {
        return bucketId;
    }
    
    public void setBucketId(String bucketId)
    {
        this.bucketId = bucketId;
    }
    
    public String getAccount()
    {
        return account;
    }
    
    public void setAccount(String account)
    {
        this.account = account;
    }
    
    public String getPassword()
    {
        return password;
    }
    
    public void setPassword(String password)
    {
        this.password = password;
    }
    
    public String getToken()
    {
        return token;
    }
    
    public void setToken(String token)
    {
        this.token = token;
    }
    
    public void setRegion(String region)
    {
        this.region = region;
    }
    
    public long getCloudCashDate()
    {
        return cloudCashDate;
    }
    
    public void setCloudCashDate(long cloudCashDate)
    {
        this.cloudCashDate = cloudCashDate;
    }
    
    public long getSpace()
    {
        return space;
    }
    
    public void setSpace(long space)
    {
        this.space = space;
    }
    
    public long getSpaceUsed()
    {
        return spaceUsed;
    }
    
    public void setSpaceUsed(long spaceUsed)
    {
        this.spaceUsed = spaceUsed;
    }
}
