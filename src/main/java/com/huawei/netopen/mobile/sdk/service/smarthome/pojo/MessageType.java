/*
 * Maps three delivery channels to lowercase string codes and looks a constant up from text.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import com.huawei.netopen.common.util.StringUtils;

/**
 * 告警推送的方式
 */
public enum MessageType {
	/**
	 * 按手机消息方式告警
	 */
	MESSAGE("message"),
	/**
	 * 按短信方式告警
	 */
	SMS("sms"),
	/**
	 * 按邮件方式告警
	 */
	EMAIL("email");

	MessageType(String value) {
		this.value = value;
	}

	private String value;

	public final String getValue() {
		return value;
	}

	/**
	 * 根据字符串创建一个MessageType实例（忽略大小写）。
	 * 
	 * @param value
	 *            字符串
	 * @return 匹配成功则返回MessageType的实例，否则为null
	 */
	public static MessageType createMessageType(String value) {
		// Empty input skips the loop and falls through to null. Otherwise the constants are
		// compared in declaration order, so "Sms" fails against "message" and matches SMS on the
		// second check.
		if (!StringUtils.isEmpty(value)) {
			for (MessageType messageType : MessageType.values()) {
				if (messageType.getValue().equalsIgnoreCase(value)) {
					return messageType;
				}
			}
		}
		return null;
	}

}
