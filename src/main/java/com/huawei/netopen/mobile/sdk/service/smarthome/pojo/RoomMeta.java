/*
 * Holds a room's id and name and carries them across Android parcels. writeToParcel writes the two
 * strings in a fixed order, and CREATOR reads them back in that same order into a new instance
 * built through the setters.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomMeta implements Parcelable{

    private String roomId;

    private String roomName;

    /**
     * Rebuilds an instance by reading the id and then the name; this order must mirror
     * writeToParcel, or the two values would silently swap because both are strings.
     */
    public static final Creator<RoomMeta> CREATOR = new Creator<RoomMeta>() {
        @Override
        public RoomMeta createFromParcel(Parcel source) {
            RoomMeta roomMeta = new RoomMeta();
            roomMeta.setRoomId(source.readString());
            roomMeta.setRoomName(source.readString());
            return roomMeta;
        }

        @Override
        public RoomMeta[] newArray(int size) {
            return new RoomMeta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(roomName);
    }


    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
