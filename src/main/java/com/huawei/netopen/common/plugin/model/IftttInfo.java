/*
 * Groups one Triggers object with a map of named actions and passes both through a Parcel. The
 * default constructor makes both non-null and empty, but the setters accept any value, including
 * null.
 */
package com.huawei.netopen.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class IftttInfo implements Parcelable {
    private Triggers triggers;

    private Map<String, Action> actions;

    public IftttInfo() {
        triggers = new Triggers();
        actions = new HashMap<String, Action>();
    }

    public Triggers getTriggers() {
        return triggers;
    }

    public void setTriggers(Triggers triggers) {
        this.triggers = triggers;
    }

    public Map<String, Action> getActions() {
        return actions;
    }

    public void setActions(Map<String, Action> actions) {
        this.actions = actions;
    }

    private IftttInfo(Parcel in) {
        // Triggers goes through readValue, which reads the class tag that writeValue wrote before
        // the object, so it needs the Triggers class loader. Actions are read with the Action
        // loader. The read order must mirror writeToParcel.
        triggers = (Triggers) in.readValue(Triggers.class.getClassLoader());
        actions = in.readHashMap(Action.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(triggers);
        dest.writeMap(actions);
    }

    public static final Parcelable.Creator<IftttInfo> CREATOR = new Parcelable.Creator<IftttInfo>() {
        @Override
        public IftttInfo createFromParcel(Parcel in) {
            return new IftttInfo(in);
        }

        @Override
        public IftttInfo[] newArray(int size) {
            return new IftttInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
