/*
 * Holds the sent and received kilobyte counts for a LAN device. writeToParcel writes sendKBytes
 * and then recvKBytes as ints, and CREATOR reads them back in that same order. Swapping the order
 * on only one side would exchange the two counts.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LanDeviceTraffic implements Parcelable {

    /**
     * Held as an int, so the largest count it can store is 2147483647. Setters store values as
     * given.
     */
    private int sendKBytes;

    private int recvKBytes;

    public int getSendKBytes() {
        return sendKBytes;
    }

    public void setSendKBytes(int sendKBytes) {
        this.sendKBytes = sendKBytes;
    }

    public int getRecvKBytes() {
        return recvKBytes;
    }

    public void setRecvKBytes(int recvKBytes) {
        this.recvKBytes = recvKBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Send is written first, matching the first readInt in createFromParcel.
        dest.writeInt(sendKBytes);
        dest.writeInt(recvKBytes);
    }

    public static final Creator<LanDeviceTraffic> CREATOR = new Creator<LanDeviceTraffic>() {
        @Override
        public LanDeviceTraffic createFromParcel(Parcel source) {
            LanDeviceTraffic lanDeviceTraffic = new LanDeviceTraffic();
            lanDeviceTraffic.setSendKBytes(source.readInt());
            lanDeviceTraffic.setRecvKBytes(source.readInt());
            return lanDeviceTraffic;
        }

        @Override
        public LanDeviceTraffic[] newArray(int size) {
            return new LanDeviceTraffic[size];
        }
    };
}
