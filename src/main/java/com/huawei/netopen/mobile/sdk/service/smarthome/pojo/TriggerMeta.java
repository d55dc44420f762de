/*
 * Describes a trigger that can drive a scene: its kind, name, title, unit, max and min as strings,
 * the type of its value and a list of EnumType entries. writeToParcel writes the fields in a fixed
 * order and CREATOR reads them back in that same order. The two enums go through writeValue and
 * readValue rather than as ordinals, and the list goes through writeList and readArrayList.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TriggerMeta implements Parcelable {

    /**
     * ALARM is the only trigger kind defined.
     */
    public enum TriggerType {
        ALARM
    }

    public enum ValueType {
        FLOAT, INT, ENUM
    }

    private TriggerType type;

    private String name;

    private String title;

    private String unit;

    private String max;
    
    private String min;

    private ValueType valueType;

    private List<EnumType> enumTypeList;

    public static final Creator<TriggerMeta> CREATOR = new Creator<TriggerMeta>() {
        @Override
        public TriggerMeta createFromParcel(Parcel source) {
            TriggerMeta triggerMeta = new TriggerMeta();
            // readValue returns Object, so the cast depends on writeValue having put a TriggerType
            // or null at this position; a null type comes back as null.
            triggerMeta.setType((TriggerType) source.readValue(TriggerType.class.getClassLoader()));
            triggerMeta.setName(source.readString());
            triggerMeta.setTitle(source.readString());
            triggerMeta.setUnit(source.readString());
            triggerMeta.setMax(source.readString());
            triggerMeta.setMin(source.readString());
            // Uses the same pattern as the type; valueType is the seventh item in the parcel,
            // after the type and the five strings.
            triggerMeta.setValueType((ValueType) source.readValue(ValueType.class.getClassLoader()));
            // The list read here passes through setEnumTypeList, so the object keeps its own copy.
            triggerMeta.setEnumTypeList(source.readArrayList(EnumType.class.getClassLoader()));
            return triggerMeta;
        }

        @Override
        public TriggerMeta[] newArray(int size) {
            return new TriggerMeta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(unit);
        dest.writeString(max);
        dest.writeString(min);
        dest.writeValue(valueType);
        // Each element goes through writeValue, so every entry must be a value that Parcel knows
        // how to write.
        dest.writeList(enumTypeList);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TriggerType getType() {
        return type;
    }

    public void setType(TriggerType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    public List<EnumType> getEnumTypeList() {
        return enumTypeList;
    }

    /**
     * Stores a fresh ArrayList with the given elements, or null for a null list, so later changes
     * to the caller's list are not seen here.
     */
    public void setEnumTypeList(List<EnumType> enumTypeList) {
        if (enumTypeList == null) {
            this.enumTypeList = null;
            return;
        }
        List<EnumType> enumTypes = new ArrayList<>();
        enumTypes.addAll(enumTypeList);
        this.enumTypeList = enumTypes;
    }

}
