/*
 * Builds the request bodies for reading and changing notification settings. createBasePacket
 * supplies the token and client ID from shared preferences; the get packet adds the family ID; the
 * set packet starts from the get packet and adds the SMS and email flags. Errors are logged and
 * the partly filled object is returned.
 */
package com.huawei.netopen.mobile.sdk.wrapper;

import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.service.system.pojo.NotificationStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 系统API相关的接口封装
 */
public final class SystemWrapper {

    /**
     * LOG使用
     */
    private static final String TAG = SystemWrapper.class.getName();

    /**
     * 私有构造方法
     */
    private SystemWrapper() {

    }

    /**
     * 获取通知配置的HTTP封装
     *
     * @param familyId
     * @return
     */
    public static JSONObject createGetNotificationConfigPacket(String familyId) {
        JSONObject data = createBasePacket();
        try {
            // org.json's put removes the key when the value is null, so a null familyId leaves the
            // key out.
            data.put("familyId", familyId);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return data;
    }

    /**
     * 设置通知配置的HTTP封装
     *
     * @param familyId
     * @param smsStatus
     * @param emailStatus
     * @return
     */
    public static JSONObject createSetNotificationConfigPacket(String familyId, NotificationStatus smsStatus,
                                                               NotificationStatus emailStatus) {
        // Reusing the get packet gives the set packet the same token, clientId and familyId; each
        // flag is added only when non-null, using the enum constant name, e.g. sms given and email
        // null gives only "smsNotifyFalg".
        JSONObject data = SystemWrapper.createGetNotificationConfigPacket(familyId);
        try {
            if (smsStatus != null) {
                data.put("smsNotifyFalg", smsStatus.name());
            }
            if (emailStatus != null) {
                data.put("emailNotifyFalg", emailStatus.name());
            }

        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return data;
    }

    /**
     * 创建基础的 HTTP 封装
     *
     * @return
     */
    private static JSONObject createBasePacket() {
        // Creates a new object on each call, so each packet can be extended without affecting
        // others.
        JSONObject data = new JSONObject();
        try {
            data.put("token", BaseSharedPreferences.getString("token"));
            data.put("clientId", BaseSharedPreferences.getString("clientId"));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return data;
    }

}
