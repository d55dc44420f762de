/*
 * Enumerates the message categories, each paired with a lowercase string value, and converts such
 * a string back to its constant.
 */
package com.huawei.netopen.mobile.sdk.service.message.pojo;

import com.huawei.netopen.common.util.StringUtils;

/**
 * 消息类型
 */
public enum MessageType {
    /**
     * 告警类消息类型
     */
    ALARM("alarm"),

    /**
     * 文本聊天类消息类型
     */
    CHAT("chat"),

    /**
     * 事件类消息类型
     */
    EVENT("event");

    private String value;

    MessageType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Matches against getValue() rather than the constant name, ignoring case, so "Alarm" gives
     * ALARM. Text rejected by StringUtils.isEmpty, or matching no value, gives null.
     */
    public static MessageType createMessageType(String typeName) {
        if (!StringUtils.isEmpty(typeName)) {
            for (MessageType messageType : MessageType.values()) {
                if (messageType.getValue().equalsIgnoreCase(typeName)) {
                    return messageType;
                }
            }
        }

        return null;
    }
}
