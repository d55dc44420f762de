/*
 * Describes one send option: a name, an on/off switch and the set of delivery channels it applies
 * to, packed into and restored from an Android Parcel. The switch is stored as one byte and each
 * channel as its enum ordinal. The parcel therefore depends on the declaration order of
 * MessageSendOptionTypeEnum. A null set is written as count 0 and is read back as an empty
 * HashSet.
 */
package com.huawei.netopen.mobile.sdk.service.message.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public class MessageSendOption implements Parcelable {
    private Set<MessageSendOptionTypeEnum> typeSet;

    private String name;

    /**
     * 开关
     */
    private boolean switchOn;

    public static final Creator<MessageSendOption> CREATOR = new Creator<MessageSendOption>() {
        @Override
        public MessageSendOption createFromParcel(Parcel source) {
            MessageSendOption option = new MessageSendOption();
            option.setName(source.readString());
            // Only a byte value of 1 restores true. writeToParcel writes 1 for on and 0 for off.
            option.setSwitch(source.readByte() == 1);
            Set<MessageSendOptionTypeEnum> messageSendOptionTypeEnums = new HashSet<>();
            int size = source.readInt();
            for (int i = 0; i < size; i++) {
                // Each int indexes values() by ordinal. For example, with MESSAGE, EMAIL and SMS
                // declared in that order, 2 becomes SMS, so reordering or inserting constants
                // changes what stored ordinals mean.
                messageSendOptionTypeEnums.add(MessageSendOptionTypeEnum.values()[source.readInt()]);
            }
            option.setTypeSet(messageSendOptionTypeEnums);
            return option;
        }

        @Override
        public MessageSendOption[] newArray(int size) {
            return new MessageSendOption[size];
        }
    };

    public Set<MessageSendOptionTypeEnum> getTypeSet() {
        return typeSet;
    }

    public void setTypeSet(Set<MessageSendOptionTypeEnum> typeSet) {
        this.typeSet = typeSet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSwitch() {
        return switchOn;
    }

    public void setSwitch(boolean switchOn) {
        this.switchOn = switchOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeByte((byte) (this.switchOn ? 1 : 0));
        if (this.typeSet != null) {
            dest.writeInt(this.typeSet.size());
            for (MessageSendOptionTypeEnum enu : this.typeSet) {
                dest.writeInt(enu.ordinal());
            }
        } else {
            dest.writeInt(0);
        }
    }
}
