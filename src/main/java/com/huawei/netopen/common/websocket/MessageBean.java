/*
 * Plain holder for one pushed message, with a getter and setter per field and no checks of its
 * own. SocketIOClientCallBack gets it from MessageDao.messageBeanFromJson. It reads the top-level
 * event and client fields to choose an account dialog. Otherwise it copies the remaining fields,
 * together with those of msgContent, into a TB_MESSAGE row.
 */
package com.huawei.netopen.common.websocket;

/**
 * Message pushed through the socket connection
 */
public class MessageBean {
	
	/**
	 * Message content object
	 */
	private MessageContent msgContent;
	
	/**
	 * Message content object
	 */
    public MessageContent getMsgContent() {
        return msgContent;
    }

    /**
     *  Set the message content
     */
    public void setMsgContent(MessageContent msgContent) {
        this.msgContent = msgContent;
    }

    /**
	 * Family ID
	 */
	private String familyId;
	
	/**
	 * SocketIOClientCallBack stores the message only when this value equals the stored familyID
	 * followed by the stored accountID, so it holds both parts joined.
	 */
	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyID) {
		this.familyId = familyID;
	}

	/**
	 * Family message ID
	 */
	private String familyMsgId;
	
	public String getFamilyMsgId() {
		return familyMsgId;
	}

	public void setFamilyMsgId(String familyMsgId) {
		this.familyMsgId = familyMsgId;
	}

	/**
	 * Message serial number
	 */
	private String msgId;
	
	/**
	 * Sent back to the server as the first "refreshMsgBack" acknowledgment. It is also stored as
	 * an int, so it must parse as a decimal integer.
	 */
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * Summary Information Category Types
	 */
	private String categoryType;

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	/**
	 * Summary Information Category nameID
	 */
	private String categoryNameID;
	
	public String getCategoryNameID() {
		return categoryNameID;
	}

	public void setCategoryNameID(String categoryNameID) {
		this.categoryNameID = categoryNameID;
	}

	/**
	 * Summary Information Category name
	 */
	private String categoryName;
	
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Yes|no synchronization of family messages
	 */
	private String aysncFlag;

	/**
	 * Passed together with the family and message ids to MessageDao.checkMsgExist, which decides
	 * between skip, insert and update. It is also stored in the row.
	 */
	public String getAysncFlag() {
		return aysncFlag;
	}

	public void setAysncFlag(String aysncFlag) {
		this.aysncFlag = aysncFlag;
	}

	/**
	 * Message source type category
	 */
	private String msgSrcType;

	public String getMsgSrcType() {
		return msgSrcType;
	}

	public void setMsgSrcType(String msgSrcType) {
		this.msgSrcType = msgSrcType;
	}

	/**
	 * Message source Id
	 */
	private String msgSrc;

	public String getMsgSrc() {
		return msgSrc;
	}

	public void setMsgSrc(String msgSrc) {
		this.msgSrc = msgSrc;
	}

	/**
	 * Message source name
	 */
	private String msgSrcName;

	public String getMsgSrcName() {
		return msgSrcName;
	}

	public void setMsgSrcName(String msgSrcName) {
		this.msgSrcName = msgSrcName;
	}

	/**
	 * Send time
	 */
	private String msgTime;

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
	
	/**
	 * Compared with the stored clientId when a new-login event arrives; only the matching client
	 * gets the dialog that jumps to login.
	 */
	private String kickOutClientId;

	public String getKickOutClientId() {
		return kickOutClientId;
	}

	public void setKickOutClientId(String kickOutClientId) {
		this.kickOutClientId = kickOutClientId;
	}

	/**
	 * Top-level event that selects the account-alert branch. It differs from the msgContent event,
	 * which is the one written to the database.
	 */
	private String msgEvent;

	public String getMsgEvent() {
		return msgEvent;
	}

	public void setMsgEvent(String msgEvent) {
		this.msgEvent = msgEvent;
	}

}
