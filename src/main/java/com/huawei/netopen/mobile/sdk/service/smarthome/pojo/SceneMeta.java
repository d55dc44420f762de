/*
 * Describes a scene: its id, name, enabled flag, trigger condition, the actions it runs and a list
 * of message types. writeToParcel writes these in a fixed order and CREATOR reads them back in the
 * same order, with the condition nested through writeValue and both lists passed through writeList
 * and readArrayList.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SceneMeta implements Parcelable{
    private String sceneId;
    private String name;
    private boolean enable;
    private SceneCondition sceneCondition;
    private List<SceneAction> sceneActionList;

    /**
     * Stores and returns the caller's list itself, unlike setSceneActionList, which copies it.
     */
    public List<MessageType> getMessageType() {
        return messageType;
    }

    public void setMessageType(List<MessageType> messageType) {
        this.messageType = messageType;
    }

    private List<MessageType> messageType;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public SceneMeta (){
    }

    /**
     * The parcel carries no field names, so any change to the field order in writeToParcel must be
     * repeated here.
     */
    public static final Creator<SceneMeta> CREATOR = new Creator<SceneMeta>() {
        @Override
        public SceneMeta createFromParcel(Parcel source) {
            SceneMeta sceneMeta = new SceneMeta();
            sceneMeta.setSceneId(source.readString());
            sceneMeta.setName(source.readString());
            // The enabled flag travels as one byte, 1 for true and 0 for false; any non-zero byte
            // reads as true.
            sceneMeta.setEnable(source.readByte() != 0);
            SceneCondition sceneCondition = (SceneCondition) source.readValue(SceneCondition.class.getClassLoader());
            sceneMeta.setSceneCondition(sceneCondition);
            List<SceneAction> actionList = source.readArrayList(SceneCondition.class.getClassLoader());
            sceneMeta.setSceneActionList(actionList);
            sceneMeta.setMessageType(source.readArrayList(MessageType.class.getClassLoader()));
            return sceneMeta;
        }

        @Override
        public SceneMeta[] newArray(int size) {
            return new SceneMeta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sceneId);
        dest.writeString(name);
        dest.writeByte((byte) (enable ? 0x01 : 0x00));
        dest.writeValue(sceneCondition);
        dest.writeList(sceneActionList);
        dest.writeList(messageType);
    }

    public SceneCondition getSceneCondition() {
        return sceneCondition;
    }

    public void setSceneCondition(SceneCondition sceneCondition) {
        this.sceneCondition = sceneCondition;
    }

    public List<SceneAction> getSceneActionList() {
        return sceneActionList;
    }

    /**
     * Copies the elements into a new ArrayList so that later changes to the caller's list do not
     * reach this object, while null stays null. The copy also happens on unparcelling, because
     * CREATOR passes the list it read through this setter.
     */
    public void setSceneActionList(List<SceneAction> sceneActionList) {
        List<SceneAction> actionList = null;
        if (sceneActionList != null) {
            actionList = new ArrayList<>();
            actionList.addAll(sceneActionList);
        }
        this.sceneActionList = actionList;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
