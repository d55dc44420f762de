/*
 * Holds the paging criteria for a message query: a starting sequence number, a maximum count, a
 * pull direction and a message type. It moves them through an Android Parcel. writeToParcel writes
 * the two longs and then the two object values, and createFromParcel reads them in the same order
 * through the setters. Unset numbers default to 0, and unset objects are written by writeValue and
 * read back by readValue as null.
 */
package com.huawei.netopen.mobile.sdk.service.message.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息查询参数
 */
public class MessageQueryParam implements Parcelable {
    /**
     * 消息序列号
     */
    private long currentSn;

    /**
     * 消息最大数量
     */
    private long maxCount;

    /**
     * 消息拉取方向
     */
    private Direction direction;

    /**
     * 消息类型，取值范围如下：
     * - chat
     * - event
     * - alarm
     */
    private MessageType messageType;

    public static final Creator<MessageQueryParam> CREATOR = new Creator<MessageQueryParam>() {
        @Override
        public MessageQueryParam createFromParcel(Parcel source) {
            MessageQueryParam param = new MessageQueryParam();
            param.setCurrentSn(source.readLong());
            param.setMaxCount(source.readLong());
            // Direction and type go through readValue, so they must stay after the two longs to
            // match the write order. Moving either one shifts every read that follows.
            param.setDirection((Direction) source.readValue(Direction.class.getClassLoader()));
            param.setMessageType((MessageType) source.readValue(MessageType.class.getClassLoader()));
            return param;
        }

        @Override
        public MessageQueryParam[] newArray(int size) {
            return new MessageQueryParam[size];
        }
    };

    public long getCurrentSn() {
        return currentSn;
    }

    public long getMaxCount() {
        return maxCount;
    }

    public Direction getDirection() {
        return direction;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setCurrentSn(long currentSn) {
        this.currentSn = currentSn;
    }

    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.currentSn);
        dest.writeLong(this.maxCount);
        dest.writeValue(this.direction);
        dest.writeValue(this.messageType);
    }
}
