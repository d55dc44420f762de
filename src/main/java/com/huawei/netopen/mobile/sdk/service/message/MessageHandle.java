/*
 * Single-method callback interface in which handleMessage receives one MessageData per call.
 */
package com.huawei.netopen.mobile.sdk.service.message;

import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageData;

/**
 * 消息处理者, registered through IMessageService.registerMessageHandle.
 */
public interface MessageHandle {
    void handleMessage(MessageData messageData);
}
