/*
 * Delivers pushed messages to an app-supplied MessageHandle and runs four REST message operations.
 * registerMessageHandle binds an in-app Android service. When it connects, serviceConnection keeps
 * the binder, passes it the websocket path, account ID, token and client ID, and registers
 * taskCallback. taskCallback then parses each pushed string and forwards it to messageHandle. The
 * REST methods validate their input, build a packet with MessageWrapper and send it with a service
 * number from 4001 to 4004. processResult uses that number to choose how to read the reply. The
 * fields bound, taskBinder and messageHandle are shared by the connection callbacks, the register
 * method and the unregister method.
 */
package com.huawei.netopen.mobile.sdk.impl.service.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.BaseService;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.service.message.IMessageService;
import com.huawei.netopen.mobile.sdk.service.message.ITaskBinder;
import com.huawei.netopen.mobile.sdk.service.message.ITaskCallback;
import com.huawei.netopen.mobile.sdk.service.message.MessageHandle;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageData;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageQueryParam;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageSendOption;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageSendOptionInfo;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageSendOptionTypeEnum;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageType;
import com.huawei.netopen.mobile.sdk.service.message.pojo.SetMessageSendOptionParam;
import com.huawei.netopen.mobile.sdk.service.message.pojo.SetMessageSendOptionResult;
import com.huawei.netopen.mobile.sdk.service.message.pojo.UnregisterMessageResult;
import com.huawei.netopen.mobile.sdk.wrapper.MessageWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息实现类
 */
public class MessageService extends BaseService implements IMessageService {
    
    /**
     * 日志标签
     */
    private static final String logTag = MessageService.class.getName();
    
    /**
     * 消息处理类
     */
    private MessageHandle messageHandle;
    
    /**
     * 推送消息服务
     */
    private ITaskBinder taskBinder;
    
    /**
     * 服务是否已连接成功
     */
    private boolean bound = false;
    
    /**
     * 消息连接服务
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        
        /**
         * 处理服务断开
         */
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Logger.error(logTag, "onServiceDisconnected");
            // Clearing bound here means a later unregisterMessageHandle skips unbindService.
            bound = false;
            try {
                // 如果推送服务不为空则取消注册
                if (taskBinder != null) {
                    // The callback is unregistered before the binder reference is dropped. A
                    // RemoteException is only logged, so taskBinder stays set if the call fails.
                    taskBinder.unRegisterCallback(taskCallback);
                    taskBinder = null;
                }
            }
            catch (RemoteException e) {
                Logger.error(logTag, "RemoteException", e);
            }
        }
        
        /**
         * 处理连接成功服务
         */
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.error(logTag, "onServiceConnected");
            // Wraps the raw IBinder in the ITaskBinder interface. It stays set until the service
            // disconnects or the handle is unregistered.
            taskBinder = ITaskBinder.Stub.asInterface(binder);
            
            String token = BaseSharedPreferences.getString("token");
            String clientId = BaseSharedPreferences.getString("clientId");
            // Without a login bean, an empty account ID is sent instead of failing.
            String accountIDStr = "";
            LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
            if (null != loginBean) {
                accountIDStr = loginBean.getAccountID();
            }
            try {
                // Auth data is passed before the callback is registered. Both calls share one try,
                // so if initAuth throws, registerCallback never runs.
                taskBinder.initAuth(RestUtil.getWebSocketPath(), accountIDStr, token, clientId);
                // 注册回调
                taskBinder.registerCallback(taskCallback);
            }
            catch (RemoteException e) {
                Logger.error(logTag, "RemoteException", e);
            }
            
        }
    };
    
    /**
     * 消息任务类
     */
    private ITaskCallback taskCallback = new ITaskCallback.Stub() {
        
        /**
         * 将消息发送给业务处理
         */
        @Override
        public final void notifyMessage(String msg) throws RemoteException {
            Logger.error(logTag, "arg0 = " + msg);
            try {
                // A message that fails to parse, including one with an unsupported msgType, is
                // logged and dropped, and messageHandle is not called.
                MessageData messageData = parseMessageData(msg);
                // messageHandle is null after unregistering, so messages that still arrive are
                // parsed and then discarded.
                if (messageHandle != null) {
                    messageHandle.handleMessage(messageData);
                }
            }
            catch (JSONException e) {
                Logger.error(logTag, "JSONException", e);
            }
        }
    };
    
    /**
     * serviceNumber不同，解析json中的不同部分
     * 
     * @param request 请求对象
     * @param object json对象
     * @param callback 回调处理
     */
    @SuppressWarnings("unchecked")
    @Override
    public void processResult(Request request, JSONObject object, Callback callback) {
        // The number comes from the Request built in each public method: 4001 send, 4002 both
        // queries, 4003 set option, 4004 query option. Any other number ends with no callback.
        switch (request.getServiceNumber()) {
            // 消息发送
            case 4001:
                // The reply body is not read. Reaching this method counts as success.
                callback.handle(Boolean.TRUE);
                break;
            
            // 获取消息
            case 4002:
                List<MessageData> list = new ArrayList<MessageData>();
                JSONArray msgList = JsonUtil.getArrayParameter(object, "MsgList");
                // A missing or empty MsgList gives an empty list rather than an error.
                if (msgList != null && msgList.length() > 0) {
                    int length = msgList.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            // An entry that fails to parse is skipped, so three entries with one
                            // bad one yield a list of two.
                            list.add(parseMessageData(msgList.get(i).toString()));
                        }
                        catch (JSONException e) {
                            Logger.error(logTag, "Error to parse response.", e);
                        }
                    }
                    
                }
                callback.handle(list);
                break;
            
            // 设置消息通知配置结果
            case 4003:
                SetMessageSendOptionResult messageSendOptionResult = new SetMessageSendOptionResult();
                // Success is set unconditionally, and the reply content is not inspected.
                messageSendOptionResult.setSuccess(true);
                callback.handle(messageSendOptionResult);
                break;
            
            // 获取消息通知配置
            case 4004:
                parseSendOptionInfo(object, callback);
                break;
            
            default:
                break;
        }
    }
    
    /**
     * 解析获取消息设置状况
     * 
     * @param object json对象
     * @param callback 回调处理
     */
    private static void parseSendOptionInfo(JSONObject object, Callback<MessageSendOptionInfo> callback) {
        MessageSendOptionInfo messageSendOptionInfo = new MessageSendOptionInfo();
        // If a JSONException interrupts the loop, setMessageSendOptionList is never reached. The
        // callback still receives an info object, but without the options parsed so far.
        try {
            List<MessageSendOption> messageSendOptionList = new ArrayList<MessageSendOption>();
            JSONArray eventList = JsonUtil.getArrayParameter(object, "eventList");
            // 循环获取消息通知配置列表
            for (int j = 0; j < eventList.length(); j++) {
                MessageSendOption messageSendOption = new MessageSendOption();
                JSONObject obj = eventList.getJSONObject(j);
                String name = obj.optString("name");
                String sw = obj.optString("switch");
                JSONArray type = JsonUtil.getArrayParameter(obj, "type");
                // Being a set, a type value that appears twice is kept once.
                Set<MessageSendOptionTypeEnum> typeSet = new HashSet<MessageSendOptionTypeEnum>();
                // 循环获取消息通知类型列表
                for (int i = 0; i < type.length(); i++) {
                    String t = type.optString(i);
                    typeSet.add(MessageSendOptionTypeEnum.createMessageType(t));
                }
                messageSendOption.setName(name);
                // The switch is on only for "OPEN" in any letter case. A missing value reads as ""
                // and becomes off.
                messageSendOption.setSwitch("OPEN".equalsIgnoreCase(sw));
                messageSendOption.setTypeSet(typeSet);
                messageSendOptionList.add(messageSendOption);
                
            }
            messageSendOptionInfo.setMessageSendOptionList(messageSendOptionList);
        }
        catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        
        callback.handle(messageSendOptionInfo);
        
    }
    
    /**
     * 注册消息监听
     * 
     * @param messageHandle 消息处理
     */
    @Override
    public void registerMessageHandle(MessageHandle messageHandle) {
        Context ctx = MobileSDKInitalCache.getInstance().getCtx();
        // Without a context, the failure is only logged. No binding happens and the handle is not
        // stored.
        if (null == ctx) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
            return;
        }
        
        // 限定为本应用包名
        Intent intent = new Intent("com.huawei.netopen.mobilesdk.message");
        // Setting the package limits the intent to a service inside this app.
        intent.setPackage(ctx.getPackageName());
        // bound holds bindService's immediate result. The binder itself arrives later in
        // onServiceConnected.
        bound = ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The handle is stored even when bindService returned false, but messages only reach it
        // once a connection exists.
        this.messageHandle = messageHandle;
        
    }
    
    /**
     * 取消注册消息监听
     * 
     * @param callback 回调处理
     */
    @Override
    public void unregisterMessageHandle(Callback<UnregisterMessageResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        
        Context ctx = MobileSDKInitalCache.getInstance().getCtx();
        if (null == ctx) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
            return;
        }
        // Unbinding happens only when bound is still set. After a disconnect or a failed bind,
        // this step is skipped.
        if (bound) {
            ctx.unbindService(serviceConnection);
            bound = false;
        }
        messageHandle = null;
        // Dropping the handle and the binder here means a later connection must start again from
        // registerMessageHandle.
        taskBinder = null;
        UnregisterMessageResult result = new UnregisterMessageResult();
        result.setSuccess(true);
        // Success is reported whenever a context exists, whether or not a binding was active.
        callback.handle(result);
        
    }
    
    /**
     * 构造消息对象
     * 
     * @param message 消息字符串
     * @return MessageData 消息对象
     * @throws JSONException
     */
    private static MessageData parseMessageData(String message) throws JSONException {
        // Reads the "parameter" object. msgType must equal a MessageType constant name, and
        // msgContent holds a JSON string that is parsed again. Inside it, content and msgEvent
        // become the content and name, and every other key from both levels goes into data. For
        // example, parameter {msgType:T, time:"t",
        // msgContent:"{\"content\":\"hi\",\"msgEvent\":\"E\",\"sn\":\"1\"}"} gives content "hi",
        // name "E" and data {time:"t", sn:"1"}.
        MessageData messageData = new MessageData();
        Map<String, Object> data = new HashMap<String, Object>();
        JSONObject json = new JSONObject(message);
        json = JsonUtil.getJobParam(json, "parameter");
        // 解析消息类型
        try {
            messageData.setMessageType(MessageType.valueOf(JsonUtil.getParameter(json, "msgType")));
        }
        catch (IllegalArgumentException e) {
            // An unknown type name is rethrown as a JSONException, so callers' existing
            // JSONException handlers drop the message.
            throw new JSONException("Unsupported msgType");
        }
        
        // 获取消息内容
        String contentStr = JsonUtil.getParameter(json, "msgContent");
        // 为消息内容设值
        JSONObject jsonContent = new JSONObject(contentStr);
        String content = JsonUtil.getParameter(jsonContent, "content");
        String msgEvent = JsonUtil.getParameter(jsonContent, "msgEvent");
        messageData.setMessageContent(content);
        messageData.setMessageName(msgEvent);
        // 首先构造消息data属性值
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // 跳过msgType和msgContent
            if ("msgType".equals(key) || "msgContent".equals(key)) {
                continue;
            }
            // The outer keys are copied first.
            data.put(key, JsonUtil.getParameter(json, key));
            
        }
        
        Iterator<String> iteratorChild = jsonContent.keys();
        while (iteratorChild.hasNext()) {
            String key = iteratorChild.next();
            // 跳过content和msgEvent
            if ("content".equals(key) || "msgEvent".equals(key)) {
                continue;
            }
            // Inner keys are written after the outer ones, so a key present at both levels ends up
            // with the inner value.
            data.put(key, JsonUtil.getParameter(jsonContent, key));
            
        }
        messageData.setData(data);
        return messageData;
    }
    
    /**
     * 查询消息
     * 
     * @param messageQueryParam 消息查询参数
     * @param callback 回调处理
     */
    @Override
    public void queryMessage(MessageQueryParam messageQueryParam, Callback<List<MessageData>> callback) {
        
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        // Direction and message type are required. The current SN and max count are passed on
        // unchecked.
        if (messageQueryParam == null || messageQueryParam.getDirection() == null
            || messageQueryParam.getMessageType() == null) {
            callback.exception(new ActionException("-5"));
            return;
        }
        
        JSONObject json = MessageWrapper.createQueryMsgPacket(messageQueryParam.getMessageType(),
            messageQueryParam.getCurrentSn(), messageQueryParam.getMaxCount(), messageQueryParam.getDirection());
        // Both queryMessage overloads use 4002, so their replies are parsed by the same MsgList
        // branch in processResult.
        sendRequest(new Request<List<MessageData>>(this, 4002, Request.Method.GET,
            "rest/queryNewFamilyNews?", json, callback));
    }
    
    /**
     * 查询消息
     * 
     * @param messageQueryParam 消息查询参数
     * @param sns 设备Sn
     * @param callback 回调处理
     */
    @Override
    public void queryMessage(MessageQueryParam messageQueryParam, List<String> sns,
        Callback<List<MessageData>> callback) {
        
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        
        // Only a null SN list is rejected. An empty list is sent as is.
        if (messageQueryParam == null || null == sns || messageQueryParam.getMessageType() == null) {
            callback.exception(new ActionException("-5"));
            return;
        }
        
        JSONObject json = MessageWrapper.createQueryMsgPacket(messageQueryParam.getMessageType(), sns);
        sendRequest(new Request<List<MessageData>>(this, 4002, Request.Method.GET,
            "rest/queryNewFamilyNews?", json, callback));
        
    }
    
    /**
     * 发送消息
     * 
     * @param messageBody 消息内容
     * @param callback 回调接口
     */
    @Deprecated
    @Override
    public void sendMessage(String messageBody, Callback<Boolean> callback) {
        
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        
        // The message body is not validated before it is packed.
        JSONObject json = MessageWrapper.createSendMsgPacket(messageBody);
        sendRequest(new Request<Boolean>(this, 4001, Request.Method.GET,
            "rest/notifyMsgToFamily?", json, callback));
    }
    
    /**
     * 设置消息通知配置
     * 
     * @param sn sn
     * @param param 设置参数
     * @param callback 回调处理
     */
    @Override
    public void setMessageSendOption(String sn, SetMessageSendOptionParam param,
        Callback<SetMessageSendOptionResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        
        // Unlike the query and send calls, this needs a logged-in user and fails with -10
        // otherwise.
        if (MobileSDKInitalCache.getInstance().getLoginBean() == null) {
            callback.exception(new ActionException("-10"));
            return;
        }
        // Both SNs must be non-empty and the option list non-null. An empty list passes.
        if (StringUtils.isEmpty(sn) || StringUtils.isEmpty(param.getDeviceSn())
            || param.getMessageSendOptionList() == null) {
            callback.exception(new ActionException("-5"));
            return;
        }
        
        JSONObject json = MessageWrapper.createConfigMsgReport(sn, param);
        // Setting and querying options share the deviceChannel endpoint. Only the service number,
        // 4003 or 4004, decides how the reply is read.
        sendRequest(new Request<SetMessageSendOptionResult>(this, 4003, Request.Method.GET,
            "rest/deviceChannel?", json, callback));
        
    }
    
    /**
     * 获取消息通知配置
     * 
     * @param sn sn
     * @param eventName 事件名称
     * @param callback 回调处理
     */
    @Override
    public void queryMessageSendOption(String sn, String eventName, Callback<MessageSendOptionInfo> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        
        if (MobileSDKInitalCache.getInstance().getLoginBean() == null) {
            callback.exception(new ActionException("-10"));
            return;
        }
        // Both the SN and the event name must be non-empty, or the callback gets -5 and nothing is
        // sent.
        if (StringUtils.isEmpty(sn) || StringUtils.isEmpty(eventName)) {
            callback.exception(new ActionException("-5"));
            return;
        }
        
        JSONObject json = MessageWrapper.createQueryMsgReport(sn, eventName);
        
        sendRequest(new Request<MessageSendOptionInfo>(this, 4004, Request.Method.GET,
            "rest/deviceChannel?", json, callback));
    }
    
}
