/*
 * Carries one notice type's name, its on/off value and its type code. It is built either by the
 * public constructor or rebuilt from a Parcel by CREATOR, so it can pass between Android
 * components. The three strings are written and read in the same order: name, mspOpen, type.
 * Changing one side without the other would swap fields on the way back.
 */
package com.huawei.netopen.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice type of a device message and whether it is switched on.
 */
public class MessageNoticeTypeBean implements Parcelable {

    private String name;

    /**
     * Held as a string, not a boolean, so callers compare the text themselves.
     */
    private String mspOpen;

    private String type;

    public MessageNoticeTypeBean(String name, String mspOpen, String type) {
        this.name = name;
        this.mspOpen = mspOpen;
        this.type = type;
    }

    /**
     * Called only by CREATOR, which then fills the fields straight from the Parcel.
     */
    private MessageNoticeTypeBean() {
    }

    public String getName() {
        return name;
    }

    public String getMspOpen() {
        return mspOpen;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel; a null string is written and read back as
        // null.
        dest.writeString(name);
        dest.writeString(mspOpen);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<MessageNoticeTypeBean> CREATOR = new Parcelable.Creator<MessageNoticeTypeBean>() {
        @Override
        public MessageNoticeTypeBean createFromParcel(Parcel in) {
            MessageNoticeTypeBean item = new MessageNoticeTypeBean();
            item.name = in.readString();
            item.mspOpen = in.readString();
            item.type = in.readString();
            return item;
        }

        @Override
        public MessageNoticeTypeBean[] newArray(int size) {
            return new MessageNoticeTypeBean[size];
        }
    };
}
