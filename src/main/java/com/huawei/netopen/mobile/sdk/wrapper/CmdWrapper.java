/*
 * Builds the JSON request packets that carry configuration and query commands to the ONT. Every
 * public builder makes an outer packet, either one addressed by clientId, token and MAC or an RPC
 * header, plus a separate command object holding a SequenceId, the CmdType and per-command fields.
 * That command object is serialized, UTF-8 encoded and Base64-encoded into the outer packet's
 * Parameter field. Varargs builders take the command name in ac[0] and the MAC in ac[1], with
 * arguments from ac[2] onward; buildCmdBody uses the command name to decide which indexes it
 * reads. JSON and encoding errors are logged, and the packet is returned partly filled.
 */
package com.huawei.netopen.mobile.sdk.wrapper;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.PPPoEAccount;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 封装配置命令，发送给ONT
 *
 * 
 */
public final class CmdWrapper
{
    private static final String logTag = CmdWrapper.class.getName();

    private CmdWrapper()
    {
    }

    //***********    Cmd    ******************

    public static final String GET_WIFI_INFO = "GET_WIFI_INFO";

    /**
     * Each constant's value equals its name and is sent as CmdType; because they are compile-time
     * constants, they can serve as case labels in buildCmdBody's switch.
     */
    public static final String GET_PPPOE_ACCOUNT = "GET_PPPOE_ACCOUNT";

    public static final String SET_WLAN_SSID_ENABLE = "SET_WLAN_SSID_ENABLE";

    public static final String SET_WLAN_SSID_DISABLE = "SET_WLAN_SSID_DISABLE";

    public static final String GET_SERVICE = "GET_SERVICE";

    public static final String QUERY_WAN_INFO = "QUERY_WAN_INFO";

    public static final String QUERY_WAN_NUM = "QUERY_WAN_NUM";

    public static final String SET_PPPOE_ACTION = "SET_PPPOE_ACTION";

    public static final String PING_DIAG_REQ = "PING_DIAG_REQ";

    public static final String PPPOE_DIAG_REQ_BY_WAN = "PPPOE_DIAG_REQ_BY_WAN";

    public static final String GET_PING_RESULT = "GET_PING_RESULT";

    public static final String TRACEROUTE_DIAG_REQ = "TRACEROUTE_DIAG_REQ";

    public static final String GET_TRACEROUTE_RESULT = "GET_TRACEROUTE_RESULT";

    public static final String HTTP_SPEED_TEST_OVER_TESTSERVER = "HTTP_SPEED_TEST_OVER_TESTSERVER";

    public static final String CHECK_PASSWD_PARAM = "CHECK_PASSWD_PARAM";

    public static final String GET_VOIP_REG_STATUS = "GET_VOIP_REG_STATUS";

    public static final String GET_ATTACH_DEVICE_RIGHT = "GET_ATTACH_DEVICE_RIGHT";

    public static final String GET_ONT_NAME = "GET_ONT_NAME";

    public static final String GET_LAN_NET_INFO_EX2 = "GET_LAN_NET_INFO_EX2";

    public static final String GET_LAN_NET_INFO_EX = "GET_LAN_NET_INFO_EX";

    public static final String GET_PONINFORM_REQ = "GET_PONINFORM_REQ";

    public static final String QUERY_SPEEDTEST_STAT_OVER_TESTSERVER = "QUERY_SPEEDTEST_STAT_OVER_TESTSERVER";

    public static final String GET_UPGRADE_VERSION = "GET_UPGRADE_VERSION";

    public static final String QUERY_CPU_INFO = "QUERY_CPU_INFO";

    public static final String QUERY_MEM_INFO = "QUERY_MEM_INFO";

    public static final String INFORM_UPGRADE = "INFORM_UPGRADE";

    public static final String QUERY_SYSTEM_INFO = "QUERY_SYSTEM_INFO";

    public static final String SET_ATTCH_NAME = "SET_ATTCH_NAME";

    /**
     * GET_ATTCH_NAME has no case in buildCmdBody, because getAttchName builds that command itself
     * with a list of MACs.
     */
    public static final String GET_ATTCH_NAME = "GET_ATTCH_NAME";

    public static final String HG_LOCAL_RECOVERY = "HG_LOCAL_RECOVERY";

    public static final String HG_COMMAND_REBOOT = "HG_COMMAND_REBOOT";

    public static final String GET_WLAN_ATTACH_INFO = "GET_WLAN_ATTACH_INFO";

    public static final String GET_STA_TRAFFIC = "GET_STA_TRAFFIC";

    public static final String GET_AP_TRAFFIC_INFO = "GET_AP_TRAFFIC_INFO";

    public static final String GET_PON_TRAFFIC = "GET_PON_TRAFFIC";

    public static final String GET_PON_STATUS = "GET_PON_STATUS";

    public static final String GET_CLOUD_STATUS = "GET_CLOUD_STATUS";

    public static final String GET_LED_STATUS = "GET_LED_STATUS";

    public static final String SET_LED_STATUS = "SET_LED_STATUS";

    public static final String GET_ATTACH_DEVICE_BANDWIDTH = "GET_ATTACH_DEVICE_BANDWIDTH";

    public static final String SET_ATTACH_SPEEDUP = "SET_ATTACH_SPEEDUP";

    public static final String GET_ATTACH_SPEEDUP = "GET_ATTACH_SPEEDUP";

    public static final String GET_TIME_DURATION = "GET_TIME_DURATION";

    public static final String SET_ATTCH_PARENTAL_CTRL = "SET_ATTCH_PARENTAL_CTRL";

    public static final String GET_ATTCH_PARENTAL_CTRL = "GET_ATTCH_PARENTAL_CTRL";

    public static final String GET_PARENTAL_CTRL_TEMPLATES_LIST = "GET_PARENTAL_CTRL_TEMPLATES_LIST";

    public static final String GET_PARENTAL_CTRL_TEMPLATE = "GET_PARENTAL_CTRL_TEMPLATE";

    public static final String DEL_PARENTAL_CTRL_TEMPLATE = "DEL_PARENTAL_CTRL_TEMPLATE";

    public static final String SET_WIFI_TRANSMITPOWER_LEVEL = "SET_WIFI_TRANSMITPOWER_LEVEL";

    public static final String SET_HG_WIFI_TIMER = "SET_HG_WIFI_TIMER";

    public static final String GET_GUEST_SSID = "GET_GUEST_SSID";

    public static final String SET_WIFI_INFO = "SET_WIFI_INFO";

    public static final String GET_LAN_PARAMETER = "GET_LAN_PARAMETER";

    public static final String SET_GUEST_SSID = "SET_GUEST_SSID";

    public static final String SET_ATTACH_DEVICE_RIGHT = "SET_ATTACH_DEVICE_RIGHT";

    public static final String SET_ATTACH_DEVICE_BANDWIDTH = "SET_ATTACH_DEVICE_BANDWIDTH";

    public static final String SET_ONT_NAME = "SET_ONT_NAME";

    public static final String SET_AP_CHANNEL = "SET_AP_CHANNEL";

    public static final String SET_AP_AUTO_CHANNEL = "SET_AP_AUTO_CHANNEL";

    public static final String OSGI_QUERY_BUNDLE_STATE = "OSGI_QUERY_BUNDLE_STATE";

    public static final String GET_SYNC_WIFISWITCH_TO_EXTAP = "GET_SYNC_WIFISWITCH_TO_EXTAP";

    public static final String SET_SYNC_WIFISWITCH_TO_EXTAP = "SET_SYNC_WIFISWITCH_TO_EXTAP";

    /**
     * SET_PPPOE_ACCOUNT has no case in buildCmdBody; createSetPPPoEAccountPacket builds that
     * command with its own fields.
     */
    public static final String SET_PPPOE_ACCOUNT = "SET_PPPOE_ACCOUNT";

    public static final String GET_HG_SYSTEM_INFO = "GET_HG_SYSTEM_INFO";

    public static final String GET_WIFI_TRANSMITPOWER_LEVEL = "GET_WIFI_TRANSMITPOWER_LEVEL";

    /**
     * @param pMac 设备Mac
     * @return JSONObject
     * @brief 构建插件Plugin PlugMAC
     */
    private static JSONObject buildPluginPacket(String pMac)
    {
        // Outer packet for getCommond: the clientId and token stored in shared preferences, the
        // target MAC and a fixed plugin name.
        JSONObject body = new JSONObject();
        try
        {
            body.put("clientId", BaseSharedPreferences.getString("clientId"));
            body.put("token", BaseSharedPreferences.getString("token"));
            body.put("MAC", pMac);
            body.put("PluginName", "plugin_manage_huawei_ont");
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "JSONException", e);
        }
        return body;
    }

    /**
     * @param mac 设备Mac
     * @return JSONObject
     * @brief 构建带MAC的请求报文
     */
    private static JSONObject buildMacPacket(String mac)
    {
        // Same as buildPluginPacket without the plugin name; getGetCommond and getAttchName wrap
        // their commands in it.
        JSONObject body = new JSONObject();
        try
        {
            body.put("clientId", BaseSharedPreferences.getString("clientId"));
            body.put("token", BaseSharedPreferences.getString("token"));
            body.put("MAC", mac);
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "JSONException", e);
        }
        return body;
    }

    /**
     * @return JSONObject
     * @brief 构建发往ONT插件的RPC报文头
     */
    private static JSONObject buildOntRpcPacket()
    {
        // Header for commands sent through getCommondOnt and createSetPPPoEAccountPacket. It holds
        // no MAC, clientId or token, only a method, a fresh ID from Util.createID, the plugin name
        // and a version, so the token has to go inside the encoded command instead.
        JSONObject ontRpcPacket = new JSONObject();
        try
        {
            ontRpcPacket.put("RPCMethod", "Post1");
            ontRpcPacket.put("ID", Util.createID());
            ontRpcPacket.put("Plugin_Name", "plugin_manage_huawei_ont");
            ontRpcPacket.put("Version", "1.0");
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "JSONException", e);
        }
        return ontRpcPacket;
    }

    /**
     * @param ac 指令
     * @return JSONObject
     * @brief 构建命令请求报文
     */
    public static JSONObject getCommond(String... ac)
    {
        // ac needs at least two elements, ac[0] the command and ac[1] the MAC for the outer
        // packet; a shorter array throws an ArrayIndexOutOfBoundsException, which neither handler
        // catches.
        JSONObject body = buildPluginPacket(ac[1]);
        try
        {
            JSONObject cmd = buildCmdBody(ac);
            // The command fields travel as one opaque Base64 string; if buildCmdBody throws a
            // JSONException, the packet is returned without a Parameter.
            body.put("Parameter", Base64.encode(cmd.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "JSONException", e);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(logTag, "UnsupportedEncodingException", e);
        }
        return body;
    }

    /**
     * Same as getCommond, but wrapped by buildMacPacket, so the outer packet has no plugin name.
     */
    public static JSONObject getGetCommond(String... ac)
    {
        JSONObject body = buildMacPacket(ac[1]);
        try
        {
            JSONObject cmd = buildCmdBody(ac);
            body.put("Parameter", Base64.encode(cmd.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "JSONException", e);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(logTag, "UnsupportedEncodingException", e);
        }
        return body;
    }

    /**
     * The same packet as getGetCommond(String...), with the command apart from its arguments
     * (args[0] is the MAC).
     */
    public static JSONObject getGetCommond(String cmd, String[] args)
    {
        // withCmd returns one String[], which binds directly to the varargs overload, so this call
        // does not recurse into itself.
        return getGetCommond(withCmd(cmd, args));
    }

    public static JSONObject getCommondOnt(String cmd, String[] args)
    {
        return getCommondOnt(withCmd(cmd, args));
    }

    /**
     * Prepends cmd to args: cmd "GET_WIFI_INFO" with args {"m1", "1"} yields {"GET_WIFI_INFO",
     * "m1", "1"}, the layout buildCmdBody expects; an empty args gives a one-element array, which
     * fails with an ArrayIndexOutOfBoundsException at ac[1] in getGetCommond.
     */
    private static String[] withCmd(String cmd, String[] args)
    {
        String[] ac = new String[args.length + 1];
        ac[0] = cmd;
        System.arraycopy(args, 0, ac, 1, args.length);
        return ac;
    }

    /**
     * Unlike getCommond, this method does not read ac[1], since the RPC header holds no MAC;
     * buildCmdBody still starts its arguments at ac[2], so callers keep a slot at ac[1].
     */
    public static JSONObject getCommondOnt(String... ac)
    {
        JSONObject body = buildOntRpcPacket();
        try
        {
            JSONObject cmd = buildCmdBody(ac);
            // The local token is added to the command object before encoding, because the RPC
            // header built above has no token field.
            String localToken = BaseSharedPreferences.getString("local_token");
            cmd.put("Token", localToken);
            body.put("Parameter", Base64.encode(cmd.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "JSONException", e);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(logTag, "UnsupportedEncodingException", e);
        }
        return body;
    }

    /**
     * @param ac 指令
     * @return JSONObject
     * @brief 构建命令报文。
     */
    private static JSONObject buildCmdBody(String... ac) throws JSONException
    {
        // Reads the command name from ac[0] and, depending on it, fixed argument positions from
        // ac[2] onward, never ac[1]. Each case needs enough elements, for example eight for
        // PING_DIAG_REQ and nine for SET_WIFI_INFO; a shorter array throws an
        // ArrayIndexOutOfBoundsException out of every caller, and a null command throws a
        // NullPointerException at the switch.
        JSONObject body = new JSONObject();
        String cmd = ac[0];
        body.put("SequenceId", SecurityUtils.getSequenceId());
        body.put("CmdType", cmd);
        // Commands with no case here, such as GET_LED_STATUS, GET_TIME_DURATION or
        // GET_PARENTAL_CTRL_TEMPLATES_LIST, reach default and, like the empty cases, get only
        // SequenceId and CmdType.
        switch (cmd)
        {
            /**
             * 根据WAN名称获取宽带账号
             */
            case GET_PPPOE_ACCOUNT:
                body.put("WANName", ac[2]);
                break;
            case GET_WIFI_INFO:
            case SET_WLAN_SSID_ENABLE:
            case SET_WLAN_SSID_DISABLE:
                // The SSID index is sent as the string given, not converted to a number.
                body.put("SSIDIndex", ac[2]);
                break;
            case SET_PPPOE_ACTION:
                body.put("WANName", ac[2]);
                body.put("Action", ac[3]);
                break;
            case GET_SERVICE:
                break;
            case PPPOE_DIAG_REQ_BY_WAN:
            case QUERY_WAN_INFO:
                body.put("WANName", ac[2]);
                break;
            case QUERY_WAN_NUM:
                break;
            case PING_DIAG_REQ:
                // For {PING_DIAG_REQ, m1, d, w, l, t, u, p}, d becomes Dest, w WANName, l leng, t
                // time, u USER and p PASSWORD, all as strings inside the Base64 Parameter.
                body.put("Dest", ac[2]);
                body.put("WANName", ac[3]);
                body.put("leng", ac[4]);
                body.put("time", ac[5]);
                body.put("USER", ac[6]);
                body.put("PASSWORD", ac[7]);
                break;
            case GET_PING_RESULT:
            case GET_TRACEROUTE_RESULT:
                body.put("USER", ac[2]);
                body.put("PASSWORD", ac[3]);
                break;
            case TRACEROUTE_DIAG_REQ:
                body.put("Dest", ac[2]);
                body.put("WANName", ac[3]);
                body.put("USER", ac[4]);
                body.put("PASSWORD", ac[5]);
                break;
            case HTTP_SPEED_TEST_OVER_TESTSERVER:
                body.put("testURL", ac[2]);
                body.put("reportURL", ac[3]);
                body.put("downloadURL", ac[4]);
                body.put("testMode", ac[5]);
                break;
            case CHECK_PASSWD_PARAM:
                break;
            case GET_ATTACH_DEVICE_RIGHT:
                break;
            case GET_ONT_NAME:
                break;
            case SET_ONT_NAME:
            case DEL_PARENTAL_CTRL_TEMPLATE:
            case GET_PARENTAL_CTRL_TEMPLATE:
                body.put("Name", ac[2]);
                break;
            case GET_LAN_NET_INFO_EX2:
                // EX2 asks for QueryType ALL along with an empty MAC array, whereas
                // GET_LAN_NET_INFO_EX and GET_ATTCH_PARENTAL_CTRL send only the empty array, which
                // serializes as MAC: [].
                body.put("QueryType", "ALL");
                JSONArray hostUpdateListArray = new JSONArray();
                body.put("MAC", hostUpdateListArray);
                break;
            case GET_LAN_NET_INFO_EX:
            case GET_ATTCH_PARENTAL_CTRL:
                JSONArray hostUpdateList = new JSONArray();
                body.put("MAC", hostUpdateList);
                break;
            case GET_PONINFORM_REQ:
                break;
            case QUERY_SPEEDTEST_STAT_OVER_TESTSERVER:
                break;
            case QUERY_CPU_INFO:
                break;
            case QUERY_MEM_INFO:
                break;
            case INFORM_UPGRADE:
                break;
            case QUERY_SYSTEM_INFO:
                break;
            case SET_ATTCH_NAME:
                // Here ac[1] addresses the outer packet and ac[2] names the attached device:
                // {SET_ATTCH_NAME, m1, m2, "TV"} puts MAC m2 and Name "TV" in the command, while
                // the outer MAC stays m1.
                body.put("MAC", ac[2]);
                body.put("Name", ac[3]);
                break;
            case HG_LOCAL_RECOVERY:
                break;
            case HG_COMMAND_REBOOT:
                break;
            case GET_WLAN_ATTACH_INFO:
                break;
            case GET_STA_TRAFFIC:
                break;
            case GET_AP_TRAFFIC_INFO:
            case GET_ATTACH_DEVICE_BANDWIDTH:
            case GET_ATTACH_SPEEDUP:
                body.put("MAC", ac[2]);
                break;
            case GET_PON_TRAFFIC:
                break;
            case GET_PON_STATUS:
                break;
            case GET_CLOUD_STATUS:
                break;
            case SET_ATTCH_PARENTAL_CTRL:
                body.put("MAC", ac[2]);
                body.put("TemplateName", ac[3]);
                break;
            case SET_WIFI_TRANSMITPOWER_LEVEL:
                body.put("TransmitPowerLevel", ac[2]);
                break;
            case SET_HG_WIFI_TIMER:
                body.put("Enable", ac[2]);
                body.put("StartTime", ac[3]);
                body.put("EndTime", ac[4]);
                break;
            case GET_GUEST_SSID:
                break;
            case SET_WIFI_INFO:
                // Needs nine elements; all seven settings are sent as strings from these fixed
                // indexes.
                body.put("SSIDIndex", ac[2]);
                body.put("SSID", ac[3]);
                body.put("PWD", ac[4]);
                body.put("ENCRYPT", ac[5]);
                body.put("PowerLevel", ac[6]);
                body.put("Channel", ac[7]);
                body.put("Enable", ac[8]);
                break;
            case GET_LAN_PARAMETER:
                break;
            case SET_LED_STATUS:
                body.put("LEDStatus", ac[2]);
                break;
            case SET_ATTACH_DEVICE_RIGHT:
                body.put("MAC", ac[2]);
                body.put("InternetAccessRight", ac[3]);
                break;
            case SET_ATTACH_DEVICE_BANDWIDTH:
                body.put("MAC", ac[2]);
                body.put("UsBandwidth", ac[3]);
                body.put("DsBandwidth", ac[4]);
                break;
            case SET_ATTACH_SPEEDUP:
                body.put("MAC", ac[2]);
                body.put("Speedup", ac[3]);
                break;
            case OSGI_QUERY_BUNDLE_STATE:
                break;
            case SET_SYNC_WIFISWITCH_TO_EXTAP:
                body.put("Enable", ac[2]);
                break;
            case SET_GUEST_SSID:
                body.put("SSID", ac[2]);
                body.put("PWD", ac[3]);
                // Duration is the only field parsed to a number, so "30" becomes 30; ac[4] must be
                // a decimal int, since a NumberFormatException is not caught by any caller and
                // escapes the builder.
                body.put("Duration", Integer.parseInt(ac[4]));
                body.put("Enable", ac[5]);
                break;
            case GET_SYNC_WIFISWITCH_TO_EXTAP:
                break;
            case GET_HG_SYSTEM_INFO:
                break;
            case GET_WIFI_TRANSMITPOWER_LEVEL:
                break;
            // SET_AP_CHANNEL takes a single RFBand with a Channel, while SET_AP_AUTO_CHANNEL takes
            // RFBands with a Mode; both target the MAC in ac[2].
            case SET_AP_CHANNEL:
                body.put("MAC", ac[2]);
                body.put("RFBand", ac[3]);
                body.put("Channel", ac[4]);
                break;
            case SET_AP_AUTO_CHANNEL:
                body.put("MAC", ac[2]);
                body.put("RFBands", ac[3]);
                body.put("Mode", ac[4]);
                break;
            default:
                break;
        }
        return body;
    }

    /**
     * Builds GET_ATTCH_NAME outside buildCmdBody because its MAC field is a list rather than one
     * string; pMac addresses the outer packet, and a null macList is sent as an empty array.
     */
    public static JSONObject getAttchName(String pMac, List<String> macList)
    {
        JSONObject body = buildMacPacket(pMac);
        JSONObject detail = new JSONObject();
        try
        {
            detail.put("SequenceId", SecurityUtils.getSequenceId());
            detail.put("CmdType", GET_ATTCH_NAME);
            JSONArray macArray;
            if (macList != null)
            {
                // new JSONArray(Collection) holds the list's entries in iteration order.
                macArray = new JSONArray(macList);
            }
            else
            {
                macArray = new JSONArray();
            }
            detail.put("MAC", macArray);
            body.put("Parameter", Base64.encode(detail.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "JSONException", e);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(logTag, "UnsupportedEncodingException", e);
        }
        return body;
    }

    /**
     * Builds SET_PPPOE_ACCOUNT under an RPC header, as getCommondOnt does, with fields taken from
     * account; account must be non-null and return a dial mode, or a NullPointerException escapes,
     * because only JSON and encoding errors are caught.
     */
    public static JSONObject createSetPPPoEAccountPacket(String mac, PPPoEAccount account)
    {
        JSONObject body = buildOntRpcPacket();
        JSONObject detail = new JSONObject();
        try
        {
            detail.put("Token", BaseSharedPreferences.getString("local_token"));
            detail.put("SequenceId", SecurityUtils.getSequenceId());
            detail.put("CmdType", CmdWrapper.SET_PPPOE_ACCOUNT);
            detail.put("WANName", account.getWanName());
            detail.put("Account", account.getAccount());
            // The password is not sent as typed: it is encrypted with a key that
            // SecurityUtils.getONTEncryptKey derives from the gateway admin password cached at
            // call time, while DialMode goes by its name.
            detail.put("Password", SecurityUtils.encryptONT(account.getPassword(), SecurityUtils.getONTEncryptKey(MobileSDKInitalCache.getInstance().getGatewayAdminPassword())));
            detail.put("DialMode", account.getDialMode().getName());
            detail.put("IdleTime", account.getIdleTime());
            body.put("Parameter", Base64.encode(detail.toString().getBytes("UTF-8")));
        }
        catch (JSONException e)
        {
            Logger.error(logTag, "JSONException", e);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(logTag, "UnsupportedEncodingException", e);
        }
        return body;
    }
}
