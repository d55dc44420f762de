/*
 * Carries one smart scene across Android process and component boundaries: its id, name,
 * description and type, its lists of start-condition and action events, three flags, and a list of
 * message types. writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds an
 * object through the Parcel constructor, which reads the fields back in that same order. The
 * no-argument constructor starts with empty event lists. The three-argument constructor also
 * stamps an id from the current time. messageType is filled only by the Parcel constructor or its
 * setter.
 */
package com.huawei.netopen.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewScenceList implements Parcelable {

    /**
     * Android finds this static field by name when unparcelling, and it hands each Parcel to the
     * Parcel constructor, so the read order is kept in one place.
     */
    public static final Creator<NewScenceList> CREATOR = new Creator<NewScenceList>() {

        @Override
        public NewScenceList createFromParcel(Parcel in) {
            return new NewScenceList(in);
        }

        @Override
        public NewScenceList[] newArray(int size) {
            return new NewScenceList[size];
        }
    };

    private String scenceId;

    private String scenceName;

    private List<SmartScenceEvent> startCondition;

    private List<SmartScenceEvent> excuteAction;

    /**
     * The initializers on this flag and the next two apply under every constructor; the Parcel
     * constructor then overwrites all three from the stream.
     */
    private boolean defaultOrNot = false;

    private String sceneDescription;

    private String sceneType;

    private boolean emptyDefaultFlag = false;

    private boolean enable = true;

    private List<String> messageType;

    /**
     * messageType is left null here, so callers of getMessageType must handle null.
     */
    public NewScenceList() {
        this.startCondition = new ArrayList<SmartScenceEvent>();
        this.excuteAction = new ArrayList<SmartScenceEvent>();
    }

    /**
     * A Parcel stores no field names, so this read order must match writeToParcel exactly;
     * reordering either side shifts every later value into the wrong field.
     */
    public NewScenceList(Parcel in) {
        this.defaultOrNot = in.readByte() != 0;
        this.scenceId = in.readString();
        this.scenceName = in.readString();
        this.sceneDescription = in.readString();
        this.sceneType = in.readString();
        this.enable = in.readByte() != 0;
        this.emptyDefaultFlag = in.readByte() != 0;
        // The class loader lets the Parcel rebuild the SmartScenceEvent elements. A list written
        // as null reads back as null, not as an empty list.
        this.startCondition = in.readArrayList(SmartScenceEvent.class.getClassLoader());
        this.excuteAction = in.readArrayList(SmartScenceEvent.class.getClassLoader());
        this.messageType = in.readArrayList(String.class.getClassLoader());
    }

    /**
     * The id is the current epoch time in milliseconds as a decimal string, so two scenes built in
     * the same millisecond share an id. The lists are stored by reference, not copied.
     */
    public NewScenceList(String scenceName, List<SmartScenceEvent> startCondition,
            List<SmartScenceEvent> excuteAction) {
        this.scenceId = Long.toString(new Date().getTime());
        this.scenceName = scenceName;
        this.startCondition = startCondition;
        this.excuteAction = excuteAction;
    }

    public String getScenceId() {
        return this.scenceId;
    }

    public void setScenceId(String scenceId) {
        this.scenceId = scenceId;
    }

    public String getScenceName() {
        return this.scenceName;
    }

    public void setScenceName(String scenceName) {
        this.scenceName = scenceName;
    }

    public List<SmartScenceEvent> getStartCondition() {
        return this.startCondition;
    }

    public void setStartCondition(List<SmartScenceEvent> startCondition) {
        this.startCondition = startCondition;
    }

    /**
     * Replaces the whole condition list with a new one-element list. The old list object is not
     * changed.
     */
    public void setStartCondition(SmartScenceEvent startCondition) {
        this.startCondition = new ArrayList<SmartScenceEvent>();
        this.startCondition.add(startCondition);
    }

    public List<SmartScenceEvent> getExcuteAction() {
        return this.excuteAction;
    }

    public void setExcuteAction(List<SmartScenceEvent> excuteAction) {
        this.excuteAction = excuteAction;
    }

    public boolean isEnable() {
        return this.enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isDefault() {
        return this.defaultOrNot;
    }

    public void setDefault(boolean defaultOrNot) {
        this.defaultOrNot = defaultOrNot;
    }

    public String getSceneDescription() {
        return this.sceneDescription;
    }

    public void setSceneDescription(String sceneDescription) {
        this.sceneDescription = sceneDescription;
    }

    public String getSceneType() {
        return this.sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public boolean isEmptyDefaultFlag() {
        return this.emptyDefaultFlag;
    }

    public void setEmptyDefaultFlag(boolean emptyDefaultFlag) {
        this.emptyDefaultFlag = emptyDefaultFlag;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes, 1 or 0, and the Parcel constructor decodes any
        // nonzero byte as true.
        dest.writeByte((byte) (defaultOrNot ? 1 : 0));
        dest.writeString(scenceId);
        dest.writeString(scenceName);
        dest.writeString(sceneDescription);
        dest.writeString(sceneType);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeByte((byte) (emptyDefaultFlag ? 1 : 0));
        dest.writeList(startCondition);
        dest.writeList(excuteAction);
        dest.writeList(messageType);
    }

    public List<String> getMessageType() {
        return messageType;
    }

    public void setMessageType(List<String> messageType) {
        this.messageType = messageType;
    }
}
