package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PPPoE账号信息<br>
 * 
 * <p>
 * PPPoE account information
 * </p>
 */
public class PPPoEAccount implements Parcelable
{
    private String account;
    
    private String password;
    
    private DialMode dialMode;
    
    private int idleTime;
    
    private String wanName;
    
    @Override
    public int describeContents()
    {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Fields go out as wanName, account, password, dialMode, idleTime, which is not
        // declaration order. createFromParcel reads them back in exactly this sequence, so any
        // change must be mirrored there.
        dest.writeString(wanName);
        dest.writeString(account);
        dest.writeString(password);
        // writeValue tags the value's type, so a null dialMode round-trips as null.
        dest.writeValue(dialMode);
        dest.writeInt(idleTime);
    }
    
    /**
     * Android finds the unmarshaller through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<PPPoEAccount> CREATOR = new Parcelable.Creator<PPPoEAccount>()
    {
        @Override
        public PPPoEAccount createFromParcel(Parcel source)
        {
            // Starts from the no-arg instance, and every field is then overwritten from the
            // parcel.
            PPPoEAccount pPPoEAccount = new PPPoEAccount();
            pPPoEAccount.setWanName(source.readString());
            pPPoEAccount.setAccount(source.readString());
            pPPoEAccount.setPassword(source.readString());
            // DialMode's class loader lets readValue rebuild the value written by writeValue.
            pPPoEAccount.setDialMode((DialMode) source.readValue(DialMode.class.getClassLoader()));
            // idleTime is a plain int, so an unset value arrives as 0.
            pPPoEAccount.setIdleTime(source.readInt());
            return pPPoEAccount;
        }
        
        @Override
        public PPPoEAccount[] newArray(int size)
        {
            return new PPPoEAccount[size];
        }
    };
    
    /**
     * 获取宽带账号<br>
     * 
     * <p>
     * Get PPPoE account
     * </p>
     * 
     * @return 宽带账号
     */
    public String getAccount()
    {
        return account;
    }
    
    /**
     * 设置宽带账号<br>
     * 
     * <p>
     * Set PPPoE account
     * </p>
     * 
     * @param account
     *            宽带账号
     */
    public void setAccount(String account)
    {
        this.account = account;
    }
    
    /**
     * 获取宽带密码<br>
     * 
     * <p>
     * Get PPPoE password
     * </p>
     * 
     * @return 宽带密码
     */
    public String getPassword()
    {
        return password;
    }
    
    /**
     * 设置宽带密码<br>
     * 
     * <p>
     * Set PPPoE password
     * </p>
     * 
     * @param password
     *            宽带密码
     */
    public void setPassword(String password)
    {
        this.password = password;
    }
    
    /**
     * 获取拨号模式<br>
     * 
     * <p>
     * Get the dial mode
     * </p>
     * 
     * @return 拨号模式
     */
    public DialMode getDialMode()
    {
        return dialMode;
    }
    
    /**
     * 设置拨号模式<br>
     * 
     * <p>
     * Set the dial mode
     * </p>
     * 
     * @param dialMode
     *            拨号模式
     */
    public void setDialMode(DialMode dialMode)
    {
        this.dialMode = dialMode;
    }
    
    /**
     * 获取连接空闲时间<br>
     * 
     * <p>
     * Get connection idle time
     * </p>
     * 
     * @return 连接空闲时间
     */
    public int getIdleTime()
    {
        return idleTime;
    }
    
    /**
     * 设置连接空闲时间<br>
     * 
     * <p>
     * Set connection idle time
     * </p>
     * 
     * @param idleTime
     *            断开连接前等待时长
     */
    public void setIdleTime(int idleTime)
    {
        this.idleTime = idleTime;
    }
    
    /**
     * 获取WAN接口名<br>
     * 
     * <p>
     * Get WAN name
     * </p>
     * 
     * @return WAN接口名
     */
    public String getWanName()
    {
        return wanName;
    }
    
    /**
     * 设置WAN接口名<br>
     * 
     * <p>
     * Set WANName
     * </p>
     * 
     * @param wanName
     *            WAN接口名
     */
    public void setWanName(String wanName)
    {
        this.wanName = wanName;
    }
}
