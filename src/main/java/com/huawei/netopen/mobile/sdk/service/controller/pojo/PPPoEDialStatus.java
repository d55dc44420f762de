/*
 * Holds two parallel sets of PPPoE dial state, each made of a connection flag, a WANStatus and a
 * DialReason, with the second set carried in the fields suffixed "1". writeToParcel writes the
 * first set and then the second, each as a byte followed by two values. CREATOR reads them back in
 * exactly that order, so both methods must be changed together or fields will be filled from the
 * wrong slots. toString prints all six fields for logging.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ppoe拨号状态
 */
public class PPPoEDialStatus implements Parcelable
{
    // 连接状态
    private boolean connectionStatus;
    
    // 连接状态
    private boolean connectionStatus1;
    
    // ppoe wan口状态
    private WANStatus wanStatus;
    
    // ppoe wan口状态
    private WANStatus wanStatus1;
    
    // ppoe wan口拨号状态
    private DialReason dialReason;
    
    // ppoe wan口拨号状态
    private DialReason dialReason1;
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * Rebuilds an instance by reading fields in the same sequence writeToParcel wrote them: flag,
     * status, reason for the first set, then the same three for the second.
     */
    public static final Parcelable.Creator<PPPoEDialStatus> CREATOR = new Parcelable.Creator<PPPoEDialStatus>()
    {
        @Override
        public PPPoEDialStatus createFromParcel(Parcel source)
        {
            PPPoEDialStatus pPPoEDialStatus = new PPPoEDialStatus();
            // A byte of 0 becomes false and any other byte becomes true, matching the 1 or 0
            // written for the flag.
            pPPoEDialStatus.setConnectionStatus(source.readByte() != 0);
            // readValue returns whatever writeValue stored for this slot, including null when no
            // status was set, and the cast relies on that slot having held a WANStatus.
            pPPoEDialStatus.setWanStatus((WANStatus) source.readValue(WANStatus.class.getClassLoader()));
            pPPoEDialStatus.setDialReason((DialReason) source.readValue(DialReason.class.getClassLoader()));
            
            // The second set can be read only after all three reads of the first set have consumed
            // their bytes; reordering these lines would shift every later value into the wrong
            // field.
            pPPoEDialStatus.setConnectionStatus1(source.readByte() != 0);
            pPPoEDialStatus.setWanStatus1((WANStatus) source.readValue(WANStatus.class.getClassLoader()));
            pPPoEDialStatus.setDialReason1((DialReason) source.readValue(DialReason.class.getClassLoader()));
            return pPPoEDialStatus;
        }
        
        @Override
        public PPPoEDialStatus[] newArray(int size)
        {
            return new PPPoEDialStatus[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The boolean is stored as one byte, 1 for true and 0 for false, which createFromParcel
        // turns back into a flag.
        dest.writeByte((byte) (connectionStatus ? 1 : 0));
        dest.writeValue(wanStatus);
        dest.writeValue(dialReason);
        
        // The second set follows the first in the same byte, value, value layout that
        // createFromParcel expects.
        dest.writeByte((byte) (connectionStatus1 ? 1 : 0));
        dest.writeValue(wanStatus1);
        dest.writeValue(dialReason1);
    }
    
    public boolean isConnectionStatus()
    {
        return connectionStatus;
    }
    
    public void setConnectionStatus(boolean connectionStatus)
    {
        this.connectionStatus = connectionStatus;
    }
    
    public WANStatus getWanStatus()
    {
        return wanStatus;
    }
    
    public void setWanStatus(WANStatus wanStatus)
    {
        this.wanStatus = wanStatus;
    }
    
    public DialReason getDialReason()
    {
        return dialReason;
    }
    
    public void setDialReason(DialReason dialReason)
    {
        this.dialReason = dialReason;
    }

    public boolean isConnectionStatus1() {
        return connectionStatus1;
    }

    public void setConnectionStatus1(boolean connectionStatus1) {
        this.connectionStatus1 = connectionStatus1;
    }

    public WANStatus getWanStatus1() {
        return wanStatus1;
    }

    public void setWanStatus1(WANStatus wanStatus1) {
        this.wanStatus1 = wanStatus1;
    }

    public DialReason getDialReason1() {
        return dialReason1;
    }

    public void setDialReason1(DialReason dialReason1) {
        this.dialReason1 = dialReason1;
    }

    @Override
    public String toString() {
        return "PPPoEDialStatus [connectionStatus=" + connectionStatus + ", wanStatus=" + wanStatus + ", dialReason="
                + dialReason + ", connectionStatus1=" + connectionStatus1 + ", wanStatus1=" + wanStatus1
                + ", dialReason1=" + dialReason1 + "]";
    }
    
    
}
