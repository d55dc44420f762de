/*
 * Carries an account with its new and old password as an Android Parcelable, so the values can be
 * passed between components inside a Parcel. writeToParcel and the CREATOR must agree on one field
 * order: account, password, then oldPassword, each stored as a nullable string.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 修改账号密码的实体
 */
public class ModifyPasswordParam implements Parcelable {
    private String account;
    private String password;
    private String oldPassword;

    /**
     * parcelable 需返回为0
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 在 Pacel 中写入实体属性
     *
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(oldPassword);
    }

    public static final Parcelable.Creator<ModifyPasswordParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            // Rebuilds the object by reading the three strings back in exactly the order
            // writeToParcel wrote them. All three share a type, so swapping two reads raises no
            // error; it would quietly put the old password into the new-password field. A field
            // written as null comes back as null.
            ModifyPasswordParam modifyPasswordParam = new ModifyPasswordParam();
            modifyPasswordParam.setAccount(source.readString());
            modifyPasswordParam.setPassword(source.readString());
            modifyPasswordParam.setOldPassword(source.readString());
            return modifyPasswordParam;
        }

        @Override
        public Object[] newArray(int size) {
            return new ModifyPasswordParam[size];
        }
    };

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
