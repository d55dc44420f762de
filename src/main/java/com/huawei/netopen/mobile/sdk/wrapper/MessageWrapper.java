/*
 * Builds JSON request bodies for sending chat messages, querying the message queue and reading or
 * setting a device's message-report options. Each public method starts a new JSONObject and fills
 * in the session token and client ID read from shared preferences; most also add a family ID taken
 * from the cached login bean. The send packet Base64-encodes its command fields into a single
 * string field. The two report methods build an inner command object and pass it to getFarHead,
 * which Base64-encodes it inside a pass-through envelope addressed by MAC. A JSONException is
 * logged rather than thrown, and the partly filled object is returned.
 */
package com.huawei.netopen.mobile.sdk.wrapper;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.service.message.pojo.Direction;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageQueryMode;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageSendOption;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageSendOptionTypeEnum;
import com.huawei.netopen.mobile.sdk.service.message.pojo.MessageType;
import com.huawei.netopen.mobile.sdk.service.message.pojo.SetMessageSendOptionParam;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息相关HTTP内容封装类
 * 
 */
public final class MessageWrapper {
    
    /**
     * 加载LOG使用
     */
    private static final String TAG = MessageWrapper.class.getName();
    
    /**
     * 私有无参构造器
     */
    private MessageWrapper() {
        
    }
    
    /**
     * 创建推送消息HTTP内容
     * @param messageData
     * @return
     */
    public static JSONObject createSendMsgPacket(String messageData) {
        // The outer object carries the session fields; the inner object holds the chat command and
        // is serialized and Base64-encoded below rather than nested as JSON.
        JSONObject jsonObject = new JSONObject();
        JSONObject paramJsonObject = new JSONObject();
        try {
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
            // With no cached login bean the familyID key is left out entirely; with a bean whose
            // family ID is empty, an explicit empty string is sent so the key is still present.
            if (null != loginBean) {
                String familyID = loginBean.getFamilyId();
                if (StringUtils.isEmpty(familyID)) {
                    jsonObject.put("familyID", "");
                } else {
                    jsonObject.put("familyID", familyID);
                }
            }
            // The IMEI is read from shared preferences under the key "telIMEI".
            jsonObject.put("IMEI", BaseSharedPreferences.getString("telIMEI"));
            
            paramJsonObject.put("CmdType", "NOTIFY_CHAT_INFO");
            paramJsonObject.put("chatInfo", messageData);
            // The chat type is fixed at "0" for every message built here.
            paramJsonObject.put("chatType", "0");
            // The inner object becomes JSON text and then Base64, so the server receives
            // "parameter" as one opaque string, e.g.
            // {"CmdType":"NOTIFY_CHAT_INFO","chatInfo":...,"chatType":"0"} encoded.
            jsonObject.put("parameter", SecurityUtils.encodeBase64(paramJsonObject.toString()));
        }
        catch (JSONException e) {
            // A failure at any put stops filling, so the returned object holds only the keys set
            // before it.
            Logger.error(TAG, "JSONException", e);
        }
        return jsonObject;
    }
    
    /**
     * 创建查询消息队列HTTP内容(按编号或标签)
     * @param messageType
     * @param messageSN
     * @param messageLabel
     * @param direction
     * @return
     */
    public static JSONObject createQueryMsgPacket(MessageType messageType, long messageSN, long messageLabel,
            Direction direction) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
            if (null != loginBean) {
                String familyID = loginBean.getFamilyId();
                if (StringUtils.isEmpty(familyID)) {
                    // This packet names the key "familyId", while the send packet uses "familyID".
                    jsonObject.put("familyId", "");
                } else {
                    jsonObject.put("familyId", familyID);
                }
            }
            // Query mode is chosen from direction and SN: BACK with SN -1 gives mode ZERO and no
            // referenceSN; BACK with e.g. SN 42 gives mode ONE with referenceSN 42; any other
            // direction gives mode ZERO with referenceSN, even when the SN is -1.
            if (Direction.BACK == direction) {
                if (-1 == messageSN) {
                    jsonObject.put("queryMode", MessageQueryMode.ZERO.getValue());
                } else {
                    jsonObject.put("queryMode", MessageQueryMode.ONE.getValue());
                    jsonObject.put("referenceSN", messageSN);
                }
            } else {
                jsonObject.put("queryMode", MessageQueryMode.ZERO.getValue());
                jsonObject.put("referenceSN", messageSN);
            }
            
            // The message type is sent as its toString() text.
            jsonObject.put("msgType", messageType.toString());
        }
        catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        return jsonObject;
    }
    
    /**
     * 创建查询消息队列HTTP内容(按多个编号)
     * @param messageType
     * @param snList
     * @return
     */
    public static JSONObject createQueryMsgPacket(MessageType messageType, List<String> snList) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
            if (null != loginBean) {
                String familyID = loginBean.getFamilyId();
                if (StringUtils.isEmpty(familyID)) {
                    jsonObject.put("familyId", "");
                } else {
                    jsonObject.put("familyId", familyID);
                }
            }
            // Mode TWO marks a lookup by an explicit list of SNs instead of a reference SN and
            // direction.
            jsonObject.put("queryMode", MessageQueryMode.TWO.getValue());
            jsonObject.put("msgType", messageType.toString());
            jsonObject.put("snList", snList);
        }
        catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        return jsonObject;
    }
    
    /**
     * 创建消息配置上报HTTP内容
     * @param mac
     * @param setMessageSendOptionParam
     * @return
     */
    public static JSONObject createConfigMsgReport(String mac, SetMessageSendOptionParam setMessageSendOptionParam) {
        JSONObject jsonObject = new JSONObject();
        
        // Both values are read from the parameter object before the try block, so only JSON errors
        // are caught below.
        String deviceSn = setMessageSendOptionParam.getDeviceSn();
        List<MessageSendOption> messageSendOptionList = setMessageSendOptionParam.getMessageSendOptionList();
        
        try {
            
            JSONArray eventlistArray = new JSONArray();
            // Each non-null option becomes one {"name","switch","type"} entry; null entries are
            // skipped, so eventList can be shorter than the input list.
            for (MessageSendOption messageSendOption : messageSendOptionList) {
                if (null == messageSendOption) {
                    continue;
                }
                
                String name = messageSendOption.getName();
                boolean switchOn = messageSendOption.isSwitch();
                Set<MessageSendOptionTypeEnum> typeSet = messageSendOption.getTypeSet();
                JSONArray typeArray = new JSONArray();
                // Type names are the enum constant names, in the set's iteration order; null
                // members are dropped.
                for (MessageSendOptionTypeEnum messageSendEnum : typeSet) {
                    if (null == messageSendEnum) {
                        continue;
                    }
                    typeArray.put(messageSendEnum.name());
                }
                
                JSONObject sendOption = new JSONObject();
                sendOption.put("name", name);
                // The boolean switch is sent as text: true gives "OPEN", false gives "CLOSE".
                sendOption.put("switch", switchOn ? "OPEN" : "CLOSE");
                sendOption.put("type", typeArray);
                eventlistArray.put(sendOption);
            }
            
            // SequenceId is taken from Util.createSequenceID() when the packet is built.
            jsonObject.put("SequenceId", Util.createSequenceID());
            jsonObject.put("CmdType", "deviceManager.configMessageReport");
            jsonObject.put("sn", deviceSn);
            jsonObject.put("eventList", eventlistArray);
        }
        catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        
        // The command object is returned only inside the pass-through envelope, never on its own.
        return getFarHead(mac, jsonObject);
    }
    
    /**
     * 创建查询消息上报配置HTTP内容
     * @param mac
     * @param sn
     * @return
     */
    public static JSONObject createQueryMsgReport(String mac, String sn) {
        // The query command carries only the sequence ID, command type and device SN before being
        // wrapped by getFarHead.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SequenceId", Util.createSequenceID());
            jsonObject.put("CmdType", "deviceManager.queryMessageReport");
            jsonObject.put("sn", sn);
        }
        catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        
        return getFarHead(mac, jsonObject);
    }
    
    /**
     * 创建透传HTTP内容
     * @param mac
     * @param jsonObject
     * @return
     */
    public static JSONObject getFarHead(String mac, JSONObject jsonObject) {
        // The envelope holds the session fields, the target MAC, the family ID, a fixed RPC method
        // and plugin name, and the Base64 command under "Parameter".
        JSONObject retJsonObject = new JSONObject();
        try {
            retJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            retJsonObject.put("token", BaseSharedPreferences.getString("token"));
            retJsonObject.put("MAC", mac);
            retJsonObject.put("familyID", MobileSDKInitalCache.getInstance().getLoginBean().getFamilyId());
            retJsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            retJsonObject.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");
            // The command is serialized to JSON text, encoded as UTF-8 bytes and then Base64;
            // UTF-8 must be supported by every Java platform, so the second catch below exists
            // only to satisfy the checked exception.
            retJsonObject.put("Parameter", Base64.encode(jsonObject.toString().getBytes("UTF-8")));
        }
        catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "UnsupportedEncodingException", e);
        }
        return retJsonObject;
    }
    
}
