/*
 * Holds an action's type, name and title and carries them across Android parcels. writeToParcel
 * and CREATOR use the same order: type, then name, then title. Changing one without the other
 * shifts every later field.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionMeta implements Parcelable {
    /**
     * Written with writeValue rather than as a string, so a null type survives the round trip and
     * reads back as null.
     */
    private ActionType type;

    private String name;

    private String title;

    public ActionMeta() {

    }

    /**
     * ACTION is the only constant, so any non-null type read from a parcel is ACTION.
     */
    public enum ActionType {
        ACTION
    }

    public static final Creator<ActionMeta> CREATOR = new Creator<ActionMeta>() {
        @Override
        public ActionMeta createFromParcel(Parcel source) {
            ActionMeta result = new ActionMeta();
            result.setType((ActionType) source.readValue(ActionType.class.getClassLoader()));
            result.setName(source.readString());
            result.setTitle(source.readString());
            return result;
        }

        @Override
        public ActionMeta[] newArray(int size) {
            return new ActionMeta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.type);
        dest.writeString(this.name);
        dest.writeString(this.title);
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
