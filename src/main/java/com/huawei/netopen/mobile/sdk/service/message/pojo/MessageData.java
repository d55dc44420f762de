/*
 * Carries one message, made of a type, a name, text content and a string-keyed map of extra
 * values, and flattens it into an Android Parcel and rebuilds it from one. writeToParcel writes
 * the type, name and content, then an entry count followed by key/value pairs.
 * CREATOR.createFromParcel reads them back in exactly that order, so the two sides must change
 * together. A null data map is written as a zero count and comes back as an empty HashMap rather
 * than null.
 */
package com.huawei.netopen.mobile.sdk.service.message.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息数据
 */
public class MessageData implements Parcelable {
    private String messageName;

    private String messageContent;

    private MessageType messageType;

    private Map<String, Object> data;

    public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
        @Override
        public MessageData createFromParcel(Parcel source) {
            MessageData messageData = new MessageData();
            // The type is read first because writeToParcel writes it first. Reordering either side
            // misaligns every field that follows.
            messageData.messageType = (MessageType) source.readValue(MessageData.class.getClassLoader());
            messageData.messageName = source.readString();
            messageData.messageContent = source.readString();
            int size = source.readInt();
            // The map is pre-sized from the written count. For example, a count of 3 is followed
            // by three pairs, each a string key read with readString and a value read with
            // readValue.
            Map<String, Object> dataMap = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                dataMap.put(source.readString(), source.readValue(Object.class.getClassLoader()));
            }
            messageData.data = dataMap;
            return messageData;
        }

        @Override
        public MessageData[] newArray(int size) {
            return new MessageData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.messageType);
        dest.writeString(this.messageName);
        dest.writeString(this.messageContent);
        // A null map still writes a count of 0, so the reader builds an empty map and never sees a
        // missing count.
        if (this.data != null) {
            dest.writeInt(this.data.size());
            for (Map.Entry<String, Object> entry : this.data.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeValue(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

}
