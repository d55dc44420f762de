package com.huawei.netopen.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message with its family, category, source and display details, plus the local state fields
 * msgState, sendState and isChecked, which also travel through the Parcel.
 */
public class MessageModel implements Parcelable {
    /**
     * id
     */
    private int id;

    /**
     * familyId
     */
    private String familyId;

    /**
     * familyMsgId
     */
    private String familyMsgId;

    /**
     * msgId
     */
    private String msgId;

    /**
     * categoryType
     */
    private String categoryType;

    /**
     * categoryNameID
     */
    private String categoryNameID;

    /**
     * categoryName
     */
    private String categoryName;

    /**
     * aysncFlag
     */
    private String aysncFlag;

    /**
     * msgSrcType
     */
    private String msgSrcType;

    /**
     * msgSrc
     */
    private String msgSrc;

    /**
     * msgSrcName
     */
    private String msgSrcName;

    /**
     * msgTime
     */
    private String msgTime;

    /**
     * msgEvent
     */
    private String msgEvent;

    /**
     * title
     */
    private String title;

    /**
     * content
     */
    private String content;

    /**
     * symbolicName
     */
    private String symbolicName;

    /**
     * detailView
     */
    private String detailView;

    /**
     * appName
     */
    private String appName;

    /**
     * params
     */
    private String params;

    /**
     * Message status
     */
    private int msgState;

    /**
     * The transmission status of this message
     */
    private int sendState;

    /**
     * Indicates whether the this message is being selected
     */
    private boolean isChecked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The attached familyId
     *
     * @return The returned value
     */
    public String getFamilyId() {
        return familyId;
    }

    /**
     * The set of attached familyId
     *
     * @param familyId
     *            Attached family ID
     */
    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    /**
     * To obtain a message of the ID household
     *
     * @return The returned value
     */
    public String getFamilyMsgId() {
        return familyMsgId;
    }

    /**
     * Set the message ID to the family
     *
     * @param familyMsgId
     *            Family message ID
     */
    public void setFamilyMsgId(String familyMsgId) {
        this.familyMsgId = familyMsgId;
    }

    /**
     * Gets the message ID
     *
     * @return The returned value
     */
    public String getMsgId() {
        return msgId;
    }

    /**
     * Set the messageID
     *
     * @param msgId
     *            The message ID
     */
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Gets the type of the message category
     *
     * @return The returned value
     */
    public String getCategoryType() {
        return categoryType;
    }

    /**
     * Sets the type of the message category
     *
     * @param categoryType
     *            Category type
     */
    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * Gets the category ID
     *
     * @return The returned value
     */
    public String getCategoryNameID() {
        return categoryNameID;
    }

    /**
     * Sets the category ID
     *
     * @param categoryNameID
     *            Category ID
     */
    public void setCategoryNameID(String categoryNameID) {
        this.categoryNameID = categoryNameID;
    }

    /**
     * Get the category name
     *
     * @return The returned value
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Set the category name
     *
     * @param categoryName
     *            Category name
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Check whether the flag is synchronous
     *
     * @return The returned value
     */
    public String getAysncFlag() {
        return aysncFlag;
    }

    /**
     * Whether the set is synchronized logo
     *
     * @param aysncFlag
     *            Synchronous or not logo
     */
    public void setAysncFlag(String aysncFlag) {
        this.aysncFlag = aysncFlag;
    }

    /**
     * Gets the message source category
     *
     * @return The returned value
     */
    public String getMsgSrcType() {
        return msgSrcType;
    }

    /**
     * The set message source category
     *
     * @param msgSrcType
     *            Source type of the message
     */
    public void setMsgSrcType(String msgSrcType) {
        this.msgSrcType = msgSrcType;
    }

    /**
     * Get the message source text
     *
     * @return The returned value
     */
    public String getMsgSrc() {
        return msgSrc;
    }

    /**
     * Set the message source text
     *
     * @param msgSrc
     *            Source of the message
     */
    public void setMsgSrc(String msgSrc) {
        this.msgSrc = msgSrc;
    }

    /**
     * Gets a message source name
     *
     * @return The returned value
     */
    public String getMsgSrcName() {
        return msgSrcName;
    }

    /**
     * Set the message source name
     *
     * @param msgSrcName
     *            Source name of the message
     */
    public void setMsgSrcName(String msgSrcName) {
        this.msgSrcName = msgSrcName;
    }

    /**
     * Gets the time when a message is generated
     *
     * @return The returned value
     */
    public String getMsgTime() {
        return msgTime;
    }

    /**
     * Set the time when a message is generated
     *
     * @param msgTime
     *            Time of the message
     */
    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * Gets the message title
     *
     * @return The returned value
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the message title
     *
     * @param title
     *            The title of the message
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the body of the message
     *
     * @return The returned value
     */
    public String getContent() {
        return content;
    }

    /**
     * The body of the message
     *
     * @param content
     *            The body of the message
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * To obtain the symbol identifier in the message
     *
     * @return The returned value
     */
    public String getSymbolicName() {
        return symbolicName;
    }

    /**
     * Sets the symbol identifier in the message
     *
     * @param symbolicName
     *            Corresponding symbol identifier
     */
    public void setSymbolicName(String symbolicName) {
        this.symbolicName = symbolicName;
    }

    /**
     * Gets the corresponding specific view
     *
     * @return The returned value
     */
    public String getDetailView() {
        return detailView;
    }

    /**
     * Set the corresponding specific view
     *
     * @param detailView
     *            Specifies the corresponding view
     */
    public void setDetailView(String detailView) {
        this.detailView = detailView;
    }

    /**
     * To obtain the message carried event name
     *
     * @return The returned value
     */
    public String getMsgEvent() {
        return msgEvent;
    }

    /**
     * Sets the event name carried by the message
     *
     * @param msgEvent
     *            Carries the event name of the message
     */
    public void setMsgEvent(String msgEvent) {
        this.msgEvent = msgEvent;
    }

    /**
     * The reference to the parameters of the message
     *
     * @return The returned value
     */
    public String getParams() {
        return params;
    }

    /**
     * Set the parameter reference for this message
     *
     * @param params
     *            Reference to the message parameters
     */
    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Gets the message state
     *
     * @return msgState
     */
    public int getMsgState() {
        return msgState;
    }

    /**
     * @param msgState
     *            msgState
     */
    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    /**
     * Whether the message is selected
     *
     * @return isChecked
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * @param isChecked
     *            isChecked
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Gets the send state
     *
     * @return sendState
     */
    public int getSendState() {
        return sendState;
    }

    /**
     * @param sendState
     *            sendState
     */
    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    /**
     * Gets the application name
     *
     * @return appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param appName
     *            appName
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used when the fields are filled by setters rather than read from a Parcel.
     */
    public MessageModel() {
        super();
    }

    /**
     * The order must mirror writeToParcel field for field: id as an int, seventeen strings from
     * familyId to params, msgState and sendState as ints, then isChecked as one byte. Reordering
     * or adding a field on only one side corrupts every value after it.
     */
    public MessageModel(Parcel in) {
        id = in.readInt();
        familyId = in.readString();
        familyMsgId = in.readString();
        msgId = in.readString();
        categoryType = in.readString();
        categoryNameID = in.readString();
        categoryName = in.readString();
        aysncFlag = in.readString();
        msgSrcType = in.readString();
        msgSrc = in.readString();
        msgSrcName = in.readString();
        msgTime = in.readString();
        msgEvent = in.readString();
        title = in.readString();
        content = in.readString();
        symbolicName = in.readString();
        detailView = in.readString();
        appName = in.readString();
        params = in.readString();
        msgState = in.readInt();
        sendState = in.readInt();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        isChecked = in.readByte() != 0;
    }

    /**
     * flags is ignored; every field is written unconditionally, nulls included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(familyId);
        dest.writeString(familyMsgId);
        dest.writeString(msgId);
        dest.writeString(categoryType);
        dest.writeString(categoryNameID);
        dest.writeString(categoryName);
        dest.writeString(aysncFlag);
        dest.writeString(msgSrcType);
        dest.writeString(msgSrc);
        dest.writeString(msgSrcName);
        dest.writeString(msgTime);
        dest.writeString(msgEvent);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(symbolicName);
        dest.writeString(detailView);
        dest.writeString(appName);
        dest.writeString(params);
        dest.writeInt(msgState);
        dest.writeInt(sendState);
        // The boolean is sent as a byte because Parcel's byte methods are available on every API
        // level.
        dest.writeByte((byte) (isChecked ? 1 : 0));

    }

    /**
     * Android locates this through the public static field named CREATOR; renaming it breaks
     * unparceling.
     */
    public static final Parcelable.Creator<MessageModel> CREATOR = new Creator<MessageModel>() {

        @Override
        public MessageModel createFromParcel(Parcel in) {
            return new MessageModel(in);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

}
