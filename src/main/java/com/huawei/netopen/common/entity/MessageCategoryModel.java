package com.huawei.netopen.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Summary of one message category (latest content, time and count) that can be passed between
 * components as a Parcelable.
 */
public class MessageCategoryModel implements Parcelable {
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
     * lastContent
     */
    private String lastContent;

    /**
     * lastTime
     */
    private String lastTime;

    /**
     * count
     */
    private int count;

    /**
     * sound
     */
    private String sound;

    /**
     * action
     */
    private int action;

    /**
     * Returns the type of message category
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
     * Get the message category ID
     *
     * @return The returned value
     */
    public String getCategoryNameID() {
        return categoryNameID;
    }

    /**
     * Set the message category ID
     *
     * @param categoryNameID
     *            Category ID
     */
    public void setCategoryNameID(String categoryNameID) {
        this.categoryNameID = categoryNameID;
    }

    /**
     * Returns the message category name
     *
     * @return The returned value
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Sets the message category name
     *
     * @param categoryName
     *            Category name
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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
     * Sets the message source category
     *
     * @param msgSrcType
     *            The source type of the message
     */
    public void setMsgSrcType(String msgSrcType) {
        this.msgSrcType = msgSrcType;
    }

    /**
     * Gets the message source text
     *
     * @return The returned value
     */
    public String getMsgSrc() {
        return msgSrc;
    }

    /**
     * Sets the message source text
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
     * Sets the source name of the message
     *
     * @param msgSrcName
     *            Source name of the message
     */
    public void setMsgSrcName(String msgSrcName) {
        this.msgSrcName = msgSrcName;
    }

    /**
     * Gets the content of the last news
     *
     * @return The returned value
     */
    public String getLastContent() {
        return lastContent;
    }

    /**
     * Sets the content of the last news
     *
     * @param lastContent
     *            Content of the last news
     */
    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    /**
     * Gets the occurrence time of the last message
     *
     * @return The returned value
     */
    public String getLastTime() {
        return lastTime;
    }

    /**
     * Sets the occurrence time of the last message
     *
     * @param lastTime
     *            Occurrence of the last message
     */
    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * The total amount of information
     *
     * @return The returned value
     */
    public int getCount() {
        return count;
    }

    /**
     * Set the total amount of information
     *
     * @param count
     *            Reports the total amount of information
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The prompt symbol
     *
     * @return The returned value
     */
    public String getSound() {
        return sound;
    }

    /**
     * The prompt symbol
     *
     * @param sound
     *            Reminder character
     */
    public void setSound(String sound) {
        this.sound = sound;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Default constructor
     */
    public MessageCategoryModel() {
        super();
    }

    /**
     * Reads must follow writeToParcel exactly: eight strings in field order, count as an int,
     * sound, then action as an int. A field added in only one of the two methods shifts every
     * later value.
     */
    public MessageCategoryModel(Parcel in) {
        categoryType = in.readString();
        categoryNameID = in.readString();
        categoryName = in.readString();
        msgSrcType = in.readString();
        msgSrc = in.readString();
        msgSrcName = in.readString();
        lastContent = in.readString();
        lastTime = in.readString();
        count = in.readInt();
        sound = in.readString();
        action = in.readInt();
    }

    /**
     * flags is ignored; every field is written unconditionally.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryType);
        dest.writeString(categoryNameID);
        dest.writeString(categoryName);
        dest.writeString(msgSrcType);
        dest.writeString(msgSrc);
        dest.writeString(msgSrcName);
        dest.writeString(lastContent);
        dest.writeString(lastTime);
        dest.writeInt(count);
        dest.writeString(sound);
        dest.writeInt(action);

    }

    /**
     * Android locates this through the public static field named CREATOR; renaming it breaks
     * unparceling.
     */
    public static final Parcelable.Creator<MessageCategoryModel> CREATOR = new Parcelable.Creator<MessageCategoryModel>() {
        @Override
        public MessageCategoryModel createFromParcel(Parcel in) {
            return new MessageCategoryModel(in);
        }

        @Override
        public MessageCategoryModel[] newArray(int size) {
            return new MessageCategoryModel[size];
        }
    };
}
