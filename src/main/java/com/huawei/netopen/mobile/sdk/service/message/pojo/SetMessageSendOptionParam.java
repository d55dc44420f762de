/*
 * Bundles a deviceSn string with the send options to apply to it and passes both through an
 * Android Parcel. writeToParcel writes the deviceSn string and then the option list, and
 * createFromParcel reads them in that same order.
 */
package com.huawei.netopen.mobile.sdk.service.message.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SetMessageSendOptionParam implements Parcelable {
    private String deviceSn;

    private List<MessageSendOption> messageSendOptionList;

    public static final Parcelable.Creator<SetMessageSendOptionParam> CREATOR = new Parcelable.Creator<SetMessageSendOptionParam>() {
        @Override
        public SetMessageSendOptionParam createFromParcel(Parcel source) {
            SetMessageSendOptionParam param = new SetMessageSendOptionParam();
            param.setDeviceSn(source.readString());
            // The list goes through writeList and readArrayList, so each element is restored by
            // MessageSendOption's CREATOR, located via its class loader. This read must come after
            // the deviceSn string, or the parcel is misread.
            param.setMessageSendOptionList(source.readArrayList(MessageSendOption.class.getClassLoader()));
            return param;
        }

        @Override
        public SetMessageSendOptionParam[] newArray(int size) {
            return new SetMessageSendOptionParam[size];
        }
    };

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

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
        dest.writeString(this.deviceSn);
        dest.writeList(this.messageSendOptionList);
    }
}
