/*
 * Declares message handling: installing a MessageHandle for incoming messages, querying stored
 * messages, sending a raw message body, and reading or setting send options per sn. Apart from
 * registerMessageHandle, every method reports through a Callback instead of returning a value.
 */
package com.huawei.netopen.mobile.sdk.service.message;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.message.MessageHandle;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageData;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageQueryParam;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageSendOptionInfo;
import com.huawei.netopen.mobile.sdk.service.message.pojo.SetMessageSendOptionParam;
import com.huawei.netopen.mobile.sdk.service.message.pojo.SetMessageSendOptionResult;
import com.huawei.netopen.mobile.sdk.service.message.pojo.UnregisterMessageResult;
import java.util.List;

public interface IMessageService {
    void registerMessageHandle(MessageHandle messageHandle);

    /**
     * Takes no handle argument, unlike registerMessageHandle, and reports the outcome through its
     * callback.
     */
    void unregisterMessageHandle(Callback<UnregisterMessageResult> callback);

    void queryMessage(MessageQueryParam messageQueryParam, Callback<List<MessageData>> callback);

    /**
     * Overload that adds a list of strings, sns, to the same query parameters and returns a list
     * of MessageData.
     */
    void queryMessage(MessageQueryParam messageQueryParam, List<String> sns, Callback<List<MessageData>> callback);

    void sendMessage(String messageBody, Callback<Boolean> callback);

    /**
     * Setting takes a SetMessageSendOptionParam for one sn, while the query below picks the option
     * by sn and eventName.
     */
    void setMessageSendOption(String sn, SetMessageSendOptionParam param, Callback<SetMessageSendOptionResult> callback);

    void queryMessageSendOption(String sn, String eventName, Callback<MessageSendOptionInfo> callback);
}

