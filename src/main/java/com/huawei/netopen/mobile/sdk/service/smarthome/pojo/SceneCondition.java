/*
 * Describes when a scene fires: a type from SceneConditionType plus an optional schedule
 * (SceneConditionCron) and an optional alarm condition (SceneConditionAlaram). Both nested objects
 * go through Parcel.writeValue, so either may be null and comes back null, while the type travels
 * as its enum ordinal.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneCondition implements Parcelable{

    public enum SceneConditionType {
        MANUL, CRON, TRIGGER
    }
    private SceneConditionType type;

    private SceneConditionCron conditionCron;

    private SceneConditionAlaram conditionAlaram;

    public static final Creator<SceneCondition> CREATOR = new Creator<SceneCondition>() {
        @Override
        public SceneCondition createFromParcel(Parcel source) {
            SceneCondition condition = new SceneCondition();
            // The int read here is the ordinal written by writeToParcel, mapped back through
            // values(), so with the current order 1 yields CRON; reordering the enum constants
            // would change which type an int turns into.
            condition.setType(SceneConditionType.values()[source.readInt()]);
            // Reads must follow the write order: type, then cron, then alarm.
            SceneConditionCron sceneConditionCron = (SceneConditionCron) source.readValue(SceneConditionCron.class.getClassLoader());
            condition.setConditionCron(sceneConditionCron);
            SceneConditionAlaram sceneConditionAlaram = (SceneConditionAlaram) source.readValue(SceneConditionAlaram.class.getClassLoader());
            condition.setConditionAlaram(sceneConditionAlaram);
            return condition;
        }

        @Override
        public SceneCondition[] newArray(int size) {
            return new SceneCondition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type must be non-null at this point, because its ordinal is taken directly.
        dest.writeInt(type.ordinal());
        dest.writeValue(conditionCron);
        dest.writeValue(conditionAlaram);
    }


    public SceneConditionType getType() {
        return type;
    }

    public void setType(SceneConditionType type) {
        this.type = type;
    }

    public SceneConditionCron getConditionCron() {
        return conditionCron;
    }

    public void setConditionCron(SceneConditionCron conditionCron) {
        this.conditionCron = conditionCron;
    }

    public SceneConditionAlaram getConditionAlaram() {
        return conditionAlaram;
    }

    public void setConditionAlaram(SceneConditionAlaram conditionAlaram) {
        this.conditionAlaram = conditionAlaram;
    }
}
