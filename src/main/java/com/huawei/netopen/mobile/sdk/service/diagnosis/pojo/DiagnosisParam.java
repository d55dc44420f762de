/*
 * Holds the inputs of one diagnosis request as plain mutable fields, each with a getter and
 * setter. Nothing is checked or defaulted, so the two int fields start at 0 and the four strings
 * at null until a setter is called.
 */
package com.huawei.netopen.mobile.sdk.service.diagnosis.pojo;

/**
 * The api parameter for a diagnosis request
 * 
 */
public class DiagnosisParam
{
    private String dest;
    
    private String wanName;
    
    private int length;
    
    private int time;
    
    private String userName;
    
    private String password;
    
    public String getDest()
    {
        return dest;
    }
    
    public void setDest(String dest)
    {
        this.dest = dest;
    }
    
    public String getWanName()
    {
        return wanName;
    }
    
    public void setWanName(String wanName)
    {
        this.wanName = wanName;
    }
    
    public int getLength()
    {
        return length;
    }
    
    public void setLength(int length)
    {
        this.length = length;
    }
    
    public int getTime()
    {
        return time;
    }
    
    public void setTime(int time)
    {
        this.time = time;
    }
    
    public String getUserName()
    {
        return userName;
    }
    
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    
    public String getPassword()
    {
        return password;
    }
    
    public void setPassword(String password)
    {
        this.password = password;
    }
    
}
