/*
 * Talks to the home gateway reached over the phone's Wi-Fi. The gateway address comes from the
 * Wi-Fi DHCP info. Requests are JSON packets whose "Parameter" field holds Base64-encoded JSON,
 * and replies are unwrapped from their Base64 "return_Parameter" field. Every outgoing packet
 * first goes through refreshMessageToken, which puts in the stored "local_token" when it differs
 * from the packet's own token. bindSearch probes the gateway and saves what it learns in shared
 * preferences: "OntSupportSSL", "MobileOnt", "ChallengeCode" and "LOCAL_ONT_MAC". Later sends and
 * getOntTokenByPwd read those values back, so bindSearch is expected to run before them.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.OntWrapper;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.tcp.TCPUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkUtils {
    public static final int NONE = 0;

    public static final int WIFI = 1;

    public static final int MOBILE = 2;

    /**
     * The retry loops test "i <= RETRY_TIMES" after incrementing i, so a value of 1 allows at most
     * two attempts per send.
     */
    public static final int RETRY_TIMES = 1;

    /**
     * Passed to TCPUtils as the timeout for ordinary requests; the probe and password requests use
     * BIND_SEARCH_TIMEOUT instead.
     */
    public static final int TRANS_TIMEOUT = 10 * 1000;

    public static final int BIND_SEARCH_TIMEOUT = 3 * 1000;

    public static final String SPLIT_STR = "}\r\n\r\n";

    /**
     * Gateway port used by every send here except the photo overload, which takes its port as an
     * argument.
     */
    public static final int PORT = 17998;

    private final static String TAG = "NetworkUtils";

    private NetworkUtils() {
    }

    /**
     * 判斷網絡 ,0: 無网络; 1: wifi网络; 2: 移动网络
     */
    public static int getNetworkState(Context context) {
        // CONNECTING counts the same as CONNECTED, so a network that is still coming up already
        // reports MOBILE or WIFI.
        int stateCode = NONE;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        /*
         * If both networks (mobile, wifi) are available, mobile network takes priority.
         */
        if (null != mobNetInfo) {
            NetworkInfo.State mobState = mobNetInfo.getState();
            if (null != mobState
                    && (NetworkInfo.State.CONNECTED == mobState || NetworkInfo.State.CONNECTING == mobState)) {
                return MOBILE;
            }
        }
        if (null != wifiNetInfo) {
            NetworkInfo.State wifiState = wifiNetInfo.getState();
            if (null != wifiState
                    && (NetworkInfo.State.CONNECTED == wifiState || NetworkInfo.State.CONNECTING == wifiState)) {
                stateCode = WIFI;
            }
        }
        return stateCode;
    }

    /**
     * 是否有可用网络（WLAN或移动网络）
     */
    public static boolean isNetworkNormal(Context context) {
        return getNetworkState(context) != NONE;
    }

    /**
     * 和路由器通信
     */
    public static synchronized String sendMessage(String host, String Str) {
        // The synchronized modifier locks on the class, so these high-level sends run one at a
        // time. An empty host or an empty reply returns "" at once. A LOCAL_AUTH_FAIL reply starts
        // one local re-authentication and then a single resend.
        String retString = "";
        if (StringUtils.isEmpty(host)) {
            return retString;
        }

        retString = sendMessage(host, Str, TRANS_TIMEOUT, Util.isOntSupportSSL());
        if (StringUtils.isEmpty(retString)) {
            return retString;
        }

        if (checkAuthFailed(retString)) {
            try {
                JSONObject bindReqJso = new JSONObject(Str);
                // 获取参数
                String parameter = bindReqJso.getString("Parameter");
                JSONObject parameterJso = new JSONObject(Util
                        .byte2String(Base64.decode(parameter)));
                String cmdType = JsonUtil.getParameter(parameterJso, "CmdType");
                // These two commands are the password check and the probe themselves, so their
                // failure reply is returned as is rather than starting the re-authentication
                // below.
                if ("CHECK_PASSWD_PARAM".equals(cmdType) || "BIND_SEARCH".equals(cmdType)) { // 排除特殊指令
                    return retString;
                }

                // The message is posted while this lock is held, and wait() only releases it once
                // waiting has begun. Whoever finishes authentication must call notify on this same
                // executor object while holding its lock, so a notify cannot arrive before the
                // wait. Until that notify comes, this thread stays blocked.
                synchronized (ThreadUtils.getSingleExecutorservice()) {// 避免启动多个AUTH_CHECK
                    // 通知主线程进行本地认证，并等待认证结束
                    BaseApplication.getInstance().mainHandler.sendEmptyMessage(BaseApplication.REBUILD_LOCAL_TOKEN);
                    Logger.error("thread wait", "SingleExecutorservice wait");
                    try {
                        // An interrupt is only logged; the code then goes on to refresh and resend
                        // as if authentication had finished.
                        ThreadUtils.getSingleExecutorservice().wait();
                    } catch (InterruptedException e1) {
                        Logger.debug(TAG, "InterruptedException", e1);
                    }
                }
                Logger.error("thread notify", "SingleExecutorservice notify");
                // refreshMessageToken returns the same string when "local_token" is empty or
                // unchanged. Equality therefore means no new token was obtained, and resending
                // would only fail again.
                String message = refreshMessageToken(Str);
                // 请求报文被刷新了说明有认证过，否则没有认证过程，不在自动发消息
                if (StringUtils.isEmpty(Str) || Str.equals(message)) {
                    return retString;
                }
                // 本地认证通过后重发消息
                retString = sendMessage(host, Str, TRANS_TIMEOUT, Util.isOntSupportSSL());
                if (StringUtils.isEmpty(retString)) {
                    return retString;
                }
                // A second LOCAL_AUTH_FAIL only changes the connect type, and only when both a
                // cloud "token" and a "clientId" are stored. The failure reply is still returned.
                if (checkAuthFailed(retString)) {
                    // 本地认证失败acl为空时，更改获取本地ACL的策略，避免点击软件时报重新连接内网设备
                    if (!StringUtils.isEmpty(BaseSharedPreferences.getString("token"))
                            && !StringUtils.isEmpty(BaseSharedPreferences.getString("clientId"))) {
                        // Use the old method to get device information when the acl is empty
                        Util.setConnectType(BaseApplication.getInstance(), false);
                    }
                }
            } catch (JSONException e) {
                // A request or Parameter that is not valid JSON ends up here, and the first reply
                // is returned unchanged.
                Logger.error(TAG, "JSONException", e);
            }
        }
        return retString;
    }

    public static String sendMessage(String ip, int port, String Str,
                                     byte[] photo) {
        // Uses the SSL choice stored by bindSearch.
        return sendMessage(ip, port, Str, photo, Util.isOntSupportSSL());
    }

    /**
     * TCP连接
     */
    public static String sendMessage(String host, String Str, int timeout,
                                     boolean ssl) {
        // Retry trace: i=1 sends; on an empty reply, 1 <= 1 holds, so i=2 sends again. Then 2 <= 1
        // fails and the loop stops, so the logged count equals the number of attempts made.
        Str = refreshMessageToken(Str);
        Logger.debug(TAG, "Req sent");
        String decodeString = "";
        String result;
        int i = 0;
        do {
            i++;
            if (ssl) {
                result = TCPUtils.sendSSLRequest(host, NetworkUtils.PORT, Str, timeout);
            } else {
                result = TCPUtils.sendTCPRequest(host, NetworkUtils.PORT, Str, timeout);
            }
        } while (StringUtils.isEmpty(result) && i <= RETRY_TIMES);

        if (StringUtils.isEmpty(result)) {
            Logger.debug(TAG, "WRONG, try " + i
                    + " times, also return result empty");
            // Attention: "911" means ont do not support ssl
        } else if (ErrorCode.ONT_SSL_FAILED.equals(result)) {
            Logger.debug(TAG, "ont do not support ssl");
            decodeString = result;
        } else {
            // A reply that is not JSON, or that has no "return_Parameter" field, is logged, and ""
            // is returned.
            try {
                JSONObject json = new JSONObject(result);
                String parameter = json.getString("return_Parameter");
                decodeString = Util.byte2String(Base64.decode(parameter));
            } catch (JSONException e) {
                Logger.debug(TAG, "", e);
            }
        }
        Logger.debug(TAG, "Resp=" + decodeString);
        return decodeString;
    }

    public static String sendMessage(String host, int port, String Str,
                                     byte[] photo, boolean ssl) {
        // The photo bytes are what goes out over the socket, with the same retry rule and the same
        // return_Parameter decoding as the text overload. An empty host skips sending and returns
        // "".
        Str = refreshMessageToken(Str);
        String decodeString = "";
        if (!StringUtils.isEmpty(host)) {
            try {
                int i = 0;
                Logger.debug(TAG + "--130", "times = " + i);
                String result;
                do {
                    i++;
                    result = TCPUtils.sendSSLRequest(host, port, photo, NetworkUtils.TRANS_TIMEOUT);
                } while (StringUtils.isEmpty(result) && i <= RETRY_TIMES);

                if (StringUtils.isEmpty(result)) {
                    Logger.error(TAG, "WRONG, try " + i
                            + " times, also return result empty");
                } else {
                    JSONObject json = new JSONObject(result);
                    String parameter = json.getString("return_Parameter");

                    decodeString = Util.byte2String(Base64.decode(parameter));
                }
            } catch (JSONException e) {
                Logger.debug(TAG + "--249", "", e);
            }
        }
        return decodeString;
    }

    /**
     * Rewrites the packet only when its decoded Parameter has a "Token" and a non-empty stored
     * local_token differs from it. In that case it also puts in a fresh SequenceId and re-encodes
     * Parameter. Any parse or encoding failure returns the input unchanged, and callers rely on
     * that by comparing strings.
     */
    private static String refreshMessageToken(String message) {
        try {
            JSONObject BindRequest = new JSONObject(message);
            String parameter = BindRequest.getString("Parameter");
            JSONObject parameterJso = new JSONObject(Util.byte2String(Base64
                    .decode(parameter)));
            // 刷新Acl
            if (parameterJso.has("Token")) {
                String oldToken = JsonUtil.getParameter(parameterJso, "Token");
                String token = BaseSharedPreferences.getString("local_token");
                if (!StringUtils.isEmpty(token) && !token.equals(oldToken)) {
                    parameterJso.put("SequenceId", SecurityUtils.getSequenceId());
                    parameterJso.put("Token", token);
                    BindRequest.put("Parameter", Base64.encode(parameterJso
                            .toString().getBytes("UTF-8")));
                    message = BindRequest.toString();
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "refreshMessageToken JSONException");
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "refreshMessageToken UnsupportedEncodingException");
        }
        return message;
    }

    /**
     * DhcpInfo and WifiInfo keep addresses with the first octet in the lowest byte. For example,
     * 0x04030201 yields octets 1, 2, 3, 4 in that order.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + ((i >> 24) & 0xFF);
    }

    /**
     * 获取MAC地址
     *
     * @return 地址
     */
    public static String getMacAddress(Context context) {
        // The twelve-zero default is returned when there is no Wi-Fi manager or no connection
        // info; otherwise colons are stripped from the reported MAC.
        String macAddress = "000000000000";
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null == wifiMgr ? null : wifiMgr.getConnectionInfo();
        if (null != info && !TextUtils.isEmpty(info.getMacAddress())) {
            macAddress = info.getMacAddress().replace(":", "");
        }
        return macAddress;
    }

    /**
     * 绑定型ONT AP手机直连， 发送消息
     */
    public static String bindSearch(Context context) {
        return bindSearch(context, false);
    }

    public static String bindSearch(Context context, boolean isCheckSSL) {
        // The stored MAC is cleared first, so a failed search never leaves the previous gateway's
        // MAC behind.
        BaseSharedPreferences.setString("LOCAL_ONT_MAC", "");
        String host = NetworkUtils.getWifiHost(context);
        if (StringUtils.isEmpty(host)) {
            Logger.error(TAG, "gatewayIp is null");
            return "";
        }
        JSONObject jsonObject = OntWrapper.getBindSearchPacket();

        String result = null;
        String supportSSL = BaseSharedPreferences.getString("OntSupportSSL");
        // The SSL probe runs when support is still unknown or when the caller forces a recheck;
        // otherwise the stored choice is used directly.
        if (StringUtils.isEmpty(supportSSL) || isCheckSSL) {
            // 先用SSL发送探测，确定ONT是否支持SSL
            result = NetworkUtils.sendMessage(host, jsonObject.toString(),
                    BIND_SEARCH_TIMEOUT, true);
            Logger.debug(TAG, "sslbindSearch:" + result);
            // An empty SSL reply returns at once, leaving "MobileOnt" and the SSL preference
            // untouched.
            if (StringUtils.isEmpty(result)) {
                return result;
            } else if (ErrorCode.ONT_SSL_FAILED.equals(result)) {// SSL没有打开
                BaseSharedPreferences.setString("OntSupportSSL", "0");
                result = NetworkUtils.sendMessage(host, jsonObject.toString(),
                        BIND_SEARCH_TIMEOUT, false);
                Logger.debug(TAG, result);
                if (!StringUtils.isEmpty(result)) {
                    refreshLocalMac(result);
                }
                return result;
            } else {
                BaseSharedPreferences.setString("OntSupportSSL", "1");
            }
        } else {
            Logger.debug(TAG, "notCheck");
            result = NetworkUtils.sendMessage(host, jsonObject.toString(),
                    BIND_SEARCH_TIMEOUT, Util.isOntSupportSSL());
            refreshLocalMac(result);
        }

        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            Logger.error(TAG, "bindSearch json error");
        }
        // An empty reply or Status "-3" leads to a password request over plain TCP. Any non-empty
        // answer to it marks the gateway as "MobileOnt" "1"; every other path stores "0".
        if (StringUtils.isEmpty(result) || "-3".equals(JsonUtil.getParameter(json, "Status"))) {
            result = NetworkUtils.sendToMobile(host,
                    OntWrapper.checkPasswdByMobile("CMCCAdmin", "admin")
                            .toString(), BIND_SEARCH_TIMEOUT, true);
            BaseSharedPreferences.setString("MobileOnt",
                    StringUtils.isEmpty(result) ? "0" : "1");
        } else {
            BaseSharedPreferences.setString("MobileOnt", "0");
        }

        // ChallengeCode and MAC are taken from whichever reply ends up being returned.
        if (!StringUtils.isEmpty(result)) {
            refreshLocalMac(result);
        }

        return result;
    }

    /**
     * The stored ChallengeCode is later salted into getOntTokenByPwd, and LOCAL_ONT_MAC identifies
     * the gateway found by the last search.
     */
    private static void refreshLocalMac(String result) {
        JSONObject json;
        try {
            json = new JSONObject(result);
            BaseSharedPreferences.setString("ChallengeCode", JsonUtil.getParameter(json, "ChallengeCode"));
            BaseSharedPreferences.setString("LOCAL_ONT_MAC", JsonUtil.getParameter(json, "MAC"));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
    }

    public static String checkOntPwd(Context context, String token) {
        // Clearing "local_token" first means refreshMessageToken cannot swap the caller's token
        // out of this password request.
        BaseSharedPreferences.setString("local_token", "");
        String host = NetworkUtils.getWifiHost(context);
        if (StringUtils.isEmpty(host)) {
            Logger.error(TAG, "gatewayIp is null");
            return "";
        }
        JSONObject jsonObject = OntWrapper.checkPasswdParamPacket(token);
        Util.freshOntTokenEfecTime();
        String result = NetworkUtils.sendMessage(host, jsonObject.toString(),
                BIND_SEARCH_TIMEOUT, Util.isOntSupportSSL());
        return result;
    }

    public static String checkOntPwd(Context context, String ontUserName,
                                     String ontPwd) {
        // Util.isMobileOnt decides the path. isBind is false, so sendToMobile keeps the gateway's
        // real Status.
        String host = NetworkUtils.getWifiHost(context);
        if (StringUtils.isEmpty(host)) {
            Logger.error(TAG, "gatewayIp is null");
            return "";
        }
        Util.freshOntTokenEfecTime();
        String result;
        if (Util.isMobileOnt()) {
            result = NetworkUtils.sendToMobile(host, OntWrapper
                    .checkPasswdByMobile(ontUserName, ontPwd).toString(),
                    BIND_SEARCH_TIMEOUT, false);
        } else {
            result = NetworkUtils.sendMessage(host, OntWrapper
                    .checkPasswdParamPacket(ontUserName, ontPwd).toString(),
                    BIND_SEARCH_TIMEOUT, Util.isOntSupportSSL());
        }
        return result;
    }

    private static String sendToMobile(String host, String Str, int timeout,
                                       boolean isBind) {
        // Always plain TCP on PORT, with the same two-attempt retry. When ResultData contains a
        // MAC, that MAC is copied to the top level, and for bind probes Status is forced to "0" so
        // bindSearch treats the reply as a success.
        String decodeString = "";
        String result;
        int i = 0;
        do {
            i++;
            result = TCPUtils.sendTCPRequest(host, NetworkUtils.PORT, Str, timeout);
        } while (StringUtils.isEmpty(result) && i <= RETRY_TIMES);

        if (StringUtils.isEmpty(result)) {
            Logger.error(TAG, "WRONG, try " + i + " times, also return result empty");
        } else {
            try {
                Logger.debug(TAG, "sendToMobile--result" + result);
                JSONObject json = new JSONObject(result);
                String Status = JsonUtil.getParameter(json, "Status");
                JSONObject resultData = JsonUtil.getJobParam(json, "ResultData");

                if (resultData.has("MAC")) {
                    json.put("Status", isBind ? "0" : Status);
                    json.put("MAC", JsonUtil.getParameter(resultData, "MAC"));
                }

                decodeString = json.toString();
                Logger.debug(TAG, "sendToMobile--return" + decodeString);
            } catch (JSONException e) {
                Logger.debug(TAG, "", e);
            }
        }
        Logger.debug(TAG, "send result = " + decodeString);
        return decodeString;
    }

    /*
     * 获取当前wifi网络的网关地址
     */
    public static String getWifiHost(Context context) {
        // Returns "" when the context is null, so callers test for an empty host.
        DhcpInfo dhcpInfo = getDhcpInfo(context);
        String host = "";
        if (null != dhcpInfo) {
            host = intToIp(dhcpInfo.gateway);
        } else {
            Logger.error(TAG, "dhcpInfo is null");
        }
        return host;
    }

    /*
     * 获取DHCP信息
     */
    public static DhcpInfo getDhcpInfo(Context context) {
        DhcpInfo dhcpInfo = null;
        if (null != context) {
            WifiManager wifiManger = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            dhcpInfo = wifiManger.getDhcpInfo();
        }
        return dhcpInfo;
    }

    /**
     * The password is MD5-hashed, that digest is SHA-256 hashed, and the result is hashed again
     * with SHA-256 together with the ChallengeCode stored by bindSearch. A different challenge
     * therefore gives a different token for the same password.
     */
    public static String getOntTokenByPwd(String ontPwd) {
        String encodeMD5Code = "";
        try {
            encodeMD5Code = SecurityUtils.getMD5(ontPwd.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            Logger.debug(TAG, "", e1);
        }
        encodeMD5Code = SecurityUtils.encryptionSHA256(encodeMD5Code);
        String challengeCode = BaseSharedPreferences.getString("ChallengeCode");
        Logger.debug(TAG, "challengeCode= " + challengeCode);
        encodeMD5Code = SecurityUtils.encryptionSHA256(encodeMD5Code + challengeCode);
        return encodeMD5Code;
    }

    /**
     * 判断是否本地认证失败(本地ACL)
     */
    public static boolean checkAuthFailed(String retString) {
        // Returns true only for Status "1" together with FailReason "LOCAL_AUTH_FAIL". Any other
        // status, any other reason, or a reply that is not JSON gives false.
        JSONObject returnJso;
        try {
            returnJso = new JSONObject(retString);

            String status = JsonUtil.getParameter(returnJso, "Status");
            if ("1".equals(status)) {
                String errorMsg = JsonUtil.getParameter(returnJso, "FailReason");
                if ("LOCAL_AUTH_FAIL".equals(errorMsg)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "checkAuthFailed JSONException");
        }
        return false;
    }

    public static String getLocalWiFiIP(Context context) {
        // Unlike getWifiHost, this returns null rather than "" when there is no connection info.
        WifiInfo wifiInfo = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            Logger.warn(TAG, "maybe no wifi");
            return null;
        }
        return intToIp(wifiInfo.getIpAddress());
    }

}
