/*
 * Holds the addressing and status details of one WAN connection: IPv4 and IPv6 addresses,
 * gateways, DNS servers, and VLAN and priority values. It carries them across an Android Parcel.
 * writeToParcel and CREATOR work as a pair: the writer emits 17 strings and 2 ints in a fixed
 * order, and the creator reads them back in that same order through the setters, so the two lists
 * must always change together. Every value except vlanId and ieee8021p is held as a String, and
 * the setters only assign, so no format or range is checked here.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * wan设备详细信息
 */
public class WanDetailInfo implements Parcelable{

    /**
     * Fields are declared in the same order they are parcelled below, which makes the write and
     * read lists easy to compare against each other.
     */
    private String index;

    private String ifName;

    private String serviceList;

    private String connectionType;

    /**
     * vlanId and ieee8021p are the only primitive fields. When unset they stay 0 and are parcelled
     * as 0, so a real 0 cannot be told apart from a value that was never set.
     */
    private int vlanId;

    private int ieee8021p;

    private String connectionStatus;

    private String ipAddress;

    private String subNetMask;

    private String gateway;

    private String dns1;

    private String dns2;

    private String ipv6ConnectionStatus;
    
    private String ipv6IpAddress;
    
    /**
     * The prefix length is kept as text, for example "64", not as a number, so any numeric use
     * needs a parse by whoever reads it.
     */
    private String ipv6PrefixLength;
    
    private String ipv6Gateway;
    
    private String ipv6Dns1;
    
    private String ipv6Dns2;
    
    /**
     * This is the last value in the parcel, so any new field written after it must also be read
     * after it in createFromParcel.
     */
    private String ipv6Prifix;

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: 4 strings, 2 ints, then 13 strings. Strings may be null,
        // because writeString records null and readString returns it, so null fields survive the
        // round trip.
        dest.writeString(index);
        dest.writeString(ifName);
        dest.writeString(serviceList);
        dest.writeString(connectionType);
        // The two ints sit between the fourth and fifth strings. Reading them at any other point
        // would shift every later value into the wrong field.
        dest.writeInt(vlanId);
        dest.writeInt(ieee8021p);
        dest.writeString(connectionStatus);
        dest.writeString(ipAddress);
        dest.writeString(subNetMask);
        dest.writeString(gateway);
        dest.writeString(dns1);
        dest.writeString(dns2);
        dest.writeString(ipv6ConnectionStatus);
        dest.writeString(ipv6IpAddress);
        dest.writeString(ipv6PrefixLength);
        dest.writeString(ipv6Gateway);
        dest.writeString(ipv6Dns1);
        dest.writeString(ipv6Dns2);
        dest.writeString(ipv6Prifix);
    }

    public static final Parcelable.Creator<WanDetailInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            // Rebuilds the object through the implicit no-argument constructor and the setters,
            // reading in exactly the order writeToParcel wrote. A mismatch in order may not throw
            // here, but it would silently put values into the wrong fields.
            WanDetailInfo wanDetailInfo = new WanDetailInfo();
            wanDetailInfo.setIndex(source.readString());
            wanDetailInfo.setIfName(source.readString());
            wanDetailInfo.setServiceList(source.readString());
            wanDetailInfo.setConnectionType(source.readString());
            wanDetailInfo.setVlanId(source.readInt());
            wanDetailInfo.setIeee8021p(source.readInt());
            wanDetailInfo.setConnectionStatus(source.readString());
            wanDetailInfo.setIpAddress(source.readString());
            wanDetailInfo.setSubNetMask(source.readString());
            wanDetailInfo.setGateway(source.readString());
            wanDetailInfo.setDns1(source.readString());
            wanDetailInfo.setDns2(source.readString());
            // IPv6 block: seven strings, mirroring the last seven writes one for one.
            wanDetailInfo.setIpv6ConnectionStatus(source.readString());
            wanDetailInfo.setIpv6IpAddress(source.readString());
            wanDetailInfo.setIpv6PrefixLength(source.readString());
            wanDetailInfo.setIpv6Gateway(source.readString());
            wanDetailInfo.setIpv6Dns1(source.readString());
            wanDetailInfo.setIpv6Dns2(source.readString());
            wanDetailInfo.setIpv6Prifix(source.readString());
            return wanDetailInfo;
        }

        @Override
        public Object[] newArray(int size) {
            // Parcel uses this when unmarshalling arrays; it returns an array of nulls of the
            // requested size.
            return new WanDetailInfo[size];
        }
    };

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getIfName() {
        return ifName;
    }

    public void setIfName(String ifName) {
        this.ifName = ifName;
    }

    public String getServiceList() {
        return serviceList;
    }

    public void setServiceList(String serviceList) {
        this.serviceList = serviceList;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public int getVlanId() {
        return vlanId;
    }

    public void setVlanId(int vlanId) {
        this.vlanId = vlanId;
    }

    public String getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSubNetMask() {
        return subNetMask;
    }

    public void setSubNetMask(String subNetMask) {
        this.subNetMask = subNetMask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public String getIpv6ConnectionStatus() {
        return ipv6ConnectionStatus;
    }

    public void setIpv6ConnectionStatus(String ipv6ConnectionStatus) {
        this.ipv6ConnectionStatus = ipv6ConnectionStatus;
    }

    public String getIpv6IpAddress() {
        return ipv6IpAddress;
    }

    public void setIpv6IpAddress(String ipv6IpAddress) {
        this.ipv6IpAddress = ipv6IpAddress;
    }

    public String getIpv6PrefixLength() {
        return ipv6PrefixLength;
    }

    public void setIpv6PrefixLength(String ipv6PrefixLength) {
        this.ipv6PrefixLength = ipv6PrefixLength;
    }

    public String getIpv6Gateway() {
        return ipv6Gateway;
    }

    public void setIpv6Gateway(String ipv6Gateway) {
        this.ipv6Gateway = ipv6Gateway;
    }

    public String getIpv6Dns1() {
        return ipv6Dns1;
    }

    public void setIpv6Dns1(String ipv6Dns1) {
        this.ipv6Dns1 = ipv6Dns1;
    }

    public String getIpv6Dns2() {
        return ipv6Dns2;
    }

    public void setIpv6Dns2(String ipv6Dns2) {
        this.ipv6Dns2 = ipv6Dns2;
    }

    public String getIpv6Prifix() {
        return ipv6Prifix;
    }

    public void setIpv6Prifix(String ipv6Prifix) {
        this.ipv6Prifix = ipv6Prifix;
    }

    public int getIeee8021p() {
        return ieee8021p;
    }

    public void setIeee8021p(int ieee8021p) {
        this.ieee8021p = ieee8021p;
    }
}
