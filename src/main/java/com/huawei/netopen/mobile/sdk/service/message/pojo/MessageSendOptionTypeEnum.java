/*
 * Lists the delivery channels a send option can cover and maps a text name to one of them.
 */
package com.huawei.netopen.mobile.sdk.service.message.pojo;

import com.huawei.netopen.common.util.StringUtils;

public enum MessageSendOptionTypeEnum {
    MESSAGE,

    EMAIL,

    SMS;

    /**
     * Matches by constant name, ignoring case, so "sms" gives SMS. Text that StringUtils.isEmpty
     * rejects, or that names no constant, gives null.
     */
    public static MessageSendOptionTypeEnum createMessageType(String typeName) {
        if (!StringUtils.isEmpty(typeName)) {
            for (MessageSendOptionTypeEnum enu : MessageSendOptionTypeEnum.values()) {
                if (enu.name().equalsIgnoreCase(typeName)) {
                    return enu;
                }
            }
        }

        return null;
    }
}
