/*
 * Wraps a list of MessageSendOption so it can cross an Android Parcel as a single object. The list
 * is written with writeList and rebuilt with readArrayList.
 */
package com.huawei.netopen.mobile.sdk.service.message.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MessageSendOptionInfo implements Parcelable {

    private List<MessageSendOption> messageSendOptionList;

    public static final Parcelable.Creator<MessageSendOptionInfo> CREATOR = new Parcelable.Creator<MessageSendOptionInfo>() {
        @Override
        public MessageSendOptionInfo createFromParcel(Parcel source) {
            MessageSendOptionInfo sendOptionInfo = new MessageSendOptionInfo();
            // readArrayList uses MessageSendOption's class loader to locate that class's CREATOR
            // for each element. A list written as null comes back as null.
            sendOptionInfo.setMessageSendOptionList(source.readArrayList(MessageSendOption.class.getClassLoader()));
            return sendOptionInfo;
        }

        @Override
        public MessageSendOptionInfo[] newArray(int size) {
            return new MessageSendOptionInfo[size];
        }
    };

    public List<MessageSendOption> getMessageSendOptionList() {
        return messageSendOptionList;
    }

    public void setMessageSendOptionList(List<MessageSendOption> messageSendOptionList) {
        this.messageSendOptionList = messageSendOptionList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.messageSendOptionList);
    }
}
