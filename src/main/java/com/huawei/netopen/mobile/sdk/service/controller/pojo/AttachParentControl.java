/*
 * Links a device, identified by its MAC, to a parental control template by name, and copies both
 * strings through an Android Parcel in the order MAC then template name.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachParentControl implements Parcelable {

    private String mac;

    private String templateName;

    /**
     * Reads the two strings in the same order writeToParcel writes them; swapping either side
     * would put the MAC into the template name and the template name into the MAC.
     */
    public static final Parcelable.Creator<AttachParentControl> CREATOR = new Creator() {

        @Override
        public AttachParentControl createFromParcel(Parcel source) {
            AttachParentControl attachParentControl = new AttachParentControl();
            attachParentControl.setMac(source.readString());
            attachParentControl.setTemplateName(source.readString());
            return attachParentControl;
        }

        @Override
        public AttachParentControl[] newArray(int size) {
            return new AttachParentControl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(templateName);
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
