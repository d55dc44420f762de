/*
 * Carries account recovery state as mutable strings that screens fill through setters. The fields
 * are the account, how it is shown, the bound phone and email, where the code is sent, an admin
 * email and a session id. It implements Parcelable, so the whole model can go into a Bundle and
 * CREATOR rebuilds it on the next screen. writeToParcel and createFromParcel walk the nine fields
 * in the same fixed order. Nothing else ties the two together, so adding or moving a field means
 * changing both.
 */
package com.huawei.netopen.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account recovery state between the verify-code screens (passed in Bundles as "VerifyCodeModel").
 */
public class VerifyCodeModel implements Parcelable {

    private String type;

    private String account;

    /**
     * Set independently of account; nothing here derives one from the other.
     */
    private String displayAccount;

    private String bindPhone;

    private String bindEmail;

    private String receiveVerifyCodeType;

    private String receivePhone;

    private String adminEmail;

    /**
     * Travels with the other fields through the Parcel, so a screen rebuilt from a Bundle keeps
     * the same session value.
     */
    private String sessionId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDisplayAccount() {
        return displayAccount;
    }

    public void setDisplayAccount(String displayAccount) {
        this.displayAccount = displayAccount;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public String getReceiveVerifyCodeType() {
        return receiveVerifyCodeType;
    }

    public void setReceiveVerifyCodeType(String receiveVerifyCodeType) {
        this.receiveVerifyCodeType = receiveVerifyCodeType;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public void setReceivePhone(String receivePhone) {
        this.receivePhone = receivePhone;
    }

    public String getAdminEmail() {
        return adminEmail;
    }

    public void setAdminEmail(String adminEmail) {
        this.adminEmail = adminEmail;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine strings in this order; createFromParcel reads them back in the same order, and a
        // null field comes back as null.
        dest.writeString(type);
        dest.writeString(account);
        dest.writeString(displayAccount);
        dest.writeString(bindPhone);
        dest.writeString(bindEmail);
        dest.writeString(receiveVerifyCodeType);
        dest.writeString(receivePhone);
        dest.writeString(adminEmail);
        dest.writeString(sessionId);
    }

    public static final Parcelable.Creator<VerifyCodeModel> CREATOR = new Parcelable.Creator<VerifyCodeModel>() {
        @Override
        public VerifyCodeModel createFromParcel(Parcel in) {
            // Uses the implicit public no-argument constructor, then assigns the fields directly,
            // which works because this code runs inside the class.
            VerifyCodeModel item = new VerifyCodeModel();
            item.type = in.readString();
            item.account = in.readString();
            item.displayAccount = in.readString();
            item.bindPhone = in.readString();
            item.bindEmail = in.readString();
            item.receiveVerifyCodeType = in.readString();
            item.receivePhone = in.readString();
            item.adminEmail = in.readString();
            item.sessionId = in.readString();
            return item;
        }

        @Override
        public VerifyCodeModel[] newArray(int size) {
            return new VerifyCodeModel[size];
        }
    };
}
