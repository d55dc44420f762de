/*
 * Builds request packets for an ONT plugin: a bind search and two forms of password check.
 * createBasePacket makes the shared envelope, with RPC method, generated ID, plugin name and
 * version. Each public method then builds a parameter object holding a command type and a sequence
 * ID, serializes it, encodes it as UTF-8 and stores it Base64-encoded under "Parameter". Errors
 * are logged, and the partly filled packet is returned.
 */
package com.huawei.netopen.mobile.sdk.wrapper;

import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.utils.Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ONT插件的一些HTTP协议帮助类
 *
 */
public final class OntWrapper {

    /**
     * 加载LOG使用
     */
    private static final String TAG = OntWrapper.class.getName();

    /**
     * 私有无参构造器
     */
    private OntWrapper() {
    }

    /**
     * Makes a new envelope on each call, with its ID from Util.createID(), so every packet gets
     * its own ID and callers can add "Parameter" without touching other packets.
     */
    private static JSONObject createBasePacket() {
        JSONObject data = new JSONObject();
        try {
            data.put("RPCMethod", "Post1");
            data.put("ID", Util.createID());
            data.put("Plugin_Name", "plugin_manage_huawei_ont");
            data.put("Version", "1.0");
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return data;
    }

    public static JSONObject getBindSearchPacket() {
        JSONObject data = createBasePacket();
        JSONObject parameter = new JSONObject();
        try {
            // The bind search command carries only its type and a sequence ID.
            parameter.put("CmdType", "BIND_SEARCH");
            parameter.put("SequenceId", Util.createSequenceID());
            data.put("Parameter", Base64.encode(parameter.toString().getBytes("UTF-8")));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        } catch (UnsupportedEncodingException e) {
            // This encoding failure is logged at info level, unlike the other catches, which log
            // at error.
            Logger.info(TAG, "UnsupportedEncodingException", e);
        }
        return data;
    }

    /**
     * 创建按令牌校验密码的HTTP内容
     *
     * @param token
     * @return
     */
    public static JSONObject checkPasswdParamPacket(String token) {
        JSONObject data = createBasePacket();
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("CmdType", "CHECK_PASSWD_PARAM");
            parameter.put("SequenceId", Util.createSequenceID());
            // This form identifies the check by a token alone.
            parameter.put("Token", token);
            data.put("Parameter", Base64.encode(parameter.toString().getBytes("UTF-8")));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "", e);
        }
        return data;
    }

    /**
     * 创建按用户名和密码校验密码的HTTP内容
     *
     * @param user
     * @param passwd
     * @return
     */
    public static JSONObject checkPasswdParamPacket(String user, String passwd) {
        JSONObject data = createBasePacket();
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("CmdType", "CHECK_PASSWD_PARAM");
            parameter.put("SequenceId", Util.createSequenceID());
            // This form sends the credentials under the keys "USER" and "PassWD" inside the Base64
            // parameter.
            parameter.put("USER", user);
            parameter.put("PassWD", passwd);
            data.put("Parameter", Base64.encode(parameter.toString().getBytes("UTF-8")));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "", e);
        }
        return data;
    }
}
