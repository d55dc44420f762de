/*
 * Holds DHCP pool settings: the local IP, subnet mask, whether the DHCP server is on, the start
 * and end addresses of the pool and a duration. It copies them through an Android Parcel. The
 * CREATOR reads the six values in the same order writeToParcel writes them, and the two must
 * change together.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class DhcpPoolSetting implements Parcelable {

    /**
     * The addresses and the mask are kept as strings with no format check, so any text set here is
     * written to the parcel as is.
     */
    private String localIp;

    private String submask;

    private boolean enableDHCPServer;

    private String dhcpStartIp;

    private String dhcpEndIp;

    /**
     * A plain int; the code attaches no unit or range to it.
     */
    private int dhcpDuration;

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getSubmask() {
        return submask;
    }

    public void setSubmask(String submask) {
        this.submask = submask;
    }

    public boolean isEnableDHCPServer() {
        return enableDHCPServer;
    }

    public void setEnableDHCPServer(boolean enableDHCPServer) {
        this.enableDHCPServer = enableDHCPServer;
    }

    public String getDhcpStartIp() {
        return dhcpStartIp;
    }

    public void setDhcpStartIp(String dhcpStartIp) {
        this.dhcpStartIp = dhcpStartIp;
    }

    public String getDhcpEndIp() {
        return dhcpEndIp;
    }

    public void setDhcpEndIp(String dhcpEndIp) {
        this.dhcpEndIp = dhcpEndIp;
    }

    public int getDhcpDuration() {
        return dhcpDuration;
    }

    public void setDhcpDuration(int dhcpDuration) {
        this.dhcpDuration = dhcpDuration;
    }

    public static final Parcelable.Creator<DhcpPoolSetting> CREATOR = new Creator() {

        @Override
        public DhcpPoolSetting createFromParcel(Parcel source) {
            DhcpPoolSetting dhcpPoolSetting = new DhcpPoolSetting();
            dhcpPoolSetting.setLocalIp(source.readString());
            dhcpPoolSetting.setSubmask(source.readString());
            // The flag is a single byte; writeToParcel puts 1 for true and 0 for false, and any
            // nonzero byte reads back as true.
            dhcpPoolSetting.setEnableDHCPServer(source.readByte() != 0);
            dhcpPoolSetting.setDhcpStartIp(source.readString());
            dhcpPoolSetting.setDhcpEndIp(source.readString());
            dhcpPoolSetting.setDhcpDuration(source.readInt());
            return dhcpPoolSetting;
        }

        @Override
        public DhcpPoolSetting[] newArray(int size) {
            return new DhcpPoolSetting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localIp);
        dest.writeString(submask);
        dest.writeByte((byte) (enableDHCPServer ? 1 : 0));
        dest.writeString(dhcpStartIp);
        dest.writeString(dhcpEndIp);
        dest.writeInt(dhcpDuration);

    }
}
