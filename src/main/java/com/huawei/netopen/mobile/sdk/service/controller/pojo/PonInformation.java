/*
 * Carries five PON board readings (temperature, vottage, current, tx power and rx power), all kept
 * as strings, and moves them through an Android Parcel. writeToParcel and CREATOR use the same
 * fixed order of five string slots, so adding or reordering a field means changing both.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PON板卡信息
 * 
 * <p>
 * PON board information
 * </p>
 * 
 */
public class PonInformation implements Parcelable
{
    /**
     * Readings are stored as received strings with no parsing or unit conversion, so any number
     * format is left to callers.
     */
    private String temperature;
    
    private String vottage;
    
    private String current;
    
    private String txPower;
    
    private String rxPower;
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order here is the wire layout: temperature, vottage, current, tx power, rx power,
        // and createFromParcel reads back in that order.
        dest.writeString(temperature);
        dest.writeString(vottage);
        dest.writeString(current);
        dest.writeString(txPower);
        dest.writeString(rxPower);
    }
    
    public static final Parcelable.Creator<PonInformation> CREATOR = new Parcelable.Creator<PonInformation>()
    {
        @Override
        public PonInformation createFromParcel(Parcel source)
        {
            PonInformation ponInfo = new PonInformation();
            ponInfo.setTemperature(source.readString());
            ponInfo.setVottage(source.readString());
            ponInfo.setCurrent(source.readString());
            // The tx and rx power setters use upper-case accessor names, so the read order must
            // match the write order rather than the names.
            ponInfo.setTXPower(source.readString());
            ponInfo.setRXPower(source.readString());
            return ponInfo;
        }
        
        @Override
        public PonInformation[] newArray(int size)
        {
            return new PonInformation[size];
        }
    };
    
    public String getTemperature()
    {
        return temperature;
    }
    
    public void setTemperature(String temperature)
    {
        this.temperature = temperature;
    }
    
    public String getVottage()
    {
        return vottage;
    }
    
    public void setVottage(String vottage)
    {
        this.vottage = vottage;
    }
    
    public String getCurrent()
    {
        return current;
    }
    
    public void setCurrent(String current)
    {
        this.current = current;
    }
    
    public String getTXPower()
    {
        return txPower;
    }
    
    public void setTXPower(String txPower)
    {
        this.txPower = txPower;
    }
    
    public String getRXPower()
    {
        return rxPower;
    }
    
    public void setRXPower(String rxPower)
    {
        this.rxPower = rxPower;
    }
}
